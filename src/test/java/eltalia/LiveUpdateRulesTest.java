/*
 * Checks the live-update library's rules against an LUServer instance that is started once for the
 * whole class on a free port. The rules covered are version comparison, how Installer treats each
 * package type, zip filtering and round trip, signature checks by LicenseManager and
 * WindowsMobileKeyManager, and the public-key upload. startServer builds three packages with the
 * library's own writers before any test runs. Every installing or uploading test therefore shares
 * the same served packages folder and the same uploads folder, and the server stops only after all
 * tests have run.
 */
package eltalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import luserver.LUServer;

/** The rules the live-update run rests on: versions, package types, zip, signatures, key upload. */
public class LiveUpdateRulesTest {

    /**
     * This is a class rule, so every folder lives for the whole class, and each test must pick
     * folder names not used elsewhere, because newFolder fails on a name already taken.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
    private static HttpServer server;
    private static String url;
    /**
     * The server stores uploaded keys here, and the upload test reads the received file back from
     * this folder.
     */
    private static File uploads;

    /** Packages made with the library's own writers (writeInfoFile, zip), served by the stand-in. */
    @BeforeClass public static void startServer() throws Exception {
        File packages = tmp.newFolder("packages");
        uploads = tmp.newFolder("uploads");
        // The install tests ask for names such as Cfg_V1.0.zip, which must match the file names
        // getProduct makes here for version 1.0.
        makePackage(packages, "Cfg", "config", "alolu.xml", "<cfg/>");
        makePackage(packages, "Web", "war", "Web.war", "war");
        makePackage(packages, "Odd", "msi", "Odd.msi", "msi");
        // Port 0 lets the system choose a free port, and the real port is read back to build url.
        server = LUServer.start(0, packages, uploads);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass public static void stopServer() {
        server.stop(0);
    }

    private static void makePackage(File packages, String name, String type, String payload, String text) throws Exception {
        File src = tmp.newFolder(name + "-src");
        // info.xml carries the package type that Installer later branches on, and the payload file
        // sits beside it in the same folder.
        Utility.writeInfoFile(new File(src, "info.xml").getPath(), type);
        Files.write(new File(src, payload).toPath(), text.getBytes(StandardCharsets.UTF_8));
        assertTrue(Utility.zip(new File(packages, Utility.getProduct(name, "1.0")).getPath(), src.getPath(), "/", null));
    }

    private static Installer installer(File root) {
        Installer setup = new Installer(root.getPath(), url);
        // A fixed "/" separator makes the paths Installer builds match the ones the assertions
        // compose, for example warRoot plus "/client/Web/Web.war".
        setup.setPathSeparator("/");
        return setup;
    }

    /**
     * Parts compare as numbers, not as text, so "1.9" to "1.10" counts as newer because 9 < 10.
     * Only the first two parts count, so "1.4" to "1.4.9" is not newer, and equal versions are not
     * newer either.
     */
    @Test public void versionComparisonUsesFirstTwoNumericParts() {
        assertTrue(Utility.isMajorVersion("0.0", "1.9"));
        assertTrue(Utility.isMajorVersion("1.9", "1.10"));
        assertFalse(Utility.isMajorVersion("1.10", "1.9"));
        assertFalse(Utility.isMajorVersion("1.10", "1.10"));
        assertFalse(Utility.isMajorVersion("1.4", "1.4.9"));
        assertTrue(Utility.isMajorVersion("1.10", "2.0"));
    }

    @Test public void packageTypeBranches() throws Exception {
        // config: unzipped into <root>/cfg with a version.xml
        File root = tmp.newFolder("cfgroot");
        assertTrue(installer(root).install("Cfg_V1.0.zip"));
        assertEquals("<cfg/>", new String(Files.readAllBytes(new File(root, "cfg/alolu.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new String(Files.readAllBytes(new File(root, "cfg/version.xml").toPath())).contains("<status>Installed</status>"));

        // war: deployed through the WebServerManager the host hands in; without one it is not installed
        Installer noWeb = installer(tmp.newFolder("warroot0"));
        // Without a WebServerManager the war install returns false, and the log holds the info.xml
        // read error text.
        assertFalse(noWeb.install("Web_V1.0.zip"));
        assertTrue(noWeb.getLogText().contains("Errore di lettura di info.xml"));
        final List<String> deployed = new ArrayList<String>();
        File warRoot = tmp.newFolder("warroot");
        Installer web = installer(warRoot);
        // The manager only records each deploy call as "context path"; restart does nothing.
        web.setWebServerManager(new WebServerManager() {
            public void deploy(String context, String filepath) { deployed.add(context + " " + filepath); }
            public void restart() { }
        });
        assertTrue(web.install("Web_V1.0.zip"));
        // The context is "/" plus the product name, and the war is placed under client/<product>
        // of the root.
        assertEquals("/Web " + warRoot.getPath() + "/client/Web/Web.war", deployed.get(0));

        // unknown type and unknown product
        Installer odd = installer(tmp.newFolder("oddroot"));
        assertFalse(odd.install("Odd_V1.0.zip"));
        assertTrue(odd.getLogText().contains("Errore tipo pacchetto non valido"));
        // A product the server does not hold fails as well, and no package file is needed for it.
        assertFalse(installer(tmp.newFolder("noroot")).install("Nope_V1.0.zip"));
    }

    @Test public void zipRoundTripTakesOnlyPlainFilesOfTheFolder() throws Exception {
        File src = tmp.newFolder("zipsrc"), out = tmp.newFolder("zipout");
        byte[] data = {0, 1, 2, (byte) 0xff, 'a'};
        Files.write(new File(src, "a.bin").toPath(), data);
        Files.write(new File(src, "private.key").toPath(), data);
        new File(src, "sub").mkdir();
        String zip = new File(tmp.getRoot(), "r.zip").getPath();
        // Of a.bin, private.key and the sub folder, only a.bin ends up in the zip: files ending in
        // ".key" are left out and sub-folders are not entered.
        assertTrue(Utility.zip(zip, src.getPath(), "/", ".key"));
        assertArrayEquals(new String[] {"a.bin"}, Utility.getZipEntries(zip));
        assertTrue(Utility.unZip(zip, out.getPath()));
        // The bytes include 0 and 0xff, so an unchanged result shows the content is copied as
        // binary.
        assertArrayEquals(data, Files.readAllBytes(new File(out, "a.bin").toPath()));
    }

    @Test public void signatureVerifyFailsOnAlteredText() throws Exception {
        String dir = tmp.newFolder("keys").getPath() + "/";
        LicenseManager lm = new LicenseManager();
        assertTrue(lm.createKeys(dir));
        String sign = lm.getSign(dir, "LIC-0042");
        assertTrue(lm.verifySign(dir, "LIC-0042", sign));
        assertFalse(lm.verifySign(dir, "LIC-0043", sign));

        // The key pair and signature are made outside the library, and the public key is written
        // as XML with modulus and exponent in hex, the form xmlParsePublicKey reads.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
        File xml = new File(dir, "pub.xml");
        Files.write(xml.toPath(), ("<?xml version='1.0'?><key><modulus>" + pub.getModulus().toString(16) + "</modulus><exponent>"
                + pub.getPublicExponent().toString(16) + "</exponent></key>").getBytes(StandardCharsets.UTF_8));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(kp.getPrivate());
        s.update("data".getBytes());
        // BigInteger(1, ...) reads the signature as a positive number, and %0512x pads it to 512
        // hex digits, which is 256 bytes for a 2048-bit key, so leading zero bytes are kept.
        String hex = String.format("%0512x", new BigInteger(1, s.sign()));
        WindowsMobileKeyManager wm = new WindowsMobileKeyManager();
        assertTrue(wm.xmlParsePublicKey(xml.getPath()));
        assertTrue(wm.verifySignedData("data", hex));
        assertFalse(wm.verifySignedData("dato", hex));
    }

    @Test public void publicKeyUploadIsMultipartAndFailsOnNon200() throws Exception {
        String dir = tmp.newFolder("upkeys").getPath() + "/";
        LicenseManager lm = new LicenseManager();
        assertTrue(lm.createKeys(dir));
        // The uploaded public.key must arrive byte for byte in a folder named after the customer
        // name with its space turned into an underscore.
        assertTrue(lm.uploadPublicKey(dir, url, "Mario Rossi", "0042"));
        assertArrayEquals(Files.readAllBytes(new File(dir, "public.key").toPath()),
                Files.readAllBytes(new File(uploads, "Mario_Rossi/public.key").toPath()));
        // A path the server does not serve answers with a status other than 200, and the upload
        // then reports false.
        assertFalse(lm.uploadPublicKey(dir, url + "/missing", "Mario Rossi", "0042"));
    }
}
