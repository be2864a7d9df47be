/*
 * Holds one counter reading as a "~"-separated string and its parsed parts. createStirng builds
 * that string for a manual reading; valorizzaElementi splits StringaLetta back into Data,
 * Identificativo and the two totals; clonaValori then copies those totals into a device's C1 and
 * C2 counters unless the reading is manual.
 */
package com.veltetix.data.data;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.filemanager.utility;

import java.util.Calendar;

public class ClsLettura {

	public String Identificativo 	= "";
	public String Data 				= "";
	
	public String Tipo 				= "";
	public String DataLettura 		= "";
	public String StringaLetta		= "";
	public double CNTOTIN;
	public double CNTOTOUT;
	
	/**
	 * Fields come out as 0-2 fixed zeros, 3 the date, 4 Hopper, 5 a zero, 6 and 7 the in and out
	 * counts (cnNew divided by Prezzo), matching the indexes valorizzaElementi reads; the date
	 * puts a 0 before day and month and keeps only the last digit of the year.
	 */
	public void createStirng(String Hopper, ClsContatore cntIn, ClsContatore cntOut,String UniqueID){
		
	    Calendar cal 		 	= Calendar.getInstance();
	    
	    String strNowDate 		= 	"000~0000~0~0" + cal.get(Calendar.DAY_OF_MONTH) + ".0" + 
	        						(cal.get(Calendar.MONTH) + 1) + "." + String.valueOf(cal.get(Calendar.YEAR)).substring(3) + 
	        						".~";

		strNowDate = strNowDate + Hopper + "~0~";
		
		strNowDate = strNowDate + (cntIn.cnNew / cntIn.Prezzo) + "~" +
				(cntOut.cnNew / cntOut.Prezzo) + "~~0000~0~0~0~NULL~" + UniqueID;
		
		StringaLetta = strNowDate;
		Identificativo = Hopper;
		Tipo = "Manuale";
		DataLettura = utility.GetCurrentDate();
		
	}
	
	public String getIdentificativo()
	{
		if(StringaLetta != null && !StringaLetta.isEmpty())
		{
			if(StringaLetta.contains("~"))
			{
				String[] valori 	= StringaLetta.split("~");
				// Field 4 is the identifier; a string containing "~" but with fewer than five
				// fields throws ArrayIndexOutOfBoundsException.
				return valori[4];
			}
		}
		return "";
	}
	/**
	 * Setta le variabila Data e Identificativo
	 * 
	 * Operazioni:
	 * 		1) splitta la striga letta dall'apparecchio su ~
	 * 		2) valorizza gli attributi con i dati recuperati
	 */
	public void valorizzaElementi(){
		if(!StringaLetta.equals(""))
		{
			if(StringaLetta.contains("~"))
			{
				// Needs at least eight fields. split drops trailing empty fields, so a string
				// ending in empty values can fall short and throw.
				String[] valori = StringaLetta.split("~");
				
				Data = getString(valori[3]);
				
				Identificativo = getString(valori[4]);
				
				CNTOTIN = getDouble(valori[6]);
				
				CNTOTOUT = getDouble(valori[7]);
			}
			
		}
	}
	
	public void clonaValori(ClsApparecchio appDest){
		// A null Tipo also skips the copy; the device needs C1 and C2 present in cCol.
		if(Tipo != null && !Tipo.equals("Manuale"))
		{
			appDest.Contatori.cCol.get("C1").cnNew = CNTOTIN;
			appDest.Contatori.cCol.get("C2").cnNew = CNTOTOUT;
		}
	}
	
	private double getDouble(String Value)
	{
		double valore = 0.0;
		if(Value!= null)
		{
			try
			{
				// Whitespace is stripped before parsing; a NumberFormatException or a null input
				// gives 0.0.
				Value = Value.replaceAll("\\s", "");
				valore = utility.getDouble(Value);
			}
			catch(NumberFormatException numEx)
			{
				valore = 0.0;
			}
		}
		return valore;
	}
	
	private String getDate(String value)
	{
		if(value.contains("."))
		{
			value.replaceAll("\\.", "");
		}
		return value;
	}
	
	private String getString(String value)
	{
		if(value != null)
		{
			return value;
		}
		return "";
	}
}
