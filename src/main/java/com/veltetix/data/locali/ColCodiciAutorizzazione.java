/*
 * Stores authorization codes keyed by their Tipo, so adding a second code of the same type
 * replaces the first in mCol.
 */
package com.veltetix.data.locali;

import java.util.HashMap;

public class ColCodiciAutorizzazione {



    public HashMap<String, ClsCodiceAutorizzazione> mCol = new HashMap<String, ClsCodiceAutorizzazione>();
    public HashMap<String,String> mColIndex = new HashMap<String,String>();
    
    public ClsCodiceAutorizzazione Add(ClsCodiceAutorizzazione item) 
	{						
    	mCol.put(item.Tipo, item);
    	// The index key is taken after insertion, so the first new type is indexed as I2.
    	mColIndex.put("I" + (mCol.size() + 1), item.Tipo);
		return item;
	}
    
    public void Remove(String Key)
    {
    	mCol.remove(Key);
    }

    public ClsCodiceAutorizzazione Item(String Key)
    {    	
        return mCol.get(Key);
    }

    public int Count()
    {
    	return mCol.size();
    }
	
}
