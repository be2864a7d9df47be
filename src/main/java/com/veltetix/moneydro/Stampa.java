package com.veltetix.moneydro;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.veltetix.stampe.ClsStampe;
import com.veltetix.stampe.VbfStampa;
import com.veltetix.stampe.md_clsStampe;

import java.util.ArrayList;

/**
 * Print screen. The extras say what to print: TPSTA is the area (INC incasso, GUA guasti, SPO
 * spostamenti, MOV movimentazioni; INC when absent, as from IncassiTab), PRINTALL true prints the
 * whole collection instead of the current item, TPMOV is the movement type. The user picks one of
 * the route's templates of that area, the text is built with VbfStampa and sent to the Bluetooth
 * printer as IncHopAccTab does.
 */
public class Stampa extends BluetoothPrintActivity {

    private String tipoStampa = "INC";
    private boolean printAll = false;
    private String tipoMovimento = "";
    private ArrayList<PrintItem> templates;
    private AdapterStampe adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stampa);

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
}
