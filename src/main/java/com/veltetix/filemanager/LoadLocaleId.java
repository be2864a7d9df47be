/*
 * SAX handler that parses an XML string and fills curLocale with the one locale whose ID equals
 * idLoc, together with its devices, counters, suspended amounts, advances, charges and transfer
 * plan. Call LoadLocale with the XML and the wanted id. The parser then drives startElement,
 * characters and endElement on this object. characters builds the text of the current tag,
 * startElement raises the section flags, and endElement uses those flags to route each closed
 * tag's text into the matching current object. Finished objects are added to their lists at their
 * closing tags.
 */
package com.veltetix.filemanager;

import android.util.Log;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ColAcconti;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColSospesi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LoadLocaleId extends DefaultHandler {
	public long idLoc;
	/**
	 * Reset at every opening tag and appended by characters, so at a closing tag it holds only the
	 * text since the most recent opening tag, not the whole content of a parent element.
	 */
	private String text = "";
	int id = 0;
	/**
	 * The cur* objects are filled field by field; a sospeso, acconto, device or counter is added
	 * to its list at its closing tag and then replaced with a new empty instance.
	 */
	public ClsLocale curLocale = new ClsLocale();
	public ColLocali locali = new ColLocali();
	public ClsSospeso curSospeso = new ClsSospeso();
	public ColSospesi sospesi = new ColSospesi();
	public ClsAcconto curAcconto = new ClsAcconto();
	public ColAcconti acconti = new ColAcconti();
	public ClsApparecchio curApp = new ClsApparecchio();
	/**
	 * Collects every device read for the matched locale and is assigned to curLocale.Apparecchi
	 * when APP closes.
	 */
	public ColApparecchi apparecchi = new ColApparecchi();
	public ClsContatore curCont = new ClsContatore();

	/**
	 * Static, so shared by every instance; getPort and getHost read these.
	 */
	public static String port = "";
	public static String host = "";
	public static String description = "";


	private boolean isLocale = false;
	private boolean isApp = false;
	private boolean isCont = false;
	private boolean isSospeso = false;
	private boolean isAcconto = false;
	/**
	 * True from the start of L until the first A starts, so only the locale's own ID, not a device
	 * ID, is compared with idLoc.
	 */
	private boolean isNotApp = false;
	/**
	 * True from the closing ID that matches idLoc until the closing L; while false, endElement
	 * stores nothing.
	 */
	private boolean IsRightLoc = false;
	public String license = "";
	private boolean isOnere = false;
	private boolean isOnereSpesa = false;
	private boolean isPianoBonifico = false;

	private boolean configOK = false;

	/**
	 * Runs the same parse as LoadLocale with whatever idLoc is already set, records the outcome in
	 * configOK and returns the license field.
	 */
	public String getLicense(String strFile) {
		boolean ret = false;
		try {
			ret = xmlParseFromStrig(strFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		configOK = ret;
		return license;
	}

	/**
	 * idLoc must be stored before parsing because endElement compares each locale ID against it;
	 * returns false if parsing threw, and the data is read from curLocale afterwards.
	 */
	public boolean LoadLocale(String strFile, long idLoc) {
		this.idLoc = idLoc;
		boolean ret = false;
		try {
			ret = xmlParseFromStrig(strFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		configOK = ret;
		return ret;
	}



	/**
	 * Same parse as xmlParseFromStrig but reading from a FileReader; a failure prints the message
	 * and returns false.
	 */
	public boolean xmlParse(FileReader curFile) {
		boolean ret = false;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			// create a parser
			SAXParser sp = spf.newSAXParser();
			// create the reader (scanner)
			XMLReader xr = sp.getXMLReader();
			// instance handler and give it to the xml reader
			xr.setContentHandler(this);
			// set file reader as source for inputsource
			InputSource inpSource = new InputSource(curFile);
			// parse the xml file
			xr.parse(inpSource);
			ret = true;
		} catch (Exception e) {
			System.out.println("xmlParse() Exception: " + e.getMessage());
		}
		return ret;
	} // xmlParse

	/**
	 * Fields are never reset here, so a second parse on the same instance keeps adding to the same
	 * curLocale and apparecchi; any exception from the parser gives false.
	 */
	public boolean xmlParseFromStrig(String strFile) {
		boolean ret = false;
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			// create a parser
			SAXParser sp = spf.newSAXParser();
			// create the reader (scanner)
			XMLReader xr = sp.getXMLReader();
			// instance handler and give it to the xml reader
			xr.setContentHandler(this);
			// set string reader as source for inputsource
			InputSource inpSource = new InputSource(new StringReader(strFile));
			// parse the xml file
			xr.parse(inpSource);
			ret = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	} // xmlParse

	/**
	 * Empty qName leaves the text buffer untouched; every other opening tag clears it.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		try {
			if (!qName.equals("")) {
				text = new String();
			}

			if (qName.equals("L")) {
				isLocale = true;
				isNotApp = true;
			}
			// Device, counter, sospeso and acconto flags are raised only inside the matched
			// locale; ONLOC is raised for any locale but endElement ignores it until IsRightLoc is
			// true.
			if (qName.equals("APP") && IsRightLoc) {
				isApp = true;
			}

			if (qName.equals("A")) {
				isNotApp = false;

				if (IsRightLoc) {
					isApp = true;
				}
			}

			if (qName.equals("CNT") && IsRightLoc)
				isCont = true;
			if (qName.equals("CNTI") && IsRightLoc) {
				isCont = true;
			}
			if (qName.equals("SOSPI") && IsRightLoc) {
				isSospeso = true;
			}
			if (qName.equals("ACC") && IsRightLoc) {
				isAcconto = true;
			}

			if (qName.equals("ACCI") && IsRightLoc) {
				isAcconto = true;
			}
			
			if (qName.equals("ONLOC")) {
				isOnere = true;
			}
			
			// ONSPE counts as a device charge only while a device section is open.
			if (qName.equals("ONSPE") && isApp) {
				isOnereSpesa = true;
			}
			
			if (qName.equals("PIANBON") && IsRightLoc) {
				isPianoBonifico = true;
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	} // startElement

	/**
	 * Each closing tag is checked against every rule in turn, so the same tag name can feed
	 * several objects when more than one flag is set.
	 */
	public void endElement(String uri, String localName, String qName) {
		// Close the tag
		if (text == null) {
			text = "";
		}
		try {
			// Example: with idLoc 42, the text "42" of the locale's ID sets IsRightLoc; "7" does
			// not, and the whole locale is skipped.
			if (isNotApp && qName.equals("ID")) {
				long idCurLoc = Long.parseLong(text);
				if (idCurLoc == idLoc) {
					IsRightLoc = true;
				}
			}
			// These early returns also skip the closing-L and closing-LOCALI resets below, so
			// IsRightLoc can only be cleared by a closing L inside the matched locale.
			if (!IsRightLoc)
				return;
			if (!isLocale)
				return;

			// Outside a device section, tags belong to the locale; the matching ID also falls
			// through here and is stored as curLocale.IdDb.
			if (!isApp) {

				if (qName.equals("ID"))
					curLocale.IdDb = Long.parseLong(text);
				if (qName.equals("NOME"))
					curLocale.Nome = text;
				if (qName.equals("VESE"))
					curLocale.Vese = text;
				if (qName.equals("RAGSOC"))
					curLocale.Denominazione = text;
				if (qName.equals("IND"))
					curLocale.Indirizzo = text;
				if (qName.equals("CAP"))
					curLocale.CAP = text;
				if (qName.equals("LOCALITA"))
					curLocale.Localita = text;
				if (qName.equals("PROV"))
					curLocale.Provincia = text;
				if (qName.equals("PI"))
					curLocale.PI = text;
				if (qName.equals("INDL"));
				if (qName.equals("LOCALITAL"));
				if (qName.equals("IBAN"))
					curLocale.IBAN = text;
				if (qName.equals("ZONA"))
					curLocale.Zona = text;
				if (qName.equals("BARCODE"))
					curLocale.BarCode = text;
				if (qName.equals("TEL"))
					curLocale.Telefono = text;
				if (qName.equals("CELL"))
					curLocale.SMSNumber = text;
				if (qName.equals("EMAIL"))
					curLocale.Email = text;
				if (qName.equals("CHIUSURA"))
					curLocale.Chiusura = text;
				if (qName.equals("DATAINCPREC"))
					curLocale.DataIncassoPrecedente = text;
				if (qName.equals("INCTUTTO7"));
				if (qName.equals("PERNETTO"))
					curLocale.PercentualeSulNetto = getDouble(text);
				if (qName.equals("PRELEVATUTTO"));
				if (qName.equals("PERCALTRI"))
					curLocale.PercentualeAltri = getDouble(text);
				if (qName.equals("PERCC6"))
					curLocale.PercentualeC6 = getDouble(text);
				if (qName.equals("PERCRETE"))
					curLocale.PercentualeRete = getDouble(text);
				if (qName.equals("PERCHOPPER"))
					curLocale.PercentualeHopper = getDouble(text);
				if (qName.equals("IDPROFILO"))
					curLocale.IdProfilo = Long.parseLong(text);
				if (qName.equals("NOTE"))
					curLocale.Note = text;

				if (qName.equals("LAT"))
					curLocale.Latitudine = text;
				if (qName.equals("LONG"))
					curLocale.longitudine = text;

				// TP and IMP go to the sospeso only while it is open; its closing SOSPI adds it to
				// curLocale.Sospesi.
				if (isSospeso) {
					if (qName.equals("TP"))
						curSospeso.Tipo = text;
					if (qName.equals("IMP"))
						curSospeso.Importo = getDouble(text);
					if (qName.equals("SOSPI")) {
						curLocale.Sospesi.Add(curSospeso);
						curSospeso = new ClsSospeso();
						isSospeso = false;
					}
				}

				// Each closing ACCI adds one acconto; only the closing ACC ends the section, so an
				// ACC may hold several ACCI entries.
				if (isAcconto) {
					if (qName.equals("TP"))
						curAcconto.Tipo = text;
					if (qName.equals("IMP"))
						curAcconto.Importo = getDouble(text);
					if (qName.equals("ACCI")) {
						curLocale.Acconti.Add(curAcconto);
						curAcconto = new ClsAcconto();

					}
					if (qName.equals("ACC")) {
						isAcconto = false;
					}
				}

				if (isOnere) {
					if (qName.equals("TIPO")) {
						curLocale.setTipoOnere(Integer.parseInt(text));
					}
					// Rounds half up to two decimals: "1.234" gives 1.23, "1.2" becomes 1.20.
					if (qName.equals("VALORE")) {
						curLocale.setValoreOnere(
								new BigDecimal(text).setScale(2, RoundingMode.HALF_UP));
					}
					if (qName.equals("ONLOC")) {
						isOnere = false;
					}
				}
				
				// IMP here is also taken by an open sospeso or acconto if their flags are set at
				// the same time; amounts are rounded half up to two decimals.
				if (isPianoBonifico) {
					if (qName.equals("IMP")) {
						curLocale.importoPianoBonifico = 
								new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
					}
					if (qName.equals("FREQ")) {
						curLocale.frequenzaPianoBonifico = Integer.parseInt(text);
					}
					if (qName.equals("PIANBON")) {
						isPianoBonifico = false;
					}
					if (qName.equals("TOT")) {
						curLocale.totalePianoBonifico = 
								new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
					}
				}

			} else {
				// Inside APP or A the same tag names, such as ID, NOME and TP, fill curApp instead
				// of curLocale.
				if (isApp) {
					if (qName.equals("ID"))
						curApp.IdDb = Long.parseLong(text);
					if (qName.equals("NOME"))
						curApp.Nome = text;
					if (qName.equals("CODE"))
						curApp.Codice = text;
					if (qName.equals("CAT"))
						curApp.Categoria = text;
					if (qName.equals("IDENT"))
						curApp.Identificativo = text;
					if (qName.equals("NO"))
						curApp.NullaOsta = text;
					if (qName.equals("COMMA"));
					if (qName.equals("TP"));
					if (qName.equals("DTUINC"))
						curApp.DataUltimoIncasso = text;
					if (qName.equals("DTINST"))
						curApp.DataInstallazione = text;
					if (qName.equals("DTLETT"))
						curApp.DataLetturaConcessionario = text;
					if (qName.equals("TPINC"))
						curApp.TipoIncasso = Integer.parseInt(text);
					if (qName.equals("IDSOC"))
						curApp.IdSocieta = Long.parseLong(text);
					if (qName.equals("IDASS"))
						curApp.idAssociato = Long.parseLong(text);
					if (qName.equals("IDCON"))
						curApp.IdConcessionario = Long.parseLong(text);
					if (qName.equals("PERCNETTO"));
					if (qName.equals("PREU"))
						curApp.PercTassePreu = getDouble(text);
					if (qName.equals("AAMS"))
						curApp.AAMS = getDouble(text);
					if (qName.equals("PERDIV"))
						curApp.PercDivisione = getDouble(text);
					if (qName.equals("RETEFISSO"))
						curApp.ReteImportoFisso = getDouble(text);
					if (qName.equals("RETETIPO"));
					if (qName.equals("HId"))
						curApp.HopperId = text;
					if (qName.equals("HSS"))
						curApp.HopperSaldoSoc = getDouble(text);
					if (qName.equals("HSL"))
						curApp.HopperSaldoLoc = getDouble(text);
					if (qName.equals("HRS"))
						curApp.HopperSaldoRefillSoc = getDouble(text);
					if (qName.equals("HRL"))
						curApp.HopperSaldoRefillLoc = getDouble(text);

					if (qName.equals("CHKCH"))
						curApp.changeVerificato = Integer.parseInt(text);
					if (qName.equals("CHKCHDT"))
						curApp.dataVerificato = text;

					// Each closing CNTI adds one counter to curApp.Contatori; the closing CNT ends
					// the counter section.
					if (isCont) {
						if (qName.equals("TP"))
							curCont.Tipo = text;
						if (qName.equals("OLD"))
							curCont.cnOld = getDouble(text);
						if (qName.equals("PZ"))
							curCont.Prezzo = getDouble(text);
						if (qName.equals("CNTI")) {
							curApp.Contatori.Add(curCont);
							curCont = new ClsContatore();
						}
						if (qName.equals("CNT"))
							isCont = false;
					}

					// Anticipi
					if (isAcconto) {
						if (qName.equals("TP")) {
						}
						if (qName.equals("IMP")) {
						}
						if (qName.equals("ACCI")) {
						}
						// Acconti inside a device are not stored; only the section flag is
						// cleared.
						if (qName.equals("ACC"))
							isAcconto = false;
					}




					// The closing A must come after all of the device's tags, since it adds curApp
					// and starts a new empty one.
					if (qName.equals("A")) {
						apparecchi.Add(curApp);
						curApp = new ClsApparecchio();
					}

					// Clearing isApp sends the following tags back to the locale branch.
					if (qName.equals("APP")) {
						curLocale.Apparecchi = apparecchi;
						isApp = false;
					}
					
					
					
					if (isOnereSpesa) {
						if (qName.equals("TIPO")) {
							curApp.setTipoSpesa(Integer.parseInt(text));
						}
						if (qName.equals("VALORE")) {
							curApp.setValoreSpesa(
									new BigDecimal(text).setScale(2, RoundingMode.HALF_UP));
						}
						if (qName.equals("ONSPE")) {
							isOnereSpesa = false;
						}
					}
				}
			}

			// Resetting here stops tags of later locales from being stored.
			if (qName.equals("L")) {
				IsRightLoc = false;
			}

			if (qName.equals("LOCALI")) {
				isLocale = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("ATTENZIONE", qName);
			Log.e("ATTENZIONE", text);
		}
	} // endElement

	/**
	 * Called possibly several times for one text node, hence appending rather than assigning.
	 */
	public void characters(char[] ch, int start, int length) {
		// Escribe el texto del tag
		if (text != null) {
			String value = new String(ch, start, length);
			text = text + value;
		}
	}// characters

	private boolean isConfigOK() {
		return configOK;
	}

	public String getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab"; the reader is closed even if
	 * reading fails.
	 */
	public String xmlToString(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} finally {
			reader.close();
		}

		String ret = stringBuilder.toString();
		return ret;
	}

	/**
	 * A comma is turned into the decimal point: "12,50" splits into "12" and "50" and parses as
	 * 12.5. With several commas only the first two parts count: "1,2,3" gives 1.2. Empty text
	 * throws NumberFormatException.
	 */
	public double getDouble(String text) {
		double ris = 0;
		if (text.contains(",")) {
			String codiceSplit[] = text.split(",", -1);
			String newVal = codiceSplit[0] + "." + codiceSplit[1];
			ris = Double.parseDouble(newVal);
		} else{		
			ris = Double.parseDouble(text);
		}
		
		return ris;
	}

	boolean ASOdividiFile(String strStartFile) {

		return true;
	}

}
