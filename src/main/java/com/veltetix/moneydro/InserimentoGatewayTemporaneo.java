/*
 * Collects a temporary gateway's address, user, PIN and site key, builds the web service URI from
 * the address, and asks DownLoadFromWebService for the GetASO file using those credentials and the
 * current weekday code. OnThreadResult handles the outcome. On success it writes the returned text
 * to Costanti.asoFilePath, makes the temporary gateway the default and opens Introduzione;
 * otherwise it shows the returned text and re-enables the button. While Costanti.LicenseNotChecked
 * is true, no request is sent and a dialog offers to rerun the license check. Between the click
 * and the result, the gateway being tried lives in Costanti.TempGateway.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.DownLoadFromWebService;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsGateway;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

public class InserimentoGatewayTemporaneo extends Activity {

	private Context context;
	private EditText Indirizzo;
	private EditText UserName;
	private EditText PinCode;
	private EditText SiteKey;
	private Button SaveButton;
	private Handler mHandler;
	private ProgressDialog progressDialog;
	private File file;
	private Writer writer;
	private String Result;
	Intent intent;
	private TextView WebResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inserimento_gateway_temporaneo);

		Indirizzo = (EditText) findViewById(R.id.GatewayAddressText);
		UserName = (EditText) findViewById(R.id.GatewayUserText);
		PinCode = (EditText) findViewById(R.id.GatewayPWDText);
		SiteKey = (EditText) findViewById(R.id.GatewaySKText);
		SaveButton = (Button) findViewById(R.id.GatewayButton);
		WebResult = (TextView) findViewById(R.id.WebServiceResult);
		context = this;
		// Created on the main thread in onCreate, so runnables posted to it from OnThreadResult
		// update the views on that thread.
		mHandler = new Handler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Inizializzazione in corso");
		// Not cancelable, so the back key cannot close it; it is dismissed at the start of
		// OnThreadResult.
		progressDialog.setCancelable(false);
		intent = new Intent(this, Introduzione.class);
		SaveButton.setEnabled(true);
		SaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (!Costanti.LicenseNotChecked) {
					WebResult.setVisibility(View.GONE);
					// Disabled while a request runs so it cannot be sent twice; the empty-field
					// check and both failure branches of OnThreadResult enable it again.
					SaveButton.setEnabled(false);
					String ind = Indirizzo.getText().toString();
					String user = UserName.getText().toString();
					String pwd = PinCode.getText().toString();
					String sk = SiteKey.getText().toString();

					if (ind.equals("") || user.equals("") || pwd.equals("")
							|| sk.equals("")) {
						// A duration of 0 is Toast.LENGTH_SHORT; fields are not trimmed, so text
						// made only of spaces passes this check.
						Toast.makeText(v.getContext(), "Uno o piu' campi sono vuoti", 0).show();
						SaveButton.setEnabled(true);
					} else {
						progressDialog.show();
						// A fresh ClsGateway is stored globally so OnThreadResult can promote it
						// to DefGateway after a successful download; the stored url keeps the
						// untrimmed input.
						Costanti.TempGateway = new ClsGateway();
						Costanti.TempGateway.etichetta = "Gateway Temporaneo";
						Costanti.TempGateway.url = ind;
						Costanti.TempGateway.SK = sk;
						Costanti.TempGateway.UserName = user;
						Costanti.TempGateway.PWD = pwd;
						String uri = Costanti.TempGateway.url.trim();
						if (uri.contains("http"))
							uri += "/moneygate/service.asmx";
						else
							uri = "https://" + uri + "/moneygate/service.asmx";
						DownLoadFromWebService dfs = new DownLoadFromWebService(InserimentoGatewayTemporaneo.this);
						dfs.url = uri;
						dfs.GetAsoFile("GetASO", user, pwd, sk, GetDay(), false);
					}

				}
				else {
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(v.getContext());
					myAlertDialog.setTitle("Attenzione...");
					myAlertDialog.setMessage("Non e' stato possibile valutare la licenza. Riprovare per sincronizzare");
					myAlertDialog.setPositiveButton("Riprova",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Clears the flag and hands over to CheckLicense, closing this screen.
						Costanti.LicenseNotChecked = false;
						Intent i = new Intent(context, CheckLicense.class);
						startActivity(i);
						finish();
					}
					});
					myAlertDialog.setNegativeButton("Annulla",
 			        new DialogInterface.OnClickListener() {
 			         public void onClick(DialogInterface arg0, int arg1) {
 			         arg0.dismiss();
 			         }
 			         });
					myAlertDialog.create().show();
				
				}
				
			}
		});
	}

	/**
	 * Dismisses the progress dialog first; with Esito true, ThreadString is treated as the file
	 * content, and with false as the error text to display.
	 */
	public void OnThreadResult(boolean Esito, final String ThreadString) {
		
		progressDialog.dismiss();
		file = new File(Costanti.asoFilePath);
	
		if (Esito) {
			try {
				file.createNewFile();
				// FileWriter without append replaces any earlier content at that path.
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(ThreadString);
				writer.close();
				
				// The temporary gateway becomes the default only after the file has been written
				// without error.
				Costanti.DefGateway = Costanti.TempGateway;
				startActivity(intent);
				finish();

			} catch (IOException e) {
				e.printStackTrace();
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException ignored) {
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						WebResult.setVisibility(View.VISIBLE);
						WebResult.setText("Errore nel salvataggio del file");
						SaveButton.setEnabled(true);
					}
				});
			}
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					WebResult.setVisibility(View.VISIBLE);
					WebResult.setText(ThreadString);
					SaveButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, to Italian
	 * three-letter codes; for example a Wednesday gives 4 and "MER". Because DAY_OF_WEEK is always
	 * between 1 and 7, the empty default is never returned.
	 */
	private String GetDay() {
		String Day = "";
		Calendar calendar = Calendar.getInstance();
		switch (calendar.get(calendar.DAY_OF_WEEK)) {
		case 1:
			Day = "DOM";
			break;
		case 2:
			Day = "LUN";
			break;
		case 3:
			Day = "MAR";
			break;
		case 4:
			Day = "MER";
			break;
		case 5:
			Day = "GIO";
			break;
		case 6:
			Day = "VEN";
			break;
		case 7:
			Day = "SAB";
			break;
		}

		return Day;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inserimento_gateway_temporaneo, menu);
		return true;
	}

}
