/*
 * Builds a ClsLocale from the XML file at Costanti.locFilePath. LoadById walks the L elements, and
 * for the first one whose ID text equals the requested id it fills the locale's own fields, its
 * stability-law entries, suspended amounts and advances, its charge and transfer-plan settings,
 * and one ClsApparecchio per A element with its counters and advances. Scratch objects live in
 * static fields that LoadById resets before parsing, and the finished object stays readable in
 * curLocale. The private Get*Xml helpers turn a possibly missing node into an empty string, zero
 * or a parsed number, and any exception is logged and yields null.
 */
package com.veltetix.filemanager;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ColAcconti;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.locali.ClsLeggeStabilita;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColSospesi;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadLocaleById {
  
  /**
   * Scratch objects and collections reused while one locale is built; each object is replaced by a
   * new instance after it is added, so collection entries do not share one object.
   */
  private static ClsSospeso curSospeso;
  private static ColSospesi sospesi;
  private static ClsAcconto curAcconto;
  private static ColAcconti acconti;
  private static ClsApparecchio curApp;
  private static ColApparecchi apparecchi;
  private static ColContatori contatori;
  /**
   * Hopper counters of the appliance being read; unlike contatori it is not created at the start
   * of LoadById but anew for each A element.
   */
  private static ColContatori contatoriH;
  private static ClsContatore curContatore;
  private static ClsContatore curContatoreHopper;
  /**
   * Result of the last LoadById call; it is replaced by a new ClsLocale at every call, so after a
   * missing id or a failed load it holds an empty or partly filled object while the method returns
   * null.
   */
  public static ClsLocale curLocale;
  
  /**
   * Returns the filled locale for the given id, or null when no L element matches or when any step
   * throws. An L element whose first ID descendant is missing or empty reads as 0, so a request
   * for id 0 matches it.
   */
  public static ClsLocale LoadById( long id){
    
  
    try {
      Logger logger = LoggerFactory.getLogger(Introduzione.class);

      logger.info("Inizio caricamento locale id: "+id);
      // Every scratch object is renewed so nothing from an earlier call leaks into this one;
      // contatoriH and curContatoreHopper are instead created per appliance and per counter below.
      curContatore = new ClsContatore();
      curLocale = new ClsLocale();
      curSospeso = new ClsSospeso();
      curAcconto = new ClsAcconto();
      apparecchi = new ColApparecchi();
      sospesi = new ColSospesi();
      acconti = new ColAcconti();
      curApp = new ClsApparecchio();
      contatori =  new ColContatori();
      
      // The file is read and parsed again on every call; nothing from an earlier parse is kept.
      File file = new File(Costanti.locFilePath);
     
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // external entities are not resolved
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setExpandEntityReferences(false);
      DocumentBuilder b = f.newDocumentBuilder();
      Document doc = b.parse(file); //the xml
      doc.getDocumentElement().normalize();
      // getElementsByTagName searches all descendants in document order, here and in every lookup
      // below, so a tag nested deeper (such as an ID inside an A element) is found too; item(0)
      // takes the first occurrence and is null for an absent tag.
      NodeList nList = doc.getElementsByTagName("L");
      
      for(int temp = 0; temp < nList.getLength(); temp++) {
        Node nNode = nList.item(temp);
        if(nNode.getNodeType() == Node.ELEMENT_NODE) {
          Element eElement = (Element) nNode;  
          long  ID = GetLongXml(eElement.getElementsByTagName("ID").item(0));
          
          // Only the first matching L element is used, because the method returns from inside this
          // branch.
          if(ID == id){
          
            curLocale.IdDb = ID;
            curLocale.Nome = GetStringXml(eElement.getElementsByTagName("NOME").item(0));
            curLocale.Vese =  GetStringXml(eElement.getElementsByTagName("VESE").item(0));
            curLocale.IdSocieta =  GetLongXml(eElement.getElementsByTagName("IDSOC").item(0));
            curLocale.Denominazione =  GetStringXml(eElement.getElementsByTagName("RAGSOC").item(0));
            curLocale.Indirizzo =  GetStringXml(eElement.getElementsByTagName("IND").item(0));
            curLocale.CAP = GetStringXml(eElement.getElementsByTagName("CAP").item(0));
            curLocale.Provincia = GetStringXml(eElement.getElementsByTagName("PROV").item(0));
            curLocale.PI = GetStringXml(eElement.getElementsByTagName("PI").item(0));
            curLocale.IndirizzoFiscale =  GetStringXml(eElement.getElementsByTagName("INDL").item(0));
            curLocale.LocalitaFiscale =  GetStringXml(eElement.getElementsByTagName("LOCALITAL").item(0));
            curLocale.Localita =  GetStringXml(eElement.getElementsByTagName("LOCALIITA").item(0));
            curLocale.IBAN =  GetStringXml(eElement.getElementsByTagName("IBAN").item(0));
            curLocale.Zona =  GetStringXml(eElement.getElementsByTagName("ZONA").item(0));
            curLocale.BarCode =  GetStringXml(eElement.getElementsByTagName("BARCODE").item(0));
            curLocale.Telefono =  GetStringXml(eElement.getElementsByTagName("TEL").item(0));
            curLocale.SMSNumber =  GetStringXml(eElement.getElementsByTagName("CELL").item(0));
            curLocale.Email =  GetStringXml(eElement.getElementsByTagName("EMAIL").item(0));
            curLocale.Chiusura =  GetStringXml(eElement.getElementsByTagName("CHIUSURA").item(0));
            curLocale.DataIncassoPrecedente =  GetStringXml(eElement.getElementsByTagName("DATAINCPREC").item(0));
            // The long read from the tag is narrowed to int, as with the other (int) casts below;
            // a missing or empty tag gives 0.
            curLocale.bIncassaTuttoComma7 = (int) GetLongXml(eElement.getElementsByTagName("INCTUTTO7").item(0));
                    
            curLocale.PercentualeSulNetto = GetDoubleXml(eElement.getElementsByTagName("PERNETTO").item(0));
            curLocale.bPrelevaTutto = curLocale.BoolFromString(GetStringXml(eElement.getElementsByTagName("PRELEVATUTTO").item(0)));
            curLocale.PercentualeAltri = GetDoubleXml(eElement.getElementsByTagName("PERCALTRI").item(0));
            curLocale.PercentualeC6 = GetDoubleXml(eElement.getElementsByTagName("PERCC6").item(0));
            curLocale.PercentualeRete = GetDoubleXml(eElement.getElementsByTagName("PERCRETE").item(0));
            curLocale.PercentualeHopper = GetDoubleXml(eElement.getElementsByTagName("PERCHOPPER").item(0));
            
            
              curLocale.IdProfilo = GetLongXml(eElement.getElementsByTagName("IDPROFILO").item(0));
              
              
            curLocale.Note = GetStringXml(eElement.getElementsByTagName("NOTE").item(0));
            
            // LAT and LONG are read only when present, so a missing tag leaves the field at its
            // ClsLocale default instead of an empty string.
            if(eElement.getElementsByTagName("LAT").item(0) !=null){
              curLocale.Latitudine = GetStringXml(eElement.getElementsByTagName("LAT").item(0));
            }
            if(eElement.getElementsByTagName("LONG").item(0) != null ){
              curLocale.longitudine = GetStringXml(eElement.getElementsByTagName("LONG").item(0));
            }
            
            curLocale.bloccoOn = (int) GetLongXml(eElement.getElementsByTagName("BLON").item(0));
            curLocale.limiteBloccoSos = GetDoubleXml(eElement.getElementsByTagName("BLSOS").item(0));
            curLocale.limiteBloccoBon = GetDoubleXml(eElement.getElementsByTagName("BLBON").item(0));
            curLocale.limiteBloccoSca = GetDoubleXml(eElement.getElementsByTagName("BLSCA").item(0));
            curLocale.limiteBloccoSco = GetDoubleXml(eElement.getElementsByTagName("BLSCO").item(0));
            
            // BNTPR holds pipe-separated bonus settings: "A|B|C|D" gives tipo A, ripartizione B,
            // copertura C and status D. A value with a pipe but fewer than three parts throws
            // ArrayIndexOutOfBoundsException and the load returns null, a value without a pipe
            // sets none of the four, and split drops trailing empty parts, so "A|B|C|" sets only
            // the first three.
            String dati = GetStringXml(eElement.getElementsByTagName("BNTPR").item(0));
            
            if(!dati.isEmpty()){
              if(dati.contains("|")){
                String[] arrDati = dati.split("\\|");
                curLocale.bonusTipo = arrDati[0];
                curLocale.bonusRipartizione = arrDati[1];
                curLocale.bonusCopertura = arrDati[2];
                if(arrDati.length > 3 && arrDati[3] != null){
                  curLocale.bonusStatus = arrDati[3];
                }
              }
              
              // The numeric bonus fields are read only when BNTPR is non-empty, even when it has
              // no pipe; otherwise they keep their ClsLocale defaults.
              curLocale.bonusProfile = (int) GetLongXml(eElement.getElementsByTagName("BNPRO").item(0));
              curLocale.bonusErogato = GetDoubleXml(eElement.getElementsByTagName("BNER").item(0));
              curLocale.bonusVolte = (int) GetLongXml(eElement.getElementsByTagName("BNVL").item(0));
              curLocale.bonusMaxVolte = GetDoubleXml(eElement.getElementsByTagName("BNMXV").item(0));
              curLocale.bonusMaxImporto = GetDoubleXml(eElement.getElementsByTagName("BNMXI").item(0));
              curLocale.bonusMaxSingle = GetDoubleXml(eElement.getElementsByTagName("BNMXS").item(0));
              curLocale.bonusPercentualIN = GetDoubleXml(eElement.getElementsByTagName("BNMXP").item(0));
              
              
            }

            
            ClsLeggeStabilita tmplegge = new  ClsLeggeStabilita();
            
            // Each LS element becomes its own ClsLeggeStabilita appended to
            // curLocale.leggeStabilita; the instance is replaced after each add so the entries
            // stay distinct.
            NodeList nList10 = eElement.getElementsByTagName("LS");
            for(int temp10 = 0; temp10 < nList10.getLength(); temp10++) {
              
              Node nNode10 = nList10.item(temp10);
              if(nNode10.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement10 = (Element) nNode10; 
              
                  tmplegge.id = GetLongXml(eElement10.getElementsByTagName("ID").item(0));
                  tmplegge.fkStabilita = GetLongXml(eElement10.getElementsByTagName("FK").item(0));
                  tmplegge.debito = GetDoubleXml(eElement10.getElementsByTagName("DEB").item(0));
                  tmplegge.versato = GetDoubleXml(eElement10.getElementsByTagName("VER").item(0));
                  tmplegge.limitaAccumulo = (int) GetLongXml(eElement10.getElementsByTagName("STOP").item(0));
                  tmplegge.tipoRecupero = (int) GetLongXml(eElement10.getElementsByTagName("TPRC").item(0));
                  tmplegge.tipoCalcolo = (int) GetLongXml(eElement10.getElementsByTagName("TPCL").item(0));
                  tmplegge.valoreCalcolo = GetDoubleXml(eElement10.getElementsByTagName("VACL").item(0));
                  tmplegge.concessionarioCode = GetStringXml(eElement10.getElementsByTagName("CONC").item(0));
                  curLocale.leggeStabilita.add(tmplegge);
                  tmplegge = new  ClsLeggeStabilita();
              }
            }

          // Each SOSPI element becomes a ClsSospeso in sospesi; CreateKey is called before Add,
          // and a new instance takes the place of the added one.
          NodeList nList8 = eElement.getElementsByTagName("SOSPI");

          for(int temp8 = 0; temp8 < nList8.getLength(); temp8++) {

              Node nNode8 = nList8.item(temp8);
              if(nNode8.getNodeType() == Node.ELEMENT_NODE) {
                  Element eElement8 = (Element) nNode8;

                  curSospeso.Categoria = GetLongXml(eElement8.getElementsByTagName("IDPAR").item(0));
                  curSospeso.Tipo = GetStringXml(eElement8.getElementsByTagName("TP").item(0));
                  curSospeso.Importo = GetDoubleXml(eElement8.getElementsByTagName("IMP").item(0));
                  curSospeso.Macro = GetLongXml(eElement8.getElementsByTagName("MACRO").item(0));

                  curSospeso.CreateKey();
                  sospesi.Add(curSospeso);
                  curSospeso = new ClsSospeso();
              }

          }

          
        curLocale.Sospesi = sospesi;

        curAcconto = new ClsAcconto();
        
        // Because the search covers all descendants, ACCI elements nested inside A elements are
        // visited here as well; only entries with an ISLOC tag reach the locale's list, while the
        // appliance ones are read again per A element below.
        NodeList nList9 = eElement.getElementsByTagName("ACCI");

        for(int temp9 = 0; temp9 < nList9.getLength(); temp9++) {

          Node nNode9 = nList9.item(temp9);
          if(nNode9.getNodeType() == Node.ELEMENT_NODE) {

            Element eElement9 = (Element) nNode9;

            
              curAcconto = new ClsAcconto();

              curAcconto.Tipo = GetStringXml(eElement9.getElementsByTagName("TP").item(0));
              curAcconto.Importo = GetDoubleXml(eElement9.getElementsByTagName("IMP").item(0));
              // DATA and ID are optional; when absent, the fields keep the values of a new
              // ClsAcconto.
              if(eElement9.getElementsByTagName("DATA").item(0)!= null){
                curAcconto.Data = GetStringXml(eElement9.getElementsByTagName("DATA").item(0));
              }
              if(eElement9.getElementsByTagName("ID").item(0)!= null){
                curAcconto.ID = GetLongXml(eElement9.getElementsByTagName("ID").item(0));
              }
              // only entries carrying an ISLOC tag are added
              boolean bAccontoIsLocale = eElement9.getElementsByTagName("ISLOC").item(0)==null ? true : false;
              if(bAccontoIsLocale == false){
                curAcconto.CreateKey();
                acconti.Add(curAcconto);
              }
            }
          }
          
          curLocale.Acconti = acconti;


          // Only the first ONLOC element is read; any further ones are ignored.
          NodeList nListOneri = eElement.getElementsByTagName("ONLOC");

          if(nListOneri.getLength()>0){
            Node nNodeOnere = nListOneri.item(0);

            if(nNodeOnere.getNodeType() == Node.ELEMENT_NODE) {

              Element eElementOnere = (Element) nNodeOnere;

              curLocale.setTipoOnere((int) GetLongXml(eElementOnere.getElementsByTagName("TIPO").item(0)));
              // Rounds half up to two decimals: "1.5" becomes 1.50, "1.234" gives 1.23. An empty
              // VALORE throws NumberFormatException, which ends the load with null.
              curLocale.setValoreOnere( (new BigDecimal(GetStringXml(eElementOnere.getElementsByTagName("VALORE").item(0)))).setScale(2, RoundingMode.HALF_UP) );
            }
          }

          // Only the first PIANBON element is read. IMP is required, since a missing or empty IMP
          // makes BigDecimal throw and the load return null, while TOT is optional; both are
          // rounded half up to two decimals.
          NodeList nListbonO = eElement.getElementsByTagName("PIANBON");

          if(nListbonO.getLength()>0){
            Node nNodeOnere = nListbonO.item(0);

            if(nNodeOnere.getNodeType() == Node.ELEMENT_NODE) {

              Element eElementOnere = (Element) nNodeOnere;

              curLocale.importoPianoBonifico =  (new BigDecimal(GetStringXml(eElementOnere.getElementsByTagName("IMP").item(0)))).setScale(2, RoundingMode.HALF_UP);
              curLocale.frequenzaPianoBonifico = (int) GetLongXml(eElementOnere.getElementsByTagName("FREQ").item(0));
              Node nBonTot = eElementOnere.getElementsByTagName("TOT").item(0);
              if(nBonTot != null){
                curLocale.totalePianoBonifico =  (new BigDecimal(GetStringXml(nBonTot))).setScale(2, RoundingMode.HALF_UP);
              }
            }
          }
                    
          // Each A element becomes one ClsApparecchio in apparecchi; both counter collections are
          // recreated per element so every appliance owns its own lists.
          NodeList nList2 = eElement.getElementsByTagName("A");
                            
            for(int temp2 = 0; temp2 < nList2.getLength(); temp2++) {
              
              contatori =  new ColContatori();
              contatoriH =  new ColContatori();
              Node nNode2 = nList2.item(temp2);
              if(nNode2.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement2 = (Element) nNode2;
                
                curApp.IdDb = GetLongXml(eElement2.getElementsByTagName("ID").item(0));
                // idApparecchio mirrors IdDb, both taken from the first ID descendant of the A
                // element.
                curApp.idApparecchio = curApp.IdDb;
                
                curApp.Nome = GetStringXml(eElement2.getElementsByTagName("NOME").item(0));
                curApp.Codice = GetStringXml(eElement2.getElementsByTagName("CODE").item(0));
                curApp.Categoria = GetStringXml(eElement2.getElementsByTagName("CAT").item(0));
                curApp.Identificativo = GetStringXml(eElement2.getElementsByTagName("IDENT").item(0));
                curApp.IdIncassoSospeso = (int) GetLongXml(eElement2.getElementsByTagName("IDINSO").item(0));
                curApp.NullaOsta = GetStringXml(eElement2.getElementsByTagName("NO").item(0));
                curApp.HopperId = GetStringXml(eElement2.getElementsByTagName("HID").item(0));
                curApp.Comma = utility.CommaEnumFromInt((int) GetLongXml(eElement2.getElementsByTagName("COMMA").item(0)));
                curApp.Tipo = utility.TipoEnumFromInt( (int) GetLongXml(eElement2.getElementsByTagName("TP").item(0)));
                curApp.DataUltimoIncasso = GetStringXml( eElement2.getElementsByTagName("DTUINC").item(0)) ;
                curApp.DataInstallazione = GetStringXml( eElement2.getElementsByTagName("DTINST").item(0)) ;
                curApp.DataLetturaConcessionario = GetStringXml( eElement2.getElementsByTagName("DTLETT").item(0)) ;
                curApp.TipoIncasso =   (int) GetLongXml(eElement2.getElementsByTagName("TPINC").item(0));
                curApp.IdSocieta = GetLongXml(eElement2.getElementsByTagName("IDSOC").item(0));
                curApp.idAssociato =  GetLongXml(eElement2.getElementsByTagName("IDASS").item(0));
                curApp.PercRete = GetDoubleXml(eElement2.getElementsByTagName("PERRETE").item(0));
                curApp.IdConcessionario = GetLongXml(eElement2.getElementsByTagName("IDCON").item(0));
                curApp.PercLocaleSuNetto = utility.PercentualeNettoFromInt((int) GetLongXml(eElement2.getElementsByTagName("PERCNETTO").item(0)));
                curApp.PercTassePreu = GetDoubleXml(eElement2.getElementsByTagName("PREU").item(0));
                curApp.PerTasseAAMS = GetDoubleXml(eElement2.getElementsByTagName("AAMS").item(0));
                curApp.PercDivisione = GetDoubleXml(eElement2.getElementsByTagName("PERDIV").item(0));
                curApp.ReteImportoFisso = GetDoubleXml(eElement2.getElementsByTagName("RETEFISSO").item(0));
                curApp.ReteTipo = utility.TipoReteFromInt((int) GetLongXml(eElement2.getElementsByTagName("RETETIPO").item(0)));

                curApp.HopperSaldoSoc = GetDoubleXml(eElement2.getElementsByTagName("HSS").item(0));
                curApp.HopperSaldoLoc = GetDoubleXml(eElement2.getElementsByTagName("HSL").item(0));
                curApp.HopperSaldoRefillSoc = GetDoubleXml(eElement2.getElementsByTagName("HRS").item(0));
                curApp.HopperSaldoRefillLoc = GetDoubleXml(eElement2.getElementsByTagName("HRL").item(0));
                curApp.changeVerificato =(int) GetLongXml(eElement2.getElementsByTagName("CHKCH").item(0));
                curApp.dataVerificato =  GetStringXml(eElement2.getElementsByTagName("CHKCHDT").item(0));
                // BONUS is applied only when present, so a missing tag leaves Bonus at its
                // ClsApparecchio default.
                if(eElement2.getElementsByTagName("BONUS").item(0)!= null){
                  curApp.Bonus =  GetDoubleXml(eElement2.getElementsByTagName("BONUS").item(0));
                }

                // Only the first ONSPE element is read; a missing or empty VALORE throws and ends
                // the load with null, otherwise it is rounded half up to two decimals.
                NodeList nListOne = eElement2.getElementsByTagName("ONSPE");

                if(nListOne.getLength()>0){
                  Node nNodeOnereApp = nListOne.item(0);
                  if(nNodeOnereApp.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElementOnere = (Element) nNodeOnereApp;
                    curApp.setTipoSpesa((int) GetLongXml(eElementOnere.getElementsByTagName("TIPO").item(0)));
                    curApp.setValoreSpesa( (new BigDecimal(GetStringXml(eElementOnere.getElementsByTagName("VALORE").item(0)))).setScale(2, RoundingMode.HALF_UP) );
                  }
                }

                NodeList nList3 = eElement2.getElementsByTagName("CNTI");
                
                for(int temp3 = 0; temp3 < nList3.getLength(); temp3++) {
                  
                  Node nNode3 = nList3.item(temp3);

                  if(nNode3.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement3 = (Element) nNode3;
                    

                    // A missing or empty TP makes substring(0, 1) throw
                    // StringIndexOutOfBoundsException, which the outer catch turns into a null
                    // result.
                    String sTmp =  GetStringXml(eElement3.getElementsByTagName("TP").item(0));
                      
                    // counter types starting with "H" belong to the hopper
                    if(sTmp.substring(0, 1).equals("H")){

                        // Hopper counters keep only TP, OLD and PZ; NEW is read only for the
                        // regular counters in the else branch.
                        curContatoreHopper =  new ClsContatore();
                        
                        curContatoreHopper.Tipo = GetStringXml( eElement3.getElementsByTagName("TP").item(0));
                        curContatoreHopper.cnOld = GetDoubleXml( eElement3.getElementsByTagName("OLD").item(0));
                        curContatoreHopper.Prezzo = GetDoubleXml( eElement3.getElementsByTagName("PZ").item(0));
                        
                        contatoriH.Add(curContatoreHopper);
                        curContatoreHopper =  new ClsContatore();
                      
                    }else {
                                     
                      curContatore.Tipo = GetStringXml( eElement3.getElementsByTagName("TP").item(0));
                      curContatore.cnOld = GetDoubleXml( eElement3.getElementsByTagName("OLD").item(0));
                      curContatore.Prezzo = GetDoubleXml( eElement3.getElementsByTagName("PZ").item(0));
                      curContatore.cnNew = GetDoubleXml( eElement3.getElementsByTagName("NEW").item(0));
                      
                      contatori.Add(curContatore);
                      curContatore = new ClsContatore();
                    }
                  }
                
                }
        
                // Assigned even when empty, so an appliance without CNTI gets empty collections
                // rather than lists from an earlier appliance.
                curApp.ContatoriHopper = contatoriH;
                
                curApp.Contatori = contatori;
                
                // Appliance advances go to a new ColAcconti; an entry is added only when KeyExist
                // reports its Key absent from the collection.
                ColAcconti colAcc = new ColAcconti();
                
                NodeList nList4 = eElement2.getElementsByTagName("ACCI");
              
                for(int temp4 = 0; temp4 < nList4.getLength(); temp4++) {

                  Node nNode4 = nList4.item(temp4);
                  if(nNode4.getNodeType() == Node.ELEMENT_NODE) {

                    Element eElement4 = (Element) nNode4;
                      
                      ClsAcconto tmpAcc = new ClsAcconto() ;

                      tmpAcc.Tipo = GetStringXml(eElement4.getElementsByTagName("TP").item(0));
                      tmpAcc.Importo = GetDoubleXml(eElement4.getElementsByTagName("IMP").item(0));
                      if(colAcc.KeyExist(tmpAcc.Key) == false){
                        colAcc.Add(tmpAcc);
                      }
                      
                      curAcconto = new ClsAcconto();
                    }
                  }

                curApp.Acconti = colAcc;
              }
              
              // The appliance is added once its element is read and then replaced, so the next
              // iteration fills a new object.
              apparecchi.Add(curApp);
              curApp = new ClsApparecchio();
              
            }
            
            // setApparecchiNoAcc and VerificaSocietaConcessionari run only after Apparecchi is
            // assigned, so the full appliance list is in place when they are called.
            curLocale.Apparecchi = apparecchi;
            
            curLocale.setApparecchiNoAcc();
            
            curLocale.VerificaSocietaConcessionari();

          logger.info("Caricamento locale completato");
          return curLocale;
        }
        }
    }

      // Reached when no L element has the requested id.
      return null;
    }catch(Exception ex){
      // Any exception, whether from the parser, a malformed number, an index or a substring call,
      // is logged and reported as null.
      Logger logger = LoggerFactory.getLogger(Introduzione.class);
      logger.error("errore", ex);
      return null;
    }
    
  }
  /**
   * Returns the node's text, or an empty string for a missing node, so optional tags can be passed
   * in without a null check.
   */
  private static String GetStringXml(Node input){

    
    if(input != null && input.getTextContent() != null){
      return input.getTextContent();
    }else{
      return "";
    }
  }
  
  /**
   * Hands the node's text, empty for a missing node, to utility.getDouble for parsing.
   */
  private static double GetDoubleXml(Node input){

    
    return utility.getDouble(GetStringXml(input));
  }
  
  /**
   * Missing or empty text gives 0; any other text goes to Long.parseLong, so "12" gives 12 while
   * "1.5" or " 12" throws NumberFormatException and makes LoadById return null.
   */
  private static long GetLongXml(Node input){
    
    if(GetStringXml(input).equals("")){
      return 0;
    }else{
      return Long.parseLong(GetStringXml(input));
    }
  }

}
