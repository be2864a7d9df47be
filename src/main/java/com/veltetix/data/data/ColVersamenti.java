/*
 * Append-only store of ClsSpostamento objects under S1..Sn; unlike ColSpostamenti, Add leaves Key
 * and IdPianificazione unchanged.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ColVersamenti
{
	
	public HashMap<String, ClsSpostamento> mCol;
	
	public ColVersamenti()
	{
		mCol=new HashMap<String, ClsSpostamento>();
	}
	
	public ClsSpostamento Add(ClsSpostamento Spostamento)
	{
		mCol.put("S" + (mCol.size()+1), Spostamento);
		return Spostamento;
	
	}
	
	
}
