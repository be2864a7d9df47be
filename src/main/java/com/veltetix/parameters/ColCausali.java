/*
 * Stores reasons keyed by tipo plus idCausale, with mIndex recording each key's 1-based insertion
 * position so reasons can be listed per tipo in insertion order and located for a spinner.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColCausali {

    public HashMap<String,ClsCausale> mCausali;
    public HashMap<Integer,String> mIndex;

    public ColCausali(){
        mCausali = new HashMap<String,ClsCausale>();
        mIndex = new HashMap<Integer,String>();
    }

    public ClsCausale add(ClsCausale item){
        String Key;
        Key = item.tipo + item.idCausale;
        item.Key = Key;
        mIndex.put((mCausali.size() + 1),Key);
        mCausali.put(Key,item);
        return mCausali.get(Key);
    }

    public ClsCausale Item(String Key){
        // Unknown keys yield an empty reason, not null.
        if (Exist(Key) == false)
            return new ClsCausale();
        return mCausali.get(Key);
    }

    public HashMap<Integer,ClsCausale> GetCausaleByTipo(String Tipo){
        HashMap<Integer,ClsCausale> map;
        ClsCausale item = new ClsCausale();
        int cont = 0;

        map = new HashMap<Integer,ClsCausale>();
        // Walks mIndex from 1 in insertion order and renumbers matches from 0; e.g. after adding
        // A1, B2, A3, tipo "A" gives {0: A1, 1: A3}.
        for (int x=1; x<=mCausali.size();x++){
            item = mCausali.get(mIndex.get(x));
            if (item.tipo.equals(Tipo)){
                map.put(cont,item);
                cont++;
            }
        }
        return map;
    }

    public Integer GetPositionForSpinner(String idCausale, String Tipo){
        String key = Tipo + idCausale;
        // Rebuilds the tipo list on each check; key "A3" with the list above returns 1, and no
        // match returns 0, like the first entry.
        for (int x=0; x< GetCausaleByTipo(Tipo).size(); x++){
            if (GetCausaleByTipo(Tipo).get(x).Key.equals(key))
                return x;
        }
        return 0;
    }

    public Boolean Exist(String key){
        ClsCausale item;
        item = mCausali.get(key);
        if (item == null)
            return false;
        else
            return true;
    }

}
