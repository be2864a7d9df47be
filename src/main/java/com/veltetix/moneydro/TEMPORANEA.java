/*
 * Inflates a layout holding one list and fills it with a single fixed row saying that no print
 * layout is saved on the device. Nothing is read from storage, so the list shows that one row
 * every time the view is created.
 */
package com.veltetix.moneydro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltetix.core.Item.AdapterInterventi;
import com.veltetix.model.InterventiItem;

import java.util.ArrayList;

public class TEMPORANEA extends Fragment {

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.temporanea, container, false);
		ListView lv = (ListView) v.findViewById(R.id.ListaTemporanea);

		Context context = v.getContext();
		 
		ArrayList<InterventiItem> Colonna1 = new ArrayList<InterventiItem>();
		
	 
		// The row is built from literals here, so changing the message means editing these
		// strings.
		Colonna1.add(new InterventiItem(R.drawable.stampetab,"Nessuna stampa disponbile", "!" ,"Nessun layout di stampa salvato sul dispositivo", "" ));
	
		
	
		  AdapterInterventi adapter = new AdapterInterventi(context, (ArrayList<InterventiItem>) Colonna1);
		  lv.setAdapter(adapter);
		  
		return v;
	}
}
