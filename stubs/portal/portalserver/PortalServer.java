package portalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the operator portal (HOSTS.md §2), which can't be had: an HTTPS server on
 * 127.0.0.1 with its own certificate, made by keytool at start for localhost / 127.0.0.1.
 * POST /awp-mobile-gateway/rest/account/signIn (form fields userName, password) checks the
 * pair against its accounts (a properties file, user=password) and answers 200 with JSON:
 * {"status":"success"} plus a Set-Cookie session, or {"status":"error","message":...}.
 * GET [/mobile]/vese_dettaglio.html and awp_dettaglio.html show the codes asked for to a signed-in
 * session and send anyone else to homepage.html?error, the address that closes the app's screen.
 *
 * java -cp target/classes portalserver.PortalServer [port] [accounts file] [trust store file]
 * The trust store file gets the certificate alone (PKCS12, password "portal") for clients.
 */
public class PortalServer {

    public static final String SIGN_IN = "/awp-mobile-gateway/rest/account/signIn";
    public static final String COOKIE = "JSESSIONID";

    private final Properties accounts;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;
    private final Certificate certificate;

    public PortalServer(int port, Properties accounts) throws Exception {
        this.accounts = accounts;
        KeyStore keys = makeKeys();
        certificate = keys.getCertificate("portal");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(SIGN_IN, this::signIn);
        server.createContext("/", this::page);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseURL() {
        return "https://127.0.0.1:" + getPort();
    }

    /** The server's certificate, for a client's trust store. */
    public Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    public static Properties loadAccounts(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    private static final char[] PASS = "portal".toCharArray();

    // keytool makes a new key pair and self-signed certificate into a file of ours, read back and removed
    private static KeyStore makeKeys() throws Exception {
        File dir = Files.createTempDirectory("portal-stub").toFile();
        File store = new File(dir, "portal.p12");
        try {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "portal", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "portal", "-keypass", "portal")
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0)
                throw new IOException("keytool failed: " + out);
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASS);
            }
            return ks;
        } finally {
            store.delete();
            dir.delete();
        }
    }

    /** Writes the certificate alone into a PKCS12 trust store (password "portal"). */
    public void writeTrustStore(File file) throws Exception {
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("portal", certificate);
        try (OutputStream out = new FileOutputStream(file)) {
            ts.store(out, PASS);
        }
    }

    private void signIn(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = form.get("userName");
        String password = form.get("password");
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            send(ex, 200, "application/json", error("Inserire nome utente e password"));
        } else if (!password.equals(accounts.getProperty(user))) {
            send(ex, 200, "application/json", error("Nome utente o password non validi"));
        } else {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder id = new StringBuilder();
            for (byte x : b)
                id.append(String.format("%02x", x));
            sessions.put(id.toString(), user);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Secure; HttpOnly");
            send(ex, 200, "application/json", "{\"status\":\"success\",\"userName\":\"" + json(user) + "\"}");
        }
    }

    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("homepage.html")) {
            send(ex, 200, "text/html", "<html><body>Portale Mobile</body></html>");
            return;
        }
        if (!(path.equals("/" + name) || path.equals("/mobile/" + name))
                || !(name.equals("vese_dettaglio.html") || name.equals("awp_dettaglio.html"))) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String user = sessions.get(sessionOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (user == null) {
            ex.getResponseHeaders().add("Location", "/homepage.html?error=session");
            send(ex, 302, "text/plain", "");
            return;
        }
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String html = "<html><body><h1>" + (name.startsWith("vese") ? "Esercizio" : "Apparecchio") + "</h1>"
                + "<p>VESE " + html(q.get("codiceVese")) + "</p>"
                + (q.containsKey("codeIdAWP") ? "<p>AWP " + html(q.get("codeIdAWP")) + "</p>" : "")
                + "<p>Utente " + html(user) + "</p></body></html>";
        send(ex, 200, "text/html", html);
    }

    private static String sessionOf(String cookieHeader) {
        if (cookieHeader != null)
            for (String c : cookieHeader.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE))
                    return kv[1];
            }
        return "";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new HashMap<>();
        if (body == null)
            return m;
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":\"" + json(message) + "\"}";
    }

    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                b.append('\\').append(c);
            else if (c < 0x20)
                b.append(String.format("\\u%04x", (int) c));
            else
                b.append(c);
        }
        return b.toString();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        ex.close();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/portal/accounts.properties");
        File trust = new File(args.length > 2 ? args[2] : "target/portal-truststore.p12");
        PortalServer s = new PortalServer(port, loadAccounts(data));
        s.writeTrustStore(trust);
        System.out.println("Portal stand-in on " + s.getBaseURL() + " with the accounts in " + data);
        System.out.println("Its certificate (trust store, password portal): " + trust.getAbsolutePath());
    }
}
