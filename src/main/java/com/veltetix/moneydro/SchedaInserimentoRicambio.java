/*
 * Screen for recording one spare-part movement. The user fills in a date, origin, destination,
 * part code and quantity, picks load or unload, and saves. Origin, destination and part code can
 * each be filled from a barcode scan started through ZXing's IntentIntegrator. onClick records in
 * BarCodeType which field asked for the scan, and onActivityResult reads it back to decide where
 * the scanned text goes. The two "use" buttons instead copy the barcode of the place chosen in the
 * spinner, whose index the selection listener keeps in position.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.veltetix.data.apparecchi.ClsRicambio;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SchedaInserimentoRicambio extends Activity implements View.OnClickListener {
	
	private EditText Data;
	private EditText Provenienza;
	private EditText Destinazione;
	private EditText Ricambio;
	private EditText Quantita;
	private ImageView ImageProvenienza;
	private ImageView ImageDestinazione;
	private ImageView ImageRicambio;
	private Button usaDestinazione;
	private Button usaProvenienza;
	private Button Salva;
	private Button Annulla;
	private Button Piu;
	private Button Meno;
	/**
	 * Which field the next scan result fills: 0 the part code, 1 the destination, 2 the origin. It
	 * is set just before initiateScan and read in onActivityResult.
	 */
	private int BarCodeType=0;
	private RadioGroup Tipo;
	private RadioButton Carico;
	private RadioButton Scarico;
	private Spinner spinnerLocale;
	private SimpleAdapter adapter;
	private ArrayList<ItemWithId> locItem = new ArrayList<ItemWithId>();
	/**
	 * Index of the spinner row last selected. It is reset to 0 when nothing is selected, and
	 * getBarCode treats 0 as no place chosen.
	 */
	private int position=0;
	/**
	 * These key names match the keys put into each row map in onCreate, so the SimpleAdapter binds
	 * name, address and icon to the three views in to, in the same order.
	 */
	final String[] from = new String[] {"Nome","Indirizzo","image"};
	final int[] to = new int[] {R.id.titleLoc,R.id.subtitleLoc,R.id.imageLoc};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_inserimento_ricambio);
        Data=(EditText)findViewById(R.id.EditDataRicambio);
        Provenienza=(EditText)findViewById(R.id.EditProvenienzaRicambio);
        Destinazione=(EditText)findViewById(R.id.EditDestinazioneRicambio);
        Ricambio=(EditText)findViewById(R.id.EditRicambioRicambio);
        Quantita=(EditText)findViewById(R.id.EditQuantitaRicambio);
        spinnerLocale=(Spinner)findViewById(R.id.spinnerSceltaLocaleRic);
        usaDestinazione=(Button)findViewById(R.id.ButtonUtilizzaDestinazione);
        usaProvenienza=(Button)findViewById(R.id.ButtonUtilizzaProvenienza);
        Annulla=(Button)findViewById(R.id.ButtonAnnullaRicambio);
        Salva=(Button)findViewById(R.id.ButtonSalvaRicambio);
        Piu=(Button)findViewById(R.id.ButtonPiu);
        Meno=(Button)findViewById(R.id.ButtonMeno);
        ImageProvenienza=(ImageView)findViewById(R.id.ButtonProvenienza);
        ImageDestinazione=(ImageView)findViewById(R.id.ButtonDestinazione);
        ImageRicambio=(ImageView)findViewById(R.id.ButtonRicambio);
        
        Tipo=(RadioGroup)findViewById(R.id.RadioGroupRicambio);
        // A new entry starts as a load, so the movement type switch on save finds a checked
        // button.
        Tipo.check(R.id.RadioStatoCarico);
        Carico=(RadioButton)findViewById(R.id.RadioStatoCarico);
        Scarico=(RadioButton)findViewById(R.id.RadioStatoScarico);
        
        //per lo spinner
        locItem=GetLists.GetLocaliListForSpinnerRicambi();
		ArrayList<HashMap<String, Object>> dati;		
		dati=new ArrayList<HashMap<String,Object>>();
				
		// Each ItemWithId becomes a map in the shape SimpleAdapter needs. List order is kept, so a
		// spinner position refers to the same entry as that index in locItem.
		for (int i=0;i<locItem.size();i++)
        {
        	ItemWithId temp=locItem.get(i);
        	HashMap<String, Object> m=new HashMap<String, Object>();
        	m.put("Nome", temp.getTitle());
        	m.put("Indirizzo", temp.getSubtitle());
        	m.put("image", temp.getIcon());
        	dati.add(m);
        }
		
		adapter= new SimpleAdapter(this.getApplicationContext(), dati, R.layout.lista_locali_item,from, to);
        spinnerLocale.setAdapter(adapter);
        spinnerLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position1, long arg3) {
				SchedaInserimentoRicambio.this.position=position1;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				SchedaInserimentoRicambio.this.position=0;
				
			}
		});
        // The date is prefilled with today in dd/MM/yyyy form. It is then saved as the typed text,
        // without parsing.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
        Data.setText(sdf.format(new Date()));
        Quantita.setText("1");
        usaDestinazione.setOnClickListener(this);
        usaProvenienza.setOnClickListener(this);
        ImageProvenienza.setOnClickListener(this);
        ImageDestinazione.setOnClickListener(this);
        ImageRicambio.setOnClickListener(this);
        Annulla.setOnClickListener(this);
        Salva.setOnClickListener(this);
        Piu.setOnClickListener(this);
        Meno.setOnClickListener(this);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scheda_inserimento_ricambio, menu);
        return true;
    }

	@Override
	public void onClick(View v) 
	{
		// Built on every click, although only the three scan cases use it.
		IntentIntegrator integrator = new IntentIntegrator(SchedaInserimentoRicambio.this);
		switch (v.getId()) 
		{
			case R.id.ButtonUtilizzaDestinazione:
				// Copies the barcode of the place chosen in the spinner. With the first row, or
				// with no selection, getBarCode returns an empty string, which clears the field.
				Destinazione.setText(getBarCode());
				break;
			case R.id.ButtonAnnullaRicambio:
				finish();
				break;
			case R.id.ButtonDestinazione:
				BarCodeType = 1;
				integrator.initiateScan();
				break;
			case R.id.ButtonMeno:
				// Text that is not a whole number leaves the quantity as it is. The decrement is
				// skipped only when the value is exactly 1.
				int     QquaMeno1;
				try { QquaMeno1 = Integer.parseInt(Quantita.getText().toString()); }
				catch (NumberFormatException e) { break; }
				if (QquaMeno1!=1)
				Quantita.setText(String.valueOf(QquaMeno1-1));
				break;
			case R.id.ButtonPiu:
				int     QquaPiu1;
				try { QquaPiu1 = Integer.parseInt(Quantita.getText().toString()); }
				catch (NumberFormatException e) { break; }
				// Unlike the minus button, nothing stops the increase; for example, 3 becomes 4.
				Quantita.setText(String.valueOf(QquaPiu1+1));
				break;
			case R.id.ButtonProvenienza:
				BarCodeType = 2;
				integrator.initiateScan();
				break;
			case R.id.ButtonRicambio:
				BarCodeType = 0;
				integrator.initiateScan();
				break;
			case R.id.ButtonSalvaRicambio:
				// CheckEdit passes only when the part code is set and at least one of origin or
				// destination is set.
				if (CheckEdit())
				{
					ClsRicambio tempRic=new ClsRicambio();
					tempRic.CodiceDestinazione=Destinazione.getText().toString();
					tempRic.CodiceProvenienza=Provenienza.getText().toString();
					tempRic.CodiceRicambio=Ricambio.getText().toString();
					tempRic.DataOra=Data.getText().toString();
					// The quantity text is turned into a double by utility.getDouble before it is
					// stored.
					tempRic.Quantita=utility.getDouble(Quantita.getText().toString());
					// If neither radio button is checked, no case matches and TipoMovimento is not
					// set here.
					switch(Tipo.getCheckedRadioButtonId())
					{
						case R.id.RadioStatoCarico:
							tempRic.TipoMovimento="Carico";
							break;
						case R.id.RadioStatoScarico:
							tempRic.TipoMovimento="Scarico";
							break;			
					}
					if (tempRic.CodiceRicambio.equals(""))
					{
						AlertDialog PopUp=new AlertDialog.Builder(SchedaInserimentoRicambio.this).create();
						PopUp.setTitle("Attenzione...");
						PopUp.setMessage("Codice Ricambio non inserito");
						PopUp.show();
					}
					else
					{
						// The entry is added to the shared collection before saving. If
						// SaveColRicambi returns false, the screen stays open, and nothing here
						// removes the added entry.
						Costanti.Ricambi.Add(tempRic);
						if (SaveFiles.SaveColRicambi())
							finish();
					}
				}
				else
				{
					AlertDialog PopUp=new AlertDialog.Builder(SchedaInserimentoRicambio.this).create();
					PopUp.setMessage("Uno o piu' campi non inseriti");
					PopUp.show();
				}
				break;
			case R.id.ButtonUtilizzaProvenienza:
				Provenienza.setText(getBarCode());
				break;
		}
		
	}

    boolean CheckEdit()
	{
		// Worked cases: origin empty, destination "D1", part "R5" gives true; origin "A",
		// destination empty, part empty gives false; origin and destination both empty gives false
		// whatever the part code.
		return (!Provenienza.getText().toString().equals("") || !Destinazione.getText().toString().equals("")) && !Ricambio.getText().toString().equals("");
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	    
	    // Only on API levels below 5 is the back key sent to onBackPressed by hand, and only on
	    // its first press, not on repeats. On every level the event still goes on to the
	    // superclass.
	    if(Build.VERSION.SDK_INT < 5) 
	    {
	    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            this.onBackPressed();
		    }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// The scanner's reply arrives here. BarCodeType still holds the value set when that scan
		// started, so the text goes to the field that asked for it.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			AlertDialog PopUp=new AlertDialog.Builder(SchedaInserimentoRicambio.this).create();
			PopUp.setTitle("RISULTATO QRCODE");
			Log.i("EXAMPLECORP", "Ritornato il risultato! " + scanResult.getContents());
			String Result= scanResult.getContents();
			// A null or empty result shows a message and leaves every field unchanged.
			if (Result==null || Result.equals(""))
			{
				PopUp.setMessage("Nessun risultato");
				PopUp.show();
			}
			else
			{
				// A BarCodeType other than 0, 1 or 2 would fill no field.
				switch(BarCodeType)
				{
				case 0:
					Ricambio.setText(Result);
					break;
				case 1:
					Destinazione.setText(Result);
					break;
				case 2:
					Provenienza.setText(Result);
					break;
				}
			}
	}
	/**
	 * Spinner row 0 counts as no place: position 0 returns an empty string without a lookup. For
	 * other rows the place is fetched from Costanti.listaLocali by the same index the spinner
	 * reported, and a null lookup also gives an empty string.
	 */
	private String getBarCode()
	{
		if (position>0)
		{
			ClsLocaliListItem temp=Costanti.listaLocali.getLocalePosition(position);
			if (temp!=null)
				return temp.GetBarCode();
			else
				return "";
		}
		else
			return "";
	}
}
