/*
 * Builds the ready-to-display lists that the Android screens feed to spinners and list views,
 * reading the shared in-memory collections held in static fields of Costanti (società,
 * concessionari, locali, spostamenti, guasti, attività, movimentazioni, apparecchi, letture,
 * ricambi, messaggi, QR codes). Most collections are reached by a letter prefix plus a 1-based
 * position ("S1", "G1", "A1", "MA1"…), so the loops run from 1 to the collection size and build
 * each key. Rows of DoubleListItems carry a kind tag as their second argument: "O" marks an
 * existing record keyed so it can be looked up again, "N" marks a locale offered for creating a
 * new record, "X" marks placeholder or summary rows keyed "0", and "WS" marks a remote-search
 * entry. The methods keep no state of their own, so the Costanti collections must be loaded before
 * any call, and the incasso and riepilogo builders also call Refresh or executePrelievoOnere on
 * the objects they read, changing them as they list them.
 */
package com.veltetix.filemanager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.core.Item.PrintItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsMoveApparecchio;
import com.veltetix.data.apparecchi.ClsRicambio;
import com.veltetix.data.apparecchi.ColMoveApparecchi;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.data.ClsLettura;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsQrCode;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ClsIntervento;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.InterventiItem;
import com.veltetix.model.ItemList;
import com.veltetix.model.ItemWithId;
import com.veltetix.model.ItemWithIdMov;
import com.veltetix.moneydro.R;
import com.veltetix.parameters.ClsCausale;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
import com.veltetix.parameters.ClsMessaggio;
import com.veltetix.parameters.ClsSocieta;
import com.veltetix.stampe.md_clsStampe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds only static methods; each call builds a fresh list from the current contents of the
 * Costanti collections.
 */
public class GetLists {

    /**
     * Collects the display name of each paired Bluetooth device in the set's iteration order; null
     * entries are skipped, but BluetoothDevice.getName can itself return null, so the list may
     * contain null strings.
     */
    public static ArrayList<String> getBtDevicesList(Set<BluetoothDevice> devices) {
        ArrayList<String> deviceList = new ArrayList<>();
        for (BluetoothDevice bt : devices) {
            if (bt != null) {
                deviceList.add(bt.getName());
            }
        }

        return deviceList;
    }

    /**
     * Builds the società spinner from the global map: "Default" is entry 0, then the names found
     * under keys "S1" to "Sn", where n is the map size; with nothing loaded the single entry is a
     * "no società" message.
     */
    public static ArrayList<String> GetSocietaList () {
        ArrayList<String> socList = new ArrayList<>();
                if (Costanti.societa != null && Costanti.societa.mSocieta.size() > 0) {
                    socList.add("Default");
                    // The keys must run from S1 without gaps: with entries S1 and S3 the size is
                    // 2, so S1 and S2 are tried, S2 is null and skipped, and S3's name is left
                    // out.
                    for (int intSocieta = 1; intSocieta <= Costanti.societa.mSocieta.size(); intSocieta++) {

                        ClsSocieta Soc = Costanti.societa.mSocieta.get("S" + intSocieta);
                        if (Soc != null) {
                            socList.add(Soc.nome);
                        }
                    }
                }
                else {socList.add("Nessuna societa disponibile");}

        return socList;

    }

    /**
     * Builds the società spinner from the società attached to the given locale rather than the
     * global map; "Default" comes first and "Nessuna" is appended last when showNessuna is set.
     */
    public static ArrayList<String> GetSocietaList (ClsLocale local, boolean showNessuna){
        ArrayList<String> socList = new ArrayList<String>();
        ArrayList<ClsSocieta> list = new ArrayList<>();
        list = local.getSocietaReal();
        // The global società map must be loaded and non-empty even though its entries are not read
        // here; otherwise only the "no società" message is returned, whatever the locale holds.
        if (Costanti.societa != null && Costanti.societa.mSocieta.size() > 0 && local.getSocietaReal() != null && local.getSocietaReal().size() > 0) {
            socList.add("Default");
            for(int intSocieta = 0; intSocieta < list.size(); intSocieta ++ ){

                ClsSocieta Soc = list.get(intSocieta);
                // A null entry is skipped, so after a null the position of a name in the result no
                // longer equals its index in the locale list plus one.
                if (Soc != null) {
                    socList.add(Soc.nome);
                }
            }
            if (showNessuna){
                socList.add("Nessuna");
            }
        }else {socList.add("Nessuna societa disponibile");}

        return socList;
    }

    /**
     * Same list without the trailing "Nessuna" entry.
     */
    public static ArrayList<String> GetSocietaList (ClsLocale local){

        return GetSocietaList (local, false);
    }

    /**
     * Builds the concessionari spinner for one locale, with "Tutti" as entry 0 and then the
     * locale's own concessionari names in list order; it needs the global concessionari map to be
     * non-empty too, or only the "no concessionario" message is returned.
     */
    public static ArrayList<String> GetConcessionariList (ClsLocale local) {
        ArrayList<String> concList = new ArrayList<>();
        ArrayList<ClsConcessionario> list = new ArrayList<>();
        list = local.getConcessionariReal();
        if (Costanti.Concessionari != null && Costanti.Concessionari.mConcessionari.size() > 0 && local.getConcessionariReal() != null && local.getConcessionariReal().size() > 0) {
            concList.add("Tutti");
            for(int intconc = 0; intconc < list.size(); intconc ++ ){

                ClsConcessionario Soc = list.get(intconc);
                if (Soc != null) {
                    concList.add(Soc.nomeConcessionario);
                }
            }
        }else {concList.add("Nessun concessionario disponibile");}
        return concList;
    }

    /**
     * Builds the concessionari spinner from the global map, "Tutti" first, then the names under
     * keys "C1" to "Cn"; as with the società list, a gap in the numbering drops the entries past
     * it.
     */
    public static ArrayList<String> GetConcessionariList () {
        ArrayList<String> concList = new ArrayList<>();
        if (Costanti.Concessionari != null && Costanti.Concessionari.mConcessionari.size() > 0) {
            concList.add("Tutti");
            for (int intConcessionari = 1; intConcessionari <= Costanti.Concessionari.mConcessionari.size(); intConcessionari++) {

                ClsConcessionario conc = Costanti.Concessionari.mConcessionari.get("C" + intConcessionari);
                if (conc != null) {
                    concList.add(conc.nomeConcessionario);
                }
            }
        }
        else {concList.add("Nessun concessionario disponibile");}

        return concList;
    }

    /**
     * Counts the real rows of a DoubleListItems list by discounting a leading row keyed "0", the
     * key used by the placeholder rows this class adds. Example: [placeholder, A, B] gives 2, [A,
     * B] gives 2. The list must not be empty, because get(0) is read first.
     */
    public static int ArrayListCount(ArrayList<DoubleListItems> array){
        int intcount;

        if (array.get(0).getKey().equalsIgnoreCase("0")){
            intcount=array.size() -1;
        }
        else{
            intcount= array.size();
        }
        return intcount;
    }

    /**
     * Converts the causali of one type into ItemList rows of description and key; the map returned
     * by GetCausaleByTipo is read with integer keys 0 to size-1, so those keys must all be present
     * or cl is null when dereferenced.
     */
    public static ArrayList<ItemList> getCausaleByTipo(String strTipo){

        HashMap<Integer,ClsCausale> mcausali = new HashMap<>();
        mcausali = Costanti.causali.GetCausaleByTipo(strTipo);
        ArrayList<ItemList> causaliList = new ArrayList<>();

        if (mcausali != null && mcausali.size() > 0) {
            for (int i = 0; i < mcausali.size(); i++) {
                ClsCausale cl = mcausali.get(i);
                causaliList.add(new ItemList(cl.descrizione, cl.Key, 0));
            }
        }
        return causaliList;
    }


    /**
     * Maps the 1-based position of each worked locale to its database id. mColIndex turns position
     * "L"+n into an id, and the locale itself is then fetched under "L"+id. Example: mColIndex
     * {"L1"→42} gives Item("L42") and put(1, 42L). Callers test containsKey(position) while
     * walking 1..Count and containsValue(id) to ask whether a locale has already been worked.
     */
    public static HashMap<Integer, Long> getLocaliListIncassati(){
        ClsLocale loc;
        HashMap<Integer, Long> LocaliListLavorati = new HashMap<>();

        if (Costanti.LocaliLavorati != null) {
            for (int intLocale = 1; intLocale <= Costanti.LocaliLavorati.Count(); intLocale++) {

                // The id taken from mColIndex is turned back into an "L" key, so a position
                // missing from mColIndex yields "Lnull", which finds no locale and is skipped.
                loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + intLocale)));
                if (loc != null) {

                    LocaliListLavorati.put(intLocale, loc.IdDb);
                }

            }
        }
        return LocaliListLavorati;

}

    /**
     * Lists the print templates for one area: every ".mdp" file found in PrintFolder is loaded
     * into an md_clsStampe and kept when its Area matches the requested one ignoring case.
     */
    public static ArrayList<PrintItem> GetListaTemplate(String area){

        ArrayList<PrintItem> pri = new ArrayList<>();

        String FileName;

        md_clsStampe Modello;

        ArrayList<String> ListaTemplate = utility.getFileByExtension(Costanti.PrintFolder, ".mdp");
        if (ListaTemplate != null && ListaTemplate.size() >0){

            for (int i =0; i< ListaTemplate.size(); i++ ){

                // The entry returned by getFileByExtension is appended straight to PrintFolder, so
                // the folder path must end with its separator; the full path is what the PrintItem
                // carries.
                FileName = Costanti.PrintFolder+ ListaTemplate.get(i);
                Modello = new md_clsStampe();
                // Each template is parsed fully before its area is checked, so the cost grows with
                // every template in the folder, not only with the matching ones.
                Modello.LoadFile(FileName);
                if(Modello.Area.equalsIgnoreCase(area)) {
                    pri.add(new PrintItem(Modello.Title, Modello.Description, FileName, Modello.CanFilter));
                }
            }

        }

        return pri;
    }

    /**
     * Builds the giri spinner for one esattore: entry 0 is "(Tutti i giri caricati)" with key "0",
     * followed by one row per giro keyed by its ID.
     */
    public static ArrayList<ItemList> GetListaGiri(int intEsattore){

        HashMap<Integer, ClsGiro> Giri = new HashMap<>();
        ArrayList<ItemList> Giris = new ArrayList<>();
        Giri = Costanti.giri.GetEsattoreGiri(intEsattore);
        Giris.add(new ItemList("(Tutti i giri caricati)", "0",0));
        String StrGiro;
        ClsGiro gr;
        // GetEsattoreGiri is read with integer keys 0 to size-1, so those keys must be present.
        // Example label: Giorno "Lunedi", Text "Centro", ID 7 gives "Giro del Lunedi - Centro 7"
        // with key "7".
        for (int i= 0; i<Giri.size();  i++ ){
            gr = Giri.get(i);
            StrGiro = "Giro del " + gr.Giorno + " - " + gr.Text + " " + String.valueOf(gr.ID);
            Giris.add(new ItemList(StrGiro,String.valueOf(gr.ID),0));
        }

        return Giris;
    }

    /**
     * Returns the names of the worked locali in the same position order as getLocaliListIncassati,
     * so element i of the list matches position i+1 of that map whenever no locale lookup fails.
     */
    public static ArrayList<String> LocaliIncassatiListSpinner() {

        ClsLocale loc;
        ArrayList<String> LocaliListLavorati = new ArrayList<>();
        if (Costanti.LocaliLavorati != null) {
            for (int intLocale = 1; intLocale <= Costanti.LocaliLavorati.Count(); intLocale++) {

                loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + intLocale)));
                if (loc != null) {
                    LocaliListLavorati.add(loc.Nome);
                }

            }
        }
        return LocaliListLavorati;
    }

    /**
     * Lists every locale in index order as an ItemWithId with id, name, address, a fixed dialog
     * icon and the id as tag.
     */
    public static ArrayList<ItemWithId> GetSimpleLocaliList(){

        ArrayList<ItemWithId>lstIwi = new ArrayList<>();
        ClsLocaliListItem l;

        for(int intLocale = 1; intLocale <= Costanti.listaLocali.Count(); intLocale ++ ){

            // mIndex maps "I"+position to the key used in mCol; the loop dereferences the result
            // without a check, so positions 1..Count must all resolve.
            l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + intLocale));
            lstIwi.add(new ItemWithId(l.IdDb, l.Nome, l.Indirizzo, android.R.drawable.ic_dialog_email, String.valueOf(l.IdDb)));
        }

        return lstIwi;

    }

    /**
     * Day list numbered from Monday = 0 to Sunday = 6; these ids are not the java.util.Calendar
     * day constants, so any code that maps them to dates must do its own conversion.
     */
    public static ArrayList<ItemWithId> getDayList(){

        ArrayList <ItemWithId> lstItemDay = new ArrayList<>();

        lstItemDay.add(new ItemWithId(0L,"Lunedi'"));
        lstItemDay.add(new ItemWithId(1L,"Martedi'"));
        lstItemDay.add(new ItemWithId(2L,"Mercoledi'"));
        lstItemDay.add(new ItemWithId(3L,"Giovedi'"));
        lstItemDay.add(new ItemWithId(4L,"Venerdi'"));
        lstItemDay.add(new ItemWithId(5L,"Sabato"));
        lstItemDay.add(new ItemWithId(6L,"Domenica"));


        return  lstItemDay;
    }

/**
 * Returns one locale name per spostamento for printing: when the origin type is "M" (compared
 * ignoring case) the destination locale is named, otherwise the origin locale.
 */
public static ArrayList<String> GetSpostamentiPrint(){
    ClsSpostamento p;
    ClsLocaliListItem Cil;
    String strLocale;
    ArrayList<String> lstSpostamenti = new ArrayList<>();

    for (int intspostamenti = 1; intspostamenti <= Costanti.spostamenti.mCol.size(); intspostamenti++){
        p = Costanti.spostamenti.mCol.get("S" + intspostamenti);
        if (p != null){
            if (p.TipoProvenienza.equalsIgnoreCase("M")){
                Cil = Costanti.listaLocali.mCol.get(p.IdDestinazione);
            }
            else{
                Cil = Costanti.listaLocali.mCol.get(p.IdProvenienza);
            }

            // Spostamenti whose locale is not in listaLocali add nothing, so the printed list can
            // be shorter than the spostamenti collection and its positions need not match "S"
            // numbering.
            if (Cil != null){
                strLocale = Cil.Nome;
                lstSpostamenti.add(strLocale);
            }
        }
    }

    return lstSpostamenti;

}
    /**
     * Builds the spostamenti screen list: one "O" row per spostamento whose locale ends can be
     * named, keyed "S"+n so the selection can be found in spostamenti.mCol, followed by every
     * locale as an "N" row for starting a new spostamento.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        ClsLocaliListItem l;
        ClsSpostamento p;
        String EtichettaProvenienza;
        String EtichettaDestinazione;
        if (Costanti.spostamenti != null && Costanti.spostamenti.mCol.size() > 0) {
            // Every key from S1 to Sn must exist, since p is dereferenced without a check.
            for (int intSpostamenti = 1; intSpostamenti <= Costanti.spostamenti.mCol.size(); intSpostamenti++) {
                boolean ContinueMain=false;
                p = Costanti.spostamenti.mCol.get("S" + intSpostamenti);
                l = Costanti.listaLocali.mCol.get(p.IdProvenienza);
                // Type "M" labels an end as the warehouse; any other type needs its locale in
                // listaLocali, and the origin label adds the locality in brackets while the
                // destination label is the bare name.
                if (p.TipoProvenienza.equals("M")) {
                    EtichettaProvenienza = "MAGAZZINO";
                } else {
                    if (l != null) {
                        EtichettaProvenienza = l.Nome + " (" + l.Localita + ")";
                    } else {
                        EtichettaProvenienza = "";
                        // ContinueMain records that an end could not be named; the row is then
                        // dropped entirely, and the "no spostamenti" placeholder is not added in
                        // that case.
                        ContinueMain=true;
                    }

                }
                l = Costanti.listaLocali.mCol.get(p.IdDestinazione);
                if (p.TipoDestinazione.equals("M")) {
                    EtichettaDestinazione = "MAGAZZINO";
                } else if(l != null) {

                        EtichettaDestinazione = l.Nome;
                    }
                else{
                    EtichettaDestinazione="";
                    ContinueMain=true;
                }

                if(ContinueMain==false) {
                    // The stored movement date is reformatted as dd/MM/yyyy; the apparecchio text,
                    // when getApparecchioFromSpostamento finds one, is appended after " - ".
                    String data = UtilityGateway.FormattaDataDaFile(p.DataMovimento, "dd/MM/yyyy");
                    if (utility.getApparecchioFromSpostamento(p) != null){

                        data = data + " - " + utility.getApparecchioFromSpostamento(p);
                    }
                    mList.add(new DoubleListItems(p.getIcona(), "O", "S" + intSpostamenti, data, "DA: ", EtichettaProvenienza, "A: ", EtichettaDestinazione));
                }
            }
        } else
            mList.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));


        //Locali
        ClsLocaliListItem Cil;
        // Appends every locale as an "N" row; the subtitle is the locality followed by "-" and the
        // address, or only the address when no locality is set.
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));

            mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
        }
        return mList;
    }

    /**
     * Search variant of the spostamenti list: all spostamenti are listed unfiltered, then only the
     * locali whose name contains the upper-cased search text, plus a remote-search row when few
     * locali match.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(String strNome, Context applicationContext){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        ClsLocaliListItem l;
        ClsSpostamento p ;
        String EtichettaProvenienza;
        String EtichettaDestinazione;
        // The search text is upper-cased but Nome is compared as stored, so a match needs the
        // stored name to contain the text in upper case.
        String strCerca = strNome.toUpperCase();
        if (Costanti.spostamenti != null && Costanti.spostamenti.mCol.size() > 0) {
            for (int intSpostamenti = 1; intSpostamenti <= Costanti.spostamenti.mCol.size(); intSpostamenti++) {
                p = Costanti.spostamenti.mCol.get("S" + intSpostamenti);
                l= new ClsLocaliListItem();
                l = Costanti.listaLocali.mCol.get(p.IdProvenienza);

                if (p.TipoProvenienza.equals("M")) {
                    EtichettaProvenienza = "MAGAZZINO";
                } else {
                    // Unlike the no-argument overload, an unknown locale here gives an empty label
                    // and the row is still added.
                    if (l != null) {
                        EtichettaProvenienza = l.Nome + " (" + l.Localita + ")";
                    } else {
                        EtichettaProvenienza = "";

                    }
                }
                l = Costanti.listaLocali.mCol.get(p.IdDestinazione);
                if (p.TipoDestinazione.equals("M")) {
                    EtichettaDestinazione = "MAGAZZINO";
                } else if(l != null) {

                    EtichettaDestinazione = l.Nome;
                }
                else{
                    EtichettaDestinazione="";

                }

                    String data = UtilityGateway.FormattaDataDaFile(p.DataMovimento, "dd/MM/yyyy");
                if (utility.getApparecchioFromSpostamento(p) != null){
                    data = data + " - " + utility.getApparecchioFromSpostamento(p);
                }
                    // Rows use the fixed spostamenti icon instead of the spostamento's own icon.
                    mList.add(new DoubleListItems(R.drawable.spostamenti, "O", "S" + intSpostamenti, data, "DA: ", EtichettaProvenienza, "A: ", EtichettaDestinazione));
                }
        } else
            mList.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));

        if(mList.size() ==0){
            mList.add(new DoubleListItems(0, "X","0", "Nessuno Spostamento Disponibile", "Scegliere un locale per inserire un nuovo Spostamento"));

        }
        int iCil =  1;
        int loccount = 0;


        // Only locali are counted here; loccount decides below whether the remote-search row is
        // offered.
        while( iCil <= Costanti.listaLocali.Count()) {
            l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));
            if (l.Nome.contains(strCerca)) {
                loccount = loccount +1;
                mList.add(new DoubleListItems(l.LocaleIcon(), "N", String.valueOf(l.IdDb), l.Nome, getLocalita(l) + l.Indirizzo));
            }
            iCil = iCil +1;
        }
        // When fewer locali matched than getMaxLoc for this context, a "WS" row carrying the
        // search text as typed (not upper-cased) is appended. Example: maximum 5, 2 matches, so
        // the row is added; 5 matches, no row.
        if (loccount < Costanti.LocalSetting.getMaxLoc(applicationContext)){
            mList.add(new DoubleListItems(R.drawable.sincronizzazione,"WS", strNome, "Ricerca nel Moneygate",""));
        }
        return mList;
    }

    /**
     * Giro variant: all spostamenti are listed with generic labels, and then only the locali that
     * belong to the giro, in the giro's own order.
     */
    public static ArrayList<DoubleListItems> getLocaliListSpostamenti(ClsGiro Giro){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        ClsLocaliListItem l;
        ClsSpostamento p;
        String EtichettaProvenienza;
        String EtichettaDestinazione;
        ArrayList<Long> LocList = new ArrayList<>();
        // GetLocaliList yields the database ids of the giro's locali; they are used as mCol keys
        // below.
        LocList = Giro.GetLocaliList();
        if (Costanti.spostamenti != null && Costanti.spostamenti.mCol.size() > 0) {
            for (int intSpostamenti = 1; intSpostamenti <= Costanti.spostamenti.mCol.size(); intSpostamenti++) {
                p = Costanti.spostamenti.mCol.get("S" + intSpostamenti);

                // In this overload the warehouse is recognised by type "M". The labels are generic
                // and no locale lookup is made for spostamenti.
                if (p.TipoProvenienza.equals("M")) {
                    EtichettaProvenienza = "Magazzino";
                } else {
                    EtichettaProvenienza = "Locale";
                }
                if (p.TipoDestinazione.equals("M")) {
                    EtichettaDestinazione = "Magazzino";
                } else {

                    EtichettaDestinazione = "Locale ";
                }

                // Date formatted as dd/MM/yyyy with the apparecchio text appended when one is
                // found, as in the other overloads.
                String data = UtilityGateway.FormattaDataDaFile(p.DataMovimento, "dd/MM/yyyy");
                if (utility.getApparecchioFromSpostamento(p) != null){
                    data = data + " - " + utility.getApparecchioFromSpostamento(p);
                }
                mList.add(new DoubleListItems(R.drawable.spostamenti, "O", "S" + intSpostamenti, data, "DA: ", EtichettaProvenienza, "A: ", EtichettaDestinazione));
            }
        } else
            mList.add(new DoubleListItems(0, "X", "0", "Nessuno spostamento presente", "Selezionare un locale per inserire un nuovo spostamento"));

        if(mList.size() ==0){
            mList.add(new DoubleListItems(0, "X","0", "Nessuno Spostamento Disponibile", "Scegliere un locale per inserire un nuovo Spostamento"));

        }

        //Locali
        for (int iCil = 0; iCil < LocList.size(); iCil ++ ){

            // Ids of the giro that are not in listaLocali are skipped rather than listed.
            l = Costanti.listaLocali.mCol.get(LocList.get(iCil));
            if(l != null) {
                mList.add(new DoubleListItems(l.LocaleIcon(), "N", String.valueOf(l.IdDb), l.Nome, getLocalita(l) + l.Indirizzo));
            }
        }
        return mList;
    }

    /**
     * Builds the gateway list as label and key pairs; mCheck maps positions 1..n to the gateway
     * keys, and a null or empty collection yields one "Nessun Gateway" row with key "0".
     */
    public static ArrayList<ItemWithId> GetGatewayList(){

        ArrayList<ItemWithId> gatway = new ArrayList<>();
        if (Costanti.gateway != null){
            if (Costanti.gateway.mGateway.size() > 0){
                for (int intCt =1; intCt <= Costanti.gateway.mGateway.size(); intCt++){
                    // Each position 1..n must resolve through mCheck to an existing gateway,
                    // because Gate is used without a null check.
                    ClsGateway Gate = Costanti.gateway.mGateway.get(Costanti.gateway.mCheck.get(intCt));
                    gatway.add(new ItemWithId(Gate.etichetta, Gate.Key));
                }
            }
            else { gatway.add(new ItemWithId("Nessun Gateway", "0"));}
        }
        else{gatway.add(new ItemWithId("Nessun Gateway", "0"));}

        return gatway;
    }

    public static ArrayList<DoubleListItems> GetLocaliListTodo(){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        mList.add(new DoubleListItems(0,"X","0","Nessun Elemento disponbile","Scegliere un Locale per inserire una nuova todo"));
        ClsLocaliListItem Cil;
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));

            mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
        }
        return mList;
    }

    public static ArrayList<DoubleListItems> GetLocaliListTodo( String strNome){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        mList.add(new DoubleListItems(0,"X","0","Nessun Elemento disponbile","Scegliere un Locale per inserire una nuova todo"));
        ClsLocaliListItem Cil;
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));
            if (Cil.Nome.contains(strNome) || Cil.Indirizzo.contains(strNome))
            {
                mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
            }
        }
        return mList;
    }

    /**
     * Returns one entry per guasto, in order G1..Gn; an unknown locale gives an empty string
     * instead of being skipped, so positions line up with the guasti numbering.
     */
    public static ArrayList<String> GetGuastiPrint(){

        ArrayList<String> lstGuasti = new ArrayList<>();
        ClsGuasto g ;
        String strLocaleGuaste;
        for (int intCt = 1; intCt <= Costanti.guasti.mCol.size(); intCt ++ ) {
            g = Costanti.guasti.mCol.get("G" + intCt);
          ClsLocaliListItem lg = Costanti.listaLocali.mCol.get(g.IdLocale);
          strLocaleGuaste =   lg != null ? lg.Nome : "";
            lstGuasti.add(strLocaleGuaste);
        }
        return lstGuasti;
    }

    /**
     * Builds the guasti screen list: one "O" row per guasto whose locale is known, keyed "G"+n,
     * then every locale as an "N" row for a new guasto.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti(){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

if (Costanti.guasti!= null) {
    if(Costanti.guasti.mCol.size() > 0) {
        for (int IntGuasti = 1; IntGuasti <= Costanti.guasti.mCol.size(); IntGuasti++) {
            ClsGuasto g = Costanti.guasti.mCol.get("G" + IntGuasti);
            ClsLocaliListItem l = Costanti.listaLocali.mCol.get(g.IdLocale);
            if (l != null) {

                String localita;
                localita = " (" + l.Localita + ")";
                // A machine state of exactly "Bloccato" selects the KO icon and suffix, any other
                // state the OK ones. Example: "Bloccato" gives "Bloccato - KO"; "Attivo" gives
                // "Attivo - OK".
                if (g.StatoMacchina.equals("Bloccato")) {
                    String strStatoGuasto = g.StatoMacchina + " - KO";
                    // This ten-value row adds the apparecchio name after the two state pairs.
                    mList.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto, "App:" , g.getNomeApparecchio()));
                } else {
                    String strStatoGuasto = g.StatoMacchina + " - OK";
                    mList.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto, "App:",g.getNomeApparecchio()));
                }
            }
        }
        }
        else{mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto"));}
} else {mList.add(new DoubleListItems(android.R.drawable.alert_dark_frame,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto")
); }

        //Locali
        ClsLocaliListItem Cil;
        // The locale rows are appended in every case, including when there are no guasti.
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));

            mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
        }
        return mList;
    }

    /**
     * Search variant of the guasti list: only guasti whose locale name contains the upper-cased
     * text are listed, then the matching locali, then a remote-search row when few locali match.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti( String strName, Context applicationContext){

        ArrayList<DoubleListItems> mList = new ArrayList<>();
        String strCerca = strName.toUpperCase();
        if (Costanti.guasti!= null) {
            if(Costanti.guasti.mCol.size() > 0) {
                for (int IntGuasti = 1; IntGuasti <= Costanti.guasti.mCol.size(); IntGuasti++) {
                    ClsGuasto g = Costanti.guasti.mCol.get("G" + IntGuasti);
                    ClsLocaliListItem l = Costanti.listaLocali.mCol.get(g.IdLocale);

                    if (l != null && l.Nome.contains(strCerca)) {
                        String localita;
                        localita = " (" + l.Localita + ")";
                        if (g.StatoMacchina.equals("Bloccato")) {
                            String strStatoGuasto = g.StatoMacchina + " - KO";
                            mList.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto, "App:" , g.getNomeApparecchio()));
                        } else {
                            String strStatoGuasto = g.StatoMacchina + " - OK";
                            mList.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto, "App:", g.getNomeApparecchio()));
                        }
                    }

                }
            }
            else{mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto"));}
            // Within the non-null branch a placeholder row is added when the name filter left no
            // guasto, so the locale rows never start the list.
            if (mList.size() ==0){
                mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponibile", "Scegliere un locale per inserire un nuovo guasto"));}
        } else {mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto") ); }



        //Locali
        ClsLocaliListItem Cil;
        int loccount=0;
        // Only locale matches are counted; guasti matches do not affect whether the remote-search
        // row is offered.
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));
            if (Cil.Nome.contains(strCerca)) {
                loccount = loccount +1;
                mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
            }
        }
        if (loccount < Costanti.LocalSetting.getMaxLoc(applicationContext)){
            mList.add(new DoubleListItems(R.drawable.sincronizzazione,"WS", strName, "Ricerca nel Moneygate",""));
        }
        return mList;
    }

    /**
     * Giro variant of the guasti list: guasti are kept only when their locale id is in the giro,
     * and their rows omit the apparecchio name; the giro's locali follow in giro order.
     */
    public static ArrayList<DoubleListItems> GetLocaliListGuasti( ClsGiro Giro){

        ArrayList<DoubleListItems> mList = new ArrayList<>();
        ArrayList<Long> LocList = new ArrayList<>();
        LocList = Giro.GetLocaliList();
        if (Costanti.guasti!= null) {
            if(Costanti.guasti.mCol.size() > 0) {
                for (int IntGuasti = 1; IntGuasti <= Costanti.guasti.mCol.size(); IntGuasti++) {
                    ClsGuasto g = Costanti.guasti.mCol.get("G" + IntGuasti);
                    ClsLocaliListItem l = Costanti.listaLocali.mCol.get(g.IdLocale);
                    if (l != null && LocList.contains(l.IdDb)) {
                        String localita;
                        localita = " (" + l.Localita + ")";
                        if (g.StatoMacchina.equals("Bloccato")) {
                            String strStatoGuasto = g.StatoMacchina + " - KO";
                            mList.add(new DoubleListItems(R.drawable.guasti_ko, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto));
                        } else {
                            String strStatoGuasto = g.StatoMacchina + " - OK";
                            mList.add(new DoubleListItems(R.drawable.guasti_ok, "O", "G" + IntGuasti, l.Nome + localita, "STATO GUASTO:", g.StatoGuasto, "STATO MACCHINA", strStatoGuasto));
                        }
                    }

                }
            }
            else{mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto"));}
            if (mList.size() ==0){
                mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponibile", "Scegliere un locale per inserire un nuovo guasto"));}
        } else {mList.add(new DoubleListItems(0,"X","0", "Nessun Guasto Disponbile", "Scegliere un locale per inserire un nuovo guasto") ); }



        //Locali
        for (int iCils = 0; iCils < LocList.size(); iCils ++ ){
            ClsLocaliListItem Cil;
             Cil = Costanti.listaLocali.mCol.get(LocList.get(iCils));
            if (Cil != null) {
                mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
            }

        }
        return mList;
    }

    /**
     * Builds the interventi list from Interventi, read by integer position 1..Count; each row
     * shows the converted opening date, code, description and intervention text.
     */
    public static ArrayList<InterventiItem> GetListaInterventi(){

        ArrayList<InterventiItem> mList = new ArrayList<>();

        ClsIntervento c = null;
        InterventiItem Ii = null;
        if(Costanti.Interventi != null && Costanti.Interventi.Count() > 0){

            for(int intCol =1; intCol <= Costanti.Interventi.Count() ; intCol++ ){
                c = Costanti.Interventi.Item(intCol);
                if (c != null){
                // All interventi that are present get the OK icon; the KO icon is used only for
                // the placeholder row when there are none.
                Ii = new InterventiItem(R.drawable.guasti_ok, utility.ConvertDataFromFile(c.DataApertura), c.Codice, c.Descrizione ,c.Intervento);
                mList.add(Ii);
                }
            }
        }

        else {Ii = new InterventiItem(R.drawable.guasti_ko,"", "", "Nessun intervento presente", ""); mList.add(Ii);}

        return mList;

    }

    /**
     * Appends the three spostamenti cash rows to the riepilogo, only when the spostamenti
     * collection exists; LocaliLavorati and movimentazioni must be loaded too.
     */
    private static void caricaMovimentazioneDenaroSpostamento(ArrayList<DoubleListItems> mlist) {
        double TotCassa;
        if (Costanti.spostamenti != null ) {
            // Cash total: esattore takings of all worked locali, plus the movimentazioni total for
            // an empty type code, minus cash put in through spostamenti, plus cash taken out.
            // Example: 500 + 100 − 50 + 30 = 580.
            TotCassa = Costanti.LocaliLavorati.IncassoEsattoreTotale() + Costanti.movimentazioni.Totale("") - Costanti.spostamenti.totaleCassaInserita() +Costanti.spostamenti.totaleCassaPrelevata() ;
            mlist.add(new DoubleListItems(R.drawable.spostamenti_istallo, "X", "0", "SPOSTAMENTI", "TOTALE INTRODOTTO", utility.ConvertDoubleGraph(Costanti.spostamenti.totaleCassaInserita()), "", ""));
            mlist.add(new DoubleListItems(R.drawable.spostamenti_prelevo, "X", "0", "SPOSTAMENTI", "TOTALE PRELEVATO", utility.ConvertDoubleGraph(Costanti.spostamenti.totaleCassaPrelevata()), "", ""));
            mlist.add(new DoubleListItems(R.drawable.spostamenti_istallo, "X", "0", "SPOSTAMENTI", "TOTALE CASSA (H)", utility.ConvertDoubleGraph(TotCassa) , "", ""));
        }
    }

    /**
     * Appends three summary rows with the movimentazioni totals by type: "P" for fondo cassa, "S"
     * for spese and "V" for versamenti.
     */
    private static void caricaMovimentazioniDenaro(ArrayList<DoubleListItems> mlist) {
        ColMovimentazioni mm = Costanti.movimentazioni;
        mlist.add(new DoubleListItems(R.drawable.fondi_cassa, "X", "0", "FONDO CASSA", "TOTALE", utility.ConvertDoubleGraph(mm.Totale("P")), "", ""));
        mlist.add(new DoubleListItems(R.drawable.notaspese, "X", "0", "SPESE", "TOTALE", utility.ConvertDoubleGraph(mm.Totale("S")), "", ""));
        mlist.add(new DoubleListItems(R.drawable.versamenti, "X", "0", "VERSAMENTI", "TOTALE", utility.ConvertDoubleGraph(mm.Totale("V")), "", ""));
    }

    /**
     * Builds the end-of-day summary: one row per worked locale with its action state and esattore
     * total, then the fondo cassa, spese and versamenti rows, then the spostamenti cash rows; all
     * rows are "X" rows keyed "0".
     */
    public static ArrayList<DoubleListItems> GetRiepilogoList(){

        ArrayList<DoubleListItems> DList = new ArrayList<>();

        HashMap <Integer, Long> LocaliList = new HashMap<>();
        LocaliList = getLocaliListIncassati();
        ArrayList<Long> AddedLocali = new ArrayList<>();
            if(LocaliList.size() > 0) {

                // Positions 1..Count are walked, and a position missing from the map is skipped.
                for (int iC = 1; iC <= Costanti.LocaliLavorati.Count(); iC++) {
                    if (!LocaliList.containsKey(iC)) {continue;}
                    // The locale is found first in listaLocali by id and then in LocaliLavorati
                    // under "L"+id, so it must be present in both collections.
                    ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(LocaliList.get(iC));
                    ClsLocale loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Cil.IdDb));
                    // AddedLocali keeps a locale id from producing a second summary row.
                    if (!AddedLocali.contains(loc.IdDb)) {
                        AddedLocali.add(loc.IdDb);

                        // Every apparecchio is refreshed before StatoAttivita and IncassoEsattore
                        // are read below, so the row reflects the refreshed apparecchi; keys
                        // "A1".."An" must all exist.
                        for(int aC=1; aC <= loc.Apparecchi.Count(); aC++){
                            loc.Apparecchi.Item("A" + aC).Refresh();
                        }
                        String localita;

                        localita = " (" + loc.Localita + ")";

                        DoubleListItems dl = new DoubleListItems(loc.getIcona(), "X", "0", loc.Nome + localita, "Azioni", loc.StatoAttivita(), "TOT ESATTORE", utility.ConvertDoubleGraph(loc.IncassoEsattore(0, 0)));
                        DList.add(dl);
                    }
                }
            }
            else{
                DoubleListItems dl = new DoubleListItems(0,"X","0","Nessun locale lavorato","");
                DList.add(dl);
            }


            // The money rows are appended after the locale rows in every case, including when no
            // locale was worked.
            caricaMovimentazioniDenaro(DList);
            caricaMovimentazioneDenaroSpostamento(DList);

        return DList;
    }

    /**
     * Lists the locali returned by the remote search (localiListWs) as "N" rows keyed by id; the
     * title adds the locality in brackets only when it is non-null and non-empty.
     */
    public static ArrayList<DoubleListItems> getLocaliListWs(){
        ArrayList<DoubleListItems> DList = new ArrayList<>();
        if (Costanti.localiListWs != null && Costanti.localiListWs.Count() > 0){
            for (int i=1; i <= Costanti.localiListWs.Count(); i++){
                ClsLocaliListItem Cil = null;
                Cil = Costanti.localiListWs.mCol.get(Costanti.localiListWs.mIndex.get("I" + i));
                String strLoc = "";
                if (Cil.Localita != null && !Cil.Localita.equals("")){
                    strLoc = Cil.Nome + " (" + Cil.Localita + ") ";
                }
                else {
                    strLoc = Cil.Nome;
                }
                DoubleListItems dl = new  DoubleListItems(R.drawable.locali_ws,"N", String.valueOf(Cil.IdDb), strLoc, Cil.Indirizzo);

            DList.add(dl);
            }
        }
        else {
            DList.add(new DoubleListItems(0,"X","0", "NESSUN LOCALE TROVATO", ""));
        }

        return DList;
    }


/**
 * Lists the locali not yet worked whose last incasso was 7 or more days ago, after a placeholder
 * row that is added in every case. Example: 9 days gives a row flagged "INC7GG"; 6 days gives no
 * row.
 */
public static ArrayList<DoubleListItems> GetLocaliListIncassi7Giorni(){

    ArrayList<DoubleListItems> DList = new ArrayList<>();
    HashMap <Integer, Long> LocaliList = new HashMap<>();

    LocaliList = getLocaliListIncassati();
    DoubleListItems dl ;

    dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
    DList.add(dl);
    for(int IntCil = 1; IntCil <= Costanti.listaLocali.Count(); IntCil++){

        ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + IntCil));

        // containsValue tests the locale id against the worked ids; the map is keyed by position,
        // not by id.
        if(!LocaliList.containsValue(Cil.IdDb)) {
            int DayElapsed = Cil.getDayFromLastIncasso();
            if (DayElapsed >= 7) {
                dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo, "  ", "INC7GG", "");
                DList.add(dl);
            }
        }
    }
    return  DList;
}

    /**
     * Builds the main incassi list: worked locali as "O" rows with action state and esattore
     * total, then every other locale as an "N" row, flagged "INC7GG" when its last incasso is 7 or
     * more days old.
     */
    public static ArrayList<DoubleListItems> GetLocaliListIncassi(){
        //operazioni preliminari
        for (int lc = 1; lc <= Costanti.LocaliLavorati.Count(); lc++){
            // mColIndex gives the locale id for a position, which is then used as the "L"+id key
            // into mCol; the locale is used without a check, so every position must resolve.
            String str = String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L"+lc));
            ClsLocale lclLavorato= Costanti.LocaliLavorati.mCol.get("L"+str);
            lclLavorato.executePrelievoOnere();
        }
        ArrayList<DoubleListItems> DList = new ArrayList<>();
        HashMap <Integer, Long> LocaliList = new HashMap<>();

        LocaliList = getLocaliListIncassati();
        DoubleListItems dl ;

           if(LocaliList.size() > 0) {

                for (int iC = 1; iC <= Costanti.LocaliLavorati.Count(); iC++) {
                   if (!LocaliList.containsKey(iC)) {continue;}
                   ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(LocaliList.get(iC));
                   ClsLocale loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Cil.IdDb));

                   // Apparecchi are refreshed before the action state and esattore total are read
                   // for the row.
                   for(int aC=1; aC <= loc.Apparecchi.Count(); aC++){
                       loc.Apparecchi.Item("A" + aC).Refresh();
                   }
                   String localita;

                   localita = " (" + loc.Localita + ")";

                    dl = new DoubleListItems(loc.getIcona(),"O", String.valueOf(Cil.IdDb),loc.Nome + localita, "AZIONI: ", loc.StatoAttivita(), "TOTALE ESATTORE:  ", utility.ConvertDoubleGraph(loc.IncassoEsattore(0,0)) );
                    DList.add(dl);
               }
            }
            else{
                dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
                DList.add(dl);
            }

        for(int IntCil = 1; IntCil <= Costanti.listaLocali.Count(); IntCil++){

            ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" +IntCil));

            // Locali already worked appear only in the first section; the others are split by age
            // of the last incasso.
            if(!LocaliList.containsValue(Cil.IdDb)) {
                int DayElapsed = Cil.getDayFromLastIncasso();
                if (DayElapsed >= 7) {
                    dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo, "  ", "INC7GG", "");
                    DList.add(dl);
                } else {
        dl = new DoubleListItems(Cil.LocaleIcon(),"N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo);
                    DList.add(dl);
                }
            }
        }

        return DList;

    }


    /**
     * Search variant of the incassi list: worked locali whose name contains the upper-cased text
     * are shown with the locale share and the esattore total, then the matching unworked locali,
     * then a remote-search row when few of these matched; it does not run executePrelievoOnere.
     */
    public static ArrayList<DoubleListItems> GetLocaliListIncassi(String strName, Context app ){

        ArrayList<DoubleListItems> DList = new ArrayList<>();
        HashMap <Integer, Long> LocaliList = new HashMap<>();

        LocaliList = getLocaliListIncassati();
        DoubleListItems dl = null;
        String strCerca = strName.toUpperCase();
            if(LocaliList.size() > 0) {

                for (int iC = 1; iC <= Costanti.LocaliLavorati.Count(); iC++) {
                    if (!LocaliList.containsKey(iC)) {continue;}
                    ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(LocaliList.get(iC));
                    ClsLocale loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Cil.IdDb));

                    // Apparecchi of every worked locale are refreshed, including those the name
                    // filter then leaves out.
                    for(int aC=1; aC <= loc.Apparecchi.Count(); aC++){
                        loc.Apparecchi.Item("A" + aC).Refresh();
                    }                if(loc.Nome.contains(strCerca)) {
                        String localita;

                        localita = " (" + loc.Localita + ")";

                        dl = new DoubleListItems(loc.getIcona(),"O", String.valueOf(Cil.IdDb),loc.Nome + localita, "QUOTA LOCALE: ",utility.ConvertDoubleGraph(loc.IncassoLocale(0, 0)),   "TOTALE ESATTORE:  ", utility.ConvertDoubleGraph(loc.IncassoEsattore(0, 0)) );
                        DList.add(dl);
                    }
                }
            }
            else{
                dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
                DList.add(dl);
            }
            // If every worked locale was filtered out, a placeholder row is added so the unworked
            // locali do not start the list.
            if (DList.size() ==0){
            dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
            DList.add(dl);}

        int loccount =0;
        for(int IntCil = 1; IntCil <= Costanti.listaLocali.Count(); IntCil++){

            ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" +IntCil));

            if(!LocaliList.containsValue(Cil.IdDb)) {
                if (Cil.Nome.contains(strCerca)) {
                    // Only unworked matching locali are counted toward the remote-search
                    // threshold.
                    loccount = loccount + 1;
                    int DayElapsed = Cil.getDayFromLastIncasso();
                    if (DayElapsed >= 7) {
                        dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo, "  ", "INC7GG", "");
                        DList.add(dl);
                    } else {
                        dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo);
                        DList.add(dl);
                    }
                }
            }
        }
        // The remote-search row carries the search text as typed, as in the other search lists.
        if (loccount < Costanti.LocalSetting.getMaxLoc(app)){
            dl = new DoubleListItems(R.drawable.sincronizzazione,"WS", strName, "Ricerca nel Moneygate","");
            DList.add(dl);
        }
        return DList;
    }

    /**
     * Giro variant of the incassi list: worked locali are kept only when they belong to the giro,
     * then the giro's unworked locali follow in giro order with the 7-day flag; no remote-search
     * row is added.
     */
    public static ArrayList<DoubleListItems> GetLocaliListIncassi(ClsGiro Giro){
        ArrayList<DoubleListItems> DList = new ArrayList<>();
        //Locali incassati
        HashMap <Integer, Long> LocaliList = new HashMap<>();
        LocaliList = getLocaliListIncassati();
        DoubleListItems dl ;
        ArrayList<Long> GiroLocList = new ArrayList<>();
        GiroLocList = Giro.GetLocaliList();
        if(LocaliList.size() > 0) {

            for (int iC = 1; iC <= Costanti.LocaliLavorati.Count(); iC++) {
                if (!LocaliList.containsKey(iC)) {continue;}
                ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(LocaliList.get(iC));
                ClsLocale loc = Costanti.LocaliLavorati.Item("L" + String.valueOf(Cil.IdDb));

                // All worked locali are refreshed before the giro filter is applied.
                for(int aC=1; aC <= loc.Apparecchi.Count(); aC++){
                    loc.Apparecchi.Item("A" + aC).Refresh();
                }
                if (GiroLocList.contains(loc.IdDb)) {
                    String localita;
                    localita = " (" + loc.Localita + ")";

                    dl = new DoubleListItems(loc.getIcona(), "O", String.valueOf(Cil.IdDb), loc.Nome + localita, "QUOTA LOCALE: ", utility.ConvertDoubleGraph(loc.IncassoLocale(0, 0)), "TOTALE ESATTORE:  ", utility.ConvertDoubleGraph(loc.IncassoEsattore(0, 0)));
                    DList.add(dl);
                }
            }
        }
        else{
            dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
            DList.add(dl);
        }
        // A placeholder row is added when no worked locale of this giro remained.
        if (DList.size() ==0){
            dl = new DoubleListItems(0,"X","0","NESSUN LOCALE INSERITO","SCEGLIERE UN LOCALE");
            DList.add(dl);}

        for(int IntCil = 0; IntCil < GiroLocList.size(); IntCil++){

            ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(GiroLocList.get(IntCil));

            if(Cil != null ) {
                if (!LocaliList.containsValue(Cil.IdDb)) {
                    int DayElapsed = Cil.getDayFromLastIncasso();
                    if (DayElapsed >= 7) {
                        dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo, "  ", "INC7GG", "");
                        DList.add(dl);
                    } else {
                        dl = new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo);
                        DList.add(dl);
                    }
                }
            }

        }

        return DList;

    }


    /**
     * Lists locali for a picker; with SkipIncassati set, locali whose id is among the worked
     * locali are left out. The subtitle joins locality and address as in the list screens.
     */
    public static ArrayList<ItemWithId> GetSimpleLocaliList(boolean SkipIncassati){
        ArrayList<ItemWithId>lstIwi = new ArrayList<>();
        ClsLocaliListItem l;
        HashMap<Integer, Long> LocaliIncassati = new HashMap<>();
        LocaliIncassati = getLocaliListIncassati();
        if (SkipIncassati){
            for(int intLocale = 1; intLocale <= Costanti.listaLocali.Count(); intLocale ++ ){

                l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + intLocale));
                if(!LocaliIncassati.containsValue(l.IdDb)) {
                    lstIwi.add(new ItemWithId(l.IdDb, l.Nome, getLocalita(l) + l.Indirizzo, l.LocaleIcon(), String.valueOf(l.IdDb)));
                }
            }
        }
        else {
            for (int intLocale = 1; intLocale <= Costanti.listaLocali.Count(); intLocale++) {

                l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + intLocale));

                lstIwi.add(new ItemWithId(l.IdDb, l.Nome, getLocalita(l) + l.Indirizzo, l.LocaleIcon(), String.valueOf(l.IdDb)));

            }
        }
        return lstIwi;

    }

    /**
     * Locale spinner whose entry 0 is "(Nessun locale)" with id 0, so a selected position i above
     * 0 is the locale at index position i.
     */
    public static ArrayList<ItemWithId> GetLocaliListForSpinnerMov(){
        ArrayList<ItemWithId>lstIwi = new ArrayList<>();
        ClsLocaliListItem l;

        lstIwi.add(new ItemWithId(0L, "(Nessun locale)", "", 0));
        for(int iLoc = 1; iLoc <= Costanti.listaLocali.Count(); iLoc++){
            l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iLoc));
            lstIwi.add(new ItemWithId(l.IdDb, l.Nome, l.Indirizzo,R.drawable.locale));

        }
        return lstIwi;
    }

    /**
     * Locale spinner without a header entry, so positions start at the first locale.
     */
    public static ArrayList<ItemWithId> GetLocaliListForSpinner(){
        ArrayList<ItemWithId>lstIwi = new ArrayList<>();
        ClsLocaliListItem l;

        for(int iLoc = 1; iLoc <= Costanti.listaLocali.Count(); iLoc++){
            l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iLoc));
            lstIwi.add(new ItemWithId(l.IdDb, l.Nome, l.Indirizzo, R.drawable.locale));

        }
        return lstIwi;
    }

    /**
     * Locale spinner for ricambi whose entry 0 is blank with id 0.
     */
    public static ArrayList<ItemWithId> GetLocaliListForSpinnerRicambi(){
        ArrayList<ItemWithId>lstIwi = new ArrayList<>();
        ClsLocaliListItem l;

        lstIwi.add(new ItemWithId(0L, "", "",0));
        for(int iLoc = 1; iLoc <= Costanti.listaLocali.Count(); iLoc++){
            l = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iLoc));
            lstIwi.add(new ItemWithId(l.IdDb, l.Nome, l.Indirizzo, R.drawable.locale));

        }
        return lstIwi;
    }


    /**
     * Lists warehouse apparecchi from moveApparecchi (keys "MA1".."MAn") for a chooser: an empty
     * category matches every category, and the text filter runs through containsValue. The item id
     * is the "MA" key, the tag is the database id, and the item is checked when its id equals
     * idSelected.
     */
    public static ArrayList<ItemWithId> GetAppListFromMag (String strCategoria, long idSelected, String strContiene){
        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsMoveApparecchio ma;
        ColMoveApparecchi Maps = new ColMoveApparecchi();
        Maps = Costanti.moveApparecchi;
        if (Maps.mCol.size() > 0){
            for (int intCol=1; intCol <=Maps.mCol.size(); intCol++){
                ma = Maps.mCol.get("MA"+ intCol);
                if(ma.Categoria.equalsIgnoreCase(strCategoria) || strCategoria.equals("")) {
                    String tag = String.valueOf(ma.idDb);
                    boolean checked = (idSelected == ma.idDb);
                    // An empty search text matches every apparecchio, because String.contains("")
                    // is true.
                    if (containsValue(ma, strContiene)) {
                        appList.add(new ItemWithId("MA" + intCol, ma.Nome, ma.codiceApparecchio(), ma.Icon(), tag, false, checked));
                    }
                }
            }
        }
        else{appList.add( new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame, "", false));}
        return appList;

    }

    /**
     * Case-insensitive search of the text in name, identifier or code; all three fields and the
     * text must be non-null because each is upper-cased.
     */
    private static boolean containsValue(ClsMoveApparecchio myCls, String strContiene) {
        String Nome = myCls.Nome.toUpperCase();
        String Identificativo = myCls.Identificativo.toUpperCase();
        String Codice = myCls.Codice.toUpperCase();
        String Contiene = strContiene.toUpperCase();
        return (Nome.contains(Contiene) || Identificativo.contains(Contiene) || Codice.contains(Contiene));
    }

    /**
     * Category-only variant: the category must match ignoring case, so an empty category here
     * matches only apparecchi whose category is empty.
     */
    public static ArrayList<ItemWithId> GetAppListFromMag (String strCategoria, long idSelected){
        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsMoveApparecchio ma;
        ColMoveApparecchi Maps = new ColMoveApparecchi();
        Maps = Costanti.moveApparecchi;
        if (Maps.mCol.size() > 0){
            for (int intCol=1; intCol <=Maps.mCol.size(); intCol++){
                ma = Maps.mCol.get("MA"+ intCol);
                if(ma.Categoria.equalsIgnoreCase(strCategoria)) {
                   String tag = String.valueOf(ma.idDb);
                    boolean checked = (idSelected == ma.idDb);

                    appList.add(new ItemWithId("MA" + intCol, ma.Nome, ma.codiceApparecchio(), ma.Icon(), tag, false, checked));

                }
            }
        }
        else{appList.add( new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame, "", false));}
        return appList;

    }

    /**
     * Lists every warehouse apparecchio, marking the one whose id equals idSelected as checked.
     */
    public static ArrayList<ItemWithId> GetAppListFromMag (long idSelected){
        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsMoveApparecchio ma;
        ColMoveApparecchi Maps = new ColMoveApparecchi();
        Maps = Costanti.moveApparecchi;
        if (Maps.mCol.size() > 0){
            for (int intCol=1; intCol <=Maps.mCol.size(); intCol++){
                ma = Maps.mCol.get("MA"+ intCol);
                  String tag = String.valueOf(ma.idDb);
                    boolean checked = (idSelected == ma.idDb);

                    appList.add(new ItemWithId("MA" + intCol, ma.Nome, ma.codiceApparecchio(), ma.Icon(), tag, false, checked));

            }
        }
        else{appList.add( new ItemWithId("", "Nessun apparecchio presente", "", android.R.drawable.alert_dark_frame, "", false));}
        return appList;

    }

    /**
     * Builds the detail list of the apparecchi in one locale, each refreshed first and shown with
     * its action state, its total of esattore share plus locale share, and its code, keyed "A"+n.
     */
    public static ArrayList<DoubleListItems> GetAppListDTL(ClsLocale Loc){

        ArrayList<DoubleListItems> appList = new ArrayList<>();

        if (Loc.Apparecchi.Count() > 0){
            for (int intCol=1; intCol <=Loc.Apparecchi.Count(); intCol++){
                ClsApparecchio  app = Loc.Apparecchi.Item("A"+ intCol);
                app.Refresh();
                String nome = addAzioniApparecchio(app);
                // When the accessoriIncassi setting is off, apparecchi of category "ACC" (ignoring
                // case) are left out; when it is on, all are listed.
                if(!Costanti.LocalSetting.accessoriIncassi(Costanti.mainContext)){
                    if (!app.Categoria.equalsIgnoreCase("ACC")){
                        appList.add(new DoubleListItems(app.Icon(),"", "A"+ intCol,nome,"AZIONI: ",app.StatoAttivitaApp() ,"Totale generale" , utility.ConvertDoubleGraph(app.QuotaEsattore() + app.ParteLocale()), "Codice:", app.codiceApparecchio()) );
                    }
                }
                else {
                    appList.add(new DoubleListItems(app.Icon(),"", "A"+ intCol,nome,"AZIONI: ",app.StatoAttivitaApp() ,"Totale generale" , utility.ConvertDoubleGraph(app.QuotaEsattore() + app.ParteLocale()), "Codice:", app.codiceApparecchio()) );
                }
            }
        }
        return appList;
    }

    /**
     * Prefixes the apparecchio name with letters for pending states: "A" when the acconti total of
     * type "P" is above 0, "R" when HopperSaldoRefillSoc is above 0, "S" when IdIncassoSospeso is
     * above 0. Example: acconto and sospeso on "Slot1" give "(AS)Slot1"; with none the bare name
     * is returned.
     */
    private static String addAzioniApparecchio(ClsApparecchio app) {
        String azioni = "";
        if (app.Acconti.Totale("P", 0) > 0){azioni = azioni + "A";}
        if (app.HopperSaldoRefillSoc > 0){azioni = azioni + "R";}
        if (app.IdIncassoSospeso > 0){azioni = azioni + "S";}
        if (!azioni.equals("")){azioni = "("+azioni + ")";}
        azioni = azioni + app.Nome;
        return azioni;

    }

    /**
     * Lists the apparecchi of a locale keyed "A"+n with the database id as tag; a locale without
     * apparecchi gives a single placeholder with an empty key.
     */
    public static ArrayList<ItemWithId> GetAppList (ClsLocale Loc){
        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsApparecchio ma;
    if (Loc.Apparecchi.Count() > 0){
        for (int intCol=1; intCol <=Loc.Apparecchi.Count(); intCol++){
            ma = Loc.Apparecchi.Item("A"+ intCol);
            appList.add(new ItemWithId("A"+intCol,ma.Nome, ma.codiceApparecchio(), ma.Icon(), String.valueOf(ma.IdDb), false));
        }
    }
    else{appList.add( new ItemWithId("", "Nessun apparecchio presente","" ,android.R.drawable.btn_default, "", false ));}
        return appList;
    }

    /**
     * Filtered variant: apparecchi whose name, identifier or code contains the text, with the one
     * whose id equals idSelected marked checked.
     */
    public static ArrayList<ItemWithId> GetAppList (ClsLocale Loc, long idSelected, String strContiene){
        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsApparecchio ma;
        if (Loc.Apparecchi.Count() > 0){
            for (int intCol=1; intCol <=Loc.Apparecchi.Count(); intCol++){
                ma = Loc.Apparecchi.Item("A"+ intCol);
                String tag = String.valueOf(ma.IdDb);
                boolean checked = (idSelected == ma.IdDb);
                if (contaninsText(ma, strContiene)){
                appList.add(new ItemWithId("A"+ intCol,ma.Nome, ma.codiceApparecchio(), ma.Icon(), tag, false, checked));
                }
            }
        }
        else{appList.add( new ItemWithId("", "Nessun apparecchio presente", "",android.R.drawable.btn_default, "", false));}
         return appList;
    }

    /**
     * Same case-insensitive match as containsValue, with an explicit early true for an empty text.
     */
    private static boolean contaninsText(ClsApparecchio apparecchio, String strContiene) {
        String Nome = apparecchio.Nome.toUpperCase();
        String Identificativo = apparecchio.Identificativo.toUpperCase();
        String Codice = apparecchio.Codice.toUpperCase();
        String Contiene = strContiene.toUpperCase();
        if(Contiene.equals("")){return true; }
        return (Nome.contains(Contiene) || Identificativo.contains(Contiene) || Codice.contains(Contiene));
    }

    /**
     * Builds the attività list: one "O" row per attività, keyed "A"+n, with locale name, date and
     * description, followed by every locale as an "N" row.
     */
    public static ArrayList<DoubleListItems> GetAttivitaList(){

        ArrayList<DoubleListItems> mList = new ArrayList<>();

        if(Costanti.attivita != null) {
        if (Costanti.attivita.mCol.size() > 0) {
            for (int IntAttivita = 1; IntAttivita <= Costanti.attivita.mCol.size(); IntAttivita++) {
                ClsAttivita a = Costanti.attivita.mCol.get("A" + IntAttivita);

                // The attività's locale must be in listaLocali, since its name is read without a
                // check.
                String strLocale = Costanti.listaLocali.mCol.get(a.IdLocale).Nome;

                // The stored date is reformatted with pattern "yyyy-MM-dd HH:mm".
                String Data = UtilityGateway.FormattaDataDaFile(a.Data,"yyyy-MM-dd HH:mm");
                mList.add(new DoubleListItems(R.drawable.attivita, "O","A" + IntAttivita, strLocale, "DATA: ",Data , "DESCRIZIONE: ",a.Descrizione ));
            }
        } else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }
        }
        else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }


        //Locali
        ClsLocaliListItem Cil;
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));

            mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
        }
        return mList;



    }

    /**
     * Search variant: attività whose locale name contains the upper-cased text, a placeholder when
     * none matched, then the matching locali.
     */
    public static ArrayList<DoubleListItems> GetAttivitaList(String strNome){
        ArrayList<DoubleListItems> mList = new ArrayList<>();
        strNome = strNome.toUpperCase();
        if(Costanti.attivita != null) {
            if (Costanti.attivita.mCol.size() > 0) {
                for (int IntAttivita = 1; IntAttivita <= Costanti.attivita.mCol.size(); IntAttivita++) {
                    ClsAttivita a = Costanti.attivita.mCol.get("A" + IntAttivita);

                    String strLocale = Costanti.listaLocali.mCol.get(a.IdLocale).Nome;
                    if(strLocale.contains(strNome)) {
                        String Data = UtilityGateway.FormattaDataDaFile(a.Data, "yyyy-MM-dd HH:mm");
                        // Here the description takes the label slot with an empty value, unlike
                        // the unfiltered list, which labels it "DESCRIZIONE: ".
                        mList.add(new DoubleListItems(R.drawable.attivita, "O", "A" + IntAttivita, strLocale, "DATA: ", Data, a.Descrizione, ""));
                    }
                }
            } else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }
        }
        else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }

        if(mList.size() ==0){
            mList.add(new DoubleListItems(0, "X","0", "Nessun Attivita' Disponibile", "Scegliere un locale per inserire una nuova attivita'"));

        }

        ClsLocaliListItem Cil;
        for (int iCil = 1; iCil <= Costanti.listaLocali.Count(); iCil ++ ){
            Cil = Costanti.listaLocali.mCol.get(Costanti.listaLocali.mIndex.get("I" + iCil));
            if (Cil.Nome.contains(strNome)) {
                mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
            }
        }
        return mList;
    }

    /**
     * Giro variant: attività whose locale id is in the giro, then the giro's locali in giro order;
     * the locale name is read before the filter, so every attività's locale must be in
     * listaLocali.
     */
    public static ArrayList<DoubleListItems> GetAttivitaList(ClsGiro Giro){

        ArrayList<DoubleListItems> mList = new ArrayList<>();
        ArrayList<Long> LocList = new ArrayList<>();
        LocList = Giro.GetLocaliList();
        if(Costanti.attivita != null) {
            if (Costanti.attivita.mCol.size() > 0) {
                for (int IntAttivita = 1; IntAttivita <= Costanti.attivita.mCol.size(); IntAttivita++) {
                    ClsAttivita a = Costanti.attivita.mCol.get("A" + IntAttivita);

                    String strLocale = Costanti.listaLocali.mCol.get(a.IdLocale).Nome;
                    if (LocList.contains(a.IdLocale)) {
                        String Data = UtilityGateway.FormattaDataDaFile(a.Data, "yyyy-MM-dd HH:mm");
                        mList.add(new DoubleListItems(R.drawable.attivita, "O", "A" + IntAttivita, strLocale, "DATA: ", Data, a.Descrizione, ""));
                    }
                }
            } else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }
        }
        else {mList.add(new DoubleListItems(0,"X","0", "Nessun attivita' presente", "Selezionare un locale per inserirne una nuova")); }

        if(mList.size() ==0){
            mList.add(new DoubleListItems(0, "X","0", "Nessun Attivita' Disponibile", "Scegliere un locale per inserire una nuova attivita'"));

        }
        for (int iCil = 0; iCil < LocList.size(); iCil ++ ){
            ClsLocaliListItem Cil = Costanti.listaLocali.mCol.get(LocList.get(iCil));
            if(Cil != null) {
                mList.add(new DoubleListItems(Cil.LocaleIcon(), "N", String.valueOf(Cil.IdDb), Cil.Nome, getLocalita(Cil) + Cil.Indirizzo));
            }
        }
        return mList;
    }

    /**
     * Apparecchio spinner for attività: "(Nessuno)" with id 0 is entry 0 when the locale has
     * apparecchi, followed by each apparecchio with its category as subtitle.
     */
    public static ArrayList<ItemWithId> GetSimpleAppListForSpinnerAtt(ClsLocale loc){

        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsApparecchio ma;
        if (loc.Apparecchi.Count() > 0){
            appList.add( new ItemWithId(0L, "(Nessuno)", "", android.R.drawable.ic_lock_power_off));
            for (int intCol=1; intCol <=loc.Apparecchi.Count(); intCol++){
                ma = loc.Apparecchi.Item("A"+ intCol);
                appList.add(new ItemWithId(ma.IdDb,ma.Nome, ma.Categoria, ma.Icon()));
            }
        }
        else{appList.add( new ItemWithId(0L, "Nessun macchinario presente", "", android.R.drawable.btn_default));}
        return appList;
    }

    /**
     * Apparecchio spinner without a "none" entry; a locale without apparecchi gives one
     * placeholder with id 0.
     */
    public static ArrayList<ItemWithId> GetSimpleAppListForSpinner(ClsLocale loc){

        ArrayList<ItemWithId> appList = new ArrayList<>();
        ClsApparecchio ma;
        if (loc.Apparecchi.Count() > 0){
            for (int intCol=1; intCol <=loc.Apparecchi.Count(); intCol++){
                ma = loc.Apparecchi.Item("A"+ intCol);
                appList.add(new ItemWithId(ma.IdDb,ma.Nome,ma.Icon()));
            }
        }
        else{appList.add( new ItemWithId(0L, "Nessun macchinario presente" ,android.R.drawable.alert_dark_frame));}
        return appList;
    }

    /**
     * Urgency spinner numbered by position: 0 Alto, 1 Medio, 2 Basso.
     */
    public static ArrayList<ItemWithId> GetUrgenzaList(){
        ArrayList<ItemWithId> appList = new ArrayList<>();

        appList.add(new ItemWithId(0L, "Alto", android.R.drawable.alert_dark_frame));
        appList.add(new ItemWithId(1L, "Medio", android.R.drawable.alert_dark_frame));
        appList.add(new ItemWithId(2L, "Basso", android.R.drawable.alert_dark_frame));

        return appList;
    }


    /**
     * Lists the stored readings, keyed "L"+n, with the reading type as the third value and a fixed
     * icon.
     */
    public static ArrayList<ItemWithIdMov> GetLettureList(){

        ArrayList<ItemWithIdMov> lettureList = new ArrayList<>();
        ClsLettura cl = new ClsLettura();
        if (Costanti.Letture != null) {
            for (int intCol = 1; intCol <= Costanti.Letture.mCol.size(); intCol++) {
                cl = Costanti.Letture.mCol.get("L" + intCol);
                // StringaLetta is a "~"-separated record. Fields 3 and 4 (date and identifier) become
                // the title and the detail, so the record needs at least five fields or the array
                // access throws.
                String[] a = cl.StringaLetta.split("\\~");

                lettureList.add(new ItemWithIdMov("L" + intCol, a[3], cl.Tipo, a[4] ,R.drawable.letture_ok_seriale));
                // Each raw reading string is written to the log at error level under the tag
                // "LETTURA n".
                Log.e("LETTURA " + intCol, cl.StringaLetta);
            }
        }

        return lettureList;
    }

    /**
     * Lists spare-part movements keyed "R"+n; a movement type exactly equal to "Carico" gets the
     * install icon, and every other type gets the removal icon.
     */
    public static ArrayList<ItemWithIdMov> GetRicambiList(){

        ArrayList<ItemWithIdMov> RicambioLIst = new ArrayList<>();
        if (Costanti.Ricambi != null) {

            for (int iR = 1; iR <= Costanti.Ricambi.mCol.size(); iR++) {
                ClsRicambio r = Costanti.Ricambi.mCol.get("R" + iR);
                if (r.TipoMovimento.equals("Carico")) {
                    RicambioLIst.add(new ItemWithIdMov("R" + iR, r.DataOra, r.TipoMovimento, r.CodiceRicambio, R.drawable.ricambi_istallo));
                } else {
                    RicambioLIst.add(new ItemWithIdMov("R" + iR, r.DataOra, r.TipoMovimento, r.CodiceRicambio, R.drawable.ricambi_prelevo));
                }
            }
        }

        return RicambioLIst;
    }

    /**
     * Lists messages keyed "M"+n with date, sender and a short preview; direction exactly "OUT"
     * gets the outgoing icon, and anything else the incoming one.
     */
    public static ArrayList<ItemWithIdMov> GetMessList(){
        ArrayList<ItemWithIdMov> MessList = new ArrayList<>();

        if (Costanti.messaggi != null) {
            for (int iM = 1; iM <= Costanti.messaggi.mMess.size(); iM++) {
                ClsMessaggio m = Costanti.messaggi.mMess.get("M" + iM);
                int intImage;
                String descrizione;
                // Texts over 20 characters keep their first 19 and gain "..."; a 25-character text
                // becomes 22 characters, and one of exactly 20 is kept whole.
                if (m.testo.length() > 20){
                    descrizione = m.testo.substring(0,19) + "...";
                }else {descrizione = m.testo;}
                if (m.direzione.equals("OUT")){ intImage = R.drawable.messaggi_out;}
                else{intImage = R.drawable.messaggi_into;}
                MessList.add(new ItemWithIdMov("M" + iM, m.dataOra, m.mittente, descrizione, intImage));
            }
        }
        return MessList;
    }

    /**
     * Lists stored QR codes keyed "Q"+n with the date as dd/MM/yyyy, the code type and its
     * identifier.
     */
    public static ArrayList<ItemWithIdMov> GetQrCodeList(){
        ArrayList<ItemWithIdMov> QrList = new ArrayList<>();
        ClsQrCode Qr = new ClsQrCode();

        if (Costanti.QrCode != null){
            for (int iQ=1; iQ <= Costanti.QrCode.mCol.size(); iQ++){
                Qr = Costanti.QrCode.Item("Q" + iQ);

                String data = utility.convertDatafromFile(Qr.Data, "dd/MM/yyyy");
                QrList.add(new ItemWithIdMov("Q" + iQ, data, Qr.Tipo, Qr.Identificativo, R.drawable.barcode));

            }
        }
        return QrList;
    }


    /**
     * Narrows GetMovByType to one locale: each item's ID is used to fetch its movimentazione
     * again, and items whose IdLocale differs or whose lookup fails are dropped.
     */
    public static ArrayList<ItemWithIdMov> getMovimentazioniIdLocale(String type, long IdLocale){
        ClsMovimentazione movi ;
        ArrayList<ItemWithIdMov> movList = GetLists.GetMovByType(type);
        ArrayList<ItemWithIdMov> ReturnList = new ArrayList<>();
        for(int intMovi=0; intMovi < movList.size(); intMovi++){
            movi = Costanti.movimentazioni.Item(movList.get(intMovi).getID());
            if (movi != null && movi.IdLocale == IdLocale){
                ReturnList.add(movList.get(intMovi));
            }
        }
        return ReturnList;
    }

    /**
     * Lists movimentazioni of one type, keyed "M"+n, with date, locale name and formatted amount;
     * when the type is "P" the "U" entries are listed too.
     */
    public static ArrayList<ItemWithIdMov> GetMovByType(String strType){
        ArrayList<ItemWithIdMov> ii = new ArrayList<>();
        Boolean StorniSpesa = false;
        ClsMovimentazione m = new ClsMovimentazione();
        if (strType.equals("P")) {
            StorniSpesa = true;
        }

        for(int intCol = 1; intCol <= Costanti.movimentazioni.mCol.size(); intCol ++){
            m = Costanti.movimentazioni.mCol.get("M" + intCol);
            // && binds tighter than ||, so the test reads (matching type and not deleted) or (type
            // "P" requested and entry type "U"); a "U" entry is therefore included even when
            // bDeleted is set.
            if (m.Tipo.equals(strType) && !m.bDeleted || StorniSpesa && m.Tipo.equals("U")) {
                String strLocale;
                // A non-zero IdLocale must exist in listaLocali, since its name is read without a
                // check; 0 gives the "no locale" text.
                if (m.IdLocale !=0){
                    strLocale = Costanti.listaLocali.mCol.get(m.IdLocale).Nome;
                }
                else{strLocale = "Nessun locale selezionato";}
                ClsLocaliListItem locEtichette = Costanti.listaLocali.mCol.get(m.IdLocale);
                String data;
                if (m.Data.equals("")){data = "";}
                else{data = utility.convertDatafromFile(m.Data,"dd/MM/yyyy");}
                // The icon is set for types "V", "P" and "S"; other types, including "U", keep 0.
                int image = 0;
                if (m.Tipo.equals("V")) {image = R.drawable.versamenti_ok;}
                if (m.Tipo.equals("P")) {image = R.drawable.fondi_cassa;}
                if (m.Tipo.equals("S")) {image = R.drawable.notaspese_ok;}
                ii.add(new ItemWithIdMov("M" + intCol,
                        data, strLocale, utility.ConvertDoubleGraph(m.Importo), image));
            }
        }
        return ii;
    }

    /**
     * Shortens a description for display: 25 characters or more keep the first 22 plus "..." (25
     * in all), shorter texts are returned unchanged, and an empty text becomes "Nessuna
     * descrizione"; null is not accepted.
     */
    public static String GetSubString(String Testo)
    {
        if (Testo.length() > 0)
        {
            if (Testo.length() >= 25)
            {
                return Testo.substring(0, 22) + "...";
            }
            else
            {
                return Testo;
            }
        }
        else
        {
            return "Nessuna descrizione";
        }
    }

    /**
     * Returns the locality followed by "-" so it can be put straight before the address, or ""
     * when the locality is null or empty. Example: locality "X" and address "Y" give "X-Y".
     */
    private static String getLocalita(ClsLocaliListItem cil){
        if(cil.Localita == null || cil.Localita.equals("")){
            return "";}
        else {
            return cil.Localita + "-";
        }
    }


    /**
     * Apparecchi of the locale in the given category, without the incassati filter.
     */
    public static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale cl, String categoria) {
        return GetAppListArray(cl, categoria, false);
    }
    /**
     * Apparecchi of any category, optionally only those counted as incassati.
     */
    public static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale cl, boolean soloIncassati){
        return GetAppListArray(cl, null, soloIncassati);
    }
    /**
     * Walks apparecchi "A1".."An" and returns the objects themselves; a null category matches
     * every category, otherwise the match ignores case, and with soloIncassati only those whose
     * StatoAttivita contains "INC" are kept.
     */
    public static ArrayList<ClsApparecchio> GetAppListArray(ClsLocale cl, String categoria, boolean soloIncassati) {
        ArrayList<ClsApparecchio> ltCs = new ArrayList<>();
        for (int i = 1; i<= cl.Apparecchi.Count() ; i++){
            ClsApparecchio ca = cl.Apparecchi.Item( "A"+i);
            if(categoria == null || ca.Categoria.equalsIgnoreCase(categoria)){
                if (!soloIncassati || ca.StatoAttivita().contains("INC")) {
                    ltCs.add(ca);
                }
            }
        }

        return ltCs;
    }
}
