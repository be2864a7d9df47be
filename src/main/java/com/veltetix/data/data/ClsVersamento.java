package com.veltetix.data.data;

/**
 * Plain data holder for one Versamento entry, with an amount, a causale id and a deleted flag.
 */
public class ClsVersamento {

	public long IdLocale;
    public long Progressivo;
    public String Key="";
    public String Data="";
    public String Tipo="";
    public String Descrizione="";
    public String Riferimento="";
    public double Importo;
    public boolean bDeleted;
    public long IdCausale;

}
