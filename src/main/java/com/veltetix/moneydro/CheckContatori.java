/*
 * Polls the default gateway for the counters of the current venue's portal devices and shows them
 * as a list. A thread started in onCreate waits three seconds, shows the progress dialog and calls
 * refresh, repeating until interrupted. refresh asks DownloadContatori for the counters.
 * runAfterThread takes a success flag and the reply, saves the reply as contatori.xml, applies it
 * to Costanti.curLocale.apparecchiPortale through ReadContatori and rebuilds the list. UI changes
 * go to the main thread through runOnUiThread or mHandler, and stopping swaps the stop button for
 * an OK button that closes the screen.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.DownLoadManager.DownloadContatori;
import com.veltetix.core.Item.AdapterAppPortale;
import com.veltetix.data.apparecchi.ApparecchioPortale;
import com.veltetix.filemanager.ReadContatori;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class CheckContatori extends Activity implements View.OnClickListener {

    private ListView lista;
    private Context context;
    /**
     * Delay in milliseconds before each poll; even the first poll waits this long.
     */
    private static final int MILLS = 3000;
    private TextView textMessage;
    private Button interrompi;
    private Button procedi;
    /**
     * Set before a Runnable is posted and read inside it, so the posted code shows the message set
     * just before.
     */
    private String alertMessage;

    private ArrayList<ApparecchioPortale> apparecchi;
    private AdapterAppPortale adapter;
    private Handler mHandler;
    private ProgressDialog mProgress;
    private ArrayList<Integer> valorized;
    private String wsError ="";
    private String wsStatus = "";
    private String wsStatusWorkFlow = "";
    private ReadContatori readContatori;
    /**
     * Poll loop. isInterrupted ends it between cycles, and an interrupt during sleep throws
     * InterruptedException, which also ends it. refresh runs on this thread, so the gateway call
     * stays off the main thread.
     */
    public Thread t = new Thread() {

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    Thread.sleep(MILLS);
                    cambiaStato();
                }
            } catch (InterruptedException e) {
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_contatori);
        alertMessage = "";
        lista = (ListView) findViewById(R.id.listaApparecchiPortale);
        textMessage = (TextView) findViewById(R.id.textMessage);
        interrompi = (Button) findViewById(R.id.buttonStop);
        procedi = (Button) findViewById(R.id.buttonOK);
        procedi.setVisibility(View.GONE);
        interrompi.setOnClickListener(this);
        procedi.setOnClickListener(this);
        context = this;
        valorizzaApparecchi();
        readContatori = new ReadContatori();
        // Created on the main thread, so the Runnables posted to it run there.
        mHandler = new Handler();
        mProgress = new ProgressDialog(this);
        mProgress.setTitle("Attendere...");
        mProgress.setMessage("Lettura contatori in corso...");
        mProgress.setCancelable(false);
        // Started last, after the views, the adapter and the progress dialog exist, because every
        // cycle uses them.
        t.start();
    }

    private void cambiaStato() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skips showing the dialog while the activity is finishing, so no dialog opens
                // over a closing screen.
                if (!((Activity) context).isFinishing()) {
                    mProgress.show();
                }
            }
        });
        refresh();
    }

    /**
     * Maps a random 0 to 2 to the ko, ok or pending icon. The default branch is never taken,
     * because nextInt(3) returns only 0, 1 or 2.
     */
    private int getRandomState() {
        Random random = new Random();
        int status = random.nextInt(3);
        switch (status) {
            case 0:
                return R.drawable.ko;
            case 1:
                return R.drawable.ok;
            case 2:
                return R.drawable.pending;
            default:
                return R.drawable.ok;
        }

    }

    /**
     * Rebuilds the shown list from scratch, calling getApparecchioIndex with positions 1 to count
     * and skipping null entries. Each entry is copied with its code, status text and icon. The
     * adapter is set through runOnUiThread, so this works from any thread.
     */
    private void valorizzaApparecchi() {
        apparecchi = new ArrayList<ApparecchioPortale>();
        valorized = new ArrayList<Integer>();
        for (int i = 1; i <= Costanti.curLocale.apparecchiPortale.count(); i++) {
            ApparecchioPortale a = Costanti.curLocale.apparecchiPortale.getApparecchioIndex(i);
            if (a != null) {
                apparecchi.add(new ApparecchioPortale(a.getCodice(), a.getStatusString(), a.getIcon()));
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new AdapterAppPortale(context, apparecchi);
                lista.setAdapter(adapter);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonStop:
                interruptThread();
                break;
            case R.id.buttonOK:
                finish();
                break;
            default:
                break;
        }
    }

    private void refresh() {
        ClsLocalSetting localSetting = new ClsLocalSetting();
        ClsGateway defaultGw = localSetting.GetDefaultGw(this);
        // An empty URL means no default gateway. The alert is posted and the progress dialog
        // dismissed, but the loop keeps running, so the same alert comes back every cycle.
        if (defaultGw.url.equals("")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
                    mProgress.dismiss();
                }
            });
        } else {
            String ID = Costanti.curUtente.remoteId;
            String password = Costanti.curUtente.remotePWD;
            DownloadContatori service = new DownloadContatori(this);
            // The service address is the gateway URL plus a fixed path. The venue's Vese and its
            // database id are passed as text.
            service.url = defaultGw.url + "moneygate/service.asmx";
            service.getContatoriPrometeo(ID, password, defaultGw.SK, Costanti.curLocale.Vese, String.valueOf(Costanti.curLocale.IdDb));
        }
    }

    private void refreshList() {

    }

    /**
     * Order matters: the saved XML is read first, then its values are applied to the venue's
     * portal devices, and the list is rebuilt from them last.
     */
    private void checkXml() {
        if (readContatori == null) {
            readContatori = new ReadContatori();
        }
        readContatori.read();
        readContatori.valorizzaContatori(Costanti.curLocale.apparecchiPortale);
        valorizzaApparecchi();
    }


    /**
     * A false flag means result holds error text, which is shown in textMessage. A true flag means
     * result is the XML to save. The folder is created on demand, and FileWriter overwrites the
     * file on every cycle.
     */
    public void runAfterThread(boolean downloadAvvenuto, String result) {
        File folder = new File(Costanti.folderTempPath);
        if (!folder.exists())
            folder.mkdirs();
        BufferedWriter bufferedWriter;
        if (downloadAvvenuto) {

            File file = new File(folder + "/contatori.xml");

            // The XML is written first and then applied by checkXml. An IOException while writing
            // skips checkXml and shows the save error instead.
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                try {
                    bufferedWriter.write(result);
                } finally {
                    bufferedWriter.close();
                }
                //il file è stato scaricato, leggo i contatori
                checkXml();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                    }
                });
            } catch (IOException e) {
                alertMessage = "Errore durante il salvataggio del file";
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        textMessage.setVisibility(View.VISIBLE);
                        textMessage.setText(alertMessage);
                    }
                });
            }
        } else {
            alertMessage = result;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgress.dismiss();
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(alertMessage);
                }
            });
        }

    }
    /**
     * Back only stops polling and swaps the buttons. Because super is not called, the screen stays
     * open until OK is pressed.
     */
    @Override
    public void onBackPressed() {
        interruptThread();
    }

    @Override
    protected void onDestroy() {
        // Stops the loop when the screen is destroyed without Stop or Back having been pressed.
        if (t != null)
            t.interrupt();
        super.onDestroy();
    }

    private void interruptThread() {
        if (t!= null)
            t.interrupt();
        interrompi.setVisibility(View.GONE);
        procedi.setVisibility(View.VISIBLE);
    }

    /**
     * Maps an icon id from getRandomState to its status text; any other id gives an empty string.
     */
    private String getRandomMessage(int idRandom) {
        String status;
        switch (idRandom) {
            case R.drawable.ko:
                status = "Impossibile ricevere dati";
                break;
            case R.drawable.ok:
                status = "Contatori salvati";
                break;
            case R.drawable.pending:
                status = "IN attesa di risposta";
                break;
            default:
                status = "";
                break;
        }
        return status;
    }
}
