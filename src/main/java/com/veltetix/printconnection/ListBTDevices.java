package com.veltetix.printconnection;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.veltetix.moneydro.R;

import java.util.Set;

/**
 * List of Bluetooth devices to choose the printer from: the paired devices, and those a discovery
 * finds (BluetoothPrint fills Global.btDeviceList and refreshes Global.btDeviceListView). Returns
 * RESULT_OK with the chosen address in EXTRA_DEVICE_ADDRESS, RESULT_CANCELED otherwise.
 */
public class ListBTDevices extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_bt_devices);
        setTitle("Scegli la stampante");
        setResult(Activity.RESULT_CANCELED);

        progress = (ProgressBar) findViewById(R.id.progressBTDevices);
        Global.deviceListScreen = this;
        Global.btDeviceListView = (ListView) findViewById(R.id.listaBTDevices);
        Global.btda = new BTDeviceAdapter(this, android.R.layout.simple_list_item_2, Global.btDeviceList);
        Global.btDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(Global.btDeviceList.get(position));
            }
        });
        ((Button) findViewById(R.id.btnCercaBTDevices)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchDevices();
            }
        });

        if (Global.bp == null) {
            Global.bp = new BluetoothPrint();
        }
        Global.bp.setContext(this);
        if (!Global.bp.activateBluetooth()) {
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (Global.bp.isBluetoothEnabled()) {
            showDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: the request to switch Bluetooth on, made by activateBluetooth.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK)
                showDevices();
            else
                finish();
        }
    }

    /**
     * Paired devices; with none paired, findPrinter starts a discovery.
     */
    private void showDevices() {
        Global.btDeviceList.clear();
        Global.bp.findPrinter();
        addPairedDevices();
    }

    /**
     * A new discovery: its devices are added as they are found, after the paired ones.
     */
    private void searchDevices() {
        Global.bp.stopDiscovery();
        Global.bp.startDiscovery();
        addPairedDevices();
    }

    private void addPairedDevices() {
        Set<BluetoothDevice> paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice dev : paired) {
            boolean trovato = false;
            for (BTDevice d : Global.btDeviceList) {
                if (d.getAddress().equals(dev.getAddress())) {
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
        }
        Global.btDeviceListView.setAdapter(Global.btda);
    }

    private void chooseDevice(BTDevice device) {
        Global.bp.stopDiscovery();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (Global.bp != null && Global.bp.getContext() == this)
            Global.bp.stopDiscovery();
        Global.choosePrinterInProgress = false;
        if (Global.deviceListScreen == this)
            Global.deviceListScreen = null;
        super.onDestroy();
    }

    void showProgress(boolean on) {
        progress.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
