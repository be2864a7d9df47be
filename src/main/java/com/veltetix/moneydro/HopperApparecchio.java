/*
 * Shows and edits the hopper figures of one machine in the current venue. The machine is looked up
 * from Costanti.curLocale by Costanti.curAppCode, and its refills, verified flag and balances are
 * listed in a ListView built by LoadLista. Tapping a row acts on the row's key: refill and delete
 * rows open SchedaInserimentoIncassoGen with a choice code, the advance row records an advance in
 * place, and the verified row opens a yes/no dialog. Changes made in place set the venue's SENT to
 * 0, write the venue with SaveFiles.SaveLocale and rebuild the list, which is also rebuilt on
 * every resume.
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

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class HopperApparecchio extends Fragment implements AdapterView.OnItemClickListener
{
 private View v;
 private ListView lista;
 private Context context;
 private TextView NomeLocale, IndirizzoLocale;
 /**
  * Machine being shown; after an advance is recorded it is read again from the venue, so the list
  * is built from the stored object.
  */
 private ClsApparecchio curApp;
 /**
  * Rows from the last LoadLista call; onItemClick picks a row by tap position, so this must be the
  * list the adapter currently shows.
  */
 private ArrayList<Item> items;
 private ClsLocale curLocale;
 /**
  * Last choice taken from the verified dialog, SI or NO; reset to empty each time the view is
  * created.
  */
 private String YesNo; 
 
 @Override
 public void onCreate( Bundle savedInstanceState ) 
 {
  super.onCreate(savedInstanceState);
 }


 @Override
 public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) 
 {
  v = inflater.inflate(R.layout.scheda_locale, container, false);
  // Published in Costanti so fillList and the dialog handler can get a context from it.
  Costanti.view=v;
  YesNo = "";
  context = v.getContext();
  lista = (ListView) v.findViewById(R.id.ListaGeneraleSchedaLocale);
  NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
  IndirizzoLocale = (TextView) v.findViewById(R.id.TestoIndirizzoLocale);
  // Costanti.curLocale and Costanti.curAppCode must be set before this fragment builds its view,
  // because the header and every row read this machine.
  curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);

  NomeLocale.setText(curApp.Nome + " " + curApp.Codice);
  IndirizzoLocale.setText(Costanti.curLocale.Nome);
  lista.setOnItemClickListener(this);
  
  
  
  return v;
  
 }

 @Override
 public void onResume()
 {
	 super.onResume();
	 // Rebuilding on each resume also refreshes the rows after coming back from a screen started
	 // by onItemClick.
	 EntryAdapter adapt = new EntryAdapter(v.getContext(), LoadLista());
	 lista.setAdapter(adapt);
	 // Pending edits flagged in Costanti.IsModi are written out: SENT goes back to 0 and the flag
	 // is cleared only when SaveLocale reports success, so a failed save is tried again on the
	 // next resume.
	 if (Costanti.IsModi)
	 {
		 Costanti.curLocale.SENT=0;
		 Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
		 if (SaveFiles.SaveLocale(Costanti.curLocale))
			 Costanti.IsModi=false;
	 }
 }
 
 @Override
 public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
  
  String packageName = view.getContext().getPackageName();
  String intentId = packageName + ".CHOICE";

  // The action is chosen by the row's key, not its position, so the optional WORK_BLOCKED row at
  // the top does not shift the choices.
  String return_value = ((EntryItem) items.get(pos)).key;
  // When the hopper cannot be worked the key becomes NONE, which matches no branch below, so the
  // tap does nothing.
  if (!curApp.hopperLavorabile())
	  return_value="NONE";
  
  // Nothing runs either while the venue cannot be worked; LoadLista then puts a WORK_BLOCKED row
  // at the top.
  if (Costanti.curLocale.canWork())
  {
	  if (return_value.equals("RFSOC")) //Refill Societa'
	  { 
		  Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
		  // The code sent under <package>.CHOICE differs from the row key, e.g. row RFSOC sends
		  // REFSOC and row DLTHOP sends DELHOP.
		  intent.putExtra(intentId, "REFSOC");
		  startActivity(intent);	  
	  }
	  if (return_value.equals("BTN_URA"))
	  { 
		  // Records an advance with type and key N for the company refill, e.g. RefillSocieta 50.0
		  // gives an advance of 50.0 dated today.
		  ClsAcconto acc=new ClsAcconto();
		  acc.Data=utility.GetCurrentDate();
		  acc.Tipo="N";
		  acc.Key="N";
		  acc.Importo=curApp.RefillSocieta;
		  // Once stored, LoadLista finds a nonzero N total and leaves the Preleva acconto row out.
		  Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Acconti.AddIfNotExist(acc);
		  Costanti.curLocale.SENT=0;
		  if (SaveFiles.SaveLocale(Costanti.curLocale))
		  {
			  Costanti.IsModi=false;
		  }
		  // Reading the machine again and rebuilding the list hides the Preleva acconto row at
		  // once.
		  curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		  fillList();
	  }
	  
	  if (return_value.equals("RFLOC")) //Refill Locale
	  { 
		  Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
		  intent.putExtra(intentId, "REFLOC");
		  startActivity(intent);	  
	  }
	  if (return_value.equals("RFPAG")) //Refill Pagato
	  { 
		  Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
		  intent.putExtra(intentId, "REFPAG");
		  startActivity(intent);	  
	  }
	  if (return_value.equals("DLTHOP"))
	  { 
		  Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
		  intent.putExtra(intentId, "DELHOP");
		  startActivity(intent);	  
	  }
	  if (return_value.equals("HOPRI")) //HopperVerificato
	  {
		  LoadDialog();
	  }
  }
  
 }
 
 /**
  * Asks SI or NO for the verified state; nothing on the machine changes until the save button is
  * pressed.
  */
 public void LoadDialog()
 {
	  final Dialog dialog = new Dialog(context);
	  dialog.setContentView(R.layout.dialog_si_no_layout);
	  dialog.setTitle("Scegli...");
 
      final Spinner DialogSpinner = (Spinner) dialog.findViewById(R.id.spinnerDialog);
      Button ButtonSalva = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);
 
      // Creating adapter for spinner
      ArrayAdapter<String> dataAdapterTurno = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                new String[]{"SI", "NO"});
      DialogSpinner.setAdapter(dataAdapterTurno);
      ButtonSalva.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // NO sets changeVerificato to 0 and SI sets it to 1; LoadLista shows NO only for 0.
              YesNo = DialogSpinner.getSelectedItem().toString();
            if (YesNo.equals("NO"))
        	{curApp.changeVerificato=0; }
           else curApp.changeVerificato=1;
            // The list is rebuilt before the save, so it shows the new value whatever SaveLocale
            // returns; IsModi is not changed here.
            EntryAdapter adapt = new EntryAdapter(Costanti.view.getContext(), LoadLista());
            lista.setAdapter(adapt);
            Costanti.curLocale.SENT = 0;
            SaveFiles.SaveLocale(Costanti.curLocale);
            dialog.dismiss();
          }
      });
 
      dialog.show();
 } 

 /**
  * Builds the rows from curApp and keeps them in items; onResume, fillList and the dialog each
  * call it and attach a fresh adapter.
  */
 private ArrayList<Item> LoadLista()
 { 
	 // AbilWork is the third argument of the three refill rows, while the verified row always gets
	 // true.
	 boolean AbilWork=curApp.hopperLavorabile();
	 String HopperVerificato="SI";	 
	 // Any nonzero changeVerificato reads as SI, and the same holds for HopperChiuso below.
	 if (curApp.changeVerificato==0) HopperVerificato="NO"; 
	 String ChiuseHopper="SI";
	 if (curApp.HopperChiuso==0) ChiuseHopper="NO";
	 
	 items = new ArrayList<Item>();
	 if (!Costanti.curLocale.canWork())
	 {
		 items.add(new EntryItem("WORK_BLOCKED","Modifiche non abilitate",true,""));
	 }
	 items.add(new SectionItem("Variazioni Hopper"));
	 items.add(new EntryItem("RFSOC", "Refill Societa'",AbilWork, utility.ConvertDouble(curApp.RefillSocieta)));
	 items.add(new EntryItem("RFLOC", "Refill Locale",AbilWork, utility.ConvertDouble(curApp.RefillLocale)));
	 items.add(new EntryItem("RFPAG", "Refill Pagato",AbilWork, utility.ConvertDouble(curApp.RefillPagati)));
	 items.add(new EntryItem("HOPRI", "Hopper Verificato",true, HopperVerificato));
	 items.add(new EntryItem("HOPRIDT", "Data Verificato",false, UtilityGateway.FormattaDataOrEmpty(curApp.dataVerificato, "dd/MM/yyyy")));
	 // Preleva acconto appears only while the company refill is positive and no N advance is
	 // stored yet, e.g. RefillSocieta 50.0 with an N total of 0 shows it.
	 if (curApp.RefillSocieta>0)
	 {
		 if (curApp.Acconti.Totale("N",0L)==0)
			 items.add(new EntryItem("BTN_URA", "Preleva acconto",true,""));
	 }
	 items.add(new EntryItem( "Hopper Chiuso",false, ChiuseHopper));
	 items.add(new SectionItem("Stato Carica"));
	 items.add(new EntryItem("Carica Iniziale",false,  utility.ConvertDouble(curApp.HopperCaricaIniziale())));
	 items.add(new EntryItem("Saldo Precedente",false, utility.ConvertDouble(curApp.HopperSaldoCorrente())));
	 items.add(new EntryItem("Saldo Aggiornato",false, utility.ConvertDouble(curApp.HopperSaldoAggiornato())));
	 items.add(new EntryItem("Saldo Refill",false, utility.ConvertDouble(curApp.HopperSaldoRefill())));
	 items.add(new EntryItem("Saldo Refill aggiornato",false, utility.ConvertDouble(curApp.hopperSaldoRefillAggiornato())));
	 items.add(new EntryItem("Refill da recuperare",false, utility.ConvertDouble(curApp.HopperSaldoRefillSoc)));
	 // The alert is raised on each rebuild, so it appears again on every resume or refresh while
	 // the hopper cannot be worked.
	 if (!AbilWork) 
		 utility.GetAlert(context,"Attenzione", "Hopper non lavorabile");
	 return items;
 }

	/**
	 * Same rebuild as in onResume, but the context comes from Costanti.view.
	 */
	private void fillList()
	{
		EntryAdapter adapt = new EntryAdapter(Costanti.view.getContext(), LoadLista());
	    lista.setAdapter(adapt);
	}	 
}
