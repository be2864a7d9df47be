/*
 * Holds users under keys U1, U2, ... and maps ids to positions, either among all users or among
 * those of tipo T.
 */
package com.veltetix.parameters;

import java.util.ArrayList;
import java.util.HashMap;

public class ColUtenti {
    public HashMap<String,ClsUtente> mUtenti = new HashMap<>();


    public ClsUtente add(ClsUtente utente){
        String Key;
        Key = "U" + (mUtenti.size()+1);
        mUtenti.put(Key,utente);
        return mUtenti.get(Key);
    }

    public int GetPositionById(String id){
        String key;
        ClsUtente user;

        // Returns a zero-based position; a miss also yields 0, the same as the first user.
        for (int x=1; x<=mUtenti.size();x++){
            key = "U" + x;
            user = mUtenti.get(key);
            if (user != null){
                if (user.id.equals(id))
                    return x-1;
            }
        }

        return 0;
    }

    public int getTecnicoPosition(long Id){
        ArrayList<ClsUtente> utenti;
        int x;
        String strId;

        utenti = getUsersByType("T");
        strId = String.valueOf(Id);

        // Positions among T users are 1-based, so 0 means not found; e.g. the second T user
        // returns 2.
        for (x=0;x<utenti.size();x++){
            if (utenti.get(x).id.equalsIgnoreCase(strId)){
                return x+1;
            }
        }
        return 0;
    }

    public ArrayList<ClsUtente> getUsersByType(String type){
        ArrayList<ClsUtente> utenti;
        ClsUtente u;
        String Key;

        utenti = new ArrayList<ClsUtente>();
        // Keeps insertion order and compares tipo ignoring case, so users with tipo "t" are
        // included too.
        for (int x=1;x<=mUtenti.size();x++){
            Key = "U" + x;
            u = mUtenti.get(Key);
            if (u != null){
                if (u.tipo.equalsIgnoreCase(type))
                    utenti.add(u);
            }
        }
        return utenti;
    }

}
