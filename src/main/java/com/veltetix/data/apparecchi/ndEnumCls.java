/*
 * Groups the enums used for device data; each constant stores an int code in its value field.
 * ClsSpostamento converts nolTipoEnum and nolPercentualeSulNettoEnum to and from the same numbers
 * with explicit switches, so a new constant or changed code must be mirrored there.
 */
package com.veltetix.data.apparecchi;

public class ndEnumCls {
	
	
	/**
	 * Codes are not contiguous: 0 to 4, then 15, 20, 30 and 40.
	 */
	public enum nolTipoEnum {
		nolMobile(0),
		nolScheda(1),
		nolDedicato(2),
		nolAccessorio(3),
		nolCambiamonete(4),
		nolDistributore(15),
		nolSconto(20),
		nolSospeso(30),
		nolRientro(40);
		
		 private final int value;
		 
	    nolTipoEnum(int value) {
	        this.value = value;
	    }
	    
	}
	
	public enum nolTipoReteEnum {
		nolRetePercentuale(0),
		nolRetePerGiorno(1);
		
		 private final int value;
		 
	    nolTipoReteEnum(int value) {
	        this.value = value;
	    }
	}
	
	public enum nolPercentualeSulNettoEnum {
		nolSI(-1),
		nolNO(0),
		nolSISI(1);
		
	 	private final int value;
	 	
	 	nolPercentualeSulNettoEnum(int value) {
	        this.value = value;
	    }
	 	
	}

	public enum nolCommaEnum{
		nolCommaNone(0),
		nolComma6(1),
		nolComma7a(2),
		nolComma7b(3),
		nolComma7c(4);
		
	 	private int value;
	 	nolCommaEnum(int value){
	 		this.value = value;
	 	}
	}

	public enum nolTipoStampa{
		nolStampaTutti(0),
		nolStampaC6(1),
		nolStampaC7(2);
		
	 	private final int value;
	 	nolTipoStampa(int value){
	 		this.value = value;
	 	}
	}
}
