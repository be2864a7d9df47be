/*
 * Describes one change-machine movement: a denomination code, a type ("R" for withdrawal,
 * otherwise introduced) and an amount. It builds a key and readable labels from those values.
 */
package com.veltetix.data.apparecchi;

public class ClsChange {

	public String Key = "";
	public String Taglio = "";
	public String Tipo = ""; // R o I
	public double Importo;
	
	/**
	 * Tipo "R" with Taglio "B50" gives "R_B50". An empty Taglio leaves just the type, with no
	 * underscore.
	 */
	public String GetKey(){
		String Key = "";
		Key += this.Tipo;
		if(!this.Taglio.equals("")){
			Key += "_"+this.Taglio;
		}
		return Key;
	}
	
	/**
	 * Any code not listed here gives "", so the label from TipoText ends with a trailing space.
	 */
	public String TaglioText(){
		if(this.Taglio.equals("BG"))
			return "Banconote";
		if(this.Taglio.equals("B100"))
			return "Banconote (100E)";
		if(this.Taglio.equals("B50"))
			return "Banconote (50E)";
		if(this.Taglio.equals("B20"))
			return "Banconote (20E)";
		if(this.Taglio.equals("B10"))
			return "Banconote (10E)";
		if(this.Taglio.equals("B5"))
			return "Banconote (5E)";
		if(this.Taglio.equals("MG"))
			return "Monete";
		if(this.Taglio.equals("M2"))
			return "Monete (2E)";
		if(this.Taglio.equals("M1"))
			return "Monete (1E)";
		if(this.Taglio.equals("M50"))
			return "Monete (50c)";
		return "";
	}
	
	/**
	 * Only "R" gives "Ritiro"; every other type, including an empty one, is labelled "Introdotto".
	 * For example, "R" with "B20" gives "Ritiro Banconote (20E)".
	 */
	public String TipoText(){
		if(this.Tipo.equals("R"))
			return "Ritiro "+this.TaglioText();
		
		return "Introdotto "+this.TaglioText();
	}
	
}
