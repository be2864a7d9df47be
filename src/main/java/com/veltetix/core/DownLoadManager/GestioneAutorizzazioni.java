/*
 * Runs an authorization SOAP 1.2 call on an AsyncTask background thread and returns the raw
 * response text. doInBackground takes five strings and dispatches on the fifth. When it is null,
 * CodeRead sends the request code directly; otherwise CodeAsk wraps the code and hash in an
 * AUTHCODE XML fragment built by getXmlData. Both methods fill the shared request field before
 * SetEnvelope captures it. Failures come back as <ERRORE> fragments, so a caller parses success
 * and error the same way.
 */
package com.veltetix.core.DownLoadManager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.veltetix.model.Costanti;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GestioneAutorizzazioni extends AsyncTask<String, Void, String> {

	/**
	 * Static, so it is shared by every instance, and the most recent call from any instance
	 * overwrites it.
	 */
	public static String Result="";
	String SOAP_ACTION;
	HttpTransportSE androidHttpTransport;
	SoapSerializationEnvelope envelope;
	private String namespace="http://cash20.example/";
	public String url="";

	private boolean mixedContent = false;

	SoapObject request = null;
	SoapObject objMessages = null;


	@Override
	protected String doInBackground(String... params) {

		// params must hold at least five entries, or this throws ArrayIndexOutOfBoundsException;
		// only the fifth decides the branch.
		String usrName = params[0];
		String pin = params[1];
		String siteKey = params[2];
		String codiceRichiesta =params[3];
		String hashCodiceRichiesta=params[4];

		if(hashCodiceRichiesta==null)
		return codeRead(usrName,pin,siteKey,codiceRichiesta);
		else return codeAsk(usrName,pin,siteKey,codiceRichiesta,hashCodiceRichiesta);
	}



	// ==============================================================================================
	//
	// Metodi protected
	//
    // ==============================================================================================

	protected void SetEnvelope() throws XmlPullParserException {
		  try  {

			  envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
			  envelope.dotNet = true;
			  envelope.setOutputSoapObject(request);
			  // 60000 ms, a 60-second timeout.
			  androidHttpTransport = new HttpTransportSE(url,60000);
			  androidHttpTransport.debug=true;
		  } catch (Exception e) {
		   System.out.println("Soap Exception---->>>" + e.toString());
		  }
	 }

    // ==============================================================================================
    //
    // Metodi pubblici
    //
    // ==============================================================================================

	public String codeRead(String usrName, String pin,String siteKey,String codiceRichiesta) {
        // Sends the four values as separate string properties, in the order added.
        SOAP_ACTION = namespace+"CodeRead";
        request = new SoapObject(namespace, "CodeRead");

        PropertyInfo pi;

        pi = new PropertyInfo();
        pi.setName("UsrName");
        pi.setValue(usrName);
        pi.setType(String.class);
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("Pin");
        pi.setValue(pin);
        pi.setType(String.class);
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("SiteKey");
        pi.setValue(siteKey);
        pi.setType(String.class);
        request.addProperty(pi);

        pi = new PropertyInfo();
        pi.setName("CodiceRichiesta");
        pi.setValue(codiceRichiesta);
        pi.setType(String.class);
        request.addProperty(pi);


        // SetEnvelope runs inside the try, so any failure up to and including the call ends as one
        // of the two fixed error fragments.
        try {
            SetEnvelope();
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Result = androidHttpTransport.responseDump;

        } catch (XmlPullParserException e) {
            // The real exception text is dropped; callers see only this fixed tag.
            Result = "<ERRORE>XmlPullParserException</ERRORE>";
        } catch (Exception e) {

            Result="<ERRORE>Errore generico</ERRORE>";
        }

        return Result;
	}

    // ----------------------------------------------------------------------------------------------

	public String codeAsk(String usrName, String pin,String siteKey,String codiceRichiesta,String hashCodiceRichiesta)
	{
	        SOAP_ACTION = namespace+"CodeAsk";
	        request = new SoapObject(namespace, "CodeAsk");

	        PropertyInfo pi;

	        pi = new PropertyInfo();
	        pi.setName("UsrName");
	        pi.setValue(usrName);
	        pi.setType(String.class);
	        request.addProperty(pi);

	        pi = new PropertyInfo();
	        pi.setName("Pin");
	        pi.setValue(pin);
	        pi.setType(String.class);
	        request.addProperty(pi);

	        pi = new PropertyInfo();
	        pi.setName("SiteKey");
	        pi.setValue(siteKey);
	        pi.setType(String.class);
	        request.addProperty(pi);

	        pi = new PropertyInfo();
	        pi.setName("CodeData");
	        // Unlike CodeRead, the code and hash travel together inside one CodeData string.
	        pi.setValue(getXmlData(codiceRichiesta,hashCodiceRichiesta));
	        pi.setType(String.class);
	        request.addProperty(pi);


	        try {
	            SetEnvelope();

	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            Result = androidHttpTransport.responseDump;

	        } catch (XmlPullParserException e) {
	            Result = "<ERRORE>XmlPullParserException</ERRORE>";
	        } catch (Exception e) {

	            Result="<ERRORE>Errore generico</ERRORE>";

	        }

	        return Result;


	}
   // ----------------------------------------------------------------------------------------------

		private static String getXmlData(String input, String id) {

			String version="";
			if (Costanti.applicationContext != null) {
				PackageManager m = Costanti.applicationContext.getPackageManager();
	
				try {
					PackageInfo p = m.getPackageInfo(Costanti.applicationContext.getPackageName(), 0);
					version = p.versionName;
				} catch (PackageManager.NameNotFoundException e1) {
					version="";
				}
	
			
			}
			String xmlData = "<AUTHCODE>"
					+ "<C>" + input + "</C>"
					+ "<I>" + id + "</I>"
					+ "<D>" + "Android" + "</D>"
					+ "<V>" + version + "</V>"
					+ "</AUTHCODE>";
	
			return xmlData;
		}
	
	// ----------------------------------------------------------------------------------------------

}
