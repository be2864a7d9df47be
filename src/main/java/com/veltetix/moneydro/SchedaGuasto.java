/*
 * Lets the user create a new fault report, or edit the one held in Costanti.curGuasto, for one
 * venue and one of its devices. onCreate reads the intent extras and loads the venue, either from
 * Costanti.LocaliLavorati or from file. It fills the spinners for technician, device, urgency,
 * work type and reporter, and pre-fills the fields when editing. The spinner listeners store each
 * choice in fields that onClick reads on save. Saving builds a ClsGuasto, replaces or adds it in
 * Costanti.guasti, writes the faults and then the venue to file, and returns to MenuTab. The
 * history button starts a web-service download; RunAfterDownload takes that result, parses it into
 * Costanti.Interventi and opens ListaInterventi.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.DownLoadFromWebService;
import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ColIntervento;
import com.veltetix.data.guasti.ListaInterventi;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;
import com.veltetix.parameters.ClsCausale;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsUtente;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * Implements View.OnClickListener so that one onClick method handles save, cancel, history and the
 * two time fields.
 */
public class SchedaGuasto extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Device items of the current venue. Each device spinner position is the index into this list,
	 * which getSpinnerIndex and the save code rely on.
	 */
	private ArrayList<ItemWithId> AppItem = new ArrayList<ItemWithId>();
	private ArrayList<ItemWithId> UrgItem = new ArrayList<ItemWithId>();
	private String urgenza = "";
	private String Categoria = "";
	/**
	 * Set by the device spinner listener. It stays 0 until a selection event fires.
	 */
	private long IdApparecchio = 0;
	private RadioGroup statoMacchina;
	private RadioGroup statoGuasto;
	private EditText DataEOra;
	private SimpleAdapter adapter;
	/**
	 * Keys of each spinner row map, paired by index with the title and image views in "to". All
	 * three SimpleAdapters built in onCreate share these arrays.
	 */
	private String[] from = { "Nome", "Icona" };
	private int[] to = { R.id.titleSpinner, R.id.imageSpinner };
	private Spinner spinnerApp;
	private Spinner spinnerUrgenza;
	private Spinner spinnerSegnalatoDa;
	private HashMap<Integer, ClsCausale> ColCausale;
	private String CausaleKey = "";
	private Button StoricoButton;
	private EditText LocaleCorrente;
	private EditText Descrizione;
	private EditText Note;
	private Button saveButton;
	private Button annullaButton;
	private EditText Rif;
	private EditText oraInizioEdit;
	private EditText oraFineEdit;
	/**
	 * Reused by RunAfterDownload to write the downloaded response to a temporary file.
	 */
	private Writer writer;
	private Context context;
	private ProgressDialog progress;
	private long idGuasto;
	/**
	 * Index last chosen in the urgency spinner. GetLivelloUrgenzaString turns it into a string
	 * when saving.
	 */
	private int PosizioneLivelloUrgenza;
	private long IdLocale;
	private File LocFile;
	private ClsLocale curLocale;
	private ArrayList<HashMap<String, Object>> data;
	private Spinner spinnerTipoLavorazione;
	private ArrayAdapter<String> adapterCausali;
	private HashMap<Integer, ClsCausale> ColCausalelavorazione;
	private String causaleLavorazione = "";
	/**
	 * Read from the STATUS extra. When the extra is missing it stays false, so the form edits
	 * Costanti.curGuasto.
	 */
	private boolean NEW = false;
	private Handler mHandler;
	private Spinner spinnerTecnico;
	private ArrayList<ClsUtente> tecnici;
	private long idTecnico;
	private static final String PATTERN_DATE = "dd-MM-yyyy HH:mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_guasto);
		context = this;
		mHandler = new Handler();
		curLocale = new ClsLocale();
		LocFile = new File(Costanti.locFilePath);
		IdLocale = 0;
		
		oraInizioEdit=(EditText)findViewById(R.id.editInizioIntervento);
		oraFineEdit=(EditText)findViewById(R.id.editFineIntervento);
		oraInizioEdit.setOnClickListener(this);
		oraFineEdit.setOnClickListener(this);

		mHandler = new Handler();
		progress = new ProgressDialog(this);
		progress.setMessage("Aggiornamento in corso");
		progress.setCancelable(false);
		// Without extras, IdLocale stays 0 and NEW stays false, so the edit branch below supplies
		// the venue id.
		if (getIntent().getExtras() != null) {
			IdLocale = getIntent().getExtras().getLong(
					getPackageName() + ".IDLOC");
			NEW = getIntent().getExtras().getBoolean(
					getPackageName() + ".STATUS");

		}
		// When editing, the fault's own venue id replaces the extra. idGuasto keeps the existing
		// id so that saving rewrites the same fault.
		if (!NEW){
			IdLocale = Costanti.curGuasto.IdLocale;
			idGuasto = Costanti.curGuasto.IdGuasto;
			
			oraInizioEdit.setText(Costanti.curGuasto.getOraInizioEdit());
			oraFineEdit.setText(Costanti.curGuasto.getOraFineEdit());



		}
		else
			idGuasto = 0;

		// If the in-memory list exists and this venue is among the collected ones, the shared
		// object keyed "L" plus the id is used, so changes affect that object. For example,
		// IdLocale 42 gives key "L42". Otherwise the venue is loaded from file.
		HashMap<Integer, Long> IdLavorati = new HashMap<Integer, Long>();
		IdLavorati = GetLists.getLocaliListIncassati();
		if (Costanti.LocaliLavorati != null) {
			if (IdLavorati.containsValue(IdLocale)) {
				curLocale = Costanti.LocaliLavorati.Item("L" + IdLocale);

			} else {
				curLocale = LoadLocaleById.LoadById(IdLocale);
			}

		} else {
			curLocale = LoadLocaleById.LoadById(IdLocale);
		}

		statoGuasto = (RadioGroup) findViewById(R.id.RadioGroupStato);
		statoMacchina = (RadioGroup) findViewById(R.id.RadioGroupStatoM);
		DataEOra = (EditText) findViewById(R.id.editDataGuasto);

/* per il tecnico */

		tecnici = Costanti.utenti.getUsersByType("T");
		spinnerTecnico = (Spinner) findViewById(R.id.spinnerTecnico);

		data = new ArrayList<HashMap<String, Object>>();

		// When the list is not empty, a placeholder "(Selezionare)" row is added before the first
		// technician. Spinner position p therefore stands for tecnici index p-1.
		for (int i = 0; i < tecnici.size(); i++) {
			ClsUtente utente = tecnici.get(i);
			HashMap<String, Object> item = new HashMap<String, Object>();
			if (i == 0) {
				item.put("Nome", "(Selezionare)");
				item.put("Icona", 0);
				data.add(item);
				item = new HashMap<String, Object>();
			}
			if (utente != null) {
				item.put("Nome", utente.nome);
				item.put("Icona", 0);
				data.add(item);
			}
		}
		adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.spinner_img, from, to);
		spinnerTecnico.setAdapter(adapter);
		// The selection and idTecnico both start from the saved default technician. idTecnico
		// keeps that value until the user picks another row.
		spinnerTecnico.setSelection(Costanti.utenti.getTecnicoPosition(Costanti.LocalSetting.getDefaultTecnico(context)));
		idTecnico=Costanti.LocalSetting.getDefaultTecnico(context);

		spinnerTecnico
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Override methods
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 0 is the placeholder and leaves idTecnico unchanged. For example,
				// position 3 reads tecnici.get(2).
				if (position > 0) {
					ClsUtente utente = tecnici.get(position - 1);
					if (utente != null) 
						idTecnico = Long.parseLong(utente.id);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		
//		fine per il tecnico

		
		

		AppItem = GetLists.GetSimpleAppListForSpinner(curLocale);
		// Defaults for a new form: machine not working, fault open.
		statoMacchina.check(R.id.RadioStatoBloccato);
		statoGuasto.check(R.id.RadioStatoAperto);
		spinnerApp = (Spinner) findViewById(R.id.spinnerApparecchi);

		data = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < AppItem.size(); i++) {
			ItemWithId item = AppItem.get(i);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("Nome", item.getTitle());
			hm.put("Icona", item.getIcon());
			data.add(hm);
		}
		adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.spinner_img, from, to);
		spinnerApp.setAdapter(adapter);
		// When editing, the device of the fault is preselected. getSpinnerIndex falls back to
		// position 0.
		if (!NEW) {
			int posApparecchio = getSpinnerIndex(Costanti.curGuasto.IdApparecchio);
			spinnerApp.setSelection(posApparecchio);
		}

		spinnerApp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Override methods
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Reads the spinner's own selected position, which is the same index into AppItem.
				// It also takes the device category from the venue's device collection.
				ItemWithId tempItem = AppItem.get(spinnerApp
						.getSelectedItemPosition());
				IdApparecchio = tempItem.getId();
				ClsApparecchio curApp = curLocale.Apparecchi
						.Item(IdApparecchio);
				Categoria = curApp.Categoria;

			}

			// When nothing is selected the fields are cleared. When editing they fall back to the
			// stored fault's device and type.
			public void onNothingSelected(AdapterView<?> parent) {
				IdApparecchio = 0;
				Categoria = "";
				if (!NEW) {
					IdApparecchio = Costanti.curGuasto.IdApparecchio;
					Categoria = Costanti.curGuasto.TipoApparecchio;
				}
			}
		});

		UrgItem = GetLists.GetUrgenzaList();
		spinnerUrgenza = (Spinner) findViewById(R.id.SpinnerUrgenzaGuasto);
		data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < UrgItem.size(); i++) {
			ItemWithId item = UrgItem.get(i);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("Nome", item.getTitle());
			hm.put("Icona", item.getIcon());
			data.add(hm);
		}
		adapter = new SimpleAdapter(getApplicationContext(), data,
				R.layout.spinner_img, from, to);
		spinnerUrgenza.setAdapter(adapter);
		spinnerUrgenza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Override methods
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Only the index is kept here. The stored urgency string is worked out at save
				// time.
				PosizioneLivelloUrgenza = position;

			}

			// Any urgenza set here is overwritten when the fault is saved.
			public void onNothingSelected(AdapterView<?> parent) {
				urgenza = "Alto";
				if (!NEW) {
					urgenza = Costanti.curGuasto.LivelloUrgenza;
				}
			}
		});

		spinnerTipoLavorazione = (Spinner) findViewById(R.id.spinnerTipoIntervento);
		// Work-type causes have type "INT". The loop reads keys 0 to size-1 from the map, so
		// spinner position p matches key p. The listener below relies on the same mapping.
		ColCausalelavorazione = Costanti.causali.GetCausaleByTipo("INT");
		ArrayList<String> item = new ArrayList<String>();
		for (int i = 0; i < ColCausalelavorazione.size(); i++)
			item.add(ColCausalelavorazione.get(i).descrizione);

		adapterCausali = new ArrayAdapter<String>(this, R.layout.spinneritem,
				R.id.spinnerText, item);
		spinnerTipoLavorazione.setAdapter(adapterCausali);
		spinnerTipoLavorazione
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Override methods
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						causaleLavorazione = ColCausalelavorazione
								.get(position).idCausale;
					}

					public void onNothingSelected(AdapterView<?> parent) {
						causaleLavorazione = ColCausalelavorazione.get(0).idCausale;
					}
				});

		spinnerSegnalatoDa = (Spinner) findViewById(R.id.spinnerSegnalatoDa);
		// Reporter causes have type "GUA", with the same position-equals-key mapping as the work
		// types.
		ColCausale = Costanti.causali.GetCausaleByTipo("GUA");
		ArrayList<String> itemGua = new ArrayList<String>();
		for (int i = 0; i < ColCausale.size(); i++)
			itemGua.add(ColCausale.get(i).descrizione);

		adapterCausali = new ArrayAdapter<String>(this, R.layout.spinneritem,
				R.id.spinnerText, itemGua);
		spinnerSegnalatoDa.setAdapter(adapterCausali);
		spinnerSegnalatoDa
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// Override methods
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						CausaleKey = ColCausale.get(position).idCausale;
					}

					public void onNothingSelected(AdapterView<?> parent) {
						CausaleKey = ColCausale.get(0).idCausale;
					}
				});

		// The date field defaults to now in PATTERN_DATE. A new fault still saves the current
		// date, not this text.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(PATTERN_DATE);
		String formattedDate = df.format(c.getTime());
		DataEOra.setText(formattedDate);
		LocaleCorrente = (EditText) findViewById(R.id.editLocale);
		LocaleCorrente.setText(curLocale.Nome);
		StoricoButton = (Button) findViewById(R.id.ButtonStoricorGuasto);
		StoricoButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.ButtonSalvaGuasto);
		saveButton.setOnClickListener(this);
		annullaButton = (Button) findViewById(R.id.ButtonAnnullaGuasto);
		annullaButton.setOnClickListener(this);
		Descrizione = (EditText) findViewById(R.id.editDescrizioneGuasto);
		Note = (EditText) findViewById(R.id.editNoteGuasto);
		Rif = (EditText) findViewById(R.id.editRiferimentoGuasto);

		// Se il guasto non è uno nuovo ma sto modificando uno esistente...
		// Setto tutti i campi con qual che sono non sono nulli
		if (!NEW) {
			// The fault state is always shown as open. The machine state changes only for the two
			// exact strings; any other value keeps the "Non Funzionante" default.
			Descrizione.setText(Costanti.curGuasto.Descrizione);
			statoGuasto.check(R.id.RadioStatoAperto);
			if (Costanti.curGuasto.StatoMacchina.equals("Non Funzionante")) {
				statoMacchina.check(R.id.RadioStatoBloccato);
			}

			if (Costanti.curGuasto.StatoMacchina.equals("Funzionante")) {
				statoMacchina.check(R.id.RadioStatoFunzionante);
			}
			// The stored opening date is in file format and is converted to PATTERN_DATE for
			// display. Saving converts it back.
			String data=Costanti.curGuasto.DataApertura;
			DataEOra.setText(UtilityGateway.FormattaDataDaFile(data, PATTERN_DATE));
			Note.setText(Costanti.curGuasto.NoteIntervento);
			Rif.setText(Costanti.curGuasto.RifTicket);

			// These locals share names with fields but only feed setSelection. The
			// causaleLavorazione field is set by the spinner listener when the selection fires.
			int causaleSegnalato = Costanti.causali.GetPositionForSpinner(
					Costanti.curGuasto.SegnalatoDa, "GUA");
			int causaleLavorazione = Costanti.causali.GetPositionForSpinner(
					Costanti.curGuasto.causaleLav, "INT");
			spinnerTipoLavorazione.setSelection(causaleLavorazione);
			spinnerSegnalatoDa.setSelection(causaleSegnalato);

			int posLivello = Costanti.curGuasto.getUrgenzaComboIndex();
			spinnerUrgenza.setSelection(posLivello);
		}
	}

	// restituisce la posizione nello spinner dell'apparecchio indicato (0 se non trovato)
	public Integer getSpinnerIndex(long idApparecchioGuasto) {
		// Linear scan that returns the first matching index. If ids repeat, the earliest entry
		// wins.
		int ret = 0;
		for (int i = 0; i < AppItem.size(); i++) {
			ItemWithId itemTmp = AppItem.get(i);
			
			if (itemTmp.getId() == idApparecchioGuasto) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_guasto, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the shared intervention collection whenever the screen returns to the front. The
		// history button builds a new one before each download.
		Costanti.Interventi = null;
	}

	@Override
	public void onClick(View v) {
		// Begin Override for Click Event
		Calendar mcurrentTime = Calendar.getInstance();
		final int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		final int minute = mcurrentTime.get(Calendar.MINUTE);
		switch (v.getId()) {
		case R.id.ButtonSalvaGuasto:
			ClsGuasto guasto = new ClsGuasto();
			String strDataApertura = DataEOra.getText().toString();
			// Converts the displayed date into file format. Only the edit branch below uses it; a
			// new fault takes the current date.
			String dataApertura = UtilityGateway.FormattaDataForFile(strDataApertura, PATTERN_DATE);
			String descrizione = Descrizione.getText().toString();
			String note = Note.getText().toString();
			long idApp = IdApparecchio;
			String riferimentoTicket = Rif.getText().toString();
			// urgenza is set again further down from the title of the selected urgency item, and
			// that title is the value stored.
			urgenza = GetLivelloUrgenzaString(PosizioneLivelloUrgenza);
			int a = statoMacchina.getCheckedRadioButtonId();
			int b = statoGuasto.getCheckedRadioButtonId();
			String statoGuastoStr = "";
			// Maps the checked radio id to the stored text. If no button is checked, the text
			// stays empty.
			switch (b) {
			case R.id.RadioStatoAperto:
				statoGuastoStr = "Aperto";
				break;
			case R.id.RadioStatoChiuso:
				statoGuastoStr = "Chiuso";
				break;
			default:
				break;
			}
			
			// Closing the fault stamps the closing date with the current date.
			if(statoGuastoStr.equalsIgnoreCase("Chiuso")){
				guasto.DataChiusura=utility.GetCurrentDate();
				
			}
			String statoMacchinaStr = "";
			switch (a) {
			case R.id.RadioStatoBloccato:
				statoMacchinaStr = "Non Funzionante";
				break;
			case R.id.RadioStatoFunzionante:
				statoMacchinaStr = "Funzionante";
				break;
			default:
				break;
			}

			// Expects a device to be selected. With an empty device list the position is -1 and
			// AppItem.get throws.
			int posizioneApparecchio = spinnerApp.getSelectedItemPosition();
			long idApparecchioSpinner = AppItem.get(posizioneApparecchio)
					.getId();
			String descrizioneGuasto = Descrizione.getText()
					.toString();
			String noteGuasto = Note.getText().toString();
			posizioneApparecchio = spinnerUrgenza.getSelectedItemPosition();
			urgenza = UrgItem.get(posizioneApparecchio).getTitle();
			String riferimento = Rif.getText().toString();
			// Counters come from the device matched by IdApparecchio, the field set by the spinner
			// listener.
			ClsApparecchio curApp = curLocale.Apparecchi.Item(IdApparecchio);
			ColContatori contatori = curApp.Contatori;

			guasto.StatoGuasto = statoGuastoStr;
			guasto.StatoMacchina = statoMacchinaStr;
			guasto.IdGuasto = idGuasto;
			// Both branches set the same device and venue. Only the opening date differs: current
			// date for a new fault, the parsed field for an edited one.
			if (NEW) {
				guasto.IdApparecchio = idApparecchioSpinner;
				guasto.IdLocale = IdLocale;
				guasto.DataApertura = utility.GetCurrentDate();
			} else {
				guasto.IdApparecchio = idApparecchioSpinner;
				guasto.IdLocale = IdLocale;
				guasto.DataApertura = dataApertura;
			}
			guasto.causaleLav = causaleLavorazione;
			guasto.Descrizione = descrizioneGuasto;
			guasto.NoteIntervento = noteGuasto;
			guasto.LivelloUrgenza = urgenza;
			guasto.RifTicket = riferimento;
			guasto.TipoApparecchio = Categoria;
			guasto.Contatori = contatori;
			guasto.SegnalatoDa = CausaleKey;
			guasto.idTecnico=idTecnico;
			ClsApparecchio apparecchio = curLocale.Apparecchi.Item(guasto.IdApparecchio);
			if (apparecchio!=null)
				guasto.nomeApparecchio=apparecchio.Nome;
			String oraInizioContent=oraInizioEdit.getText().toString();
			String oraFineContent=oraFineEdit.getText().toString();
			// getText().toString() does not return null, so the times are stored as typed, empty
			// text included.
			if (oraInizioContent!=null)
				guasto.setOraInizioIntervento(oraInizioContent);
			if (oraFineContent!=null)
				guasto.setOraFineIntervento(oraFineContent);
			
			// Remembers this technician as the default, so the next form opens with it
			// preselected.
			Costanti.LocalSetting.setDefaultTecnico(context, idTecnico);
			guasto.SetOn(SchedaGuasto.this);
			// SENT = 0 marks the fault and the venue as not yet sent.
			guasto.SENT = 0;
			curLocale.SENT = 0;
			Log.e("ID LOCALE", "ID LOC " + IdLocale);
			// A new fault takes the object returned by Add. An edited one is removed by its old
			// key and then added again with the same IdGuasto, replacing the record.
			if (NEW)
				guasto = Costanti.guasti.Add(guasto);
			if (!NEW) {
				Costanti.guasti.RemoveGuasto(Costanti.curGuasto.key);
				Costanti.guasti.Add(guasto);
			}

			// il locale viene salvato solo se il salvataggio dei guasti riesce
			if (SaveFiles.SaveColGuasti() && SaveFiles.SaveLocale(curLocale)) {
				// Runs when both saves return true. Otherwise the form stays open with its data.
				Intent myIntent = new Intent(SchedaGuasto.this, MenuTab.class);
				myIntent.putExtra(getPackageName() + ".CHOICE", 1);
				SchedaGuasto.this.startActivity(myIntent);
				SchedaGuasto.this.finish();
			}
			break;

		case R.id.editInizioIntervento:

			// 24-hour picker whose result is padded to two digits. For example, 9 and 5 give
			// "09:05".
			TimePickerDialog myTimePickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int mminute) {
							String oraSelezione = String.valueOf(hourOfDay);
							String minutoSelezione = String.valueOf(mminute);

							if (oraSelezione.length() < 2)
								oraSelezione = "0" + hourOfDay;

							if (minutoSelezione.length() < 2)
								minutoSelezione = "0" + mminute;
							oraInizioEdit.setText(oraSelezione + ":"
									+ minutoSelezione);

						}

					}, hour, minute, true);
			myTimePickerDialog.show();
			break;
		case R.id.editFineIntervento:

			// Same padding as the start-time picker, written into the end-time field.
			TimePickerDialog myTimePickerDialog2 = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int mminute) {
							String oraSelezione = String.valueOf(hourOfDay);
							String minutoSelezione = String.valueOf(mminute);

							if (oraSelezione.length() < 2)
								oraSelezione = "0" + hourOfDay;

							if (minutoSelezione.length() < 2)
								minutoSelezione = "0" + mminute;
							oraFineEdit.setText(oraSelezione + ":"
									+ minutoSelezione);

						}

					}, hour, minute, true);
			myTimePickerDialog2.show();
			break;
		case R.id.ButtonAnnullaGuasto:
			// Leaves without touching Costanti.guasti or the files, so unsaved edits are
			// discarded.
			Intent myIntent = new Intent(SchedaGuasto.this, MenuTab.class);
			myIntent.putExtra(getPackageName() + ".CHOICE", 1);
			SchedaGuasto.this.startActivity(myIntent);
			SchedaGuasto.this.finish();
			

			break;

		case R.id.ButtonStoricorGuasto:
			// The device is looked up by IdApparecchio, and a fresh intervention collection gets
			// its id, category, name and code before the download.
			ClsApparecchio curApparecchio = curLocale.Apparecchi
					.Item(IdApparecchio);
			Costanti.Interventi = new ColIntervento();
			Costanti.Interventi.IdApparecchio = curApparecchio.IdDb;
			Costanti.Interventi.Categoria = curApparecchio.Categoria;
			Costanti.Interventi.NomeApparecchio = curApparecchio.Nome;
			Costanti.Interventi.Matricola = curApparecchio.Codice;
			DownLoadFromWebService sinc = new DownLoadFromWebService(this);
			ClsLocalSetting stg = new ClsLocalSetting();
			ClsGateway gw = stg.GetDefaultGw(this);
			// With no default gateway URL, an alert is shown and the switch exits before the
			// progress dialog or any request.
			if (gw.url.equals("")) {
				utility.GetAlert(context, "Attenzione ",
						"Non è stato selezionato il moneygate di default");
				break;
			} else {
				// The service path is appended directly, so the gateway URL must end with its own
				// separator.
				sinc.url = gw.url + "moneygate/service.asmx";
				String IdAdmin = Costanti.curUtente.remoteId;
				String PwdAdmin = Costanti.curUtente.remotePWD;
				progress.setCancelable(false);
				// This dialog is dismissed at the start of RunAfterDownload.
				progress.show();
				sinc.GetInterventiApparecchio(
						Costanti.curUtente.remoteId,
						Costanti.curUtente.remotePWD, gw.SK,
						curApparecchio.IdDb, curApparecchio.Categoria);
			}
			break;

		}
		// End Override
	}

	@Override
	public void onBackPressed(){
		// Finishes through the default back handling, then opens MenuTab with CHOICE 1, the same
		// target as save and cancel.
		super.onBackPressed();
		Intent myIntent = new Intent(SchedaGuasto.this, MenuTab.class);
		myIntent.putExtra(getPackageName() + ".CHOICE", 1);
		SchedaGuasto.this.startActivity(myIntent);
		SchedaGuasto.this.finish();
		}

	/**
	 * Builds and shows a yes/no dialog asking whether to search the web for interventions. The NO
	 * button dismisses it.
	 */
	public void CreateAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				SchedaGuasto.this);
		ProgressDialog progress = new ProgressDialog(SchedaGuasto.this);
		alertDialogBuilder.setTitle("Attenzione");
		alertDialogBuilder
				.setMessage(
						"Non e' stato trovato nessun intervento sul file. Procedere con la ricerca via web?")
				.setPositiveButton("SI", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				})

				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	/**
	 * Takes the downloaded text and a success flag, and dismisses the progress dialog the history
	 * button showed.
	 */
	public void RunAfterDownload(String result, boolean esito) {
		progress.dismiss();
		if (esito) {

			Intent myIntent = new Intent(SchedaGuasto.this,
					ListaInterventi.class);

			// The response is written to InterventiTemp.lst in Costanti.folderPath, replacing any
			// earlier one. The file is then parsed through Costanti.Interventi.
			File file = new File(Costanti.folderPath + "InterventiTemp.lst");
			try {
				file.createNewFile();
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(result);
				writer.close();

				NodeList curNode = Costanti.Interventi.GetNodeList(file);
				if (curNode != null) {
					// The list opens only if parsing added at least one intervention. A null node
					// list or an empty result shows the same toast.
					Costanti.Interventi.AddInterventiFromXml(curNode, false);
					if (Costanti.Interventi.Count() > 0)
						startActivity(myIntent);
					else {
						Error("Nessun intervento presente per questo apparecchio");
					}
				} else {
					Error("Nessun intervento presente per questo apparecchio");
				}
			} catch (IOException e) {
				// Closes the writer if the write failed after it was opened.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignored) {
					}
				}
				Error("Errore durante il salvataggio del file");
			}
		} else {
			// When the download fails, result holds the message shown to the user.
			Error(result);
			System.out.println(result);
		}

	}

	private void Error(final String myString) {
		// The toast is posted through the handler created in onCreate on the main thread, so Error
		// can be called from other threads.
		mHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, myString,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		});

	}
	
	/**
	 * Maps an urgency index to its stored text: 0 gives "Basso", 1 "Medio", 2 "Alto". Any other
	 * index, such as -1, gives "Media".
	 */
	public String GetLivelloUrgenzaString(int choice){
		
		String ret="Media";
		
		switch (choice) {
		case 0:
			ret = "Basso";
			break;
		case 1:
			ret = "Medio";
			break;
		case 2:
			ret = "Alto";			
			break;
		}
		return ret;
		
	}

}
