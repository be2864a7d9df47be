/*
 * Reads an XML file with SAX, using the object itself as the content handler, and stores the text
 * of elements named P, Q, G, Y, modulus and exponent in fields. xmlParsePublicKey then turns the
 * hex modulus and exponent into an RSA public key held in publicKey. verifySignedData checks a
 * hex-encoded SHA1withRSA signature over a string with that key, so parsing must come first.
 * Values left from an earlier parse stay in the fields until a later file replaces them.
 */
package eltalia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads a public key from an XML file (procedure xmlParsePublicKey) and
 * verifies SHA1withRSA signatures with it.
 */
public class WindowsMobileKeyManager extends DefaultHandler implements Serializable
{
  //XML parsing
  private String text = null;
  /**
   * Hex digit strings filled in by endElement; each keeps its last value across calls to
   * xmlParsePublicKey.
   */
  private String keyP = "00";
  private String keyQ = "00";
  private String keyG = "00";
  private String keyY = "00";
  private String keyModulus = "00";
  private String keyExponent = "00";
  public PublicKey publicKey = null;

  /**
   * Builds a DSA key from four hex strings; DSAPublicKeySpec takes y first, then p, q and g. A
   * malformed hex string throws NumberFormatException, which is not caught here.
   */
  private PublicKey generateDSAPublicKeyFrom4HexBigInteger(String P, String Q, String G, String Y)
  {
    BigInteger biP = new BigInteger(P,16);
    BigInteger biQ = new BigInteger(Q,16);
    BigInteger biG = new BigInteger(G,16);
    BigInteger biY = new BigInteger(Y,16);
    PublicKey result = null;
    KeyFactory kfactory = null;

    try {
      kfactory = KeyFactory.getInstance("DSA");
      result = kfactory.generatePublic(new DSAPublicKeySpec(biY,biP,biQ,biG));
    }
    catch (NoSuchAlgorithmException e) {
      System.out.println("WindowsMobileKeyManager.generatePublicKeyFrom4HexBigInteger.NoSuchAlgorithmException: " +
                         e.getMessage());
    }
    catch (InvalidKeySpecException e) {
      System.out.println("WindowsMobileKeyManager.generatePublicKeyFrom4HexBigInteger.InvalidKeySpecException: " +
                         e.getMessage());
    }
    return result;
  }

  /**
   * Parses both values as base-16 integers; algorithm and key-spec errors are printed and give
   * null, while bad hex throws NumberFormatException to the caller.
   */
  private PublicKey generateRSAPublicKeyFrom2HexBigInteger(String modulus, String exponent)
  {
    BigInteger biModulus = new BigInteger(modulus, 16);
    BigInteger biExponent = new BigInteger(exponent, 16);
    PublicKey result = null;
    KeyFactory kfactory = null;

    try {
      kfactory = KeyFactory.getInstance("RSA");
      result = kfactory.generatePublic(new RSAPublicKeySpec(biModulus,biExponent));
    }
    catch (NoSuchAlgorithmException e) {
      System.out.println("WindowsMobileKeyManager.generatePublicKeyFrom4HexBigInteger.NoSuchAlgorithmException: " +
                         e.getMessage());
    }
    catch (InvalidKeySpecException e) {
      System.out.println("WindowsMobileKeyManager.generatePublicKeyFrom4HexBigInteger.InvalidKeySpecException: " +
                         e.getMessage());
    }
    return result;
  }

  /**
   * Returns true once the file parses and key generation returns, even if that produced null; a
   * read, parse or hex failure is printed and gives false with publicKey left null.
   */
  public boolean xmlParsePublicKey(String filename)
  {
    boolean result = false;
    publicKey = null;

    try {
      FileInputStream fis = new FileInputStream( new File(filename) );
      // The whole file is read with one read call into an array sized by available().
      byte[] data = new byte[fis.available()];
      fis.read(data);
      fis.close();

      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      InputSource source = new InputSource(bis);
      javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
      factory.setValidating(false);
      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      javax.xml.parsers.SAXParser parser = factory.newSAXParser();
      XMLReader r = parser.getXMLReader();
      r.setContentHandler(this);
      r.parse(source);

      publicKey = generateRSAPublicKeyFrom2HexBigInteger(keyModulus,keyExponent);
      bis.close();
      result = true;
    }
    catch (Exception e) {
      System.out.println("WindowsMobileKeyManager.xmlParsePublicKey.Exception: " + e.getMessage());
    }
    return result;
  }

  //SAX handler callbacks
  public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
  {
    // Every start tag resets the buffer, so only text that follows the most recent start tag is
    // collected.
    boolean bid = qName.equals("");
    text = new String();
  }
  public void endElement(String namespaceURI, String localName, String qName)
  {
    // text is null after every end tag, so characters between a closing tag and the next start tag
    // are ignored.
    if(text!=null)
    {
     if(qName.equals("P"))
      {
        keyP = text;
      }
      else if(qName.equals("Q"))
      {
        keyQ = text;
      }
      else if(qName.equals("G"))
      {
        keyG = text;
      }
      else if(qName.equals("Y"))
      {
        keyY = text;
      }
      else if(qName.equals("modulus"))
      {
        keyModulus = text;
      }
      else if(qName.equals("exponent"))
      {
        keyExponent = text;
      }
    }
    text=null;
  }
  public void characters(char[] ch,int start, int length)
  {
    String temp;
    if(text!=null)
    {
      temp = new String(ch,start,length);
      text=text+temp;
    }
  }

  /**
   * Decodes two hex digits per byte and advances i inside the substring call: "0aff" gives {10,
   * -1}. An odd length throws StringIndexOutOfBoundsException.
   */
  private byte[] stringToByte(String s)
  {
    int l = s.length();

    byte[] bytes = new byte[l / 2];
    int k = 0;
    for (int i = 0; i < l; ) {
      String o = s.substring(i, i += 2);
      int p = Integer.parseInt(o, 16);
      int q = p & 0xff;
      bytes[k++] = (byte) q;
    }
    return bytes;
  }

  /**
   * Hashes data encoded with the platform default charset and checks it against the decoded
   * signature; a missing algorithm or a key or signature error is printed and returns false, while
   * bad hex in signature throws NumberFormatException to the caller.
   */
  public boolean verifySignedData(String data, String signature)
  {
    boolean result = false;
    Signature dsa = null;

    try {
      dsa = Signature.getInstance("SHA1withRSA");
    }
    catch (NoSuchAlgorithmException e) {
      System.out.println("WindowsMobileKeyManager.verifySignedData.NoSuchAlgorithmException: " + e.getMessage());
    }
    if(dsa!=null) {
      try {
        dsa.initVerify(publicKey);
        dsa.update(data.getBytes());
        result = dsa.verify(stringToByte(signature));
      }
      catch (SignatureException e) {
        System.out.println("WindowsMobileKeyManager.verifySignedData.SignatureException: " + e.getMessage());
      }
      catch (InvalidKeyException e) {
        System.out.println("WindowsMobileKeyManager.verifySignedData.InvalidKeyException: " + e.getMessage());
      }
    }
    return result;
  }

}
