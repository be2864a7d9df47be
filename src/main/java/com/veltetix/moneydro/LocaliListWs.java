/*
 * Shows locali available from the remote service and downloads the one the user taps. onItemClick
 * reads the default gateway from ClsLocalSetting, shows a blocking progress dialog and asks
 * RefreshLocalInfo to fetch the locale with the current user's remote credentials.
 * addLocale_RunAfterThread receives the outcome. On success it writes the returned text to
 * Costanti.localRefreshPath, loads a ClsLocale through SaveFiles, adds it to both stores and opens
 * MenuTab. On failure it shows the message instead, and every path dismisses the progress dialog.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetix.core.DownLoadManager.RefreshLocalInfo;
import com.veltetix.core.Item.DoubleListAdapter;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public class LocaliListWs extends Activity implements AdapterView.OnItemClickListener {

	private ListView localiListws;
	private DoubleListAdapter adapter;
	private ArrayList<DoubleListItems> items;
	private Writer writer;
	private ProgressDialog progressDialog;
	/**
	 * Created in onCreate, so runnables posted to it run on the main thread, where dialogs may be
	 * touched.
	 */
	private Handler mHandler;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locali_list_ws);

		localiListws = (ListView) findViewById(R.id.listaLocaliWs);
		items = GetLists.getLocaliListWs();
		adapter = new DoubleListAdapter(this, items, "INC");
		localiListws.setAdapter(adapter);
		localiListws.setOnItemClickListener(this);

		mHandler = new Handler();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Download locale in corso");
		progressDialog.setCancelable(false);
		
		context = this;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.locali_list_ws, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped row's key is the locale code sent to the service.
		String codice = items.get(position).getKey();
		RefreshLocalInfo info = new RefreshLocalInfo(this);
		ClsLocalSetting settings = new ClsLocalSetting();
		ClsGateway defaultGw = settings.GetDefaultGw(this);
		
		// An empty url means no default gateway is configured; the user is warned and no download
		// starts.
		if (defaultGw.url.equals(""))
			utility.GetAlert(this, "Attenzione ", "Non e' stato selezionato il moneygate di default");
		else {
		// The dialog is not cancelable, so it stays up until addLocale_RunAfterThread dismisses
		// it.
		progressDialog.show();
		
		// The service path is appended directly to the stored url, so that url must already end
		// with a slash.
		info.url = defaultGw.url + "moneygate/service.asmx";
		info.downloadNewLocale(Costanti.curUtente.remoteId,
				Costanti.curUtente.remotePWD, codice,defaultGw.SK);
		}

	}

	/**
	 * On success query holds the downloaded content to store; when error is true it holds the
	 * message shown to the user.
	 */
	public void addLocale_RunAfterThread(final String query, boolean error) {
		if (!error) {
			try {
				File file = new File(Costanti.localRefreshPath);
				// FileWriter without append replaces any earlier content of the refresh file.
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(query);
				writer.close();

				// The file is written and closed before LoadById runs, and the same locale is then
				// added to both the locale data and the locale list.
				ClsLocale locale = SaveFiles.LoadById(true);

				SaveFiles.addLocale(locale);
				SaveFiles.addLocaleList(locale);
				progressDialog.dismiss();
				startActivity(new Intent(this, MenuTab.class));
				finish();

			} catch (IOException e) {
				// Closes the writer if the failure happened after it opened; a second close error
				// is ignored so the alert below is still shown.
				try {
					if (writer != null)
						writer.close();
				} catch (IOException ignored) {
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						utility.GetAlert(context, "ATTENZIONE", "ERRORE DURANTE LA GENERAZIONE DEL FILE");

					}
				});
			}

		}

		else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
					utility.GetAlert(context, "ATTENZIONE", query);

				}
			});

		}
	}
	
	@Override
	public void onBackPressed() {
		// After the default finish, MenuTab is opened explicitly so back always returns there.
		super.onBackPressed();
		
		Intent i = new Intent(LocaliListWs.this, MenuTab.class);
		startActivity(i);
		finish();
	}

}
