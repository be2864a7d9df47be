/*
 * Copies the parameter sections of one XML source, read from Costanti.asoFilePath, into a newly
 * written DATA document, and opens eight more XML outputs alongside it. StartParse truncates all
 * nine outputs and starts their XML declarations before the source is read, then parses the source
 * into a DOM tree and writes each DATA section from it. Each section is built by finding every
 * element with one item tag anywhere in the source and copying the text of a fixed list of child
 * tags into a same-named element. Only DATA is finished and closed on success, and the WORK and
 * LOCALI roots are left open. Any exception makes it return false and close every stream it had
 * opened.
 */
package com.veltetix.filemanager;

import android.util.Xml;

import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ColAgenti;
import com.veltetix.parameters.ColAssociati;
import com.veltetix.parameters.ColAutomezzi;
import com.veltetix.parameters.ColCausali;
import com.veltetix.parameters.ColConessionari;
import com.veltetix.parameters.ColGateway;
import com.veltetix.parameters.ColGiri;
import com.veltetix.parameters.ColProfiliLocale;
import com.veltetix.parameters.ColSocieta;
import com.veltetix.parameters.ColUtenti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds fifteen collection objects, nine output File handles and nine stream/serializer pairs as
 * instance state. A second call to StartParse on the same instance truncates every output again
 * and replaces the stream fields.
 */
public class DividiFileAso {

	/**
	 * Each instance builds its own empty collections at construction, and StartParse neither reads
	 * nor fills them.
	 */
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

	/**
	 * Output paths come from Costanti and are resolved when the instance is constructed. A File is
	 * only a handle, so nothing exists on disk until StartParse creates and opens it.
	 */
	File AloFile = new File(Costanti.aloFilePath);
	File TodoFile = new File(Costanti.todoFilePath);
	File LocFile = new File(Costanti.locFilePath);
	File LocListFile = new File(Costanti.locListFilePath);
	File DataFile = new File(Costanti.dataFilePath);
	File MsgFile = new File(Costanti.msgFilePath);
	File GuaFile = new File(Costanti.guaFilePath);
	File SpoFile = new File(Costanti.spoFilePath);
	File WorkFile = new File(Costanti.workFilePath);

	/**
	 * Each stream is paired with its serializer. The pairs are opened in StartParse. On success all
	 * but DATA are still open when it returns; on failure all are closed.
	 */
	private FileOutputStream WorkFos = null;
	private XmlSerializer WorkSer = null;
	private FileOutputStream AloFos = null;
	private XmlSerializer AloSer = null;
	private FileOutputStream TodoFos = null;
	private XmlSerializer TodoSer = null;
	private FileOutputStream LocFos = null;
	private XmlSerializer LocSer = null;
	private FileOutputStream LocListFos = null;
	/**
	 * LlistSer writes to LocListFos. Its name does not follow the file-stem pattern of the other
	 * serializers.
	 */
	private XmlSerializer LlistSer = null;
	private FileOutputStream SpoFos = null;
	private XmlSerializer SpoSer = null;
	private FileOutputStream GuaFos = null;
	private XmlSerializer GuaSer = null;
	private FileOutputStream MsgFos = null;
	private XmlSerializer MsgSer = null;
	private FileOutputStream DataFos = null;
	private XmlSerializer DataSer = null;

	/**
	 * Returns true once DATA is complete and the LOCALI roots are open. Returns false on any
	 * exception, after printing the stack trace. On a false return, files opened before the
	 * failure stay truncated or partly written, and their streams are closed.
	 */
	public boolean StartParse() {

		// A single try covers everything from opening the first output to starting the last LOCALI
		// tag. Any IOException, parser error or runtime exception, such as a NullPointerException
		// from a missing child tag, ends in the one catch below.
		try {

			// The boolean from createNewFile is ignored. If the file already exists it returns
			// false, and the FileOutputStream below truncates the file to zero length anyway; it
			// throws IOException when the parent directory is missing.
			DataFile.createNewFile();
			DataFos = new FileOutputStream(DataFile);
			// Every output gets its own serializer, because a serializer tracks its own stack of
			// open tags and its own output stream.
			DataSer = Xml.newSerializer();
			DataSer.setOutput(DataFos, "UTF-8");

			// Passing Boolean true asks for standalone='yes' in the XML declaration. Nothing
			// overrides the UTF-8 given to setOutput.
			DataSer.startDocument(null, Boolean.valueOf(true));
			// Indentation is switched on after the declaration, so it shapes the tags written from
			// here on. The same setup is repeated for every output below.
			DataSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// The DATA root stays open while all sections are appended, and it closes only after
			// the AM section.
			DataSer.startTag(null, "DATA");

			// ----- MSG ---------

			MsgFile.createNewFile();
			// MSG, GUA and SPO get only a declaration here and no root element, so when the method
			// returns their serializers hold nothing but that declaration.
			MsgFos = new FileOutputStream(MsgFile);
			MsgSer = Xml.newSerializer();
			MsgSer.setOutput(MsgFos, "UTF-8");

			MsgSer.startDocument(null, Boolean.valueOf(true));
			MsgSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- GUA ---------

			GuaFile.createNewFile();
			GuaFos = new FileOutputStream(GuaFile);
			GuaSer = Xml.newSerializer();
			GuaSer.setOutput(GuaFos, "UTF-8");

			GuaSer.startDocument(null, Boolean.valueOf(true));
			GuaSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- SPO ---------

			SpoFile.createNewFile();
			SpoFos = new FileOutputStream(SpoFile);
			SpoSer = Xml.newSerializer();
			SpoSer.setOutput(SpoFos, "UTF-8");

			SpoSer.startDocument(null, Boolean.valueOf(true));
			SpoSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- LOCLIST ---------

			LocListFile.createNewFile();
			LocListFos = new FileOutputStream(LocListFile);

			LlistSer = (XmlSerializer) Xml.newSerializer();
			LlistSer.setOutput(LocListFos, "UTF-8");

			LlistSer.startDocument(null, Boolean.valueOf(true));
			LlistSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- LOC ---------

			LocFile.createNewFile();
			// LOC and LOCLIST get no root here. Their LOCALI roots are started only at the very
			// end, after DATA has been closed without error.
			LocFos = new FileOutputStream(LocFile);

			LocSer = (XmlSerializer) Xml.newSerializer();
			LocSer.setOutput(LocFos, "UTF-8");

			LocSer.startDocument(null, Boolean.valueOf(true));
			LocSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- TODO ---------

			TodoFile.createNewFile();
			TodoFos = new FileOutputStream(TodoFile);

			TodoSer = (XmlSerializer) Xml.newSerializer();
			TodoSer.setOutput(TodoFos, "UTF-8");

			TodoSer.startDocument(null, Boolean.valueOf(true));
			TodoSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- ALO ---------

			AloFile.createNewFile();
			AloFos = new FileOutputStream(AloFile);

			AloSer = (XmlSerializer) Xml.newSerializer();
			AloSer.setOutput(AloFos, "UTF-8");

			AloSer.startDocument(null, Boolean.valueOf(true));
			AloSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);

			// ----- WORK ---------

			WorkFile.createNewFile();
			WorkFos = new FileOutputStream(WorkFile);

			WorkSer = (XmlSerializer) Xml.newSerializer();
			WorkSer.setOutput(WorkFos, "UTF-8");

			WorkSer.startDocument(null, Boolean.valueOf(true));
			WorkSer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			// Apart from DATA, WORK is the only output whose root starts here. It is still open on
			// return, so the file is not yet well-formed XML.
			WorkSer.startTag(null, "WORK");

			// MV is written as WORK's first child with no text or attributes, before the source is
			// even parsed.
			WorkSer.startTag(null, "MV");
			WorkSer.endTag(null, "MV");

		// ---------- INIZIO

			File xmlFile = new File(Costanti.asoFilePath);
			// The source is read only after all nine outputs have been truncated, so a missing or
			// malformed source file returns false with every output already truncated. The factory
			// keeps its defaults and is not namespace-aware, so tags are matched by their literal
			// names.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The whole source is loaded into memory as one DOM tree, and every section below
			// queries that same tree.
			Document doc = dBuilder.parse(xmlFile);

			// normalize merges adjacent text nodes under the root. getTextContent below would join
			// descendant text in any case.
			doc.getDocumentElement().normalize();

			// ############## GW ###############

			DataSer.startTag(null, "GW");

			// Every section opens a wrapper tag in DATA, finds its item elements at any depth in
			// the source, and writes one same-named item per match. Matches come back in document
			// order, so items keep their source order whatever their parent is. An input with no
			// GWI still yields an empty GW element.
			NodeList nList = doc.getElementsByTagName("GWI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "GWI");

					DataSer.startTag(null, "ETI");
					// item(0) is the first descendant with that name in document order. If the
					// item has no such child, item(0) is null, getTextContent throws
					// NullPointerException and the method returns false. getTextContent joins all
					// text inside the child, and text escapes markup characters on output.
					DataSer.text(eElement.getElementsByTagName("ETI").item(0).getTextContent());
					DataSer.endTag(null, "ETI");

					DataSer.startTag(null, "URL");
					// For an item holding ETI a, URL u and SKEY k, the output GWI holds the same
					// three values in that order. Extra source children are dropped, and the code
					// fixes the child order, not the source.
					DataSer.text(eElement.getElementsByTagName("URL")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "URL");

					DataSer.startTag(null, "SKEY");
					DataSer.text(eElement.getElementsByTagName("SKEY")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "SKEY");

					DataSer.endTag(null, "GWI");

				}
			}

			DataSer.endTag(null, "GW");

			// ############## SO ###############

			DataSer.startTag(null, "SO");

			// Field lookups run on the current item element only, so an ID or NOME is never taken
			// from a sibling item or from another section.
			nList = doc.getElementsByTagName("SOI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "SOI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "IND");
					DataSer.text(eElement.getElementsByTagName("IND")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IND");

					DataSer.startTag(null, "LOC");
					DataSer.text(eElement.getElementsByTagName("LOC")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "LOC");

					DataSer.startTag(null, "PI");
					DataSer.text(eElement.getElementsByTagName("PI")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PI");

					DataSer.endTag(null, "SOI");

				}
			}

			DataSer.endTag(null, "SO");

			// ############## AG ###############

			DataSer.startTag(null, "AG");

			nList = doc.getElementsByTagName("AGI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "AGI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "TEL");
					DataSer.text(eElement.getElementsByTagName("TEL")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TEL");

					DataSer.endTag(null, "AGI");

				}
			}

			DataSer.endTag(null, "AG");

			// ############## AS ###############

			DataSer.startTag(null, "AS");

			nList = doc.getElementsByTagName("ASI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "ASI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "TEL");
					DataSer.text(eElement.getElementsByTagName("TEL")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TEL");

					DataSer.endTag(null, "ASI");

				}
			}

			DataSer.endTag(null, "AS");

			// ############## CR ###############

			DataSer.startTag(null, "CR");

			// Adding a field to any section means adding a matching startTag, text and endTag
			// triple inside that item's block, before the item's endTag.
			nList = doc.getElementsByTagName("CRI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "CRI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "MACRO");
					DataSer.text(eElement.getElementsByTagName("MACRO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "MACRO");

					DataSer.startTag(null, "IND");
					DataSer.text(eElement.getElementsByTagName("IND")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IND");

					DataSer.startTag(null, "PI");
					DataSer.text(eElement.getElementsByTagName("PI")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PI");

					DataSer.startTag(null, "CIG");
					DataSer.text(eElement.getElementsByTagName("CIG")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "CIG");

					DataSer.endTag(null, "CRI");

				}
			}

			DataSer.endTag(null, "CR");

			// ############## AU ###############

			DataSer.startTag(null, "AU");

			nList = doc.getElementsByTagName("AUI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "AUI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "MOD");
					DataSer.text(eElement.getElementsByTagName("MOD")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "MOD");

					DataSer.startTag(null, "TG");
					DataSer.text(eElement.getElementsByTagName("TG")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TG");

					DataSer.endTag(null, "AUI");

				}
			}

			DataSer.endTag(null, "AU");

			// ############## US ###############

			DataSer.startTag(null, "US");

			// Every USI field, including PIN and REMPWD, is copied as plain text exactly as read.
			nList = doc.getElementsByTagName("USI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "USI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "CODE");
					DataSer.text(eElement.getElementsByTagName("CODE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "CODE");

					DataSer.startTag(null, "PIN");
					DataSer.text(eElement.getElementsByTagName("PIN")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PIN");

					DataSer.startTag(null, "CASSA");
					DataSer.text(eElement.getElementsByTagName("CASSA")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "CASSA");

					DataSer.startTag(null, "REMID");
					DataSer.text(eElement.getElementsByTagName("REMID")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "REMID");

					DataSer.startTag(null, "REMPWD");
					DataSer.text(eElement.getElementsByTagName("REMPWD")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "REMPWD");

					DataSer.startTag(null, "TIPO");
					DataSer.text(eElement.getElementsByTagName("TIPO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TIPO");

					DataSer.startTag(null, "LIC");
					DataSer.text(eElement.getElementsByTagName("LIC")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "LIC");

					DataSer.endTag(null, "USI");

				}
			}

			DataSer.endTag(null, "US");

			// ############## CA ###############

			DataSer.startTag(null, "CA");

			nList = doc.getElementsByTagName("CAI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "CAI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "TEXT");
					DataSer.text(eElement.getElementsByTagName("TEXT")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TEXT");

					DataSer.startTag(null, "TIPO");
					DataSer.text(eElement.getElementsByTagName("TIPO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TIPO");

					DataSer.endTag(null, "CAI");

				}
			}

			DataSer.endTag(null, "CA");

			// ############## PR ###############

			DataSer.startTag(null, "PR");

			// The BO, RF and RH values are copied as text without any number or flag parsing. An
			// empty source element gives an empty output element.
			nList = doc.getElementsByTagName("PRI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "PRI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "TEXT");
					DataSer.text(eElement.getElementsByTagName("TEXT")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TEXT");

					DataSer.startTag(null, "BO_LIMITE");
					DataSer.text(eElement.getElementsByTagName("BO_LIMITE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "BO_LIMITE");

					DataSer.startTag(null, "BO_APPARECCHI");
					DataSer.text(eElement.getElementsByTagName("BO_APPARECCHI")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "BO_APPARECCHI");

					DataSer.startTag(null, "BO_MODOPAGAMENTO");
					DataSer.text(eElement.getElementsByTagName("BO_MODOPAGAMENTO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "BO_MODOPAGAMENTO");

					DataSer.startTag(null, "RF_MODO");
					DataSer.text(eElement.getElementsByTagName("RF_MODO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RF_MODO");

					DataSer.startTag(null, "RF_VALORE");
					DataSer.text(eElement.getElementsByTagName("RF_VALORE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RF_VALORE");

					DataSer.startTag(null, "RH_MODO");
					DataSer.text(eElement.getElementsByTagName("RH_MODO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RH_MODO");

					DataSer.startTag(null, "RH_VALORE");
					DataSer.text(eElement.getElementsByTagName("RH_VALORE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RH_VALORE");

					DataSer.endTag(null, "PRI");

				}
			}

			DataSer.endTag(null, "PR");

			// ############## GR ###############

			DataSer.startTag(null, "GR");

			nList = doc.getElementsByTagName("GRI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "GRI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "TEXT");
					DataSer.text(eElement.getElementsByTagName("TEXT")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TEXT");

					DataSer.startTag(null, "GIORNO");
					DataSer.text(eElement.getElementsByTagName("GIORNO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "GIORNO");

					DataSer.startTag(null, "ESATTORE");
					DataSer.text(eElement.getElementsByTagName("ESATTORE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "ESATTORE");

					// IDSLOC is written as one string, and the code neither splits nor checks it.
					DataSer.startTag(null, "IDSLOC");
					DataSer.text(eElement.getElementsByTagName("IDSLOC")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IDSLOC");

					DataSer.endTag(null, "GRI");

				}
			}

			DataSer.endTag(null, "GR");

			// ############## MOVE ###############

			DataSer.startTag(null, "MOVE");

			// ############## SP ###############

			DataSer.startTag(null, "SP");

			// MOVE exists only in the output as a wrapper whose only child is SP. SPI items are
			// still found anywhere in the source, whatever their parent there.
			nList = doc.getElementsByTagName("SPI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "SPI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "APPID");
					DataSer.text(eElement.getElementsByTagName("APPID")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "APPID");

					DataSer.startTag(null, "APPTP");
					DataSer.text(eElement.getElementsByTagName("APPTP")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "APPTP");

					DataSer.startTag(null, "FROMID");
					DataSer.text(eElement.getElementsByTagName("FROMID")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "FROMID");

					DataSer.startTag(null, "FROMTP");
					DataSer.text(eElement.getElementsByTagName("FROMTP")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "FROMTP");

					DataSer.startTag(null, "TOID");
					DataSer.text(eElement.getElementsByTagName("TOID")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TOID");

					DataSer.startTag(null, "TOTP");
					DataSer.text(eElement.getElementsByTagName("TOTP")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TOTP");

					DataSer.startTag(null, "DATAP");
					DataSer.text(eElement.getElementsByTagName("DATAP")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "DATAP");

					DataSer.endTag(null, "SPI");

				}
			}

			DataSer.endTag(null, "SP");

			// MOVE closes right after SP, so AM is MOVE's sibling under DATA, not its child.
			DataSer.endTag(null, "MOVE");

			// ############## AM ###############

			DataSer.startTag(null, "AM");

			nList = doc.getElementsByTagName("AMI");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					DataSer.startTag(null, "AMI");

					DataSer.startTag(null, "ID");
					DataSer.text(eElement.getElementsByTagName("ID").item(0).getTextContent());
					DataSer.endTag(null, "ID");

					DataSer.startTag(null, "NOME");
					DataSer.text(eElement.getElementsByTagName("NOME")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NOME");

					DataSer.startTag(null, "CODE");
					DataSer.text(eElement.getElementsByTagName("CODE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "CODE");

					DataSer.startTag(null, "CAT");
					DataSer.text(eElement.getElementsByTagName("CAT")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "CAT");

					DataSer.startTag(null, "IDENT");
					DataSer.text(eElement.getElementsByTagName("IDENT")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IDENT");

					DataSer.startTag(null, "NO");
					DataSer.text(eElement.getElementsByTagName("NO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "NO");

					DataSer.startTag(null, "COMMA");
					DataSer.text(eElement.getElementsByTagName("COMMA")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "COMMA");

					// eElement's lookup also descends into the nested CNTI elements, which have
					// their own TP. item(0) is the AMI's own TP only when that TP comes before the
					// CNTI elements in the source; otherwise the first CNTI's TP is copied here.
					DataSer.startTag(null, "TP");
					DataSer.text(eElement.getElementsByTagName("TP")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TP");

					DataSer.startTag(null, "TPINC");
					DataSer.text(eElement.getElementsByTagName("TPINC")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "TPINC");

					DataSer.startTag(null, "IDSOC");
					DataSer.text(eElement.getElementsByTagName("IDSOC")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IDSOC");

					DataSer.startTag(null, "IDASS");
					DataSer.text(eElement.getElementsByTagName("IDASS")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IDASS");

					DataSer.startTag(null, "IDCON");
					DataSer.text(eElement.getElementsByTagName("IDCON")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "IDCON");

					DataSer.startTag(null, "PERCNETTO");
					DataSer.text(eElement.getElementsByTagName("PERCNETTO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PERCNETTO");

					DataSer.startTag(null, "PREU");
					DataSer.text(eElement.getElementsByTagName("PREU")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PREU");

					DataSer.startTag(null, "AAMS");
					DataSer.text(eElement.getElementsByTagName("AAMS")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "AAMS");

					DataSer.startTag(null, "PERDIV");
					DataSer.text(eElement.getElementsByTagName("PERDIV")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PERDIV");

					DataSer.startTag(null, "PERRETE");
					DataSer.text(eElement.getElementsByTagName("PERRETE")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "PERRETE");

					DataSer.startTag(null, "RETEFISSO");
					DataSer.text(eElement.getElementsByTagName("RETEFISSO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RETEFISSO");

					DataSer.startTag(null, "RETETIPO");
					DataSer.text(eElement.getElementsByTagName("RETETIPO")
							.item(0)
							.getTextContent());
					DataSer.endTag(null, "RETETIPO");

					// ############## CNT ###############

					DataSer.startTag(null, "CNT");

					// Counter items are searched only inside this AMI, so each AMI gets its own
					// CNTI list. An AMI with no CNTI still gets an empty CNT element.
					NodeList nList1 = eElement.getElementsByTagName("CNTI");

					// Separate list and index variables leave the outer AMI loop's state intact.
					for (int temp1 = 0; temp1 < nList1.getLength(); temp1++) {

						Node nNode1 = nList1.item(temp1);

						if (nNode1.getNodeType() == Node.ELEMENT_NODE) {

							Element eElement1 = (Element) nNode1;

							DataSer.startTag(null, "CNTI");

							DataSer.startTag(null, "TP");
							// Lookups on eElement1 stay inside one CNTI, so TP, OLD and PZ come
							// from that counter alone.
							DataSer.text(eElement1.getElementsByTagName("TP")
									.item(0)
									.getTextContent());
							DataSer.endTag(null, "TP");

							DataSer.startTag(null, "OLD");
							DataSer.text(eElement1.getElementsByTagName("OLD")
									.item(0)
									.getTextContent());
							DataSer.endTag(null, "OLD");

							DataSer.startTag(null, "PZ");
							DataSer.text(eElement1.getElementsByTagName("PZ")
									.item(0)
									.getTextContent());
							DataSer.endTag(null, "PZ");

							DataSer.endTag(null, "CNTI");

						}
					}

					// CNT must close before AMI, the reverse of the order in which they were
					// opened.
					DataSer.endTag(null, "CNT");

					DataSer.endTag(null, "AMI");

				}
			}

			DataSer.endTag(null, "AM");

			// This closes the DATA root, then ends, flushes and closes the DATA output.
			DataSer.endTag(null, "DATA");
			DataSer.endDocument();
			// The serializer is flushed before its stream closes, so buffered output reaches the
			// DATA file.
			DataSer.flush();
			DataFos.close();

			// root tags of the locale files stay open for the following writes
			LocSer.startTag(null, "LOCALI");
			// Both locale serializers now have an open LOCALI root, and no child is written to
			// either one here.
			LlistSer.startTag(null, "LOCALI");

			// On this path LocSer and LlistSer sit inside open LOCALI elements and WorkSer inside
			// WORK. The other five outputs hold only a declaration.
			return true;

		} catch (Exception e) {

			// The exception is not rethrown. The stack trace is its only trace, and the caller
			// sees just false.
			e.printStackTrace();
			// chiudi skips streams that were still null when the failure happened. DATA may
			// already be closed if the failure came after it, and closing a FileOutputStream a
			// second time has no effect.
			chiudi(DataFos);
			chiudi(MsgFos);
			chiudi(GuaFos);
			chiudi(SpoFos);
			chiudi(LocListFos);
			chiudi(LocFos);
			chiudi(TodoFos);
			chiudi(AloFos);
			chiudi(WorkFos);
			return false;

		}

	}

	/**
	 * A null stream is ignored and any IOException from close is swallowed, so one failing close
	 * does not stop the closes that follow it in the catch block.
	 */
	private static void chiudi(FileOutputStream fos) {
		if (fos == null) {
			return;
		}
		try {
			fos.close();
		} catch (IOException ignored) {
		}
	}

}
