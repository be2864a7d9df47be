/*
 * Shows a username and password form prefilled from the intent extras. When the login button is
 * pressed, it stores the username in the shared preferences, hands the password to EncryptDecryt,
 * and returns RESULT_OK. LTMPortaleMobileActivity starts it for a result and reads the saved
 * values back before logging in.
 */
package com.veltetix.portalemobile.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltetix.moneydro.R;
import com.veltetix.setting.EncryptDecryt;

public class LoginFormActivity extends Activity {

	private Context context;
	
	private EditText txtUsername = null;
	private EditText txtPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_form);

		context = this;
		
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);

		Bundle extras = getIntent().getExtras();
		// Extras must be present; the caller always passes both keys, with an empty username when
		// none is stored.
		txtUsername.setText(extras.getString("username"));
		txtPassword.setText(extras.getString("password"));

		Button btnLogin = (Button) findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences prefs = getSharedPreferences(
						Globals.appPreferncesName, 0);
				SharedPreferences.Editor editor = prefs.edit();

				EncryptDecryt password = new EncryptDecryt(context);
				password.encryptPassword(txtPassword.getText().toString());
				
				editor.putString("username", txtUsername.getText().toString());
				// isValidAuth stays false until performLOGIN writes sslLogin's result, so if this
				// login fails the form is shown again on the next launch.
				editor.putBoolean("isValidAuth", false);
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});

	}

}
