/*
 * Pairs an old and a new meter reading with a unit price to work out the difference, its value and
 * whether the readings are consistent.
 */
package com.veltetix.data.apparecchi;

public class ClsContatore {
	
	public String Key = "";
	public String Tipo = "";
	public double Prezzo;
	public double cnNew;
	public double cnOld;
	
	/**
	 * A new reading of 0 counts as not entered and gives 0. For example, old 100 and new 150 give
	 * 50, and a price of 0.5 then gives a Valore of 25.
	 */
	public double Parziale(){
		if(cnNew!=0){
			return cnNew-cnOld;
		}
		return 0;
	}
	
	/**
	 * Returns the new reading when it is positive, otherwise the old one.
	 */
	public double getSpostamentoValue(){
		return (cnNew > 0) ? cnNew : cnOld;
	}
	
	public Double Valore(){
		if(cnNew!=0){
			return Parziale() * Prezzo;
		}
		return 0.0;
	}
	
	/**
	 * Also accepts any new value when the old reading is 0, such as a first reading.
	 */
	public boolean Coerente(){
		return (cnNew >= cnOld || cnOld==0);
	}
	
	/**
	 * Only the keys K1 to K4 have fixed names; any other key is shown as "Contatore " followed by
	 * the key.
	 */
	public String getChangeName(){
		if(Key.equals("K1")){
			return "Banconote IN";
		}else if(Key.equals("K2")){
			return "Banconote OUT";
		}else if(Key.equals("K3")){
			return "Monete IN";
		}else if(Key.equals("K4")){
			return "Monete OUT";
		}else{
			return "Contatore "+Key;
		}
	}
	
}
