/*
 * Builds and checks numeric authorization codes. createCustomerCode packs collector, venue,
 * machine, operation type and current hour into a 13-character customer code. createCode hashes
 * that code with today's date and the integer part of an amount using MD5. verifyShortCode derives
 * an eight-digit short code from the hash and compares it with shortCode. The calls must run in
 * that order on one instance, because verification reads customerCode and finalCode from fields.
 * Because the date is in the hash, a code only matches on the day it was created.
 */
package com.veltetix.data.locali;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Cash20CodiceAutorizzazione {
    private static final String BASE_CODE = "00000000";

    public static final int SOSPESO_OPE = 1;
    public static final int SCONTO_OPE = 2;
    public static final int SCARTO_APPARECCHIO_OPE = 3;
    public static final int BONUS_APPARECCHIO_OPE = 4;

    public String customerCode = "";
    public double importo;
    public String finalCode = "";
    public String shortCode = "";
    public String lastError = "";



    private String getMd5(String input){

        try {
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(input.getBytes());

            byte[] hash = MD5.digest();

            StringBuffer hexHash = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte becomes two hex digits, and a
                // successful digest gives 32 characters.
                if ((0xFF & hash[i]) < 0x10) {
                    hexHash.append("0" + Integer.toHexString((0xFF & hash[i])));
                }
                else
                    hexHash.append(Integer.toHexString(0xFF & hash[i]));
            }
            return hexHash.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public boolean createCode(String customerCode, Double importo){
        this.customerCode = customerCode;
        this.importo = importo;
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyMMdd");
        Date myDate = new Date();
        String data = timeStampFormat.format(myDate);
        // intValue truncates, so amounts of 12.9 and 12.1 both hash as 12. The date is yyMMdd in
        // the default time zone.
        this.finalCode = getMd5(this.customerCode + "age" + data + "imp" + importo.intValue());
        return true;
    }

    /**
     * Collects digits of finalCode from index 2 until eight are found. If the hash has fewer,
     * zeros are prepended, so collected digits 4071 become 00004071. An empty finalCode gives
     * 00000000.
     */
    private String getShortCode(){
        String result = "";
        int i = 2;
        char curr;
        while(i < finalCode.length()) {
            curr  = finalCode.charAt(i);
            if (Character.isDigit(curr))
                result += curr;
            if (result.length() > 7)
                break;
            i++;
        }
        if (result.length() != BASE_CODE.length()){
            String temp = BASE_CODE + result;
            result = right(temp, BASE_CODE.length());
        }
        return result;
    }

    public boolean verifyShortCode(){
        // Thirteen is the length createCustomerCode produces: 3 + 5 + 2 + 1 + 2 characters.
        if (customerCode.length() != 13){
            lastError = "Errore codice utente!";
            return false;
        }
        String testCode = getShortCode();
        return shortCode.equals(testCode);
    }

    public String createCustomerCode(long esattore, long locale, int apparecchio, int tipoOperazione){
        boolean bError = false;

        String ora = new SimpleDateFormat("HH").format(new Date());

        // Operation types 1 and 2 always get machine number 0.
        if (tipoOperazione < SCARTO_APPARECCHIO_OPE)
            apparecchio = 0;

        String sMsgErr = "";
        if (esattore == 0){
            bError = true;
            sMsgErr += " Esattore non specificato!\r\n";
        }
        if (locale == 0){
            bError = true;
            sMsgErr += " Locale non specificato!\r\n";

        }
        if (apparecchio < 0 && tipoOperazione > SCONTO_OPE){
            bError = true;
            apparecchio = 0;
            sMsgErr += " Apparecchio mancante!\r\n";
        }
        ora = right("0" + ora, 2);
        if (tipoOperazione < SOSPESO_OPE || tipoOperazione > BONUS_APPARECCHIO_OPE){
            bError = true;
            sMsgErr += " Operazione non specificata!\r\n";
        }

        String codice = "";

        // right() keeps only the last digits, so esattore 1234 becomes 234. Esattore 7, locale 42,
        // apparecchio 3 and type 4 at hour 09 give 0070004203409.
        codice += right("000" + esattore, 3);
        codice += right("00000" + locale, 5);
        codice += right("00" + apparecchio, 2);
        codice += tipoOperazione;
        codice += ora;

        // On any error the code is discarded and customerCode keeps its previous value. lastError
        // lists every problem found.
        if (bError) {
            lastError = sMsgErr;
            return "";
        }
        else {
            customerCode = codice;
            return codice;
        }
    }
    private String right(String value, int count) {
        return value.substring(value.length()-count);
    }
}
