/*
 * Shows and edits the change (hopper) data of one device of the current locale: refill variations,
 * hopper balances, verification state, recorded change operations and, when enabled, counters.
 * onCreateView takes the locale and device code from Costanti, builds the rows with LoadElenco and
 * binds them. onItemClick dispatches on the code of the tapped row, either opening another
 * activity or editing a field and then calling saveAndRefresh. onResume, saveAndRefresh and the
 * verification dialog each rebuild the whole list, so changes made elsewhere show up. The items
 * field is shared: onItemClick reads rows by position from the list that LoadElenco built last.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class VariazioniChange extends Fragment implements AdapterView.OnItemClickListener{

	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private ListView lista;
	/**
	 * Rows from the last LoadElenco call; onItemClick indexes this list by click position, so it
	 * must always be the list the current adapter was built from.
	 */
	private ArrayList<Item> items;
	private View v;		
	private EntryAdapter adapter;
	private Context context;
	private ClsApparecchio curApparecchio;		
	private ClsLocale curLocale;
	private ClsContatore Esperanto;
	/**
	 * Last choice taken from the SI/NO spinner in LoadDialog.
	 */
	private String YesNo;
	private ColContatori contatori;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is not attached here (false); the fragment returns it and the container adds
		// it.
		v = inflater.inflate(R.layout.scheda_locale, container, false);
		context = v.getContext();

		NomeLocale = (TextView)v.findViewById(R.id.TestoNomeLocale);
        // Stored globally as well; LoadDialog's save button takes its context from Costanti.view
        // when it rebuilds the list.
        Costanti.view = v;
	
		IndirizzoLocale = (TextView)v.findViewById(R.id.TestoIndirizzoLocale);
		
		lista = (ListView)v.findViewById(R.id.ListaGeneraleSchedaLocale);	
				
		// Clears any change left selected, so only a DETTVAR tap sets one before the detail
		// activity opens.
		Costanti.curChange = null;
		curLocale = Costanti.curLocale;				
		// Costanti.curLocale and Costanti.curAppCode must already be set; the device found here is
		// read on the next lines without a null check.
		curApparecchio = curLocale.Apparecchi.Item(Costanti.curAppCode);

        Log.e("HOPPER ID ",curApparecchio.HopperId);

        // The open event is logged only while appAlreadyLog is false; setting the flag keeps later
        // openings from logging again.
        if (!Costanti.appAlreadyLog) {
            new ClsLogItem("Scheda Change", "aperta la scheda di  " + curApparecchio.Etichetta(), "G");
            
            Costanti.appAlreadyLog = true;
        }
		
		NomeLocale.setText(curApparecchio.Nome +" "+ curApparecchio.Codice);		
		IndirizzoLocale.setText(Costanti.curLocale.Nome);
		// LoadElenco also replaces the items field, which keeps click positions in step with this
		// adapter.
		adapter = new EntryAdapter(v.getContext(), LoadElenco());

		lista.setAdapter(adapter);
		lista.setOnItemClickListener(this);
		
		return v;
		
	}
	
	/**
	 * Rows are built in a fixed order, so their positions change with the device state. The codes
	 * given to rows here (VES, VEL, HOPRI, RESET, DETTVAR, BTN_*, CONT_ plus a counter key) are
	 * the values onItemClick compares against.
	 */
	public ArrayList<Item> LoadElenco(){
		String verificato = "NO";
		// Any nonzero changeVerificato shows SI; only 0 shows NO.
		if(curApparecchio.changeVerificato!=0) verificato = "SI";	
		
		items = new ArrayList<Item>();
		
		// When the locale cannot work, a blocking row goes first; onItemClick also checks canWork
		// and ignores every tap in that case.
		if(!Costanti.curLocale.canWork()){
			items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, ""));
		}
		
		items.add(new SectionItem("Variazioni change"));
		items.add(new EntryItem("VES", "Variazioni Societa'",true,utility.ConvertDouble(curApparecchio.RefillSocieta)));
		items.add(new EntryItem("VEL", "Variazioni Locale",true,utility.ConvertDouble(curApparecchio.RefillLocale)));
		items.add(new EntryItem("Carica iniziale", false,utility.ConvertDouble(curApparecchio.HopperCaricaIniziale())));
		items.add(new EntryItem("Carica Precedente", false, utility.ConvertDouble(curApparecchio.HopperSaldoCorrente())));
		items.add(new EntryItem("Carica Aggiornata",false, utility.ConvertDouble(curApparecchio.HopperSaldoAggiornato())));
		items.add(new EntryItem("Var. da recup...",false, utility.ConvertDouble(curApparecchio.HopperSaldoRefillSoc)));
        items.add(new EntryItem("HOPRI", "Change Verificato", true, verificato));
        items.add(new EntryItem("HOPRIDT", "Data Verificato",false, UtilityGateway.FormattaDataOrEmpty(curApparecchio.dataVerificato,"dd/MM/yyyy")));
		items.add(new SectionItem("Operazioni"));
		// Two rows share the code RESET; their second code, BTN_CHV here and BTN_CHA below, is
		// what onItemClick uses to tell them apart.
		items.add(new EntryItem("RESET", "BTN_CHV", "Ricava variazione",true,""));
		items.add(new EntryItem("BTN_CAMBIO","Inserisci cambio",true,""));
		items.add(new EntryItem("RESET", "BTN_CHA", "Aggiungi operazione",true,""));
		// Changes are fetched through index keys I1 to In, so mIndex must hold one key for each
		// position from 1 to Count(). With 3 changes, the keys I1, I2 and I3 are read in that
		// order.
		for (int i = 1; i <= curApparecchio.Change.Count() ; i++) {
			ClsChange TempChange = curApparecchio.Change.Item(curApparecchio.Change.mIndex.get("I"+i));
			items.add(new EntryItem("DETTVAR", TempChange.Key,TempChange.TipoText(),true,utility.ConvertDouble(TempChange.Importo)));
		}

		// The levels and counters section is added only when the GECHLIV setting is above 0.
		if (utility.MAIN_GetSetting("GECHLIV") > 0) {// se attivo faccio inserire livello e contatori
			items.add(new SectionItem("Livelli / Contatori"));
			items.add(new EntryItem("BTN_RIVERIFICATO", "Riverificato", true, utility.MAIN_IntToString(curApparecchio.changeVerificato)));
			items.add(new EntryItem("BTN_NOTE", "Note", true, "", curApparecchio.note, ""));

			// Counters are read by 1-based index. Null entries are skipped, and only keys
			// containing K get a row. A key K2 gives the row code CONT_K2, which onItemClick
			// splits back to K2.
			for (int j = 1; j <= curApparecchio.Contatori.Count(); j++) {
				ClsContatore tmpC = curApparecchio.Contatori
						.ItemByIndex(j);
				if (tmpC != null) {
					if (tmpC.Key.contains("K"))
						items.add(new EntryItem("CONT_" + tmpC.Key, tmpC.getChangeName(), true,
                                utility.ConvertDouble(tmpC.cnNew), "Precedente",
                                utility.ConvertDouble(tmpC.cnOld) + "(" +
                                        utility.ConvertDouble(tmpC.Parziale()) + ")"));
				}
			}
		}
		items.add(new SectionItem("Esperanto"));
		items.add(new EntryItem("Reset Scheda", false, ""));
		items.add(new EntryItem("ESPERANTO", "BANC","Banconote inserite", true, ""));
		items.add(new EntryItem("ESPERANTO", "MONE", "Monete inserite", true, ""));
		
		return items;
		
	}	
	
	/**
	 * Rebuilds the list on return from the activities that onItemClick starts, so values edited
	 * there are shown, and clears the selected change again.
	 */
	@Override
	public void onResume(){
		super.onResume();
		Costanti.curChange =  null;
		
		adapter = new EntryAdapter(v.getContext(), LoadElenco());
		lista.setAdapter(adapter);
	}
	
			
	/**
	 * Every tap is ignored when the locale cannot work. Each branch below matches a different
	 * code, so at most one action runs per tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//position e' la riga selezionata
		
		EntryItem tmpEntry = (EntryItem) items.get(position);
		String Code =tmpEntry.key;
        if (Costanti.curLocale.canWork()) {
            // If the device's hopper is not workable, the code becomes NONE. That skips every
            // action and shows only the alert further down.
            if (!Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).hopperLavorabile()) {
                Code = "NONE";
            }
            // The selected change is handed to the detail activity through Costanti.curChange, so
            // it must be set before the activity starts.
            if (Code.equals("DETTVAR")) {
                String ChangeKey = tmpEntry.Code;
                Costanti.curChange = curApparecchio.Change.Item(ChangeKey);

                Intent intentDettagliVar = new Intent(view.getContext(), InserimentoDettagliatoVariazioni.class);
                startActivity(intentDettagliVar);
            }

            if (Code.equals("BTN_NOTE")) {
                showEditTextDialog();
            }

            if (Code.equals("BTN_RIVERIFICATO")) {
                Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).updateChangeVerificato();
                saveAndRefresh();
            }

            // The counter key after CONT_ is passed under the extra name package name plus
            // .CHOICE.
            if (Code.contains("CONT_")) {
                String choice = context.getPackageName() + ".CHOICE";
                String tempCode = Code.split("_")[1];
                Intent intentVariazioneGenerale = new Intent(context, SchedaContatoreChange.class);
                intentVariazioneGenerale.putExtra(choice, tempCode);
                startActivity(intentVariazioneGenerale);
            }

            // TIPOVAR 1 selects the company variation.
            if (Code.equals("VES")) {
                Intent intent = new Intent(view.getContext(), VariazioneGenerale.class);
                intent.putExtra(view.getContext().getPackageName() + ".TIPOVAR", 1);
                startActivity(intent);
            }

            // TIPOVAR 2 selects the locale variation.
            if (Code.equals("VEL")) {

                Intent intent = new Intent(view.getContext(), VariazioneGenerale.class);
                intent.putExtra(view.getContext().getPackageName() + ".TIPOVAR", 2);
                startActivity(intent);
            }

            if (Code.equals("BTN_CAMBIO")) {
                Intent intentVariazioneGenerale = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                intentVariazioneGenerale.putExtra(view.getContext().getPackageName() + ".CHOICE", "CAMBIO");
                startActivity(intentVariazioneGenerale);
            }

            // BTN_CHA opens the detail activity with Costanti.curChange still null. BTN_CHV sets
            // RefillSocieta to the total of the recorded changes and saves.
            if (Code.equals("RESET")) {
                if (tmpEntry.Code.equals("BTN_CHA")) {
                    Intent intent = new Intent(view.getContext(), InserimentoDettagliatoVariazioni.class);
                    startActivity(intent);
                } else {
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta = curApparecchio.Change.Totale("");
                    saveAndRefresh();
                }
            }
            if (Code.equalsIgnoreCase("NONE")) {
                utility.GetAlert(context, "ATTENZIONE", "Hopper chiuso e non lavorabile");
            }

            // HOPRI opens the SI/NO dialog that sets the verification flag.
            if (Code.equals("HOPRI"))
                LoadDialog();
        }
	}

    /**
     * The dialog offers SI and NO. Saving sets changeVerificato to 1 or 0, rebuilds the list,
     * marks the locale unsent (SENT = 0) and saves it. Unlike saveAndRefresh, it calls no SetOn
     * and shows no toast.
     */
    public void LoadDialog(){
        final Dialog dialog = new Dialog(context);


        dialog.setContentView(R.layout.dialog_si_no_layout);
        dialog.setTitle("Scegli...");

        final Spinner DialogSpinner = (Spinner)dialog.findViewById(R.id.spinnerDialog);
        Button saveButtonDialog = (Button)dialog.findViewById(R.id.ButtonSalvaDialog);

        String[] items = new String[]{"SI","NO"};
        DialogSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, items));

        saveButtonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YesNo = (String) DialogSpinner.getSelectedItem().toString();
                if(YesNo.equals("NO"))
                {
                    curApparecchio.changeVerificato = 0;
                }
                else{curApparecchio.changeVerificato = 1;}
                EntryAdapter adapter = new EntryAdapter(Costanti.view.getContext(), LoadElenco());
                lista.setAdapter(adapter);

                Costanti.curLocale.SENT = 0;
                SaveFiles.SaveLocale(Costanti.curLocale);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

	/**
	 * Show an alert with a text input used to set the note of the current device
	 */
	private void showEditTextDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("NOTA");		
		alertDialogBuilder.setMessage("Inserire una nota descrittiva");

		final EditText input = new EditText(context);

		alertDialogBuilder.setView(input);

			// Add "OK" button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String note = input.getEditableText().toString();

				String nota = note;


				// The typed text replaces the device's note entirely; empty input stores an empty
				// note.
				Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).note = nota;
				saveAndRefresh();

			}

		});

			// Add an "Cancel" button to the dialog
		alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});		

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	} 
	
	/**
	 * Calls SetOn on the device, sets SENT to 0 so the locale counts as not sent, then saves it.
	 * The toast appears only when SaveLocale returns true, but the list is rebuilt in either case.
	 */
	private void saveAndRefresh(){

        Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
        Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);

        Costanti.curLocale.SENT = 0;

        if(SaveFiles.SaveLocale(Costanti.curLocale))
        {
            Toast.makeText(v.getContext(), "Salvataggio effettuato", Toast.LENGTH_SHORT).show();
        }

        // A new adapter is needed because LoadElenco builds a fresh items list instead of changing
        // the old one.
        EntryAdapter adapter = new EntryAdapter(v.getContext(), LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);

        adapter.notifyDataSetChanged();
	}
}
