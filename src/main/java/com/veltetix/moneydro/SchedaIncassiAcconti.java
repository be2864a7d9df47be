package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows only the scheda_incassi_acconti layout and its menu, and keeps no state.
 */
public class SchedaIncassiAcconti extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_incassi_acconti);
	}



	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_incassi_acconti, menu);
		return true;
	}

}
