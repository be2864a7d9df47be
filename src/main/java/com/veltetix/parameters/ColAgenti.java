/*
 * Stores agents under keys A1, A2, ... in insertion order; add returns the same agent it stored.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColAgenti {

    public HashMap<String,ClsAgente> mAgenti = new HashMap<>();

    public ClsAgente add(ClsAgente agente){
        String Key;
        Key = "A" + (mAgenti.size() + 1);
        mAgenti.put(Key,agente);
        return mAgenti.get(Key);
    }

}
