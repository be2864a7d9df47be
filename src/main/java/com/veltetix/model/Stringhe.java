/*
 * Shared Italian text constants: short labels such as device types, and longer prompts that ask
 * the user to enter amounts.
 */
package com.veltetix.model;

public class Stringhe {
    /**
     * These are plain display strings, so any comparison against them must match case and spacing
     * exactly, for example "New Slot" with its space.
     */
    public final static String DIS = "Distributore";
    public final static String MOB = "Mobile";
    public final static String VLT = "VLT";
    public final static String NSL = "New Slot";
    public final static String SCH = "Scheda";

    public final static String C7A = "Comma 7a";
    public final static String C7B = "Comma 7b";
    public final static String C7C = "Comma 7c";

    public final static String ACC = "Accessorio";
    public final static String CHA = "Change";

    /**
     * Ends with a colon and a space, so a value can follow directly.
     */
    public static final String AccontoUtilizzatoTitle = "Inserire l'acconto da utilizzare, sulla macchina e' presente un acconto di: ";

    public static final String AccontoNuovoTitle = "Inserire l'acconto prelevato dall'apparecchio";

    public final static String inserimentoCambioTitle = "Inserire l'importo prelevato in Banconote, il sistema creer\u00e0 anche un movimento di inserimento di Monete di pari valore";//Inserimento cambio
    public final static String DisplayHopperTitle = "Inserire il valore del Saldo Hopper riportato dal display dell'apparecchio";//Saldo Hopper
    public final static String DisplayCassettoTitle = "Inserire il valore del cassetto riportato da display dell'apparecchio";//Valore cassetta
    public final static String BonusTitle = "Inserire il valore del Bonus da riconoscere al locale su questo apparecchio"; //Bonus
    public final static String RefillLocaleTitle = "Inserire il valore del Refill del Locale e specificare se effettuato o recuperato";//Refill Locale
    public final static String RefillSocietaTitle = "Inserire il valore del Refill della Societa' e spedificare se effettuato o recuperato";//Refill Societa
    public final static String RefillRecuperatoTitle = "Inserire il valore del Refill rimborsato all'esercente";



}
