/*
 * Append-only store of to-do entries under the keys T1..Tn, where n is the current size.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ColToDo {

	public HashMap<String, ClsToDo> mCol;
	
	public ColToDo()
	{
		mCol=new HashMap<String, ClsToDo>();
	}
	
	public ClsToDo Add(ClsToDo ctd)
	{
		mCol.put("T" + (mCol.size()+1), ctd);			
 		return ctd;
	}
	
	
}
