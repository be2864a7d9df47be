/*
 * Fragment listing attività with a count, a search box and a spinner of the current user's giri.
 * The list starts full. Typing replaces it with GetAttivitaList(text), and picking a spinner entry
 * replaces it with that giro's list, while position 0 restores the full list. Every refresh swaps
 * in a new item list and a new DoubleListAdapter, and row clicks index item by position, so the
 * two must change together. Clicks open SchedaAttivita only for users authorized for ATT.
 */
package com.veltetix.moneydro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.core.Item.DoubleListAdapter;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.ItemList;
import com.veltetix.parameters.ClsGiro;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaAttivita extends Fragment implements AdapterView.OnItemClickListener, TextWatcher, AdapterView.OnItemSelectedListener{

	private ListView listaAtt,listaLoc;
	private TextView NumeroLocali;
	private DoubleListAdapter adapter;
	private ArrayAdapter<String> adapterSpinner;
	private EditText edit;
	private Spinner spinner;
	private ArrayList<String> ListaGiri;
	private ArrayList<HashMap<String, Object>> data;
	private View v;

	/**
	 * Current rows in adapter order; onItemClick looks up the tapped entry here by position.
	 */
	private ArrayList<DoubleListItems> item = new ArrayList<DoubleListItems>();
	private ArrayList<Long> locKey = new ArrayList<Long>();
	private ArrayList<ItemList> itemGiri ;



	final String[] from = { "Nome", "Indirizzo", "image","Extra"};
	final int[] to = { R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc,R.id.extraLoc};






	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.double_list,container,false);
		spinner = (Spinner)v.findViewById(R.id.spinnerSceltaGiro);
		ListaGiri = new ArrayList<String>();
		NumeroLocali = (TextView)v.findViewById(R.id.TestoNumeroLocali);
		listaAtt = (ListView)v.findViewById(R.id.ListaDatiModificati);
		listaLoc = (ListView)v.findViewById(R.id.ListaLocaliGen);
		edit = (EditText)v.findViewById(R.id.editRicercaListaLocale);	






		item = GetLists.GetAttivitaList();

		NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
		adapter = new DoubleListAdapter(v.getContext(), item,"ATT");


		itemGiri = new ArrayList<ItemList>();
		// The user id is parsed as an int, so a non-numeric id throws NumberFormatException here.
		itemGiri = GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));
		
		ArrayList<String> Lista = new ArrayList<String>();
		
		// Spinner labels follow the order of itemGiri, so a spinner position is also an index into
		// itemGiri.
		for(int i=0;i<itemGiri.size();i++){
			Lista.add(itemGiri.get(i).getTitle());
		}
		
		
		listaLoc.setAdapter(adapter);
		adapterSpinner = new ArrayAdapter<String>(v.getContext(),R.layout.spinneritem,R.id.spinnerText, Lista);
		
		spinner.setAdapter(adapterSpinner);
		spinner.setOnItemSelectedListener(this);
		edit.addTextChangedListener(this);
		listaLoc.setOnItemClickListener(this);



		return v;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(utility.GetAuthByTag("ATT")){
			// Only rows of type "N" open a scheda; taps on other rows do nothing.
			if(item.get(position).getType().equals("N")){
				// The row key is parsed as a long venue id and passed, together with STATUSATT set
				// to true, under extras prefixed by the package name.
				long keyLoc = Long.parseLong( item.get(position).getKey());
				Intent intent = new Intent(v.getContext(),SchedaAttivita.class);
				String packageName = v.getContext().getPackageName();
				//apro singola scheda attività
				intent.putExtra(packageName+".IDLOC", keyLoc);
				intent.putExtra(packageName+".STATUSATT", true);
				startActivity(intent);
			}
		}else{
			utility.GetAlert(v.getContext(), "Attenzione...", "Non sei abilitato all'utilizzo di questo menù");
		}
	}	


	/**
	 * Not a Fragment callback, so it runs only if some code calls it directly; it starts MainMenu
	 * without finishing anything.
	 */
	public void onBackPressed() {
		Intent intentchoose = new Intent(v.getContext(),MainMenu.class);
		startActivity(intentchoose);
	}



	public void afterTextChanged(Editable s) {

	}



	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}



	/**
	 * Runs on every keystroke and searches by text alone, so a giro chosen in the spinner does not
	 * narrow the search, and its list is replaced.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		item = new ArrayList<DoubleListItems>();
		item = GetLists.GetAttivitaList(text);
		adapter = new DoubleListAdapter(v.getContext(), item,"ATT");
		listaLoc.setAdapter(adapter);
		NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
		adapter.notifyDataSetChanged();
	}



	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 shows every attività; any other position takes the giro id from that entry's
		// subtitle and lists that giro's attività. The spinner also reports its first selection
		// when laid out, which rebuilds the full list once.
		if(position!=0){
			ClsGiro giro = Costanti.giri.GetGiro(Long.parseLong(itemGiri.get(position).getSubtitle()));
			item = new ArrayList<DoubleListItems>();
			item = GetLists.GetAttivitaList(giro);
			String Nome = giro.Giorno;
			System.out.println(Nome);
			adapter = new DoubleListAdapter(v.getContext(), item,"ATT");
			listaLoc.setAdapter(adapter);
			NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
			adapter.notifyDataSetChanged();
		}else{
			item = new ArrayList<DoubleListItems>();
			item = GetLists.GetAttivitaList();
			adapter = new DoubleListAdapter(v.getContext(), item,"ATT");
			listaLoc.setAdapter(adapter);
			NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
			adapter.notifyDataSetChanged();
		}
	}



	public void onNothingSelected(AdapterView<?> parent) {

	}

}
