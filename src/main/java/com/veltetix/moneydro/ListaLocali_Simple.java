/*
 * Shows a plain list of venues, and what a tap does depends on the string extra
 * "<package>.CHOICE". "NEWMSG" opens NewMessage with the venue id. In every case the venue is then
 * loaded in a background thread into Costanti.curLocale, taken from the worked-venues cache when
 * its key exists and from LoadLocaleById otherwise. Only "INCASSI" or "SPOSTAMENTI" then open
 * IncassiTab or SpostamentiTab. Back opens the Message screen.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaLocali_Simple extends Activity 
	implements AdapterView.OnItemClickListener  {
	
	
	private SimpleAdapter adapter;		
	private ListView lista;
	private String SCELTA;
	private Intent intent;
	private Intent IntentSpo;
	
	private ArrayList<ItemWithId> item=new ArrayList<ItemWithId>();
	private ArrayList<HashMap<String,Object>> data;
	private final String[] from = new String[] {"Nome", "Indirizzo", "image","Extra"};
	private final int[] to = new int[] {R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc, R.id.extraLoc};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_locali);
		
		// Set to an empty string so the equals checks in onItemClick work when the activity starts
		// with no extras.
		SCELTA="";
		if(getIntent().getExtras()!=null)
		{
			SCELTA=getIntent().getExtras().getString(getPackageName()+".CHOICE");
		}
		lista = (ListView)this.findViewById(R.id.ListaLocaliGen);
		
		item=GetLists.GetSimpleLocaliList();
		data=new ArrayList<HashMap<String, Object>>();
		
		data=new ArrayList<HashMap<String, Object>>();
		 // Each item becomes a map whose keys match `from`, so column k goes to view `to[k]`; data
		 // keeps the same order as item, so a row position finds its item.
		 for(int i = 0; i < item.size(); i++)
	        {
	      	  final ItemWithId _keys = item.get(i);
	      	HashMap<String, Object> map = new HashMap<String, Object>();
	      	  map.put("Nome", _keys.getTitle());
	      	  map.put("Indirizzo", _keys.getSubtitle());
	      	  map.put("image", _keys.getIcon());
	      	  map.put("Extra", _keys.getExtra());
	      	  data.add(map);
				// The adapter is rebuilt on every pass over the shared data list, so the last one
				// shows all rows; an empty list sets no adapter and no click listener.
				adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.lista_locali_item, from, to);				
				lista.setAdapter(adapter);
				lista.setOnItemClickListener(this);
	        } 
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long l) {
		// Row position i maps to item i because data was built in item order.
		final long LocSelected=item.get(i).getId();	
		
		// After starting NewMessage the method goes on and still loads the venue; no tab opens for
		// this choice.
		if (SCELTA.equals("NEWMSG")) {
			Intent newMess = new Intent(this, NewMessage.class);
	        String packageName = this.getPackageName();	 
	        newMess.putExtra(packageName+".LOC", LocSelected);
			startActivity(newMess);			
		}		
		
		this.intent=new Intent(this, IncassiTab.class);	   
		this.IntentSpo=new Intent(this, SpostamentiTab.class);

		final ProgressDialog  pd = new ProgressDialog(this);
		pd.setMessage("Caricamento locale in corso...");
		
		final Activity context=this;
		
		// carica il locale in un thread separato
		new Thread(new Runnable() {
			  public void run() {    
				  context.runOnUiThread(new Runnable() {
					  public void run() {	
						pd.show();
					  }
				  });	
				  	// The cache key is "L" followed by the id, e.g. 42 gives "L42"; if that key is
				  	// missing the venue is loaded from storage.
				  	Costanti.curLocale=new ClsLocale();
				  	if (Costanti.LocaliLavorati!=null) {
				  		if (Costanti.LocaliLavorati.KeyExist("L"+String.valueOf(LocSelected))) {
				  			Costanti.curLocale=Costanti.LocaliLavorati.Item("L"+String.valueOf(LocSelected));
				  		} else {
				  			Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
				  		}
				  	} else {
			  			Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
			  		}
				  // The loader runs off the UI thread, so the dialog and the navigation are posted
				  // back to it.
				  context.runOnUiThread(new Runnable() {
					  public void run() {
						 
						pd.dismiss();
						// A null venue, or a choice other than the two below, leaves the user on
						// this list.
						if(Costanti.curLocale!=null){
								if(SCELTA.equals("INCASSI")) {
									startActivity(intent);
		        			}else { if(SCELTA.equals("SPOSTAMENTI")) {
		        					startActivity(IntentSpo);
		        			}
							}
						}
					  }
				  });
			  }
		}).start();		
	}

	@Override
	public void onBackPressed() {
		// After the default finish, Back opens the Message screen instead of returning to the
		// previous one.
		super.onBackPressed();
		Intent Main = new Intent(this, Message.class);
		startActivity(Main);
		this.finish();	
	
	}

}
