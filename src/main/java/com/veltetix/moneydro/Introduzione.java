/*
 * Startup screen that prepares folders and settings, loads the app's data into the shared Costanti
 * fields, and then opens LoginPage. When the ASO file is present, the existing data files are
 * zipped into a timestamped backup and the work file is deleted. A background thread then parses
 * the ASO XML with DividiFile, and the UI thread copies the results into Costanti, opens login and
 * deletes the ASO file. If there is no ASO file and no data file, InserimentoGatewayTemporaneo
 * opens instead. Otherwise the saved list files are read into strings, and a worker thread calls
 * LoadFile one step at a time, updating the progress dialog, until it reports 100.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.apparecchi.ColRicambi;
import com.veltetix.data.data.ColAttivita;
import com.veltetix.data.data.ColLetture;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColQrCodes;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.filemanager.DividiFile;
import com.veltetix.filemanager.LeggiFile;
import com.veltetix.filemanager.ReadWorkFIle;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.setting.ClsLocalSetting;
import com.veltetix.setting.LogCreate;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Introduzione extends Activity {
	/**
	 * File da leggere
	 * */
	private File ListaLocali,AloIni,Data,WorkFile,Msg,Guasti,Movimentazione,spoFile,DebugFile;
	/**
	 * Raw contents of the saved files, filled in onCreate and parsed later by LoadFile; a missing
	 * file leaves its string empty.
	 */
	private String magazzino="";
	private String work="";
	private String lLoc="";
	private String alo="";
	private String DATA="";
	private String Mess="";
	private String Gua="";
	private String Move="";

	public ProgressDialog pb; 
	/**
	 * Serves both as the progress value and as the current LoadFile step: 0, 15, 30, 45, 60, then
	 * 100 to stop.
	 */
	private int ProgressbarStatus;
	private Handler progressBarbHandler;
	/**
	 * OK becomes true only after every saved file has been read without error; while it is false,
	 * LoadFile does nothing but return 100.
	 */
	public boolean OK,LoadComplete;
	private LeggiFile lf;
	private TextView ver;
	private SharedPreferences prefs;
	private final String MY_PREFERENCES="MyPref";
	private final String IS_DEBUG="IsDebug";
	private final String PRINTER_NAME="PrinterName";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intoduzione);
		String Xxml = "";
		Costanti.applicationContext = Introduzione.this;
		ver = (TextView)findViewById(R.id.versionCodeIntro);
		String versionName="";
		try {
			versionName = Introduzione.this.getPackageManager().getPackageInfo(Introduzione.this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// A failed version lookup leaves the name empty, which selects the fallback label.
		if(!versionName.equals("")){
			ver.setText("Verrsione: "+versionName);
		}else{
			ver.setText("Cod. Ver. non disponibile");
		}
		Costanti.LocaliLavorati = new ColLocali();
		Costanti.LocalSetting = new ClsLocalSetting();
		
		/**
		 *Creato percorso di archiviazione
		 */
		File path = new File(Costanti.folderPath);
		if(!path.exists()){
			path.mkdir();
		}
		/**
		 * Check if application is Debug
		 * */
		prefs = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		// On first run the default is only saved: Costanti.IsDebug keeps whatever value Costanti
		// already had for this launch. The printer name below works the same way.
		if(!prefs.contains(IS_DEBUG)){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(IS_DEBUG, true);
			editor.commit();
		}
		else{
			Costanti.IsDebug = prefs.getBoolean(IS_DEBUG, true);
		}
		if(!prefs.contains(PRINTER_NAME)){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PRINTER_NAME, "ALTRO");
			editor.commit();
		}
		else{
			Costanti.PrinterName = prefs.getString(PRINTER_NAME, "ALTRO");
		}
		if(Costanti.IsDebug){
			LogCreate createLog = new LogCreate(Introduzione.this);
			createLog.CreateLogConfig();
		}
		/**
		 * Creato percorso DATA
		 * */
		File pathData = new File(Costanti.DataFolder);
		if(!pathData.exists()){
			pathData.mkdir();
		}
		/**
		 * Creato percorso Print
		 * */
		File pathPrint = new File(Costanti.PrintFolder);
		if(!pathPrint.exists()){
			pathPrint.mkdir();
		}
		if(Costanti.LocaliLavorati==null)
			Costanti.LocaliLavorati = new ColLocali();
		
		
		pb = new ProgressDialog(Introduzione.this);
		pb.setCancelable(false);  
		pb.setMessage("");  
		pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
		pb.setProgress(0);  
		pb.setMax(100);  
		ProgressbarStatus = 0;
		final DividiFile dividi = new DividiFile(Introduzione.this);
		final Intent LoginIntent = new Intent(Introduzione.this, LoginPage.class);
		final File asoFile = new File(Costanti.asoFilePath);
		/**
		 * Se il file ASO è presente, faccio il backup dei vecchi file
		 * e lo divido con DividiFile
		 * */
		if(asoFile.exists()){
			File bacPath = new File(Costanti.folderBackupPath);
			if(!bacPath.exists()){
				bacPath.mkdir();
			}
			UtilityGateway zipClass = new UtilityGateway();
			// Twelve digits from year to minute, so two imports within the same minute produce the
			// same zip path.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			Date date = new Date();
			String zipFilePath = Costanti.folderBackupPath+sdf.format(date)+".zip";
			// The work file is deleted only after the backup zip succeeds; if zipping fails, the
			// file stays on disk.
			if(UtilityGateway.zipFile(GetArrayForZip(), zipFilePath)){
				Log.e("ZIP FILE", "Zip OK");
				DeleteFile();
			}
			Costanti.LocaliLavorati = new ColLocali();
			
			try {
				// If reading fails, the import stops and the ASO file is kept.
				Xxml = dividi.xmlToString(asoFile);
			} catch (IOException e1) {
				e1.printStackTrace();
				Toast.makeText(Introduzione.this, "Lettura file ASO non riuscita", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// The dialog is not cancelable and is dismissed only at the end of the UI callback, so
			// the user waits for the whole import.
			pb.show();
			final String Xxml1 = Xxml;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					// Parsing runs off the UI thread; the results are copied into Costanti only
					// afterwards, on the UI thread.
					dividi.getConfig(Xxml1);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Costanti.gateway = dividi.gateway;
							Costanti.listaLocali = dividi.localiList;
							Costanti.automezzi = dividi.automezzi;
							Costanti.utenti = dividi.utenti;
							Costanti.associati = dividi.associati;
							Costanti.guasti = dividi.guasti;
							Costanti.giri = dividi.giri;
							Costanti.movimentazioni = dividi.movimentazioni;
							Costanti.moveApparecchi = dividi.moveApparecchi;
							Costanti.messaggi = dividi.messaggi;
							Costanti.causali = dividi.causali;
							Costanti.societa = dividi.societa;
							Costanti.spostamenti = dividi.spostamenti;
							Costanti.Concessionari = dividi.concessionari;
							// attivita, Letture, Ricambi and QrCode are set to new collections
							// rather than to values parsed from the ASO file.
							Costanti.attivita = new ColAttivita();
							Costanti.Letture = new ColLetture();
							Costanti.Ricambi = new ColRicambi();
							Costanti.QrCode = new ColQrCodes();
							Costanti.DefGateway = Costanti.gateway.GetGatFromPosition(1);
							Logger log = LoggerFactory.getLogger(Introduzione.class);
							log.info("Divisione file ASO avvenuta con successo");
							startActivity(LoginIntent);
							// A copy of the raw ASO XML goes to TEST.TXT; a failed write only
							// prints a message and does not stop startup.
							File TEXT = new File(Costanti.folderPath+"TEST.TXT");
							
							
							try {
								FileUtils.writeStringToFile(TEXT, Xxml1);
							} catch (IOException ex) {
								System.out.println("OPS");
							}
							Introduzione.this.finish();
							// The ASO file is deleted and the spool folder emptied only after
							// login has been started, so ASO stays on disk if the import stops
							// before this point.
							asoFile.delete();
							utility.DeleteFolderFileUtils(new File(Costanti.SpoolFolder));
							pb.dismiss();
						}
					});
				}
			});
			t.start();
			
		}
		else{
		/**
		 * Controllo se il file dati è presente
		 * */
		File dataFile = new File(Costanti.dataFilePath);
		if(!dataFile.exists()){
			Intent licenseIntent = new Intent(Introduzione.this,InserimentoGatewayTemporaneo.class);
			startActivity(licenseIntent);
			Introduzione.this.finish();
		}
		else{
			ListaLocali = new File(Costanti.locListFilePath);
			AloIni = new File(Costanti.aloFilePath);
			Data = new File(Costanti.dataFilePath);
			Msg = new File(Costanti.msgFilePath);
			Guasti = new File(Costanti.guaFilePath);
			// Pairing to keep in mind: Movimentazione reads spoFilePath, while spoFile reads
			// MagazzinoFilePath, whose text LoadFile parses as magazzino.
			Movimentazione = new File(Costanti.spoFilePath);
			
			WorkFile = new File(Costanti.workFilePath);
			spoFile = new File(Costanti.MagazzinoFilePath);
			
			lf = new LeggiFile();

			work="";
			lLoc="";
			alo="";
			DATA="";
			Mess="";
			Gua="";
			Move="";
			magazzino="";

			OK=false;
			// A missing file reads as "". If an existing file fails to read, OK stays false and LoadFile returns 100 at once. The loop
			// then ends after one pass, and the login still opens with whatever Costanti already
			// holds.
			try{
				work=readIfExists(WorkFile);
				lLoc=readIfExists(ListaLocali);	
				alo=readIfExists(AloIni);
				DATA=readIfExists(Data);		
				Mess=readIfExists(Msg);
				Gua=readIfExists(Guasti);
				Move=readIfExists(Movimentazione);
				magazzino = readIfExists(spoFile);

			
			
					OK=true;

					// The dialog is shown only when all reads succeeded, so a failed read leads to
					// login with no dialog on screen.
					pb.show();
			}
			catch(Exception e){
				Log.e("XMLTOSTRING", e.getMessage());
				OK=false;
			}
			progressBarbHandler = new Handler();
			Thread t = new Thread(new Runnable() { 
				public void run() {
					// Each pass runs one LoadFile step and posts the new value to the dialog; a
					// step that fails returns 100, which ends the loop early.
					while (ProgressbarStatus < 100) {
						ProgressbarStatus = LoadFile();
						// Update the progress bar
						progressBarbHandler.post(new Runnable() {
							public void run() {
								pb.setProgress(ProgressbarStatus);
							}
						});
					}
					if (ProgressbarStatus >= 100) {   
						// chiusura progress dialog
						pb.dismiss();

						//se carico tutti i file faccio partire il secondo thread


						runOnUiThread(new Runnable() { 
							public void run() {  

								CopyWorkFile();
								Logger log = LoggerFactory.getLogger(Introduzione.class);
								log.info("Lettura file LST avvenuta con successo");
								startActivity(LoginIntent);
								Introduzione.this.finish();
							}
						});
					}
				}
			});
			t.start();
		}
		}
	}

	/**
	 * Each call matches ProgressbarStatus to a stage and returns the next stage. If a stage's
	 * parse fails, the status is unchanged, so none of the later checks match and control falls to
	 * the final return 100. Example: at status 30, if DATA fails to parse, stages 45 and 60 are
	 * skipped and 100 is returned, so messages and work data are never loaded.
	 */
	public int LoadFile(){
		if(OK){
     		if (ProgressbarStatus==0) {
     			if(lf.getConfig(lLoc)){
     				Costanti.listaLocali=lf.localiList;
     				return 15;
     			}
     		}


     		if (ProgressbarStatus==15) {
     			// An empty alo string counts as success, so a missing AloIni file does not stop
     			// the load; nothing from this parse is stored.
     			if(lf.getConfig(alo)||alo.equals("")){
     				return 30;
     			}
     		}

     		if (ProgressbarStatus==30) {
     			if(lf.getConfig(DATA)){
     				Costanti.causali=lf.causali;
     				Costanti.utenti=lf.utenti;
     				Costanti.societa=lf.societa;
     				Costanti.associati=lf.associati;
     				Costanti.Concessionari=lf.concessionari;
     				Costanti.automezzi=lf.automezzi;
     				Costanti.giri = lf.giri;
     				Costanti.moveApparecchi = lf.moveApparecchi;
     				Costanti.gateway = lf.gateway;
     				Costanti.DefGateway = Costanti.gateway.GetGatFromPosition(1);
     				
     				// The magazzino text is parsed into the same LeggiFile, and the moveApparecchi
     				// it yields replaces the one taken from DATA just above; the result of this
     				// parse is not checked.
     				lf.getConfig(magazzino);
     				Costanti.moveApparecchi = lf.moveApparecchi;
     				return 45;
     			}
     		}

     		// The messages saved in msgin.lst; an empty or unreadable file leaves none.
     		if (ProgressbarStatus==45) {
     			lf.getConfig(Mess);
     			Costanti.messaggi = lf.messaggi;
     			return 60;
     		}

     		// Stage 60 reads the work file through ReadWorkFIle's static fields. If the read
     		// fails, guasti, movimentazioni, spostamenti and LocaliLavorati are reset to new
     		// collections, while attivita, QrCode, Letture, Ricambi and the cash balance are left
     		// as they were; the fall-through then returns 100.
     		if (ProgressbarStatus==60) {

     			ReadWorkFIle wF = new ReadWorkFIle();
     			if(wF.ReadFile()){
     				Costanti.guasti=ReadWorkFIle.Guasti;
     				Costanti.movimentazioni=ReadWorkFIle.Movimentazioni;
     				Costanti.spostamenti = ReadWorkFIle.Spostamenti;
     				Costanti.LocaliLavorati = ReadWorkFIle.Locali;
     				Costanti.attivita = ReadWorkFIle.Attivita;
     				Costanti.QrCode = ReadWorkFIle.QrCode;
     				Costanti.Letture = ReadWorkFIle.Letture;
     				Costanti.Ricambi = ReadWorkFIle.Ricambi;
     				utility.AggiornaSaldoCassa();
     				return 100;
     			}else{
     				Costanti.guasti = new ColGuasti();
     				Costanti.movimentazioni = new ColMovimentazioni();
     				Costanti.spostamenti = new ColSpostamenti();
     				Costanti.LocaliLavorati = new ColLocali();
     			}
     		}
		}

		return 100; 

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.intoduzione, menu);
		return true;
	}
	
	
	public void SetProgress(final int num,final String text){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pb.setMessage(text);
				pb.setProgress(num);
			}
		});
	}
	
	
	/**
	 * The work file is deleted and the worked venues cleared only if the file existed; if it is
	 * absent, Costanti.LocaliLavorati is left untouched.
	 */
	private void DeleteFile(){
		File workFile = new File(Costanti.workFilePath);
		if(workFile.exists()){
			workFile.delete();
			Costanti.LocaliLavorati = new ColLocali();;
		}
	}
	
	
	public String[] GetArrayForZip(){
		String[] Array = {Costanti.workFilePath,Costanti.aloFilePath,Costanti.todoFilePath,Costanti.locFilePath,Costanti.locListFilePath,Costanti.dataFilePath,Costanti.msgFilePath,Costanti.guaFilePath,Costanti.spoFilePath};
		return Array;
	}
	
	
	/**
	 * A missing file gives an empty string, which LoadFile handles per stage; a read error from
	 * xmlToString is thrown back to onCreate, where OK stays false.
	 */
	private String readIfExists(File f) throws Exception {
		return f.exists() ? lf.xmlToString(f) : "";
	}
	
	/**
	 * Copy errors, including a missing work file, are swallowed, leaving any earlier backup as it
	 * was.
	 */
	public void CopyWorkFile(){
		File originalFile = new File(Costanti.workFilePath);
		File copiedFile = new File(Costanti.workFileBacPath);
		try {
			FileUtils.copyFile(originalFile, copiedFile);
		} catch (IOException e) {
		}
	}
}
