/*
 * Shows every locale held in Costanti.listaLocali as a row marked "LAVORATO" or "NON LAVORATO",
 * depending on whether its Utilizzato flag is non-zero. Tapping a row reads the locale XML file at
 * Costanti.locFilePath through LoadLocaleId, using that row's database id. Only when that load
 * reports success is the locale flagged as used and the whole list rebuilt from the shared
 * collection.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.filemanager.LoadLocaleId;
import com.veltetix.filemanager.MsgListCreator;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;

import java.io.File;
import java.util.ArrayList;

public class TempList extends Activity implements AdapterView.OnItemClickListener{

	private ListView lista;
	private ArrayList<ItemWithId> item = new ArrayList<ItemWithId>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_list);
		
		lista = (ListView) findViewById(R.id.listaTemp);

		
		// mIndex maps the keys "I1" to "In" onto entries of mCol, so the loop runs from 1 to
		// mIndex.size() inclusive; with three entries it looks up "I1", "I2" and "I3" in that
		// order.
		for (int i=1;i<=Costanti.listaLocali.mIndex.size();i++){
			
			  ClsLocaliListItem l =Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I"+i));
					if (l.Utilizzato !=0)
							item.add(new ItemWithId(l.IdDb,l.Nome,"LAVORATO",R.drawable.ic_launcher));
					else  item.add(new ItemWithId(l.IdDb,l.Nome,"NON LAVORATO",R.drawable.ic_launcher));
		}
		
		
		
		
	      MsgListCreator adapter = new MsgListCreator( this,R.layout.item_msg, this.item);
	      
	      lista.setAdapter(adapter);
	      lista.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.temp_list, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
		
		// Rows are added in the same order the adapter shows them, so the clicked position indexes
		// item directly.
		long id = item.get(arg2).getId();
		File locFile = new File (Costanti.locFilePath);
		LoadLocaleId loc = new LoadLocaleId();
		boolean fileLetto = false;
		// Any exception is only printed; fileLetto stays false, so the list is left as it is.
		try {
			fileLetto = loc.LoadLocale (loc.xmlToString(locFile),id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileLetto) {
			ClsLocaliListItem l =Costanti.listaLocali.mCol.get(id);
				l.Utilizzato=1;
				
				 // The list is emptied and refilled from the shared collection by repeating the
				 // loop in onCreate, and a new adapter is attached so the changed label appears.
				 item.clear();
				 lista = (ListView) findViewById(R.id.listaTemp);
				 for (int i=1;i<=Costanti.listaLocali.mIndex.size();i++){
						
					  ClsLocaliListItem locale =Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I"+i));
							if (locale.Utilizzato !=0)
									item.add(new ItemWithId(locale.IdDb,locale.Nome,"LAVORATO",R.drawable.ic_launcher));
							else  item.add(new ItemWithId(locale.IdDb,locale.Nome,"NON LAVORATO",R.drawable.ic_launcher));
				 }
				  
				  MsgListCreator adapter = new MsgListCreator( this,R.layout.item_msg, this.item);
				  
				  lista.setAdapter(adapter);
				  
				  
				
					 adapter.notifyDataSetChanged();
			}
				
}
	
	
	
}
