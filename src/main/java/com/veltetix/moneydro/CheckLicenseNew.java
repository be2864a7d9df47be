/*
 * Lighter licence screen that builds the licence paths and target intents in init. It sends a
 * stored fixed code straight to Introduzione and hides the code field when a licence file already
 * exists.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.model.Costanti;
import com.veltetix.setting.LicensesValue;

import java.io.File;

public class CheckLicenseNew extends Activity {


	/**
	 * Computed when the instance is constructed, so Costanti.folderPath must already hold its
	 * value when this activity is created.
	 */
	private final String LIC_FOLDER = Costanti.folderPath +"License/";
	private final String LIC_PATH   = LIC_FOLDER+"license.xml";
	private final String LIC_TEMP_PATH = LIC_FOLDER+"licman.xml";
	private final String PRODUCT_NAME="Money%20dro";

	private Context context;
	private EditText pnrEdit;	
	private Button enterButton;
	private TextView title;
	private TextView description;
	private Intent licensePending;
	private Intent licenseOk;
	private Intent licenseKo;
	private File licFolder;
	private File licFile;
	private File licTempFile;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_license);
		
		// Must come after setContentView, because init's findViewById calls need the inflated
		// layout.
		init();
		
		LicensesValue licVal= new LicensesValue(this);
		String rit=licVal.getPnrGIGA();
		if(rit.equalsIgnoreCase("SCUWRC")){
			startActivity(licenseOk);
			finish();
		}
		// An existing licence file means no code has to be typed, so the input is hidden.
		if (licFile.exists()){
			pnrEdit.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init(){
		this.context=this;		
		enterButton = (Button) findViewById(R.id.buttonCheckLicense);
		pnrEdit = (EditText) findViewById(R.id.editLicense);
		licenseOk = new Intent(context,Introduzione.class);	
		licenseKo=new Intent(context,LicenseKO.class);
		licensePending=new Intent(context,WaitingAut.class);
		licFolder=new File(LIC_FOLDER);
		licFile=new File(LIC_PATH);
		// Creates the License folder up front so later licence files have somewhere to go.
		if(!licFolder.exists()){
			licFolder.mkdirs();
		}
		
	}
}
