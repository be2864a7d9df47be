/*
 * Adds, edits or deletes one change variation, made of an amount, a type and a denomination, on
 * the current device of Costanti.curLocale. When Costanti.curChange is null the form builds a new
 * ClsChange; otherwise it edits that shared entry, removing it and adding it back under its
 * recomputed key. The two spinners write Tipo and Taglio into the working CurChange, whose GetKey
 * is used to detect clashes with existing entries. Cancel, delete, back and a plain save all
 * return to IncHopAccTab with .CAT set to 2, while a save with the save-and-add box checked stays
 * here and resets the form through SetEditDynamic.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class InserimentoDettagliatoVariazioni extends Activity implements View.OnClickListener{

	private EditText EditImporto;
	private Spinner SpinnerTipo;
	private Spinner SpinnerTaglio;
	private Button ButtonSalva;
	private Button ButtonAnnulla;
	private Button ButtonElimina;
	private Button ButtonGoForward;
	private Button ButtonGoBack;
	private EditText EditIntrodotto;
	private EditText EditRitirato;
	private CheckBox SaveAdd;
	/**
	 * Working copy that the form fills; the spinner listeners and the save handler write into it,
	 * and SetEditDynamic replaces it with a fresh one.
	 */
	private ClsChange CurChange;
	private final String[] TipoItems={"Introdotto","Ritirato"};
	/**
	 * The order must match GetTaglioCode and GetTaglioIndex: index 0 is BG, 6 is MG and 9 is M50.
	 */
	private final String[] TaglioItems={"Banconote","100 Euro","50 Euro","20 Euro","10 Euro","5 Euro","Monete","2 Euro","1 Euro","50 cent"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inserimento_dettagliato_variazioni);
		//Inizializzo la variazione corrente
		CurChange=new ClsChange();
		EditImporto=(EditText)findViewById(R.id.EditImportoVariazione);
		SpinnerTipo=(Spinner)findViewById(R.id.SpinnerTipoOperazione);
		SpinnerTaglio=(Spinner)findViewById(R.id.SpinnerTaglioVariazione);
		ButtonSalva=(Button)findViewById(R.id.ButtonSalvaVariazione);
		ButtonAnnulla=(Button)findViewById(R.id.ButtonAnnullaVariazione);
		ButtonElimina=(Button)findViewById(R.id.ButtonEliminaElemento);
		EditIntrodotto=(EditText)findViewById(R.id.EditImportoIntrodotto);
		EditRitirato=(EditText)findViewById(R.id.EditImportoRitirato);
		ButtonGoForward=(Button)findViewById(R.id.ButtonForward);
		ButtonGoBack=(Button)findViewById(R.id.ButtonBack);
		// Both navigation buttons are hidden, and onClick has no case for their ids.
		ButtonGoBack.setVisibility(View.GONE);
		ButtonGoForward.setVisibility(View.GONE);
		SaveAdd=(CheckBox)findViewById(R.id.CheckSaveAndAdd);
		//Creo gli adattatori e li setto
		SpinnerTipo.setAdapter(new ArrayAdapter(this,R.layout.spinneritem,R.id.spinnerText,TipoItems));
		SpinnerTaglio.setAdapter(new ArrayAdapter(this,R.layout.spinneritem,R.id.spinnerText,TaglioItems));
		//Setto il valore di totali introdotti e ritirati
		SetEditDynamic();
		//Setto i listener per alcune cose
		EditImporto.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Tapping the amount field clears it so a new value can be typed.
				EditImporto.setText("");
			}
		});
		SpinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				switch(pos){
				case 0:
					CurChange.Tipo="I";
					break;
				case 1:
					CurChange.Tipo="R";
					break;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				if (Costanti.curChange==null){
					CurChange.Tipo="I";
				}else{
					CurChange.Tipo=Costanti.curChange.Tipo;
				}
			}
		});
		SpinnerTaglio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				CurChange.Taglio=GetTaglioCode(pos);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				if (Costanti.curChange==null){
					CurChange.Taglio="BG";
				}else {
					CurChange.Taglio=Costanti.curChange.Taglio;
				}
			}
		});
		// Editing an existing entry: the form is filled from it and the delete button is shown.
		if (Costanti.curChange!=null){
			//Setto i campi della variazione
			EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));
			// Only R moves the spinner; any other type keeps position 0, which SetEditDynamic just
			// selected.
			if (Costanti.curChange.Tipo.equals("R")){
				SpinnerTipo.setSelection(1);
			}
			SpinnerTaglio.setSelection(GetTaglioIndex(Costanti.curChange.Taglio));
			ButtonElimina.setVisibility(android.view.View.VISIBLE);
		}
		ButtonSalva.setOnClickListener(this);
		ButtonAnnulla.setOnClickListener(this);
		ButtonElimina.setOnClickListener(this);
		ButtonGoBack.setOnClickListener(this);
		ButtonGoForward.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inserimento_dettagliato_variazioni, menu);
		return true;
	}
	
	/**
	 * Maps a denomination spinner position to its code; any position outside 0 to 9 gives an empty
	 * string.
	 */
	public String GetTaglioCode(int Pos){
		switch(Pos){
		case 0:
			return "BG";
		case 1:
			return "B100";
		case 2:
			return "B50";
		case 3:
			return "B20";
		case 4:
			return "B10";
		case 5:
			return "B5";
		case 6:
			return "MG";
		case 7:
			return "M2";
		case 8:
			return "M1";
		case 9:
			return "M50";
		}
		return "";
	}
	
	/**
	 * Inverse of GetTaglioCode; an unknown code falls back to index 0 (BG), and taglio must not be
	 * null because equals is called on it.
	 */
	public int GetTaglioIndex(String taglio){
		if (taglio.equals("BG")){
			return 0;
		}else if(taglio.equals("B100")){
			return 1;
		}else if(taglio.equals("B50")){
			return 2;
		}else if(taglio.equals("B20")){
			return 3;
		}else if(taglio.equals("B10")){
			return 4;
		}else if(taglio.equals("B5")){
			return 5;
		}else if(taglio.equals("MG")){
			return 6;
		}else if(taglio.equals("M2")){
			return 7;
		}else if(taglio.equals("M1")){
			return 8;
		}else if(taglio.equals("M50")){
			return 9;
		}
		return 0;
	}

	public void onClick(View v) {
		// Every exit in the switch goes back to IncHopAccTab with .CAT 2, so the intent is built
		// once before branching.
		Intent i=new Intent(v.getContext(),IncHopAccTab.class);
		i.putExtra(v.getContext().getPackageName()+".CAT", 2);
		switch(v.getId()){
		case R.id.ButtonAnnullaVariazione:
			startActivity(i);
			this.finish();
			break;
		case R.id.ButtonEliminaElemento:
			// Removes the edited entry by its key; IsModi is set even when there was no entry to
			// remove.
			if (Costanti.curChange!=null)
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Remove(Costanti.curChange.Key);
			Costanti.IsModi=true;
			startActivity(i);
			this.finish();
			break;
		case R.id.ButtonSalvaVariazione:
			CurChange.Importo=utility.getDouble(EditImporto.getText().toString());	
			// An amount not above 0 skips all saving and opens the invalid-amount dialog at the
			// end.
			if (CurChange.Importo>0){
				if (Costanti.curChange==null){
					// A new entry is added only when no entry already holds its key; otherwise the
					// dialog offers to edit the existing one.
					if (!Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.KeyExist(CurChange.GetKey())){
						CurChange.Key=CurChange.GetKey();
						ClsApparecchio ItApp=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Add(CurChange);
						//*********************************LOGGO***********************************
						ClsLogItem Log= new ClsLogItem(ItApp.Etichetta()+" "+CurChange.TipoText(),
								"Inserimento variazione change","I",0,utility.ConvertDouble(CurChange.Importo),"0");
						//*******************************END LOGGO*********************************
						if (SaveAdd.isChecked()){
							SetEditDynamic();
							Toast.makeText(this, "Variazione salvata", Toast.LENGTH_SHORT).show();
						}else {
							Costanti.IsModi=true;
							startActivity(i);
							this.finish();
						}
					}else{
						AlertDialog.Builder dialog=new AlertDialog.Builder(this);
						dialog.setTitle("Attenzione..");
						dialog.setMessage("Elemento di questo tipo gia' presente. "
								+ "Modificare quello esistente");
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
								// Puts the form into edit mode on the clashing entry, so the next
								// save takes the edit branch.
								Costanti.curChange=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Item(CurChange.GetKey());
								//Reimposto l'importo
								EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));
							}
						});
						dialog.create().show();
					}
				}else {
					//Ho già gli item nel quale salvare
					String OldImporto=utility.ConvertDouble(Costanti.curChange.Importo);
					//Controllo se la chiave nuova esiste e, se non esiste o e' la stessa,
					//rimuovo la chiave precedente e creo quella nuova
					if (CurChange.GetKey().equals(Costanti.curChange.Key) || !Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.KeyExist(CurChange.GetKey())){
						// Removed while curChange still has its old key, since Remove looks
						// entries up by key; it is added back after the fields and the key are
						// updated.
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Remove(Costanti.curChange.Key);
						Costanti.curChange.Importo=CurChange.Importo;
						Costanti.curChange.Taglio=CurChange.Taglio;
						Costanti.curChange.Tipo=CurChange.Tipo;
						Costanti.curChange.Key=CurChange.GetKey();
						ClsApparecchio ItApp=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Add(Costanti.curChange);
						Costanti.IsModi=true;
						//*********************************LOGGO***********************************
						ClsLogItem Log= new ClsLogItem(ItApp.Etichetta()+" "+CurChange.TipoText(),
								"Modifica variazione change","M",0,utility.ConvertDouble(CurChange.Importo),OldImporto);
						//*******************************END LOGGO*********************************
						if (SaveAdd.isChecked()){
							SetEditDynamic();
							// Clearing curChange after save-and-add makes the next save create a
							// new entry rather than edit this one.
							Costanti.curChange=null;
							Toast.makeText(this, "Variazione salvata", Toast.LENGTH_SHORT).show();
						}else {
							Costanti.IsModi=true;
							startActivity(i);
							this.finish();
						}
					}else{
						AlertDialog.Builder dialog=new AlertDialog.Builder(this);
						dialog.setTitle("Attenzione..");
						dialog.setMessage("Elemento di questo tipo gia' presente. "
								+ "Modificare quello esistente");
						dialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1) {
								Costanti.curChange=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Item(CurChange.GetKey());
								//Reimposto l'importo
								EditImporto.setText(utility.ConvertDouble(Costanti.curChange.Importo));
							}
						});
						dialog.create().show();
					}
				}
			}else{
				//L'importo inserito non è valido
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setTitle("Attenzione...");
				dialog.setMessage("L'importo inserito non è valido");
				dialog.create().show();
			}
			break;
		}
	}
	
	public void GoForward(int Start){
		if (Start<Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Count()){
			Toast.makeText(this, "Non sono presenti ulteriori variazioni", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void GoBack(int Start){
		if (Start==1){
			Toast.makeText(this, "Non sono presenti ulteriori variazione", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void SetEditDynamic(){
		//***Provvedo a salvare il locale corrente
		Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(this);
		Costanti.curLocale.SENT=0;
		SaveFiles.SaveLocale(Costanti.curLocale);
		EditImporto.setText("0");
		double Introdotto=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Totale("I");
		double Ritirato=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.Totale("R");
		SpinnerTaglio.setSelection(0);
		SpinnerTipo.setSelection(0);
		EditRitirato.setText(utility.ConvertDoubleGraph(Ritirato));
		EditIntrodotto.setText(utility.ConvertDoubleGraph(Introdotto));
		CurChange=new ClsChange();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i=new Intent(this,IncHopAccTab.class);
		i.putExtra(this.getPackageName()+".CAT", 2);
		startActivity(i);
		finish();
	}

}
