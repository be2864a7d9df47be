/*
 * Fragment that shows the current venue's name and address and lists its machines, all taken from
 * Costanti.curLocale. Tapping a machine stores its code in Costanti.curAppCode, opens IncHopAccTab
 * with a category extra and finishes the host activity.
 */
package com.veltetix.moneydro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterApparecchi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;

import java.util.ArrayList;
import java.util.HashMap;

public class SchedaListaApparecchi extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private AdapterApparecchi adapter;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private ListView ListaApparecchi;
	private ArrayList<HashMap<String,Object>> data;
	/**
	 * Replaced in onCreateView by the list handed to the adapter; onItemClick reads the same list
	 * by position, so a row's position maps to its machine key.
	 */
	private ArrayList<DoubleListItems> item = new ArrayList<DoubleListItems>();
	final String[] from = {"Nome","Indirizzo","image","Extra"};
	final int[] to = {R.id.titleApp,R.id.subtitleApp,R.id.imageApp, R.id.extraApp};
	private Context context;
	
	/**
	 * Public no-argument constructor, which the framework uses when it recreates the fragment.
	 */
	public SchedaListaApparecchi(){
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.scheda_locale, container, false);
		// Assegnazioni controlli
		NomeLocale = (TextView)rootView.findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale = (TextView)rootView.findViewById(R.id.TestoIndirizzoLocale);
		ListaApparecchi = (ListView)rootView.findViewById(R.id.ListaGeneraleSchedaLocale);
		
		NomeLocale.setText(Costanti.curLocale.Nome);
		IndirizzoLocale.setText(Costanti.curLocale.Indirizzo);
		
		// Valorizzazione e binding lista Apparecchi
		item = GetLists.GetAppListDTL(Costanti.curLocale);
		
		context = rootView.getContext();
		adapter = new AdapterApparecchi(rootView.getContext(), item);
		ListaApparecchi.setAdapter(adapter);
		ListaApparecchi.setOnItemClickListener(this);
		
		// Fine valorizzazione lista
		Costanti.appAlreadyLog = false;
		return rootView;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		String appCodeSelected = item.get(position).getKey();
		Costanti.curAppCode = appCodeSelected;
		Intent intent = new Intent(this.context, IncHopAccTab.class);
		// Category "CHA" in any letter case gives extra value 2, any other category gives 1; the
		// extra key is the package name plus ".CAT".
		if(Costanti.curLocale.Apparecchi.Item(appCodeSelected).Categoria.equalsIgnoreCase("CHA"))
			intent.putExtra(arg1.getContext().getPackageName() + ".CAT", 2);
		else
			intent.putExtra(arg1.getContext().getPackageName() + ".CAT", 1);
		startActivity(intent);
		// Finishing the host activity means Back from IncHopAccTab does not return to this list.
		getActivity().finish();
	}

}
