/*
 * Lets the user upload the local work file to a chosen gateway's web service and, when
 * reinitialising, then download a fresh file for a chosen weekday into Costanti.asoFilePath.
 * onCreate fills a gateway spinner and a day spinner, and their positions are kept in GatPosition
 * and DayPosition. onClick reads those positions to build the service URL and starts the upload
 * through DownLoadFromWebService. SendWork_RunAfterThread, Inizialize_RunAfterThread, NewAso and
 * ParseServerTime take the results back, and their toasts and alert dialogs are posted through
 * mHandler. IS_INIZIALIZZA, set by onClick, decides whether SendWork_RunAfterThread stops after
 * the upload or chains the day-file download.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.DownLoadFromWebService;
import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.FileReaderDom;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sincronizzazione extends AppCompatActivity  implements View.OnClickListener
{
	/**
	 * One dialog is shared by every request: each request path shows it, and the result handlers
	 * dismiss it.
	 */
	private ProgressDialog progressDialog;
	private Writer writer = null;
	private File file = null;
	private Spinner spinnerGateway;
	private Spinner spinnerGiorni;
	private EditText EditStatus;
	private Button ButtonAggiorna;
	private Button ButtonInizializza;
	private Button ButtonHelp;
	private ArrayList<ItemWithId> itemGW = null;
	private ArrayList<ItemWithId> itemDay = null;
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<HashMap<String, Object>> dataDay;
	private SimpleAdapter adapter;
	private String[] from = {"Nome"};
	private int[] to = {android.R.id.text1};
	private String SiteKey = "";
	private String UserGw = "";
	private String PwdGw = "";
	private String IpGw = "";
	/**
	 * These are zero-based spinner indexes. Gateway lookups pass GatPosition + 1, and the stored
	 * default is reduced by one before selecting, so gateway positions count from one.
	 */
	private int GatPosition = 0;
	private int DayPosition = 0;
	String Url = "";
	String RemoteId = "";
	String RemotePin = "";
	ArrayList<String> ElencoGw;
	/**
	 * True when the current upload was started by the Inizializza button, so its success must be
	 * followed by the day-file download.
	 */
	private boolean IS_INIZIALIZZA = false;
	/**
	 * Created in onCreate, so runnables posted to it run on the main thread's looper, where views
	 * may be touched.
	 */
	private Handler mHandler;
	private Context context;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sincronizzazione);
		spinnerGateway = (Spinner)findViewById(R.id.SpinnerSincronizzazioneSceltaGateway);
		spinnerGiorni = (Spinner)findViewById(R.id.SpinnerSincronizzazioneSceltaGiorno);
		ButtonAggiorna = (Button)findViewById(R.id.ButtonSincronizzazioneAggiorna);
		ButtonInizializza = (Button)findViewById(R.id.ButtonSincronizzazioneInizializza);

		ClsLogItem log = new ClsLogItem("Sincronizzazione", "Aperta finestra" , "G");
		mHandler = new Handler();
		progressDialog = new ProgressDialog(this);


		/**Popolo la lista della spinner**/
		itemGW = GetLists.GetGatewayList();
		data = new ArrayList<HashMap<String, Object>>();
		ElencoGw = new ArrayList<String>();
		context = this;
		// Each gateway title goes into data and into ElencoGw, and ElencoGw is the list the
		// spinner adapter shows.
		for(int i = 0 ; i < itemGW.size() ; i++)
		{
			ItemWithId item = itemGW.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Nome", item.getTitle());
			ElencoGw.add(item.getTitle());
			data.add(map);
		}



		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText, ElencoGw);
		spinnerGateway.setAdapter(myAdapter);

		spinnerGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				// Stored for onClick and the menu handler, which read it instead of asking the
				// spinner.
				GatPosition = arg2;

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {


			}

		});

		/**Spinner dei giorni**/
		itemDay = new ArrayList<ItemWithId>();
		itemDay = GetLists.getDayList();
		dataDay = new ArrayList<HashMap<String, Object>>();
		// Each row is keyed "Nome" to match from and to, so SimpleAdapter puts every day title
		// into android.R.id.text1.
		for(int i = 0 ; i < itemDay.size() ; i++)
		{
			ItemWithId item = itemDay.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Nome", item.getTitle());
			dataDay.add(map);
		}

		adapter = new SimpleAdapter(this, dataDay, android.R.layout.simple_spinner_item, from, to);
		spinnerGiorni.setAdapter(adapter);

		spinnerGiorni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
									   int arg2, long arg3) {
				DayPosition = arg2;

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With nothing selected, the index falls back to the computed working day.
				DayPosition = getDayPosition();

			}

		});
		// Preselects the working day, e.g. Friday at 18:00 gives getDay 7 and spinner index 5.
		spinnerGiorni.setSelection(getDayPosition());

		ButtonAggiorna.setOnClickListener(this);
		ButtonInizializza.setOnClickListener(this);

		// The saved default position is one-based, so it is compared with the gateway count and
		// then reduced by one; a saved 3 with three gateways selects spinner index 2.
		if (Costanti.LocalSetting.getDafaultGatewayPosition(this) <=  Costanti.gateway.mGateway.size())
		{
			spinnerGateway.setSelection(Costanti.LocalSetting.getDafaultGatewayPosition(this) - 1);
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.sincronizzazione, menu);
		// Items with ids 0 and 1 are the cases handled in onOptionsItemSelected; items from the
		// inflated menu fall through to super.
		menu.add(0, 0, 1, "Controlla orario dal server");
		menu.add(0, 1, 2, "Imposta Gateway Predefinito");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

			case 0:
				progressDialog.setMessage("Ricezione orario dal server in corso...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The service path is appended directly to the gateway url, with no separator
				// added here.
				Url = Costanti.gateway.GetGatFromPosition(GatPosition +1).url + "moneygate/service.asmx";
				GetServerTime(Url);
				break;
			case 1:
				// Saves the selected gateway as the default through ClsLocalSetting and also sets
				// Costanti.DefGateway for the running process.
				ClsGateway gw = Costanti.gateway.GetGatFromPosition(GatPosition +1);
				ClsLocalSetting ls = new ClsLocalSetting();
				ls.SetDefaultGw(context, GatPosition +1);
				Costanti.DefGateway = gw;
				String w = gw.url + "moneygate/service.asmx";
				utility.GetAlert(this, "Moneygate", "Moneygate di default selezionato: " + gw.etichetta);

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClick(View v) {


		/**Recupero la SiteKey**/

		ClsGateway gw = Costanti.gateway.GetGatFromPosition(GatPosition +1);
		Costanti.DefGateway = gw;
		Url = gw.url + "moneygate/service.asmx";
		SiteKey = gw.SK;
		RemoteId = Costanti.curUtente.remoteId;
		RemotePin = Costanti.curUtente.remotePWD;
		switch (v.getId()) {
			case R.id.ButtonSincronizzazioneAggiorna:

				try {
					progressDialog.setMessage("Aggiornamento in corso...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					ButtonAggiorna.setEnabled(false);
					// A plain update: SendWork_RunAfterThread will dismiss the dialog, show a
					// toast and stop after the upload.
					IS_INIZIALIZZA = false;

					//Recupero il file da inviare
					String inputString = utility.xmlToString(new File(Costanti.workFilePath));

					if (inputString.contains("UTF-8")) {
						inputString.replace("UTF-8", "ISO-8859-1");
					}
					// SendWorkFile receives the result of utility.GetWork, not the raw text read
					// from the work file.
					String WorkFile = utility.GetWork(inputString);

					DownLoadFromWebService dw = new DownLoadFromWebService(0, this);
					System.out.println(UtilityGateway.WSCreateDettaglio(this));
					dw.url = Url;
					dw.SendWorkFile("SendWorkComplete", RemoteId, RemotePin, SiteKey, Costanti.SessionCode, UtilityGateway.WSCreateDettaglio(this), WorkFile );
					ButtonAggiorna.setEnabled(false);
				}
				catch (IOException ex) {
					Logger logger = LoggerFactory.getLogger(Introduzione.class);
					logger.error("errore", ex);
					System.out.println(ex.getMessage());
					progressDialog.dismiss();
					ButtonAggiorna.setEnabled(true);
				}
				catch (Exception ex) {
					Logger logger = LoggerFactory.getLogger(Introduzione.class);
					logger.error("errore", ex);
					System.out.println(ex.getMessage());
					progressDialog.dismiss();
					ButtonAggiorna.setEnabled(true);
				}

				break;
			case R.id.ButtonSincronizzazioneInizializza:

				// Initialisation runs only when Costanti.LicenseNotChecked is false. Otherwise
				// "Riprova" clears the flag, opens CheckLicense and closes this activity, while
				// "Annulla" just closes the dialog.
				if(!Costanti.LicenseNotChecked)
				{


					try {
						progressDialog.setMessage("Inizializzazione in corso...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						ButtonAggiorna.setEnabled(false);
						// With this flag set, the progress dialog stays open across the upload and
						// the following GetAsoFile request.
						IS_INIZIALIZZA = true;

						//Recupero il file da inviare
						String inputString = utility.xmlToString(new File(Costanti.workFilePath));
						String WorkFile = utility.GetWork(inputString);
						if (inputString.contains("UTF-8")) {
							inputString.replace("UTF-8", "ISO-8859-1");
						}

						DownLoadFromWebService dw = new DownLoadFromWebService(0, this);
						System.out.println(UtilityGateway.WSCreateDettaglio(this));
						dw.url = Url;

						dw.SendWorkFile("SendWorkComplete", RemoteId, RemotePin, SiteKey, Costanti.SessionCode, UtilityGateway.WSCreateDettaglio(this), WorkFile);
						ButtonAggiorna.setEnabled(false);
					}
					catch (IOException ex) {
						System.out.println(ex.getMessage());
						progressDialog.dismiss();
						ButtonAggiorna.setEnabled(true);
					} catch (Exception ex) {
						System.out.println(ex.getMessage());
						progressDialog.dismiss();
						ButtonAggiorna.setEnabled(true);

					}
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder
					.setTitle("Attenzione...")
					.setMessage("Non e' stato possibile valutare la licenza. Riprovare per sincronizzare")
					.setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id){
							Costanti.LicenseNotChecked = false;
							Intent i = new Intent(context, CheckLicense.class);
							startActivity(i);
							finish();
						}
					})
					.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id){
							dialog.dismiss();
						}
					});
					// Create the alert dialog
					AlertDialog dialog = builder.create();
					// Show the alert
					dialog.show();
				}



				break;
		}
	}

	public void Inizialize_RunAfterThread(boolean IsConnected, final String ThreadString) {
		// On success the received text overwrites Costanti.asoFilePath, the cache is cleared, and
		// Introduzione replaces this activity. On a write error or a failed connection, a toast
		// shows the problem and both buttons are enabled again.
		progressDialog.dismiss();
		if(IsConnected)
		{

			Intent i = new Intent(this, Introduzione.class);
			file = new File(Costanti.asoFilePath);
			try
			{
				writer = new BufferedWriter(new FileWriter(file)) ;
				writer.write(ThreadString);
				writer.close();
				// The cache is cleared only after the writer has been closed, so the file on disk
				// is complete first.
				Costanti.cleanCache();
				startActivity(i);
				//Non chiudo tutte le attivity aperte
				this.finish();
			}
			catch (IOException ex)
			{
				try { if (writer != null) writer.close(); } catch (IOException e) { }
				mHandler.post(new Runnable() {
					public void run()
					{
						Toast.makeText(context, "Errore durante il salvataggio del file", Toast.LENGTH_SHORT).show();
						ButtonInizializza.setEnabled(true);
						ButtonAggiorna.setEnabled(true);
					}
				});
			}
		}
		else
		{
			mHandler.post(new Runnable() {
				public void run()
				{
					Toast.makeText(context, ThreadString, Toast.LENGTH_SHORT).show();;
					ButtonInizializza.setEnabled(true);
					ButtonAggiorna.setEnabled(true);
				}
			});
			System.out.println(ThreadString);
		}
	}

	public void SendWork_RunAfterThread(boolean IsConnected, final String ThreadString)
	{
		// During initialisation the dialog is left open to cover the next request; it is dismissed
		// further down only if the upload failed.
		if(!IS_INIZIALIZZA)
		{
			progressDialog.dismiss();
		}
		if(IsConnected)
		{

			new ClsLogItem("Sincronizzazione", "Inviato aggiornamento completo" , "G");
			if(!IS_INIZIALIZZA)
			{
				mHandler.post(new Runnable() {
					public void run()
					{
						Toast.makeText(context, "File lavoro caricato correttamente", Toast.LENGTH_SHORT).show();;
						new ClsLogItem("Sincronizzazione", "Inviato aggiornamento completo" , "G");
						ButtonAggiorna.setEnabled(true);
					}
				});
			}
			else
			{
				DownLoadFromWebService dw1 = new DownLoadFromWebService(0, this);
				dw1.url = Url;
				// Reuses the Url, RemoteId, RemotePin and SiteKey set by onClick and asks for the
				// file of the day from GetSelectedDay.
				dw1.GetAsoFile("GetASO", RemoteId,RemotePin,  SiteKey, GetSelectedDay(), true);
			}


			System.out.println("Upload Giro Completato");
		}
		else
		{
			if(IS_INIZIALIZZA)
			{
				progressDialog.dismiss();
			}

			mHandler.post(new Runnable() {
				public void run()
				{
					Toast.makeText(context, ThreadString, Toast.LENGTH_SHORT).show();;
					ButtonAggiorna.setEnabled(true);
				}
			});
			System.out.println(ThreadString);
		}
	}

	public void NewAso(String content)
	{
		// Overwrites Costanti.asoFilePath with content; the finally block closes the writer even
		// if the write throws. After saving it logs, opens Introduzione and finishes. On
		// IOException only the Inizializza button is re-enabled and the activity stays open.
		File file1 = new File(Costanti.asoFilePath);
		try
		{

			file1.createNewFile();
			Writer writer = new BufferedWriter(new FileWriter(file1)) ;
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
			Intent i = new Intent(this, Introduzione.class);
			ClsLogItem log = new ClsLogItem("Sincronizzazione", "Ricevuto file completo" , "G");
			startActivity(i);

			finish();
		}
		catch (IOException ex)
		{
			System.out.println(ex.getMessage());
			ButtonInizializza.setEnabled(true);
		}
	}

	/**
	 * Maps a Monday-first spinner index to a day code: 0 gives "LUN" and 6 gives "DOM". Any other
	 * index gives an empty string.
	 */
	public String GetSelectedDay()
	{
		switch(DayPosition)
		{
			case 0:
				return "LUN";
			case 1:
				return "MAR";
			case 2:
				return "MER";
			case 3:
				return "GIO";
			case 4:
				return "VEN";
			case 5:
				return "SAB";
			case 6:
				return "DOM";
			default:
				return "";
		}
	}

	public void onBackPressed()
	{
		// Back opens a new MainMenu and finishes this activity, instead of only returning to
		// whatever was below it.
		super.onBackPressed();
		Intent i = new Intent(this, MainMenu.class);
		startActivity(i);
		finish();
	}

	//ESTRAGGO IL VALORE DELLA GIORNATA CORRENTE

	public int GetCurDay()
	{
		// Returns the raw Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, with no evening
		// cutoff.
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.DAY_OF_WEEK);
	}

	private int getDay(){

		int giorno;

		Calendar now = Calendar.getInstance();
		// Uses the same numbering as Calendar.DAY_OF_WEEK, but from 17:30 it counts the next day.
		// Saturday 17:30 gives 7 + 1 = 8, which wraps to 1 (Sunday).
		giorno = now.get(Calendar.DAY_OF_WEEK);
		int Ora = now.get(Calendar.HOUR_OF_DAY);
		int Minuti = now.get(Calendar.MINUTE);

		//Dopo le 17:29 si lavora sul giorno successivo
		if(Ora > 17 || (Ora == 17 && Minuti > 29)){
			giorno++;
		}
		if(giorno == 8){
			giorno = 1;
		}
		return giorno;

	}

	private int getDayPosition(){

		// Converts the Sunday-first day number into the Monday-first index used by GetSelectedDay:
		// 2 (Monday) gives 0 ("LUN") and 1 (Sunday) gives 6 ("DOM").
		switch (getDay()) {
			case 1:
				return 6;
			case 2:
				return 0;
			case 3:
				return 1;
			case 4:
				return 2;
			case 5:
				return 3;
			case 6:
				return 4;
			case 7:
				return 5;

		}
		return 0;

	}

	public void CopyWorkFile()
	{
		File workFile = new File(Costanti.workFilePath);
		File workFileBac = new File(Costanti.workFileBacPath);
		try {
			// FileUtils.copyFile replaces any existing backup at Costanti.workFileBacPath with the
			// current work file.
			FileUtils.copyFile(workFile, workFileBac);
		} catch (IOException e) {

		}
	}

	//INOLTRO UNA CHIAMATA AL COMPONENTE PER RICEVERE LA DATA DAL SERVER

	public void GetServerTime(String Url)
	{
		// The URL comes from the menu handler, which has already shown the progress dialog that
		// ParseServerTime dismisses.
		DownLoadFromWebService dw = new DownLoadFromWebService(0, this);
		dw.url = Url;
		dw.GetTimeFromServer();
	}

	//PARSIFICO LA DATA E VALUTO IL RISULTATO

	public void ParseServerTime(final String ResultThread, boolean IsConnected)
	{
		progressDialog.dismiss();
		if(IsConnected)
		{
			String Parsingdata = FileReaderDom.GetDateFromServer(ResultThread);
			// Both dates use this minute-precision pattern. The client time is formatted and
			// parsed again so seconds are dropped: 10:42:37 becomes 10:42:00, matching the
			// server's yyyyMMddHHmm value.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
			Date ServerTime = null;
			Date ClientTime = null;
			try {
				ServerTime = df.parse(Parsingdata);
				ClientTime = df.parse(df.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
				mHandler.post(new Runnable() {
					public void run()
					{
						AlertDialog adialog= new AlertDialog.Builder(context).create();
						adialog.setMessage("Orario del server non valido");
						adialog.show();
					}
				});
				// Returning here skips the comparison, because the date that failed to parse is
				// still null.
				return;
			}
			final int Minuti = UtilityGateway.GetDifferentMinutes(ServerTime, ClientTime);

			final String ToShowThread ="Orario Server = "+ ServerTime +"\n"+"Orario Terminale = "+ ClientTime +"\n"+"Differenza= "+Minuti +"minuti";
			// The temporary file is deleted only after a successful comparison, and only if it
			// exists.
			File f = new File(Costanti.tempFilePath);
			if(f.exists()){
				f.delete();
			}

			mHandler.post(new Runnable() {
				public void run()
				{
					AlertDialog adialog= new AlertDialog.Builder(context).create();
					adialog.setMessage(ToShowThread);
					adialog.show();
				}
			});


		}
		else
		{
			mHandler.post(new Runnable() {
				public void run()
				{
					AlertDialog adialog= new AlertDialog.Builder(context).create();
					adialog.setMessage(ResultThread);
					adialog.show();
				}
			});
		}
	}



}
