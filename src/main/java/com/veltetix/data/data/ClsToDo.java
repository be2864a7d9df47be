package com.veltetix.data.data;

/**
 * Plain record for one to-do entry of a locale; the constructor sets the same defaults as the
 * field initializers.
 */
public class ClsToDo {

	public long IdLocale=0;
	public long IdTask;
	public String Descrizione="";
	public String Esito="";
	public String Note="";
	public String DataEsecuzione="";
	public boolean Fatto=false;
	public int SENT=0;
	
	public ClsToDo() {
		
		Descrizione="";
		Esito="";
		Note="";
		DataEsecuzione="";
		Fatto=false;
		SENT=0;
	}

}
