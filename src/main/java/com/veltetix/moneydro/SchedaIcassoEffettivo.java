/*
 * Lets the user edit the shortfall (scarto) for the current device of the current locale, and
 * optionally turn it into a bonus. Typing an actual take recalculates the scarto shown on screen.
 * Salva, Assorbi and Ribalta each first check whether the amount is allowed without authorization.
 * If it is not, they open ActivityCodiceAutorizzazione and record the chosen operation in
 * operazioneScelta, and onResume finishes that operation once Costanti.canSaveAuth has been
 * granted. Annulla and the back key put back the bonus the device had when the screen opened.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;

import java.util.ArrayList;

public class SchedaIcassoEffettivo extends Activity implements View.OnClickListener{
	private EditText Effettivo;
	private EditText Scarto;
	private ClsApparecchio curApparecchio;
	private EditText Teorico;
	private TextView ScartoTitle;
	
	private Button Salva;
	private Button Annulla;
	private Button Assorbi;
	private  Button Ribalta;
	private TextView title;
	/**
	 * Scarto as shown when the screen opened; saving this same value skips the authorization
	 * check.
	 */
	double importOld;
	/**
	 * Unrounded bonus from the last Assorbi or Ribalta press, kept so onResume can apply it after
	 * authorization.
	 */
	double Bonus;
	private double bonusOld;
	private double bonusIniziale;
	/**
	 * 0 for Salva, 1 for Assorbi, 2 for Ribalta; onResume reads it to know which operation to
	 * complete.
	 */
	int operazioneScelta;
	private ArrayList<ItemList> causaliItems;
	private ArrayAdapter<String> causaliAdapter;
	private Spinner Causale;
	private String idCausale;
	private boolean isScarto;
	/**
	 * Spinner position of the chosen causale; saveScarto uses it as an index into causaliItems.
	 */
	private int causaleIdPosition;
	private int causaliSpinnerSize=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_incasso_effettivo);
		
		title = (TextView) findViewById(R.id.TitoloSchedaIncassoEffettivo);
		title.setText("Incasso Effettivo");
		ScartoTitle = (TextView) findViewById(R.id.TestoStaticoIncScarto);
		isScarto=false;
		ScartoTitle.setText("Scarto");
		
		Teorico 	= (EditText) findViewById(R.id.EditStaticoIncTeorico);
		Effettivo 	= (EditText) findViewById(R.id.EditIncassoEffettivo);
		Scarto 	= (EditText) findViewById(R.id.EditIncassoScarto);
		
		Salva = (Button) findViewById(R.id.ButtonSalvaIncasso);
		Annulla = (Button) findViewById(R.id.ButtonAnnullaIncasso);
		Assorbi 		= (Button) findViewById(R.id.ButtonAssorbi);
		Ribalta 		= (Button) findViewById(R.id.ButtonRibalta);
		Causale			= (Spinner) findViewById(R.id.SpinnerIncassoCausale);
		
		// The titles are added in the same order as causaliItems, so a spinner position indexes
		// both lists.
		causaliItems	=	GetLists.getCausaleByTipo("SCA");
		ArrayList<String> causaliList = new ArrayList<String>();
		for (int i=0;i<causaliItems.size();i++)
			causaliList.add(causaliItems.get(i).getTitle());
		causaliAdapter = new ArrayAdapter<String>(this,R.layout.spinneritem,R.id.spinnerText,causaliList);
		causaliSpinnerSize=causaliList.size();
		Causale.setAdapter(causaliAdapter);
		ClsApparecchio curApp=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);	
		
		if(causaliItems.size()>0)
		{
			// "0" means the device has no stored causale, so the spinner keeps its default
			// selection; a position beyond the list is ignored.
			idCausale 	= curApp.getIdScarto();
			if(!idCausale.equals("0"))
			{
				int pos=Costanti.causali.GetPositionForSpinner(idCausale, "SCA");
				if (pos<causaliSpinnerSize)
					Causale.setSelection(pos);
			}
		}
		Causale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				causaleIdPosition=position;
				
			}

			public void onNothingSelected(AdapterView<?> parent) {
				causaleIdPosition=0;
				
			}
		});
		
				
		Salva.setOnClickListener(this);
		Annulla.setOnClickListener(this);	
		curApparecchio 	= Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		Assorbi.setOnClickListener(this);
		Ribalta.setOnClickListener(this);
		Teorico.setText(utility.ConvertDouble(curApparecchio.IncassoConScarto));
		Effettivo.setHint(utility.ConvertDouble(curApparecchio.Incasso()));
		Scarto.setText(utility.ConvertDouble(curApparecchio.Scarto));
		// Parsed back from the displayed text, so the comparison in Salva uses the same formatting
		// as the field.
		importOld=utility.getDouble(Scarto.getText().toString());
		bonusIniziale=curApparecchio.Bonus;
		Effettivo.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) { } 
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			// The scarto follows each keystroke, e.g. IncassoConScarto 100 and 92.50 typed gives a
			// scarto of 7.50.
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{ 
				double eff=utility.getDouble(s.toString());
				double sc=curApparecchio.IncassoConScarto-eff;
				Scarto.setText(utility.ConvertDouble(sc));
				
			}
		});
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_icasso_effettivo, menu);
		return true;
	}
	public void onClick(View v) {
		// Refreshed at the start of every click. The Bonus!=bonusOld checks
		// compare against it.
		bonusOld=curApparecchio.Bonus;
		// Keeps only the number in the device code by removing every "A", e.g. "A12" becomes 12.
		Costanti.authAppSelected=Integer.parseInt(Costanti.curAppCode.replaceAll("A", ""));
		double sc;
		ClsApparecchio currApp;
		switch(v.getId()){
		case R.id.ButtonSalvaIncasso:
			operazioneScelta=0;
			sc=utility.getDouble(Scarto.getText().toString());
			// Saves directly when freeFunction(3) accepts the amount, when an earlier
			// authorization set canSaveAuth, or when the scarto is unchanged; otherwise the save
			// is finished in onResume after authorization.
			if(Costanti.curLocale.freeFunction(3, sc)||Costanti.canSaveAuth||sc==importOld )
			{
				Costanti.canSaveAuth=false;
				saveScarto();
			}
			else
			{
				Intent intentApp = new Intent(this, ActivityCodiceAutorizzazione.class);
				intentApp.putExtra("AUTH_VALUES_FUNZIONE",3);
				intentApp.putExtra("AUTH_VALUES_IMPORTO", sc);
				startActivity(intentApp);
			}	
			break;
		case R.id.ButtonAnnullaIncasso:
			annullaBonus();
			finish();
			break;
		case R.id.ButtonAssorbi:
			Bonus=0.00;
			operazioneScelta=1;
			sc=utility.getDouble(Scarto.getText().toString());
			currApp=curApparecchio;
			// The bonus is the PercDivisione share of the scarto, and stays 0 when
			// PercLocaleSuNetto is nolNO; e.g. scarto 20 and PercDivisione 40 give 8.00.
			if (currApp.PercLocaleSuNetto!=ndEnumCls.nolPercentualeSulNettoEnum.nolNO)
				Bonus=sc*(curApparecchio.PercDivisione/100.0);
			// Authorization is asked only when freeFunction(4) rejects the rounded bonus, it
			// differs from the current bonus and no authorization is pending; otherwise the bonus
			// is stored rounded on both curApparecchio and the locale's item.
			if (!Costanti.curLocale.freeFunction(4, utility.roundTwoDecimals(Bonus))&&utility.roundTwoDecimals(Bonus)!=bonusOld&&!Costanti.canSaveAuth)
			{
				Intent intentApp = new Intent(this, ActivityCodiceAutorizzazione.class);
				intentApp.putExtra("AUTH_VALUES_FUNZIONE",4);
				intentApp.putExtra("AUTH_VALUES_IMPORTO", Bonus);
				startActivity(intentApp);
			}
			else
			{
				Costanti.canSaveAuth=false;
				curApparecchio.Bonus=utility.roundTwoDecimals(Bonus);
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus=curApparecchio.Bonus;	
				utility.GetAlert(this, "", "Applicato Bonus Negativo di  "+utility.ConvertDoubleGraph(curApparecchio.Bonus));
			}
			
			break;
		case R.id.ButtonRibalta:
			Bonus=0.00;
			operazioneScelta=2;
			sc=utility.getDouble(Scarto.getText().toString());
			currApp=curApparecchio;
			if (currApp.PercLocaleSuNetto!=ndEnumCls.nolPercentualeSulNettoEnum.nolNO)
				Bonus=sc*(1-curApparecchio.PercDivisione/100.0);				
			if (!Costanti.curLocale.freeFunction(4, utility.roundTwoDecimals(Bonus))&&utility.roundTwoDecimals(Bonus*-1)!=bonusOld&&!Costanti.canSaveAuth)
			{
				Intent intentApp = new Intent(this, ActivityCodiceAutorizzazione.class);
				intentApp.putExtra("AUTH_VALUES_FUNZIONE",4);
				intentApp.putExtra("AUTH_VALUES_IMPORTO", Bonus*-1);
				startActivity(intentApp);
			}
			
			else
			{
				Costanti.canSaveAuth=false;
				curApparecchio.Bonus=utility.roundTwoDecimals(Bonus*-1);
				Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus=curApparecchio.Bonus;	
				utility.GetAlert(this, "", "Applicato bonus Negativo  di  "+utility.ConvertDoubleGraph(curApparecchio.Bonus));
				
			}
		
			break;
	}
	}
	protected void onResume()
	{
		super.onResume();
		// Runs the pending operation only after returning from the authorization screen with
		// permission, then clears both flags so a later resume does not repeat it.
		if(Costanti.resumedByAuth){
			if(Costanti.canSaveAuth)
			{
				switch (operazioneScelta) {
				case 0:
					saveScarto();
					break;
				case 1:
					// These branches write only the locale's item and show no alert.
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus=utility.roundTwoDecimals(Bonus);
					break;
				case 2:
					Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus=utility.roundTwoDecimals(Bonus*-1);
					break;
				
				}
				Costanti.canSaveAuth=false;
		}
			Costanti.resumedByAuth =false;
	}
	}
	public void onBackPressed()
	{	
		
		// Behaves like Annulla, dropping any bonus applied during this visit.
		annullaBonus();
		finish();
	}
	
	/**
	 * Puts back the bonus captured when the screen was opened.
	 */
	private void annullaBonus(){
		Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Bonus=bonusIniziale;
	}
	private void saveScarto(){
		// Stays "0" when there are no causali to choose from.
		idCausale="0";
		
		if(causaliItems.size()>0)
			idCausale 	= Costanti.causali.Item(causaliItems.get(causaleIdPosition).getSubtitle()).idCausale;
		double sc=utility.getDouble(Scarto.getText().toString());
		ClsApparecchio currApp=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Scarto=sc;
		Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).setIdScarto(idCausale);
		// SetOn is called after the scarto and causale are set on the item, and IsModi marks the
		// locale as changed.
		Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(this);
		Costanti.IsModi=true;
		new ClsLogItem(currApp.Etichetta(), "Inserimento o modifica Scarto", "I",0L,utility.ConvertDouble(sc),""); 
		// Closes the screen, including when the save was completed from onResume.
		finish();
	}
}
