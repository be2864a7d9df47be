/*
 * Describes one advance entry of type P, U, N or D with its amount, company and progressive
 * number. GetKey builds the lookup key, and accontoCorretto and Locked depend on the type.
 */
package com.veltetix.data.apparecchi;

import com.veltetix.filemanager.utility;

public class ClsAcconto {
	
	public String Key = "";
	public String Tipo = ""; // P, U, N o D
	public long ID;
	public long Progressivo;
	public String Data = "";
	public double Importo;
	public long SocietaDefault;
	public long IdSocieta;
	
	public void CreateKey(){
		this.Key = this.GetKey();
	}
	
	/**
	 * Adds suffixes only for positive ids. Tipo "U" with IdSocieta 3 and ID 7 gives "U_S:3_I:7";
	 * with both ids 0 it gives just "U".
	 */
	public String GetKey(){
		String Key="";
		Key += this.Tipo;
		if(this.IdSocieta>0){
			Key += "_S:"+this.IdSocieta;
		}
		if(this.ID>0){
			Key += "_I:"+this.ID;
		}
		return Key;
	}
	
	/**
	 * Types P and D accept any nonzero amount, negative included. Every other type needs both
	 * Progressivo and Importo above zero.
	 */
	public boolean accontoCorretto(){
		if(this.Tipo.equals("P") || this.Tipo.equals("D")){
			return this.Importo != 0;
		}
		return (this.Progressivo>0 && this.Importo>0);
	}
	
	public String TipoText(){
		if(this.Tipo.equals("P"))
			return "Precedente";
		if(this.Tipo.equals("U"))
			return "Utilizzato";
		if(this.Tipo.equals("N"))
			return "Nuovo";
		if(this.Tipo.equals("D"))
			return utility.convertDatafromFile(this.Data, "dd MMMM");
		return "";
	}
	
	/**
	 * Locks types P and D, the same two types that accontoCorretto checks only for a nonzero
	 * amount.
	 */
	public boolean Locked(){
		return (this.Tipo.equals("P") || this.Tipo.equals("D"));
	}
}
