/*
 * Stores ClsAttivita entries under the sequential keys A1..An, with Add appending at n+1.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ColAttivita
{
	public HashMap<String, ClsAttivita> mCol;
	public ColAttivita()
	{
		mCol = new HashMap<String, ClsAttivita>();
	}
	public int count()
	{
		return mCol.size();
	}
	public ClsAttivita Add(ClsAttivita ca)
	{
		// An IdAttivita of 0 is replaced by the new position; for example, with two items stored
		// it becomes 3, matching the key A3.
		if(ca.IdAttivita==0)
			ca.IdAttivita=mCol.size()+1;
		mCol.put("A" + (mCol.size()+1), ca);
		return ca;
	
	}
	/**
	 * Rebuilds the map so the keys stay contiguous. For example, removing A2 from A1..A3 leaves A1
	 * and the old A3 under A2, and IdAttivita is left unchanged. An unknown key rebuilds the map
	 * with the same contents.
	 */
	public void RemoveAttivita(String Key){
        HashMap<String, ClsAttivita> TempCol = new HashMap<String, ClsAttivita>();

        TempCol=mCol;
        mCol = new HashMap<String, ClsAttivita>();

        int iRItem=1;
        for (int iItem=1;iItem<=TempCol.size();iItem++){
            ClsAttivita oItem = new ClsAttivita();
            oItem=TempCol.get("A" + iItem);
            if(Key.equalsIgnoreCase("A" + iItem)==false){
                mCol.put("A" + iRItem, oItem);
                ++iRItem;
            }
        }
    }

}
