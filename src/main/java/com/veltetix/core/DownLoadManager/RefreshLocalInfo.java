/*
 * Calls a SOAP web service on background threads, either for one venue's data or for a list of
 * venues, and hands the raw reply or an error text back to the screen object given to the
 * constructor. Each constructor stores only one callback target, so each fetch works only on an
 * instance built with the matching one: RefreshCurLocale needs the IncassiTab constructor,
 * downloadNewLocale the LocaliListWs one, and getLocaliList the MenuTab one. A fetch fills the
 * shared request, SOAP_ACTION, envelope and transport fields, then starts a thread that reads
 * them, so an instance should run one fetch at a time. The parse helpers save the reply to a file
 * under Costanti.folderPath, parse it with DOM and delete the file. refresh merges a downloaded
 * ClsLocale into the one held since construction.
 */
package com.veltetix.core.DownLoadManager;

import android.app.ProgressDialog;
import android.os.Handler;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLeggeStabilita;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.IncassiTab;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.moneydro.LocaliListWs;
import com.veltetix.moneydro.MenuTab;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class RefreshLocalInfo {

	private ClsLocale localeOld;
	private IncassiTab SchedaLocale;
	private MenuTab menuTab;
	private LocaliListWs localiList;
	private String namespace = "http://tempuri.org/"; 
	/**
	 * Starts empty and must be set before any fetch, because SetEnvelope reads it when it builds
	 * the transport.
	 */
	public String url = "";
	SoapObject request = null, objMessages = null;
	SoapSerializationEnvelope envelope;
	HttpTransportSE androidHttpTransport;
	public static String Result = "";
	/**
	 * Set by each fetch on the caller's thread and read later by the worker thread it starts.
	 */
	String SOAP_ACTION;

	public RefreshLocalInfo(IncassiTab schedaLocale, ClsLocale localeOld) {
		super();
		SchedaLocale = schedaLocale;
		this.localeOld = localeOld;
    }
	
	public RefreshLocalInfo(LocaliListWs localiList) {
		super();
		this.localiList = localiList;
    }

	public RefreshLocalInfo(MenuTab menuTab) {
		super();
		this.menuTab = menuTab;
    }

	/**
	 * Must run after request is built, since the envelope captures the current request object. 120
	 * is the ksoap2 SOAP 1.2 version, and dotNet makes ksoap2 serialize in the form .NET services
	 * expect. The timeout is 60*1000 ms, which is 60 seconds. Setting debug is required here,
	 * because the workers read the reply from responseDump, which ksoap2 fills only in debug mode.
	 * Errors are printed and swallowed, so the declared exception never leaves this method.
	 */
	protected void SetEnvelope() throws XmlPullParserException {
		try {
			envelope = new SoapSerializationEnvelope(120);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			androidHttpTransport = new HttpTransportSE(url, 60*1000);
			androidHttpTransport.debug = true;
		} catch (Exception e) {
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}
	
	//SINCRONIZZA I DATI DEL LOCALE PRESI DALLA WEB
	public void RefreshCurLocale(final String usrName, final String pin, final String idLocale, final String siteKey)
	{	
		try {
			
			
			SOAP_ACTION = namespace + "GetLocale";
			// Builds the GetLocale call with four string parameters in a fixed order, then the
			// envelope that wraps it.
			request = getRequest("GetLocale");
			request.addProperty(getPropertyInfoString("UsrName", usrName));
			request.addProperty(getPropertyInfoString("Pin", pin));
			request.addProperty(getPropertyInfoString("SiteKey", siteKey));
			request.addProperty(getPropertyInfoString("IdLocale", idLocale));
			SetEnvelope();
			
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The network call runs on its own thread because Android rejects network
						// access on the main thread.
						androidHttpTransport.call(SOAP_ACTION, envelope);
						String resLocale = androidHttpTransport.responseDump;
						String message = ParseXmlResult(resLocale);
						// Success is decided on the raw text, not on the parse. On success the
						// whole raw XML goes to the callback; otherwise the parsed ERRORE text or
						// the default message goes.
						if (resLocale.contains("<LOCALI")) {			
							// The callback runs on this worker thread, not on the UI thread.
							SchedaLocale.Refresh_RunAfterThread(true, resLocale);
							
						} else {
							SchedaLocale.Refresh_RunAfterThread(false, message);
						}
					} catch (IOException e) {
			           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
						SchedaLocale.Refresh_RunAfterThread(false, e.getMessage());
						e.printStackTrace();
					} catch (XmlPullParserException e) {
				           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
						SchedaLocale.Refresh_RunAfterThread(false, e.getMessage());
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (XmlPullParserException e) {
	           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("EX-->" + e.toString());
			System.out.println("REQ-->" + androidHttpTransport.requestDump);
			SchedaLocale.Refresh_RunAfterThread(false, e.getMessage());
		} catch (Exception e) {
	           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("REQ-->" + androidHttpTransport.requestDump);
			System.out.println(Result);
			SchedaLocale.Refresh_RunAfterThread(false, e.getMessage());
		}
	}

	//SCARICA UN NUOVO LOCALE DALLA WEB
	public void downloadNewLocale(final String usrName, final String pin, final String idLocale, final String siteKey)
	{	
		try {
			LoggerFactory.getLogger(Introduzione.class).info("Inizio Aggiornamento Locale");
			
			SOAP_ACTION = namespace + "GetLocale";
			request = getRequest("GetLocale");
			request.addProperty(getPropertyInfoString("UsrName", usrName));
			request.addProperty(getPropertyInfoString("Pin", pin));
			request.addProperty(getPropertyInfoString("SiteKey", siteKey));
			request.addProperty(getPropertyInfoString("IdLocale", idLocale));
			SetEnvelope();
			
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						androidHttpTransport.call(SOAP_ACTION, envelope);
						String resLocale = androidHttpTransport.responseDump;
						String message = ParseXmlResult(resLocale);
						// Same flow as RefreshCurLocale, but the flag is inverted: true here means
						// error and marks the text as a message rather than XML.
						if (resLocale.contains("<LOCALI")) {			
							localiList.addLocale_RunAfterThread(resLocale, false);
							
						} else {
							localiList.addLocale_RunAfterThread(message, true);
						}
					} catch (IOException e) {
			           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
						localiList.addLocale_RunAfterThread(e.getMessage(), true);
						e.printStackTrace();
					} catch (XmlPullParserException e) {
				           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
						localiList.addLocale_RunAfterThread(e.getMessage(), true);
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (XmlPullParserException e) {
	           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("EX-->" + e.toString());
			System.out.println("REQ-->" + androidHttpTransport.requestDump);
			localiList.addLocale_RunAfterThread(e.getMessage(), true);
		} catch (Exception e) {
	           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
			System.out.println("REQ-->" + androidHttpTransport.requestDump);
			System.out.println(Result);
			localiList.addLocale_RunAfterThread(e.getMessage(), true);
		}
	}

	//GESTISCE L'XML RICEVUTO DA GETLOCALE
	public String ParseXmlResult(String resLocale) {
		String valResult = "Nessun risultato gestito";
		// Locking on DownLoadFromWebService.class stops two threads in this method from writing
		// and parsing the same temp file at once.
		synchronized (DownLoadFromWebService.class) {
		try { 
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// blocca DOCTYPE ed entità esterne, se il parser lo consente
			try {
				// If the parser lacks this feature, it keeps its default DOCTYPE handling and
				// parsing goes on.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				// funzionalità non supportata dal parser
			}
			String fileSD = Costanti.folderPath + "WebServiceResult.xml";
			File F = new File(fileSD);
			//crea il file
			FileWriter FW = new FileWriter(F);
			try {
				FW.write(resLocale);
			} finally {
				FW.close();
			}
            
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(F);
			doc.getDocumentElement().normalize();
			
			// Reached only after a successful parse. A failure skips it, leaving the file until
			// the next call overwrites it.
			F.delete();

			// LOCALI is checked second, so its text wins when both tags exist. getTextContent
			// joins all descendant text of the first match.
			if (doc.getElementsByTagName("ERRORE").item(0) != null)
				valResult = doc.getElementsByTagName("ERRORE").item(0).getTextContent();	
			if (doc.getElementsByTagName("LOCALI").item(0) != null)
				valResult = doc.getElementsByTagName("LOCALI").item(0).getTextContent();			
			
		} catch (ParserConfigurationException pce) {
			System.out.println(pce.getMessage());
		} catch (SAXException se) {
			System.out.println(se.getMessage());
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
		
		return valResult;
		}
	}
	
	//gestione refresh del locale corrente
	public void refresh(ClsLocale locale) {
		
		// A null download leaves the current venue and its file untouched.
		if(locale != null) {
			// Saves the venue before the merge and again after it, so the file first holds the
			// pre-merge state.
			SaveFiles.SaveLocale(localeOld);
			
			// Scalar fields are taken from the download as they are, including nulls.
			localeOld.BarCode = locale.BarCode;
			localeOld.bIncassaTuttoComma7 = locale.bIncassaTuttoComma7;
			localeOld.bPrelevaTutto = locale.bPrelevaTutto;
			localeOld.CAP = locale.CAP;
			localeOld.Chiusura = locale.Chiusura;
			localeOld.DataIncassoPrecedente = locale.DataIncassoPrecedente;
			localeOld.Denominazione = locale.Denominazione;
			localeOld.Email = locale.Email;
			localeOld.IBAN = locale.IBAN;
			localeOld.IdAgente = locale.IdAgente;
			localeOld.IdProfilo = locale.IdProfilo;
			localeOld.IdSocieta = locale.IdSocieta;
			localeOld.Indirizzo = locale.Indirizzo;
			localeOld.IndirizzoFiscale = locale.IndirizzoFiscale;
			localeOld.Latitudine = locale.Latitudine;
			localeOld.longitudine = locale.longitudine;
			localeOld.Localita = locale.Localita;
			localeOld.LocalitaFiscale = locale.LocalitaFiscale;
			localeOld.Nome = locale.Nome;
			localeOld.Note = locale.Note;
			localeOld.PercentualeAltri = locale.PercentualeAltri;
			localeOld.PercentualeC6 = locale.PercentualeC6;
			localeOld.PercentualeHopper = locale.PercentualeHopper;
			localeOld.PercentualeRete = locale.PercentualeRete;
			localeOld.PercentualeSulNetto = locale.PercentualeSulNetto;
			localeOld.PI = locale.PI;
			localeOld.Provincia = locale.Provincia;
			localeOld.SMSNumber = locale.SMSNumber;
			localeOld.Telefono = locale.Telefono;
			localeOld.Vese = locale.Vese;
			localeOld.Zona = locale.Zona;
			
			localeOld.Acconti.ClearUnused();
			localeOld.Sospesi.ClearUnused();
			localeOld.Apparecchi.ClearUnused();
			
			// Reset first, so a download without leggeStabilita leaves an empty collection instead
			// of the old one.
			localeOld.leggeStabilita = new ColLeggeStabilita();
			
			if(locale.leggeStabilita != null)
			localeOld.leggeStabilita = locale.leggeStabilita;
			
			// The collections are 1-based. Acconti maps position "K"+i to its key through
			// KeyCouple, and an entry whose key already exists keeps the old version.
			for (int i = 1; i <= locale.Acconti.Count(); i++) {
				
				String key = locale.Acconti.KeyCouple.get("K" + i);
				ClsAcconto acconto = locale.Acconti.Item(key);
	
				// aggiungo l'acconto solo se non è già presente
				if(acconto != null && !localeOld.Acconti.KeyExist(key))
					localeOld.Acconti.Add(acconto);
			} 

			for (int i = 1; i <= locale.Sospesi.Count(); i++) {
				
				// Sospesi finds the key for position "I"+i through mColIndex, and existing keys
				// are kept as they are.
				String key = locale.Sospesi.mColIndex.get("I" + i); 
				ClsSospeso sospeso = locale.Sospesi.Item(key);
	
				// aggiungo i sospesi solo se non sono già presenti
				if(sospeso != null && !localeOld.Sospesi.KeyExist(key))
					localeOld.Sospesi.Add(sospeso);
			} 

			for (int i = 1; i <= locale.Apparecchi.Count(); i++) {
				
				// Apparecchi are addressed directly by "A"+i but matched against the old venue by
				// IdDb, not by key.
				String key = "A" + i; 
				ClsApparecchio appa = locale.Apparecchi.Item(key);
	
				// aggiunge gli Apparecchii solo se non esiste 
				if(appa != null && !localeOld.Apparecchi.Exist(appa.IdDb))
					localeOld.Apparecchi.Add(appa);
				else if (appa != null) {
					//aggiorno solo hopperId
					String key2 = localeOld.Apparecchi.getMColKey(appa.IdDb);
					// For a device already present, only HopperId is copied, written through mCol
					// under the key found for its IdDb. All its other fields keep their local
					// values.
					ClsApparecchio ap = localeOld.Apparecchi.Item(key2);
					if(ap != null)
						localeOld.Apparecchi.mCol.get(key2).HopperId = appa.HopperId;
				}
			} 
			
			SaveFiles.SaveLocale(localeOld);
		}
	}
	
	//Download lista dei locali Ws
	public void getLocaliList(final String usrName, final String pin, final String siteKey, final String nomeLocale, final ProgressDialog myProgress, final Handler mHandler)
	{	
		// The same pattern as the other fetches, with GetLocaleInfo and NomeLocale in place of
		// IdLocale.
		try {
			LoggerFactory.getLogger(Introduzione.class).info("Download locali list");
			
			SOAP_ACTION = namespace + "GetLocaleInfo";
			request = getRequest("GetLocaleInfo");
			request.addProperty(getPropertyInfoString("UsrName", usrName));
			request.addProperty(getPropertyInfoString("Pin", pin));
			request.addProperty(getPropertyInfoString("SiteKey", siteKey));
			request.addProperty(getPropertyInfoString("NomeLocale", nomeLocale));
			SetEnvelope();
			
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						androidHttpTransport.call(SOAP_ACTION, envelope);
						String resPuntoVen = androidHttpTransport.responseDump;
						String message = parseXmlLocaliList(resPuntoVen);

						// ERRORE is tested first, so a reply containing both words counts as an
						// error. Only a LOCLST reply passes its raw text; anything else gets a
						// fixed message. The parsed message is used only in the error case.
						if (resPuntoVen.contains("ERRORE")) {			
							menuTab.refresh_RunAfterThread(message, true, myProgress, mHandler);
						} else if(resPuntoVen.contains("LOCLST")) {
							menuTab.refresh_RunAfterThread(resPuntoVen, false, myProgress, mHandler);
						} else {
							menuTab.refresh_RunAfterThread("Errore non gestito", true, myProgress, mHandler);
						}
					} catch (IOException e) {
			           LoggerFactory.getLogger(Introduzione.class).error("errore", e);
						menuTab.refresh_RunAfterThread(e.getMessage(), true, myProgress, mHandler);
					} catch (XmlPullParserException e) {
						menuTab.refresh_RunAfterThread(e.getMessage(), true, myProgress, mHandler);
					}
				}
			});
			t.start();
		} catch (Exception e) {
			// Any setup failure is reported synchronously with the error flag set.
			menuTab.refresh_RunAfterThread(e.getMessage(), true, myProgress, mHandler);
		}
	}
	
	/**
	 * Same steps as ParseXmlResult, but with its own file name, LOCLST in place of LOCALI, and no
	 * lock.
	 */
	public String parseXmlLocaliList(String resResult) {
		String valResult = "Nessun risultato gestito";
		try { 
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// blocca DOCTYPE ed entità esterne, se il parser lo consente
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
				// funzionalità non supportata dal parser
			}
			String fileSD = Costanti.folderPath + "locLstWsResult.xml";
			File F = new File(fileSD);
			//crea il file
			FileWriter FW = new FileWriter(F);
			try {
				FW.write(resResult);
			} finally {
				FW.close();
			}
            
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(F);
			doc.getDocumentElement().normalize();

			F.delete();
			
			if (doc.getElementsByTagName("ERRORE").item(0) != null)
				valResult = doc.getElementsByTagName("ERRORE").item(0).getTextContent();
			if (doc.getElementsByTagName("LOCLST").item(0) != null)
				valResult = doc.getElementsByTagName("LOCLST").item(0).getTextContent();
			
		} catch (ParserConfigurationException pce) {
			System.out.println(pce.getMessage());
		} catch (SAXException se) {
			System.out.println(se.getMessage());
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
		
		return valResult;
	}

	/**
	 * Every request uses the single namespace field.
	 */
	private SoapObject getRequest(String method) {
		return new SoapObject(namespace, method);
	}
	
	/**
	 * Declares each parameter explicitly as a string, so ksoap2 serializes it with that type.
	 */
	private PropertyInfo getPropertyInfoString(String name, String val) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(val);
		info.setType(String.class);
		return info;
	}

	}
