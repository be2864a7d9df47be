/*
 * Keeps ClsLettura readings under the keys L1..Ln. Add reuses the key of an existing reading that
 * has the same Identificativo and Tipo, and otherwise appends at n+1. Lookups scan L1..size, so
 * they depend on RemoveLettura keeping the keys contiguous.
 */
package com.veltetix.data.data;

import java.util.HashMap;

public class ColLetture {
	
	public HashMap<String, ClsLettura> mCol;
	
	public ColLetture() {
		mCol=new HashMap<String, ClsLettura>();
	}
	
	public ClsLettura Add(ClsLettura lett)
    {
		
		String sKeyLettura="L" + (mCol.size()+1);
		
		lett.valorizzaElementi();
		
		// If a reading with this Identificativo exists and has the same Tipo, the new reading
		// overwrites it under that key. For example, if L1 is X/A, adding X/A replaces L1, while
		// adding X/B is stored under L2.
		if(identificativoExist(lett.Identificativo).equals("")==false)
		{
			ClsLettura Lettura=mCol.get(identificativoExist(lett.Identificativo));
			if(Lettura!=null)
			{
				if(Lettura.Tipo.equals(lett.Tipo))
				{
					sKeyLettura=identificativoExist(lett.Identificativo);
				}
				else
				{
					sKeyLettura="L" + (mCol.size()+1);
				}
				
			}
			else
			{
				sKeyLettura="L" + (mCol.size()+1);
			}
			
		}
		// A reading with an empty Identificativo is never stored, but it is still returned to the
		// caller.
		if(lett.Identificativo.equals("") == false)
		{
			mCol.put(sKeyLettura, lett);
		}
		
		System.out.println("LETTURE PRESENTI "+mCol.size());	
        return lett;
    }
	
	/**
	 * funzione che controlla se la lettura ha scatenato un restart o se è la stessa ancota corrente
	 */
	public boolean awpRestarted(String identif)
	{

		for(int k=1;k<=this.mCol.size()  ;k++)
		{
			ClsLettura tempCll=this.mCol.get("L"+k);
			
			if(tempCll!=null)
			{
				// Uses a case-sensitive equals, while identificativoExist ignores case, so "ab"
				// and "AB" count as the same for Add but not here.
				if(identif.equals(tempCll.getIdentificativo())) //stesso identificativo => letture precedenti non scatenano il restart
				{
					return true;
				}				
			}
							
		}
		return false;
	}
	
	public String identificativoExist(String identificativo)
	{
		ClsLettura lettCorr=new ClsLettura();
		
		// Returns the first matching key, or "" when none matches; the scan finds only entries
		// placed at L1..size.
		for(int i=1;i<=mCol.size();i++)
		{
			lettCorr=mCol.get("L" + i);
			if(lettCorr!=null && identificativo.equalsIgnoreCase(lettCorr.Identificativo))
				return "L"+i;
		}
		return "";
	}
	
	public int count()
	{
		return mCol.size();
	}
	
	public ClsLettura item(String key)
	{
		// Never returns null; a missing key yields a new empty ClsLettura.
		if(this.mCol.get(key)!=null)
			return (ClsLettura)this.mCol.get(key);
		else
			return new ClsLettura();
	}
	
	/**
	 * Controlla se l'identicativo esiste o no.
	 * @return true se esiste, false se non è stato mai acquisito.
	 */
	public boolean checkIdentificativo(String identificativo)
	{
		return !identificativoExist(identificativo).equals("");
	}
	
	/**
	 * Shifts the later readings down one key; for example, removing L1 from L1..L3 turns L2 and L3
	 * into L1 and L2.
	 */
	public void RemoveLettura(String Key){
        HashMap<String, ClsLettura> TempCol = new HashMap<String, ClsLettura>();

        TempCol=mCol;
        mCol = new HashMap<String, ClsLettura>();

        int iRItem=1;
        for (int iItem=1;iItem<=TempCol.size();iItem++){
            ClsLettura oItem = new ClsLettura();
            oItem=TempCol.get("L" + iItem);
            if(Key.equalsIgnoreCase("L" + iItem)==false){
                mCol.put("L" + iRItem, oItem);
                ++iRItem;
            }
        }

    }
}
