/*
 * Public-field activity record: venue, device and cause ids, text details, a progressive number
 * and SENT starting at 0.
 */
package com.veltetix.data.data;

public class ClsAttivita {

	public long 	IdAttivita;
	public long 	IdLocale;
	public long 	IdApparecchio;
	public long 	IdCausale;
	public String	TipoApparecchio = "";
	public String	Data 			= "";
	public String	Descrizione 	= "";
	public String	TempoImpiegato 	= "";
	public	int 	SENT 			= 0;	
	public int		Progressivo;
}
