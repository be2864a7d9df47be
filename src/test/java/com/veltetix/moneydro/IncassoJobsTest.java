/*
 * Robolectric tests for the collection round, from login through the venue and machine screens to
 * the saved work file. Each test starts from IncassoRoute.install and rebuilds the app state like
 * a cold start, with Introduzione reading the saved files and LoginPage taking the PIN. The
 * helpers chain as reloadSavedData, logIn, openVenue and openMachine, each following the screen
 * the previous one started through nextStarted, which polls the looper and waits for worker
 * threads. The tests pick rows by key or by predicate, then check both the model in
 * Costanti.curLocale and the work file text. Screens share state through Costanti statics such as
 * curLocale and curAppCode, so the order in which screens are opened matters.
 */
package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.os.Looper;

import com.veltetix.model.DoubleListItems;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.testsupport.RouteData;

import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.model.Costanti;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IncassoJobsTest {

    /**
     * Gives every test a wiped storage folder and empty ReadWorkFIle collections, so nothing saved
     * by one test is read by the next.
     */
    @Before
    public void route() throws Exception {
        IncassoRoute.install();
    }

    /** With no new route Introduzione reads the saved files and opens LoginPage. */
    private LoginPage reloadSavedData() throws Exception {
        // Without a new route, Introduzione only reads the saved files; nextStarted waits until it
        // starts a screen, and that screen must be LoginPage before it is built from the same
        // intent.
        Introduzione intro = Robolectric.buildActivity(Introduzione.class).setup().get();
        Intent next = IncassoRoute.nextStarted(intro);
        assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPage.class, next).setup().get();
    }

    @Test
    public void reloadSavedDataOpensLogin() throws Exception {
        // Clearing listaLocali and deleting the faults file shows that the reload rebuilds the
        // venues from disk even with no faults file. The venue is then found both by the numeric
        // key 101L and by the string key "L101", and a bck.lst backup exists.
        Costanti.listaLocali = null;
        new File(Costanti.guaFilePath).delete();                 // a route with no faults file
        LoginPage login = reloadSavedData();
        assertEquals("Bar Centrale", Costanti.listaLocali.mCol.get(101L).Nome);
        assertEquals("Bar Centrale", Costanti.listaLocali.Item("L101").Nome);
        assertTrue(new File(Costanti.folderBackupPath + "bck.lst").exists());
        assertEquals("ROSSI", ((Spinner) login.findViewById(R.id.spinnerEsattore)).getSelectedItem());
        assertEquals("AB123CD", ((Spinner) login.findViewById(R.id.spinnerAutomezzo)).getSelectedItem());
    }

    @Test
    public void collectorLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The granted permission, the enabled provider and the simulated fix let login record a
        // position, which the TR_1.xml log checked below must hold.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.07);
        fix.setLongitude(7.68);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);

        LoginPage login = reloadSavedData();
        ((EditText) login.findViewById(R.id.EditKmIniziali)).setText("1200");
        ((EditText) login.findViewById(R.id.pinEditText)).setText("9999");
        ((Button) login.findViewById(R.id.buttonLogIn)).performClick();
        // The wrong PIN 9999 must show the alert and start no screen.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("il pin inserito non"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.pinEditText)).setText("1234");
        ((Button) login.findViewById(R.id.buttonLogIn)).performClick();
        // The right PIN starts MainMenu and writes the current collector and vehicle ids, both 1,
        // to the work file.
        assertEquals(MainMenu.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String work = IncassoRoute.work();
        assertTrue(work, work.contains("<CURESATTORE>1</CURESATTORE>") && work.contains("<CURMEZZO>1</CURMEZZO>"));
        String log = FileUtils.readFileToString(new File(Costanti.PrintFolder + "TR_1.xml"), "UTF-8");
        assertTrue(log, log.contains("45.07") && log.contains("7.68"));

        // Spinner row 1 picks the second collector; after login the work file must hold that
        // collector's float as 300.0, with a dot.
        LoginPage next = reloadSavedData(); // the next collector, NERI, with a float of 300,00
        ((Spinner) next.findViewById(R.id.spinnerEsattore)).setSelection(1);
        ((EditText) next.findViewById(R.id.pinEditText)).setText("5678");
        ((Button) next.findViewById(R.id.buttonLogIn)).performClick();
        assertTrue(IncassoRoute.work(), IncassoRoute.work().contains("<IMP>300.0</IMP>"));
    }

    /**
     * Logs in with the route's RouteData.PIN and builds MainMenu from the intent LoginPage
     * started.
     */
    private MainMenu logIn() throws Exception {
        LoginPage login = reloadSavedData();
        ((EditText) login.findViewById(R.id.pinEditText)).setText(RouteData.PIN);
        ((Button) login.findViewById(R.id.buttonLogIn)).performClick();
        return Robolectric.buildActivity(MainMenu.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * After building the screen the main looper is idled, so work the screen posted, such as
     * filling its lists, is done before the test reads views.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, android.app.Activity from) throws Exception {
        Intent next = IncassoRoute.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static ListView list(android.app.Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Venue list → Bar Centrale → its machines → Slot Alpha: the machine screen (IncHopAccTab). */
    private IncassiTab openVenue() throws Exception {
        MainMenu menu = logIn();
        // The predicate accepts any item, so the first menu row is clicked.
        IncassoRoute.click(list(menu, R.id.MenuList), o -> true);
        MenuTab venues = open(MenuTab.class, menu);
        // The venue is picked by its key "101" rather than by its position, so the list order does
        // not matter.
        IncassoRoute.click(list(venues, R.id.ListaLocaliGen), o -> o instanceof DoubleListItems && "101".equals(((DoubleListItems) o).getKey()));
        return open(IncassiTab.class, venues);
    }

    private IncHopAccTab openMachine(String name) throws Exception {
        IncassiTab venue = openVenue();
        ((TabHost) venue.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        IncassoRoute.click(list(venue, R.id.ListaGeneraleSchedaLocale), o -> o instanceof DoubleListItems && ((DoubleListItems) o).getTitle().startsWith(name));
        return open(IncHopAccTab.class, venue);
    }

    @Test
    public void collectionIsSavedAndListed() throws Exception {
        IncHopAccTab machine = openMachine("Slot Alpha");
        // clickKey clicks the EntryItem row with this key; "IN" opens the meter entry.
        IncassoRoute.clickKey(list(machine, R.id.ListaGeneraleSchedaLocale), "IN");
        SchedaContatore meter = open(SchedaContatore.class, machine);
        ((EditText) meter.findViewById(R.id.EditContatoreAttuale)).setText("350");
        meter.findViewById(R.id.ButtonSalvaIncasso).performClick();
        // A meter reading of 350 gives a collection of 350.0 on the machine Costanti.curAppCode
        // names.
        assertEquals(350.0, Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Incasso(), 0.001);
        for (int save = 0; save < 2; save++) {                   // amounts not counted, saved twice
            IncassoRoute.clickKey(list(machine, R.id.ListaGeneraleSchedaLocale), "IMPNCONT");
            // Each pass clicks the row again and saves through the button of the most recent
            // dialog.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ButtonSalvaDialog).performClick();
        }

        IncassoRoute.clickKey(list(machine, R.id.ListaGeneraleSchedaLocale), "INCEFF");
        SchedaIcassoEffettivo actual = open(SchedaIcassoEffettivo.class, machine);
        ((EditText) actual.findViewById(R.id.EditIncassoEffettivo)).setText("340");
        ((Spinner) actual.findViewById(R.id.SpinnerIncassoCausale)).setSelection(1); // the second SCA causale
        shadowOf(Looper.getMainLooper()).idle();
        actual.findViewById(R.id.ButtonSalvaIncasso).performClick();
        // Entering 340 against the counted 350 leaves a Scarto of 350 − 340 = 10, and causale row
        // 1 gives the scarto id "11".
        assertEquals(10.0, Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Scarto, 0.001);
        assertEquals("11", Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).getIdScarto());

        Robolectric.buildActivity(IncHopAccTab.class).setup(); // back on the machine screen: pending changes are saved
        String work = IncassoRoute.work();
        // The work file must now hold venue 101 and the new meter value 350, and MenuTab lists
        // venue 101 first with type "O".
        assertTrue(work, work.contains("<ID>101</ID>") && work.contains("<NEW>350"));
        MenuTab venues = Robolectric.buildActivity(MenuTab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DoubleListItems row = (DoubleListItems) list(venues, R.id.ListaLocaliGen).getAdapter().getItem(0);
        assertEquals("101", row.getKey());
        assertEquals("O", row.getType());
    }

    /**
     * Follows the started generic entry screen, types the amount and saves, returning the screen
     * for further checks.
     */
    private static <T extends android.app.Activity> T enterAmount(Class<T> screen, android.app.Activity from, String amount) throws Exception {
        T entry = open(screen, from);
        ((EditText) entry.findViewById(R.id.EditImportoSchedaInserimentoIncGen)).setText(amount);
        entry.findViewById(R.id.ButtonSalvaschedaInserimentoGen).performClick();
        return entry;
    }

    /**
     * Switches the machine's tab and idles so the shared list view is refilled for that tab; every
     * tab uses the same list id.
     */
    private static ListView tab(IncHopAccTab machine, int index) {
        ((TabHost) machine.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        return list(machine, R.id.ListaGeneraleSchedaLocale);
    }

    /**
     * Rewrites the venues file so the first <CAT> after <ID>1002</ID> turns from AWP to CHA; with
     * (?s) the lazy .*? stops at the nearest CAT, so other machines keep theirs. It must run
     * before login, which reads the file.
     */
    private static void betaIsAChangeMachine() throws Exception {
        File locali = new File(Costanti.locFilePath);
        FileUtils.writeStringToFile(locali, FileUtils.readFileToString(locali, "UTF-8").replaceFirst("(?s)(<ID>1002</ID>.*?<CAT>)AWP", "$1CHA"), "UTF-8");
    }

    @Test
    public void hopperAdvancesAndChange() throws Exception {
        betaIsAChangeMachine();
        IncHopAccTab machine = openMachine("Slot Alpha");
        // Tab 1's RFLOC row stores a venue refill of 30, and tab 2's "Nuovo" row adds a new
        // advance of 40 under key "N".
        IncassoRoute.clickKey(tab(machine, 1), "RFLOC");
        enterAmount(SchedaInserimentoIncassoGen.class, machine, "30");
        IncassoRoute.click(tab(machine, 2), o -> o instanceof EntryItem && "Nuovo".equals(((EntryItem) o).title));
        enterAmount(SchedaInserimentoIncassoGen.class, machine, "40");
        ClsApparecchio alpha = Costanti.curLocale.Apparecchi.Item("A1");
        assertEquals(30, alpha.RefillLocale, 0.001);
        assertEquals(40, alpha.Acconti.Item("N").Importo, 0.001);
        // Going to tab 0 and back to tab 2 rebuilds the advances list, which then offers the
        // BTN_UAC row; after using it RefillSocieta is 40.
        tab(machine, 0);                                                // back to the advances, list rebuilt
        IncassoRoute.clickKey(tab(machine, 2), "BTN_UAC");             // the new advance pays the refill
        assertEquals(40, alpha.RefillSocieta, 0.001);

        Costanti.curAppCode = "A2";
        Intent intent = new Intent(machine, IncHopAccTab.class).putExtra(machine.getPackageName() + ".CAT", 2);
        IncHopAccTab change = Robolectric.buildActivity(IncHopAccTab.class, intent).setup().get();
        assertEquals(null, shadowOf((TabHost) change.findViewById(android.R.id.tabhost)).getSpecByTag("Incassi"));
        IncassoRoute.clickKey(tab(change, 0), "BTN_CAMBIO");
        enterAmount(SchedaInserimentoIncassoGen.class, change, "100");
        ClsApparecchio beta = Costanti.curLocale.Apparecchi.Item("A2");
        assertEquals(100, beta.Change.Totale("I"), 0.001);
        assertEquals(100, beta.Change.Totale("R"), 0.001);
        // Rebuilding the machine screen saves pending changes, so the work file then holds machine
        // 1002.
        Robolectric.buildActivity(IncHopAccTab.class, intent).setup();
        assertTrue(IncassoRoute.work().contains("<ID>1002</ID>"));
    }

    @Test
    public void machineInformation() throws Exception {
        betaIsAChangeMachine();
        IncHopAccTab machine = openMachine("Slot Alpha");
        IncassoRoute.clickKey(list(machine, R.id.ListaGeneraleSchedaLocale), "IN");
        SchedaContatore meter = open(SchedaContatore.class, machine);
        ((EditText) meter.findViewById(R.id.EditContatoreAttuale)).setText("350");
        meter.findViewById(R.id.ButtonSalvaIncasso).performClick();

        ListView info = tab(machine, 3);
        IncassoRoute.clickKey(info, "BTN_FA");
        // The branch depends on the date the test runs: inside the period the year-end screen
        // saves an FA1 entry, and outside it the refusal alert must appear.
        if (Costanti.curLocale.Apparecchi.Item("A1").periodoContatoriFinali()) {   // December to February
            SchedaContatoriFinali yearEnd = open(SchedaContatoriFinali.class, machine);
            ((EditText) yearEnd.findViewById(R.id.editContIn)).setText("52000");
            ((EditText) yearEnd.findViewById(R.id.editContOut)).setText("41000");
            ((EditText) yearEnd.findViewById(R.id.editPrezzoPartita)).setText("1");
            yearEnd.findViewById(R.id.buttonSalvaContatore).performClick();
            assertTrue(IncassoRoute.work().contains("<TP>FA1</TP>"));
        } else {
            assertEquals("Non puoi inserire i contatori finali in questo periodo!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }

        // CAMERA starts an image capture whose output URI starts with the content scheme and
        // authority, 38 characters long, and ends with the venue name, its space escaped as %20,
        // and the machine id.
        IncassoRoute.clickKey(info, "CAMERA");
        Intent photo = IncassoRoute.nextStarted(machine);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        android.net.Uri out = photo.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("content://agesoft.com.age_gamenet_cash", out.toString().substring(0, 38));
        assertTrue(out.toString().endsWith("Bar%20Centrale_ID1001.jpg"));

        android.content.pm.ResolveInfo scanner = new android.content.pm.ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Registering a handler for the SCAN intent lets the QRCODE row find a scanner; the faked
        // result is then delivered, and its text must appear in an alert.
        shadowOf(machine.getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        IncassoRoute.clickKey(info, "QRCODE");
        Intent scan = IncassoRoute.nextStarted(machine);
        shadowOf(machine).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "AWP-ID1001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("AWP-ID1001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Costanti.curAppCode = "A2";                          // a change machine reopened after a reset keeps its tabs
        IncHopAccTab change = Robolectric.buildActivity(IncHopAccTab.class, new Intent(machine, IncHopAccTab.class).putExtra(machine.getPackageName() + ".CAT", 2)).setup().get();
        // RESINC on tab 1 restarts the machine screen, and the new intent must keep CAT 2.
        IncassoRoute.clickKey(tab(change, 1), "RESINC");
        Intent reopened = IncassoRoute.nextStarted(change);
        assertEquals(2, reopened.getIntExtra(machine.getPackageName() + ".CAT", 0));
    }

    @Test
    public void venueSospesoNeedsItsCausale() throws Exception {
        IncassiTab venue = openVenue();
        // Saving an amount of 20 without a causale must raise the alert, and nothing is stored.
        IncassoRoute.clickKey(list(venue, R.id.ListaGeneraleSchedaLocale), "SOSP");
        SchedaInserimentoSosp sosp = open(SchedaInserimentoSosp.class, venue);
        ((EditText) sosp.findViewById(R.id.EditImportoSospeso)).setText("20");
        sosp.findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        assertEquals("Selezionare una causale", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((Spinner) sosp.findViewById(R.id.SpinnerSceltaCausaleS)).setSelection(1);   // "Sospeso locale"
        shadowOf(Looper.getMainLooper()).idle();
        sosp.findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        assertEquals(20, Costanti.curLocale.Sospesi.Totale("S", 0L, "", ""), 0.001);
        IncassiTab back = open(IncassiTab.class, sosp);               // back on the venue: saved
        assertTrue(IncassoRoute.work().contains("<IMP>20"));

        // The venue has one "Importo prelevato": another, under another key, opens the one it has.
        ClsSospeso prelievo = new ClsSospeso();
        prelievo.Tipo = "I";
        prelievo.IdSocieta = 1;
        prelievo.Importo = 30;
        Costanti.curLocale.Sospesi.addIffNotExist(prelievo);
        IncassoRoute.clickKey(list(back, R.id.ListaGeneraleSchedaLocale), "SOSP");
        SchedaInserimentoSosp second = open(SchedaInserimentoSosp.class, back);
        ((Spinner) second.findViewById(R.id.SpinnerTipoSospeso)).setSelection(2);   // "Importo prelevato"
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) second.findViewById(R.id.EditImportoSospeso)).setText("20");
        second.findViewById(R.id.ButtonSalvaSospesoSoc).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30,00", ((EditText) second.findViewById(R.id.EditImportoSospeso)).getText().toString());
    }
}
