/*
 * Lets the user enter one amount for the current machine of the current venue and stores it in the
 * field picked by the CHOICE intent extra. onCreate reads that extra, sets the prompt and, for
 * some choices, prefills the amount and shows the type spinner. onClick then parses the typed
 * amount and, branching on the same choice, writes it to the machine held in Costanti, calls
 * SetOn(this) on it and closes the screen. The spinner keeps TipoSpinner at E or R, and R turns
 * refill amounts negative. The exist flag set in onCreate tells onClick whether to update an
 * existing deposit record or add a new one.
 */
package com.veltetix.moneydro;

import android.app.Activity;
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
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ColChange;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class SchedaInserimentoIncassoGen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private TextView title;
	private EditText importo;
	private Button salva, annulla;
	/**
	 * Operation code from the intent extra, compared with fixed codes such as BONUS or REFSOC; a
	 * code matching none of them only sets IsModi and closes on save.
	 */
	private String choice;
	private ArrayList<String> TipoItems = new ArrayList<String>();
	/**
	 * Labels shown by the spinner; onItemSelected maps the Recuperato label to R and any other
	 * label to E.
	 */
	private String[] ArTipo = {"Effettuato" , "Recuperato"};

	private Spinner spinnerTipo;
	/**
	 * Either E or R; it starts as E in onCreate, so saving without touching the spinner stores a
	 * positive refill.
	 */
	private String TipoSpinner;
	private ClsApparecchio curApp;
	private TextView tipo;
	/**
	 * True only when onCreate found an existing U deposit (UTILIZ) or N deposit (NUOVO); onClick
	 * then updates that record instead of adding another.
	 */
	private boolean exist = false;
	/**
	 * Bonus value when the screen opened, set only for BONUS; saving the same value again skips
	 * the authorization check.
	 */
	private double importoOld;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_incasso_generico);
		title = (TextView) findViewById(R.id.TitoloSchedaInserimentoIncGen);
		choice = getIntent().getExtras().getString(getPackageName() + ".CHOICE");
		spinnerTipo = (Spinner)findViewById(R.id.SpinnerTipoInserimentoIncGen);
		tipo = (TextView)findViewById(R.id.TestoStaticoTipoInsIncGen);
		this.importo = (EditText)findViewById(R.id.EditImportoSchedaInserimentoIncGen);
		this.importo.setOnClickListener(this);
		
		this.salva = (Button)findViewById(R.id.ButtonSalvaschedaInserimentoGen);
		this.annulla = (Button)findViewById(R.id.ButtonAnnullaSchedaInserimentoGen);
		
		TipoItems.add("Effettuato");
		TipoItems.add("Recuperato");
		// The machine is looked up once here and the prefills below read it, so Costanti.curLocale
		// and curAppCode must be set before this activity starts.
		this.curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		
		this.TipoSpinner = "E";
		ArrayAdapter<?> adapterTipo = new ArrayAdapter<Object>(this,
		        R.layout.spinneritem,R.id.spinnerText,ArTipo);
		spinnerTipo.setAdapter(adapterTipo);
		spinnerTipo.setOnItemSelectedListener(this);
				
		
		if (this.choice.equals("CAMBIO")) {
			title.setText("Inserire l'importo prelevato in Banconote, il sistema creerà anche un movimento di inserimento di Monete di pari valore");
		}
		
		if (this.choice.equals("BONUS")) {
			title.setText("Inserire il valore del Bonus da riconoscere al locale su questo apparecchio");
			importoOld = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus;
		}
		
		if (this.choice.equals("CASDIS")) {
			title.setText("Inserire il valore del cassetto riportato da display dell'apparecchio");
		}
		
		if (this.choice.equals("HOPDIS")) {
			title.setText("Inserire il valore del Saldo Hopper riportato dal display dell'apparecchio");
		}
		
		if (this.choice.equals("REFSOC")) {
			title.setText("Inserire il valore del Refill della Societa' e spedificare se effettuato o recuperato");
			// 0 is View.VISIBLE; the type label and the spinner are shown only for the three
			// refill choices.
			this.tipo.setVisibility(0);
			// The prefill shows the stored value as is, so a refill last saved as Recuperato
			// appears negative, e.g. -20.0.
			importo.setText(String.valueOf(curApp.RefillSocieta));
			this.spinnerTipo.setVisibility(0);
		}
		
		if (this.choice.equals("REFLOC")) {
			title.setText("Inserire il valore del Refill del Locale e specificare se effettuato o recuperato");
			this.tipo.setVisibility(0);
			this.importo.setText(String.valueOf(curApp.RefillLocale));
			this.spinnerTipo.setVisibility(0);
		}
		
		if (this.choice.equals("REFPAG")) {
			title.setText("Inserire il valore del Refill rimborsato all'esercente");
			this.tipo.setVisibility(0);
			this.spinnerTipo.setVisibility(0);
		}
		
		if (this.choice.equals("UTILIZ")) {
			// The P deposit only appears in the prompt text; the editable amount is the U deposit,
			// when one exists.
			if (curApp.Acconti.KeyExist("P")) {
				title.setText("Inserire l'acconto da utilizzare, sulla macchina e' presente un acconto di:  €" + utility.ConvertDouble(curApp.Acconti.Item("P").Importo));
			} else {
				title.setText("Inserire l'acconto da utilizzare, sulla macchina e' presente un acconto di:  € 0.00");
			}
			
			if (curApp.Acconti.KeyExist("U"))
			{
				ClsAcconto ac = curApp.Acconti.Item("U");
				importo.setText(utility.ConvertDouble(ac.Importo));
				exist=true;
			}
		}
		
		if (this.choice.equals("NUOVO")) {
			title.setText("Inserire l'acconto prelevato dall'apparecchio");
			
			if (curApp.Acconti.KeyExist("N"))
			{
				ClsAcconto ac = curApp.Acconti.Item("N");
				importo.setText(utility.ConvertDouble(ac.Importo));
				exist=true;
			}
		}
		
		this.salva.setOnClickListener(this);
		this.annulla.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inserimento_incasso_gen, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ButtonAnnullaSchedaInserimentoGen) {
			finish();
		}
		else if (view.getId() == R.id.EditImportoSchedaInserimentoIncGen) {
			// Tapping the amount field empties it, so a prefilled value need not be deleted by
			// hand.
			importo.setText("");
		}
		else {
			//Verifico l'importo in inserimento
			double importoval = utility.getDouble(importo.getText().toString());
			
			//Inizio creazione log
			Intent intent = new Intent(this,IncHopAccTab.class);
			
			ClsLogItem log =  new ClsLogItem("","Inserimento o modifica valore","I",0L,utility.ConvertDouble(importoval),"");

			// The Change collection is created on first use so createCambio always has a target.
			if (this.choice.equals("CAMBIO")) 
			{
				//Creo l'importo cambio
				if (Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change == null)
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change = new ColChange();
				
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Change.createCambio(importoval);
				
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);

				Costanti.IsModi = true;
			}
			
			// Storing the bonus needs one of three things: freeFunction(4, amount) accepts it, the
			// value equals importoOld, or canSaveAuth is set.
			if (this.choice.equals("BONUS")) {
				
				// Function 4 = bonus authorization check
				if (Costanti.curLocale.freeFunction(4, importoval) || importoOld == importoval || Costanti.canSaveAuth)
				{
					// The one-time authorization flag is cleared as soon as it is used, so the
					// next differing bonus needs a new code.
					Costanti.canSaveAuth = false;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus = importoval;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				}
				else{
			         // In this case the bonus is not stored; the code screen gets function 4 and
			         // the amount, while this screen still closes below.
			         Intent in = new Intent(this, ActivityCodiceAutorizzazione.class);
			         in.putExtra("AUTH_VALUES_FUNZIONE", 4);
			         in.putExtra("AUTH_VALUES_IMPORTO", importoval);
			         startActivity(in);
				}

			}
			
			if (this.choice.equals("CASDIS")) {
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).DisplayCassetto = importoval;
				// CalcolaRefillDaSaldo runs after the display value is assigned, so it works from
				// the new figure.
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).CalcolaRefillDaSaldo();
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi = true;
			}
			
			if (this.choice.equals("HOPDIS")) {
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).DisplaySaldoHopper = importoval;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).CalcolaRefillDaSaldo();
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi = true;
				
			}
			
			if (this.choice.equals("REFSOC")) {
				if (this.TipoSpinner.equals("R"))
				{
					// Recuperato stores the amount negated: typing 50 with R selected saves -50.0.
					importoval = importoval * (-1);
				}
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta = importoval;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			}
			
			if (this.choice.equals("REFLOC")) {
				if (this.TipoSpinner.equals("R"))
				{
					importoval = importoval * (-1);
				}
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillLocale = importoval;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
			}
			
			if (this.choice.equals("REFPAG")) {
				if (this.TipoSpinner.equals("R"))
				{
					importoval = importoval * (-1);
				}
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillPagati = importoval;
				// The value is written both to the machine looked up again by code and to the
				// curApp reference taken in onCreate.
				curApp.RefillPagati = importoval;
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
				Costanti.IsModi = true;
			}
			
			if (this.choice.equals("UTILIZ")) {
				// UTILIZ stamps the deposit to the minute (12 digits); NUOVO below stamps to the
				// second (14 digits).
				String dateRules1 = "yyyyMMddHHmm";
				java.text.SimpleDateFormat formatter1 = new java.text.SimpleDateFormat(dateRules1);
				String dateAudit = formatter1.format(new java.util.Date());
				
				if (exist) {
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("U").Importo = importoval;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("U").Data = dateAudit;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);	
					Costanti.IsModi = true;
				}
				else{
					ClsAcconto acAdd = new ClsAcconto();
					acAdd.Tipo = "U";
					acAdd.Importo = importoval;
					acAdd.Data = dateAudit;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Add(acAdd);
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);	
					Costanti.IsModi = true;
				}
			}
			
			if (this.choice.equals("NUOVO")) {
				String dateRules1 = "yyyyMMddHHmmss";
				java.text.SimpleDateFormat formatter1 = new java.text.SimpleDateFormat(dateRules1);
				String dateAudit = formatter1.format(new java.util.Date());
				
				if (exist) {
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("N").Importo = importoval;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Item("N").Data = dateAudit;
					// exist is reset after the N deposit is updated.
					exist=false;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);	
					Costanti.IsModi = true;
				}
				else{
					ClsAcconto acAdd = new ClsAcconto();
					acAdd.Tipo = "N";
					acAdd.Importo = importoval;
					acAdd.Data = dateAudit;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.Add(acAdd);
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);	
					Costanti.IsModi = true;
				}
				
			}
			
			
			// Set on every save path, including branches that did not set it themselves;
			// cancelling skips it.
			Costanti.IsModi = true;
			this.finish();
		}		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the selected label rather than the position, so the E/R mapping follows the text
		// in ArTipo.
		if (spinnerTipo.getSelectedItem().toString().equals("Recuperato"))
			this.TipoSpinner = "R";
		else
			this.TipoSpinner = "E";
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
