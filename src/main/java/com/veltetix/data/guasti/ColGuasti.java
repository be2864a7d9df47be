/*
 * Keeps faults in a map under sequential keys G1, G2 and so on, and writes the same key into each
 * item.
 */
package com.veltetix.data.guasti;

import java.util.HashMap;

public class ColGuasti {
	
	
	public HashMap<String, ClsGuasto> mCol = new HashMap<String, ClsGuasto>();

	public ClsGuasto Add(ClsGuasto item) {									
		item.key = "G" + (mCol.size() + 1);
        mCol.put("G" + (mCol.size() + 1), item);
		return item;
	}
	
	public int count(){
		return mCol.size();
	}
	
	
	/**
	 * Rebuilds the map from G1 to Gn, renumbering the survivors. For example, removing G2 from
	 * three items turns the old G3 into G2 and updates its key.
	 */
	public void RemoveGuasto(String id){
		HashMap<String, ClsGuasto> colTemp = new HashMap<String, ClsGuasto>();
		colTemp = mCol;
		mCol = new HashMap<String, ClsGuasto>(); 
		ClsGuasto nuovoGuasto;
		
		for (int i = 1; i <= colTemp.size() ; i++) {
			if(!id.equals("G"+i)){
				nuovoGuasto = new ClsGuasto();
				nuovoGuasto = colTemp.get("G"+i);
				this.Add(nuovoGuasto);
			}
		}
	}
}
