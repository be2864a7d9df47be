/*
 * Gateway settings record; ColGateway.add uses Key as its map key, so Key must be filled in before
 * adding.
 */
package com.veltetix.parameters;

public class ClsGateway {

    public String Key;
    public String etichetta;
    public String url;
    public String SK;
    public String PWD;
    public String UserName;

    public ClsGateway(){
        Key = "";
        etichetta = "";
        url = "";
        SK = "";
        PWD = "";
        UserName = "";
    }
}
