/*
 * Holds one device with its type, revenue-share and tax settings, company ids, meters and spare
 * parts. codiceApparecchio chooses which code to display. ToCategoria turns the category text into
 * a number, and Icon uses that number to pick the drawable.
 */
package com.veltetix.data.apparecchi;

import com.veltetix.filemanager.utility;
import com.veltetix.moneydro.R;

public class ClsMoveApparecchio {
	public long idDb;
	public long IdAssociato = 0;
	public String Nome = "";
	public String Codice = "";
	public String Identificativo = "";
	public String NullaOsta = "";
	public String Categoria = "";
	public ndEnumCls.nolTipoEnum Tipo;
	public ndEnumCls.nolCommaEnum Comma;
	public int TipoIncasso;
	public ndEnumCls.nolTipoReteEnum ReteTipo;
	public double ReteImportoFisso;
	public double PercRete;
	public double PercDivisione;
	public double AAMS;
	public ndEnumCls.nolPercentualeSulNettoEnum PercLocaleSuNetto;
	public double PercTassePreu;
	public double PercTasseAAMS;
	public long IdSocieta;
	public long IdConcessionario;
	public ColContatori Contatori = new ColContatori();
	public ColRicambi Ricambi = new ColRicambi();
	
	/**
	 * Uses Identificativo only when it is non-empty and the NOIDE setting reads 0. Otherwise it
	 * falls back to Codice.
	 */
	public String codiceApparecchio(){
		return (!this.Identificativo.equals("") && (utility.MAIN_GetSetting("NOIDE") == 0)) ? this.Identificativo : this.Codice;
	}
	
	/**
	 * Matches ignoring case. Null, empty or unknown text gives 0; the known codes map to 1 through
	 * 9.
	 */
	public int ToCategoria(String cat) {
        // Converte il tipo categoria da stringa a numero
        int o = 0;
        if ((cat != null) && (!cat.equals(""))) {
            if (cat.equalsIgnoreCase("VLT")) {
                o = 1;
            } else if (cat.equalsIgnoreCase("C7A"))
                o = 2;
            else if (cat.equalsIgnoreCase("C7B"))
                o = 3;
            else if (cat.equalsIgnoreCase("C7C"))
                o = 4;
            else if (cat.equalsIgnoreCase("MOB"))
                o = 5;
            else if (cat.equalsIgnoreCase("SCH"))
                o = 6;
            else if (cat.equalsIgnoreCase("DIS"))
                o = 7;
            else if (cat.equalsIgnoreCase("CHA"))
                o = 8;
            else if (cat.equalsIgnoreCase("ACC"))
                o = 9;
        }
        return o;
    }
	
	/**
	 * Starts from the accessory icon, so categories 0, 5 (MOB) and 9 (ACC) keep it because no case
	 * matches them.
	 */
	public int Icon(){
		int r = R.drawable.icn_accessori;
		
		switch(this.ToCategoria(this.Categoria)){
		 case 1: // VLT
			r = R.drawable.icn_vlt;
		 break;
         // All three C7 categories share the games icon.
         case 2: // C7A
         case 3: // C7B
         case 4: // C7C
        	 r = R.drawable.icn_giochi; 
         break;
		 case 6: // SCH
			r = R.drawable.icn_scheda; 
		 break;
		 case 7: // Distributori
			r = R.drawable.icn_distributori; 
		 break;
		 case 8: // CHANGE
			r = R.drawable.icn_change;  
		 break;
		}
		
		return r;
	}
}
