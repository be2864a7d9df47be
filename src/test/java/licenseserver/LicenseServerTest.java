/*
 * Runs LicenseServer against a real MariaDB database. setUp connects, retrying while the database
 * starts, then drops the licenses and licenses_log tables and has the server create them again, so
 * each test starts from empty tables. master writes group rows as an administrator would. Tests
 * then call getNewLicense, checkLicense and getRenewPNR, and check the stored rows and the request
 * log through plain SQL. Dates come from day(), relative to today, so the date windows hold
 * whatever day the tests run.
 */
package licenseserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * LicenseServer on the local MariaDB that .ci/run (build/mariadb-test-db.sh) starts. Settings:
 * -Dlicsrv.db.url/user/password or LICSRV_DB_URL/USER/PASSWORD, default the script's database.
 */
public class LicenseServerTest {

    /**
     * These are the PNR and product shared by every master row and every request.
     */
    static final String PNR = "ABCDEF", PROD = "MoneyDro";

    Connection con;
    LicenseServer server = new LicenseServer();

    /**
     * A system property wins over the environment variable, and the default is used only when
     * neither is set.
     */
    static String setting(String prop, String env, String def) {
        String v = System.getProperty(prop, System.getenv(env));
        return v != null ? v : def;
    }

    @Before
    public void setUp() throws Exception {
        String url = setting("licsrv.db.url", "LICSRV_DB_URL", "jdbc:mariadb://127.0.0.1:3306/licsrv_test");
        // The server may still be starting: try for up to 30 s.
        for (int i = 0; con == null; i++) {
            try {
                con = DriverManager.getConnection(url, setting("licsrv.db.user", "LICSRV_DB_USER", "licsrv"),
                        setting("licsrv.db.password", "LICSRV_DB_PASSWORD", "licsrv"));
            } catch (SQLException e) {
                if (i == 30) throw e;
                Thread.sleep(1000);
            }
        }
        // Dropping and recreating both tables empties them, so ordering by pklic or pkliclog
        // follows only this test's inserts.
        sql("drop table if exists licenses, licenses_log");
        // The connection is handed to the server before createTable and before every later server
        // call.
        server.setDBCon(con);
        server.createTable();
    }

    @After
    public void tearDown() throws Exception {
        con.close();
    }

    void sql(String s) throws SQLException {
        try (Statement st = con.createStatement()) { st.execute(s); }
    }

    List<String> column(String query) throws SQLException {
        List<String> out = new ArrayList<>();
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) out.add(rs.getString(1));
        }
        return out;
    }

    /**
     * Returns today plus offset days in ISO form; for example day(-1) is yesterday.
     */
    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** A master (group) row as an administrator writes it. */
    License master(int qta, int timing, String from, String to) {
        License m = new License();
        m.type = License.TYPE_LICENSE_GROUP;
        m.PNR = PNR;
        m.product = PROD;
        m.numberOfLicenses = qta;
        m.companyID = 7;
        m.company = "ACME";
        m.status = License.STATUS_TO_BE_ACTIVATED;
        m.timing = timing;
        m.fromDate = from;
        m.toDate = to;
        m.md5 = m.getMD5(m.getXmlLicense());
        assertTrue(m.saveToDB(con));
        return m;
    }

    /**
     * Reads the md5 now stored for the licence code, not the one held in a local object that may
     * be out of date.
     */
    String md5Of(License lic) {
        return server.getLicenseBy(LicenseServer.BY_CODE, lic.licenseCode).md5;
    }

    @Test
    public void issuesChecksAndDisablesAfterRetriesWithMail() throws Exception {
        // SMTP runs on a dynamic loopback port, and the mailer finds it through the config file
        // named by mailer.config.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            File cfg = File.createTempFile("alolu_server", ".xml");
            cfg.deleteOnExit();
            Files.writeString(cfg.toPath(), "<?xml version='1.0'?><config><SmtpAddress>127.0.0.1:" + smtp.getSmtp().getPort()
                    + "</SmtpAddress><SmtpFrom>licenses@localhost</SmtpFrom><SmtpTo>admin@localhost</SmtpTo></config>");
            // This property is JVM-wide and stays set after this test.
            System.setProperty("mailer.config", cfg.getPath());

            License m = master(2, License.TIMING_UNLIMITED, day(0), "");
            License lic = server.getNewLicense(PNR, PROD);
            assertEquals(License.TYPE_LICENSE_NORMAL, lic.type);
            assertEquals(License.STATUS_TO_BE_ACTIVATED, lic.status);
            // An issued licence is a normal one, still to be activated, and it points to the
            // master through licenseMain.
            assertEquals(m.licenseCode, lic.licenseMain);

            // The first check with the right md5 activates the licence and returns a ten-letter
            // token.
            assertTrue(server.checkLicense(lic.md5, lic.licenseCode).matches("<newToken>[A-Z]{10}</newToken><curDateTime>.*"));
            assertEquals(License.STATUS_ACTIVATED, server.getLicenseBy(LicenseServer.BY_CODE, lic.licenseCode).status);
            // A wrong md5 without the code finds nothing.
            assertTrue(server.checkLicense("wrong", "").startsWith("<newToken>INVALID</newToken>"));
            // With the code, 3 retries pass; the 4th disables the licence and mails the log lines.
            for (int i = 0; i < 3; i++)
                assertTrue(server.checkLicense("wrong", lic.licenseCode).matches("<newToken>[A-Z]{10}</newToken>.*"));
            // The fourth wrong md5 with the code answers INVALID and disables the licence, and the
            // log lines are mailed to the SmtpTo address.
            assertTrue(server.checkLicense("wrong", lic.licenseCode).startsWith("<newToken>INVALID</newToken>"));
            assertEquals(License.STATUS_DISABLED, server.getLicenseBy(LicenseServer.BY_CODE, lic.licenseCode).status);

            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            assertEquals("admin@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
            assertTrue(((String) smtp.getReceivedMessages()[0].getContent()).contains("Licenza disabilitata per MAX RETRY !"));
        } finally {
            smtp.stop();
        }
        // Every request is logged in order, T for success and F for failure: the wrong md5 without
        // a code and the fourth retry are the two F rows, while the three retries count as
        // successes.
        assertEquals(List.of("getNewLicenseT", "checkLicenseT", "checkLicenseF", "checkLicenseT", "checkLicenseT",
                "checkLicenseT", "checkLicenseF"), column("select concat(requestAction, responseSuccess) from licenses_log order by pkliclog"));
    }

    @Test
    public void quotaIsSummedOverMastersInTheirDatesThenExtraIsPending() throws Exception {
        // Only masters whose window holds today count, with both ends inclusive, so the quota is 1
        // + 1 = 2; the master that ended yesterday adds nothing.
        master(1, License.TIMING_UNLIMITED, day(0), "");
        master(1, License.TIMING_LIMITED, day(-1), day(0));   // dates are inclusive
        master(5, License.TIMING_LIMITED, day(-30), day(-1)); // expired: not counted
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            License lic = server.getNewLicense(PNR, PROD);
            assertEquals(License.STATUS_TO_BE_ACTIVATED, lic.status);
            server.checkLicense(lic.md5, lic.licenseCode);
            codes.add(lic.licenseCode);
        }
        // Both masters are full: the second pass gives an extra, pending licence and resets the group.
        License extra = server.getNewLicense(PNR, PROD);
        assertEquals(License.TYPE_LICENSE_NORMAL, extra.type);
        assertEquals(License.STATUS_PENDING, extra.status);
        assertEquals(List.of("N", "N", "N"), column("select licValid from licenses where licType = 2 order by pklic"));
        assertTrue(server.checkLicense(extra.md5, extra.licenseCode).startsWith("<newToken>PENDING</newToken>"));
        // Each master visited adds "[quota/used] ": two on the first pass, one on the second.
        assertEquals(List.of("[2/0] ", "[2/1] ", "[2/2] [2/2] [2/2] "),
                column("select responseNote from licenses_log where requestAction = 'getNewLicense' order by pkliclog"));
    }

    @Test
    public void expiredLicenceGetsRenewalPnrAndKeepsItsCode() throws Exception {
        License m = master(1, License.TIMING_LIMITED, day(-10), day(0));
        License lic = server.getNewLicense(PNR, PROD);
        // An issued licence ends on the same day as its master, here today.
        assertEquals(day(0), lic.toDate);
        server.checkLicense(lic.md5, lic.licenseCode);
        // A day later: master and licence ended yesterday.
        m.toDate = day(-1);
        assertTrue(m.saveToDB(con));
        lic = server.getLicenseBy(LicenseServer.BY_CODE, lic.licenseCode);
        lic.toDate = day(-1);
        assertTrue(lic.saveToDB(con));
        // With the only master ended, no new licence is issued, and the check reports EXPIRED with
        // an empty renewal PNR.
        assertNull(server.getNewLicense(PNR, PROD));
        assertTrue(server.checkLicense(md5Of(lic), lic.licenseCode).startsWith("<newToken>EXPIRED</newToken><renewPNR></renewPNR>"));

        master(1, License.TIMING_UNLIMITED, day(0), ""); // the renewal
        // Once a new master is live, the same check names its PNR for renewal.
        assertTrue(server.checkLicense(md5Of(lic), lic.licenseCode).startsWith("<newToken>EXPIRED</newToken><renewPNR>" + PNR + "</renewPNR>"));
        assertEquals(PNR, server.getRenewPNR(m.licenseCode));
        License renewed = server.getNewLicense(PNR, PROD, lic.licenseCode);
        // Renewing with the old code reissues the licence under that same code, and it takes the
        // unlimited timing of the new master.
        assertEquals(lic.licenseCode, renewed.licenseCode);
        assertEquals(List.of("1"), column("select count(*) from licenses where licType = 2"));
        assertEquals(License.TIMING_UNLIMITED, server.getLicenseBy(LicenseServer.BY_CODE, lic.licenseCode).timing);
    }

    @Test
    public void failedSaveReturnsNullAndLogsFailure() throws Exception {
        // Strict mode turns an over-long value into an error instead of a silent truncation, so
        // the save fails.
        sql("set session sql_mode = 'STRICT_ALL_TABLES'");
        master(1, License.TIMING_UNLIMITED, day(0), "");
        // The master's XML names a PNR longer than licPNR varchar(6): the issued licence cannot be saved.
        sql("update licenses set licXml = replace(licXml, '<PNR>" + PNR + "</PNR>', '<PNR>" + PNR + "X</PNR>')");
        assertNull(server.getNewLicense(PNR, PROD));
        // The failed save yields null and exactly one log row, marked F.
        assertEquals(List.of("F"), column("select responseSuccess from licenses_log"));
    }
}
