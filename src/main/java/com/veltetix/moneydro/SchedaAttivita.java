/*
 * Screen for creating or editing one activity record tied to a venue, with optional link to one of
 * the venue's devices. onCreate reads the venue id and the new/edit flag from the intent; in edit
 * mode it takes the venue and values from Costanti.curAttivita instead. It then picks the venue
 * object and fills the date, venue, device spinner and text fields. The spinner listener keeps
 * IdApparecchio and CatApp current for the save step. Saving builds a ClsAttivita, puts it into
 * Costanti.attivita and writes the collection and the venue to file. Cancel, Back and a successful
 * save all return to MenuTab with CHOICE 3.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.LoadLocaleId;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SchedaAttivita extends Activity implements View.OnClickListener {

	private EditText DataOra,Descrizione,TempoImpiegato,LocaleSelected;
	private Spinner spinnerApp,spinnerAtt;
	/**
	 * True when creating; false means editing Costanti.curAttivita, which must already be set
	 * before this screen opens.
	 */
	private boolean NEW;
	/**
	 * IdApparecchio 0 means no device; on new records it follows the spinner selection.
	 */
	private long IdLocale,IdApparecchio;
	/**
	 * Subtitle of the selected spinner item, stored as TipoApparecchio on new records that have a
	 * device.
	 */
	private String CatApp;
	private Button Salva,Annulla;
	private File LocFile;
	private ClsLocale curLocale;
	/**
	 * AppItem and data are filled in the same order, so a spinner position indexes AppItem
	 * directly.
	 */
	private ArrayList<ItemWithId> AppItem=new ArrayList<ItemWithId>();
	private ArrayList<HashMap<String, Object>> data;
	private String[] from={"Nome","Icona"};
	private int[] to={R.id.titleSpinner,R.id.imageSpinner};
	private SimpleAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_attivita);
		LocFile = new File(Costanti.locFilePath);
		CatApp="";
		NEW=true;
		IdLocale=0L;
		IdApparecchio=0L;
		curLocale=new ClsLocale();
		new LoadLocaleId();
		
		if(getIntent().getExtras()!=null)
		{
			// Bundle.getLong and getBoolean return 0 and false for missing keys, so extras without
			// STATUSATT put the screen in edit mode.
			IdLocale = getIntent().getExtras().getLong(getPackageName()+".IDLOC");
			NEW=getIntent().getExtras().getBoolean(getPackageName()+".STATUSATT");
		}
		if(!NEW)
		{
			// In edit mode the stored activity's venue overrides any id passed in the intent.
			IdLocale=Costanti.curAttivita.IdLocale;
		}
			
		HashMap<Integer,Long> ldl=new HashMap<Integer,Long>(); 
		ldl = GetLists.getLocaliListIncassati();
		
		if(Costanti.LocaliLavorati!=null)
		{
			// The cached venue is used only when its id is among the values of the incassati list;
			// otherwise it is loaded by id, e.g. IdLocale 42 reads cache key "L42".
			if(ldl.containsValue(IdLocale))
			{
				curLocale= Costanti.LocaliLavorati.Item("L"+IdLocale);
			}
			else
			{
				curLocale=LoadLocaleById.LoadById(IdLocale);
			}
		}
		else
		{
			curLocale=LoadLocaleById.LoadById(IdLocale);
		}
		
		Calendar dataBase = Calendar.getInstance();
		// Same pattern as FormattaDataForFile uses on save, so the date field must keep the
		// "yyyy-MM-dd HH:mm" form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dataOggi = sdf.format(dataBase.getTime());
		
		DataOra = (EditText)findViewById(R.id.editDataAtt);
		if(!NEW)
		{
			String datacorr = UtilityGateway.FormattaDataDaFile(Costanti.curAttivita.Data,"yyyy-MM-dd HH:mm");
			DataOra.setText(datacorr);
		}
		else
		{
			DataOra.setText(dataOggi);
		}
		LocaleSelected = (EditText)findViewById(R.id.editLocaleAtt);
		LocaleSelected.setText(curLocale.Nome);
 		
		spinnerApp = (Spinner)findViewById(R.id.spinnerApparecchiAtt);
		
		if(!NEW)
		{
			// Edit mode puts exactly one entry in the spinner, so the device cannot be changed
			// while editing.
			if(Costanti.curAttivita.IdApparecchio!=0)
			{
				ClsApparecchio app = curLocale.Apparecchi.Item(Long.valueOf(Costanti.curAttivita.IdApparecchio));
				AppItem =new ArrayList<ItemWithId>();
				AppItem.add(new ItemWithId(app.IdDb, app.Nome, android.R.drawable.btn_default_small));
			}
			else
			{
				// Placeholder entry with id 0, which the save step treats as no device.
				AppItem.add(new ItemWithId(0L, "Nessun apparecchio", android.R.drawable.btn_default_small));
			}
		}
		else
		{
			AppItem = GetLists.GetSimpleAppListForSpinnerAtt(curLocale);
		}
		
		data = new ArrayList<HashMap<String, Object>>();
		// Map keys match the from array so SimpleAdapter binds Nome to the title view and Icona to
		// the image view.
		for(int i = 0; i < AppItem.size(); i++) {
			ItemWithId Item = AppItem.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Collego il titolo e l'icona
			map.put("Nome", Item.getTitle());
			map.put("Icona", Item.getIcon());
			data.add(map);
		}
		adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.spinner_img, from, to);
		
		
		// Set Adapter
		spinnerApp.setAdapter(adapter);
		
		spinnerAtt = (Spinner)findViewById(R.id.spinnerTipoAttivita);
		Descrizione = (EditText)findViewById(R.id.editDescrizioneAtt);
		TempoImpiegato = (EditText)findViewById(R.id.editMinImpiegatiAtt);
		
		if(!NEW)
		{
			Descrizione.setText(Costanti.curAttivita.Descrizione);
			TempoImpiegato.setText(Costanti.curAttivita.TempoImpiegato);
		}
		
		Salva = (Button)findViewById(R.id.ButtonSalvaAttivita);
		Annulla = (Button)findViewById(R.id.ButtonAnnullaAttivita);
		
		spinnerApp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = spinnerApp.getSelectedItemPosition();
				IdApparecchio = AppItem.get(pos).getId();
				CatApp = AppItem.get(pos).getSubtitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected the record falls back to no device and a blank type.
				IdApparecchio=0;
				CatApp=" ";
			}
		});
		
		Salva.setOnClickListener(this);
		Annulla.setOnClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.attivita, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.ButtonAnnullaAttivita:
		{

			Intent intent = new Intent(SchedaAttivita.this, MenuTab.class);
			intent.putExtra(getPackageName() + ".CHOICE", 3);
			startActivity(intent);
			SchedaAttivita.this.finish();
		}
		break;
		
		case R.id.ButtonSalvaAttivita:
		{

			String datastr = DataOra.getText().toString();
			String aptc = null;
			long idapt =AppItem.get(spinnerApp.getSelectedItemPosition()).getId();
			
			  aptc = CatApp;
			
			String descr = Descrizione.getText().toString();
		    String timp = TempoImpiegato.getText().toString();
		   
		    ClsAttivita actt = new ClsAttivita();
		    // Converts the on-screen date into the form used in the stored file.
		    actt.Data=UtilityGateway.FormattaDataForFile(datastr,"yyyy-MM-dd HH:mm");
		    actt.Descrizione=descr;
		    
		    // Edit mode keeps the stored device and type, ignoring the spinner.
		    if(!NEW)
		    {
		    	actt.IdApparecchio=Costanti.curAttivita.IdApparecchio;
		    	actt.TipoApparecchio=Costanti.curAttivita.TipoApparecchio;
		    }
		    else
		    {
		    	actt.IdApparecchio=IdApparecchio;
		    	if(actt.IdApparecchio==0)
		    	{
		    		// A new record without a device gets a single space as its type, matching
		    		// onNothingSelected.
		    		actt.TipoApparecchio=" ";
		    	}
		    	else
		    	{
		    		actt.TipoApparecchio=aptc;
		    	}
		    }
		    
		    actt.IdLocale=IdLocale;
		    actt.TempoImpiegato=timp;
		    
		    // A new progressive number is taken on every save, so an edited record also receives a
		    // fresh one.
		    int val = Costanti.LocalSetting.GetNextProgressivo(this);
		    actt.Progressivo=val;
		    
		    String cat="A";
		    if(NEW)
		    {
		    	Costanti.attivita.Add(actt);
		    }
		    else
		    {
		    	// Editing replaces the entry: with IdAttivita 7 the key "A7" is removed and the
		    	// rebuilt record is added.
		    	cat=cat+Costanti.curAttivita.IdAttivita;
		    	Costanti.attivita.RemoveAttivita(cat);
		    	Costanti.attivita.Add(actt);
		    }

		    // The screen leaves only if both the activity collection and the venue save return
		    // true; otherwise it stays open with the entered data.
		    if(SaveFiles.SaveColAttivita()==true)
		    {
		    	if(SaveFiles.SaveLocale(curLocale)==true)
		    	{
		    		Intent intent = new Intent(SchedaAttivita.this,MenuTab.class);
					intent.putExtra(getPackageName()+".CHOICE", 3);
					startActivity(intent);
					SchedaAttivita.this.finish();
		    	}
		    }
		    
		}
		break;
		
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed already finishes the activity; MenuTab is then started with CHOICE 3
		// like Cancel.
		super.onBackPressed();
		Intent intent = new Intent(SchedaAttivita.this,
				MenuTab.class);
		intent.putExtra(getPackageName() + ".CHOICE", 3);
		startActivity(intent);
		SchedaAttivita.this.finish();
	}

}
