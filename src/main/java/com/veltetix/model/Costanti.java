/*
 * Holds the app's process-wide state as public static fields: loaded collections, the currently
 * selected records, session flags, and file paths under one folder in external storage. Any class
 * can read or overwrite these fields directly, so values carry across screens for as long as the
 * class stays loaded. The path fields are built once, when the class is initialised, by string
 * concatenation. cleanCache resets most loaded collections and current selections to null, and a
 * few scratch strings to empty.
 */
package com.veltetix.model;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.apparecchi.ColMoveApparecchi;
import com.veltetix.data.apparecchi.ColRicambi;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.data.ColAttivita;
import com.veltetix.data.data.ColLetture;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColQrCodes;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.guasti.ColIntervento;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColLocaliList;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsMessaggio;
import com.veltetix.parameters.ClsUtente;
import com.veltetix.parameters.ColAssociati;
import com.veltetix.parameters.ColAutomezzi;
import com.veltetix.parameters.ColCausali;
import com.veltetix.parameters.ColConessionari;
import com.veltetix.parameters.ColGateway;
import com.veltetix.parameters.ColGiri;
import com.veltetix.parameters.ColMessaggi;
import com.veltetix.parameters.ColProfiliLocale;
import com.veltetix.parameters.ColSocieta;
import com.veltetix.parameters.ColUtenti;
import com.veltetix.setting.ClsLocalSetting;

public class Costanti {

	public static boolean Globalboolean;
	public static ClsUtente curUtente;
	public static boolean IsOldSpo;
	/**
	 * LICENSE, SessionCode and AuthCode start as empty strings rather than null, and cleanCache
	 * does not reset them, so they survive a cache clear.
	 */
	public static String LICENSE = "";

	public static String SessionCode = "";
	
	/**
	 * utenti is not among the fields cleanCache resets, unlike automezzi, giri and causali
	 * declared next to it.
	 */
	public static ColUtenti utenti;
	public static ColAutomezzi automezzi;
	public static ColGiri giri;
	public static ColCausali causali;

	public static String IdMovimentazione;
	public static ColLocali locali;
	public static ColAttivita attivita;
	public static String curAppCode;
	public static ColMessaggi messaggi;
	public static ColSocieta societa;
	public static ColMovimentazioni movimentazioni;
	public static ColSpostamenti spostamenti;
	public static ColMoveApparecchi moveApparecchi;
	
	public static ColLetture Letture;
	public static ColQrCodes QrCode;
	public static ColConessionari Concessionari;

	public static ClsLocale curLocale;
	public static ClsApparecchio curApparecchio;
	public static ClsGateway DefGateway;
	public static String CurSpoAppCode;
	public static String Filtro;

	public static ClsSpostamento curSpostamento;
	public static ClsAttivita curAttivita;
	public static boolean IsModi;
	public static ClsLocale curLocaleDaLavorare;

	/**
	 * In the usual Java date-pattern letters this gives year, month, day, hour and minute as 12
	 * digits with no separators, so such stamps sort in time order when compared as text.
	 */
	public static final String PatternForFile = "yyyyMMddHHmm";
	public static ClsMessaggio curMessaggio;
	public static int msgChoice;
	/**
	 * Computed once when the class loads, and every path below is concatenated onto it, so
	 * reassigning folderPath later does not move the other paths. The trailing slash matters
	 * because children append bare names: DataFolder becomes <external storage>/MoneyStuff/Data/
	 * and dataFilePath becomes <external storage>/MoneyStuff/Data/data.lst.
	 */
	public static String folderPath = Environment.getExternalStorageDirectory()
			+ "/MoneyStuff/";
	/**
	 * The order of these initialisers is required. Java runs them top to bottom, and a static
	 * initialiser may not read a later static field by its simple name, so each folder must be
	 * declared before the paths built from it.
	 */
	public static String folderTempPath = folderPath + "TEMP/";
	public static String DataFolder = folderPath + "Data/";
	public static String PrintFolder = folderPath + "Print/";
	public static String SpoolFolder = folderPath + "Spools/";
	/**
	 * The backup list files live under Recovery/, while workFilebacLastFolder points to a separate
	 * BCK/ folder directly under folderPath.
	 */
	public static String folderBackupPath = folderPath + "Recovery/";
	public static String workFileBacPath = folderBackupPath + "bck.lst";
	public static String workFilebacLastFolder = folderPath + "BCK/";
	public static String workFileBacLastPath = folderBackupPath + "lbk.lst";
	public static String asoFilePath = folderPath + "giroLavoro.aso";
	public static String localRefreshPath = DataFolder + "RefLoc.lst";
	public static String locListWs = DataFolder + "LocList.xml";
	public static String dataFilePath = DataFolder + "data.lst";
	public static String aloFilePath = DataFolder + "alo.ini";
	public static String msgFilePath = DataFolder + "msgin.lst";
	public static String outMsgFilePath = DataFolder + "msgout.lst";
	/**
	 * guaFilePath, spoFilePath, workFilePath, tempFilePath and asoFilePath sit directly under
	 * folderPath, not under DataFolder like the other list files.
	 */
	public static String guaFilePath = folderPath + "guasti.lst";
	public static String ManutenzioneFilePath = DataFolder + "manutenzione.lst";
	public static String MagazzinoFilePath = DataFolder + "magazzino.lst";

	public static String spoFilePath = folderPath + "move.lst";
	public static String locListFilePath = DataFolder + "localiList.lst";
	public static String locFilePath = DataFolder + "locali.lst";
	public static String todoFilePath = DataFolder + "todo.lst";
	public static String workFilePath = folderPath + "work.lst";
	public static String tempFilePath = folderPath + "temp.lst";
	public static String interventiFilePath = DataFolder + "interventi.lst";

	public static ClsLocalSetting LocalSetting;
	public static int DirSelection = -1;
	public static boolean AlertIncassoNegativo;

	public static ColLocaliList listaLocali;
	public static ColLocali LocaliLavorati;
	public static View view;

	public static Context mainContext;
	public static ClsAcconto curAcconto;
	public static ClsChange curChange;
	public static String AuthCode = "";

    public static ClsSconto curSconto;
    public static ClsSospeso curSospeso;
    public static ColLocaliList localiListWs;
    public static ColRicambi Ricambi;
	public static ColGateway gateway;
	public static ClsGateway TempGateway;
	public static String PrinterName;
	public static ColProfiliLocale profiliLocale;
	public static ClsSpostamento curSpostamentoCopy;
	public static ColGuasti guasti;
	public static ColIntervento Interventi;
	public static ClsAutomezzo Automezzo;
	public static boolean LicenseNotChecked;
	public static ColAssociati associati;
	public static boolean resumedByAuth;
	/**
	 * Starts at 200 and is not final, so any code may change it; cleanCache leaves it as it is.
	 */
	public static int maxBackup = 200;
	public static String msgBoxString ="";
	
	public static Context applicationContext ;

	public static ClsApparecchio curAppSpo;
	public static ClsGuasto curGuasto;

	public static boolean canSaveAuth;
	public static boolean locAlreadyLog;
	public static boolean appAlreadyLog;
	
	/**
	 * Returns true unconditionally, so a caller that branches on it always takes the true path.
	 */
	public static boolean haveJob() {


		return true;
	}
	 /**
	  * IsDebug starts true and, unlike TEST, is not final, so it can be switched while the app
	  * runs.
	  */
	 public static boolean IsDebug= true;

	public static String EsaAut="";
	public static String TempString ="";


	public static String lastMessageError ="";
	public static boolean showErrorMessage =false;
	public static String PNR;
	public static boolean showFondoCassa = true;

	public static ClsMovimentazione movimentazioneToPrint;
	public static String ST;
	public static int authAppSelected;
	public static String SpoAppSelected;
	public static ClsMovimentazione movTemporanea;
	/**
	 * TEST is a constant false, so any block guarded by if (TEST) never runs.
	 */
	public static final boolean TEST = false;

	/**
	 * Object fields go to null, while msgBoxString, ST, PrinterName, TempString and
	 * lastMessageError go to empty strings, so reads of those strings after a clear do not hit
	 * null. It leaves utenti, mainContext, the session and license strings, every boolean flag and
	 * every path untouched. applicationContext is cleared but mainContext is kept. Code that reads
	 * a cleared field afterwards must reload it or handle null.
	 */
	public static void cleanCache(){
        movimentazioneToPrint = null;
        profiliLocale = null;
        localiListWs = null;
        LocalSetting = null;
        curSconto = null;
        curSospeso = null;
        Ricambi = null;
        Letture = null;
        QrCode = null;
        Concessionari = null;
        curAttivita = null;
        causali = null;
        curUtente = null;
        LocaliLavorati = null;
        listaLocali = null;
        locali = null;
        automezzi = null;
        guasti = null;
        spostamenti = null;
        giri = null;
        movimentazioni = null;
        moveApparecchi = null;
        messaggi = null;
        societa = null;
        curGuasto = null;
        attivita = null;
        curSpostamento = null;
        curLocale = null;
        curAppCode = null;
        curApparecchio = null;
        curLocaleDaLavorare = null;
        curMessaggio = null;
        gateway = null;
        curAppSpo = null;
	    TempGateway = null;
        IdMovimentazione = null;
        CurSpoAppCode = null;
        curAcconto = null;
        curChange = null;
        view = null;
        curSpostamentoCopy = null;
        DefGateway = null;
        Interventi = null;
        Automezzo = null;
        associati = null;
        applicationContext = null;
        msgBoxString ="";
        ST="";
		PrinterName="";
	    movTemporanea = null;
	    TempString ="";
		lastMessageError ="";
	}

}
