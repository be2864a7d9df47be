/*
 * Login screen that picks a user (esattore) and a vehicle (automezzo) and checks a PIN. onCreate
 * fills both spinners from the collections in Costanti, preselects them from Costanti.EsaAut and
 * restores the saved start and end km. On login the spinner positions select the records, which
 * are stored in Costanti and saved with the km and app version. Only then is the typed PIN
 * compared, and a match opens MainMenu. The options menu opens the gateway screen, resets the
 * license or loads a backup; the buttons open the store page, restart the app or launch a
 * remote-support app.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.XmlConfig;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.parameters.ColAutomezzi;
import com.veltetix.parameters.ColUtenti;
import com.veltetix.setting.ClsLocalSetting;
import com.veltetix.setting.LicensesValue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.slf4j.LoggerFactory;

public class LoginPage extends AppCompatActivity implements View.OnClickListener {

	private XmlConfig xmlConfig;
	/**
	 * Set when no users are loaded; the login button then only shows an error dialog.
	 */
	private boolean isEmpty = false;
	/**
	 * Set when no vehicles are loaded; login then goes ahead with vehicle id "0".
	 */
	private boolean AutoEmpty = false;
	private Context context;

	/**
	 * These fields are read from Costanti when the activity is built. onClick and ValorizzaCombo
	 * use them, while onCreate reads fresh local copies with the same names.
	 */
	ColUtenti utente = Costanti.utenti;
	ColAutomezzi automezzi = Costanti.automezzi;
	ClsLocalSetting settings;
	private Spinner SpinnerUte;
	private Spinner SpinnerAut;
	private Button enter;
	private Button Exit;
	private Button liveUpdate, btnTeam;
	private String Version;
	private EditText KmIniziali;
	private EditText KmFinali;
	private EditText pintext;
	private TextView currentVersion;
	private TextView messaggioErrore;
	private TextView currentDate;
	private String data;

	private ArrayList<String> datiUte;
	private ArrayList<String> datiAut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);

		messaggioErrore = (TextView) findViewById(R.id.messaggioErrore);
		currentVersion = (TextView) findViewById(R.id.currentVersion);
		context = this;
		currentDate = (TextView) findViewById(R.id.currentDateText);
		SpinnerUte = (Spinner) findViewById(R.id.spinnerEsattore);
		SpinnerAut = (Spinner) findViewById(R.id.spinnerAutomezzo);
		liveUpdate = (Button) findViewById(R.id.buttonLiveUpdate);
		enter = (Button) findViewById(R.id.buttonLogIn);
		Exit = (Button) findViewById(R.id.ButtonUscita);
		KmIniziali = (EditText) findViewById(R.id.EditKmIniziali);
		KmFinali = (EditText) findViewById(R.id.EditKmFinali);
		btnTeam = (Button) findViewById(R.id.buttonTeamViewer);
		settings = new ClsLocalSetting();
		String kmIniziali;
		String kmFinali;
		
		// Shows the last error left in Costanti when the flag asks for it.
		if (Costanti.showErrorMessage)
		{
			messaggioErrore.setVisibility(View.VISIBLE);
			messaggioErrore.setText(Costanti.lastMessageError);
		}
		
		// Only the first screen to get here becomes the shared context; later ones leave it
		// unchanged.
		if (Costanti.mainContext == null)
			Costanti.mainContext = this;

		kmIniziali = settings.GetKm(this, "START");
		kmFinali = settings.GetKm(this, "END");

		KmIniziali.setText(kmIniziali);
		KmFinali.setText(kmFinali);

		// Tapping a km field empties it so a new value can be typed; SaveKm later turns an empty
		// field into "0".
		KmIniziali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KmIniziali.setText("");

			}
		});

		KmFinali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KmFinali.setText("");

			}
		});

		pintext = (EditText) findViewById(R.id.pinEditText);
		pintext.requestFocus();
		datiUte = new ArrayList<String>();
		datiAut = new ArrayList<String>();
		
		try {
			Version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (!Version.equals("")) {
			currentVersion.setText("Ver: " + Version);
		} else {
			currentVersion.setText("Codice versione non disponibile");
		}

		LoggerFactory.getLogger(Introduzione.class);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date as year-month-day, kept in the data field.
		data = df.format(c.getTime());
		

		

		ColUtenti utenti = Costanti.utenti;
		ColAutomezzi automezzi = Costanti.automezzi;

		// Spinner position i shows the record under key "U"+(i+1), so position 0 is "U1". The keys
		// must run from U1 without gaps for every position to match a record.
		if (utenti != null && utenti.mUtenti.size() > 0) {
			if (utenti.mUtenti != null) {

				for (int i = 0; i < utenti.mUtenti.size(); i++) {
					datiUte.add(utenti.mUtenti.get("U" + (i + 1)).Code);

				}
				ArrayAdapter<String> adapterEsattore = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,
						datiUte);
				SpinnerUte.setAdapter(adapterEsattore);

			}
		} else
			isEmpty = true;

		// Vehicles follow the same scheme with keys "A1", "A2" and so on, shown by their plate
		// (targa).
		if (automezzi != null && automezzi.mAutomezzi != null && automezzi.mAutomezzi.size() > 0) {
			for (int j = 0; j < automezzi.mAutomezzi.size(); j++) {
				datiAut.add(automezzi.mAutomezzi.get("A" + (j + 1)).targa);

				ArrayAdapter<String> adapterAutomezzi = new ArrayAdapter<String>(this, R.layout.spinneritem, R.id.spinnerText,
						datiAut);
				SpinnerAut.setAdapter(adapterAutomezzi);
			}

		} else
			AutoEmpty = true;

		// Runs after both adapters are set, because setSelection needs the items to be present.
		ValorizzaCombo();

		enter.setOnClickListener(this);
		liveUpdate.setOnClickListener(this);
		btnTeam.setOnClickListener(this);
		Exit.setOnClickListener(this);


	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Item ids 0, 1 and 2 are the ones added in onCreateOptionsMenu; id 0, titled "Reset
		// Giro", opens InserimentoGatewayTemporaneo.
		if (item.getItemId() == 0) {
			Intent gatewayIntent = new Intent(this, InserimentoGatewayTemporaneo.class);
			startActivity(gatewayIntent);
		}
		
		else if (item.getItemId() == 1) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Attenzione...");
			dialog.setMessage("Sei sicuro di resettare la licenza? Quella attuale verr\u00e0 eliminata.");
			dialog.setCancelable(false);
			dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The License folder under Costanti.folderPath is deleted first. Only if that
					// succeeds are the stored license code and pnr blanked and CheckLicense opened
					// in place of this screen.
					File xmlConfig = new File(Costanti.folderPath+"License/");

					if (utility.DeleteFolderFileUtils(xmlConfig)) {
						LicensesValue values = new LicensesValue(context);
						values.setLicenseCode("");
						values.setPnr("");
						startActivity(new Intent(LoginPage.this, CheckLicense.class));
						finish();
					}
				}
			});

			dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}

			});
			dialog.create().show();
		}
		
		else if (item.getItemId() == 2) {
			startActivity(new Intent(this, WorkBackupList.class));
			
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login_page, menu);
		
		// menu.add takes group, item id, order and title; the ids here are the ones tested in
		// onOptionsItemSelected.
		menu.add(0, 0, 1, "Reset Giro");
		menu.add(0, 1, 2, "Reset Licenza");
		menu.add(0, 2, 3, "Carica Backup");

		return true;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.buttonLogIn) {

			String idAutomezzo;
			String esattorePin = null;

			// Reset to an empty vehicle so a login without a vehicle does not keep an earlier
			// selection.
			Costanti.Automezzo = new ClsAutomezzo();

			if (isEmpty) {
				AlertDialog.Builder dialog7 = new AlertDialog.Builder(this);
				dialog7.setMessage("Errore nel caricamento dei dati");
				dialog7.show();
			}

			else {
				idAutomezzo = "0";
				int posizioneUte = SpinnerUte.getSelectedItemPosition();

				if (!AutoEmpty) {
					int posizioneAutomezzo = SpinnerAut.getSelectedItemPosition();
					// Position to key uses the same +1 offset as when filling the spinner, so
					// position 1 reads "A2".
					ClsAutomezzo automezzoDaUsare = automezzi.mAutomezzi.get("A" + (posizioneAutomezzo + 1));

					if (automezzoDaUsare != null) {
						idAutomezzo = automezzoDaUsare.id;
						Costanti.Automezzo = automezzoDaUsare;
					}
				}

				esattorePin = utente.mUtenti.get("U" + (posizioneUte + 1)).pin;
				// The chosen user becomes the current user before the PIN is checked, so it stays
				// set even when the PIN is wrong.
				Costanti.curUtente = utente.mUtenti.get("U" + (posizioneUte + 1));
				Costanti.msgBoxString = utility.doCreazioneFondoCassa(this);
				// The km sent here are the values already stored in settings; the typed values are
				// stored only by SaveKm on the next line.
				SaveFiles.SaveEsattoreAndAutomezzo(Costanti.curUtente.id, idAutomezzo, settings.GetKm(this, "START"),
						settings.GetKm(this, "END"), Version);
				String pin = pintext.getText().toString();

				// The typed km are saved whether or not the PIN matches.
				SaveKm(KmIniziali.getText().toString(), KmFinali.getText().toString());
				// A match opens MainMenu and closes the login; otherwise a dialog asks the user to
				// try again and the screen stays open.
				if (esattorePin.equals(pin)) {
					ClsLogItem item = new ClsLogItem("Avvio", "Effettuato il Login", "G");
					Intent intent = new Intent(this, MainMenu.class);
					startActivity(intent);
					finish();
				}

				else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					AlertDialog dialogAllert = dialog.create();
					dialogAllert.setMessage("il pin inserito non \u00e8 valido \n Riprovare");
					dialogAllert.show();

				}

			}

		}

		if (v.getId() == R.id.buttonLiveUpdate) {
			final String appPackageName = this.getPackageName();
			try {
				// The market: scheme opens the store app; if no activity handles it, the same page
				// opens on the store's website.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			}

		}
		
		if(v.getId() == R.id.ButtonUscita){
			utility.restart(context);
		}
		
		if (v.getId() == R.id.buttonTeamViewer) {
			openTeamViewer();
		}

	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; "SI" finishes this screen and "NO" just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Attenzione...");
		dialog.setMessage("Sei sicuro di uscire? ");
		dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		dialog.create().show();
	}

	/**
	 * EsaAut holds a user id and a vehicle id joined by "|", for example "5|12", which splits into
	 * "5" and "12". The pipe is escaped because split takes a regular expression. Each spinner is
	 * moved only if its list was loaded.
	 */
	public void ValorizzaCombo() {
		if (Costanti.EsaAut.contains("|")) {
			String[] esaAutArray = Costanti.EsaAut.split("\\|");
			
			if (!isEmpty)
			SpinnerUte.setSelection(utente.GetPositionById(esaAutArray[0]));
			
			if (!AutoEmpty)
			SpinnerAut.setSelection(automezzi.GetPositionById(esaAutArray[1]));
		}
	}

	/**
	 * An empty field is stored as "0", so blank input never leaves an empty km value in settings.
	 */
	private void SaveKm(String kmStart, String kmEnd) {

		if (kmStart.equals("")) {

			kmStart = "0";
		}

		if (kmEnd.equals("")) {

			kmEnd = "0";
		}

		settings.SetKm(this, "START", kmStart);
		settings.SetKm(this, "END", kmEnd);

	}
	
	/**
	 * Apre l'applicazione TeamViewer QuickSupport;
	 * se non installata apre la sua pagina sullo store Google Play
	 */
	private void openTeamViewer(){
		
        final String appPackageName = "com.teamviewer.quicksupport.market"; 
        PackageManager manager = getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable activity, which sends the user to its store page instead.
        Intent intent = manager.getLaunchIntentForPackage(appPackageName);
        
        if (intent == null) {
        	
            try {
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else {
        	startActivity(intent);
        }
	}
}
