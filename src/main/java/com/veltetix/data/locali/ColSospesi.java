/*
 * Holds ClsSospeso entries keyed by a composite string of type, category and company, with
 * mColIndex mapping 1-based positions "I1", "I2", ... to keys for ordered scans. Add builds the
 * key, skips zero amounts unless setting BONNEG is positive and seeds the current locale's
 * DataIncasso; addLds, addIffNotExist and AddIfNotExist store under keys obtained in other ways.
 * Remove and clearEmpty rebuild the index so positions stay contiguous, and the totals walk
 * positions applying CheckCoerenza filters.
 */
package com.veltetix.data.locali;

import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.HashMap;

public class ColSospesi {
    public HashMap<String, ClsSospeso> mCol = new HashMap<>();
    public HashMap<String, String> mColIndex = new HashMap<>();
    public long SocietaDefault=0;
    public ColSospesi() {
    }

    /**
     * Stores under item.Key as it is; the company fallback comes from the item's own
     * SocietaDefault, and a new position is appended even when the key already exists.
     */
    public ClsSospeso addLds(ClsSospeso item) {

        if (item.IdSocieta == 0) {
            item.IdSocieta = item.SocietaDefault;
        }

        mColIndex.put("I" + (mColIndex.size() + 1), item.Key);

        mCol.put(item.Key, item);
        return item;
    }

    /**
     * Builds the key without changing the item: Tipo "N", Categoria 4, IdSocieta 0 and
     * SocietaDefault 2 give "N_C:4_S:2".
     */
    public String getKey(ClsSospeso sospeso){
        String key=sospeso.Tipo;

        if(sospeso.Categoria>0){
            key=key+"_C:"+sospeso.Categoria;
        }
        if (sospeso.IdSocieta == 0) {
            if (SocietaDefault > 0) {
                key += "_S:" + SocietaDefault;
            }
        } else {
            key += "_S:" + sospeso.IdSocieta;
        }

        return key;
    }

    /**
     * Suffixes are appended to the current Key; only an empty Key is first reset to Tipo.
     */
    public ClsSospeso Add(ClsSospeso item) {

        if (item.Key.equals("")) {
            item.Key = item.Tipo;
        }

        if (item.Categoria > 0) {
            item.Key += "_C:" + item.Categoria;
        }

        if (item.IdSocieta == 0) {
            if (SocietaDefault > 0) {
                item.Key += "_S:" + SocietaDefault;
                item.IdSocieta = SocietaDefault;
            }
        } else {
            item.Key += "_S:" + item.IdSocieta;
        }

        // For types other than "L", a category with no causal id also becomes the causal id.
        if (item.Tipo.equals("L") == false && item.Categoria != 0 && item.IdCausale == 0)
            item.IdCausale = item.Categoria;

        // A zero amount is returned but not stored unless BONNEG is positive; an existing key is
        // replaced without adding a position.
        if (item.Importo != 0 || utility.MAIN_GetSetting("BONNEG") > 0) {

            if (!KeyExist(item.Key))
                mColIndex.put("I" + (mColIndex.size() + 1), item.Key);

            mCol.put(item.Key, item);
        }


        if(Costanti.curLocale != null){
            if(Costanti.curLocale.DataIncasso == null)
                Costanti.curLocale.DataIncasso = "";
            if(Costanti.curLocale.DataIncasso.equals("") && item.Data != null){
                Costanti.curLocale.DataIncasso = item.Data;
            }
        }

        return item;
    }


    public boolean KeyExist(String Key) {
        if (mCol.get(Key) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The stored key is the value GetKey returns before CreateKey runs; an existing key is
     * replaced in place, a new one gets the next position.
     */
    public void addIffNotExist(ClsSospeso item){
        if(item!=null){
            String key= item.GetKey();
            item.CreateKey();
            if(KeyExist(key)){
                mCol.put(key, item);
            }
            else{
                mColIndex.put("I" + (mColIndex.size() + 1), key);
                mCol.put(key, item);
            }

        }
    }

    /**
     * Matches Tipo without regard to case, in position order.
     */
    public boolean tipoExist(String tipo){
        for (int i = 1; i <= mColIndex.size(); i++) {
            String Key = mColIndex.get("I" + i);
            if(mCol.get(Key).Tipo.equalsIgnoreCase(tipo)){
                return true;
            }
        }
        return false;
    }

    /**
     * Example: categoria 7 with SocietaDefault 2 gives "L_C:7_S:2", the layout Add produces for
     * type "L".
     */
    public String getLdsKey(long categoria){
        String key="L_C:"+categoria+"_S:"+SocietaDefault;
        return key;
    }

    /**
     * First key of type "I" in position order, or "" when there is none.
     */
    public String getBonificoKey(){
        for (int i = 1; i <= mColIndex.size(); i++) {
            String Key = mColIndex.get("I" + i);
            if(mCol.get(Key).Tipo.equals("I")){
                return Key;
            }
        }

        return "";
    }

    /**
     * Walks backwards because Remove renumbers the positions after the removed one; lower
     * positions still to be visited keep their numbers. Entries with Progressivo 0 are removed.
     */
    public void ClearUnused() {
        for (int i = mColIndex.size(); i >= 1; i--) {
            String Key = mColIndex.get("I" + i);
            ClsSospeso c = Item(Key);
            if (c != null) {

                if (c.Progressivo == 0) {

                    Remove(Key);
                }
            }
        }
    }

    public void ClearUnused(String tipo) {
        for (int i = mColIndex.size(); i >= 1; i--) {
            String Key = mColIndex.get("I" + i);
            ClsSospeso c = Item(Key);
            if (c != null) {

                if (c.Tipo.equals(tipo)) {

                    Remove(Key);
                }
            }
        }
    }

    /**
     * Keeps entries with a positive amount or of type "P" and removes the rest from the map;
     * positions whose key is missing from the map are dropped too.
     */
    public void clearEmpty(){

        HashMap<String, String> tmpIndex = new HashMap<>();

        tmpIndex = mColIndex;

        mColIndex = new HashMap<>();

        int BaseInex = 1;
        for(int i = 1; i <= tmpIndex.size(); i++)
        {
            String CatKey=tmpIndex.get("I" + i);
            if(mCol.get(CatKey) != null){
                if(mCol.get(CatKey).Importo > 0 || mCol.get(CatKey).Tipo.equals("P")){
                    mColIndex.put("I" + BaseInex, CatKey);
                    BaseInex++;
                }
                else
                    mCol.remove(CatKey);
            }
        }
    }

    /**
     * A new entry uses Key as both its key and its type, with today's date; an existing entry only
     * has its amount overwritten.
     */
    public void AddIfNotExist(String Key, double Importo) {
        if (KeyExist(Key) == false) {
            ClsSospeso s = new ClsSospeso();
            s.Key = Key;
            s.Tipo = Key;
            s.Importo = Importo;
            s.Data = utility.GetCurrentDate();
            mColIndex.put("I" + (mColIndex.size() + 1), s.Key);
            mCol.put(s.Key, s);
        } else {
            (mCol.get(Key)).Importo = Importo;
        }
    }

    public void Remove(String Key) {
        HashMap<String, String> tmpIndex = new HashMap<>();

        tmpIndex = mColIndex;
        mColIndex = new HashMap<>();
        int BaseInex = 1;
        for(int i = 1; i <= tmpIndex.size(); i++)
        {
            String  CatKey=tmpIndex.get("I" + i);
            if(!Key.equals(CatKey)){

                mColIndex.put("I" + BaseInex, CatKey);
                BaseInex++;
            }
        }
        mCol.remove(Key);
    }

    public ClsSospeso Item(String Key) {
        if (KeyExist(Key)) {
            return mCol.get(Key);
        } else {
            return new ClsSospeso();
        }
    }

    public int Count() {
        return mCol.size();
    }

    /**
     * Empty strings and zero ids disable their filter; the category filter is compared with the
     * entry's numeric category written as text.
     */
    public boolean CheckCoerenza(String Key, String Tipo, long IdSocieta, long Macro, String Categoria) {
        boolean ok = true;

        if (Tipo.equals("") == false) {
            if (Item(Key).Tipo.equals(Tipo) == false) {
                ok = false;
            }
        }

        if (IdSocieta > 0 && Item(Key).IdSocieta != IdSocieta)
            ok = false;

        if (Macro > 0 && Item(Key).Macro != Macro)
            ok = false;

        if (Categoria.equals("") == false) {
            if (Categoria.equals(Item(Key).Categoria + "") == false) {
                ok = false;
            }
        }

        return ok;
    }

    /**
     * A non-empty inizio is parsed as the macro filter; text that is not a number throws
     * NumberFormatException.
     */
    public double PROVA(String Tipo, long idSocieta, String categoria, String inizio, String fine) {

        long macro = 0;
        if (inizio != null && inizio.equals("") == false) {
            macro = Long.parseLong(inizio);
        }
        double T = 0;
        for (int i = 1; i <= mColIndex.size(); i++) {
            String Key = mColIndex.get("I" + i);
            ClsSospeso s = mCol.get(Key);
            if (CheckCoerenza(s.Key, Tipo, idSocieta, macro, categoria)) {
                T += s.Importo;
            }
        }
        return T;
    }

    /**
     * Same filtering as PROVA, taking the macro filter as a numeric string.
     */
    public double Totale(String Tipo, long idSocieta, String macro, String categoria) {

        long t = 0;
        if (macro != null && macro.equals("") == false) {
            t = Long.parseLong(macro);
        }
        System.out.println("CIAO" + categoria);
        double T = 0;
        for (int i = 1; i <= mColIndex.size(); i++) {

            String Key = mColIndex.get("I" + i);

            ClsSospeso s = mCol.get(Key);
            if (CheckCoerenza(s.Key, Tipo, idSocieta, t, categoria)) {
                T += s.Importo;
            }
        }
        return T;
    }

    /**
     * P + N + S − R: 100, 50, 0 and 30 give 120. The arguments pass positionally, so categoria
     * goes to Totale's macro parameter and inizio to its categoria parameter.
     */
    public double Saldo(long idSocieta, String categoria, String inizio) {
        double T = Totale("P", idSocieta, categoria, inizio) + Totale("N", idSocieta, categoria, inizio) + Totale("S", idSocieta, categoria, inizio) - Totale("R", idSocieta, categoria, inizio);
        return T;
    }
}
