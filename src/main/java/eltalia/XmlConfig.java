/*
 * Loads an XML configuration into public fields and a products list, acting as its own SAX content
 * handler. getConfig chooses the file, either an explicit path or a per-OS default that must
 * exist, and passes it to xmlParse. xmlParse reads the whole file, sends it through Crypter when
 * it does not begin as plain XML, and parses it with this object as handler. startElement builds
 * Products from attributes and resets the text buffer, characters appends to it, and endElement
 * copies the collected text into the field named by the tag. Fields are never reset, so parsing
 * twice into one instance accumulates products and keeps earlier values.
 */
package eltalia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlConfig extends DefaultHandler implements Serializable {

	 // The variables should contain the name of the config file
	private static final String cfgFileNameUnix = "/opt/alolu/client/alolu/alolu_unix.xml";
	private static final String cfgFileNameWindows ="c:/AloLU/cfg/alolu.xml";
        public static final String cfgServerFileNameUnix = "/opt/alolu/cfg/alolu_server.xml";
	public static final String cfgServerFileNameWindows ="c:/AloLU/cfg/alolu_server.xml";

	// these variables are used by XML handler
	private String text = null;
	private Products p = null;

	// TAGS REG after Parse //

	// list of product installed
	public Vector products = new Vector();

	public String status = ""; 
        
        //installed modules info
        public String license = ""; 
        public String packageType = ""; 

	public boolean isWindows = false; // true=windows, false=unix

	// db connection values
	public String CustomerName = "";
	public String CustomerCode = "";
	public String DBDriver = "";
	public String DBUrl = "";		
	public String DBLicenseUrl ="";
        
        // Various
	private String RootFolder = "";
	/**
	 * Default kept when the document has no UpdFolder element.
	 */
	private String UpdFolder = "D:\\Inetpub\\ftp\\LiveUpdate\\upd";
	private int LiveUpdatePort = 0;
	private String LiveUpdateServer = "";			
	private boolean debug = false;
	private String logpath = "";

	// pop / smtp mail
	private String PopAddress = "";
	private String PopUsername = "";
	private String PopPassword = "";

	public String SmtpAddress = "";
	public String SmtpUsername = "";
	public String SmtpPassword = "";
	public String SmtpFrom = "";
	public String SmtpTo = "";


	// READER
	public boolean getConfig() { return getConfig(null); }

	/**
	 * Detects the OS by whether the C:\windows directory exists, not by system properties.
	 */
	private boolean isWindows()
	{
		File d = new File("C:\\windows");
		if (d.exists()) return true;
		else return false;
	}
        
	// reads the configure file
	public boolean getConfig(String customerpath)
	{
		String cfgFileName = null;
		File f = null;
			
		// Use default config file
		if (customerpath != null) f = new File(customerpath);
		else {
                    if (isWindows()) cfgFileName = cfgFileNameWindows;
                    else cfgFileName = cfgFileNameUnix;

                    f = new File(cfgFileName);
                    if (f.exists() == false) {
                        System.out.println("XmlConfig.getConfig: config file not exists!");
                        cfgFileName = null;
                        f = null;
                    } else System.out.println("XmlConfig.getConfig: at-> " + cfgFileName);
		}
			
		if (f != null)
		{
			// debug is set only by a parse, so on a fresh instance this message never prints.
			if (isDebug()) System.out.println("XmlConfig.getConfig: reading config from " + f.getAbsolutePath());
			return xmlParse(f.getAbsolutePath());
		}
		return false;
	}
        
         // Read XML & parse			 
	public boolean xmlParse(String fileName) {

            boolean errori = false;
            FileInputStream fis = null;
            
            try {
                fis = new FileInputStream(new File(fileName));

                // Read file
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);

                // decrypt se il file non e' XML in chiaro
                byte[] buffer2 = null;
                
                // Checks only the first 10 bytes: a file starting "<?xml vers" is used as is, any
                // other file longer than 10 bytes is decrypted, and files of 10 bytes or fewer are
                // never decrypted.
                if (buffer.length>10 && (new String( buffer,0,10)).indexOf("<?xml") < 0)
                    buffer2 = (new Crypter()).decrypt(buffer);
                else
                    buffer2 = buffer;
                
                ByteArrayInputStream bais = new ByteArrayInputStream(buffer2);

                // Parse input stream

                InputSource input = new InputSource(bais);

			
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // No DTD validation; external entities are switched off where the parser supports
                // it, and an unsupported feature is ignored.
                spf.setValidating(false);
                try {
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                    // parser senza supporto: prosegue
                }
                SAXParser sp = spf.newSAXParser();
			
                XMLReader xr = sp.getXMLReader();
                // Callbacks fill this instance's own fields during parse.
                xr.setContentHandler(this);
                xr.parse( input );
		
                fis.close();
                
                // Set only after parse and close both succeed.
                errori = true;

            } catch(Exception ex){ System.out.println("xmlParse() Exception: " + ex.getMessage()); ; } 
            finally {
                if (fis != null) {
                    try { fis.close(); } catch (Exception ignored) { }
                }
            }
            
            return errori;
            
	}
			

	// ===========================================================
	// XML Parsing Methods
	// ===========================================================
        @Override
	public void startElement(String uri, String localName, String qname, Attributes attributes) {
		// Missing name, version or date attributes become empty strings rather than null.
		if ( qname.equals("product") ) {
			p = new Products();
                        
			String s = attributes.getValue("name");
			if ( s == null ) s = "";
			p.name = s;

                        s = attributes.getValue("version");
			if ( s == null ) s = "";
			p.version = s;

                        s = attributes.getValue("date");
			if ( s == null ) s = "";
			p.date = s;
		}
		else if ( qname.equals("customer") ) {
			// Preleva il parametro 'name' : CustomerName
			String s = attributes.getValue("name");
			if ( s == null ) s = "";
			// Name and code pass through Utility.cleanString, while the license attribute is
			// stored raw.
			CustomerName = Utility.cleanString(s);

			// Preleva il parametro 'code' : customer code
			s = attributes.getValue("code");
			if ( s == null ) s = "";
			CustomerCode = Utility.cleanString(s);
            
            // codice licenza, se presente
            s = attributes.getValue("license");
            if ( s == null ) s = "";
            license = s;
		}
		// Reset at every start tag, so a parent element's text is discarded once a child opens;
		// only leaf text survives to endElement.
		text = new String();
	}

        @Override
	public void endElement(String uri, String localName, String qname) {
		// A product joins the list only at its end tag.
		if ( qname.equals("product") ) {		
                    if ( p != null ) {
                        products.add(p);
                        p = null;
                    }
		}
		if ( text != null ) {
			// Replaces $HOME with the user.home property; for example, "$HOME/log" with home
			// /home/u becomes /home/u/log.
			if ( qname.equals("logpath") ) setLogpath(text.replaceAll("\\$HOME", System.getProperty("user.home")));
			else if ( qname.equals("RootFolder") ) RootFolder = text.replaceAll("\\$HOME", System.getProperty("user.home"));
			else if ( qname.equals("UpdFolder") ) UpdFolder = text;
			else if ( qname.equals("PopAddress") ) PopAddress = text;
			else if ( qname.equals("PopUsername") ) PopUsername = text;
			else if ( qname.equals("PopPassword") ) PopPassword = text;
			else if ( qname.equals("SmtpAddress") ) SmtpAddress = text;
			else if ( qname.equals("SmtpUsername") ) SmtpUsername = text;
			else if ( qname.equals("SmtpPassword") ) SmtpPassword = text;
			else if ( qname.equals("SmtpFrom") ) SmtpFrom = text;
			else if ( qname.equals("SmtpTo") ) SmtpTo = text;
			else if ( qname.equals("debug") ) debug = text.equals("yes") | text.equals("true");
			else if ( qname.equals("isWindows") ) isWindows = text.equals("yes") | text.equals("true");
			else if ( qname.equals("LiveUpdatePort") ) LiveUpdatePort = Integer.parseInt(text);
			else if ( qname.equals("LiveUpdateServer") ) LiveUpdateServer = text;
			else if ( qname.equals("status") ) status = text;
			else if ( qname.equals("packageType") ) packageType = text;
			else if ( qname.equals("DBDriver") ) DBDriver = text;
			else if ( qname.equals("DBUrl") ) DBUrl = text;
			else if ( qname.equals("DBLicenseUrl") ) DBLicenseUrl = text;
			else if ( qname.equals("license") ) license = text;
			
		}
		// Cleared so that whitespace between elements is not collected until the next start tag.
		text = null;
	}

        @Override
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one text node in several chunks, so they are appended rather than
		// replaced.
		if ( text != null ) text += new String(ch, start, length);
	}

	public boolean isDebug(){return debug;}
	public String getLogpath(){return logpath;}
	public void setLogpath(String value){logpath = value;}

	public String getSmtpAddress(){return SmtpAddress;}
	public String getSmtpUsername(){return SmtpUsername;}
	public String getSmtpPassword(){return SmtpPassword;}
	public String getSmtpFrom(){return SmtpFrom;}
	public String getSmtpTo(){return SmtpTo;}

	public String getRootFolder()
	{
		return RootFolder;
	}	
	public int getLiveUpdatePort(){return LiveUpdatePort;}
	public String getLiveUpdateServer(){return LiveUpdateServer;}
        
	public String getUpdFolder()
	{
		return UpdFolder;
	}
	
	/**
	 * Always "/", whatever isWindows holds.
	 */
	public String osSep() { return "/"; }
      
	
}
