/*
 * Loads intervention history from XML files in which each MANI element describes one intervention.
 * Results go into mCol under keys I1, I2 and so on, in reading order. InterventiLoadXml reads a
 * given path and keeps every entry. InterventiSearch reads the configured interventions file and
 * keeps only entries matching IdApparecchio and Categoria, so those two fields must be set first.
 * Every load replaces mCol, and a parse or I/O error is printed and leaves the map empty.
 * InterventiUpdate then passes each entry marked as coming from XML to SaveFiles.
 */
package com.veltetix.data.guasti;

import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ColIntervento {
	public long IdApparecchio;
	public String Categoria;
	public String NomeApparecchio;
	public String Matricola;
	/**
	 * Keys are "I" plus a position starting at 1, and Item and InterventiUpdate rely on that
	 * numbering.
	 */
	public HashMap<String, ClsIntervento> mCol;

	public ColIntervento() {
		Categoria = "";
		NomeApparecchio = "";
		Matricola = "";
		mCol = new HashMap<String, ClsIntervento>();
	}





	/**
	 * Returns null on any parse or I/O failure. AddInterventiFromXml treats a null list as empty.
	 */
	public NodeList GetNodeList(File XMLfile) {
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document xmlDoc;
		NodeList nodeListApparecchi;
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);

		try {
			//Setto il file (il parametro viene ignorato)
			XMLfile = new File(Costanti.folderPath + "InterventiTemp.lst");
			db = dbf.newDocumentBuilder();
			//Parso e normalizzo l'xml
			xmlDoc = db.parse(XMLfile);
			xmlDoc.getDocumentElement().normalize();
			//Parso i tag MANI
			nodeListApparecchi = xmlDoc.getElementsByTagName("MANI");
			return nodeListApparecchi;
		} catch (ParserConfigurationException pce) {
			System.out.println(pce);
			return null;
		} catch (SAXException se) {
			System.out.println(se);
			return null;
		} catch (IOException ioe) {
			System.out.println(ioe);
			return null;
		}
	}

	/**
	 * Every MANI element must have IDAPP and CAT children, and matching ones also need ID, NOME,
	 * DATAA, DATAC, DATAI, CODGUA, TEXT and TEXTI. A missing tag makes item(0) null and throws,
	 * and a non-numeric IDAPP throws NumberFormatException.
	 */
	public void AddInterventiFromXml(NodeList nodeList, boolean tutti){
		mCol = new HashMap<String, ClsIntervento>();
		if(nodeList!=null && nodeList.getLength()>0) {
			Node node;
			Element element;
			long idMacchina;
			String categoria;
			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) node;
					idMacchina = Long.parseLong(element.getElementsByTagName("IDAPP").item(0).getTextContent());
					categoria = element.getElementsByTagName("CAT").item(0).getTextContent();
					// ACC is rewritten to CHA before the comparison, so a Categoria of CHA also
					// matches ACC entries.
					if (categoria.equals("ACC")) categoria = "CHA";
					// With tutti true the machine and category filter is bypassed and every
					// element is added.
					if ((idMacchina == IdApparecchio && categoria.equals(Categoria)) || tutti) {
						ClsIntervento nuovoIntervento = new ClsIntervento();
						nuovoIntervento.IdGuasto = element.getElementsByTagName("ID").item(0).getTextContent();
						nuovoIntervento.NomeMacchina = element.getElementsByTagName("NOME").item(0).getTextContent();
						nuovoIntervento.IdApparecchio = Long.parseLong(element.getElementsByTagName("IDAPP").item(0).getTextContent());
						nuovoIntervento.DataApertura = element.getElementsByTagName("DATAA").item(0).getTextContent();
						nuovoIntervento.DataChiusura = element.getElementsByTagName("DATAC").item(0).getTextContent();
						nuovoIntervento.DataIntervento = element.getElementsByTagName("DATAI").item(0).getTextContent();
						nuovoIntervento.Codice = element.getElementsByTagName("CODGUA").item(0).getTextContent();
						nuovoIntervento.Descrizione = element.getElementsByTagName("TEXT").item(0).getTextContent();
						nuovoIntervento.Intervento = element.getElementsByTagName("TEXTI").item(0).getTextContent();
						nuovoIntervento.IsFromWs = true;
						Add(nuovoIntervento);
					}
				}
			}
		}
	}

	public void InterventiLoadXml(String XmlPath){
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document xmlDoc;
		NodeList nodeListInterventi;
		File XMLdata;
		try{
			//Vuoto Intervento
			mCol = new HashMap<String, ClsIntervento>();
			//Setto il file
			XMLdata = new File(XmlPath);
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			db = dbf.newDocumentBuilder();
			//Parso e normalizzo l'xml
			xmlDoc = db.parse(XMLdata);
			xmlDoc.getDocumentElement().normalize();
			//Parso i tag MANI
			nodeListInterventi = xmlDoc.getElementsByTagName("MANI");
			//Aggiungo gli interventi
			AddInterventiFromXml(nodeListInterventi, true);

		}
		catch(ParserConfigurationException pce){
			System.out.println(pce.getMessage());
		}
		catch(SAXException se){
			System.out.println(se.getMessage());
		}
		catch(IOException ioe){
			System.out.println(ioe.getMessage());
		}
	}

	public void InterventiSearch(){
		mCol = new HashMap<String, ClsIntervento>();
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		Document xmlDoc;
		NodeList nodeListInterventi;
		File XMLdata;
		try{
			//Vuoto Intervento
			mCol = new HashMap<String, ClsIntervento>();
			//Setto il file
			XMLdata = new File(Costanti.interventiFilePath);
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			db = dbf.newDocumentBuilder();
			//Parso e normalizzo l'xml
			xmlDoc = db.parse(XMLdata);
			xmlDoc.getDocumentElement().normalize();
			//Parso i tag MANI
			nodeListInterventi = xmlDoc.getElementsByTagName("MANI");
			//Aggiungo gli interventi
			AddInterventiFromXml(nodeListInterventi, false);
		}
		catch(ParserConfigurationException pce){
			System.out.println(pce.getMessage());
		}
		catch(SAXException se){
			System.out.println(se.getMessage());
		}
		catch(IOException ioe){
			System.out.println(ioe.getMessage());
		}
	}


	/**
	 * Walks I1 up to ICount in order. Only entries with IsFromWs set are handed to
	 * SaveFiles.UpdateInterventi.
	 */
	public void InterventiUpdate() {
		if (Count() > 0){
			for (int i = 1; i <=  Count(); i++) {
				if(Item(i) != null) {
					if (Item(i).IsFromWs) {
						SaveFiles.UpdateInterventi(Item(i));
					}
				}
			}
		}
	}

	public ClsIntervento Item(int index) {
        return mCol.get("I" + index);
    }

    public int Count() {
        return mCol.size();
    }

	public ClsIntervento Add(ClsIntervento obj) {
        // The key uses the size before insertion, so an empty map yields I1.
        String sKey = "I" + (mCol.size() + 1);
        mCol.put(sKey, obj);
        return obj;
    }
	
}
