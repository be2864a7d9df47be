package com.veltetix.moneydro;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.core.Item.AdapterStampe;
import com.veltetix.core.Item.PrintItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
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

/**
 * Print screen. The extras say what to print: TPSTA is the area (INC incasso, GUA guasti, SPO
 * spostamenti, MOV movimentazioni; INC when absent, as from IncassiTab), PRINTALL true prints the
 * whole collection instead of the current item, TPMOV is the movement type. The user picks one of
 * the route's templates of that area, the text is built with VbfStampa and sent to the Bluetooth
 * printer as IncHopAccTab does.
 */
public class Stampa extends AppCompatActivity {

    private Context context;
    private String tipoStampa = "INC";
    private boolean printAll = false;
    private String tipoMovimento = "";
    private ArrayList<PrintItem> templates;
    private AdapterStampe adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampa);
        context = Stampa.this;

        Bundle myBundle = getIntent().getExtras();
        if (myBundle != null) {
            tipoStampa = myBundle.getString(getPackageName() + ".TPSTA", "INC");
            printAll = myBundle.getBoolean(getPackageName() + ".PRINTALL", false);
            tipoMovimento = myBundle.getString(getPackageName() + ".TPMOV", "");
        }

        ListView lista = (ListView) findViewById(R.id.ListaStampe);
        templates = GetLists.GetListaTemplate(tipoStampa);
        if (templates.isEmpty()) {
            // No template of this area on the device: the placeholder row says so.
            getSupportFragmentManager().beginTransaction().add(R.id.NessunaStampa, new TEMPORANEA()).commitNow();
        } else {
            adapter = new AdapterStampe(this, templates);
            lista.setAdapter(adapter);
        }
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < templates.size(); i++)
                    templates.get(i).SetIsSelected(i == position);
                adapter.notifyDataSetChanged();
            }
        });
        ((TextView) findViewById(R.id.TitoloStampa)).setText("Stampe disponibili (" + tipoStampa + ")");
        ((Button) findViewById(R.id.btnStampa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stampa();
            }
        });
    }

    private void stampa() {
        if (templates.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Nessun layout di stampa salvato sul dispositivo", Toast.LENGTH_SHORT).show();
            return;
        }
        PrintItem scelta = null;
        for (PrintItem item : templates) {
            if (item.GetIsSelected())
                scelta = item;
        }
        if (scelta == null) {
            Toast.makeText(getApplicationContext(), "Selezionare una stampa", Toast.LENGTH_SHORT).show();
            return;
        }

        // Printer model and column width as in IncHopAccTab.
        SharedPreferences spPref = getSharedPreferences("MyPref", 0);
        String DescrizionePrinter = spPref.getString("PrinterName", "ALTRO");
        md_clsStampe md_stampe = new md_clsStampe();
        md_stampe.LoadFile(scelta.GetFileName());
        md_stampe.SetNumColPrinter(DescrizionePrinter);
        VbfStampa fontStampa = new VbfStampa(md_stampe, 0, 0, utility.MAIN_GetSetting("STSIN") > 0, this,
                DescrizionePrinter, categorieLocale());

        if (tipoStampa.equals("GUA")) {
            if (printAll) fontStampa.CreateStampa_Guasti_All();
            else fontStampa.CreateStampa_Guasti(Costanti.curGuasto);
        } else if (tipoStampa.equals("SPO")) {
            if (printAll) fontStampa.CreateStampa_Spostamento_all();
            else fontStampa.CreateStampa_Spostamento(Costanti.curSpostamento);
        } else if (tipoStampa.equals("MOV")) {
            // SchedaMovimentazione publishes the movement it shows in movimentazioneToPrint.
            if (printAll) fontStampa.CreateStampa_Movimentazioni_All(tipoMovimento);
            else fontStampa.CreateStampa_Movimentazioni(Costanti.movimentazioneToPrint);
        } else {
            if (printAll) fontStampa.CreateStampa_IncassiGen();
            else fontStampa.CreateStampa_Incassi(Costanti.curLocale);
        }

        ClsStampe stampa = new ClsStampe();
        stampa.OutPutStream = md_stampe.GetText();
        stampa.PrintDocument(DescrizionePrinter);
        sendTextToPrinter(stampa.ReturnTemp().toString());
    }

    /**
     * Every category of the venue's machines, so the incasso print leaves none out (VbfStampa
     * drops a machine whose category is not in the list).
     */
    private ArrayList<String> categorieLocale() {
        ArrayList<String> categorie = new ArrayList<String>();
        if (Costanti.curLocale != null) {
            for (int ii = 1; ii <= Costanti.curLocale.Apparecchi.Count(); ii++) {
                ClsApparecchio app = Costanti.curLocale.Apparecchi.Item("A" + ii);
                if (app != null && app.Categoria != null && !categorie.contains(app.Categoria))
                    categorie.add(app.Categoria);
            }
        }
        return categorie;
    }

    // Gestione Stampa, as in IncHopAccTab
    private final Handler mHandler = new Handler() {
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
                    startActivityForResult(new Intent(context, ListBTDevices.class), REQUEST_CONNECT_DEVICE);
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
                        Global.btService = new BluetoothServiceManager(Stampa.this, mHandler);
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
            startActivityForResult(new Intent(Stampa.this, ListBTDevices.class), REQUEST_CONNECT_DEVICE);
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
}
