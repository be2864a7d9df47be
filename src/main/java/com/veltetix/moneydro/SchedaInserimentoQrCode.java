/*
 * Records a QR code entry, either scanned through the ZXing IntentIntegrator or typed in, and
 * saves it into the shared Costanti.QrCode collection. The scan result arrives in
 * onActivityResult, which passes the text to ValorizzaElementi; that method fills the fields and
 * keeps the raw text in Info. On save the entry is added to the collection and the whole
 * collection is written with SaveColQrCode. If writing fails, the entry is kept in QrInSospeso, so
 * a retry writes the same object again instead of adding it twice.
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
import android.widget.Button;
import android.widget.EditText;

import com.veltetix.data.data.ClsQrCode;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class SchedaInserimentoQrCode extends Activity implements View.OnClickListener {

	private Button Salva;
	private Button Annulla;
	private Button Leggi;
	private EditText Data;
	private EditText Tipo;
	private EditText Identificativo;
	private EditText Temporaneo;
	/**
	 * Raw text of the last scanned code; it stays null until a scan fills the fields.
	 */
	private String Info;
	/**
	 * Entry already added to Costanti.QrCode whose save failed; reused on the next Save so it is
	 * not added a second time.
	 */
	private ClsQrCode QrInSospeso;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_qr_code);
		this.Salva = (Button)findViewById(R.id.ButtonSalvaQrCode);
		this.Annulla = (Button)findViewById(R.id.ButtonAnnullaQrCode);
		this.Leggi = (Button)findViewById(R.id.ButtonLeggiQrCode);
		this.Salva.setOnClickListener(this);
		this.Annulla.setOnClickListener(this);
		this.Leggi.setOnClickListener(this);
		this.Data = (EditText)findViewById(R.id.EditDataQrCode);
		this.Tipo = (EditText)findViewById(R.id.EditTipoQrCode);
		this.Identificativo = (EditText)findViewById(R.id.EditIdentificativoQrCode);
		this.Temporaneo = (EditText)findViewById(R.id.EditTemporaneaQrCode);
		
		String dateRules = "dd/MM/yyyy";
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(dateRules);
		String dateStr = formatter.format(new java.util.Date());
		// The date field starts with today's date in the same dd/MM/yyyy pattern that Save
		// converts from.
		this.Data.setText(dateStr);
		this.Tipo.setHint("Nessuno");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_inserimento_qr_code, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
	
		switch (view.getId()){
		case R.id.ButtonAnnullaQrCode:
			this.finish();
			break;
		case R.id.ButtonLeggiQrCode:
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
			break;
		case R.id.ButtonSalvaQrCode:
			// Save does nothing while Tipo is empty; the hint Nessuno is not counted as text.
			if (!this.Tipo.getText().toString().equals("")){
				//Creo il qrcode
				String tipoqr = this.Tipo.getText().toString();
				String identificativoqr = this.Identificativo.getText().toString();
				String dataqr = this.Data.getText().toString();
				dataqr = utility.ConvertDataForFile(dataqr, "dd/MM/yyyy");
				ClsQrCode qr = (this.QrInSospeso != null) ? this.QrInSospeso : new ClsQrCode();
				qr.Tipo = tipoqr;
				qr.Identificativo=identificativoqr;
				qr.Data=dataqr;
				qr.Info=this.Info;
				// A failure while parsing Info only shows an alert; the entry is still added and
				// saved.
				try {
					qr.ReadFromString(this.Info);
				} catch (Exception e) {
					utility.GetAlert(this, "Attenzione", "Errore durante la valorizzazione degli elementi");
				}
				
				if (this.QrInSospeso == null)
					Costanti.QrCode.Add(qr);
				
				// On failure the screen stays open and keeps qr, so pressing Save again retries
				// the write.
				if (SaveFiles.SaveColQrCode())
					this.finish();
				else
					this.QrInSospeso = qr;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key calls onBackPressed here only on API levels below 5; in every case the key
	    // is then passed on to the superclass.
	    if (Build.VERSION.SDK_INT < 5) {
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	            onBackPressed();
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("RISULTATO QRCODE");
		Log.i("LOTTOMATICA","Ritornato il risultato! " + scanningResult.getContents());
		String qrcodestring = scanningResult.getContents();
		// An empty or missing scan leaves the fields unchanged and shows the Nessun risultato
		// dialog.
		if (qrcodestring!=null && !qrcodestring.equals("")){
			ValorizzaElementi(qrcodestring);
		}
		else{
			dialog.setMessage("Nessun risultato");
			dialog.show();
		}
	}
	
	public void ValorizzaElementi(String qrcode)
	{
		try{
			// Fields are comma-separated: "A,B,C" gives type A and identifier C, and the second
			// field is ignored.
			String[] arrayqr = qrcode.split("\\,");
			String tipo = arrayqr[0];
			String identificativo = arrayqr[2];
			// Both array reads come before any field is set, so a code with fewer than three parts
			// changes nothing and only shows the alert.
			this.Tipo.setText(tipo);
			this.Identificativo.setText(identificativo);
			this.Temporaneo.setText(qrcode);
			this.Info=qrcode;
		}
		catch (Exception e)
		{
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setMessage("QrCode non coerente");
			dialog.show();
		}
	}
}
