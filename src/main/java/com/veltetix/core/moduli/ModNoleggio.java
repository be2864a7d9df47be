/*
 * Reads option flags out of a pipe-delimited configuration string and formats dates and yes/no
 * values for display.
 */
package com.veltetix.core.moduli;

public class ModNoleggio {

    public final String GblFormatoDataOra = "yyyyMMddHHmm";
    public String StringaConfigurazione = "", SeparatoreDecimale = "", SeparatoreMigliaia = "";
    public boolean IsDemo;

    /**
     * Returns 1 only when "|code|" occurs after index 0. With "X|NOIDE|", "NOIDE" gives 1, but a
     * string starting with "|NOIDE|" gives 0.
     */
    public byte MAIN_GetSetting(String indiceStringa)   {

        if (StringaConfigurazione.contains("|" + indiceStringa + "|") && (StringaConfigurazione.indexOf("|" + indiceStringa + "|") > 0)) {
            return 1;
        } else {
            return 0;
        }

    }


    /**
     * Skips character 0 and reads characters 1–4 as the year, 5–6 as the month and 7–8 as the day.
     * It returns "-" when the input has fewer than 9 characters.
     */
    public String MAIN_FormatData(String data) {

        if(data.length()>8){
            return data.substring(7,9)+"/"+data.substring(5,7)+"/"+data.substring(1,5);
        }else{
            return "-";
        }

    }

    public String MAIN_Format(double Numero) {
        String Formattato = "";
        return Formattato;

    }



    /**
     * Only 0 gives "NO"; every other value gives "SI".
     */
    public String MAIN_ByteToString(byte indice) {
        if (indice == 0) {
            return "NO";
        } else {
            return "SI";
        }

    }

}
