/*
 * Records a hopper counter reading for Costanti.curApparecchio. The intent extra named after the
 * package plus ".VALUE" becomes the counter type and sets the default price. Salva builds a
 * ClsContatore from the type, price and amount, stamps the device's DataIncasso with the current
 * date and adds the counter to ContatoriHopper. Annulla and back close the screen without changing
 * anything.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class SchedaInserimentoHopper extends Activity implements View.OnClickListener {

	private EditText Importo;
	private EditText prezzo;
	private Button ButtonSalva;
	private Button ButtonAnnulla;
	private TextView Titolo;
	private ClsSpostamento curSpostamento;
	private  String Key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_hopper);
		Key="";
		Titolo= (TextView) findViewById(R.id.TitoloSchedaHopper);
		Importo=(EditText) findViewById(R.id.EditHopperImporto);
		prezzo=(EditText) findViewById(R.id.EditHopperPrezzo);
		ButtonSalva=(Button) findViewById(R.id.ButtonSalvaHopper);
		ButtonAnnulla=(Button) findViewById(R.id.ButtonAnnullaHopper);
		curSpostamento=new ClsSpostamento();
		Bundle extras = getIntent().getExtras(); 
		Titolo.setText("Inserimento Hopper");
		if(extras!=null)
		Key = extras.getString(getPackageName()+".VALUE");
		// The price is preset from the key's text after its first two characters: "1" gives 1.00,
		// anything else 2.00.
		if(Key!="")
		{
			if(Key.substring(2).equals("1"))	
				prezzo.setText("1.00");
			else
				prezzo.setText("2.00");
		}
		ButtonSalva.setOnClickListener(this);
		ButtonAnnulla.setOnClickListener(this);
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_inserimento_hopper, menu);
		return true;
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ButtonSalvaHopper:
			// cnNew holds the amount typed by the user, and Tipo holds the key received with the
			// intent.
			ClsContatore hopper=new ClsContatore();
			hopper.Tipo=Key;
			hopper.Prezzo=utility.getDouble(prezzo.getText().toString());
			hopper.cnNew=utility.getDouble(Importo.getText().toString());
			// The device's collection date changes only on save; cancelling leaves the device
			// untouched.
			Costanti.curApparecchio.DataIncasso=utility.GetCurrentDate();
			Costanti.curApparecchio.ContatoriHopper.Add(hopper);
			finish();
			break;
		case R.id.ButtonAnnullaHopper:
			finish();
			break;
		
		}
		
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

}
