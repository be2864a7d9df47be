/*
 * Reason record; ColCausali.add overwrites Key with tipo followed by idCausale, so Key need not be
 * set beforehand.
 */
package com.veltetix.parameters;

public class ClsCausale {

    public String Key;
    public String idCausale;
    public String tipo;
    public String descrizione;

    public ClsCausale(){
        Key = "";
        idCausale = "";
        tipo = "";
        descrizione = "";
    }
}
