package com.veltetix.data.data;

public class ClsMovimentazione {

	public String 	Key 		= "";
	public String	Data 		= "";
	public String	Tipo		= ""; 
	public String	Descrizione	= ""; 
	public String	Riferimento = "";
	public double 	Importo;
	public	int 	SENT 		= 0;
	public boolean bDeleted;
	public long IdLocale;
	public long IdCausale;
	public long Progressivo;

	/**
	 * Ritorna TRUE se l'intero e' uguale a 1 oppure FALSE negli altri casi
	 * @param intValue
	 * @return
	 */
	public boolean BoolFromInt(String intValue) {

		// Only the exact string "1" is true; "01" or " 1" is false. Null throws
		// NullPointerException.
		if (intValue.equals("1")) return true;

		return false;
		
	}
}
