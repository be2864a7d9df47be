/*
 * Drives LicenseClient against an in-process HTTP double on /lic that answers each action with the
 * reply a test has set, or with an empty body if none is set. The double records the full query of
 * each action, so tests can check exactly what the client sent. client() points a new
 * LicenseClient at licence and response files in a per-test temporary folder, and storeLicence
 * writes a starting licence there. Each test then reads the outcome from lastCode, lastError and
 * the licence file the client saves.
 */
package licenseserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** LicenseClient's reply handling against a test double answering in LicenseServer's formats. */
public class LicenseClientTest {

    /**
     * This is a per-test rule, so each test starts with no licence file and no response file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the reply body for each action name, set by a test before it calls the client.
     */
    private final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Holds the last raw query received for each action, so the exact parameters can be checked.
     */
    private final Map<String, String> queries = new HashMap<String, String>();
    private HttpServer server;
    private String licPath;
    private String respPath;

    @Before
    public void startDouble() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lic", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            // The action is the text between "action=" and the first '&', so every query must
            // start with action= and carry a further parameter; "action=checkLicense&PNR=..."
            // gives checkLicense.
            String action = q.substring("action=".length(), q.indexOf('&'));
            queries.put(action, q);
            byte[] body = replies.getOrDefault(action, "").getBytes("UTF-8");
            // An empty reply is sent with length -1, which means no body; any other reply is sent
            // with its exact byte length.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // serverUrl is static and one test changes it, so it is set again before every test.
        LicenseClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/lic";
        licPath = new File(tmp.getRoot(), "license.xml").getPath();
        respPath = new File(tmp.getRoot(), "licTemp.xml").getPath();
    }

    @After
    public void stopDouble() {
        server.stop(0);
    }

    private LicenseClient client() {
        LicenseClient cli = new LicenseClient();
        cli.setResponseFileName(respPath);
        cli.setLicenseFileName(licPath);
        return cli;
    }

    /**
     * Saves a normal licence with unlimited timing and the given status at licPath, as if it had
     * been issued earlier.
     */
    private void storeLicence(int status) {
        License lic = new License();
        lic.type = License.TYPE_LICENSE_NORMAL;
        lic.status = status;
        lic.PNR = "ABC123";
        lic.licenseMain = "MAIN-1";
        lic.setTiming(License.TIMING_UNLIMITED, 0);
        assertTrue(lic.saveToFile(licPath));
    }

    private License stored() {
        License lic = new License();
        assertTrue(lic.xmlParse(licPath));
        return lic;
    }

    @Test
    public void noLicenceGivenOnRequestIsRefused() {
        LicenseClient cli = client();
        cli.setOldLicenseCode("OLD-1");
        // With no stored licence the client asks for a new one. The double sends an empty body, so
        // the result is null and lastCode is 1, and the old licence code travels as oldLicCode
        // after PNR and product.
        assertNull(cli.getProductLicense("ABC123", "Money%20dro", true));
        assertEquals(1, cli.lastCode);
        assertEquals("action=getNewLicense&PNR=ABC123&product=Money%20dro&oldLicCode=OLD-1",
                queries.get("getNewLicense"));
        assertFalse(new File(licPath).exists());
    }

    @Test
    public void pendingKeepsTheStatusAndWaits() throws Exception {
        String reply = "<newToken>PENDING</newToken><curDateTime>2026-12-17 10:00:00</curDateTime>";
        replies.put("checkLicense", reply);
        storeLicence(License.STATUS_PENDING);
        LicenseClient cli = client();
        cli.getProductLicense("ABC123", "Money%20dro", true);
        // A PENDING token gives lastCode 5. The licence keeps its status, takes the token and only
        // the date part of curDateTime, and the raw reply is kept in the response file.
        assertEquals(5, cli.lastCode);
        License lic = stored();
        assertEquals(License.STATUS_PENDING, lic.status);
        assertEquals("PENDING", lic.token);
        assertEquals("2026-12-17", lic.lastVerifiedDate);
        assertEquals(reply, new String(Files.readAllBytes(new File(respPath).toPath()), "UTF-8"));
    }

    @Test
    public void expiredAsksTheRenewalPnrAndWithoutANewLicenceIsKO() {
        replies.put("checkLicense",
                "<newToken>EXPIRED</newToken><renewPNR>XYZ789</renewPNR><curDateTime>2026-12-17 10:00:00</curDateTime>");
        storeLicence(License.STATUS_ACTIVATED);
        LicenseClient cli = client();
        cli.getProductLicense("ABC123", "Money%20dro", true);
        // An EXPIRED token marks the licence expired and gives lastCode 6. The client then sends
        // the renewal PNR in a getNewLicense request, for which the double returns nothing.
        assertEquals(6, cli.lastCode);
        assertEquals(License.STATUS_EXPIRED, stored().status);
        assertEquals("XYZ789", cli.getRenewPNR());
        assertTrue(queries.get("getNewLicense").contains("PNR=XYZ789"));
    }

    @Test
    public void unreachableServerLeavesTheLicenceAndIsKO() throws Exception {
        // Binding a loopback socket and closing it yields a port with nothing listening.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        LicenseClient.serverUrl = "http://127.0.0.1:" + free.getLocalPort() + "/lic";
        free.close();
        storeLicence(License.STATUS_ACTIVATED);
        LicenseClient cli = client();
        cli.getProductLicense("ABC123", "Money%20dro", true);
        // An unreachable server gives lastCode 0, the licence keeps its ACTIVATED status, and both
        // a direct online check and a new request fail.
        assertEquals(0, cli.lastCode);
        assertTrue(cli.lastError, cli.lastError.startsWith("Server licenze non raggiungibile"));
        License lic = stored();
        assertFalse(cli.checkLicenseOnLine(lic));
        assertEquals(License.STATUS_ACTIVATED, lic.status);
        assertNull(cli.requestLicense("ABC123", "Money%20dro"));
    }
}
