/*
 * Creates a ClsMovimentazione of the type passed in the ".TIPOMOV" extra ("V", "P", "U" or "S").
 * The user picks a location and a causale from spinners and enters a date, amount, description and
 * reference. onCreate fills the location spinner from GetLists, fills the causale spinner with the
 * causali of that type, and applies a pending Costanti.movTemporanea once. On save, the record is
 * added to Costanti.movimentazioni, the cash balance is updated and the collection is written with
 * SaveFiles. If writing fails, the same object is kept in movNonSalvata, so a retry updates it
 * instead of adding another. Cancel returns to ListaMovimenti with the same type.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;
import com.veltetix.model.ItemWithId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class InsertMovimentazione extends Activity implements View.OnClickListener {
	
	private String TipoMovimento;
	/**
	 * Index into LocItem and the location spinner that is selected at start; it stays 0 unless a
	 * pending movement matches a location id.
	 */
	private int posizioneLocale;
	/**
	 * Index into item, kept in step with the causale spinner by its listener and used at save time
	 * to look up the causale.
	 */
	private int PosizioneCausale;
	private ArrayList<ItemList> item;
	private EditText EditData;
	private  Calendar myCalendar;
	private DatePickerDialog.OnDateSetListener date;
	private ArrayList<ItemWithId> LocItem = new ArrayList<ItemWithId>();
	private SimpleAdapter adapter;
	private Spinner spinnerLocali;
	private Spinner spinnerCausali;
	private EditText EditDerscrizione;
	private EditText EditImporto;
	private EditText EditRif;
	private Button Salva;
	private Button Cancella;
	/**
	 * Holds a movement whose save failed, so the next Salva reuses it, keeping its Progressivo
	 * without adding it to the list a second time.
	 */
	private ClsMovimentazione movNonSalvata;
	private ArrayList<String> TestoCausali;
	private ArrayAdapter<String>  SpinnerCausaliAdapter;
	
	// Chiavi lette per ogni riga della lista e relative viste di destinazione
	private ArrayList<HashMap<String, Object>> data;
	final String[] from = new String[] {
			"Nome", "Indirizzo", "image"
	};
	final int[] to = new int[] { 
			R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_movimentazione);
		
		// prendiamo il tipo di movimentazione dall'intent
		TipoMovimento = "";
		// TipoMovimento starts empty so the comparisons below have a value when no extras arrive;
		// an empty or unknown type matches none of them and leaves item empty.
		if (getIntent().getExtras() != null)
		{
			TipoMovimento = getIntent().getExtras().getString(getPackageName() + ".TIPOMOV");
		}
		
		// otteniamo i riferimenti alla data
		myCalendar = Calendar.getInstance();
		// DatePicker months are 0-based like Calendar.MONTH, so the values are stored directly;
		// for example, March arrives as 2.
		date = new DatePickerDialog.OnDateSetListener() {
			 @Override
			 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				  myCalendar.set(Calendar.YEAR, year);
				  myCalendar.set(Calendar.MONTH, monthOfYear);
				  myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				  updateLabel();
			 }
			 
		};
		
		// leggiamo la lista dei locali
		LocItem = GetLists.GetLocaliListForSpinnerMov();
		ItemWithId it;
		HashMap<String, Object> map;
		data = new ArrayList<HashMap<String, Object>>();

		// Rows are added in LocItem order, so spinner position i is LocItem.get(i); Salva relies
		// on this to read the location id.
		for (int i = 0; i < LocItem.size(); i++)
		{
			it = LocItem.get(i);
			map = new HashMap<String, Object>();
			map.put("Nome", it.getTitle());
			map.put("Indirizzo", it.getSubtitle());
			map.put("image", it.getIcon());
			data.add(map);
		}
		

		// from and to pair each map key with a view of lista_locali_item by position: Nome goes to
		// titleLoc, Indirizzo to subtitleLoc and image to imageLoc.
		adapter = new SimpleAdapter(getApplicationContext(), 
				data, R.layout.lista_locali_item, from, to);
		
		
		// Add ui components
		spinnerLocali = (Spinner) findViewById(R.id.spinnerSceltaLocaleMov);
		EditDerscrizione = (EditText) findViewById(R.id.editDescrizioneMov);
		TextView TestoStatico3 = (TextView) findViewById(R.id.TestoStaticoMov3);
		spinnerCausali = (Spinner) findViewById(R.id.spinnerSceltaBancamov);
		item = new ArrayList<ItemList>();
		
		// Each type sets the label of the third field and loads the causali of that type: V and P
		// label it as bank and cash, while U and S both use Causale.
		if (TipoMovimento.equals("V"))
		{
			TestoStatico3.setText("Banca:");
			item = GetLists.getCausaleByTipo("V");
		}
		if (TipoMovimento.equals("P"))
		{
			TestoStatico3.setText("Cassa:");
			item = GetLists.getCausaleByTipo("P");
		}
		if (TipoMovimento.equals("U"))
		{
			TestoStatico3.setText("Causale:");
			
			item = GetLists.getCausaleByTipo("U");
		}
		if (TipoMovimento.equals("S"))
		{
			TestoStatico3.setText("Causale:");
			item = GetLists.getCausaleByTipo("S");
		}	
		
		TestoCausali = new ArrayList<String>();
		
		// The spinner shows only titles; the matching subtitle is the key looked up in
		// Costanti.causali when saving.
		for(int j = 0; j < item.size(); j++)
			TestoCausali.add(item.get(j).getTitle());
		
		SpinnerCausaliAdapter = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, TestoCausali);
		spinnerCausali.setAdapter(SpinnerCausaliAdapter);
		spinnerCausali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PosizioneCausale = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				PosizioneCausale = 0;
			}
			
		});
		
		EditImporto = (EditText) findViewById(R.id.editImportoMov);
		EditRif = (EditText) findViewById(R.id.editRifMov);
		EditData = (EditText) findViewById(R.id.EditDataMov); 
		// leggo la movimentazione temporanea se esiste
		if (Costanti.movTemporanea != null) {
			// Only description, amount and location are restored; date, reference and causale keep
			// their defaults.
			EditDerscrizione.setText(Costanti.movTemporanea.Descrizione);
			EditImporto.setText(utility.ConvertDouble(Costanti.movTemporanea.Importo));
			// If no location has the pending id, the first one is selected.
			posizioneLocale = 0;
			for (int j = 0; j < LocItem.size(); j++) {
				if (LocItem.get(j).getId() == Costanti.movTemporanea.IdLocale) {
					posizioneLocale = j;
					break;
				}
			}
			// Cleared so the pending movement is applied only once.
			Costanti.movTemporanea = null;
		}
		
		Salva = (Button)findViewById(R.id.ButtonSalvaMov);
		Cancella = (Button)findViewById(R.id.ButtonAnnullaMov);
		spinnerLocali.setAdapter(adapter);
		// Selections are applied once both spinners have their adapters attached.
		spinnerLocali.setSelection(posizioneLocale);
		spinnerCausali.setSelection(PosizioneCausale);
		// imposto la data attuale
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy");
		// The date field is pre-filled with today, and myCalendar also starts at now, so the
		// picker first opens on today.
		String datastr = s.format(new Date());
		EditData.setText(datastr);
		
		Salva.setOnClickListener(this);
		Cancella.setOnClickListener(this);
		EditData.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.insert_movimentazione, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	//gestiamo i click
	public void onClick(View View) {
		switch (View.getId()) {
		
		case R.id.EditDataMov:
			// The picker opens on the last date chosen, which is held in myCalendar.
			new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
			
		case R.id.ButtonAnnullaMov:
			Intent i = new Intent(this, ListaMovimenti.class);
			// Passes the same type back under the same extra key that onCreate reads.
			i.putExtra(this.getPackageName() + ".TIPOMOV", TipoMovimento);
			startActivity(i);
			finish();
			break;
			
		case R.id.ButtonSalvaMov:
			
			// Facciamo i controlli su data e importo
			if (IsComplete())
			{
			ClsMovimentazione mov = (movNonSalvata != null) ? movNonSalvata : new ClsMovimentazione();
			long IdBanca = 0;
			// IdBanca stays 0 unless the type has causali, the selected causale's subtitle is a
			// key in Costanti.causali, and its idCausale is not empty; in that case idCausale is
			// parsed, so "12" gives 12.
			if (item.size() > 0)
				if (Costanti.causali.Exist((item.get(this.PosizioneCausale).getSubtitle())))
					if (!(Costanti.causali.Item((item.get(this.PosizioneCausale).getSubtitle())).idCausale.equals("")))
						IdBanca = Long.parseLong(Costanti.causali.Item((item.get(this.PosizioneCausale).getSubtitle())).idCausale);
			// The date, shown as dd/MM/yyyy whether typed or picked, is converted by
			// utility.ConvertDataForFile before storing.
			String Data = utility.ConvertDataForFile(EditData.getText().toString(), "dd/MM/yyyy");
			String Descrizione = EditDerscrizione.getText().toString();
			// The location spinner position indexes LocItem directly, following the order built in
			// onCreate.
			long IdLocale = LocItem.get(spinnerLocali.getSelectedItemPosition()).getId();
			Double Importo = utility.getDouble(EditImporto.getText().toString());
			String Rif = EditRif.getText().toString();
			String Tipo = TipoMovimento;
			mov.IdCausale = IdBanca;
			mov.Data = Data;
			mov.Descrizione = Descrizione;
			mov.IdLocale = IdLocale;
			mov.Importo = Importo;
			// A number is taken from GetNextProgressivo only for a new record, so a retry after a
			// failed save keeps the first number.
			if (movNonSalvata == null)
				mov.Progressivo = Costanti.LocalSetting.GetNextProgressivo(this);
			mov.Riferimento = Rif;
			mov.Tipo = Tipo;
			mov.bDeleted = false;
			
			// Added only when new; a retried record is already in the collection.
			if (movNonSalvata == null)
				Costanti.movimentazioni.Add(mov);
			
			// The balance is updated before the collection is written to file.
			utility.AggiornaSaldoCassa();
			boolean result = SaveFiles.SaveColMovimentazione();
			if (result)
				finish();
			else
			{
				// On failure the screen stays open with the entered values, and the next Salva
				// reuses this object.
				movNonSalvata = mov;
				utility.GetAlert(this, "ATTENZIONE", "Salvataggio non riuscito");
			}
			}
			else 
			{
				utility.GetAlert(this, "ATTENZIONE", "Data o importo mancante");
			}
			
			break;
		
		default:
			break;
			
		}
	}
	
	// aggiornamento date text
	private void updateLabel() {
		// Uses the same dd/MM/yyyy pattern as the initial date in onCreate, so ConvertDataForFile
		// receives one format either way.
		SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
		EditData.setText(s.format(myCalendar.getTime()));
	}
	
	/**
	 * Checks only that date and amount are non-empty, so any text, even spaces, passes; the amount
	 * is parsed later by utility.getDouble.
	 */
	public boolean IsComplete()
	{
		String s1 = EditData.getText().toString();
		String s2 = EditImporto.getText().toString();
		if (s1.equals("") || s2.equals(""))
			return false;
		else
			return true;
	}


}
