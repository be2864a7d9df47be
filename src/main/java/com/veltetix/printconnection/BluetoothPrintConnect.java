/*
 * Opens an RFCOMM connection to a Bluetooth device on a background thread, using Global.appUUID as
 * the service record. doInBackground returns the connected socket, or null on any failure.
 * onPostExecute then closes a successful socket and, in either case, cancels and clears the
 * Global.printerServerThread started by BluetoothPrint.connectToPrinter.
 */
package com.veltetix.printconnection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

public class BluetoothPrintConnect extends AsyncTask<BluetoothDevice, Void, BluetoothSocket> {

    private BluetoothSocket mmSocket = null;
    private BluetoothDevice mmDevice = null;

    @Override
    protected BluetoothSocket doInBackground(BluetoothDevice... dev) {

        // Only the first device passed to execute is used.
        mmDevice = dev[0];
        Log.i("NOLBT", "BluetoothPrintConnect: Connect to: " + mmDevice.getAddress() + " with UUID " + Global.appUUID.toString());
        BluetoothSocket tmp = null;
        try {
            tmp = mmDevice.createRfcommSocketToServiceRecord(Global.appUUID);
        } catch (IOException e) {
            Log.i("NOLBT", "BluetoothPrintConnect: Error while creating socket: " + e.getMessage());
            // Returns without cancelling the server thread; onPostExecute does that when it
            // receives null.
            return null;
        }

        mmSocket = tmp;

        Log.i("NOLBT", "BluetoothPrintConnect: socket allocated...");

        // Connection attempt
        try {
            this.mmSocket.connect();
        } catch (IOException connectException) {

            // Unable to connect; close the socket and get out
            Log.i("NOLBT", "BluetoothPrintConnect: Error while connecting: " + connectException.getMessage());
            try {
                this.mmSocket.close();
            } catch (IOException closeException) {
                Log.i("NOLBT", "BluetoothPrintConnect: Error while closing: " + closeException.getMessage());
            }

            // Cancelling here and setting the global to null means onPostExecute finds nothing
            // left to cancel on this path.
            if (Global.printerServerThread != null) {
                Global.printerServerThread.cancel();
                Global.printerServerThread = null;
            }
            return null;
        }
        Log.i("NOLBT", "BluetoothPrintConnect: Connection OK !");

        return mmSocket;
    }

    @Override
    protected void onPostExecute(BluetoothSocket result) {

        Log.i("NOLBT", "BluetoothPrintConnect: Managing connection...");

        if (result == null) {
            Log.i("NOLBT", "BluetoothPrintConnect: Connection has failed !");
            if (Global.printerServerThread != null) {
                Global.printerServerThread.cancel();
                Global.printerServerThread = null;
            }
        } else {
            // The socket is closed right after a successful connect, so the connection does not
            // outlive this task.
            try {
                Log.i("NOLBT", "BluetoothPrintConnect: Closing connection...");
                mmSocket.close();
            } catch (IOException e) {
            }
            if (Global.printerServerThread != null) {
                Global.printerServerThread.cancel();
                Global.printerServerThread = null;
            }
        }

    }
}
