/*
 * Robolectric tests that drive the field-job screens from the main menu through to the saved work
 * file. Each test taps list rows and buttons, then follows the intent each screen started with
 * FieldRoute.next, which also asserts the started class. Results are checked in two ways: regexes
 * run against the text of Costanti.workFilePath, read by work(), and the rows or totals shown on
 * the screen the app returns to. The screens share state through Costanti statics, so the
 * logged-in route must exist before any screen is built.
 */
package com.veltetix.moneydro;

import static com.veltetix.moneydro.FieldRoute.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FieldJobsTest {

    /**
     * Runs before every test so each one starts from a newly installed route, with
     * Costanti.curUtente set to the route's collector as the login screen would set it.
     */
    @Before
    public void route() throws Exception {
        loggedIn();
    }

    @Test
    public void faultIsSavedInWorkAndListed() throws Exception {
        // Menu item 1 leads to a MenuTab, and next() fails the test if the menu started any other
        // screen.
        MenuTab tabs = next(menu(1), MenuTab.class);
        ListView venues = tabs.findViewById(R.id.ListaLocaliGen);
        int bar = 1; // row 0 is "Nessun Guasto Disponbile"
        // tap builds the row view through the adapter and idles the main looper, so the intent the
        // click starts is recorded before next() reads it.
        tap(venues, bar);
        SchedaGuasto scheda = next(tabs, SchedaGuasto.class);
        ((EditText) scheda.findViewById(R.id.editDescrizioneGuasto)).setText("Gettoniera bloccata");
        ((android.widget.Spinner) scheda.findViewById(R.id.spinnerTecnico)).setSelection(1); // NERI
        // The spinner selection reaches its listener through the looper, so idling lets the screen
        // see the chosen technician before the save click.
        idle();
        scheda.findViewById(R.id.ButtonSalvaGuasto).performClick();

        // (?s) lets .* cross the line breaks of the work file; the pattern requires a <GUI>
        // element holding technician id 2, PARINT 10 and the typed description, with APPID 1001
        // right after it.
        String work = work();
        assertTrue(work, work.matches("(?s).*<GUI>.*<IDTEC>2</IDTEC>.*<PARINT>10</PARINT>.*<DESCR>Gettoniera bloccata</DESCR>\\s*<APPID>1001</APPID>.*"));
        // Saving returns to MenuTab with tab 1 current, and the new fault's venue now fills row 0
        // in place of the placeholder.
        MenuTab back = next(scheda, MenuTab.class);
        assertEquals(1, ((FragmentTabHost) back.findViewById(android.R.id.tabhost)).getCurrentTab());
        ListView list = back.findViewById(R.id.ListaLocaliGen);
        assertEquals("Bar Centrale (Milano)", ((DoubleListItems) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void depositIsSavedInWorkAndTotalled() throws Exception {
        // The controller is kept, not just the activity, so pause().resume() can later make the
        // list reload its movements and total.
        ActivityController<ListaMovimenti> lista = Robolectric.buildActivity(ListaMovimenti.class,
                shadowOf(menu(6)).getNextStartedActivity()).setup();
        lista.get().findViewById(R.id.ButtonInsertMov).performClick();
        InsertMovimentazione insert = next(lista.get(), InsertMovimentazione.class);
        // This first save runs with every field empty, so it must raise the missing-data alert and
        // leave the screen open.
        insert.findViewById(R.id.ButtonSalvaMov).performClick();
        assertEquals("Data o importo mancante", alert());
        ((EditText) insert.findViewById(R.id.editImportoMov)).setText("150,50");
        ((EditText) insert.findViewById(R.id.editRifMov)).setText("DIST-9");
        ((EditText) insert.findViewById(R.id.EditDataMov)).setText("05/12/2026");
        // With the amount, reference and date filled the screen finishes; the date 05/12/2026 is
        // written as 202612050000, year, month, day and then 0000 for the time.
        insert.findViewById(R.id.ButtonSalvaMov).performClick();
        assertTrue(insert.isFinishing());
        assertTrue(work(), work().matches("(?s).*<MVI>\\s*<DATA>202612050000</DATA>.*<RIF>DIST-9</RIF>\\s*<TP>V</TP>.*"));

        // Resuming rebuilds the list from the saved data, so the total and the single row reflect
        // the save.
        lista.pause().resume();
        assertEquals("150,50", ((TextView) lista.get().findViewById(R.id.ImportoTotaleMov)).getText().toString());
        ListView movs = lista.get().findViewById(R.id.ListaMovimentazioni);
        assertEquals(1, movs.getAdapter().getCount());
        tap(movs, 0); // ListaMovimenti binds the row's delete button (no crash)
        // A fresh bound row from getView(0, null, …) exposes its edit button, which is clicked
        // directly.
        movs.getAdapter().getView(0, null, movs).findViewById(R.id.ButtonSetMov).performClick();
        SchedaMovimentazione edit = next(lista.get(), SchedaMovimentazione.class);
        // A RoboMenu lets the options menu be inflated and used without a real action bar.
        org.robolectric.fakes.RoboMenu options = new org.robolectric.fakes.RoboMenu(edit);
        edit.onCreateOptionsMenu(options);
        edit.onOptionsItemSelected(options.getItem(0)); // "Stampa": this movement's receipt
        assertEquals(Stampa.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        ((EditText) edit.findViewById(R.id.editImportoMov)).setText("200,00");
        edit.findViewById(R.id.ButtonSalvaMov).performClick();
        // The total after the edit is 200,00, not 350,50, so the edit replaced the movement
        // instead of adding one.
        lista.pause().resume();
        assertEquals("200,00", ((TextView) lista.get().findViewById(R.id.ImportoTotaleMov)).getText().toString());
        // spend builds InsertMovimentazione with type V in its TIPOMOV extra and saves an amount
        // of 1.
        spend("V", "1");
        spend("V", "1"); // saved over two movements in work.lst
        // count splits on the tag with limit -1, so a tag at the very end is still counted; the
        // edited deposit plus the two spends give 3.
        assertEquals(work(), 3, count(work(), "<MVI>"));
    }

    @Test
    public void machineMovedFromTheWarehouseToAVenue() throws Exception {
        MenuTab tabs = next(menu(2), MenuTab.class);
        tap((ListView) tabs.findViewById(R.id.ListaLocaliGen), 1); // row 0 is "Nessuno spostamento presente"
        // This screen is started from a worker thread, so await polls up to 500 times at 10 ms,
        // idling the looper each time, before next() reads the intent.
        await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        SpostamentiTab spo = next(tabs, SpostamentiTab.class);
        FragmentTabHost host = spo.findViewById(android.R.id.tabhost);
        spo.findViewById(R.id.RadioMagLoc).performClick();
        // Saving from tab 2 before any machine has been picked must raise the alert.
        host.setCurrentTab(2);
        idle();
        spo.findViewById(R.id.ButtonSalvaSpostamento).performClick();
        assertEquals("Non hai selezionato nessun apparecchio", alert());

        host.setCurrentTab(1);
        idle();
        // Tab 1 lists the machines; row 0 is picked and the test returns to tab 2 to save.
        tap((ListView) spo.findViewById(R.id.ListaApparecchioSPO), 0);
        host.setCurrentTab(2);
        idle();
        spo.findViewById(R.id.ButtonSalvaSpostamento).performClick();
        String work = work();
        // (?s) again spans lines: the <SPI> element must carry APPID 3001 and be followed by an
        // <L> element with ID 101.
        assertTrue(work, work.matches("(?s).*<SPI>.*<APPID>3001</APPID>.*</SPI>.*<L>.*<ID>101</ID>.*"));
        assertTrue(work, work.matches("(?s).*<SPI>.*<RETETIP>0</RETETIP>.*</SPI>.*"));            // the network type
        MenuTab back = next(spo, MenuTab.class);
        assertEquals(2, ((FragmentTabHost) back.findViewById(android.R.id.tabhost)).getCurrentTab());
        // Back on tab 2, row 0 is the new move, and its third line reads just "A: ".
        assertEquals("A: ", ((DoubleListItems) ((ListView) back.findViewById(R.id.ListaLocaliGen)).getAdapter().getItem(0)).getThirdLineDesc());

        // The saved move opened again: its summary names the machine from the warehouse.
        ListView moves = back.findViewById(R.id.ListaLocaliGen);
        // The row's own button reopens the saved move; tab 3 holds its summary, where item 4 names
        // the machine.
        moves.getAdapter().getView(0, null, moves).findViewById(R.id.ButtonSetiItem).performClick();
        SpostamentiTab old = next(back, SpostamentiTab.class);
        ((FragmentTabHost) old.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        idle();
        ListView summary = old.findViewById(R.id.ListaSpostamentiDati);
        assertEquals("Apprecchio ID3001", ((EntryItem) summary.getAdapter().getItem(4)).title);
    }

    @Test
    public void activityIsSavedListedAndDeletedBackOnItsTab() throws Exception {
        MenuTab tabs = next(menu(3), MenuTab.class);
        tap((ListView) tabs.findViewById(R.id.ListaLocaliGen), 1);
        SchedaAttivita scheda = next(tabs, SchedaAttivita.class);
        ((EditText) scheda.findViewById(R.id.editDescrizioneAtt)).setText("Pulizia schermi");
        scheda.findViewById(R.id.ButtonSalvaAttivita).performClick();
        assertTrue(work(), work().matches("(?s).*<ATI>.*Pulizia schermi.*</ATI>.*"));

        MenuTab back = next(scheda, MenuTab.class);
        ListView list = back.findViewById(R.id.ListaLocaliGen);
        DoubleListItems row = (DoubleListItems) list.getAdapter().getItem(0);
        assertEquals("Pulizia schermi", row.getThirdLineValue());
        // The delete button asks for confirmation; yes() presses the positive button and idles,
        // after which no <ATI> remains and MenuTab is restarted on tab 3.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ButtonDeleteItem).performClick();
        yes();
        assertFalse(work().contains("<ATI>"));
        MenuTab reopened = next(back, MenuTab.class);
        assertEquals(3, ((FragmentTabHost) reopened.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void toDoListsTheVenuesFound() throws Exception {
        MenuTab tabs = next(menu(4), MenuTab.class);
        ((EditText) tabs.findViewById(R.id.editRicercaListaLocale)).setText("Stazione");
        ListView list = tabs.findViewById(R.id.ListaLocaliGen);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tabacchi Stazione", ((DoubleListItems) list.getAdapter().getItem(1)).getTitle());
    }
}
