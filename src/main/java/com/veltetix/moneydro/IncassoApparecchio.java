/*
 * Shows the accounting sheet for one device of the current locale, the one keyed by
 * Costanti.curAppCode, as a sectioned list, and lets the user edit it. LoadElenco rebuilds the
 * item list from the device's counters and amounts, and each change ends by rebuilding that list
 * and setting a new EntryAdapter. onCreateView and onResume run pending edits flagged by
 * Costanti.IsModi through the locale's calculation steps and then save them. onItemClick maps each
 * clickable item's key either to an in-place recomputation or to another screen, and does nothing
 * while curLocale.canWork() is false.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.veltetix.data.apparecchi.ApparecchioPortale;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class IncassoApparecchio extends Fragment implements AdapterView.OnItemClickListener {

    private Context             context;
    private ListView               lista;
    private TextView            NomeLocale;
    private TextView            IndirizzoLocale;
    /**
     * The device shown, looked up in curLocale by Costanti.curAppCode. LoadElenco reads every
     * displayed value from it.
     */
    private ClsApparecchio         curApparecchio;
    private ClsLocale              curLocale;
    /**
     * Rows currently on screen. onItemClick looks up the tapped entry here by position, so this
     * must be the list the current adapter was built from.
     */
    private ArrayList<Item>        items;
    /**
     * Root view kept so later rebuilds can create adapters from its context.
     */
    private View v;
    /**
     * Last value picked in the "Importi non contati" dialog, either "SI" or "NO".
     */
    private String  YesNo;
    /**
     * Counters of curApparecchio; LoadElenco reads keys C1 to C4 from it.
     */
    private ColContatori contatori;
    private int position;

    public IncassoApparecchio()
    {

    }

    @Override
    public void onCreate(  Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(  LayoutInflater inflater,   ViewGroup container,   Bundle savedInstanceState)
    {
        // Reuses the scheda_locale layout. Its name field shows the device name and code, and its
        // address field shows the locale name.
        v           = inflater.inflate(R.layout.scheda_locale, container, false);
        context     = v.getContext();
        Costanti.view = v;

        NomeLocale      =(TextView)v.findViewById(R.id.TestoNomeLocale);
        IndirizzoLocale =(TextView)v.findViewById(R.id.TestoIndirizzoLocale);
        lista           =(ListView)v.findViewById(R.id.ListaGeneraleSchedaLocale);

        YesNo =         "";

        // Pending edits are applied before curApparecchio is read: the device is marked with
        // SetOn, executePrelievoLDS and ExecutePrelievoIncasso run in that order, and the locale
        // is saved. IsModi is cleared only if the save succeeds.
        if(Costanti.IsModi)
        {
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);

            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecutePrelievoIncasso(context);

            Costanti.curLocale.SENT = 0;
            if(SaveFiles.SaveLocale(Costanti.curLocale))
            {
                Costanti.IsModi     =false;
            }
        }
        curLocale           = Costanti.curLocale;
        curApparecchio      = curLocale.Apparecchi.Item(Costanti.curAppCode);

        // The appAlreadyLog flag keeps the "Scheda Apparecchio" log entry from being written again
        // until something resets the flag.
        if(!Costanti.appAlreadyLog)
        {
            new ClsLogItem("Scheda Apparecchio","aperta la scheda di  "+curApparecchio.Etichetta(),"G");
            Costanti.appAlreadyLog = true;
        }

        NomeLocale.setText(curApparecchio.Nome +" "+curApparecchio.codiceApparecchio());
        IndirizzoLocale.setText(Costanti.curLocale.Nome);

        contatori       = curApparecchio.Contatori;

        LoadElenco();

        EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When AlertIncassoNegativo is set, the message from ControllaIncasso is shown once, and
        // the flag is cleared so the next resume doesn't repeat it.
        if(Costanti.AlertIncassoNegativo)
        {
            CreateAlertInc(curApparecchio.ControllaIncasso());
            Costanti.AlertIncassoNegativo =false;
        }
        // On resume after edits the longer chain runs: SetOn, executePrelievoLDS, ExecuteRientro,
        // ExecutePrelievoIncasso and executeUtilizzoAccontiAuto, then the save.
        if(Costanti.IsModi)
        {
            Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecuteRientro();
            Costanti.curLocale.ExecutePrelievoIncasso(context);
            Costanti.curLocale.executeUtilizzoAccontiAuto();
            Costanti.curLocale.SENT = 0;
            if(SaveFiles.SaveLocale(Costanti.curLocale))
            {
                Costanti.IsModi     =false;
            }
        }
        // Rebuilt on every resume so values changed on the counter or amount screens appear here.
        LoadElenco();
        EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
        lista.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // SchedaContatore and SchedaInserimentoIncassoGen receive their mode through this
        // ".CHOICE" extra.
        String AP   = view.getContext().getPackageName() + ".CHOICE";

        // Position i indexes items directly, and the key set for that row in LoadElenco selects
        // the action below.
        EntryItem item = (EntryItem) items.get(i);

        String Code = item.key;

        ApparecchioPortale a;

        // While the locale can't be worked, taps do nothing; LoadElenco shows a WORK_BLOCKED row
        // in that case.
        if(Costanti.curLocale.canWork()) {
                // Portal import: the portal's IN and OUT counters overwrite C1 and C2. The full
                // chain, including ExecuteRientroForzato, then runs, the locale is saved and the
                // list is rebuilt.
                if(Code.equals("INCPOR")) {

                    ClsApparecchio app =Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
                    // The portal device is matched by the same Identificativo that LoadElenco
                    // checked with apparecchioExist before offering this row.
                    a = Costanti.curLocale.apparecchiPortale.getApparecchio(app.Identificativo);

                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.saveContatore("C1",a.getContatoreIN());
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.saveContatore("C2",a.getContatoreOUT());

                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(context);
                    Costanti.curLocale.executePrelievoLDS();
                    Costanti.curLocale.ExecuteRientro();
                    Costanti.curLocale.ExecuteRientroForzato(context);
                    Costanti.curLocale.ExecutePrelievoIncasso(context);
                    Costanti.curLocale.executeUtilizzoAccontiAuto();
                    Costanti.curLocale.SENT = 0;
                    SaveFiles.SaveLocale(Costanti.curLocale);

                    LoadElenco();
                    EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
                    lista.setAdapter(adapter);
                }
                // Counter keys map to counter codes passed to SchedaContatore: INM to C3 here,
                // OUTM to C4, IN to C1 and OUT to C2.
                if(Code.equals("INM") ) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(AP, "C3");
                    startActivity(intent);
                }
                if(Code.equals("OUTM") ) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(AP, "C4");
                    startActivity(intent);
                }
                if(Code.equals("IN") ) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(AP, "C1");
                    startActivity(intent);
                }
                if(Code.equals("OUT") ) {
                    Intent intent = new Intent(view.getContext(), SchedaContatore.class);
                    intent.putExtra(AP, "C2");
                    startActivity(intent);
                }

                // Opens the effective-takings screen, which needs no mode extra.
                if(Code.equals("INCEFF") ) {
                    Intent intent = new Intent(view.getContext(), SchedaIcassoEffettivo.class);
                    startActivity(intent);
                }

                if(Code.equals("IMPNCONT") ) {
                    LoadDialog();
                }

                if(Code.equals("BONUS") ) {
                    // Keeps the numeric part of curAppCode for the next screen: "A12" becomes 12
                    // once every "A" is removed. parseInt requires that only digits remain.
                    Costanti.authAppSelected = Integer.parseInt(Costanti.curAppCode.replaceAll("A",""));
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(AP, "BONUS");
                    startActivity(intent);
                }
                if(Code.equals("CASSDI") ) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    // The drawer display amount is edited with the "CASDIS" mode.
                    intent.putExtra(AP, "CASDIS");
                    startActivity(intent);
                }
                if(Code.equals("HOPDIS") ) {
                    Intent intent = new Intent(view.getContext(), SchedaInserimentoIncassoGen.class);
                    intent.putExtra(AP, "HOPDIS");
                    startActivity(intent);
                }
                // Suspended takings run only SetOn, using the application context, and
                // ExecutePrelievoIncasso before saving and rebuilding.
                if(Code.equals("INCSOS")) {
                    Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(Costanti.applicationContext);
                    Costanti.curLocale.ExecutePrelievoIncasso(context);
                    Costanti.curLocale.SENT = 0;
                    SaveFiles.SaveLocale(Costanti.curLocale);


                    LoadElenco();
                    EntryAdapter adapter = new EntryAdapter(v.getContext(), items);
                    lista.setAdapter(adapter);
                }
        }
    }


    /**
     * Shows a SI/NO spinner for "Importi non contati". Saving sets NoConteggio to 1 for SI and 0
     * for NO, saves the locale and rebuilds the list, which then shows the choice back.
     */
    public void LoadDialog()
    {
        final   Spinner DialogSpinner;
        final   Dialog dialog       = new Dialog(context);
        Button  ButtonSvg;

        dialog.setContentView(R.layout.dialog_si_no_layout);
        dialog.setTitle("Scegli...");

        DialogSpinner      = (Spinner)dialog.findViewById(R.id.spinnerDialog);
        ButtonSvg       = (Button) dialog.findViewById(R.id.ButtonSalvaDialog);




        String [] ArraySpinner = {"SI","NO"};
        DialogSpinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_item, ArraySpinner));

        ButtonSvg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YesNo   =DialogSpinner.getSelectedItem().toString();

                if(YesNo.equals("SI")){
                    curApparecchio.NoConteggio = 1;
                }

                else{
                    curApparecchio.NoConteggio = 0;
                }

                Costanti.curLocale.SENT = 0;
                SaveFiles.SaveLocale(Costanti.curLocale);

                LoadElenco();
                EntryAdapter adapter = new EntryAdapter(context, items);
                lista.setAdapter(adapter);
                // Costanti.view, set in onCreateView, is cleared here.
                Costanti.view = null;

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds items from scratch on each call and returns the same list. The add order here is the
     * on-screen order, and the keys given to clickable rows are the ones onItemClick matches.
     */
    private  ArrayList<Item> LoadElenco(){
        items   = new ArrayList<>();

        if(!Costanti.curLocale.canWork()) {
            items.add(new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true,""));
        }
        // A positive IdIncassoSospeso offers the suspended-takings row.
        if(curApparecchio.IdIncassoSospeso > 0){
            items.add(new EntryItem("INCSOS", "Calcola Incasso sospeso", true,""));
        }
        // The portal section appears only when the locale has portal devices and one of them
        // matches this device's Identificativo.
        if(Costanti.curLocale.apparecchiPortale!=null&&Costanti.curLocale.apparecchiPortale.count()>0
            &&Costanti.curLocale.apparecchiPortale.apparecchioExist(curApparecchio.Identificativo)
                ){
            items.add(new SectionItem("Portale"));
            items.add(new EntryItem("INCPOR", "Usa incasso da portale", true,""));
        }

        items.add(new SectionItem("Contatori"));

        // Adds one row per counter up to TipoIncassoNumContatori, with i from 1 to 4 mapping to C1
        // to C4; higher counts add nothing more. With 2 counters only IN and OUT appear. Each row
        // shows the new reading, plus the old reading with Parziale in brackets.
        for (int i = 1; i <= curApparecchio.TipoIncassoNumContatori(); i++) {
            if(i == 1){
                items.add(new EntryItem("IN", curApparecchio.TipoIncassoNomeContatore(i), true
                        ,utility.ConvertDouble(contatori.Item("C1").cnNew)
                        ,"Precedente",utility.ConvertDouble(contatori.Item("C1").cnOld) +"(" +utility.ConvertDouble(contatori.Item("C1").Parziale())+")"));
            }
            if(i ==2){
                items.add(new EntryItem("OUT", curApparecchio.TipoIncassoNomeContatore(i), true
                        ,utility.ConvertDouble(contatori.Item("C2").cnNew)
                        ,"Precedente",utility.ConvertDouble(contatori.Item("C2").cnOld) +"(" + utility.ConvertDouble(contatori.Item("C2").Parziale())+")"));
            }
            if(i ==3){
                items.add(new EntryItem("INM", curApparecchio.TipoIncassoNomeContatore(i), true
                        ,utility.ConvertDouble(contatori.Item("C3").cnNew)
                        ,"Precedente",utility.ConvertDouble(contatori.Item("C3").cnOld) +"(" +utility.ConvertDouble(contatori.Item("C3").Parziale())+")"));
            }
            if(i ==4){
                items.add(new EntryItem("OUTM", curApparecchio.TipoIncassoNomeContatore(i), true
                        ,utility.ConvertDouble(contatori.Item("C4").cnNew)
                        ,"Precedente",utility.ConvertDouble(contatori.Item("C4").cnOld) +"(" +utility.ConvertDouble(contatori.Item("C4").Parziale())+")"));
            }

        }

        // The warning appears only when the pending ("P") advances total more than 0.
        if(curApparecchio.Acconti.Totale("P",0L)>0){
            items.add(new SectionItem("Avvisi"));
            items.add(new EntryItem("Ci sono acconti da recuperare",false ));
        }

        items.add(new SectionItem("Dati Incasso"));

        items.add(new EntryItem("Incasso" , false, utility.ConvertDouble(curApparecchio.Incasso()) ));
        // Shows IncassoConScarto minus Scarto: 120 and 20 display 100.
        items.add(new EntryItem("INCEFF","Incasso Effettivo", true ,utility.ConvertDouble(  curApparecchio.IncassoConScarto - curApparecchio.Scarto)));

        items.add(new EntryItem("Utile" , false, utility.ConvertDouble(curApparecchio.Utile) ));
        items.add(new EntryItem("Cassetto" , false, utility.ConvertDouble(curApparecchio.Cassetto) ));
        // Commas 7a, 7b and 7c show rete labelled "Isi". Comma 6 shows rete plus PREU and AAMS,
        // with their percentages in the labels. Other commas show none of these rows.
        if(curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7a ||
                curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7b||
                curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma7c){
            items.add(new EntryItem("Isi " , false, utility.ConvertDouble(curApparecchio.rete) ));
        }
        if(curApparecchio.Comma == ndEnumCls.nolCommaEnum.nolComma6)
        {
            items.add(new EntryItem("Rete " , false , utility.ConvertDouble(curApparecchio.rete) ));
            items.add(new EntryItem("PREU ("+ utility.ConvertDouble(curApparecchio.PercTassePreu )+"%)"  , false, utility.ConvertDouble(curApparecchio.Tasse) ));
            items.add(new EntryItem("AAMS ("+ utility.ConvertDouble(curApparecchio.PerTasseAAMS)+"%)"  , false, utility.ConvertDouble(curApparecchio.AAMS) ));
        }
        items.add(new EntryItem("Parte Locale" , false, utility.ConvertDouble(curApparecchio.ParteLocale()) ));
        items.add(new EntryItem("Parte Societa'" , false, utility.ConvertDouble(curApparecchio.ParteSocieta()) ));
        items.add(new EntryItem("Totale esattore" , false, utility.ConvertDouble(curApparecchio.QuotaEsattore()) ));
        // Shows QuotaEsattore plus ParteSocieta: 50 and 30 give 80.
        items.add(new EntryItem("Totale generale" , false, utility.ConvertDouble(curApparecchio.QuotaEsattore() + curApparecchio.ParteSocieta() )));

        // Any non-zero NoConteggio reads as "SI".
        String ValIncasso =curApparecchio.NoConteggio ==0 ? "NO":"SI";

        items.add(new EntryItem("IMPNCONT" , "Importi non contati", true, ValIncasso ));

        items.add(new SectionItem("Variazioni"));

        items.add(new EntryItem("BONUS" , "Bonus", true,  utility.ConvertDouble( curApparecchio.Bonus) ));
        items.add(new EntryItem("Scarto" , false,  utility.ConvertDouble( curApparecchio.Scarto) ));

        //la voce Onere non viene mostrata qualora il valore dell'onere abbia valore NULL
        if(curApparecchio.hasOnere()){
            items.add(new EntryItem("Onere" , false,  utility.bigDecimal2String(curApparecchio.getOnere()) ));
        }

        //la voce Spesa non viene mostrata qualora il valore della spesa abbia valore NULL
        if(curApparecchio.hasSpesa()){
            items.add(new EntryItem("Spesa" , false,  utility.bigDecimal2String(curApparecchio.getSpesa()) ));
        }

        items.add(new SectionItem("Display Macchina"));

        // Shows CassettoTeorico alongside the drawer and hopper display readings, which the user
        // edits through the CASSDI and HOPDIS rows.
        items.add(new EntryItem("Cassetto Teorico"      , false, utility.ConvertDouble( curApparecchio.CassettoTeorico() )));
        items.add(new EntryItem("CASSDI","Cassetto Display", true ,utility.ConvertDouble( curApparecchio.DisplayCassetto)));
        items.add(new EntryItem("HOPDIS","Hopper Display",   true ,utility.ConvertDouble( curApparecchio.DisplaySaldoHopper)));

        return items;
    }
    /**
     * Non-cancelable question showing ControllaIncasso's text; NO only closes it.
     */
    public void CreateAlertInc(String txtMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Attenzione...");
        builder.setMessage(txtMessage);
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // SI resets the device and sets IsModi to true, so the next onCreateView or
                // onResume pass saves the locale.
                Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).Reset();
                Costanti.IsModi = true;

                // The adapter is built from LoadElenco before the calculation steps below run.
                EntryAdapter adapter = new EntryAdapter(v.getContext(), LoadElenco());
                Costanti.curLocale.executePrelievoLDS();
                Costanti.curLocale.ExecuteRientro();
                Costanti.curLocale.executeUtilizzoAccontiAuto();
                Costanti.curLocale.ExecutePrelievoIncasso(context);
                lista.setAdapter(adapter);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
