/*
 * Labelled running total: AddImporto accumulates amounts into Importo, which starts at 0.
 */
package com.veltetix.data.locali;

public class ClsTotale {
	public String Key;
	public String Etichetta;
	public double Importo;
	
	public ClsTotale(){
		Key = "";
		Etichetta = "";
	}

	public void AddImporto(double Importo) {
		this.Importo += Importo;
	}
}
