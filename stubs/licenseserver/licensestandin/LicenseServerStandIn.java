package licensestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the licence server, which can't be had. It speaks the protocol of
 * licenseserver.LicenseClient (GET ?action=...) and ALWAYS REFUSES: every checkLicense is answered
 * &lt;newToken&gt;INVALID&lt;/newToken&gt;, every getNewLicense with no licence (an empty body, as
 * LicenseServer.getNewLicense returning null), every getRenewPNR with an empty renewal PNR. No key,
 * token, PNR value or setting makes it accept. It listens on this machine (127.0.0.1) only.
 * Start: java -cp target/classes licensestandin.LicenseServerStandIn [port]   (default 8090)
 */
public class LicenseServerStandIn implements HttpHandler {

    public static final String PATH = "/LicenseServer";

    private final HttpServer server;
    private final AtomicInteger served = new AtomicInteger();

    /** Listens on 127.0.0.1 at the port (0 = any free one). */
    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL for the app's LICENSE_SERVER_URL setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Requests answered so far. */
    public int served() {
        return served.get();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String action = param(uri.getRawQuery(), "action");
        String body;
        int status = 200;
        if ("checkLicense".equals(action)) {
            // As LicenseServer.checkLicense: the token (here always INVALID), then curDateTime.
            body = "<newToken>INVALID</newToken><curDateTime>"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</curDateTime>";
        } else if ("getNewLicense".equals(action)) {
            body = "";
        } else if ("getRenewPNR".equals(action)) {
            body = "<renewPNR></renewPNR>";
        } else {
            status = 400;
            body = "unknown action";
        }
        System.out.println("LicenseServerStandIn: " + uri + " -> " + status + " " + body);
        byte[] out = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        served.incrementAndGet();
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn s = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        s.start();
        System.out.println("Licence server stand-in (always refuses) at " + s.url());
    }
}
