/*
 * Profile record for a locale; the constructor empties the string fields while the double amounts
 * keep Java's default of 0.0.
 */
package com.veltetix.parameters;

public class ClsProfiloLocale {
    public String id;
    public String text;
    public String boLimite;
    public double boSpese;
    public String boApparecchi;
    public String boModoPagamento;
    public double rsValore;
    public String rsModo;
    public double rhValore;
    public String rhModo;

    public ClsProfiloLocale(){
        id = "";
        text = "";
        boLimite = "";
        boApparecchi = "";
        boModoPagamento = "";
    }
}
