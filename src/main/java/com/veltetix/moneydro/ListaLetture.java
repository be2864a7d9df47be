/*
 * Lists the meter readings from GetLists.GetLettureList in an AdapterRicambi, using the movements
 * layout with the title "Letture" and an empty footer. The insert button opens
 * SchedaInserimentolettura. onResume rebuilds the adapter, so a reading added there shows up on
 * return. Back opens MainMenu and closes this screen.
 */
package com.veltetix.moneydro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterRicambi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.ItemWithIdMov;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaLetture extends AppCompatActivity {
    private AdapterRicambi CustomAdap ;
    private Button InserLettura;
    private ListView Lista;
    private TextView Titolo;
    private TextView TestoFooter;
    private String Code;
    private String[] from = new String[]{"Data", "Importo", "image", "LocName"};
    private int[] to = new int[]{R.id.DataQr,R.id.ImportoQr, R.id.imageQr, R.id.localeQr};

    private SimpleAdapter adapter;

    private ArrayList<ItemWithIdMov> item;
    private ArrayList<HashMap<String, Object>> data;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_movimenti);
        Titolo = (TextView) findViewById(R.id.TitoloListaMovimentazioni);
        TestoFooter = (TextView) findViewById(R.id.testoStaticoTotale);
        Titolo.setText("Letture");
        TestoFooter.setText("");
        InserLettura = (Button) findViewById(R.id.ButtonInsertMov);
        Lista = (ListView) findViewById(R.id.ListaMovimentazioni);
        // No result is read back from the form; the list is refreshed in onResume instead.
        InserLettura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent InserisciLettura = new Intent(v.getContext(), SchedaInserimentolettura.class);
                startActivity(InserisciLettura);
            }
        });


        item = new ArrayList<ItemWithIdMov>();
        item = GetLists.GetLettureList();

        data = new ArrayList<HashMap<String, Object>>();

        // The third argument 2 is the same value used in onResume, so both bindings build the
        // adapter the same way.
        CustomAdap = new AdapterRicambi(this, item, 2);

        Lista.setAdapter(CustomAdap);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the list is loaded twice.
        item = new ArrayList<ItemWithIdMov>();
        item = GetLists.GetLettureList();
        CustomAdap = new AdapterRicambi(this, item, 2);
        Lista.setAdapter(CustomAdap);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; MainMenu is then started explicitly.
        super.onBackPressed();
        Intent Main = new Intent(this, MainMenu.class);
        startActivity(Main);
        this.finish();
    }
}
