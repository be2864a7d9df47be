/*
 * Runs EvsaTix as a separate Java process against an LUServer instance that serves
 * stubs/liveupdate/packages, then checks its printed output and the files it leaves in the root
 * folder. run passes the server URL and the root folder as system properties and the customer
 * fields as program arguments. It fails the test unless the process ends within 60 seconds with
 * exit code 0. The server and the uploads folder are shared by all tests, while each test uses its
 * own root under the class temporary folder.
 */
package evsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import luserver.LUServer;

/** EvsaTix run as its own program (one JVM per run, as from the README) against the LUServer stand-in. */
public class EvsaTixTest {

    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static HttpServer server;
    private static File uploads;

    @BeforeClass public static void startServer() throws Exception {
        uploads = tmp.newFolder("uploads");
        // When basedir is set it anchors the relative stub path; otherwise the working directory
        // is used.
        server = LUServer.start(0, new File(System.getProperty("basedir", "."), "stubs/liveupdate/packages"), uploads);
    }

    @AfterClass public static void stopServer() {
        server.stop(0);
    }

    private static String run(String url, File root, String... args) throws Exception {
        // The child process reuses this JVM's java binary and class path, so it runs the same
        // compiled classes as the tests.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Devsatix.liveUpdateURL=" + url, "-Devsatix.rootFolder=" + root.getAbsolutePath(), "evsatix.EvsaTix"));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into the output so that messages from either stream can be
        // checked. The output is read to its end before waiting, so the child never blocks on a
        // full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The output serves as the failure message, so a nonzero exit shows what the program
        // printed.
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test public void installsNewestAloLUAndRegistrationIsRefused() throws Exception {
        File root = new File(tmp.getRoot(), "AloLU");
        String out = run("http://127.0.0.1:" + server.getAddress().getPort(), root, "Mario Rossi", "0042");

        // Both 1.9 and 1.10 are listed, and 1.10 is the one installed, because versions compare as
        // numbers.
        assertTrue(out, out.contains("AloLU 1.9 del ") && out.contains("AloLU 1.10 del ") && out.contains("Config 1.0 del "));
        assertTrue(out, out.contains("Log:") && out.contains("Downloading: AloLU_V1.10.zip") && out.contains("Tipo pacchetto: exe"));
        assertEquals("AloLU 1.10\n", read(new File(root, "client/AloLU/AloLU.txt")));
        assertTrue(read(new File(root, "client/AloLU/version.xml")).contains("version=\"1.10\""));
        // licensing step refused: no licence kept, no keys made, nothing uploaded
        assertTrue(out, out.contains("Registrato: non registrato"));
        // The customer file keeps the name with its space replaced by an underscore, and an empty
        // licence.
        assertTrue(read(new File(root, "customer.xml")).contains("name=\"Mario_Rossi\" code=\"0042\" license=\"\""));
        assertFalse(new File(root, "keystore/private.key").exists());
        assertEquals(0, uploads.list().length);
    }

    @Test public void withoutArgsAndCustomerFilePrintsUsage() throws Exception {
        File root = new File(tmp.getRoot(), "none");
        String out = run("http://127.0.0.1:" + server.getAddress().getPort(), root);
        // With no arguments and no customer file, only the usage line is printed and the root
        // folder is never created.
        assertEquals("Usage: java -jar EvsaTix.jar CustomerName CustomerCode", out.trim());
        assertFalse(root.exists());
    }

    @Test public void serverDownEndsOnDownloadError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a port with nothing listening on it,
        // so the download fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File root = new File(tmp.getRoot(), "down");
        String out = run("http://127.0.0.1:" + port, root, "Mario", "1");
        assertTrue(out, out.contains("Utility.downloadFile.Exception"));
        assertFalse(out, out.contains("Log:"));
        // customer.xml is already written when the download fails, while packages.xml is not.
        assertTrue(new File(root, "customer.xml").exists());
        assertFalse(new File(root, "packages.xml").exists());
    }
}
