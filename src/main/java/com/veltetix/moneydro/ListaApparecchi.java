/*
 * Fragment that shows the name, address and apparecchi list of Costanti.curLocale, which must be
 * set before the view is created. Each ItemWithId from GetLists.GetAppList becomes a map whose
 * keys SimpleAdapter binds to the row views. The list is built once, with no click handling or
 * refresh.
 */
package com.veltetix.moneydro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltetix.filemanager.GetLists;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaApparecchi extends Fragment{
	
	private ListView ListaApparecchi;
	private TextView NomeLocale,IndirizzoLocale;
	private ArrayList<ItemWithId> item = new ArrayList<ItemWithId>();

	
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> data;


	/**
	 * Paired by index with to: "Nome" fills titleLoc, "Indirizzo" subtitleLoc, "image" imageLoc
	 * and "Extra" extraLoc, so both arrays must keep the same order and length.
	 */
	final String[] from = { "Nome", "Indirizzo", "image","Extra"};
	final int[] to = { R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc,R.id.extraLoc};

	
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.scheda_locale, container, false);
		NomeLocale = (TextView)v.findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale = (TextView)v.findViewById(R.id.TestoIndirizzoLocale);
		ListaApparecchi = (ListView)v.findViewById(R.id.ListaGeneraleSchedaLocale);
		
		NomeLocale.setText(Costanti.curLocale.Nome);
		IndirizzoLocale.setText(Costanti.curLocale.Indirizzo);
		
		item = GetLists.GetAppList(Costanti.curLocale);
		
		// A fresh list is built each time the view is created, so returning to the fragment
		// rebuilds the rows from the current locale.
		data = new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<item.size();i++)
		{
			ItemWithId i3 = item.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("Nome", i3.getTitle());
			map.put("Indirizzo", i3.getSubtitle());
			map.put("image", i3.getIcon());
			map.put("Extra", i3.getExtra());
			
			data.add(map);
		}
		
		adapter = new SimpleAdapter(v.getContext(), data,R.layout.lista_locali_item,from,to);
		ListaApparecchi.setAdapter(adapter);
		
		return v;
	}
	
	
}
