/*
 * Checks the first download of a route from an OfficeService. The gateway form is submitted, the
 * saved data is split, and LoginPage then lists the route's users and vehicles. Each test gets a
 * fresh service on a free port from OfficeStandIn.start() and stops it afterwards. setUp deletes
 * the ASO file so each test can assert whether a route was written. The cases are a scheme-less
 * address that goes over TLS, a full successful route, a refused PIN and a stopped server.
 */
package com.veltetix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.model.Costanti;
import com.veltetix.moneydro.InserimentoGatewayTemporaneo;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.moneydro.LoginPage;
import com.veltetix.moneydro.R;
import com.veltetix.testsupport.RouteData;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import officestandin.OfficeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** First route from the office: InserimentoGatewayTemporaneo -> GetASO -> Introduzione -> LoginPage. */
@RunWith(RobolectricTestRunner.class)
public class FirstRouteTest {
    /**
     * Started in setUp and stopped in tearDown; the tests reach it over plain HTTP at
     * office.port().
     */
    private OfficeService office;

    @Before
    public void setUp() throws Exception {
        office = OfficeStandIn.start();
        // Introduzione creates MoneyStuff/ before it sends the user to this screen.
        new File(Costanti.folderPath).mkdirs();
        // Without this, a route file left by an earlier test would make the "no route saved"
        // assertions pass for the wrong reason.
        new File(Costanti.asoFilePath).delete();
    }

    @After
    public void tearDown() {
        office.stop();
    }

    /**
     * Fills the four gateway fields, always with the site key from RouteData, and clicks the
     * button. It returns at once, so callers must wait for the network result themselves.
     */
    private InserimentoGatewayTemporaneo submit(String address, String user, String pin) {
        InserimentoGatewayTemporaneo a = Robolectric.buildActivity(InserimentoGatewayTemporaneo.class).setup().get();
        ((EditText) a.findViewById(R.id.GatewayAddressText)).setText(address);
        ((EditText) a.findViewById(R.id.GatewayUserText)).setText(user);
        ((EditText) a.findViewById(R.id.GatewayPWDText)).setText(pin);
        ((EditText) a.findViewById(R.id.GatewaySKText)).setText(RouteData.SITE_KEY);
        a.findViewById(R.id.GatewayButton).performClick();
        return a;
    }

    @Test
    public void firstRouteIsDownloadedSplitAndListsUsersAndVehicles() throws Exception {
        // An address with no scheme is reached over HTTPS: the first byte is a TLS handshake's, not the request's.
        try (ServerSocket gateway = new ServerSocket(0)) {
            // Ten seconds bounds accept(), so the test fails instead of hanging if the app never
            // connects.
            gateway.setSoTimeout(10000);
            // Nothing is answered on this socket; only the first byte read matters, and closing
            // both sockets ends the attempt.
            submit("127.0.0.1:" + gateway.getLocalPort(), RouteData.REMID, RouteData.REMPWD);
            try (Socket call = gateway.accept()) {
                assertEquals(0x16, call.getInputStream().read());
            }
        }

        final InserimentoGatewayTemporaneo a = submit("http://127.0.0.1:" + office.port(), RouteData.REMID, RouteData.REMPWD);
        // The activity finishes on success, which until() polls for while it runs the main looper.
        OfficeStandIn.until(() -> a.isFinishing());
        assertEquals(Introduzione.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new Introduzione is built by hand because Robolectric does not launch a started intent
        // itself; awaitSplit waits for its work on the downloaded data.
        Robolectric.buildActivity(Introduzione.class).setup();
        RouteData.awaitSplit();
        assertTrue(new File(Costanti.dataFilePath).exists());
        // The address typed into the form becomes the default gateway's URL.
        assertEquals(office.baseUrl(), Costanti.DefGateway.url);

        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        Spinner users = login.findViewById(R.id.spinnerEsattore);
        Spinner vehicles = login.findViewById(R.id.spinnerAutomezzo);
        // Exactly two users are expected, USER first and TECH second; the first vehicle plate
        // comes from the route data.
        assertEquals(2, users.getAdapter().getCount());
        assertEquals(RouteData.USER, users.getAdapter().getItem(0));
        assertEquals(RouteData.TECH, users.getAdapter().getItem(1));
        assertEquals("AB123CD", vehicles.getAdapter().getItem(0));
    }

    @Test
    public void wrongPinShowsTheOfficeErrorAndSavesNoRoute() throws Exception {
        final InserimentoGatewayTemporaneo a = submit("http://127.0.0.1:" + office.port(), RouteData.REMID, "wrong");
        final TextView result = a.findViewById(R.id.WebServiceResult);
        // Waits for the result label to appear, since the call completes off the main thread.
        OfficeStandIn.until(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Credenziali non valide", result.getText().toString());
        assertFalse(new File(Costanti.asoFilePath).exists());
        // On refusal the form stays open so the user can try again.
        assertFalse(a.isFinishing());
    }

    @Test
    public void serverDownShowsAnErrorAndSavesNoRoute() throws Exception {
        // The port is read before stopping, so the request goes to a closed port and is refused.
        int port = office.port();
        office.stop();
        final InserimentoGatewayTemporaneo a = submit("http://127.0.0.1:" + port, RouteData.REMID, RouteData.REMPWD);
        final TextView result = a.findViewById(R.id.WebServiceResult);
        OfficeStandIn.until(() -> result.getVisibility() == View.VISIBLE);
        assertFalse(new File(Costanti.asoFilePath).exists());
        // The button must be enabled again after the failure so the form can be resent.
        assertTrue(a.findViewById(R.id.GatewayButton).isEnabled());
    }
}
