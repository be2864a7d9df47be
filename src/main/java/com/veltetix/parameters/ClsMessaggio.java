/*
 * Message record; the constructor clears the text fields and SENT, leaving the numeric ids and
 * Progressivo at 0, and ColMessaggi.add assigns IdMess from its map size.
 */
package com.veltetix.parameters;

public class ClsMessaggio {

    public long IdMess;
    public String mittente;
    public String direzione;
    public String generale;
    public String ambito;
    public String dataOra;
    public String tipo;
    public String letto;
    public String testo;
    public long idLocale;
    public long idMessaggio;
    public int SENT;

    // data Usage //
    public long Progressivo;

    public ClsMessaggio(){
        mittente = "";
        direzione = "";
        generale = "";
        ambito = "";
        dataOra = "";
        tipo = "";
        letto = "";
        testo = "";
        SENT = 0;


    }
}
