/*
 * Round record tying an IdEsattore and a day to a comma-separated IdLocale list, which
 * GetLocaliList turns into numeric ids in list order.
 */
package com.veltetix.parameters;

import java.util.ArrayList;


public class ClsGiro {

    public long IdEsattore;
    public String Text;
    public String Giorno;
    public String IdLocale;
    public long ID;

    public ClsGiro(){
        IdEsattore = 0;
        Text = "";
        IdLocale = "";
        Giorno = "";
    }
    /**
     * Parses IdLocale as comma-separated ids: "7" and "7," both give [7].
     */
    public ArrayList<Long> GetLocaliList() {
        ArrayList<Long> locali;
        long idLocale;
        String[] split;

        locali = new ArrayList<Long>();
        if (!IdLocale.equals("")){
            split = IdLocale.split(",");
            for (int x=0; x<split.length;x++){
                // Empty pieces and "0" are dropped, so "3,0,,12" yields [3, 12].
                if (split[x] != null && !split[x].equals("") && !split[x].equals("0")) {
                    // Any other piece must be a plain decimal long; Long.parseLong throws
                    // NumberFormatException otherwise, including on surrounding spaces such as "
                    // 12".
                    idLocale = Long.parseLong(split[x]);
                    locali.add(idLocale);
                }
            }
        }
        return locali;
    }


}
