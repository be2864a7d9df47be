/*
 * Dumps the totals of every processed location in Costanti.LocaliLavorati, and of each of its
 * machines, for debugging. getDebugList returns the dump as a pipe-separated text string, and
 * WritexmlDebug writes it as an XML file. Both walk the data in the same order: locations by
 * position 1..Count(), each resolved to its key through mColIndex, then that location's machines
 * A1..ACount(). The text builder accumulates into the field Res and resets it on each call. The
 * XML writer streams straight to disk and keeps no state between calls.
 */
package com.veltetix.filemanager;

import android.util.Xml;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.model.Costanti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class WriteDebugFile {
    /**
     * Accumulator for getDebugList only; it is reset to an empty string at the start of each call,
     * so nothing from an earlier call carries over.
     */
    private String Res;

    public WriteDebugFile()
    {}

    /**
     * Builds one block per location: an 'L|name' line, one KEY|value line per total, then 'AWP|'
     * followed by the machine records and a closing '|AWP|' line. Every total is requested with
     * zero or empty arguments. A location with no machines ends its block with 'AWP||AWP|'. If
     * LocaliLavorati.Count() is 0 the result is an empty string.
     */
    public String getDebugList()
    {
        Res = "";
        ClsLocale locale;
        long pkLocale;
        for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++)
        {
            // mColIndex maps the positional key 'L'+i to the location's primary key, and Item is
            // then called with 'L'+that key. For example, position 2 holding key 57 reads
            // Item("L57"). Unboxing into pkLocale throws NullPointerException if a position has no
            // entry.
            Long l = Costanti.LocaliLavorati.mColIndex.get("L" + i);
            pkLocale = l;
            locale = Costanti.LocaliLavorati.Item("L" + pkLocale);
            Res = Res + "L|" + locale.Nome + "\n";
            // Only the three incasso lines go through utility.ConvertDouble; every other value in
            // this method is appended with Java's default string conversion.
            Res = Res + "INCASSO|" + utility.ConvertDouble(locale.IncassoLocale(0, 0) + locale.IncassoSocieta(0, 0)) + "\n";
            Res = Res + "INCSOC|" + utility.ConvertDouble(locale.IncassoSocieta(0, 0)) + "\n";
            Res = Res + "INCLOC|" + utility.ConvertDouble(locale.IncassoLocale(0, 0))+ "\n";
            Res = Res + "PREU|" +  locale.TotalePREU(0, 0)+ "\n";
            Res = Res + "RETE|" +  locale.TotaleRete(0, 0)+ "\n";
            Res = Res + "AAMS|" +  locale.TotaleAAMS(0, 0)+ "\n";
            Res = Res + "TASSE|" +  locale.TotaleTasse(0, 0)+ "\n";
            Res = Res + "INCESA|" +  locale.IncassoEsattore(0, 0)+ "\n";
            // Sospesi.Totale is filtered by a one-letter code: 'I' here, and 'P' and 'B' further
            // down.
            Res = Res + "BONIFICO|" +  locale.Sospesi.Totale("I", 0, "", "")+ "\n";
            Res = Res + "SCONTI|" + locale.Sconti.Totale("", 0, 0) + "\n";
            Res = Res + "BONUS|" + locale.TotaleBonus(0, 0) + "\n";
            Res = Res + "TOTENTRATE|" + locale.TotaleEntrate(0, 0) + "\n";
            Res = Res + "TOTUSCITE|" + locale.TotaleUscite(0, 0) + "\n";
            Res = Res + "ACCONTO|" + locale.SaldoAcconti(0, 0) + "\n";
            // SOSPESO and RIENTRO read Importo straight off the single items stored under 'N' and
            // 'R', with no null check here.
            Res = Res + "SOSPESO|" + locale.Sospesi.Item("N").Importo + "\n";
            Res = Res + "RIENTRO|" + locale.Sospesi.Item("R").Importo + "\n";
            Res = Res + "REFILL|" + locale.TotaleRefillSocieta(0, 0) + "\n";
            Res = Res + "SOSPPREC|" + locale.Sospesi.Totale("P", 0, "", "") + "\n";
            Res = Res + "IMPASSEGNI|" + locale.ImportoAssegni + "\n";
            Res = Res + "ATTESABONIFICO|" + locale.Sospesi.Totale("B", 0, "", "") + "\n";
            Res = Res + "ACCNUOVI|" + locale.Acconti.Totale("N", 0) + "\n";
            Res = Res + "ACCPRECEDENTE|" + locale.Acconti.Totale("P", 0) + "\n";
            Res = Res + "ACCUTILIZZATO|" + locale.Acconti.Totale("U", 0) + "\n";
            // No newline follows, so the first machine's 'A|IDDB|...' continues this line. Each
            // later machine starts on a new line because every ESA line ends with a newline.
            Res = Res + "AWP|";
            ClsApparecchio appDaLavora;

            // Machines are fetched directly by 'A'+b rather than through an index map, so this
            // loop reads keys A1..An contiguously.
            for (int b = 1; b <= locale.Apparecchi.Count(); b++)
            {
                appDaLavora = locale.Apparecchi.Item("A" + b);
                // 'A|' and the IDDB line share a line, so each machine record begins 'A|IDDB|id'.
                Res = Res + "A|";
                Res = Res + "IDDB|" + appDaLavora.Identificativo + "\n";
                // Two counters are read per machine, C1 and C2, each with its new and old reading.
                Res = Res + "CNINNEW|" + appDaLavora.Contatori.Item("C1").cnNew + "\n";
                Res = Res + "CNINOLD|" + appDaLavora.Contatori.Item("C1").cnOld + "\n";
                Res = Res + "CNOUTNEW|" + appDaLavora.Contatori.Item("C2").cnNew  + "\n";
                Res = Res + "CNOUTOLD|" + appDaLavora.Contatori.Item("C2").cnOld  + "\n";
                Res = Res + "INC|" + appDaLavora.Incasso() + "\n";
                Res = Res + "REFILL|" + appDaLavora.RefillSocieta + "\n";
                Res = Res + "BONUS|" + appDaLavora.Bonus + "\n";
                Res = Res + "PREU|" + appDaLavora.Tasse + "\n";
                Res = Res + "AAMS|" + appDaLavora.AAMS + "\n";
                Res = Res + "RETE|" + appDaLavora.rete + "\n";
                Res = Res + "TPRETE|" + appDaLavora.TipoReteText()+ "\n";
                // PERCENT is written only in the text output; the XML machine element has no
                // matching tag.
                Res = Res + "PERCENT|" + appDaLavora.PercDivisione + "\n";
                Res = Res + "PARLOCALE|" + appDaLavora.ParteLocale()+ "\n" ;
                Res = Res + "PARSOCIETA|" + appDaLavora.ParteSocieta() + "\n" ;
                Res = Res + "ESA|" + appDaLavora.QuotaEsattore() + "\n";
            }
            Res = Res + "|AWP|\n";
        }
        return Res;
    }

    //scrive il file xml del debug
    public boolean WritexmlDebug() {
        // The file name is appended to Costanti.folderPath with no separator added, so folderPath
        // has to end with one for the file to land inside that folder.
        File fXml = new File(Costanti.folderPath + "debug.xml");
        // Declared outside the try so the finally block can close it. It stays null if the failure
        // happens before the stream is opened.
        FileOutputStream fileos = null;
        try {
            // The boolean result is ignored. If debug.xml already exists, createNewFile returns
            // false and the FileOutputStream below truncates and overwrites it.
            fXml.createNewFile();//crea il files
            fileos = new FileOutputStream(fXml);//crea il file output stream
            XmlSerializer serializer = Xml.newSerializer();
            // setOutput has to come before startDocument, which writes the XML declaration with
            // standalone set to true.
            serializer.setOutput(fileos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            // Only IOException is caught below, so any other exception thrown by the serializer,
            // such as one for an unsupported feature, escapes the method.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Root element: each location becomes an L child, and each of its machines becomes an
            // A child inside that location's AWP element.
            serializer.startTag(null, "LOCALI");
            {
                ClsLocale localeDaLavora;
                long pkLocale;
                for (int i = 1; i <= Costanti.LocaliLavorati.Count(); i++) {
                    {
                        // Same position-to-key lookup as in getDebugList; a position with no entry
                        // in mColIndex throws NullPointerException on unboxing.
                        Long l = Costanti.LocaliLavorati.mColIndex.get("L" + i);
                        pkLocale = l;
                        localeDaLavora = Costanti.LocaliLavorati.Item("L" + pkLocale);
                        serializer.startTag(null, "L");
                        {
                            serializer.startTag(null, "NOME");
                            // Nome, and later Identificativo and TipoReteText(), are written as
                            // raw text; every numeric field here passes through
                            // utility.ConvertDouble.
                            serializer.text(localeDaLavora.Nome);
                            serializer.endTag(null, "NOME");

                            // Tags mostly mirror the text keys of getDebugList, but several names
                            // differ, for example ASSEGNI, ACCNUOVO, ACCPREC, ACCUTIL, C1NEW and
                            // PTLOCALE. Readers of the two outputs need separate mappings.
                            serializer.startTag(null, "INCASSO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.IncassoLocale(0, 0) + localeDaLavora.IncassoSocieta(0, 0)));
                            serializer.endTag(null, "INCASSO");

                            serializer.startTag(null, "INCSOC");
                            serializer.text(utility.ConvertDouble(localeDaLavora.IncassoSocieta(0, 0)));
                            serializer.endTag(null, "INCSOC");

                            serializer.startTag(null, "INCLOC");
                            serializer.text(utility.ConvertDouble(localeDaLavora.IncassoLocale(0, 0)));
                            serializer.endTag(null, "INCLOC");

                            serializer.startTag(null, "PREU");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotalePREU(0, 0)));
                            serializer.endTag(null, "PREU");

                            serializer.startTag(null, "RETE");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleRete(0, 0)));
                            serializer.endTag(null, "RETE");

                            serializer.startTag(null, "AAMS");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleAAMS(0, 0)));
                            serializer.endTag(null, "AAMS");

                            serializer.startTag(null, "TASSE");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleTasse(0, 0)));
                            serializer.endTag(null, "TASSE");

                            serializer.startTag(null, "INCESA");
                            serializer.text(utility.ConvertDouble(localeDaLavora.IncassoEsattore(0, 0)));
                            serializer.endTag(null, "INCESA");


                            serializer.startTag(null, "BONIFICO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sospesi.Totale("I",0,"","")));
                            serializer.endTag(null, "BONIFICO");

                            serializer.startTag(null, "SCONTI");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sconti.Totale("",0,0)));
                            serializer.endTag(null, "SCONTI");

                            serializer.startTag(null, "BONUS");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleBonus(0,0)));
                            serializer.endTag(null, "BONUS");


                            serializer.startTag(null, "TOTENTRATE");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleEntrate(0,0)));
                            serializer.endTag(null, "TOTENTRATE");

                            serializer.startTag(null, "TOTUSCITE");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleUscite(0,0)));
                            serializer.endTag(null, "TOTUSCITE");

                            serializer.startTag(null, "ACCONTO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.SaldoAcconti(0,0)));
                            serializer.endTag(null, "ACCONTO");

                            // Here SOSPESO, RIENTRO and the next entries use Sospesi.Totale with
                            // codes 'N', 'R', 'P' and 'B', whereas the text dump reads the items
                            // under 'N' and 'R' directly.
                            serializer.startTag(null, "SOSPESO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sospesi.Totale("N",0,"","")));
                            serializer.endTag(null, "SOSPESO");

                            serializer.startTag(null, "RIENTRO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sospesi.Totale("R",0,"","")));
                            serializer.endTag(null, "RIENTRO");


                            serializer.startTag(null, "REFILL");
                            serializer.text(utility.ConvertDouble(localeDaLavora.TotaleRefillSocieta(0,0)));
                            serializer.endTag(null, "REFILL");


                            serializer.startTag(null, "SOSPPREC");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sospesi.Totale("P",0,"","")));
                            serializer.endTag(null, "SOSPPREC");

                            serializer.startTag(null, "ASSEGNI");
                            serializer.text(utility.ConvertDouble(localeDaLavora.ImportoAssegni));
                            serializer.endTag(null, "ASSEGNI");

                            serializer.startTag(null, "ATTESABONIFICO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Sospesi.Totale("B",0,"","")));
                            serializer.endTag(null, "ATTESABONIFICO");

                            serializer.startTag(null, "ACCNUOVO");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Acconti.Totale("N",0)));
                            serializer.endTag(null, "ACCNUOVO");

                            serializer.startTag(null, "ACCPREC");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Acconti.Totale("P",0)));
                            serializer.endTag(null, "ACCPREC");

                            serializer.startTag(null, "ACCUTIL");
                            serializer.text(utility.ConvertDouble(localeDaLavora.Acconti.Totale("U",0)));
                            serializer.endTag(null, "ACCUTIL");

                            // The AWP element is written for every location, even one with no
                            // machines, in which case it stays empty.
                            serializer.startTag(null, "AWP");
                            {
                                ClsApparecchio appDaLavora;
                                for (int b = 1; b <= localeDaLavora.Apparecchi.Count(); b++) {
                                    // Machines are looked up by 'A'+b exactly as in getDebugList,
                                    // so keys A1..An are read in order.
                                    appDaLavora = localeDaLavora.Apparecchi.Item("A" + b);
                                    serializer.startTag(null, "A");
                                    {
                                        serializer.startTag(null, "IDDB");
                                        serializer.text(appDaLavora.Identificativo);
                                        serializer.endTag(null, "IDDB");

                                        serializer.startTag(null, "C1NEW");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Contatori.Item("C1").cnNew ));
                                        serializer.endTag(null, "C1NEW");

                                        serializer.startTag(null, "C1OLD");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Contatori.Item("C1").cnOld ));
                                        serializer.endTag(null, "C1OLD");

                                        serializer.startTag(null, "C2NEW");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Contatori.Item("C2").cnNew ));
                                        serializer.endTag(null, "C2NEW");

                                        serializer.startTag(null, "C2OLD");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Contatori.Item("C2").cnOld ));
                                        serializer.endTag(null, "C2OLD");

                                        serializer.startTag(null, "INCASSO");
                                        serializer.text(utility.ConvertDouble( appDaLavora.Incasso()));
                                        serializer.endTag(null, "INCASSO");

                                        serializer.startTag(null, "REFILL");
                                        serializer.text(utility.ConvertDouble(appDaLavora.RefillSocieta));
                                        serializer.endTag(null, "REFILL");

                                        serializer.startTag(null, "BONUS");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Bonus));
                                        serializer.endTag(null, "BONUS");

                                        serializer.startTag(null, "PREU");
                                        serializer.text(utility.ConvertDouble(appDaLavora.Tasse));
                                        serializer.endTag(null, "PREU");

                                        serializer.startTag(null, "AAMS");
                                        serializer.text(utility.ConvertDouble(appDaLavora.AAMS));
                                        serializer.endTag(null, "AAMS");

                                        serializer.startTag(null, "RETE");
                                        serializer.text(utility.ConvertDouble(appDaLavora.rete));
                                        serializer.endTag(null, "RETE");

                                        serializer.startTag(null, "TPRETE");
                                        serializer.text(appDaLavora.TipoReteText());
                                        serializer.endTag(null, "TPRETE");

                                        serializer.startTag(null, "PTLOCALE");
                                        serializer.text(utility.ConvertDouble(appDaLavora.ParteLocale()));
                                        serializer.endTag(null, "PTLOCALE");

                                        serializer.startTag(null, "PTSOCIETA");
                                        serializer.text(utility.ConvertDouble(appDaLavora.ParteSocieta()));
                                        serializer.endTag(null, "PTSOCIETA");

                                        serializer.startTag(null, "PTESATTORE");
                                        serializer.text(utility.ConvertDouble(appDaLavora.QuotaEsattore()));
                                        serializer.endTag(null, "PTESATTORE");

                                        // Closing each A inside the loop keeps the start and end
                                        // tags balanced before the next machine opens its own
                                        // element.
                                        serializer.endTag(null, "A");
                                    }

                                }
                            }
                            // Ends are emitted in reverse order of opening (AWP, then L, then
                            // LOCALI), which matches the nesting the serializer expects.
                            serializer.endTag(null, "AWP");
                        }
                        serializer.endTag(null,"L");
                    }
                }
                serializer.endTag(null, "LOCALI");
                // flush pushes any output the serializer still holds into fileos before the stream
                // is closed, so the file on disk is complete when true is returned.
                serializer.endDocument();
                serializer.flush();
                // Closed here on success and again in finally; closing a FileOutputStream that is
                // already closed has no effect.
                fileos.close();
                return true;
            }

        } catch (IOException e) {
            // Any IOException from creating, opening, writing or closing the file is reported only
            // as false, and whatever was written so far stays on disk.
            return false;
        } finally {
            // The null guard is needed because fileos is still null when createNewFile or the
            // FileOutputStream constructor throws. Errors from this close are swallowed so they
            // cannot replace the method's return value or exception.
            if (fileos != null) {
                try { fileos.close(); } catch (IOException ignored) { }
            }
        }
    }
}
