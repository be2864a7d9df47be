/*
 * Reads the counters XML file with DOM in two steps. read loads the file, copies the web-service
 * error and status texts and keeps the RQI nodes. valorizzaContatori then turns each RQI node into
 * an ApparecchioPortale and adds it to the caller's collection. read must run first; until it
 * succeeds, xmlApparecchi is null and valorizzaContatori adds nothing.
 */
package com.veltetix.filemanager;

import android.util.Log;

import com.veltetix.data.apparecchi.ApparecchioPortale;
import com.veltetix.data.apparecchi.ColApparecchiPortale;
import com.veltetix.model.Costanti;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe che rappresenta l'xml con i
 * singoli record di Contatore del portale
 */

public class ReadContatori {

	private ColApparecchiPortale apparecchi;

	private String wsErrore = "";
	private String wsStatus = "";
	private String wsStatusWorkFlow = "";
	private String codeId = "";
	private String richiesta = "";
	// Portale
	private NodeList xmlApparecchi;
	// locale Mdro
	private double cntOut;
	private double cntIn;


	public ColApparecchiPortale getCol() {
		return apparecchi;
	}

	public NodeList getXmlApparecchi() {
		return xmlApparecchi;
	}

	public String getWsErrore() {
		return wsErrore;
	}

	public String getWsStatus() {
		return wsStatus;
	}

	public String getWsStatusWorkFlow() {
		return wsStatusWorkFlow;
	}

	/**
	 * Reads the fixed file contatori.xml in Costanti.folderTempPath. apparecchi is emptied first.
	 * Any exception is swallowed, leaving the status fields empty and xmlApparecchi null.
	 */
	public boolean read() {
		boolean ret = false;
		try {
			apparecchi = new ColApparecchiPortale();
			xmlApparecchi = null;
			wsErrore = wsStatus = wsStatusWorkFlow = "";
			ApparecchioPortale curApparecchio = new ApparecchioPortale();

			File fXmlFile = new File(Costanti.folderTempPath +
					"contatori.xml");
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName("CONTATORI");

			// With several CONTATORI elements, each overwrites the status fields and RQI list, so
			// the last one wins.
			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nNode;

					// A missing child tag yields item(0) null, which getStringXml turns into an
					// empty string.
					wsErrore = getStringXml(eElement.getElementsByTagName("ERRFLUSSO").item(0));
					wsStatus = getStringXml(eElement.getElementsByTagName("STATUS").item(0));
					wsStatusWorkFlow = getStringXml(eElement.getElementsByTagName("WFS").item(0));
					xmlApparecchi = eElement.getElementsByTagName("RQI");

				}
			}
			ret = true;
		}catch(Exception e){}
		return ret;
	}


	/**
	 * The collection passed in is the one changed; adding goes through addIfNotExist, so running
	 * this twice over the same RQI nodes does not duplicate entries as far as that method detects
	 * them.
	 */
	public void valorizzaContatori(ColApparecchiPortale apparecchiVari){
		if(xmlApparecchi!=null){
			for(int i = 0;i < xmlApparecchi.getLength();i++){
				Node nodeApp =  xmlApparecchi.item(i);
				if (nodeApp!= null && nodeApp.getNodeType() == Node.ELEMENT_NODE) {
					Element appElement = (Element) nodeApp;
					ApparecchioPortale apparecchioCurr = new ApparecchioPortale();

					apparecchioCurr.setCodice(getStringXml(appElement.getElementsByTagName("CODEID").item(0)));
					apparecchioCurr.setContatoreIN(getDoubleXml(appElement.getElementsByTagName("CNIN").item(0)));
					apparecchioCurr.setContatoreOUT(getDoubleXml(appElement.getElementsByTagName("CNOUT").item(0)));
					Log.e("CONTATORI PORTALE: ","IN_" + apparecchioCurr.getContatoreIN() + " OUT_" + apparecchioCurr.getContatoreOUT());
					apparecchioCurr.setStatusString(getStringXml(appElement.getElementsByTagName("STATUS").item(0)));

					// aggiungo l'apparecchio solo se non è già inserito
					apparecchiVari.addIfNotExist(apparecchioCurr);
				}
			}
		}
	}

	/**
	 * Returns an empty string for a null node or null text, so callers never get null.
	 */
	private String getStringXml(Node node) {
		String ret = "";
		if (node != null && node.getTextContent() != null)
			ret = node.getTextContent();
		return ret;
	}

	private double getDoubleXml(Node node) {
		double ret = 0;
		ret = utility.getDouble(getStringXml(node));
		return ret;
	}

	/**
	 * An empty or missing value gives 0; any other non-numeric text throws NumberFormatException.
	 */
	private long GetLongXml(Node node) {
		long ret = 0;
		if (getStringXml(node).equals(""))
			ret = 0;
		else
			ret = Long.parseLong(getStringXml(node));

		return ret;
	}

}
