/*
 * Keeps rounds under keys G1, G2, ... and filters them by IdEsattore or looks one up by its ID.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColGiri {
    public HashMap<String,ClsGiro> mCol;

    public ColGiri(){
        mCol = new HashMap<String,ClsGiro>();
    }

    public ClsGiro Add(ClsGiro giro){
        String key = "G" + (mCol.size() + 1);
        mCol.put(key,giro);
        return giro;
    }

    public HashMap<Integer,ClsGiro> GetEsattoreGiri(int Id){
        HashMap<Integer,ClsGiro> map;
        ClsGiro giro;
        String key;
        int pos=0;

        map = new HashMap<Integer,ClsGiro>();

        // Matches are renumbered from 0 in insertion order; e.g. rounds at G2 and G5 with the same
        // IdEsattore become positions 0 and 1.
        for (int x=1;x<=mCol.size();x++){
            key = "G" + x;
            giro = mCol.get(key);
            if (giro != null) {
                if (giro.IdEsattore == Id) {
                    map.put(pos, giro);
                    pos = pos + 1;
                }
            }

        }
        return map;
    }

    public ClsGiro GetGiro(long Id) {
        String key;
        ClsGiro giro;

        for (int x=1;x<=mCol.size();x++){
            key = "G" + x;
            giro = mCol.get(key);
            if (giro != null) {
                if (giro.ID == Id)
                    return giro;
            }
        }

        // Unlike the other lookups here, no match returns null, so callers must check.
        return null;

    }
}
