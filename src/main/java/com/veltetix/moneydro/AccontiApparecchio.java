/*
 * Shows the deposits (acconti) of the current ClsApparecchio of the current venue as a list and
 * lets the user act on them. onCreateView builds a first list from the P, U and N deposit amounts
 * reached through Costanti. onResume then rebuilds the list with fillList, which adds action rows
 * only when their conditions hold. Taps open the income entry screen, show a SI/NO dialog, or
 * apply a deposit and save the venue. Each change resets SENT to 0 and clears Costanti.IsModi only
 * when SaveFiles.SaveLocale reports success.
 */
package com.veltetix.moneydro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class AccontiApparecchio  extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Root view, kept as a field so onItemClick, whose own parameter hides it, can still reach the
	 * fragment's context.
	 */
	private View v;
	private ListView lista;
	private ArrayList<Item> items;
	private Context context;
	/**
	 * Holds the last SI/NO choice made in LoadDialog and is reset to empty on each onCreateView.
	 */
	private String YesNo;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	/**
	 * Looked up by Costanti.curAppCode in onCreateView, so onCreateView must run before fillList
	 * and the BTN_UAC action, which both read it.
	 */
	ClsApparecchio curApp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.scheda_locale, container, false);
		YesNo="";
		context=v.getContext();

		NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale= (TextView) v.findViewById(R.id.TestoIndirizzoLocale);
		lista = (ListView) v.findViewById(R.id.ListaGeneraleSchedaLocale);

		NomeLocale.setText(Costanti.curLocale.Nome);
		IndirizzoLocale.setText(Costanti.curLocale.Indirizzo);

		ClsLocale curLocale = Costanti.curLocale;
		items = new ArrayList<Item>();

		// Fetched once per view, and fillList keeps using this instance on every rebuild.
		curApp = curLocale.Apparecchi.Item(Costanti.curAppCode);

		// This first list has no blocked row and no action rows, and onResume replaces it with
		// fillList right after.
		items.add(new SectionItem("Acconti"));
		items.add(new EntryItem("Precedente", false, utility.ConvertDouble(curApp.Acconti.Item("P").Importo)));
		items.add(new EntryItem("Utilizzato", true,utility.ConvertDouble(curApp.Acconti.Item("U").Importo)));
		items.add(new EntryItem("Nuovo", true, utility.ConvertDouble(curApp.Acconti.Item("N").Importo)));
		items.add(new EntryItem("importi non contati", true, "NO"));
		EntryAdapter adapter = new EntryAdapter(v.getContext(), items);


		lista.setAdapter(adapter);
		lista.setOnItemClickListener(this);

		return v;
	}

	public void onResume()
	{
		super.onResume();
		// Rebuilds the list on every resume, so amounts changed while another screen was on top
		// are shown when this fragment returns.
		fillList();
		// A pending change is saved here. Because IsModi is cleared only when the save succeeds, a
		// failed save is tried again on the next resume.
		if (Costanti.IsModi) {
			Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(v.getContext());
			Costanti.curLocale.SENT = 0;
			if (SaveFiles.SaveLocale(Costanti.curLocale)) {
				Costanti.IsModi = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id)
	{
		// Extra key built from the package name: a package p gives "p.CHOICE", under which UTILIZ
		// or NUOVO is passed.
		String choiceKey=v.getContext().getPackageName()+".CHOICE";

		// Taps do nothing when canWork is false. The WORK_BLOCKED row is added only in that case,
		// so it never shifts the positions handled below.
		if (Costanti.curLocale.canWork())
		{
			Intent I;
			// position + 1 is the 1-based row: row 1 is the header, row 2 Precedente (not
			// handled), row 3 Utilizzato, row 4 Nuovo and row 5 the importi non contati row.
			switch (position + 1) {
				case 3:
					I = new Intent(v.getContext(), SchedaInserimentoIncassoGen.class);
					I.putExtra(choiceKey, "UTILIZ");
					startActivity(I);
					break;
				case 4:
					I = new Intent(v.getContext(), SchedaInserimentoIncassoGen.class);
					I.putExtra(choiceKey, "NUOVO");
					startActivity(I);
					break;
				case 5:
					LoadDialog();
					break;
				// Rows 6 and 7 are optional, so each row is identified by its key. When EXACC is
				// absent, BTN_UAC sits at row 6.
				case 6:
				case 7:
					String key = ((EntryItem) items.get(position)).key;
					if (key.equals("EXACC")) {
						Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).ExecuteUtlizzoAcconti(context);
						// The qualified field is needed because the parameter v hides the
						// fragment's root view.
						Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(AccontiApparecchio.this.v.getContext());
						Costanti.curLocale.SENT = 0;
						if (SaveFiles.SaveLocale(Costanti.curLocale)) {
							Costanti.IsModi = false;
							fillList();
						}
					} else
					if (key.equals("BTN_UAC")) {
						// Copies the new deposit N into RefillSocieta. fillList offers this row
						// only while RefillSocieta is 0, so a non-zero N hides the row after the
						// rebuild.
						Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).RefillSocieta = curApp.Acconti.Item("N").Importo;
						Costanti.curLocale.SENT = 0;
						if (SaveFiles.SaveLocale(Costanti.curLocale)) {
							Costanti.IsModi = false;
							fillList();
						}
					}
					break;
			}
		}
	}

	/**
	 * Rebuilds items with a new adapter, and onItemClick reads items by position, so the two must
	 * stay in step. EXACC appears only when P is above 0. BTN_UAC appears only when N is above 0,
	 * RefillSocieta is 0 and hopperLavorabile is true. Example: P = 0, N = 50, RefillSocieta = 0
	 * and a workable hopper give five entries after the header, with BTN_UAC at row 6.
	 */
	private void fillList()
	{
		items = new ArrayList<Item>();
		if (!Costanti.curLocale.canWork())	items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, ""));
		items.add(new SectionItem("Acconti"));
		items.add(new EntryItem("Precedente", false, utility.ConvertDouble(curApp.Acconti.Item("P").Importo)));
		items.add(new EntryItem("Utilizzato", true,utility.ConvertDouble(curApp.Acconti.Item("U").Importo)));
		items.add(new EntryItem("Nuovo", true, utility.ConvertDouble(curApp.Acconti.Item("N").Importo)));
		items.add(new EntryItem("importi non contati", true, "NO"));
		if (curApp.Acconti.Item("P").Importo>0) items.add(new EntryItem("EXACC","Utilizza acconto",true,""));
		if ((curApp.Acconti.Item("N").Importo>0)&&(curApp.RefillSocieta==0)) if (curApp.hopperLavorabile()) items.add(new EntryItem("BTN_UAC","Usa per refill",true,""));

		EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
		lista.setAdapter(adapter);
	}

	/**
	 * Shows a SI/NO spinner. The choice reaches YesNo only when the save button is pressed;
	 * closing the dialog another way leaves YesNo unchanged.
	 */
	public void LoadDialog()
	{

		 final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_si_no_layout);
		dialog.setTitle("Scegli...");

		// set the custom dialog components - spinner and button
		final Spinner DialogSpinner= (Spinner) dialog.findViewById(R.id.spinnerDialog);
		Button dialogButton = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);

		ArrayAdapter<String> adapterSpinner = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, new String[]{"SI","NO"});
		DialogSpinner.setAdapter(adapterSpinner);
		// if button is clicked, store the choice and close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YesNo=DialogSpinner.getSelectedItem().toString();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
