/*
 * Wraps the device's default Bluetooth adapter to enable Bluetooth, list paired devices, discover
 * nearby ones and start a printer connection. activateBluetooth must run first, since it sets the
 * adapter the other methods use, and setContext must supply the Activity before enabling or
 * discovery. Discovery results flow through a broadcast receiver into Global.btDeviceList and are
 * shown via Global.btDeviceListView. A TimerToStopDiscovering task and stopDiscovery end the scan.
 * errMsg is reset to a generic message at the start of each operation and holds the reason when
 * one returns false.
 */
package com.veltetix.printconnection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Set;

public class BluetoothPrint {

    private String errMsg = "";
    private Activity context = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Tracks whether mReceiver is registered, so stopDiscovery unregisters it at most once;
     * unregistering a receiver that is not registered throws.
     */
    private boolean discoveringRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                boolean trovato = false;
                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i("NOLBT", "Discovered: " + dev.getName() + " - " + dev.getAddress());
                // Devices are deduplicated by address, since discovery can report the same device
                // more than once; a repeat still resets the list view's adapter below.
                for (int i = 0; i < Global.btDeviceList.size(); i++) {
                    if (Global.btDeviceList.get(i).getAddress().equals(dev.getAddress())) {
                        trovato = true;
                        break;
                    }
                }
                if (!trovato) {
                    BTDevice d = new BTDevice();
                    d.setName(dev.getName());
                    d.setAddress(dev.getAddress());
                    d.setDevice(dev);
                    Global.btDeviceList.add(d);
                }
                //Aggiorna lista
                Global.btDeviceListView.setAdapter(Global.btda);
            }
        }
    };

    public boolean activateBluetooth() {

        setErrMsg("Errore generico!");
        Log.i("NOLBT", "activateBluetooth()");
        boolean ris = true;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            setErrMsg("Questo dispositivo non supporta il Bluetooth !");
            ris = false;
        } else {

            // Returns true even when Bluetooth is off: the enable request is only started, and the
            // user's answer arrives later in the Activity's onActivityResult with request code 1.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getContext().startActivityForResult(enableBtIntent, 1);
            }

        }
        return ris;
    }

    /**
     * Throws NullPointerException if activateBluetooth has not run yet, since mBluetoothAdapter is
     * still null.
     */
    public boolean isBluetoothEnabled() {

        return mBluetoothAdapter.isEnabled();

    }

    /**
     * Returns null when no bonded device has the given address, including when none are bonded.
     */
    BluetoothDevice getPairedDevice(String deviceAddress) {
        BluetoothDevice ris = null;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (device.getAddress().equals(deviceAddress)) {
                    ris = device;
                    Log.i("NOLBT", "getPairedDevice: found paired: " + device.getName() + " - " + device.getAddress());
                    break;
                }
            }
        } else {
            Log.i("NOLBT", "getPairedDevice: Nessun device gi?? accoppiato !");
        }
        return ris;
    }

    /**
     * Starts discovery only when no device is bonded; with bonded devices it only logs them and
     * returns true.
     */
    public boolean findPrinter() {

        setErrMsg("Errore generico!");
        Log.i("NOLBT", "findPrinter()");

        boolean ris = true;

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.i("NOLBT", "Elenco dei device gia' accoppiati:");
                Log.i("NOLBT", "   " + device.getName() + " - " + device.getAddress());
            }
        } else {
            Log.i("NOLBT", "Nessun device gi?? accoppiato !");
            ris = startDiscovery();
        }

        return ris;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Always returns true. The receiver is registered before the list is cleared and discovery
     * starts, so early results are caught; each call stores a new, started timer task in
     * Global.timerToStopDiscovering.
     */
    public boolean startDiscovery() {

        boolean ris = true;
        setErrMsg("Errore generico!");

        Log.i("NOLBT", "startDiscovery()");

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mReceiver, filter);
        discoveringRegistered = true;
        Log.i("NOLBT", "Registering the BroadcastReceiver...");

        Global.btDeviceList.clear();


        // Start the device discovery
        mBluetoothAdapter.startDiscovery();

        Log.i("NOLBT", "starting Discovery...");

        Global.setProgressBarOn();

        Global.timerToStopDiscovering = new TimerToStopDiscovering();
        Global.timerToStopDiscovering.execute();

        if (!Global.choosePrinterInProgress)
            Global.choosePrinterInProgress = true;

        return ris;
    }

    public void stopDiscovery() {

        // Flags the pending timer task with ignoreStop; the adapter, receiver and progress bar are
        // touched only while discovery is registered, so a second call only sets the flag.
        if (Global.timerToStopDiscovering != null) {
            Global.timerToStopDiscovering.ignoreStop = true;
        }

        if (discoveringRegistered) {
            Log.i("NOLBT", "stopping Discovery...");
            mBluetoothAdapter.cancelDiscovery();
            context.unregisterReceiver(mReceiver);
            discoveringRegistered = false;
            Global.setProgressBarOff();
        }
    }

    /**
     * Starts the listening server thread before launching the client connect task;
     * BluetoothPrintConnect cancels and clears Global.printerServerThread when it finishes,
     * whether or not it connected.
     */
    public void connectToPrinter(BluetoothDevice dev) {
        Global.printerServerThread = new BluetoothPrintServerThread(mBluetoothAdapter);
        Global.printerServerThread.start();
        new BluetoothPrintConnect().execute(dev);
    }

    /**
     * The address must be a valid colon-separated hardware address in uppercase; Android throws
     * IllegalArgumentException otherwise.
     */
    public BluetoothDevice resolveBTDevice(String address) {
        return mBluetoothAdapter.getRemoteDevice(address);
    }

}
