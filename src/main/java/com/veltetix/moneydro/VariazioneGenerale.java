/*
 * Lets the user enter a refill amount for the current apparatus,
 * Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode), and mark it as made or recovered. The
 * amount is for the company when the intent extra ending in ".TIPOVAR" is 1, and for the locale
 * when it is 2. Saving stores the signed amount in that apparatus, calls its SetOn and sets
 * Costanti.IsModi. Saving, cancelling and back all open IncHopAccTab with the ".CAT" extra set to
 * 2 and close this screen.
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

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class VariazioneGenerale extends Activity implements View.OnClickListener {

	private TextView Titolo;
	private EditText Importo;
	private Spinner Tipo;
	private Button Annulla;
	private Button Salva;
	
	private ClsApparecchio curApparechio;
	
	private String ImportoRefill = "";
	/**
	 * Which refill is edited: 1 for the company, 2 for the locale. With no extras it stays 0; then
	 * the title is not changed, the amount starts empty, and saving stores no amount but still
	 * sets IsModi.
	 */
	private int Type = 0;
	/**
	 * Spinner position: 0 for "Effettuato", 1 for "Recuperato"; it is turned into
	 * moltiplicatoreRefill on save.
	 */
	private int TipoOperazione = 0;
	private int moltiplicatoreRefill = 1;
	
	private final String[] SpinnerTipoItem =
		{
			"Effettuato",
			"Recuperato"
		};
	
	private final String TestoSocieta = "Inserire il valore della variazione della societa' e specificare se effettuata o recuperata";
	private final String TestoLocale  = "Inserire il valore della variazione del locale e specificare se effettuata o recuperata";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.variazione_generale);
		
		
		Titolo = (TextView) findViewById(R.id.TitoloVariazioneGenerale);
		Importo = (EditText) findViewById(R.id.EditImportoVariazione);
		Tipo = (Spinner) findViewById(R.id.SpinnerTipoVariazione);
		Annulla = (Button) findViewById(R.id.ButtonAnnullaVariazione);
		Salva = (Button) findViewById(R.id.ButtonSalvaVariazione);
		
		curApparechio = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		
		Tipo.setAdapter(new ArrayAdapter(this, R.layout.spinneritem, R.id.spinnerText, SpinnerTipoItem));
		Tipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TipoOperazione = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				TipoOperazione = 0;
			}
		});
		
		Bundle bdl = this.getIntent().getExtras();
		
		if (bdl != null) {
			Type = bdl.getInt(this.getPackageName() + ".TIPOVAR");
		}	
		
		switch(Type)
		{
			case 1:
				Titolo.setText (TestoSocieta);
				// The field starts with the stored value, turned into text by
				// utility.ConvertDouble.
				ImportoRefill = utility.ConvertDouble(curApparechio.RefillSocieta);
				break;
			case 2 :
				Titolo.setText (TestoLocale);
				ImportoRefill = utility.ConvertDouble(curApparechio.RefillLocale);
				break;
		}
		
		Importo.setText(ImportoRefill);
		// Tapping the field clears it, so the user types a new amount instead of editing the old
		// one.
		Importo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Importo.setText("");				
			}
		});
		Salva.setOnClickListener(this);
		Annulla.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.variazione_generale, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent i = new Intent (v.getContext(), IncHopAccTab.class);
		i.putExtra(v.getContext().getPackageName() + ".CAT", 2);
		switch (v.getId()) {
		case R.id.ButtonSalvaVariazione :
			
			// Any position other than 1 gives a positive sign.
			switch (TipoOperazione)
			{
				case 0 :
					moltiplicatoreRefill = 1;
					break;
				case 1:
					moltiplicatoreRefill = -1;
					break;
				default:
					moltiplicatoreRefill = 1;
			}
				
			// The entered text is turned into a number by utility.getDouble, and the chosen sign
			// is applied below.
			double imp = utility.getDouble(Importo.getText().toString());
			switch (Type)
			{
				case 1 :
					// For example, 20 entered as "Recuperato" stores -20. The locale branch
					// applies the same sign.
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta = ((double) moltiplicatoreRefill) * (double) imp;
					ClsChange NewCH = new ClsChange();
					NewCH.Importo = imp;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(Costanti.mainContext);
					break;
				case 2 :
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillLocale = ((double) moltiplicatoreRefill) * (double) imp;
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(Costanti.mainContext);
					break;
			}
			// Set after either branch, and also when Type matches neither.
			Costanti.IsModi = true;
			startActivity(i);
			finish();
			break;
			
		case R.id.ButtonAnnullaVariazione :
			startActivity(i);
			finish();
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; IncHopAccTab is then opened with the same
		// ".CAT" extra the buttons send.
		super.onBackPressed();
		Intent i = new Intent (this, IncHopAccTab.class);
		i.putExtra(this.getPackageName() + ".CAT", 2);
		startActivity(i);
		finish();
	}
}
