/*
 * Shows the venues that can be opened for a fault, and lets the user filter them by typed text or
 * by a route chosen in the spinner. Every filter change replaces `item`, builds a new
 * DoubleListAdapter over it and refreshes the count label. A tapped row is handled by its type:
 * "N" rows open SchedaGuasto with the venue id, and "WS" rows start a remote lookup through the
 * default gateway. Both actions need the "GUA" permission. `item` must always be the list behind
 * the visible adapter, because click positions index straight into it.
 */
package com.veltetix.moneydro;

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
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.ItemList;
import com.veltetix.model.ItemWithId;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
import com.veltetix.setting.ClsLocalSetting;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaGuasti extends Fragment implements TextWatcher, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
private View v;
private Context context;
ArrayList<HashMap<String, Object>> data;
private EditText edit;
private Spinner SceltaGiro;
private ArrayAdapter<String> adapterSpinner;
/**
 * Backing list of the visible adapter; onItemClick reads row i from here, so every refresh
 * replaces this list and the adapter together.
 */
private ArrayList<DoubleListItems> item = new ArrayList<DoubleListItems>();
private ArrayList<ItemWithId> itemLocali = new ArrayList<ItemWithId>();
private ArrayList<ItemList> itemGiri;
private ArrayList<Long> locKey = new ArrayList<Long>();
private ArrayList<String> ListaGiri;
DoubleListAdapter adapter;
final String[] from = new String[] {"Nome", "Indirizzo", "image","Extra"};
final int[] to = new int[] {R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc, R.id.extraLoc};
private  ListView listaGua;
private TextView NumeroLocali;
private int PosizioneCorrente;
private  ProgressDialog progressDialog;
private Handler mHandler;
private ListView listaLoc;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    v = inflater.inflate(R.layout.double_list, container, false);
    context = v.getContext();
    mHandler = new Handler();
    // Clears the fault selected earlier each time this view is built.
    Costanti.curGuasto= null;
     // One non-cancelable dialog, reused while a "WS" row is being looked up on the gateway.
     progressDialog = new ProgressDialog(context);
    progressDialog.setMessage("Ricerca locale in corso");
    progressDialog.setCancelable(false);

    item = new ArrayList<DoubleListItems>();

    SceltaGiro = (Spinner) v.findViewById(R.id.spinnerSceltaGiro);

    ListaGiri = new ArrayList<String>();

    listaGua = (ListView) v.findViewById(R.id.ListaDatiModificati);
    NumeroLocali = (TextView) v.findViewById(R.id.TestoNumeroLocali);

    listaLoc = (ListView) v.findViewById(R.id.ListaLocaliGen);

    edit = (EditText) v.findViewById(R.id.editRicercaListaLocale);

    // The first load has no filter; the label shows the count that GetLists.ArrayListCount returns
    // for this list.
    item = GetLists.GetLocaliListGuasti();
    NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));

    adapter = new DoubleListAdapter(v.getContext(), item, "GUA");
    listaLoc.setAdapter(adapter);


    itemGiri = new ArrayList<>();
    // Routes of the current user; parseInt throws NumberFormatException if the stored user id is
    // not numeric.
    itemGiri = GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));

    ArrayList<String> values = new ArrayList<String>();

    // Spinner titles are added in itemGiri order, so spinner position p matches itemGiri.get(p) in
    // onItemSelected.
    for (int i = 0; i < itemGiri.size(); i++) {
        values.add((itemGiri.get(i).getTitle()));
    }
    adapterSpinner = new ArrayAdapter<String>(v.getContext(), R.layout.spinneritem, R.id.spinnerText, values);
    SceltaGiro.setAdapter(adapterSpinner);

    // A Spinner normally reports its first selection (position 0) once it is laid out, which
    // reloads the unfiltered list through onItemSelected.
    SceltaGiro.setOnItemSelectedListener(this);
    listaLoc.setOnItemClickListener(this);
    edit.addTextChangedListener(this);
    return v;
}

    /**
     * Each text change queries with the full current text only, so a route picked in the spinner
     * is not applied to the search result.
     */
    public void  onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        String text = cs.toString();
        item = new ArrayList<DoubleListItems>();
        item = GetLists.GetLocaliListGuasti( text,context);

        adapter = new DoubleListAdapter(v.getContext(), item, "GUA");
        listaLoc.setAdapter(adapter);
        NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
    }

    public  void onItemClick(AdapterView<?> a, View view, int i, long l) {

        Intent Scheda = new Intent(v.getContext(), SchedaGuasto.class);

        // The permission is checked before the row type; rows of any type other than "N" or "WS"
        // do nothing.
        if (utility.GetAuthByTag("GUA")) {
            if (item.get(i).getType().equals("N")) {
                // The row key holds the numeric venue id; extra names are prefixed with the
                // package name, e.g. "<package>.IDLOC".
                long LocSelected = Long.parseLong(item.get(i).getKey());
                String packageName = v.getContext().getPackageName();
                Scheda.putExtra(packageName + ".IDLOC", LocSelected);
                Scheda.putExtra(packageName + ".STATUS", true);
                startActivity(Scheda);
            } else if (item.get(i).getType().equals("WS")) {
                String key = item.get(i).getKey();

                ClsLocalSetting localSetting = new ClsLocalSetting();
                ClsGateway gwDef = localSetting.GetDefaultGw(context);

                // An empty URL means no default gateway is configured, so the user gets an alert
                // and no request is made.
                if (gwDef.url.equals("")) {
                    utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
                } else {

                    progressDialog.setMessage("Ricerca locale in corso");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Throws ClassCastException unless the host activity is MenuTab; the dialog
                    // and handler are passed to the request together with the row key.
                    RefreshLocalInfo rli = new RefreshLocalInfo((MenuTab)getActivity());
                    // The service path is appended directly, so the gateway URL must already end
                    // with a slash.
                    rli.url = gwDef.url + "moneygate/service.asmx";
                    rli.getLocaliList(Costanti.curUtente.remoteId, Costanti.curUtente.remotePWD, gwDef.SK, key,progressDialog,mHandler);
                }
            }
         } else {
            utility.GetAlert(v.getContext(), "Attenzione...", "Non sei abilitato all'utilizzo di questo menù");
        }

    }

    public void onBackPressed() {
        Intent Main = new Intent(v.getContext(), MainMenu.class);
        startActivity(Main);
    }

    public  void afterTextChanged(Editable edit) {
    }

    public  void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Position 0 shows every venue; any other position filters by that route.
     */
    public void onItemSelected(AdapterView<?> a, View view, int position, long id) {
        {
            if (position != 0) {
                // The route's numeric id is stored as the subtitle text, e.g. subtitle "15" gives
                // GetGiro(15).
                ClsGiro giro = Costanti.giri.GetGiro(Long.parseLong(itemGiri.get(position).getSubtitle()));
                item = new ArrayList<DoubleListItems>();
                item = GetLists.GetLocaliListGuasti(giro);
                System.out.println(giro.Giorno);

                adapter = new DoubleListAdapter(v.getContext(), item, "GUA");
                listaLoc.setAdapter(adapter);
                NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
                adapter.notifyDataSetChanged();
            } else {
                // Position 0 is treated as "no route", whatever title itemGiri holds at index 0.
                item = new ArrayList<DoubleListItems>();
                item = GetLists.GetLocaliListGuasti();
                adapter = new DoubleListAdapter(v.getContext(), item, "GUA");
                listaLoc.setAdapter(adapter);
                NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
                adapter.notifyDataSetChanged();


            }
        }
    }

    public  void onNothingSelected(AdapterView<?> arg0) {
    }

}
