/*
 * Lets the user enter or edit a "sospeso" entry for the current locale in Costanti.curLocale,
 * using spinners for causale, macro, tipo and societa plus an amount field. onCreate fills the
 * spinners from GetLists and Costanti. When Costanti.curSospeso is set, it preloads that entry,
 * which puts salvaSospeso into edit mode. Spinner listeners copy the chosen positions and codes
 * into fields (CausalePosition, macroPosition, Tipo, IdSocieta) that salvaSospeso reads later.
 * Saving a tipo S amount that freeFunction rejects opens ActivityCodiceAutorizzazione instead, and
 * onResume retries the save when Costanti.resumedByAuth is set.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;

import java.util.ArrayList;

public class SchedaInserimentoSosp extends Activity implements OnClickListener {
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private TextView testoCausale;
	private TextView testoMacro;
	private Spinner spinnerCausale;
	private Spinner spinnerSocieta;
	private Spinner spinnerTipo;
	private Spinner spinnerMacro;
	private EditText ImportoSospeso;
	private Button ButtonSalva;
	private Button ButtonAnnulla;
	/**
	 * Amount of the entry being edited, set in onCreate. In edit mode the save asks for
	 * authorization only when the typed amount differs from it; for a new entry it keeps its
	 * default of 0.
	 */
	private double importoOld;
	/**
	 * Comes from the IS_LDS intent extra and makes onCreate preselect tipo index 4, which maps to
	 * code L.
	 */
	private boolean isManualLDS=false;
	private long IdSocieta = 0;
	private ArrayList<ItemList> itemCausale;
	private ArrayList<ItemList> itemMacro;
	/**
	 * Position in the causale spinner. Index 0 is the "(Seleziona)" placeholder, so item i of
	 * itemCausale sits at position i+1.
	 */
	private int CausalePosition=0;
	/**
	 * Index used directly into itemMacro, because the macro spinner has no placeholder.
	 */
	private int macroPosition=0;
	private boolean isManualBoni=false;
	private ClsSospeso curSospeso;
	private boolean noTipo=false;
	/**
	 * One-letter tipo code (S, R, I, H or L) mapped from the tipo spinner label. It stays empty
	 * until a tipo listener runs.
	 */
	private String Tipo="";
	/**
	 * Builds a ClsSospeso from the form, then takes one of three paths: update the entry in
	 * Costanti.curSospeso (edit), insert a new entry, or show a dialog that switches the form to
	 * the existing entry.
	 */
	private void salvaSospeso()
	{
    	curSospeso= new ClsSospeso();
    	int erroreCausale = 0;
    	
    	long valueCausale = 0;
    	// Subtracts one for the placeholder. Example: choosing spinner row 3 reads
    	// itemCausale.get(2), looks up its subtitle in Costanti.causali and parses its idCausale
    	// as a long.
    	if (itemCausale.size() > 0 && CausalePosition > 0)
    	{
    		if (Costanti.causali.Exist(itemCausale.get(CausalePosition-1).getSubtitle()) && !Costanti.causali.Item(itemCausale.get(CausalePosition-1).getSubtitle()).idCausale.equals(""))
    		{
    			valueCausale = Long.parseLong(Costanti.causali.Item(itemCausale.get(CausalePosition-1).getSubtitle()).idCausale);
    		}
    	}
    	else	
    	{ 
    		if (CausalePosition == 0 && itemCausale.size() > 0 && (!Tipo.equals("I") && !Tipo.equals("L")))
    		{
        		erroreCausale = 1;
    		}
    	}
    	long valueMacro = 0;
    	if (itemMacro.size() > 0 && Costanti.causali.Exist(itemMacro.get(macroPosition).getSubtitle()) && !Costanti.causali.Item(itemMacro.get(macroPosition).getSubtitle()).idCausale.equals(""))
		{
			valueMacro = Long.parseLong(Costanti.causali.Item(itemMacro.get(macroPosition).getSubtitle()).idCausale);
		}
    	
    	double importo = utility.getDouble(ImportoSospeso.getText().toString());
    	curSospeso.IdCausale = valueCausale;
    	// Categoria always receives the same value as IdCausale.
    	curSospeso.Categoria = valueCausale;
    	curSospeso.Importo = importo;
    	curSospeso.Tipo = Tipo;
    	curSospeso.IdSocieta = IdSocieta;
    	curSospeso.Macro = valueMacro;
    	
    	Intent intent;
    	// A non-null Costanti.curSospeso means the form was opened on an existing entry, so this
    	// branch updates it rather than adding a new one.
    	if (Costanti.curSospeso != null)
    	{
    		if (erroreCausale == 1)
	    	{
	    		utility.GetAlert(SchedaInserimentoSosp.this, "ATTENZIONE", "Selezionare la causale");
	    	}
    		else 
    		{
    			// Authorization is required only for tipo S when freeFunction(1, importo) refuses,
    			// no prior authorization is pending, and the amount was changed.
    			if (curSospeso.Tipo.equals("S") && !Costanti.curLocale.freeFunction(1,importo) && !Costanti.canSaveAuth && importoOld != importo) 
	    		{
	    			intent = new Intent(SchedaInserimentoSosp.this, ActivityCodiceAutorizzazione.class);
		    		intent.putExtra("AUTH_VALUES_FUNZIONE", 1);
	    			intent.putExtra("AUTH_VALUES_IMPORTO", importo);
	    			startActivity(intent);
	    		}
	    		else
	    		{
	    			// Resets the authorization flag so the next save that needs it must be
	    			// authorized again.
	    			Costanti.canSaveAuth = false;
	    			
	    			// Updates the stored entry in place, looked up by the edited entry's Key.
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Importo = importo;
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Tipo = Tipo;
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).IdSocieta = IdSocieta;
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).IdCausale = valueCausale;
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Categoria = valueCausale;
	    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Macro = valueMacro;
		    		if (!Tipo.equals("I") && !Tipo.equals("L") && !Tipo.equals("S") && !Tipo.equals("R"))
		    		{
		    			Costanti.curLocale.executePrelievoLDS();
		    			if (utility.MAIN_GetSetting("ANTRIE") == 1)
		    			{
		    				Costanti.curLocale.ExecutePrelievoIncasso(this);
		    			}
		    		}
	    			else if (Tipo.equals("L") || Tipo.equals("S") || Tipo.equals("R"))
		    		{
		    			Costanti.curLocale.ExecutePrelievoIncasso(this);
		    		} 
		    		// Gives a progressive number only to entries that still have 0.
		    		if (Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Progressivo == 0)
		    		{
		    			Costanti.curLocale.Sospesi.Item(Costanti.curSospeso.Key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(SchedaInserimentoSosp.this);
		    		}
		    		
	    	          Costanti.IsModi = true;
	    	          new ClsLogItem(Costanti.curLocale.Nome, "Modifica Sospeso ", "I", 0, utility.ConvertDouble(importo) , "0");
	    	          // Clears the edit target so the next opening of this form starts in insert
	    	          // mode.
	    	          Costanti.curSospeso = null;
	    			  startActivity(new Intent(SchedaInserimentoSosp.this, IncassiTab.class));
	    			  finish();
	    		}
    		}
	    }
    	else if (!Costanti.curLocale.Sospesi.KeyExist(this.curSospeso.GetKey()) && !(this.curSospeso.Tipo.equals("I") && Costanti.curLocale.Sospesi.tipoExist("I")))
         {
             if (erroreCausale == 1)
             {
                 utility.GetAlert(SchedaInserimentoSosp.this,"ATTENZIONE", "Selezionare una causale");
             }
             else
             {
                 // Data and Progressivo are set before the authorization test, so
                 // GetNextProgressivo is called on every pass here, including one that opens the
                 // authorization screen.
                 this.curSospeso.Data = utility.GetCurrentDate();
                 this.curSospeso.Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
                 // Unlike the edit branch, this has no changed-amount test because the entry is
                 // new.
                 if (this.curSospeso.Tipo.equals("S") && !Costanti.curLocale.freeFunction(1,importo) && !Costanti.canSaveAuth)
                 {
                 	intent = new Intent(SchedaInserimentoSosp.this, ActivityCodiceAutorizzazione.class);
			    	intent.putExtra("AUTH_VALUES_FUNZIONE", 1);
		    		intent.putExtra("AUTH_VALUES_IMPORTO", importo);
		    		startActivity(intent);
             	}
                 else
                 {
                	 Costanti.canSaveAuth = false;
                	 Costanti.curLocale.Sospesi.addIffNotExist(this.curSospeso);    
                	 
                	  if (!this.curSospeso.Tipo.equals("L") && !this.curSospeso.Tipo.equals("I") && !this.curSospeso.Tipo.equals("S") && !this.curSospeso.Tipo.equals("R")) 
                	  {
                		  	Costanti.curLocale.executePrelievoLDS();
         	          }
                	  if (!this.curSospeso.Tipo.equals("I"))
                	  {
                		  Costanti.curLocale.ExecutePrelievoIncasso(this);
                	  }
                	  Costanti.IsModi = true;
                	  new ClsLogItem(Costanti.curLocale.Nome, "Inserimento nuovo sospeso", "I", 0, utility.ConvertDouble(importo), "0");
                	  
    	        	  startActivity(new Intent(SchedaInserimentoSosp.this, IncassiTab.class));
    	        	  finish();
                	  
                 }
             }
         }        
    	else
    	{
    		 // An I entry opens the existing I entry, whatever its key, instead of the key built from the tipo.
    		 final String CurKey = this.curSospeso.Tipo.equals("I") ? Costanti.curLocale.Sospesi.getBonificoKey() : this.curSospeso.GetKey();
            
            //Codice per VALORE GIA' PRESENTE
             //Utilizzare un AlertBuilder
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             // The dialog cannot be cancelled, so only OK closes it and loads the existing entry.
             builder.setMessage("Elemento gia' presente. Modificare quello esistente");
             builder.setCancelable(false);
             builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 
	                 //Impostare Costanti.curSospeso con CurKey
	            	 Costanti.curSospeso = new ClsSospeso();
	                 // Pointing Costanti.curSospeso at the stored entry sends the next Salva
	                 // through the edit branch; importoOld keeps the value set in onCreate.
	                 Costanti.curSospeso = Costanti.curLocale.Sospesi.Item(CurKey);
	                 
	                 int pos = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale), "SOS");
	                 
	 				 if (itemCausale.size() > pos)
	 				 {
	 					// Adds one to skip the causale placeholder.
	 					spinnerCausale.setSelection(pos + 1);
	 				 }
	 				 int index = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSospeso.IdSocieta));
	 				 // The societa spinner position is one less than the index GetSocIndex
	 				 // returns.
	 				 spinnerSocieta.setSelection(index -1);
	 		         spinnerTipo.setSelection(Costanti.curSospeso.getTipo());
	 		         
	 		         ImportoSospeso.setText (utility.ConvertDouble(Costanti.curSospeso.Importo));
	 		        // Tapping the amount clears it so a new value can be typed.
	 		        ImportoSospeso.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ImportoSospeso.setText("");
						}
					});
	            }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
    	}
    }
	@Override
	public void onClick(View v) {
		// Salva runs the save logic. Annulla leaves without saving and returns to IncassiTab.
		switch (v.getId())
		{
			case R.id.ButtonSalvaSospesoSoc:
	    		salvaSospeso();
				break;
			case R.id.ButtonAnnullaSospesoSoc:
				startActivity(new Intent(SchedaInserimentoSosp.this, IncassiTab.class));
    			finish();
				break;
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_sosp);
		testoCausale = (TextView) findViewById(R.id.TestoStaticoCausale);
		NomeLocale = (TextView) findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale = (TextView) findViewById(R.id.TestoIndirizzoLocale);
		spinnerCausale = (Spinner) findViewById(R.id.SpinnerSceltaCausaleS);
		spinnerTipo = (Spinner) findViewById(R.id.SpinnerTipoSospeso);
		spinnerSocieta = (Spinner) findViewById(R.id.SpinnerSceltaSocietaS);
		ImportoSospeso = (EditText) findViewById(R.id.EditImportoSospeso);
		ButtonSalva = (Button) findViewById(R.id.ButtonSalvaSospesoSoc);
		ButtonAnnulla = (Button) findViewById(R.id.ButtonAnnullaSospesoSoc);
		testoMacro = (TextView) findViewById(R.id.TestoStaticoMacro);
		spinnerMacro = (Spinner) findViewById(R.id.spinnerSceltaMacro);
		popolaLocale();
		// Must run before the tipo preselection further down, which reads the flags it sets.
		restoreMe();
		
		//MACRO  CAUSALE
		this.itemMacro = new ArrayList<ItemList>();
		// The macro spinner lists causali of type "SOG".
		this.itemMacro = GetLists.getCausaleByTipo("SOG");
		
		final ArrayList<String> spinnerMacroValues = new ArrayList<String>();
		 
		// The macro label and spinner are made visible only when there is at least one SOG item.
		if (this.itemMacro != null && this.itemMacro.size()>0)
		{
			for (int i=0; i < this.itemMacro.size(); ++i)
			{
				spinnerMacroValues.add(this.itemMacro.get(i).getTitle());
			}
			final int spinnerMacroSize = spinnerMacroValues.size();
			ArrayAdapter<String> adapterMacro = new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText,spinnerMacroValues); 
			testoMacro.setVisibility(View.VISIBLE);
			spinnerMacro.setVisibility(View.VISIBLE);
			spinnerMacro.setAdapter(adapterMacro);
			spinnerMacro.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					macroPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
						// With no selection while editing, the stored Macro value is compared with
						// the list size. If it is smaller, its spinner position is used; otherwise
						// the first row is used.
						if (Costanti.curSospeso != null)
						{
							if (spinnerMacroSize > Costanti.curSospeso.Macro)
							{
								macroPosition = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.Macro), "SOG");	
							}
							else
							{
								macroPosition = 0;
							}
						}
						else
						{
							macroPosition = 0;
						}
				}
			});
		}
		
		
		itemCausale = new ArrayList<ItemList>();
		
		itemCausale = GetLists.getCausaleByTipo("SOS");          
		
		final ArrayList<String> spinnerCausaleValues = new ArrayList<String>();
		 // The placeholder row shifts every causale down by one, which the -1 and +1 adjustments
		 // elsewhere account for.
		 spinnerCausaleValues.add("(Seleziona)");
		 for (int i=0; i < itemCausale.size(); ++i)
			{
				spinnerCausaleValues.add(itemCausale.get(i).getTitle());
			}
		 final int SpinnerSize = spinnerCausaleValues.size();
		 ArrayAdapter<String> adapterCausali = new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText,spinnerCausaleValues); 
		
		spinnerCausale.setAdapter(adapterCausali);
		spinnerCausale.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CausalePosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					// With no selection while editing, the stored causale's position plus one for
					// the placeholder is used when IdCausale is below the spinner size; otherwise
					// the placeholder is used.
					if (Costanti.curSospeso != null)
					{
						if (SpinnerSize > Costanti.curSospeso.IdCausale)
						{
							CausalePosition = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale), "SOS") + 1;	
						}
						else
						{
							CausalePosition = 0;
						}
					}
					else
					{
						CausalePosition = 0;
					}
			}
		});
		
		//TIPO
		ArrayAdapter<String> adapterTipo = new ArrayAdapter<String> (this, R.layout.spinneritem, R.id.spinnerText,new String[] {"Sospeso", "Rientro", "Importo prelevato", "Rientro Hopper", "Rientro Legge Stabilita"});
        
		
		//INZIO SOCIETA
        ArrayList<String> valoriSocieta = new ArrayList<String>();
        
		// Lists societa names in order of keys S1, S2, and so on, up to the size of mSocieta,
		// skipping keys that do not exist.
		for (int i=1; i<= Costanti.societa.mSocieta.size(); i++)
        {
            if (Costanti.societa.Exist("S" + i))
            {
            	valoriSocieta.add(Costanti.societa.Item("S" + i).nome);
            }
        }
		ArrayAdapter<String> adapterSocieta = new ArrayAdapter<String>(this,R.layout.spinneritem, R.id.spinnerText, valoriSocieta);

		//FINE SOCIETA
		
		spinnerSocieta.setAdapter(adapterSocieta);
             
		spinnerTipo.setAdapter(adapterTipo);
		// Index 4 is "Rientro Legge Stabilita" (code L) and index 2 is "Importo prelevato" (code
		// I).
		if (isManualLDS) 
        {
			spinnerTipo.setSelection(4);
		}
		else if (isManualBoni)
		{
			spinnerTipo.setSelection(2);
		}
		spinnerTipo.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the shown label into the one-letter code that salvaSospeso stores and
				// tests.
				Tipo = spinnerTipo.getSelectedItem().toString();
    		       if (Tipo.equals("Sospeso")) Tipo = "S";
    		       if (Tipo.equals("Rientro")) Tipo ="R";
    		       if (Tipo.equals("Importo prelevato")) Tipo = "I";
    		       if (Tipo.equals("Rientro Hopper")) Tipo = "H";
    		       if (Tipo.equals("Rientro Legge Stabilita")) Tipo = "L";
    		       
    		       if (Tipo.equals("(Seleziona)"))
    		       {
    		    	   noTipo = true;
    		       }
    		       // Tipo L hides the causale row, matching the save rule that L needs no causale.
    		       if (Tipo.equals("L"))
    		       {
    		    	   spinnerCausale.setVisibility(View.GONE);
    		    	   testoCausale.setVisibility(View.GONE);
    		       }
    		       else
    		       {
    		    	   spinnerCausale.setVisibility(View.VISIBLE);
	    		       testoCausale.setVisibility(View.VISIBLE);
    		       }
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to tipo S when nothing is selected.
				Tipo = "S";
			}
		});
		spinnerSocieta.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner position n maps to key "S"+(n+1). Example: position 0 reads the id of
				// S1.
				IdSocieta = Long.parseLong(Costanti.societa.Item("S" + (position+1)).id);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
					// A new entry defaults to the S1 societa, and an edited one keeps its stored
					// IdSocieta.
					if (Costanti.curSospeso == null)
					{
						IdSocieta = Long.parseLong(Costanti.societa.Item("S"+1).id);
					}
					else 
					{
						IdSocieta = Costanti.curSospeso.IdSocieta;
					}
			}
			
		});
		
         // Prefills the form from the entry being edited and remembers its amount for the
         // changed-amount test.
         if (Costanti.curSospeso != null)
          {
        	 importoOld = Costanti.curSospeso.Importo;
             int index = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSospeso.IdSocieta));
             index -= 1;
             int causaPos = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.IdCausale), "SOS");
             
             
             //CheckPagePosition
             if (itemCausale.size() >= causaPos + 1 && Costanti.curSospeso.Categoria > 0)
             {
            	 spinnerCausale.setSelection(causaPos + 1);
             }
             
             int macroPos = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSospeso.Macro), "SOG");

            
             if (itemMacro.size() > macroPos)
  			 {
  			 	spinnerMacro.setSelection(macroPos);
  			 }
             spinnerSocieta.setSelection(index);
             spinnerTipo.setSelection(Costanti.curSospeso.getTipo());
             ImportoSospeso.setText(utility.ConvertDouble(Costanti.curSospeso.Importo));
             ImportoSospeso.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImportoSospeso.setText("");
				}
			});
         }        
         
         
         // Both buttons are handled by this activity's onClick.
         ButtonSalva.setOnClickListener(this);
         ButtonAnnulla.setOnClickListener(this);
         
		}
	private void restoreMe() {
		 // Reads the IS_LDS and IS_BON flags from the intent, both false when they are absent.
		 if (getIntent().getExtras() != null) 
		 {
	         isManualLDS = getIntent().getExtras().getBoolean("IS_LDS", false);
	         isManualBoni = getIntent().getExtras().getBoolean("IS_BON", false);
		 }
	}
	private void popolaLocale() {
		// Shows the current locale's name and address in the header.
		ClsLocale curLocale = Costanti.curLocale;
        NomeLocale.setText(curLocale.Nome);
        IndirizzoLocale.setText(curLocale.Indirizzo);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_inserimento_sosp, menu);
		return true;
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// When returning from the authorization screen with resumedByAuth set, the save is retried
		// and the flag is reset so later resumes do not save again.
		if (Costanti.resumedByAuth)
    	{
    		salvaSospeso();
    		Costanti.resumedByAuth = false;
    	}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, IncassiTab is started explicitly, as on cancel.
		super.onBackPressed();
		startActivity(new Intent(SchedaInserimentoSosp.this, IncassiTab.class));
		finish();
	}
}
