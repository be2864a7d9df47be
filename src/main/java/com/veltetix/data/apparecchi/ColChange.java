/*
 * Stores change entries by key, using the type as key when none is given, with a second map "I1",
 * "I2"… that records insertion order. Totals and removal walk that order map. Removal rebuilds
 * both maps so positions stay contiguous.
 */
package com.veltetix.data.apparecchi;

import java.util.HashMap;

public class ColChange
{
    public HashMap<String, ClsChange> mChange = new HashMap<>();
    public HashMap<String, String> mIndex = new HashMap<>();

    public ClsChange Add(ClsChange change)
    {

        // An entry with an empty Key is stored under its Tipo, so a second entry of the same type
        // replaces the first.
        if(change.Key.equals("")) {
            change.Key = change.Tipo;
        }
        // A new key is appended to the order map, while an existing key swaps its object and keeps
        // its position.
        if (!KeyExist(change.Key)) {
            mChange.put(change.Key, change);
            mIndex.put("I" + (mIndex.size() + 1), change.Key);
        } else
        {
            mChange.put(change.Key, change);
        }

        return mChange.get(change.Key);
    }

    /**
     * Adds an "I" entry with cut "MG" and an "R" entry with cut "BG" for the same amount, which
     * cancel out in Totale("").
     */
    public void createCambio(double aImporto)
    {
        ClsChange changeI = new ClsChange();
        changeI.Importo = aImporto;
        changeI.Tipo = "I";
        changeI.Taglio = "MG";

        ClsChange changeR = new ClsChange();
        changeR.Importo = aImporto;
        changeR.Tipo = "R";
        changeR.Taglio = "BG";

        this.Add(changeI);
        this.Add(changeR);
    }

    /**
     * Copies every entry except aKey into fresh maps, renumbering positions from I1, so removing
     * I2 of three moves the old I3 to I2.
     */
    public void Remove(String aKey)
    {
        int newIndice = 1;
        HashMap<String, String> vmIndex = new HashMap<>();

        vmIndex = mIndex;
        mIndex = new HashMap<>();

        HashMap<String, ClsChange> vmChange = new HashMap<>();

        vmChange = mChange;
        mChange = new HashMap<>();

        for(int cnI = 1; cnI <= vmChange.size(); cnI++){

            String key = vmIndex.get("I" + cnI);
            if(aKey.equals(key)){continue;}

            mChange.put(vmChange.get(key).Key, vmChange.get(key));
            mIndex.put("I" + newIndice, vmChange.get(key).Key);
            newIndice++;
        }
    }

    public boolean KeyExist(String aKey){
        if( mChange.get(aKey)==null){return false;}else{return true;}
    }

    public ClsChange Item(String aKey){
        return mChange.get(aKey);
    }

    public int Count(){
        return mChange.size();
    }

    /**
     * With a type, sums only that type. With an empty type, adds "I" amounts and subtracts all
     * others, so "I" 50 and "R" 50 give 0 while Totale("I") gives 50.
     */
    public double Totale(String vTipo){
        ClsChange apparecchio = new ClsChange();

        double sRet = 0;

        for(int i = 1; i <= mIndex.size(); i++){

            String mKey = mIndex.get("I" + i);
            //*** CONTROLLO SE ESISTE ALTRIMENTI VADO AL SUCCESSIVO
            if(!KeyExist(mKey)) continue;
            //*** PROSEGUO SE ESISTE
            apparecchio = Item(mKey);
            if(!vTipo.equals("")) {
                if (!apparecchio.Tipo.equals(vTipo)) { continue; }
                sRet += apparecchio.Importo;
            } else
            {
                if (apparecchio.Tipo.equals("I"))
                    {
                        sRet += apparecchio.Importo;
                    }
                    else
                    {
                        sRet -= apparecchio.Importo;
                    }
                }
            }
        return sRet;
    }
}
