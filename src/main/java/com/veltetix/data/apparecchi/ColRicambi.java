package com.veltetix.data.apparecchi;

import java.util.HashMap;

/**
 * Holds ClsRicambio items under the keys "R1".."Rn". Add and both removal methods assume the keys
 * stay contiguous from R1.
 */
public class ColRicambi {
	
    public HashMap<String, ClsRicambio> mCol = new HashMap<String, ClsRicambio>();

	public ColRicambi() {
		
	}
 
    /**
     * Aggiunge il ricambio e lo ritorna
     * @param Ricambio
     * @return
     */
    public ClsRicambio Add(ClsRicambio Ricambio) {

    	// The next key comes from the current size, so with 3 items the new key is "R4". This is
    	// only unique while the keys have no gaps.
    	String newKey = "R" + (mCol.size() + 1);
    	mCol.put(newKey, Ricambio);
    	return mCol.get(newKey);
    	
    }

    /**
     * Rimuove l'elemento e riordina le chiave
     * @param Ricambio
     */
    public void RemoveRicambio(String Ricambio) {

    	HashMap<String, ClsRicambio> mCol1 = new HashMap<String, ClsRicambio>();
    	// The old map is kept under mCol1 while a new one is built. The survivors are renumbered
    	// so the keys stay R1..Rn-1. For example, removing "R2" from R1,R2,R3 leaves R1 (old R1)
    	// and R2 (old R3).
    	mCol1 = mCol;
    	
    	mCol = new HashMap<String, ClsRicambio>();
    	ClsRicambio lClsRicambio;
    	
    	int iIndex2 = 1;
    	for (int iIndex = 1; iIndex <= mCol1.size(); iIndex++) {
    		// The key match ignores case, so "r2" removes "R2". An unknown key copies every entry
    		// unchanged.
    		if(!Ricambio.equalsIgnoreCase("R" + iIndex)){
    			lClsRicambio = new ClsRicambio();
    			lClsRicambio = mCol1.get("R" + iIndex);
    	    	mCol.put("R" + iIndex2, lClsRicambio);
    	    	iIndex2++;
    		}
    	}
    	
    }
    /**
     * Rimuove l'elemento indicato nella chiave e riordina le chiavi
     */
    public void remove(String key) {
    	// Same renumbering as RemoveRicambio.
    	HashMap<String, ClsRicambio> mCol1 = new HashMap<String, ClsRicambio>();
    	mCol1 = mCol;
    	
    	mCol = new HashMap<String, ClsRicambio>();
    	ClsRicambio lClsRicambio;
    	
    	int iIndex2 = 1;
    	for (int iIndex = 1; iIndex <= mCol1.size(); iIndex++) {
    		if(!key.equalsIgnoreCase("R" + iIndex)){
    			lClsRicambio = new ClsRicambio();
    			lClsRicambio = mCol1.get("R" + iIndex);
    	    	mCol.put("R" + iIndex2, lClsRicambio);
    	    	iIndex2++;
    		}
    	}
    }

    /**
     * Ritorna l'elemento indicato nella chiave
     * @param key
     * @return
     */
    public ClsRicambio Item(String key) {

    		// Returns null when the key is absent.
    		return mCol.get(key);

    }
    
    /**
     * Conto gli elementi presenti
     * @return
     */
    public int Count() {
    	return mCol.size();
    }

}
