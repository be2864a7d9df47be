package com.veltetix.printconnection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

/**
 * PLACEHOLDER until issue 5 lands: RFCOMM connection to the printer.
 */
public class BluetoothServiceManager {

    public BluetoothServiceManager(Context context, Handler handler) {
    }

    public int getState() {
        return 0;
    }

    public void connect(BluetoothDevice device) {
    }

    public void write(byte[] out) {
    }
}
