/*
 * Opens a portal detail page in a WebView after a login handled by SSLLogin. onCreate either asks
 * for credentials through LoginFormActivity or goes straight to proceedWithLogin, which loads the
 * stored credentials into sslLogin and calls makeLogin. sslLogin reports back through the
 * SSLLoginProtocol callbacks on this activity. performLTM builds the page address with query
 * parameters, and a chain of AsyncTasks clears session cookies, sets the login cookie, then loads
 * the page. The activity closes itself when the WebView loads a resource that matches the exit
 * marker, or when performERROR is called.
 */
package com.veltetix.portalemobile.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veltetix.moneydro.R;
import com.veltetix.portalemobile.ssl.SSLLogin;
import com.veltetix.portalemobile.ssl.SSLLoginProtocol;
import com.veltetix.setting.EncryptDecryt;

public class LTMPortaleMobileActivity extends Activity implements
		SSLLoginProtocol {

	private static final int REQUESTCODE_ASK_LOGIN = 1;

	private SSLLogin sslLogin = new SSLLogin();
	private WebView portale = null;
	private Activity activity = null;

	private CookieSyncManager cookieSyncManager = null;
	private CookieManager cookieManager = null;

	private static long urlCnt = 0;

	/**
	 * Static, so it is shared by every instance; onCreate overwrites it from the intent, and it
	 * picks stage or production addresses in the perform callbacks.
	 */
	private static boolean isProd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ltmportale_mobile);

		activity = this;

		portale = (WebView) findViewById(R.id.webView);
		portale.getSettings().setJavaScriptEnabled(true);

		CookieSyncManager.createInstance(LTMPortaleMobileActivity.this);
		cookieSyncManager = CookieSyncManager.getInstance();
		cookieManager = CookieManager.getInstance();

		// Extras must be present; MainActivity supplies vese, awp and isProd.
		Bundle extras = getIntent().getExtras();
		sslLogin.codiceVESE = extras.getString("vese");
		sslLogin.codiceAWP = extras.getString("awp");
		isProd = extras.getBoolean("isProd");

		sslLogin.isProd = isProd;
		sslLogin.callback = this;

		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		boolean isValidUser = prefs.getBoolean("isValidAuth", false);
		// Without a confirmed login, the form is shown prefilled with the stored username and
		// decrypted password; its result arrives in onActivityResult.
		if (!isValidUser) {
			Intent intent = new Intent(activity, LoginFormActivity.class);
			Bundle b = new Bundle();
			b.putString("username", prefs.getString("username", ""));

			EncryptDecryt password = new EncryptDecryt(this);
			b.putString("password", password.dectyptPassword());

			intent.putExtras(b);
			startActivityForResult(intent, REQUESTCODE_ASK_LOGIN);
		} else {
			proceedWithLogin();
		}

	}

	@Override
	public void performVESEAWP(String codiceVESE, String codiceAWP) {
		String url;
		if (isProd)
			url = Globals.ltmDettaglioAWPURLProd;
		else
			url = Globals.ltmDettaglioAWPURLStage;

		// An empty AWP code is passed as null so no codeIdAWP parameter is added; the AWP detail
		// page is used in both cases.
		if (codiceAWP.isEmpty())
			performLTM(url, codiceVESE, null);
		else
			performLTM(url, codiceVESE, codiceAWP);
	}

	@Override
	public void performVESE(String codiceVESE) {
		String url;
		if (isProd)
			url = Globals.ltmDettaglioVESEURLProd;
		else
			url = Globals.ltmDettaglioVESEURLStage;

		performLTM(url, codiceVESE, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled form, for example after Back, which leaves the result unset, closes this
		// activity instead of logging in.
		if (requestCode == REQUESTCODE_ASK_LOGIN) {
			if (resultCode == RESULT_OK)
				proceedWithLogin();
			else
				finish();
		}

	}

	private class JavascriptInterface {
		public String innerHTML = "";

		@android.webkit.JavascriptInterface
		public void getHTML(String html) {
			innerHTML = html;
		}

	}

	public void performLTM(String url, String codiceVESE, String codiceAWP) {
		// Returning true marks page console messages as handled, so the WebView does not log them.
		portale.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				return true;
			}
		});

		portale.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Any loaded resource whose URL contains the exit marker closes the activity; the
				// finish runs in the AsyncTask's onPostExecute on the UI thread.
				int idx = url.indexOf(Globals.ltmRedirectURLToExit);
				if (idx >= 0) {
					new LTMPortaleMobileActivity.DispatchAsyncFinish().execute();
				}

				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops loading any page that has a certificate error instead of
				// proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		// set VESE and AWP
		String param = "";
		// Example: VESE 123 and AWP 9 give ?codiceVese=123&codeIdAWP=9; with VESE null only
		// ?codeIdAWP=9 remains, and with both null the address is left bare.
		if (codiceVESE != null)
			param = "?codiceVese=" + codiceVESE;
		if (codiceAWP != null) {
			if (param.isEmpty())
				param += "?";
			else
				param += "&";

			param += "codeIdAWP=" + codiceAWP;
		}

		// Cookies must be in place before the page loads, so navigation is started by the cookie
		// task rather than here.
		DispatchAsyncCookieSet cookieSet = new DispatchAsyncCookieSet();
		cookieSet.cookieDomain = sslLogin.cookieDomain;
		cookieSet.cookieString = sslLogin.cookieString;
		cookieSet.startupURL = Globals.url(url) + param;
		cookieSet.execute();
	}

	private class DispatchAsyncNavigate extends AsyncTask<Void, Void, Void> {
		public String startupURL = "";

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// loadUrl runs in onPostExecute because the WebView must be used from the UI thread;
			// doInBackground does nothing.
			portale.loadUrl(startupURL);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	private class DispatchAsyncCookieSet extends AsyncTask<Void, Void, Void> {
		public String cookieString = null;
		public String cookieDomain = null;
		public String startupURL = "";

		@Override
		protected void onPreExecute() {
			// Session cookies from an earlier run are cleared on the UI thread before the login
			// cookie is set.
			cookieManager.removeSessionCookie();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Keeps a one-second gap between clearing session cookies and setting the new cookie
			// in onPostExecute.
			SystemClock.sleep(1000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With no domain from sslLogin no cookie is set, yet the page still loads after the
			// sync.
			if (cookieDomain != null)
				cookieManager.setCookie(cookieDomain, cookieString);

			cookieSyncManager.sync();

			// Navigation begins only after the cookie has been set and synced.
			if (!startupURL.isEmpty()) {
				DispatchAsyncNavigate navigate = new DispatchAsyncNavigate();
				navigate.startupURL = startupURL;
				navigate.execute();
			}
		}
	}

	private class DispatchAsyncFinish extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			activity.finish();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	@Override
	public void performERROR(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void performLOGIN() {
		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Persists the outcome of sslLogin's login; isValidAuth true lets later onCreate calls
		// skip the form. The password goes through EncryptDecryt, not this editor.
		editor.putString("username", sslLogin.username);
		new EncryptDecryt(this).encryptPassword(sslLogin.password);
		editor.putBoolean("isValidAuth", sslLogin.isValidLogin);
		editor.putBoolean("isLoggedIn", sslLogin.isLoggedIn);
		editor.putString("cookieString", sslLogin.cookieString);
		editor.putString("cookieDomain", sslLogin.cookieDomain);
		editor.commit();
	}

	private void readAuth() {
		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		sslLogin.username = prefs.getString("username", "");
		EncryptDecryt password = new EncryptDecryt(this);
		sslLogin.password = password.dectyptPassword();
	}

	private void proceedWithLogin() {
		SharedPreferences prefs = getSharedPreferences(
				Globals.appPreferncesName, 0);
		boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);
		// Fills sslLogin's username and password from storage, which the login form or an earlier
		// performLOGIN must have written.
		readAuth();

		String s = "ACCESSO IN CORSO...";
		Toast.makeText(activity, s, Toast.LENGTH_LONG).show();

		// isProd is set again so makeLogin targets the environment chosen for this launch.
		sslLogin.isProd = isProd;
		sslLogin.makeLogin();
	}

}
