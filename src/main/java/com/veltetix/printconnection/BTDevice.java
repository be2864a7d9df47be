package com.veltetix.printconnection;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device as the device list shows it.
 */
public class BTDevice {

    private String name = "";
    private String address = "";
    private BluetoothDevice device;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public String toString() {
        return name + "\n" + address;
    }
}
