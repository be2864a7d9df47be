package com.veltetix.printconnection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection to the printer: an RFCOMM socket on Global.appUUID, opened on a worker thread, and a
 * second thread that owns the open streams. Everything it learns goes to the handler of the screen
 * that created it:
 * 1 state change (arg1 = new state), 2 bytes read (obj, arg1 = length), 3 bytes written (obj),
 * 4 connected (data "device_name"), 5 message (data "toast"), 6 connection failed (data "toast";
 * the screen lets the user choose the printer again).
 * States: 0 none, 1 listen, 2 connecting, 3 connected.
 */
public class BluetoothServiceManager {

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private int mState;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothServiceManager(Context context, Handler handler) {
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        Log.i("NOLBT", "BluetoothServiceManager: state " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any connection in progress or open and connects to the device.
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.i("NOLBT", "BluetoothServiceManager: connect to " + device.getAddress());
        if (mState == STATE_CONNECTING && mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Closes the connection if this service reports to the handler given, and then reports nothing
     * more; returns whether it did.
     */
    public synchronized boolean stop(Handler handler) {
        if (handler != mHandler)
            return false;
        if (mConnectThread != null)
            mConnectThread.cancel();
        if (mConnectedThread != null)
            mConnectedThread.cancel();
        mConnectThread = null;
        mConnectedThread = null;
        mState = STATE_NONE;
        return true;
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    /**
     * Writes on the open connection; does nothing unless connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void sendToast(int what, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private synchronized void connectionFailed(ConnectThread failed) {
        if (mConnectThread != failed)
            return;
        mConnectThread = null;
        mState = STATE_NONE;
        sendToast(6, "Impossibile connettersi alla stampante");
    }

    private synchronized void connectionLost(ConnectedThread lost) {
        if (mConnectedThread != lost)
            return;
        mConnectedThread = null;
        setState(STATE_NONE);
        sendToast(5, "Connessione con la stampante persa");
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(Global.appUUID);
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: socket not created: " + e.getMessage());
            }
            mmSocket = tmp;
            setDaemon(true);
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
                adapter.cancelDiscovery();
            try {
                if (mmSocket == null)
                    throw new IOException("no socket");
                mmSocket.connect();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: connect failed: " + e.getMessage());
                cancel();
                connectionFailed(this);
                return;
            }
            connected(mmSocket, mmDevice);
        }

        void cancel() {
            try {
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: close failed: " + e.getMessage());
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: streams not available: " + e.getMessage());
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0)
                        throw new IOException("end of stream");
                    mHandler.obtainMessage(2, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    cancel();
                    connectionLost(this);
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: write failed: " + e.getMessage());
                sendToast(5, "Errore di scrittura sulla stampante");
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.i("NOLBT", "BluetoothServiceManager: close failed: " + e.getMessage());
            }
        }
    }
}
