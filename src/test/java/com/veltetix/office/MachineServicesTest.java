/*
 * Exercises three machine services against a local OfficeService whose route data is installed in
 * setUp. They are the repair history opened from SchedaGuasto, the portal counters CheckContatori
 * fetches for the current venue, and the online unlock code of ActivityCodiceAutorizzazione. setUp
 * fixes the shared Costanti state each screen reads, user U1 and venue 101, and makes gateway 1
 * the default. The unlock test presses one button three times: it sends the request, gets a
 * pending answer, and reads the released code.
 */
package com.veltetix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.veltetix.data.apparecchi.ApparecchioPortale;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.ActivityCodiceAutorizzazione;
import com.veltetix.moneydro.CheckContatori;
import com.veltetix.moneydro.R;
import com.veltetix.moneydro.SchedaGuasto;
import com.veltetix.data.guasti.ListaInterventi;
import com.veltetix.setting.ClsLocalSetting;
import com.veltetix.testsupport.RouteData;

import java.util.Locale;

import officestandin.OfficeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Office services for a venue's machines: repair history, portal counters, unlock code online. */
@RunWith(RobolectricTestRunner.class)
public class MachineServicesTest {
    private OfficeService office;
    /**
     * Prefix for the extra keys SchedaGuasto reads.
     */
    private String pkg;

    @Before
    public void setUp() throws Exception {
        office = OfficeStandIn.start();
        RouteData.install(office.baseUrl());
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        // Makes gateway 1 the default, as the Sincronizzazione menu would.
        new ClsLocalSetting().SetDefaultGw(RuntimeEnvironment.getApplication(), 1);
        pkg = RuntimeEnvironment.getApplication().getPackageName();
    }

    @After
    public void tearDown() {
        office.stop();
    }

    @Test
    public void storicoShowsTheMachinesRepairHistoryFromTheOffice() throws Exception {
        // IDLOC 101 matches the venue loaded in setUp.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SchedaGuasto.class)
                .putExtra(pkg + ".IDLOC", 101L).putExtra(pkg + ".STATUS", true);
        final SchedaGuasto scheda = Robolectric.buildActivity(SchedaGuasto.class, i).setup().get();
        scheda.findViewById(R.id.ButtonStoricorGuasto).performClick();
        // peek leaves the started intent in place, so the next line can still take it with
        // getNextStartedActivity.
        OfficeStandIn.until(() -> shadowOf(scheda).peekNextStartedActivity() != null);
        assertEquals(ListaInterventi.class.getName(), shadowOf(scheda).getNextStartedActivity().getComponent().getClassName());
        // The office data for venue 101 holds one repair, on machine 1001.
        assertEquals(1, Costanti.Interventi.Count());
        assertEquals(1001L, Costanti.Interventi.IdApparecchio);
    }

    @Test
    public void checkContatoriReadsTheVenuesPortalCounters() throws Exception {
        final CheckContatori check = Robolectric.buildActivity(CheckContatori.class).setup().get();
        // Waits until both portal machines of the venue are loaded before the screen is stopped.
        OfficeStandIn.until(() -> Costanti.curLocale.apparecchiPortale.count() == 2);
        check.findViewById(R.id.buttonStop).performClick();
        // matched on the machine's Identificativo, as IncassoApparecchio does
        ApparecchioPortale a = Costanti.curLocale.apparecchiPortale.getApparecchio(
                Costanti.curLocale.Apparecchi.Item("A1").Identificativo);
        // A delta of 0.0 requires the IN counter to be exactly 12640.
        assertEquals(12640.0, a.getContatoreIN(), 0.0);
    }

    @Test
    public void onlineRequestSendsTheCodeAndReadsItOnceTheOfficeReleasesIt() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityCodiceAutorizzazione.class)
                .putExtra(ActivityCodiceAutorizzazione.EXTRA_FUNZIONE, 2).putExtra(ActivityCodiceAutorizzazione.EXTRA_IMPORTO, 80.0);
        ActivityCodiceAutorizzazione a = Robolectric.buildActivity(ActivityCodiceAutorizzazione.class, i).setup().get();
        final Button online = a.findViewById(R.id.btnOnlineRequest);
        final EditText sblocco = a.findViewById(R.id.editCodiceSblocco);
        // The request code the screen shows is also the key under which the office later releases
        // the unlock code.
        String richiesta = ((EditText) a.findViewById(R.id.editCodiceRichiesta)).getText().toString();

        online.performClick();
        // The first click sends the request; once it is sent, the button switches to the read
        // action.
        OfficeStandIn.until(() -> online.getText().toString().equals("Leggi codice online"));
        assertEquals("Richiesta inviata!", ShadowToast.getTextOfLatestToast());

        online.performClick();
        // A second click before the release gets a pending-approval text in the unlock field.
        OfficeStandIn.until(() -> sblocco.getText().length() > 0);
        assertTrue(sblocco.getText().toString().contains("in attesa di approvazione"));

        // releaseCode ties 4711 to this request code, so the third click must read exactly 4711.
        office.releaseCode(richiesta, "4711");
        online.performClick();
        OfficeStandIn.until(() -> sblocco.getText().toString().equals("4711"));
    }
}
