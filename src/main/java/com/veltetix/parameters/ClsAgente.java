/*
 * Holds one agent's id, name and phone as strings, all starting empty.
 */
package com.veltetix.parameters;

public class ClsAgente {
    public String idAgente;
    public String nomeAgente;
    public String telefono;

    public ClsAgente(){
        idAgente = "";
        nomeAgente = "";
        telefono = "";
    }


}
