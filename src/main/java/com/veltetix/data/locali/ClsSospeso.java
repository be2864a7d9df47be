/*
 * Pending balance entry identified by a one-letter Tipo plus optional category, macro-group and
 * company ids. GetKey composes those into an identity key that CreateKey stores. TipoText and
 * getMacroName build display labels by looking up descriptions in the shared Costanti.causali
 * table. Locked reports true for types P, B and G.
 */
package com.veltetix.data.locali;

import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.model.Costanti;

public class ClsSospeso {
    public String Data;
    public long Macro;
    public long Categoria;
    public String Key;
    public String Tipo;
    public long Progressivo;
    public String caption;
    public double Importo;
    public long IdCausale;
    public long IdSocieta;
    public long SocietaDefault;
    public boolean NoPrint;

    public ClsSospeso() {
        Data = "";
        Key = "";
        Tipo = "";
        caption ="";
    }
    public Integer getTipo() {
        if (Tipo.equalsIgnoreCase("S"))
            return 0;
        if (Tipo.equalsIgnoreCase("B"))
            return 0;
        if (Tipo.equalsIgnoreCase("I"))
            return 2;
        if (Tipo.equalsIgnoreCase("N"))
            return 0;
        if (Tipo.equalsIgnoreCase("H"))
            return 3;
        if (Tipo.equalsIgnoreCase("R"))
            return 1;
        if (Tipo.equalsIgnoreCase("L"))
            return 4;

        return 0;
    }

    public void CreateKey() {
        Key = GetKey();
    }

    /**
     * Only positive ids are appended, so Tipo R with Categoria 2, Macro 0 and IdSocieta 5 gives
     * R_C:2_S:5. An entry with all ids at 0 keys on Tipo alone.
     */
    public String GetKey() {
        String res = this.Tipo;
        if (this.Categoria > 0) res += "_C:" + this.Categoria;
        if (this.Macro > 0) res += "_M:" + this.Macro;
        if (this.IdSocieta > 0) res += "_S:" + this.IdSocieta;
        return res;
    }

    public String TipoText() {
        if (Tipo.equals("N"))
            return "Sospeso";
        if (Tipo.equals("S"))
            return "Sospeso";
        if (Tipo.equals("R"))
            return "Rientro " + getRientroMacroName();
        if (Tipo.equals("B"))
            return "Bonifico in attesa";
        if (Tipo.equals("P"))
            return "precedente";
        // Categoria is compared with the ordinals of nolCommaEnum values to choose the C6 or C7
        // label.
        if (Tipo.equals("I")) {
            if (Categoria == ndEnumCls.nolCommaEnum.nolComma6.ordinal())
                return "Bonifico da effettuare (C6)";
            if (Categoria == ndEnumCls.nolCommaEnum.nolComma7a.ordinal())
                return "Bonifico da effettuare (C7)";
            else
                return "Bonifico da effettuare";
        }
        if (Tipo.equals("H"))
            return "Rientro hopper";
        if (Tipo.equals("G"))
            return "Saldo generale";
        if (Tipo.equals("L"))
            return "Legge di stabilita";
        // Looks up causale SOS plus Categoria and falls back to Saldo when that causale is absent.
        if(Tipo.equals("D")) {
            String key = "SOS" + Categoria;
            if (Costanti.causali.Exist(key))
                return "Dettaglio "  + Costanti.causali.mCausali.get(key).descrizione;
            else
                return "Saldo";
        }
        return "Nessuno";
    }

    /**
     * Removes the word Saldo from the macro name, so a description X yields " X" and the label
     * reads "Rientro  X". With no macro the suffix is empty.
     */
    private String getRientroMacroName() {
        String mName = "";
        if(getMacroName() != null && !getMacroName().isEmpty() && getMacroName().contains("Saldo"))
            mName = getMacroName().replace("Saldo", "");
        return mName;
    }

    /**
     * Looks up causale SOG plus Macro; a missing entry or description yields an empty string.
     */
    public String getMacroName() {
        String macName = "";
        if(Costanti.causali.Item("SOG" + Macro)!=null && Costanti.causali.Item("SOG" + Macro).descrizione != null) {
            macName = "Saldo " + Costanti.causali.Item("SOG" + Macro).descrizione;
        }
        return macName;
    }

    public boolean Locked() {
        if (this.Tipo.equals("P")) return true;
        if (this.Tipo.equals("B")) return true;
        if (this.Tipo.equals("G")) return true;
        return false;
    }
}
