/*
 * Aggregates per-device figures from Apparecchi into site-wide totals; the devices are read by the
 * keys A1 to An. Most totals take a society id and a concessionaire id, which pass through
 * CheckCoerenzaApparecchio, where zero means no filter. The site-level ledgers Sospesi, Acconti
 * and Sconti are combined with these totals to split the take into a local share (the
 * IncassoLocale family) and an upstream share (IncassoSocieta, IncassoEsattore). The Execute and
 * execute methods write new ledger entries from the current totals, drawing progressive numbers
 * from Costanti.LocalSetting, and numeric settings read through utility.MAIN_GetSetting switch
 * many steps on or off. Some totals call Refresh on each device first; the others read the device
 * fields as the last refresh left them.
 */
package com.veltetix.data.locali;

import android.content.Context;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ColAcconti;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColApparecchiPortale;
import com.veltetix.data.apparecchi.ColRicambi;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsSocieta;
import com.veltetix.parameters.ColProfiliLocale;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ClsLocale {

    /**
     * Values of tipoOnere that executePrelievoOnere understands: the daily kind multiplies each
     * device's levy by the days since the last real collection, and the fixed kind keeps it as is.
     */
    private static final int TIPO_ONERE_GIORNALIERO = 1;

    private static final int TIPO_ONERE_FISSO = 2;

    public String Nome = "";

    public String Denominazione = "";

    public String Indirizzo = "";

    public String Localita = "";

    public String CAP = "";

    public String Provincia = "";

    public String PI = "";

    public String IBAN = "";

    public String Zona = "";

    public String IndirizzoFiscale = "";

    public String LocalitaFiscale = "";

    public String Telefono = "";

    public String SMSNumber = "";

    public String Email = "";

    public String BarCode = "";

    public String Note = "";

    public long IdAgente;

    public String DataIncasso = "";

    public double ImportoAssegni = 0.0;

    public boolean bPrelevaTutto = false;

    public ColApparecchi Apparecchi = new ColApparecchi();

    /**
     * setApparecchiNoAcc fills this with the devices whose Categoria is not ACC. New does not
     * reset it.
     */
    public ColApparecchi apparecchiNoAcc = new ColApparecchi();

    /**
     * Added unchanged at the very end of IncassoEsattore.
     */
    public double saldoCassa;

    /**
     * This class only tests it for zero, in ModoDivisioneText, where zero means Lordo.
     */
    public double PercentualeSulNetto;

    public double PercentualeRete;

    /**
     * Percent of a positive RefillSocieta that is charged to the local side.
     * IncassoLocaleEffettivo subtracts this share and IncassoEsattore charges the rest.
     * doHopperForzato returns early when this is zero.
     */
    public double PercentualeHopper = 0.0;

    /**
     * StampaIncassoSocieta tests this for exactly 100.
     */
    public double PercentualeC6;

    public double PercentualeAltri;

    public long IdDb;

    public long IdProfilo;

    public long progressivoScontrino;

    public String BollettaIncasso = "";

    public String Latitudine = "";

    public String longitudine = "";

    public byte Uploaded;

    public String Vese = "";

    public boolean showMessage = true;

    public int SENT = 0;

    public String Chiusura = "";

    public String DataIncassoPrecedente = "";

    /**
     * When positive, IncassoEsattore also collects the local share of each non-comma-6 device that
     * passes its filter.
     */
    public int bIncassaTuttoComma7 = 0;

    public ColSospesi Sospesi = new ColSospesi();

    public ColAcconti Acconti = new ColAcconti();

    public double bonusMaxImporto = 0.0;

    public double bonusMaxSingle = 0.0;

    public double bonusMaxVolte = 0.0;

    /**
     * The first letter picks the split weight in erogaBonus: L for lots, P for entries, anything
     * else for the society share. A value longer than one character that ends in 6 bases the bonus
     * on comma-6 devices only.
     */
    public String bonusRipartizione = "";

    public double bonusPercentualIN = 0.0;

    public int bonusVolte = 0;

    public int bonusProfile = 0;

    public ColSconti Sconti = new ColSconti();

    /**
     * Zero turns off every check in freeFunction. The four limiteBlocco fields are the thresholds
     * for its types 1 to 4, and -1 means no limit.
     */
    public int bloccoOn = 0;

    public double limiteBloccoSos = 0.0;

    public double limiteBloccoSco = 0.0;

    public double limiteBloccoSca = 0.0;

    public double limiteBloccoBon = 0.0;

    public long IdSocieta;

    public String societaIds;

    public double bonusErogato = 0.0;

    /**
     * When BREPRN is set, canWork refuses work once this is non-zero.
     */
    public int printed = 0;

    public ColCodiciAutorizzazione CodiciAutorizzazione = new ColCodiciAutorizzazione();

    /**
     * Holds a reference to the shared Costanti.profiliLocale object, not a copy, so profile
     * lookups see that shared collection.
     */
    public ColProfiliLocale MyProfilo = Costanti.profiliLocale;

    public ColRicambi Ricambi = new ColRicambi();

    public ColApparecchiPortale apparecchiPortale = new ColApparecchiPortale();

    public ColLeggeStabilita leggeStabilita = new ColLeggeStabilita();

    /**
     * Zero makes executePrelievoOnere do nothing. See the TIPO_ONERE constants for the other
     * values.
     */
    private int tipoOnere = 0;

    /**
     * Total levy that executePrelievoOnere spreads over the devices. setValoreOnere turns null
     * into 0.00.
     */
    private BigDecimal valoreOnere = BigDecimal.ZERO;

    public BigDecimal importoPianoBonifico = BigDecimal.ZERO;

    public int frequenzaPianoBonifico = 0;

    /**
     * totaleConguaglio subtracts this from the B sospesi total.
     */
    public BigDecimal totalePianoBonifico = BigDecimal.ZERO;

    /**
     * 'I' caps the bonus at bonusMaxImporto. 'S' zeroes it once bonusVolte exceeds bonusMaxVolte.
     * Empty or 'N' means the bonus is off (see bonusON).
     */
    public String bonusTipo = "";

    /**
     * 'P' makes the bonus base a bonusPercentualIN percentage of entries instead of the society
     * share.
     */
    public String bonusCopertura = "";

    /**
     * 'O' makes the bonus mandatory: ExecutePrelievoIncasso then issues it, and
     * getBonusListMessage hides the toggle.
     */
    public String bonusStatus = "";

    public void setApparecchiNoAcc() {
        ClsApparecchio clsApp;
        // Walks the keys A1 to A(Count()) and skips null entries.
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            if (clsApp != null) {
                if (!clsApp.Categoria.equalsIgnoreCase("ACC"))
                    apparecchiNoAcc.Add(clsApp);
            }
        }
    }

    public Integer getIcona() {
        // The icon starts as fully collected. It becomes "in progress" while fewer devices are
        // collected than present. The advances icon, chosen when the local share is positive and
        // the N advances are positive, overrides both.
        int idIcon = R.drawable.incassi_ok;
        if (this.Apparecchi.IncassatiCount() < this.Apparecchi.Count())
            idIcon = R.drawable.incassi_progress_ok;
        if (IncassoLocale(0L, 0L) > 0.0)
            Apparecchi.TotaleRefillEffettuati();
        if (IncassoLocale(0L, 0L) > 0.0 &&
                this.Acconti.Totale("N", 0L) > 0.0)
            idIcon = R.drawable.incassi_soloacconti;
        return Integer.valueOf(idIcon);
    }

    public ArrayList<Long> getConList() {
        ArrayList<Long> result = new ArrayList<>();
        ClsApparecchio clsApp;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            // IdConcessionario is boxed to Long, so contains compares by value. Each
            // concessionaire appears once, in order of first appearance.
            if (clsApp != null && !result.contains(clsApp.IdConcessionario))
                result.add(Long.valueOf(clsApp.IdConcessionario));
        }
        return result;
    }

    public boolean CheckCoerenzaApparecchio(int indiceApparecchio, long idSocieta,long idConcessionario) {

        // Zero for either id means that id does not restrict. The device is read straight from
        // mCol, so the index must exist. For example, with idSocieta 5 and idConcessionario 0,
        // only devices of society 5 pass.
        boolean bOk = true;
        if (idSocieta  > 0)
            bOk = this.Apparecchi.mCol.get("A" + indiceApparecchio).IdSocieta == idSocieta;
        if (idConcessionario > 0 && this.Apparecchi.mCol.get("A" + indiceApparecchio).IdConcessionario != idConcessionario)
            bOk = false;
        return bOk;
    }

    public double TotaleAAMS(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                // Refresh recomputes the device figures before AAMS is read.
                Apparecchi.Item("A" + i).Refresh();
                tot += Apparecchi.Item("A" + i).AAMS;
            }
        }
        return tot;
    }

    public double TotalePREU(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                Apparecchi.Item("A" + i).Refresh();
                tot += Apparecchi.Item("A" + i).Tasse;
            }
        }
        return tot;
    }


    public double TotaleEntrate(long idSocieta, long idConcessionario) {
        // Delegates with refresh on.
        return TotaleEntrate(idSocieta, idConcessionario,true);
    }
    public double TotaleEntrate(long idSocieta, long idConcessionario, boolean refresh) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                // Passing refresh false sums TotEntrate as the last refresh left it, which skips
                // the recomputation.
                if(refresh)
                    Apparecchi.Item("A" + i).Refresh();
                tot += Apparecchi.Item("A" + i).TotEntrate;
            }
        }
        return tot;
    }

    public double TotaleEntrateC6(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                // Only comma-6 devices are counted, and only they are refreshed here.
                if (this.Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6) {
                    Apparecchi.Item("A" + i).Refresh();
                    tot += Apparecchi.Item("A" + i).TotEntrate;
                }
            }
        }
        return tot;
    }

    public double TotaleUscite(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            // Refresh runs on every device, before the filter, so devices outside the filter are
            // refreshed too.
            Apparecchi.Item("A" + i).Refresh();
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).TotUscite;
        }
        return tot;
    }

    public double TotaleUtile(long idSocieta, long idConcessionario) {
        // No Refresh here: Utile is read as left by an earlier total.
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Utile;
        }
        return tot;
    }

    public double TotaleLordo(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).TotEntrate - Apparecchi.Item("A" + i).TotUscite;
        }
        return tot;
    }

    public double TotaleRete(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                Apparecchi.Item("A" + i).Refresh();
                tot += Apparecchi.Item("A" + i).rete;
            }
        }
        return tot;
    }

    public double TotaleAccontiApparecchi(String tipo, long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= this.Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Acconti.Item(tipo).Importo;
        }
        return tot;
    }

    public double TotaleRefillSocieta(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        // Sums RefillSocieta over every device. Neither id argument filters.
        for (int i = 1; i <= Apparecchi.Count(); ++i)
            tot += Apparecchi.Item("A" + i).RefillSocieta;
        return tot;
    }

    public double TotaleRefillSocietaEffettuati(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            // Only positive refills count, i.e. refills carried out. The id arguments do not
            // filter.
            if (Apparecchi.Item("A" + i).RefillSocieta > 0.0)
                tot += Apparecchi.Item("A" + i).RefillSocieta;
        }
        return tot;
    }

    public double TotaleRefillSocietaRecuperati(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            // Sums negative refills, the amounts recovered, and flips the sign so the result is
            // positive. For example, refills of -40 and -10 give 50.
            if (Apparecchi.Item("A" + i).RefillSocieta < 0.0)
                tot += Apparecchi.Item("A" + i).RefillSocieta;
        }
        return tot * -1.0;
    }

    public double TotaleRefillLocale(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).RefillLocale;
        }
        return tot;
    }

    public double TotaleScarti(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Scarto;
        }
        return tot;
    }

    public double totaleChangeSaldoAttuale(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for(int i = 1 ; i <= Apparecchi.Count();++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).HopperSaldoAggiornato();
        }
        return tot;
    }

    public double totaleChangeSaldoPrecedente(long idSocieta, long idConcessionario) {
        double tot = 0;
        for(int i = 1 ; i <= Apparecchi.Count();++i)
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).HopperSaldoCorrente();
        return tot;
    }

    public double TotaleChangeRitirato(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for(int i = 1 ; i <= Apparecchi.Count();i++) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Change.Totale("R");
        }
        return tot;
    }

    public double TotaleChangeIntrodotto(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for(int i = 1 ; i <= Apparecchi.Count();++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Change.Totale("I");
        }
        return tot;
    }

    public double IncassoLocale(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).ParteLocale();
        }
        // Discounts of every type are added to the local share. IncassoSocieta subtracts the same
        // amount, so a discount moves money from the society to the local side.
        tot += Sconti.Totale("",idSocieta,idConcessionario);
        return tot;
    }


    public double IncassoLocaleNonC6(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {

                // Only non-comma-6 devices count here. Only the C7 and BN discounts are added
                // back.
                if (Apparecchi.Item("A" + i).Comma != ndEnumCls.nolCommaEnum.nolComma6)
                    tot += Apparecchi.Item("A" + i).ParteLocale();
            }
        }
        tot += Sconti.Totale("C7",idSocieta,idConcessionario);
        tot += Sconti.Totale("BN",idSocieta,idConcessionario);                      //Bonus
        return tot;
    }

    public double IncassoLocaleC6(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                if (Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6)
                    tot += Apparecchi.Item("A" + i).ParteLocale();
        }
        // Only the C6 discounts belong to the comma-6 local share.
        tot += Sconti.Totale("C6",idSocieta,idConcessionario);                          //C6
        return tot;
    }

    public double IncassoLocaleEffettivo(long idSocieta,long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i){
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)){

                tot += Apparecchi.Item("A" + i).ParteLocale();
                // Deducts the local side's hopper share of a positive refill, rounded to a whole
                // unit. For example, RefillSocieta 250 with PercentualeHopper 40 deducts 100.
                if (Apparecchi.Item("A" + i).RefillSocieta > 0.0) {
                    double sottratto = Math.round(Apparecchi.Item("A" + i).RefillSocieta * PercentualeHopper / 100);
                    tot -= sottratto;
                }
            }
        }
        tot += Sconti.Totale("",idSocieta,idConcessionario);

        // The net local amount subtracts the R, I, H and L sospesi and adds back the S sospesi,
        // filtering them by society only.
        return tot - Sospesi.Totale("R",idSocieta,"","") - Sospesi.Totale("I",idSocieta,"","") - Sospesi.Totale("H",idSocieta,"","") - Sospesi.Totale("L",idSocieta,"","") + Sospesi.Totale("S",idSocieta,"","");
    }

    public void executeIncassoSospeso() {
        ClsApparecchio clsApp;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            if (clsApp != null) {
                // Only devices with a suspended collection are switched on and refreshed, using
                // the global application context.
                if (clsApp.IdIncassoSospeso > 0) {
                    this.Apparecchi.mCol.get("A" + i).SetOn(Costanti.applicationContext);
                    this.Apparecchi.mCol.get("A" + i).Refresh();
                }
            }
        }
    }

    public void ExectueUtilizzoAccontiCompleto(Context context) {
        // Runs first so that the ledgers' SocietaDefault follows the current device society before
        // the advance is written.
        VerificaSocietaConcessionari();
        ClsAcconto  objAcc = new ClsAcconto();

        // The whole P advance total is booked as used (U).
        double AccontoResiduoIncasso = this.Acconti.Totale("P",0L);
        objAcc.Tipo = "U";
        objAcc.Importo = AccontoResiduoIncasso;
        objAcc.Data = utility.GetCurrentDate();
        String key = Acconti.getKey(objAcc);
        // An existing U entry with the same key only gets its amount replaced. A progressive is
        // drawn only if that entry has none yet.
        if (Acconti.KeyExist(key)) {
            Acconti.mCol.get(key).Importo = AccontoResiduoIncasso;
            if (Acconti.mCol.get(key).Progressivo == 0L)
                Acconti.mCol.get(key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
        } else {
            if (objAcc.Progressivo == 0L)
                objAcc.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            Acconti.Add(objAcc);
        }
    }

    public void ExecuteUtilizzoAcconti(Context context) {
        VerificaSocietaConcessionari();
        ClsAcconto  objAcc = new ClsAcconto();


        // The U already booked is added back because IncassoEsattore subtracts it. This gives the
        // room available before any advance is used.
        double AccontoResiduoIncasso = IncassoEsattore(0L,0L) + this.Acconti.Totale("U",0L);

        // Nothing is booked when no P advance exists.
        if (this.Acconti.Totale("P",0L) != 0.0) {
            // The U amount becomes the smaller of the P total and the available room. For example,
            // with P 300, collector total 200 and existing U 50, the room is 250 and U becomes
            // 250.
            if (this.Acconti.Totale("P",0L) <= AccontoResiduoIncasso)
                AccontoResiduoIncasso = this.Acconti.Totale("P",0L);
            objAcc.Importo = AccontoResiduoIncasso;
            objAcc.Tipo = "U";
            objAcc.Data = utility.GetCurrentDate();
            String key = Acconti.getKey(objAcc);
            if (Acconti.KeyExist(key)) {
                Acconti.mCol.get(key).Importo = AccontoResiduoIncasso;
                if (Acconti.mCol.get(key).Progressivo == 0L)
                    Acconti.mCol.get(key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            } else {
                if (objAcc.Progressivo == 0L)
                    objAcc.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
                Acconti.Add(objAcc);
            }
        }
    }

    public double IncassoSocieta(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i){
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).ParteSocieta();
        }
        // Discounts reduce the society share by exactly what IncassoLocale gains.
        tot -= Sconti.Totale("",idSocieta,idConcessionario);

        return tot;
    }

    public double StampaIncassoSocieta(long idSocieta,long idConcessionario) {
        double incasso = IncassoSocieta(idSocieta,idConcessionario);
        // With ONERE100 on and PercentualeC6 at 100, a society share equal to the total of levies
        // plus expenses prints as 0. The comparison is an exact double equality.
        if (utility.MAIN_GetSetting("ONERE100") > 0 && PercentualeC6 == 100 && totaleOnereConSpesa().doubleValue() == incasso)
            incasso = 0;
        return incasso;
    }

    public double IncassoSocietaC6(long idSocieta,long idConcessionario) {
        double tot = 0.0;

        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                if (Apparecchi.Item("A" + i).Comma == ndEnumCls.nolCommaEnum.nolComma6)
                    tot += Apparecchi.Item("A" + i).ParteSocieta();
        }
        // Both the C6 and BN discounts come out of the comma-6 society share.
        tot -= Sconti.Totale("C6",idSocieta,idConcessionario);
        tot -= Sconti.Totale("BN",idSocieta,idConcessionario);
        return tot;
    }

    public double IncassoSocietaNonC6(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        // No discounts are applied to the non-comma-6 society share.
        for (int i = 1; i <= Apparecchi.Count(); ++i)
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                if (Apparecchi.Item("A" + i).Comma != ndEnumCls.nolCommaEnum.nolComma6)
                    tot += Apparecchi.Item("A" + i).ParteSocieta();
            }
        return tot;
    }

    public String MsgAntiriciclaggio() {
        String result = "";
        if (this.bPrelevaTutto && this.Sospesi.Totale("I", 0L, "", "") > 0.0)
            result = "In ottemperanza alle leggi antiriclaggio, l'importo di spettanza del locale verra' versato successivamente attraverso una transazione tracciabile.";
        return result;
    }

    public double IncassoEsattore(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i){
            // CHA devices are always included, whatever the filter.
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario) || Apparecchi.Item("A" + i).Categoria.equals("CHA"))
            {
                // Refresh runs first so that ParteSocieta, Tasse, rete and AAMS are current.
                Apparecchi.Item("A" + i).Refresh();
                // Per device, the collector takes the society share plus taxes, network and AAMS
                // fees, minus used advances (U) and plus new advances (N).
                tot += Apparecchi.Item("A" + i).ParteSocieta() + this.Apparecchi.Item("A" + i).Tasse + this.Apparecchi.Item("A" + i).rete + this.Apparecchi.Item("A" + i).AAMS - this.Apparecchi.Item("A" + i).Acconti.Totale("U",0L) + this.Apparecchi.Item("A" + i).Acconti.Totale("N",0L);
                // A positive refill is charged to the collector for the non-hopper share, rounded;
                // a negative refill is added back in full. For example, RefillSocieta 200 with
                // PercentualeHopper 30 subtracts 140.
                if (Apparecchi.Item("A" + i).RefillSocieta > 0.0)
                    tot += Math.round(Apparecchi.Item("A" + i).RefillSocieta * -1.0 * (100.0-PercentualeHopper) / 100);
                else
                    tot -= Apparecchi.Item("A" + i).RefillSocieta;
                if (bIncassaTuttoComma7 > 0)
                    if(Apparecchi.Item("A" + i).Comma != ndEnumCls.nolCommaEnum.nolComma6)
                        tot += Apparecchi.Item("A" + i).ParteLocale();
            }
        }
        tot -= Sconti.Totale("",idSocieta,idConcessionario);
        tot += Sospesi.Totale("R",idSocieta,"","");
        tot += Sospesi.Totale("H",idSocieta,"","");
        tot += Sospesi.Totale("I",idSocieta,"","");
        tot -= Sospesi.Totale("S",idSocieta,"","");
        tot += Sospesi.Totale("L",idSocieta,"","");
        tot += Acconti.Totale("N",idSocieta);
        tot -= Acconti.Totale("U",idSocieta);
        tot += saldoCassa;
        return tot;
    }

    public void AssegnaPartite(long idSocieta) {
        // Sospesi and Sconti are walked by the index keys I1 to In, and Acconti by the keys K1 to
        // Kn. Only entries with society 0 receive idSocieta.
        for (int i = 1; i <= Sospesi.Count(); ++i) {
            String key = Sospesi.mColIndex.get("I" + i);
            if (Sospesi.mCol.get(key).IdSocieta == 0L)
                Sospesi.mCol.get(key).IdSocieta = idSocieta;
        }
        for (int i = 1; i <= Acconti.Count(); ++i) {
            String key = Acconti.KeyCouple.get("K" + i);
            if (Acconti.mCol.get(key).IdSocieta == 0L)
                Acconti.mCol.get(key).IdSocieta = idSocieta;
        }
        for (int i = 1; i <= Sconti.Count(); ++i) {
            String key = Sconti.mColIndex.get("I" + i);
            if (Sconti.mCol.get(key).IdSocieta == 0L)
                Sconti.mCol.get(key).IdSocieta = idSocieta;
        }
    }

    public double SaldoRefillRecuperare() {
        double res = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            // Each device's hopper refill balance is added, and its negative RefillSocieta reduces
            // the amount still to recover.
            res += Apparecchi.Item("A" + i).HopperSaldoRefillSoc;
            if (Apparecchi.Item("A" + i).RefillSocieta < 0.0)
                res += Apparecchi.Item("A" + i).RefillSocieta;
        }
        return res;
    }

    public String DataUltimoIncasso() {
        boolean ranc6 = false;
        // 99999999 means no date was found.
        String res = "99999999";
        for (int i = 1 ; i <= Apparecchi.Count();++i) {
            ClsApparecchio clsApp = Apparecchi.Item("A" + i);
            // Among comma-6 devices, res ends up as the date of the last such device by index. The
            // flag is set only if some date differed from the previous value.
            if (clsApp.Comma == ndEnumCls.nolCommaEnum.nolComma6) {
                if (!clsApp.DataUltimoIncasso.equals(res)) {
                    ranc6 = true;
                    res = clsApp.DataUltimoIncasso;
                }
            }
        }
        // The fallback takes the last device's date. With no devices, the sentinel is returned.
        if (!ranc6) {
            for (int i = 1 ; i <= Apparecchi.Count();++i) {
                ClsApparecchio clsApp = Apparecchi.Item("A" + i);
                if (!clsApp.DataUltimoIncasso.equals(res))
                    res = clsApp.DataUltimoIncasso;
            }
        }
        return res;
    }

    public ArrayList<ClsSocieta>
    getSocietaReal() {
        ArrayList<Long> added = new ArrayList<>();

        ArrayList<ClsSocieta> listaSocieta = new ArrayList<>();
        ClsApparecchio clsApp;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            if (clsApp != null) {
                // The society is looked up by its id as a string. Null results and empty ids are
                // skipped, and each IdSocieta is added once.
                ClsSocieta clsSoc = Costanti.societa.getSocieta(String.valueOf(clsApp.IdSocieta));

                if (clsSoc != null) {
                    if (!clsSoc.id.equals(""))
                        if (!added.contains(clsApp.IdSocieta)) {
                            added.add(Long.valueOf(clsApp.IdSocieta));
                            listaSocieta.add(clsSoc);
                        }
                }
            }
        }
        return listaSocieta;
    }

    public ArrayList<ClsConcessionario>
    getConcessionariReal() {
        ArrayList<Long> added = new ArrayList<>();
        ArrayList<ClsConcessionario> listaConcessionari = new ArrayList<>();
        ClsApparecchio clsApp;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            if (clsApp != null) {
                // As in getSocietaReal, each concessionaire is added once, and unknown ids or
                // empty ids are skipped.
                ClsConcessionario clsConc = Costanti.Concessionari.getConcessionario(String.valueOf(clsApp.IdConcessionario));
                if (clsConc != null)
                    if (clsConc.idConcessionario != null && !clsConc.idConcessionario.equals("")) {
                        if (!added.contains(clsApp.IdConcessionario)) {
                            added.add(clsApp.IdConcessionario);
                            listaConcessionari.add(clsConc);
                        }
                    }
            }
        }
        return listaConcessionari;
    }

    public void ExecutePrelievoIncasso(Context context) {
        // The levy is split and the mandatory bonus issued before the amounts to withhold are
        // computed, because both change the per-device shares that IncassoLocale reads.
        executePrelievoOnere();

        if (bonusObbligatorio())
            this.executeErogazioneBonus();
        if (this.bPrelevaTutto) {
            double saldoC6;
            double saldoC7;
            // With no profile, only comma-6 devices are withheld. A profile id that MyProfilo does
            // not know clears the mode, so nothing is withheld.
            String boApparecchi = "Comma6";
            String boLimite = "";
            long profiloId = this.IdProfilo;
            if (profiloId > 0L) {
                if ((this.MyProfilo != null) &&
                        (this.MyProfilo.getItemFromId(profiloId) != null)) {
                    boLimite = this.MyProfilo.getItemFromId(this.IdProfilo).boLimite;
                    boApparecchi = this.MyProfilo.getItemFromId(this.IdProfilo).boApparecchi;
                } else {
                    boApparecchi = "";
                }
            }
            // TUTTI puts the whole local share in saldoC6. COMMA6 or C6 takes only the comma-6
            // share. ALLSEP keeps comma-6 in saldoC6 and the rest in saldoC7. Any other mode gives
            // zero.
            if (boApparecchi.equalsIgnoreCase("TUTTI")) {
                saldoC6 = IncassoLocale(0L,0L);
                saldoC7 = 0.0D;
            } else {
                if ((boApparecchi.equalsIgnoreCase("COMMA6")) || (boApparecchi.equalsIgnoreCase("C6"))) {
                    saldoC6 = IncassoLocaleC6(0L,0L);
                    saldoC7 = 0.0D;
                } else {
                    if (boApparecchi.equalsIgnoreCase("ALLSEP")) {
                        saldoC6 = IncassoLocaleC6(0L,0L);
                        saldoC7 = IncassoLocale(0L,0L) - saldoC6;
                    } else {
                        saldoC6 = 0.0D;
                        saldoC7 = 0.0D;
                    }
                }
            }
            // Sets IdSocieta from the devices before it is copied into the new sospesi.
            VerificaSocietaConcessionari();
            // With limit 1000, a combined amount under 1000 drops only saldoC6; saldoC7 is kept.
            // For example, 600 plus 300 sets saldoC6 to 0.
            if ((boLimite.equalsIgnoreCase("1000")) && (saldoC6 + saldoC7 < 1000)) {
                saldoC6 = 0.0D;
            }
            // With ANTRIE, forced returns (R) are taken out of the withheld amount. With NOBON,
            // the R sospesi of the category NOBON names are added back.
            if (utility.MAIN_GetSetting("ANTRIE") > 0) {
                saldoC6 -= this.Sospesi.Totale("R", 0L, "", "");
                if (utility.MAIN_GetSettingPar("NOBON") > 0) {
                    saldoC6 += totaleSospesiPrivate("R", 0L, "", String.valueOf(utility.MAIN_GetSettingPar("NOBON")), 0L);
                }
            }
            saldoC6 -= this.Sospesi.Totale("L", 0L, "", "");
            // A negative amount is floored at zero unless BONNEG is set.
            if ((saldoC6 < 0.0D) && (utility.MAIN_GetSetting("BONNEG") == 0)) {
                saldoC6 = 0.0D;
            }
            ClsSospeso clsSosC6 = new ClsSospeso();
            clsSosC6.Tipo = "I";
            clsSosC6.Importo = saldoC6;
            clsSosC6.IdSocieta = this.IdSocieta;
            clsSosC6.Data = utility.GetCurrentDate();
            // Both sospesi below draw a progressive, even though the second is added only in the
            // branch further down.
            clsSosC6.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            ClsSospeso clsSospeso = new ClsSospeso();
            clsSospeso.Tipo = "I";
            clsSospeso.Key = "I";
            clsSospeso.Importo = saldoC6;
            clsSospeso.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
            ClsSospeso clsSosC7 = new ClsSospeso();
            // Only a split profile with a positive non-comma-6 amount creates the separate C7
            // entry. The C6 entry then gets its own causale and the comma-6 category.
            if ((boApparecchi.equalsIgnoreCase("ALLSEP")) && (saldoC7 > 0.0D)) {
                int causaleC6 = utility.MAIN_GetSettingPar("PARBOC6");
                int causaleC7 = utility.MAIN_GetSettingPar("PARBOC7");

                clsSosC7.Tipo = "I";
                clsSosC7.Importo = saldoC7;
                clsSosC7.IdSocieta = this.IdSocieta;
                clsSosC7.Data = utility.GetCurrentDate();
                clsSosC7.IdCausale = causaleC7;
                clsSosC7.Categoria = ndEnumCls.nolCommaEnum.nolComma7a.ordinal();
                clsSosC7.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);
                this.Sospesi.addIffNotExist(clsSosC7);

                clsSosC6.IdCausale = causaleC6;
                clsSosC6.Categoria = ndEnumCls.nolCommaEnum.nolComma6.ordinal();
            }
            this.Sospesi.addIffNotExist(clsSosC6);
            if (this.Sospesi.Totale("I",0L,"","") > (saldoC6 + saldoC7)) {
                this.Sospesi.ClearUnused("I");
                clsSospeso.Key = "";
                Sospesi.Add(clsSospeso);
            }
        } else {
            if (this.Sospesi.KeyExist("I")) {
                this.Sospesi.Item("I").Importo = 0.0D;
                this.Sospesi.mCol.get("I").Importo = 0.0D;
            } else {
                ClsSospeso clsIncasso = new ClsSospeso();
                clsIncasso.Tipo = "I";
                clsIncasso.Key = "I";
                clsIncasso.Importo = 0.0D;
                this.Sospesi.Add(clsIncasso);
            }
        }
    }

    public void ExecuteRientroForzato(Context context) {
        // Nothing happens unless RIEFOR is set and a profile is chosen.
        if (utility.MAIN_GetSetting("RIEFOR") != 0) {
            long profiloId = this.IdProfilo;
            if (profiloId != 0L) {
                double rsValore = this.MyProfilo.Item(profiloId).rsValore;
                String rsModo = this.MyProfilo.Item(this.IdProfilo).rsModo;
                if (rsModo == null)
                    rsModo = "";
                ClsSospeso cos = new ClsSospeso();
                // Acts only when the P sospesi exceed the S sospesi.
                if (this.Sospesi.Totale("P",0L,"","") - this.Sospesi.Totale("S",0L,"","") > 0.0D) {
                    double saldoC6;
                    // IMP books the profile amount, capped at the S total.
                    if (rsModo.equals("IMP")) {
                        if (rsValore > this.Sospesi.Totale("S",0L,"",""))
                            cos.Importo = this.Sospesi.Totale("S",0L,"","");
                        else
                            cos.Importo = rsValore;
                    }
                    // PER books a percentage of the local share, capped at the P total. For
                    // example, a share of 800 at 25 percent gives 200, which P 150 caps at 150.
                    if (rsModo.equals("PER")) {
                        saldoC6 = IncassoLocale(0L,0L) * (rsValore / 100.0D);
                        if (saldoC6 > this.Sospesi.Totale("P",0L,"",""))
                            saldoC6 = this.Sospesi.Totale("P",0L,"","");
                        cos.Importo = saldoC6;
                    }
                    // Any other mode leaves Importo at its default. The entry is still added under
                    // the key R and then removed by clearEmpty if it is empty.
                    cos.Tipo = "R";
                    cos.IdSocieta = this.IdSocieta;
                    cos.Data = utility.GetCurrentDate();
                    cos.Key = "R";
                    cos.Progressivo = Costanti.LocalSetting.GetNextProgressivo(context);

                    Sospesi.addIffNotExist(cos);
                    this.Sospesi.clearEmpty();
                }
            }
        }
    }

    public void executeUtilizzoAccontiAuto() {
        // The automatic use of advances runs only when UAAL is set.
        if (utility.MAIN_GetSetting("UAAL") == 0) {
            return;
        }
        ExecuteUtilizzoAcconti(Costanti.applicationContext);
    }


    public void ExecuteRientro()
    {
        if(utility.MAIN_GetSetting("SOSRSS") == 0) {
            return;
        }

        double Result = 0;
        double SaldoSospeso = Sospesi.Totale("P",0,"","");

        // Only a positive P sospeso total is returned.
        if (SaldoSospeso > 0) {

            // The return is the local share minus the L deductions, capped at the P total. No
            // lower bound is applied, so a larger L total gives a negative return.
            Result = IncassoLocale(0L,0L) - this.Sospesi.Totale("L",0,"","");

            if (Result > SaldoSospeso) Result = SaldoSospeso;

            ClsSospeso obj = new ClsSospeso();
            obj.Importo = Result;
            obj.Data = utility.GetCurrentDate();
            obj.Tipo = "R";
            String key = Sospesi.getKey(obj);
            // An existing entry with the same key only has its amount replaced.
            if(!Costanti.curLocale.Sospesi.KeyExist(key)) {
                Sospesi.Add(obj);
            } else {
                Sospesi.mCol.get(key).Importo = obj.Importo;
            }
        }
    }

    public void doHopperForzato() {

        // The function runs only with HOPFOR set, a profile chosen and a non-zero hopper
        // percentage.
        if(utility.MAIN_GetSetting("HOPFOR") == 0)
            return;
        if(IdProfilo == 0)
            return;

        if(PercentualeHopper == 0)
            return;

        double rhValore = MyProfilo.mProfilo.get("P" + IdProfilo).rhValore;
        String rhModo = MyProfilo.mProfilo.get("P" + IdProfilo).rhModo;

        // Makes sure an H sospeso exists before the per-device amounts are set.
        Sospesi.AddIfNotExist("H",0);
        double trattenuta;
        ClsApparecchio appAttivo;
        for(int i = 1 ; i <= Apparecchi.Count();++i) {

            appAttivo = Apparecchi.mCol.get("A" + i);
            trattenuta = 0;

            // The hopper target is the initial load times PercentualeHopper. For example, a load
            // of 1000 at 20 percent gives 200.
            double TotaleSaldoDaTrattenere = (appAttivo.HopperCaricaIniziale() * (PercentualeHopper / 100));

            if(appAttivo.HopperSaldoAggiornatoLoc() > 0) {
                appAttivo.HopperSaldoAggiornato();
                appAttivo.HopperSaldoAggiornatoLoc();
            }

            // IMP withholds a fixed amount, capped at the room left, which is the target minus
            // HopperSaldoAggiornatoLoc. For example, a target of 200 and a balance of 150 cap an
            // 80 request at 50.
            if (rhModo.equals("IMP")) {
                trattenuta = rhValore;

                if (trattenuta > (TotaleSaldoDaTrattenere - appAttivo.HopperSaldoAggiornatoLoc()))
                    trattenuta = TotaleSaldoDaTrattenere - appAttivo.HopperSaldoAggiornatoLoc();
            }
            // PER withholds a rounded percentage of the device's local share, with the same cap.
            if (rhModo.equals("PER")) {
                trattenuta = Math.round(appAttivo.ParteLocale() * (rhValore / 100));

                if (trattenuta > (TotaleSaldoDaTrattenere - appAttivo.HopperSaldoAggiornatoLoc()))
                    trattenuta = TotaleSaldoDaTrattenere - appAttivo.HopperSaldoAggiornatoLoc();
            }
            // Any other mode stores 0.
            appAttivo.RientroHopper = trattenuta;
        }
    }

    /**
     * Replaces only these five collections. Scalar fields and the other collections, such as
     * Ricambi and leggeStabilita, keep their values.
     */
    public void New() {
        this.Apparecchi = new ColApparecchi();
        this.Sospesi = new ColSospesi();
        this.Acconti = new ColAcconti();
        this.Sconti = new ColSconti();
        this.CodiciAutorizzazione = new ColCodiciAutorizzazione();
    }

    public int GiorniDaUltimoIncasso() {
        int result = 0;
        String ultimo = DataUltimoIncasso();
        // The sentinel and the empty string both give 0 days.
        if ((!ultimo.equals("99999999")) && (!ultimo.equals("")))
            result = (int)UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(ultimo), UtilityGateway.StringToDate(this.DataIncasso));
        return result;
    }

    public int giorniDaUltimoIncassoReale() {
        int result = 0;
        String ultimo = dataUltimoIncassoReale();
        if ((ultimo != null) && (!ultimo.equals("99999999")) && (!ultimo.equals("")))
        {
            // Today is formatted as yyyyMMdd so that it parses with the same pattern as the stored
            // date.
            SimpleDateFormat d = new SimpleDateFormat("yyyyMMdd");
            String oggi = d.format(new Date());
            result = (int)UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(ultimo, "yyyyMMdd"), UtilityGateway.StringToDate(oggi, "yyyyMMdd"));
        }
        return result;
    }

    /**
     * Keeps the first 8 characters before parsing, so a longer value is read by its yyyyMMdd
     * prefix. Null or an unparsable value gives 99999999.
     */
    private int getIntFromString(String bintoo) {
        if (bintoo != null) {
            if(bintoo.length() > 8)
                bintoo = bintoo.substring(0,8);
            try {
                return Integer.parseInt(bintoo);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }

        return 99999999;
    }

    public String dataUltimoIncassoReale() {
        boolean ranc6 = false;
        int res = 0;
        // For comma-6 devices with a collection after installation, the latest date wins. An
        // unparsable date reads as 99999999 and so wins the maximum.
        for (int i = 1 ; i <= Apparecchi.Count();++i) {
            ClsApparecchio clsApp = Apparecchi.Item("A" + i);
            if (clsApp != null)
                if (clsApp.Comma == ndEnumCls.nolCommaEnum.nolComma6)
                    if (!clsApp.DataUltimoIncasso.equals(clsApp.DataInstallazione)) {
                        int num = getIntFromString(clsApp.DataUltimoIncasso);
                        if (num > res) {
                            res = num;
                            ranc6 = true;
                        }
                    }
        }
        // Without a comma-6 result, the earliest such date over all devices is used. With none,
        // 99999999 is returned as a string.
        if (!ranc6) {
            res = 99999999;
            for (int i = 1 ; i <= Apparecchi.Count(); ++i) {
                ClsApparecchio clsApp = Apparecchi.Item("A" + i);
                if (clsApp != null)
                    if (!clsApp.DataUltimoIncasso.equals(clsApp.DataInstallazione)) {
                        int a = getIntFromString(clsApp.DataUltimoIncasso);
                        if (a < res)
                            res = a;
                    }
            }
        }
        return String.valueOf(res);
    }

    public int giorniDaUltimoIncassoOggi() {
        // The guard tests DataUltimoIncasso, but the days are measured from DataIncasso up to now.
        if (!DataUltimoIncasso().equals("")) {
            SimpleDateFormat d = new SimpleDateFormat("yyyyMMddHHmm");
            String oggi = d.format(new Date());
            return (int)UtilityGateway.GetDayDiff(UtilityGateway.StringToDate(this.DataIncasso), UtilityGateway.StringToDate(oggi));
        }
        return 0;
    }

    public boolean BoolFromString(String bool) {
        int ibool;

        // Empty and FALSE map to 0, and TRUE maps to 1, in any case. Any other text goes to
        // Integer.parseInt, which throws for non-numbers. A null argument throws on the first
        // equals.
        if (bool.equals(""))
            bool = "0";

        if (bool.equalsIgnoreCase("FALSE"))
            bool = "0";

        if (bool.equalsIgnoreCase("TRUE"))
            bool = "1";

        ibool = Integer.parseInt(bool);

        // Only 1 gives true; every other number gives false.
        switch (ibool) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                break;
        }
        return false;
    }

    public String StatoAttivita() {
        String res = "";
        // Site flags come first: ACC, SOS and RIE. Device states follow, separated by slashes.
        if (this.Acconti.Totale("N",0L) > 0.0)
            res = res + "/ACC";
        if ((this.Sospesi.Totale("N",0L,"","") > 0.0) || (this.Sospesi.Totale("S",0L,"","") > 0.0))
            res = res + "/SOS";
        if (this.Sospesi.Totale("R",0L,"","") > 0.0)
            res = res + "/RIE";
        for (int i = 1; i <= Apparecchi.Count();++i) {
            ClsApparecchio clsApp = Apparecchi.Item("A" + i);
            // Each device state, split on slashes, is added only if res does not already contain
            // it as a substring. An empty piece from a leading slash is always contained, so it is
            // skipped.
            if (!clsApp.StatoAttivita().equals(""))
                if (clsApp.StatoAttivita().contains("/")) {
                    String[] vetSatati = clsApp.StatoAttivita().split("/");
                    for (int j = 0; j < vetSatati.length; ++j)
                        if (!res.contains(vetSatati[j]))
                            res = res + "/" + vetSatati[j];
                } else {
                    if (!res.contains(clsApp.StatoAttivita()))
                        res = res + "/" + clsApp.StatoAttivita();
                }
        }
        // Drops the leading slash that the first append left.
        if (res.length() > 0)
            if (res.charAt(0) == '/')
                res = res.substring(1);
        return res;
    }

    public void ExectueIncassoSospeso(Context context) {
        ClsApparecchio clsApp;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            // Same as executeIncassoSospeso, but with the given context, and with no null check on
            // the device.
            if (clsApp.IdIncassoSospeso > 0) {
                this.Apparecchi.mCol.get("A" + i).SetOn(context);
                this.Apparecchi.mCol.get("A" + i).Refresh();
            }
        }
    }

    public void ResetINcassoSopeso() {
        ClsApparecchio clsApp;
        for (int i = 1; i <= this.Apparecchi.Count(); ++i) {
            clsApp = Apparecchi.Item("A" + i);
            // Reset is called only on devices with a suspended collection.
            if (clsApp.IdIncassoSospeso > 0)
                this.Apparecchi.mCol.get("A" + i).Reset();
        }
    }

    public boolean refillDaRecuperare() {
        return SaldoRefillRecuperare() > 0.0;
    }

    public boolean sospesiDaRientrare() {
        return this.Sospesi.Totale("P",0L,"","") > 0.0;
    }

    public String Warning() {
        String res = "";
        // Each warning is added only while its condition holds. The first two are separated by a
        // line break.
        if (this.Sospesi.Totale("P",0L,"","") > 0.0)
            res = res + "Il locale deve recuperare un sospeso.";
        if (SaldoRefillRecuperare() > 0.0) {
            if (!res.equals("")) {
                res = res + "\r\n";
            }
            res = res + "Ci sono dei Refill da recuperare.";
        }
        // The unverified-load warning is shown only with HOPVER equal to 1.
        if(utility.MAIN_GetSetting("HOPVER") == 1) {
            if(hasCaricheDaVerificare())
                res += "Ci sono cariche da verificare";
        }
        return res;
    }

    public String WarningIncSosp() {
        String res = "";
        // Reports when a device has a suspended collection not yet registered, as counted by
        // IncassatiSospesiFreeCount.
        if (this.Apparecchi.IncassatiSospesiFreeCount() > 0)
            res = res + "Ci sono incassi sospesi da registrare";
        return res;
    }

    public double TotaleTasse(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i){
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                Apparecchi.Item("A" + i).Refresh();
                // Unlike TotaleTassePure, this refreshes each device and also includes the network
                // fee.
                tot += Apparecchi.Item("A" + i).Tasse  + Apparecchi.Item("A" + i).AAMS + Apparecchi.Item("A" + i).rete;
            }
        }
        return tot;
    }


    public double TotaleBonus(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario)) {
                Apparecchi.Item("A" + i).Refresh();
                tot += Apparecchi.Item("A" + i).Bonus;
            }
        }
        return tot;
    }

    public double SaldoAccontiCompleto(long idSocieta,long idConcessionario)
    {
        // The device advances (N minus U) plus the site advances N plus P minus U.
        double result = SaldoAcconti(idSocieta,idConcessionario);
        return result + this.Acconti.Totale("N",idSocieta) + this.Acconti.Totale("P",idSocieta) - this.Acconti.Totale("U",idSocieta);
    }

    public double SaldoAccontiLocale(long idSocieta,long idConcessionario)
    {

        double result = 0.0;

        // Only site-level advances count here: N plus P minus U, filtered by society.
        result += this.Acconti.Totale("N",idSocieta) + this.Acconti.Totale("P",idSocieta) - this.Acconti.Totale("U",idSocieta);
        return result;
    }


    public double SaldoAcconti(long idSocieta,long idConcessionario) {
        double result = 0.0;

        for (int i = 1; i <= Apparecchi.Count(); ++i) {
            // The filter is called with zeros, so every device counts whatever the arguments.
            if(CheckCoerenzaApparecchio(i,0,0))
                result += Apparecchi.Item("A" + i).Acconti.Item("N").Importo - Apparecchi.Item("A" + i).Acconti.Item("U").Importo;
        }
        return result;
    }

    public String ModoDivisioneText() {
        if (this.PercentualeSulNetto == 0.0)
            return "Lordo";
        return "Netto";
    }


    public double TotaleTassePure() {
        // Zero ids mean every device.
        return TotaleTassePure(0,0);
    }
    public double TotaleTassePure(long idSocieta, long idConcessionario) {
        double tot = 0.0;
        for (int i = 1; i <= Apparecchi.Count(); i++) {
            // Taxes and AAMS only, without Refresh and without the network fee.
            if(CheckCoerenzaApparecchio(i,idSocieta,idConcessionario))
                tot += Apparecchi.Item("A" + i).Tasse  + Apparecchi.Item("A" + i).AAMS;
        }
        return tot;
    }

    public void VerificaSocietaConcessionari() {
        // SocietaID reports the device societies. A comma means several.
        String societaID = this.Apparecchi.SocietaID();


        if (societaID == null) {
            societaID = "";
        }
        // A single id overwrites IdSocieta; several ids or none leave it unchanged. For example,
        // "12" sets 12 and "12,15" keeps the current value. Long.parseLong throws on non-numeric
        // text.
        if (IdSocieta == 0L && !societaID.equals("") && !societaID.contains(",")) {
            this.IdSocieta = Long.parseLong(societaID);
        }
        if(!societaID.isEmpty()) {
            if(!societaID.contains(",")) {
                if(this.IdSocieta != Long.parseLong(societaID))
                    this.IdSocieta = Long.parseLong(societaID);
            }
        }
        // The three ledgers take this society as their default.
        this.Sospesi.SocietaDefault = this.IdSocieta;
        this.Acconti.SocietaDefault = this.IdSocieta;
        this.Sconti.SocietaDefault = this.IdSocieta;
    }

    public String GetBarCode()
    {
        // Left-pads IdDb with zeros to 8 characters. For example, 4521 becomes 00004521.
        return utility.RipetiCarattere(8 - String.valueOf(this.IdDb).length(),"0") + this.IdDb;
    }

    public void executePrelievoLDS() {
        // Unused L sospesi are cleared before the LDS rules are recomputed.
        this.Sospesi.ClearUnused("L");
        // Running sum of amounts already taken by rules with limitaAccumulo, so that together they
        // stay within the residual.
        double precSaldo = 0.0;
        for(int i = 0 ; i < leggeStabilita.count() ; i ++) {
            ClsLeggeStabilita clsLDS = leggeStabilita.itemIndex(i);
            ClsSospeso clsSos = new ClsSospeso();
            double saldoPrelievo = 0;

            // Type 1 is valoreCalcolo times days. Type 2 is comma-6 devices times days times
            // value; for example, 3 devices, 7 days and 1.5 give 31.5. Type 3 is value times the
            // devices' summed days since collection. Types 4 and 5 are percentages of entries or
            // of the local share.
            switch (clsLDS.tipoCalcolo) {
                case 1:
                    double day = giorniDaUltimoIncassoReale();
                    saldoPrelievo = clsLDS.valoreCalcolo * day;
                break;
                case 2:
                    int count = 0;
                    // tipoRecupero 0 counts every comma-6 device. Any other value counts only the
                    // devices whose concessionaire macro equals concessionarioCode.
                    if(clsLDS.tipoRecupero == 0) {
                        count = ldsCount("ALLDAY","");
                        day = giorniDaUltimoIncassoReale();
                    } else {
                        count = ldsCount("CONCDAY",clsLDS.concessionarioCode);
                        day = giorniDaUltimoIncassoReale();
                    }
                    saldoPrelievo = count * day;
                    saldoPrelievo = saldoPrelievo * clsLDS.valoreCalcolo;
                break;
                case 3:
                    if(clsLDS.tipoRecupero == 0) {
                        count = ldsCount("ALLINCDAY","");
                    } else {
                        count = ldsCount("CONCINCDAY",clsLDS.concessionarioCode);
                    }
                    double canoni = count;
                    saldoPrelievo = canoni * clsLDS.valoreCalcolo;
                break;
                case 4:
                    if(clsLDS.tipoRecupero == 0) {
                        count = ldsCount("ALLIN","");
                    } else {
                        count = ldsCount("CONCIN",clsLDS.concessionarioCode);
                    }
                    // ldsCount truncates to an int first. For example, entries of 1234.56 become
                    // 1234, and at 2 percent that gives 24.68.
                    saldoPrelievo = utility.roundTwoDecimals((count) * (clsLDS.valoreCalcolo / 100));
                break;
                case 5:
                    if(clsLDS.tipoRecupero == 0) {
                        count = ldsCount("ALLPARTE","");
                    } else {
                        count = ldsCount("CONCPARTE",clsLDS.concessionarioCode);
                    }
                    saldoPrelievo = utility.roundTwoDecimals((count) * (clsLDS.valoreCalcolo / 100));
                break;
            }

            // Unless STANEG is set, a deduction larger than the local share is capped at it.
            if((saldoPrelievo > this.IncassoLocale(0,0)) && (utility.MAIN_GetSetting("STANEG") == 0))
                saldoPrelievo = this.IncassoLocale(0,0);

            if(clsLDS.limitaAccumulo > 0) {

                // Capped at the leg residual minus what earlier limited rules already took.
                if((leggeStabilita.residuo() - precSaldo) < saldoPrelievo)
                    saldoPrelievo = leggeStabilita.residuo() - precSaldo;

                precSaldo = precSaldo +  saldoPrelievo;
            }
            this.VerificaSocietaConcessionari();

            // Negative amounts create no entry. One L sospeso is kept per rule id: it is added on
            // first use and then updated in place.
            if(saldoPrelievo >= 0) {
                clsSos.Tipo = "L";
                clsSos.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
                clsSos.SocietaDefault = this.Sospesi.SocietaDefault;
                clsSos.caption = clsLDS.concessionarioCode;
                clsSos.Importo = saldoPrelievo;
                clsSos.Categoria = clsLDS.id;

                if(!this.Sospesi.KeyExist(this.Sospesi.getLdsKey(clsLDS.id))) {
                    clsSos.Key = this.Sospesi.getLdsKey(clsLDS.id);
                    this.Sospesi.addLds(clsSos);
                } else {
                    this.Sospesi.mCol.get(this.Sospesi.getLdsKey(clsLDS.id)).Importo = saldoPrelievo;
                }

                // clearEmpty runs after each rule.
                this.Sospesi.clearEmpty();
            }
        }
    }

    public int ldsCount(String tipo,String macro) {
        double result = 0;
        ClsApparecchio clsApp;
        ClsConcessionario clsConc;
        for(int i = 1 ; i <= this.Apparecchi.Count() ; i ++) {
            if(this.Apparecchi.Item("A" + i) != null) {
                clsApp = this.Apparecchi.Item("A" + i);
                // Only comma-6 devices are counted. The tipo string picks the measure, and the
                // macro filters by concessionaire code.
                if(clsApp.Comma == ndEnumCls.nolCommaEnum.nolComma6) {

                    if(tipo.equals("ALL")) {
                        result ++;
                    }
                    if(tipo.equals("CONC")) {
                        clsConc = Costanti.Concessionari.getConcessionario(String.valueOf(clsApp.IdConcessionario));
                        if(clsConc != null) {
                            if(clsConc.macro.equals(macro))
                                result++;
                        }
                    }
                    if(tipo.equals("ALLDAY")) {
                        result ++;
                    }
                    if(tipo.equals("CONCDAY")) {
                        clsConc = Costanti.Concessionari.getConcessionario(String.valueOf(clsApp.IdConcessionario));
                        if(clsConc != null) {
                            if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                                if(clsConc.macro.equals(macro))
                                    result++;
                            }
                        }
                    }
                    if(tipo.equals("ALLINC")) {
                        if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                            result++;
                        }
                    }
                    if(tipo.equals("CONCINC")) {
                        clsConc = Costanti.Concessionari.getConcessionario(String.valueOf(clsApp.IdConcessionario));
                        if(clsConc != null) {
                            if ((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                                if (clsConc.macro.equals(macro)) {
                                    // The INC and INCDAY kinds add the device's days since its
                                    // last collection, not 1.
                                    result += clsApp.giorniDaUltIncasso();
                                }
                            }
                        }
                    }
                    if(tipo.equals("ALLINCDAY")) {
                        if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                            result += clsApp.giorniDaUltIncasso();
                        }
                    }
                    if(tipo.equals("CONCINCDAY")) {
                        clsConc = Costanti.Concessionari.getConcessionario(String.valueOf((clsApp.IdConcessionario)));
                        if(clsConc != null) {
                            if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                                if (clsConc.macro.equals(macro)) {
                                    result += clsApp.giorniDaUltIncasso();
                                }
                            }
                        }
                    }
                    if(tipo.equals("ALLIN")) {
                        if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                            // The IN kinds sum entries and the PARTE kinds sum the local share.
                            // The cast at the end drops the fraction.
                            result += clsApp.TotEntrate;
                        }
                    }
                    if(tipo.equals("CONCIN")) {
                        clsConc = Costanti.Concessionari.getConcessionario(String.valueOf(clsApp.IdConcessionario));
                        if(clsConc != null) {
                            if ((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                                if (clsConc.macro.equals(macro)) {
                                    result += clsApp.TotEntrate;
                                }
                            }
                        }
                    }
                    if(tipo.equals("ALLPARTE")) {
                        if((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                            result += clsApp.ParteLocale();
                        }
                    }
                    if(tipo.equals("CONCPARTE")) {
                        // This kind reads the concessionaire map directly with the key C plus the
                        // id.
                        clsConc = Costanti.Concessionari.mConcessionari.get("C" + clsApp.IdConcessionario);
                        if(clsConc != null) {
                            if ((clsApp.IncassoConScarto != 0) || (clsApp.Bonus != 0)) {
                                if (clsConc.macro.equals(macro)) {
                                    result += clsApp.ParteLocale();
                                }
                            }
                        }
                    }
                }
            }
        }
        return (int)result;
    }

    public void updateCaptionPrelievoLDS() {

        // Refreshes the caption of each existing LDS sospeso to the rule's concessionaire code.
        for(int i = 0 ; i < leggeStabilita.ids.size() ; i++) {
            ClsLeggeStabilita clsLDS = leggeStabilita.itemIndex(i);
            if(clsLDS != null) {
                String key = Sospesi.getLdsKey(clsLDS.id);
                if(Sospesi.KeyExist(key)) {
                    String descrizione = clsLDS.concessionarioCode;
                    Sospesi.mCol.get(key).caption = descrizione;
                }
            }
        }
    }


    public int incSospTotali() {
        int count = 0;
        for(int i = 1 ; i <= this.Apparecchi.Count() ;i ++)
        {
            ClsApparecchio clsApp = this.Apparecchi.Item("A" + i);
            if(clsApp != null) {
                if(clsApp.IdIncassoSospeso > 0)
                    count++;
            }
        }
        return count;
    }


    public int incSospToWOrk() {
        int count = 0;
        for(int i = 1 ; i <= this.Apparecchi.Count() ;i ++)
        {
            ClsApparecchio clsApp = this.Apparecchi.Item("A" + i);
            if(clsApp != null) {
                // Counts suspended collections that do not yet have a progressive.
                if(clsApp.IdIncassoSospeso > 0 && clsApp.progressivo == 0)
                    count++;
            }
        }
        return count;
    }

    public void resetIncSospeso() {

        ClsApparecchio clsApp;
        for(int i = 1 ; i <= this.Apparecchi.Count() ;++i) {
            clsApp = this.Apparecchi.Item("A" + i);
            if(clsApp != null) {
                if(clsApp.IdIncassoSospeso > 0) {
                    this.Apparecchi.mCol.get("A" + i).resetIncassoSospeso();
                }
            }
        }
    }

    public boolean alert3k() {
        // Gives true only with ALERT3k set and a local share of at least 3000.
        if(utility.MAIN_GetSetting("ALERT3k") == 0)
            return false;
        return (IncassoLocale(0L,0L) >= 3000.0);
    }

    public boolean canPrint() {
        // With FORINC set, printing requires every device worked or no AWP worked.
        if(utility.MAIN_GetSetting("FORINC") == 0)
            return true;
        return this.Apparecchi.tuttiLavorati() || this.Apparecchi.nessunAwpLavorata();
    }

    public boolean canWork() {
        if(utility.MAIN_GetSetting("BREPRN") == 0)
            return true;
        return printed == 0;
    }

    public int getDayFromLastIncasso() {

        // Returns 0 when ALESA7 is off. Otherwise it counts the days from DataIncassoPrecedente to
        // now.
        if(utility.MAIN_GetSetting("ALESA7") == 0)
            return 0;

        Date today = new Date();
        Date d = null;
        if(!DataIncassoPrecedente.equals(""))
            d = UtilityGateway.StringToDate(DataIncassoPrecedente);

        return (int)UtilityGateway.GetDayDiff(d,today);
    }

    public boolean freeFunction(int type, double localeActual) {
        // Allowed when blocking is off or when the amount being added is zero.
        if(bloccoOn == 0)
            return true;
        if(localeActual == 0)
            return true;

        // Types 1 to 4 check against the S sospesi, the discounts, the discards and the bonus. For
        // example, a limit of 500, an amount of 300 and S at 250 give 550, which blocks. Unknown
        // types allow.
        switch(type) {
            case 1:
                if((localeActual + Sospesi.Totale("S",0L,"","")) > limiteBloccoSos) {
                    if(limiteBloccoSos != -1)
                        return false;
                }
                break;
            case 2:
                if((localeActual + Sconti.Totale("",0L,0L)) > limiteBloccoSco) {
                    if(limiteBloccoSco != -1)
                        return false;
                }
                break;
            case 3:
                if((localeActual + TotaleScarti(0L,0L)) > limiteBloccoSca) {
                    if(limiteBloccoSca != -1)
                        return false;
                }
                break;
            case 4:
                if((localeActual + TotaleBonus(0L,0L)) > limiteBloccoBon) {
                    if(limiteBloccoBon != -1)
                        return false;
                }
                break;

        }
        return true;
    }


    public void erogaBonus() {

        double importoBN = 0;

        ClsSconto clsSconto = Sconti.getBonusErogato();

        // Works as a toggle: with no bonus issued it issues one, otherwise it removes the existing
        // one.
        if(Sconti.getBonusErogato() == null) {

            boolean isBonusComma6 = false;

            if(bonusRipartizione.length() > 1)
                isBonusComma6 = bonusRipartizione.endsWith("6");

            String causaleBonus = "C6";
            double imponibile = 0;
            // The base is the society share, comma-6 only when the split ends in 6. With coverage
            // P, the base is the entries times bonusPercentualIN instead.
            if(isBonusComma6) {
                imponibile = IncassoSocietaC6(0,0);
                if(this.bonusCopertura.equals("P"))
                    imponibile = ((TotaleEntrateC6(0,0) * bonusPercentualIN) / 100);
            } else {
                imponibile = IncassoSocieta(0,0);
                if(this.bonusCopertura.equals("P")) {
                    imponibile = ((TotaleEntrate(0, 0) * bonusPercentualIN) / 100);
                }
                causaleBonus = "BN";
            }

            // !!!!!!!!!!!!!!!!!!!!!!!!   IMPORTO FISSO   !!!!!!!!!!!!!!!!!!!!!!!!!!
            if(this.bonusTipo.equals("I")) {
                // 'I' caps the bonus at bonusMaxImporto. 'S' cancels it once the times used exceed
                // the maximum.
                if(bonusMaxImporto < imponibile)
                    imponibile = bonusMaxImporto;
            }

            // !!!!!!!!!!!!!!!!!!!!!!!!   SETTIMANE  !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
            if(this.bonusTipo.equals("S")) {
                if(bonusMaxVolte < bonusVolte) {
                    imponibile = 0;
                }
            }

            // bonusMaxSingle always caps the bonus, so at its default of 0 no bonus is issued.
            if(bonusMaxSingle < imponibile) {
                imponibile = bonusMaxSingle;
            }

            double importoBNTotale = imponibile;

            if(importoBNTotale == 0)
                return;

            ClsSconto bonus;
            ArrayList<Long> conList = this.Apparecchi.getConcessionari();

            double lordoBonus = 0;

            ArrayList<Double> lordiBonus = new ArrayList<>();

            // Collects one weight per concessionaire: free lots for L, entries for P, otherwise
            // the free society share.
            for (int i = 0; i < conList.size(); i++) {

                //Erogazione sul numero di loti
                if (bonusRipartizione.startsWith("L")) {
                    imponibile = Apparecchi.freeCount(0, conList.get(i));
                }

                //Erogazione sul totale delle entrate
                else if (bonusRipartizione.startsWith("P")) {
                    imponibile = this.TotaleEntrate(0, conList.get(i));
                }
                //Erogazione sulla parte di spettanza della societa
                else {
                    imponibile = this.Apparecchi.freeParteSocieta(0, conList.get(i));
                }
                lordoBonus += imponibile;
                lordiBonus.add(imponibile);
            }

            for (int i = 0; i < conList.size(); i++) {

                // Each concessionaire gets its weight's fraction of the total. For example, a
                // total of 90 with weights 2 and 1 gives 60 and 30.
                importoBN = lordiBonus.get(i) / lordoBonus;
                importoBN *= importoBNTotale;

                bonus = new ClsSconto();
                bonus.idBonusProfile = bonusProfile;
                bonus.Tipo = causaleBonus;
                bonus.IdConcessionario = conList.get(i);
                bonus.IdSocieta = IdSocieta;
                bonus.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
                bonus.Importo = importoBN;
                Sconti.Add(bonus);
            }
        } else {
            Sconti.rimuoviBonus();
        }
    }


    public void _erogaBonus() {
        ClsSconto clsSconto = Sconti.getBonusErogato();
        boolean isBonusComma6 = false;

        if(bonusRipartizione.length() > 1)
            isBonusComma6 = bonusRipartizione.endsWith("6");

        // The base is the society share capped at bonusMaxSingle. It toggles like erogaBonus but
        // always uses the C6 causale.
        double imponibile = this.IncassoSocieta(0,0);
        if(bonusMaxSingle < imponibile)
            imponibile = bonusMaxSingle;

        if(Sconti.getBonusErogato() == null) {
            ArrayList<Long> conList = this.Apparecchi.getConcessionari();

            //Nel caso di un solo concessionario allora lo sconto lo
            //gestisco diverso

            if(conList.size() > 1) {

                // With several concessionaires the per-lot amount is base divided by comma-6
                // count, rounded to cents. L multiplies it by each one's free lots; P gives each
                // its free society share; any other split leaves Importo at its default.
                double nLoti = 0;
                nLoti = this.Apparecchi.countC6();

                // importo per singolo loto
                double importoLoto = roundTwoDecimals(imponibile / nLoti);

                ClsSconto bonus;

                for(Long item : conList) {


                    bonus = new ClsSconto();
                    bonus.idBonusProfile = bonusProfile;
                    bonus.Tipo = "C6";

                    bonus.IdConcessionario = item;
                    bonus.IdSocieta = IdSocieta;
                    bonus.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);

                    //Erogazione sul numero di loti
                    if(bonusRipartizione.equals("L")) {

                        nLoti = this.Apparecchi.freeCount(0,item);
                        bonus.Importo = roundTwoDecimals(nLoti * importoLoto);
                    }

                    //Erogazione sul lordo Free della societa
                    else if(bonusRipartizione.equals("P")) {
                        imponibile = this.Apparecchi.freeParteSocieta(0,item);
                        bonus.Importo = imponibile;
                    }
                    Sconti.Add(bonus);
                }
            } else {
                // With one concessionaire the whole base goes to the first entry of the list, so
                // the list must not be empty.
                ClsSconto bonus = new ClsSconto();
                bonus.idBonusProfile = bonusProfile;
                bonus.Tipo = "C6";
                bonus.IdConcessionario = conList.get(0);
                bonus.IdSocieta = IdSocieta;
                bonus.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
                bonus.Importo = imponibile;
                Sconti.Add(bonus);
            }
        } else {
            Sconti.rimuoviBonus();
        }
    }

    public String getBonusText() {
        if(this.bonusTipo.equals("I"))
            return "Importo";
        if(this.bonusTipo.equals("S"))
            return "Settimane";
        return "";
    }

    public boolean bonusON() {
        if(!bonusTipo.equals("") && !bonusTipo.equals("N"))
            return true;
        return false;
    }

    public boolean bonusObbligatorio() {
        return this.bonusStatus.equals("O");
    }


    public void executeErogazioneBonus() {
        // Removes an issued bonus first, because erogaBonus would otherwise take its removal
        // branch instead of issuing.
        ClsSconto sconto = Sconti.getBonusErogato();
        if(sconto != null)
            Sconti.rimuoviBonus();
        this.erogaBonus();
    }


    public double roundTwoDecimals(double d) {
        // The "#.##" pattern rounds with DecimalFormat's default half-even mode and has no
        // grouping. The forced '.' separator lets Double.valueOf parse the text in any locale. For
        // example, 10/3 gives 3.33.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(dfs);
        return Double.valueOf(twoDForm.format(d));
    }


    public String getBonusListMessage() {
        String res = "";
        if(bonusTipo != null) {
            if(!bonusTipo.isEmpty()) {
                if(!bonusTipo.equals("N")) {
                    if(!bonusObbligatorio()) {
                        // Toggle label: it is empty when the bonus is off or mandatory.
                        res = Sconti.getBonusErogato() == null ? "Eroga Bonus" : "Cancella Bonus";
                    }
                }
            }
        }
        return  res;
    }

    public double totaleSospesiPrivate(String tipo, long idSocieta, String societaIds, String categoria, long idConcessionario) {

        HashMap<String,ClsSospeso> mCol = this.Sospesi.mCol;
        HashMap<String,String> mColIndex = this.Sospesi.mColIndex;

        double totale = 0.0;
        ClsSospeso clsSos;

        String key;
        Long idSoc = 0L;
        // Long.parseLong throws if a non-empty societaIds is not numeric.
        if(societaIds != null) {
            if(!societaIds.equals(""))
                idSoc = Long.parseLong(societaIds);
        }

        // Walks the index keys I1 to In and sums the entries that match the type, society and
        // category.
        for (int i = 1; i <= mColIndex.size(); ++i) {
            key = mColIndex.get("I" + i);
            clsSos = mCol.get(key);
            if(checkCoerenzaSospesiPrivate(clsSos.Key,tipo, idSocieta, categoria,categoria))
                totale += clsSos.Importo;
        }
        return totale;
    }

    public boolean checkCoerenzaSospesiPrivate(String key, String tipo, long idSocieta, String categoria,String categoria2) {

        ClsSospeso clsSos = Sospesi.mCol.get(key);
        if(clsSos == null)
            return false;

        boolean bOk = true;
        // An empty type, society 0 and an empty category each disable their filter. The category
        // is compared as text against Categoria.
        if (!tipo.equals(""))
            bOk = clsSos.Tipo.equals(tipo);
        if (idSocieta > 0)
            if(clsSos.IdSocieta != idSocieta) {
                bOk = false;
            }

        if (!categoria.equals(""))
            if(!categoria.equals("" + clsSos.Categoria))
                bOk = false;
        return bOk;
    }

    public double speseBonifico() {
        double spese = 0;
        long profiloId = this.IdProfilo;
        if((profiloId > 0L) && (this.MyProfilo != null) &&
                (this.MyProfilo.getItemFromId(profiloId) != null)) {
            // The bank charges come from the chosen profile, and 0 when no profile matches.
            spese = this.MyProfilo.getItemFromId(this.IdProfilo).boSpese;
        }

        return spese;
    }

    public String speseBonificoMessaggio() {
        double spese = 0;
        long profiloId = this.IdProfilo;
        if((profiloId > 0L) && (this.MyProfilo != null) &&
                (this.MyProfilo.getItemFromId(profiloId) != null)) {
            spese = this.MyProfilo.getItemFromId(this.IdProfilo).boSpese;
        }
        // The notice is shown only when there are positive charges.
        return spese > 0 ? "Dal bonifico verranno decurtate le spese bancarie." : "";
    }

    public void executePrelievoOnere() {
        if (tipoOnere == 0) {
            return;
        }

        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, "NSL", true);

        BigDecimal count = new BigDecimal(listAwp.size());

        if (count.compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        // Divides at valoreOnere's own scale, rounding down. The last device takes the remainder,
        // so the parts add up exactly. For example, 10.00 over 3 gives 3.33, 3.33 and 3.34.
        BigDecimal valore = this.valoreOnere.divide(count, RoundingMode.DOWN);
        BigDecimal valoreTotale = BigDecimal.ZERO;
        BigDecimal onere;
        for (int i = 0; i < listAwp.size(); i++) {
            ClsApparecchio item = listAwp.get(i);
            // Clears the previous levy before the new one is set.
            item.setOnere(BigDecimal.ZERO);
            count = count.subtract(BigDecimal.ONE);
            // l'ultimo apparecchio prende il resto della divisione
            if (count.compareTo(BigDecimal.ZERO) == 0) {
                onere = this.valoreOnere.subtract(valoreTotale);
            } else {
                onere = valore;
            }
            valoreTotale = valoreTotale.add(onere);
            switch (tipoOnere) {
                case TIPO_ONERE_GIORNALIERO:
                    // The daily levy is multiplied by the days since the last real collection.
                    // Unknown types store zero.
                    onere = onere.multiply(new BigDecimal(this.giorniDaUltimoIncassoReale()));
                    break;
                case TIPO_ONERE_FISSO:
                    //a nulla
                    break;
                default:
                    onere = BigDecimal.ZERO;
            }

            item.setOnere(onere.setScale(2, RoundingMode.HALF_UP));
        }
    }

    public boolean hasOnere(){
        // Checks the same "NSL" device list that executePrelievoOnere fills.
        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, "NSL", true);
        for (int i = 0; i < listAwp.size(); i++) {
            if (listAwp.get(i).hasOnere()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSpesa(){
        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, "NSL", true);
        for (int i = 0; i < listAwp.size(); i++) {
            if (listAwp.get(i).hasSpesa()) {
                return true;
            }
        }
        return false;
    }

    public int getTipoOnere() {
        return tipoOnere;
    }

    public BigDecimal getValoreOnere() {
        return valoreOnere;
    }

    public void setTipoOnere(int tipoOnere) {
        this.tipoOnere = tipoOnere;
    }

    public void setValoreOnere(BigDecimal valoreOnere) {
        this.valoreOnere = valoreOnere == null ? BigDecimal.ZERO.setScale(2) : valoreOnere;
    }
    public BigDecimal totaleOnere(){
        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, true);
        BigDecimal onere = BigDecimal.ZERO;
        for (int i = 0; i < listAwp.size(); i++) {
            onere = onere.add(listAwp.get(i).getOnere());
        }
        // setScale(2) with no rounding mode throws ArithmeticException if the sum needs more than
        // two decimals.
        return onere.setScale(2);
    }
    public BigDecimal totaleSpesa(){
        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, true);
        BigDecimal spesa = BigDecimal.ZERO;
        for (int i = 0; i < listAwp.size(); i++) {
            spesa = spesa.add(listAwp.get(i).getSpesa());
        }
        return spesa.setScale(2);
    }
    public BigDecimal totaleOnereConSpesa(){
        return totaleOnere().add(totaleSpesa());
    }

    private boolean hasCaricheDaVerificare(){
        ArrayList<ClsApparecchio> listAwp = GetLists.GetAppListArray(this, false);
        ClsApparecchio appCorrente;
        boolean bResult = false;
        for (int i = 0; i < listAwp.size(); i++) {
            appCorrente = listAwp.get(i);
            // Gives true as soon as one comma-6 device has its change not yet verified.
            if(appCorrente.Comma == ndEnumCls.nolCommaEnum.nolComma6 && appCorrente.changeVerificato == 0) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }


    public  BigDecimal totaleConguaglio() {
        double bonus = Sospesi.Totale("B",0,"","");
        double imp = Sospesi.Totale("I",0,"","");
        // new BigDecimal(double) takes the exact binary value, so the half-even rounding to cents
        // fixes the amount. For example, B 120, plan 50 and I 30 give 100.00.
        BigDecimal bndBonus = new BigDecimal(bonus).setScale(2,RoundingMode.HALF_EVEN);
        BigDecimal bndImp = new BigDecimal(imp).setScale(2,RoundingMode.HALF_EVEN);
        return bndBonus.subtract(totalePianoBonifico).add(bndImp);
    }

    public String StringFromBool(boolean value) {
        return value ? "1" : "0";
    }
}
