/*
 * Keeps ClsSconto discounts keyed by a composite string built from the type plus optional company,
 * concessionaire and causal ids, with mColIndex mapping 1-based positions "I1", "I2", ... to those
 * keys. Add builds the key, applies SocietaDefault when no company is set and also seeds the
 * current locale's DataIncasso from the discount date. Totale walks positions in order and sums
 * the entries that pass CheckCoerenza; the bonus methods find or drop entries with a bonus
 * profile.
 */
package com.veltetix.data.locali;

import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColSconti {
    public HashMap<String, ClsSconto> mCol = new HashMap<>();
    public HashMap<String, String> mColIndex = new HashMap<>();
    public long SocietaDefault=0;
    /**
     * Example: Tipo "X", IdSocieta 0 with SocietaDefault 3, IdConcessionario 5 and IdCausale 0
     * give "X_S:3_C:5", and IdSocieta becomes 3.
     */
    public ClsSconto Add(ClsSconto item) {


        String key = item.Tipo;

        if(item.IdSocieta > 0)
        {
            key += "_S:" + item.IdSocieta;
        }
        else
        if(item.IdSocieta == 0 && SocietaDefault > 0)
        {
            key += "_S:" + SocietaDefault;
            item.IdSocieta = SocietaDefault;
        }

        if(item.IdConcessionario > 0)
            key += "_C:"+ item.IdConcessionario;

        if(item.IdCausale > 0)
            key += "_CA:"+ item.IdCausale;

        // A null DataIncasso is normalised to "" and only an empty one takes this discount's date.
        if(Costanti.curLocale != null){

            if(Costanti.curLocale.DataIncasso == null) Costanti.curLocale.DataIncasso = "";

            if(Costanti.curLocale.DataIncasso.equals("") && item.Data != null)
                Costanti.curLocale.DataIncasso = item.Data;

        }

        item.Key = key;

        mColIndex.put("I" + (mColIndex.size()+1), key);
        mCol.put(key, item);
        return item;
    }

    /**
     * Rebuilds the index without the key and renumbers from 1: I1→a, I2→b, I3→c with b removed
     * become I1→a, I2→c.
     */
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

    /**
     * Same suffix order as Add but with no SocietaDefault fallback, so a zero company adds no
     * "_S:" part.
     */
    public String GetNewKey(String keyBase, long idSocieta, long idConcessionario, long idCausale){
        String R = keyBase;

        if(idSocieta > 0)
            R += "_S:"+ idSocieta;

        if(idConcessionario > 0)
            R += "_C:"+ idConcessionario;

        if(idCausale > 0)
            R += "_CA:"+ idCausale;

        return  R;
    }

    public boolean KeyExist(String Key) {
        return (mCol.get(Key) != null);
    }

    public ClsSconto Item(String Key) {
        if(KeyExist(Key))
            return mCol.get(Key);
        else
            return new ClsSconto();
    }

    public int Count() {
        return mCol.size();
    }

    /**
     * An empty Tipo or a zero id disables that filter; a missing key is checked against an empty
     * ClsSconto.
     */
    private boolean CheckCoerenza(String Key, String Tipo, long IdSocieta, long IdConcessionario) {
        boolean ok = true;

        if ("".equals(Tipo) == false) {
            if (Item(Key).Tipo.equals(Tipo) == false) {
                ok = false;
            }
        }

        if (IdSocieta > 0 && Item(Key).IdSocieta != IdSocieta)
            ok = false;

        if (IdConcessionario > 0 && Item(Key).IdConcessionario != IdConcessionario)
            ok = false;

        return ok;
    }

    public double Totale(String Tipo, long idSocieta, long idConcessionario) {
        double T = 0;
        for (int i = 1; i <= mColIndex.size(); i++) {
            String Key = mColIndex.get("I" + i);
            ClsSconto s = mCol.get(Key);
            if (CheckCoerenza(s.Key, Tipo, idSocieta, idConcessionario)) {
                T += s.Importo;
            }
        }
        return T;
    }

    /**
     * Returns the first entry in position order whose idBonusProfile is positive, or null when
     * there is none.
     */
    public ClsSconto getBonusErogato(){

        for (int i = 1; i <= mColIndex.size(); i++) {
            String Key = mColIndex.get("I" + i);
            ClsSconto s = mCol.get(Key);
            if(s!=null){
                if(s.idBonusProfile>0){
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Keys are collected first because Remove changes mCol, and removing while iterating its
     * keySet would throw ConcurrentModificationException.
     */
    public void rimuoviBonus(){

        ArrayList<String> keyRemove = new ArrayList<>();
        for(String key : mCol.keySet()){
            if(mCol.get(key)!=null){
                if(mCol.get(key).idBonusProfile>0){
                    keyRemove.add(key);
                }
            }
        }

        for(String keyRe : keyRemove){
            Remove(keyRe);
        }
    }
}
