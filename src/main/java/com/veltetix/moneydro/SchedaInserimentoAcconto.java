/*
 * Form for creating or editing a deposit (acconto) of the current locale: a type spinner whose
 * "Nuovo"/"Utilizzato" choices map to "N"/"U", a company spinner and an amount. If
 * Costanti.curAcconto is set, the form is prefilled and Salva updates that entry in
 * curLocale.Acconti. Otherwise it builds a new ClsAcconto and checks its key. If the key already
 * exists, a dialog loads that entry into the form and into curAcconto, so the next Salva edits it.
 * Otherwise the new entry is added. Salva, Annulla and back all return to IncassiTab.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class SchedaInserimentoAcconto extends Activity implements  AdapterView.OnItemSelectedListener,View.OnClickListener{
	/**
	 * Captured when the activity is created, from the locale current at that moment.
	 */
	private ClsLocale curLoc=Costanti.curLocale;	
	String tipo;
	private ArrayAdapter<String> adapter;
	private Spinner spinnerTipo;
	private Spinner spinnerSocieta;
	private EditText Importo;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private Button BottoneSalva;
	private Button BottoneAnnulla;
	private long idSocieta;
	private ArrayAdapter<String> adapterSoc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserminto_acconto);
		idSocieta=0;
		NomeLocale=(TextView) findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale=(TextView) findViewById(R.id.TestoIndirizzoLocale);
		NomeLocale.setText(curLoc.Nome);
		tipo="";
		IndirizzoLocale.setText(curLoc.Indirizzo);
		spinnerTipo=(Spinner)findViewById(R.id.SpinnerTipoAcconto);
		spinnerSocieta=(Spinner)findViewById(R.id.SpinnerSceltaSocieta);
		Importo=(EditText)findViewById(R.id.EditImportoAccontoSocieta);
		BottoneSalva=(Button) findViewById(R.id.ButtonSalvaAccontoSoc);
		BottoneAnnulla=(Button) findViewById(R.id.ButtonAnnullaAccontoSoc);
		adapter = new ArrayAdapter<String>( SchedaInserimentoAcconto.this, R.layout.spinneritem,R.id.spinnerText, new String[] {"Nuovo","Utilizzato" });
		ArrayList<String> societaList=new ArrayList<String>();
		// Lists company names by the keys "S1" to "Sn", where n is the map size; keys that do not
		// exist are skipped.
		for (int i=1;i<=Costanti.societa.mSocieta.size();i++)
			if (Costanti.societa.Exist("S"+i))
					societaList.add(Costanti.societa.Item("S"+i).nome);
		adapterSoc=new ArrayAdapter<String>(SchedaInserimentoAcconto.this,R.layout.spinneritem,R.id.spinnerText,societaList);
		spinnerSocieta.setAdapter(adapterSoc);
		 spinnerSocieta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position p is read as key "S"+(p+1), e.g. position 0 gives "S1", and its id
					// is parsed as a long.
					idSocieta= Long.parseLong(Costanti.societa.Item("S"+(position+1)).id)  ;
					
				}
				public void onNothingSelected(AdapterView<?> parent) {
					if(Costanti.curAcconto!=null)
						idSocieta=Costanti.curAcconto.IdSocieta;
					else 
						idSocieta=Long.parseLong(Costanti.societa.Item("S"+1).id);
				}
			});
		spinnerTipo.setAdapter(adapter);
		spinnerTipo.setOnItemSelectedListener(this);
		if(Costanti.curAcconto!=null){
			Importo.setText(utility.ConvertDouble(Costanti.curAcconto.Importo));
			// The code subtracts one from the index GetSocIndex returns to get the spinner
			// position.
			int soci=Costanti.societa.GetSocIndex(String.valueOf(Costanti.curAcconto.IdSocieta));
			spinnerSocieta.setSelection(soci-1);
			if(Costanti.curAcconto.Tipo.equalsIgnoreCase("U"))
				spinnerTipo.setSelection(1);
			// In edit mode, tapping the amount clears it so a new value can be typed.
			Importo.setOnClickListener(new View.OnClickListener() {
				  public void onClick(View v) {
					  Importo.setText("");
				    }
				});
		}
		BottoneSalva.setOnClickListener(this);
		BottoneAnnulla.setOnClickListener(this);
		
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scheda_inserminto_acconto, menu);
		return true;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// Converts the shown label into the stored code: "Utilizzato" becomes "U", anything else
		// "N".
		tipo=spinnerTipo.getSelectedItem().toString();
		if(tipo.equals("Utilizzato"))
			tipo="U";
		else
			tipo="N";
		
	}
	public void onNothingSelected(AdapterView<?> parent) {
		tipo="N";
		
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ButtonAnnullaAccontoSoc:
			Intent vaiIncassi=new Intent(this,IncassiTab.class);
    		startActivity(vaiIncassi);
    		finish();
			break;
		case R.id.ButtonSalvaAccontoSoc:
			// The key is checked on an object that so far holds only IdSocieta and Tipo.
			ClsAcconto acc=new ClsAcconto();
			double imp=utility.getDouble(Importo.getText().toString());
			acc.IdSocieta=idSocieta;
			acc.Tipo=tipo;
			// Edit path: updates the entry under curAcconto's key in place, assigns a progressivo
			// only if it is still 0, and clears curAcconto so the next visit starts empty.
			if (Costanti.curAcconto!=null)
			{
				String key=Costanti.curAcconto.Key;
				Costanti.curLocale.Acconti.Item(key).Importo=imp;
				Costanti.curLocale.Acconti.Item(key).Tipo=tipo;
				Costanti.curLocale.Acconti.Item(key).IdSocieta=idSocieta;

				if(Costanti.curLocale.Acconti.Item(key).Progressivo==0)
					Costanti.curLocale.Acconti.Item(key).Progressivo=Costanti.LocalSetting.GetNextProgressivo(this);
				Costanti.IsModi=true;
				Costanti.curAcconto=null;
				Intent vaiAcconti=new Intent(this,IncassiTab.class);				
				startActivity(vaiAcconti);
				finish();
			}
			else if(curLoc.Acconti.KeyExist(acc.GetKey())){
				final String CurKey=acc.GetKey();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Acconto gia' presente. Modificare quello esistente");
				builder.setCancelable(false);
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) 
		        	{
		        		Costanti.curAcconto=new ClsAcconto();
		        		Costanti.curAcconto=Costanti.curLocale.Acconti.Item(CurKey);
		        		Importo.setText(utility.ConvertDouble(Costanti.curAcconto.Importo));
		        		int soci=Costanti.societa.GetSocIndex(String.valueOf(Costanti.curAcconto.IdSocieta));
		        		spinnerSocieta.setSelection(soci-1);
		        		if(Costanti.curAcconto.Tipo.equalsIgnoreCase("U"))
		        			spinnerTipo.setSelection(1);
		        		Importo.setOnClickListener(new View.OnClickListener() {
		      			  public void onClick(View v) {
		      				Importo.setText("");
		      			    }
		      			});
		        	}
		        });
		        builder.create().show();
			}
			else{
				// The progressivo is set before CreateKey, and the amount is set before the
				// deposit is added to the locale.
				acc.Data=utility.GetCurrentDate();
				if(acc.Progressivo==0)
							acc.Progressivo=Costanti.LocalSetting.GetNextProgressivo(this);
				acc.CreateKey();
				acc.Importo=imp;
				
				curLoc.Acconti.Add(acc);
				Costanti.IsModi=true;
				Intent vaiIncassi2=new Intent(this,IncassiTab.class);
	    		startActivity(vaiIncassi2);
	    		finish();
			}
			break;
		
		}
		
	}
	public void onBackPressed()
	{
		// Returns to IncassiTab as Annulla does.
		super.onBackPressed();
		Intent vaiIncassi=new Intent(this,IncassiTab.class);
		startActivity(vaiIncassi);
		finish();
	}	

}
