package officestandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the office's SOAP service ("MoneyGate": moneygate/service.asmx, namespace
 * http://tempuri.org/, and moneygate/cash20.asmx, namespace http://cash20.example/), which cannot be
 * had. It listens on 127.0.0.1 and answers every method the app calls from its data folder
 * (route.aso, venues.xml, portal-counters.xml), computing each reply from the request. What the app
 * sends (uploaded work, unlock-code requests) is kept under the store folder.
 *
 * Start: java -cp target/classes officestandin.OfficeService [dataDir] [port] [storeDir]
 */
public class OfficeService {
    public static final String TEMPURI = "http://tempuri.org/";
    public static final String CASH20 = "http://cash20.example/";
    private static final List<String> DAYS = Arrays.asList("LUN", "MAR", "MER", "GIO", "VEN", "SAB", "DOM");

    private final File dataDir;
    private final File storeDir;
    private HttpServer server;

    public OfficeService(File dataDir, File storeDir) {
        this.dataDir = dataDir;
        this.storeDir = storeDir;
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/office/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8085;
        File store = new File(args.length > 2 ? args[2] : "target/office-store");
        OfficeService s = new OfficeService(data, store);
        s.start(port);
        System.out.println("Office stand-in on " + s.baseUrl() + " (gateway address for the app: 127.0.0.1:"
                + s.port() + "), data " + data.getAbsolutePath() + ", store " + store.getAbsolutePath());
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free one. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/moneygate/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The gateway URL as the route's GW/URL holds it (ending in "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Uploaded work files, oldest first. */
    public List<File> receivedWork() {
        File[] f = new File(storeDir, "work").listFiles();
        List<File> l = new ArrayList<File>();
        if (f != null) {
            Arrays.sort(f);
            l.addAll(Arrays.asList(f));
        }
        return l;
    }

    /** The office releases the unlock code for a request read by CodeRead. */
    public void releaseCode(String requestCode, String unlockCode) throws IOException {
        File dir = new File(storeDir, "codes");
        dir.mkdirs();
        Files.write(new File(dir, safe(requestCode) + ".sc").toPath(), unlockCode.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            if (!"POST".equals(ex.getRequestMethod()))
                throw new IllegalArgumentException("POST only");
            Element call = parseCall(read(ex.getRequestBody()));
            String method = call.getLocalName();
            String ns = call.getNamespaceURI();
            Map<String, String> p = params(call);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            String path = ex.getRequestURI().getPath();
            String result;
            if (path.endsWith("/service.asmx") && TEMPURI.equals(ns))
                result = service(method, p, base);
            else if (path.endsWith("/cash20.asmx") && CASH20.equals(ns))
                result = cash20(method, p);
            else
                throw new IllegalArgumentException("unknown method " + method + " at " + path);
            reply = envelope(ns, method, result);
        } catch (Exception e) {
            status = 500;
            reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap:Body><soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"it\">"
                    + esc(String.valueOf(e.getMessage())) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private String service(String method, Map<String, String> p, String base) throws Exception {
        if (method.equals("WsTime"))
            return "<TIME>" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "</TIME>";
        boolean known = knows(p.get("UsrName"), p.get("Pin"), p.get("SiteKey"));
        if (method.equals("GetASO")) {
            String day = p.get("Giorno");
            if (!known)
                return "<ASO><ERRORE>Credenziali non valide</ERRORE></ASO>";
            if (day == null || !DAYS.contains(day))
                return "<ASO><ERRORE>Giorno non valido: " + esc(String.valueOf(day)) + "</ERRORE></ASO>";
            File dayFile = new File(dataDir, "route-" + day + ".aso");
            String aso = text(dayFile.exists() ? dayFile : new File(dataDir, "route.aso"));
            return aso.replace("@GATEWAY@", base).replace("@GIORNO@", day).trim();
        }
        if (!known)
            return "<ERRORE>Credenziali non valide</ERRORE>";
        if (method.equals("SendWorkComplete")) {
            String work = p.get("MyWork");
            if (work == null || !work.contains("<WORK"))
                return "<ERRORE>Lavoro mancante</ERRORE>";
            File dir = new File(storeDir, "work");
            dir.mkdirs();
            String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-" + safe(p.get("UsrName"));
            Files.write(new File(dir, name + ".xml").toPath(), ("<UPLOAD><SESSIONCODE>" + esc(String.valueOf(p.get("SessionCode")))
                    + "</SESSIONCODE><MYWORK>" + esc(work) + "</MYWORK><MYDTL>" + esc(String.valueOf(p.get("MyDtl")))
                    + "</MYDTL></UPLOAD>").getBytes(StandardCharsets.UTF_8));
            return "<OK>Lavoro ricevuto (" + work.length() + " caratteri)</OK>";
        }
        if (method.equals("GetLocale")) {
            Element l = venue(p.get("IdLocale"));
            return l == null ? "<ERRORE>Locale " + esc(String.valueOf(p.get("IdLocale"))) + " non trovato</ERRORE>"
                    : "<LOCALI>" + xml(l) + "</LOCALI>";
        }
        if (method.equals("GetLocaleInfo")) {
            String q = String.valueOf(p.get("NomeLocale")).trim().toLowerCase();
            StringBuilder sb = new StringBuilder("<LOCLST>");
            for (Element l : venues())
                if (child(l, "NOME").toLowerCase().contains(q))
                    sb.append("<LL><ID>").append(esc(child(l, "ID"))).append("</ID><NOME>").append(esc(child(l, "NOME")))
                            .append("</NOME><IND>").append(esc(child(l, "IND"))).append("</IND><LOC>")
                            .append(esc(child(l, "LOCALIITA"))).append("</LOC></LL>");
            return sb.append("</LOCLST>").toString();
        }
        if (method.equals("GetInterventiApparecchio") || method.equals("GetInterventiAll")) {
            String app = p.get("CodiceOggetto");
            StringBuilder sb = new StringBuilder("<MANUT><MAN>");
            NodeList m = route().getElementsByTagName("MANI");
            for (int i = 0; i < m.getLength(); i++) {
                Element e = (Element) m.item(i);
                if (app == null || child(e, "IDAPP").equals(app.trim()))
                    sb.append(xml(e));
            }
            return sb.append("</MAN></MANUT>").toString();
        }
        if (method.equals("GetContatoriPrometeo")) {
            Element l = venue(p.get("IdLocale"));
            String vese = p.get("Vese");
            if (l == null || !child(l, "VESE").equals(vese))
                return "<CONTATORI><ERRFLUSSO>1</ERRFLUSSO><STATUS>KO</STATUS><WFS>ERR</WFS><ERRORE>Locale sconosciuto</ERRORE></CONTATORI>";
            StringBuilder sb = new StringBuilder("<CONTATORI><ERRFLUSSO>0</ERRFLUSSO><STATUS>OK</STATUS><WFS>COMPLETED</WFS>");
            NodeList v = parse(text(new File(dataDir, "portal-counters.xml"))).getElementsByTagName("V");
            for (int i = 0; i < v.getLength(); i++) {
                Element e = (Element) v.item(i);
                if (e.getAttribute("VESE").equals(vese)) {
                    NodeList r = e.getElementsByTagName("RQI");
                    for (int k = 0; k < r.getLength(); k++)
                        sb.append(xml((Element) r.item(k)));
                }
            }
            return sb.append("</CONTATORI>").toString();
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    private String cash20(String method, Map<String, String> p) throws Exception {
        if (!knows(p.get("UsrName"), p.get("Pin"), p.get("SiteKey")))
            return "<ERRORE>Credenziali non valide</ERRORE>";
        File dir = new File(storeDir, "codes");
        if (method.equals("CodeAsk")) {
            Document d = parse(String.valueOf(p.get("CodeData")));
            String req = child(d.getDocumentElement(), "C");
            if (req.isEmpty())
                return "<ERRORE>Codice richiesta mancante</ERRORE>";
            dir.mkdirs();
            Files.write(new File(dir, safe(req) + ".ask").toPath(), p.get("CodeData").getBytes(StandardCharsets.UTF_8));
            return "<RICHIESTA><C>" + esc(req) + "</C></RICHIESTA>";
        }
        if (method.equals("CodeRead")) {
            String req = safe(String.valueOf(p.get("CodiceRichiesta")));
            if (!new File(dir, req + ".ask").exists())
                return "<ERRORE>Richiesta " + esc(req) + " sconosciuta</ERRORE>";
            File sc = new File(dir, req + ".sc");
            if (!sc.exists())
                return "<ERRORE>Richiesta " + esc(req) + " in attesa di approvazione</ERRORE>";
            return "<SC>" + esc(text(sc).trim()) + "</SC>";
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    /** Credentials the data holds: a route user's remote id and password with a gateway site key. */
    private boolean knows(String user, String pin, String siteKey) throws Exception {
        if (user == null || pin == null || siteKey == null)
            return false;
        Document r = route();
        boolean sk = false;
        NodeList g = r.getElementsByTagName("GWI");
        for (int i = 0; i < g.getLength(); i++)
            sk |= child((Element) g.item(i), "SKEY").equals(siteKey);
        NodeList u = r.getElementsByTagName("USI");
        for (int i = 0; i < u.getLength(); i++) {
            Element e = (Element) u.item(i);
            if (sk && child(e, "REMID").equals(user) && child(e, "REMPWD").equals(pin))
                return true;
        }
        return false;
    }

    private Document route() throws Exception {
        return parse(text(new File(dataDir, "route.aso")));
    }

    private List<Element> venues() throws Exception {
        List<Element> l = new ArrayList<Element>();
        for (Document d : new Document[]{route(), parse(text(new File(dataDir, "venues.xml")))}) {
            NodeList n = d.getElementsByTagName("L");
            for (int i = 0; i < n.getLength(); i++)
                l.add((Element) n.item(i));
        }
        return l;
    }

    private Element venue(String id) throws Exception {
        for (Element l : venues())
            if (id != null && child(l, "ID").equals(id.trim()))
                return l;
        return null;
    }

    private static String envelope(String ns, String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + result + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
    }

    private static Element parseCall(String body) throws Exception {
        Document d = parse(body);
        NodeList b = d.getElementsByTagNameNS("*", "Body");
        if (b.getLength() == 0)
            throw new IllegalArgumentException("no SOAP Body");
        for (Node n = b.item(0).getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                return (Element) n;
        throw new IllegalArgumentException("empty SOAP Body");
    }

    private static Map<String, String> params(Element call) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                m.put(n.getLocalName(), n.getTextContent());
        return m;
    }

    private static String child(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
                return n.getTextContent().trim();
        return "";
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        return b.parse(new InputSource(new StringReader(xml)));
    }

    private static String xml(Element e) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(e), new StreamResult(w));
        return w.toString();
    }

    private static String text(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String safe(String s) {
        return String.valueOf(s).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
