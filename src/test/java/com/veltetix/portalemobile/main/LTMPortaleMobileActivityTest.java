/*
 * Opens LTMPortaleMobileActivity the two ways the app does: from a venue sheet's PRTLTM row and
 * from a machine's extras. Both go to a PortalServer started once per class on a free HTTPS port.
 * The class swaps the JVM's default HTTPS socket factory for one whose only trusted certificate is
 * the server's, and points the portalemobile.baseURL property at the server, restoring both
 * afterwards. Sign-in runs through the LoginFormActivity the portal screen starts, with the form's
 * result code fed back by hand. The tests then wait for the WebView's last loaded URL and check
 * the cookie, the stored preferences and the toast.
 */
package com.veltetix.portalemobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;
import com.veltetix.moneydro.SchedaLocale;
import com.veltetix.parameters.ClsUtente;
import com.veltetix.setting.ClsLocalSetting;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import portalserver.PortalServer;

/**
 * The operator portal opened from a venue's sheet (SchedaLocale "PRTLTM") and with the extras a
 * machine's sheet passes, signing in at the portal stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS (HttpsURLConnection) fails to start beside Conscrypt
public class LTMPortaleMobileActivityTest {

    private static PortalServer portal;
    /**
     * Holds the default factory from before the swap, so stopPortal can restore it for later test
     * classes.
     */
    private static SSLSocketFactory platformFactory;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Port 0 lets the system pick a free port; the accounts come from the properties file the
        // sign-ins use.
        portal = new PortalServer(0, PortalServer.loadAccounts(new File("stubs/portal/accounts.properties")));
        // the JVM's HTTPS clients trust the stand-in's certificate for this test only
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) starts an empty key store, so the portal certificate is its only entry.
        trust.load(null, null);
        trust.setCertificateEntry("portal", portal.getCertificate());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null key managers and random source take the defaults; only the trust managers are set.
        ssl.init(null, tmf.getTrustManagers(), null);
        platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        // The URL is set only for this class and cleared again in stopPortal.
        System.setProperty("portalemobile.baseURL", portal.getBaseURL());
    }

    @AfterClass
    public static void stopPortal() {
        System.clearProperty("portalemobile.baseURL");
        // The platform factory is put back before the server stops.
        HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        portal.stop();
    }

    // a venue's sheet (SchedaLocale), behind the licence check, with its "LOTTOMATICA PORTALE MOBILE" row tapped
    private static Intent portalFromVenueSheet(String vese) {
        // Fresh shared state for the sheet to read; between calls, only the venue's Vese changes.
        Costanti.curLocale = new ClsLocale();
        Costanti.curLocale.Vese = vese;
        Costanti.curUtente = new ClsUtente();
        Costanti.LocalSetting = new ClsLocalSetting();
        Costanti.movimentazioni = new ColMovimentazioni();
        Costanti.ST = "";
        new File(Costanti.PrintFolder).mkdirs(); // where the sheet writes its log
        // A plain FragmentActivity hosts the sheet, so the intent it starts can be read from the
        // host's shadow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SchedaLocale sheet = new SchedaLocale();
        // commitNow attaches the fragment at once, so its view and list exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sheet).commitNow();
        ListView rows = (ListView) sheet.getView().findViewById(R.id.ListaGeneraleSchedaLocale);
        // Scans every row, skipping section headers, and clicks each entry whose key is PRTLTM,
        // giving it a freshly built row view.
        for (int i = 0; i < rows.getCount(); i++) {
            Item row = (Item) rows.getItemAtPosition(i);
            if (!row.isSection() && "PRTLTM".equals(((EntryItem) row).key))
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        // Null when no PRTLTM row was clicked.
        return shadowOf(host).getNextStartedActivity();
    }

    // the extras InformazioniApparecchio.goToPortaleMobile passes for a machine
    private static Intent portalFromMachine(String vese, String awp) {
        // Holds only the extras, with no component set; open() supplies the activity class.
        return new Intent().putExtra("vese", vese).putExtra("awp", awp).putExtra("isProd", true);
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(LTMPortaleMobileActivity.class, intent).setup().get();
    }

    // fills the login form the portal screen asked for and hands its result back
    private static void signInThroughForm(Activity portale, String user, String password) {
        // The portal screen must first have asked for LoginFormActivity; that same intent is used
        // to build the form.
        Intent asked = shadowOf(portale).getNextStartedActivity();
        assertEquals(LoginFormActivity.class.getName(), asked.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(LoginFormActivity.class, asked).setup().get();
        ((EditText) form.findViewById(R.id.txtUsername)).setText(user);
        ((EditText) form.findViewById(R.id.txtPassword)).setText(password);
        form.findViewById(R.id.btnLogin).performClick();
        // The form must finish on click. Its result code, with no data, is then handed to the
        // portal screen through receiveResult.
        assertTrue(form.isFinishing());
        shadowOf(portale).receiveResult(asked, shadowOf(form).getResultCode(), null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds. It returns without failing when time
        // runs out, so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static String lastLoaded(Activity portale) {
        // Null until the WebView has been told to load a URL.
        return shadowOf((WebView) portale.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void signsInThroughTheFormThenOpensVenueAndMachinePagesWithTheSessionCookie() throws Exception {
        Activity venue = open(portalFromVenueSheet("VESE0042"));
        signInThroughForm(venue, "operatore", "Portale2026");
        // Waits for the first page load after the sign-in result.
        waitFor(() -> lastLoaded(venue) != null);

        String page = portal.getBaseURL() + "/vese_dettaglio.html?codiceVese=VESE0042";
        assertEquals(page, lastLoaded(venue));
        // The cookie the WebView's CookieManager holds for the page is replayed on a plain HTTPS
        // call.
        String cookie = CookieManager.getInstance().getCookie(page);
        // the stand-in shows the page to that session only
        HttpURLConnection get = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so a page refused to this session shows a redirect status
        // instead of reaching 200.
        get.setInstanceFollowRedirects(false);
        get.setRequestProperty("Cookie", cookie);
        assertEquals(200, get.getResponseCode());
        // The \A delimiter reads the whole body as one token.
        assertTrue(new Scanner(get.getInputStream()).useDelimiter("\\A").next().contains("Utente operatore"));

        // stored credentials: the password only encrypted; the next opening, from a machine, asks for nothing
        assertFalse(venue.getSharedPreferences(Globals.appPreferncesName, 0).getAll().containsValue("Portale2026"));
        Activity machine = open(portalFromMachine("VESE0042", "AWP77"));
        // Null means no login form was started this time.
        assertNull(shadowOf(machine).getNextStartedActivity());
        waitFor(() -> lastLoaded(machine) != null);
        // Machine pages add the AWP code as codeIdAWP after the Vese code.
        assertEquals(portal.getBaseURL() + "/awp_dettaglio.html?codiceVese=VESE0042&codeIdAWP=AWP77", lastLoaded(machine));
    }

    @Test
    public void refusedSignInShowsThePortalMessageAndLoadsNothing() throws Exception {
        Activity venue = open(portalFromVenueSheet("VESE0042"));
        signInThroughForm(venue, "operatore", "sbagliata");
        // The screen closes itself on a refused sign-in.
        waitFor(venue::isFinishing);

        assertTrue(venue.isFinishing());
        assertEquals("Nome utente o password non validi", ShadowToast.getTextOfLatestToast());
        assertNull(lastLoaded(venue));
        // isValidAuth must be stored as false; the default of true makes a missing key fail this
        // check.
        assertFalse(venue.getSharedPreferences(Globals.appPreferncesName, 0).getBoolean("isValidAuth", true));
    }
}
