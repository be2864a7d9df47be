/*
 * Reads XML configuration and data documents with SAX and turns them into business objects kept in
 * this instance's public collections. xmlParse or xmlParseFromStrig starts the parse with this
 * object as the content handler. startElement empties the text buffer and raises flags for section
 * and item tags. characters fills the buffer, and endElement copies it into the current object of
 * each raised section, storing that object on its item tag and lowering the flag on its section
 * tag. A tree opened by AM or AMI is routed only to a separate branch that builds moved-apparatus
 * records; results also reach the statics Costanti.SessionCode and Costanti.profiliLocale.
 */
package com.veltetix.filemanager;

import android.util.Log;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ClsMoveApparecchio;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColMoveApparecchi;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColLocaliList;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.parameters.ClsAgente;
import com.veltetix.parameters.ClsAssociato;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.parameters.ClsCausale;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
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
import com.veltetix.parameters.ColGiri;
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
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A single instance both drives the parse and holds its results. Nothing resets the collections,
 * flags or current objects between parses, so a second parse on the same instance appends to what
 * the first one left.
 */
public class LeggiFile extends DefaultHandler implements Serializable {

	/**
	 * These are static, so every instance shares them; getHost and getPort read them through this.
	 */
	public static String description = "";
	public static String host = "";
	public static String port = "";
	
	/**
	 * Text buffer: startElement empties it, characters appends to it and endElement reads it. When
	 * a parent tag closes, it holds the last child's text plus any whitespace after it, not the
	 * parent's whole content.
	 */
	private String text = "";
	int id = 0;
	
	/**
	 * Current objects, one per record kind, filled field by field in endElement. Once the item's
	 * closing tag arrives, each is appended to its collection and replaced by a fresh instance.
	 */
	public ClsMoveApparecchio curMovApp = new ClsMoveApparecchio();
	public ClsMovimentazione curMovimentazione = new ClsMovimentazione();
	public ClsLocaliListItem curLocaliList = new ClsLocaliListItem();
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
	public ClsGiro curGiro = new ClsGiro();
	public ClsGuasto curGuasto = new ClsGuasto();
	public ClsSpostamento curSpostamento = new ClsSpostamento();

	public ClsLocale curLocale = new ClsLocale();
	public ClsApparecchio curApp = new ClsApparecchio();
	public ClsContatore curCont = new ClsContatore();
	public ClsSospeso curSospeso= new ClsSospeso();
	public ClsAcconto curAcconto= new ClsAcconto();
	
	/**
	 * Result collections are public, so callers read them directly after parsing; nothing in this
	 * class clears them.
	 */
	public ColLocaliList localiList = new ColLocaliList();
	public ColMessaggi messaggi = new ColMessaggi();
	
	public ColGateway gateway = new ColGateway();
	public ColSocieta societa = new ColSocieta();
	public ColCausali causali = new ColCausali();
	public ColAgenti agenti = new ColAgenti();
	public ColAssociati associati = new ColAssociati();
	public ColAutomezzi automezzi = new ColAutomezzi();
	public ColConessionari concessionari = new ColConessionari();
	public ColUtenti utenti = new ColUtenti();
	public ColProfiliLocale profili = new ColProfiliLocale();
	public ColGiri giri = new ColGiri();
	public ColGuasti guasti = new ColGuasti();
	public ColSpostamenti spostamenti = new ColSpostamenti();
	
	public ColLocali locali = new ColLocali();
	public ColApparecchi apparecchi = new ColApparecchi();
	public ColMovimentazioni movimentazioni = new ColMovimentazioni();
	public ColMoveApparecchi moveApparecchi = new ColMoveApparecchi();

	
	/**
	 * Section flags stay up from the opening of the section or item tag until the section's
	 * closing tag. While a flag is up, every child tag with a matching name lands in that
	 * section's current object. Two sections open at once that share tag names such as ID, NOME,
	 * TEXT or TIPO would therefore both receive the value.
	 */
	private boolean isMovi = false;
	private boolean isLocale = false;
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
	private boolean isGiro = false;
	private boolean isGuasto = false;
	private boolean isSpostamento = false;

	/**
	 * Flags for the nested parts of a locale. Sub-records reuse generic tags such as TP, IMP, TIPO
	 * and VALORE, so these flags, not the tag names, decide which object gets each value.
	 */
	private boolean isApp = false;
	private boolean isCont = false;
	private boolean isSospeso = false;
	private boolean isAcconto = false;
	/**
	 * While AppSpo is up, endElement skips every other section and fills curMovApp instead. CntSpo
	 * is the counter flag inside that tree, raised only outside an isApp entry.
	 */
	private boolean AppSpo = false;
	private boolean CntSpo = false;
	private boolean isOnere = false;
	private boolean isOnereSpesa = false;
	private boolean isPianoBonifico = false;
	
	/**
	 * Returned by getLicense as it stands after the parse.
	 */
	public String license = "";

	/**
	 * Parses config into this instance, records the outcome in configOK and returns license. A
	 * failed parse is visible only through configOK.
	 */
	public String getLicense(String config)  {
		boolean check = false;
		try {
			// xmlParseFromStrig already catches Exception and returns false, so parse failures
			// show up in check rather than in this catch.
			check = this.xmlParseFromStrig(config);
		} catch (Exception e1) {
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore",e1);
		}
		
		this.configOK=check;
		return license;
	}
	
	/**
	 * Works the same way as getLicense but returns the parse outcome. The parsed data is then read
	 * from the public fields and the statics.
	 */
	public boolean getConfig(String config)  {
		boolean check = false;
		try {
			check = this.xmlParseFromStrig(config);
		} catch (Exception e1) {
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore",e1);
		}
		
		this.configOK=check;
		return check;
	}
	
	// blocca la risoluzione delle entità esterne, se il parser lo consente
	private void disableExternalEntities(XMLReader xmlReader) {
		// Both features share one try, so if the parser rejects the first setFeature the second is
		// never tried. A rejection is swallowed and parsing goes on with the parser's defaults; to
		// have any effect this must run before parse.
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature non supportata dal parser
		}
	}
	
	/**
	 * Parses from an open reader and returns true only if the whole document was handled without
	 * an exception. On failure, items closed before the error stay in the collections.
	 */
	public boolean xmlParse(FileReader config)  {
		
		boolean res = false;
		
		 try 
		 {
			 // A factory that is not namespace-aware passes the raw tag name as qName, and every
			 // comparison in the handlers uses qName.
			 SAXParserFactory factory = SAXParserFactory.newInstance();
			 // Without validation, an unknown or misplaced tag does not stop the parse; the
			 // handlers simply match no name for it.
			 factory.setValidating(false);
		      
			 SAXParser saxParser = factory.newSAXParser();
			 XMLReader xmlReader = saxParser.getXMLReader();
			 disableExternalEntities(xmlReader);
			 
			 // Callbacks write into this object's fields, so state left by an earlier parse on the
			 // same instance is still present.
			 xmlReader.setContentHandler(this);
			 InputSource inputSource = new InputSource(config);

			 // Returns only after every element has gone through startElement, characters and
			 // endElement in document order.
			 xmlReader.parse(inputSource);
			 res = true;
		 } 
		 catch (Exception e) 
		 {
			 // The error goes to standard output and slf4j and is not rethrown, so false is the
			 // caller's only signal.
			 System.out.println("xmlParse() Exception: "+e.getMessage());
			 Logger log = LoggerFactory.getLogger(Introduzione.class);
			 log.error("errore",e);
		 }
		return res;
	  }

	
	/**
	 * Uses the same pipeline as xmlParse, but reads from an in-memory string. A null myxml makes
	 * the StringReader constructor throw inside the try, so the result is false.
	 */
	public boolean xmlParseFromStrig(String myxml)  {
		
		boolean res = false;
		 try {
				 SAXParserFactory factory = SAXParserFactory.newInstance();
				 factory.setValidating(false);
			      
				 SAXParser saxParser = factory.newSAXParser();
				 XMLReader xmlReader = saxParser.getXMLReader();
				 disableExternalEntities(xmlReader);
					
				 xmlReader.setContentHandler(this);
				 StringReader reader = new StringReader(myxml);
				 InputSource inputSource = new InputSource(reader);
				 xmlReader.parse(inputSource);
				 
				 res = true;
		 }
		  catch (Exception e) {
			  Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore",e);
		}  
		  return res;
	}
	
	  /**
	   * Empties the buffer for each opening tag and raises the flags that route later endElement
	   * calls. It never lowers a flag, and raising one that is already up changes nothing.
	   */
	  @Override
	  public void startElement( final String namespaceURI, 
	                            final String localName, 
	                            final String qName, 
	                            final Attributes attrs )
	  {
	    try
	    {
	    	// Emptying the buffer here means only characters after this opening tag are collected
	    	// for it.
	    	if (!qName.equals(""))
	    		text = new String();
	    
		    // From an AM or AMI opening tag until AM closes, endElement bypasses every other
		    // section.
		    if (qName.equals("AM"))
				this.AppSpo = true; 
				if (qName.equals("AMI"))
				this.AppSpo = true;
		    
		    if (qName.equals("MVI"))
				   this.isMovi = true;
				
				// DATA only writes an empty line to standard output here; its value is taken in
				// endElement.
				if (qName.equals("DATA"))
					System.out.println();
				
				if (qName.equals("GW"))
					this.isGateway = true;
				if (qName.equals("GWI"))
					this.isGateway = true;
				
				if (qName.equals("SO"))
					this.isSocieta = true;
				if (qName.equals("SOI"))
					this.isSocieta = true;
				
				if (qName.equals("AG"))
					this.isAgenti = true;
				if (qName.equals("AGI"))
					this.isAgenti = true;
				
				if (qName.equals("AS"))
					this.isAssociati = true;
				if (qName.equals("ASI"))
					this.isAssociati = true;

				if (qName.equals("CR"))
					this.isConcessionari = true;
				if (qName.equals("CRI"))
					this.isConcessionari = true;

				if (qName.equals("AU"))
					this.isAutomezzi = true;
				if (qName.equals("AUI"))
					this.isAutomezzi = true;

				if (qName.equals("US"))
					this.isUtente = true;
				if (qName.equals("USI"))
					this.isUtente = true;
			
				if (qName.equals("CA"))
					this.isCausali = true;
				if (qName.equals("CAI"))
					this.isCausali = true;
				
				if (qName.equals("PR"))
					this.isProfilo = true;
				if (qName.equals("PRI"))
					this.isProfilo = true;
			
				if (qName.equals("GR"))
					this.isGiro = true;
				if (qName.equals("GRI"))
					this.isGiro = true;
				
				
				if (qName.equals("MSG")) {
					this.isMsg = true;
				}
				
				if (qName.equals("MS")) {
					this.isMsg = true;
				}

				// All three names raise isGuasto, but only a closing GUASTI lowers it.
				if (qName.equals("GUASTI"))
					this.isGuasto = true;
				if (qName.equals("GU"))
					this.isGuasto = true;
				if (qName.equals("GUI"))
					this.isGuasto = true;
				
				// All three names raise isSpostamento, but only a closing MOVE lowers it.
				if (qName.equals("MOVE"))
					this.isSpostamento = true;
				if (qName.equals("SP"))
					this.isSpostamento = true;
				if (qName.equals("SPI"))
					this.isSpostamento = true;
				
				if (qName.equals("LOCALI"))
				   this.isLocale = true;
				if (qName.equals("LL"))
					   this.isLocale = true;
				
				if (qName.equals("APP"))
					   this.isApp = true;
				if (qName.equals("A"))
					   this.isApp = true;
				
				// Counters are told apart by context. Inside an isApp entry, CNT and CNTI raise
				// isCont; outside one but under AppSpo, they raise CntSpo; with neither, a counter
				// tag raises nothing.
				if (qName.equals("CNT"))
					if (this.isApp == true)
						this.isCont = true;
				if (qName.equals("CNTI"))
					if (this.isApp == true)
						this.isCont = true;
				
				if (qName.equals("CNT"))
					if (this.isApp == false)
						if (this.AppSpo == true)
							this.CntSpo = true;
						
				
				if (qName.equals("CNTI"))
					if (this.isApp == false)
						if (this.AppSpo == true)
							this.CntSpo = true;

				// SOSPI is the only tag that raises isSospeso, and its own closing tag lowers it
				// again, so each suspended item needs its own SOSPI.
				if (qName.equals("SOSPI"))
					   this.isSospeso = true;
				
				if (qName.equals("ACC"))
					   this.isAcconto = true;
				if (qName.equals("ACCI"))
					   this.isAcconto = true;
				
				if (qName.equals("ONLOC"))
					this.isOnere = true;
				
				// ONSPE counts only inside an apparatus entry; outside one it raises nothing.
				if (qName.equals("ONSPE"))
					if (this.isApp) {
						this.isOnereSpesa = true;
					}
				
				if (qName.equals("PIANBON"))
					this.isPianoBonifico = true;
	    }
	    catch(Exception e){
	      System.out.println(e.getMessage());
	      Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore",e);
	    }
	    
	   	    
	  }
	  
	  /**
	   * Every comparison is a separate if, so one tag name can feed several raised sections in the
	   * same call. Checks run top to bottom, and the first exception ends the call.
	   */
	  @Override
	  public void endElement( final String namespaceURI, 
	                          final String localName, 
	                          final String qName )
	  {
		  // Keeps the string conversions below from receiving null.
		  if (text == null)
			  text = "";
		  
		  try {
			  
			  // While AppSpo is up, only the else branch at the bottom runs, so even a SESSIONCODE
			  // inside an AM tree is not stored.
			  if (this.AppSpo == false) {
			  // Stored in a static as soon as the tag closes, whichever section is open.
			  if (qName.equals("SESSIONCODE"))
				  Costanti.SessionCode = text;
			  
			  if (this.isGateway) {
				  if (qName.equals("KEY"))
					  this.curGateway.Key = text;
				  if (qName.equals("ETI"))
					  this.curGateway.etichetta = text;
				  if (qName.equals("URL"))
					  this.curGateway.url = text;
				  if (qName.equals("SKEY"))
					  this.curGateway.SK = text;
				  // The item tag stores the finished object and starts a new one, so later fields
				  // never overwrite a stored item; the section tag GW only lowers the flag.
				  if (qName.equals("GWI")) {
					  this.gateway.add(curGateway);
					  this.curGateway = new ClsGateway();
				  }
				  
				  if (qName.equals("GW"))
					  this.isGateway = false;
			  }
			  
			  if (this.isSocieta) {
				  if (qName.equals("ID"))
					  this.curSocieta.id = text;
				  if (qName.equals("NOME"))
					  this.curSocieta.nome = text;
				  if (qName.equals("IND"))
					  this.curSocieta.indirizzo = text;
				  if (qName.equals("LOC"))
					  this.curSocieta.localita = text;
				  if (qName.equals("PI"))
					  this.curSocieta.PI = text;
				  if (qName.equals("SOI")) {
					  this.societa.add(this.curSocieta);
					  this.curSocieta = new ClsSocieta();
				  }

				  if (qName.equals("SO"))
					  this.isSocieta = false;
			  }
			  
			  if (this.isAgenti) {
				  if (qName.equals("ID"))
					  this.curAgente.idAgente = text;
				  if (qName.equals("NOME"))
					  this.curAgente.nomeAgente = text;
				  if (qName.equals("TEL"))
					  this.curAgente.telefono = text;
				  if (qName.equals("AGI")) {
					  this.agenti.add(this.curAgente);
					  this.curAgente = new ClsAgente();
				  }

				  if (qName.equals("AG"))
					  this.isAgenti = false;
			  }
			  
			  // MVI both stores the record and lowers the flag, so each movement needs its own MVI
			  // opening tag. IDPAR, IDLOC and PROG are parsed strictly: an empty or decimal value
			  // throws, that field keeps its default, and the next tags are still read.
			  if (this.isMovi)
				   {
				   if (qName.equals("DATA"))
					   this.curMovimentazione.Data = text;
				   if (qName.equals("TEXT"))
					   this.curMovimentazione.Descrizione = text;
				   if (qName.equals("IDPAR"))
					   this.curMovimentazione.IdCausale = Long.parseLong(text);
				   if (qName.equals("IDLOC"))
					   this.curMovimentazione.IdLocale = Long.parseLong(text);
				   if (qName.equals("IMP"))
					   this.curMovimentazione.Importo = utility.getDouble(text);
				   if (qName.equals("PROG"))
					   this.curMovimentazione.Progressivo = Integer.parseInt(text);
				   if (qName.equals("RIF"))
					   this.curMovimentazione.Riferimento = text;
				   if (qName.equals("TP"))
					   this.curMovimentazione.Tipo = text;
				   
				   if (qName.equals("MVI")) 
				   {
					   this.isMovi = false;
					   this.movimentazioni.Add(this.curMovimentazione);
					   
					   this.curMovimentazione = new ClsMovimentazione();
				   }   
				   
				   }
				   
			  if (this.isAssociati) {
				  if (qName.equals("ID"))
					  this.curAssociato.idAssociato = text;
				  if (qName.equals("NOME"))
					  this.curAssociato.nomeAssociato = text;
				  if (qName.equals("TEL"))
					  this.curAssociato.telefono = text;
				  if (qName.equals("ASI")) {
					  this.associati.add(this.curAssociato);
					  this.curAssociato = new ClsAssociato();
				  }

				  if (qName.equals("AS"))
					  this.isAssociati = false;
			  }
			  
			  if (this.isConcessionari) {
				  if (qName.equals("ID"))
					  this.curConc.idConcessionario = text;
				  if (qName.equals("NOME"))
					  this.curConc.nomeConcessionario = text;
				  if (qName.equals("MACRO"))
					  this.curConc.macro = text;
				  if (qName.equals("IND"))
					  this.curConc.indirizzo = text;
				  if (qName.equals("PI"))
					  this.curConc.PI = text;
				  if (qName.equals("CIG"))
					  this.curConc.CIG = text;
				  
				  if (qName.equals("CRI")) {
					  this.concessionari.add(this.curConc);
					  this.curConc = new ClsConcessionario();
				  }

				  if (qName.equals("CR"))
					  this.isConcessionari = false;
			  }
			  
			  if (this.isAutomezzi) {
				  if (qName.equals("ID"))
					  this.curAutomezzo.id = text;
				  if (qName.equals("MOD"))
					  this.curAutomezzo.modello = text;
				  if (qName.equals("TG"))
					  this.curAutomezzo.targa = text;
				  
				  if (qName.equals("AUI")) {
					  this.automezzi.add(this.curAutomezzo);
					  this.curAutomezzo = new ClsAutomezzo();
				  }

				  if (qName.equals("AU"))
					  this.isAutomezzi = false;
			  }
			  
			  if (this.isUtente) {
				  if (qName.equals("ID"))
					  this.curUtente.id = text;
				  if (qName.equals("NOME"))
					  this.curUtente.nome = text;
				  if (qName.equals("CODE"))
					  this.curUtente.Code = text;
				  if (qName.equals("PIN"))
					  this.curUtente.pin = text;
				  // CASSA goes through getDouble, so "150,5" is split into "150" and "5" and gives
				  // 150.5.
				  if (qName.equals("CASSA"))
					  this.curUtente.fondoCassa = this.getDouble(text);
				  if (qName.equals("REMID"))
					  this.curUtente.remoteId = text;
				  if (qName.equals("REMPWD"))
					  this.curUtente.remotePWD = text;
				  if (qName.equals("TIPO"))
					  this.curUtente.tipo = text;
				  if (qName.equals("LIC"))
					  this.curUtente.licenza = text;
				  
				  
				  if (qName.equals("USI")) {
					  this.utenti.add(this.curUtente);
					  this.curUtente = new ClsUtente();
				  }

				  if (qName.equals("US"))
					  this.isUtente = false;
			  }
			  
			  if (this.isCausali) {
				  if (qName.equals("ID"))
					  this.curCausale.idCausale =text;
				  if (qName.equals("TEXT"))
					  this.curCausale.descrizione =text;
				  if (qName.equals("TIPO"))
					  this.curCausale.tipo =text;
				  if (qName.equals("CAI")) {
					  this.causali.add(this.curCausale);
					  this.curCausale = new ClsCausale();
				  }

				  if (qName.equals("CA"))
					  this.isCausali = false;
			  }
			  
			  if (this.isProfilo)
				   {
				   if (qName.equals("ID"))
					   this.curProfilo.id = text;
				   if (qName.equals("TEXT"))
					   this.curProfilo.text = text;
				   if (qName.equals("BO_LIMITE"))
					   this.curProfilo.boLimite = text;
				   if (qName.equals("BO_APPARECCHI"))
					   this.curProfilo.boApparecchi = text;
				   if (qName.equals("BO_MODOPAGAMENTO"))
					   this.curProfilo.boModoPagamento = text;
				   // Only BO_SPESE is compared ignoring case, so bo_spese also matches.
				   if (qName.equalsIgnoreCase("BO_SPESE"))
					   this.curProfilo.boSpese = this.getDouble(text);
				   if (qName.equals("RF_MODO"))
					   this.curProfilo.rsModo = text;
				   if (qName.equals("RF_VALORE"))
					   this.curProfilo.rsValore = this.getDouble(text);
				   if (qName.equals("RH_MODO"))
					   this.curProfilo.rhModo = text;
				   if (qName.equals("RH_VALORE"))
					   this.curProfilo.rhValore = this.getDouble(text);
				   
				   if (qName.equals("PRI")) 
				   {
					   this.profili.add(this.curProfilo);
					   
					   this.curProfilo = new ClsProfiloLocale();
				   }
				   
				   // Costanti.profiliLocale receives the collection by reference, so profiles
				   // added later through this instance appear there as well.
				   if (qName.equals("PR")) {
					   if (this.profili == null)
						   this.profili = new ColProfiliLocale();
					   
					   Costanti.profiliLocale =  this.profili;
					   this.isProfilo = false;
				   }
				   }
			  
			  
			  // ID and ESATTORE are parsed as long, while IDSLOC is kept as text.
			  if (this.isGiro)
			   {
			   if (qName.equals("ID"))
				   this.curGiro.ID = Long.parseLong(text);
			   if (qName.equals("TEXT"))
				   this.curGiro.Text = text;
			   if (qName.equals("GIORNO"))
				   this.curGiro.Giorno = text;
			   if (qName.equals("ESATTORE"))
				   this.curGiro.IdEsattore = Long.parseLong(text);
			   if (qName.equals("IDSLOC"))
				   this.curGiro.IdLocale = text;
			
			   
			   if (qName.equals("GRI")) 
			   {
				   this.giri.Add(this.curGiro);
				   
				   this.curGiro = new ClsGiro();
			   }
			   
			   if (qName.equals("GR"))
				   this.isGiro = false;
			   }
			  
			  // DATA and TEXT are also read by the movement section, and TIPO by the user and
			  // causale sections. A message tag with one of these names therefore also writes to
			  // those sections if they are still open.
			  if (this.isMsg)
				  {
				   if (qName.equals("SENT"))
					   this.curMessaggio.SENT =  Integer.parseInt(text);
			       if (qName.equals("ID"))
			    	   this.curMessaggio.idMessaggio =  Long.parseLong(text);
			       if (qName.equals("DIR"))
			    	   this.curMessaggio.direzione =  text;
			       if (qName.equals("DATA"))
			    	   this.curMessaggio.dataOra =  text;
			       if (qName.equals("AMBITO"))
			    	   this.curMessaggio.ambito =  text;
			       if (qName.equals("GEN"))
			    	   this.curMessaggio.generale =  text;
			       if (qName.equals("TEXT"))
			    	   this.curMessaggio.testo =  text;
			       if (qName.equals("IDLOC"))
			    	   this.curMessaggio.idLocale =  Long.parseLong(text);
			       if (qName.equals("LETTO"))
			    	   this.curMessaggio.letto =  text;
			       if (qName.equals("MIT"))
			    	   this.curMessaggio.mittente =  text;
			       if (qName.equals("TIPO"))
			    	   this.curMessaggio.tipo =  text;
			       
			       // MS stores the message and starts a new one.
			       if (qName.equals("MS")) 
				   {
				   this.messaggi.add(this.curMessaggio);
				   
				   this.curMessaggio = new ClsMessaggio();
				   }
				  }
			  
			  if (this.isGuasto) {
				  if (qName.equals("ID"))
					  this.curGuasto.IdGuasto = Long.parseLong(text);
				  if (qName.equals("IDL"))
					  this.curGuasto.IdLocale = Long.parseLong(text);
				  if (qName.equals("DATAA"))
					  this.curGuasto.DataApertura = text;
				  if (qName.equals("STATOG"))
					  this.curGuasto.StatoGuasto = text;
				  if (qName.equals("STATON"))
					  this.curGuasto.StatoMacchina = text;
				  if (qName.equals("DESCR"))
					  this.curGuasto.Descrizione = text;
				  if (qName.equals("APPID"))
					  this.curGuasto.IdApparecchio = Long.parseLong(text);
				  if (qName.equals("APPTP"))
					  this.curGuasto.TipoApparecchio = text;
				  if (qName.equals("RIF"))
					  this.curGuasto.RifTicket = text;
				  if (qName.equals("LIVU"))
					  this.curGuasto.LivelloUrgenza = text;
				  // A fault is stored only when its ID parsed to a non-zero value. If ID is
				  // missing, 0 or unparseable, the record is dropped; the current object is
				  // renewed either way.
				  if (qName.equals("GUI")) {
					  if  (this.curGuasto != null) {
						  if (this.curGuasto.IdGuasto != 0) {
							  this.guasti.Add(this.curGuasto);
						  }
					  }
					  this.curGuasto = new ClsGuasto();
				  }
				  
				  if (qName.equals("GUASTI")) 
					  this.isGuasto = false;
					  
			  }
			  
			  if (this.isSpostamento) {
				  if (qName.equals("ID"))
					  this.curSpostamento.IdPianificazione = Long.parseLong(text);
				  if (qName.equals("APPID"))
					  this.curSpostamento.IdApparecchio = Long.parseLong(text);
				  // APPTP goes through getInt, so an empty value becomes 0 before the conversion.
				  if (qName.equals("APPTP"))
					  this.curSpostamento.TipoApparecchio = utility.TipoEnumFromInt(this.getInt(text));
				  if (qName.equals("FROMID"))
					  this.curSpostamento.IdProvenienza = Long.parseLong(text);
				  if (qName.equals("FROMTP"))
					  this.curSpostamento.TipoProvenienza = text;
				  if (qName.equals("TOID"))
					  this.curSpostamento.IdDestinazione = Long.parseLong(text);
				  if (qName.equals("TOTP"))
					  this.curSpostamento.TipoDestinazione = text;
				  if (qName.equals("DATAP"))
					  this.curSpostamento.DataMovimento = text;

				  
				  if (qName.equals("SPI")) {
					  this.spostamenti.Add(this.curSpostamento);
					  this.curSpostamento = new ClsSpostamento();
				  }
				  
				  if (qName.equals("MOVE"))
					  this.isSpostamento = false;
			  }
			  
			  
			  // Inside a locale, tags outside an APP section fill the locale. Once isApp is up,
			  // the same names (ID, NOME and others) fill the apparatus instead.
			  if (this.isLocale)
				   {
				   if (this.isApp == false)
					   {
					   // ID, NOME, IND, LOCALIITA and DATAINCPREC are written to both the list row
					   // and the full locale. For ID, a failed parse leaves both unset, since the
					   // first parseLong throws.
					   if (qName.equals("ID"))
					   {
						   this.curLocaliList.IdDb = Long.parseLong(text);
						   this.curLocale.IdDb = Long.parseLong(text);
					   }
					   // NAPPARECCHI goes only to the list row and is parsed strictly as int.
					   if (qName.equals("NAPPARECCHI"))
						   this.curLocaliList.Apparecchi = Integer.parseInt(text);
					   if (qName.equals("NOME"))
					   {
						   this.curLocaliList.Nome = text;
						   this.curLocale.Nome = text;
					   }
					   if (qName.equals("VESE"))
						   this.curLocale.Vese = text;
					   
					   if (qName.equals("RAGSOC"))
						   this.curLocale.Denominazione = text;
					   if (qName.equals("IND"))
					   {
						   this.curLocaliList.Indirizzo = text;
						   this.curLocale.Indirizzo = text;
					   }
					   
					   if (qName.equals("CAP"))
						   this.curLocale.CAP = text;
					   
					   if (qName.equals("LOCALIITA"))
					   {
						   this.curLocaliList.Localita = text;
						   this.curLocale.Localita =text;
					   }
					   
					   if (qName.equals("PROV"))
						   this.curLocale.Provincia = text;
					   
					   if (qName.equals("PI"))
						   this.curLocale.PI = text;
					   
					   if (qName.equals("LOCALITAL"))
						   this.curLocale.LocalitaFiscale = text;
					   
					   if (qName.equals("IBAN"))
						   this.curLocale.IBAN = text;
					   
					   if (qName.equals("ZONA"))
						   this.curLocale.Zona = text;
					   if (qName.equals("BARCODE"))
						   this.curLocale.BarCode = text;
					   
					   if (qName.equals("TEL"))
						   this.curLocale.Telefono = text;
					   
					   if (qName.equals("CELL"))
						   this.curLocale.SMSNumber= text;
					   
					   if (qName.equals("EMAIL"))
						   this.curLocale.Email = text;

					   if (qName.equals("CHIUSURA"))
						   this.curLocale.Chiusura = text;
					   
					   if (qName.equals("DATAINCPREC"))
					   {
						   this.curLocale.DataIncassoPrecedente = text;
						   this.curLocaliList.dataIncassoPrecedente = text;
					   }
					   
					   // The percentages go through getDouble, so "12,5" and "12.5" both give
					   // 12.5.
					   if (qName.equals("PERNETTO"))
						   this.curLocale.PercentualeSulNetto = this.getDouble(text);
					   
					   if (qName.equals("PERCALTRI"))
						   this.curLocale.PercentualeAltri = this.getDouble(text);

					   if (qName.equals("PERCC6"))
						   this.curLocale.PercentualeC6 = this.getDouble(text);
					   
					   if (qName.equals("PERCRETE"))
						   this.curLocale.PercentualeRete = this.getDouble(text);
					   
					   if (qName.equals("PERCHOPPER"))
						   this.curLocale.PercentualeHopper = this.getDouble(text);
					   
					   
					   // An empty IDPROFILO makes parseLong throw, and the locale's IdProfilo
					   // keeps its previous value.
					   if (qName.equals("IDPROFILO"))
						   this.curLocale.IdProfilo = Long.parseLong(text);
					   
					   if (qName.equals("NOTE"))
						   this.curLocale.Note = text;
					   
					   if (qName.equals("LAT"))
						   this.curLocale.Latitudine = text;
					   
					   if (qName.equals("LONG"))
						   this.curLocale.longitudine = text;
					   
					   // With no sub-record flag up, TP, IMP, TIPO and VALORE are not read
					   // anywhere in this locale branch.
					   if (this.isSospeso)
					   {
						   if (qName.equals("TP"))
							   this.curSospeso.Tipo = text;
						 
						   if (qName.equals("IMP"))
							   this.curSospeso.Importo = this.getDouble(text);
						   
						   // SOSPI appends the entry to the locale's Sospesi and lowers the flag
						   // at once.
						   if (qName.equals("SOSPI")) 
						   {
							   this.curLocale.Sospesi.Add(this.curSospeso);
							   curSospeso = new ClsSospeso();
							   this.isSospeso = false;
						   }
					   }
					   
					   if (this.isAcconto)
					   {
						   if (qName.equals("TP"))
							   this.curAcconto.Tipo = text;
						 
						   if (qName.equals("IMP"))
							   this.curAcconto.Importo = this.getDouble(text);
						   
						   // ACCI appends to the locale's Acconti; the flag stays up until ACC
						   // closes, so several entries can follow.
						   if (qName.equals("ACCI")) 
						   {
							   this.curLocale.Acconti.Add(this.curAcconto);
							   curAcconto = new ClsAcconto();   
						   }
						   
						   if (qName.equals("ACC"))
						   {
							   this.isAcconto = false;
						   }
					   }
					   
					   // getInt turns an empty TIPO into 0.
					   if (this.isOnere) {
						   if (qName.equals("TIPO"))
							   curLocale.setTipoOnere(getInt(text));
						   // Rounds half up to two decimals: "12.5" gives 12.50, "12.345" gives
						   // 12.35. A comma decimal fails here, unlike getDouble.
						   if (qName.equals("VALORE"))
							   curLocale.setValoreOnere(new BigDecimal  (text).setScale(2, RoundingMode.HALF_UP));
						   if (qName.equals("ONLOC"))
						   {
							   this.isOnere = false;
						   }  
					   }
					   
					   // IMP and TOT get the same two-decimal half-up rounding, so "100.005" gives
					   // 100.01; FREQ goes through getInt, so empty gives 0. IMP is also read by
					   // any open sospeso or acconto.
					   if (this.isPianoBonifico) {
						   if (qName.equals("IMP"))
							   curLocale.importoPianoBonifico = new BigDecimal  (text).setScale(2, RoundingMode.HALF_UP);
						   if (qName.equals("FREQ"))
							   curLocale.frequenzaPianoBonifico = getInt(text);
						   if (qName.equals("PIANBON"))
						   {
							   this.isPianoBonifico = false;
						   }
						   if (qName.equals("TOT"))
							   curLocale.totalePianoBonifico = new BigDecimal  (text).setScale(2, RoundingMode.HALF_UP);
							   
					   }
					   }
				   else if (isApp)
				   {
				       // This ID belongs to the apparatus; the locale's ID was read before isApp
				       // went up.
				       if (qName.equals("ID"))
				    	   this.curApp.IdDb = Long.parseLong(text);
				       if (qName.equals("NOME"))
				    	   this.curApp.Nome = text;
				       if (qName.equals("CODE"))
				    	   this.curApp.Codice = text;
				       if (qName.equals("IDENT"))
				    	   this.curApp.Identificativo = text;
				       if (qName.equals("NO"))
				    	   this.curApp.NullaOsta = text;
				       if (qName.equals("DTUINC"))
				    	   this.curApp.DataUltimoIncasso = text;
				       if (qName.equals("DTINST"))
				    	   this.curApp.DataInstallazione = text;
				       if (qName.equals("DTLETT"))
				    	   this.curApp.DataLetturaConcessionario = text;
				       // TPINC is parsed strictly, so an empty value throws and keeps the previous
				       // value.
				       if (qName.equals("TPINC"))
				    	   curApp.TipoIncasso = Integer.parseInt(text);
				       if (qName.equals("IDSOC"))
				    	   this.curApp.IdSocieta = Long.parseLong(text);
				       if (qName.equals("IDASS"))
				    	   this.curApp.idAssociato = Long.parseLong(text);
				       if (qName.equals("IDCON"))
				    	   this.curApp.IdConcessionario = Long.parseLong(text);
				       if (qName.equals("PREU"))
				    	   this.curApp.PercTassePreu = this.getDouble(text);
				       if (qName.equals("AAMS"))
				    	   this.curApp.PerTasseAAMS = this.getDouble(text);
				       if (qName.equals("PERDIV"))
				    	   this.curApp.PercDivisione = this.getDouble(text);
				       if (qName.equals("RETEFISSO"))
				    	   this.curApp.ReteImportoFisso = this.getDouble(text);
				       // HId matches only with this exact mixed case.
				       if (qName.equals("HId"))
				    	   this.curApp.HopperId = text;
				       // CHKCH goes through getInt, so an empty value gives 0.
				       if (qName.equals("CHKCH"))
				    	   this.curApp.changeVerificato = this.getInt(text);
				       if (qName.equals("CHKCHDT"))
				    	   this.curApp.dataVerificato = text;
				       if (qName.equals("HSS"))
				    	   this.curApp.HopperSaldoSoc = this.getDouble(text);
				       if (qName.equals("HSL"))
				    	   this.curApp.HopperSaldoLoc = this.getDouble(text);
				       if (qName.equals("HRS"))
				    	   this.curApp.HopperSaldoRefillSoc = this.getDouble(text);
				       if (qName.equals("HRL"))
				    	   this.curApp.HopperSaldoRefillLoc  = this.getDouble(text);
				       
				       // TP, OLD and PZ go to curCont. CNTI appends the counter to this
				       // apparatus's Contatori, and CNT lowers isCont.
				       if (this.isCont)
				       {
				    	   if (qName.equals("TP"))
				    		   this.curCont.Tipo = text;
				       
				    	   if (qName.equals("OLD"))
				    		   this.curCont.cnOld = this.getDouble(text);
				    	   
				    	   if (qName.equals("PZ"))
				    		   this.curCont.Prezzo = this.getDouble(text);
				    	   
				    	   if (qName.equals("CNTI")) 
						   {
							   this.curApp.Contatori.Add(this.curCont);
							   curCont = new ClsContatore();
						   }
				    	   if (qName.equals("CNT")) 
						   {
							   this.isCont = false;
						   }
				    	   
				    	
				       }
				       
				       // TP and IMP also belong to counters, so apparatus acconti are read only
				       // while no counter is open. ACCI here appends to the apparatus's Acconti,
				       // not the locale's.
				       if (this.isAcconto)
				       {
				    	   if (!this.isCont)
				    	   {
				    		   if (qName.equals("TP"))
				    			   this.curAcconto.Tipo = text;
				    			 
				    		   if (qName.equals("IMP"))
				    			   this.curAcconto.Importo = this.getDouble(text);
				    		   
				    		   if (qName.equals("ACCI")) 
				    		   {
				    			   this.curApp.Acconti.Add(this.curAcconto);
				    			   curAcconto = new ClsAcconto();   
				    		   }
				    		   
				    		   if (qName.equals("ACC"))
				    		   {
				    			   this.isAcconto = false;
				    		   }
				    	   }
				       }
				       
				       // Adds the app to the current locale's apparecchi and starts a new one.
				       if (qName.equals("A")) 
					   {
						   this.apparecchi.Add(this.curApp);
						   curApp = new ClsApparecchio();
					   }
				       
				       // Gives the accumulated collection to the current locale, then starts a
				       // fresh one so the next locale's apparatus stay separate. The order
				       // matters: replacing the collection first would leave the locale with an
				       // empty one.
				       if (qName.equals("APP")) 
					   {
				    	   this.isApp = false;
				    	   this.curLocale.Apparecchi = this.apparecchi;
				    	   this.apparecchi = new ColApparecchi();
					   }
				       
				       // Same two-decimal rule as the locale's oneri: values are rounded half
				       // up.
				       if (this.isOnereSpesa) {
						   if (qName.equals("TIPO"))
							   curApp.setTipoSpesa(getInt(text));
						   if (qName.equals("VALORE"))
							   curApp.setValoreSpesa(new BigDecimal  (text).setScale(2, RoundingMode.HALF_UP));
						   if (qName.equals("ONSPE"))
						   {
							   this.isOnereSpesa = false;
						   }  
					   }
				       
				   }
				  
				   // LL closes a locale: the list row gets Utilizzato 0 and a fixed TipoUtilizzo,
				   // then both the row and the full locale are stored and renewed. This check runs
				   // even while isApp is up.
				   if (qName.equals("LL")) 
				   {
					   this.curLocaliList.Utilizzato = 0;
					   this.curLocaliList.TipoUtilizzo = "DA decidere";
					   this.localiList.Add(this.curLocaliList);
					   this.curLocaliList = new ClsLocaliListItem();
					   
					   locali.Add(this.curLocale);
					   this.curLocale = new ClsLocale();
				   }
				   
				   if (qName.equals("LOCALI"))
					   this.isLocale = false;
				   }			  
			  }
			  else {
				  // Moved-apparatus tree: fields go to curMovApp. COMMA, TP, PERCNETTO and
				  // RETETIPO are parsed as int and then passed through methods called on curApp.
				  if (qName.equals("ID"))
					  this.curMovApp.idDb = Long.parseLong(text);
				  if (qName.equals("NOME"))
					  this.curMovApp.Nome = text;
				  if (qName.equals("CODE"))
					  this.curMovApp.Codice = text;
				  if (qName.equals("CAT"))
					  this.curMovApp.Categoria = text;
				  if (qName.equals("IDENT"))
					  this.curMovApp.Identificativo = text;
				  if (qName.equals("NO"))
					  this.curMovApp.NullaOsta = text;
				  if (qName.equals("COMMA"))
					  this.curMovApp.Comma = this.curApp.CommaFromFile(Integer.parseInt(text));
				  // Counters in this tree also carry TP, so the apparatus type is read only while
				  // CntSpo is down.
				  if (qName.equals("TP"))
					  if (this.CntSpo == false)
						  this.curMovApp.Tipo = this.curApp.TipoFromFile(Integer.parseInt(text));
				  if (qName.equals("TPINC"))
					  curMovApp.TipoIncasso = Integer.parseInt(text);
				  if (qName.equals("IDSOC"))
					  this.curMovApp.IdSocieta = Long.parseLong(text);
				  if (qName.equals("IDASS"))
					  this.curMovApp.IdAssociato = Long.parseLong(text);
				  if (qName.equals("IDCON"))
					  this.curMovApp.IdConcessionario = Long.parseLong(text);
				  if (qName.equals("PERCNETTO"))
					  this.curMovApp.PercLocaleSuNetto = this.curApp.PercNettoFromFile(Integer.parseInt(text));
				  if (qName.equals("PREU"))
					  this.curMovApp.PercTassePreu = utility.getDouble(text);
				  if (qName.equals("AAMS"))
					  this.curMovApp.AAMS = utility.getDouble(text);
				  if (qName.equals("PERDIV"))
					  this.curMovApp.PercDivisione = utility.getDouble(text);
				  if (qName.equals("PERRETE"))
					  this.curMovApp.PercRete = utility.getDouble(text);
				  if (qName.equals("RETEFISSO"))
					  this.curMovApp.ReteImportoFisso = utility.getDouble(text);
				  if (qName.equals("RETETIPO"))
					  this.curMovApp.ReteTipo =  this.curApp.ReteFromFile(Integer.parseInt(text));
				 // INIZIO CONTATORI
				  if (this.CntSpo)
				       {
				    	   // This mirrors the locale branch's counter handling, but values go
				    	   // through utility.getDouble and CNTI appends to curMovApp.Contatori.
				    	   if (qName.equals("TP"))
				    		   this.curCont.Tipo = text;
				       
				    	   if (qName.equals("OLD"))
				    		   this.curCont.cnOld = utility.getDouble(text);
				    	   
				    	   if (qName.equals("PZ"))
				    		   this.curCont.Prezzo = utility.getDouble(text);
				    	   
				    	   if (qName.equals("CNTI")) 
						   {
							   this.curMovApp.Contatori.Add(this.curCont);
							   curCont = new ClsContatore();
						   }
				    	   if (qName.equals("CNT")) 
						   {
							   this.CntSpo = false;
						   }
				    	   
				    	
				       }
				  // FINE CONTATORI
				  if (qName.equals("AMI")) 
				  {
					  // AMI stores the moved apparatus and renews it. AM, just below, lowers
					  // AppSpo and hands control back to the other sections.
					  this.moveApparecchi.Add(this.curMovApp);
					  curMovApp = new ClsMoveApparecchio();
				  }
				  
				  if (qName.equals("AM"))
					  this.AppSpo = false;
			  }
		  }
			  catch (Exception e)
			  {
				  // Logs the exception with the tag name and buffer text, then returns normally so
				  // SAX keeps parsing. Statements after the one that threw are skipped, and the
				  // failed field keeps its previous value.
				  Logger log = LoggerFactory.getLogger(Introduzione.class);
					log.error("errore",e);
				  Log.e("ATTENZIONE", qName);
				  Log.e("ATTENZIONE", text);
			  }
	  }
	  
	  /**
	   * SAX may split one element's text over several calls, so chunks are concatenated.
	   * Whitespace is kept as received and values are not trimmed, so text " 5" for ID makes
	   * Long.parseLong throw.
	   */
	  @Override
	  public void characters( final char[] ch, 
	                          final int start, 
	                          final int length )
	  {
		  if (text != null)
		  {
			  String local = new String(ch, start, length);
			  text = text + local;
		  }
	  }
	  
	  /**
	   * Set by getLicense and getConfig from the parse outcome; it stays false until one of them
	   * runs.
	   */
	  private boolean configOK = false;
	  
	  private boolean isConfigOK() {
		  return this.configOK;
	  }
	  
	  public String getPort() {
		  return this.port;
	  }
	  
	  public String getHost() {
		  return this.host;
	  }
	  
	  // trasforma il file xml in una stringa
	  public String xmlToString(File xml) throws IOException 
	  {
		  // FileReader uses the platform default charset and throws before the try if the file
		  // cannot be opened. readLine drops line terminators, so "<A>\n<B>" becomes "<A><B>"; the
		  // finally closes the reader even when a read fails.
		  BufferedReader br = new BufferedReader(new FileReader(xml));
		  StringBuilder sb = new StringBuilder();
		  String line;
		  
		  try {
		  while( ( line = br.readLine() ) != null) 
		  {
		    sb.append( line );
		  }
		  } finally {
		    br.close();
		  }
		  String ret = sb.toString();
		  return ret;
		}
	  
	  /**
	   * Accepts a comma or dot decimal. With a comma, only the first two pieces are joined:
	   * "1,2,3" gives 1.2, "10," gives "10." and so 10.0, and ",5" gives 0.5. A null argument
	   * throws NullPointerException, and an empty or non-numeric one throws NumberFormatException;
	   * endElement catches both.
	   */
	  public double getDouble(String number)
	  {
		  double ret;
		  
		  // se il numero è "10,00"
			// 1. controllo se c'è la virgola
			if (number.contains(","))
			{
				// 2. se c'è devo dividere la stringa
				String[] special = number.split(",", -1);
				
				// 3. creo il numero
				
				ret = Double.parseDouble(special[0]+ "." + special[1]);
				
				
			}
			else
				ret = Double.parseDouble(number);

			return ret;
	  }
	  
		/**
		 * Null or empty gives 0; anything else is parsed strictly, so "3.0" or " 3" throws
		 * NumberFormatException.
		 */
		private int getInt(String number)
		  {
			if ((number == null) || (number.equals("")))
					return 0;
			
			return Integer.parseInt(number);
		  }
		
		
		/**
		 * Returns true for any path, null included, without opening the file.
		 */
		boolean ASOdividiFile(String filePath) {
	        
	        return true;
	    }
}
