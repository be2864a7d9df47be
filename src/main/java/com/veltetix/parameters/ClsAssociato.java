/*
 * Plain record for an associate's id, name and phone, each starting as an empty string.
 */
package com.veltetix.parameters;

public class ClsAssociato {
    public String idAssociato;
    public String nomeAssociato;
    public String telefono;

    public ClsAssociato(){
        idAssociato = "";
        nomeAssociato = "";
        telefono = "";
    }
}
