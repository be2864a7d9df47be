/*
 * Models one software license and moves it between three forms: XML text built by getXmlLicense
 * and read back through the SAX callbacks on this same object, a file that may be encrypted, and a
 * row of the licenses table whose columns are filled from the serialized XML through xml2db.
 * isValid checks the license's own type, status and date window. When a connection is given, it
 * also counts other activated licenses with the same PNR and product against the quantity summed
 * from group licenses. resetGroupLicenses, markLicense, authorize, suspend and revoke update the
 * columns those counting queries read. The database methods catch exceptions, store and print a
 * message in lastError, and report failure through their return value instead of throwing.
 */
package licenseserver;

import eltalia.Crypter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The instance is its own SAX content handler, so parsing writes straight into the public fields,
 * and every parse on the instance shares the single text buffer.
 */
public class License extends DefaultHandler  implements Serializable {
  
  /**
   * Type codes stored in licType. Group rows carry the purchased quantity that getMaxGroupLicenses
   * sums, while normal rows are the activations that isValid counts.
   */
  public static final int TYPE_NONE = 0;
  public static final int TYPE_LICENSE_GROUP = 1;
  public static final int TYPE_LICENSE_NORMAL = 2;
  public static final int TYPE_LICENSE_EXTRA = 3;
  /**
   * isValid treats DISABLED as invalid and NONE or PENDING as awaiting authorization;
   * TO_BE_ACTIVATED, ACTIVATED and EXPIRED go on to the date check.
   */
  public static final int STATUS_NONE = 0;
  public static final int STATUS_TO_BE_ACTIVATED = 1;
  public static final int STATUS_ACTIVATED = 2;
  public static final int STATUS_DISABLED = 3;
  public static final int STATUS_PENDING = 4;
  public static final int STATUS_EXPIRED = 5;
  
  /**
   * TRIAL and LIMITED use both fromDate and toDate, UNLIMITED uses only fromDate, and any other
   * value makes isValid return CHK_INVALID.
   */
  public static final int TIMING_NONE = 0;
  public static final int TIMING_TRIAL = 1;
  public static final int TIMING_LIMITED = 2;
  public static final int TIMING_UNLIMITED = 3;

  /**
   * Results of isValid. CHK_NONE is only an internal "no verdict yet" value and is turned into
   * CHK_OK before isValid returns.
   */
  public static final int CHK_NONE = 0;
  public static final int CHK_OK = 1;
  public static final int CHK_INVALID = 2;
  public static final int CHK_AUTH_PENDING = 3;
  public static final int CHK_EXPIRED = 4;
  public static final int CHK_OVERLOAD = 5;
    
  /**
   * Each row is XML tag, column, kind. saveToDB walks this array once to write column names and
   * again to bind values, so the order must stay the same for both passes. Rows with a null column
   * are skipped; licenseCode is written separately as licCode. C binds the tag text, N binds an
   * int (empty text becomes 0), and D binds the date text plus " 00:00:00", or SQL NULL when the
   * tag is empty.
   */
  private static final String[][] xml2db={
      //nome xml, nome db, tipo (D date, C char, N numeric
      {"type",                "licType",              "N"},
      {"licenseCode",         null,                   "C"},
      {"numberOfLicenses",    "licQta",               "N"},
      {"token",               null,                   "N"},
      {"companyID",           "licFkProspect",        "N"},
      {"company",             "licProspect",          "C"},      
      {"product",             "licProduct",           "C"},      
      {"timing",              "licTime",              "N"},
      {"fromDate",            "licFrom",              "D"},  
      {"toDate",              "licTo",                "D"},      
      {"status",              "licStatus",            "N"},
      {"lastVerifiedDate",    "licLast",              "D"}, 
      {"PNR",                 "licPNR",               "C"}, 
      {"licenseMain",         "licMain",              "C"},   
  };

  public int type;
  public String licenseCode;
  public String licenseMain;
  public int numberOfLicenses;
  public String token;
  public int companyID;
  public String company;
  public String PNR;
  public String product;
  public int timing;
  public String fromDate;
  public String toDate;
  public int status;
  public String lastVerifiedDate;
  public String licRenewPNR;
  /**
   * Read from and written to the licMd5 column only; it is not part of the XML.
   */
  public String md5;
  public String lastError;
  /**
   * Filled by isValid when it has a connection: the purchased group quantity and the number of
   * other active licenses, where -1 means the count query returned no row.
   */
  public int licensesTotal;
  public int licensesUsed;
  
  /**
   * SAX character buffer, non-null only between startElement and the next endElement; after a
   * child closes it stays null, so text in a parent element is never collected.
   */
  private String text;
  
  /**
   * Gives a fresh random code and unlimited timing, but leaves fromDate empty, status NONE and
   * type TYPE_NONE, so isValid on a bare instance returns CHK_INVALID.
   */
  public License(){
    super();
    this.type=TYPE_NONE;
    this.licenseCode="";
    this.licenseMain="";
    this.numberOfLicenses=1;
    this.token="";
    this.companyID=0;
    this.company="";
    this.PNR="";
    this.product="";
    this.timing=TIMING_UNLIMITED;
    this.fromDate="";
    this.toDate="";
    this.status=STATUS_NONE;
    this.lastVerifiedDate="";
    this.licRenewPNR="";
    this.md5="";
    this.lastError="";
    //uuid
    UUID id=UUID.randomUUID();
    // The uppercased UUID is 36 characters in 8-4-4-4-12 groups, the same layout
    // generateLicenseCodeByToken produces.
    this.licenseCode=id.toString().toUpperCase();
    this.licensesTotal=0;
    this.licensesUsed=0;
    this.text=null;
  }
  
  /**
   * Starts every new license as TO_BE_ACTIVATED with an unlimited term from today, except extra
   * licenses, which are handled below.
   */
  public License(int companyID, String product, int type){
    super();
    this.type=TYPE_NONE;
    this.licenseCode="";
    this.licenseMain="";
    this.numberOfLicenses=1;
    this.token="";
    this.companyID=0;
    this.company="";
    this.PNR="";
    this.product="";
    this.timing=TIMING_UNLIMITED;
    this.fromDate="";
    this.toDate="";
    this.status=STATUS_NONE;
    this.lastVerifiedDate="";
    this.licRenewPNR="";
    this.md5="";
    this.lastError="";
    this.licensesTotal=0;
    this.licensesUsed=0;
    this.text=null;
    this.status=STATUS_TO_BE_ACTIVATED;
    if(type==TYPE_LICENSE_EXTRA){      
      //le licenze extra diventano normali in attesa di autorizzazione
      type=TYPE_LICENSE_NORMAL;
      // A pending status makes isValid return CHK_AUTH_PENDING until the status is changed.
      this.status=STATUS_PENDING;
    }
    this.type=type;
    //uuid temporaneo
    UUID id=UUID.randomUUID();
    this.licenseCode=id.toString().toUpperCase();
    this.companyID=companyID;
    this.product=product;
    // For TIMING_UNLIMITED the days argument is ignored: this sets fromDate to today and clears
    // toDate.
    this.setTiming(TIMING_UNLIMITED, 30);
  }

  /**
   * Genera la licenseCode
   * @param token 
   */
  public void generateLicenseCodeByToken(String token){
    // md5Hex gives 32 hex digits. Uppercased and split at 8, 12, 16 and 20, they form the
    // 36-character grouped code, and the same token always yields the same code.
    String code=this.getMD5(token).toUpperCase();
    //xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
    this.licenseCode=code.substring(0,8)+"-"+
                     code.substring(8,12)+"-"+
                     code.substring(12,16)+"-"+
                     code.substring(16,20)+"-"+
                     code.substring(20);
    
  }

  /**
   * Imposta la validita'
   * @param timing
   * @param days (in caso di trial o limitata)
   */
  public void setTiming(int timing, int days){    
    // Dates are zero-padded yyyy-MM-dd text so isValid can compare them as plain strings. A timing
    // value other than the three handled leaves timing and both dates unchanged.
    DecimalFormat decFormat2=new DecimalFormat("00");    
    DecimalFormat decFormat4=new DecimalFormat("0000");
    Calendar now=Calendar.getInstance();
    switch(timing){
      case TIMING_LIMITED:
      case TIMING_TRIAL:
        this.timing=timing;
        // Calendar months start at zero, hence the +1 before formatting.
        this.fromDate =decFormat4.format(now.get(Calendar.YEAR))+"-"+
                       decFormat2.format(now.get(Calendar.MONTH)+1)+"-"+
                       decFormat2.format(now.get(Calendar.DATE));
        // Calendar.add rolls over month and year ends, so 30 days from late in a month lands in
        // the following month; a negative days gives a toDate before fromDate.
        now.add(Calendar.DATE, days);
        this.toDate =decFormat4.format(now.get(Calendar.YEAR))+"-"+
                     decFormat2.format(now.get(Calendar.MONTH)+1)+"-"+
                     decFormat2.format(now.get(Calendar.DATE));
        break;
      case TIMING_UNLIMITED:
        this.timing=timing;
        this.fromDate =decFormat4.format(now.get(Calendar.YEAR))+"-"+
                       decFormat2.format(now.get(Calendar.MONTH)+1)+"-"+
                       decFormat2.format(now.get(Calendar.DATE));
        // An empty toDate means no end date; isValid does not read toDate for unlimited timing.
        this.toDate="";
        break;
    }
  }

  /**
   * Aggiorna la data di ultima verifica
   */
  public void setLastVerifiedDate(){    
    DecimalFormat decFormat2=new DecimalFormat("00");    
    DecimalFormat decFormat4=new DecimalFormat("0000");
    Calendar now=Calendar.getInstance();
    // Same yyyy-MM-dd text as the other dates. The value is only serialized and saved; isValid
    // does not read it.
    this.lastVerifiedDate =decFormat4.format(now.get(Calendar.YEAR))+"-"+
                           decFormat2.format(now.get(Calendar.MONTH)+1)+"-"+
                           decFormat2.format(now.get(Calendar.DATE));
  }
  
  
  /**
   * Ritorna l'md5 dato uan stringa qualunque
   * @param text
   * @return 
   */
  public String getMD5(String text){
    String result="";
    // A fixed suffix is appended before hashing, so the result differs from a plain MD5 of the
    // text, and changing the suffix changes every code derived from a token.
    result=DigestUtils.md5Hex(text+"<!-- (c) Example Vendor 2013 -->");
    return result;
  }
  
  private String getTag(String name, int value){
    // Integers are written as their decimal text, which endElement reads back with
    // Integer.parseInt.
    return getTag(name, ""+value);    
  }
  
  private String getTag(String name, String value){
    // Escaping lets values containing & or < survive the round trip, because the SAX parser
    // unescapes them when reading.
    return "<" + name + ">" + StringEscapeUtils.escapeXml10(value) + "</"+ name + ">";
  }
    
  /**
   * Builds the XML as one line with no whitespace between tags. md5, licRenewPNR, lastError and
   * the two counters are not written, so they do not survive a save and reload through XML.
   */
  public String getXmlLicense(){
    String result = "";
    result = result + "<?xml version='1.0' encoding='UTF-8'?>";
    result = result + "<license>";
    result = result + getTag("type",type);
    result = result + getTag("licenseCode",licenseCode);
    result = result + getTag("licenseMain",licenseMain);
    result = result + getTag("PNR",PNR);
    result = result + getTag("numberOfLicenses",numberOfLicenses);
    result = result + getTag("token",token);
    result = result + getTag("companyID",companyID);
    result = result + getTag("company",company);
    result = result + getTag("product",product);
    result = result + getTag("timing",timing);
    result = result + getTag("fromDate",fromDate);
    result = result + getTag("toDate",toDate);
    result = result + getTag("status",status);
    result = result + getTag("lastVerifiedDate",lastVerifiedDate);
    result = result + "</license>";
    return result;
  }
  
  /**
   * Fields are assigned as each tag closes, so a failure part-way leaves earlier fields already
   * changed. Tags missing from the input leave their fields as they were.
   */
  public boolean xmlParseFromString(String strLic){
    boolean result = false;
    try {
      InputSource in = new InputSource(new StringReader(strLic));
      SAXParserFactory f = SAXParserFactory.newInstance();
      // Validation is off, and the three features below stop the parser from loading external
      // entities or an external DTD.
      f.setValidating(false);
      //niente entita' esterne
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser p = f.newSAXParser();
      XMLReader r = p.getXMLReader();
      r.setContentHandler(this);
      r.parse(in);
      result=true;
    }catch(Exception e){
      System.out.println("xmlParse() Exception: " + e.getMessage());
    }
    return result;
  }  

  public boolean xmlParse(String fnLicense){
    boolean result = false;
    try {
      FileInputStream fis=new FileInputStream(new File(fnLicense));
      // The whole file is read in one call into a buffer sized by available().
      byte[] buffer=new byte[fis.available()];
      fis.read(buffer);
      // A buffer longer than 10 bytes whose first 10 bytes lack "<?xml" is passed to
      // Crypter.decrypt. Plain files written by saveToFile start with the declaration and are
      // parsed as they are.
      byte[] bufferIn=null;
      // 0 - controllo xml originale
      if ((buffer.length>10) && (new String(buffer, 0, 10).indexOf("<?xml")<0)){
        //Decrypt
        bufferIn=new Crypter().decrypt(buffer);
      }else{
        //not decrypt
        bufferIn=buffer;
      }        
      ByteArrayInputStream byteStream=new ByteArrayInputStream(bufferIn);        
      // parse stream
      InputSource in = new InputSource(byteStream);
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setValidating(false);
      //niente entita' esterne
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser p = f.newSAXParser();
      XMLReader r = p.getXMLReader();
      r.setContentHandler(this);
      r.parse(in);
      result=true;
    }catch(Exception e){
      System.out.println("xmlParse() Exception: " + e.getMessage());
    }
    return result;
  }
  
  @Override
  public void startElement(String namespaceURI, String locName, String qName, Attributes atts) {
    // Starts an empty buffer for each element so characters can append to it.
    text=new String();
  }
  
  @Override
  public void endElement(String namespaceURI, String locName, String qName) {
    // Only leaf tags reach here with a buffer, because the closing tag of a child has already set
    // it to null. Numeric tags go through Integer.parseInt, so empty or non-numeric text throws,
    // and the calling parse method reports that as false.
    if(text!=null){
      if(qName.equals("type")){
        this.type=Integer.parseInt(text);
      }else if (qName.equals("licenseCode")){
        this.licenseCode=text;
      }else if (qName.equals("licenseMain")){
        this.licenseMain=text;      
      }else if (qName.equals("PNR")){
        this.PNR=text;
      }else if (qName.equals("token")){
        this.token=text;
      }else if (qName.equals("companyID")){
        this.companyID=Integer.parseInt(text);
      }else if (qName.equals("company")){
        this.company=text;
      }else if (qName.equals("product")){
        this.product=text;
      }else if (qName.equals("timing")){
        this.timing=Integer.parseInt(text);
      }else if (qName.equals("fromDate")){
        this.fromDate=text;
      }else if (qName.equals("toDate")){
        this.toDate=text;
      }else if (qName.equals("status")){
        this.status=Integer.parseInt(text);
      }else if (qName.equals("numberOfLicenses")){
        this.numberOfLicenses=Integer.parseInt(text);
      }else if (qName.equals("lastVerifiedDate")){
        this.lastVerifiedDate=text;
      }
    }
    // Resetting here makes text that follows a closed child go unrecorded until the next
    // startElement.
    text = null;
  }
  
  @Override
  public void characters(char[] ch, int start, int length) {
    // SAX may deliver one element's text in several chunks, so they are appended.
    if(text!=null){
      String chars=new String(ch, start, length);
      text += chars;
    }
  }
  
  /**
   * Salvataggio su DB (crea o aggiorna)
   * @param c
   * @return 
   */
  public boolean saveToDB(Connection c){
    // Looks up the row by licCode first and then either inserts or updates it. Every mapped column
    // value is taken from the XML built here, so fields not in the XML cannot reach those columns.
    boolean result=false;
    String sSql="";
    try{
      //licCode(key)
      //licMd5
      //licXml
      //licType
      //licQta
      //licFkProspect
      //licProspect
      //licPNR
      //licProduct
      //licTime
      //licFrom
      //licTo
      //licStatus
      //licLast
      //licPNR
      //licMain
      sSql="select * from licenses";
      sSql+=" where licCode = ?";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.licenseCode);
      ResultSet r = s.executeQuery();
      // Stays -1 when no row matches; otherwise it holds the key used in the update's where
      // clause.
      long pklic=-1;
      if(r.next()){
        pklic = r.getLong("pklic");
      }
      r.close();
      s.close();
      String xmlLic=this.getXmlLicense();
      if(pklic<0){
        //il record non c'e
        sSql="insert into licenses (";
        sSql+=" licCode";
        sSql+=",licMd5";
        sSql+=",licXml";
        // With 12 mapped columns the insert has 15 columns and 15 placeholders: licCode, licMd5,
        // licXml, then one for each mapped column.
        for(String[] sr:xml2db){
          if(sr[1]!=null){
            sSql+="," + sr[1];
          }
        }
        sSql+=") values (";
        sSql+=" ?";
        sSql+=",?";
        sSql+=",?";
        for(String[] sr:xml2db){
          if(sr[1]!=null){
            sSql+=",?";
          }
        }
        sSql+=")";
      }else{
        //il record c'e'
        sSql="update licenses set";
        sSql+=" licMd5 = ?";
        sSql+=",licXml = ?";
        // The update also has 15 placeholders: licMd5, licXml, the 12 mapped columns, then pklic
        // in the where clause.
        for(String[] sr:xml2db){
          if(sr[1]!=null){
            sSql+="," + sr[1] + " = ?";
          }
        }
        sSql+=" where pklic = ?";
      }
      System.out.println("Sql: "+sSql);
      PreparedStatement s2=c.prepareStatement(sSql);
      // Binding order follows the SQL text: licCode only for an insert, then md5 and the XML, then
      // the xml2db values, then pklic only for an update.
      int idx=1;
      if(pklic<0){
        s2.setString(idx++, this.licenseCode);
      }
      s2.setString(idx++, this.md5);
      s2.setString(idx++, xmlLic);
      // Bind values in the order xml2db gave the placeholders. The values are read back from the
      // serialized XML, not from the fields, so text columns hold the XML-escaped form; for
      // example, a company "A&B" is stored as "A&amp;B".
      for(String[] sr:xml2db){
        if(sr[1]!=null){
          if(sr[2].equals("C")){
            s2.setString(idx++, getTagFromString(sr[0],xmlLic,""));
          }else if(sr[2].equals("N")){
            // The default "0" covers an empty tag; trim removes surrounding spaces before parsing.
            s2.setInt(idx++, Integer.parseInt(getTagFromString(sr[0],xmlLic,"0").trim()));
          }else if(sr[2].equals("D")){
            // For example, an unlimited license has an empty toDate, so licTo is set to NULL,
            // while a fromDate is stored as that text followed by " 00:00:00".
            String value=getTagFromString(sr[0], xmlLic,"");
            if(!value.isEmpty()){
              s2.setString(idx++, value+" 00:00:00");
            }else{
              s2.setNull(idx++, Types.TIMESTAMP);
            }
          }
        }
      }
      if(pklic>=0){
        s2.setLong(idx++, pklic);
      }
      s2.execute();
      s2.close();
      result=true;
    }catch(Exception e){
      // The SQL text is kept in the message so a failure can be matched to the statement that
      // caused it.
      this.lastError = "License.saveToDB.Exception: "+e.getMessage()+" - Sql: "+sSql;      
      System.out.println(this.lastError);
    }
    return result;
  }
  
  public boolean loadFromDB(Connection c,String licCode){
    // Without an md5 the row is matched on licCode alone.
    return loadFromDB(c,licCode,null);
  }
  public boolean loadFromDB(Connection c,String licCode,String md5){
    boolean result=false;
    String sSql=null;
    try{
      sSql="select * from licenses";
      sSql+=" where licCode = ?";
      // When md5 is given, the row must match both the code and the stored licMd5, otherwise
      // nothing loads and the result is false.
      if(md5!=null){
        sSql+=" and licMd5 = ?";
      }
      PreparedStatement s = c.prepareStatement(sSql);
      s.setString(1, licCode);
      if(md5!=null){
        s.setString(2, md5);
      }
      ResultSet r = s.executeQuery();
      if(r.next()){
        String xmlLicense = r.getString("licXml");
        // A row with a null licXml loads nothing and returns false.
        if(xmlLicense!=null){
          //decodifica
          if(this.xmlParseFromString(xmlLicense)){
            //parse ok
            this.md5 = r.getString("licMd5");
            result=true;
          }
        }
      }
      r.close();
      s.close();      
    }catch(Exception e){
      this.lastError="License.loadFromDB.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);
    }
    return result;
  }
  
  /**
   * Returns the text between the first "<tag>" and the first "</tag>", or forDefault when either
   * is missing or the text is empty. For example, tag "PNR" in "<PNR>ABC</PNR>" gives "ABC".
   * "<company>" does not match inside "<companyID>" because of the closing bracket.
   */
  private String getTagFromString(String tag,String data,String forDefault){
    String result=forDefault;
    int p1=data.indexOf("<"+tag+">");
    int p2=data.indexOf("</"+tag+">");
    if((p1>=0)&&(p2>=0)){
      // Skips the opening tag: its length is the tag name plus the two characters < and >.
      String content=data.substring(p1+tag.length()+2,p2);
      if(!content.isEmpty()){
        result=content;
      }
    }
    return result;
  }

  /**
   * Aggiorna la denominazione del cliente in base alrl'id
   * dalla tabella prospect
   * @param c
   * @return 
   */
  public boolean setProspectName(Connection c){
    // Clearing company first means a missing prospect row leaves it empty rather than keeping an
    // old name, and the method still returns true.
    boolean result=true;
    String sSql="";
    this.company="";
    try{
      sSql="select * from prospect";
      // companyID is an int, so it is concatenated directly into the SQL.
      sSql+=" where pk = "+this.companyID;
      Statement s=c.createStatement();
      ResultSet r = s.executeQuery(sSql);
      if(r.next()){
        this.company = r.getString("denominazione");
      }
      r.close();
      s.close();
      //PNR - lo prendo da un'altra licenza del cliente, altrimenti ne genero uno
      boolean havePnr=false;
      sSql="select * from licenses";
      sSql+=" where licFkProspect = "+this.companyID;
      Statement s2=c.createStatement();
      ResultSet r2 = s2.executeQuery(sSql);
      if(r2.next()){
        this.PNR = r2.getString("licPNR");
        havePnr=true;
      }
      r2.close();
      s2.close();
      if(!havePnr){
        this.PNR=getPNR();
      }      
    }catch(Exception e){
      this.lastError="License.setProspectName.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);
      result=false;
    }
    return result;
  }
  /**
   * Genera un nuovo codice PNR
   * @return 
   */
  public String getPNR(){
    // Six characters drawn with SecureRandom from code points 65 up to 89 (the end bound is
    // exclusive), letters only.
    return RandomStringUtils.random(6, 65, 90, true, false, null, new SecureRandom());
  }
  /**
   * Genera un token a caso
   * @return 
   */
  public String getToken(){
    // Ten characters from the same code-point range as getPNR, drawn with SecureRandom.
    return RandomStringUtils.random(10, 65, 90, true, true, null, new SecureRandom());
  }
  
  /**
   * Salvataggio su file
   * @param fn
   * @return 
   */
  public boolean saveToFile(String fn){
    // Writes the plain, unencrypted XML followed by a line separator. Because it starts with
    // "<?xml", xmlParse reads it back without decrypting.
    boolean result=true;
    try {
      //crea il file
      File f = new File(fn);
      FileOutputStream out = new FileOutputStream(fn);      
      PrintWriter pw = new PrintWriter(out);
      pw.println(this.getXmlLicense());
      pw.close();
      out.close();
    }catch(IOException e){
      System.out.println("License.saveToFile.Exception: "+e.getMessage());            
      result=false;
    }
    return result;
  }  
  public int isValid(){
    // Without a connection only the license's own fields are checked; the activation count is
    // skipped.
    return isValid(null);
  }
  /**
   * Runs the checks in order and stops at the first verdict: type, disabled status, pending
   * status, date window, then the database count. Anything that passes all of them becomes CHK_OK.
   */
  public int isValid(Connection c){
    int result=License.CHK_NONE;
    String sSql="";
   
    //controllo validita' (numero lic gia' attive - maxLicenses)
    this.licensesTotal=0;
    this.licensesUsed=0;
    if((this.type!=License.TYPE_LICENSE_NORMAL)&&(this.type!=License.TYPE_LICENSE_EXTRA)){
      result=License.CHK_INVALID;
    }
    if(result==License.CHK_NONE){
      if(this.status==License.STATUS_DISABLED){
        result=License.CHK_INVALID;
      }
    }
    //se attiva in pending esco
    if(result==License.CHK_NONE){
      // Any status other than these three, such as NONE or PENDING, waits for authorization.
      if((this.status!=License.STATUS_TO_BE_ACTIVATED)&&
         (this.status!=License.STATUS_ACTIVATED)&&
         (this.status!=License.STATUS_EXPIRED)){
        result=License.CHK_AUTH_PENDING;
      }
    }
    if(result==License.CHK_NONE){
      DecimalFormat decFormat2=new DecimalFormat("00");    
      DecimalFormat decFormat4=new DecimalFormat("0000");
      Calendar now=Calendar.getInstance();
      String today=decFormat4.format(now.get(Calendar.YEAR))+"-"+
                   decFormat2.format(now.get(Calendar.MONTH)+1)+"-"+
                   decFormat2.format(now.get(Calendar.DATE));
      switch(this.timing){
        case License.TIMING_TRIAL:
        case License.TIMING_LIMITED:
          // The yyyy-MM-dd strings compare in date order. An empty toDate counts as earlier than
          // any date, so a limited or trial license without an end date is reported as expired.
          if((today.compareTo(this.fromDate)<0)||
             (today.compareTo(this.toDate)>0)){
            result=License.CHK_EXPIRED;
          }
          break;
        case License.TIMING_UNLIMITED:
          // A fromDate later than today means the license has not started yet.
          if(today.compareTo(this.fromDate)<0){
            //ho una data futura  - impossibile
            result=License.CHK_AUTH_PENDING;
          }
          break;
        default:
          result = License.CHK_INVALID;
      }
    }
    //conteggio attivazioni se ho un db passato
    if((result==License.CHK_NONE)&&(c!=null)){
      //se il conteggio non riesce la licenza resta in attesa
      result=License.CHK_AUTH_PENDING;
      try{
        //controllo se ho troppe licenze
        int maxLicenses=getMaxGroupLicenses(c);
        this.licensesTotal=maxLicenses;
        //mi prendo il numero di licenze attive
        int licensesPresent=-1;
        //conto le attive validate con lo stesso PNR (esclusa questa)
        sSql="select count(*) from licenses";
        sSql+=" where licType = "+License.TYPE_LICENSE_NORMAL;
        sSql+=" and licPNR = ?";
        sSql+=" and licProduct = ?";
        sSql+=" and licStatus = "+License.STATUS_ACTIVATED;
        sSql+=" and licValid = 'V'";
        sSql+=" and licCode != ?";
        sSql+=" and ((licTime in ("+License.TIMING_LIMITED+" , "+License.TIMING_TRIAL+")";
        sSql+=" and date_format(sysdate(), '%Y-%m-%d') >= date_format(licfrom, '%Y-%m-%d')";
        sSql+=" and date_format(sysdate(), '%Y-%m-%d') <= date_format(licto, '%Y-%m-%d'))";
        sSql+=" or (licTime = "+License.TIMING_UNLIMITED+")";
        sSql+=" )";
        PreparedStatement s=c.prepareStatement(sSql);
        s.setString(1, this.PNR);
        s.setString(2, this.product);
        s.setString(3, this.licenseCode);
        ResultSet r= s.executeQuery();
        if(r.next()){
          licensesPresent=r.getInt(1);
        }
        r.close();
        s.close();
        this.licensesUsed=licensesPresent;
        Logger.getLogger(License.class.getName()).log(Level.INFO, "License.isValid: "+" - Licenze gia' attive (esclusa questa): "+licensesPresent);
        if(licensesPresent>=0){
          // For example, with 5 purchased and 5 others active the result is CHK_OVERLOAD, while
          // with 4 others active this one fits and the result becomes CHK_OK.
          if(licensesPresent>=maxLicenses){            
            Logger.getLogger(License.class.getName()).log(Level.SEVERE, "License.isValid: "+" - Troppe licenze attive ! INVALID");
            result=License.CHK_OVERLOAD;
          }else{
            result=License.CHK_NONE;
          }
        }
      }catch(Exception e){
        this.lastError="License.isValid.Exception: "+e.getMessage()+" - Sql: "+sSql;
        System.out.println(this.lastError);      
      }
    }
    if(result==License.CHK_NONE) result=License.CHK_OK;
    return result;
  }

  /**
   * Sospende la singola licenza
   * @param c
   * @return 
   */
  public boolean suspend(Connection c){
    // Clears the authorization time, then sets the status to PENDING and saves the whole license.
    // The result is false if either step fails, even when the first update has already run.
    boolean result=false;
    String sSql=null;
    try{
      sSql="update licenses";
      sSql+=" set licAuthOn = null";
      sSql+=" where licCode = ?";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.licenseCode);
      s.execute();
      s.close();
      this.status=License.STATUS_PENDING;
      //salvo su db la licenza
      result=this.saveToDB(c);
    }catch(Exception e){
      this.lastError="License.suspend.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);      
    }
    return result;
  }
  /**
   * Autorizza la singola licenza
   * @param c
   * @return 
   */
  public boolean authorize(Connection c){
    // Only stamps licAuthOn with the database time; status and the other fields are left as they
    // are.
    boolean result=false;
    String sSql=null;
    try{
      sSql="update licenses";
      sSql+=" set licAuthOn = sysdate()";
      sSql+=" where licCode = ?";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.licenseCode);
      s.execute();
      s.close();
      result=true;    
    }catch(Exception e){
      this.lastError="License.authorize.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);      
    }
    return result;
  }
  /**
   * Toglie la licenza
   * @param c
   * @return 
   */
  public boolean revoke(Connection c){
    // Saves the license with DISABLED status, which isValid then reports as CHK_INVALID.
    boolean result=false;
    try{
      this.status=License.STATUS_DISABLED;
      result=this.saveToDB(c);
    }catch(Exception e){
      this.lastError="License.revoke.Exception: "+e.getMessage()+" - Sql: "+"";
      System.out.println(this.lastError);      
    }
    return result;
  }
  
  /**
   * Ritorna il numbero di licenze di gruppo presenti ed attive
   * (con tutti i medesimi parametri di licenza)
   * @param c
   * @return 
   */
  public int getMaxGroupLicenses(Connection c){
    // Sums licQta over group rows with this PNR and product that are currently in their date
    // window, or unlimited. With no matching rows the sum is NULL, which getInt reads as 0.
    int result=0;
    String sSql=null;
    try{
      //devo prendere il numero di licenze acquistate per il PNR sulle licenze token
      sSql="select sum(licQta) licQta from licenses";
      sSql+=" where licType = "+License.TYPE_LICENSE_GROUP;
      sSql+=" and licPNR = ?";
      sSql+=" and licProduct = ?";
     /*
      L'interruttore/contatore di attivazione per acquisto va impostato come controllo di funzionamento in questo modo:
      Sommo le licenze di tipo token per PNR e medesimo prodotto, ma controllo il "funzionamento"
      della singola licenza con l'uso del campo "licTime" (TIMING_LIMITED | TIMING_TRIAL controllo con licFrom e licTo, con licTime = TIMING_UNLIMITED non controllo)
      */
      sSql+=" and ((licTime in ("+License.TIMING_LIMITED+" , "+License.TIMING_TRIAL+")";
      sSql+=" and date_format(sysdate(), '%Y-%m-%d') >= date_format(licfrom, '%Y-%m-%d')";
      sSql+=" and date_format(sysdate(), '%Y-%m-%d') <= date_format(licto, '%Y-%m-%d'))";
      sSql+=" or (licTime = "+License.TIMING_UNLIMITED+")";
      sSql+=" )";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.PNR);
      s.setString(2, this.product);
      ResultSet r= s.executeQuery();
      if(r.next()){
        result=r.getInt("licQta");
      }
      r.close();
      s.close();
      Logger.getLogger(License.class.getName()).log(Level.INFO, "License.getMaxGroupLicenses: "+" - Licenze acquistate: "+result);
    }catch(Exception e){
      this.lastError="License.getMaxGroupLicenses.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);      
    }
    return result;
  }

  /**
   * Resetta tutti i record di gruppo disinserendoli
   * @param c
   */
  public void resetGroupLicenses(Connection c){
    // Marks every normal license with this PNR and product that is currently in force as 'N'.
    // Those rows drop out of the isValid count until markLicense sets them to 'V' again.
    String sSql=null;
    try{
      sSql="update licenses";
      sSql+=" set licValid = 'N'";
      sSql+=" where licType = "+License.TYPE_LICENSE_NORMAL;
      sSql+=" and licPNR = ?";
      sSql+=" and licProduct = ?";
      //solo le licenze in corso di validita' secondo licTime (licFrom e licTo per TIMING_LIMITED | TIMING_TRIAL)
      sSql+=" and ((licTime in ("+License.TIMING_LIMITED+" , "+License.TIMING_TRIAL+")";
      sSql+=" and date_format(sysdate(), '%Y-%m-%d') >= date_format(licfrom, '%Y-%m-%d')";
      sSql+=" and date_format(sysdate(), '%Y-%m-%d') <= date_format(licto, '%Y-%m-%d'))";
      sSql+=" or (licTime = "+License.TIMING_UNLIMITED+")";
      sSql+=" )";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.PNR);
      s.setString(2, this.product);
      s.execute();
      s.close();
    }catch(Exception e){
      this.lastError="License.resetGroupLicenses.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);      
    }
  }
  
  /**
   * Marca la licenza come valida (ed imposta i tentativi)
   * @param c
   * @param retry
   */
  public void markLicense(Connection c,int retry){
    // Sets this license's row to 'V', so isValid counts it for other licenses, and stores retry,
    // an int concatenated into the SQL.
    String sSql=null;
    try{
      sSql="update licenses";
      sSql+=" set licValid = 'V'";
      sSql+=",licRetry = "+retry;
      sSql+=" where licCode = ?";
      PreparedStatement s=c.prepareStatement(sSql);
      s.setString(1, this.licenseCode);
      s.execute();
      s.close();
    }catch(Exception e){
      this.lastError="License.markLicense.Exception: "+e.getMessage()+" - Sql: "+sSql;
      System.out.println(this.lastError);      
    }
  }

}
