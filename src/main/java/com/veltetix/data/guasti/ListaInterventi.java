/*
 * Shows the intervention history as a list, reusing the simple_list layout with its total text and
 * footer hidden. The subtitle is built from Costanti.Interventi, so that shared object must hold
 * the current machine before this activity starts. The rows come from GetLists.GetListaInterventi
 * and are displayed through AdapterInterventi.
 */
package com.veltetix.data.guasti;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterInterventi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.Costanti;
import com.veltetix.model.InterventiItem;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class ListaInterventi extends Activity {

	private RelativeLayout Footer;
	private TextView Testo;
	private TextView Titolo;
	private TextView Descrizione;
	private ListView ListaInterventi;
	private ArrayList<InterventiItem> item;
	private AdapterInterventi adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);

		Testo = (TextView) findViewById(R.id.ImportTotaleEsattore);
		Testo.setVisibility(View.GONE);

		Footer = (RelativeLayout) findViewById(R.id.footer);
		Footer.setVisibility(View.GONE);

		Titolo = (TextView) findViewById(R.id.Titolo);
		Descrizione = (TextView) findViewById(R.id.Descrizione);
		Titolo.setText("Storico interventi:");
		Descrizione.setText(GetTitle());

		ListaInterventi = (ListView) findViewById(R.id.ListaRiepilogo);
		item = GetLists.GetListaInterventi();
		adapter = new AdapterInterventi(ListaInterventi.this, item);
		ListaInterventi.setAdapter(adapter);

		
	}

	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.riepilogo_esattore, menu);
		
		return true;
	}
	
	/**
	 * Joins the matricola and the machine name with two spaces.
	 */
	private String GetTitle() {
		return Costanti.Interventi.Matricola + "  " + Costanti.Interventi.NomeApparecchio;
	}

}
