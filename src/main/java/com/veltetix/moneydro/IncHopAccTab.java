/*
 * Hosts the per-machine tabs and prints a machine label over Bluetooth. On creation it applies the
 * venue's pending withdrawals and saves the venue if Costanti.IsModi is set, then picks the tabs
 * from the category passed in the intent. Printing goes through shared state in Global:
 * sendTextToPrinter stores the text and the chosen printer, onActivityResult and tryToConnect
 * create or connect the shared service, and mHandler writes the text once the service reports the
 * connected state. When no printer is stored, or the service sends message 6, ListBTDevices is
 * opened and the printer picked there is saved to preferences before connecting.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.printconnection.BTDevice;
import com.veltetix.printconnection.BluetoothPrint;
import com.veltetix.printconnection.BluetoothServiceManager;
import com.veltetix.printconnection.Global;
import com.veltetix.printconnection.ListBTDevices;
import com.veltetix.stampe.ClsStampe;
import com.veltetix.stampe.VbfStampa;
import com.veltetix.stampe.md_clsStampe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class IncHopAccTab extends AppCompatActivity {
    private FragmentTabHost mTabHost;
    /**
     * temp holds the FRAGMENT extra; AppCat holds the <package>.CAT extra, where 2 selects the
     * Change set of tabs.
     */
    private int temp, AppCat;
    /**
     * This activity, used to build intents and handed to BluetoothPrint as an Activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_hop_acc_tab);
        context = IncHopAccTab.this;
        // Pending edits are applied before the tabs exist: the LDS and cash withdrawals run on the
        // venue, SENT is reset, and IsModi is cleared only if the save succeeds.
        if (Costanti.IsModi)
        {
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecutePrelievoIncasso(this);
            Costanti.curLocale.SENT = 0;
            if (SaveFiles.SaveLocale(Costanti.curLocale)) Costanti.IsModi = false;
        }
        temp = 0;

        Bundle myBundle = getIntent().getExtras();
        // Without extras both values stay 0, so the standard set of tabs is shown.
        if (myBundle != null) {
            temp = myBundle.getInt("FRAGMENT");
            AppCat = myBundle.getInt(getPackageName() + ".CAT");
        }
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabContentInc);

        // Category 2 replaces the cash, hopper and advance tabs with a single Change tab; Info is
        // added last in both cases.
        if (AppCat != 2) {
            mTabHost.addTab(mTabHost.newTabSpec("Incassi").setIndicator("",
                    getResources().getDrawable(R.drawable.incassitab)), IncassoApparecchio.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("Hopper").setIndicator("",
                    getResources().getDrawable(R.drawable.hoppertab)), HopperApparecchio.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("Acconti").setIndicator("",
                    getResources().getDrawable(R.drawable.accontitab)), AccontiApparecchio.class, null);
        } else {
            mTabHost.addTab(mTabHost.newTabSpec("Change").setIndicator("",
                    getResources().getDrawable(R.drawable.hoppertab)), VariazioniChange.class, null);
        }
        mTabHost.addTab(mTabHost.newTabSpec("Info").setIndicator("",
                getResources().getDrawable(R.drawable.infotab)), InformazioniApparecchio.class, null);
    }

    @Override
    protected void onDestroy() {
        // The shared print service reports to this screen: close it, so the next screen makes its own.
        if (Global.btService != null && Global.btService.stop(mHandler))
            Global.btService = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inc_hop_acc_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Log out opens the login page and closes this screen; Uscita only closes it.
        if (id == R.id.LogOut) {
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.Uscita) finish();
        else if (id == R.id.stampaEtichetta) {
            // The label for the current machine is composed into md_stampe, whose column count
            // comes from the printer name in MyPref (ALTRO when none is stored); ClsStampe turns
            // it into text that is then sent over Bluetooth.
            md_clsStampe md_stampe = new md_clsStampe();
            VbfStampa fontStampa;
            ClsStampe stampa = new ClsStampe();
            SharedPreferences spPref = getSharedPreferences("MyPref", 0);
            String DescrizionePrinter = spPref.getString("PrinterName", "ALTRO");
            md_stampe.SetNumColPrinter(DescrizionePrinter);
            fontStampa = new VbfStampa(md_stampe, 0, 0, false, this, DescrizionePrinter, new ArrayList<>());

            fontStampa.createEtichettaApparecchio(Costanti.curLocale, Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode));
            stampa.OutPutStream = md_stampe.GetText();//setta i dati da stampare in input alla clsStampe
            stampa.PrintDocument(DescrizionePrinter);
            System.out.println(stampa.ReturnTemp().toString());
            sendTextToPrinter(stampa.ReturnTemp().toString());


        }


        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always goes to IncassiTab with <package>.APP set to 1, rather than to the previous
        // screen, and closes this one.
        Intent intent = new Intent(this, IncassiTab.class);
        intent.putExtra(getPackageName() + ".APP", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Maps a page index to a new fragment in the order hopper, cash, advances, info; any other
     * index gives null.
     */
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new HopperApparecchio();
            case 1:
                return new IncassoApparecchio();
            case 2:
                return new AccontiApparecchio();
            case 3:
                return new InformazioniApparecchio();
        }

        return null;
    }

//Gestione Stampa
    private final Handler mHandler = new Handler() {
        // Receives events from the shared BluetoothServiceManager, which is created with this
        // handler; msg.what gives the event kind and arg1 the new state or the number of bytes
        // read.
        @Override
        public void handleMessage(android.os.Message msg) {

            byte[] readBuf;
            switch (msg.what) {

                case 1: // state change

                    Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);

                    // once connected, send the pending print job
                    if (msg.arg1 == 3) {
                        // The text in Global.textToPrint is written as UTF-8 bytes, falling back
                        // to the platform charset if that encoding is refused.
                        try {
                            byte[] utf8String = Global.textToPrint.getBytes("UTF-8");
                            Global.btService.write(utf8String);
                        } catch (UnsupportedEncodingException e) {
                            Global.btService.write(Global.textToPrint.getBytes());
                        }
                    }
                    break;
                case 2: // read
                    readBuf = (byte[]) msg.obj;
                    // construct a string from the valid bytes in the buffer

                    String readMessage = new String(readBuf, 0, msg.arg1);
                    Log.i("NOLBT", "READ: " + readMessage);
                    break;
                case 3: // read buffer
                    readBuf = (byte[]) msg.obj;
                    try {
                        new String(readBuf, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        String strRead = new String(readBuf);
                    }
                    break;
                case 4: // device name
                    // save the connected device's name

                    String mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(),
                            "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;
                case 5: // toast
                    String msgToast = msg.getData().getString("toast");
                    Toast.makeText(getApplicationContext(),
                            msgToast, Toast.LENGTH_SHORT).show();
                    break;
                case 6: // toast, then choose a device again
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    // The device list is opened again, and its result goes through the
                    // REQUEST_CONNECT_DEVICE branch of onActivityResult, which saves the new
                    // choice and connects to it.
                    Intent intent = new Intent(context, ListBTDevices.class);
                    startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                    break;
            }
        }
    };

    /**
     * Device list intent from the last tryToConnect that found no selected printer.
     */
    private Intent serverIntent = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is Bluetooth activation; sendTextToPrinter also enters this path directly
        // with a null Intent when Bluetooth is already on, which works because that branch never
        // reads data.
        if (resultCode == Activity.RESULT_OK) {
            BluetoothDevice device;
            switch (requestCode) {
                // The service is created once and reused for later prints; tryToConnect then
                // either writes at once or starts a connection.
                case 1: {
                    // Bluetooth now enabled, carry on...
                    if (Global.btService == null)
                        Global.btService = new BluetoothServiceManager(IncHopAccTab.this, mHandler);
                    tryToConnect();
                }
                break;

                case 2: {
                    Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK",
                            Toast.LENGTH_SHORT).show();
                    tryToConnect();
                }
                break;
                case REQUEST_CONNECT_DEVICE: {
                    // The chosen address is resolved, saved as the default printer under the
                    // preferences file and keys named in resources, then connected; mHandler
                    // writes the text once the state reaches 3.
                    String address = data.getExtras().getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);
                    // Get the device object from the address
                    device = Global.bp.resolveBTDevice(address);
                    // Saving the new selected device as default printer!!
                    SharedPreferences settings = getSharedPreferences(
                            getResources().getString(R.string.preferences), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(getResources().getString(R.string.PrinterName), device.getName());
                    editor.putString(getResources().getString(R.string.PrinterAddress), device.getAddress());
                    editor.commit();
                    // The next print reads the printer just saved, not the one that failed.
                    Global.printerSelected = null;
                    Global.btService.connect(device);
                }
                break;
            }
        } else if (requestCode == 1) {
            // User did not enable Bluetooth or an error
            Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the stored text at once when the service is already in state 3; otherwise connects to
     * the selected printer, or asks for one when none is selected. A connect only starts the link,
     * and the text is written later from mHandler.
     */
    public void tryToConnect() {
        // if we are already connected !! then send the print job...
        if (Global.btService.getState() == 3) {
            try {
                byte[] utf8String = Global.textToPrint.getBytes("UTF-8");
                Global.btService.write(utf8String);
            } catch (UnsupportedEncodingException e) {
                Global.btService.write(Global.textToPrint.getBytes());
            }
        } else {
            // An address that does not resolve to a device is only logged, and no print is
            // attempted.
            if (Global.printerSelected != null) {
                BluetoothDevice device = Global.bp.resolveBTDevice(Global.printerSelected.getAddress());

                if (device != null) {
                    // Attempt to connect to the device
                    Global.btService.connect(device);
                } else {
                    Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");
                }
            } else {
                serverIntent = new Intent(IncHopAccTab.this, ListBTDevices.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }

    /**
     * Request code for the device list; the other codes handled in onActivityResult are 1 and 2.
     */
    static final private int REQUEST_CONNECT_DEVICE = 100;

    /**
     * Entry point for printing: fills Global.bp and Global.printerSelected when they are empty,
     * stores the text for the later write, and goes on through onActivityResult only when
     * Bluetooth is already enabled.
     */
    public void sendTextToPrinter(String textToPrint) {
        if (Global.bp == null) {
            Global.bp = new BluetoothPrint();
        }

        // The printer is read from preferences only when none is held in Global; an empty stored
        // address means none was saved, so the field is set back to null and tryToConnect will
        // open the device list.
        if (Global.printerSelected == null) {
            SharedPreferences settings = getSharedPreferences(
                    getResources().getString(R.string.preferences), Context.MODE_PRIVATE);

            String printerName = settings.getString(getResources().getString(R.string.PrinterName), "");
            String printerAddress = settings.getString(getResources().getString(R.string.PrinterAddress), "");
            Global.printerSelected = new BTDevice();
            Global.printerSelected.setName(printerName);
            Global.printerSelected.setAddress(printerAddress);

            if (Global.printerSelected.getAddress().equals(""))
                Global.printerSelected = null;

        }

        Global.textToPrint = textToPrint;

        // The cast holds because context is this activity.
        Global.bp.setContext((Activity) context);

        // Control to see if the bluetooth is available...
        if (!Global.bp.activateBluetooth()) {
            Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(),
                    Toast.LENGTH_SHORT).show();
        } else if (Global.bp.isBluetoothEnabled()) {
            // Bluetooth already on: proceed as if it had just been enabled
            IncHopAccTab.this.onActivityResult(1, Activity.RESULT_OK, null);
        }
    }


}
