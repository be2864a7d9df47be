/*
 * Lists QR code entries by reusing the movement-list layout, retitled "QrCode" with an empty
 * footer, and opens SchedaInserimentoQrCode from its insert button. The list comes from
 * GetLists.GetQrCodeList and is shown through AdapterRicambi with mode 3. onCreate builds it and
 * onResume rebuilds it with a new adapter, so entries added on the insert screen appear when the
 * user returns.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterRicambi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.ItemWithIdMov;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaQrCodes extends Activity implements AdapterView.OnItemClickListener {
	private ListView Lista;
	private Button InsertQrCode;
	private TextView Titolo;
	private TextView TestoFooter;
	
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<ItemWithIdMov> item;
	private String[] from={"Data","Importo","image","LocName"};
	private int[] to={R.id.DataQr,R.id.ImportoQr,R.id.imageQr,R.id.localeQr};
	private AdapterRicambi CustomAdap;
	private SimpleAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_movimenti);
		Titolo=(TextView) findViewById(R.id.TitoloListaMovimentazioni);
		TestoFooter=(TextView) findViewById(R.id.testoStaticoTotale);
		Titolo.setText("QrCode");
		TestoFooter.setText("");
		InsertQrCode=(Button)findViewById(R.id.ButtonInsertMov);
		// The list is loaded here and again in onResume, which follows onCreate on first start.
		Lista=(ListView) findViewById(R.id.ListaMovimentazioni);	
		data=new ArrayList<HashMap<String,Object>>();
		item=GetLists.GetQrCodeList();	
		CustomAdap=new AdapterRicambi(this, item,3);
		Lista.setAdapter(CustomAdap);
		Lista.setOnItemClickListener(this);
		InsertQrCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(), SchedaInserimentoQrCode.class);
				startActivity(intent);
			}
		});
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
	/**
	 * Reloads the list and replaces the adapter as onResume does, but does not register the click
	 * listener again.
	 */
	public void RefreshLista() {
		item=new ArrayList<ItemWithIdMov>();
		item=GetLists.GetQrCodeList();
		CustomAdap=new AdapterRicambi(this, item,3);
		Lista.setAdapter(CustomAdap);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// On each resume, a new adapter over a freshly loaded list replaces the previous one.
		item=new ArrayList<ItemWithIdMov>();
		item=GetLists.GetQrCodeList();
		CustomAdap=new AdapterRicambi(this, item, 3);
		Lista.setAdapter(CustomAdap);
		Lista.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
