/*
 * Lists spare parts by reusing the movement-list layout, retitled "Ricambi" with an empty footer,
 * and opens SchedaInserimentoRicambio from its insert button. The list comes from
 * GetLists.GetRicambiList and is shown through AdapterRicambi with mode 1. onCreate builds it, and
 * onResume and RefreshLista rebuild it with a new adapter, so parts added on the insert screen
 * appear when the user returns.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterRicambi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.ItemWithIdMov;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaRicambi extends Activity implements AdapterView.OnItemClickListener {
	private ListView Lista;
	private Button InsertQrCode;
	private TextView Titolo;
	private TextView TestoFooter;
	
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<ItemWithIdMov> item;
	private String[] from={"Data","Importo","image","LocName"};
	private int[] to={R.id.DataQr,R.id.ImportoQr,R.id.imageQr,R.id.localeQr};
	/**
	 * Holds the adapter set by onResume or RefreshLista. onCreate installs its own local adapter
	 * without storing it here.
	 */
	private AdapterRicambi adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_movimenti);
        Titolo=(TextView) findViewById(R.id.TitoloListaMovimentazioni);
        TestoFooter=(TextView) findViewById(R.id.testoStaticoTotale);
        Lista=(ListView) findViewById(R.id.ListaMovimentazioni);
        Titolo.setText("Ricambi");
        TestoFooter.setText("");
        InsertQrCode=(Button)findViewById(R.id.ButtonInsertMov);
        InsertQrCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(), SchedaInserimentoRicambio.class);
				startActivity(intent);
			}
		});
        item=new ArrayList<ItemWithIdMov>();
        item=GetLists.GetRicambiList();	
		// On first start this list is built here and then rebuilt at once by onResume.
		AdapterRicambi ricambi=new AdapterRicambi(this, item,1);
        Lista.setAdapter(ricambi);
        Lista.setOnItemClickListener(this);
	}
    /**
     * Runs the default back handling, then opens MainMenu and finishes this activity.
     */
    public void onBackPressed(){
    	super.onBackPressed();
    	Intent cu=new Intent(this, MainMenu.class);
    	startActivity(cu);
    	this.finish();
    }
	public void RefreshLista() {
		item=new ArrayList<ItemWithIdMov>();
		item=GetLists.GetRicambiList();	 
		adapter=new AdapterRicambi(this, item,1);
		Lista.setAdapter(adapter);
		// Notifies the adapter that was just set, which already holds the freshly loaded list.
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Rebuilds on every resume, including the first one right after onCreate.
		item=new ArrayList<ItemWithIdMov>();
		item=GetLists.GetRicambiList();		
		adapter=new AdapterRicambi(this, item,1);
		Lista.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
