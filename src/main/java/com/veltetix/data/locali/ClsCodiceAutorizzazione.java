/*
 * Pairs an authorization code with its type; both start empty.
 */
package com.veltetix.data.locali;

public class ClsCodiceAutorizzazione {
	public String Tipo;
	public String Codice;
	
	public ClsCodiceAutorizzazione()
	{
		Tipo = "";
		Codice = "";
	}
}
