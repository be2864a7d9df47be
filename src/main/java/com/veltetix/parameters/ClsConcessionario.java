/*
 * Concessionaire record whose text fields all start empty; GetMacro gives back macro, or an empty
 * string if that public field was later set to null.
 */
package com.veltetix.parameters;

public class ClsConcessionario {
    public String idConcessionario;
    public String nomeConcessionario;
    public String macro;
    public String indirizzo;
    public String PI;
    public String CIG;

    public ClsConcessionario(){
        idConcessionario = "";
        nomeConcessionario = "";
        macro = "";
        indirizzo = "";
        PI = "";
        CIG = "";
    }

    public String GetMacro() {
        if (macro != null) {
            return macro;
        } else {
            return "";
        }
    }

}
