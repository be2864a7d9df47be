/*
 * Lists the venues for cash collection ("INC"), with a text search and a spinner. The spinner
 * holds the user's routes plus a final entry for venues not collected for at least 7 days. A
 * tapped local row loads that venue in a background thread into Costanti.curLocale. The venue
 * comes from the worked-venues cache when its id is among those already collected, and from
 * LoadLocaleById otherwise. IncassiTab then opens and the host activity finishes. "WS" rows send a
 * remote lookup through the default gateway, and refresh_RunAfterThread takes the reply: it writes
 * the reply to the Costanti.locListWs file, reloads that file and opens LocaliListWs.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.core.DownLoadManager.RefreshLocalInfo;
import com.veltetix.core.Item.DoubleListAdapter;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.ItemList;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListaIncassi extends Fragment implements AdapterView.OnItemClickListener, TextWatcher,AdapterView.OnItemSelectedListener  {
    private String SCELTA;
    private ArrayAdapter<String> adapterSpinner;
    private ListView lista;
    private ListView listaLavorati;
    private ProgressDialog progressDialog;
    private Context context;
    private Long LocSelected;
    private Intent intent;
    private Intent IntentSpo;
    private Intent intentLavorati;
    private Handler mHandler;
    private View v;

    private ArrayList<HashMap<String, Object>> data;
    private ArrayList<HashMap<String, Object>> dataLavorati;
    private int LocaliCount;
    /**
     * List behind the visible adapter; onItemClick indexes it by row position, so it is replaced
     * together with the adapter.
     */
    private ArrayList<DoubleListItems> item = new ArrayList<DoubleListItems>();
    /**
     * Ids of the venues already collected, reloaded on each click; only its values are searched.
     */
    private HashMap<Integer, Long> LocLavCode = new HashMap<Integer, Long>();
    private EditText EditRicerca;
    private Spinner SceltaGiro;
    private TextView NumeroLocali;
    private ArrayList<ItemList> itemGiri;
    /**
     * Kept as a field so the IOException handler can close a half-written file.
     */
    private Writer writer;

    private final String[] from = new String[]{"Nome", "Indirizzo", "image", "Extra"};
    private final int[] to = new int[]{R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc, R.id.extraLoc};

    DoubleListAdapter adapter;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        v =  inflater.inflate(R.layout.double_list, container, false);
        // The logger is obtained for Introduzione, so these entries appear under that class name.
        Logger logger =LoggerFactory.getLogger(Introduzione.class);
        logger.info("Inizio Caricamento grafico Lista Incassi");


        intentLavorati = new Intent(v.getContext(), IncassiTab.class);
        lista = (ListView) v.findViewById(R.id.ListaLocaliGen);
        EditRicerca = (EditText) v.findViewById(R.id.editRicercaListaLocale);
        SceltaGiro = (Spinner) v.findViewById(R.id.spinnerSceltaGiro);
        NumeroLocali = (TextView) v.findViewById(R.id.TestoNumeroLocali);
        context = v.getContext();
        // Resets the flag each time the view is rebuilt.
        Costanti.locAlreadyLog = false;

        item = new ArrayList<DoubleListItems>();

        itemGiri = new ArrayList<>();
        itemGiri = GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));

        ArrayList<String> values = new ArrayList<String>();

        for (int i = 0; i < itemGiri.size(); i++) {
            values.add((itemGiri.get(i).getTitle()));
        }

        // Adds one entry after the routes, so the spinner has itemGiri.size()+1 items and the last
        // position equals itemGiri.size(); with 3 routes, positions 0 to 2 are routes and position
        // 3 is this filter.
        values.add("Non incassati da almeno 7 giorni");

        adapterSpinner = new ArrayAdapter<String>(v.getContext(), R.layout.spinneritem, R.id.spinnerText, values);
        SceltaGiro.setAdapter(adapterSpinner);

        SceltaGiro.setOnItemSelectedListener(this);

        item = GetLists.GetLocaliListIncassi();
        LocaliCount = GetLists.ArrayListCount(item);
        NumeroLocali.setText(String.valueOf(LocaliCount));

        adapter = new DoubleListAdapter(v.getContext(), item, "INC");
        // A Handler made with no arguments binds to the calling thread, here the main thread, so
        // the alerts posted from refresh_RunAfterThread run on the UI.
        mHandler = new Handler();

        // Shared with refresh_RunAfterThread, which dismisses it after a successful reply.
        progressDialog = new ProgressDialog(context);

        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        EditRicerca.addTextChangedListener(this);

        logger.info("Fine Caricamento grafico Lista Incassi");
        return v;
    }

    public void onItemClick(AdapterView<?> a, View view, int i, long l) {
        final Logger log =LoggerFactory.getLogger(Introduzione.class);
        log.info("Inizio OnItemClick Lista Incassi");

        // Remote rows go straight to the gateway lookup; the "INC" permission check below applies
        // only to local rows.
        if (item.get(i).getType().equals("WS")) {
            String key = item.get(i).getKey();

            ClsLocalSetting localSetting = new ClsLocalSetting();
            ClsGateway gwDef = localSetting.GetDefaultGw(context);

            if (gwDef.url.equals("")) {
                utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
            } else {

                progressDialog.setMessage("Ricerca locale in corso");
                progressDialog.setCancelable(false);
                progressDialog.show();
                RefreshLocalInfo rli = new RefreshLocalInfo((MenuTab)getActivity());
                rli.url = gwDef.url + "moneygate/service.asmx";
                // The current user's remote credentials, the gateway SK and the row key are sent
                // together with the dialog and the handler.
                rli.getLocaliList(Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD, gwDef.SK, key,progressDialog,mHandler);
            }
        } else {
            // Stored in a field so the background Runnable can read the selected id.
            LocSelected = Long.parseLong(item.get(i).getKey());
            // Reloaded before the thread starts, so the cache decision uses the collected venues
            // as they were at click time.
            LocLavCode = GetLists.getLocaliListIncassati();
            this.intent = new Intent(v.getContext(), IncassiTab.class);
            IntentSpo = new Intent(v.getContext(), SpostamentiTab.class);

            // The loader runs off the UI thread, so pd is shown and dismissed through
            // runOnUiThread.
            final Activity context = (Activity) v.getContext();
            final ProgressDialog pd = new ProgressDialog(v.getContext());
            pd.setMessage("Caricamento locale in corso...");

            if (utility.GetAuthByTag("INC")) {

                // carica il locale in un thread separato
                new Thread(new Runnable() {
                    public void run() {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                pd.show();
                            }
                        });
                        // The cache key is "L" followed by the id, e.g. id 42 looks up "L42"; a
                        // venue that is not among the collected ids is loaded from storage.
                        Costanti.curLocale = new ClsLocale();
                        if (Costanti.LocaliLavorati != null) {
                            if (LocLavCode.containsValue(LocSelected)) {
                                Costanti.curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(LocSelected));
                            } else {
                                Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                            }
                        } else {
                            Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                        }

                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                pd.dismiss();
                                // If loading returned null the dialog closes and the user stays on
                                // the list without a message.
                                if (Costanti.curLocale != null) {

                                    startActivity(intent);
                                    // The host activity finishes after IncassiTab starts, so Back
                                    // does not return to this list.
                                    getActivity().finish();
                                    log.info("Fine OnItemClick Loc Scelto: " + String.valueOf(LocSelected));
                                }
                            }
                        });
                    }
                }).start();
            } else {
                utility.GetAlert(v.getContext(), "Attenzione...", "Non sei abilitato all'utilizzo di questo menù");
            }
        }
    }

    /**
     * The search uses only the typed text and drops any spinner filter.
     */
    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        String text = cs.toString();
        item = new ArrayList<DoubleListItems>();
        item = GetLists.GetLocaliListIncassi(text, v.getContext());

        adapter = new DoubleListAdapter(v.getContext(), item, "INC");
        lista.setAdapter(adapter);
        NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
    }

    public void afterTextChanged(Editable arg0) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onItemSelected(AdapterView<?> a, View view, int position, long id)

    {
        // The upper bound keeps the extra last entry from indexing past the end of itemGiri; the
        // route id is read from the subtitle as a long.
        if (position != 0 && position < itemGiri.size()) {
            ClsGiro giro = Costanti.giri.GetGiro(Long.parseLong(itemGiri.get(position).getSubtitle()));
            item = new ArrayList<DoubleListItems>();
            item = GetLists.GetLocaliListIncassi(giro);
            System.out.println(giro.Giorno);

            adapter = new DoubleListAdapter(v.getContext(), item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
            adapter.notifyDataSetChanged();
        } else if (position == itemGiri.size()) {
            item = new ArrayList<DoubleListItems>();
            item = GetLists.GetLocaliListIncassi7Giorni();

            adapter = new DoubleListAdapter(v.getContext(), item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
            adapter.notifyDataSetChanged();
        } else {
            item = new ArrayList<DoubleListItems>();
            item = GetLists.GetLocaliListIncassi();
            adapter = new DoubleListAdapter(v.getContext(), item, "INC");
            lista.setAdapter(adapter);
            NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
            adapter.notifyDataSetChanged();


        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Callback for the remote venue lookup: when error is true, response carries the message shown
     * to the user, otherwise it holds the data to store.
     */
    public void refresh_RunAfterThread(final  String response, boolean error) {

        if (!error) {
            try {
                // Overwrites the file with the raw response; SaveFiles.loadLocListWs then loads
                // it, so the write must finish and close first.
                File file = new File(Costanti.locListWs);
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(response);
                writer.close();

                SaveFiles.loadLocListWs();

                progressDialog.dismiss();
                // Opens the remote-venue list and finishes the host activity.
                Intent i = new Intent(context, LocaliListWs.class);
                startActivity(i);
                getActivity().finish();
            } catch (IOException e) {
                // The close is retried after a failed write, and any second IOException is ignored
                // so that the alert is still shown.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException ignored) {
                }
                // Alerts go through mHandler so they run on the main thread whatever thread calls
                // this method.
                mHandler.post(new Runnable() {
                    public void run() {
                        utility.GetAlert(context, "ATTENZIONE", "ERRORE NELLA GENERAZIONE DEL FILE");
                    }
                });

            }

        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    utility.GetAlert(context, "ATTENZIONE", response);
                }
            });

        }
    }

}
