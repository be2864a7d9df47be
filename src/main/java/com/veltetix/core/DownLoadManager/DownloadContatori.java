/*
 * Connects to a SOAP 1.2 web service to fetch counters and reports the outcome to a CheckContatori
 * callback. getContatoriPrometeo puts five strings into the shared request field, then SetEnvelope
 * wraps that request and builds the transport from url. The raw response text then goes through
 * ParseXmlResult, which writes it to a file, parses it with DOM and returns either the whole
 * response or an error message. Each call overwrites request, envelope and androidHttpTransport,
 * so one instance carries only one call at a time.
 */
package com.veltetix.core.DownLoadManager;

import com.veltetix.model.Costanti;
import com.veltetix.moneydro.CheckContatori;
import com.veltetix.moneydro.Introduzione;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadContatori {
	private final static String METHOD = "GetContatoriPrometeo";
	/**
	 * Set on every call to the namespace followed by METHOD.
	 */
	private String SOAP_ACTION;
	HttpTransportSE androidHttpTransport;
	SoapSerializationEnvelope envelope;
	private final String namespace = "http://tempuri.org/";
	/**
	 * Empty until a caller assigns it; SetEnvelope reads it when it builds the transport, so it
	 * must be set before getContatoriPrometeo runs.
	 */
	public String url = "";

	public String result = "";

	SoapObject request = null;
	SoapObject objMessages = null;
	/**
	 * Receives exactly one runAfterThread(success, message) per getContatoriPrometeo call, on
	 * every path through that method.
	 */
	private CheckContatori checkContatori;

	public DownloadContatori(CheckContatori checkContatori) {
		this.checkContatori = checkContatori;

	}

	/**
	 * Wraps whatever request currently holds, so it must run after the properties are added; any
	 * exception is printed and swallowed, and the fields keep their earlier values.
	 */
	protected void SetEnvelope() throws XmlPullParserException {
		try {

			envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER12);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Timeout of 6 * 1000 = 6000 ms.
			androidHttpTransport = new HttpTransportSE(url,6 * 1000);

			// With debug on, ksoap2 keeps the raw response text in responseDump, which the caller
			// reads instead of the parsed envelope.
			androidHttpTransport.debug = true;
		} catch (Exception e) {
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}


	public void getContatoriPrometeo(String usrName, String pin, String siteKey,
									 String vese, String idLocale) {
		String xmlRead="";
		try {
			LoggerFactory.getLogger(Introduzione.class).info("Invio WorkFile");
			SOAP_ACTION = "http://tempuri.org/" + METHOD;
			request = new SoapObject("http://tempuri.org/", METHOD);

			// Properties are serialized in the order they are added, so this order defines the
			// element order of the request body.
			PropertyInfo tmpProp;
			tmpProp = new PropertyInfo();
			tmpProp.setName("UsrName");
			tmpProp.setValue(usrName);
			tmpProp.setType(String.class);
			request.addProperty(tmpProp);

			tmpProp = new PropertyInfo();
			tmpProp.setName("Pin");
			tmpProp.setValue(pin);
			tmpProp.setType(String.class);
			request.addProperty(tmpProp);

			tmpProp = new PropertyInfo();
			tmpProp.setName("SiteKey");
			tmpProp.setValue(siteKey);
			tmpProp.setType(String.class);
			request.addProperty(tmpProp);

			tmpProp = new PropertyInfo();
			tmpProp.setName("Vese");
			tmpProp.setValue(vese);
			tmpProp.setType(String.class);
			request.addProperty(tmpProp);

			tmpProp = new PropertyInfo();
			tmpProp.setName("IdLocale");
			tmpProp.setValue(idLocale);
			tmpProp.setType(String.class);
			request.addProperty(tmpProp);

			SetEnvelope();

			try {
				androidHttpTransport.call(SOAP_ACTION, envelope);
				xmlRead = androidHttpTransport.responseDump;
				// Parsing always runs, but success is decided separately by a plain substring test
				// on the raw text, not by the parse result.
				String risultato=ParseXmlResult(xmlRead);
				if(xmlRead.contains("GetContatoriPrometeoResponse")){
					checkContatori.runAfterThread(true,risultato);
				}else{
					checkContatori.runAfterThread(false,risultato);
				}

			} catch (IOException e) {
				// Transport and XML failures report false with the exception message, which may be
				// null.
				LoggerFactory.getLogger(Introduzione.class).error("errore",e);
				checkContatori.runAfterThread(false,e.getMessage());
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				LoggerFactory.getLogger(Introduzione.class).error("errore",e);
				checkContatori.runAfterThread(false,e.getMessage());
				e.printStackTrace();
			}
		} catch (XmlPullParserException e) {
			LoggerFactory.getLogger(Introduzione.class).error("errore",e);
			System.out.println("EX-->"+e.toString());
			checkContatori.runAfterThread(false,e.getMessage());
		} catch (Exception e) {
			LoggerFactory.getLogger(Introduzione.class).error("errore",e);
			// xmlRead is still empty if the failure happened before the response arrived.
			System.out.println(xmlRead);
			checkContatori.runAfterThread(false,e.getMessage());
		}
	}

	/**
	 * Returns the input unchanged when it parses and holds a GetContatoriPrometeoResponse element.
	 * Otherwise it returns the text of the first ERRORE element, or "Nessun risultato gestito"
	 * when there is none or the parse fails. For example, an envelope holding only <ERRORE>PIN
	 * errato</ERRORE> returns "PIN errato".
	 */
	public String ParseXmlResult(String boton)
	{
		String message = "Nessun risultato gestito";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc=null;

		// Locks on the DownLoadFromWebService class object, so callers that lock the same object
		// never write this shared file at the same time.
		synchronized (DownLoadFromWebService.class) {
		try
		{


			// Creo un file e svuoto e scrivo dentro la stringa XML
			File file =new File(Costanti.folderPath + "WebServiceResult.xml");

			FileWriter fw=new FileWriter(file);
			try {
				fw.write(boton);
			} finally {
				//Chiudo e salvo il file
				fw.close();
			}
			try {
				// Any DOCTYPE makes the parse fail; parsers that lack the feature go on without
				// it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser senza supporto: prosegue
			}
			//parsifico il file
			DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
			doc = documentBuilder.parse(file);
			doc.getDocumentElement().normalize();
			// The file is deleted only after a successful parse; on an exception it stays on disk.
			file.delete();
			if(doc.getElementsByTagName("ERRORE").item(0)!=null)
				message= doc.getElementsByTagName("ERRORE").item(0).getTextContent();
			else
				message="Nessun risultato gestito";

			if(doc.getElementsByTagName(METHOD + "Response").item(0)==null)
				return message;

		}
		catch (ParserConfigurationException e) {
			System.out.println(e.getMessage());
			return message;

		} catch (SAXException e) {
			System.out.println(e.getMessage());
			return message;
		}catch (IOException e) {
			System.out.println(e.getMessage());
			return message;
		}
		// Reached only when the response element exists, so the full raw XML is handed back.
		return boton;
		}
	}

}
