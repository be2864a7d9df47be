/*
 * Reads and writes licence data in the same "MyPref" preferences file that ClsLocalSetting uses:
 * PNR_LICENSE, LICENSE_CODE, PNR, an optional server URL, and a pending counter. Every setter
 * commits synchronously, so a value is on disk before the call returns.
 */
package com.veltetix.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LicensesValue {

    private SharedPreferences prefs;
    private android.content.Context context;

    public LicensesValue(Context cnt) {
        context = cnt;
        prefs = cnt.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public void setPnr(String pnr) {
        Editor editor = prefs.edit();
        editor.putString("PNR_LICENSE", pnr);
        editor.commit();
    }

    public String getPnr() {
        String pnr = prefs.getString("PNR_LICENSE", "");
        return pnr;
    }

    public void setLicenseCode(String code) {
        Editor editor = prefs.edit();
        editor.putString("LICENSE_CODE", code);
        editor.commit();
    }

    public void initPendingCounter() {
        Editor editor = prefs.edit();
        editor.putInt("PENDING_COUNTER", 0);
        editor.commit();
    }

    public int getPendingCounter() {
        int retVal = prefs.getInt("PENDING_COUNTER", 0);
        return retVal;
    }

    /**
     * Reads the counter and then writes it back, so after initPendingCounter it grows by one per
     * call starting from 0.
     */
    public void addPendingCounter() {
        Editor editor = prefs.edit();
        editor.putInt("PENDING_COUNTER", getPendingCounter() + 1);
        editor.commit();
    }

    /**
     * For example, a counter of 2 leaves 3, a counter of 5 leaves 0, and a counter of 6 gives -1.
     */
    public int getPendingRemaining() {
        int remaining = 5 - getPendingCounter();
        return remaining;
    }

    /**
     * Allows counts 0 to 5 inclusive, so work is still allowed when getPendingRemaining reports 0
     * and stops only at 6.
     */
    public boolean canWorkPending() {
        return getPendingCounter() <= 5;
    }

    public String getLicenseCode() {
        String code = prefs.getString("LICENSE_CODE", "");
        return code;
    }

    /**
     * PNR is a separate key from the PNR_LICENSE key read by getPnr.
     */
    public String getPnrGIGA() {
        return prefs.getString("PNR", "");
    }

    public void setPnrGIGA(String pnr) {
        Editor editor = prefs.edit();
        editor.putString("PNR", pnr);
        editor.commit();
    }

    /**
     * Base URL of the licence server (key LICENSE_SERVER_URL); the given default when not set.
     */
    public String getLicenseServerUrl(String def) {
        return prefs.getString("LICENSE_SERVER_URL", def);
    }

}
