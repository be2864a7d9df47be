/*
 * Company record with id, name, address, place and PI; ColSocieta matches companies on id.
 */
package com.veltetix.parameters;

public class ClsSocieta {
    public String id;
    public String nome;
    public String indirizzo;
    public String localita;
    public String PI;

    public ClsSocieta(){
        id = "";
        nome = "";
        indirizzo = "";
        localita = "";
        PI = "";
    }
}
