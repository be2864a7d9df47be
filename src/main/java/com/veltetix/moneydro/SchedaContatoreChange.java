/*
 * Lets the operator type the current reading of one counter of the selected machine, showing its
 * previous reading, the difference and the price, and step through counters K1 to K4 with the back
 * and forward buttons. The machine comes from Costanti.curLocale and Costanti.curAppCode, and the
 * starting counter code arrives in the launching Intent. Each step or save first writes the typed
 * reading into the shared model through SAVE_CONTATORE. SAVE_CONTATORE keys on the ContCode field,
 * so ContCode must name the counter on screen before it runs. The navigation methods then persist
 * the whole locale with SaveFiles.SaveLocale.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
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
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class SchedaContatoreChange extends Activity implements View.OnClickListener {
	private TextView title;
	private EditText precedente;
	private EditText parziale;
	private EditText attuale;
	private EditText prezzo;
	private Button SaveCont;
	private Button Annulla;
	private Button ButtonBack;
	private Button ButtonForward;
	
	private ClsApparecchio curApp;
	/**
	 * Counter whose values fill the form; the text watcher reads its cnOld, so navigation
	 * reassigns it before refilling the typed field.
	 */
	private ClsContatore curCont;
	/**
	 * Raw counter code taken from the Intent extra; it is only used to seed ContCode.
	 */
	private String Choice;
	/**
	 * Code of the counter on screen, such as "K2"; SAVE_CONTATORE writes to the counter with this
	 * key.
	 */
	private String ContCode;
	private double importoPrecedente;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_contatore);
		
		ContCode = "";
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The extra key is the package name plus ".CHOICE", so the launching code must build the
		// key the same way.
		String seekContatore = getPackageName() + ".CHOICE";
		Choice = bundle.getString(seekContatore);
		
		title = (TextView)findViewById(R.id.TitoloSchedaContatore);
		precedente = (EditText)findViewById(R.id.EditStaticoContPrecedente);
		parziale = (EditText)findViewById(R.id.EditStaticoContParziale);
		attuale = (EditText)findViewById(R.id.EditContatoreAttuale);
		prezzo = (EditText)findViewById(R.id.EditStaticoContPrezzo);
		SaveCont = (Button)findViewById(R.id.ButtonSalvaIncasso);
		Annulla = (Button)findViewById(R.id.ButtonAnnullaIncasso);
		ButtonBack = (Button)findViewById(R.id.ButtonBack);
		ButtonForward = (Button)findViewById(R.id.ButtonForward);
		
		curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		ColContatori cols = new ColContatori();
		cols = curApp.Contatori;
		
		ContCode = Choice;
		title.setText(curApp.Nome + "   " + GetContName(ContCode));
		
		// For a code the machine lacks, curCont stays null and the fields stay empty, but the
		// buttons are still wired below.
		if(cols.KeyExist(ContCode)) {
			curCont = new ClsContatore();
			curCont = cols.Item(ContCode);
			
			precedente.setText(utility.ConvertDouble(curCont.cnOld));
			parziale.setText(utility.ConvertDouble(curCont.Parziale()));
						
			// A reading of zero or less is shown as an empty field rather than as "0".
			if(curCont.cnNew > 0) {
				attuale.setText(utility.ConvertDouble(curCont.cnNew));
			} else {
				attuale.setText("");
			}
			
			// Tapping the field clears it so a new reading can be typed from scratch.
			attuale.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					attuale.setText("");
				}
			});
				
			attuale.addTextChangedListener(new TextWatcher() {
	            public void afterTextChanged(Editable s) {
	            	
	            }
	            public void beforeTextChanged(CharSequence s, int start,
	                    int count, int after) {
	
	            }
	
	            public void onTextChanged(CharSequence s, int start,
	                    int before, int count) {
	            	// Recomputes the partial on each keystroke as typed reading minus previous
	            	// reading: with cnOld 1200 and 1350 typed, the partial field shows 150.
	            	Double cn = Double.valueOf(utility.getDouble(attuale.getText().toString()));
	            	double parz = cn - curCont.cnOld;
	            	parziale.setText(utility.ConvertDouble(parz));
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_contatore, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ButtonForward:
			GoForward(ContCode);
			break;

		case R.id.ButtonBack:
			GoBack(ContCode);
			break;
		
		// The reading is written into the model before ExecuteRientroForzato runs, so that call
		// sees the new value.
		case R.id.ButtonSalvaIncasso:
			SAVE_CONTATORE();
			Costanti.curLocale.ExecuteRientroForzato(Costanti.applicationContext);
			finish();
			break;
		
		case R.id.ButtonAnnullaIncasso:
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public String GetContName(String Code) {
		String out = "";
		// Codes outside K1 to K4 yield an empty label.
		if(Code.equals("K1")) {
			out = "Banconote IN";
		} else if (Code.equals("K2")) {
			out = "Banconote OUT";
		} else if (Code.equals("K3")) {
			out = "Monete IN";
		} else if (Code.equals("K4")) {
			out = "Monete OUT";
		}
	
		return out;		
	}
	
	public int GetContIndex(String Code) {
		// Unknown codes fall back to 1, so GoBack treats them as the first counter and does not
		// move.
		int out = 1;
		
		if(Code.equals("K1")) {
			out = 1;
		} else if (Code.equals("K2")) {
			out = 2;
		} else if (Code.equals("K3")) {
			out = 3;
		} else if (Code.equals("K4")) {
			out = 4;
		}
		
		return out;	
	}
	
	public void GoBack(String Code) {
		
		
		// SENT is reset and the locale saved even when no step back is possible.
		Costanti.curLocale.SENT = 0;
		SaveFiles.SaveLocale(Costanti.curLocale);
		
		int Index = GetContIndex(Code);
		
		// On K3, for example, the current reading is saved and then K2 is loaded if the machine
		// has it. On K1 the reading is saved and a message says there are no further counters.
		if(Index > 1) {
			ContCode = Code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();				
							
			int NewIndex = GetContIndex(Code) - 1;
			if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist("K" + NewIndex)) {
				ClsContatore newCont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item("K" + NewIndex);
				// curCont and ContCode change before attuale is refilled, because setText fires
				// the text watcher, which must use the new counter's cnOld. The partial is then
				// set again from Parziale().
				curCont = newCont;
				ContCode = "K" + NewIndex;
				title.setText(curApp.Nome + "  " + GetContName("K"+NewIndex));
				
				if(newCont.cnNew == 0) {
					attuale.setText("");
				} else {
				attuale.setText(utility.ConvertDouble(newCont.cnNew));}
				
				precedente.setText(utility.ConvertDouble(newCont.cnOld));
				parziale.setText(utility.ConvertDouble(newCont.Parziale()));
				// Shows the price of the newly loaded counter.
				prezzo.setText(utility.ConvertDouble(newCont.Prezzo));
				
				attuale.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						attuale.setText("");
					}
				});
				
			}
		} else {
			ContCode = Code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void GoForward(String Code) {
		
		// The bound is the number of counters the machine holds, so with four counters K4 is last
		// and pressing forward there runs the else branch.
		int size = curApp.Contatori.Count();
		int Index = GetContIndex(Code);
		
		if(Index < size) {
			ContCode = Code;
			SAVE_CONTATORE();
			SaveFiles.SaveLocale(Costanti.curLocale);
			Toast.makeText(this, "Contatore Salvato", Toast.LENGTH_SHORT).show();				
							
			int NewIndex = GetContIndex(Code) + 1;
			// If the next key is missing, the form keeps showing the counter it already had.
			if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist("K" + NewIndex)) {
				ClsContatore newCont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item("K" + NewIndex);
				curCont = newCont;
				ContCode = "K" + NewIndex;
				title.setText(curApp.Nome + "  " + GetContName("K"+NewIndex));
				
				if(newCont.cnNew == 0) {
					attuale.setText("");
				} else {
				attuale.setText(utility.ConvertDouble(newCont.cnNew));}
				
				precedente.setText(utility.ConvertDouble(newCont.cnOld));
				parziale.setText(utility.ConvertDouble(newCont.Parziale()));
				prezzo.setText(utility.ConvertDouble(newCont.Prezzo));
				
				attuale.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						attuale.setText("");
					}
				});
				
			}
		} else {
			// Past the last counter, the reading is saved, then SetOn, executePrelievoLDS and
			// ExecutePrelievoIncasso run on the shared locale before it is persisted.
			ContCode = Code;
			SAVE_CONTATORE();
			Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(SchedaContatoreChange.this);
			Costanti.curLocale.executePrelievoLDS();
			Costanti.curLocale.ExecutePrelievoIncasso(this);
			SaveFiles.SaveLocale(Costanti.curLocale);
			
			Toast.makeText(this, "Non sono presenti ulteriori contatori", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does nothing when ContCode is not a counter of the machine; the navigation callers write the
	 * locale to storage afterwards.
	 */
	public void SAVE_CONTATORE() {
		Costanti.curLocale.SENT = 0;
		if(Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.KeyExist(ContCode)) {
			Double valore = utility.getDouble(attuale.getText().toString());
			
			ClsContatore cont = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode);
			
			// Previous value for the log entry: the formatted old cnNew, or "0" when it was not
			// positive.
			String OldValue = "0";
			
			if(cont.cnNew > 0) {
				OldValue = utility.ConvertDouble(cont.cnNew);
			}
			
		
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.Item(ContCode).cnNew = valore;
			
			ClsApparecchio app = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
			// The log entry records the machine label and counter type, the new formatted value
			// and the value it replaced.
			new ClsLogItem(app.Etichetta() + " " + cont.Tipo, "Inserimento o modifica contatore CHANGE", "I", 0L, utility.ConvertDouble(valore), OldValue);
			Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(SchedaContatoreChange.this);
			
			// Flags the shared data as modified.
			Costanti.IsModi = true;
		}
		
	}

}
