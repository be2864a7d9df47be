/*
 * Fragment listing entries for movements, with a search box, a giro spinner and a count of the
 * shown entries. Each reload (initial build, typed text or spinner choice) replaces item and the
 * adapter together, and onItemClick reads item by position, so clicks index into the displayed
 * list. Clicking a "WS" entry asks a remote gateway for it. Clicking an "N" entry loads it on a
 * worker thread into Costanti.curLocale, caches it in Costanti.LocaliLavorati and then opens
 * SpostamentiTab. onResume clears the shared movement state in Costanti.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.veltetix.core.DownLoadManager.RefreshLocalInfo;
import com.veltetix.core.Item.DoubleListAdapter;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.ItemList;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
import com.veltetix.setting.ClsLocalSetting;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaSpostamenti extends Fragment implements AdapterView.OnItemClickListener,TextWatcher,AdapterView.OnItemSelectedListener{
	
	/**
	 * The entries currently shown, replaced together with the adapter on every reload so click
	 * positions match the displayed rows.
	 */
	private ArrayList<DoubleListItems> item=new ArrayList<DoubleListItems>();
	private ListView lista;
	private EditText editRicerca;
	private TextView NumeroLocali;
	private Spinner SceltaGiro;
	private Context context;
	private View v;
	/**
	 * Created in onCreateView and handed to RefreshLocalInfo together with progressDialog for the
	 * remote lookup.
	 */
	private Handler mHandler;
	
    private final String[] from={"Nome","Indirizzo","image","Extra"};
    private final int[] to={R.id.titleLoc,R.id.subtitleLoc,R.id.imageLoc,R.id.extraLoc};

    private ArrayList<HashMap<String,Object>> data;
    private ArrayList<HashMap<String,Object>> dataLavorati;
    DoubleListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Prepared in onItemClick for an "N" entry and started from the UI thread once the entry has
     * loaded.
     */
    private Intent IntentSpo;
    private ArrayList<ItemList> itemGiri;
    private ArrayAdapter<String> adapterSpinner;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  v=inflater.inflate(R.layout.double_list, container,false);
		  
	        // The inflated view's context, used for dialogs, the gateway setting lookup and the
	        // text-filtered loads.
	        context= v.getContext();
		    mHandler = new Handler();
		    progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Ricerca locale in corso");
		    editRicerca=(EditText) v.findViewById(R.id.editRicercaListaLocale);
	        lista=(ListView) v.findViewById(R.id.ListaLocaliGen);
	        NumeroLocali=(TextView) v.findViewById(R.id.TestoNumeroLocali);
	        data=new ArrayList<HashMap<String,Object>>();	
	        dataLavorati=new ArrayList<HashMap<String,Object>>();
	        item=new ArrayList<DoubleListItems>();
	        	item=GetLists.getLocaliListSpostamenti();
	               
			    NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
		        adapter = new DoubleListAdapter(v.getContext(), item,"SPO");
		        lista.setAdapter(adapter);
		        //SceltaGiro
		        SceltaGiro=(Spinner)v.findViewById(R.id.spinnerSceltaGiro);
		        itemGiri=new ArrayList<ItemList>();
		        // The current user's id must be a numeric string, since it is parsed as an int to
		        // fetch that user's giri.
		        itemGiri=GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));
		        	ArrayList<String> Gi=new ArrayList<String>();
		        	// Spinner labels are the giri titles in list order, so a spinner position
		        	// indexes itemGiri directly.
		        	for(int i=0;i<itemGiri.size();i++)
		        	Gi.add(itemGiri.get(i).getTitle());
		        adapterSpinner= new ArrayAdapter<String>(v.getContext(),R.layout.spinneritem,R.id.spinnerText,Gi);
		        SceltaGiro.setAdapter(adapterSpinner);
		        SceltaGiro.setOnItemSelectedListener(this);
	        //Listener
				lista.setOnItemClickListener(this);
		        editRicerca.addTextChangedListener(this);
	        lista.setOnItemClickListener(this);
		return v;
	}
	@Override
	public void onResume(){	
		super.onResume();
		// Clears the shared movement selection whenever this fragment resumes, so a later visit to
		// SpostamentiTab starts without earlier state.
		Costanti.curSpostamento=null;
		Costanti.Globalboolean=false;
		Costanti.SpoAppSelected=null;
		Costanti.CurSpoAppCode=null;
		Costanti.IsOldSpo=false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// Clicks are handled only when utility.GetAuthByTag("SPO") is true; otherwise nothing
		// happens.
		if(utility.GetAuthByTag("SPO")){		
		if(item.get(position).getType().equals("WS"))
		{
			String remoteId=item.get(position).getKey();
			// A default gateway with a non-empty URL is needed; otherwise an alert is shown and no
			// lookup starts.
			ClsGateway g= (new ClsLocalSetting()).GetDefaultGw(context);
			if(g.url.equals("")){
			utility.GetAlert(context, "Attenzione ", "Non \u00e8 stato selezionato il moneygate di default");
			}else{
				progressDialog.setMessage("Ricerca locale in corso");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The host activity must be a MenuTab, since it is cast for RefreshLocalInfo. The
				// endpoint is made by appending "moneygate/service.asmx" to the gateway URL as
				// stored.
				RefreshLocalInfo rl=new RefreshLocalInfo((MenuTab) this.getActivity());
				rl.url=g.url+"moneygate/service.asmx";
				rl.getLocaliList( Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD,g.SK,remoteId,progressDialog,mHandler);
			}
			
		}else if(item.get(position).getType().equals("N")){
			// The entry key is parsed as a long id, so a key of "42" is cached and looked up as
			// "L42".
			final long LocSelected= Long.parseLong(item.get(position).getKey());
			IntentSpo=new Intent(v.getContext(), SpostamentiTab.class);
			// Created here before the thread starts, so the worker has a collection to read from
			// and add to.
			if(Costanti.LocaliLavorati==null)
				Costanti.LocaliLavorati=new ColLocali();
			final Activity context = (Activity) v.getContext();
			final ProgressDialog pd=new ProgressDialog(v.getContext());
			pd.setTitle("Attendere");
			pd.setMessage("...Caricamenti dati del locale in corso...");
			new Thread(new Runnable() {
				public void run() {
					// The progress dialog is shown and dismissed through runOnUiThread because the
					// surrounding work runs off the UI thread.
					context.runOnUiThread(new Runnable() {
						public void run() {
							pd.show();
						}
					});	
					//qui inizia lavoro asincrono
					Costanti.curLocale = new ClsLocale();
					if(Costanti.LocaliLavorati!=null){
						// An entry already loaded in this session is taken from the cache;
						// otherwise it is loaded by id and added, so a second click on the same
						// entry skips LoadById.
						if(Costanti.LocaliLavorati.KeyExist("L"+LocSelected))
						{
							Costanti.curLocale=Costanti.LocaliLavorati.Item("L"+LocSelected);
						}
						else
						{						
							Costanti.curLocale=LoadLocaleById.LoadById(LocSelected);	
							Costanti.LocaliLavorati.Add(Costanti.curLocale);	
						}						
					}else{
						Costanti.curLocale=LoadLocaleById.LoadById(LocSelected);
						Costanti.LocaliLavorati.Add(Costanti.curLocale);
					}	
					context.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							// SpostamentiTab opens only when the load left a non-null entry in
							// Costanti.curLocale.
							if(Costanti.curLocale !=null){
								startActivity(IntentSpo);
							}
						}
					});
				}

				}).start();
					
		}else{
			// Shown when the clicked entry's type is neither "WS" nor "N".
			utility.GetAlert(v.getContext(), "Attenzione", "Non sei abilitato all'utilizzo di questo men\u00f9");
		}
		}
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reloads the entries filtered by the typed text. The result replaces whatever list the
		// spinner choice had loaded, because the text filter is not combined with the giro.
		String text= s.toString();
		item=new ArrayList<DoubleListItems>();
		item=GetLists.getLocaliListSpostamenti(text,context);
        adapter = new DoubleListAdapter(v.getContext(), item,"SPO");
        lista.setAdapter(adapter);
        NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 reloads the unfiltered list built in onCreateView. Any other position loads
		// the giro whose id is that item's subtitle, so a subtitle of "7" looks up giro 7 in
		// Costanti.giri.
		if(position!=0){
        //trovo il giro
        ClsGiro NewGiro=Costanti.giri.GetGiro(Long.parseLong(itemGiri.get(position).getSubtitle()));
        //creo la lista da caricare
		item=new ArrayList<DoubleListItems>();
		item=GetLists.getLocaliListSpostamenti(NewGiro);
		System.out.println(NewGiro.Giorno);
        adapter = new DoubleListAdapter(v.getContext(), item,"SPO");
        lista.setAdapter(adapter);
	    NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
		}else{
			item=new ArrayList<DoubleListItems>();
			item=GetLists.getLocaliListSpostamenti();	
	        adapter = new DoubleListAdapter(v.getContext(), item,"SPO");
	        lista.setAdapter(adapter);
		    NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
	        adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	

}
