package com.veltetix.moneydro;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.veltetix.printconnection.BTDevice;
import com.veltetix.printconnection.BluetoothPrint;
import com.veltetix.printconnection.BluetoothServiceManager;
import com.veltetix.printconnection.Global;
import com.veltetix.printconnection.ListBTDevices;

import java.io.UnsupportedEncodingException;

/**
 * Screen that prints on the Bluetooth printer as IncHopAccTab does: sendTextToPrinter connects to
 * the saved printer (or lets the user choose one) and writes the text. Stampa and RiepilogoEsattore.
 */
public abstract class BluetoothPrintActivity extends AppCompatActivity {

    // Gestione Stampa, as in IncHopAccTab
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // state change
                    Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    if (msg.arg1 == 3)
                        writeTextToPrint();
                    break;
                case 2: // read
                    Log.i("NOLBT", "READ: " + new String((byte[]) msg.obj, 0, msg.arg1));
                    break;
                case 4: // device name
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + msg.getData().getString("device_name"), Toast.LENGTH_SHORT).show();
                    break;
                case 5: // toast
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case 6: // toast, then choose a device again
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(BluetoothPrintActivity.this, ListBTDevices.class), REQUEST_CONNECT_DEVICE);
                    break;
            }
        }
    };

    static final private int REQUEST_CONNECT_DEVICE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Bluetooth now enabled, carry on...
                    if (Global.btService == null)
                        Global.btService = new BluetoothServiceManager(BluetoothPrintActivity.this, mHandler);
                    tryToConnect();
                    break;
                case REQUEST_CONNECT_DEVICE:
                    String address = data.getExtras().getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice device = Global.bp.resolveBTDevice(address);
                    // The chosen device becomes the default printer.
                    SharedPreferences.Editor editor = getSharedPreferences(
                            getResources().getString(R.string.preferences), Context.MODE_PRIVATE).edit();
                    editor.putString(getResources().getString(R.string.PrinterName), device.getName());
                    editor.putString(getResources().getString(R.string.PrinterAddress), device.getAddress());
                    editor.commit();
                    // The next print reads the printer just saved, not the one that failed.
                    Global.printerSelected = null;
                    Global.btService.connect(device);
                    break;
            }
        } else if (requestCode == 1) {
            Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void writeTextToPrint() {
        try {
            Global.btService.write(Global.textToPrint.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Global.btService.write(Global.textToPrint.getBytes());
        }
    }

    /**
     * Connected: write now. Otherwise connect to the saved printer, or let the user choose one.
     */
    public void tryToConnect() {
        if (Global.btService.getState() == 3) {
            writeTextToPrint();
        } else if (Global.printerSelected != null) {
            BluetoothDevice device = Global.bp.resolveBTDevice(Global.printerSelected.getAddress());
            if (device != null)
                Global.btService.connect(device);
            else
                Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");
        } else {
            startActivityForResult(new Intent(BluetoothPrintActivity.this, ListBTDevices.class), REQUEST_CONNECT_DEVICE);
        }
    }

    public void sendTextToPrinter(String textToPrint) {
        if (Global.bp == null) {
            Global.bp = new BluetoothPrint();
        }
        if (Global.printerSelected == null) {
            SharedPreferences settings = getSharedPreferences(
                    getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
            Global.printerSelected = new BTDevice();
            Global.printerSelected.setName(settings.getString(getResources().getString(R.string.PrinterName), ""));
            Global.printerSelected.setAddress(settings.getString(getResources().getString(R.string.PrinterAddress), ""));
            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected = null;
        }
        Global.textToPrint = textToPrint;
        Global.bp.setContext(this);
        if (!Global.bp.activateBluetooth()) {
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
        } else if (Global.bp.isBluetoothEnabled()) {
            onActivityResult(1, Activity.RESULT_OK, null);
        }
    }

    @Override
    protected void onDestroy() {
        // The shared print service reports to this screen: close it, so the next screen makes its own.
        if (Global.btService != null && Global.btService.stop(mHandler))
            Global.btService = null;
        super.onDestroy();
    }
}
