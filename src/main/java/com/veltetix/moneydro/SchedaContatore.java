/*
 * Screen for entering the current reading of one counter (codes C1 to C4) of the device
 * Costanti.curAppCode in Costanti.curLocale. It shows the previous reading, the partial
 * difference, the current reading and the price, and recomputes the partial as the user types.
 * Back and Forward save the shown counter and step to the adjacent one; Forward past the last
 * counter saves and runs the venue's collection steps. Save writes the counter, runs
 * ExecuteRientroForzato and closes. ContCode and curCont track the counter on screen, and
 * SAVE_CONTATORE always works on whatever ContCode holds.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class SchedaContatore extends Activity implements View.OnClickListener {

	private Button SaveCont,Annulla;
	private EditText parziale,precedente,attuale;
	private TextView title;
	/**
	 * ContCode is the code of the counter on screen, first taken from the CHOICE extra.
	 */
	private String ContCode,Choice;
	private ClsContatore curCont;
	private ClsApparecchio curApp;
	private EditText prezzo;
	private Button ButtonBack,ButtonForward;
	private double importoPrecedente;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_contatore);
		
		ContCode="";
		// Requires intent extras; CHOICE carries a counter code such as "C1".
		Choice=getIntent().getExtras().getString(getPackageName()+".CHOICE");
		
		title=(TextView)findViewById(R.id.TitoloSchedaContatore);
		
		precedente=(EditText)findViewById(R.id.EditStaticoContPrecedente);
		parziale=(EditText)findViewById(R.id.EditStaticoContParziale);
		attuale=(EditText)findViewById(R.id.EditContatoreAttuale);
		prezzo=(EditText)findViewById(R.id.EditStaticoContPrezzo);
		
		SaveCont=(Button)findViewById(R.id.ButtonSalvaIncasso);
		Annulla=(Button)findViewById(R.id.ButtonAnnullaIncasso);
		ButtonBack=(Button)findViewById(R.id.ButtonBack);
		ButtonForward=(Button)findViewById(R.id.ButtonForward);
		
		
		ClsLocale curLocale = Costanti.curLocale;
		String  curAppCode= Costanti.curAppCode;
		
	  	// Relies on Costanti.curLocale and Costanti.curAppCode being set by the calling screen.
	  	curApp= curLocale.Apparecchi.Item(curAppCode);
	  	ColContatori Contatori = new ColContatori();
		Contatori=curApp.Contatori;
		
		ContCode=Choice;
		
		title.setText(curApp.Nome+"   "+GetContName(ContCode));
		
		// If the requested counter does not exist, the fields stay empty and no text watcher is
		// attached.
		if(Contatori.KeyExist(ContCode))
		{
			curCont = new ClsContatore();
			curCont=Contatori.Item(ContCode);
			precedente.setText(utility.ConvertDouble(curCont.cnOld));
			double par = curCont.Parziale();
			parziale.setText(utility.ConvertDouble(par));
			// A zero or negative stored reading shows as an empty field so the user types a fresh
			// value.
			if(curCont.cnNew >0)
			{
				attuale.setText(utility.ConvertDouble(curCont.cnNew));
			}
			else
			{
				attuale.setText("");
			}
			// Tapping the current-reading field clears it for a new entry.
			attuale.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					attuale.setText("");
				}
			});
			
			attuale.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				   // Partial equals the typed value minus cnOld of curCont, e.g. cnOld 1200 and
				   // typed 1350 give 150; because curCont is a field, after Back or Forward the
				   // watcher uses the new counter's cnOld.
				   Double val  = utility.getDouble(attuale.getText().toString());
				   val=val-curCont.cnOld;
				   parziale.setText(utility.ConvertDouble(val));
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
						
			prezzo.setText(utility.ConvertDouble(curCont.Prezzo));
		}
		
		ButtonBack.setOnClickListener(this);
		ButtonForward.setOnClickListener(this);
		SaveCont.setOnClickListener(this);
		Annulla.setOnClickListener(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.scheda_contatore, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		
		case R.id.ButtonBack:
		{
		  GoBack(ContCode); 
		}
		break;
		
		case R.id.ButtonForward:
		{
			GoForward(ContCode);
		}
		break;
		
		case R.id.ButtonSalvaIncasso:
		{
			// The reading is written before the forced return runs on the venue, then the screen
			// closes.
			SAVE_CONTATORE();
			Costanti.curLocale.ExecuteRientroForzato(Costanti.applicationContext);
			SchedaContatore.this.finish();
		}
		break;
		
		case R.id.ButtonAnnullaIncasso:
		{
			SchedaContatore.this.finish();
		}
		break;
		
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		SchedaContatore.this.finish();
	}
	
	/**
	 * Maps C1 to C4 to counter numbers 1 to 4 and asks the device for that counter's name; any
	 * other code returns an empty string.
	 */
	public String GetContName(String curCode)
	{
		String ret="";
		int contnum=0;
		if(curCode.equals("C1"))
		{
			contnum=1;
		}
		else if(curCode.equals("C2"))
		{
			contnum=2;
		}
		else if (curCode.equals("C3"))
		{
			contnum=3;
		}
		else if(curCode.equals("C4"))
		{
			contnum=4;
		}
		
		if(contnum!=0)
		{
			ClsApparecchio app = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
			ret=app.TipoIncassoNomeContatore(contnum);
		}
		
		return ret;
		
	}
	
	/**
	 * Unknown codes fall back to 1, so GoBack treats them as the first counter.
	 */
	public int GetContIndex(String code)
	{
		int ret = 1;
		if(code.equals("C1"))
		{
			ret=1;
		}
		else if(code.equals("C2"))
		{
			ret=2;
		}
		else if(code.equals("C3"))
		{
			ret=3;
		}
		else if(code.equals("C4"))
		{
			ret=4;
		}
		
		return ret;
	}
	
	public void  GoBack(String code)
	{
		// SENT is cleared and the venue saved before any navigation, even when no move happens.
		Costanti.curLocale.SENT=0;
		SaveFiles.SaveLocale(Costanti.curLocale);
		
		// Above the first counter: save the shown one, then move down one index, e.g. C3 gives
		// "C2".
		if(GetContIndex(code)>1)
		{
			ContCode=code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
			code ="";
			int ind = GetContIndex(ContCode)-1;
			code="C"+ind;
			// If the previous code is missing from the collection, the screen keeps showing the
			// current counter.
			if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist(code))
			{
				ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(code);
				curCont=cont;
				ContCode=code;
				title.setText(curApp.Nome+"  "+GetContName(code));
				if(cont.cnNew==0)
				{
					attuale.setText("");
				}
				else
				{
					attuale.setText(utility.ConvertDouble(cont.cnNew));
				}
				double vec = cont.cnOld;
				
				precedente.setText(utility.ConvertDouble(vec));
				vec=cont.Parziale();
				
				parziale.setText(utility.ConvertDouble(vec));
				prezzo.setText(utility.ConvertDouble(cont.Prezzo));
				attuale.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						attuale.setText("");
					}
				});
				
			}
			
		}
		else
		{
			// At C1 the counter is saved but the screen stays put.
			ContCode=code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	public void GoForward(String code)
	{
		// The device's collection type fixes how many counters exist; with 3 counters, C2 moves to
		// C3 and C3 goes to the final branch.
		int num = curApp.TipoIncassoNumContatori();
		
		if(GetContIndex(code)<num)
		{
			ContCode=code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();
			code ="";
			int ind = GetContIndex(ContCode)+1;
			code="C"+ind;
			if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist(code))
			{
				ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(code);
				curCont=cont;
				ContCode=code;
				title.setText(curApp.Nome+"  "+GetContName(code));
				if(cont.cnNew==0)
				{
					attuale.setText("");
				}
				else
				{
					attuale.setText(utility.ConvertDouble(cont.cnNew));
				}
				double vec = cont.cnOld;
				precedente.setText(utility.ConvertDouble(vec));
				vec=cont.Parziale();
				parziale.setText(utility.ConvertDouble(vec));
				prezzo.setText(utility.ConvertDouble(cont.Prezzo));
				attuale.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						attuale.setText("");
					}
				});
			}
		}
		else
		{
			//Contatore non esistente salvo l'ultimo
			ContCode=code;
			SAVE_CONTATORE();
			// After the last counter the device is switched on, the LDS and collection withdrawals
			// run on the venue, and the venue is saved.
			Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
			Costanti.curLocale.executePrelievoLDS();
			Costanti.curLocale.ExecutePrelievoIncasso(this);
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Parses the current-reading text into cnNew of the counter ContCode names, builds a log item
	 * with the old value (or "0" when none was positive) and marks the device on and the data
	 * modified; it writes no file itself, GoBack and GoForward save the venue after it.
	 */
	public void SAVE_CONTATORE()
	{
		// SENT is cleared even when ContCode names no existing counter.
		Costanti.curLocale.SENT=0;
		if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist(ContCode))
		{
			Double val = utility.getDouble(attuale.getText().toString());
			ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode);
			String prev=null;
			if(cont.cnNew>0)
			{
				prev=utility.ConvertDouble(cont.cnNew);
			}
			else
			{
				prev="0";
			}
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode).cnNew=val;
			
			//Crea Log...
			ClsApparecchio app = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
			String desc = app.Etichetta()+" "+cont.Tipo;
			String testo = "Inserimento o modifica contatore";
			ClsLogItem lg = new ClsLogItem(desc,testo,"I",0L,utility.ConvertDouble(val),prev);
			
			// Checked after cnNew is updated, so it reflects the new reading; this file only ever
			// sets the flag to true.
			if(curApp.IncassoNegativo()==true)
			{
				Costanti.AlertIncassoNegativo=true;
			}
			
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			Costanti.IsModi=true;
		}
	}

}
