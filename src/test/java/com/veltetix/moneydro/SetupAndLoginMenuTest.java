/*
 * Drives the settings list and the login screen's menu under Robolectric, starting each test from
 * the state loggedIn() leaves. One test walks the Setup list row by row, toggling rows and filling
 * the dialogs some rows open. It then checks what was saved in the shared preferences, in
 * Costanti, in the next movement's work file and after a fresh RouteData.install. The other two
 * tests check two things: a licence reset deletes the License folder and lands on CheckLicense,
 * and a work backup restore empties the work file and sends the day back through Introduzione to
 * LoginPage.
 */
package com.veltetix.moneydro;

import static com.veltetix.moneydro.FieldRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.model.Costanti;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupAndLoginMenuTest {

    /**
     * Runs before every test, so each one starts from whatever state loggedIn() builds rather than
     * from a blank app.
     */
    @Before
    public void route() throws Exception {
        loggedIn();
    }

    /**
     * Finds the row for the key and reads its Value. The cast means the key must name an entry
     * row, not a section header, or a ClassCastException is thrown.
     */
    private static String value(ListView list, String key) {
        return ((EntryItem) list.getAdapter().getItem(row(list, key))).Value;
    }

    /** Taps a setting; for those that ask, fills the dialog's field and confirms. */
    private static String set(ListView list, String key, String typed) {
        tap(list, row(list, key));
        // Null only taps, which suits toggles. Otherwise the latest dialog's view is an EditText
        // that takes the text as typed, or else a ViewGroup whose first child is a NumberPicker,
        // where parseInt throws NumberFormatException on non-numeric text.
        if (typed != null) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            View v = shadowOf(d).getView();
            if (v instanceof EditText)
                ((EditText) v).setText(typed);
            else
                ((NumberPicker) ((ViewGroup) v).getChildAt(0)).setValue(Integer.parseInt(typed));
            yes();
        }
        // The row is read again after the dialog closes, so callers assert what the list shows,
        // not what was typed.
        return value(list, key);
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        shadowOf(menu).clickMenuItem(R.id.Setup);
        Setup setup = next(menu, Setup.class);
        ListView list = setup.findViewById(R.id.ListaItemSetup);
        // Opens the MyPref file in mode 0, which is MODE_PRIVATE, to check the stored flag
        // directly.
        SharedPreferences pref = setup.getSharedPreferences("MyPref", 0);

        assertEquals("NO", set(list, "DEBUG", null));
        // Both the in-memory flag and the stored one must be off; the default of true makes a
        // missing key fail this check as well.
        assertFalse(Costanti.IsDebug || pref.getBoolean("IsDebug", true));
        assertEquals("SI", set(list, "MSGAPP", null));
        assertEquals("Alert per apparecchi abilitato", ShadowToast.getTextOfLatestToast());
        assertEquals("NO", set(list, "MSGLOC", null));
        assertFalse(Costanti.LocalSetting.alertLocale(setup));
        assertEquals("NO", set(list, "ACCINCASSI", null));
        assertEquals("7", set(list, "MAXLOC", "7"));
        tap(list, row(list, "MAXLOC"));                        // the picker opens on the saved value
        // Confirming without touching the picker must leave 7 in place.
        yes();
        assertEquals("7", value(list, "MAXLOC"));
        assertEquals("20", set(list, "SETMAXBCK", "")); // an empty count keeps the code's 20
        assertEquals("150", set(list, "SETPROG", "150"));
        tap(list, row(list, "PRINT"));
        // Item 2 of the printer choice list is expected to be ZEBRA, as the read after idle()
        // checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        assertEquals("ZEBRA", value(list, "PRINT"));

        // the next movement takes the device progressive that follows the one set
        spend("S", "20");
        // With SETPROG set to 150, the spend must carry 151 in the work file; the whole work()
        // text becomes the failure message.
        assertTrue(work(), work().contains("<PROG>151</PROG>"));
        // and the next start reads the printer model
        com.veltetix.testsupport.RouteData.install("http://127.0.0.1:1/");
        // PrinterName after the install must match the PRINT row chosen above.
        assertEquals("ZEBRA", Costanti.PrinterName);
    }

    @Test
    public void resetLicenceGoesBackToTheLicenceCheck() throws Exception {
        // Creates an empty license file and stores an old PNR, so the reset has both a folder and
        // a setting to clear.
        File licence = new File(Costanti.folderPath + "License/license.xml");
        licence.getParentFile().mkdirs();
        assertTrue(licence.createNewFile());
        new com.veltetix.setting.LicensesValue(RuntimeEnvironment.getApplication()).setPnr("PNR-OLD");
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        // Menu item 1 of the login screen is the licence reset; yes() confirms its dialog.
        shadowOf(login).clickMenuItem(1);
        yes();

        // The whole License folder must be gone, not just the file.
        assertFalse(licence.getParentFile().exists());
        CheckLicense check = next(login, CheckLicense.class);
        assertEquals(View.VISIBLE, check.findViewById(R.id.editLicense).getVisibility());
        // CheckLicense must wait on its licence field and start no further screen on its own.
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void workBackupIsRestored() throws Exception {
        Introduzione start = Robolectric.buildActivity(Introduzione.class).setup().get(); // the day starts on saved work
        // Waits until Introduzione has started its next screen, so loading is done before a
        // movement is added.
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
        // An S spend of 35 puts an MVI element into the work file, which the restore must then
        // remove.
        spend("S", "35");
        assertTrue(work().contains("<MVI>"));

        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        // Menu item 2 of the login screen opens the work backup list.
        shadowOf(login).clickMenuItem(2);
        WorkBackupList backups = next(login, WorkBackupList.class);
        // Taps the first backup in the list; yes() confirms the restore.
        tap((ListView) backups.findViewById(R.id.backupListView), 0);
        yes();

        assertFalse(work().contains("<MVI>"));
        // The replaced work is kept: the last-backup folder must hold a file ending in W.lst.
        assertTrue(java.util.Arrays.stream(new File(Costanti.workFilebacLastFolder).list()).anyMatch(n -> n.endsWith("W.lst")));
        Introduzione intro = next(backups, Introduzione.class);
        await(() -> shadowOf(intro).peekNextStartedActivity() != null);
        // Once the restore is done, Introduzione goes on to LoginPage.
        assertEquals(LoginPage.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // No S movements remain in memory after the restore.
        assertEquals(0, Costanti.movimentazioni.CountTipo("S"));
    }
}
