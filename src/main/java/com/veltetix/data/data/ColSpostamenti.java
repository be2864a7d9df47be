/*
 * Keeps ClsSpostamento moves under the keys S1..Sn. Two totals sum hopper counter values, split by
 * GetDirection: zero counts as cash taken, any other value as cash inserted. RemoveSpostamento
 * re-adds the remaining moves through Add, so Key and IdPianificazione are renumbered.
 */
package com.veltetix.data.data;

import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColSpostamenti
{
	
	public HashMap<String, ClsSpostamento> mCol;
	
	public ColSpostamenti()
	{
		mCol=new HashMap<String, ClsSpostamento>();
	}
	
	public ClsSpostamento Add(ClsSpostamento Spostamento)
	{
		Spostamento.Key = "S" + (mCol.size()+1);
		// IdPianificazione equals the numeric part of Key, for example 3 for S3.
		Spostamento.IdPianificazione = mCol.size()+1;
		mCol.put("S" + (mCol.size()+1), Spostamento);
		return Spostamento;
	
	}
	
	public int count()
	{
		return mCol.size();
	}

	public double totaleCassaInserita()
	{
		double dTot=0;
		for(int iSpo=1;iSpo<=mCol.size();iSpo++)
		{
			ClsSpostamento spost=mCol.get("S"+iSpo);
			if(spost!=null)
			{
				if(spost.GetDirection()!=0)
				{
					if(spost.ContatoriHopper!=null)
					{
						// Counters are read by position, 1..cCol.size(), and each non-null
						// Valore() is added.
						for(int i=1;i<=spost.ContatoriHopper.cCol.size();i++)
						{
							ClsContatore c=spost.ContatoriHopper.getContatorePositionNew(i);
							
							if(c!=null)
								dTot+=c.Valore();
						}
					}
				}
				
			}
		}
		
		return dTot;
	}
	
	public double totaleCassaPrelevata()
	{

		double dTot=0;
		for(int iSpo=1;iSpo<=mCol.size();iSpo++)
		{
			ClsSpostamento spost=mCol.get("S"+iSpo);
			if(spost!=null)
			{
				if(spost.GetDirection()==0)
				{
					if(spost.ContatoriHopper!=null)
					{
						for(int i=1;i<=spost.ContatoriHopper.cCol.size();i++)
						{
							ClsContatore c=spost.ContatoriHopper.getContatorePositionNew(i);
							
							if(c!=null)
								dTot+=c.Valore();
						}
					}
					
				}
			}
		}
		
		return dTot;
	}

	
	/**
	 * For example, removing S2 from S1..S3 re-adds the old S3 as S2 with IdPianificazione 2.
	 */
	public void RemoveSpostamento(String Key)
	{
		HashMap <String,ClsSpostamento> TempCol = new HashMap<String,ClsSpostamento>();

		TempCol = mCol;
		mCol = new HashMap<String,ClsSpostamento> ();

		for(int iItem = 1; iItem<=TempCol.size(); iItem++){
			ClsSpostamento Spostamento = new ClsSpostamento();

			String k="S"+iItem;
			if(k.equals(Key) == false)
				this.Add(TempCol.get(k));

		}

	}
	public ArrayList<ClsSpostamento> getSpostamentifromLoc(long idLocale) {
		ArrayList<ClsSpostamento> sp = new ArrayList<>();
	
	if(this.mCol!=null && this.mCol.size()>0)
	{
		// Starts at 0, but Add never creates S0, so that lookup is null and is skipped.
		for(int i=0;i<= this.mCol.size();i++)
		{
			ClsSpostamento spos=this.mCol.get("S"+i);
			
			if(spos!=null && spos.getIdLocale()==idLocale)
				sp.add(spos);
		}
	}
		return sp;
	}
	
	public ArrayList<ClsLocale> getLocaliPerStampe() {
		ArrayList<ClsLocale> locali = new ArrayList<>();
	
	if(this.mCol!=null && this.mCol.size()>0)
	{
		for(int i=1;i<= this.mCol.size();i++)
		{
			ClsSpostamento spos=this.mCol.get("S"+i);
			
			if(spos!=null)
			{
				if(spos.getIdLocale()>0)
				{
					// A locale appears once for each of its moves, so it can occur more than once
					// in the list. Ids missing from Costanti.LocaliLavorati are left out.
					ClsLocale loc= Costanti.LocaliLavorati.Item("L" + spos.getIdLocale());
					if(loc != null)
						locali.add(loc);
				}
			}
		}
	}
	
		return locali;
	}
}
