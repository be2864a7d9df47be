/*
 * Discount entry whose two-letter Tipo code drives both a display text and a combo index.
 */
package com.veltetix.data.locali;

public class ClsSconto {
	public String Data;
	public String Key;
	public String Tipo;
	public long Progressivo;
	public double Importo;
	public long IdConcessionario;
	public long IdSocieta;
	public long SocietaDefault;
	public long IdCausale;
	public int idBonusProfile;

	public ClsSconto(){
		Data = "";
		Key = "";
		Tipo = "";
	}

    public String TipoText() {
        if (Tipo.equals("C7"))
            return "Altri Giochi";
        if (Tipo.equals("C6"))
            return "New Slot";
        if (Tipo.equals("BA"))
            return "Generico App";
        if (Tipo.equals("BN"))
            return "Generico";
        return "Generico";
    }

    /**
     * BA and BN share index 2, and unknown codes fall back to 0 like C6. TipoText instead falls
     * back to Generico.
     */
    public Integer GetTipoIndex() {
        if (Tipo.equals("C7"))      return 1;
        if (Tipo.equals("C6"))      return 0;
        if (Tipo.equals("BA"))      return 2;
        if (Tipo.equals("BN"))      return 2;
        return 0;
    }
}
