/*
 * A fragment where the user picks the direction of the current move: locale to warehouse (0),
 * warehouse to locale (1) or locale to locale (2). It also offers an equipment-category filter
 * spinner and a spinner of worked locales. Every choice is written to static fields on Costanti
 * (DirSelection, Filtro, curLocaleDaLavorare, curLocale), which is how the other tabs of the move
 * see it. onCreateView works out the current locale, wires the listeners and, when a move already
 * exists, pre-checks the matching radio button. LoadLoc repeats the locale lookup on a background
 * thread behind a progress dialog.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class SpoDirection extends Fragment
        implements RadioGroup.OnCheckedChangeListener,View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    private View v;
    /**
     * Labels for the category spinner. Their order must match the position switch in
     * onItemSelected: index 1 yields "NSL", index 10 yields "DIS", and so on, so a new label needs
     * a new case.
     */
    private  String[] Filtri = {"Mostra Tutti","New Slot","VLT","Change","Gioco C7A","Gioco C7B",
            "Gioco C7C","Accessorio","Mobile","Scheda","Distributore"};
    private RadioButton RadioLocMag;
    private RadioButton RadioMagLoc;
    private RadioButton RadioLocLoc;
    private Spinner SpinnerFiltro;
    private Spinner SpinnerFiltroLocale;
    private RadioGroup radioGroup;
    private ArrayAdapter<String> adapter;
    /**
     * Id of the locale taken from the current move: the source for direction 0, the destination
     * for directions 1 and 2. It is turned into a lookup key as "L" + id.
     */
    private long LocSelected;
    private String SceltaFiltro;
    /**
     * Set to true in onCreateView when an existing move is being shown.
     */
    private boolean modi = false;
    private TextView nomeLocale;
    private int Direction;
    private ArrayList<String> LocaliLavorati = new ArrayList<String>();
    private ArrayAdapter<String> adapterLocali;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        v = inflater.inflate(R.layout.spo_direction,container,false);
        radioGroup = (RadioGroup) v.findViewById(R.id.RadioGroupSelectDirection);
        RadioLocMag = (RadioButton) v.findViewById(R.id.RadioLocMag);
        RadioMagLoc = (RadioButton) v.findViewById(R.id.RadioMagLoc);
        RadioLocLoc = (RadioButton) v.findViewById(R.id.RadioLocLoc);
        SpinnerFiltro = (Spinner) v.findViewById(R.id.SpinnerSpoDirection);
        nomeLocale = (TextView)v.findViewById(R.id.TestoNomeLocale);
        SpinnerFiltroLocale = (Spinner) v.findViewById(R.id.SpinnerSpoDirectionL);
        // Spinner position i is later mapped to key "L" + (i + 1) in LocaliLavorati.mColIndex, so
        // this list must follow that index order.
        LocaliLavorati = GetLists.LocaliIncassatiListSpinner();
        adapterLocali = new ArrayAdapter<String>(v.getContext(), R.layout.spinneritem, R.id.spinnerText, LocaliLavorati);
        // Cleared on each view creation, which is the same as position 0 ("Mostra Tutti"). The
        // view starts unfiltered until the spinner reports a selection.
        Costanti.Filtro = "";
        adapter = new ArrayAdapter<String>(v.getContext(),R.layout.spinneritem,R.id.spinnerText,Filtri);

        // A locale already set by an earlier screen is kept, and only a missing one is resolved
        // here.
        if (Costanti.curLocale == null) {
            Costanti.curLocale = new ClsLocale();
            // Se Locali Lavorati != null pesco il mio locale
            if (Costanti.LocaliLavorati != null){
                // This branch reads Costanti.curSpostamento directly, so a current move is
                // expected whenever LocaliLavorati is set.
                int id = Costanti.curSpostamento.GetDirection();
                // The locale shown is the one the move concerns on this side. SpoInfo shows
                // curLocale as the source for direction 0 and as the destination for directions 1
                // and 2.
                switch(id){
                    case 0:
                        LocSelected = Costanti.curSpostamento.IdProvenienza;
                        break;
                    case 1:
                    case 2:
                        LocSelected = Costanti.curSpostamento.IdDestinazione;
                }
                // The cached worked locale is preferred. For example, id 15 looks up key "L15",
                // and only on a miss is the locale loaded by id.
                if (Costanti.LocaliLavorati.KeyExist("L" + LocSelected)){
                    Costanti.curLocale = Costanti.LocaliLavorati.Item("L" + LocSelected);
                }
                else{
                    Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                }
            }
            else {
                // Carica locale del dettaglio
                Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
            }
        }
        nomeLocale.setText(Costanti.curLocale.Nome);
        RadioLocMag.setOnClickListener(this);
        RadioMagLoc.setOnClickListener(this);
        RadioLocLoc.setOnClickListener(this);
        SpinnerFiltroLocale.setAdapter(adapterLocali);
        SpinnerFiltro.setAdapter(adapter);
        // The listener is attached before the programmatic check below. That check therefore fires
        // onCheckedChanged and sets DirSelection to the existing move's direction.
        radioGroup.setOnCheckedChangeListener(this);
        // An existing move puts the screen into edit mode, with the radio button preset from the
        // move's stored direction.
        if (Costanti.curSpostamento != null){
            Costanti.Globalboolean = true;
            modi = true;
            int id = Costanti.curSpostamento.GetDirection();
            switch(id){
                case 0:
                    radioGroup.check(R.id.RadioLocMag);
                    break;
                case 1:
                    radioGroup.check(R.id.RadioMagLoc);
                    break;
            case 2:
                radioGroup.check(R.id.RadioLocLoc);
                // For locale-to-locale moves the source locale is restored from the move's
                // IdProvenienza, so the summary tab can name it.
                Costanti.curLocaleDaLavorare = Costanti.LocaliLavorati.Item("L" + Costanti.curSpostamento.IdProvenienza);
                break;
            }


        }
        SpinnerFiltro.setOnItemSelectedListener(this);
        SpinnerFiltroLocale.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position i becomes key "L" + (i + 1). The value stored under it in
                // mColIndex becomes a second key for Item. For example, if position 0 gives "L1"
                // and mColIndex holds 42 there, the locale read is Item("L42").
                Costanti.curLocaleDaLavorare = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + (i + 1))));
            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, the first entry ("L1") is used as the source locale.
                Costanti.curLocaleDaLavorare = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L1")));
            }
        });

        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        // Maps the checked button to 0, 1 or 2. Any other id, such as the -1 passed when the group
        // is cleared, leaves DirSelection as it was.
        switch(i){
            case R.id.RadioLocMag:
                Costanti.DirSelection = 0;
                break;
            case R.id.RadioMagLoc:
                Costanti.DirSelection = 1;
                break;
            case R.id.RadioLocLoc:
                Costanti.DirSelection = 2;
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Besides setting DirSelection, a click switches which spinner is visible. Direction 1
        // shows the category filter, and direction 2 shows the locale list. Direction 0 leaves
        // visibility unchanged.
        switch(v.getId()){
            case R.id.RadioLocMag:
                Costanti.DirSelection = 0;
                break;
            case R.id.RadioMagLoc:
                Costanti.DirSelection = 1;
                SpinnerFiltro.setVisibility(View.VISIBLE);
                SpinnerFiltroLocale.setVisibility(View.GONE);
                break;
            case R.id.RadioLocLoc:
                Costanti.DirSelection = 2;
                // With no locales to offer, both spinners keep their previous visibility.
                if (GetLists.GetLocaliListForSpinner().size()>0){
                    SpinnerFiltroLocale.setVisibility(View.VISIBLE);
                    SpinnerFiltro.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position is the index into Filtri, and the code stored here is read as Costanti.Filtro.
        // An empty string means no category filter.
        switch(position){
            case 0:
                Costanti.Filtro = ""; // Mostra Tutto l'appeccchiatura
                break;
            case 1:
                Costanti.Filtro = "NSL"; // Mostra solo NewSlot
                break;
            case 2:
                Costanti.Filtro = "VLT"; // Mostra solo VLT
                break;
            case 3:
                Costanti.Filtro = "CHA"; // Mostra solo CHANGE
                break;
            case 4:
                Costanti.Filtro = "C7A"; // Mostra solo C7A
                break;
            case 5:
                Costanti.Filtro = "C7B"; // Mostra solo C7B
                break;
            case 6:
                Costanti.Filtro = "C7C"; // Mostra solo C7C
                break;
            case 7:
                Costanti.Filtro = "ACC"; // Mostra solo ACCESSORI
                break;
            case 8:
                Costanti.Filtro = "MOB"; // Mostra solo MOBILE
                break;
            case 9:
                Costanti.Filtro = "SCH"; // Mostra solo SCHEDA
                break;
            case 10:
                Costanti.Filtro = "DIS"; // Mostra solo DISTRIBUTORE
                break;
        }
    }

    /**
     * Returns as soon as the thread starts. Costanti.curLocale first holds an empty ClsLocale and
     * gets the real locale only when the thread finishes, at the point the dialog is dismissed.
     */
    public void LoadLoc(){

        // The view's context is cast to Activity so that dialog calls can be posted to the UI
        // thread from the worker.
        final Activity context = ((Activity) v.getContext());
        final ProgressDialog pd = new ProgressDialog(v.getContext());
        pd.setTitle("Attendere");
        pd.setMessage("...Caricamenti dati del locale in corso...");
        // Same mapping as in onCreateView: the source id for direction 0, the destination id for
        // directions 1 and 2.
        int id = Costanti.curSpostamento.GetDirection();
        switch(id){
            case 0:
                LocSelected = Costanti.curSpostamento.IdProvenienza;
                break;
            case 1:
            case 2:
                LocSelected = Costanti.curSpostamento.IdDestinazione;
                break;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog must be shown on the UI thread, so it is posted rather than called
                // from the worker.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.show();
                    }
                });
                // Readers of curLocale during the load see this empty placeholder.
                Costanti.curLocale = new ClsLocale();
                if (Costanti.LocaliLavorati != null){
                    if (Costanti.LocaliLavorati.KeyExist("L" + LocSelected)){
                        Costanti.curLocale = Costanti.LocaliLavorati.Item("L" + LocSelected);
                    }
                    else{
                        Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                    }
                }
                else {
                    // Carica locale del dettaglio
                    Costanti.curLocale = LoadLocaleById.LoadById(LocSelected);
                }


                // Dismissal is posted only after curLocale has been assigned.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                    }
                });
            }
        }).start();

    }
}
