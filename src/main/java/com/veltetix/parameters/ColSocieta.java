/*
 * Stores companies under keys S1, S2, ... and offers lookups by key, by id, by 1-based position
 * and the reverse.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColSocieta {
    public HashMap<String,ClsSocieta> mSocieta = new HashMap<>();

    public ClsSocieta add(ClsSocieta soc){
        String Key;
        Key = "S" +  (mSocieta.size() + 1);
        mSocieta.put(Key,soc);
        return mSocieta.get(Key);
    }
    public ClsSocieta Item(String Key){
        // Returns null for an unknown key, unlike the id-based lookups.
        return mSocieta.get(Key);
    }
    public ClsSocieta Item(long id){
        ClsSocieta soc;
        String strKey;

        for (int x=1; x<=mSocieta.size(); x++){
            strKey = "S" + x;
            soc = Item(strKey);
            if (soc == null)
                continue;
            // The long id is compared as decimal text, so id 5 matches "5" but not "05".
            if (soc.id.equals(String.valueOf(id)))
                return soc;
        }
        return new ClsSocieta();
    }

    public ClsSocieta getSocieta(String Id){
        String strKey;

        // If no company matches, getKey gives "" and Item("") returns null, since every key starts
        // with S.
        strKey = getKey(Id);
        return Item(strKey);
    }

    public String getKey(String Id){
        ClsSocieta soc;
        String Key;

        for (int x=1; x<=mSocieta.size(); x++){
            Key = "S" + x;
            soc = mSocieta.get(Key);
            if (soc != null){
                if (soc.id.equals(Id)) {
                    Key = "S" + x;
                    return Key;
                }
            }
        }
        return "";
    }

    public String getIdFromPosition(int position){
        ClsSocieta soc;
        String Key;

        // Positions are 1-based here: position 1 reads key S1; a missing entry gives "0".
        Key = "S" + position;
        soc = mSocieta.get(Key);
        if (soc != null)
            return soc.id;
        return "0";
    }

    public boolean Exist(String Key){
        ClsSocieta soc;
        soc = (ClsSocieta) mSocieta.get(Key);
        if (soc == null)
            return false;
        else
            return true;
    }

    public Integer GetSocIndex(String IdSocieta) {
        String key;
        int cont = 0;

        // Keeps scanning after a match, so the last matching 1-based position is returned, or 0
        // when none.
        for(int x=1;x<=mSocieta.size();x++){
            key = "S" + x;
            if (Item(key).id.equals(IdSocieta) == true)
                cont = x;

        }

        return cont;
    }


}
