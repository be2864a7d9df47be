/*
 * Stores scanned ClsQrCode entries under the keys Q1..Qn. useQrCode copies the totals of each code
 * onto the matching apparatus of a locale. getForApp finds a code by exact Identificativo match,
 * and RemoveQrCode keeps the keys contiguous so the Q1..size scans keep working.
 */
package com.veltetix.data.data;

import android.content.Context;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.locali.ClsLocale;

import java.util.HashMap;

public class ColQrCodes {

	public HashMap<String, ClsQrCode> mCol;
	public HashMap<String, String> iCol;
	
	public ColQrCodes()
	{
		mCol=new HashMap<String, ClsQrCode>();
		iCol=new HashMap<String, String>();
	}
	
	public ClsQrCode Add(ClsQrCode Qc)
	{
		mCol.put("Q" + (mCol.size()+1), Qc);
		// Set after put on the same object reference, so the stored entry also carries the
		// combined Tipo+Identificativo.
		Qc.CodeID=Qc.Tipo+Qc.Identificativo; 
		return Qc;
	
	}
		
	public void RemoveQrCode(String Key){
        HashMap<String, ClsQrCode> TempCol = new HashMap<String, ClsQrCode>();

        TempCol=mCol;
        mCol = new HashMap<String, ClsQrCode>();

        int iRItem=1;
        for (int iItem=1;iItem<=TempCol.size();iItem++){
            ClsQrCode oItem = new ClsQrCode();
            oItem=TempCol.get("Q" + iItem);
            if(Key.equalsIgnoreCase("Q" + iItem)==false){
                mCol.put("Q" + iRItem, oItem);
                ++iRItem;
            }
        }

    }
	
	/**
	 * For each apparatus A1..Count that has a code, its counters C1 and C2 receive CNTTOTIN and
	 * CNTTOTOUT, and then SetOn is called. C1 and C2 must both be present in cCol, because a
	 * missing one makes get return null.
	 */
	public void useQrCode(ClsLocale loc, Context ctx)
	{
		if(loc.Apparecchi.Count()>0)
		{
			for(int i=1;i<=loc.Apparecchi.Count();i++)
			{
				ClsApparecchio app=loc.Apparecchi.Item("A"+i);
				
				if(app!=null)
				{
					ClsQrCode qr=this.getForApp(app.Identificativo);
					if(qr !=null)
					{
						app.Contatori.cCol.get("C1").cnNew=qr.CNTTOTIN;
						app.Contatori.cCol.get("C2").cnNew=qr.CNTTOTOUT;
						
						app.SetOn(ctx);
					}
					
				}
			}
		}
	}
	
	/**
	 * Returns the first code with an exactly equal Identificativo, or null.
	 */
	public ClsQrCode getForApp(String identificativo)
	{
		for(int i=1;i<=this.mCol.size();i++)
		{
			ClsQrCode qr=this.mCol.get("Q"+i);
			
			if(qr!=null)
			{
				if(qr.Identificativo.equals(identificativo))
					return qr;
			}
		}
		return null;	}
		
	public boolean Exist(String key)
	{
		return mCol.get(key) !=null;
	}
	
	public ClsQrCode Item(String key)
	{
		return mCol.get(key);
	}
}
