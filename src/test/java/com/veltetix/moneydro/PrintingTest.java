package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.printconnection.Global;
import com.veltetix.printconnection.ListBTDevices;
import com.veltetix.testsupport.RouteData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The printing jobs. Robolectric's Bluetooth shadows stand in for the printer: the adapter and the
 * device it resolves, and the RFCOMM socket, whose output stream is replaced by one that keeps the
 * bytes, the printed result.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NORMAL = "\u001b!\u0001";

    /** The socket's output stream: keeps what is written. */
    static class Printout extends PipedOutputStream {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        synchronized String text() {
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    Context app;
    BluetoothDevice printer;
    BluetoothSocket socket;
    Printout printout = new Printout();

    @Before
    public void printerInReach() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Global.btService = null;
        Global.bp = null;
        Global.printerSelected = null;
        Global.textToPrint = "";
        Global.btDeviceList.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("MPP-01");
        socket = printer.createRfcommSocketToServiceRecord(Global.appUUID);
        shadowOf(socket).setOutputStream(printout);
    }

    void savePrinter() {
        app.getSharedPreferences(app.getString(R.string.preferences), 0).edit()
                .putString(app.getString(R.string.PrinterName), "MPP-01")
                .putString(app.getString(R.string.PrinterAddress), ADDRESS).commit();
    }

    /** The office route installed, ROSSI logged in, venue 101 worked (cash 150 on Slot Alpha). */
    ClsLocale workedVenue() throws IOException {
        RouteData.install("http://127.0.0.1:9/");
        Costanti.mainContext = app;
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
        Costanti.Automezzo = new ClsAutomezzo();
        ClsLocale venue = LoadLocaleById.LoadById(101L);
        venue.Apparecchi.Item("A1").Contatori.Item("C1").cnNew = 150;
        SaveFiles.SaveLocale(venue);
        Costanti.curLocale = venue;
        return venue;
    }

    /** Runs the main looper until bytes reach the socket (the connection runs on worker threads). */
    String printed() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (printout.bytes.size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return printout.text();
    }

    void idleUntil(ShadowActivity shadow, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (shadow.peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void testPageWithNoSavedPrinterChoosesADiscoveredOneAndPrints() throws Exception {
        app.getSharedPreferences("MyPref", 0).edit().putString("PrinterName", "MPP").commit();
        TestStampa screen = Robolectric.buildActivity(TestStampa.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextToPrint)).setText("Prova");
        ((EditText) screen.findViewById(R.id.editNumeroRighe)).setText("2");
        screen.findViewById(R.id.btnStartPrint).performClick();

        // No printer saved: the device list opens; nothing is paired, so it discovers.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ListBTDevices.class.getName(), chooser.intent.getComponent().getClassName());
        ListBTDevices list = Robolectric.buildActivity(ListBTDevices.class, chooser.intent).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressBTDevices).getVisibility());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();

        ListView devices = (ListView) list.findViewById(R.id.listaBTDevices);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("MPP-01", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        devices.performItemClick(row, 0, 0);
        assertEquals(View.GONE, list.findViewById(R.id.progressBTDevices).getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        String riga = NORMAL + "Prova\r\n", vuota = NORMAL + String.format("%32s", "") + "\r\n";
        assertEquals(riga + riga + vuota + vuota + vuota + vuota, printed());
        // The chosen device is remembered apart from the printer model.
        assertEquals(ADDRESS, app.getSharedPreferences(app.getString(R.string.preferences), 0)
                .getString(app.getString(R.string.PrinterAddress), ""));
        assertEquals("MPP", app.getSharedPreferences("MyPref", 0).getString("PrinterName", ""));
    }

    @Test
    public void failedConnectionShowsTheMessageAndTheDeviceListAgain() throws Exception {
        savePrinter();
        shadowOf(socket).setConnectException(new IOException("printer off"));
        socket.close();
        TestStampa screen = Robolectric.buildActivity(TestStampa.class).setup().get();
        screen.findViewById(R.id.btnStartPrint).performClick();

        idleUntil(shadowOf(screen), 10000);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ListBTDevices.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(100, chooser.requestCode);
        assertEquals("Impossibile connettersi alla stampante", ShadowToast.getTextOfLatestToast());
        assertTrue(printout.text().isEmpty());

        // Another printer chosen: it is saved, and the next print reads it instead of the failed one.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(ListBTDevices.EXTRA_DEVICE_ADDRESS, "66:77:88:99:AA:BB"));
        assertEquals("66:77:88:99:AA:BB", app.getSharedPreferences(app.getString(R.string.preferences), 0)
                .getString(app.getString(R.string.PrinterAddress), ""));
        assertEquals(null, Global.printerSelected);
    }

    @Test
    public void movementShownBySchedaMovimentazioneIsTheOnePrinted() throws Exception {
        RouteData.install("http://127.0.0.1:9/");
        savePrinter();
        ClsMovimentazione mov = new ClsMovimentazione();
        mov.Tipo = "V";
        mov.Descrizione = "Versamento in banca";
        mov.Importo = 320;
        mov.Data = "202601051430";
        Costanti.movimentazioneToPrint = mov;
        Intent intent = new Intent(app, Stampa.class)
                .putExtra(app.getPackageName() + ".TPSTA", "MOV")
                .putExtra(app.getPackageName() + ".PRINTALL", false)
                .putExtra(app.getPackageName() + ".TPMOV", "V");
        Stampa screen = Robolectric.buildActivity(Stampa.class, intent).setup().get();
        ((ListView) screen.findViewById(R.id.ListaStampe)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnStampa).performClick();

        String slip = printed();
        assertTrue(slip, slip.contains("Versamento in banca") && slip.contains("Importo:                  320,00"));
        assertTrue(slip, slip.contains("05/01/2026 14:30"));
    }

    @Test
    public void machineLabelFromTheMachineTabs() throws Exception {
        workedVenue();
        savePrinter();
        Costanti.curAppCode = "A1";
        ActivityController<IncHopAccTab> screen = Robolectric.buildActivity(IncHopAccTab.class).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.stampaEtichetta);

        String label = printed();
        assertTrue(label, label.startsWith("\u001b!A          Bar Centrale\r\n\u001b!A           Slot Alpha\r\n"));
        assertTrue(label, label.contains("Cassetto                  150,00"));

        // Left and opened again: the printer now off, the device list opens on the new screen.
        screen.pause().stop().destroy();
        shadowOf(socket).setConnectException(new IOException("printer off"));
        socket.close();
        IncHopAccTab again = Robolectric.buildActivity(IncHopAccTab.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.stampaEtichetta);
        idleUntil(shadowOf(again), 10000);
        assertEquals(ListBTDevices.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void venueIncassoFromThePrintScreen() throws Exception {
        workedVenue();
        savePrinter();
        Intent intent = new Intent(app, Stampa.class)
                .putExtra(app.getPackageName() + ".PRINTALL", false)
                .putExtra(app.getPackageName() + ".TPSTA", "INC");
        Stampa screen = Robolectric.buildActivity(Stampa.class, intent).setup().get();
        ListView templates = (ListView) screen.findViewById(R.id.ListaStampe);
        assertEquals(1, templates.getAdapter().getCount());

        screen.findViewById(R.id.btnStampa).performClick();
        assertEquals("Selezionare una stampa", ShadowToast.getTextOfLatestToast());
        templates.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btnStampa).performClick();

        String receipt = printed();
        assertTrue(receipt, receipt.contains("Giochi Nord Srl") && receipt.contains("Locale:  Bar Centrale"));
        assertTrue(receipt, receipt.contains("Slot Beta") && receipt.contains("Totale:                   150,00"));
    }

    @Test
    public void noTemplateOnTheDeviceSaysSo() {
        for (File f : new File(Costanti.PrintFolder).listFiles() == null ? new File[0] : new File(Costanti.PrintFolder).listFiles())
            f.delete();
        Stampa screen = Robolectric.buildActivity(Stampa.class).setup().get();
        ListView placeholder = (ListView) screen.findViewById(R.id.ListaTemporanea);
        TextView row = (TextView) placeholder.getAdapter().getView(0, null, placeholder).findViewById(R.id.Data);
        assertEquals("Nessuna stampa disponbile", row.getText().toString());
        screen.findViewById(R.id.btnStampa).performClick();
        assertEquals("Nessun layout di stampa salvato sul dispositivo", ShadowToast.getTextOfLatestToast());
        assertTrue(printout.text().isEmpty());
    }

    @Test
    public void collectorSummaryShownAndPrinted() throws Exception {
        workedVenue();
        savePrinter();
        RiepilogoEsattore screen = Robolectric.buildActivity(RiepilogoEsattore.class).setup().get();
        ListView lines = (ListView) screen.findViewById(R.id.ListaRiepilogo);
        assertTrue(((String) lines.getAdapter().getItem(0)).contains("RIEPILOGO ESATTORE"));
        assertTrue(((String) lines.getAdapter().getItem(3)).contains("Bar Centrale"));

        shadowOf(screen).clickMenuItem(R.id.StampaRiepilogoSintetico);
        String summary = printed();
        assertTrue(summary, summary.contains("RIEPILOGO SINTETICO") && summary.contains("1) Bar Centrale"));
        assertTrue(summary, summary.contains("Esattore: Mario Rossi") && summary.contains("TOTALE:"));
    }
}
