/*
 * STAND-IN for the live-update server "LUServer" that evsatix.EvsaTix and eltalia.Installer talk to.
 * The real server can't be had; this small replacement, written from those callers, serves the four
 * actions on 127.0.0.1 only, from a packages folder of its own (stubs/liveupdate/packages):
 *   GET  /LUServer?action=getProductsList  list built from the <Name>_V<version>.zip files in the folder
 *   GET  /LUServer?action=getProduct&product=<file>  the bytes of that package file
 *   GET  /LUServer?action=activateProduct   always "not registered", never a licence (licensing step)
 *   POST /LUServer?action=uploadProduct     multipart fields customername/customercode and a file part,
 *                                           stored under <uploads>/<customername>/
 * Start: java -cp target/classes luserver.LUServer [port] [packagesFolder] [uploadsFolder]
 */
package luserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import eltalia.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LUServer {

    // only plain package names are listed and served: no path parts can get through
    private static final Pattern PACKAGE = Pattern.compile("[A-Za-z0-9]+_V[0-9]+(\\.[0-9]+)+\\.zip");
    private static final int MAX_UPLOAD = 1 << 20;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 31000;
        File packages = new File(args.length > 1 ? args[1] : "stubs/liveupdate/packages");
        File uploads = new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/LUServer-uploads");
        HttpServer server = start(port, packages, uploads);
        System.out.println("LUServer stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + "/LUServer, packages " + packages.getAbsolutePath() + ", uploads " + uploads.getAbsolutePath());
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns it running. */
    public static HttpServer start(int port, final File packages, final File uploads) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/LUServer", ex -> {
            try {
                handle(ex, packages, uploads);
            } catch (Exception e) {
                reply(ex, 500, "text/plain", ("error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File packages, File uploads) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String action = q.getOrDefault("action", "");
        System.out.println("LUServer: " + ex.getRequestMethod() + " action=" + action
                + " product=" + q.get("product") + " customername=" + q.get("customername"));

        if (action.equals("getProductsList")) {
            StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n<products>\n");
            String[] names = packages.list();
            if (names != null) {
                Arrays.sort(names);
                for (String n : names) {
                    if (!PACKAGE.matcher(n).matches()) continue;
                    xml.append("<product name=\"").append(Utility.getProductName(n))
                       .append("\" version=\"").append(Utility.getProductVersion(n))
                       .append("\" date=\"").append(Utility.getFileDateTime(new File(packages, n)))
                       .append("\"/>\n");
                }
            }
            xml.append("</products>\n");
            reply(ex, 200, "text/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("getProduct")) {
            String product = q.getOrDefault("product", "");
            File f = new File(packages, product);
            if (!PACKAGE.matcher(product).matches() || !f.isFile()) {
                reply(ex, 404, "text/plain", ("no such product: " + product).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "application/zip", Files.readAllBytes(f.toPath()));
        } else if (action.equals("activateProduct")) {
            // licensing step: this stand-in never registers and never hands out a licence
            String xml = "<?xml version='1.0' encoding='UTF-8'?>\n<registration><status>non registrato</status></registration>\n";
            reply(ex, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("uploadProduct") && ex.getRequestMethod().equals("POST")) {
            upload(ex, uploads);
        } else {
            reply(ex, 400, "text/plain", ("unknown action: " + action).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void upload(HttpExchange ex, File uploads) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        byte[] body = readAll(ex.getRequestBody());
        if (!bm.find() || body == null) {
            reply(ex, 400, "text/plain", "multipart body expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);

        Map<String, String> fields = new HashMap<String, String>();
        String fileName = null;
        byte[] fileData = null;
        int pos = indexOf(data, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= data.length && data[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int next = indexOf(data, delim, start);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            String name = param(head, "name"), file = param(head, "filename");
            if (file != null) {
                fileName = file;
                fileData = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }

        String customer = fields.get("customername");
        if (customer == null || customer.isEmpty() || fileData == null) {
            reply(ex, 400, "text/plain", "customername and a file part expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String safeName = new File(fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        if (safeName.isEmpty() || safeName.startsWith(".")) safeName = "upload.bin";
        File dir = new File(uploads, Utility.cleanString(customer));
        dir.mkdirs();
        File target = new File(dir, safeName);
        FileOutputStream out = new FileOutputStream(target);
        out.write(fileData);
        out.close();
        reply(ex, 200, "text/plain", ("OK " + Utility.cleanString(customer) + "/" + safeName + " " + fileData.length + " bytes\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                  URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
            if (bos.size() > MAX_UPLOAD) return null;
        }
        return bos.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
