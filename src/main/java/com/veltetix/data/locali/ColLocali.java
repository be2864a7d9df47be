/*
 * Holds ClsLocale objects keyed by "L" + IdDb, plus mColIndex, a 1-based position index mapping
 * "L1", "L2", ... to database ids. Position loops over that index drive the upload flags (SetSend,
 * CheckSend) and the collector cash totals, which resolve each position back to the map as "L" +
 * id. BuildTotali rebuilds the Totali summary by walking Costanti.LocaliLavorati rather than this
 * instance, filling one labelled ClsTotale per figure.
 */
package com.veltetix.data.locali;

import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColLocali {
    public HashMap<String, ClsLocale> mCol = new HashMap<>();
    /**
     * Positions are kept contiguous from 1 to size; Remove shifts later positions down to preserve
     * this.
     */
    public HashMap<String, Long> mColIndex = new HashMap<>();

    public ColTotale Totali;
    public ColLocali() {
        Totali=new ColTotale();
    }

    public ClsLocale Add(ClsLocale item) {
        return Add(item, false);
    }

    /**
     * With skipIndex true the locale is stored but gets no position, so position-based loops never
     * reach it. Adding the same IdDb twice without skipping gives two positions pointing at one
     * id, which the income methods guard against with their cache.
     */
    public ClsLocale Add(ClsLocale item, boolean skipIndex) {
        mCol.put("L" + item.IdDb, item);
        if (skipIndex == false) {
            mColIndex.put("L" + (mColIndex.size() + 1), item.IdDb);
        }
        return item;
    }

    /**
     * True as soon as any stored locale, indexed or not, has SENT equal to 0.
     */
    public boolean haveJob(){
        for(ClsLocale locale : mCol.values()){
            if(locale!=null){
                if(locale.SENT == 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Scans positions from the last one; on a match, every later position moves down by one and
     * the last is dropped. Example: L1→7, L2→9, L3→12, removing "L9" leaves L1→7, L2→12.
     */
    public void Remove(String Key) {
        mCol.remove(Key);
        for (int i = mColIndex.size(); i >= 1; i--) {
            if (("L" + mColIndex.get("L" + i)).equals(Key)) {
                for (int j = i; j < mColIndex.size(); j++) {
                    mColIndex.put("L" + j, mColIndex.get("L" + (j + 1)));
                }
                mColIndex.remove("L" + mColIndex.size());
            }
        }
    }

    public ClsLocale Item(String Key) {
        return mCol.get(Key);
    }

    /**
     * Index 0 yields an empty locale; a position without an entry builds the key "Lnull" and so
     * returns null.
     */
    public ClsLocale Item(int Index) {
        if (Index != 0){
            // the index holds the database id, the collection is keyed by "L" + id
            return mCol.get("L" + mColIndex.get("L" + Index));
        }
        return new ClsLocale();
    }

    public boolean KeyExist(String Key) {
        return (mCol.get(Key) != null);
    }

    public int Count() {
        return mCol.size();
    }

    public void SetSend() {
        for (int i = 1; i < mColIndex.size() + 1; i++) {
            Item(i).Uploaded = 1;
        }
    }

    /**
     * When setting SENTOB is 0 the result is always true; otherwise it is false if any indexed
     * locale with a non-empty DataIncasso still has Uploaded 0.
     */
    public boolean CheckSend() {
        boolean Done = true;
        if (utility.MAIN_GetSetting("SENTOB") != 0) {
            for (int i = 1; i < mColIndex.size()+1; i++) {
                if (!"".equals(Item(i).DataIncasso)){
                    if (Item(i).Uploaded == 0) {
                        Done = false;
                        break;
                    }
                }
            }
        }
        return Done;
    }

    /**
     * The cache keeps a locale reached through several positions from being counted twice. Each
     * device "A1".."An" is refreshed before reading the locale's collector income, then saldoCassa
     * is subtracted; for example 100 income and 20 saldoCassa contribute 80, before the
     * movimentazioni total is added.
     */
    public double IncassoEsattoreConMovimentazioni() {
        ArrayList cache = new ArrayList();
        long id = 0;
        ClsLocale l;
        double T = 0;
        for (int i = 1; i <= mColIndex.size(); i++) {
            id = mColIndex.get("L" + i).longValue();
            l = mCol.get("L" + id);
            if (!cache.contains(l.IdDb)) {
                cache.add(l.IdDb);
                for (int j = 1; j <= l.Apparecchi.Count(); j++) {
                    l.Apparecchi.Item("A" + j).Refresh();
                }
                T = T + l.IncassoEsattore(0,0) - l.saldoCassa;
            }
        }
        if (Costanti.movimentazioni != null) {
            T = T + Costanti.movimentazioni.TotaleMovimentazioni();
        }
        return T;
    }

    /**
     * Same walk as above but without subtracting saldoCassa or adding movimentazioni.
     */
    public double IncassoEsattoreTotale() {
        ArrayList cache = new ArrayList();
        long id = 0;
        ClsLocale l;
        double T = 0;
        for (int i = 1; i <= mColIndex.size(); i++) {
            id = mColIndex.get("L" + i).longValue();
            l = mCol.get("L" + id);
            if (!cache.contains(l.IdDb)) {
                cache.add(l.IdDb);
                for (int j = 1; j <= l.Apparecchi.Count(); j++) {
                    l.Apparecchi.Item("A" + j).Refresh();
                }
                T = T + l.IncassoEsattore(0,0);
            }
        }
        return T;
    }

    /**
     * Replaces Totali with a fresh collection, so earlier amounts are discarded; the Add order
     * below fixes the positions used by ColTotale.Item(int). With solonuovi true only locali whose
     * SENT is 0 are summed.
     */
    public void BuildTotali(boolean solonuovi) {
        Totali = new ColTotale();
        Totali.Add("TINC", "Incasso Totale");
        Totali.Add("TSOC", "Parte Societa");
        Totali.Add("TLOC", "Parte Locale");

        Totali.Add("TPREU", "Preu");
        Totali.Add("TRETE", "Rete");
        Totali.Add("TAAMS", "AAMS");
        Totali.Add("TTASSE", "Tasse");
        Totali.Add("TESA", "Totale Esattore");

        Totali.Add("BONI", "Bonifici");

        Totali.Add("TENT", "Entrate");
        Totali.Add("TUSC", "Uscite");
        Totali.Add("TACC", "Saldo Acconti");
        Totali.Add("TREF", "Saldo Refill");
        Totali.Add("ACCN", "Acconti Nuovi");
        Totali.Add("ACCU", "Acconti Utilizzati");
        Totali.Add("SOSP", "Sospesi");
        Totali.Add("RIEN", "Rientri");
        Totali.Add("SCON", "Sconti");

        Totali.Add("TREFE", "Refill Effettuati");
        Totali.Add("TREFR", "Refill Recuperati");
        Totali.Add("NAPPA", "Apparecchi Totali");
        Totali.Add("NAPIN", "Apparecchi Incassati");
        Totali.Add("IMPAS", "Assegni");
        Totali.Add("TSCARTI", "Totale Scarti");

        ClsLocale l;
        // Iterates the global Costanti.LocaliLavorati index, not this object's own mColIndex.
        for (int i = 1; i <= Costanti.LocaliLavorati.mColIndex.size(); i++) {
            l = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i)));
            if (l.SENT == 0 || solonuovi == false) {
                Totali.Item("TSCARTI").AddImporto(l.TotaleScarti(0,0));
                Totali.Item("ACCN").AddImporto(l.Acconti.Totale("N", 0) + l.Apparecchi.TotaleAcconti("N"));
                Totali.Item("ACCU").AddImporto(l.Acconti.Totale("U", 0) + l.Apparecchi.TotaleAcconti("u"));
                Totali.Item("SOSP").AddImporto(l.Sospesi.Totale("N", 0, "",""));
                Totali.Item("RIEN").AddImporto(l.Sospesi.Totale("R", 0, "",""));
                Totali.Item("BONI").AddImporto(l.Sospesi.Totale("I", 0, "",""));
                Totali.Item("SCON").AddImporto(l.Sconti.Totale("",0,0));

                Totali.Item("TESA").AddImporto(l.IncassoEsattore(0,0));
                Totali.Item("TSOC").AddImporto(l.IncassoSocieta(0,0));
                Totali.Item("TLOC").AddImporto(l.IncassoLocale(0,0));
                // Total takings are the locale share plus the company share, recomputed here
                // rather than read back from TLOC and TSOC.
                Totali.Item("TINC").AddImporto(l.IncassoLocale(0,0) + l.IncassoSocieta(0,0));
                Totali.Item("TENT").AddImporto(l.TotaleEntrate(0,0));
                Totali.Item("TUSC").AddImporto(l.TotaleUscite(0,0));
                Totali.Item("TACC").AddImporto(l.SaldoAcconti(0,0));
                Totali.Item("TREF").AddImporto(l.TotaleRefillSocieta(0,0));

                Totali.Item("TPREU").AddImporto(l.TotalePREU(0, 0));
                Totali.Item("TAAMS").AddImporto(l.TotaleAAMS(0, 0));
                Totali.Item("TRETE").AddImporto(l.TotaleRete(0, 0));
                // Taxes are rounded to two decimals per locale before being added.
                Totali.Item("TTASSE").AddImporto(utility.roundTwoDecimals(l.TotaleTasse(0, 0)));

                Totali.Item("TREFE").AddImporto(l.Apparecchi.TotaleRefillEffettuati());
                Totali.Item("TREFR").AddImporto(l.Apparecchi.TotaleRefillRecuperati());
                Totali.Item("NAPIN").AddImporto(l.Apparecchi.IncassatiCount());
                Totali.Item("NAPPA").AddImporto(l.Apparecchi.Count());
                Totali.Item("IMPAS").AddImporto(l.ImportoAssegni);
            }
        }
    }
}
