/*
 * Holds the devices of one session in a map keyed "A1", "A2" and so on, and answers counting,
 * filtering and totalling questions by walking those keys in order. Add and Remove keep the
 * numbering without gaps, and every scan relies on that by going from "A1" to "A" plus the map
 * size. Many counts share one test for a collected device: progressivo above zero plus printable
 * counters, a positive "N" or "U" advance total, or a non-zero RefillSocieta. Restart state and
 * serial readings come from the shared Costanti.Letture, which is skipped when null.
 */
package com.veltetix.data.apparecchi;

import com.veltetix.data.data.ClsLettura;
import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColApparecchi
{
    public HashMap<String, ClsApparecchio> mCol = new HashMap<>();

    private int NextIndex;

    public ClsApparecchio Add(ClsApparecchio aApparecchi)
    {

        // The key number is the current size plus one, so with A1 and A2 present the new device
        // gets A3.
        String mKey = "A" + (mCol.size() + 1);

        mCol.put(mKey, aApparecchi);

        return mCol.get(mKey);
    }

    /**
     * Drops every device whose progressivo is zero, rechecking the same index after each removal
     * because the survivors have shifted down one key.
     */
    public void ClearUnused()
    {
        for(int scnIndex = 1; scnIndex <= mCol.size(); scnIndex++)
        {
            String key = "A" + scnIndex;
            ClsApparecchio sApp = mCol.get(key);
            if (sApp != null && sApp.progressivo == 0)
            {
                Remove(key);
                // Remove renumbers the keys, so the same index is checked again
                scnIndex--;
            }
        }
    }

    public boolean Exist(long vIdDb)
    {

        // Item returns a fresh ClsApparecchio when the id is not found, so this is true only when
        // a stored device with that IdDb exists and the id is non-zero.
        return Item(vIdDb).IdDb != 0;
    }

    public String alertDaIncassare()
    {
        // NSL devices counted with an exact-case match, minus the NSL devices whose progressivo is
        // above zero. For example, 5 NSL devices with 3 collected give 2 and the plural message.
        int daIncassare = CountSpecial(0, 0, "NSL") - getComma6Incassati();

        if (daIncassare > 0)
        {
            return daIncassare == 1 ? "C'e' un apparecchio non ancora incassato" :
                    "Ci sono " + daIncassare +" apparecchi non ancora incassati.";
        }
        else
        {
            // Zero or a negative difference means nothing is left to collect, and callers get an
            // empty string.
            return "";
        }
    }

    private int getComma6Incassati()
    {
        int count = 0;
        for (int i = 1; i <= mCol.size(); i ++)
        {
            String key = "A" + i;
            ClsApparecchio sApp = mCol.get(key);
            if(sApp!=null&&sApp.Categoria.equals("NSL")&&sApp.progressivo>0){count++;}
        }

        return count;
    }

    /**
     * Rebuilds the map from a snapshot, re-adding every other device through Add so keys close up.
     * Removing A2 from A1, A2, A3 leaves A1 and the old A3 as A2.
     */
    public void Remove(String key)
    {
        HashMap<String, ClsApparecchio> dTmp = new HashMap<>();
        dTmp = mCol;
        mCol = new HashMap<>();

        for (int scnIndex = 1; scnIndex <= dTmp.size(); scnIndex ++)
        {
            String scnKey = "A" + scnIndex;
            if (scnKey.equals(key)) {continue;}
            ClsApparecchio sApp = dTmp.get(scnKey);
            if(sApp!=null)Add(sApp);
        }

    }

    /**
     * Linear scan by database id. When nothing matches it returns a new empty object, not null.
     */
    public ClsApparecchio Item(Long vIdDb) {
        for(int scnIndex = 1; scnIndex <= mCol.size(); scnIndex++){

            if (Item("A" + scnIndex).IdDb == vIdDb)
            {
                return Item("A" + scnIndex);
            }
        }
        return new ClsApparecchio();
    }

    public int CountSpecial(String vCategoria)
    {
        return CountSpecial(0, 0, vCategoria);
    }

    public int CountSpecial()
    {
        return CountSpecial(0, 0, "");
    }

    /**
     * Zero for either id or an empty category means no filter on that field. CountSpecial(0, 7,
     * "NSL") counts NSL devices of concessionario 7 across all societa, with an exact-case
     * category match.
     */
    public int CountSpecial(long vIdSocieta, long vIdConcessionario, String vCategoria)
    {
        int cnRet = 0;

        for(int cnI = 1; cnI <= Count(); cnI++){
            ClsApparecchio apparecchio = Item("A" + cnI);
            if((vIdSocieta == 0 || vIdSocieta == apparecchio.IdSocieta)
                && (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario)
                && (vCategoria.equals("") || vCategoria.equals(apparecchio.Categoria)))
            {
                cnRet++;
            }

        }

        return cnRet;
    }

    /**
     * Returns the "A" key of the first device with that IdDb, or an empty string when there is
     * none.
     */
    public String getMColKey(long vIdDb)
    {
        for (int cnI = 1; cnI <= mCol.size(); cnI++)
        {
            if (mCol.get("A" + cnI).IdDb == vIdDb)
            {
                return "A" + cnI;
            }
        }
        return "";
    }

    public ClsApparecchio Item(String aKey)
    {
        return mCol.get(aKey);
    }
    public int Count()
    {
        return mCol.size();
    }
    /**
     * Counts NSL devices ignoring case, unlike CountSpecial, which compares the category exactly.
     */
    public int countC6()
    {
        int sRet = 0;
        for (int i = 1; i <= mCol.size(); i++)
        {
            if( Item("A" + i).Categoria.equalsIgnoreCase("NSL") )
            {
                sRet++;
            }
        }
        return sRet;
    }

    public boolean nessunAwpLavorata()
    {
        return IncassatiCount() == 0;
    }

    /**
     * lavoratiCount only counts NSL devices, so it can reach countC6 but never exceed it. The
     * result is true when every NSL device has been worked, and also when there are none.
     */
    public boolean tuttiLavorati()
    {
        int cntC6 = countC6();
        int cntLavorati = lavoratiCount();
        return  cntLavorati >= cntC6;
    }

    /**
     * Each NSL device counts once when it is restarted, collected, or both.
     */
    public int lavoratiCount()
    {
        int cntLavorati = 0;
        for (int i = 1; i <= mCol.size(); i++)
        {
            ClsApparecchio est = Item("A" + i);
            if (!est.Categoria.equalsIgnoreCase("NSL")) { continue; }
            boolean resettato = Costanti.Letture != null && Costanti.Letture.awpRestarted(est.Identificativo);
            boolean incassato = est.progressivo > 0 &&
                    (est.Contatori.canPrint() ||
                            est.Acconti.Totale("N", 0) > 0 ||
                            est.RefillSocieta != 0 ||
                            est.Acconti.Totale("U", 0) > 0);
            if (resettato || incassato) { cntLavorati++; }
        }
        return cntLavorati;
    }

    public int resettatiCount()
    {
        String identificativo= "";
        int cnRet = 0;
        for (int i = 1; i <= mCol.size(); i++)
        {
            identificativo = Item("A" + i).Identificativo;
            if (Costanti.Letture == null) { continue; }
            if (Costanti.Letture.awpRestarted(identificativo)) { cnRet += 1; }
        }
        return cnRet;
    }

    /**
     * Applies the collected test to devices of every category, not only NSL.
     */
    public int IncassatiCount()
    {
        int sRet = 0;
        for(int cnI = 1; cnI <= mCol.size(); cnI++)
        {
            String cnKey = "A" + cnI;
            ClsApparecchio est = Item(cnKey);
            if(Item(cnKey).progressivo>0&&
                    (Item(cnKey).Contatori.canPrint()||
                            est.Acconti.Totale("N", 0)>0||
                            est.RefillSocieta!=0||
                            est.Acconti.Totale("U", 0)>0
                    ))
            {
                sRet++;
            }
        }
        return sRet;
    }

    /**
     * A device qualifies when collected (progressivo above zero) or when LetturaAutomatica is
     * above 1, and it belongs to the given societa. nolStampaC6 keeps only comma 6 devices,
     * nolStampaC7 keeps all others, nolStampaTutti keeps both, and any other print type counts
     * none.
     */
    public int IncassatiCountSocieta(long vIdSocieta, ndEnumCls.nolTipoStampa aTipo){
        int sRet = 0;

        for(int scmI = 1; scmI <= mCol.size(); scmI++)
        {
            String cnKey = "A" + scmI;
            if(( (Item(cnKey).progressivo > 0 || Item(cnKey).LetturaAutomatica > 1) &&
                    Item(cnKey).IdSocieta == vIdSocieta &&
                    ((Item(cnKey).Comma == ndEnumCls.nolCommaEnum.nolComma6 && aTipo == ndEnumCls.nolTipoStampa.nolStampaC6)
                            || (Item(cnKey).Comma != ndEnumCls.nolCommaEnum.nolComma6 && aTipo == ndEnumCls.nolTipoStampa.nolStampaC7)
                            || (aTipo == ndEnumCls.nolTipoStampa.nolStampaTutti))
            )){sRet++;}
        }
        return sRet;
    }

    /**
     * Same rules as IncassatiCountSocieta, with an added exact match on the concessionario, where
     * zero is not a wildcard.
     */
    public int IncassatiCountSocietaConcessionario(long vIdSocieta, ndEnumCls.nolTipoStampa aTipo, long vIdConcessionario){
        int sRet = 0;
        for(int scmI = 1; scmI <= mCol.size(); scmI++)
        {
            String cnKey = "A" + scmI;
            if(( (Item(cnKey).progressivo > 0 || Item(cnKey).LetturaAutomatica > 1) &&
                    Item(cnKey).IdSocieta == vIdSocieta && Item(cnKey).IdConcessionario == vIdConcessionario &&
                    (
                            (Item(cnKey).Comma == ndEnumCls.nolCommaEnum.nolComma6 && aTipo == ndEnumCls.nolTipoStampa.nolStampaC6) ||
                            (Item(cnKey).Comma != ndEnumCls.nolCommaEnum.nolComma6 && aTipo == ndEnumCls.nolTipoStampa.nolStampaC7) ||
                            (aTipo == ndEnumCls.nolTipoStampa.nolStampaTutti)
                    )
            )){sRet++;}
        }
        return sRet;
    }


    public int MacchineNonIncassate()
    {
        int sRet = 0;
        for(int scmI = 1; scmI <= mCol.size(); scmI++)
        {
            String cnKey = "A" + scmI;
            // Counts dedicated devices with no progressivo and no automatic reading that still
            // have a positive "N" advance and a non-zero refill balance. The "N" advance entry
            // must exist for every device scanned.
            if( Item(cnKey).progressivo <= 0 && Item(cnKey).LetturaAutomatica <= 0 &&
                    Item(cnKey).Tipo == ndEnumCls.nolTipoEnum.nolDedicato &&
                    Item(cnKey).Acconti.mCol.get("N").Importo > 0 &&
                    (Item(cnKey).RefillLocale + Item(cnKey).RefillSocieta) != 0
            ){sRet++;}
        }
        return sRet;
    }



    /**
     * Adds only negative RefillSocieta values, so the result is zero or below.
     * TotaleRefillEffettuati is the positive counterpart.
     */
    public double TotaleRefillRecuperati()
    {
        double sRet = 0;
        for(int scmI = 1; scmI <= mCol.size(); scmI++)
        {
            if(Item("A" + scmI).RefillSocieta<0){sRet += Item("A" + scmI).RefillSocieta;}

        }
        return sRet;
    }

    public double TotaleRefillEffettuati()
    {
        double sRet = 0;
        for(int scmI = 1; scmI <= mCol.size(); scmI++)
        {
            if(Item("A" + scmI).RefillSocieta>0){sRet += Item("A" + scmI).RefillSocieta;}
        }
        return sRet;
    }

    public double TotaleAcconti(String vScope)
    {
        double sRet = 0;
        for(int i = 1; i <= mCol.size(); i++){
            sRet += Item("A" + i).Acconti.Totale(vScope, 0);
        }

        return sRet;
    }

    /**
     * Counts devices tied to a suspended collection (IdIncassoSospeso above zero), with zero ids
     * acting as wildcards. The Free variant below also requires progressivo above zero.
     */
    public int IncassatiSospesiCount(long vIdAssociato,long vIdConcessionario) {
        int sRet = 0;
        for(int i = 1; i <= mCol.size(); i++){

            ClsApparecchio apparecchio = mCol.get("A" + i);
            if(apparecchio.IdIncassoSospeso > 0)
            {
                if((vIdAssociato == 0 || vIdAssociato == apparecchio.idAssociato) && (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario))
                {
                    sRet += 1;
                }
            }
        }

        return sRet;
    }

    public int IncassatiSospesiCount()
    {
        return IncassatiSospesiCount(0, 0);
    }

    public int IncassatiSospesiFreeCount(long vIdAssociato, long vIdConcessionario){

        int sRet = 0;
        for(int scI = 1; scI <= mCol.size(); scI++){

            ClsApparecchio apparecchio = mCol.get("A" + scI);
            if(apparecchio.IdIncassoSospeso > 0)
            {
                if((vIdAssociato == 0 || vIdAssociato == apparecchio.idAssociato) && (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario))
                {
                    if(apparecchio.progressivo > 0)
                    {
                        sRet += 1;
                    }
                }
            }

        }
        return sRet;
    }
    public int IncassatiSospesiFreeCount()
    {
        return IncassatiSospesiFreeCount(0, 0);
    }

    /**
     * Builds a comma-separated list of distinct positive IdSocieta values from comma 6 devices, in
     * key order. The search appends a trailing comma and looks for the id between commas, so an
     * existing 40 does not hide a new 4. Ids 4, 9, 4 give "4,9".
     */
    public String SocietaID()
    {
        String sRet = "";
        for (int scCont = 1; scCont <= mCol.size(); scCont++)
        {
            ClsApparecchio sApp = mCol.get("A" + scCont);
            if(sApp!=null && sApp.Comma == ndEnumCls.nolCommaEnum.nolComma6)
                if (!(sRet +",").contains("," + sApp.IdSocieta + ",")) {
                    if(sApp.IdSocieta > 0)
                        sRet += "," +  sApp.IdSocieta;
                }
        }
        return  sRet.length() > 0 ? sRet.substring(1) : sRet;
    }

    /**
     * For each device with a serial reading in Costanti.Letture, found by Identificativo, copies
     * the reading's values onto the device, calls SetOn with the application context and sets the
     * global IsModi flag. Devices without a reading are left untouched.
     */
    public void executeLettureSeriali()
    {
        String idLettura;
        for (int i = 1; i <= mCol.size(); i++)
        {
            ClsApparecchio app = new ClsApparecchio();
            app = this.Item("A" + i);
            if (app == null) {continue;}
            if (Costanti.Letture == null) {continue;}

            idLettura = Costanti.Letture.identificativoExist(app.Identificativo);
            if (idLettura == null || idLettura.equals("")) {continue;}

            ClsLettura lettura = Costanti.Letture.item(idLettura);
            if (lettura == null) {continue;}

            lettura.clonaValori(app);
            app.SetOn(Costanti.applicationContext);
            Costanti.IsModi = true;
        }
    }

    /**
     * Sums each device's "I" change total, skipping devices whose Change collection is null or
     * empty.
     */
    public double changeCambiato()
    {
        double totChange = 0.0;
        ClsApparecchio apparecchio;
        for (int i = 1; i <= Count(); i++)
        {
            apparecchio = Item("A" + i);
            if (apparecchio == null || apparecchio.Change == null || apparecchio.Change.Count() <= 0) {continue;}
            totChange += apparecchio.Change.Totale("I");
        }
        return totChange;
    }

    /**
     * Distinct non-zero concessionario ids in key order, each listed once.
     */
    public ArrayList<Long> getConcessionari()
    {
        ArrayList<Long> sRet = new ArrayList<>();

        for (int i = 1; i <= mCol.size(); i++)
        {
            if (mCol.get("A" + i) == null) { continue; }

            long idConcessionario = mCol.get("A" + i).IdConcessionario;
            if (sRet.contains(idConcessionario) || idConcessionario == 0) {continue;}

            sRet.add(idConcessionario);
        }

        return sRet;
    }

    /**
     * freeCount, freeSelectObj and freeParteSocieta share one filter: NSL ignoring case,
     * progressivo above zero, and zero ids as wildcards. They respectively count the matches,
     * return them, and sum their ParteSocieta.
     */
    public int freeCount(long vIdAssociato, long vIdConcessionario)
    {
        int sRet = 0;
        for (int i =1; i <= mCol.size(); i++)
        {
            ClsApparecchio apparecchio = mCol.get("A" + i);
            if (apparecchio.Categoria.equalsIgnoreCase("NSL") && apparecchio.progressivo > 0)
            {
                if ((vIdAssociato == 0 || vIdAssociato == apparecchio.idAssociato) &&
                    (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario))
                {
                    sRet += 1;
                }
            }
        }
        return sRet;
    }

    public ArrayList<ClsApparecchio> freeSelectObj(long vIdAssociato, long vIdConcessionario)
    {
        ClsApparecchio apparecchio;
        ArrayList<ClsApparecchio> sRet = new ArrayList<>();
        for (int i =1; i <= mCol.size(); i++)
        {
            apparecchio = mCol.get("A" + i);
            if (apparecchio.Categoria.equalsIgnoreCase("NSL") && apparecchio.progressivo > 0)
            {
                if ((vIdAssociato == 0 || vIdAssociato == apparecchio.idAssociato) &&
                        (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario))
                {
                        sRet.add(apparecchio);
                }
            }
        }
        return sRet;
    }

    public double freeParteSocieta(long vIdAssociato, long vIdConcessionario)
    {
        ClsApparecchio apparecchio;
        double tot = 0.0;

        for (int i =1; i <= mCol.size(); i++)
        {
            apparecchio = mCol.get("A" + i);
            if (apparecchio.Categoria.equalsIgnoreCase("NSL") && apparecchio.progressivo > 0)
            {
                if ((vIdAssociato == 0 || vIdAssociato == apparecchio.idAssociato) &&
                        (vIdConcessionario == 0 || vIdConcessionario == apparecchio.IdConcessionario))
                {
                    tot = tot + apparecchio.ParteSocieta();
                }
            }
        }

        return tot;
    }
}
