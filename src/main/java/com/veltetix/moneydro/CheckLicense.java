/*
 * Decides at startup whether the app may go on by checking a licence, then opens Introduzione,
 * LicenseKO or WaitingAut and finishes itself. onCreate first honours a stored fixed code. It then
 * either shows the code-entry form or, when online, checks the stored PNR through LicenseClient on
 * a worker thread via checkLicenseNew. The button runs GetCheckLic, which parses or requests the
 * licence XML off the UI thread and reports problems in an alert. Results reach the rest of the
 * app through static fields in Costanti such as LICENSE, PNR, LicenseNotChecked and the
 * error-message flags.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.setting.LicensesValue;

import java.io.File;

import licenseserver.License;
import licenseserver.LicenseClient;

public class CheckLicense extends Activity implements View.OnClickListener {
	private EditText CodiceSocieta;
	private AlertDialog alert;
	private Context context;
	/**
	 * Sent to the licence server as the product name, with the space already URL-encoded as %20.
	 */
	private static final String PRODUCT_NAME="Money%20dro";
	private Button enter;
	private File AloFolderEx;
	private Intent waitApp;
	private Intent licenseOK;
	private Intent licenseKO;
	private TextView desc;
	private String licensepath;
	private String XMLPath;
	private String XMLTempPath;
	private LicensesValue savePnr;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_license);
		context=this;
		alert  = new AlertDialog.Builder(this).create();
		waitApp=new Intent(context,WaitingAut.class);
		licenseKO=new Intent(context,LicenseKO.class);
		licenseOK=new Intent(context,Introduzione.class);
		CodiceSocieta=(EditText) findViewById(R.id.editLicense);
		// licensepath is relative to Costanti.folderPath; the licence file and the temporary
		// server-response file both sit in its License/ subfolder.
		licensepath="License/license.xml";
		XMLPath=Costanti.folderPath +licensepath;
		XMLTempPath=Costanti.folderPath +"License/licTemp.xml";
		AloFolderEx= new File(XMLPath);
		desc=(TextView) findViewById(R.id.TextDesc);
		enter=(Button) findViewById(R.id.buttonCheckLicense);
		final File AloFolder = new File(Costanti.folderPath +"License/");
		savePnr= new LicensesValue(this);
		LicenseClient.serverUrl = savePnr.getLicenseServerUrl(LicenseClient.serverUrl);
		Costanti.mainContext = context;

		//***AGGIUNTA LICENZA AL GESTIONALE
		String rit=savePnr.getPnrGIGA();
		// A stored fixed code skips every licence check and goes straight to Introduzione.
		if(rit.equalsIgnoreCase("SCUWRC")){
			startActivity(licenseOK);
			finish();
		}
		//*** FINE AGGIUNTA
		if (!AloFolder.exists()) { // se la cartella non esiste la crea
			AloFolder.mkdirs();
		}	
		SaveFiles.saveLicensesValue(this);

		//recupero dati salvati
		savePnr= new LicensesValue(this);
		rit=savePnr.getPnr();
		// The entry form appears only on first use, when there is no licence file and the stored
		// PNR is empty; in every other case the check runs without user input.
		if((!AloFolderEx.exists()) && (rit.equals(""))){
			CodiceSocieta.setVisibility(View.VISIBLE);		
			desc.setVisibility(View.VISIBLE);
			enter.setVisibility(View.VISIBLE);
		}else{
			CodiceSocieta.setVisibility(View.INVISIBLE);
			desc.setVisibility(View.INVISIBLE);
			enter.setVisibility(View.INVISIBLE);

			// Network calls must stay off the UI thread; checkLicenseNew starts the next activity
			// and finishes this one itself.
			if(IsOnline()){
				Thread t =  new Thread(){
					@Override
					public void run(){

						checkLicenseNew();


					}

				};
				t.start();

			}else{
				// Offline, the app is let through, but LicenseNotChecked, showErrorMessage and
				// lastMessageError tell later screens that the check was skipped.
				startActivity(licenseOK);
				Costanti.LicenseNotChecked=true;
				Costanti.showErrorMessage=true;
				Costanti.lastMessageError="Non e' stato possibile valutare licenza a causa di un problema con la connessione ad internet";
				finish();
			}
		}
		enter.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check_license, menu);
		return true;
	}

	/**
	 * Runs on the UI thread. A typed fixed code is stored with setPnrGIGA, clears the error fields
	 * and opens Introduzione. Any other code is checked on a worker thread that only reports
	 * failures, through the alert.
	 */
	public void GetCheckLic(){

		if(CodiceSocieta.getText().toString().equalsIgnoreCase("SCUWRC")){
			LicensesValue lc= new LicensesValue(context);
			lc.setPnrGIGA("SCUWRC");
			startActivity(licenseOK);
			Costanti.showErrorMessage=false;
			Costanti.lastMessageError="";
			finish();

		}else{
			Thread t= new Thread(){
				@Override
				public void run(){

					// Starts as the generic failure text. Successful paths set it to empty. Paths
					// that never assign it, such as an unparseable file or a null reply from
					// requestLicense, leave this message to be shown.
					String rit = "Licenza non valida";
					// The typed code is upper-cased, so it may be entered in any case.
					final String s = CodiceSocieta.getText().toString().toUpperCase();

					if(new File(XMLPath).exists()){
						License lic = new  License();
						if (lic.xmlParse(XMLPath)) {

							// The first switch reads the status saved in the file. Statuses 1, 2
							// and 4 are refreshed online and saved back, and the second switch
							// then reads the updated status.
							switch(lic.status){
							case 3:
								rit="La licenza è stata disattivata e non è più utilizzabile";
								break;
							case 4:
							case 1:
							case 2:
								LicenseClient cli = new LicenseClient();
								cli.setResponseFileName(XMLTempPath);
								cli.checkLicenseOnLine(lic);
								if (lic.saveToFile(XMLPath)) {

									System.out.println("LIC.STATUS=================>"+lic.status);
									switch(lic.status){
									case 1:
										rit="Licenza in attesa di approvazione";
										break;
									case 2:
										if (lic.isValid() == 1) {

											Costanti.LICENSE=lic.licenseCode;
											Costanti.PNR=lic.PNR;

											SaveFiles.saveLicensesValue(CheckLicense.this);
											rit="";

										} else{
											rit="Impossibile avviare l'applicazione";
										}
										break;
									case 3:
									case 4:
										rit="Licenza in attesa di approvazione";
										break;
									// Status 5 asks the client for a renewal PNR and requests a
									// fresh licence with it; a null reply keeps the initial
									// failure text.
									case 5:
										cli.setResponseFileName(XMLTempPath);
										String pnr=cli.getRenewPNR();
										lic = cli.requestLicense(pnr,PRODUCT_NAME);
										if(lic!=null){
											if(lic.saveToFile(XMLPath)){
												rit="";
											}else{
												rit="Errore in fase di salvataggio";
											}
										}
										break;
									default:
										rit="";
										break;
									}

								}else{
									rit="Errore in fase di registrazione";
								}
								break;
							default:
								rit="";
								break;
							}
						}

					}else{
						if (s.equals("")) {						
							rit="Nessun codice inserito";

						} else {
							LicenseClient cli = new LicenseClient();
							cli.setResponseFileName(XMLTempPath);
							License lic = cli.requestLicense(s,PRODUCT_NAME);
							if (lic != null) {

								// Once the new licence is saved, checkLicense re-reads the file
								// and does the navigation.
								if(lic.saveToFile(XMLPath)){
									checkLicense();
									rit="";
								}else{
									rit="Errore di salvataggio file";
								}
							}
						}
					}
					// Views may only be touched on the UI thread, so the alert is posted there. An
					// empty rit means success and shows nothing.
					if(!rit.equals("")){
						final String rit2=rit;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								alert.setTitle("..Valutazione Licenza..");
								alert.setMessage(rit2);
								alert.show();
							}
						});
					}
				}
			};
			t.start();
		}

	}


	/**
	 * Runs on the worker thread started in onCreate. It asks the server about the stored PNR and
	 * old licence code, then routes on cli.lastCode. Codes 2 and 3 open Introduzione, and 3 also
	 * passes cli.lastError on as a message to show. Code 5 opens WaitingAut, and 0, 1, 4 and 6
	 * open LicenseKO. Any other code starts nothing and leaves this activity open.
	 */
	public void checkLicenseNew() {

		LicenseClient cli = new LicenseClient();
		cli.setResponseFileName(XMLTempPath);
		cli.setLicenseFileName(XMLPath);

		LicensesValue pnrFile = new LicensesValue(context);
		String pnrCode = pnrFile.getPnr();
		String lic = pnrFile.getLicenseCode();
		cli.setOldLicenseCode(lic);

		cli.getProductLicense(pnrCode, PRODUCT_NAME, true);

		switch(cli.lastCode){
		case 0:
			startActivity(licenseKO);
			finish();
			break;
		case 1:
			startActivity(licenseKO);
			finish();
			break;
		case 2:
			startActivity(licenseOK);		
			pnrFile.initPendingCounter();
			Costanti.LICENSE = lic;
			Costanti.LicenseNotChecked=false;
			Costanti.showErrorMessage=false;
			Costanti.lastMessageError="";
			finish();

			break;
		case 3:	
			startActivity(licenseOK);
			pnrFile.initPendingCounter();
			Costanti.LICENSE = lic;
			Costanti.LicenseNotChecked=false;
			finish();
			Costanti.showErrorMessage=true;
			Costanti.lastMessageError=cli.lastError;

			break;
		case 4:
			startActivity(licenseKO);
			finish();
			break;
		case 5:   
			startActivity(waitApp);			
			Costanti.LICENSE = lic;		 

			finish();
			break;
		case 6:
			startActivity(licenseKO);
			finish();
			break;
		}

	}



	/**
	 * Uses the same status routing as GetCheckLic but navigates instead of showing messages. If
	 * the file cannot be parsed, it only requests a licence for a non-empty Costanti.PNR and saves
	 * it, starting no activity. A failed save also returns without navigating.
	 */
	public void checkLicense() {
		License lic = new  License();
		if (lic.xmlParse(XMLPath)) {			
			switch(lic.status){
			case 3:
				startActivity(licenseKO);
				finish();
				return;
			case 4:
			case 1:
			case 2:
				LicenseClient cli = new LicenseClient();
				cli.setResponseFileName(XMLTempPath);
				cli.checkLicenseOnLine(lic);
				if (lic.saveToFile(XMLPath)) {
					switch(lic.status){
					case 1:
					case 4:
						startActivity(waitApp);
						finish();
						return;
					case 2:
						if (lic.isValid() == 1) {

							Costanti.LICENSE = lic.licenseCode;
							Costanti.PNR = lic.PNR;
							startActivity(licenseOK);		
							savePnr.initPendingCounter();
							Costanti.LicenseNotChecked=false;
							Costanti.showErrorMessage=false;
							Costanti.lastMessageError="";
							finish();


						} else{
							startActivity(licenseKO);
							finish();
						}
						return;
					case 3:
						startActivity(licenseKO);
						finish();
						return;
					case 5:
						lic = cli.requestLicense(Costanti.PNR,PRODUCT_NAME);
						if(lic==null){
							startActivity(waitApp);
							finish();
							return;
						}
						if(!lic.saveToFile(XMLPath)){
							return;
						}
						Costanti.LicenseNotChecked=false;
						startActivity(licenseOK);
						finish();
						return;
					}
				}else{
					return;
				}
			}
		} else {
			LicenseClient cli = new LicenseClient();
			cli.setResponseFileName(XMLTempPath);
			if(Costanti.PNR!=null && !Costanti.PNR.equals("")){
				lic = cli.requestLicense(Costanti.PNR,PRODUCT_NAME);
				if(lic != null){	
					lic.saveToFile(XMLPath);
				}
			}
		}
	}

	/**
	 * Posts GetCheckLic to the UI thread from a new thread, wrapped in a progress dialog.
	 * GetCheckLic returns as soon as its own worker starts, or right after the fixed-code
	 * navigation, so the dialog is shown and dismissed within the same UI task.
	 */
	@Override
	public void onClick(View v) {
		final ProgressDialog pd = new ProgressDialog(this.context);
		final Activity Act;
		Act = (Activity)context;
		pd.setMessage("Attendere...");
		Thread t = new Thread(){
			@Override
			public void run(){

				Act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.show();
						GetCheckLic();
						pd.dismiss();
					}
				});
			}

		};
		t.start();




	}
	/**
	 * Counts as online only when an active network exists and is both available and connected. A
	 * null from getActiveNetworkInfo, as when there is no network, gives false.
	 */
	private boolean IsOnline(){
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
			return true;
		}
		return false;   
	}
}
