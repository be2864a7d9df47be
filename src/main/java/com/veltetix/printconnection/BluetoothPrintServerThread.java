package com.veltetix.printconnection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

public class BluetoothPrintServerThread extends Thread {
    private final BluetoothServerSocket mmServerSocket;
    private BluetoothAdapter mBluetoothAdapter = null;

    public BluetoothPrintServerThread(BluetoothAdapter mba) {

        this.mBluetoothAdapter = mba;

        // Use a temporary object that is later assigned to mmServerSocket,
        // because mmServerSocket is final
        BluetoothServerSocket tmp = null;

        Log.i("NOLBT", "BluetoothPrintServerThread");

        try {
            // Global.appUUID is also used by the client code
            tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord("aNoleggio", Global.appUUID);

        } catch (IOException e) {
            Log.i("NOLBT", "BluetoothPrintServerThread: IOException(1): " + e.getMessage());
        }
        mmServerSocket = tmp;
    }

    @Override
    public void run() {
        BluetoothSocket socket = null;
        if (mmServerSocket == null) {
            return;
        }
        // Keep listening until exception occurs or a socket is returned
        while (true) {
            try {
                Log.i("NOLBT", "BluetoothPrintServerThread: starting accepting connection...");
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothPrintServerThread: IOException(2): " + e.getMessage());
                break;
            }
            // If a connection was accepted
            if (socket != null) {
                Log.i("NOLBT", "BluetoothPrintServerThread: connection accepted!");
                try {
                    socket.close();
                } catch (IOException e) {

                }
                try {
                    mmServerSocket.close();
                } catch (IOException e) {

                }
                break;
            }
        }
    }

    /**
     * Will cancel the listening socket, and cause the thread to finish
     */
    public void cancel() {
        Log.i("NOLBT", "BluetoothPrintServerThread: cancelling listening!");
        if (mmServerSocket == null) {
            return;
        }
        try {
            mmServerSocket.close();
        } catch (IOException e) {
        }
    }
}
