/*
 * Turns a line-coded text buffer into printer output for a named model. PrintDocument picks
 * command prefixes via SetPrinterSpecialCharacter and splits OutPutStream into lines. It prefixes
 * each line with a normal or double-height command and appends it to Return through AddText. The
 * same lines are mirrored into returnForFile with an NL or LL tag inside a CDATA wrapper. Return
 * and returnForFile are only appended to, so output from successive calls accumulates.
 * Print_Seriale answers true for the keys L, B and P and false otherwise.
 */
package com.veltetix.stampe;

public class ClsStampe {

    // region ' ======================================== CONSTRUCTOR =====================================================

    public ClsStampe()
    {
    }

    // endregion

    // region ' ======================================== PROPERTIES ======================================================

    public String Stampante = "";

    // formato di ogni riga:
    // 1 carattere         buffale comandi
    // 2 carattere         Non usato
    // dal 3 carattere     stringa da stampare

    public String OutPutStream = "";

    /**
     * Command prefixes set by SetPrinterSpecialCharacter; the barcode pair is assigned only for
     * REGO and AP 1300 and otherwise keeps its previous value.
     */
    public String cmd_AltezzaNormale = "";
    public String cmd_DoppiaAltezza = "";
    public String cmd_BarCodeStart = "";
    public String cmd_BarCodeEnd = "";

    public boolean PrinterIsReady = false;

    /**
     * Separator used to split OutPutStream; each PrintDocument call replaces it, and
     * SetPrinterSpecialCharacter may replace it again.
     */
    private String CarriageReturn =  "\r\n";

    public StringBuilder Return = new StringBuilder();

    /**
     * Returns the same builder as the Return field, so changes made through it show up in Return.
     */
    public StringBuilder ReturnTemp()
    {

        return Return;
    }

    public StringBuilder returnForFile = new StringBuilder();

    // endregion

    // region ' ======================================== PUBLIC ==========================================================

    // region ' *** mPrintDocument  ***
    public void PrintDocument(String Printer)
    {
        PrintDocument(Printer,"\r\n");
    }
    public void PrintDocument(String Printer, String carReturn)
    {
        CarriageReturn = carReturn;
        // Called after CarriageReturn is set because the CUSTOM_DL model overrides it with a bare
        // carriage return, which the split below then uses.
        SetPrinterSpecialCharacter(Printer);

        returnForFile.append("<![CDATA[");


        String[] Buffer;

        if (!CarriageReturn.isEmpty())
       {
         // split takes a regular expression; the separators used here contain no regex
         // metacharacters, and trailing empty strings are dropped.
         Buffer = OutPutStream.split(CarriageReturn);
       }
       else
        {
          // With no separator, the stream is split only on the @NONE@ marker, so a stream without
          // it stays one line.
          Buffer = OutPutStream.split("@NONE@");
        }


        for(int i=0; i< Buffer.length; i++)
        {
          // Empty lines, such as the single one an empty OutPutStream yields, are skipped; in that
          // case returnForFile gets only the empty CDATA wrapper.
          if ((!Buffer[i].equalsIgnoreCase(CarriageReturn))  &&(!Buffer[i].equals("")))
          {

           // Each kept line needs at least two characters: the first is the size code and the
           // second is dropped, e.g. "L Totale" gives size L and text Totale.
           String Size = Buffer[i].substring(0, 1);
           String Text = Buffer[i].substring(2);


              // Accented vowels become the plain vowel plus an apostrophe, e.g. "città" prints as
              // "citta'".
              Text = Text.replace("à", "a'");
              Text = Text.replace("è", "e'");
              Text = Text.replace("é", "e'");
              Text = Text.replace("ì", "i'");
              Text = Text.replace("ò", "o'");
              Text = Text.replace("ù", "u'");



              // Only L, in either case, selects double height; any other code prints at normal
              // height.
              if (Size.equalsIgnoreCase("L"))
            {
              returnForFile.append("LL"+ Text + CarriageReturn);
                AddText(cmd_DoppiaAltezza + Text + CarriageReturn);
            }
              else
            {
              returnForFile.append("NL"+ Text + CarriageReturn);
              AddText(cmd_AltezzaNormale + Text + CarriageReturn);
            }
          }
        }

        returnForFile.append("]]>");
    }
    // endregion

    public void AddText(String text)
    {
        Return.append(text);
    }



    public void SetPrinterSpecialCharacter(String stampante)
    {
        // caratteri di default, ovverio comandi per la stampa di caratteri alta larghezza normale
        cmd_AltezzaNormale =  new String( new byte[] { 0x1b, 0x21, 0x01 } );
        cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x41 } );

        // Each later matching block overwrites the defaults above, and model names are compared
        // ignoring case.
        if (stampante.equalsIgnoreCase("MPP"))
        {
            cmd_AltezzaNormale = new String( new byte[] { 0x1b, 0x21, 0x01 } );
            cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x41 } );
        }

        // Only this model and AP 1300 set the barcode start and end sequences.
        if (stampante.equalsIgnoreCase("REGO"))
        {
            cmd_AltezzaNormale =  new String( new byte[] { 0x1b, 0x21, 0x11, 0x1b, 0x32 } );
            cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x17, 0x1b, 0x32 } );

            cmd_BarCodeStart = new String( new byte[] { 0x1d, 0x6b, 0x05} );
            cmd_BarCodeEnd = new String( new byte[] {0x00 });
        }

        if (stampante.equalsIgnoreCase("AP 1300"))
        {
            cmd_AltezzaNormale =  new String( new byte[] { 0x1b, 0x21, 0x01, 0x1b, 0x32 } );
            cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x11, 0x1b, 0x32 } );

            cmd_BarCodeStart = new String( new byte[] { 0x1d, 0x6b, 0x05} );
            cmd_BarCodeEnd = new String( new byte[] {0x00 });
        }

        if (stampante.equalsIgnoreCase("ZEBRA"))
        {
            cmd_AltezzaNormale =  new String( new byte[] { 0x1b, 0x21, 0x01 } );
            cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x41 } );
        }


        if ((stampante.equalsIgnoreCase("CUSTOM")) ||(stampante.equalsIgnoreCase("CUSTOM_DL")) )
        {

            cmd_AltezzaNormale = new String( new byte[] { 0x1b, 0x21, 0x01 } );
            cmd_DoppiaAltezza = new String( new byte[] { 0x1b, 0x21, 0x41 } );

            // CUSTOM_DL also switches the line separator to a bare carriage return.
            if (stampante.equalsIgnoreCase("CUSTOM_DL"))
                CarriageReturn =  "\r";

        }
    }

    /**
     * The result depends only on Key, compared case-sensitively; Stampante and Azione are not
     * read.
     */
    public boolean Print_Seriale(String Stampante, String Key, String Azione)
    {



        if (Key.equals("L"))
        {
            return true;
        }
        if (Key.equals("B"))
        {
            return true;
        }
        if (Key.equals("P"))
        {
            return true;

        }


        return false;
    }

}
