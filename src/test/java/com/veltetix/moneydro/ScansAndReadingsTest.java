/*
 * Covers the three ways a reading enters the route: a spare part scanned by barcode, a meter QR
 * code scanned and later applied to a venue after a restart, and a serial reading taken over
 * Bluetooth from a paired device. Each test opens a list from the main menu, opens its editor with
 * the insert button, fills it by a scan or a device read, then checks the XML in the work file and
 * the list's row count. `scan` simulates the external scanner app's answer, and for the Bluetooth
 * path the test feeds the socket's input stream itself.
 */
package com.veltetix.moneydro;

import static com.veltetix.moneydro.FieldRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.veltetix.data.data.ColQrCodes;
import com.veltetix.filemanager.ReadWorkFIle;

import java.io.OutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScansAndReadingsTest {

    @Before
    public void route() throws Exception {
        // Runs before each test so that a logged-in route exists before any screen is built.
        loggedIn();
    }

    /** The barcode scanner app answers the scan the button asks for with the given code. */
    private static void scan(Activity a, int button, String code) {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // Registers an app that answers the zxing SCAN intent, so the button's request resolves
        // and starts an activity. Without it, `getNextStartedActivityForResult` would have no
        // intent to answer.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        a.findViewById(button).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Hands the code back as a successful result with the SCAN_RESULT and SCAN_RESULT_FORMAT
        // extras, the way the scanner would.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** Opens the list from the main menu and its insert button's editor. */
    private static <T extends Activity> T editor(ActivityController<?> list, Class<T> cls) {
        list.get().findViewById(R.id.ButtonInsertMov).performClick();
        return next(list.get(), cls);
    }

    private static int rows(ActivityController<?> list) {
        // Pausing and resuming the list makes it reload, so the count includes whatever the editor
        // has just saved.
        list.pause().resume();
        return ((ListView) list.get().findViewById(R.id.ListaMovimentazioni)).getAdapter().getCount();
    }

    @Test
    public void sparePartScannedAndSaved() throws Exception {
        ActivityController<ListaRicambi> list = Robolectric.buildActivity(ListaRicambi.class,
                shadowOf(menu(9)).getNextStartedActivity()).setup();
        SchedaInserimentoRicambio scheda = editor(list, SchedaInserimentoRicambio.class);
        scheda.findViewById(R.id.ButtonSalvaRicambio).performClick();
        // Saving before anything has been scanned is refused with the missing-fields alert.
        assertEquals("Uno o piu' campi non inseriti", alert());

        scan(scheda, R.id.ButtonRicambio, "RIC-4711");
        ((EditText) scheda.findViewById(R.id.EditProvenienzaRicambio)).setText("MAGAZZINO");
        scheda.findViewById(R.id.ButtonSalvaRicambio).performClick();
        // The scanned code is saved as CODER inside a <MAI> entry in the work file.
        assertTrue(work(), work().matches("(?s).*<MAI>.*<CODER>RIC-4711</CODER>.*"));
        assertEquals(1, rows(list));
    }

    @Test
    public void qrCodeScannedAndSaved() throws Exception {
        ActivityController<ListaQrCodes> list = Robolectric.buildActivity(ListaQrCodes.class,
                shadowOf(menu(5)).getNextStartedActivity()).setup();
        SchedaInserimentoQrCode scheda = editor(list, SchedaInserimentoQrCode.class);
        scan(scheda, R.id.ButtonLeggiQrCode,
                "QRCONT,17.12.2026,ID1001,12500,9000,0,0,0,0,10.30,SK1,100,0,0,0,0,0,17.12.2026,10.30,3000");
        // Scanning fills the identifier field from the scanned content.
        assertEquals("ID1001", ((EditText) scheda.findViewById(R.id.EditIdentificativoQrCode)).getText().toString());
        scheda.findViewById(R.id.ButtonSalvaQrCode).performClick();
        assertTrue(work(), work().matches("(?s).*<QRI>.*ID1001.*</QRI>.*"));
        // The saved entry carries a DATA value of 12 digits.
        assertTrue(work(), work().matches("(?s).*<QRI>.*<DATA>\\d{12}</DATA>.*"));
        assertEquals(1, rows(list));
        // Emptying the in-memory QR codes before the restart makes the later value come from the
        // work file that Introduzione reads.
        ReadWorkFIle.QrCode = new ColQrCodes(); // the app restarts on its saved work
        Introduzione restart = Robolectric.buildActivity(Introduzione.class).setup().get();
        await(() -> shadowOf(restart).peekNextStartedActivity() != null);
        // Running EXECUTEQRCODE on the venue applies 12500 from the saved code.
        assertEquals(12500, onVenue("EXECUTEQRCODE"), 0);
        // The test expects the venue to be saved with the new reading.
        assertTrue(work(), work().contains("<NEW>12500")); // the venue is saved
    }

    @Test
    public void serialReadingFromThePairedDeviceSaved() throws Exception {
        // The permission and a single bonded device are set up so that the reader has exactly one
        // device to offer.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        ActivityController<ListaLetture> list = Robolectric.buildActivity(ListaLetture.class,
                shadowOf(menu(11)).getNextStartedActivity()).setup();
        SchedaInserimentolettura scheda = editor(list, SchedaInserimentolettura.class);
        scheda.findViewById(R.id.ButtonSalvaLettura).performClick();
        // Saving with no reading taken is refused.
        assertEquals("Lettura non salvata", alert());
        shadowOf(bt).setEnabled(false);
        scheda.findViewById(R.id.ButtonLeggiLettura).performClick();
        assertEquals("Attivare il bluetooth!", alert());
        // With Bluetooth off, the read stops at the alert and its progress dialog is closed again,
        // not left showing.
        assertFalse(((android.app.Dialog) ReflectionHelpers.getField(scheda, "progress")).isShowing()); // the read is over
        shadowOf(bt).setEnabled(true);

        scheda.findViewById(R.id.ButtonLeggiLettura).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the paired device
        // The connection is made on another thread, so the test waits until the socket field is
        // set.
        await(() -> ReflectionHelpers.getField(scheda, "mmSocket") != null); // connected on its own thread
        BluetoothSocket socket = ReflectionHelpers.getField(scheda, "mmSocket");
        byte[] sent = new byte[8];
        assertEquals(8, shadowOf(socket).getOutputStreamSink().read(sent));
        // Reading exactly 8 bytes from the socket's sink confirms the request the screen sent
        // before any reply.
        assertEquals("113~0008", new String(sent, "UTF-8"));
        OutputStream device = shadowOf(socket).getInputStreamFeeder();
        // The reply is split in the middle of "12345,00", with a pause and a main-looper run
        // between the two halves. The field only shows 12345,00 if the reader joins both chunks
        // before parsing.
        device.write("000~0000~0~017.012.6.~ID1001~0~123".getBytes("UTF-8")); // the reply in two reads
        device.flush();
        Thread.sleep(300);
        idle();
        device.write("45,00~6789,00~~0000~0~0~0~NULL~U1\n".getBytes("UTF-8"));
        device.flush();
        EditText in = scheda.findViewById(R.id.EditContatoreINLettura);
        await(() -> in.getText().length() > 0);
        assertEquals("12345,00", in.getText().toString());

        scheda.findViewById(R.id.ButtonSalvaLettura).performClick();
        assertTrue(work(), work().matches("(?s).*<LSI>.*ID1001.*</LSI>.*"));
        assertEquals(1, rows(list));
        // The saved reading becomes an <LSI> entry and one list row, and EXECUTESERIALE applies
        // 12345 to the venue.
        assertEquals(12345, onVenue("EXECUTESERIALE"), 0);
    }
}
