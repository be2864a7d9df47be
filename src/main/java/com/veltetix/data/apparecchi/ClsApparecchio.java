/*
 * Holds the state of one machine's collection and computes its accounting from it: counter
 * readings become takings, taxes, a fee (rete), profit, the split between company and venue, and
 * an extra charge (spesa plus onere). Refresh is the core. It zeroes the derived totals, reads the
 * counters in the way TipoIncasso selects, and derives mVarIncasso, Cassetto, Tasse, AAMS, rete
 * and Utile. It then applies the settings-driven advance and hopper rules and finishes with
 * refreshOnere. ParteSocieta, ParteLocale, QuotaEsattore and Incasso call Refresh before reading
 * these public fields, so the fields are only current after such a call. The FromFile and Xml
 * method pairs convert the enums to and from integer codes.
 */
package com.veltetix.data.apparecchi;

import android.content.Context;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.data.ClsLettura;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

public class ClsApparecchio {
    /**
     * Divisor that refreshOnere uses to turn a percentage into an amount. A quotient by 100.00
     * always terminates, so divide without a rounding mode cannot throw here.
     */
    private static final BigDecimal DECIMAL_100               = new BigDecimal("100.00");
    /**
     * Codes for tipoSpesa. refreshOnere treats 1 and 5, 2 and 6, and 3 and 7 the same way; any
     * other nonzero code gives a zero spesa.
     */
    private static final int TIPO_ONERE_GIORNALIERO           = 1;
    private static final int TIPO_ONERE_PERCTOTIN             = 2;
    private static final int TIPO_ONERE_PERCLOCALE            = 3;
    private static final int TIPO_ONERE_GIORNALIERO_ALL       = 5;
    private static final int TIPO_ONERE_PERCTOTIN_ALL         = 6;
    private static final int TIPO_ONERE_PERCLOCALE_ALL        = 7;



    /**
     * Comma 6 switches Refresh to percentage taxes and AAMS on TotEntrate, and is also the only
     * case in which refreshOnere computes a spesa.
     */
    public ndEnumCls.nolCommaEnum        Comma;
    public ndEnumCls.nolTipoEnum        Tipo;
    public byte LetturaAutomatica;
    public byte NonIncassabile;
    public int HopperChiuso;
    public int HopperContato;
    public int IdIncassoSospeso;
    public int changeVerificato;
    public long causaleScarto;
    public long IdDb;
    public long IdSocieta;
    public long IdConcessionario;
    /**
     * TotEntrate and TotUscite, and the VLT figures that follow, are outputs of Refresh and are
     * set back to zero at the start of every call.
     */
    public double         TotEntrate;
    public double         TotUscite;
    public double         VLTBet;
    public double         VLTIN;
    public double         VLTPayout;
    public double         VLTPayoutE;
    public double         VLTWin;
    public double         VLTGrossWin;
    public double         VLT_AccumuloJackpot;
    /**
     * Derived in Refresh as mVarIncasso minus (RefillSocieta - RefillLocale); Reset zeroes it.
     */
    public double         Cassetto;
    /**
     * Net takings computed by Refresh. Incasso() refreshes before returning it, and a trial
     * collection (TipoIncasso 8) forces it to zero.
     */
    public double         mVarIncasso;
    /**
     * DisplayCassetto and DisplaySaldoHopper are inputs and outputs of CalcolaRefillDaSaldo, gated
     * by the ATHOP, ATREF and ATRIM settings.
     */
    public double         DisplayCassetto;
    public double         DisplaySaldoHopper;
    /**
     * Chooses how Refresh reads the counters. The values run from -1 to 10, with labels in
     * TipoIncassoText and counter counts in TipoIncassoNumContatori.
     */
    public int TipoIncasso;
    public ndEnumCls.nolTipoReteEnum ReteTipo;
    public double ReteImportoFisso;
    public double RetePercReal;
    public ndEnumCls.nolPercentualeSulNettoEnum PercLocaleSuNetto;
    public double utileLordo;
    /**
     * Refresh clears this fee only when PercRete is above -1 or Comma is comma 6. Otherwise a
     * value already set here survives the refresh.
     */
    public double rete;
    public double PercRete;
    public double PercTassePreu;
    public double PerTasseAAMS;
    public double ReteImporto;
    public double Tasse;
    public double AAMS;
    public double PercDivisione;
    public long idApparecchio;
    /**
     * Zero means the collection has not started yet. SetOn assigns the next number, Reset sets it
     * back to zero, and StatoAttivita reports INC only when it is positive.
     */
    public long progressivo;
    /**
     * Opening hopper balances for the venue and company sides, split into base and refill parts.
     * The Hopper* methods combine them with the current RefillLocale and RefillSocieta.
     */
    public double HopperSaldoLoc;
    public double HopperSaldoSoc;
    public double HopperSaldoRefillLoc;
    public double HopperSaldoRefillSoc;
    public double RefillLocale;
    public double RefillRimborsati;
    public double RefillPagati;
    public double RefillSocieta;
    public double RientroHopper;
    public double Bonus;
    public double Utile;
    public int NoConteggio;
    /**
     * Discard amount subtracted from the takings for non-VLT categories; IncassoConScarto adds it
     * back.
     */
    public double Scarto;
    public long idAssociato;
    public double PercHopper;
    /**
     * Set by Refresh to mVarIncasso + Scarto, and only for non-VLT categories; CassettoTeorico and
     * StatoAttivita read it.
     */
    public double IncassoConScarto;

    /**
     * Advances are looked up by the keys "P", "N" and "U", which the methods below add, cap and
     * remove.
     */
    public ColRicambi        Ricambi    = new ColRicambi();
    public ColContatori ContatoriHopper = new ColContatori();
    public ColAcconti         Acconti   = new ColAcconti();


    public String Nome;
    public String DataIncasso;
    public String DataUltimoIncasso;
    public String DataInstallazione;
    public String DataLetturaConcessionario;
    public String Codice;
    public String Identificativo;
    public String NullaOsta;
    public String IdAgente;
    public String HopperId;
    public String IdScarto;
    /**
     * Looked up by the keys "C1" to "C4", plus the "FA1" and "FA2" entries that
     * addContatoriFineAnno adds and Reset removes.
     */
    public ColContatori Contatori = new ColContatori();
    public ColChange       Change = new ColChange();

    public String Categoria;


    public String dataVerificato;
    public String note;

	/**
	 * Selects the formula refreshOnere uses for spesa; zero disables it.
	 */
	private int tipoSpesa;
	/**
	 * Either an amount per day or a percentage, depending on tipoSpesa. The setter turns null into
	 * 0.00.
	 */
	private BigDecimal valoreSpesa;
	/**
	 * Cache written by ParteLocale. refreshOnere reads it for the venue-percentage spesa.
	 */
	private BigDecimal parteLocaleLorda;
	/**
	 * Set from outside through setOnere; only Reset clears it. It is added into both shares
	 * through totaleOnereConSpesa.
	 */
	private BigDecimal onere;
	/**
	 * Recomputed on each refreshOnere pass and cleared by Reset.
	 */
	private BigDecimal spesa;

    /**
     * Strings start empty so the equals("") checks elsewhere work on a new instance. Comma, Tipo,
     * ReteTipo and PercLocaleSuNetto stay null, so they must be assigned before the switch-based
     * methods run, because a switch on a null enum throws NullPointerException.
     */
    public ClsApparecchio() {
		Nome                    = "";
		Categoria               = "";
		Codice                  = "";
		Identificativo          = "";
		NullaOsta               = "";
		IdAgente                = "";
		HopperId                = "";
		IdScarto                = "";
		PercDivisione           = 0;
		DataIncasso             = "";
		DataUltimoIncasso       = "";
		DataInstallazione       = "";
		DataLetturaConcessionario = "";
		HopperChiuso            = 0;
		HopperContato           = 0;
		dataVerificato          = "";
		note                    = "";
		tipoSpesa               = 0;
		valoreSpesa             = BigDecimal.ZERO;
		parteLocaleLorda        = BigDecimal.ZERO;
		onere                   = BigDecimal.ZERO;
		spesa                   = BigDecimal.ZERO;
	}


    /**
     * Drops the leading separator from StatoAttivita, so "/INC/REF" becomes "INC/REF"; an empty
     * status stays empty.
     */
    public String StatoAttivitaApp() {
        String st = StatoAttivita();
        if (st.length()>0 && st.charAt(0)  == '/') return st.substring(1);
        else  return  st;
    }



    /**
     * True when ControllaIncasso returns a warning; as a side effect this calls Refresh.
     */
    public boolean IncassoNegativo() {
        return !ControllaIncasso().equals("");
    }

    /**
     * Refreshes first, then builds one warning covering whichever of Utile and the company share
     * is negative. With both negative the message is "Utile e Parte Societa' in negativo. Vuoi
     * resettare l'incasso?"; with neither it is an empty string.
     */
    public String ControllaIncasso() {
        Refresh();
        String messaggio = "";

        if (Utile < 0 || ParteSocieta() < 0) {
            messaggio = "";
            if (Utile < 0) messaggio += "Utile ";
            if (ParteSocieta() < 0) {
                if (!messaggio.equals("")) messaggio += "e ";
                messaggio += "Parte Societa' ";
            }
            messaggio += "in negativo. Vuoi resettare l'incasso?";
        }

        return messaggio;

    }

    public String Etichetta() {
        return Codice + " " + Nome;
    }

    /**
     * Same label as Etichetta, but the code comes from codiceApparecchio, which may be
     * Identificativo instead of Codice.
     */
    public String EtichettaGua() {
        return codiceApparecchio() + " " + Nome;
    }

    /**
     * Adds a "/" flag for each kind of pending work: takings or entered counters once a
     * progressivo exists, new or used advances, refills, and change operations for CHA machines.
     * For example, entered counters plus a refill give "/INC/REF".
     */
    public String StatoAttivita() {
        String stato = "";

        //Incassi
        if ((IncassoConScarto != 0 || contatoriInseriti() ) && progressivo > 0) stato += "/INC";

        //Acconti
        if (Acconti.Item("U").Importo != 0 || Acconti.Item("N").Importo != 0) stato += "/ACC";

        //Refills
        if (RefillLocale != 0 || RefillSocieta != 0) stato += "/REF";

        //Operazioni per changemoneete
        if (Categoria.equals("CHA") && Change.Count() > 0) stato += "/OPE";

        return stato;
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; the result is true from December through
     * February.
     */
    public boolean periodoContatoriFinali() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        return  (month==12 || month==1 || month==2);
    }

    /**
     * Adds the two year-end counters FA1 and FA2 at most once. This happens only for dedicated
     * machines, only between December and February, and only when no "FA" counter is already
     * present.
     */
    public void addContatoriFineAnno(){

        if (!(Contatori.countTipo("FA")>0)) {          //non ancora inseriti

            if (Tipo==ndEnumCls.nolTipoEnum.nolDedicato) {         //solo da tipo dedicato

                Calendar cal = Calendar.getInstance();
                int month = cal.get(Calendar.MONTH) + 1;

                if (month==12 || month==1 || month==2){              //solo da dicembre fino febbraio

                    ClsContatore cfa1 = new ClsContatore();
                    ClsContatore cfa2 = new ClsContatore();
                    cfa1.Tipo = "FA1";
                    cfa2.Tipo = "FA2";

                    Contatori.Add(cfa1);
                    Contatori.Add(cfa2);

                }

            }
        }
    }

    /**
     * True if either C1 or C2 has a positive new reading; a missing counter counts as not entered.
     */
    private boolean contatoriInseriti(){
        ClsContatore cin = Contatori.Item("C1");
        ClsContatore cman = Contatori.Item("C2");

        if (cin!=null && cin.cnNew>0) return true;
        if (cman!=null && cman.cnNew>0) return true;

        return false;
    }

    /**
     * Net advance balance: P + N - U. For example, P 50, N 20 and U 30 give 40.
     */
    public double saldoAcconti() {
        return Acconti.Totale("P",0) + Acconti.Totale("N",0) - Acconti.Totale("U",0);
    }

    public String ConcessionarioText() {
        return Costanti.Concessionari.GetConcessionarioById(String.valueOf(IdConcessionario)).nomeConcessionario;
    }

    /**
     * Maps a category code to an index, ignoring case. The three C7 codes share 2, and MOB and SCH
     * share 3. Null, empty and unknown codes give 7. CatToText uses a separate numbering, so its
     * argument is not a result of this method.
     */
    public int ToCategoria(String gioco) {
        if (gioco==null || gioco.equals("")) {
            return 7;
        }

        if (gioco.equalsIgnoreCase("NSL")) {
            return 0;
        } else if (gioco.equalsIgnoreCase("VLT")) {
            return 1;
        } else if (gioco.equalsIgnoreCase("C7A")) {
            return 2;
        } else if (gioco.equalsIgnoreCase("C7B")) {
            return 2;
        } else if (gioco.equalsIgnoreCase("C7C")) {
            return 2;
        } else if (gioco.equalsIgnoreCase("MOB")) {
            return 3;
        } else if (gioco.equalsIgnoreCase("SCH")) {
            return 3;
        } else if (gioco.equalsIgnoreCase("DIS")) {
            return 4;
        } else if (gioco.equalsIgnoreCase("CHA")) {
            return 5;
        } else if (gioco.equalsIgnoreCase("ACC")) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * Picks the icon from the ToCategoria index. ACC (6) and unknown codes (7) fall back to the
     * accessory icon.
     */
    public int Icon() {
        switch (ToCategoria(Categoria)) {
            case 0://NSL
                return R.drawable.icn_slot;
            case 1://VLT
                return R.drawable.icn_vlt;
            case 2://Comma 7
                return R.drawable.icn_giochi;
            case 3://Mobile - Schede
                return R.drawable.icn_accessori;
            case 4://Distributori
                return R.drawable.icn_distributori;
            case 5://ChangeMonete
                return R.drawable.icn_change;

        }
        return R.drawable.icn_accessori;
    }

    public String CommaText() {
        String function = "";

        switch (Comma) {
            case nolComma6:
                function = "Comma 6";
                break;
            case nolComma7a:
                function = "Comma 7a";
                break;
            case nolComma7b:
                function = "Comma 7b";
                break;
            case nolComma7c:
                function = "Comma 7c";
                break;
            case nolCommaNone:
                function = "(nessuno)";
                break;
        }

        return function;

    }

    /**
     * Accessory, change-machine, return, discount and suspended types produce an empty label.
     */
    public String TipoText() {
        String function = "";

        switch (Tipo) {
            case nolMobile:
                function = "Mobile";
                break;
            case nolScheda:
                function = "Scheda";
                break;
            case nolAccessorio:
                break;
            case nolCambiamonete:
                break;
            case nolDedicato:
                function = "Dedicato";
                break;
            case nolDistributore:
                function = "Distributore";
                break;
            case nolRientro:
                break;
            case nolSconto:
                break;
            case nolSospeso:
                break;
        }

        return function;

    }



    /**
     * The percentage label concatenates the double directly, so PercRete 5 shows " 5.0%"; zero or
     * less shows " Man". Per-day fees show the formatted fixed amount.
     */
    public String TipoReteText() {
        String function = "";

        switch (ReteTipo) {
            case nolRetePercentuale:
                if (PercRete > 0) {
                    function = " " + PercRete + "%";
                } else {
                    function = " Man";
                }
                break;
            case nolRetePerGiorno:
                function = " " + utility.MAIN_Format(ReteImportoFisso) + " / giorno ";
                break;
        }

        return function;

    }

    /**
     * Besides returning the label, cash mode (0) sets C1.cnOld to 0, just as Refresh does, so C1's
     * new reading is read as the cash amount.
     */
    public String TipoIncassoText() {
        String function = "";
        switch (TipoIncasso) {
            case -1:
                function = "(Accessorio)";
                break;
            case 0:
                Contatori.Item("C1").cnOld = 0;
                function = "Contanti";
                break;
            case 1:
                function = "Contamonete";
                break;
            case 2:
                function = "1 Contatore";
                break;
            case 3:
                function = "2 Contatori Diff.";
                break;
            case 4:
                function = "3 Contatori Diff.";
                break;
            case 5:
                function = "2 Contatori Somma";
                break;
            case 6:
                function = "3 Contatori Somma";
                break;
            case 7:
                function = "4 Contatori (E+M)";
                break;
            case 8:
                function = "Prova";
                break;
            case 9:
                function = "VLT - Cassa";
                break;
            case 10:
                function = "VLT - Competenza";
                break;
        }

        return function;

    }

    /**
     * Gives a 1-based label for each counter in the current mode, and an empty string for indexes
     * beyond that mode's counters. Like TipoIncassoText, it sets C1.cnOld to 0 in cash mode.
     */
    public String TipoIncassoNomeContatore(int index) {
        switch (TipoIncasso) {
            case -1:
                return "(Accessorio)";
            case 0:
                Contatori.Item("C1").cnOld = 0;
                return "Contanti";
            case 1:
                return "Contamonete";
            case 2:
                return "Contatore";
            case 3:
                switch (index) {
                    case 1:
                        return "IN";
                    case 2:
                        return "OUT";
                    default:
                        return "";
                }
            case 4:
            case 6:
                switch (index) {
                    case 1:
                        return "Cont. 1";
                    case 2:
                        return "Cont. 2";
                    case 3:
                        return "Cont.3";
                    default:
                        return "";
                }
            case 5:
                switch (index) {
                    case 1:
                        return "Cont. 1";
                    case 2:
                        return "Cont. 2";
                    default:
                        return "";
                }
            case 7:
                switch (index) {
                    case 1:
                        return "IN";
                    case 2:
                        return "OUT";
                    case 3:
                        return "IN (Mec)";
                    case 4:
                        return "OUT (Mec)";
                    default:
                        return "";
                }
            case 8:
                return "Prova";
            case 9:
                switch (index) {
                    case 1:
                        return "IN";
                    case 2:
                        return "Payout";
                    case 3:
                        return "Bet";
                    case 4:
                        return "Payout Eff.";
                    default:
                        return "";
                }
            case 10:
                switch (index) {
                    case 1:
                        return "Bet";
                    case 2:
                        return "Win";
                    case 3:
                        return "Cash In";
                    default:
                        return "";
                }
        }

        return "";
    }

    /**
     * Acts only on the first call of a collection (progressivo 0): it logs the work, takes the
     * next progressivo and sets DataIncasso. A suspended collection with ICSDI at 0 reuses
     * DataInstallazione. Otherwise the current time in yyyyMMddHHmm is stored and copied to the
     * current venue when one exists.
     */
    public void SetOn(Context contesto) {
        if (progressivo == 0) {//Se non è ancora incassato è un incasso standard appena iniziato
            new ClsLogItem("Contabilita apparecchio", "Lavorato " + Etichetta() + " (" + StatoAttivita() + ") ", "I", progressivo, utility.ConvertDouble(this.QuotaEsattore()), "0");
            progressivo = Costanti.LocalSetting.GetNextProgressivo(contesto);

            if (this.IdIncassoSospeso > 0 && utility.MAIN_GetSetting("ICSDI") == 0) DataIncasso = this.DataInstallazione;
            else {
                DataIncasso = utility.GetCurrentDate("yyyyMMddHHmm");
                if (Costanti.curLocale!=null) Costanti.curLocale.DataIncasso = DataIncasso;
            }
        }
    }

    /**
     * Number of counters the mode reads. Reset zeroes C1 through Cn with this count. Modes -1 and
     * 8 and unknown modes give 0.
     */
    public int TipoIncassoNumContatori(){
        switch (TipoIncasso) {
            case 0:
            case 1:
            case 2:
                return 1;
            case 3:
            case 5:
                return 2;
            case 4:
            case 6:
            case 10:
                return 3;
            case 7:
            case 9:
                return 4;
        }

        return 0;
    }

    /**
     * Only nolSISI reads as "netto"; nolNO and nolSI both fall to "Lordo".
     */
    public String PercLocaleSuNettoText() {
        String result = "";
        switch (PercLocaleSuNetto) {
            case nolSISI:
                result = "netto";
                break;
            case nolNO:
            default:
                result = "Lordo";
                break;
        }

        return  result;
    }

    /**
     * Same choice as PercLocaleSuNettoText with the percentage appended, for example "Netto
     * 40.0%".
     */
    public String PercDivisioneText() {
        String result = "";
        switch (PercLocaleSuNetto) {
            case nolSISI:
                result   = "Netto " + String.valueOf(PercDivisione) + "%";
                break;
            case nolNO:
            default:
                result   = "Lordo " + String.valueOf(PercDivisione) + "%";
                break;
        }

        return  result;
    }

    /**
     * A negative refill means money taken back from the hopper, so it is labelled as recovered;
     * zero or positive counts as made.
     */
    public String HopperRefillSocText() {
        if (RefillSocieta < 0) return "Recuperato";
        else return "Effettuato";
    }

    public String HopperRefillLocText() {
        if (RefillLocale < 0) return "Recuperato";
        else return "Effettuato";
    }

    /**
     * Aggiornato includes this collection's refills and Corrente does not. With Loc 100, Soc 200,
     * RefillLoc 10 and RefillSoc 20 the current balance is 330; adding RefillLocale 5 and
     * RefillSocieta 15 gives an updated balance of 350.
     */
    public double HopperSaldoAggiornato () {
        return this.HopperSaldoLoc + this.HopperSaldoSoc + (this.RefillLocale + this.RefillSocieta) + (this.HopperSaldoRefillLoc + this.HopperSaldoRefillSoc);
    }

    public double HopperSaldoCorrente () {
        return this.HopperSaldoLoc + this.HopperSaldoSoc + (this.HopperSaldoRefillLoc + this.HopperSaldoRefillSoc);
    }

    public double HopperCaricaIniziale () {
        return this.HopperSaldoLoc + this.HopperSaldoSoc;
    }

    public double HopperCaricaInizialeLocale () {
        return this.HopperSaldoLoc + this.HopperSaldoRefillLoc;
    }

    public double HopperCaricaInizialeSocieta () {
        return this.HopperSaldoSoc + this.HopperSaldoRefillSoc;
    }

    public double HopperSaldoAggiornatoSoc () {
        return this.HopperSaldoSoc + this.HopperSaldoRefillSoc + this.RefillSocieta;
    }

    public double HopperSaldoAggiornatoLoc () {
        return this.HopperSaldoLoc + this.HopperSaldoRefillLoc + this.RefillLocale;
    }

    public double HopperRecuperoDaChiusura () {
        return this.HopperSaldoSoc + this.HopperSaldoRefillSoc;
    }

    /**
     * Expected drawer amount, never below zero. IncassoConScarto 100, used advance 30 and
     * RefillSocieta 80 give -10, which is returned as 0.
     */
    public double CassettoTeorico (){
        if ((IncassoConScarto - Acconti.Item("U").Importo - RefillSocieta) < 0)  return 0;
        else return (IncassoConScarto - Acconti.Item("U").Importo - RefillSocieta);
    }

    public double Incasso() {
        this.Refresh();
        return mVarIncasso;
    }

    public void CalcolaRefillChange(){
        if (Categoria.equals("CHA")){
        }

    }

    /**
     * Replaces every collection with a fresh empty one, sets cash mode and recomputes. Readings,
     * advances and refills from the earlier state are discarded.
     */
    public void New(){

        TipoIncasso = 0;
		Change = new ColChange();

		Contatori               = new ColContatori();
		ContatoriHopper         = new ColContatori();
		Acconti                 = new ColAcconti();
		Ricambi                 = new ColRicambi();
        Refresh();
    }


    /**
     * Rounds by formatting with "#.##" and parsing back. DecimalFormat rounds HALF_EVEN by
     * default, so 10.125 becomes 10.12. The separator is forced to '.' because Double.valueOf
     * cannot parse a locale comma.
     */
    public double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(dfs);
        return Double.valueOf(twoDForm.format(d).toString());
    }

    /**
     * Whole days from the last collection to this one, or 0 when either date is empty; it expects
     * both fields non-null.
     */
    public int giorniDaUltIncasso() {
        if (!DataIncasso.equals("") && !DataUltimoIncasso.equals("")) {
            return (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
        }else{
            return 0;
        }
    }

    public void Refresh() {


        // Clearing the outputs first makes each call a fresh computation from the counters rather
        // than an accumulation.
        mVarIncasso = 0;
        Cassetto = 0;

        Tasse = 0;
        if (PercRete > -1) {
            rete = 0;
        }

        if (Comma == ndEnumCls.nolCommaEnum.nolComma6) {
            rete = 0;
        }
        AAMS = 0;
        TotEntrate = 0;
        TotUscite = 0;
        Utile = 0;
        VLTBet = 0;
        VLTIN = 0;
        VLTPayout = 0;
        VLTPayoutE = 0;
        VLTWin = 0;
        VLTGrossWin = 0;

        // A suspended collection that has not started returns here with all totals at zero. The
        // advance, hopper and onere steps below are skipped as well.
        if (IdIncassoSospeso > 0 && progressivo == 0) {
            return;
        }

        switch (TipoIncasso) {
            case 0: //Contanti
                // In cash mode the old reading is forced to zero, so C1's new value is taken as
                // the cash, provided the counter is Coerente.
                Contatori.Item("C1").cnOld = 0;
                if (Contatori.Item("C1").Coerente()) {
                    TotEntrate = Contatori.Item("C1").cnNew;
                }
                break;
            case 1: //Contamonete
            case 2: //1 Contatore
                // A counter that is not Coerente leaves both totals at zero, so the takings come
                // out as minus Scarto.
                if (!Contatori.Item("C1").Coerente()) {
                    break;
                }
                TotEntrate = Contatori.Item("C1").Valore();
                TotUscite = 0;
                break;
            case 3: //2 Contatori
            // The trial mode (8) reads like the two-counter mode, but mVarIncasso is zeroed at the
            // end of Refresh.
            case 8:
                if (!(Contatori.Item("C1").Coerente()) || !(Contatori.Item("C2").Coerente())) {
                    break;
                }
                TotEntrate = Contatori.Item("C1").Valore();
                TotUscite = Contatori.Item("C2").Valore();
                break;
            case 4: //3 Contatori
                if (!(Contatori.Item("C1").Coerente()) || !(Contatori.Item("C2").Coerente())) {
                    break;
                }
                TotEntrate = Contatori.Item("C1").Valore();
                // In the three-counter difference mode, C2 and C3 are both outputs against the
                // single input C1.
                TotUscite = Contatori.Item("C2").Valore() + Contatori.Item("C3").Valore();
                break;
            case 5: //2 Contatori Somma
                if (!(Contatori.Item("C1").Coerente()) || !(Contatori.Item("C2").Coerente())) {
                    break;
                }
                TotEntrate = Contatori.Item("C1").Valore() + Contatori.Item("C2").Valore();
                TotUscite = 0;
                break;
            case 6: //3 Contatori Somma
                if (!(Contatori.Item("C1").Coerente()) || !(Contatori.Item("C2").Coerente())) {
                    break;
                }
                TotEntrate = Contatori.Item("C1").Valore() + Contatori.Item("C2").Valore() + Contatori.Item("C3").Valore();
                TotUscite = 0;
                break;
            case 7: //Contatori Doppi (Elettronici + Meccanici)
                // The electronic pair C1 and C2 is read first. When NOMEC is 0 and all four values
                // are non-negative, the mechanical pair C3 and C4 overrides it.
                if (Contatori.Item("C1").Valore() >= 0 && Contatori.Item("C2").Valore() >= 0) {
                    TotEntrate = Contatori.Item("C1").Valore();
                    TotUscite = Contatori.Item("C2").Valore();
                }
                if (utility.MAIN_GetSetting("NOMEC") == 0) {
                    if (Contatori.Item("C3").Valore() >= 0 && Contatori.Item("C4").Valore() >= 0 && Contatori.Item("C1").Valore() >= 0 && Contatori.Item("C2").Valore() >= 0) {
                        TotEntrate = Contatori.Item("C3").Valore();
                        TotUscite = Contatori.Item("C4").Valore();
                    }
                }
                break;
            case 9://vlt cassa
                // VLT cash mode fills only the VLT figures; TotEntrate and TotUscite stay zero.
                VLTIN       = Contatori.Item("C1").Valore();
                VLTPayout   = Contatori.Item("C2").Valore();
                VLTBet      = Contatori.Item("C3").Valore();
                VLTPayoutE  =Contatori.Item("C4").Valore();
                break;
            case 10://vlt competenza

                VLTBet      = Contatori.Item("C1").Valore();
                VLTWin      = Contatori.Item("C2").Valore();
                // Gross win is bet minus win; bet 1000 and win 900 give 100.
                VLTGrossWin = VLTBet - VLTWin;
                break;

        }

        if (!Categoria.equals("VLT")) {
            // For example, entries 500, exits 120 and Scarto 10 give takings of 370 and
            // IncassoConScarto of 380.
            mVarIncasso = TotEntrate - TotUscite - Scarto;
            mVarIncasso = utility.roundTwoDecimals(mVarIncasso);

            IncassoConScarto = mVarIncasso + Scarto;
        }else {

            // For VLT the takings come from the VLT figures. Other modes leave mVarIncasso at 0
            // and do not touch IncassoConScarto.
            switch (TipoIncasso) {
                case 0:
                    mVarIncasso=TotEntrate;
                    break;
                case 9:
                    mVarIncasso=VLTIN - VLTPayout;
                    break;
                case 10:
                    mVarIncasso=VLTBet - VLTWin;
            }
        }

        // Hopper counters are totalled before Cassetto is computed, so Cassetto uses the refreshed
        // RefillSocieta and RefillLocale.
        if (ContatoriHopper.Count() > 0) {
            CalcolaRefillContatori();
        }

        System.out.println(UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso)));

        //Cassetto
        Cassetto = mVarIncasso - (RefillSocieta - RefillLocale);

        //Rete

        if (Comma == ndEnumCls.nolCommaEnum.nolComma6) {

            // Taxes are percentages of gross entries; TotEntrate 1000 with PercTassePreu 13 gives
            // 130.00.
            Tasse = roundTwoDecimals((TotEntrate / 100) * PercTassePreu);

            AAMS = roundTwoDecimals((TotEntrate / 100) * PerTasseAAMS);

            // A per-day fee needs both dates and nonzero takings; 2.50 a day over 14 days gives
            // 35.
            if (ReteTipo == ndEnumCls.nolTipoReteEnum.nolRetePerGiorno) {
                if (!"".equals(DataUltimoIncasso) && !"".equals(DataIncasso)) {
                    if (mVarIncasso != 0) {
                        int giorni = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
                        rete = ReteImportoFisso * giorni;
                    }
                }
            } else {
                if (PercRete > 0) {
                    rete = roundTwoDecimals((TotEntrate / 100) * PercRete);
                }
            }
        }

        //per onere giornaliero
        if (Comma != ndEnumCls.nolCommaEnum.nolComma6) {
            // Outside comma 6, a fixed daily amount forces the per-day type. There is no check on
            // the takings here, unlike the comma 6 branch.
            if (ReteImportoFisso > 0 ) {
                ReteTipo = ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
                if (!"".equals(DataUltimoIncasso) && !"".equals(DataIncasso)) {
                    int giorni = (int) UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso));
                    rete = ReteImportoFisso * giorni;
                }
            }
        }

        //per onere percentuale su totale in
        if (Comma != ndEnumCls.nolCommaEnum.nolComma6) {
            // This block runs after the per-day block, so a positive percentage overrides both
            // ReteTipo and rete when both are configured.
            if (PercRete > 0 ) {
                ReteTipo = ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
                rete = roundTwoDecimals((TotEntrate / 100) * PercRete);
            }
        }

        //Utile
        Utile = mVarIncasso - Tasse - rete - AAMS;

        //UTILIZZO ACCONTI ?
        if (utility.MAIN_GetSetting("UAAU|") > 0) {
            // Copies the P advance into U, capped at the takings. P 200 with takings 150 gives U
            // 150.
            if (Acconti.Item("P").Importo > 0 && mVarIncasso > 0) {

                Acconti.AddIfNotExist("U").Importo = Acconti.mCol.get("P").Importo;
                if (Acconti.Item("U").Importo > mVarIncasso) {
                    Acconti.Item("U").Importo = mVarIncasso;
                }
            }
        }

        //UTILIZZO ACCONTI (forzato) ?
        if (utility.MAIN_GetSetting("UAAUT") > 0) {
            // The forced variant copies the whole P amount with no cap.
            if (mVarIncasso > 0 && Acconti.mCol.get("P") != null) {
                Acconti.AddIfNotExist("U").Importo = Acconti.mCol.get("P").Importo;
            }
        }

        //AUTO HOPPER RIMBORSO ATTIVO?
        if (utility.MAIN_GetSetting("HOPRIAT") > 0) {
            // Sets the company refill to recover the outstanding refill balance; a balance of 40
            // gives RefillSocieta -40. Cassetto was computed above, so it reflects the refill as
            // it stood before this step.
            if (this.HopperSaldoRefillSoc != 0 && this.mVarIncasso > 0 && this.RefillSocieta <= 0) {
                this.RefillSocieta = this.HopperSaldoRefillSoc * -1;
            }
        }

        //AUTO HOPPER RIMBORSO PARZIALE?
        if (utility.MAIN_GetSetting("HOPRIA|") > 0) {
            // Recovers only when the takings cover the balance in full; a balance of 40 against
            // takings of 35 leaves the refill unchanged.
            if (this.HopperSaldoRefillSoc != 0 && this.mVarIncasso >= Math.abs(this.HopperSaldoRefillSoc)) {
                this.RefillSocieta = this.HopperSaldoRefillSoc * -1;
            }
        }


        //Se è un incasso di prova setto l'incasso a 0;
        if (TipoIncasso == 8) {
            // Trial collections end with zero takings. Tasse, rete and Utile keep their computed
            // values, and refreshOnere then sees zero takings and sets spesa to zero.
            mVarIncasso = 0;
        }

        //calcolo dell'onere

		this.refreshOnere();

    }

    /**
     * Sums the CH1 to CHn hopper counters through the mcheck key map, so each of those keys must
     * map to an entry in cCol. With PercHopper 30 a total of 200 splits into 140 for the company
     * and 60 for the venue. With no percentage, an existing split that still adds up to the total
     * keeps its venue part; any other split puts the whole total on the company side.
     */
    public void CalcolaRefillContatori() {
        if (Categoria.equals("CHA")) {
            if (ContatoriHopper.Count() == 0) return;
            double totale = 0;
            for (int i = 1; i <= ContatoriHopper.cCol.size(); i++) {
                String chiave = ContatoriHopper.mcheck.get("CH" + i);
                totale += ContatoriHopper.cCol.get(chiave).Valore();
            }

            if (PercHopper > 0) {
                RefillSocieta = roundTwoDecimals((1 - PercHopper / 100) * totale);
                RefillLocale = totale - RefillSocieta;
            } else {
                if ((RefillSocieta + RefillLocale) != totale) {
                    RefillSocieta = totale;
                    RefillLocale = 0;
                } else {
                    RefillSocieta = totale - RefillLocale;
                }
            }
        }
    }

    /**
     * Works backward from displayed values. With ATHOP on, a current balance of 300, takings 500,
     * drawer 450 and no used advance give a hopper balance of 350; with ATREF on, RefillSocieta
     * then becomes 50. Incasso() here runs a full Refresh.
     */
    public void CalcolaRefillDaSaldo() {
        //Se il concessionario indica il saldo finale ricalcolo il RefillSocieta
        //in base a questo nuovo valore
        if (utility.MAIN_GetSetting("ATHOP") > 0) {
            if (DisplayCassetto > 0) {

                DisplaySaldoHopper = HopperSaldoCorrente() + (Incasso() - DisplayCassetto - Acconti.Item("U").Importo);
            }
        }

        if (utility.MAIN_GetSetting("ATREF") > 0) {
            RefillSocieta = 0;
            if (DisplaySaldoHopper > 0) {
                RefillSocieta = this.DisplaySaldoHopper - this.HopperSaldoCorrente();
            }
        }

        // ATRIM adds the refills already paid to the company refill and, with ATHOP on as well,
        // adds the refunded refills to the displayed balance.
        if (utility.MAIN_GetSetting("ATRIM") > 0) {
            RefillSocieta += RefillPagati;
            if (utility.MAIN_GetSetting("ATHOP") > 0) {
                DisplaySaldoHopper += RefillRimborsati;
            }
        }


    }

    /**
     * Same day count as giorniDaUltIncasso, but returned as a string, and null dates are first
     * replaced with empty strings.
     */
    public String GiorniDaUltimoIncasso() {

        if(DataUltimoIncasso==null) DataUltimoIncasso="";
        if(DataIncasso==null) DataIncasso="";

        if (DataUltimoIncasso.equals("") || DataIncasso.equals("")) {
            return "0";
        }else{
            return String.valueOf(UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(DataUltimoIncasso), UtilityGateway.StringToDate(DataIncasso)));
        }
    }

    /**
     * Only modes with an output counter compute a payout percentage; exits 850 on entries 1000
     * give 85. With zero entries, 0/0 gives NaN, which rounds to 0.
     */
    public double PercentualeVincita() {
        double gwin = 0;
        switch (TipoIncasso) {
            case 3:
            case 4:
            case 7:
            case 8:
                gwin = Math.round(TotUscite / TotEntrate * 100);
                break;

        }
        return gwin;
    }

    public double ParteSocieta  () {
        return ParteSocieta(true);
    }

    /**
     * With comma 6 on gross, the venue's gross slice is taken from the net. For net 562, entries
     * 1000 and PercDivisione 30, the slice is 1000 - 700 = 300, which leaves 262. Otherwise the
     * net is scaled: 562 × 0.70 = 393.40. Bonus is subtracted in both cases. The result is rounded
     * HALF_UP to cents and onere plus spesa is added.
     */
    public double ParteSocieta  (boolean setRefresh) {
	    double ParteSocieta = 0;

        if(setRefresh) this.Refresh();

        //SE comma 6 > Parte di divisione deve essere conteggiata su totalein lordo
        if (Comma == ndEnumCls.nolCommaEnum.nolComma6 && PercLocaleSuNetto == ndEnumCls.nolPercentualeSulNettoEnum.nolNO) {

            ParteSocieta = mVarIncasso - Tasse - rete - AAMS;

            ParteSocieta = ParteSocieta - roundTwoDecimals(TotEntrate - roundTwoDecimals(TotEntrate / 100 * (100 - PercDivisione))) - Bonus;
        } else {
            ParteSocieta = mVarIncasso - Tasse - rete - AAMS;

            ParteSocieta = roundTwoDecimals(roundTwoDecimals(ParteSocieta) * (1 - PercDivisione / 100) - Bonus);
        }

		return new BigDecimal(ParteSocieta).setScale(2, RoundingMode.HALF_UP).add(totaleOnereConSpesa()).doubleValue();
    }

    /**
     * With ONERE100 on and a 100% split, a share made up only of the charge total prints as 0.
     */
    public double StampaParteSocieta(boolean setRefresh) {
        double ParteSocieta = this.ParteSocieta(setRefresh);

        if( utility.MAIN_GetSetting("ONERE100") > 0 && PercDivisione == 100 && totaleOnereConSpesa().doubleValue() == ParteSocieta ){
            return 0.0;
        }else{
            return ParteSocieta;
        }
    }

    public double ParteLocale  () {
        return ParteLocale(true);
    }

    /**
     * In the comma 6 gross case, the stored gross local part is the venue's gross slice plus
     * Bonus. Otherwise it is the net minus the company share, with the charge total added back
     * because that share already contains it. parteLocaleLorda is kept for refreshOnere, and the
     * returned value is that gross part minus onere plus spesa.
     */
    public double ParteLocale  (boolean setRefresh) {

        if(setRefresh) this.Refresh();
        double ParteLocale = mVarIncasso - Tasse - rete - AAMS;


        //SE comma 6 > Parte di divisione deve essere conteggiata su totalein lordo
        if (Comma == ndEnumCls.nolCommaEnum.nolComma6 && PercLocaleSuNetto == ndEnumCls.nolPercentualeSulNettoEnum.nolNO) {

            double parteLorda = TotEntrate - roundTwoDecimals(TotEntrate / 100 * (100 - PercDivisione));

            parteLocaleLorda = new BigDecimal(roundTwoDecimals(parteLorda) + Bonus);
        } else {
			// With setRefresh true this calls Refresh a second time; refreshOnere passes false to
			// avoid this.
			double parteSocieta = this.ParteSocieta(setRefresh) + Bonus;

            parteLocaleLorda = new BigDecimal(roundTwoDecimals(roundTwoDecimals(ParteLocale) - parteSocieta + Bonus));
			parteLocaleLorda = parteLocaleLorda.add(totaleOnereConSpesa());
		}

		parteLocaleLorda = parteLocaleLorda.setScale(2, RoundingMode.HALF_EVEN);

		/**
		 * ONERE
		 */
		ParteLocale = parteLocaleLorda.subtract(totaleOnereConSpesa()).doubleValue();
		return ParteLocale;
    }

    /**
     * Inverse of CommaXml; codes outside 0 to 4 give nolCommaNone.
     */
    public ndEnumCls.nolCommaEnum CommaFromFile(int value) {
        switch (value) {
            case 0:
                return ndEnumCls.nolCommaEnum.nolCommaNone;
            case 1:
                return ndEnumCls.nolCommaEnum.nolComma6;
            case 2:
                return ndEnumCls.nolCommaEnum.nolComma7a;
            case 3:
                return ndEnumCls.nolCommaEnum.nolComma7b;
            case 4:
                return ndEnumCls.nolCommaEnum.nolComma7c;
            default:
                return ndEnumCls.nolCommaEnum.nolCommaNone;
        }
    }

    public int CommaXml() {
        switch (Comma) {
            case nolComma7a:
                return 2;
            case nolComma7b:
                return 3;
            case nolComma7c:
                return 4;
            case nolComma6:
                return 1;
            case nolCommaNone:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Inverse of TipoXml, using codes 0 to 4, 15, 20, 30 and 40; any other code reads as
     * nolMobile.
     */
    public ndEnumCls.nolTipoEnum TipoFromFile(int value) {
        switch (value) {
            case 0:
                return ndEnumCls.nolTipoEnum.nolMobile;
            case 1:
                return ndEnumCls.nolTipoEnum.nolScheda;
            case 2:
                return ndEnumCls.nolTipoEnum.nolDedicato;
            case 3:
                return ndEnumCls.nolTipoEnum.nolAccessorio;
            case 4:
                return ndEnumCls.nolTipoEnum.nolCambiamonete;
            case 15:
                return ndEnumCls.nolTipoEnum.nolDistributore;
            case 20:
                return ndEnumCls.nolTipoEnum.nolSconto;
            case 30:
                return ndEnumCls.nolTipoEnum.nolSospeso;
            case 40:
                return ndEnumCls.nolTipoEnum.nolRientro;
            default:
                return ndEnumCls.nolTipoEnum.nolMobile;
        }
    }

    public int TipoXml() {
        switch (Tipo) {
            case nolMobile:
                return 0;
            case nolSconto:
                return 20;
            case nolSospeso:
                return 30;
            case nolRientro:
                return 40;
            case nolScheda:
                return 1;
            case nolAccessorio:
                return 3;
            case nolDedicato:
                return 2;
            case nolCambiamonete:
                return 4;
            case nolDistributore:
                return 15;
            default:
                return 0;
        }
    }

    /**
     * Inverse of ReteXml; any value other than 1 reads as a percentage fee.
     */
    public ndEnumCls.nolTipoReteEnum ReteFromFile(int value) {
        switch (value) {
            case 0:
                return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
            case 1:
                return ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
            default:
                return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
        }
    }

    public int ReteXml() {
        switch (ReteTipo) {
            case nolRetePercentuale:
                return 0;
            case nolRetePerGiorno:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * 1 gives nolSISI, -1 gives nolSI and 0 gives nolNO; any other code falls back to nolSISI.
     */
    public ndEnumCls.nolPercentualeSulNettoEnum PercNettoFromFile(int value) {
        switch (value) {
            case 1:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
            case -1:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolSI;
            case 0:
                return ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
        }
        return ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
    }

    public int PercNettoXml() {
        switch (PercLocaleSuNetto) {
            case nolSI:
                return -1;
            case nolNO:
                return 0;
            case nolSISI:
                return 1;
            default:
                return 0;
        }
    }

    public double HopperSaldoRefill() {
        return this.HopperSaldoRefillLoc + this.HopperSaldoRefillSoc;
    }

    public double hopperSaldoRefillAggiornato(){
        return this.HopperSaldoRefill() + this.RefillSocieta;
    }

    /**
     * For a started comma 6 collection, the C1 and C2 readings are first saved as a reading
     * record. Refresh runs before Bonus, Scarto and the refills are cleared, and Cassetto is
     * zeroed explicitly afterwards. The year-end counters are removed from the last index downward
     * so the removals do not shift the indexes still to be visited.
     */
    public void Reset() {
        if (progressivo > 0) {
            if (Comma==ndEnumCls.nolCommaEnum.nolComma6) {
                ClsLettura ll = new ClsLettura();
                ll.createStirng(this.Identificativo, this.Contatori.Item("C1"), this.Contatori.Item("C2"), "");
                Costanti.Letture.Add(ll);
                SaveFiles.SaveColLetture();
            }
        }

        progressivo = 0;
        DataIncasso = "";
        mVarIncasso = 0;
        IncassoConScarto = 0;

        for(int i = 1; i<=TipoIncassoNumContatori();i++){
            Contatori.Item("C" + i).cnNew=0;
        }
        if(Contatori.countTipo("FA")>0) {
            for(int i=Contatori.Count();i>0;i--){
                if(Contatori.ItemByIndex(i).Tipo.startsWith("FA")) Contatori.RemoveByIndex(i);
            }
        }

        Refresh();

        Bonus = 0;
        Scarto = 0;
        causaleScarto = 0;
        Cassetto = 0;
        DisplayCassetto = 0;
        DisplaySaldoHopper = 0;
        RefillLocale = 0;
        RefillPagati = 0;
        RefillSocieta = 0;

        // The new advance (N) and the used advance (U) are removed; the prepaid balance (P) stays.
        if (Acconti.KeyExist("N")) {
            //Eliminate il nuovo acconto
            Acconti.Remove("N");
        }
        if (Acconti.KeyExist("U")) {
            //Reset utilizzo Acconti
            Acconti.Remove("U");

            if(Acconti.mCol.get("U")!=null) Acconti.mCol.get("U").Importo = 0;
        }

        //Log
		new ClsLogItem("Contabilita Apparecchio", "Resettato " + this.Etichetta(), "M");

        // Onere and spesa are cleared last, so the Refresh above still included them.
        this.onere  = BigDecimal.ZERO;
        this.spesa  = BigDecimal.ZERO;
    }

    /**
     * Amount owed on collection, zero for trials. It is the company share minus RefillSocieta,
     * plus Tasse, rete, AAMS, jackpot accrual and new advances, minus used advances and Bonus. A
     * share of 393.40, refill 20, taxes 130 and AAMS 8, with the rest zero, give 511.40.
     */
    public double QuotaEsattore() {
        double TotVersato = 0;

        if(TipoIncasso != 8) {

            if (mVarIncasso == 0) Refresh();
            TotVersato += ParteSocieta() - RefillSocieta  + Tasse + rete + AAMS + VLT_AccumuloJackpot;
            TotVersato += Acconti.Totale("N", 0) - Acconti.Totale("U", 0);
            if (Bonus != 0) {
                TotVersato = TotVersato - Bonus;
            }
        }

        return TotVersato;
    }

    public double RefillTotale() {
        return RefillSocieta + RefillLocale;
    }

    /**
     * Uses Identificativo when it is set and NOIDE is 0; otherwise uses Codice.
     */
    public String codiceApparecchio() {
        if (Identificativo.equals("") || utility.MAIN_GetSetting("NOIDE") != 0) return Codice;
        else return Identificativo;
    }

    /**
     * The current usage is added back to the takings before comparing, so a repeat call recomputes
     * U rather than stacking it. When P fits within that amount, U becomes P; otherwise U becomes
     * the whole amount. For example, P 300 against takings 200 gives U 200. A new U record in the
     * first branch is numbered with GetNextProgressivo, and in the second branch with
     * GetNextScontrino.
     */
    public void ExecuteUtlizzoAcconti(Context contesto) {
        if (Acconti.Totale("P",0) > 0 ) {
            double aIncasso = this.Incasso() + Acconti.Totale("U",0);


            //Se gli acconti sono minori dell'incasso prelevo tutti gli acconti
            if (Acconti.Totale("P",0) <= aIncasso) {
                if (Acconti.KeyExist("U")) {
                    Acconti.mCol.get("U").Importo = Acconti.Totale("P",0);

                }else{
                    ClsAcconto ca = new ClsAcconto();
                    ca.Key = "U";
                    ca.Tipo = "U";
                    ca.Importo = Acconti.Totale("P",0);
                    if (ca.Progressivo == 0) ca.Progressivo = Costanti.LocalSetting.GetNextProgressivo(contesto);
                    Acconti.Add(ca);
                }
            //Altrimento eseguo un utilizzo di Acconti per il Cassetto
            } else {
                if (Acconti.KeyExist("U")) {
                    Acconti.mCol.get("U").Importo = aIncasso;
                    if (Acconti.mCol.get("U").Progressivo == 0) Acconti.mCol.get("U").Progressivo = Costanti.LocalSetting.GetNextProgressivo(contesto);
                }else{
                    ClsAcconto ca = new ClsAcconto();
                    ca.Data = utility.GetCurrentDate();
                    ca.Key = "U";
                    ca.Tipo = "U";
                    ca.Importo = aIncasso;
                    if (ca.Progressivo == 0) ca.Progressivo = Costanti.LocalSetting.GetNextScontrino(contesto);
                    Acconti.Add(ca);
                }
            }
        }
    }



    /**
     * Clears only the collection identity and takings; unlike Reset, it leaves the counters,
     * advances, refills and charges as they are.
     */
    public void resetIncassoSospeso(){
        progressivo = 0;
        DataIncasso = "";
        mVarIncasso = 0;
        IncassoConScarto = 0;
    }

    /**
     * When HOPNOIDNOREF is on, a hopper can be worked only if it has an id.
     */
    public boolean hopperLavorabile(){
        if (utility.MAIN_GetSetting("HOPNOIDNOREF") > 0) {
            return !(this.HopperId == null || this.HopperId.equals(""));
        } else {
            return true;
        }
    }

    public void updateChangeVerificato(){
        if (changeVerificato>0) {
            changeVerificato=0;
        }else{
            changeVerificato=1;
        }
    }

    /**
     * Normalizes a null or empty id to "0" and stores it, so later reads see "0".
     */
    public String getIdScarto(){
        if(IdScarto==null || IdScarto.isEmpty()){
            this.IdScarto = "0";
        }

        return this.IdScarto;
    }

    public void setIdScarto(String IdScarto){
        if(IdScarto==null || IdScarto.isEmpty()){
            this.IdScarto = "0";
        }else{
            this.IdScarto = IdScarto;
        }
    }

	/**
	 * ONERE
	 */
	private void refreshOnere(){
		// Spesa is computed only with a spesa type set, nonzero takings and comma 6; all other
		// cases leave it at zero.
		spesa = BigDecimal.ZERO;

		if( tipoSpesa != 0 && mVarIncasso != 0 && Comma == ndEnumCls.nolCommaEnum.nolComma6 ) {
			switch (tipoSpesa) {
				// GIORNALIERO TOTALE
				case TIPO_ONERE_GIORNALIERO_ALL :
				// GIORNALIERO INCASSO
				case  TIPO_ONERE_GIORNALIERO : {
					// Days times the rate; 1.50 over 30 days gives 45.00. With either date missing
					// the day count is 0, so spesa is 0.
					BigDecimal giorni = new BigDecimal( this.giorniDaUltIncasso() );
					this.spesa = valoreSpesa.multiply(giorni);
					break;
				}
				// PERCENTUALE TOTALE
				case TIPO_ONERE_PERCTOTIN_ALL :
				// PERCENTUALE INCASSO
				case TIPO_ONERE_PERCTOTIN : {
					// The double is converted exactly and then rounded HALF_EVEN to cents; a rate
					// of 2 on 1000.00 gives 20.00.
					BigDecimal totalein = new BigDecimal( this.TotEntrate ).setScale(2, RoundingMode.HALF_EVEN);
					this.spesa = valoreSpesa.multiply(totalein).divide(DECIMAL_100);
					break;
				}
				// PERCENTUALE LOCALE
				case TIPO_ONERE_PERCLOCALE_ALL :
				// PERCENTUALE LOCALE
				case TIPO_ONERE_PERCLOCALE : {
					// Passing false keeps ParteLocale from calling Refresh, which would call this
					// method again. Spesa is already zero at this point, so the gross local part
					// excludes it.
					this.ParteLocale(false);
					BigDecimal corrente = this.parteLocaleLorda.setScale(2, RoundingMode.HALF_EVEN);
					this.spesa = valoreSpesa.multiply(corrente).divide(DECIMAL_100);
					break;
				}
				default :
					this.spesa = BigDecimal.ZERO;
					this.spesa = spesa.setScale(2,RoundingMode.UP);
					return;
			}
		}

		// RoundingMode.UP rounds away from zero at cents, so 12.341 becomes 12.35.
		this.spesa = this.spesa.setScale(2,RoundingMode.UP);
	}

	public BigDecimal getOnere(){
		return this.onere;
	}

	public void setOnere( BigDecimal importo  ){
		// Null becomes 0.00. Any other value is stored at its own scale, so it needs at most two
		// decimals for totaleOnereConSpesa.
		this.onere = (importo == null)? BigDecimal.ZERO.setScale(2) : importo;
	}

	public BigDecimal getSpesa(){
		return this.spesa;
	}

	public void setSpesa( BigDecimal importo  ){
		this.spesa = (importo == null)? BigDecimal.ZERO.setScale(2) : importo;
	}

	public int getTipoSpesa() {
		return tipoSpesa;
	}

	public BigDecimal getValoreSpesa() {
		return valoreSpesa;
	}

	public void setTipoSpesa( int tipo ){
		this.tipoSpesa = tipo;
	}

	public void setValoreSpesa( BigDecimal importo  ){
		this.valoreSpesa = (importo == null)? BigDecimal.ZERO.setScale(2) : importo;
	}

	/**
	 * setScale(2) without a rounding mode throws ArithmeticException when the sum has digits
	 * beyond cents.
	 */
	public BigDecimal totaleOnereConSpesa(){
		return this.onere.add(this.spesa).setScale(2);
	}

	public boolean hasOnere(){
		// compareTo is used so that 0 and 0.00 both count as zero, which equals would not do
		// across different scales.
		return this.onere.compareTo( BigDecimal.ZERO )!=0;
	}

    public boolean hasSpesa(){
        return this.spesa.compareTo( BigDecimal.ZERO )!=0;
    }

    /**
     * Uses its own numbering, separate from ToCategoria's; 0 and unknown values give an empty
     * string.
     */
    public String CatToText(int cat) {
        switch (cat) {
            case 0: //NSL
                return "";
            case 1: //VLT
                return "VLT";
            case 2: //7a
                return "Comma 7a";
            case 3: //7b
                return "Comma 7b";
            case 4: //7c
                return "Comma 7c";
            case 5: //Mobile
                return "Mobile";
            case 6: //Schede
                return "Scheda";
            case 7: //Distributori
                return "Distributore";
            case 8: //Change
                return "Change";
            case 9: //Accessorio
                return "Accessorio";
        }

        return "";
    }




}
