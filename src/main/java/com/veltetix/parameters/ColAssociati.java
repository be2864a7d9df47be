/*
 * Keeps associates under sequential keys A1, A2, ... and finds them by idAssociato.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColAssociati {

    HashMap<String,ClsAssociato> mAssociato = new HashMap<>();

    public ClsAssociato add(ClsAssociato item){
        String Key;
        Key = "A" + (mAssociato.size() + 1);
        mAssociato.put(Key,item);
        return mAssociato.get(Key);
    }

    public ClsAssociato Item(String idAssociato){
        String key;
        ClsAssociato item;

        // Scans keys A1 up to A<size>, the numbering add produces, and returns the first match.
        for (int x=1; x<=mAssociato.size(); x++){
            key = "A" + x;
            item = mAssociato.get(key);
            if (item != null){
                if (item.idAssociato.equals(idAssociato) == true) {
                    return item;
                }
            }
        }

        // No match gives a fresh empty associate rather than null, so callers can read its fields
        // directly.
        return new ClsAssociato();
    }



}
