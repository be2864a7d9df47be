/*
 * Keeps locale profiles keyed by "P" plus their id, so an id lookup is a direct map access.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColProfiliLocale {
    public HashMap<String,ClsProfiloLocale> mProfilo;
    public ColProfiliLocale(){
        mProfilo = new HashMap<String,ClsProfiloLocale>();
    }

    public ClsProfiloLocale add(ClsProfiloLocale item){
        String Key;
        Key = "P" + item.id;
        mProfilo.put(Key,item);
        return mProfilo.get(Key);
    }

    public ClsProfiloLocale Item(long Id) {
        String strKey;
        ClsProfiloLocale item;

        // A long id of 12 builds key P12, which only matches a profile whose string id is exactly
        // "12"; misses return an empty profile.
        strKey = "P" + Id;
        item =mProfilo.get(strKey);
        if (item != null)
            return  item;
        else
            return new ClsProfiloLocale();

    }

    public ClsProfiloLocale getItemFromId(long Id){
        return Item(Id);

    }

}
