package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.model.Costanti;
import com.veltetix.testsupport.RouteData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Field-job test support: the office route installed, collector ROSSI logged in, screens followed. */
final class FieldRoute {

    private FieldRoute() {
    }

    /** Installs the route (Introduzione splits it) and logs in its collector, as LoginPage does. */
    static void loggedIn() throws Exception {
        RouteData.install("http://127.0.0.1:1/");
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
            ; // Introduzione's LoginPage is not followed
    }

    /** Starts the screen the last screen asked for, checking it is the expected one. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** MainMenu, then a tap on its item. */
    static MainMenu menu(int item) {
        MainMenu m = Robolectric.buildActivity(MainMenu.class).setup().get();
        tap((ListView) m.findViewById(R.id.MenuList), item);
        return m;
    }

    static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a worker thread that posts back to the UI thread. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** How many times the tag stands in the text. */
    static int count(String text, String tag) {
        return text.split(tag, -1).length - 1;
    }

    static String work() throws Exception {
        return new String(Files.readAllBytes(new File(Costanti.workFilePath).toPath()), StandardCharsets.UTF_8);
    }

    /** Position of a settings-style row (Setup, SchedaLocale), by its key. */
    static int row(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object it = list.getAdapter().getItem(i);
            if (it instanceof EntryItem && key.equals(((EntryItem) it).key))
                return i;
        }
        throw new AssertionError(key);
    }

    /** Opens venue 101 (IncassiTab, SchedaLocale), taps one of its actions, returns machine 1001's new C1. */
    static double onVenue(String action) {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        IncassiTab tab = Robolectric.buildActivity(IncassiTab.class).setup().get();
        ListView rows = tab.findViewById(R.id.ListaGeneraleSchedaLocale);
        tap(rows, row(rows, action));
        return Costanti.curLocale.Apparecchi.Item("A1").Contatori.cCol.get("C1").cnNew;
    }

    /** Answers the last dialog with its positive button. */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A cash movement entered and saved in InsertMovimentazione. */
    static void spend(String type, String amount) {
        InsertMovimentazione insert = Robolectric.buildActivity(InsertMovimentazione.class, new Intent()
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".TIPOMOV", type)).setup().get();
        ((android.widget.EditText) insert.findViewById(R.id.editImportoMov)).setText(amount);
        insert.findViewById(R.id.ButtonSalvaMov).performClick();
    }

    /** The message of the last alert shown. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(d).getMessage().toString();
    }
}
