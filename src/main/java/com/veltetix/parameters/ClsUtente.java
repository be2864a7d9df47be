/*
 * User record; every string starts empty and fondoCassa stays 0.0. ColUtenti filters on tipo
 * ignoring case and looks users up by id.
 */
package com.veltetix.parameters;

public class ClsUtente {
    public String id;
    public String nome;
    public String Code;
    public String pin;
    public String remoteId;
    public String remotePWD;
    public String tipo;
    public String licenza;
    public double fondoCassa;

    public ClsUtente(){
        id = "";
        nome = "";
        Code = "";
        pin = "";
        remoteId = "";
        remotePWD = "";
        tipo = "";
        licenza = "";
    }

}
