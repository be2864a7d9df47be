package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.veltetix.model.Costanti;

/*
 *************************************************************************
 * Visualizza Stampa
 *
 *************************************************************************
*/


public class ShowPrint extends Activity {

	/**
	 * Shows text prepared elsewhere in Costanti.TempString. It is read once here, so later changes
	 * are not displayed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_print);
		
		TextView StampaImpresa=(TextView) findViewById(R.id.TestoStampa);
		
		// If TempString is null, TextView shows an empty text.
		StampaImpresa.setText(Costanti.TempString);
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_print, menu);
		return true;
	}

}
