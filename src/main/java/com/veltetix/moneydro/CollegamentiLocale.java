/*
 * Fragment for the current Costanti.curLocale that shows its name and address above a three-entry
 * menu list. Tapping an entry opens the matching activity, passes the locale's database id under
 * package-prefixed extra keys, and finishes the hosting activity.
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

import com.veltetix.filemanager.MenuPrincipaleCreator;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;

import java.util.ArrayList;

public class CollegamentiLocale extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Parallel arrays: entry i uses Titles[i], SubTitles[i] and Images[i]. The loop runs to
	 * Titles.length, so the other two arrays must be at least as long.
	 */
	private static final String[] Titles = {"GUASTI","SPOSTAMENTI","ATTIVITA'"};
	private static final String[] SubTitles = {"Guasti e interventi","Movimentazione apparecchi" ,"Registrazione attivita' generica"};
	private static final int[] Images = {R.drawable.guasti,R.drawable.spostamenti,R.drawable.attivita};

	private View v;
	private ListView Lista;
	private ArrayList<ItemList> item;
	private Context context;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.scheda_locale, container, false);
		context = v.getContext();
		NomeLocale=(TextView) v.findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale=(TextView) v.findViewById(R.id.TestoIndirizzoLocale);
		Lista=(ListView) v.findViewById(R.id.ListaGeneraleSchedaLocale);
		// Costanti.curLocale must be set before this view is created; a null there throws when
		// Nome is read.
		NomeLocale.setText(Costanti.curLocale.Nome);		
		IndirizzoLocale.setText(Costanti.curLocale.Indirizzo);

		// Inizializzo gli item della lista
		item = new ArrayList<ItemList>();
		for(int i=0;i<Titles.length;i++){
			item.add(new ItemList(Titles[i],SubTitles[i],Images[i]));
		}

		// Inizializzo l'Adapter a crearlo
		MenuPrincipaleCreator adapt = new MenuPrincipaleCreator(v.getContext(),R.layout.itemmenu,item);

		Lista.setAdapter(adapt);
		Lista.setOnItemClickListener(this);

		return v;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long idLoc = Costanti.curLocale.IdDb;
		String pack = v.getContext().getPackageName();
		// position follows the array order. Positions 0 and 2 open SchedaGuasto and SchedaAttivita
		// with the locale id and a true flag, and 1 opens SpostamentiTab with no extras. Any other
		// position does nothing.
		switch(position){
		case 0:
			Intent intentGuasti = new Intent(context,SchedaGuasto.class);
			// Keys carry the package name as a prefix, so the receiving activity must read the
			// same pack+".IDLOC" key.
			intentGuasti.putExtra(pack+".IDLOC",idLoc);
			intentGuasti.putExtra(pack+".STATUS",true);
			startActivity(intentGuasti);
			getActivity().finish();
			break;
		case 1:
			startActivity(new Intent(context,SpostamentiTab.class));
			getActivity().finish();
			break;
		case 2:
			Intent intentAttivita = new Intent(context,SchedaAttivita.class);
			intentAttivita.putExtra(pack+".IDLOC",idLoc);
			intentAttivita.putExtra(pack+".STATUSATT",true);
			startActivity(intentAttivita);
			getActivity().finish();
			break;
		}

	}



}
