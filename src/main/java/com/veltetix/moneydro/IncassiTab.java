/*
 * Hosts three fragment tabs for the current locale (Costanti.curLocale) and offers menu actions
 * for logout, exit, printing and a server refresh of that locale. onCreate saves any pending
 * locale edits, reads the launching extras, builds the tabs and prepares a shared progress dialog.
 * The refresh action creates a RefreshLocalInfo and shows the dialog. Refresh_RunAfterThread then
 * receives the outcome, writes the returned text to Costanti.localRefreshPath, reloads the locale
 * from disk and restarts this activity. The static fields carry the activity, handler, dialog and
 * refresh object from the instance methods to that static callback, so the menu refresh must run
 * before the callback.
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
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.veltetix.core.DownLoadManager.RefreshLocalInfo;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncassiTab extends AppCompatActivity {

    /**
     * Locale id from the ".LOCSEL" extra. It stays 0 when the intent has no extras or lacks the
     * key, because getLong defaults to 0.
     */
    private  long               IdLocale;
    private FragmentTabHost mTabHost;
    /**
     * Static so Refresh_RunAfterThread can show alerts and restart the activity. It is reassigned
     * on every onCreate, so it refers to the latest instance.
     */
    private static Context  context;
    /**
     * Index of the tab to open, from the ".APP" extra: 0 is Locale, 1 Apparecchio and 2 Azioni,
     * following the order of the addTab calls below.
     */
    private int Choice   = 0;
    /**
     * Assigned only in the RefreshLocale menu branch; Refresh_RunAfterThread calls refresh.refresh
     * on it, so that branch must have run first.
     */
    private static RefreshLocalInfo refresh;
    private static Writer           writer;
    /**
     * Created in onCreate, so it posts to that thread's looper; the callback uses it to show
     * alerts there.
     */
    private static Handler mHandler;
    private static ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incassi_tab);

        Logger logger = LoggerFactory.getLogger(Introduzione.class);

        logger.info("Inizio Caricamento grafica Incassi Tab Codice Locale: "+ Costanti.curLocale.IdDb);
        // salva eventuali modifiche pendenti del locale
        if(Costanti.IsModi)
        {
            // SENT is reset before saving. IsModi is cleared only when SaveLocale reports success,
            // so a failed save leaves the edits flagged for the next attempt.
            Costanti.curLocale.SENT = 0;
            if(SaveFiles.SaveLocale(Costanti.curLocale))
            {
                Costanti.IsModi     =false;
            }
        }
        context         =this;
        IdLocale        = 0;

        if(getIntent().getExtras()!=null)
        {
            IdLocale   = getIntent().getExtras().getLong(getPackageName()+".LOCSEL");
            Choice     = getIntent().getExtras().getInt(getPackageName()+".APP");
        }

        // The tab host must be set up with the fragment manager and the R.id.tabcontent container
        // before any addTab call.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);
        mTabHost.addTab(mTabHost.newTabSpec("Locale").setIndicator(""
                        , getResources().getDrawable(R.drawable.localetab)),
                SchedaLocale.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Apparecchio").setIndicator("",
                        getResources().getDrawable(R.drawable.apparecchitab)),
                SchedaListaApparecchi.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Azioni").setIndicator("",
                        getResources().getDrawable(R.drawable.infotanbb)),
                CollegamentiLocale.class, null);

        // A caller can open the Azioni tab directly by passing 2 as the ".APP" extra; with no
        // extra the Locale tab opens.
        mTabHost.setCurrentTab(Choice);

        mHandler    = new Handler();
        progress    = new ProgressDialog(this);

        // Because the dialog is not cancelable, it stays up until one of the dismiss calls in
        // Refresh_RunAfterThread.
        progress.setMessage("Aggiornamento in corso");
        progress.setCancelable(false);
        logger.info("Fine caricamento grafica Incassi Tab");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.incassi_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent          intent;
        ClsLocalSetting ls;
        ClsGateway      gw;

        switch (item.getItemId())
        {
            // Finishing after starting the login page keeps Back from returning to this screen.
            case R.id.LogOut:
                intent   =  new Intent(this, LoginPage.class);
                startActivity(intent);
                finish();
                break;
            // Asks for confirmation: SI finishes the activity, and NO only closes the dialog.
            case R.id.Uscita:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set title
                alertDialogBuilder.setTitle("Title");

                // set dialog message
                alertDialogBuilder
                        .setMessage("Sei sicuro di uscire? ")
                        .setPositiveButton("SI",new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,int id) {
                                finish();
                                // if this button is clicked, close
                                // current activity
                            }
                        })
                        .setNegativeButton("NO",new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.dismiss();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
                break;
            case R.id.Stampe:
                intent = new Intent(this, Stampa.class);
                // Printing opens only when curLocale.canPrint() is true. Otherwise an alert says
                // every device in the locale must be worked first.
                if(Costanti.curLocale.canPrint()) {
                    startActivity(intent);
                }
                else{
                    utility.GetAlert(context,"ATTENZIONE","Per poter stampare \u00e8 necessario lavorare tutti gli apparecchi presenti nel locale!");
                }
                break;
            case R.id.RefreshLocale:
                    // Kept in the static field so the completion callback can reuse it to apply
                    // the reloaded locale.
                    refresh = new RefreshLocalInfo(this, Costanti.curLocale);
                    ls      = new ClsLocalSetting();
                    gw      = ls.GetDefaultGw(this);
                // An empty default gateway url means none was chosen, so the refresh stops with an
                // alert and the progress dialog is never shown.
                if(gw.url.equals(""))
                {
                    utility.GetAlert(context,"Attenzione ","Non \u00e8 stato selezionato il moneygate di default");
                }
                else {
                    // The service path is appended with no separator, so gw.url must end with "/"
                    // to form ".../moneygate/service.asmx".
                    refresh.url     = gw.url + "moneygate/service.asmx";
                    String remoteId = Costanti.curUtente.remoteId;
                    String remotePWD= Costanti.curUtente.remotePWD;

                    progress.setCancelable(false);
                    progress.show();
                    // Sends the user's remote credentials, the locale's IdDb as a string and the
                    // gateway's SK. The outcome comes back through Refresh_RunAfterThread.
                    refresh.RefreshCurLocale(remoteId, remotePWD,String.valueOf(Costanti.curLocale.IdDb),gw.SK);
                }
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to MenuTab with CHOICE 0 and finishes this activity instead of popping the
        // stack.
        Intent intent = new Intent(this, MenuTab.class);
        intent.putExtra(  getPackageName()+".CHOICE", 0);
        startActivity(intent);
        finish();
    }

    /**
     * On success ThrStirng is the payload to persist; on failure it is the message shown to the
     * user.
     */
    public static  void Refresh_RunAfterThread(boolean IsOk,final String ThrStirng)
    {
        File f;
        ClsLocale L;

        if(IsOk) {
            try {
                f = new File(Costanti.localRefreshPath);

                // FileWriter without append replaces any earlier refresh file with the new text.
                writer = new BufferedWriter(new FileWriter(f));
                writer.write(ThrStirng);
                writer.close();

                // Reloads the locale from the file just written. A null result means it could not
                // be built, and the user gets an alert instead.
                L = SaveFiles.LoadById(true);

                if(L!=null) {
                    refresh.refresh(L);
                    progress.dismiss();

                    // Restarting IncassiTab and finishing the current instance rebuilds every tab
                    // from the refreshed locale. The cast holds because context is the activity
                    // stored in onCreate.
                    context.startActivity(new Intent(context,IncassiTab.class));
                    ((Activity)context).finish();
                }
                else {
                    mHandler.post(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            utility.GetAlert(context, "Attenzione", "Errore nella valorizzazione degli elementi del locale");
                        }
                    });
                }

            } catch (IOException e) {
                // On failure the writer is closed again so the file handle is released; errors
                // from that close are ignored.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        utility.GetAlert(context, "Attenzione", "Errore nella generazione del file");
                    }
                });
            }
        }
        else{
            // A failed refresh shows the returned text as the alert message.
            mHandler.post(new Runnable() {
                public void run() {
                    progress.dismiss();
                    utility.GetAlert(context, "Attenzione", ThrStirng);
                }
            });
        }
    }

}
