/*
 * Extracts the text of the first TIME element from an XML string by writing the string to the file
 * at Costanti.tempFilePath and then parsing that file with a DOM parser. GetDateFromServer returns
 * the fixed string "000000000000" both when no TIME element exists and when writing or parsing
 * fails, so the result alone cannot tell these cases apart.
 */
package com.veltetix.filemanager;

import com.veltetix.model.Costanti;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileReaderDom {

  
  public static String GetDateFromServer(String response_xml){

    System.out.println("");
    
    try {
      
      File file = new File(Costanti.tempFilePath);
      
      Writer Writer2File = new BufferedWriter(new FileWriter(file));
      // The writer is closed in finally so the buffered text reaches the file before the parse
      // below reads it, and so the file handle is released even when write throws.
      try {
        Writer2File.write(response_xml);
      } finally {
        Writer2File.close();
      }
      
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // external entities are not resolved
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setExpandEntityReferences(false);
      DocumentBuilder b = f.newDocumentBuilder();
      Document doc = b.parse(file); //the xml
      doc.getDocumentElement().normalize();
      // getElementsByTagName searches the whole document in document order, so a TIME element at
      // any depth counts and only the first one is used.
      if(doc.getElementsByTagName("TIME").item(0) != null){
        return doc.getElementsByTagName("TIME").item(0).getTextContent();
      }else{
        return "000000000000";
      }
      
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
      return "000000000000";
    } catch (SAXException e) {
        e.printStackTrace();
        return "000000000000";
    } catch (IOException e) {
        e.printStackTrace();
        return "000000000000";
    }
  }
}
