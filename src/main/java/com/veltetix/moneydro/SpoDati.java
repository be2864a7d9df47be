/*
 * Builds or resumes the shared movement record Costanti.curSpostamento for one machine and shows
 * it as a sectioned list: duration, notes, counters, hopper levels and network details. It then
 * saves the record. onCreateView resolves the machine from the source chosen by
 * Costanti.DirSelection, copies its counters and hopper counters into the movement and stamps the
 * date. onResume builds the adapter from getList, item clicks open editing activities, and the
 * save button fills origin and destination, numbers the movement, stores it in
 * Costanti.spostamenti and writes files. All working state lives in static Costanti fields, which
 * must be set before this fragment is created.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.setting.ClsLocalSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registers itself both as the list's item-click listener and as the click listener for the save
 * and cancel buttons.
 */
public class SpoDati extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Root view kept so that the click handlers and dialogs can get a Context after onCreateView
	 * returns.
	 */
	private View v;
	private TextView NomeLocale;
	private ArrayList<Item> items;
	private EntryAdapter adapter;
	private Button ButtonSalvaSpostamento;
	private Button ButtonAnnullaSpostamento;
	private ListView ListaOperazioni;
	/**
	 * Machine being moved, resolved from the source collection; it is published to
	 * Costanti.curApparecchio before an editor activity is opened.
	 */
	private ClsApparecchio curApparecchio;
	private ClsContatore curContatore;
	private Context context;
	/**
	 * Together with hl2, written only by getList for DirSelection 1 and 2.
	 */
	private double hs2;
	private double hl2;
	/**
	 * True when no machine is selected; it blocks item clicks and saving, and makes getList show a
	 * warning.
	 */
	private boolean alertShow = false;
	/**
	 * Set when a resumed movement is dropped because it belongs to another machine.
	 */
	private boolean SpostamentoDaEliminare = false;
	/**
	 * Static flag, reset on each onCreateView and set when no machine code is available.
	 */
	public static boolean NoApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.spo_dati, container, false);
		
		context = v.getContext();
		
		NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
		
		ButtonSalvaSpostamento = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
		ButtonAnnullaSpostamento = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);
		alertShow = false;
		
		ListaOperazioni = (ListView) v.findViewById(R.id.ListaSpostamentiDati);
		
		items = new ArrayList<Item>();

		ButtonAnnullaSpostamento.setOnClickListener(this);
		ButtonSalvaSpostamento.setOnClickListener(this);
		SpoDati.NoApp = false;
		
		// When resuming a movement with no machine selected, both codes are derived from the
		// movement's IdApparecchio, so the comparison below matches and the movement is kept.
		if ((Costanti.SpoAppSelected == null) && (Costanti.curSpostamento != null)) 
		{
			Costanti.SpoAppSelected = GetAppCode();
			Costanti.CurSpoAppCode = GetAppCode();
		}
		
		if (Costanti.curSpostamento != null)
		{
			// A different machine was picked since this movement was built, so it is discarded and
			// a fresh one is built below.
			if(!Costanti.CurSpoAppCode.equals(Costanti.SpoAppSelected))
			{
				Costanti.curSpostamento =null;
				this.SpostamentoDaEliminare = true;
			}
			else
			{
				this.alertShow = false;
			}
		}
		
		if(Costanti.curSpostamento == null)
		{
			Costanti.curSpostamento = new ClsSpostamento();
			// Null codes become empty strings so later equals calls cannot throw; NoApp then
			// routes every branch to an empty placeholder machine.
			if ((Costanti.SpoAppSelected==null)||(Costanti.CurSpoAppCode ==null))
	        {
	        	Costanti.SpoAppSelected = "";
	        	Costanti.CurSpoAppCode = "";
	        	SpoDati.NoApp = true;
	        }
	        
			// Records which machine this movement belongs to, so that re-entering the screen can
			// detect a changed selection.
			Costanti.CurSpoAppCode = Costanti.SpoAppSelected;
			// 0 reads from curLocale's machines, 1 from moveApparecchi (converted to
			// ClsApparecchio), 2 from curLocaleDaLavorare's machines.
			switch(Costanti.DirSelection)
	        {
	        	case 0:
					if (SpoDati.NoApp) 
					{
						// Empty placeholder so the counter loops and the title line below can
						// still run; alertShow then blocks any further action.
						this.curApparecchio = new ClsApparecchio();
						this.alertShow = true;
					}
					else
					{
						this.curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
						this.NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + this.curApparecchio.codiceApparecchio() + " - " + this.curApparecchio.Nome);
					}
					items.add(new SectionItem("Contatori installazione"));
			        // Counters are keyed "C1".."Cn", with n taken from TipoIncassoNumContatori;
			        // for example, 2 adds C1 and C2 to the movement.
			        for (int i=1;i<=this.curApparecchio.TipoIncassoNumContatori();i++)
			        {
			        	curContatore = this.curApparecchio.Contatori.Item("C"+i);
			        	Costanti.curSpostamento.Contatori.Add(curContatore);
			        }
			        for (int i=1;i<=this.curApparecchio.ContatoriHopper.Count();i++)
			        {
			        	// mcheck maps the positional key "CH1", "CH2", ... to the key under which
			        	// the hopper counter is actually stored.
			        	String chT = this.curApparecchio.ContatoriHopper.mcheck.get("CH"+i);
			        	curContatore = this.curApparecchio.ContatoriHopper.Item(chT);
			        	Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
			        }
			        // A machine without hopper counters gets HS1 and HL1 seeded with the machine's
			        // updated company and location hopper balances, because getList looks both up
			        // by key.
			        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0)
			        {
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", 0, this.curApparecchio.HopperSaldoAggiornatoSoc(), 1));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", 0, this.curApparecchio.HopperSaldoAggiornatoLoc(), 1));
			        }
					break;
	        	case 1:
	        		if (SpoDati.NoApp) 
					{
						this.curApparecchio = new ClsApparecchio();
						this.alertShow = true;
					}
					else
					{
						this.curApparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected));
						this.NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + this.curApparecchio.codiceApparecchio() + " - " + this.curApparecchio.Nome);
					}
					items.add(new SectionItem("Contatori installazione"));
			        for (int i=1;i<=this.curApparecchio.Contatori.Count();i++)
			        {
			        	curContatore = this.curApparecchio.Contatori.Item("C"+i);
			        	// The last reading is copied into the new value, so the screen starts from
			        	// the previous reading.
			        	curContatore.cnNew = curContatore.cnOld;
			        	Costanti.curSpostamento.Contatori.Add(curContatore);
			        }
			        for (int i=1;i<=this.curApparecchio.ContatoriHopper.Count();i++)
			        {
			        	String chT = this.curApparecchio.ContatoriHopper.mcheck.get("CH"+i);
			        	curContatore = this.curApparecchio.ContatoriHopper.Item(chT);
			        	Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
			        }
			        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0)
			        {
			        	// Seeds four zero entries; getList for DirSelection 1 and 2 looks up HS1,
			        	// HS2, HL1 and HL2 by key.
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", 0, 0, 1));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS2", 0, 0, 2));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", 0, 0, 1));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL2", 0, 0, 2));
			        }
	        		break;
	        	case 2:
	        		
	        		if (SpoDati.NoApp) 
					{
						this.curApparecchio = new ClsApparecchio();
						this.alertShow = true;
					}
					else
					{
						this.curApparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected);
						this.NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + this.curApparecchio.codiceApparecchio() + " - " + this.curApparecchio.Nome);
					}
	        		items.add(new SectionItem("Contatori installazione"));
			        for (int i=1;i<=this.curApparecchio.Contatori.Count();i++)
			        {
			        	curContatore = this.curApparecchio.Contatori.Item("C"+i);
			        	// A new value is filled only when it is still zero, so a reading already
			        	// entered is kept.
			        	if (curContatore.cnNew == 0) 
			        	{
			        		curContatore.cnNew = curContatore.cnOld;
						}
			        	Costanti.curSpostamento.Contatori.Add(curContatore);
			        }
			        for (int i=1;i<=this.curApparecchio.ContatoriHopper.Count();i++)
			        {
			        	String chT = this.curApparecchio.ContatoriHopper.mcheck.get("CH"+i);
			        	curContatore = this.curApparecchio.ContatoriHopper.Item(chT);
			        	Costanti.curSpostamento.ContatoriHopper.Add(curContatore);
			        }
			        if (Costanti.curSpostamento.ContatoriHopper.Count() == 0)
			        {
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS1", 0, 0, 1));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HS2", 0, 0, 2));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL1", 0, 0, 1));
			        	Costanti.curSpostamento.ContatoriHopper.Add(Costanti.curSpostamento.ContatoriHopper.Create("HL2", 0, 0, 2));
			        }
	        		break;
	        	}
		}else
        {
        	// For a resumed movement only the machine is resolved again; the counters gathered
        	// earlier stay in the movement.
        	switch(Costanti.DirSelection)
	        {
	        	case 0:this.curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);break;
	        	case 1:this.curApparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected));break;
	        	case 2:this.curApparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected);
        	}
        }

		// The title always uses curLocale's name, whichever source collection the machine came
		// from.
		this.NomeLocale.setText(Costanti.curLocale.Nome + "\r\n" + curApparecchio.codiceApparecchio() + " - " + curApparecchio.Nome);
		
		
		// Minute-precision stamp of 12 digits, year first; it is rewritten every time the view is
		// created.
		String gDate = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		Costanti.curSpostamento.DataMovimento = gDate;
		
		// Runs after the counters have been added, so it works on the filled collections.
		Costanti.curSpostamento.setContatori();
		
		ListaOperazioni.setOnItemClickListener(this);
		
		return v;
	}

	/**
	 * The list is rebuilt on every resume so that values edited in the child activities appear
	 * when the user returns.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		adapter = new EntryAdapter(v.getContext(), getList());
		ListaOperazioni.setAdapter(adapter);
		ListaOperazioni.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Clicks do nothing while no machine is selected.
		if (!alertShow)
		{
			Intent intent = new Intent(this.v.getContext(), SpoSchedaContatore.class);
			Intent intent2 = new Intent(this.v.getContext(), SpoSchedaInserimentoHopper.class);
			String Package = this.v.getContext().getPackageName();
			// position indexes the items field, which getList rebuilds together with the adapter,
			// so it matches the rows shown.
			Item o = items.get(position);
			if (!o.isSection()) 
			{
				EntryItem ei = (EntryItem)o;
				
				String VALUE = ei.key;
				// Rows tagged "CONT" open the counter editor, with the row key such as "C1" passed
				// as CHOICE.
				boolean toActivityCont = ei.Code.equals("CONT");
				String CHOICE = "";
				if (toActivityCont) CHOICE = VALUE;
				String KEY = "";
				boolean NOIN = false;
				// The four hopper keys route to the hopper entry activity, with the key passed as
				// VALUE.
				if (VALUE.equals("HS1"))
				{
					KEY = VALUE;
					NOIN = true;
				}
				if (VALUE.equals("HS2"))
				{
					KEY = VALUE;
					NOIN = true;
				}
				if (VALUE.equals("HL1"))
				{
					KEY = VALUE;
					NOIN = true;
				}
				if (VALUE.equals("HL2"))
				{
					KEY = VALUE;
					NOIN = true;
				}
				// DRT opens the duration dialog and NOTE opens the notes activity; neither sets
				// NOIN or toActivityCont.
				if (VALUE.equals("DRT")) 
				{
					this.showTextAlert();
				}
				
				if (VALUE.equals("NOTE")) 
				{
					Intent intent3 = new Intent(context, SpoInsNote.class);
					startActivity(intent3);
				}
						
				if (NOIN) 
				{
					// The editor activities read the machine from this static field rather than
					// from the intent.
					Costanti.curApparecchio = this.curApparecchio;
					intent2.putExtra(Package + ".VALUE", KEY);
					startActivity(intent2);
				}
				else
				{
					if (toActivityCont) 
					{
						Costanti.curApparecchio = this.curApparecchio;
						intent.putExtra(Package + ".CHOICE", CHOICE);
						startActivity(intent);
					}
				}
			}
		}
	}



	/**
	 * The cancel button returns to MenuTab with CHOICE 2 without saving; any other view saves the
	 * movement.
	 */
	@Override
	public void onClick(View tasto) {
		if (tasto.getId()==R.id.ButtonAnnullaSpostamento) 
		{
			Intent intent3 = new Intent(this.v.getContext(), MenuTab.class);
			intent3.putExtra(this.v.getContext().getPackageName() + ".CHOICE", 2);
			startActivity(intent3);
		}
		else
		{
			if (!alertShow)
			{
				// When Costanti.Globalboolean is false, the movement is completed and added; when
				// it is true, the existing entry is replaced by key.
				if (!Costanti.Globalboolean) 
				{
					new ClsSpostamento();
					Costanti.curSpostamento.IdApparecchio = this.curApparecchio.IdDb;
					Costanti.curAppSpo = this.curApparecchio;
        			
					// Sets origin and destination: 0 is location "L" to "M" with id 0; 1 is "M"
					// with id 0 to location; 2 is curLocaleDaLavorare to curLocale, both "L".
					switch(Costanti.DirSelection)
        			{
        				case 0:
        					Costanti.curSpostamento.IdProvenienza = Costanti.curLocale.IdDb;
        					Costanti.curSpostamento.TipoProvenienza = "L";
        					Costanti.curSpostamento.IdDestinazione = 0;
        					Costanti.curSpostamento.TipoDestinazione = "M";
        					Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
        					break;
        				case 1:
        					Costanti.curSpostamento.IdProvenienza = 0;
        					Costanti.curSpostamento.TipoProvenienza = "M";
        					Costanti.curSpostamento.IdDestinazione = Costanti.curLocale.IdDb;
        					Costanti.curSpostamento.TipoDestinazione = "L";
        					break;
        				case 2:
        					Costanti.curSpostamento.IdProvenienza = Costanti.curLocaleDaLavorare.IdDb;
        					Costanti.curSpostamento.TipoProvenienza = "L";
        					Costanti.curSpostamento.IdDestinazione = Costanti.curLocale.IdDb;
        					Costanti.curSpostamento.TipoDestinazione = "L";
        					break;
        			}
					
					Costanti.curSpostamento.updateLocalVars();
					Costanti.curSpostamento.TipoApparecchio = this.curApparecchio.Tipo;


        			
					Costanti.curSpostamento.Effettuato = 1;
        			ClsLocalSetting LS = new ClsLocalSetting();

        			// Zero means the movement is not yet numbered, so a movement that is saved
        			// again keeps its number.
        			if (Costanti.curSpostamento.Progressivo==0)
        			{
        				Costanti.curSpostamento.Progressivo = LS.GetNextProgressivo(context);
        			}
        			
        			Costanti.curSpostamento.IdApparecchio = this.curApparecchio.IdDb;
        			// The current movement is replaced by the object that the collection's Add
        			// returns.
        			Costanti.curSpostamento = Costanti.spostamenti.Add(Costanti.curSpostamento);

				} else 
				{
					// The old entry is removed by Key before the updated movement is added back
					// with recalculated counters.
					Costanti.spostamenti.RemoveSpostamento(Costanti.curSpostamento.Key);
					
					ClsLocalSetting LS = new ClsLocalSetting();
        			if (Costanti.curSpostamento.Progressivo==0)
        			{
        				Costanti.curSpostamento.Progressivo  = LS.GetNextProgressivo(context);
        			}
        			
					Costanti.curSpostamento.setContatori();

        			Costanti.spostamenti.Add(Costanti.curSpostamento);

				}
				// The location is saved and the screen is left only if the movement collection is
				// written successfully; otherwise the user stays here.
				if (SaveFiles.SaveColSpostamento()){

					SaveFiles.SaveLocale(Costanti.curLocale);
					Intent intent3 = new Intent(this.v.getContext(), MenuTab.class);
					intent3.putExtra(this.v.getContext().getPackageName() + ".CHOICE", 2);
					startActivity(intent3);
					((Activity) context).finish();
				}
			}else 
			{
				// Saving is refused while no machine is selected.
				AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
				alertDialog.setMessage("Non hai selezionato nessun apparecchio");
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Maps the movement's IdApparecchio back to its key in the collection chosen by DirSelection;
	 * any other selection value returns an empty string.
	 */
	public String GetAppCode()
	{
		switch (Costanti.DirSelection) 
	    {
	    	case 0:
	    		return Costanti.curLocale.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
	    	case 1:
	    		return Costanti.moveApparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
	    	case 2:
	    		return Costanti.curLocaleDaLavorare.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
	    }
	    return "";
	}
	
	/**
	 * Asks for the duration in minutes with a numeric field; OK stores it in the movement and
	 * refreshes the list.
	 */
	private void showTextAlert()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Durata spostamento");
		alert.setMessage("Inserisci la durata dello spostamento (in minuti)");

		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// An empty entry becomes 20 through getInteger.
				int value = getInteger(input.getEditableText().toString());
				Costanti.curSpostamento.durata = value;
				
				// The existing adapter is refilled in place, so the list keeps its listener.
				adapter.clear();
				adapter.addAll(getList());
				adapter.notifyDataSetChanged();
			}
		});

		alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
				dialog.cancel();
				}
		});

		alert.create().show();
	}

	/**
	 * Returns 20 for null or empty input; otherwise the result of utility.getDouble is cast to
	 * int, which drops any fraction.
	 */
	private int getInteger(String str)
	{
		if (str==null||str.equals("")) {
			return 20;
		}
		return (int) utility.getDouble(str);
	}
	
	/**
	 * Replaces the items field, which onItemClick indexes, and returns it as the adapter's
	 * contents.
	 */
	private ArrayList<Item> getList()
	{
		items = new ArrayList<Item>();
		
		items.add(new SectionItem("Informazioni generali"));
		items.add(new EntryItem("DRT", "Durata", true, String.valueOf(Costanti.curSpostamento.durata)));
		items.add(new EntryItem("NOTE", "Note", true, Costanti.curSpostamento.Note));
		
        double hs1;
        double hl1;
		
		switch(Costanti.DirSelection)
        {
        	case 0:
        		
        		double saldoLoc;
        		double saldoSoc;
        		
        		// The machine is refreshed from curLocale only when the selected key is still
        		// present there.
        		if (Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected)!=null) 
        		{
					this.curApparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected);
				}
        		
        		items.add(new SectionItem("Contatori installazione"));
		        // Only C1 and C2 get rows, labelled IN and OUT; any later counters are left off
		        // the list.
		        for (int i=1;i<=Costanti.curSpostamento.Contatori.Count();i++)
		        {
		        	curContatore = Costanti.curSpostamento.Contatori.Item("C"+i);
		        	if (i==1) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore IN", true, utility.ConvertDouble(curContatore.getSpostamentoValue())));
					}
		        	if (i==2) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore OUT", true, utility.ConvertDouble(curContatore.getSpostamentoValue())));
					}
		        }

		        // Case 0 shows the machine's current hopper balances as plain rows next to the
		        // editable HS1 and HL1 rows.
		        saldoLoc = this.curApparecchio.HopperSaldoAggiornatoLoc();
		        saldoSoc = this.curApparecchio.HopperSaldoAggiornatoSoc();
		        
		        // This relies on entries keyed HS1 and HL1 being present in the movement's hopper
		        // counters.
		        hs1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
		        hl1 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;
		        
		        items.add(new SectionItem("Livelli hopper finali"));
				items.add(new SectionItem("Quote hopper Societa'"));
				items.add(new EntryItem("Carica hopper societa'", utility.ConvertDouble(saldoSoc)));
				items.add(new EntryItem("HS1", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(hs1)));
				items.add(new SectionItem("Quote hopper Locale"));
				items.add(new EntryItem("Carica hopper locale", utility.ConvertDouble(saldoLoc)));
				items.add(new EntryItem("HL1", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(hl1)));
				
		        break;
		        
        	case 1:
        		
        		items.add(new SectionItem("Contatori installazione"));
		        for (int i=1;i<=Costanti.curSpostamento.Contatori.Count();i++)
		        {
		        	curContatore = Costanti.curSpostamento.Contatori.Item("C"+i);
		        	double CVal;
		        	// The new reading is shown when it is positive, otherwise the old one; for
		        	// example, a new reading of 0 with an old reading of 1500 shows 1500.
		        	if (curContatore.cnNew > 0) 
		        	{
						CVal = curContatore.cnNew;
					} else 
					{
						CVal = curContatore.cnOld;
					}
		        	if (i==1) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore IN", true, utility.ConvertDouble(CVal)));
					}
		        	if (i==2) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore OUT", true, utility.ConvertDouble(CVal)));
					}
		        }
		        
				items.add(new SectionItem("Livelli hopper iniziali"));
		        // This needs HS2 and HL2 entries as well, which the zero-seeded defaults provide.
		        hs1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
				hs2 = Costanti.curSpostamento.ContatoriHopper.Item("HS2").cnNew;
				hl1 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;
				hl2 = Costanti.curSpostamento.ContatoriHopper.Item("HL2").cnNew;
				
				items.add(new SectionItem("Quote Hopper Societa'"));
				items.add(new EntryItem("HS1", "HOP", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(hs1)));
				items.add(new EntryItem("HS2", "HOP", "Hopper Soc 2 (2 E.)", true, utility.ConvertDouble(hs2)));
				
				items.add(new SectionItem("Quote Hopper Locale"));
				items.add(new EntryItem("HL1", "HOP", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(hl1)));
				items.add(new EntryItem("HL2", "HOP", "Hopper Loc 2 (2 E.)", true, utility.ConvertDouble(hl2)));
        		
				break;
	        case 2:
	        		
	        	items.add(new SectionItem("Contatori installazione"));
		        for (int i=1;i<=Costanti.curSpostamento.Contatori.Count();i++)
		        {
		        	curContatore = Costanti.curSpostamento.Contatori.Item("C"+i);
		        	double CVal;
		        	if (curContatore.cnNew > 0) 
		        	{
						CVal = curContatore.cnNew;
					} else 
					{
						CVal = curContatore.cnOld;
					}
		        	if (i==1) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore IN", true, utility.ConvertDouble(CVal)));
					}
		        	if (i==2) 
		        	{
		        		items.add(new EntryItem("C"+i, "CONT", "Contatore OUT", true, utility.ConvertDouble(CVal)));
					}
		        }
		        
				items.add(new SectionItem("Livelli hopper iniziali"));
		        hs1 = Costanti.curSpostamento.ContatoriHopper.Item("HS1").cnNew;
				hs2 = Costanti.curSpostamento.ContatoriHopper.Item("HS2").cnNew;
				hl1 = Costanti.curSpostamento.ContatoriHopper.Item("HL1").cnNew;
				hl2 = Costanti.curSpostamento.ContatoriHopper.Item("HL2").cnNew;
				
				items.add(new SectionItem("Quote Hopper Societa'"));
				items.add(new EntryItem("HS1", "HOP", "Hopper Soc 1 (1 E.)", true, utility.ConvertDouble(hs1)));
				items.add(new EntryItem("HS2", "HOP", "Hopper Soc 2 (2 E.)", true, utility.ConvertDouble(hs2)));
				
				items.add(new SectionItem("Quote Hopper Locale"));
				items.add(new EntryItem("HL1", "HOP", "Hopper Loc 1 (1 E.)", true, utility.ConvertDouble(hl1)));
				items.add(new EntryItem("HL2", "HOP", "Hopper Loc 2 (2 E.)", true, utility.ConvertDouble(hl2)));
		        
	        	break;
        }
		
		// Network details are added for every DirSelection value.
		items.add(new SectionItem("Dettaglio rete"));
		items.add(new EntryItem("Concessionario " + this.curApparecchio.ConcessionarioText(), ""));
		items.add(new EntryItem("Rete ", utility.ConvertDouble(this.curApparecchio.rete)));

		// The warning appears each time the list is built without a machine, which means on every
		// resume and after each duration change.
		if (alertShow||(SpoDati.NoApp))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(v.getContext()).create();
			alertDialog.setMessage("Non hai selezionato nessun apparecchio");
			alertDialog.show();
		}
		return items;
	}		
}
