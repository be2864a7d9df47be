/*
 * Entry screen where the user types a VESE code and optionally an AWP code, picks stage or
 * production with a checkbox, and opens LTMPortaleMobileActivity with those values. It clears the
 * stored login flags on demand or when the environment checkbox changes. It also clears isLoggedIn
 * when the activity is destroyed.
 */
package com.veltetix.portalemobile.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.veltetix.moneydro.R;

public class MainActivity extends Activity {

	private Activity context = null;

	private EditText txtCodiceVESE = null;
	private EditText txtCodiceAWP = null;
	private CheckBox chkIsProd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;

		// find views
		txtCodiceVESE = (EditText) findViewById(R.id.codiceVESE);
		txtCodiceAWP = (EditText) findViewById(R.id.codiceAWP);
		chkIsProd = (CheckBox) findViewById(R.id.isProd);

		// Connect events
		Button btnCercaVESE = (Button) findViewById(R.id.btnCercaVESE);
		btnCercaVESE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty AWP string is sent; LTMPortaleMobileActivity's performVESEAWP treats an
				// empty AWP code as absent.
				goToPortaleMobile(txtCodiceVESE.getText().toString(), "");
			}
		});

		Button btnCercaAWP = (Button) findViewById(R.id.btnCercaAWP);
		btnCercaAWP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToPortaleMobile(txtCodiceVESE.getText().toString(),
						txtCodiceAWP.getText().toString());
			}
		});

		Button btnResetAuth = (Button) findViewById(R.id.btnResetAuth);
		btnResetAuth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAuth();
			}
		});
		
		// Switching environment clears the stored login, so the next search asks for credentials
		// again for the newly chosen server.
		chkIsProd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				resetAuth();
			}
		});

	}

	/**
	 * Clearing isValidAuth makes LTMPortaleMobileActivity show the login form next time; the
	 * stored username and password are kept and prefill it.
	 */
	private void resetAuth() {
		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isValidAuth", false);
		editor.putBoolean("isLoggedIn", false);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Only isLoggedIn is cleared here, so a valid login still skips the form after the app
		// restarts.
		editor.putBoolean("isLoggedIn", false);

		editor.commit();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void goToPortaleMobile(String codiceVESE, String codiceAWP) {
		Intent intent = new Intent(context, LTMPortaleMobileActivity.class);

		Bundle b = new Bundle();
		// These keys must match the ones read in LTMPortaleMobileActivity.onCreate.
		b.putString("vese", codiceVESE);
		b.putString("awp", codiceAWP);
		b.putBoolean("isProd", chkIsProd.isChecked());

		intent.putExtras(b);

		startActivity(intent);
	}

}
