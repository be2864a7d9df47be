package com.veltetix.data.apparecchi;

/**
 * A spare-part movement record. Every field has a default value, so no field is null after
 * construction.
 */
public class ClsRicambio {
	public String CodiceProvenienza = "";
	public String CodiceDestinazione = "";
	public String CodiceRicambio = "";
	public String DataOra = "";
	public double Quantita = 0;
	public String TipoMovimento = "";
	public int SENT = 0; // Indica se il movimento è stato inviato
	public long IdGuasto = 0;
}
