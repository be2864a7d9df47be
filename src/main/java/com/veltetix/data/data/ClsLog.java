/*
 * Public-field log record: venue and device ids, date, device type, action, current and previous
 * values, position, checksum.
 */
package com.veltetix.data.data;

public class ClsLog {
	public long			IdLocale;
	public long			IdApparecchio;
	
    public String 	Data 				= "";
    public String 	TipoApparecchio 	= "";
    public String 	Azione 				= "";
    public double 	ValoreAttuale;
    public double 	ValorePrecedente;
    public String	Posizione			= "";
    public String 	CheckSum			= "";

}
