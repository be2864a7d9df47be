/*
 * Lists the saved messages and lets the user start a new one. onCreate loads the list from
 * GetLists.GetMessList into an AdapterMessaggi. A button tap prepares two intents and then asks in
 * a dialog whether the new message should be tied to a locale. "SI" opens ListaLocali_Simple with
 * CHOICE "NEWMSG", "NO" opens NewMessage with LOC 0, and either answer finishes this activity.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterMessaggi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.ItemWithIdMov;
import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaUniversaleMessaggi extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ListView Lista;
	private AdapterMessaggi adapter;
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Keys and view ids pair up by index, so "Data" goes to DataQr and "LocName" goes to localeQr;
	 * both arrays must keep the same length and order.
	 */
	private String[] from = {"Data","Importo","image","LocName"};
	private int[] to = {R.id.DataQr, R.id.ImportoQr, R.id.imageQr, R.id.localeQr};
	private ArrayList<ItemWithIdMov> item;
	private Button InsertNewMessage;
	private TextView Titolo;
	private TextView TestoFooter;
	private Intent intentMsg;
	private Intent intentMsg1;
	private boolean res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_movimenti);
		
		Titolo = (TextView) findViewById(R.id.TitoloListaMovimentazioni);
		TestoFooter = (TextView) findViewById(R.id.testoStaticoTotale);
		
		Titolo.setText("Clicca per inserire un nuovo messaggio");
		
		TestoFooter.setText("");
		
		InsertNewMessage = (Button) findViewById(R.id.ButtonInsertMov);
		InsertNewMessage.setOnClickListener(this);
		
		Lista = (ListView) findViewById(R.id.ListaMovimentazioni);
		data = new ArrayList<HashMap<String, Object>>();
		item = new ArrayList<ItemWithIdMov>();
		// The list from GetMessList replaces the empty one created just above, and the adapter is
		// built on that returned list.
		item = GetLists.GetMessList();
		adapter = new AdapterMessaggi(this,item,0);
		Lista.setAdapter(adapter);
		
		Lista.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lista_universale_messaggi, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		Costanti.curMessaggio = null; // a new message, not the one last opened
		intentMsg = new Intent(this,NewMessage.class);
		// The extra key is the package name plus ".LOC". The value 0 goes with the "NO" answer,
		// where no locale is chosen.
		intentMsg.putExtra(this.getPackageName() + ".LOC",0);
		intentMsg1 = new Intent(this,ListaLocali_Simple.class);
		intentMsg1.putExtra(this.getPackageName() + ".CHOICE","NEWMSG");
		LocMessaggio();
	}
	
	/**
	 * Relies on intentMsg and intentMsg1 having been built by onClick first; the dialog buttons
	 * only start whichever intent was prepared.
	 */
	public void LocMessaggio(){
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		res = false;
		dialog.setMessage("Vuoi associare il nuovo messaggio ad un locale?");
		dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startActivity(intentMsg1);
				// Finishing right after starting the next screen keeps this list off the back
				// stack, so returning from the new message does not land here.
				finish();
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				startActivity(intentMsg);
				finish();
				dialog.dismiss();
			}
		});

		dialog.create().show();


	}
	
	@Override
	public void onBackPressed() {
		// The default handling finishes this activity; MainMenu is then started explicitly so back
		// always leads to the main menu.
		super.onBackPressed();
		
		Intent i = new Intent(ListaUniversaleMessaggi.this, MainMenu.class);
		startActivity(i);
		finish();
	}

}
