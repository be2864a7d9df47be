/*
 * Keeps concessionaires under keys C1, C2, ... and finds them by idConcessionario, either directly
 * or through their 1-based position.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColConessionari {

    public HashMap<String,ClsConcessionario> mConcessionari = new HashMap<>();

    public ClsConcessionario add(ClsConcessionario n){
        String Key;
        Key = "C" + (mConcessionari.size() + 1);
        mConcessionari.put(Key,n);
        return mConcessionari.get(Key);
    }

    public ClsConcessionario GetConcessionarioById(String id){
        ClsConcessionario item;
        ClsConcessionario found = new ClsConcessionario();
        String key;

        // Scans every entry without stopping, so with duplicate ids the last match wins; no match
        // returns a fresh empty object.
        for (int x=1; x<=mConcessionari.size();x++){
            key = "C" + x;
            item = mConcessionari.get(key);
            if (item.idConcessionario.equals(id))
                found = mConcessionari.get(key);
        }
        return found;
    }

    public ClsConcessionario getConcessionario(String idGestionale){
        int intIndice;
        String strKey;
        ClsConcessionario gest;

        // GetConcIndex gives 0 when nothing matches, and since keys start at C1 the lookup of C0
        // finds nothing and an empty object is returned.
        intIndice = GetConcIndex(idGestionale);
        strKey = "C" + intIndice;
        gest = mConcessionari.get(strKey);
        if (gest != null)
            return gest;
        else
            return new ClsConcessionario();


    }

    public Integer GetConcIndex(String idGestionale){
        String strKey;
        int cont = 0;

        // Returns the 1-based position of the last match, e.g. 3 for key C3, or 0.
        for (int x=1;x<=mConcessionari.size();x++){
            strKey = "C" + x;
            if (mConcessionari.get(strKey).idConcessionario.equals(idGestionale))
                cont = x;
        }
        return cont;
    }

}
