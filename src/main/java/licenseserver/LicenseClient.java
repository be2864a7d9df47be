package licenseserver;

/**
 * PLACEHOLDER until issue 3 lands: client side of the licence protocol.
 */
public class LicenseClient {

    public int lastCode = 0;
    public String lastError = "";

    public void setResponseFileName(String fileName) {
    }

    public void setLicenseFileName(String fileName) {
    }

    public void setOldLicenseCode(String oldLicenseCode) {
    }

    public boolean checkLicenseOnLine(License lic) {
        return false;
    }

    public String getRenewPNR() {
        return "";
    }

    public License requestLicense(String pnr, String product) {
        return null;
    }

    public License getProductLicense(String pnr, String product, boolean refresh) {
        return null;
    }
}
