/*
 * Shows one movement record, chosen through Costanti.IdMovimentazione, and lets the user edit and
 * save it. onCreate loads the record from Costanti.movimentazioni and fills the form: a causal
 * spinner for the record's type, a venue spinner from GetLists, and text fields for description,
 * amount, reference and date. The date field opens a DatePickerDialog backed by myCalendar. When
 * no id is set, onCreate only sets the layout and wires nothing else. Save writes the fields back
 * into the shared collection entry, recomputes the cash balance and persists the collection, and
 * the options menu opens Stampa for the record.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;
import com.veltetix.model.ItemWithId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 *************************************************************************
 * SCHEDA MOVIMENTAZIONE PERMETTE DI VISUALIZZARE E MODIFICARE
 * FONDI CASSA/VERSAMENTI/SPESE
 *
 *************************************************************************
 */

public class SchedaMovimentazione extends Activity implements View.OnClickListener {

    /**
     * Record loaded from Costanti.movimentazioni for the current id; onCreate reads it to fill the
     * form.
     */
    private ClsMovimentazione curMovimentazione;
    /**
     * Type code of the record; it picks the label text and which causals load, and it is passed to
     * Stampa.
     */
    private String TipoMovimento;
    private Spinner spinnerCausali;
    private Spinner spinnerLocali;
    private int CausaleSpinnerSel;
    private Button Cancella;
    private Button Salva;
    private EditText EditDerscrizione;
    private EditText EditImporto;
    private EditText EditRif;
    private EditText EditData;
    /**
     * Callback that copies the picked date into myCalendar and rewrites EditData through
     * updateLabel.
     */
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Holds the date the picker opens on; it starts at the current time, not at the record's
     * stored date, and then keeps the last picked date.
     */
    private Calendar myCalendar;
    private ArrayAdapter<String> AdapterCausale;
    /**
     * Spinner position of the record's own causal; it is also the fallback for CausaleSpinnerSel
     * when nothing is selected.
     */
    private int PosizioneCausale;
    /**
     * Index in LocItem of the venue whose id equals the record's IdLocale; it stays 0 when none
     * matches, so the first venue is selected.
     */
    private int PositionLocSelected;
    /**
     * Causal entries of the current type, in the same order as the causal spinner rows; save maps
     * the selected position back through this list.
     */
    private ArrayList<ItemList> item;
    /**
     * Row maps for the venue SimpleAdapter, one per LocItem entry, keyed by the names in from.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Venues in spinner order; save reads the id at the selected spinner position, so this list
     * and data must keep the same order.
     */
    private ArrayList<ItemWithId> LocItem = new ArrayList<ItemWithId>();
    private long IdCausale;
    private SimpleAdapter adapter;
    /**
     * Keys of each venue row map, paired by index with the view ids in to: Nome goes to titleLoc,
     * Indirizzo to subtitleLoc and image to imageLoc.
     */
    final String[] from = new String[] { "Nome", "Indirizzo", "image" };

    final int[] to = new int[] { R.id.titleLoc, R.id.subtitleLoc, R.id.imageLoc };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.insert_movimentazione);

        // controllo se è stata settata la varibile
        if (Costanti.IdMovimentazione != null && !Costanti.IdMovimentazione.equals("")) {
            // Inizializzo variabili

            curMovimentazione = new ClsMovimentazione();
            // Looks up the record by the shared id; every field shown below is read from it.
            curMovimentazione = Costanti.movimentazioni.Item(Costanti.IdMovimentazione);

            TipoMovimento = curMovimentazione.Tipo;
            // Keeps the record for Stampa, which onOptionsItemSelected opens without passing the
            // record itself.
            Costanti.movimentazioneToPrint = curMovimentazione;
            TextView TesosttaticoVal = (TextView) findViewById(R.id.TestoStaticoMov3);
            item = new ArrayList<ItemList>();
            // Each known type sets the label text: "V" shows Banca, "P" shows Cassa, and "U" and
            // "S" show Causale; an unknown type keeps the layout's text.
            if (TipoMovimento.equals("V")) {
                TesosttaticoVal.setText("Banca:");
                item = GetLists.getCausaleByTipo("V");
            }
            if (TipoMovimento.equals("P")) {
                TesosttaticoVal.setText("Cassa:");
                item = GetLists.getCausaleByTipo("P");
            }
            if (TipoMovimento.equals("U")) {
                TesosttaticoVal.setText("Causale:");
                item = GetLists.getCausaleByTipo("U");
            }
            if (TipoMovimento.equals("S")) {
                TesosttaticoVal.setText("Causale:");
                item = GetLists.getCausaleByTipo("S");
            }
            spinnerCausali = (Spinner) findViewById(R.id.spinnerSceltaBancamov);

            spinnerLocali = (Spinner) findViewById(R.id.spinnerSceltaLocaleMov);
            EditDerscrizione = (EditText) findViewById(R.id.editDescrizioneMov);

            EditRif = (EditText) findViewById(R.id.editRifMov);
            EditImporto = (EditText) findViewById(R.id.editImportoMov);
            EditData = (EditText) findViewById(R.id.EditDataMov);
            // ///////////IMPOSTO IL DATE PICKER
            myCalendar = Calendar.getInstance();
            // The picker gives a zero-based month, which is what Calendar.MONTH takes, so the
            // value is stored without adjustment.
            date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };
            EditData.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the picker on the date in myCalendar, so a second tap starts from the
                    // date chosen the previous time.
                    new DatePickerDialog(SchedaMovimentazione.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
            // ///////// FINE DATE PICKER
            // ////////INIZIO SPINNER CAUSALE

            item = new ArrayList<ItemList>();
            // Reloads the causals for the type; this is the list that both the spinner and save
            // use.
            item = GetLists.getCausaleByTipo(TipoMovimento);

            // Collego alla view
            List<String> list = new ArrayList<String>();

            // The spinner shows only titles; each entry's subtitle stays in item and is used at
            // save to find the causal.
            for (int i = 0; i < item.size(); i++) {
                list.add(item.get(i).getTitle());
            }

            AdapterCausale = new ArrayAdapter<String>(SchedaMovimentazione.this, R.layout.spinneritem, R.id.spinnerText, list);
            spinnerCausali.setAdapter(AdapterCausale);

            PosizioneCausale = 0;
            // Converts the record's numeric causal id to its spinner position within the list for
            // this type.
            PosizioneCausale = Costanti.causali.GetPositionForSpinner(String.valueOf(curMovimentazione.IdCausale), TipoMovimento);
            spinnerCausali.setSelection(PosizioneCausale);
            spinnerCausali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long row) {
                    // Remembers the chosen row index; save reads item at this index.
                    CausaleSpinnerSel = position;

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    CausaleSpinnerSel = PosizioneCausale;
                }
            });

            // Fine Spinner Causali

            // *************************Inizio spinner locali
            LocItem = GetLists.GetLocaliListForSpinnerMov();
            // Builds one map per venue for the SimpleAdapter and records the position of the
            // record's venue along the way.
            data = new ArrayList<HashMap<String, Object>>();
            ItemWithId curItem;
            for (int i = 0; i < LocItem.size(); i++) {
                curItem = LocItem.get(i);
                // The loop does not stop on a match, so if several venues share the record's id,
                // the last one is selected.
                if (curItem.getId() == curMovimentazione.IdLocale) {
                    PositionLocSelected = i;
                }
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put(from[0], curItem.getTitle());
                item.put(from[1], curItem.getSubtitle());
                item.put(from[2], curItem.getIcon());

                data.add(item);
            }

            adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.lista_locali_item, from, to);
            spinnerLocali.setAdapter(adapter);
            // Preselects the record's venue, or the first row when no id matched.
            spinnerLocali.setSelection(PositionLocSelected);

            // ****************************fine spinner locali
            Cancella = (Button) findViewById(R.id.ButtonAnnullaMov);
            Salva = (Button) findViewById(R.id.ButtonSalvaMov);
            // Both buttons go to this activity's onClick, which tells them apart by view id.
            Cancella.setOnClickListener(this);
            Salva.setOnClickListener(this);

            EditDerscrizione.setText(curMovimentazione.Descrizione);
            // The amount is shown through utility.ConvertDouble and read back at save through
            // utility.getDouble.
            EditImporto.setText(utility.ConvertDouble(curMovimentazione.Importo));
            EditRif.setText(curMovimentazione.Riferimento);
            // The date is kept in the record in a file format and shown as dd/MM/yyyy; save
            // converts it back with FormattaDataForFile using the same pattern.
            EditData.setText(UtilityGateway.FormattaDataDaFile(curMovimentazione.Data, "dd/MM/yyyy"));

        }
    }

    /**
     * Any menu item opens Stampa for this movement with TPSTA "MOV", PRINTALL false and the type
     * in TPMOV, each key prefixed with the package name.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent i = new Intent(SchedaMovimentazione.this, Stampa.class);
        i.putExtra(getPackageName() + ".TPSTA", "MOV");
        i.putExtra(getPackageName() + ".PRINTALL", false);
        i.putExtra(getPackageName() + ".TPMOV", TipoMovimento);
        SchedaMovimentazione.this.startActivity(i);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insert_movimentazione, menu);
        return true;
    }

    /**
     * Writes myCalendar to EditData as dd/MM/yyyy with the Italian locale, the same pattern that
     * onCreate shows and save parses; day and month are padded to two digits.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ITALY);

        EditData.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ButtonAnnullaMov:
            // Cancel closes without writing, so the shared collection is left as it was.
            finish();
            break;
        case R.id.ButtonSalvaMov: {
            // Save goes ahead only when both date and amount are filled; otherwise an alert names
            // what is missing.
            if (IsComplete()) {

                // The causal id defaults to 0 and stays 0 when the list is empty, when the
                // subtitle matches no known causal, or when its idCausale is empty.
                IdCausale = 0;
                if ((item.size() > 0) && (Costanti.causali.Exist(item.get(CausaleSpinnerSel).getSubtitle()))) {
                    if (!Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale.equals("")) {
                        // The causal is found by the subtitle of the selected entry, and its
                        // string id is parsed to long; for example "12" becomes 12.
                        IdCausale = Long.parseLong(Costanti.causali.Item(item.get(CausaleSpinnerSel).getSubtitle()).idCausale);
                    }
                }

                // Each field is written into the shared collection entry for the current id, so
                // the change is held in memory before the file save.
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).IdCausale = IdCausale;

                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Data = UtilityGateway.FormattaDataForFile(EditData.getText().toString(), "dd/MM/yyyy");
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Importo = utility.getDouble(EditImporto.getText().toString());
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Riferimento = EditRif.getText().toString();
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Descrizione = EditDerscrizione.getText().toString();
                // The venue id comes from LocItem at the spinner's selected position, which relies
                // on LocItem and the adapter rows sharing the same order.
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione).IdLocale = LocItem.get(spinnerLocali.getSelectedItemPosition()).getId();
                Costanti.movimentazioni.Item(Costanti.IdMovimentazione);

                // Recomputes the cash balance after the amount may have changed, before
                // persisting.
                utility.AggiornaSaldoCassa();

                // Closes only when saving succeeds; on failure it stays open with a toast, while
                // the in-memory entry already holds the new values.
                if (SaveFiles.SaveColMovimentazione()) {
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "Errore durante il salvataggio", Toast.LENGTH_SHORT).show();
                }
            } else {
                utility.GetAlert(this, "ATTENZIONE", "Data o importo mancante");
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Returns true when both the date and amount text are non-empty; whitespace counts as filled,
     * and the amount's format is not checked here.
     */
    public boolean IsComplete() {
        if ((EditData.getText().toString().equals("")) || (EditImporto.getText().toString().equals("")))
            return false;
        else
            return true;
    }
}
