package licenseserver;

import java.sql.Connection;

/**
 * PLACEHOLDER until issue 8 lands: one row of licenses_log.
 */
public class LicenseRequestLog {

    public String requestAction = "";
    public String requestPNR = "";
    public String requestProduct = "";
    public String requestLicCode = "";
    public String requestMD5 = "";
    public String responseNote = "";
    public boolean responseSuccess = false;

    public void fillInfoFromLicense(License license) {
    }

    public boolean logOnDB(Connection con) {
        return false;
    }
}
