/*
 * Reads an XML document with a SAX handler and turns its record blocks (MSI, PRI, GWI, SOI, AGI,
 * ASI, CRI, AUI, CAI, USI) into record objects collected in one list per kind. Callers pass the
 * XML as a string to getConfig, getLicense or xmlParseFromStrig, or as a reader to xmlParse, and
 * each of these registers this object as the content handler before parsing. startElement clears
 * the text buffer and raises a flag when a record block opens, and characters gathers the element
 * text. endElement copies that text into whichever current record the raised flags select, and on
 * a block's closing tag it appends the record to its list and starts a new one. The MSI list is
 * static, so it is shared by every instance and keeps growing across parses, while the other lists
 * belong to the instance and grow with each parse made on it.
 */
package com.veltetix.filemanager;

import com.veltetix.parameters.ClsAgente;
import com.veltetix.parameters.ClsAssociato;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.parameters.ClsCausale;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsMessaggio;
import com.veltetix.parameters.ClsProfiloLocale;
import com.veltetix.parameters.ClsSocieta;
import com.veltetix.parameters.ClsUtente;
import com.veltetix.parameters.ColAgenti;
import com.veltetix.parameters.ColAssociati;
import com.veltetix.parameters.ColAutomezzi;
import com.veltetix.parameters.ColCausali;
import com.veltetix.parameters.ColConessionari;
import com.veltetix.parameters.ColGateway;
import com.veltetix.parameters.ColMessaggi;
import com.veltetix.parameters.ColProfiliLocale;
import com.veltetix.parameters.ColSocieta;
import com.veltetix.parameters.ColUtenti;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlConfig extends DefaultHandler implements Serializable{

	/**
	 * Class-wide list: every instance and every parse appends MSI records here, and nothing in
	 * this class clears it.
	 */
	public static ColMessaggi msg = new ColMessaggi();
	public static String port = "";
	public static String host = "";
	public static String description = "";
	
	/**
	 * Holds the characters read since the most recent start tag, and endElement reads it as the
	 * value of the element being closed.
	 */
	private String text = "";
	
	int id = 0;
	
	/**
	 * Records being filled while their block is open, each replaced by a new object once it has
	 * been added to its list, so that the next block cannot overwrite an entry already stored.
	 */
	public ClsMessaggio curMessaggio = new ClsMessaggio();
	public ClsProfiloLocale curProfilo = new ClsProfiloLocale();
	public ClsLocalSetting curSetting = new ClsLocalSetting();
	public ClsAgente curAgente = new ClsAgente();
	public ClsAssociato curAssociato = new ClsAssociato();
	public ClsAutomezzo curAutomezzo = new ClsAutomezzo();
	public ClsCausale curCausale = new ClsCausale();
	public ClsConcessionario curConc = new ClsConcessionario();
	public ClsGateway curGateway = new ClsGateway();
	public ClsSocieta curSocieta = new ClsSocieta();
	public ClsUtente curUtente = new ClsUtente();

	public ColGateway gat = new ColGateway();
	public ColSocieta soc = new ColSocieta();
	public ColCausali cau = new ColCausali();
	public ColAgenti age = new ColAgenti();
	public ColAssociati ass = new ColAssociati();
	public ColAutomezzi aut = new ColAutomezzi();
	public ColConessionari con = new ColConessionari();
	public ColUtenti ute = new ColUtenti();
	public ColProfiliLocale pro = new ColProfiliLocale();
	
	/**
	 * Set on a block's opening tag and cleared on its closing tag, these flags decide which record
	 * a shared child tag such as ID, NOME or TEXT is written to.
	 */
	private boolean isMsg = false;
	private boolean isProfilo = false;
	private boolean isUtente = false;
	private boolean isGateway = false;
	private boolean isSocieta = false;
	private boolean isCausali = false;
	private boolean isAgenti = false;
	private boolean isAssociati = false;
	private boolean isAutomezzi = false;
	private boolean isConcessionari = false;
	private boolean isCfg = false;
	
	public String license = "";

	/**
	 * True only after the most recent parse started by getConfig or getLicense ran to the end
	 * without an exception.
	 */
	private boolean configOK = false;

	
	/**
	 * Runs the same parse as getConfig but returns the license field instead of the outcome, which
	 * is kept in configOK, and a failure is reported only as a printed stack trace.
	 */
	public String getLicense(String licenza){
		
		try {
			configOK = xmlParseFromStrig(licenza);
		} catch (Exception e) {
			e.printStackTrace();
			configOK = false;
		}
		return license;
	}
	
	/**
	 * Returns false if parsing throws, which includes a number-format error raised inside
	 * endElement, because it propagates out of the parse call.
	 */
	public boolean getConfig(String licenza){
		
		try {
			configOK = xmlParseFromStrig(licenza);
		} catch (Exception e) {
			e.printStackTrace();
			configOK = false;
		}
		return configOK;
	}
	
	public boolean xmlParse(FileReader reader) {
		boolean retVal = false;
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No DTD validation is done, so a document that is well formed but has an unexpected
			// structure is still parsed.
			factory.setValidating(false);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			try {
				// Turns off the loading of external general and parameter entities, and a parser
				// that does not recognise these features throws a SAXException, which is swallowed
				// so parsing goes on with that parser's defaults.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(reader));
			// Reached only when the whole document was handled, and records added before an error
			// stay in the lists even when false is returned.
			retVal = true;
		} catch (Exception ex) {
			System.out.println("xmlParse() Exception: " + ex.getMessage());
		} 
		return retVal;
	}
	
	/**
	 * Works like xmlParse, but it reads from an in-memory string and prints the full stack trace
	 * on failure.
	 */
	public boolean xmlParseFromStrig(String strBuff) {
		boolean retVal = false;
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			SAXParser saxParser = factory.newSAXParser();
			
			XMLReader xmlReader = saxParser.getXMLReader();
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			xmlReader.setContentHandler(this);
			xmlReader.parse(new InputSource(new StringReader(strBuff)));
			retVal = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return retVal;
	}	
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) {
		
		// Clearing the buffer at every start tag leaves only an element's own trailing text at its
		// end tag; for <GWI><ETI>abc</ETI></GWI>, text is "abc" when </ETI> closes.
		if (!qName.equals("")) {
			text = new String();	
		}

		// Flags stay raised until the matching close, so any nested child tag is sent to this
		// block's current record.
		if (qName.equals("MSI")){
			isMsg = true;
		}
		
		if (qName.equals("CFG")){
			isCfg = true;
		}
		
		if (qName.equals("GWI")){
			isGateway = true;
		}
		
		if (qName.equals("SOI")){
			isSocieta = true;
		}
		
		if (qName.equals("AGI")){
			isAgenti = true;
		}
		
		if (qName.equals("ASI")){
			isAssociati = true;
		}
		
		if (qName.equals("CRI")){
			isConcessionari = true;
		}
		
		if (qName.equals("AUI")){
			isAutomezzi = true;
		}
		
		if (qName.equals("CAI")){
			isCausali = true;
		}
		
		if (qName.equals("USI")){
			isUtente = true;
		}		

		if (qName.equals("PRI")){
			isProfilo = true;
		}		
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (text == null) text = "";
		if (text != null) {
			// Closing a record block stores the record, lowers its flag and starts a new record
			// object, in that order.
			if (qName.equals("MSI")){
				msg.add(curMessaggio);
				isMsg = false;
				curMessaggio = new ClsMessaggio();
			}

			if (qName.equals("PRI")){
				pro.add(curProfilo);
				isProfilo = false;
				curProfilo = new ClsProfiloLocale();
			}
			
			
			// The one CFG block stays in curSetting.
			if (qName.equals("CFG")){
				isCfg = false;
			}

			if (qName.equals("GWI")){
				gat.add(curGateway);
				isGateway = false;
				curGateway = new ClsGateway();
			}
	
			if (qName.equals("SOI")){
				soc.add(curSocieta);
				isSocieta = false;
				curSocieta = new ClsSocieta();
			}
	
			if (qName.equals("AGI")){
				age.add(curAgente);
				isAgenti = false;
				curAgente = new ClsAgente();
			}
	
			if (qName.equals("ASI")){
				ass.add(curAssociato);
				isAssociati = false;
				curAssociato = new ClsAssociato();
			}
	
			if (qName.equals("CRI")){
				con.add(curConc);
				isConcessionari = false;
				curConc = new ClsConcessionario();
			}
	
			if (qName.equals("USI")){
				ute.add(curUtente);
				isUtente = false;
				curUtente = new ClsUtente();
			}
			
			if (qName.equals("CAI")){
				cau.add(curCausale);
				isCausali = false;
				curCausale = new ClsCausale();
			}	
	
			if (qName.equals("AUI")){
				aut.add(curAutomezzo);
				isAutomezzi = false;
				curAutomezzo = new ClsAutomezzo();
			}
	
			//------ Messaggi ---------
			
			if (qName.equals("DIR") && isMsg){
				curMessaggio.direzione = text;
			}

			
			if (qName.equals("ETI") && isGateway){
				curGateway.etichetta = text;
			}
			
			if (qName.equals("URL") && isGateway){
				curGateway.url = text;
			}

			if (qName.equals("SKEY") && isGateway){
				curGateway.SK = text;
			}

			// ID is handled in independent groups: MSI and PRI are checked on their own, then AGI,
			// ASI, USI and AUI form a chain where the first raised flag wins, and CRI, CAI and SOI
			// form a second such chain, so with ASI and USI both open only the ASI record gets the
			// ID.
			if (qName.equals("ID")){
				if(isMsg){ 
					// Long.parseLong throws NumberFormatException on empty or non-numeric text,
					// which ends the parse and makes the caller return false.
					curMessaggio.idMessaggio = Long.parseLong(text);
				}
				
				if(isProfilo){
					curProfilo.id = text;
				}
				
				if(isAgenti){
					curAgente.idAgente  = text;
				}else
				if(isAssociati){
					curAssociato.idAssociato = text;
				}else
				if(isUtente){
					curUtente.id = text;
				}else
				if(isAutomezzi){
					curAutomezzo.id = text;
				}
				
				if(isConcessionari){
					curConc.idConcessionario = text;
				}else
				if(isCausali){
					curCausale.idCausale = text;
				}else
				if(isSocieta){
					curSocieta.id = text;
				}
			}
				
			// As a single chain, NOME goes only to the first open block in the order CRI, SOI,
			// AGI, ASI, USI.
			if (qName.equals("NOME")){
				if(isConcessionari){
					curConc.nomeConcessionario = text;
				}else
				if(isSocieta){
					curSocieta.nome = text;
				}else
				if(isAgenti){
					curAgente.nomeAgente  = text;
				}else
				if(isAssociati){
					curAssociato.nomeAssociato = text;
				}else
				if(isUtente){
					curUtente.nome = text;
				}
			}
			
			if (qName.equals("MACRO") && isConcessionari){
				curConc.macro = text;
			}
			
			if (qName.equals("IND")){
				if(isSocieta){
					curSocieta.indirizzo = text;
				}else
				if(isConcessionari){
					curConc.indirizzo = text;
				}
			}
			
			if (qName.equals("PI")){
				if(isConcessionari){
					curConc.PI = text;
				}else
				if(isSocieta){
					curSocieta.PI = text;
				}
			}
			
			if (qName.equals("LOC") && isSocieta){
				curSocieta.localita = text;
			}
			
			if (qName.equals("CIG") && isConcessionari){
				curConc.CIG = text;
			}
			
			if (qName.equals("TEL")){
				if(isAgenti){
					curAgente.telefono = text;
				}else
				if(isAssociati){
					curAssociato.telefono = text;
				}
			}
			
			if (qName.equals("MOD") && isAutomezzi){
				curAutomezzo.modello = text;
			}
			
			if (qName.equals("TG") && isAutomezzi){
				curAutomezzo.targa = text;
			}
			
			if (qName.equals("DATA") && isMsg){
				curMessaggio.dataOra = text;
			}

			if (qName.equals("AMBITO") && isMsg){
				curMessaggio.ambito = text;
			}

			if (qName.equals("GEN") && isMsg){
				curMessaggio.generale = text;
			}

			// TEXT is written to every open block among MSI, PRI and CAI rather than to just one
			// of them.
			if (qName.equals("TEXT")){
				if(isMsg){
					curMessaggio.testo = text;
				}
				if(isProfilo){
					curProfilo.text = text;
				}
				if(isCausali){
					curCausale.descrizione = text;
				}
			}

			if (qName.equals("IDLOC") && isMsg){
				curMessaggio.idLocale = Long.parseLong(text);
			}

			if (qName.equals("LETTO") && isMsg){
				curMessaggio.letto = text;
			}
			
			if (qName.equals("MIT") && isMsg){
				curMessaggio.mittente = text;
			}

			// MSI receives TIPO on its own check, while CAI takes priority over USI in the chain
			// that follows.
			if (qName.equals("TIPO")){
				if(isMsg){
					curMessaggio.tipo = text;
				}
				
				if(isCausali){
					curCausale.tipo = text;
				}else
				if(isUtente){
					curUtente.tipo = text;
				}
			}

			if (qName.equals("PIN") && isUtente){
				curUtente.pin = text;
			}

			if (qName.equals("CASSA") && isUtente){
				curUtente.fondoCassa = utility.getDouble(text);
			}
			
			if (qName.equals("REMID") && isUtente){
				curUtente.remoteId = text;
			}

			if (qName.equals("REMPWD") && isUtente){
				curUtente.remotePWD = text;
			}
			
			if (qName.equals("LIC") && isUtente){
				curUtente.licenza = text;
			}
			
			
			if (qName.equals("CODE") && isCfg){
				curSetting.code = text;
			}			
			
		}
		
		if (qName.equals("LASTSINCRO") && isCfg){
			
		}
		
		//************************** Profilo Utente
		
		if (qName.equals("BO_LIMITE") && isProfilo){
			curProfilo.boLimite =text; 
		}
		
		if (qName.equals("BO_APPARECCHI") && isProfilo){
			curProfilo.boApparecchi = text;
		}

		if (qName.equals("BO_MODOPAGAMENTO") && isProfilo){
			curProfilo.boModoPagamento = text;
		}


		if (qName.equals("RF_MODO") && isProfilo){
			curProfilo.rsModo = text;
		}

		if (qName.equals("RF_VALORE") && isProfilo){
			// Double.parseDouble throws on empty or non-numeric text, for example an empty
			// RF_VALORE element, which makes the whole parse report failure.
			curProfilo.rsValore = Double.parseDouble(text);
		}

		if (qName.equals("RH_MODO") && isProfilo){
			curProfilo.rhModo = text;
		}

		if (qName.equals("RH_VALORE") && isProfilo){
			curProfilo.rhValore = Double.parseDouble(text);
		}
		
	}
	
	@Override
	public void characters(char[] buf, int offset, int len) {
		// The parser may split one element's text over several calls, so pieces are appended
		// rather than assigned.
		if (text != null) {
			String s = new String(buf, offset, len);
			text = text + s;
		}
	}
	
	
	private boolean isConfigOK(){
		return configOK;
	}
	
	/**
	 * Returns the class-wide value shared by all instances.
	 */
	public String getPort(){
		return port;
	}

	public String getHost(){
		return host;
	}
	
	public String xmlToString(File file) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader( file ));
		String         line = null;
		StringBuilder  stringBuilder = new StringBuilder();
		try {
			// readLine drops line terminators, so the lines are joined directly: "<A>" followed by
			// "<B>" on the next line becomes "<A><B>", and a text value that spans lines loses its
			// line break.
			while( ( line = reader.readLine() ) != null ) {
				stringBuilder.append( line );
			}
		} finally {
			// Closing the file 
			reader.close();
		}
		String ret = stringBuilder.toString();
		return ret;
	}	
}
