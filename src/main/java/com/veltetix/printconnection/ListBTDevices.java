package com.veltetix.printconnection;

import android.app.Activity;

/**
 * PLACEHOLDER until issue 5 lands: list of Bluetooth devices to choose the printer from.
 */
public class ListBTDevices extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    void showProgress(boolean on) {
    }
}
