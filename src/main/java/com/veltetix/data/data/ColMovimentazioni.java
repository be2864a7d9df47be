package com.veltetix.data.data;

import java.util.HashMap;

public class ColMovimentazioni {

	public HashMap<String, ClsMovimentazione> mCol;
	
	public ColMovimentazioni()
	{
		mCol=new HashMap<String, ClsMovimentazione>();
	}
	
	/**
	 * NB: Si fa un check sul progressivo che deve essere unico, inoltre il fondo cassa è solo uno.
	 */
	public ClsMovimentazione Add(ClsMovimentazione mov)
	{
		// A negative Progressivo marks the cash fund. Only one is kept: a second is not stored but
		// is still returned to the caller.
		boolean bAdd=true;
		
		//FONDO CASSA
		if(mov.Progressivo<0 && fondoCassaExist() == true)
			bAdd=false;
		
		//VALORIZZATI PROGRESSIVI, si fa un controllo sul progressivo di ogni movimento
		if(progExist(mov)==true)
			bAdd=false;

		if(bAdd)
		{
			// Key and map key are the same M(n+1), taken from the size before the put.
			mov.Key = "M" + (mCol.size()+1);
			mCol.put("M" + (mCol.size()+1), mov);
			
		}
		return mov;
	
	}
	
	/**
	 * Controlla che non ci sia già a sistema un fondo cassa, in questo caso il parametro di input (se
	 * non è FondoCassa) non può essere scritto nel mCol.
	 */
	private boolean fondoCassaExist()
	{
		// Scans only M1..Mn, so this relies on contiguous keys.
		int iSize=mCol.size();
		for(int i=1;i<=iSize;i++)
		{
			ClsMovimentazione mov=mCol.get("M" + i);
			if(mov!=null && mov.Progressivo<0) //Significa Fondo Cassa
				return true;
		}
		return false;
	}
	
	/**
	 * Controlla se mov è già stato salvato all'interno del mCol (del HashMap).
	 */
	private boolean progExist(ClsMovimentazione mov)
	{
		int iSize=mCol.size();
		for(int i=1;i<=iSize;i++)
		{
			ClsMovimentazione movC=mCol.get("M" + i);
			if(movC!=null && movC.Progressivo==mov.Progressivo)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns null for an unknown key, not an empty movement.
	 */
	public ClsMovimentazione Item(String Key)
	{
		try 
		{
			return (ClsMovimentazione)mCol.get(Key);
		} 
		catch (Exception e) 
		{	
			return new ClsMovimentazione();
		}		
	}
	/**
	 * Renumbers the remaining keys so M1..Mn stay contiguous for the index-based loops below.
	 */
	public void RemoveMovimentazione(String Key){
        HashMap<String, ClsMovimentazione> TempCol = new HashMap<String, ClsMovimentazione>();

        TempCol=mCol;
        mCol = new HashMap<String, ClsMovimentazione>();

        int iRItem=1;
        for (int iItem=1;iItem<=TempCol.size();iItem++){
            ClsMovimentazione oItem = new ClsMovimentazione();
            oItem=TempCol.get("M" + iItem);
            if(Key.equalsIgnoreCase("M" + iItem)==false){
                mCol.put("M" + iRItem, oItem);
                ++iRItem;
            }
        }

    }
	
	/**
	 * Sums Importo of type "U" movements for this locale only.
	 */
	public double fondoCassaLocale(long IDLoc)
	{
		double dTot = 0;
		for (int iItem=1;iItem<=this.mCol.size();iItem++) {
			if (this.Item("M" + iItem).IdLocale==IDLoc && this.Item("M" + iItem).Tipo.equals("U")) {
				dTot = dTot + this.Item("M" + iItem).Importo;
			}
		}
		
		return dTot;
	}
	
	/**
	 * Per-locale balance: "P" adds, "S" subtracts, other types are ignored. P 100 and S 30 give
	 * 70.
	 */
	public double saldoLocale(long IDLoc)
	{
		double dTot = 0;
		for (int iItem=1;iItem<=this.mCol.size();iItem++) {
			if (this.Item("M" + iItem).IdLocale==IDLoc) {
				if(this.Item("M" + iItem).Tipo.equals("S")) { 
					dTot = dTot - this.Item("M" + iItem).Importo;
				}
				else if(this.Item("M" + iItem).Tipo.equals("P")) {
					dTot = dTot + this.Item("M" + iItem).Importo;
				}
			}
		}
		return dTot;
	}
	
	/**
	 * A non-empty Tipo sums that type's Importo. An empty Tipo nets all types: P adds, U, V and S
	 * subtract. P 100, U 20 and V 30 give 50.
	 */
	public double Totale(String Tipo)
	{
		double dTot = 0;
		for (int iItem = 1; iItem <= this.mCol.size(); iItem++) {
			if (this.Item("M" + iItem).Tipo.equals(Tipo))
			{
				dTot = dTot + this.Item("M" + iItem).Importo;
				
			}
			if (Tipo.equals("")==true)
			{
				if (this.Item("M" + iItem).Tipo.equals("U"))
				{
					dTot = dTot - this.Item("M" + iItem).Importo;
				}
				if (this.Item("M" + iItem).Tipo.equals("V") || this.Item("M" + iItem).Tipo.equals("S")) {
					dTot = dTot - this.Item("M" + iItem).Importo;
				}
				
				if (this.Item("M" + iItem).Tipo.equals("P")) {
					dTot = dTot + this.Item("M" + iItem).Importo;
				}
			}
		}
		return dTot;
	}
	
	/**
	 * Counts movements of this type that are not flagged deleted.
	 */
	public int CountTipo(String Tipo)
	{
		int iTot = 0;
		for (int iItem = 1; iItem <= this.mCol.size(); iItem++) {
			if (this.Item("M" + iItem).Tipo.equals(Tipo) && this.Item("M" + iItem).bDeleted==false)
			{
				iTot = iTot + 1;
				
			}
		}
		return iTot;
	}

	/*serve a fare il totale di movimenti di tipo versamenti e spostamenti amministrativi
	 */
	public double TotaleMovimentazioni() {

		// V and S subtract, U and P add; the deleted flag is ignored. U 50, P 100 and V 80 give
		// 70.
		double dTot = 0;
		for (int iItem=1;iItem<=this.mCol.size();iItem++) {
			ClsMovimentazione cm = mCol.get("M" + iItem);
			if(cm!=null) {
				if (cm.Tipo.equals("V") || cm.Tipo.equals("S")) {
					dTot -= cm.Importo;
				}
				if (cm.Tipo.equals("U") || cm.Tipo.equals("P"))
					dTot += cm.Importo;
			}
		}
		return dTot;
	}
	
	public double TotaleLocale(long IDLocale, String Tipo)
	{
		// An empty Tipo means every type. Here P subtracts with V and S and only U adds, so U 50
		// and P 100 give -50.
		double dTot = 0;
		for (int iItem=1;iItem<=this.mCol.size();iItem++) {
			ClsMovimentazione cm = this.mCol.get("M" + iItem);
			if(cm!=null && cm.IdLocale==IDLocale && (Tipo.equals("") || cm.Tipo.equals(Tipo))) {
				if (cm.Tipo.equals("V") || cm.Tipo.equals("P") || cm.Tipo.equals("S")) {
					dTot -= cm.Importo;
				}

				if (cm.Tipo.equals("U"))
					dTot += cm.Importo;
			}
		}
		return dTot;
	}	


}
