/*
 * Carries one past intervention read from an XML list. The constructor empties every String field,
 * and IsFromWs marks entries built from that XML.
 */
package com.veltetix.data.guasti;

public class ClsIntervento {
	public String IdGuasto;
	public String NomeMacchina;
	public String Categoria;
	public String DataApertura;
	public String DataChiusura;
	public String DataIntervento;
	public String Codice;
	public String Descrizione;
	public String Intervento;
	public long IdApparecchio;
	public boolean IsFromWs;


	public ClsIntervento() {
		IdGuasto = "";
		NomeMacchina = "";
		Categoria = "";
		DataApertura = "";
		DataChiusura = "";
		DataIntervento = "";
		Codice = "";
		Descrizione = "";
		Intervento = "";
	}
}
