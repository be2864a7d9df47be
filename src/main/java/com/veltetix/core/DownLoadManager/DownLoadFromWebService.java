package com.veltetix.core.DownLoadManager;

import com.veltetix.model.Costanti;
import com.veltetix.moneydro.IncassiTab;
import com.veltetix.moneydro.InserimentoGatewayTemporaneo;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.moneydro.ListaLocaliMoneyGate;
import com.veltetix.moneydro.SchedaGuasto;
import com.veltetix.moneydro.Sincronizzazione;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;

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

/**
 * Each constructor stores one callback target and leaves the others null, and each call method
 * reports only to its own target. SendWorkFile, GetAsoFileSincro and GetTimeFromServer need the
 * Sincronizzazione constructor, and GetInterventiApparecchio needs the SchedaGuasto one.
 * GetAsoFile needs the InserimentoGatewayTemporaneo one unless AutoSync is true. Except in
 * SendWorkFile, the worker thread reads the shared call fields only when it runs, so a second call
 * on the same instance can replace what the first sends.
 */
public class DownLoadFromWebService {
	
	private String namespace = "http://tempuri.org/";
	public String url = "";
	/**
	 * Static, so every instance and every worker thread share this one value. Each call's thread
	 * overwrites it with the raw response, and a reader sees whichever call assigned it last.
	 */
	public static String Result = "";
	SoapSerializationEnvelope envelope;
	String SOAP_ACTION;
	HttpTransportSE androidHttpTransport;
	private IncassiTab Locale;
	private boolean mixedContent=false;
	SoapObject request = null,objMessages = null;
	private Sincronizzazione Sincro;
	private InserimentoGatewayTemporaneo Ins;
	private ListaLocaliMoneyGate locMoneyGate;
	private SchedaGuasto Guasto;
	
	//costruttori differenziati per chiamate differenti
	public DownLoadFromWebService(int i, Sincronizzazione Sincro){
		this.Sincro=Sincro;
		
	}
	
	//Inizialize
	public DownLoadFromWebService(InserimentoGatewayTemporaneo Ins){
		this.Ins=Ins;
		
	}
	
		public DownLoadFromWebService(ListaLocaliMoneyGate MoneyGate){
			this.locMoneyGate=MoneyGate;
			
		}
		
	//GetIntervento
		public DownLoadFromWebService(SchedaGuasto Guasto){
			this.Guasto=Guasto;
		}
	
	/**
	 * This must run after request is fully built, because setOutputSoapObject captures the current
	 * request. Any exception is printed and swallowed, so envelope and transport may still hold
	 * objects from an earlier call on this instance.
	 */
	protected void SetEnvelope() throws XmlPullParserException{
		try {
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			// Makes ksoap2 serialize the request in the form .NET SOAP services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);		
			// 180000 ms is a three-minute timeout. url is read here, so it must be set before any
			// call method; it defaults to empty.
			androidHttpTransport = new HttpTransportSE(url,180000);
			// Required for responseDump and requestDump, which every method reads instead of the
			// parsed envelope response.
			androidHttpTransport.debug=true;		
		} catch (Exception e) {
			System.out.println("Soap Exception---->>>" + e.toString());
		}
	}

		//SYNCRO WorkFile
		public void SendWorkFile(String MethodName,final String User,
				final String Pass,final String ua,String SessionCode,String nomeFile, String comanda)
		{
			try{
				LoggerFactory.getLogger(Introduzione.class).info("Invio WorkFile");
				// The action is the namespace followed directly by the method name with no
				// separator, so the namespace must keep its trailing slash.
				SOAP_ACTION = namespace + MethodName;
				request = new SoapObject(namespace, MethodName);
				
				// Add the property to request object
				PropertyInfo pUsrName = new PropertyInfo();
				pUsrName.setName("UsrName");
				pUsrName.setValue(User);
				pUsrName.setType(String.class);
				request.addProperty(pUsrName);
				
				// Add the property to request object
				PropertyInfo pPin = new PropertyInfo();
				pPin.setName("Pin");
				pPin.setValue(Pass);
				pPin.setType(String.class);
				request.addProperty(pPin);
				
				// Add the property to request object
				PropertyInfo pSiteKey = new PropertyInfo();
				pSiteKey.setName("SiteKey");
				pSiteKey.setValue(ua);
				pSiteKey.setType(String.class);
				request.addProperty(pSiteKey);
				
				// Add the property to request object
				PropertyInfo pSessionCode = new PropertyInfo();
				pSessionCode.setName("SessionCode");
				pSessionCode.setValue(SessionCode);
				pSessionCode.setType(String.class);
				request.addProperty(pSessionCode);
				
				// Add the property to request object
				PropertyInfo pComanda = new PropertyInfo();
				pComanda.setName("MyWork");
				pComanda.setValue(comanda);
				pComanda.setType(String.class);
				request.addProperty(pComanda);
				
				// Add the property to request object
				PropertyInfo pfile = new PropertyInfo();
				pfile.setName("MyDtl");
				pfile.setValue(nomeFile);
				pfile.setType(String.class);
				request.addProperty(pfile);
							
				//Setting Envelope
				SetEnvelope();
				
				//invio richiesta
				Thread t;
				
					final HttpTransportSE transport = androidHttpTransport;
					final SoapSerializationEnvelope env = envelope;
					final String action = SOAP_ACTION;
					// The call runs on a new thread, so this method returns before any result. The
					// outcome arrives only through Sincro.SendWork_RunAfterThread.
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							//chiamata webservice
							try{
								transport.call(action, env);
								String ResultStream =  transport.responseDump;
								String MsgRead = ParseXmlResult(ResultStream);
								// Success is decided by the raw response containing "<OK", not by
								// the parsed text. MsgRead goes to the callback either way.
								if (ResultStream.contains("<OK"))
									Sincro.SendWork_RunAfterThread(true, MsgRead);
								else
									Sincro.SendWork_RunAfterThread(false, MsgRead);									
							}catch (IOException ex) {						
								LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
								Sincro.SendWork_RunAfterThread(false, ex.getMessage());
								ex.printStackTrace();
							} catch (XmlPullParserException e) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", e);
								Sincro.SendWork_RunAfterThread(false, e.getMessage());
								e.printStackTrace();
							}
						}
					});
					t.start();
						
			}catch(XmlPullParserException qe){
				LoggerFactory.getLogger(Introduzione.class).error("errore", qe);
				System.out.println("EX-->" + qe.toString());
				System.out.println("REQ-->"+androidHttpTransport.requestDump);
				Sincro.SendWork_RunAfterThread(false, qe.getMessage());
			}catch (Exception e) {
				LoggerFactory.getLogger(Introduzione.class).error("errore", e);
				System.out.println("REQ-->"+androidHttpTransport.requestDump);
				System.out.println("");
				Sincro.SendWork_RunAfterThread(false, e.getMessage());								
			}
		}
		
		
		//SYNCRO ASO
		public void GetAsoFileSincro(String MethodName,final String User,
				final String Pass,final String ua, final String Giorno )
		{
			try {
				// Only the Pin is masked; the user name and site key are logged as they are.
				LoggerFactory.getLogger(Introduzione.class).info("Download Aso. Chiamata metodo: "+MethodName+" Usr: "+User+" Pwd: ***"+" SK: "+ua+" Giorno: "+Giorno);				
				SOAP_ACTION = namespace + MethodName;
				request = new SoapObject(namespace, MethodName);
				
				// Add the property to request object
				PropertyInfo pUsrName = new PropertyInfo();
				pUsrName.setName("UsrName");
				pUsrName.setValue(User);
				pUsrName.setType(String.class);
				request.addProperty(pUsrName);
				
				// Add the property to request object
				PropertyInfo pPin = new PropertyInfo();
				pPin.setName("Pin");
				pPin.setValue(Pass);
				pPin.setType(String.class);
				request.addProperty(pPin);
				
				// Add the property to request object
				PropertyInfo pSiteKey = new PropertyInfo();
				pSiteKey.setName("SiteKey");
				pSiteKey.setValue(ua);
				pSiteKey.setType(String.class);
				request.addProperty(pSiteKey);
				
				// Add the property to request object
				PropertyInfo pGiorno = new PropertyInfo();
				pGiorno.setName("Giorno");
				pGiorno.setValue(Giorno);
				pGiorno.setType(String.class);
				request.addProperty(pGiorno);
				
				//Setting Envelope
				SetEnvelope();
				
				//invio richiesta
				Thread t;
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							//chiamata webservice
							String res = "";
							try{
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.debug=true;
								res =  androidHttpTransport.responseDump;
								if (res.contains("<ASO")){
									int start=res.indexOf("<ASO");
									// The +6 is the length of "</ASO>", so the closing tag is
									// kept. For "x<ASO a/></ASO>y", start is 1 and end is 9+6=15,
									// giving "<ASO a/></ASO>". With no closing tag, end is -1+6=5,
									// and substring throws into the catch below.
									int end=res.indexOf("</ASO>")+6;
									//ricevuto una potenziale risposta
									res=res.substring(start,end);
								}
								System.out.println(res);
							}catch(XmlPullParserException eq){
								LoggerFactory.getLogger(Introduzione.class).error("errore", eq);
								System.out.println("EX-->" + eq.toString());
							}catch (Exception e) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", e);
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println(res);
								System.out.println(e.toString());
							}
							// This runs on every path, after both catches. If the call threw
							// before a response was read, NewAso gets an empty string. If the
							// trim threw, it gets the untrimmed response.
							Result = res;
							Sincro.NewAso(res);
						}
					});
					t.start();
	    		
			}catch(Exception te){
				// Only Result is set here; Sincro is not notified on this path.
				Result=te.toString();
			}
		}
		
		//SYNCRO
		public void GetInterventiAll(String User,
				final String Pass,final String ua)
		{
			try {
				LoggerFactory.getLogger(Introduzione.class).info("Download Aso. Chiamata metodo: "+"GetInterventiAll"+" Usr: "+User+" Pwd: ***"+" SK: "+ua);				
				SOAP_ACTION = namespace + "GetInterventiAll";
				request = new SoapObject(namespace, "GetInterventiAll");
				
				// Add the property to request object
				PropertyInfo pUsrName = new PropertyInfo();
				pUsrName.setName("UsrName");
				pUsrName.setValue(User);
				pUsrName.setType(String.class);
				request.addProperty(pUsrName);
				
				// Add the property to request object
				PropertyInfo pPin = new PropertyInfo();
				pPin.setName("Pin");
				pPin.setValue(Pass);
				pPin.setType(String.class);
				request.addProperty(pPin);
				
				// Add the property to request object
				PropertyInfo pSiteKey = new PropertyInfo();
				pSiteKey.setName("SiteKey");
				pSiteKey.setValue(ua);
				pSiteKey.setType(String.class);
				request.addProperty(pSiteKey);
				
				//Setting Envelope
				SetEnvelope();			
				
				//invio richiesta
				Thread t;
					// No callback runs on any path. The response lands only in the static Result,
					// and failures are only printed.
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							//chiamata webservice
							try{
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.debug=true;
								Result =  androidHttpTransport.responseDump;
							}catch (IOException ex) {						
								ex.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							}					
						}
					});
					t.start();
	    		
			}catch(Exception te){
				LoggerFactory.getLogger(Introduzione.class).error("errore", te);
			}
		}
		
		//-------------SYNCRO
		public void GetInterventiApparecchio(String User,
				final String Pass,final String ua,final long IdApp,final String categoria)
		{
			try {
				LoggerFactory.getLogger(Introduzione.class).info("Download Aso. Chiamata metodo: "+"GetInterventiApparecchio"+" Usr: "+User+" Pwd: ***"+" SK: "+ua+" IdApp: "+IdApp+" Categoria: "+categoria);			
				SOAP_ACTION = namespace + "GetInterventiApparecchio";
				request = new SoapObject(namespace, "GetInterventiApparecchio");
				
				// Add the property to request object
				PropertyInfo pUsrName = new PropertyInfo();
				pUsrName.setName("UsrName");
				pUsrName.setValue(User);
				pUsrName.setType(String.class);
				request.addProperty(pUsrName);
				
				// Add the property to request object
				PropertyInfo pPin = new PropertyInfo();
				pPin.setName("Pin");
				pPin.setValue(Pass);
				pPin.setType(String.class);
				request.addProperty(pPin);
				
				// Add the property to request object
				PropertyInfo pSiteKey = new PropertyInfo();
				pSiteKey.setName("SiteKey");
				pSiteKey.setValue(ua);
				pSiteKey.setType(String.class);
				request.addProperty(pSiteKey);
				
				// Add the property to request object
				PropertyInfo pCodiceOggetto = new PropertyInfo();
				pCodiceOggetto.setName("CodiceOggetto");
				pCodiceOggetto.setValue(IdApp);
				// IdApp is sent as a Long, not as a String.
				pCodiceOggetto.setType(Long.class);
				request.addProperty(pCodiceOggetto);
				
				// Add the property to request object
				PropertyInfo pMacro = new PropertyInfo();
				pMacro.setName("TipoOggettoDesc");
				pMacro.setValue(categoria);
				pMacro.setType(String.class);
				request.addProperty(pMacro);
				
				//Setting Envelope
				SetEnvelope();
				
				//invio richiesta
				Thread t;
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							//chiamata webservice
							try{
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.debug=true;
								Result =  androidHttpTransport.responseDump;
								//gestisco i possibili errori nel risultato
								if (Result.contains("<ERRORE")){
									String MsgRead = ParseXmlResult(Result);
									Guasto.RunAfterDownload(MsgRead, false);
								}
								else{
									Guasto.RunAfterDownload(Result, true);									
								}
								
							}catch (IOException ex) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
								Guasto.RunAfterDownload("Errore non gestiti", false);
								System.out.println("EX-->" + ex.toString());
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
							} catch (XmlPullParserException e) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", e);
								Guasto.RunAfterDownload("Errore non gestiti", false);
								System.out.println("EX-->" + e.toString());
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
							}
							
						}
					});
					t.start();
	    		
			}catch(Exception te){
				LoggerFactory.getLogger(Introduzione.class).error("errore", te);
				Guasto.RunAfterDownload("Errore non gestiti", false);
				System.out.println("EX-->" + te.toString());
				System.out.println("REQ-->"+androidHttpTransport.requestDump);
				System.out.println("RES-->"+androidHttpTransport.responseDump);
			}
		}
		
		//SYNCRO
		public void GetTimeFromServer()
		{
			try {
				LoggerFactory.getLogger(Introduzione.class).info("Chiamata metodo WSTime");
				SOAP_ACTION = namespace + "WsTime";
				request = new SoapObject(namespace, "WsTime");
				
				//Setting Envelope
				SetEnvelope();
				//invio richiesta
				Thread t;						
	 				//chiamata webservice
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try{
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.debug=true;
								Result =  androidHttpTransport.responseDump;
								System.out.println(Result);
								// A response without the WsTimeResult element is reported as a
								// generic failure, even when the call itself returned.
								if (Result.contains("<WsTimeResult")){
									if (Result.contains("<ERRORE")){
										String MsgRead = ParseXmlResult(Result);
										Sincro.ParseServerTime(MsgRead, false);
									}
									else
										Sincro.ParseServerTime(Result, true);									
								}else{
									Sincro.ParseServerTime("Errore generico", false);
								}
								LoggerFactory.getLogger(Introduzione.class).info("Fine WsTime");
							}catch(XmlPullParserException qe){
								LoggerFactory.getLogger(Introduzione.class).error("errore", qe);
								Sincro.ParseServerTime(qe.getMessage(), false);
								System.out.println("EX-->" + qe.toString());
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
							}catch (Exception e) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", e);
								Sincro.ParseServerTime(e.getMessage(), false);
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
								System.out.println(Result);
								System.out.println(e.toString());
							}
							
						}
					});
					t.start();
	    		
			}catch(Exception te){
				LoggerFactory.getLogger(Introduzione.class).error("errore", te);
				Sincro.ParseServerTime(te.getMessage(), false);
				System.out.println("REQ-->"+androidHttpTransport.requestDump);
				System.out.println("RES-->"+androidHttpTransport.responseDump);
				System.out.println(Result);
				System.out.println(te.toString());
			}
		}
		
		//GESTIONE CONNESSIONE WEBSERVICE GATEWAY
		//INITIALIZE
		public void GetAsoFile(String MethodName,final String User,
				final String Pass,final String ua, final String Giorno, final boolean AutoSync )
		{
			try {
				LoggerFactory.getLogger(Introduzione.class).info("Download Aso. Chiamata metodo: "+MethodName+" Usr: "+User+" Pwd: ***"+" SK: "+ua+" Giorno: "+Giorno);
				SOAP_ACTION = namespace + MethodName;
				request = new SoapObject(namespace, MethodName);
				
				// Add the property to request object
				PropertyInfo pUsrName = new PropertyInfo();
				pUsrName.setName("UsrName");
				pUsrName.setValue(User);
				pUsrName.setType(String.class);
				request.addProperty(pUsrName);
				
				// Add the property to request object
				PropertyInfo pPin = new PropertyInfo();
				pPin.setName("Pin");
				pPin.setValue(Pass);
				pPin.setType(String.class);
				request.addProperty(pPin);
				
				// Add the property to request object
				PropertyInfo pSiteKey = new PropertyInfo();
				pSiteKey.setName("SiteKey");
				pSiteKey.setValue(ua);
				pSiteKey.setType(String.class);
				request.addProperty(pSiteKey);
				
				// Add the property to request object
				PropertyInfo pGiorno = new PropertyInfo();
				pGiorno.setName("Giorno");
				pGiorno.setValue(Giorno);
				pGiorno.setType(String.class);
				request.addProperty(pGiorno);
				
				//Setting Envelope
				SetEnvelope();
				
				//invio richiesta
				Thread t;						
	 				//chiamata webservice
					t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							//chiamata webservice
							try{
								mixedContent=false;
								androidHttpTransport.call(SOAP_ACTION, envelope);
								androidHttpTransport.debug=true;
								Result =  androidHttpTransport.responseDump;
								// If the response has no "<ASO", a generic failure is reported.
								if (Result.contains("<ASO")){
									int start=Result.indexOf("<ASO");
									int end=Result.indexOf("</ASO>")+6;
									//ricevuto una potenziale risposta
									Result=Result.substring(start,end);
									//controllo che non è un errore
									if (Result.contains("<ERRORE")){
										String MsgRead = ParseXmlResult(Result);
										// On error, Ins gets the parsed message but Sincro gets
										// the whole ASO fragment.
										if (!AutoSync)
											Ins.OnThreadResult(false, MsgRead);
										else
											Sincro.Inizialize_RunAfterThread(false, Result);
									}else{
										if (!AutoSync)
											Ins.OnThreadResult(true, Result);
										else
											Sincro.Inizialize_RunAfterThread(true, Result);
									}
								}else{
									if (!AutoSync)
										Ins.OnThreadResult(false, "Errore generico");
									else
										Sincro.Inizialize_RunAfterThread(false, "Errore generico");
								}
								System.out.println(Result);
							}catch(XmlPullParserException qe){
								LoggerFactory.getLogger(Introduzione.class).error("errore", qe);
								if (!AutoSync)
									Ins.OnThreadResult(false, qe.getMessage());
								else
									Sincro.Inizialize_RunAfterThread(false, qe.getMessage());
								System.out.println("EX-->" + qe.toString());
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
							}catch (Exception e) {
								LoggerFactory.getLogger(Introduzione.class).error("errore", e);
								// A null exception message becomes empty, so the contains test
								// below cannot throw. Timeouts get a readable message instead.
								String err=e.getMessage();
								if (err == null)
									err="";
								if (e instanceof SocketTimeoutException)
									err="Timeout raggiunto: il server ha impiegato troppo tempo a rispondere"; 
								//controllo se va corretto con flag in attesa di risposta
								mixedContent=err.contains("Mixed content");
								if (!mixedContent)
									if (!AutoSync)
										Ins.OnThreadResult(false,err);
									else
										Sincro.Inizialize_RunAfterThread(false, err);
								System.out.println("REQ-->"+androidHttpTransport.requestDump);
								System.out.println("RES-->"+androidHttpTransport.responseDump);
								System.out.println(Result);
								System.out.println(e.toString());
							}finally{
								//eseguo una lettura manuale
								if (mixedContent){
									// The finally block runs on every path, success included, so
									// this branch acts whenever mixedContent is true. The
									// flag is cleared at the start of each call, so only this
									// call can set it.
									androidHttpTransport.debug=true;
									Result =  androidHttpTransport.responseDump;
									if (Result.contains("<ASO")){
										int start=Result.indexOf("<ASO");
										int end=Result.indexOf("</ASO>")+6;
										//ricevuto una potenziale risposta
										Result=Result.substring(start,end);
										//controllo che non è un errore
										if (Result.contains("<ERRORE")){
											String MsgRead = ParseXmlResult(Result);
											if (!AutoSync)
												Ins.OnThreadResult(false, MsgRead);
											else
												Sincro.Inizialize_RunAfterThread(false, Result);
										}else{
											if (!AutoSync)
												Ins.OnThreadResult(true, Result);
											else
												Sincro.Inizialize_RunAfterThread(true, Result);
										}
									}else{
										if (!AutoSync)
											Ins.OnThreadResult(false, "Errore generico");
										else
											Sincro.Inizialize_RunAfterThread(false, "Errore generico");
									}
								}
							}
							
						}
					});
					t.start();
	    		
			}catch(Exception te){
				LoggerFactory.getLogger(Introduzione.class).error("errore", te);
				if (!AutoSync)
					Ins.OnThreadResult(false, te.getMessage());
				else
					Sincro.Inizialize_RunAfterThread(false, te.getMessage());
			}
		}
		
		//METODO PER LEGGERE STREAM XMLRESULT EVENTUALI ERRORI
		public String ParseXmlResult(String XmlStream){
			// Returns the text of the first OK element if there is one, else the first ERRORE
			// element, else this default. Parse and I/O failures also yield the default.
			String MsgRead="Nessun risultato gestito";
			synchronized (DownLoadFromWebService.class) {
			try {
				//read xml docuemnt			
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				//niente DOCTYPE, dove il parser lo consente
				try {
					// This feature is specific to Xerces. A parser that does not know it throws,
					// and parsing then goes on with DOCTYPE allowed.
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				// The file name under Costanti.folderPath is fixed and shared by every call, so
				// threads parsing at once take turns on the class lock. If parsing throws, the file is
				// not deleted.
				File file=new File(Costanti.folderPath+"WebServiceResult.xml");
				FileWriter fw = new FileWriter(file);
				try {
					fw.write(XmlStream);
				} finally {
					fw.close();
				}
				DocumentBuilder dBuilder = null;
				dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(file);
				//optional but reccomended
				doc.getDocumentElement().normalize();
				file.delete();
				if (doc.getElementsByTagName("ERRORE").item(0) != null)
					MsgRead=doc.getElementsByTagName("ERRORE").item(0).getTextContent();
				//OK prevale su ERRORE
				if (doc.getElementsByTagName("OK").item(0) != null)
					MsgRead=doc.getElementsByTagName("OK").item(0).getTextContent();
				return MsgRead;
			} catch (ParserConfigurationException pce) {
				System.out.println(pce.getMessage());
			} catch (SAXException e) {
				System.out.println(e.getMessage());
			} catch (IOException ioe) {
				System.out.println(ioe.getMessage());
			}
			return MsgRead;
			}
		}

		public String GetSingleLoc(String MethodName, String user, String pwd,
				String ua, long i) {
			return "";
		}
		
}
