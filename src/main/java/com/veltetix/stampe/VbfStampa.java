/*
 * Gathers values from the shared state in Costanti and hands them to a print template, keyed by
 * short tags, so that one printout can be produced. The sources are activities, faults, machine
 * moves, QR codes, cash movements, spare parts and worked venues with their machines. Most public
 * methods follow one pattern: call a private CreateTemplateXxx once per record with a running row
 * index, then call Template.CreatePrint once for the named printer. The summary builders
 * (createRiepilogoCompleto, createRipilogoScarti, createRiepilogoSintetico,
 * createEtichettaApparecchio, createTemplateTes) append formatted lines through addLine and
 * createString instead, and leave the printing to the caller. The society, concessionaire,
 * only-collected and category filters are fixed in the constructor and shape which machines the
 * collection printouts include. Collections are read with keys made of a letter prefix and a
 * 1-based position, so they must be numbered without gaps.
 */
package com.veltetix.stampe;

import android.content.Context;
import android.content.pm.PackageManager;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ClsRicambio;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsQrCode;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.filemanager.LoadLocaleById;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsSocieta;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class VbfStampa {

	/**
	 * Receives every AddData and addLine call made by this object. Only CreateStampa_Incassi calls
	 * ClearData, so the other printouts add on top of whatever the template already holds.
	 */
	private md_clsStampe Template;
	private Context context;
	/**
	 * Passed unchanged to each CreatePrint call.
	 */
	private String PrinterName;
	/**
	 * A value of 0 means no concessionaire filter. Both CreateStampa_Incassi and
	 * CreateTemplateIncGen test it before comparing machines.
	 */
	private int IdConcessionario;
	/**
	 * A value of 0 means no society filter. When it is not 0, the collection printouts take the
	 * society heading from this id instead of from the venue.
	 */
	private int IdSocieta;
	/**
	 * When true, CreateStampa_Incassi adds a machine row only if that machine's StatoAttivita test
	 * passes. When false, the test is not applied.
	 */
	private boolean soloIncassati;
	/**
	 * Category names accepted by checkCategoria, matched without regard to case. Only
	 * CreateStampa_Incassi consults them.
	 */
	private ArrayList<String> filterItems;
	
	/**
	 * Only stores its arguments. Nothing is read from Costanti and nothing is printed until one of
	 * the Create methods runs.
	 */
	public VbfStampa (md_clsStampe template, int _idsocieta, int _idconcessionario, boolean _soloincassati, Context mContext, String printer, ArrayList<String> _filterCat) {		
		Template = template;
		filterItems = _filterCat;
		IdConcessionario =_idconcessionario;
		IdSocieta = _idsocieta;
		soloIncassati = _soloincassati;
		PrinterName = printer;
		context = mContext;		
	}
	
	
	
	/**
	 * Places the single activity at row 0 and prints straight away.
	 */
	public void CreateStampa_Attivita(ClsAttivita _obj){
		this.CreateTemplateAtt(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Walks keys A1 to An, where n is the collection size, so arrayIndex always equals i minus 1.
	 * A missing key yields null, and CreateTemplateAtt then dereferences it.
	 */
	public void CreateStampa_Attivita_All(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.attivita.mCol.size(); i++) {
			this.CreateTemplateAtt(Costanti.attivita.mCol.get("A" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Places the single move at row 0. CreateTemplateSpo also adds the header values and calls
	 * CreatePrint itself, so printing happens before this method's own CreatePrint.
	 */
	public void CreateStampa_Spostamento(ClsSpostamento _obj){
		this.CreateTemplateSpo(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Performs the same steps as CreateStampa_Spostamenti_All: keys S1 to Sn, one row each. Every
	 * CreateTemplateSpo call also reaches CreatePrint through createTemplateGenerico.
	 */
	public void CreateStampa_Spostamento_all(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i++) {
			this.CreateTemplateSpo(Costanti.spostamenti.mCol.get("S" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
		
	/**
	 * CreateStampa_Generale adds the header values and ends with its own CreatePrint. The template
	 * is therefore printed once there and once more on the next line.
	 */
	public void CreateStampa_Guasti(ClsGuasto _obj){		
		this.CreateTemplateGua(_obj, 0);
		CreateStampa_Generale();
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Unlike the single-fault version, it adds no header values from CreateStampa_Generale. Keys
	 * G1 to Gn map to rows 0 to n minus 1.
	 */
	public void CreateStampa_Guasti_All(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.guasti.mCol.size(); i++) {
			this.CreateTemplateGua(Costanti.guasti.mCol.get("G" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Places the single QR record at row 0 and prints.
	 */
	public void CreateStampa_QrCode(ClsQrCode _obj){
		CreateTemplateQr(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Keys Q1 to Qn fill rows 0 to n minus 1, then one print follows.
	 */
	public void CreateStampa_QrCode_All(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.QrCode.mCol.size(); i++) {
			this.CreateTemplateQr(Costanti.QrCode.mCol.get("Q" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Performs the same steps as CreateStampa_Spostamento.
	 */
	public void CreateStampa_Spostamenti(ClsSpostamento _obj){
		this.CreateTemplateSpo(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Keys S1 to Sn, one row each. Each record also reaches CreatePrint through
	 * createTemplateGenerico before the final print.
	 */
	public void CreateStampa_Spostamenti_All(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.spostamenti.mCol.size(); i++) {
			this.CreateTemplateSpo(Costanti.spostamenti.mCol.get("S" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Places the single cash movement at row 0 and prints.
	 */
	public void CreateStampa_Movimentazioni(ClsMovimentazione _obj){
		this.CreateTemplateMovi(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * mColIndex turns a position ("L" plus i) into a venue id, and Item then looks the venue up
	 * under "L" plus that id. Venues that resolve to null are skipped without using up a row. For
	 * example, if positions 1 and 3 resolve and 2 does not, they fill rows 0 and 1.
	 */
	public void CreateStampa_IncassiGen(){
		ClsLocale obj;
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
			obj = Costanti.LocaliLavorati.Item("L" + Costanti.LocaliLavorati.mColIndex.get("L" + i));
			if (null != obj) {
				this.CreateTemplateIncGen(obj, arrayIndex);
				arrayIndex++;
			}
		}
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Only movements whose Tipo equals _Tipo get a row, and arrayIndex counts only those matches.
	 * For example, types P, S, P with _Tipo "P" fill rows 0 and 1. Each movement's Tipo must be
	 * non-null, since equals is called on it.
	 */
	public void CreateStampa_Movimentazioni_All(String _Tipo){
		ClsMovimentazione obj;
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++) {
			obj = Costanti.movimentazioni.mCol.get("M" + i);
			if (obj.Tipo.equals(_Tipo)) {
				this.CreateTemplateMovi(obj, arrayIndex);
				arrayIndex++;
			}
		}
		// Totals go in row 0 and come from the collection itself for the same type, not from the
		// rows added above. setSimple is applied after all data is in and before printing.
		Template.AddData("MOVTOT", utility.ConvertDouble(Costanti.movimentazioni.Totale(_Tipo)), 0);
		Template.AddData("MOVNUM", String.valueOf(Costanti.movimentazioni.CountTipo(_Tipo)), 0);
		Template.setSimple();
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Places the single spare-part record at row 0 and prints.
	 */
	public void CreateStampa_Ricambi(ClsRicambio _obj){
		this.CreateTemplateRicambi(_obj, 0);
		Template.CreatePrint(context, PrinterName);
	}
	
	/**
	 * Uses Count and Item with keys R1 to Rn, so row i minus 1 holds part Ri.
	 */
	public void CreateStampa_Ricambi_All(){
		int arrayIndex = 0;
		for (int i = 1; i <= Costanti.Ricambi.Count(); i++) {
			this.CreateTemplateRicambi(Costanti.Ricambi.Item("R" + i), arrayIndex);
			arrayIndex++;
		}
		Template.CreatePrint(context, PrinterName);
	}
	

	public void createTemplateTes(String tipo, int numero, String locale){
		if (locale.isEmpty())
			locale = "@NONE@";
		for (int i = 0;i < numero; i++) {
			Template.addLine("N", Template.createString("", tipo, "L"),locale);
		}
		Template.addLine("N", Template.createString("", "", "R"),locale);
		Template.addLine("N", Template.createString("", "", "R"),locale);
		Template.addLine("N", Template.createString("", "", "R"),locale);
		Template.addLine("N", Template.createString("", "", "R"),locale);
	}
	
	/**
	 * The venue name is looked up in listaLocali under "L" plus IdLocale, and that entry must
	 * exist. Every value goes into the row given by _arrayIndex.
	 */
	private void CreateTemplateAtt(ClsAttivita _obj, int _arrayIndex)
    {
		Template.AddData("ATTLOC", Costanti.listaLocali.Item("L" + _obj.IdLocale).Nome, _arrayIndex);
		Template.AddData("ATTPRO", String.valueOf(_obj.Progressivo), _arrayIndex);
        Template.AddData("ATTDATA",utility.convertDatafromFile(_obj.Data, "dd/MM/yyyy kk:mm"), _arrayIndex);
        Template.AddData("ATTTXT", _obj.Descrizione, _arrayIndex);
        Template.AddData("ATTTIME", _obj.TempoImpiegato, _arrayIndex);        
    }
    
    /**
     * The venue is loaded by id. If it is not found, GUALOC is not set and no machine is looked
     * up, so GUASTAWP is left out too. The remaining fault fields are always added.
     */
    private void CreateTemplateGua(ClsGuasto _obj, int _arrayIndex)
    {
    	ClsApparecchio apparecchio = null;
    	    
    	ClsLocale locale = LoadLocaleById.LoadById(_obj.IdLocale);
    	
        if((locale != null)){
            Template.AddData("GUALOC", locale.Nome, _arrayIndex);
            apparecchio = locale.Apparecchi.Item(_obj.IdApparecchio);
    	 }
    	
        	Template.AddData("GUACLO", utility.convertDatafromFile(_obj.DataChiusura, "dd/MM/yyyy kk:mm"), _arrayIndex);
            Template.AddData("GUAAPE", utility.convertDatafromFile(_obj.DataApertura, "dd/MM/yyyy kk:mm"), _arrayIndex);
            Template.AddData("GUASTATUS", _obj.StatoGuasto, _arrayIndex);
            Template.AddData("GUASTAMA", _obj.StatoMacchina, _arrayIndex);

            if ((apparecchio != null))
            {
                Template.AddData("GUASTAWP", apparecchio.EtichettaGua(), _arrayIndex);
            }
        
        Template.AddData("GUATXT", _obj.Descrizione, _arrayIndex);
        Template.AddData("GUANOTE", _obj.NoteIntervento, _arrayIndex);
        Template.AddData("GUARIF", _obj.RifTicket, _arrayIndex);
        Template.AddData("GUALIV", _obj.LivelloUrgenza, _arrayIndex);
    }

    /**
     * The society and concessionaire come from the machine itself. For a source type "L" the
     * machine is read from the worked venue given by IdProvenienza; otherwise it is read from
     * moveApparecchi. Either lookup must succeed.
     */
    private void CreateTemplateSpo(ClsSpostamento _obj, int _arrayIndex)
    {
    	long tmpIdcn;
    	long tmpIdsoc;
    	if (_obj.TipoProvenienza.equals("L")) {
    		tmpIdcn  = Costanti.LocaliLavorati.Item("L" + _obj.IdProvenienza).Apparecchi.Item(_obj.IdApparecchio).IdConcessionario;
    		tmpIdsoc = Costanti.LocaliLavorati.Item("L" + _obj.IdProvenienza).Apparecchi.Item(_obj.IdApparecchio).IdSocieta;
    	} else {
    		tmpIdcn = Costanti.moveApparecchi.Item(_obj.IdApparecchio).IdConcessionario;
    		tmpIdsoc = Costanti.moveApparecchi.Item(_obj.IdApparecchio).IdSocieta;
    	}
    	// Adds the society and concessionaire headings without a row index, then runs
    	// CreateStampa_Generale, which prints. This happens before the move's own values are
    	// added.
    	createTemplateGenerico(tmpIdsoc, tmpIdcn);
    	Template.AddData("SPOPRO", String.valueOf(_obj.Progressivo), _arrayIndex);
        Template.AddData("SPODATAP", utility.convertDatafromFile(_obj.DataPianificazione, "dd/MM/yyyy kk:mm"), _arrayIndex);
        Template.AddData("SPODATAE", utility.convertDatafromFile(_obj.DataMovimento, "dd/MM/yyyy kk:mm"), _arrayIndex);
		Template.AddData("SPODTIPO", _obj.TipoText(), _arrayIndex);
		Template.AddData("SPOPROV", _obj.ProvenienzaText(), _arrayIndex);
		Template.AddData("SPOMAC", _obj.apparecchioNome, _arrayIndex);
		Template.AddData("SPONOTE", _obj.Note, _arrayIndex);

		// Counters C1 and C2 must exist on the move, and only their new readings are printed.
		Template.AddData("SPOCN1", utility.ConvertDouble(_obj.Contatori.Item("C1").cnNew), _arrayIndex);
		Template.AddData("SPOCN2", utility.ConvertDouble(_obj.Contatori.Item("C2").cnNew), _arrayIndex);	
		// The combined hopper balance is the sum of the HS and HL balances; for example, HS 40.00
		// and HL 15.50 give 55.50. The two parts are also printed on their own.
		Template.AddData("SPOHOPSAL", utility.ConvertDouble(_obj.ContatoriHopper.Saldo("HS") +_obj.ContatoriHopper.Saldo("HL") ), _arrayIndex);
		Template.AddData("SPOHOPSALS", utility.ConvertDouble(_obj.ContatoriHopper.Saldo("HS")), _arrayIndex);
		Template.AddData("SPOHOPSALL", utility.ConvertDouble(_obj.ContatoriHopper.Saldo("HL")), _arrayIndex);
    }
    
    /**
     * Copies the QR record's date, type, identifier and the two total counters into the given row.
     */
    private void CreateTemplateQr(ClsQrCode _obj, int _arrayIndex)
    {
        Template.AddData("QRCDATA", utility.convertDatafromFile(_obj.Data, "dd/MM/yyyy kk:mm"), _arrayIndex);
		Template.AddData("QRTIPO", _obj.Tipo, _arrayIndex);
		Template.AddData("QRCIDE", _obj.Identificativo, _arrayIndex);
        Template.AddData("QRCCN1", utility.ConvertDouble(_obj.CNTTOTIN), _arrayIndex);
        Template.AddData("QRCCN2", utility.ConvertDouble(_obj.CNTTOTOUT), _arrayIndex);
    }
    
    /**
     * Looks up the venue by "L" plus IdLocale. When it is not in listaLocali the row shows
     * "Generico" instead of failing.
     */
    private void CreateTemplateMovi(ClsMovimentazione _obj, int _arrayIndex)
    {
    	ClsLocaliListItem tmpLocale = null;
    	
        Template.AddData("MOVDATA",utility.convertDatafromFile(_obj.Data, "dd/MM/yyyy kk:mm"), _arrayIndex);

        tmpLocale = Costanti.listaLocali.Item("L" + _obj.IdLocale);
        if (tmpLocale != null)
        {
        	Template.AddData("MOVLOC", tmpLocale.Nome, _arrayIndex);
        }
        else
        	Template.AddData("MOVLOC", "Generico", _arrayIndex);

        Template.AddData("MOVPRO", String.valueOf(_obj.Progressivo), _arrayIndex);
    	Template.AddData("MOVTXT", _obj.Descrizione, _arrayIndex);
        Template.AddData("MOVRIF", _obj.Riferimento, _arrayIndex);
        Template.AddData("MOVIMP", utility.ConvertDouble(_obj.Importo), _arrayIndex);
    }
    
    /**
     * Copies the spare-part movement into the given row, turning Quantita into text with
     * String.valueOf.
     */
    private void CreateTemplateRicambi(ClsRicambio _obj, int _arrayIndex)
    {
        Template.AddData("MRIDATA", utility.convertDatafromFile(_obj.DataOra, "dd/MM/yyyy kk:mm"), _arrayIndex);
        Template.AddData("MRIPROV", _obj.CodiceProvenienza, _arrayIndex);		
		Template.AddData("MRIDEST", _obj.CodiceDestinazione, _arrayIndex);
		Template.AddData("MRIRIC", _obj.CodiceRicambio, _arrayIndex);
		Template.AddData("MRIQTA", String.valueOf(_obj.Quantita), _arrayIndex);
		Template.AddData("MRITP", _obj.TipoMovimento, _arrayIndex);
    }
    
    /**
     * Adds header values with no row index: the current date and time in three formats, the device
     * serial, the vehicle plate and the current user. It then prints.
     */
    public void CreateStampa_Generale(){
    	Template.AddData("ESDATA", utility.GetCurrentDate("dd/MM/yyyy"));
    	Template.AddData("ESDATAORA", utility.GetCurrentDate("dd/MM/yyyy kk:mm"));
    	Template.AddData("ESORA", utility.GetCurrentDate("kk:mm"));
        Template.AddData("EGSERIAL", Costanti.PNR);
        Template.AddData("EGAUTO", Costanti.Automezzo.targa);
    	Template.AddData("EGCODESA", Costanti.curUtente.Code);
    	Template.AddData("EGNOMESA", Costanti.curUtente.nome);
    	// The receipt progressive is the current venue's progressivoScontrino when that is above
    	// 0, otherwise the next number from LocalSetting. With no current venue it stays 0. The
    	// result is cast to int.
    	int curProgPrn = 0;
    	if (Costanti.curLocale != null)
    		curProgPrn = (int) (Costanti.curLocale.progressivoScontrino > 0 ? Costanti.curLocale.progressivoScontrino : Costanti.LocalSetting.GetNextScontrino(context));
    	Template.AddData("EGPROGPRN", String.valueOf(curProgPrn));
    	Template.CreatePrint(context, PrinterName);
    }

    /**
     * Appends, for each distinct worked venue, a block of its amounts, then the overall totals,
     * cash movements and app version. Nothing is printed here. Every id taken from mColIndex must
     * resolve to a venue, because loc is used without a null check.
     */
    public void createRiepilogoCompleto(){
    	
    	Template.addLine("L", Template.createString("", "RIEPILOGO COMPLETO", "C"));
    	Template.addLine("N", Template.createString("Data: ", utility.GetCurrentDate("dd/MM/yyyy"), "L"));
    	Template.addLine("N", Template.createString("Esattore: ", Costanti.curUtente.nome, "L"));
    	Template.addLine("N", Template.createString("", "-------------", "L"));
    	
   

    	String chiave;
    	ClsLocale loc;
    	ArrayList<Long> locOk = new ArrayList<Long>();

    	long curID;
    	double tmpRefillSoc = 0;
    	double tmpR = 0;
    	double tmpScassi = 0;
    	double tmpAcconti = 0;
    	double tmpSospesi = 0;
    	double tmpTakeAway = 0;
    	
    	// Positions run from 1 to Count. locOk holds the ids already handled, so a venue id that
    	// appears at two positions is printed only once.
    	for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
    		
    		curID = Costanti.LocaliLavorati.mColIndex.get("L" + i);

    		if (!locOk.contains(curID)) {
    			locOk.add(curID);
				chiave = "L" + curID;
				loc = Costanti.LocaliLavorati.Item(chiave);
    		
    			// The number shown is the position i, not a running count. If position 2 repeats
    			// the id at position 1, the blocks are numbered "1)" and "3)".
    			Template.addLine("N", Template.createString(i + ") ", loc.Nome, "L"));
				Template.addLine("N", Template.createString("", loc.Indirizzo, "L"));
				Template.addLine("N", Template.createString("Attivita': ", loc.StatoAttivita(), "L"));
	
				// Passing 0 and 0 as society and concessionaire to these totals matches how every
				// other per-venue call in this method is made.
				Template.addLine("N", Template.createString("Parte Societa': ", utility.ConvertDouble(loc.StampaIncassoSocieta(0, 0)), "R"));
				Template.addLine("N", Template.createString("Parte Locale: ", utility.ConvertDouble(loc.IncassoLocale(0, 0)), "R"));
				Template.addLine("N", Template.createString("Tot. Tasse: ", utility.ConvertDouble(loc.TotaleTasse(0, 0)), "R"));
				Template.addLine("N", Template.createString("Acconti Prel.: ", utility.ConvertDouble(loc.Acconti.Totale("N", 0)), "R"));
				Template.addLine("N", Template.createString("Acconti Util.: ", utility.ConvertDouble(loc.Acconti.Totale("U", 0)), "R"));
				Template.addLine("N", Template.createString("Acconti Macchine Prel.: ", utility.ConvertDouble(loc.TotaleAccontiApparecchi("N", 0, 0)), "R"));
				Template.addLine("N", Template.createString("Acconti Macchine Util.: ", utility.ConvertDouble(loc.TotaleAccontiApparecchi("U", 0, 0)), "R"));
				Template.addLine("N", Template.createString("Change: ", utility.ConvertDouble(loc.Apparecchi.changeCambiato()), "R"));
				// Scarti appear, and are added to the total, only for venues where TotaleScarti is
				// above 0. A venue with none gets no Scarti line.
				if (loc.TotaleScarti(0, 0) > 0) {
					Template.addLine("N", Template.createString("Scarti: ", utility.ConvertDouble(loc.TotaleScarti(0, 0)), "R"));
					tmpScassi += loc.TotaleScarti(0, 0); 
				}
				Template.addLine("N", Template.createString("Saldo Refill Effettuati: ", utility.ConvertDouble(loc.TotaleRefillSocietaEffettuati(0, 0)), "R"));				
				Template.addLine("N", Template.createString("Saldo Refill Recuperati: ", utility.ConvertDouble(loc.TotaleRefillSocietaRecuperati(0, 0)), "R"));
				// Sospesi combines the N and S totals; the same sum is added to tmpSospesi below.
				Template.addLine("N", Template.createString("Sospesi: ", utility.ConvertDouble(loc.Sospesi.Totale("N", 0, "","") + loc.Sospesi.Totale("S", 0, "","")), "R"));
				Template.addLine("N", Template.createString("Rientri: ", utility.ConvertDouble(loc.Sospesi.Totale("R", 0, "","")), "R"));
				Template.addLine("N", Template.createString("Bonifici: ", utility.ConvertDouble(loc.Sospesi.Totale("I", 0, "","")), "R"));
				Template.addLine("N", Template.createString("Tot. Esattore: ", utility.ConvertDouble(loc.IncassoEsattore(0, 0)), "R"));
			
				Template.addLine("N", Template.createString("", "-------------", "L"));
				
				//totale sospeso
				tmpSospesi += loc.Sospesi.Totale("N", 0, "","") + loc.Sospesi.Totale("S", 0, "","");
				//totale incasso esattore
				loc.IncassoEsattore(0, 0);
				//totale rientri
				tmpR += loc.Sospesi.Totale("R", 0, "","");
				
				//ACC
				tmpAcconti += loc.Acconti.Totale("N", 0);
				
				//REF SOC
				tmpRefillSoc += loc.TotaleRefillSocieta(0, 0);
				
				//Sconti
				tmpTakeAway += loc.Sconti.Totale("", 0,0);
	    	}    		
    	}
    
    	// The running totals exist only for venues handled in the loop. TOTALE REFILL adds up
    	// TotaleRefillSocieta, a different call from the two refill lines printed per venue.
    	Template.addLine("N", Template.createString("TOTALE ACCONTI", utility.ConvertDouble(tmpAcconti), "R"));
    	Template.addLine("N", Template.createString("TOTALE REFILL", utility.ConvertDouble(tmpRefillSoc), "R"));
    	Template.addLine("N", Template.createString("TOTALE SCONTI", utility.ConvertDouble(tmpTakeAway), "R"));
    	if (tmpScassi > 0)
    		Template.addLine("N", Template.createString("TOTALE SCARTI", utility.ConvertDouble(tmpScassi), "R"));
    	Template.addLine("N", Template.createString("TOTALE SOSPESI", utility.ConvertDouble(tmpSospesi), "R"));
    	Template.addLine("N", Template.createString("TOTALE RIENTRI", utility.ConvertDouble(tmpR), "R"));
    	Template.addLine("N", Template.createString("", "-------------", "L"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	// Cash movement totals are taken per type code P, S and V straight from
    	// Costanti.movimentazioni and do not depend on the venue loop.
    	Template.addLine("N", Template.createString("TOTALE FONDO CASSA", utility.ConvertDouble(Costanti.movimentazioni.Totale("P")), "R"));		
		Template.addLine("N", Template.createString("TOTALE SPESE", utility.ConvertDouble(Costanti.movimentazioni.Totale("S")), "R"));
		Template.addLine("N", Template.createString("TOTALE VERSAMENTI", utility.ConvertDouble(Costanti.movimentazioni.Totale("V")), "R"));
		Template.addLine("N", Template.createString("", "-------------", "L"));

    	// Both collector totals are computed by the LocaliLavorati collection itself rather than
    	// from the sums above.
    	Template.addLine("N", Template.createString("TOTALE ESATTORE", utility.ConvertDouble(Costanti.LocaliLavorati.IncassoEsattoreTotale()), "R"));
    	Template.addLine("N", Template.createString("TOTALE ESATTORE (CASSA)", utility.ConvertDouble(Costanti.LocaliLavorati.IncassoEsattoreConMovimentazioni()), "R"));
    	Template.addLine("N", Template.createString("", "-------------", "L"));
    	// totG is the collector total plus the movement total for an empty type. For example,
    	// 1000.00 plus -200.00 gives 800.00.
    	double totG = 0.0;
    	totG = Costanti.LocaliLavorati.IncassoEsattoreTotale() + Costanti.movimentazioni.Totale("");
    	Template.addLine("N", Template.createString("TOTALE CASSA ", utility.ConvertDouble(totG), "R"));
		// The (H) line subtracts the cash put in through moves and adds the cash taken out. With
		// totG 800.00, 50.00 put in and 30.00 taken out, it shows 780.00.
		Template.addLine("N", Template.createString("TOTALE CASSA (H)", utility.ConvertDouble(totG - Costanti.spostamenti.totaleCassaInserita() + Costanti.spostamenti.totaleCassaPrelevata()), "R"));
    	Template.addLine("N", Template.createString("", "", "R"));		
			
		// The version comes from the package manager for this app's own package. If the package is
		// not found, "NV" is printed, right-aligned, with a lower-case label.
		String tmpVerName;
		try {
	    	tmpVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    	Template.addLine("N", Template.createString("Money Dro ver:" , tmpVerName, "L"));
		} catch (PackageManager.NameNotFoundException e) {
			Template.addLine("N", Template.createString("Money dro ver:" , "NV", "R"));
		}
	    	
    	// Five blank lines close the printout.
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));		
    }
    
    /**
     * Appends a declaration that lists, for each distinct venue with TotaleScarti above 0, the
     * machines whose Scarto is above 0. A signature line follows, and nothing is printed here.
     */
    public void createRipilogoScarti() {
    	Template.addLine("L", Template.createString("", "DICHIARAZIONE SCARTI", "C"));
    	Template.addLine("N", Template.createString("Data: ", utility.GetCurrentDate("dd/MM/yyyy"), "L"));
    	Template.addLine("N", Template.createString("Esattore: ", Costanti.curUtente.nome, "L"));
    	Template.addLine("N", Template.createString("", "-------------", "C"));
    	Template.addLine("N", Template.createString("", "CON LA PRESENTE CERTIFICO I SEGUENTI AMMANCHI RISCONTRATI NELL'ESAZIONE DEI SEGUENTI LOCALI: ","C"));
    	Template.addLine("N", Template.createString("", "-------------", "C"));

    
    	String chiave;
    	ClsLocale loc;
    	ClsApparecchio app;
    	ArrayList<Long> locOk = new ArrayList<Long>();

    	long curID;
    	double tmpScassi = 0;

    	
    	// Uses the same position-to-id walk and locOk de-duplication as createRiepilogoCompleto.
    	// Here a venue id that does not resolve is skipped instead of failing.
    	for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
    		curID = Costanti.LocaliLavorati.mColIndex.get("L" + i);
    		if (!locOk.contains(curID)) {
    			locOk.add(curID);
				chiave = "L" + curID;
				loc = Costanti.LocaliLavorati.Item(chiave);
				if (loc != null) {
					if (loc.TotaleScarti(0, 0) > 0) {
						Template.addLine("N", Template.createString("", "      ", "C"));
						Template.addLine("N", Template.createString(i + ") ", loc.Nome, "L"));
						Template.addLine("N", Template.createString("", loc.Indirizzo, "L"));
						Template.addLine("N", Template.createString("", "      ", "C"));
						// Machines are read under keys A1 to An of the venue's Apparecchi, and
						// each must be non-null.
						for (int ii = 1; ii <= loc.Apparecchi.Count(); ii++) {
							app = loc.Apparecchi.Item("A" + ii);
							if (app.Scarto > 0 ){
								Template.addLine("N", Template.createString("", app.Nome, "C"));
								Template.addLine("N", Template.createString("", app.Identificativo, "C"));
								Template.addLine("N", Template.createString("", app.Codice, "C"));
								
								Template.addLine("N", Template.createString("Scarto", utility.ConvertDouble(app.Scarto), "R"));
								Template.addLine("N", Template.createString("", "-------------", "C"));
								// The printed total adds up the machine Scarto values rather than
								// the venue TotaleScarti. If the machines have 5.00 and 0, only
								// the first is listed and the total is 5.00.
								tmpScassi += app.Scarto;
							}
						}
					}
				}
				
			}
    		
    	}
    	
    	Template.addLine("N", Template.createString("", "      ", "C"));
    	Template.addLine("N", Template.createString("TOTALE SCARTI", utility.ConvertDouble(tmpScassi), "R"));
    	Template.addLine("N", Template.createString("", "      ", "C"));
    	Template.addLine("N", Template.createString("", "      ", "C"));
    	Template.addLine("N", Template.createString("", "--------------------", "C"));
    	Template.addLine("N", Template.createString("", "(Firma)", "C"));
    	Template.addLine("N", Template.createString("", "", "R"));

    	
    	// Same version line and fallback as in the full summary.
    	String tmpVerName;
    	try {
    		tmpVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    		Template.addLine("N", Template.createString("Money Dro ver:" , tmpVerName, "L"));
		} catch (PackageManager.NameNotFoundException e) {
			Template.addLine("N", Template.createString("Money dro ver:" , "NV", "R"));
		}
			
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));		
    }
    
    /**
     * Appends four lines for a machine label: venue name, machine name, machine code and cash
     * drawer amount, all with the "L" line type that the reports use for their titles. Nothing is
     * printed, and both arguments must be non-null.
     */
    public void createEtichettaApparecchio(ClsLocale l, ClsApparecchio a) {
    	Template.addLine("L", Template.createString("", l.Nome, "C"));
 		Template.addLine("L", Template.createString("", a.Nome, "C"));
 		Template.addLine("L", Template.createString("", a.codiceApparecchio(), "C"));
 		Template.addLine("L", Template.createString("Cassetto", utility.ConvertDouble(a.Incasso()), "R"));
    }
    
    
    /**
     * Appends one short block per distinct worked venue with its collector amount, then a grand
     * total. Nothing is printed here.
     */
    public void createRiepilogoSintetico(){
    	
    	Template.addLine("L", Template.createString("", "RIEPILOGO SINTETICO", "C"));
    	Template.addLine("N", Template.createString("Data: ", utility.GetCurrentDate("dd/MM/yyyy"), "L"));
    	Template.addLine("N", Template.createString("Esattore: ", Costanti.curUtente.nome, "L"));
    	Template.addLine("N", Template.createString("", "-------------", "L"));
    	
   

    	
    	String chiave;
    	ClsLocale loc;
    	ArrayList<Long> locOk = new ArrayList<Long>();

    	long curID;
    	double tot = 0;
    	
    	// Uses the same de-duplication as the other summaries, with no null check on the venue.
    	for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
    		curID = Costanti.LocaliLavorati.mColIndex.get("L" + i);
    		if (!locOk.contains(curID)) {
    			locOk.add(curID);
				chiave = "L" + curID;
				loc = Costanti.LocaliLavorati.Item(chiave);
    		
    			Template.addLine("N", Template.createString(i + ") ", loc.Nome, "L"));
				Template.addLine("N", Template.createString("Attivita': ", loc.StatoAttivita(), "L"));	
				Template.addLine("N", Template.createString("Tot Esattore: ", utility.ConvertDouble(loc.IncassoEsattore(0, 0)), "L"));				
				Template.addLine("N", Template.createString("", "-------------", "L"));
				// tot adds up IncassoEsattore(0, 0) per venue; for example, 120.50 and 80.00 give
				// a TOTALE of 200.50.
				tot += loc.IncassoEsattore(0, 0);
	    	}    		
    	}
    
    	Template.addLine("N", Template.createString("TOTALE: ", utility.ConvertDouble(tot), "R"));
		Template.addLine("N", Template.createString("", "-------------", "L"));
		
		String tmpVerName;
		try {
	    	tmpVerName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    	Template.addLine("N", Template.createString("Money Dro ver:" , tmpVerName, "L"));
		} catch (PackageManager.NameNotFoundException e) {
			Template.addLine("N", Template.createString("Money dro ver:" , "NV", "R"));
		}

    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));
    	Template.addLine("N", Template.createString("", "", "R"));		
    }
    
    
	/**
	 * Builds the full collection printout for one venue. It clears the template, adds the header,
	 * society, concessionaire and venue data, then one row per machine that passes the filters,
	 * then the venue totals limited by tmpIdsoc and tmpIdcn, and finally prints.
	 */
	public void CreateStampa_Incassi(ClsLocale _obj){
			// tmpIdcn starts as the constructor filter, so machine rows and totals are limited by
			// it even when the concessionaire lookup below finds nothing.
			long tmpIdcn = IdConcessionario;
			long tmpIdsoc = 0;
			// Runs first so that values left by an earlier printout do not leak into this one.
			Template.ClearData();
			// CreateStampa_Generale adds its header values and also calls CreatePrint at this
			// point, before the venue data exists.
			CreateStampa_Generale();
			// With a society filter, that society's heading is used, AssegnaPartite is run for it
			// and tmpIdsoc is set. Without one, the heading comes from the venue's society or,
			// failing that, from the entry under "S1" if present, and tmpIdsoc stays 0 so no
			// society filter is applied.
			if (IdSocieta != 0) {
				ClsSocieta cntTmp = Costanti.societa.Item(IdSocieta);
				Template.AddData("SOCNAME", cntTmp.nome);
				Template.AddData("SOCIND", cntTmp.indirizzo);
				Template.AddData("SOCLOCA",  cntTmp.localita);
				Template.AddData("SOCPI",  cntTmp.PI);
				_obj.AssegnaPartite(IdSocieta);
				tmpIdsoc = IdSocieta;
			} else {
				if (_obj.IdSocieta != 0){
					ClsSocieta cntTmp = Costanti.societa.Item(_obj.IdSocieta);
					Template.AddData("SOCNAME", cntTmp.nome);
					Template.AddData("SOCIND", cntTmp.indirizzo);
					Template.AddData("SOCLOCA",  cntTmp.localita);
					Template.AddData("SOCPI",  cntTmp.PI);
				}
				else {
					ClsSocieta cntTmp = Costanti.societa.Item("S1");
					if (cntTmp!=null)
					{
				    	Template.AddData("SOCNAME", cntTmp.nome);
				        Template.AddData("SOCIND",  cntTmp.indirizzo);
				        Template.AddData("SOCLOCA",  cntTmp.localita);
				        Template.AddData("SOCPI",  cntTmp.PI);
					}
				}
			}
			// When the concessionaire is found, its heading fields are added; the assignment
			// inside repeats the starting value.
			if (IdConcessionario != 0) {	
				ClsConcessionario cntTmp = Costanti.Concessionari.getConcessionario(String.valueOf(IdConcessionario));
				if (cntTmp != null) {
					tmpIdcn = IdConcessionario;
					Template.AddData("CONCNAME", cntTmp.nomeConcessionario);
					Template.AddData("CONCMAC", cntTmp.GetMacro());
					Template.AddData("CONCIND", cntTmp.indirizzo);
					Template.AddData("CONCGIG", cntTmp.CIG);
					Template.AddData("CONCPI", cntTmp.PI);
				
				}
			}
    	
	    	Template.AddData("LOCNAME", _obj.Nome);
	    	Template.AddData("BCLOC", _obj.GetBarCode());
	    	Template.AddData("LOCDEN", _obj.Denominazione);
	    	Template.AddData("LOCIND", _obj.Indirizzo);
	    	Template.AddData("LOCLOC", _obj.Localita);
	    	Template.AddData("LOCINDF", _obj.IndirizzoFiscale);
	    	Template.AddData("LOCLOCF", _obj.LocalitaFiscale);
	    	Template.AddData("LOCCAP", _obj.CAP);
	    	Template.AddData("LOCPRO", _obj.Provincia);
	    	Template.AddData("LOCPI", _obj.PI);
	    	Template.AddData("LOCIBAN", _obj.IBAN);
	    	Template.AddData("LOCZON", _obj.Zona);
	        Template.AddData("LOCINCGG", String.valueOf(_obj.GiorniDaUltimoIncasso()));
	        Template.AddData("LOCVESE", _obj.Vese);
	    	Template.AddData("LOCEMAIL", _obj.Email);
	    	Template.AddData("LOCCHIU", _obj.Chiusura);
	        Template.AddData("LOCPERCHOP", String.valueOf(_obj.PercentualeHopper)+ " %");
	        Template.AddData("LOCPERCC6", String.valueOf(_obj.PercentualeC6)+ " %");
	        Template.AddData("LOCPERCALT", _obj.ModoDivisioneText());
	        Template.AddData("LOCPERCRET", String.valueOf(_obj.PercentualeRete) + " %");
	        
	        //per togliere il blocco della stampa del bonifico
	        if (_obj.Sospesi.Totale("I",0,"","") == 0.0 && _obj.IncassoLocale(0, 0) != 0.0) {
	        	Template.AddData("LBLNOBON", "@PRN@");
	        }
	              
	        // When accessoriIncassi is off, the machine list without accessories is used for the
	        // rows and for most counts below.
	        ClsApparecchio appCurTmp = null;
	    	ColApparecchi tmpApparecchi = _obj.Apparecchi;
	    	if (!Costanti.LocalSetting.accessoriIncassi(Costanti.mainContext)) {
	    		tmpApparecchi = _obj.apparecchiNoAcc;	    	
	    	}
	    	int arrayIndex = 0;
        	// Every machine is refreshed before the filter is checked, so figures are up to date
        	// even for machines that are skipped.
        	for (int ii = 1; ii <= tmpApparecchi.Count(); ii++) {
				appCurTmp = new ClsApparecchio();
				appCurTmp = tmpApparecchi.Item("A" + ii);
				appCurTmp.Refresh();
				// A machine gets a row only if all four tests pass: category, concessionaire,
				// society and the only-collected flag, where a filter of 0 accepts any id.
				// arrayIndex grows only for accepted machines, so rows stay packed. If A1 belongs
				// to concessionaire 3 and A2 to 5, filtering on 3 puts A1 in row 0 and leaves A2
				// out.
				if (checkCategoria(appCurTmp) && 
						(appCurTmp.IdConcessionario == tmpIdcn || tmpIdcn == 0) && 											//check dell'id concessionario passato
						(appCurTmp.IdSocieta == tmpIdsoc || tmpIdsoc == 0) &&												//check dell'id societa passato
						(soloIncassati == false || appCurTmp.StatoAttivita() != "") ) {			//check di stampare solo incassati 
				
					Template.AddData("APPETICHE", appCurTmp.Etichetta(), arrayIndex);
					Template.AddData("APPENOME", appCurTmp.Nome, arrayIndex);
					Template.AddData("APPECODE", appCurTmp.codiceApparecchio(), arrayIndex);
					Template.AddData("APPDTINS", utility.ConvertDataFromFile(appCurTmp.DataInstallazione), arrayIndex);
					Template.AddData("APPDTUINC", utility.convertDatafromFile(appCurTmp.DataUltimoIncasso, "dd/MM/yyyy"), arrayIndex);
					Template.AddData("APPDTLET", utility.ConvertDataFromFile(appCurTmp.DataLetturaConcessionario), arrayIndex);
					Template.AddData("APPIDE", appCurTmp.Identificativo, arrayIndex);
					Template.AddData("APPCAT", appCurTmp.Categoria, arrayIndex);
					Template.AddData("APPCOMMA", appCurTmp.CommaText(), arrayIndex);
					Template.AddData("APPTIPOINC", appCurTmp.TipoIncassoText(), arrayIndex);
					Template.AddData("APPENOME", appCurTmp.Nome, arrayIndex);
					// The society, associate and concessionaire lookups here assume every
					// machine's ids exist in those collections.
					Template.AddData("APPSOC", Costanti.societa.Item(appCurTmp.IdSocieta).nome, arrayIndex);
					Template.AddData("APPASSO", Costanti.associati.Item(String.valueOf(appCurTmp.idAssociato)).nomeAssociato, arrayIndex);
					Template.AddData("APPCONCEN", Costanti.Concessionari.GetConcessionarioById(String.valueOf(appCurTmp.IdConcessionario)).nomeConcessionario, arrayIndex);
					Template.AddData("APPCONCEM", Costanti.Concessionari.GetConcessionarioById(String.valueOf(appCurTmp.IdConcessionario)).GetMacro(), arrayIndex);
					Template.AddData("APPPERTAX", appCurTmp.PercTassePreu + " %", arrayIndex);
					Template.AddData("APPPERAAM", appCurTmp.PerTasseAAMS + " %", arrayIndex);
					Template.AddData("APPPERVIN", appCurTmp.PercDivisioneText() + " %", arrayIndex);
					Template.AddData("APPRETEINF", appCurTmp.PercHopper + " %", arrayIndex);
					Template.AddData("APPDTINC", utility.ConvertDataFromFile(appCurTmp.DataIncasso), arrayIndex);
					Template.AddData("APPGGINC", appCurTmp.GiorniDaUltimoIncasso(), arrayIndex);
					Template.AddData("APPPROINC", String.valueOf(appCurTmp.progressivo), arrayIndex);
					Template.AddData("APPIMPCON", String.valueOf(appCurTmp.NoConteggio), arrayIndex);
					Template.AddData("APPLETTAUT", String.valueOf(appCurTmp.LetturaAutomatica), arrayIndex);
					Template.AddData("APPINC", utility.ConvertDouble(appCurTmp.Incasso()), arrayIndex);
					Template.AddData("APPINCT", utility.ConvertDouble(appCurTmp.IncassoConScarto), arrayIndex);
					Template.AddData("APPUTILE", utility.ConvertDouble(appCurTmp.Utile), arrayIndex);
					Template.AddData("APPTOTE", utility.ConvertDouble(appCurTmp.TotEntrate), arrayIndex);
					Template.AddData("APPTOTU", utility.ConvertDouble(appCurTmp.TotUscite), arrayIndex);
					Template.AddData("APPSCARTO", utility.ConvertDouble(appCurTmp.Scarto), arrayIndex);
					Template.AddData("APPTPSCARTO", String.valueOf(appCurTmp.causaleScarto), arrayIndex);
					Template.AddData("APPBONUS", utility.ConvertDouble(appCurTmp.Bonus), arrayIndex);
					Template.AddData("APPPREU", utility.ConvertDouble(appCurTmp.Tasse), arrayIndex);
					Template.AddData("APPAAMS", utility.ConvertDouble(appCurTmp.AAMS), arrayIndex);
					Template.AddData("APPRETE", utility.ConvertDouble(appCurTmp.rete), arrayIndex);
					Template.AddData("APPTAXA", utility.ConvertDouble(appCurTmp.Tasse + appCurTmp.AAMS + appCurTmp.rete), arrayIndex);
					Template.AddData("APPCASTE", utility.ConvertDouble(appCurTmp.CassettoTeorico()), arrayIndex);
					Template.AddData("APPPEREFVI", utility.ConvertDouble(appCurTmp.PercentualeVincita()), arrayIndex);
					Template.AddData("APPDISC", utility.ConvertDouble(appCurTmp.DisplayCassetto), arrayIndex);
					Template.AddData("APPDISH", utility.ConvertDouble(appCurTmp.DisplaySaldoHopper), arrayIndex);
					Template.AddData("APPTOTSOC", utility.ConvertDouble(appCurTmp.StampaParteSocieta(true)), arrayIndex);
					Template.AddData("APPTOTLOC", utility.ConvertDouble(appCurTmp.ParteLocale()), arrayIndex);
					Template.AddData("APPTOTESA", utility.ConvertDouble(appCurTmp.QuotaEsattore()), arrayIndex);
					Template.AddData("APPACCP", utility.ConvertDouble(appCurTmp.Acconti.Totale("P", 0)), arrayIndex);
					Template.AddData("APPACCU", utility.ConvertDouble(appCurTmp.Acconti.Totale("U", 0)), arrayIndex);
					Template.AddData("APPACCN", utility.ConvertDouble(appCurTmp.Acconti.Totale("N", 0)), arrayIndex);
					Template.AddData("APPHOPSAG",utility.ConvertDouble(appCurTmp.HopperSaldoCorrente()), arrayIndex);
					Template.AddData("APPHOPSAS",utility.ConvertDouble(appCurTmp.HopperSaldoSoc), arrayIndex);
					Template.AddData("APPHOPSAL",utility.ConvertDouble(appCurTmp.HopperSaldoRefillLoc), arrayIndex);
					Template.AddData("APPHOPSAGA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornato()), arrayIndex);
					Template.AddData("APPHOPSASA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornatoSoc()), arrayIndex);
					Template.AddData("APPHOPSALA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornatoLoc()), arrayIndex);
					Template.AddData("APPHOPREFT",utility.ConvertDouble(appCurTmp.RefillTotale()), arrayIndex);
					Template.AddData("APPHOPREFS",utility.ConvertDouble(appCurTmp.RefillSocieta), arrayIndex);
					Template.AddData("APPHOPREFL",utility.ConvertDouble(appCurTmp.RefillLocale), arrayIndex);
					Template.AddData("APPHOPREFR",utility.ConvertDouble(appCurTmp.RefillPagati), arrayIndex);
					Template.AddData("APPHOPCON",utility.ConvertDouble(appCurTmp.HopperContato), arrayIndex);
					Template.AddData("APPHOPCHI",utility.ConvertDouble(appCurTmp.HopperChiuso), arrayIndex);
			
					double incassa = 0;
					double totE =0;
					double totI =0;
					totE = appCurTmp.TotEntrate;
					totI = appCurTmp.TotUscite;
					double rete = appCurTmp.rete;
					double posto = 0;
					double posto1 = 0;
					
					posto = appCurTmp.ParteLocale();
					posto1 = appCurTmp.ParteSocieta();				
					incassa = appCurTmp.Incasso();
				
					// Adds one sub-row per counter, indexed contaT minus 1. Each amount is a
					// reading multiplied by Prezzo. With cnOld 1000, cnNew 1250 and Prezzo 0.10,
					// the old and new values are 100.00 and 125.00, and the partial value is
					// Parziale() times Prezzo. The last argument is a label made from the counter
					// name.
					for (int contaT = 1; contaT <= appCurTmp.TipoIncassoNumContatori(); contaT++) {
						ClsContatore contCur1 = appCurTmp.Contatori.Item("C" + contaT);
						
						String tmpCnOld = utility.ConvertDouble(contCur1.cnOld * contCur1.Prezzo);
						String tmpCnNew = utility.ConvertDouble(contCur1.cnNew * contCur1.Prezzo);
						String tmpCnDiff = utility.ConvertDouble((contCur1.Parziale() * contCur1.Prezzo));
						
						Template.AddData("CONINAME", appCurTmp.TipoIncassoNomeContatore(contaT), arrayIndex, contaT-1);
			            Template.AddData("CONIOLD", tmpCnOld, arrayIndex, contaT-1, appCurTmp.TipoIncassoNomeContatore(contaT) + " Precedente");
			            Template.AddData("CONINEW", tmpCnNew, arrayIndex, contaT-1, appCurTmp.TipoIncassoNomeContatore(contaT) + " Nuovo");
			            Template.AddData("CONIPAR", tmpCnDiff, arrayIndex, contaT-1, appCurTmp.TipoIncassoNomeContatore(contaT) + " Parziale");
			            // Valore() is turned into a double before formatting, like the other
			            // amounts.
			            Template.AddData("CONIVAL", utility.ConvertDouble(contCur1.Valore().doubleValue()), arrayIndex, contaT-1, appCurTmp.TipoIncassoNomeContatore(contaT) + " PREC");
					}
					
					Template.AddData("CHASAI", utility.ConvertDouble(appCurTmp.Change.Totale("")), arrayIndex);
					Template.AddData("CHATOI", utility.ConvertDouble(appCurTmp.Change.Totale("I")), arrayIndex);
					Template.AddData("CHATOP", utility.ConvertDouble(appCurTmp.Change.Totale("P")), arrayIndex);
					
					// mIndex maps a position key ("I" plus n) to the key used by Item, so change
					// entries are read in position order, one sub-row each.
					for (int contaT = 1; contaT <= appCurTmp.Change.Count(); contaT++) {
						ClsChange contCur1 = appCurTmp.Change.Item(appCurTmp.Change.mIndex.get("I" + contaT));
						Template.AddData("CHADIM", utility.ConvertDouble(contCur1.Importo), arrayIndex, contaT-1);
						Template.AddData("CHADTA", contCur1.Taglio, arrayIndex, contaT-1);
						Template.AddData("CHADTP", contCur1.TipoText(), arrayIndex, contaT-1);
					}
					
					/**** SPESA *****/
		            if (appCurTmp.Comma == ndEnumCls.nolCommaEnum.nolComma6) {
		            	Template.AddData("APPONERE", utility.bigDecimal2String(appCurTmp.getOnere()) , arrayIndex);
		            	Template.AddData("APPSPESA", utility.bigDecimal2String(appCurTmp.getSpesa()), arrayIndex);
		            	Template.AddData("APPTOTONESPE", utility.bigDecimal2String(appCurTmp.totaleOnereConSpesa()), arrayIndex);		            
		            }
					arrayIndex++;
				}
			}
	
			// Venue totals are added without a row index and are limited by tmpIdsoc and tmpIdcn;
			// a value of 0 in either means no limit.
			Template.AddData("TOTDATAINC", UtilityGateway.FormattaDataDaFile(_obj.DataIncasso, "dd/MM/yyyy kk:mm"));
		    Template.AddData("TOTENT", utility.ConvertDouble(_obj.TotaleEntrate(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTUSC", utility.ConvertDouble(_obj.TotaleUscite(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTINC", utility.ConvertDouble(_obj.TotaleLordo(tmpIdsoc, tmpIdcn)));
	        Template.AddData("TOTENT", utility.ConvertDouble(_obj.TotaleEntrate(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTSCARTI", utility.ConvertDouble(_obj.TotaleScarti(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTUTILE", utility.ConvertDouble(_obj.TotaleUtile(tmpIdsoc, tmpIdcn)));			
			Template.AddData("TOTSCONTI", utility.ConvertDouble(_obj.Sconti.Totale("", tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTNUMAPPC6", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "NSL")));
			Template.AddData("TOTNUMAPPVLT", String.valueOf(_obj.Apparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "VLT")));
			Template.AddData("TOTNUMAPPC7", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "C7")));
			Template.AddData("TOTNUMAPPCHA", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "CHA")));
			Template.AddData("TOTAPPINC", String.valueOf(tmpApparecchi.IncassatiCount()));	
			Template.AddData("TOTAPPINCSOS", String.valueOf(tmpApparecchi.IncassatiSospesiCount()));
			Template.AddData("TOTPREU", utility.ConvertDouble(_obj.TotalePREU(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTAAMS", utility.ConvertDouble(_obj.TotaleAAMS(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTRETE", utility.ConvertDouble(_obj.TotaleRete(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTTAX", utility.ConvertDouble(_obj.TotaleTassePure(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTONERI", utility.ConvertDouble(_obj.TotaleTasse(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTPTLOCALE", utility.ConvertDouble(_obj.IncassoLocale(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTPTLOCALEN", utility.ConvertDouble(_obj.IncassoLocaleEffettivo(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTPTSOCIETA", utility.ConvertDouble(_obj.StampaIncassoSocieta(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTPTGESTORE", utility.ConvertDouble(_obj.IncassoSocieta(tmpIdsoc, tmpIdcn) + _obj.TotaleTasse(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTINCC6L", utility.ConvertDouble(_obj.IncassoLocaleC6(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTINCC6S", utility.ConvertDouble(_obj.IncassoSocietaC6(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTINCALTRIL", utility.ConvertDouble(_obj.IncassoLocaleNonC6(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTINCALTRIS", utility.ConvertDouble(_obj.IncassoSocietaNonC6(tmpIdsoc, tmpIdcn)));
			// The net transfer is the I-type total minus the fixed transfer fee; for example,
			// 500.00 minus 2.00 gives 498.00.
			Template.AddData("TOTBONIFICO", utility.ConvertDouble(_obj.Sospesi.Totale("I", tmpIdsoc, "", "")));
			Template.AddData("TOTBONIFICON", utility.ConvertDouble(_obj.Sospesi.Totale("I", tmpIdsoc, "", "") - _obj.speseBonifico()));
			Template.AddData("TOTBONIFICOSP", utility.ConvertDouble(_obj.speseBonifico()));
			Template.AddData("TOTBONIFICONT", _obj.speseBonificoMessaggio());
			Template.AddData("TOTBONSP", utility.ConvertDouble(_obj.speseBonifico()));
			Template.AddData("TOTBONCONT", _obj.speseBonificoMessaggio());
			Template.AddData("TOTBONATT", utility.ConvertDouble(_obj.Sospesi.Totale("B", tmpIdsoc, "", "")));
			Template.AddData("TOTESATTORE", utility.ConvertDouble(_obj.IncassoEsattore(tmpIdsoc, tmpIdcn)));
			// Here the balance is taken with 0 and 0, so it covers every society and
			// concessionaire whatever the filters are.
			Template.AddData("TOTACCSALAPP", utility.ConvertDouble(_obj.SaldoAcconti(0, 0)));
			Template.AddData("TOTACCSALGEN", utility.ConvertDouble(_obj.SaldoAccontiLocale(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTACCPREGEN", utility.ConvertDouble(_obj.Acconti.Totale("P", tmpIdsoc)));
			Template.AddData("TOTACCNEWGEN", utility.ConvertDouble(_obj.Acconti.Totale("N", tmpIdsoc)));
			Template.AddData("TOTACCUTIGEN", utility.ConvertDouble(_obj.Acconti.Totale("U", tmpIdsoc)));
			// The net figure is the venue's unfiltered share minus its L-type sospesi amount.
			Template.AddData("LDSNET", utility.ConvertDouble(_obj.IncassoLocale(0, 0) - _obj.Sospesi.Totale("L", 0, "","")));
			// These fields are added only when leggeStabilita is present. For example, with
			// residuo() 300.00, versatoTotale 400.00 and an L-type amount of 100.00 in this pass,
			// the total paid is 500.00 and the remainder is 200.00.
			if (_obj.leggeStabilita != null) {
				Template.AddData("LDSDEB", utility.ConvertDouble(_obj.leggeStabilita.debitoTotale));
				Template.AddData("LDSVERP", utility.ConvertDouble(_obj.leggeStabilita.versatoTotale));
				Template.AddData("LDSVERA", utility.ConvertDouble(_obj.Sospesi.Totale("L", 0, "","")));
				Template.AddData("LDSVERT", utility.ConvertDouble(_obj.Sospesi.Totale("L", 0, "","") + _obj.leggeStabilita.versatoTotale));
				Template.AddData("LDSRESI", utility.ConvertDouble(_obj.leggeStabilita.residuo() - _obj.Sospesi.Totale("L", 0, "","")));
				Template.AddData("LDSMDR", _obj.leggeStabilita.modoRecupero());
			}
			Template.AddData("TOTACCPREAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("P")));
			Template.AddData("TOTACCNEWAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("N")));
			Template.AddData("TOTACCUTIAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("U")));	
			Template.AddData("TOTACCLOC", utility.ConvertDouble(_obj.SaldoAccontiCompleto(0, 0)));
			Template.AddData("TOTSOSLOC", utility.ConvertDouble(_obj.Sospesi.Totale("P", tmpIdsoc, "", "")));
			Template.AddData("TOTSOSATT", utility.ConvertDouble(_obj.Sospesi.Saldo(tmpIdsoc, "", "")));
			Template.AddData("TOTSOSNEW", utility.ConvertDouble(_obj.Sospesi.Totale("N", tmpIdsoc, "", "") + _obj.Sospesi.Totale("S", tmpIdsoc, "","")));
			Template.AddData("TOTRIE", utility.ConvertDouble(_obj.Sospesi.Totale("R", tmpIdsoc, "", "")));
			
			// Adds keys numbered 1 to 3, passing the number as the third argument of Totale and
			// Saldo. The first key is built from the int directly and the second through
			// String.valueOf, which gives the same text.
			for (int si = 1; si <= 3; si++) {
				Template.AddData("SOSDTL" + si, utility.ConvertDouble(_obj.Sospesi.Totale("S", tmpIdsoc, String.valueOf(si), "")));
				Template.AddData("SOPDTL" + String.valueOf(si), utility.ConvertDouble(_obj.Sospesi.Totale("P", tmpIdsoc, String.valueOf(si), "")));
				Template.AddData("RIEDTL" + si, utility.ConvertDouble(_obj.Sospesi.Totale("R", tmpIdsoc, String.valueOf(si), "")));
				Template.AddData("TOTSOSATT" + si,  utility.ConvertDouble(_obj.Sospesi.Saldo(tmpIdsoc, String.valueOf(si), "")));
			}
			Template.AddData("TOTREFS", utility.ConvertDouble(_obj.TotaleRefillSocieta(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTREFL", utility.ConvertDouble(_obj.TotaleRefillLocale(tmpIdsoc, tmpIdcn)));
			
			Template.AddData("TOTCHAI", utility.ConvertDouble(_obj.TotaleChangeIntrodotto(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTCHAP", utility.ConvertDouble(_obj.TotaleChangeRitirato(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTCHASA", utility.ConvertDouble(_obj.totaleChangeSaldoAttuale(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTCHASP", utility.ConvertDouble(_obj.totaleChangeSaldoPrecedente(tmpIdsoc, tmpIdcn)));
			Template.AddData("TOTBONUS", utility.ConvertDouble(_obj.TotaleBonus(tmpIdsoc, tmpIdcn)));
			Template.AddData("TXTBONIFICO", _obj.MsgAntiriciclaggio());
			
			// The venue charge and expense totals come from the venue as BigDecimal values and are
			// formatted without conversion.
			BigDecimal tOnere = _obj.totaleOnere();
        	Template.AddData("LOCONERE", utility.bigDecimal2String(tOnere) );
        	BigDecimal tSpesa = _obj.totaleSpesa();
        	Template.AddData("LOCSPESA", utility.bigDecimal2String(tSpesa));        		
        	        	
        	BigDecimal tutteSpeseBO = _obj.totaleOnereConSpesa();
        	Template.AddData("LOCTOTONESPE", utility.bigDecimal2String(tutteSpeseBO));
        													
        	// new BigDecimal(double) keeps the exact binary value of the fee, so the sums below
        	// are rounded to 2 decimals with HALF_EVEN at the end.
        	BigDecimal spesaFissaBonifico = new BigDecimal(_obj.speseBonifico());
        	
        	// Management costs are the unfiltered network total plus the transfer fee plus charges
        	// and expenses. For example, 10.00 plus 1.50 plus 3.25 gives 14.75.
        	BigDecimal tutteSpeseGes = (new BigDecimal(_obj.TotaleRete(0,0))).add(spesaFissaBonifico).add(tutteSpeseBO);
        	tutteSpeseGes = tutteSpeseGes.setScale(2, RoundingMode.HALF_EVEN);
        	Template.AddData("LOCTOTGESONE", utility.bigDecimal2String(tutteSpeseGes));

        	// Net profit is the unfiltered profit minus the same fee and charges; for example,
        	// 100.00 minus 1.50 minus 3.25 gives 95.25.
        	BigDecimal utileNetto = (new BigDecimal(_obj.TotaleUtile(0,0))).subtract(spesaFissaBonifico).subtract(tutteSpeseBO);
        	utileNetto = utileNetto.setScale(2, RoundingMode.HALF_EVEN);
        	Template.AddData("LOCTOTUTIONE", utility.bigDecimal2String(utileNetto));
            
        	// LOCPIANBON joins the plan amount and frequency as amount, then " E / ", then days,
        	// then " gg".
        	Template.AddData("LOCPBONIMP", utility.bigDecimal2String( _obj.importoPianoBonifico));
        	Template.AddData("LOCPBONFREQ", _obj.frequenzaPianoBonifico + " gg");
        	Template.AddData("LOCPIANBON", utility.bigDecimal2String( _obj.importoPianoBonifico) +" E / " + _obj.frequenzaPianoBonifico + " gg");
        	Template.AddData("LOCPBONCON", utility.bigDecimal2String(_obj.totaleConguaglio()));
        	Template.AddData("LOCPBONTOT", utility.bigDecimal2String(_obj.totalePianoBonifico));
			
	// This second CreatePrint in the method runs once all venue data is in.
	Template.CreatePrint(context, PrinterName);
	} 

	/**
	 * Fills one venue's row for the multi-venue printout, with its machines as sub-rows of the
	 * same row index. Unlike CreateStampa_Incassi, it does not clear the template or add the
	 * header.
	 */
	private void CreateTemplateIncGen(ClsLocale _obj, int _arrayIndex){
		long tmpIdsoc = 0;
		// The society heading is added without a row index, so each venue handled overwrites it
		// with the same values.
		if (IdSocieta != 0) {
 			ClsSocieta soc = Costanti.societa.Item(IdSocieta);
 			Template.AddData("SOCNAME", soc.nome);
 			Template.AddData("SOCIND", soc.indirizzo);
 			Template.AddData("SOCLOCA",  soc.localita);
 			Template.AddData("SOCPI",  soc.PI);
 			tmpIdsoc = IdSocieta;
 		} 
		// tmpIdcn stays 0, meaning no limit on the totals, unless the concessionaire exists in
		// mConcessionari under "C" plus the id. The machine filter below uses IdConcessionario
		// directly instead.
		long tmpIdcn = 0;
		if (IdConcessionario != 0 && (ClsConcessionario) Costanti.Concessionari.mConcessionari.get("C" + IdConcessionario) != null) {		
		 	tmpIdcn = IdConcessionario;
		}
    	
    	Template.AddData("BLOC", _obj.GetBarCode(), _arrayIndex);
    	Template.AddData("LOCNAME", _obj.Nome, _arrayIndex);
    	Template.AddData("LOCDEN", _obj.Denominazione, _arrayIndex);
    	Template.AddData("LOCIND", _obj.Indirizzo, _arrayIndex);
    	Template.AddData("LOCLOC", _obj.Localita, _arrayIndex);
    	Template.AddData("LOCINDF", _obj.IndirizzoFiscale, _arrayIndex);
    	Template.AddData("LOCLOCF", _obj.LocalitaFiscale, _arrayIndex);
    	Template.AddData("LOCCAP", _obj.CAP, _arrayIndex);
    	Template.AddData("LOCPRO", _obj.Provincia, _arrayIndex);
    	Template.AddData("LOCPI", _obj.PI, _arrayIndex);
    	Template.AddData("LOCIBAN", _obj.IBAN, _arrayIndex);
    	Template.AddData("LOCZON", _obj.Zona, _arrayIndex);
    	Template.AddData("LOCINCGG", String.valueOf(_obj.GiorniDaUltimoIncasso()), _arrayIndex);
    	Template.AddData("LOCVESE", _obj.Vese, _arrayIndex);
    	Template.AddData("LOCEMAIL", _obj.Email, _arrayIndex);
    	Template.AddData("LOCCHIU", _obj.Chiusura, _arrayIndex);
    	Template.AddData("LOCPERCHOP", _obj.PercentualeHopper + " %", _arrayIndex);
    	Template.AddData("LOCPERCC6", _obj.PercentualeC6 + " %", _arrayIndex);
    	Template.AddData("LOCPERCALT", _obj.PercentualeAltri + " %", _arrayIndex);
    	Template.AddData("LOCPERCTP", _obj.ModoDivisioneText(), _arrayIndex);
    	Template.AddData("LOCPERCRET", _obj.PercentualeRete + " %", _arrayIndex);
    	
        //per togliere il blocco della stampa del bonifico
        if (_obj.Sospesi.Totale("I",0,"","") == 0.0 && _obj.IncassoLocale(0, 0) != 0.0) {
        	Template.AddData("LBLNOBON", "@PRN@");
        }
    	
        ClsApparecchio appCurTmp = null;
    	ColApparecchi tmpApparecchi = _obj.Apparecchi;
    	if (!Costanti.LocalSetting.accessoriIncassi(Costanti.mainContext)) {
    		tmpApparecchi = _obj.apparecchiNoAcc;	    	
    	}
    	
        // A machine is used only if its concessionaire and society match the filters (0 accepts
        // any) and its TipoIncasso is not negative. It is refreshed only after passing those
        // tests.
        for (int ii = 1; ii <= tmpApparecchi.Count(); ii++) {
			appCurTmp = new ClsApparecchio();
			appCurTmp = tmpApparecchi.Item("A" + ii);
			if ((appCurTmp.IdConcessionario == IdConcessionario || IdConcessionario == 0) && 						//check dell'id concessionario passato
				(appCurTmp.IdSocieta == tmpIdsoc || tmpIdsoc == 0) &&				//check dell'id societa passato
				(appCurTmp.TipoIncasso > -1)			) {	
				appCurTmp.Refresh();
				// The sub-row index is the machine's position minus 1, not a packed counter. If A2
				// fails the filter, the accepted machines use sub-rows 0 and 2.
				Template.AddData("APPETICHE", appCurTmp.Etichetta(), _arrayIndex, ii-1);

				
			Template.AddData("APPENOME", appCurTmp.Nome, _arrayIndex, ii-1);
			Template.AddData("APPECODE", appCurTmp.codiceApparecchio(), _arrayIndex, ii-1);
			Template.AddData("APPDTINS", utility.ConvertDataFromFile(appCurTmp.DataInstallazione), _arrayIndex, ii-1);
			Template.AddData("APPDTUINC", utility.ConvertDataFromFile(appCurTmp.DataUltimoIncasso), _arrayIndex, ii-1);
			Template.AddData("APPDTLET", utility.ConvertDataFromFile(appCurTmp.DataLetturaConcessionario), _arrayIndex, ii-1);
			Template.AddData("APPIDE", appCurTmp.Identificativo, _arrayIndex, ii-1);
			Template.AddData("APPCAT", appCurTmp.Categoria, _arrayIndex, ii-1);
			Template.AddData("APPCOMMA", appCurTmp.CommaText(), _arrayIndex, ii-1);
			Template.AddData("APPTIPOINC", appCurTmp.TipoIncassoText(), _arrayIndex, ii-1);
			Template.AddData("APPENOME", appCurTmp.Nome, _arrayIndex, ii-1);
			Template.AddData("APPSOC", Costanti.societa.Item(appCurTmp.IdSocieta).nome, _arrayIndex, ii-1);
			Template.AddData("APPASSO", Costanti.associati.Item(String.valueOf(appCurTmp.idAssociato)).nomeAssociato, _arrayIndex, ii-1);
			Template.AddData("APPCONCEN", Costanti.Concessionari.GetConcessionarioById(String.valueOf(appCurTmp.IdConcessionario)).nomeConcessionario, _arrayIndex, ii-1);
			Template.AddData("APPCONCEM", Costanti.Concessionari.GetConcessionarioById(String.valueOf(appCurTmp.IdConcessionario)).idConcessionario, _arrayIndex, ii-1);
			Template.AddData("APPPERTAX", appCurTmp.PercTassePreu + " %", _arrayIndex, ii-1);
			Template.AddData("APPPERAAM", appCurTmp.PerTasseAAMS + " %", _arrayIndex, ii-1);
			Template.AddData("APPPERVIN", appCurTmp.PercDivisioneText() + " %", _arrayIndex, ii-1);
			Template.AddData("APPRETEINF", appCurTmp.PercHopper + " %", _arrayIndex, ii-1);
			Template.AddData("APPDTINC", utility.ConvertDataFromFile(appCurTmp.DataIncasso), _arrayIndex, ii-1);
			Template.AddData("APPGGINC", appCurTmp.GiorniDaUltimoIncasso(), _arrayIndex, ii-1);
			Template.AddData("APPPROINC", String.valueOf(appCurTmp.progressivo), _arrayIndex, ii-1);
			Template.AddData("APPIMPCON", String.valueOf(appCurTmp.NoConteggio), _arrayIndex, ii-1);
			Template.AddData("APPLETTAUT", String.valueOf(appCurTmp.LetturaAutomatica), _arrayIndex, ii-1);
			Template.AddData("APPINC", utility.ConvertDouble(appCurTmp.Incasso()), _arrayIndex, ii-1);
			Template.AddData("APPINCT", utility.ConvertDouble(appCurTmp.IncassoConScarto), _arrayIndex, ii-1);
			Template.AddData("APPUTILE", utility.ConvertDouble(appCurTmp.Utile), _arrayIndex, ii-1);
			Template.AddData("APPTOTE", utility.ConvertDouble(appCurTmp.TotEntrate), _arrayIndex, ii-1);
			Template.AddData("APPTOTU", utility.ConvertDouble(appCurTmp.TotUscite), _arrayIndex, ii-1);
			Template.AddData("APPSCARTO", utility.ConvertDouble(appCurTmp.Scarto), _arrayIndex, ii-1);
			Template.AddData("APPTPSCARTO", String.valueOf(appCurTmp.causaleScarto), _arrayIndex, ii-1);
			Template.AddData("APPBONUS", utility.ConvertDouble(appCurTmp.Bonus), _arrayIndex, ii-1);
			Template.AddData("APPPREU", utility.ConvertDouble(appCurTmp.Tasse), _arrayIndex, ii-1);
			Template.AddData("APPAAMS", utility.ConvertDouble(appCurTmp.AAMS), _arrayIndex, ii-1);
			Template.AddData("APPRETE", utility.ConvertDouble(appCurTmp.rete), _arrayIndex, ii-1);
			Template.AddData("APPTAXA", utility.ConvertDouble(appCurTmp.Tasse + appCurTmp.AAMS + appCurTmp.rete), _arrayIndex, ii-1);
			Template.AddData("APPCASTE", utility.ConvertDouble(appCurTmp.CassettoTeorico()), _arrayIndex, ii-1);
			Template.AddData("APPPEREFVI", utility.ConvertDouble(appCurTmp.PercentualeVincita()), _arrayIndex, ii-1);
			Template.AddData("APPDISC", utility.ConvertDouble(appCurTmp.DisplayCassetto), _arrayIndex, ii-1);
			Template.AddData("APPDISH", utility.ConvertDouble(appCurTmp.DisplaySaldoHopper), _arrayIndex, ii-1);
			Template.AddData("APPTOTSOC", utility.ConvertDouble(appCurTmp.ParteSocieta()), _arrayIndex, ii-1);
			Template.AddData("APPTOTLOC", utility.ConvertDouble(appCurTmp.ParteLocale()), _arrayIndex, ii-1);
			Template.AddData("APPTOTESA", utility.ConvertDouble(appCurTmp.QuotaEsattore()), _arrayIndex, ii-1);
			Template.AddData("APPACCP", utility.ConvertDouble(appCurTmp.Acconti.Totale("P", 0)),_arrayIndex, ii-1);
			Template.AddData("APPACCU", utility.ConvertDouble(appCurTmp.Acconti.Totale("U", 0)),_arrayIndex, ii-1);
			Template.AddData("APPACCN", utility.ConvertDouble(appCurTmp.Acconti.Totale("N", 0)),_arrayIndex, ii-1);
			Template.AddData("APPHOPSAG",utility.ConvertDouble(appCurTmp.HopperSaldoCorrente()), _arrayIndex, ii-1);
			Template.AddData("APPHOPSAS",utility.ConvertDouble(appCurTmp.HopperSaldoSoc), _arrayIndex, ii-1);
			Template.AddData("APPHOPSAL",utility.ConvertDouble(appCurTmp.HopperSaldoRefillLoc), _arrayIndex, ii-1);
			Template.AddData("APPHOPSAGA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornato()), _arrayIndex, ii-1);
			Template.AddData("APPHOPSASA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornatoSoc()), _arrayIndex, ii-1);
			Template.AddData("APPHOPSALA",utility.ConvertDouble(appCurTmp.HopperSaldoAggiornatoLoc()), _arrayIndex, ii-1);
			Template.AddData("APPHOPREFT",utility.ConvertDouble(appCurTmp.RefillTotale()), _arrayIndex, ii-1);
			Template.AddData("APPHOPREFS",utility.ConvertDouble(appCurTmp.RefillSocieta), _arrayIndex, ii-1);
			Template.AddData("APPHOPREFL",utility.ConvertDouble(appCurTmp.RefillLocale), _arrayIndex, ii-1);
			Template.AddData("APPHOPCON",utility.ConvertDouble(appCurTmp.HopperContato), _arrayIndex, ii-1);
			Template.AddData("APPHOPCHI",utility.ConvertDouble(appCurTmp.HopperChiuso), _arrayIndex, ii-1);
							
			Template.AddData("CHASAI", utility.ConvertDouble(appCurTmp.Change.Totale("")), _arrayIndex, ii-1);
			Template.AddData("CHATOI", utility.ConvertDouble(appCurTmp.Change.Totale("I")), _arrayIndex, ii-1);
			Template.AddData("CHATOP", utility.ConvertDouble(appCurTmp.Change.Totale("P")), _arrayIndex, ii-1);
			}
		}
        
    	// Totals for this venue go into its row and are limited by tmpIdsoc and tmpIdcn.
    	Template.AddData("TOTDATAINC", UtilityGateway.FormattaDataDaFile(_obj.DataIncasso, "dd/MM/yyyy kk:mm"), _arrayIndex);
    	Template.AddData("TOTENT", utility.ConvertDouble(_obj.TotaleEntrate(tmpIdsoc, tmpIdcn)), _arrayIndex);
    	Template.AddData("TOTUSC", utility.ConvertDouble(_obj.TotaleUscite(tmpIdsoc, tmpIdcn)), _arrayIndex);
    	Template.AddData("TOTINC", utility.ConvertDouble(_obj.TotaleLordo(tmpIdsoc, tmpIdcn)), _arrayIndex);
    	Template.AddData("TOTENT", utility.ConvertDouble(_obj.TotaleEntrate(tmpIdsoc, tmpIdcn)), _arrayIndex);
    	Template.AddData("TOTSCARTI", utility.ConvertDouble(_obj.TotaleScarti(tmpIdsoc, tmpIdcn)), _arrayIndex);
    	Template.AddData("TOTUTILE", utility.ConvertDouble(_obj.TotaleUtile(tmpIdsoc, tmpIdcn)), _arrayIndex);			
    	Template.AddData("TOTSCONTI", utility.ConvertDouble(_obj.Sconti.Totale("", tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTNUMAPPC6", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "NSL")), _arrayIndex);
		Template.AddData("TOTNUMAPPVLT", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "VLT")), _arrayIndex);
		Template.AddData("TOTNUMAPPC7", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "C7")), _arrayIndex);
		Template.AddData("TOTNUMAPPCHA", String.valueOf(tmpApparecchi.CountSpecial(tmpIdsoc, tmpIdcn, "CHA")), _arrayIndex);
		Template.AddData("TOTAPPINC", String.valueOf(tmpApparecchi.IncassatiCount()), _arrayIndex);	
		Template.AddData("TOTAPPINCSOS", String.valueOf(tmpApparecchi.IncassatiSospesiCount()), _arrayIndex);
		Template.AddData("TOTPREU", utility.ConvertDouble(_obj.TotalePREU(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTAAMS", utility.ConvertDouble(_obj.TotaleAAMS(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTRETE", utility.ConvertDouble(_obj.TotaleRete(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTTAX", utility.ConvertDouble(_obj.TotaleTassePure(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTONERI", utility.ConvertDouble(_obj.TotaleTasse(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTPTLOCALE", utility.ConvertDouble(_obj.IncassoLocale(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTPTLOCALEN", utility.ConvertDouble(_obj.IncassoLocaleEffettivo(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTPTSOCIETA", utility.ConvertDouble(_obj.IncassoSocieta(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTPTGESTORE", utility.ConvertDouble(_obj.IncassoSocieta(tmpIdsoc, tmpIdcn) + _obj.TotaleTasse(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTINCC6L", utility.ConvertDouble(_obj.IncassoLocaleC6(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTINCC6S", utility.ConvertDouble(_obj.IncassoSocietaC6(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTINCALTRIL", utility.ConvertDouble(_obj.IncassoLocaleNonC6(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTINCALTRIS", utility.ConvertDouble(_obj.IncassoSocietaNonC6(tmpIdsoc, tmpIdcn)), _arrayIndex);
		// These six transfer fields are added without a row index, unlike those around them.
		Template.AddData("TOTBONIFICO", utility.ConvertDouble(_obj.Sospesi.Totale("I", tmpIdsoc, "", "")));
		Template.AddData("TOTBONIFICON", utility.ConvertDouble(_obj.Sospesi.Totale("I", tmpIdsoc, "", "") - _obj.speseBonifico()));
		Template.AddData("TOTBONIFICOSP", utility.ConvertDouble(_obj.speseBonifico()));
		Template.AddData("TOTBONIFICONT", _obj.speseBonificoMessaggio());
		Template.AddData("TOTBONSP", utility.ConvertDouble(_obj.speseBonifico()));
		Template.AddData("TOTBONCONT", _obj.speseBonificoMessaggio());
		Template.AddData("TOTBONATT", utility.ConvertDouble(_obj.Sospesi.Totale("B", tmpIdsoc, "", ""))	, _arrayIndex);
		Template.AddData("TOTESATTORE", utility.ConvertDouble(_obj.IncassoEsattore(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTACCSALGEN", utility.ConvertDouble(_obj.SaldoAccontiLocale(tmpIdsoc, tmpIdcn)), _arrayIndex);
		Template.AddData("TOTACCPREGEN", utility.ConvertDouble(_obj.Acconti.Totale("P", tmpIdsoc)), _arrayIndex);
		Template.AddData("TOTACCNEWGEN", utility.ConvertDouble(_obj.Acconti.Totale("N", tmpIdsoc)), _arrayIndex);
		Template.AddData("TOTACCUTIGEN", utility.ConvertDouble(_obj.Acconti.Totale("U", tmpIdsoc)), _arrayIndex);
		Template.AddData("TOTACCPREAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("P")), _arrayIndex);
		Template.AddData("TOTACCNEWAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("N")), _arrayIndex);
		Template.AddData("TOTACCUTIAPP", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("U")), _arrayIndex);	
		// TOTACCLOC is the machines' advance total for an empty type plus the venue's advance
		// total for an empty type under the society filter.
		Template.AddData("TOTACCLOC", utility.ConvertDouble(tmpApparecchi.TotaleAcconti("") + _obj.Acconti.Totale("", tmpIdsoc)), _arrayIndex);
		Template.AddData("TOTSOSLOC", utility.ConvertDouble(_obj.Sospesi.Totale("P", tmpIdsoc, "", "")), _arrayIndex);
		Template.AddData("TOTSOSATT", utility.ConvertDouble(_obj.Sospesi.Saldo(tmpIdsoc, "", "")),_arrayIndex);
		Template.AddData("TOTSOSNEW", utility.ConvertDouble(_obj.Sospesi.Totale("N", tmpIdsoc, "", "")), _arrayIndex);
		Template.AddData("TOTRIE", utility.ConvertDouble(_obj.Sospesi.Totale("R", tmpIdsoc, "", "")), _arrayIndex);
		
		for (int si = 1; si <= 3; si++) {
			Template.AddData("SOSDTL" + si, utility.ConvertDouble(_obj.Sospesi.Totale("N", tmpIdsoc, "", "")), _arrayIndex);
			Template.AddData("SOPDTL" + si, utility.ConvertDouble(_obj.Sospesi.Totale("P", tmpIdsoc, "", "")), _arrayIndex);
			Template.AddData("RIEDTL" + si, utility.ConvertDouble(_obj.Sospesi.Totale("R", tmpIdsoc, "", "")), _arrayIndex);
		}
    }
	
	/**
	 * Returns true when the machine has no category, whatever the filter list holds. Otherwise it
	 * returns true only if some entry in filterItems equals the category without regard to case.
	 * For example, "VLT" matches "vlt", and an empty list accepts only machines without a
	 * category.
	 */
	private boolean checkCategoria(ClsApparecchio po) {		
		if (null == po.Categoria || po.Categoria.equals(""))
			return true;
		else {
			for(int i = 0; i < filterItems.size(); i++){
				String categoria = filterItems.get(i);
				if(po.Categoria.equalsIgnoreCase(categoria)){
				    return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Adds the society heading when idsocieta is not 0 and the concessionaire heading when that id
	 * is not 0 and found. It then calls CreateStampa_Generale, which adds the header values and
	 * prints.
	 */
	private void createTemplateGenerico(long idsocieta, long idconcessionario) {
		if (idsocieta != 0) {
 			ClsSocieta soc = Costanti.societa.Item(idsocieta);
 			Template.AddData("SOCNAME", soc.nome);
 			Template.AddData("SOCIND", soc.indirizzo);
 			Template.AddData("SOCLOCA",  soc.localita);
 			Template.AddData("SOCPI",  soc.PI);
 		} 
		
		if (idconcessionario != 0) {	
			 	ClsConcessionario cn = Costanti.Concessionari.getConcessionario(String.valueOf(idconcessionario));
			 	if (cn != null) {
			 		Template.AddData("CONCNAME", cn.nomeConcessionario);
			 		Template.AddData("CONCMAC", cn.GetMacro());		
			 		Template.AddData("CONCIND", cn.indirizzo);
			 		Template.AddData("CONCGIG", cn.CIG);
			 		Template.AddData("CONCPI", cn.PI);
			 	}
		}
				
		CreateStampa_Generale();
	}
}
