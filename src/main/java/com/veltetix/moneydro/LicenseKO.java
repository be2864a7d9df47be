/*
 * License-failure screen with a single button: pressing it deletes the License folder under
 * Costanti.folderPath, then opens CheckLicense and closes this screen.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.veltetix.model.Costanti;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LicenseKO extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_ko);
		Button newLicense = (Button)findViewById(R.id.buttonNewLicense);
		newLicense.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.license_ko, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		/**
		 * Cancellare cartella con licenza e lanciare activity CheckLicense
		 * */
		File OldDirectory = new File(Costanti.folderPath+"License");
		// The directory is emptied, then removed, and only then is CheckLicense started; an
		// IOException at either step just prints its message and leaves the user on this screen.
		try {
			FileUtils.cleanDirectory(OldDirectory);
			FileUtils.deleteDirectory(OldDirectory);
			Intent licenzaIntent = new Intent(LicenseKO.this, CheckLicense.class);
			startActivity(licenzaIntent);
			LicenseKO.this.finish();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

}
