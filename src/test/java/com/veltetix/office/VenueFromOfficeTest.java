/*
 * Loads venue data from a local OfficeService into the app in two ways. IncassiTab's refresh menu
 * overwrites the current venue 101 with the office's copy. A search from MenuTab leads to
 * LocaliListWs, where tapping the single result adds venue 103. Both tests then reload the venue
 * through LoadLocaleById, so the change must reach storage and not only Costanti.curLocale.
 */
package com.veltetix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.IncassiTab;
import com.veltetix.moneydro.LocaliListWs;
import com.veltetix.moneydro.MenuTab;
import com.veltetix.moneydro.R;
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

/** Venues from the office: refresh of the current venue (IncassiTab) and search/add (MenuTab -> LocaliListWs). */
@RunWith(RobolectricTestRunner.class)
public class VenueFromOfficeTest {
    private OfficeService office;

    @Before
    public void setUp() throws Exception {
        // The app formats amounts for an Italian device (decimal comma, utility.ConvertDouble).
        office = OfficeStandIn.start();
        RouteData.install(office.baseUrl());
        // Requests are sent as user U1 of the installed route.
        Costanti.curUtente = Costanti.utenti.mUtenti.get("U1");
        // Sincronizzazione menu "Imposta Gateway Predefinito" on the route's first gateway.
        new ClsLocalSetting().SetDefaultGw(RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        office.stop();
    }

    @Test
    public void refreshTakesTheVenueAsTheOfficeHasIt() throws Exception {
        Costanti.curLocale = LoadLocaleById.LoadById(101);
        // A wrong phone number set first shows that the refresh replaced it.
        Costanti.curLocale.Telefono = "000";
        final IncassiTab tab = Robolectric.buildActivity(IncassiTab.class).setup().get();
        shadowOf(tab).clickMenuItem(R.id.RefreshLocale);
        // The tab finishes once the refreshed venue has been taken.
        OfficeStandIn.until(() -> tab.isFinishing());
        assertEquals("021111111", Costanti.curLocale.Telefono);
        // Reloading by id shows the new number was stored, not just kept in memory.
        assertEquals("021111111", LoadLocaleById.LoadById(101).Telefono);
    }

    @Test
    public void searchFindsAVenueOfTheOfficeAndTapAddsIt() throws Exception {
        // Venue 103 must not exist before the search adds it.
        assertNull(LoadLocaleById.LoadById(103));
        Intent choice = new Intent(RuntimeEnvironment.getApplication(), MenuTab.class)
                .putExtra(RuntimeEnvironment.getApplication().getPackageName() + ".CHOICE", 0);
        final MenuTab menu = Robolectric.buildActivity(MenuTab.class, choice).setup().get();
        ((EditText) menu.findViewById(R.id.editRicercaListaLocale)).setText("navigli");
        ListView list = menu.findViewById(R.id.ListaLocaliGen);
        // The last row of the filtered list is the office search entry; clicking it sends the
        // typed text as the query.
        int ws = list.getAdapter().getCount() - 1;
        list.performItemClick(null, ws, ws);
        OfficeStandIn.until(() -> menu.isFinishing());
        assertEquals(LocaliListWs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        final LocaliListWs found = Robolectric.buildActivity(LocaliListWs.class).setup().get();
        ListView offices = found.findViewById(R.id.listaLocaliWs);
        // Exactly one office venue matches "navigli".
        assertEquals(1, offices.getAdapter().getCount());
        offices.performItemClick(null, 0, 0);
        OfficeStandIn.until(() -> found.isFinishing());
        assertNotNull(LoadLocaleById.LoadById(103));
        // The added venue is read back from storage by its id.
        assertEquals("Bar Sport Navigli", LoadLocaleById.LoadById(103).Nome);
    }
}
