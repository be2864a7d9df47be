/*
 * Keeps ClsLeggeStabilita entries keyed by "I" + id, with insertion order in ids and running
 * totals of debito and versato that grow on each add. residuo derives the amount still owed from
 * those totals, while tipoCalcolo and modoRecupero describe the whole collection using its
 * first-added entry. Lookups return a new empty ClsLeggeStabilita instead of null when a key is
 * missing.
 */
package com.veltetix.data.locali;

import java.util.ArrayList;
import java.util.HashMap;

public class ColLeggeStabilita {
    /**
     * Keys in insertion order. Adding the same id twice appends it here twice but replaces it in
     * mCol, so ids can be longer than count().
     */
    public ArrayList<String> ids;
    public HashMap<String, ClsLeggeStabilita> mCol;
    /**
     * Totals are only ever increased by add; they are not recomputed from mCol.
     */
    public double debitoTotale;
    public double versatoTotale;

    public ColLeggeStabilita(){
        mCol = new HashMap<>();
        ids = new ArrayList<>();
    }

    /**
     * A null argument leaves the totals untouched and returns an empty object that is not stored.
     */
    public ClsLeggeStabilita add(ClsLeggeStabilita stabilita) {
        if (stabilita != null) {
            versatoTotale += stabilita.versato;
            debitoTotale += stabilita.debito;
            mCol.put("I" + stabilita.id, stabilita);
            ids.add("I" + stabilita.id);
            return stabilita;
        }
        else{
            return (new ClsLeggeStabilita());
        }
    }

    /**
     * Example: debitoTotale 500 and versatoTotale 320 give 180.
     */
    public double residuo(){
        return (debitoTotale - versatoTotale);
    }

    /**
     * Reads the first-inserted key; count() is the map size, so this is skipped only when nothing
     * was stored.
     */
    public String tipoCalcolo(){
        if(count()>0) {
            if(ids.get(0)!=null) {
                ClsLeggeStabilita leggeStabilita = item(ids.get(0));
                if(leggeStabilita!=null)
                    return leggeStabilita.tipoCalcoloText();
            }
        }
        return "";
    }

    public String modoRecupero(){
        if(count()>0) {
            if(ids.get(0)!=null) {
                ClsLeggeStabilita leggeStabilita = item(ids.get(0));
                // item() never returns null, so an unknown key yields the empty object's text
                // followed by its valoreCalcolo in parentheses.
                return leggeStabilita.tipoCalcoloText()+" ("+leggeStabilita.valoreCalcolo+") ";
            }
        }
        return "";
    }


    public boolean keyExist(String name) {
        return (mCol.get(name) != null);
    }

    public int count() {
        return mCol.size();
    }

    public ClsLeggeStabilita item(String name) {
        if(mCol.get(name)!=null)
            return mCol.get(name);
        else
            return new ClsLeggeStabilita();
    }

    /**
     * Index is 0-based into ids; ArrayList.get throws IndexOutOfBoundsException outside 0..size-1,
     * and the instanceof test fails only for a null key.
     */
    public ClsLeggeStabilita itemIndex(int index) {
        String key = ids.get(index);
        if (key instanceof String) {
            return item(key);
        }
        return new ClsLeggeStabilita();
    }
}
