/*
 * Vehicle record with plate, model and id, each initialised to an empty string.
 */
package com.veltetix.parameters;

public class ClsAutomezzo {
    public String targa;
    public String modello;
    public String id;

    public ClsAutomezzo(){
        targa = "";
        modello = "";
        id = "";
    }
}
