/*
 * Static helpers for the app's screens. They check connectivity and reset the whole session, then
 * relaunch license checking. Other helpers report whether any worked data is still waiting to be
 * sent, and convert numbers and dates to and from comma-decimal and yyyyMMddHHmm strings. Some
 * read flags from the settings string Costanti.ST and the authorization string Costanti.AuthCode,
 * or map stored integer codes to ndEnumCls enums. The rest build the WORK XML upload from spool
 * and log files and mark collections as sent or update the cash fund. Almost all shared state is
 * held in Costanti static fields, so those fields must be loaded before the helpers that read them
 * are called.
 */
package com.veltetix.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsMoveApparecchio;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.CheckLicense;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class utility {

    /**
     * True only when an active network exists and is connected or connecting; getActiveNetworkInfo
     * returns null when there is no default network, which gives false.
     */
    public static boolean IsOnline(Context con) {
        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    /**
     * Puts every Costanti session field back to null, empty, false or -1 so nothing from the
     * previous session survives, then opens CheckLicense and closes the caller; con must be an
     * Activity or the cast below throws ClassCastException.
     */
    public static void restart(Context con) {
        Costanti.PNR = null;
        Costanti.LICENSE = "";
        Costanti.locAlreadyLog = false;
        Costanti.appAlreadyLog = false;
        Costanti.SessionCode = "";
        Costanti.msgChoice = 0;
        Costanti.DirSelection = -1;
        Costanti.SpoAppSelected = null;
        Costanti.Filtro = null;
        Costanti.LicenseNotChecked = false;
        Costanti.AuthCode = "";
        Costanti.localiListWs = null;
        Costanti.LocalSetting = null;
        Costanti.curSconto = null;
        Costanti.curSospeso = null;
        Costanti.Ricambi = null;
        Costanti.Letture = null;
        Costanti.QrCode = null;
        Costanti.Concessionari = null;
        Costanti.curAttivita = null;
        Costanti.causali = null;
        Costanti.curUtente = null;
        Costanti.LocaliLavorati = null;
        Costanti.listaLocali = null;
        Costanti.locali = null;
        Costanti.utenti = null;
        Costanti.automezzi = null;
        Costanti.spostamenti = null;
        Costanti.guasti = null;
        Costanti.giri = null;
        Costanti.movimentazioni = null;
        Costanti.moveApparecchi = null;
        Costanti.messaggi = null;
        Costanti.societa = null;
        Costanti.curGuasto = null;
        Costanti.attivita = null;
        Costanti.curSpostamento = null;
        Costanti.curLocale = null;
        Costanti.curAppCode = null;
        Costanti.curApparecchio = null;
        Costanti.curLocaleDaLavorare = null;
        Costanti.curMessaggio = null;
        Costanti.gateway = null;
        Costanti.curAppSpo = null;
        Costanti.TempGateway = null;
        Costanti.IsModi = false;
        Costanti.IdMovimentazione = null;
        Costanti.CurSpoAppCode = null;
        Costanti.curAcconto = null;
        Costanti.Globalboolean = false;
        Costanti.curChange = null;
        Costanti.view = null;
        Costanti.IsOldSpo = false;
        Costanti.curSpostamentoCopy = null;
        Costanti.Interventi = null;
        Costanti.DefGateway = null;
        Costanti.Automezzo = null;
        Costanti.associati = null;
        Costanti.applicationContext = null;
        Costanti.msgBoxString = null;
        Costanti.ST = null;
        Costanti.AlertIncassoNegativo = false;
        Costanti.IsDebug = false;
        Costanti.PrinterName = null;
        Costanti.EsaAut = "";
        Costanti.movTemporanea = null;
        Costanti.TempString = "";
        Costanti.lastMessageError = "";
        Costanti.showErrorMessage = false;

        // The reset has to come before starting the activity, so CheckLicense starts from an empty
        // session state.
        Intent intent = new Intent(con, CheckLicense.class);
        con.startActivity(intent);
        ((Activity)con).finish();

    }



    private static boolean guastiToSend() {

        // Each of these five checks treats a null collection the same as an empty one: nothing to
        // send.
        return Costanti.guasti != null && Costanti.guasti.count() > 0;
    }

    private static boolean incassiToSend() {
        return Costanti.LocaliLavorati != null && Costanti.LocaliLavorati.Count() > 0;
    }

    private static boolean spostamentiToSend() {
        return Costanti.spostamenti != null && Costanti.spostamenti.count() > 0;
    }

    private static boolean attivitaToSend() {
        return Costanti.attivita != null && Costanti.attivita.count() > 0;
    }

    private static boolean lettureToSend() {
        return Costanti.Letture != null && Costanti.Letture.count() > 0;
    }

    public static boolean somethingsToSend() {
        // True as soon as any of the five collections holds at least one item; the checks
        // short-circuit from left to right.
        return incassiToSend() || guastiToSend() || spostamentiToSend() || attivitaToSend() || lettureToSend();
    }

    public static boolean localePresente(long idlocale) {
        // Searches the values of the map from GetLists.getLocaliListIncassati, not its keys.
        return GetLists.getLocaliListIncassati().containsValue(idlocale);
    }

    public static double roundTwoDecimals(double d)
    {
        // DecimalFormat uses HALF_EVEN rounding; the '.' separator is forced so that
        // Double.valueOf can parse the text in any locale (a comma locale would write "3,14").
        // Example: 3.14159 -> "3.14" -> 3.14; 2.0 -> "2" -> 2.0.
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        twoDForm.setDecimalFormatSymbols(otherSymbols);
        return Double.valueOf(twoDForm.format(d));
    }

    public static boolean DeleteFolderFileUtils(File f) {

        // Returns false both when f does not exist and when either delete step throws IOException.
        if(f.exists()){
            try{
                FileUtils.cleanDirectory(f); //clean out directory
                FileUtils.deleteDirectory(f); //delete directory
                return true;
            }catch(IOException e){
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes only the direct children and then f itself; File.delete does not remove a non-empty
     * subdirectory, so in that case the subdirectory and f remain, and the delete results are not
     * checked.
     */
    public static void DeleteFolder(File f) {
        if (f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                new File(f, children[i]).delete();
            }
            f.delete();
        }
    }


    public static void GetAlert(Context con, String title, String msg){

        // The dialog is shown with no buttons; con must be able to host a window, as an Activity
        // can.
        AlertDialog dialog = new AlertDialog.Builder(con).create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * Concatenates carattere numero_volte times, so 3 and "-" give "---"; zero or negative counts
     * give "". carattere may hold more than one character.
     */
    public static String RipetiCarattere(int numero_volte, String carattere) {
        String executeString = "";
        if (numero_volte > 0) {
            for (int i = 0; i < numero_volte; i++) {
                executeString = executeString + carattere;
            }
        }
        return executeString;
    }

    public static String MAIN_Format(Double valore){

        // Splits the Double.toString text at the dot, pads a one-digit fraction and joins with a
        // comma: 12.5 -> "12,50", 1.234 -> "1,234". Exponent forms keep their exponent: 1.0E7 ->
        // "1,0E7".
        String[] parts = String.valueOf(valore).split("\\.");
        String res = "";

        if(parts[1].length() == 1) parts[1] = parts[1] + "0";
        if(parts[1].length() == 0) parts[1] = "00";
        res = (parts[0] + "," + parts[1]);
        return res;
    }

    /**
     * Appends a fixed ",00", so 5 -> "5,00".
     */
    public static String MAIN_Format(int valore){
        return (String.valueOf(valore) + ",00");
    }

    /**
     * Reads an integer written as par(n) in Costanti.ST, which must not be null. With ST
     * "ABC(12)XYZ" and par "ABC" the result is 12. Returns 0 if the text is absent, has no "("
     * right after it, has no closing ")", or encloses an empty or non-integer value.
     */
    public static int MAIN_GetSettingPar(String par) {

        String FindIn = Costanti.ST;
        int RetInt = 0;
        String TempString = "";
        int PP = -1;
        String TS = "";

        if (FindIn.contains(par)) {
            // Uses the first occurrence of par followed by "(", so a longer name ending in par
            // that appears earlier is matched too.
            PP = FindIn.indexOf(par + "(");
            if (PP > -1) {
                TS = FindIn.substring(PP + (par + "(").length());
                PP = TS.indexOf(")");
                if (PP > -1) {
                    TempString = TS.substring(0, PP);
                    if (TempString != null && !TempString.isEmpty()) {
                        try {
                            RetInt = Integer.parseInt(TempString);
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }
        return RetInt;
    }

    /**
     * A plain substring test, so Par also counts as present when it occurs inside another entry of
     * ST, including inside a par(n) entry.
     */
    public static byte MAIN_GetSetting(String Par) {
        if (Costanti.ST.contains(Par)) {
            return 1;
        } else {
            return 0;
        }
    }



    /**
     * Returns the device code for a movement's source. Source "L" looks up the worked locale keyed
     * "L"+IdProvenienza and then its device; source "M" looks in Costanti.moveApparecchi. A
     * missing device falls back to the value of a freshly built object. Any other source type, or
     * a missing locale, leaves "".
     */
    public static String getApparecchioFromSpostamento(ClsSpostamento spo){
        String appareccchio = "";
        String pProv = "";
        String pDest = "";

        pProv = spo.TipoProvenienza;
        pDest = spo.TipoDestinazione;

        if(pProv.equals("L")){

            ClsLocale locale = Costanti.LocaliLavorati.Item("L"+String.valueOf(spo.IdProvenienza));

            if(locale != null){

                ClsApparecchio a = locale.Apparecchi.Item(spo.IdApparecchio);

                if(a==null){
                    appareccchio = new ClsApparecchio().codiceApparecchio();
                }else{
                    appareccchio = a.codiceApparecchio();
                }
            }
        }else if(pProv.equals("M")){
            ClsMoveApparecchio a = Costanti.moveApparecchi.Item(spo.IdApparecchio);

            if(a==null){
                appareccchio = new ClsMoveApparecchio().Identificativo;
            }else{
                appareccchio = a.Identificativo;
            }
        }

        // Turns a null code from either branch into "".
        return appareccchio == null ? "" : appareccchio;
    }

    /**
     * Formats compact digits as yyyy-MM-dd with an optional time. "12345678" (3 to 10 chars get
     * "0000" appended) -> "1234-56-78". "123456781530" -> "1234-56-78 15:30". Empty input or input
     * of length 1 or 2 gives "".
     */
    public static String ConvertDataFromFile(String d) {

        String result = "";
        if(!d.equals("")){
            if(d.length() > 2){
                if(d.length() < 11) d += "0000";

                // A zero time part means the result carries the date only.
                if(d.substring(8).equals("0000")){
                    result = (d.substring(0,4)+"-"+d.substring(4,6)+"-"+d.substring(6,8));
                }
                else{
                    result = d.substring(0,4)+"-"+d.substring(4,6)+"-"+d.substring(6,8)+ " "+ d.substring(8,10)+ ":"+ d.substring(10);
                }
            }
        }
        return result;
    }


    /**
     * Re-renders a date from currentFormat into newFormat using the default locale and time zone,
     * returning "" if parsing fails. SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over rather than fail.
     */
    public static String convertData(String data, String currentFormat,String newFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(newFormat);
        SimpleDateFormat f = new SimpleDateFormat(currentFormat);

        Date in = null;
        try {
            in = f.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        String newDateFormat = sdf.format(
                in );

        return newDateFormat;
    }

    /**
     * Reads a yyyyMMddHHmm string and renders it in finalFormat. Null or empty input gives "",
     * while an unparsable value gives twelve zeros, not "".
     */
    public static String convertDatafromFile(String data, String finalFormat) {

        if(data != null && !data.isEmpty()){
            SimpleDateFormat sdf = new SimpleDateFormat(finalFormat);
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");

            Date in = null;
            try {
                in = f.parse(data);
            } catch (ParseException e) {
                e.printStackTrace();

             return "000000000000";
            }

            String newDateFormat = sdf.format(
                    in );

            return newDateFormat;
        }else {
            return "";
        }
    }

    /**
     * The reverse of convertDatafromFile: parses with currentFormat and writes yyyyMMddHHmm, or
     * twelve zeros when parsing fails.
     */
    public static String ConvertDataForFile(String data, String currentFormat){
        SimpleDateFormat sdf = new SimpleDateFormat(currentFormat);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");

        Date in = null;
        try {
            in = sdf.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();

            return "000000000000";
        }

        String newDateFormat = f.format(
                in );

        return newDateFormat;
    }

    /**
     * Keeps only the ASCII digits: "1234-56-78 15:30" -> "123456781530". Empty input gives twelve
     * zeros, but non-empty input with no digits gives "".
     */
    public static String ConvertDataForFile(String d) {

        String result = "";
        if(d.equals("")){
            result = "000000000000";
        }else{
            for(int i = 0; i < d.length(); i++) {
                char c = d.charAt(i);
                if(c >= '0' && c <= '9') {
                    result += d.charAt(i);
                }
            }
        }
        return result;
    }

    public static String ConvertDouble(double var) {

        // "%f" always writes six decimals in the default locale, so the split on "," needs a
        // locale whose decimal separator is a comma. The fraction is truncated, not rounded: 2.999
        // -> "2,999000\n" -> "2,99". The trailing newline is dropped with the cut tail.
        String tempString = String.format("%f\n", var);

        String[] parts = tempString.split(",");
        tempString = parts[0] + "," + parts[1].substring(0, 2);

        return tempString;
    }
    public static String ConvertDoubleGraph(double var) {

        // Prefixes the euro sign and a space to ConvertDouble's text, for example "€ 3,14".
        final String Simbolo_Valuta = "€";
        String tempString = Simbolo_Valuta + " " + ConvertDouble(var);
        return tempString;

    }


    public static String xmlToString(File xmlData) throws IOException{
        // FileReader decodes with the platform default charset; reading errors propagate to the
        // caller.
        BufferedReader reader = new BufferedReader(new FileReader (xmlData));
        String         line = null;
        StringBuilder  stringBuilder = new StringBuilder();

        try {
            // Every line, the last included, is rejoined with "\r\n" whatever the file's original
            // line endings were.
            while( ( line = reader.readLine() ) != null ) {
                stringBuilder.append( line );
                stringBuilder.append( "\r\n" );
            }
        } finally {
            // The finally block closes the reader even when readLine throws.
            reader.close();
        }

        String str=stringBuilder.toString();
        return str;
    }

    public static double getDouble(String str) {
        double result = 0d;

        // "" and "NA" in any case give 0. A comma is read as the decimal separator and only the
        // first two comma parts are kept: "12,5" -> 12.5, "12," -> "12." -> 12.0, "1,234,5" ->
        // 1.234. Any other non-numeric text throws NumberFormatException.
        if(!str.equals("") && !str.equalsIgnoreCase("NA")){
            if(str.contains(",")) {
                String[] parts = str.split(",", -1);
                result = Double.parseDouble(parts[0] + "." + parts[1]);
            }else {
                result = Double.parseDouble(str);
            }
        }

        return result;
    }

    /**
     * Maps stored codes 0 to 4; any other code falls back to nolCommaNone.
     */
    public static ndEnumCls.nolCommaEnum CommaEnumFromInt(int toCast) {
        ndEnumCls.nolCommaEnum stam = ndEnumCls.nolCommaEnum.nolCommaNone;
        switch (toCast) {
            case (0): {
                stam = ndEnumCls.nolCommaEnum.nolCommaNone;
                break;
            }
            case (1): {
                stam = ndEnumCls.nolCommaEnum.nolComma6;
                break;
            }
            case (2): {
                stam = ndEnumCls.nolCommaEnum.nolComma7a;
                break;
            }
            case (3): {
                stam = ndEnumCls.nolCommaEnum.nolComma7b;
                break;
            }
            case (4): {
                stam = ndEnumCls.nolCommaEnum.nolComma7c;
                break;
            }
        }
        return stam;
    }

    /**
     * Maps stored codes 0 to 2; any other code falls back to nolStampaTutti.
     */
    public static ndEnumCls.nolTipoStampa TipoStampaFromInt(int toCast) {
        ndEnumCls.nolTipoStampa stam = ndEnumCls.nolTipoStampa.nolStampaTutti;
        switch (toCast) {
            case (0): {
                stam = ndEnumCls.nolTipoStampa.nolStampaTutti;
                break;
            }
            case (1): {
                stam = ndEnumCls.nolTipoStampa.nolStampaC6;
                break;
            }
            case (2): {
                stam = ndEnumCls.nolTipoStampa.nolStampaC7;
                break;
            }
        }
        return stam;

    }


    /**
     * The codes are not contiguous: 0 to 4, then 15, 20, 30 and 40. Any other code falls back to
     * nolMobile.
     */
    public static ndEnumCls.nolTipoEnum TipoEnumFromInt(int toCast) {
        ndEnumCls.nolTipoEnum stam = ndEnumCls.nolTipoEnum.nolMobile;
        switch (toCast) {
            case (0): {
                stam = ndEnumCls.nolTipoEnum.nolMobile;
                break;
            }
            case (1): {
                stam = ndEnumCls.nolTipoEnum.nolScheda;
                break;
            }
            case (2): {
                stam = ndEnumCls.nolTipoEnum.nolDedicato;
                break;
            }
            case (3): {
                stam = ndEnumCls.nolTipoEnum.nolAccessorio;
                break;
            }
            case (4): {
                stam = ndEnumCls.nolTipoEnum.nolCambiamonete;
                break;
            }
            case (15): {
                stam = ndEnumCls.nolTipoEnum.nolDistributore;
                break;
            }
            case (20): {
                stam = ndEnumCls.nolTipoEnum.nolSconto;
                break;
            }
            case (30): {
                stam = ndEnumCls.nolTipoEnum.nolSospeso;
                break;
            }
            case (40): {
                stam = ndEnumCls.nolTipoEnum.nolRientro;
                break;
            }
        }
        return stam;
    }

    /**
     * -1 maps to nolSI, 0 to nolNO and 1 to nolSISI; any other code also gives nolSI.
     */
    public static ndEnumCls.nolPercentualeSulNettoEnum PercentualeNettoFromInt(int toCast) {
        ndEnumCls.nolPercentualeSulNettoEnum stam = ndEnumCls.nolPercentualeSulNettoEnum.nolSI;
        switch (toCast) {
            case (-1): {
                stam = ndEnumCls.nolPercentualeSulNettoEnum.nolSI;
                break;
            }
            case (0): {
                stam = ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
                break;
            }
            case (1): {
                stam = ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;
                break;
            }
        }
        return stam;
    }

    /**
     * Only 1 selects nolRetePerGiorno; 0 and every other code give nolRetePercentuale.
     */
    public static ndEnumCls.nolTipoReteEnum TipoReteFromInt(int toCast) {
        ndEnumCls.nolTipoReteEnum stam = ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
        switch (toCast) {
            case (0): {
                stam = ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
                break;
            }
            case (1): {
                stam = ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
                break;
            }
        }
        return stam;
    }





    /**
     * The current time in the same yyyyMMddHHmm shape that ConvertDataForFile produces, using the
     * device's default time zone.
     */
    public static String GetCurrentDate(){
        SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = new Date();
        String Data = formato.format(date);
        return Data;
    }

    /**
     * Same as above with a caller-supplied SimpleDateFormat pattern.
     */
    public static String GetCurrentDate(String pattern){
        SimpleDateFormat formato = new SimpleDateFormat(pattern);
        Date date = new Date();
        String Data = formato.format(date);
        return Data;
    }

    /**
     *
     * @param tag one of INC (I), MSG (M), ATT (A), GUA (G), SPO (S), TODO (C)
     * @return true if the authorization code grants the tag's letter with value 1
     */
    public static boolean GetAuthByTag(String tag){

        boolean res = true;

        int value = 0;

        String cod = Costanti.AuthCode;

        String toFind = "";

        if(tag.equals("INC")){
            toFind = "I";
        }

        if(tag.equals("MSG")){
            toFind = "M";
        }

        if(tag.equals("ATT")){
            toFind = "A";
        }

        if(tag.equals("GUA")){
            toFind = "G";
        }

        if(tag.equals("SPO")){
            toFind = "S";
        }

        if(tag.equals("TODO")){
            toFind = "C";
        }


        // Reads the single character two places after the first occurrence of the tag's letter.
        // For example, AuthCode "I=1;M=0" with tag "INC" reads "1", which gives true. An unknown
        // tag or a missing letter keeps value at 0 and gives false. A non-digit character throws
        // NumberFormatException.
        if(!toFind.equals("") && cod.contains(toFind)) {


                String k = cod.substring(cod.indexOf(toFind) + 2, cod.indexOf(toFind) + 3);
                value = Integer.parseInt(k);

        }
        res = (value == 1);

        return res;
    }

    /**
     * Returns bare names, not paths, of entries whose name ends with ext, including directories
     * whose names match. A missing path, or a listFiles result of null, gives an empty list.
     */
    public static ArrayList<String> getFileByExtension(String path, String ext){

        ArrayList<String> files = new ArrayList<>();

        File directory = new File(path);
        if (directory.exists()){
            File[] listFile = directory.listFiles();
            if (listFile != null && listFile.length > 0) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].getName().endsWith(ext)) {
                        files.add(listFile[i].getName());
                    }
                }
            }
        }
        return files;
    }

    /**
     * Rebuilds the WORK XML by cutting dati_raset at its first "</WORK>". It inserts a SPOOLS
     * block with each spool file's text from its first "<SPOOL>" on, then the user's log section,
     * then closes WORK again. dati_raset must contain "</WORK>", Costanti.curUtente must be set,
     * and SpoolFolder and PrintFolder must end with a path separator because names are simply
     * appended.
     */
    public static String GetWork(String dati_raset){

        String tempString;
        ArrayList<String> flist = getFileByExtension(Costanti.SpoolFolder, ".spl");

        int p = dati_raset.indexOf("</WORK>");
        String prefix = dati_raset.substring(0, p);

        String fileContentString = "<SPOOLS>";

        for(int i = 0; i < flist.size(); i++){
            String filePath = Costanti.SpoolFolder + flist.get(i);

            try {
                File inFile = new File(filePath);
                tempString = xmlToString(inFile);
                int r = tempString.indexOf("<SPOOL>");
                // Each spool file must contain "<SPOOL>"; the catch below covers only IOException,
                // and an unreadable file is printed and skipped.
                fileContentString += tempString.substring(r);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }

        }


        fileContentString += "</SPOOLS>";

        String finalString = prefix + fileContentString;

        File finetr = new File(Costanti.PrintFolder +"TR_"+ Costanti.curUtente.id + ".xml");
        if(finetr.exists()){
            finalString += getLogs(finetr);
        }
        finalString = finalString + "</WORK>";

        return finalString;
    }

    /**
     * Returns the text from the first "<LOGS" to the end of the file, trailing CRLF included, or
     * "" when the marker is absent or reading fails. The prefix match also accepts a tag with
     * attributes.
     */
    private static String getLogs(File inFile){

        String res = "";

        try {
            String tempString = xmlToString(inFile);
            if(tempString.contains("<LOGS")){
                int r = tempString.indexOf("<LOGS");
                res = tempString.substring(r);
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

        if(res == null) res = new String();

        return res;

    }


    /**
     * Sets SENT to 1 on the items keyed "G1" to "Gn", where n is the collection size, then saves
     * the collection once. The keys must run without gaps, since get returns null for a missing
     * key.
     */
    public static void SetSentGua(){
        for(int i = 1; i <= Costanti.guasti.mCol.size(); i++){
            Costanti.guasti.mCol.get("G"+ i).SENT = 1;
        }

        SaveFiles.SaveColGuasti();
    }

    public static void SetSentLoc() {

        // mColIndex maps a position key "L1".."Ln" to a locale id, and mCol is keyed by "L" plus
        // that id, so two lookups are needed. Each locale is saved on its own after being marked.
        for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
            String ind = "L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i));
            Costanti.LocaliLavorati.mCol.get(ind).SENT = 1;
            SaveFiles.SaveLocale(Costanti.LocaliLavorati.mCol.get(ind));
        }
    }

    /**
     * When the user has a non-zero fund, it reuses the existing fund movement or creates one,
     * saves the movements, and returns an Italian message; otherwise it returns "". For a new fund
     * of 150 in a comma locale the message is "Hai un nuovo fondo cassa assegnato di 150,00 euro".
     * An update leaves Messaggio empty, so the message has a double space.
     */
    public static String doCreazioneFondoCassa(Context con){
        String tempString = "";

        if(Costanti.curUtente.fondoCassa != 0){

            ClsMovimentazione fondocassa = new ClsMovimentazione();
            boolean done = false;
            String Messaggio = "";

            for(int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++){

                ClsMovimentazione m = Costanti.movimentazioni.Item("M" + i);

                if(m!= null) {

                    // The fund is recognized as the first type "P" movement with Progressivo below
                    // 1, looked up as "M1" to "Mn".
                    if(m.Tipo.equals("P")){
                        if(m.Progressivo < 1){
                            done = true;
                            fondocassa = m;
                            break;
                        }
                    }

                }

            }

            if(!done){
                fondocassa = new ClsMovimentazione();
                // Storing the negated next progressive makes the entry match the Progressivo < 1
                // test above on later calls, so calling again updates the same movement instead of
                // adding a second one.
                fondocassa.Progressivo = (Costanti.LocalSetting.GetNextProgressivo(con)) * -1;
                fondocassa.Importo = Costanti.curUtente.fondoCassa;
                fondocassa.Descrizione = "Fondo Cassa iniziale";
                fondocassa.Tipo = "P";

                Costanti.movimentazioni.Add(fondocassa);

                SaveFiles.SaveColMovimentazione();

                Messaggio = "nuovo";
            }else{
                fondocassa.Importo = Costanti.curUtente.fondoCassa;
                SaveFiles.SaveColMovimentazione();
            }

            tempString = ("Hai un " + Messaggio + " fondo cassa assegnato di " + utility.ConvertDouble(fondocassa.Importo) + " euro");

        }

        return tempString;

    }

    /**
     * Uses the same position-to-id lookup as SetSentLoc to set each worked locale's saldoCassa to
     * the movements total for its IdDb. No SaveFiles call follows here.
     */
    public static void AggiornaSaldoCassa(){
        for(int i = 1; i <= Costanti.LocaliLavorati.Count(); i++){
            String ind = "L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + i));

            Costanti.LocaliLavorati.mCol.get(ind).saldoCassa = Costanti.movimentazioni.TotaleLocale(Costanti.LocaliLavorati.mCol.get(ind).IdDb,"");
        }
    }

    /**
     * Null or "" gives 0; any other text goes to Long.parseLong, which throws
     * NumberFormatException on non-digits or spaces.
     */
    public static long getLong(String x)
    {   long result = 0L;
        if(x != null  && !x.equals(""))
        result = Long.parseLong(x);
        return result;
    }

    /**
     * toPlainString avoids exponent notation and keeps the scale, then the dot becomes a comma:
     * 12.50 -> "12,50", 1E+3 -> "1000".
     */
    public static String bigDecimal2String(BigDecimal bd){
        String s= "";
        s=bd.toPlainString();
        s=s.replace(".",",");
        return s;
    }

    public static int BoolToInt(boolean bol){

        if(bol){
            return 1;
        }else {
            return 0;
        }

    }

    /**
     * Only positive numbers give "SI"; zero and negative numbers give "NO".
     */
    public static String MAIN_IntToString(int num){

        if(num > 0){
            return "SI";
        }else{
            return "NO";
        }

    }

}
