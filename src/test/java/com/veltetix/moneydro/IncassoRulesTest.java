/*
 * Checks the collection rules on venue 101, which is loaded before each test: takings derived from
 * meter readings under different collection types, how sospesi and discounts move the collector's
 * total, when a difference between counted and expected cash needs authorisation, and what a saved
 * venue leaves on disk. Each test changes fields of `bar` or of the static `Costanti` state
 * directly and then reads the result back through the model, a screen or the work file.
 */
package com.veltetix.moneydro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.ReadWorkFIle;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.parameters.ClsGiro;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules a collection rests on: takings from meters, sospesi/discount totals, the authorisation threshold, "collected". */
@RunWith(RobolectricTestRunner.class)
public class IncassoRulesTest {

    private ClsLocale bar;

    @Before
    public void venue() throws Exception {
        // Runs before each test: the route is installed first, then venue 101 is loaded into both
        // `Costanti.curLocale` and `bar`. Because `Costanti` is static, every test relies on this
        // reset and not on state left by an earlier test.
        IncassoRoute.install();
        Costanti.curLocale = bar = LoadLocaleById.LoadById(101);
        Costanti.curAppCode = "A1";
    }

    /**
     * Adds a meter with a fixed price of 0.5, so each unit of difference between the new and old
     * reading is worth half a unit of money.
     */
    private static void meter(ClsApparecchio app, String code, double oldValue, double newValue) {
        ClsContatore c = new ClsContatore();
        c.Tipo = code;
        c.cnOld = oldValue;
        c.cnNew = newValue;
        c.Prezzo = 0.5;
        app.Contatori.Add(c);
    }

    @Test
    public void aRouteOfOneVenueListsIt() {
        ClsGiro giro = new ClsGiro();
        giro.IdLocale = "101";
        ArrayList<DoubleListItems> rows = GetLists.GetLocaliListIncassi(giro);
        // With only venue 101 on the route, the last row of the takings list carries the key
        // "101".
        assertEquals("101", rows.get(rows.size() - 1).getKey());
    }

    @Test
    public void takingsFromMeters() {
        ClsApparecchio cash = bar.Apparecchi.Item("A1");       // TPINC 0: C1 is the cash counted
        cash.Contatori.Item("C1").cnNew = 350;
        assertEquals(350, cash.Incasso(), 0.001);

        ClsApparecchio twoMeters = new ClsApparecchio();        // in minus out, each times the price
        twoMeters.New();
        twoMeters.TipoIncasso = 3;
        meter(twoMeters, "C1", 1000, 1600);
        meter(twoMeters, "C2", 400, 600);
        // TipoIncasso 3: in is (1600 − 1000) × 0.5 = 300 and out is (600 − 400) × 0.5 = 100, so
        // 300 − 100 = 200.
        assertEquals(200, twoMeters.Incasso(), 0.001);
        twoMeters.Contatori.Item("C1").cnNew = 900;             // a meter below its last reading counts nothing
        assertEquals(0, twoMeters.Incasso(), 0.001);
        twoMeters.Contatori.Item("C1").cnNew = 1600;
        twoMeters.TipoIncasso = 5;                              // two meters summed
        // Summing both meters gives (600 + 200) × 0.5 = 400.
        assertEquals(400, twoMeters.Incasso(), 0.001);
        twoMeters.TipoIncasso = 3;
        twoMeters.PercRete = 10;                                // the network fee is a share of what came in
        twoMeters.Incasso();
        assertEquals(30, twoMeters.rete, 0.001);
        // The 30 is 10 % of the 300 that came in. 100 out over 300 in is 33.3 %, and the assertion
        // allows only 0.001 of slack, so PercentualeVincita returns the whole number 33.
        assertEquals(33, twoMeters.PercentualeVincita(), 0.001); // out over in, in percent
    }

    @Test
    public void sospesiAndDiscountsChangeTheCollectorTotal() {
        bar.Apparecchi.Item("A1").Contatori.Item("C1").cnNew = 350;
        // The total before any sospeso or discount is taken first, so the last assertion checks
        // only the change they make.
        double base = bar.IncassoEsattore(0, 0);
        bar.Sospesi.Add(sospeso("S", 20));                      // left owed by the venue
        bar.Sospesi.Add(sospeso("S", 20));                      // the same key again replaces it
        bar.Sospesi.Add(sospeso("R", 5));                       // an earlier one paid back
        ClsSconto discount = new ClsSconto();
        discount.Tipo = "BN";
        discount.Importo = 10;
        bar.Sconti.Add(discount);
        // The total is 20 and not 40, because the second "S" entry replaced the first.
        assertEquals(20, bar.Sospesi.Totale("S", 0L, "", ""), 0.001);
        assertEquals(10, bar.Sconti.Totale("", 0L, 0L), 0.001);
        // An owed sospeso and a discount lower the total, and a repaid one raises it: base − 20 +
        // 5 − 10.
        assertEquals(base - 20 + 5 - 10, bar.IncassoEsattore(0, 0), 0.001);
    }

    private static ClsSospeso sospeso(String tipo, double importo) {
        ClsSospeso s = new ClsSospeso();
        s.Tipo = tipo;
        s.Importo = importo;
        return s;
    }

    @Test
    public void differenceOverTheVenueLimitAsksForAuthorisation() throws Exception {
        bar.Apparecchi.Item("A1").Bonus = -5;                   // back without a click keeps the bonus
        Robolectric.buildActivity(SchedaIcassoEffettivo.class).setup().get().onBackPressed();
        assertEquals(-5, bar.Apparecchi.Item("A1").Bonus, 0.001);
        // Turns on the block with a limit of 5. Against 350 expected from the meter, typing 340
        // leaves a difference of 10, which is over the limit.
        bar.bloccoOn = 1;
        bar.limiteBloccoSca = 5;
        bar.Apparecchi.Item("A1").Contatori.Item("C1").cnNew = 350;
        SchedaIcassoEffettivo actual = Robolectric.buildActivity(SchedaIcassoEffettivo.class).setup().get();
        ((EditText) actual.findViewById(R.id.EditIncassoEffettivo)).setText("340");
        actual.findViewById(R.id.ButtonSalvaIncasso).performClick();
        Intent auth = shadowOf(actual).getNextStartedActivity();
        // Saving starts the authorisation screen instead of accepting the figure, and passes it
        // the 10 as AUTH_VALUES_IMPORTO.
        assertEquals(ActivityCodiceAutorizzazione.class.getName(), auth.getComponent().getClassName());
        assertEquals(10, auth.getDoubleExtra("AUTH_VALUES_IMPORTO", 0), 0.001);
        // Scarto is still 0 after the click, so the difference has not been written to the machine
        // at this point.
        assertEquals(0, bar.Apparecchi.Item("A1").Scarto, 0.001);
    }

    @Test
    public void aSavedVenueIsCollectedAfterRestartAndMarkedSent() throws Exception {
        bar.Apparecchi.Item("A1").Contatori.Item("C1").cnNew = 350;
        assertTrue(SaveFiles.SaveLocale(bar));
        // Once saved, venue 101 appears among the venues already collected.
        assertTrue(GetLists.getLocaliListIncassati().containsValue(101L));

        // Reading the work file back stands in for an app restart, so the later assertions check
        // what was persisted and not the objects in memory.
        assertTrue(new ReadWorkFIle().ReadFile());             // what Introduzione reads on the next start
        Costanti.LocaliLavorati = ReadWorkFIle.Locali;
        // Work-file venues are keyed as "L" plus the id.
        assertEquals(350, Costanti.LocaliLavorati.Item("L101").Apparecchi.Item("A1").Contatori.Item("C1").cnNew, 0.001);
        assertEquals("MI", Costanti.LocaliLavorati.Item("L101").Provincia);
        // Venue 102 was never saved, so it must not show up as collected.
        assertFalse(GetLists.getLocaliListIncassati().containsValue(102L));

        utility.SetSentLoc();                                   // after an upload
        // After SetSentLoc, the work file carries the SENT flag.
        assertTrue(IncassoRoute.work().contains("<SENT>1</SENT>"));
    }
}
