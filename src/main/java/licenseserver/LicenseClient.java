package licenseserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client side of the licence protocol, used by CheckLicense. It asks the licence server over HTTP
 * GET, one action per call, with the arguments of the LicenseServer method of the same name:
 * <ul>
 * <li>action=checkLicense&amp;md5=..&amp;licCode=.. : reply as LicenseServer.checkLicense,
 * &lt;newToken&gt;T&lt;/newToken&gt;[&lt;renewPNR&gt;P&lt;/renewPNR&gt;]&lt;curDateTime&gt;..&lt;/curDateTime&gt;</li>
 * <li>action=getNewLicense&amp;PNR=..&amp;product=..&amp;oldLicCode=.. : reply the licence XML of
 * License.getXmlLicense, or no &lt;license&gt; at all when the server gives none (null)</li>
 * <li>action=getRenewPNR&amp;licCode=.. : reply &lt;renewPNR&gt;P&lt;/renewPNR&gt;</li>
 * </ul>
 * Each reply is also written to the response file the caller names. The client holds no Android
 * class: the server's address is the static serverUrl, which CheckLicense takes from the app
 * settings ("MyPref" key LICENSE_SERVER_URL); without it the system property licenseserver.url,
 * else this machine.
 */
public class LicenseClient {

    // lastCode values, as CheckLicense.checkLicenseNew branches on them (2 and 3 go on, 5 waits,
    // the others end on LicenseKO). 3 ("go on, show lastError") is not given by this client.
    private static final int CODE_NO_ANSWER = 0;
    private static final int CODE_NO_LICENSE = 1;
    private static final int CODE_OK = 2;
    private static final int CODE_INVALID = 4;
    private static final int CODE_PENDING = 5;
    private static final int CODE_EXPIRED = 6;

    private static final int TIMEOUT_MS = 15000;

    public static String serverUrl = System.getProperty("licenseserver.url",
            "http://127.0.0.1:8090/LicenseServer");

    public int lastCode = 0;
    public String lastError = "";

    private String responseFileName = "";
    private String licenseFileName = "";
    private String oldLicenseCode = "";
    private String renewPNR = "";
    private String licenseMain = "";

    public void setResponseFileName(String fileName) {
        responseFileName = fileName == null ? "" : fileName;
    }

    public void setLicenseFileName(String fileName) {
        licenseFileName = fileName == null ? "" : fileName;
    }

    public void setOldLicenseCode(String oldLicenseCode) {
        this.oldLicenseCode = oldLicenseCode == null ? "" : oldLicenseCode;
    }

    /**
     * Sends the licence's md5 and code to the server and applies its answer to lic, as the server
     * applied it to its copy (token, status, lastVerifiedDate), so the md5 of the saved file is the
     * one the server keeps: a token gives status 2, INVALID 3, EXPIRED 5 (the renewal PNR is kept),
     * PENDING leaves the status. Returns false, leaving lic as it was, when no answer came.
     */
    public boolean checkLicenseOnLine(License lic) {
        renewPNR = "";
        licenseMain = lic.licenseMain;
        String reply = get("action=checkLicense&md5=" + enc(lic.getMD5(lic.getXmlLicense()))
                + "&licCode=" + enc(lic.licenseCode));
        String token = reply == null ? null : tag(reply, "newToken");
        if (token == null) {
            if (reply != null) {
                lastCode = CODE_NO_ANSWER;
                lastError = "Risposta del server licenze non valida";
            }
            return false;
        }
        lic.token = token;
        if (token.equals("INVALID")) {
            lic.status = License.STATUS_DISABLED;
        } else if (token.equals("EXPIRED")) {
            lic.status = License.STATUS_EXPIRED;
            String pnr = tag(reply, "renewPNR");
            renewPNR = pnr == null ? "" : pnr;
            lic.licRenewPNR = renewPNR;
        } else if (!token.equals("PENDING")) {
            lic.status = License.STATUS_ACTIVATED;
        }
        String now = tag(reply, "curDateTime");
        if (now != null && now.length() >= 10) {
            lic.lastVerifiedDate = now.substring(0, 10);
        } else {
            lic.setLastVerifiedDate();
        }
        return true;
    }

    /**
     * The renewal PNR the last check answered with; if it gave none, the server is asked for the
     * one of the licence's master code.
     */
    public String getRenewPNR() {
        if (renewPNR.equals("") && !licenseMain.equals("")) {
            String reply = get("action=getRenewPNR&licCode=" + enc(licenseMain));
            String pnr = reply == null ? null : tag(reply, "renewPNR");
            if (pnr != null) {
                renewPNR = pnr;
            }
        }
        return renewPNR;
    }

    /**
     * Asks the server for a new licence for the PNR and product (product comes already URL-encoded,
     * as CheckLicense keeps it), with the old licence code if one was set. Null when none is given.
     */
    public License requestLicense(String pnr, String product) {
        String reply = get("action=getNewLicense&PNR=" + enc(pnr) + "&product=" + product
                + "&oldLicCode=" + enc(oldLicenseCode));
        if (reply == null) {
            return null;
        }
        License lic = new License();
        if (reply.indexOf("<license>") < 0 || !lic.xmlParseFromString(reply)) {
            lastCode = CODE_NO_LICENSE;
            lastError = "Nessuna licenza rilasciata per il codice " + pnr;
            return null;
        }
        return lic;
    }

    /**
     * The whole check at start: the licence file if there is one, else (if request is true) a new
     * licence asked with the PNR and the old code and saved there; then checked on line and saved
     * again. The outcome is in lastCode/lastError; the licence (or null) is returned.
     */
    public License getProductLicense(String pnr, String product, boolean request) {
        lastCode = CODE_NO_ANSWER;
        lastError = "";
        License lic = new License();
        if (!new File(licenseFileName).exists() || !lic.xmlParse(licenseFileName)) {
            if (!request || pnr == null || pnr.equals("")) {
                lastCode = CODE_NO_LICENSE;
                lastError = "Nessuna licenza";
                return null;
            }
            lic = requestLicense(pnr, product);
            if (lic == null || !save(lic)) {
                return null;
            }
        }
        if (lic.status == License.STATUS_DISABLED) {
            lastCode = CODE_INVALID;
            lastError = "La licenza e' stata disattivata";
            return lic;
        }
        if (!checkLicenseOnLine(lic) || !save(lic)) {
            return lic;
        }
        if (lic.status == License.STATUS_EXPIRED) {
            String pnrRenew = getRenewPNR();
            License renewed = pnrRenew.equals("") ? null : requestLicense(pnrRenew, product);
            if (renewed == null) {
                lastCode = CODE_EXPIRED;
                lastError = "La licenza e' scaduta";
                return lic;
            }
            lic = renewed;
            if (!save(lic) || !checkLicenseOnLine(lic) || !save(lic)) {
                return lic;
            }
        }
        switch (lic.status) {
            case License.STATUS_ACTIVATED:
                if (lic.isValid() == License.CHK_OK) {
                    lastCode = CODE_OK;
                } else {
                    lastCode = CODE_INVALID;
                    lastError = "Licenza non valida";
                }
                break;
            case License.STATUS_TO_BE_ACTIVATED:
            case License.STATUS_PENDING:
                lastCode = CODE_PENDING;
                lastError = "Licenza in attesa di approvazione";
                break;
            case License.STATUS_EXPIRED:
                lastCode = CODE_EXPIRED;
                lastError = "La licenza e' scaduta";
                break;
            default:
                lastCode = CODE_INVALID;
                lastError = "Licenza non valida";
                break;
        }
        return lic;
    }

    private boolean save(License lic) {
        if (licenseFileName.equals("") || lic.saveToFile(licenseFileName)) {
            return true;
        }
        lastCode = CODE_NO_ANSWER;
        lastError = "Errore in fase di salvataggio della licenza";
        return false;
    }

    /** One GET to the server; the body is written to the response file. Null, with lastError, if
     * the server gave no answer. */
    private String get(String query) {
        HttpURLConnection con = null;
        try {
            String base = serverUrl;
            con = (HttpURLConnection) new URL(base + (base.indexOf('?') < 0 ? "?" : "&") + query)
                    .openConnection();
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            int status = con.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int length;
            while ((length = in.read(buffer)) > -1) {
                bos.write(buffer, 0, length);
            }
            in.close();
            if (!responseFileName.equals("")) {
                FileOutputStream fos = new FileOutputStream(responseFileName);
                bos.writeTo(fos);
                fos.close();
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            lastCode = CODE_NO_ANSWER;
            lastError = "Server licenze non raggiungibile: " + e.getMessage();
            System.out.println("LicenseClient: " + lastError);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String tag(String reply, String name) {
        int start = reply.indexOf("<" + name + ">");
        int end = reply.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        return reply.substring(start + name.length() + 2, end);
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
