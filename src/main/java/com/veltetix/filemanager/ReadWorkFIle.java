/*
 * Loads the work file at Costanti.workFilePath into memory. ReadFile parses it with DOM, stores a
 * few header values in static Costanti fields, and turns each record element into a data object
 * added to one of the public static collections on this class. Record kinds are read in a fixed
 * order (MVI, ATI, MAI, LSI, QRI, GUI, SPI, then L), each by scanning the whole document for its
 * tag. Each L element becomes a ClsLocale with its nested stability entries, sospesi, acconti,
 * sconti, charges, bank plan and A devices, and each device has its own acconti, change and
 * counter lists. Instance fields are scratch objects and per-locale collections, replaced after
 * each record is handed off, while small helpers turn missing nodes into empty strings or zero and
 * map integer codes to enum values.
 */
package com.veltetix.filemanager;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ClsRicambio;
import com.veltetix.data.apparecchi.ColAcconti;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColChange;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.apparecchi.ColRicambi;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.data.ClsLettura;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsQrCode;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.data.ColAttivita;
import com.veltetix.data.data.ColLetture;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColQrCodes;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ClsLeggeStabilita;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColSconti;
import com.veltetix.data.locali.ColSospesi;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds scratch state for one ReadFile pass; a new instance starts with empty per-locale
 * collections and one blank device, both created by the constructor.
 */
public class ReadWorkFIle {

	/**
	 * The cur* fields hold the record being built at the moment. Each loop assigns a fresh object
	 * before filling it, so no value carries over from the previous record; curApp is the
	 * exception, since it is replaced only after it has been added.
	 */
	private ClsAcconto curAcconto;
	private ClsChange curChange;
	private ClsApparecchio curApp;
	/**
	 * Per-locale (sospesi, acconti) and per-device (contatori) buffers. ReadFile points each at a
	 * new collection before filling it for the next locale or device, so a finished ClsLocale or
	 * ClsApparecchio keeps its own instance.
	 */
	private ColSospesi sospesi;
	private ColAcconti acconti;
	private ColContatori contatori;
	private ClsGuasto curGuasto;
	private ClsMovimentazione curMovi;
	private ClsRicambio curRicambio;
	private ClsLocale curLocale;
	private ClsAttivita curAttivita;
	private ClsLettura curLettura;
	private ClsQrCode curQr;
	private ClsSconto curSconto;
	private ClsContatore curContatore;
	private ClsSpostamento curSpostamento;
	/**
	 * Change list for the device being read; it is handed to curApp.Change and then replaced at
	 * the end of each device.
	 */
	private ColChange Change;
    /**
     * Public static output collections, reached elsewhere through the class name. ReadFile calls
     * only Add on Movimentazioni, Locali, Ricambi, Letture, QrCode, Guasti, Spostamenti and
     * Attivita and never replaces or empties them, so they are shared by every instance and every
     * call.
     */
    public static ColMovimentazioni Movimentazioni = new ColMovimentazioni();
    public static ColLocali Locali = new ColLocali();
    public static ColRicambi Ricambi = new ColRicambi();
    public static ColLetture Letture = new ColLetture();
    public static ColQrCodes QrCode = new ColQrCodes();
    public static ColGuasti Guasti = new ColGuasti();
	/**
	 * Devices of the locale being read; assigned to curLocale.Apparecchi and then replaced, so
	 * each locale gets its own list.
	 */
	private ColApparecchi apparecchi;
    public static ColSpostamenti Spostamenti = new ColSpostamenti();
    /**
     * Unlike the other static collections, sconti acts as a per-locale buffer: ReadFile fills it
     * from one locale's SCOI elements, hands it to curLocale.Sconti and then points this field at
     * a new empty ColSconti.
     */
    public static ColSconti sconti = new ColSconti();
    public static ColAttivita Attivita = new ColAttivita();




	/**
	 * Only the collections and the device used by the locale part of ReadFile are created here;
	 * the other scratch fields stay null until a loop assigns them, and each loop does so before
	 * first use.
	 */
	public ReadWorkFIle() {
		sospesi = new ColSospesi();
		acconti = new ColAcconti();
		contatori = new ColContatori();

		curApp = new ClsApparecchio();
		Change = new ColChange();
		apparecchi = new ColApparecchi();


	}

    /**
     * Returns true when the whole file has been read, and false when configuring the parser,
     * reading the file or parsing the XML fails. All three of those failures happen before the
     * first record is added, so a false result leaves the collections and Costanti.AuthCode
     * untouched. Unchecked exceptions thrown while reading values, such as NumberFormatException
     * or NullPointerException, are not caught and leave the records added up to that point in
     * place.
     */
    public boolean ReadFile(){
    	try {
    		// Both progress messages and the error messages go to the logger of the Introduzione
    		// class, not one for this class.
    		org.slf4j.LoggerFactory.getLogger(Introduzione.class).info("Inizio Caricamento WorkFile");
    		// The path comes from the static Costanti.workFilePath, so it must be set before
    		// ReadFile is called.
    		File file = new File(Costanti.workFilePath);
        	DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        	dbFactory.setNamespaceAware(true);
        	// external entities are not resolved
        	dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        	// parse loads the whole file into one DOM tree; every later lookup runs over this
        	// in-memory tree.
        	Document doc = dBuilder.parse(file);
        	// Merges adjacent text nodes throughout the tree before any value is read.
        	doc.getDocumentElement().normalize();

        	// When the file has no AUTH element, a fixed default string is stored instead, so
        	// Costanti.AuthCode is set on every run that gets past parsing.
        	if(doc.getElementsByTagName("AUTH").item(0) != null){
        		Costanti.AuthCode = doc.getElementsByTagName("AUTH").item(0).getTextContent();
        	} else{
        		Costanti.AuthCode = "I:1|M:1|G:1|A:1|S:1|C:1|";
        	}

        	// Takes the first ST element in document order, wherever it is nested; GetStringXml
        	// gives an empty string when there is none. LSI records also carry ST children, so the
        	// order of elements in the file decides which one is read here.
        	Costanti.ST = GetStringXml(doc.getElementsByTagName("ST").item(0));
        	// CURESATTORE and CURMEZZO are required: if either is missing, item(0) is null and
        	// getTextContent throws a NullPointerException that ReadFile does not catch. The two
        	// values are joined with a pipe, so CURESATTORE 12 and CURMEZZO 7 give EsaAut "12|7".
        	Costanti.EsaAut = doc.getElementsByTagName("CURESATTORE").item(0).getTextContent();
        	Costanti.EsaAut = Costanti.EsaAut + "|" + doc.getElementsByTagName("CURMEZZO").item(0).getTextContent();

         	// Every record section follows the same pattern. It fetches all elements of one tag
         	// from the whole document and builds a new object per element. It fills that object
         	// through the Get*Xml helpers, so a missing child gives an empty string or zero, and
         	// adds it to the matching static collection.
         	NodeList nodesMovimentazione = doc.getElementsByTagName("MVI");



		    for (int i = 0; i < nodesMovimentazione.getLength(); i++) {
				Node node = nodesMovimentazione.item(i);

				// getElementsByTagName returns only elements, so this check holds for each item
				// and the cast below is valid.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
							   curMovi = new ClsMovimentazione();
							   curMovi.Data = GetStringXml(eElement.getElementsByTagName("DATA")
								.item(0));
							   curMovi.Descrizione= GetStringXml(eElement.getElementsByTagName("TEXT")
								.item(0));
						       // Like every long read through GetLongXml, an empty or missing
						       // IDPAR yields 0, while non-numeric text throws
						       // NumberFormatException.
						       curMovi.IdCausale = GetLongXml(eElement.getElementsByTagName("IDPAR")
								.item(0));
						       curMovi.IdLocale = GetLongXml(eElement.getElementsByTagName("IDLOC")
								.item(0));
						      	curMovi.Importo = GetDoubleXml(eElement.getElementsByTagName("IMP")
							    .item(0));
						       // The (int) cast keeps only the low 32 bits of the parsed long, so
						       // a PROG above Integer.MAX_VALUE would wrap to a different number.
						       curMovi.Progressivo = (int)GetLongXml(eElement.getElementsByTagName("PROG")
								.item(0));
								curMovi.Riferimento =GetStringXml(eElement.getElementsByTagName("RIF")
								.item(0));
								// DEL is passed on as text, empty when the element is missing, and
								// converted by ClsMovimentazione.BoolFromInt.
								curMovi.bDeleted = curMovi.BoolFromInt(GetStringXml(eElement.getElementsByTagName("DEL")
								.item(0)));
								curMovi.Tipo= GetStringXml(eElement.getElementsByTagName("TP")
								.item(0));
						        curMovi.SENT =  (int)GetLongXml(eElement.getElementsByTagName("SENT")
						        .item(0));

						        Movimentazioni.Add(curMovi);

						}


					}



		    // ATI activity records use the same DATA, TEXT, IDPAR, IDLOC and PROG tags as MVI,
		    // plus the device id and type; TIMES is kept as text.
		    NodeList nodesAttivita = doc.getElementsByTagName("ATI");

		    for (int i = 0; i < nodesAttivita.getLength(); i++) {
				Node node = nodesAttivita.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;


					    curAttivita = new ClsAttivita();
						curAttivita.IdApparecchio = GetLongXml(eElement.getElementsByTagName("APPID")
								.item(0));
						curAttivita.TipoApparecchio = GetStringXml(eElement.getElementsByTagName("APPTP")
								.item(0));
						curAttivita.Data = GetStringXml(eElement.getElementsByTagName("DATA")
								.item(0));
						curAttivita.Descrizione = GetStringXml(eElement.getElementsByTagName("TEXT")
								.item(0));
						curAttivita.IdCausale = GetLongXml(eElement.getElementsByTagName("IDPAR")
								.item(0));
						curAttivita.IdLocale = GetLongXml(eElement.getElementsByTagName("IDLOC")
								.item(0));
						curAttivita.Progressivo = (int)GetLongXml(eElement.getElementsByTagName("PROG")
						.item(0));
						curAttivita.TempoImpiegato = GetStringXml(eElement.getElementsByTagName("TIMES")
								.item(0));
						curAttivita.SENT = (int)GetLongXml(eElement.getElementsByTagName("SENT")
								.item(0));
						Attivita.Add(curAttivita);

					}

		    }



		    // MAI elements become ClsRicambio moves; Q is read as a double, while the source,
		    // destination and part codes and the move type stay text.
		    NodeList nodesRicambi = doc.getElementsByTagName("MAI");

		    for (int i = 0; i < nodesRicambi.getLength(); i++) {
				Node node = nodesRicambi.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;



						curRicambio = new ClsRicambio();
						curRicambio.CodiceDestinazione = GetStringXml(eElement.getElementsByTagName("CODED")
								.item(0));
						curRicambio.CodiceProvenienza = GetStringXml(eElement.getElementsByTagName("CODEP")
								.item(0));
						curRicambio.CodiceRicambio = GetStringXml(eElement.getElementsByTagName("CODER")
								.item(0));
						curRicambio.DataOra = GetStringXml(eElement.getElementsByTagName("DATA")
								.item(0));
						curRicambio.Quantita = GetDoubleXml(eElement.getElementsByTagName("Q")
								.item(0));
						curRicambio.TipoMovimento = GetStringXml(eElement.getElementsByTagName("TPMV")
								.item(0));
						Ricambi.Add(curRicambio);


					}

		    }


		    // LSI readings keep the scanned string from their own ST child, since the lookup here
		    // is limited to the LSI element.
		    NodeList nodesLetture = doc.getElementsByTagName("LSI");

		    for (int i = 0; i < nodesLetture.getLength(); i++) {
				Node node = nodesLetture.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;


						curLettura = new ClsLettura();
						// TP is optional. When it is absent, Tipo keeps whatever value a new
						// ClsLettura starts with, instead of being set to the empty string
						// GetStringXml would return.
						if(eElement.getElementsByTagName("TP").item(0) != null){
							curLettura.Tipo = GetStringXml(eElement.getElementsByTagName("TP").item(0));
						}
						curLettura.DataLettura = GetStringXml(eElement.getElementsByTagName("DATA")
								.item(0));
						curLettura.StringaLetta = GetStringXml(eElement.getElementsByTagName("ST")
								.item(0));
						Letture.Add(curLettura);
						curLettura = new ClsLettura();



					}

		    }

		    NodeList nodesQr = doc.getElementsByTagName("QRI");


		    for (int i = 0; i < nodesQr.getLength(); i++) {
				Node node = nodesQr.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;


						curQr = new ClsQrCode();
						curQr.Identificativo = GetStringXml(eElement.getElementsByTagName("CODE")
								.item(0));
						curQr.Data = GetStringXml(eElement.getElementsByTagName("DATA")
								.item(0));
						curQr.Tipo = GetStringXml(eElement.getElementsByTagName("TP")
								.item(0));
						curQr.Info = GetStringXml(eElement.getElementsByTagName("INFO")
								.item(0));
						// The counters are parsed from INFO as at save time; a record that did not
						// parse then was saved all the same and keeps its strings only.
						try { curQr.ReadFromString(curQr.Info); } catch (Exception e) { e.printStackTrace(); }
						QrCode.Add(curQr);
					}


		    }

		// GUI elements become ClsGuasto faults. The ids (ID, IDL, APPID, IDTEC) and PROG are read
		// as longs, and every date, state, time and note is kept as text.
		NodeList nodesGuasti = doc.getElementsByTagName("GUI");

		    for (int i = 0; i < nodesGuasti.getLength(); i++) {
				Node node = nodesGuasti.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
							   curGuasto = new ClsGuasto();
							   curGuasto.IdGuasto = GetLongXml(eElement.getElementsByTagName("ID").item(0));
							   curGuasto.IdLocale = GetLongXml(eElement.getElementsByTagName("IDL").item(0));
							   curGuasto.DataChiusura = GetStringXml(eElement.getElementsByTagName("DATAC").item(0));
							   curGuasto.DataApertura = GetStringXml(eElement.getElementsByTagName("DATAA").item(0));
							   curGuasto.StatoGuasto = GetStringXml(eElement.getElementsByTagName("STATOG").item(0));
							   curGuasto.StatoMacchina = GetStringXml(eElement.getElementsByTagName("STATON").item(0));
							   curGuasto.Descrizione = GetStringXml(eElement.getElementsByTagName("DESCR").item(0));
							   curGuasto.Progressivo = GetLongXml(eElement.getElementsByTagName("PROG").item(0));
							   curGuasto.IdApparecchio = GetLongXml(eElement.getElementsByTagName("APPID").item(0));
							   curGuasto.TipoApparecchio = GetStringXml(eElement.getElementsByTagName("APPTP").item(0));
							   curGuasto.RifTicket = GetStringXml(eElement.getElementsByTagName("RIF").item(0));
							   curGuasto.LivelloUrgenza = GetStringXml(eElement.getElementsByTagName("LIVU").item(0));
							   curGuasto.Progressivo = GetLongXml(eElement.getElementsByTagName("PROG").item(0));
							   curGuasto.SegnalatoDa = GetStringXml(eElement.getElementsByTagName("PARGUASTO").item(0));
							   curGuasto.idTecnico = GetLongXml(eElement.getElementsByTagName("IDTEC").item(0));
							   curGuasto.causaleLav = GetStringXml(eElement.getElementsByTagName("PARINT").item(0));
							   curGuasto.DataLavorazione = GetStringXml(eElement.getElementsByTagName("DATAL").item(0));
							   curGuasto.oraInizioIntervento = GetStringXml(eElement.getElementsByTagName("ORADA").item(0));
							   curGuasto.oraFineIntervento = GetStringXml(eElement.getElementsByTagName("ORAA").item(0));
							   curGuasto.NoteIntervento = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));
							   curGuasto.nomeApparecchio = GetStringXml(eElement.getElementsByTagName("NOME").item(0));

  							   Guasti.Add(curGuasto);

						}

		    }


		    //Spostamenti
		      NodeList nodesSpostamenti = doc.getElementsByTagName("SPI");

		      // SPI elements describe device moves between a source and a destination; besides the
		      // scalar fields, each carries CNTI counters that are split below into hopper and
		      // ordinary lists.
		      for (int i = 0; i < nodesSpostamenti.getLength(); i++) {
			  Node node = nodesSpostamenti.item(i);

			  if (node.getNodeType() == Node.ELEMENT_NODE) {
				 Element eElement = (Element) node;

						   curSpostamento = new ClsSpostamento();
						   curSpostamento.IdPianificazione = GetLongXml(eElement.getElementsByTagName("ID").item(0));
						   curSpostamento.IdApparecchio = GetLongXml(eElement.getElementsByTagName("APPID").item(0));
						   curSpostamento.Note = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));

						   // APPTP holds an integer code mapped through utility.TipoEnumFromInt,
						   // the same mapping used for a device's TP further down.
						   int appptp = (int)GetLongXml(eElement.getElementsByTagName("APPTP").item(0));

						   curSpostamento.TipoApparecchio = utility.TipoEnumFromInt(appptp);
						   curSpostamento.IdProvenienza = GetLongXml(eElement.getElementsByTagName("FROMID").item(0));
						   curSpostamento.TipoProvenienza = GetStringXml(eElement.getElementsByTagName("FROMTP").item(0));
						   curSpostamento.IdDestinazione = GetLongXml(eElement.getElementsByTagName("TOID").item(0));
						   curSpostamento.TipoDestinazione = GetStringXml(eElement.getElementsByTagName("TOTP").item(0));
						   curSpostamento.apparecchioNome = GetStringXml(eElement.getElementsByTagName("APPNOME").item(0));
						   curSpostamento.tipoIncasso = (int)GetLongXml(eElement.getElementsByTagName("TPINC").item(0));
						   curSpostamento.idConcessionario = GetLongXml(eElement.getElementsByTagName("IDCON").item(0));
						   curSpostamento.DataMovimento= GetStringXml(eElement.getElementsByTagName("DATAM").item(0));
						   curSpostamento.DataPianificazione= GetStringXml(eElement.getElementsByTagName("DATAP").item(0));

						   // PERCNETTO goes through getPerSulNetto, so a missing value, read as 0,
						   // ends up as nolNO.
						   int percNetto = (int) GetLongXml(eElement.getElementsByTagName("PERCNETTO").item(0));
						   curSpostamento.percLocaleSuNetto  = getPerSulNetto(percNetto);

						   curSpostamento.percTassePreu = GetDoubleXml(eElement.getElementsByTagName("PREU").item(0));
						   curSpostamento.percTasseAAMS = GetDoubleXml(eElement.getElementsByTagName("AAMS").item(0));
						   curSpostamento.percDivisione= GetDoubleXml(eElement.getElementsByTagName("PERDIV").item(0));
						   curSpostamento.percRete= GetDoubleXml(eElement.getElementsByTagName("PERRETE").item(0));
						   curSpostamento.reteImportoFisso = GetDoubleXml(eElement.getElementsByTagName("RETEFISSO").item(0));
						   // RETETIP goes through getTipoRete: 1 selects the per-day type and any
						   // other value the percentage type. Device records instead read RETETIPO
						   // and map it with utility.TipoReteFromInt.
						   int reteTipo = (int) GetLongXml(eElement.getElementsByTagName("RETETIP").item(0));
						   curSpostamento.reteTipo = getTipoRete(reteTipo);
						   curSpostamento.hopperId = GetLongXml(eElement.getElementsByTagName("HID").item(0));
						   curSpostamento.durata = GetLongXml(eElement.getElementsByTagName("DURATA").item(0));
						   eElement.getElementsByTagName("SENT").item(0);

						   curSpostamento.DataPianificazione = GetStringXml(eElement.getElementsByTagName("DATAP").item(0));
						   // CNTI is searched among all descendants of this SPI element, so
						   // counters nested at any depth belong to this move.
						   NodeList nodesContatoriSpo = eElement.getElementsByTagName("CNTI");


						   for (int a = 0; a < nodesContatoriSpo.getLength(); a++) {

							   Node nodeContatoreSpo = nodesContatoriSpo.item(a);

						            if (nodeContatoreSpo.getNodeType() == Node.ELEMENT_NODE) {

						                Element eElementContatore = (Element) nodeContatoreSpo;
						                curContatore = new ClsContatore();
						                // A counter whose TP text is empty is skipped entirely. If
						                // TP is missing altogether, item(0) is null and
						                // getTextContent throws a NullPointerException.
						                if (!eElementContatore.getElementsByTagName("TP").item(0).getTextContent().equals("")){
						                // Only the first character of TP picks the list. TP "H1"
						                // goes to ContatoriHopper, while "E1" or any other value
						                // not starting with H goes to Contatori. The comparison
						                // ignores case, so "h1" also counts as hopper.
						                String tpDirection = GetStringXml(eElementContatore.getElementsByTagName("TP").item(0)).substring(0, 1);

						                curContatore.Tipo = GetStringXml(eElementContatore.getElementsByTagName("TP").item(0));
						                curContatore.cnOld = GetDoubleXml(eElementContatore.getElementsByTagName("OLD").item(0));
						                curContatore.cnNew = GetDoubleXml(eElementContatore.getElementsByTagName("NEW").item(0));
						                curContatore.Prezzo = GetDoubleXml(eElementContatore.getElementsByTagName("PZ").item(0));
						                if (tpDirection.equalsIgnoreCase("H")) {
											curSpostamento.ContatoriHopper.Add(curContatore);
										} else {
											curSpostamento.Contatori.Add(curContatore);
										}

						             }

						            }

					  		}




							// The move is added only after its counters are attached.
							Spostamenti.Add(curSpostamento);




				  		}
		    }


		    // L elements are locales. getElementsByTagName searches every descendant, so a
		    // locale-level tag such as ID, NOME or NOTE takes the first match in document order.
		    // That match is a device's or an LS entry's value if one of those comes before the
		    // locale's own tag or the locale lacks it.
		    NodeList nodesLocali = doc.getElementsByTagName("L");

		    for (int i = 0; i < nodesLocali.getLength(); i++) {
				Node node = nodesLocali.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) node;
							   curLocale = new ClsLocale();

							   curLocale.IdDb = GetLongXml(eElement.getElementsByTagName("ID").item(0));
							   // PRINTED, INCTUTTO7 and BLON are integer flags, each narrowed from
							   // the parsed long by a cast.
							   curLocale.printed = (int) GetLongXml(eElement.getElementsByTagName("PRINTED").item(0));
							   curLocale.progressivoScontrino = GetLongXml(eElement.getElementsByTagName("PROGRSTAMPA").item(0));
							   curLocale.Nome = GetStringXml(eElement.getElementsByTagName("NOME").item(0));
							   curLocale.Vese = GetStringXml(eElement.getElementsByTagName("VESE").item(0));
							   curLocale.Denominazione = GetStringXml(eElement.getElementsByTagName("RAGSOC").item(0));
							   curLocale.Indirizzo = GetStringXml(eElement.getElementsByTagName("IND").item(0));
							   curLocale.CAP = GetStringXml(eElement.getElementsByTagName("CAP").item(0));
							   curLocale.Provincia = GetStringXml(eElement.getElementsByTagName("PROV").item(0));
							   curLocale.PI = GetStringXml(eElement.getElementsByTagName("PIVA").item(0));
							   curLocale.IdSocieta = GetLongXml(eElement.getElementsByTagName("IDSOC").item(0));
							   curLocale.IndirizzoFiscale = GetStringXml(eElement.getElementsByTagName("INDL").item(0));
							   curLocale.LocalitaFiscale = GetStringXml(eElement.getElementsByTagName("LOCALITAL").item(0));
							   curLocale.Localita = GetStringXml(eElement.getElementsByTagName("LOCALIITA").item(0));
							   curLocale.IBAN = GetStringXml(eElement.getElementsByTagName("IBAN").item(0));
							   curLocale.Zona = GetStringXml(eElement.getElementsByTagName("ZONA").item(0));
							   curLocale.BarCode = GetStringXml(eElement.getElementsByTagName("BARCODE").item(0));
							   curLocale.Telefono = GetStringXml(eElement.getElementsByTagName("TEL").item(0));
							   curLocale.SMSNumber = GetStringXml(eElement.getElementsByTagName("CELL").item(0));
							   curLocale.Email = GetStringXml(eElement.getElementsByTagName("EMAIL").item(0));
							   curLocale.Chiusura = GetStringXml(eElement.getElementsByTagName("CHIUSURA").item(0));
							   curLocale.DataIncasso = GetStringXml(eElement.getElementsByTagName("DATAINC").item(0));
							   curLocale.DataIncassoPrecedente = GetStringXml(eElement.getElementsByTagName("DATAINCPREC").item(0));
							   curLocale.bIncassaTuttoComma7 = (int) GetLongXml(eElement.getElementsByTagName("INCTUTTO7").item(0));
							   curLocale.PercentualeSulNetto = GetDoubleXml(eElement.getElementsByTagName("PERNETTO").item(0));
							   // PRELEVATUTTO is converted by ClsLocale.BoolFromString, while the
							   // neighbouring flags are kept as ints.
							   curLocale.bPrelevaTutto = curLocale.BoolFromString(GetStringXml(eElement.getElementsByTagName("PRELEVATUTTO").item(0)));
							   curLocale.PercentualeAltri = GetDoubleXml(eElement.getElementsByTagName("PERCALTRI").item(0));
							   curLocale.PercentualeC6 = GetDoubleXml(eElement.getElementsByTagName("PERCC6").item(0));
							   curLocale.PercentualeRete = GetDoubleXml(eElement.getElementsByTagName("PERCRETE").item(0));
							   curLocale.PercentualeHopper = GetDoubleXml(eElement.getElementsByTagName("PERCHOPPER").item(0));
							   curLocale.IdProfilo = GetLongXml(eElement.getElementsByTagName("IDPROFILO").item(0));
							   curLocale.Note = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));
							   curLocale.Latitudine = GetStringXml(eElement.getElementsByTagName("LAT").item(0));
							   curLocale.longitudine = GetStringXml(eElement.getElementsByTagName("LONG").item(0));
							   curLocale.bloccoOn = (int)GetLongXml(eElement.getElementsByTagName("BLON").item(0));
							   curLocale.limiteBloccoSos = GetDoubleXml(eElement.getElementsByTagName("BLSOS").item(0));
							   curLocale.limiteBloccoBon = GetDoubleXml(eElement.getElementsByTagName("BLBON").item(0));
							   curLocale.limiteBloccoSca = GetDoubleXml(eElement.getElementsByTagName("BLSCA").item(0));
							   curLocale.limiteBloccoSco = GetDoubleXml(eElement.getElementsByTagName("BLSCO").item(0));
							   // BNTPR packs several bonus fields into one pipe-separated string.
							   // When it is empty, none of the BN* values below are read and the
							   // locale keeps its defaults for them.
							   String bonus = GetStringXml(eElement.getElementsByTagName("BNTPR").item(0));

							   if (!bonus.isEmpty()) {

							   // For example, "A|B|C|D" sets tipo A, ripartizione B, copertura C
							   // and status D, and with three parts status is left unset.
							   // String.split drops trailing empty parts, so "A|B|C|" also gives
							   // three parts, and fewer than three parts throws
							   // ArrayIndexOutOfBoundsException. A non-empty value without a pipe
							   // sets none of these four fields but still lets the BN* values be
							   // read.
							   if (bonus.contains("|")) {
								   String[] bonusA = bonus.split("\\|");
								   curLocale.bonusTipo = bonusA[0];
								   curLocale.bonusRipartizione = bonusA[1];
								   curLocale.bonusCopertura = bonusA[2];

								   if (bonusA.length > 3 && bonusA[3] != null) {

								   curLocale.bonusStatus = bonusA[3];
								   }

							   }

							   curLocale.bonusProfile = (int)GetLongXml(eElement.getElementsByTagName("BNPRO").item(0));
							   curLocale.bonusErogato = GetDoubleXml(eElement.getElementsByTagName("BNER").item(0));
							   curLocale.bonusVolte = (int)GetLongXml(eElement.getElementsByTagName("BNVL").item(0));
							   curLocale.bonusMaxVolte = GetDoubleXml(eElement.getElementsByTagName("BNMXV").item(0));
							   curLocale.bonusMaxImporto = GetDoubleXml(eElement.getElementsByTagName("BNMXI").item(0));
							   curLocale.bonusMaxSingle = GetDoubleXml(eElement.getElementsByTagName("BNMXS").item(0));
							   curLocale.bonusPercentualIN = GetDoubleXml(eElement.getElementsByTagName("BNMXP").item(0));
							   }
						// Each LS entry fills the current ClsLeggeStabilita, which is added to the
						// locale's list before a new one is started, so every list element is a
						// separate object.
						ClsLeggeStabilita leggeStabilita = new ClsLeggeStabilita();
						NodeList nodesLeggeStabilita = eElement.getElementsByTagName("LS");
						for (int a = 0; a < nodesLeggeStabilita.getLength(); a++) {
							Node n = nodesLeggeStabilita.item(a);

				            if (n.getNodeType() == Node.ELEMENT_NODE) {

				                Element e = (Element) n;
				                leggeStabilita.id = GetLongXml(e.getElementsByTagName("ID").item(0));
				                leggeStabilita.fkStabilita = GetLongXml(e.getElementsByTagName("FK").item(0));
				                leggeStabilita.debito = GetDoubleXml(e.getElementsByTagName("DEB").item(0));
				                leggeStabilita.versato = GetDoubleXml(e.getElementsByTagName("VER").item(0));
				                leggeStabilita.limitaAccumulo = (int)GetLongXml(e.getElementsByTagName("STOP").item(0));
				                leggeStabilita.tipoRecupero = (int)GetLongXml(e.getElementsByTagName("TPRC").item(0));
				                leggeStabilita.tipoCalcolo = (int)GetLongXml(e.getElementsByTagName("TPCL").item(0));
				                leggeStabilita.valoreCalcolo = GetDoubleXml(e.getElementsByTagName("VACL").item(0));
				                leggeStabilita.concessionarioCode = GetStringXml(e.getElementsByTagName("CONC").item(0));
				                curLocale.leggeStabilita.add(leggeStabilita);
				                leggeStabilita = new ClsLeggeStabilita();

				            }

						}

							   // SOSPI entries are gathered into a fresh ColSospesi through
							   // addIffNotExist, and the collection is assigned to the locale
							   // after the loop.
							   NodeList nodesSospesi = eElement.getElementsByTagName("SOSPI");

							   sospesi = new ColSospesi();

							    for (int ii = 0; ii < nodesSospesi.getLength(); ii++) {
									Node node3 = nodesSospesi.item(ii);

									if (node3.getNodeType() == Node.ELEMENT_NODE) {
										Element eElement2 = (Element) node3;
										ClsSospeso curSos= new ClsSospeso();
										curSos.Tipo = GetStringXml(eElement2.getElementsByTagName("TP").item(0));
										curSos.Importo = GetDoubleXml(eElement2.getElementsByTagName("IMP").item(0));
										curSos.Macro = GetLongXml(eElement2.getElementsByTagName("MACRO").item(0));
										curSos.IdSocieta = GetLongXml(eElement2.getElementsByTagName("IDSOC").item(0));
										curSos.Progressivo = GetLongXml(eElement2.getElementsByTagName("PROG").item(0));
										curSos.Categoria = GetLongXml(eElement2.getElementsByTagName("IDPAR").item(0));
										sospesi.addIffNotExist(curSos);

							    			curSos = new ClsSospeso();
									}
							   }

							    curLocale.Sospesi = sospesi;



							   //	Fine Sospesi

							   NodeList nodesAcconto = eElement.getElementsByTagName("ACCI");


							   // The ACCI search covers the whole locale, including ACCI elements
							   // nested inside its A devices, and every match goes through the
							   // filter below. The device loop reads its own ACCI into
							   // curApp.Acconti separately.
							   this.curAcconto = new ClsAcconto();
							   acconti = new ColAcconti();

							   for ( int asacc = 0; asacc < nodesAcconto.getLength(); asacc++) {

								   Node nodeAcconto = nodesAcconto.item(asacc);

						            if (nodeAcconto.getNodeType() == Node.ELEMENT_NODE) {
						            	this.curAcconto = new ClsAcconto();
						                Element eElementAcconto = (Element) nodeAcconto;
						                this.curAcconto.Tipo = GetStringXml(eElementAcconto.getElementsByTagName("TP").item(0));
						                this.curAcconto.Importo = GetDoubleXml(eElementAcconto.getElementsByTagName("IMP").item(0));
						                if( eElementAcconto.getElementsByTagName("DATA").item(0) != null){
						                	this.curAcconto.Data = GetStringXml(eElementAcconto.getElementsByTagName("DATA").item(0));

						                }
						                // isLocale becomes true only when the entry has no ISLOC
						                // child, and such entries are not added. An entry with any
						                // ISLOC element, even an empty one, is added unless
						                // acconti already holds its key.
						                boolean isLocale = false;
						                if (eElementAcconto.getElementsByTagName("ISLOC").item(0) == null) {
						                	isLocale = true;
						                }
						                // ID, IDSOC and PROG are optional; when absent, the
						                // ClsAcconto field keeps its initial value instead of
						                // becoming 0.
						                if (eElementAcconto.getElementsByTagName("ID").item(0) != null){
						                	this.curAcconto.ID = GetLongXml(eElementAcconto.getElementsByTagName("ID").item(0));
						                }
						                if (eElementAcconto.getElementsByTagName("IDSOC").item(0) != null){
						                this.curAcconto.IdSocieta = GetLongXml(eElementAcconto.getElementsByTagName("IDSOC").item(0));
						                }
						                if (eElementAcconto.getElementsByTagName("PROG").item(0) != null){
						                	this.curAcconto.Progressivo = GetLongXml(eElementAcconto.getElementsByTagName("PROG").item(0));
						                }
						                // CreateKey runs after the fields are set and before the
						                // KeyExist check that compares its Key.
						                this.curAcconto.CreateKey();
						               if (isLocale == false && !acconti.KeyExist(this.curAcconto.Key)) {
						                acconti.Add(this.curAcconto);
						               	}
						            }


							   }




							   NodeList nodesConti = eElement.getElementsByTagName("SCOI");


							   this.curSconto = new ClsSconto();

							   // SCOI entries become ClsSconto discounts collected in the static
							   // sconti buffer, which is handed to the locale below.
							   for ( int asac = 0; asac < nodesConti.getLength(); asac++) {

								   Node nodeAcconto = nodesConti.item(asac);

						            if (nodeAcconto.getNodeType() == Node.ELEMENT_NODE) {
						            	curSconto = new ClsSconto();
						                Element eElementSconto = (Element) nodeAcconto;
						                curSconto.IdConcessionario = GetLongXml(eElementSconto.getElementsByTagName("IDCON").item(0));

						                curSconto.Tipo = GetStringXml(eElementSconto.getElementsByTagName("TP").item(0));
						                curSconto.IdSocieta = GetLongXml(eElementSconto.getElementsByTagName("IDSOC").item(0));
						                curSconto.IdCausale = GetLongXml(eElementSconto.getElementsByTagName("IDCAU").item(0));
						                curSconto.Importo = GetDoubleXml(eElementSconto.getElementsByTagName("IMP").item(0));
						                curSconto.Progressivo  = (int)GetLongXml(eElementSconto.getElementsByTagName("PROG").item(0));
						                curSconto.idBonusProfile = (int)GetLongXml(eElementSconto.getElementsByTagName("IDBP").item(0));
						                sconti.Add(curSconto);
						                curSconto = new ClsSconto();
						            }


							   }



						       // Sconti and Acconti are assigned before the fields are pointed at
						       // new collections, so the locale keeps the filled ones and the next
						       // locale starts empty.
						       curLocale.Sconti = sconti;

							    curLocale.Acconti = acconti;
							    acconti = new ColAcconti();
							    sconti = new ColSconti();



							    // ONLOC is optional and only its first element is read. TIPO goes
							    // to setTipoOnere, and VALORE becomes a BigDecimal with two
							    // decimals.
							    NodeList onere = eElement.getElementsByTagName("ONLOC");

							    if (onere.getLength() > 0){
							    Node nn = onere.item(0);
					            if (nn.getNodeType() == Node.ELEMENT_NODE) {

					                Element nnElement = (Element) nn;
					                curLocale.setTipoOnere((int) GetLongXml(nnElement.getElementsByTagName("TIPO").item(0)));

					               // setScale(2) without a rounding mode throws
					               // ArithmeticException when the value would need rounding:
					               // "12.5" gives 12.50, while "12.345" throws. A missing VALORE
					               // gives an empty string, which new BigDecimal rejects with
					               // NumberFormatException.
					               curLocale.setValoreOnere(new BigDecimal(GetStringXml(nnElement.getElementsByTagName("VALORE").item(0))).setScale(2));
					            }


							    }


							    // PIANBON is optional. When it exists, IMP and FREQ are always
							    // read, with the same BigDecimal rules as VALORE above. TOT is
							    // read only when present, so totalePianoBonifico otherwise keeps
							    // its default.
							    NodeList piano = eElement.getElementsByTagName("PIANBON");

							    if (piano.getLength() > 0){
							    Node nn = piano.item(0);
					            if (nn.getNodeType() == Node.ELEMENT_NODE) {

					                Element nnElement = (Element) nn;
					                curLocale.importoPianoBonifico =  new BigDecimal(GetStringXml(nnElement.getElementsByTagName("IMP").item(0))).setScale(2);
					                curLocale.frequenzaPianoBonifico = (int)GetLongXml(nnElement.getElementsByTagName("FREQ").item(0));

					                Node tot = nnElement.getElementsByTagName("TOT").item(0);
					                if (tot !=null){
					                curLocale.totalePianoBonifico =  new BigDecimal(GetStringXml(tot)).setScale(2);
					                }

					            }	   }


							// A elements are the locale's devices. Each one fills curApp, which is
							// added to apparecchi and then replaced by a new ClsApparecchio, so no
							// two devices share an object.
							NodeList ApparecchiEle = eElement.getElementsByTagName("A");



							  for(int ic = 0; ic < ApparecchiEle.getLength(); ic++) {

							    	contatori = new ColContatori();
								     Node nodeApp = ApparecchiEle.item(ic);

							            if (nodeApp.getNodeType() == Node.ELEMENT_NODE) {
							                Element eElementApp = (Element) nodeApp;

							                // Lookups here search every descendant of the A
							                // element. A tag such as ID or TP inside a nested
							                // ACCI, CHAI or CNTI is picked up instead of the
							                // device's own if it comes first in document order or
							                // the device lacks it.
							                curApp.IdDb = GetLongXml(eElementApp.getElementsByTagName("ID").item(0));
							                curApp.Nome = GetStringXml(eElementApp.getElementsByTagName("NOME").item(0));
							                curApp.NoConteggio = (int)GetLongXml(eElementApp.getElementsByTagName("NOCON").item(0));
							                curApp.Codice = GetStringXml(eElementApp.getElementsByTagName("CODE").item(0));
							                curApp.Categoria = GetStringXml(eElementApp.getElementsByTagName("CAT").item(0));
							                curApp.Identificativo = GetStringXml(eElementApp.getElementsByTagName("IDENT").item(0));
							                curApp.IdIncassoSospeso = (int)GetLongXml(eElementApp.getElementsByTagName("IDINSO").item(0));
							                curApp.NullaOsta = GetStringXml(eElementApp.getElementsByTagName("NO").item(0));
							                curApp.changeVerificato = (int)GetLongXml(eElementApp.getElementsByTagName("CHKCH").item(0));
							                int changeVerificato = curApp.changeVerificato;
							                curApp.dataVerificato = GetStringXml(eElementApp.getElementsByTagName("CHKCHDT").item(0));
							                curApp.note = GetStringXml(eElementApp.getElementsByTagName("NOTE").item(0));
							                curApp.utileLordo = GetDoubleXml(eElementApp.getElementsByTagName("UTLLO").item(0));

							                // COMMA and TP are stored as integer codes and mapped
							                // by utility.CommaEnumFromInt and
							                // utility.TipoEnumFromInt.
							                int comma = (int)GetLongXml(eElementApp.getElementsByTagName("COMMA").item(0));
							                curApp.Comma = utility.CommaEnumFromInt(comma);

							                int tp = (int)GetLongXml(eElementApp.getElementsByTagName("TP").item(0));
							                curApp.Tipo = utility.TipoEnumFromInt(tp);

							                curApp.DataUltimoIncasso = GetStringXml(eElementApp.getElementsByTagName("DTUINC").item(0));

							                curApp.DataIncasso = GetStringXml(eElementApp.getElementsByTagName("DTINC").item(0));
							                curApp.DataInstallazione = GetStringXml(eElementApp.getElementsByTagName("DTINST").item(0));
							                curApp.DataLetturaConcessionario = GetStringXml(eElementApp.getElementsByTagName("DTLETT").item(0));
							                curApp.TipoIncasso = (int)GetLongXml(eElementApp.getElementsByTagName("TPINC").item(0));
							                curApp.IdSocieta = GetLongXml(eElementApp.getElementsByTagName("IDSOC").item(0));

							                // PROG, DISCAS, DISHOP and BONUS are optional. When
							                // missing, the field keeps the value a new
							                // ClsApparecchio starts with rather than being set to
							                // zero.
							                if (eElementApp.getElementsByTagName("PROG").item(0) != null){
							                curApp.progressivo = GetLongXml(eElementApp.getElementsByTagName("PROG").item(0));
							                }

							                curApp.idAssociato = GetLongXml(eElementApp.getElementsByTagName("IDASS").item(0));
							                curApp.IdConcessionario = GetLongXml(eElementApp.getElementsByTagName("IDCON").item(0));
							                curApp.PercRete = GetDoubleXml(eElementApp.getElementsByTagName("PERRETE").item(0));

							                // A device's PERCNETTO is mapped by
							                // utility.PercentualeNettoFromInt, not by the
							                // getPerSulNetto helper used for moves.
							                int percnetto = (int)GetLongXml(eElementApp.getElementsByTagName("PERCNETTO").item(0));


							                curApp.PercLocaleSuNetto = utility.PercentualeNettoFromInt(percnetto);

							                curApp.PercTassePreu = GetDoubleXml(eElementApp.getElementsByTagName("PREU").item(0));
							                curApp.PerTasseAAMS = GetDoubleXml(eElementApp.getElementsByTagName("AAMS").item(0));
							                curApp.PercDivisione = GetDoubleXml(eElementApp.getElementsByTagName("PERDIV").item(0));
							                curApp.ReteImportoFisso = GetDoubleXml(eElementApp.getElementsByTagName("RETEFISSO").item(0));
							                int retetipo = (int)GetLongXml(eElementApp.getElementsByTagName("RETETIPO").item(0));

							                curApp.ReteTipo = utility.TipoReteFromInt(retetipo);

							                if (eElementApp.getElementsByTagName("DISCAS").item(0) != null){
							                curApp.DisplayCassetto = GetDoubleXml(eElementApp.getElementsByTagName("DISCAS").item(0));
							                }

							                if (eElementApp.getElementsByTagName("DISHOP").item(0) != null){
							                curApp.DisplaySaldoHopper = GetDoubleXml(eElementApp.getElementsByTagName("DISHOP").item(0));
							                }

							                curApp.HopperId = GetStringXml(eElementApp.getElementsByTagName("HID").item(0));
							                curApp.HopperSaldoSoc = GetDoubleXml(eElementApp.getElementsByTagName("HSS").item(0));
							                curApp.HopperSaldoLoc = GetDoubleXml(eElementApp.getElementsByTagName("HSL").item(0));
							                curApp.HopperSaldoRefillSoc = GetDoubleXml(eElementApp.getElementsByTagName("HRS").item(0));
							                curApp.RefillLocale = GetDoubleXml(eElementApp.getElementsByTagName("REFL").item(0));
							                curApp.RefillSocieta = GetDoubleXml(eElementApp.getElementsByTagName("REFS").item(0));
							                curApp.RefillPagati = GetDoubleXml(eElementApp.getElementsByTagName("REFPA").item(0));

							                curApp.HopperSaldoRefillLoc = GetDoubleXml(eElementApp.getElementsByTagName("HRL").item(0));
							                curApp.Scarto = GetDoubleXml(eElementApp.getElementsByTagName("SCARTO").item(0));
							                curApp.IdScarto = GetStringXml(eElementApp.getElementsByTagName("IDSCARTO").item(0));
							                if (eElementApp.getElementsByTagName("BONUS").item(0) != null){
								                curApp.Bonus = GetDoubleXml(eElementApp.getElementsByTagName("BONUS").item(0));
								                }

							                curApp.HopperChiuso = (int)GetLongXml(eElementApp.getElementsByTagName("HCLO").item(0));

							                // ONSPE mirrors the locale's ONLOC: only the first
							                // element is read, TIPO goes to setTipoSpesa, and
							                // VALORE becomes a two-decimal BigDecimal under the
							                // same exception rules.
							                NodeList onere2 = eElementApp.getElementsByTagName("ONSPE");

										    if (onere2.getLength() > 0){
										    Node nn = onere2.item(0);
								            if (nn.getNodeType() == Node.ELEMENT_NODE) {

								                Element nnElement = (Element) nn;
								                curApp.setTipoSpesa((int) GetLongXml(nnElement.getElementsByTagName("TIPO").item(0)));

								               curApp.setValoreSpesa(new BigDecimal(GetStringXml(nnElement.getElementsByTagName("VALORE").item(0))).setScale(2));
								            }


										    }

							                /* Acconti per Apparecchio */

							                NodeList nodesAccontiApp = eElementApp.getElementsByTagName("ACCI");

										   // Device acconti keep only TP and IMP and go straight
										   // into curApp.Acconti, without the key and ISLOC checks
										   // used for locale acconti.
										   for ( int Acc = 0; Acc < nodesAccontiApp.getLength(); Acc++) {
											    ClsAcconto CurAcconto = new ClsAcconto();
											   Node Accontoapp = nodesAccontiApp.item(Acc);

										            if (Accontoapp.getNodeType() == Node.ELEMENT_NODE) {
										            	CurAcconto = new ClsAcconto();
										                Element eElementAPP = (Element) Accontoapp;
										                CurAcconto.Tipo = GetStringXml(eElementAPP.getElementsByTagName("TP").item(0));
										                CurAcconto.Importo = GetDoubleXml(eElementAPP.getElementsByTagName("IMP").item(0));
										                curApp.Acconti.Add(CurAcconto);
										                CurAcconto = new ClsAcconto();
										            }


										   }


											// Each CHAI entry becomes a ClsChange whose Key comes
											// from GetKey, computed after Tipo, Taglio and Importo
											// are set. The entries collect in this.Change, which
											// becomes curApp.Change, and a new list is then
											// created for the next device.
											NodeList nodesChange = eElementApp.getElementsByTagName("CHAI");

											   for (int chI = 0; chI < nodesChange.getLength(); chI++) {
												   this.curChange = new ClsChange();
												   Node nodeChange = nodesChange.item(chI);

											        if (nodeChange.getNodeType() == Node.ELEMENT_NODE) {

											                Element eElementChange = (Element) nodeChange;
											                this.curChange.Tipo = GetStringXml(eElementChange.getElementsByTagName("TP").item(0));
											                this.curChange.Taglio = GetStringXml(eElementChange.getElementsByTagName("TAG").item(0));
											                this.curChange.Importo = GetDoubleXml(eElementChange.getElementsByTagName("IMP").item(0));
											                this.curChange.Key = this.curChange.GetKey();
											                this.Change.Add(this.curChange);
											                this.curChange = new ClsChange();

											        }
											   }
											   curApp.Change = this.Change;
											   Change = new ColChange();
											   contatori = new ColContatori();
											   // A device's CNTI counters all go into one list
											   // whatever their TP; only moves split counters into
											   // hopper and ordinary lists.
											   NodeList nodesContatori = eElementApp.getElementsByTagName("CNTI");
											   for (int ii = 0; ii < nodesContatori.getLength(); ii++) {
												   Node nodereContatori = nodesContatori.item(ii);

											        if (nodereContatori.getNodeType() == Node.ELEMENT_NODE) {
											        	this.curContatore = new ClsContatore();
											            Element eElementContatore = (Element) nodereContatori;
											            this.curContatore.Tipo = GetStringXml(eElementContatore.getElementsByTagName("TP").item(0));
											            this.curContatore.cnOld = GetDoubleXml(eElementContatore.getElementsByTagName("OLD").item(0));
											            this.curContatore.Prezzo = GetDoubleXml(eElementContatore.getElementsByTagName("PZ").item(0));
											            this.curContatore.cnNew  = GetDoubleXml(eElementContatore.getElementsByTagName("NEW").item(0));
											            contatori.Add(this.curContatore);
										                this.curContatore = new ClsContatore();
											        }
											   }
											   curApp.Contatori = contatori;


											}
							            	// Added even when the node check above fails, but
							            	// getElementsByTagName yields only elements, so each
							            	// added device has been filled.
							            	apparecchi.Add(curApp);

							            	curApp = new ClsApparecchio();
							            }




							    // The collections are attached before setApparecchiNoAcc and
							    // VerificaSocietaConcessionari run on the locale. apparecchi is
							    // renewed afterwards, so the next locale starts with an empty
							    // list.
							    curLocale.Apparecchi = apparecchi;
							    curLocale.setApparecchiNoAcc();
							    curLocale.VerificaSocietaConcessionari();
							    apparecchi = new ColApparecchi();

							    // The locale is added last, once all of its nested data is
							    // attached.
							    Locali.Add(curLocale);


				    		}
		    }

		} catch (ParserConfigurationException e) {
				// Each handler logs the exception and prints its stack trace to standard error
				// before returning false.
				org.slf4j.LoggerFactory.getLogger(Introduzione.class).error("errore", e);
				e.printStackTrace();
				return false;
		} catch (SAXException e) {
				org.slf4j.LoggerFactory.getLogger(Introduzione.class).error("errore", e);
				e.printStackTrace();
				return false;
		} catch (IOException e) {
				org.slf4j.LoggerFactory.getLogger(Introduzione.class).error("errore", e);
				e.printStackTrace();
				return false;
		}
        // Reached only when every section has been read without an exception.
        org.slf4j.LoggerFactory.getLogger(Introduzione.class).info("Caricamento WorkFile completato");
		return true;
    }

    /**
     * Turns a possibly null node into text, giving an empty string for a missing node. For an
     * element, getTextContent joins the text of all its descendants, so an element with child
     * elements returns their text run together.
     */
    private String GetStringXml(Node item) {
		if ((item != null) && (item.getTextContent() != null)) {
			return item.getTextContent();
		} else {
			return "";
		}
	}

    /**
     * Maps code "0" to "M", "1" to "L", and any other string to "M"; a null code throws
     * NullPointerException.
     */
    private String getTpDirectionSpo(String code) {
    	if (code.equals("0")) {
    	return "M";
    	}

    	if (code.equals("1")) {
    		return "L";
    	}

    	return "M";

    }

    /**
     * Reads the node's text, empty when the node is missing, and leaves the conversion to
     * utility.getDouble.
     */
    private double GetDoubleXml(Node item) {
    	return utility.getDouble(GetStringXml(item));
    }

    /**
     * Empty or missing text gives 0; otherwise Long.parseLong is applied to the untrimmed text. So
     * "42" gives 42, while " 42" with a space or "4.2" throws NumberFormatException, which
     * ReadFile does not catch.
     */
    private long GetLongXml(Node item) {
    	if(GetStringXml(item).equals("")) {
    		return 0;
    	} else {
    		return Long.parseLong(GetStringXml(item));
    	}

    }

    /**
     * Code 1 gives nolRetePerGiorno; 0 and every other value give nolRetePercentuale.
     */
    private ndEnumCls.nolTipoReteEnum getTipoRete(int type) {

    	switch (type) {
		case 0:
			return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;
		case 1:
			return ndEnumCls.nolTipoReteEnum.nolRetePerGiorno;
		default:
			return ndEnumCls.nolTipoReteEnum.nolRetePercentuale;

    	}

    }

    /**
     * Three-way mapping used for moves: 1 to nolSISI, -1 to nolSI, and every other value, 0
     * included, to nolNO.
     */
    private ndEnumCls.nolPercentualeSulNettoEnum getPerSulNetto(int perSulNetto) {
		switch (perSulNetto) {
		case 1:
			return ndEnumCls.nolPercentualeSulNettoEnum.nolSISI;

		case -1:
			return ndEnumCls.nolPercentualeSulNettoEnum.nolSI;

		default:
			return ndEnumCls.nolPercentualeSulNettoEnum.nolNO;
		}
	}
}
