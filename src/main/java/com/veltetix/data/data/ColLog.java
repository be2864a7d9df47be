/*
 * Append-only store of log items under the keys L1..Ln, where n is the current size.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ColLog {

	public HashMap<String, ClsLogItem> mCol;
	
	public ColLog()
	{
		mCol=new HashMap<String, ClsLogItem>();
	}
	
	public ClsLogItem Add(ClsLogItem Log)
	{
		mCol.put("L" + (mCol.size()+1), Log);			
 		return Log;
	
	}
}
