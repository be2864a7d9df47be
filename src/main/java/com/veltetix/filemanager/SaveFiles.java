/*
 * Writes the app's in-memory state into XML files and loads a single locale back from one. Nearly
 * every save follows one pattern: read the target file into a string with xmlToString, parse it
 * into a DOM, then either append new elements or strip every element of one tag and rebuild them
 * from a static collection in Costanti. The whole DOM is then serialized over the same path with
 * indentation. Many saves of the work file first call CopyWorkFile, which prunes old timestamped
 * copies in the backup folder and then copies the current file there. LoadById reads the first L
 * entry of the refresh file into a ClsLocale, and the private Get*Xml helpers turn missing nodes
 * into empty strings or zero.
 */
package com.veltetix.filemanager;

import android.content.Context;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsChange;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ClsRicambio;
import com.veltetix.data.apparecchi.ColAcconti;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColContatori;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.data.data.ClsAttivita;
import com.veltetix.data.data.ClsLettura;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.data.ClsQrCode;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ClsIntervento;
import com.veltetix.data.locali.ClsLeggeStabilita;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColLocaliList;
import com.veltetix.data.locali.ColSospesi;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.parameters.ClsMessaggio;
import com.veltetix.setting.LicensesValue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every public member is static and the class has no fields. Each call reopens its file from disk
 * and writes it back in full, so calls on the same file see each other's results only in the order
 * they are made. Data to save comes either from parameters or from static collections in Costanti,
 * which callers must fill before a SaveCol method runs.
 */
public class SaveFiles {
	
	/**
	 * Takes a timestamped copy of the work file in the backup folder. Returns false only when
	 * reading or copying throws an IOException. None of the callers in this class look at the
	 * result, so a failed backup never stops the save that follows it.
	 */
	private static boolean CopyWorkFile()
	{
		// Pruning runs before the copy. It trims the folder down to maxBackup files, and the new
		// copy then adds one, so right after a backup the folder can hold one file more than that
		// setting.
		deletOldFile();
		// Every field is zero padded and ordered from year down to second, so sorting these names
		// as plain text puts them in time order, which is what deletOldFile relies on. Two backups
		// within the same second get the same name, and FileUtils.copyFile then replaces the
		// earlier copy with the later one.
		String DateStr = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
		File source = new File(Costanti.workFilePath);
		File dest = new File(Costanti.workFilebacLastFolder + DateStr + ".lst");
		// The backup folder is created on first use; mkdirs also creates any missing parent
		// folders.
		File file = new File(Costanti.workFilebacLastFolder);
		
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		try {
			
			// LeggiFile reads the source only to test that it has content. When the result is null
			// or empty the copy is skipped but the method still returns true, so an empty work
			// file never produces a backup.
			String content = new LeggiFile().xmlToString(source);
			
			
			if(content != null && !content.isEmpty())
			{
				FileUtils.copyFile(source, dest);
			}
            
		} catch (IOException e) {
			
			return false;
		}
		
		return true;
		
		
	}
	
	
/**
 * Deletes the oldest backups beyond maxBackup. Names are compared as plain strings, which matches
 * creation order for the names CopyWorkFile writes. Example: 12 files and a maxBackup of 10 give
 * root = 2, so the two names that sort first are deleted. Nothing is deleted when the folder does
 * not exist or already holds maxBackup files or fewer.
 */
private static void deletOldFile(){
		
		File bakDir = new File(Costanti.workFilebacLastFolder);
		
		if(bakDir.exists())
		{
		
			File [] fileNames = bakDir.listFiles();
			int i;
			
			// With zero or one file there is nothing to order, so sorting is skipped.
			if(fileNames != null && fileNames.length > 1)
			{
				Arrays.sort(fileNames, new Comparator<File>() {
					
					@Override
					public int compare(File o1, File o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});
			}
			
			// The limit is read from local settings on every call, using the context stored in
			// Costanti.
			int maxBackup = Costanti.LocalSetting.getMaxBackup(Costanti.applicationContext);
			
			if(fileNames.length > maxBackup)
			{
				int root = fileNames.length - maxBackup;
				for( i = 0; i < root ; i++ )
				{
					// The result of delete is not checked, so a file that cannot be removed simply
					// stays and the folder keeps more than maxBackup entries.
					fileNames[i].delete();
				}
			}
		}
			
	}

	
	/**
	 * Writes pEsattore, pmezzo, pKms, pKme and pVersions into the first CURESATTORE, CURMEZZO,
	 * CURMEZZOKMS, CURMEZZOKME and DEVICEVERS nodes of the work file and rewrites it. Returns true
	 * once the file is written. Each of the five checked exception types is logged, printed and
	 * turned into false.
	 */
	public static boolean SaveEsattoreAndAutomezzo(String pEsattore, String pmezzo,String pKms,String pKme,String pVersions){
		
		try {
			
			// The backup is taken before the file is read, so it holds the state before this
			// change.
			CopyWorkFile();
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio CURESATTORE  &  CURAUTO");
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			// The file is read through xmlToString, which drops line terminators, and is then
			// parsed from its UTF-8 bytes rather than from the file itself.
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			// These three nodes are optional. Each one is updated only when the file already has
			// it; a missing one is not created.
			Node nKms = doc.getElementsByTagName("CURMEZZOKMS").item(0);
			Node nKme = doc.getElementsByTagName("CURMEZZOKME").item(0);
			Node nDevice = doc.getElementsByTagName("DEVICEVERS").item(0);

			if(nKms!=null)
				nKms.setTextContent(pKms);
			
			if(nKme!=null)
				nKme.setTextContent(pKme);
			
			if(nDevice!=null)
				nDevice.setTextContent(pVersions);
			
			// CURESATTORE and CURMEZZO are required. If either is missing, item(0) gives null and
			// setTextContent throws a NullPointerException. None of the catch blocks below handle
			// it, so it reaches the caller.
			Node esa = doc.getElementsByTagName("CURESATTORE").item(0);
			esa.setTextContent(pEsattore);
			
			
			Node mez = doc.getElementsByTagName("CURMEZZO").item(0);
			mez.setTextContent(pmezzo);
			// The in-memory pair is updated before the file is written, so it changes even if the
			// write below fails. Example: "E1" and "M2" give "E1|M2".
			Costanti.EsaAut = pEsattore + "|" + pmezzo;
			
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The serialized document overwrites the work file in full; the copy made by
            // CopyWorkFile is the only earlier version kept.
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio CURESATTORE  &  CURAUTO Completato");
            
			return true;
            
		} catch (TransformerConfigurationException e) {
			
			// A failure raised before the transform call leaves the file untouched, because
			// nothing has been written yet.
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	
	/**
	 * Appends one MANI record built from the intervento under the first MAN element of the
	 * interventi file, then rewrites that file. No backup is taken. Any exception, including the
	 * NullPointerException from a missing MAN element, is logged and turns into false.
	 */
	public static boolean UpdateInterventi(ClsIntervento i){
		
		try {
			
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.interventiFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			// Only the first MAN in document order receives the new record.
			Node rif = doc.getElementsByTagName("MAN").item(0);
			
			// The record's children come in this order: ID, NOME, IDAPP, CAT, DATAA, DATAC, DATAI,
			// CODGUA, TEXT, TEXTI. IDAPP is the only value passed through String.valueOf; the
			// others are written as stored.
			Element e = doc.createElement("MANI");
			Element id = doc.createElement("ID");
			id.appendChild(doc.createTextNode(i.IdGuasto));
			e.appendChild(id);
			Element nome = doc.createElement("NOME");
			nome.appendChild(doc.createTextNode(i.NomeMacchina));
			e.appendChild(nome);
			Element idapp = doc.createElement("IDAPP");
			idapp.appendChild(doc.createTextNode(String.valueOf(i.IdApparecchio)));
			e.appendChild(idapp);
			Element cat = doc.createElement("CAT");
			cat.appendChild(doc.createTextNode(i.Categoria));
			e.appendChild(cat);
			Element datai = doc.createElement("DATAA");
			datai.appendChild(doc.createTextNode(i.DataApertura));
			e.appendChild(datai);
			Element dataf = doc.createElement("DATAC");
			dataf.appendChild(doc.createTextNode(i.DataChiusura));
			e.appendChild(dataf);
			Element datainterv = doc.createElement("DATAI");
			datainterv.appendChild(doc.createTextNode(i.DataIntervento));
			e.appendChild(datainterv);
			Element codice = doc.createElement("CODGUA");
			codice.appendChild(doc.createTextNode(i.Codice));
			e.appendChild(codice);
			Element descrizione = doc.createElement("TEXT");
			descrizione.appendChild(doc.createTextNode(i.Descrizione));
			e.appendChild(descrizione);
			Element inter = doc.createElement("TEXTI");
			inter.appendChild(doc.createTextNode(i.Intervento));
			e.appendChild(inter);
			
			// Existing MANI records are kept, so two calls with the same intervento produce two
			// identical records.
			rif.appendChild(e);
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.interventiFilePath)));
			
			return true;
            
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Appends one LG entry to the first LOGS element of the file at path and rewrites that file.
	 * Returns false without writing when the file has no LOGS element. Any exception is printed
	 * only, not logged, and also gives false.
	 */
	public static boolean saveLog(ClsLogItem p, String path){
		
		// Goes to standard output on every call, separately from the slf4j logging the rest of the
		// class uses.
		System.out.println("ENTRATO");
		
		try {
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File((path)));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Node rif = doc.getElementsByTagName("LOGS").item(0);
			
			if(rif!=null){
				
				// Each short tag holds one getter's value: D getDataOra, A getAzione, R
				// getRiferimento, T getTipo, VA getValoreAttuale, VP getValorePrecedente, PR
				// getProgressivo, LA getLatitudine, LO getLongitudine.
				Element e = doc.createElement("LG");
				Element data = doc.createElement("D");
				data.appendChild(doc.createTextNode(p.getDataOra()));
				e.appendChild(data);
				Element azione = doc.createElement("A");
				azione.appendChild(doc.createTextNode(p.getAzione()));
				e.appendChild(azione);
				Element rif1 = doc.createElement("R");
				rif1.appendChild(doc.createTextNode(p.getRiferimento()));
				e.appendChild(rif1);
				Element tipo = doc.createElement("T");
				tipo.appendChild(doc.createTextNode(p.getTipo()));
				e.appendChild(tipo);
				Element valoreA = doc.createElement("VA");
				valoreA.appendChild(doc.createTextNode(p.getValoreAttuale()));
				e.appendChild(valoreA);
				Element valoreP = doc.createElement("VP");
				valoreP.appendChild(doc.createTextNode(p.getValorePrecedente()));
				e.appendChild(valoreP);
				Element progressivo = doc.createElement("PR");
				progressivo.appendChild(doc.createTextNode(String.valueOf(p.getProgressivo())));
				e.appendChild(progressivo);
				Element latitudine = doc.createElement("LA");
				latitudine.appendChild(doc.createTextNode(p.getLatitudine()));
				e.appendChild(latitudine);
				Element longitudine = doc.createElement("LO");
				longitudine.appendChild(doc.createTextNode(p.getLongitudine()));
				e.appendChild(longitudine);
				
				
				// CH is filled from p.checkSum() and appended after the other nine children.
				Element checkSum = doc.createElement("CH");
				checkSum.appendChild(doc.createTextNode(p.checkSum()));
				e.appendChild(checkSum);
				
				rif.appendChild(e);
				
				DOMSource source = new DOMSource(doc);
	            Transformer transformer = TransformerFactory.newInstance().newTransformer();
	            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	            transformer.transform(source, new StreamResult(new File(path)));
	            
				return true;	
			}
			else{
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Backs up the work file, then appends one ATI record for the activity under the first AT
	 * element and rewrites the file. Any exception, such as the NullPointerException from a
	 * missing AT element, is logged and returns false.
	 */
	public static boolean SaveAttivita(ClsAttivita i){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio salvataggio attivitita");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Node rif = doc.getElementsByTagName("AT").item(0);
			
			// The same tag layout that SaveColAttivita writes: APPID, APPTP, DATA, TEXT, IDLOC,
			// IDPAR, PROG, TIMES, SENT. TEXT holds Descrizione and IDPAR holds IdCausale.
			Element e = doc.createElement("ATI");
			Element id = doc.createElement("APPID");
			id.appendChild(doc.createTextNode(String.valueOf(i.IdApparecchio)));
			e.appendChild(id);
			Element data = doc.createElement("APPTP");
			data.appendChild(doc.createTextNode(i.TipoApparecchio));
			e.appendChild(data);
			Element text = doc.createElement("DATA");
			text.appendChild(doc.createTextNode(i.Data));
			e.appendChild(text);
			Element valoreA = doc.createElement("TEXT");
			valoreA.appendChild(doc.createTextNode(i.Descrizione));
			e.appendChild(valoreA);
			Element valoreP = doc.createElement("IDLOC");
			valoreP.appendChild(doc.createTextNode(String.valueOf(i.IdLocale)));
			e.appendChild(valoreP);
			Element progressivo = doc.createElement("IDPAR");
			progressivo.appendChild(doc.createTextNode(String.valueOf(i.IdCausale)));
			e.appendChild(progressivo);
			Element progressivo1 = doc.createElement("PROG");
			progressivo1.appendChild(doc.createTextNode(String.valueOf(i.Progressivo)));
			e.appendChild(progressivo1);
			Element tempo = doc.createElement("TIMES");
			tempo.appendChild(doc.createTextNode(String.valueOf(i.TempoImpiegato)));
			e.appendChild(tempo);
			Element sent = doc.createElement("SENT");
			sent.appendChild(doc.createTextNode(String.valueOf(i.SENT)));
			e.appendChild(sent);
			
			// Unlike SaveColAttivita, existing ATI records are kept, so this adds to whatever the
			// file already holds.
			rif.appendChild(e);
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio attivita completato");
            
			return true;
			
            
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Replaces the locale's entry in the work file. LocExistInWork deletes any L entry with the
	 * same IdDb, then SalvataggioLocale appends a fresh one. On success the locale is added to
	 * Costanti.LocaliLavorati unless utility.localePresente already reports its IdDb. When
	 * SalvataggioLocale fails the result is false, and by then the old entry has already been
	 * removed from the file.
	 */
	public static boolean SaveLocale(ClsLocale l)
	{
		
		// This backup is taken before LocExistInWork removes the old entry, so it still holds it.
		CopyWorkFile();
		
		// Whatever LocExistInWork returns, the steps that follow are the same. The call matters
		// for its side effect of removing any earlier entry with this IdDb.
		if(LocExistInWork(l))
		{
			if(SalvataggioLocale(l))
			{
				// SalvataggioLocale creates LocaliLavorati when it is null, so on this path Add is
				// not called on a missing collection.
				if(!utility.localePresente(l.IdDb))
					Costanti.LocaliLavorati.Add(l,false);
				
				return true;
			}
			
			else
				return false;
		}
		else
		{
			if(SalvataggioLocale(l))
			{
				if(!utility.localePresente(l.IdDb))
					Costanti.LocaliLavorati.Add(l,false);
				
				return true;
			}
			else
				return false;
		}
		
	}
	
	/**
	 * Appends one LSI reading (DATA, TP, ST) under the first LS element of the work file, without
	 * taking a backup. Each locale saved by SalvataggioLocale or addLocale also has LS children
	 * inside LDS, so item(0) is whichever LS comes first in document order; SaveColLetture takes
	 * the last one instead. Any exception is logged and returns false.
	 */
	public static boolean SaveLettura(ClsLettura i){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Lettura");
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Node rif = doc.getElementsByTagName("LS").item(0);
			
			Element e = doc.createElement("LSI");
			Element id = doc.createElement("DATA");
			id.appendChild(doc.createTextNode(i.DataLettura));
			e.appendChild(id);
			Element data = doc.createElement("TP");
			data.appendChild(doc.createTextNode(i.Tipo));
			e.appendChild(data);
			Element text = doc.createElement("ST");
			text.appendChild(doc.createTextNode(i.StringaLetta));
			e.appendChild(text);
			
			rif.appendChild(e);
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio lettura completato");
            
			return true;
            
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Replaces every QRI element in the work file with one element per entry of Costanti.QrCode
	 * and appends them under the first QR element. No backup is taken. Any exception is logged and
	 * returns false; when it happens before the transform, the file stays as it was.
	 */
	public static boolean SaveColQrCode(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio QrCode");
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Element rif;
			NodeList list = doc.getElementsByTagName("QRI");
			// getElementsByTagName returns a live list. Removing while walking forward would shift
			// later items down and skip every other one; walking from the end keeps each remaining
			// index valid. The other removal loops in this class work the same way.
			for(int i = list.getLength() - 1 ; i >= 0 ; i--){
				 rif=(Element) list.item(i);
				 rif.getParentNode().removeChild(rif);
			}
			
			// With no QR element, Qr is null and the first append throws, so nothing is written.
			Node Qr = doc.getElementsByTagName("QR").item(0);
			
			// Entries are fetched by keys Q1 up to Qn, n being the collection size. For three
			// codes the loop reads Q1, Q2 and Q3, so an entry stored under any other key is never
			// written.
			for(int i = 1 ; i <= Costanti.QrCode.mCol.size() ; i++){
				
				ClsQrCode q = new ClsQrCode();
				q = Costanti.QrCode.Item("Q" + i);
				
				Element e = doc.createElement("QRI");
				Element id = doc.createElement("CODE");
				id.appendChild(doc.createTextNode(q.Identificativo));
				e.appendChild(id);
				Element data = doc.createElement("DATA");
				data.appendChild(doc.createTextNode(q.Data));
				e.appendChild(data);
				Element tipo = doc.createElement("TP");
				tipo.appendChild(doc.createTextNode(q.Tipo));
				e.appendChild(tipo);
				Element info = doc.createElement("INFO");
				info.appendChild(doc.createTextNode(q.Info));
				e.appendChild(info);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(q.SENT)));
				e.appendChild(sent);
		
				Qr.appendChild(e);
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio QrCode Completato");
            
			return true;
            
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Rebuilds the messages file. Every MS element is removed, one MS per entry of
	 * Costanti.messaggi.mMess is appended under the first MSG element, and the file is rewritten.
	 * Tag matching is exact, so the MSG container itself is not removed. No backup is taken. Any
	 * exception is logged and returns false.
	 */
	public static boolean SaveOutMessage(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio OutMessage");

			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.msgFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Element rif;
			NodeList list = doc.getElementsByTagName("MS");
			for(int i = list.getLength() - 1 ; i >= 0 ; i--){
				 rif=(Element) list.item(i);
				 rif.getParentNode().removeChild(rif);
			}
			
			
			// New messages go under the first MSG; without one the append throws and the file is
			// not written.
			Node msg = doc.getElementsByTagName("MSG").item(0);
			
			
			// mMess is read with get, so its keys must be M1 up to Mn; five messages are read as
			// M1 through M5.
			for(int i = 1 ; i <= Costanti.messaggi.mMess.size() ; i++){
				
				ClsMessaggio m = new ClsMessaggio();
				m = Costanti.messaggi.mMess.get("M" + i);
				
				Element e = doc.createElement("MS");
				Element id = doc.createElement("ID");
				// idMessaggio, idLocale and SENT are converted with String.valueOf; the other
				// fields are passed to createTextNode as they are.
				id.appendChild(doc.createTextNode(String.valueOf(m.idMessaggio)));
				e.appendChild(id);
				Element dir = doc.createElement("DIR");
				dir.appendChild(doc.createTextNode(m.direzione));
				e.appendChild(dir);
				Element data = doc.createElement("DATA");
				data.appendChild(doc.createTextNode(m.dataOra));
				e.appendChild(data);
				Element ambito = doc.createElement("AMBITO");
				ambito.appendChild(doc.createTextNode(m.ambito));
				e.appendChild(ambito);
				Element generale = doc.createElement("GEN");
				generale.appendChild(doc.createTextNode(m.generale));
				e.appendChild(generale);
				Element text = doc.createElement("TEXT");
				text.appendChild(doc.createTextNode(m.testo));
				e.appendChild(text);
				Element idLocale = doc.createElement("IDLOC");
				idLocale.appendChild(doc.createTextNode(String.valueOf(m.idLocale)));
				e.appendChild(idLocale);
				Element letto = doc.createElement("LETTO");
				letto.appendChild(doc.createTextNode(m.letto));
				e.appendChild(letto);
				Element mittente = doc.createElement("MIT");
				mittente.appendChild(doc.createTextNode(m.mittente));
				e.appendChild(mittente);
				Element tipo = doc.createElement("TIPO");
				tipo.appendChild(doc.createTextNode(m.tipo));
				e.appendChild(tipo);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(m.SENT)));
				e.appendChild(sent);
				
				
				msg.appendChild(e);
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.msgFilePath)));
            
            log.info("Salvataggio OutMessage Completato");
            
			return true;
            
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Serializes a whole ClsLocale into a new L element appended under the first LOCALI element of
	 * the work file. The order is: header fields, bonus and block limits, legge di stabilita,
	 * sospesi, acconti, sconti, onere, piano bonifico, then each apparecchio with its acconti,
	 * change, counters and onere. It only appends, so a caller that needs one entry per locale
	 * removes the old one first, as SaveLocale does. The five checked exception types are logged
	 * and return false; runtime exceptions such as a null field being dereferenced reach the
	 * caller.
	 */
	public static boolean SalvataggioLocale(ClsLocale L){
		
		try {
			// SaveLocale has already taken a backup before calling this, so one SaveLocale call
			// can leave two backup copies.
			CopyWorkFile();
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Locale");
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Node locs = doc.getElementsByTagName("LOCALI").item(0);
			
			Element loc = doc.createElement("L");
			
			Element sent = doc.createElement("SENT");
			sent.appendChild(doc.createTextNode(String.valueOf(L.SENT)));
			loc.appendChild(sent);
			Element idL = doc.createElement("ID");
			idL.appendChild(doc.createTextNode(String.valueOf(L.IdDb)));
			loc.appendChild(idL);
			Element printed = doc.createElement("PRINTED");
			printed.appendChild(doc.createTextNode(String.valueOf(L.printed)));
			loc.appendChild(printed);
			Element progrStampa = doc.createElement("PROGRSTAMPA");
			progrStampa.appendChild(doc.createTextNode(String.valueOf(L.progressivoScontrino)));
			loc.appendChild(progrStampa);
			Element nomeL = doc.createElement("NOME");
			nomeL.appendChild(doc.createTextNode(L.Nome));
			loc.appendChild(nomeL);
			Element vese = doc.createElement("VESE");
			vese.appendChild(doc.createTextNode(L.Vese));
			loc.appendChild(vese);
			Element ragioneSociale = doc.createElement("RAGSOC");
			ragioneSociale.appendChild(doc.createTextNode(L.Denominazione));
			loc.appendChild(ragioneSociale);
			Element idsocL = doc.createElement("IDSOC");
			idsocL.appendChild(doc.createTextNode(String.valueOf(L.IdSocieta)));
			loc.appendChild(idsocL);
			Element ind = doc.createElement("IND");
			ind.appendChild(doc.createTextNode(L.Indirizzo));
			loc.appendChild(ind);
			Element cap = doc.createElement("CAP");
			cap.appendChild(doc.createTextNode(L.CAP));
			loc.appendChild(cap);
			Element prov = doc.createElement("PROV");
			prov.appendChild(doc.createTextNode(L.Provincia));
			loc.appendChild(prov);
			Element PI = doc.createElement("PIVA");
			PI.appendChild(doc.createTextNode(L.PI));
			loc.appendChild(PI);
			Element indirizzoL = doc.createElement("INDL");
			indirizzoL.appendChild(doc.createTextNode(L.IndirizzoFiscale));
			loc.appendChild(indirizzoL);
			// LOCALIITA holds Localita and LOCALITAL holds LocalitaFiscale. LoadById and addLocale
			// use the same two tags, so renaming one means changing all three places.
			Element localitaI = doc.createElement("LOCALIITA");
			localitaI.appendChild(doc.createTextNode(L.Localita));
			loc.appendChild(localitaI);
			Element localita = doc.createElement("LOCALITAL");
			localita.appendChild(doc.createTextNode(L.LocalitaFiscale));
			loc.appendChild(localita);
			Element iban = doc.createElement("IBAN");
			iban.appendChild(doc.createTextNode(L.IBAN));
			loc.appendChild(iban);
			Element zona = doc.createElement("ZONA");
			zona.appendChild(doc.createTextNode(L.Zona));
			loc.appendChild(zona);
			Element barcode = doc.createElement("BARCODE");
			barcode.appendChild(doc.createTextNode(L.BarCode));
			loc.appendChild(barcode);
			Element telefono = doc.createElement("TEL");
			telefono.appendChild(doc.createTextNode(L.Telefono));
			loc.appendChild(telefono);
			Element cellulare = doc.createElement("CELL");
			cellulare.appendChild(doc.createTextNode(L.SMSNumber));
			loc.appendChild(cellulare);
			Element email = doc.createElement("EMAIL");
			email.appendChild(doc.createTextNode(L.Email));
			loc.appendChild(email);
			Element chiusura = doc.createElement("CHIUSURA");
			chiusura.appendChild(doc.createTextNode(L.Chiusura));
			loc.appendChild(chiusura);
			Element dataIncassoL = doc.createElement("DATAINC");
			dataIncassoL.appendChild(doc.createTextNode(L.DataIncasso));
			loc.appendChild(dataIncassoL);
			Element dataIncassoPrecedente = doc.createElement("DATAINCPREC");
			dataIncassoPrecedente.appendChild(doc.createTextNode(L.DataIncassoPrecedente));
			loc.appendChild(dataIncassoPrecedente);
			Element incassaTuttoComma7 = doc.createElement("INCTUTTO7");
			incassaTuttoComma7.appendChild(doc.createTextNode(String.valueOf(L.bIncassaTuttoComma7)));
			loc.appendChild(incassaTuttoComma7);
			Element percentualeSulNetto = doc.createElement("PERNETTO");
			percentualeSulNetto.appendChild(doc.createTextNode(String.valueOf(L.PercentualeSulNetto)));
			loc.appendChild(percentualeSulNetto);
			Element prelevaTutto = doc.createElement("PRELEVATUTTO");
			prelevaTutto.appendChild(doc.createTextNode(String.valueOf(L.bPrelevaTutto)));
			loc.appendChild(prelevaTutto);
			Element percingressoaltri = doc.createElement("PERCALTRI");
			percingressoaltri.appendChild(doc.createTextNode(String.valueOf(L.PercentualeAltri)));
			loc.appendChild(percingressoaltri);
			Element percingressoc6 = doc.createElement("PERCC6");
			percingressoc6.appendChild(doc.createTextNode(String.valueOf(L.PercentualeC6)));
			loc.appendChild(percingressoc6);
			Element percreteglob = doc.createElement("PERCRETE");
			percreteglob.appendChild(doc.createTextNode(String.valueOf(L.PercentualeRete)));
			loc.appendChild(percreteglob);
			Element percingressohopper = doc.createElement("PERCHOPPER");
			percingressohopper.appendChild(doc.createTextNode(String.valueOf(L.PercentualeHopper)));
			loc.appendChild(percingressohopper);
			Element updatingProfile = doc.createElement("IDPROFILO");
			updatingProfile.appendChild(doc.createTextNode(String.valueOf(L.IdProfilo)));
			loc.appendChild(updatingProfile);
			// Note goes through String.valueOf, so a null Note is written as the text "null",
			// while the String fields above are passed to createTextNode directly.
			Element note = doc.createElement("NOTE");
			note.appendChild(doc.createTextNode(String.valueOf(L.Note)));
			loc.appendChild(note);
			
			// Empty coordinates are stored as "0". The change is made on the passed locale itself,
			// so the caller sees "0" afterwards. A null coordinate throws a NullPointerException
			// here that reaches the caller.
			if(L.Latitudine.equals(""))
				L.Latitudine="0";
			
			if(L.longitudine.equals(""))
				L.longitudine="0";
			
			Element latitudine = doc.createElement("LAT");
			latitudine.appendChild(doc.createTextNode(String.valueOf(L.Latitudine)));
			loc.appendChild(latitudine);
			
			Element longitudine = doc.createElement("LONG");
			longitudine.appendChild(doc.createTextNode(String.valueOf(L.longitudine)));
			loc.appendChild(longitudine);
			
			// The eight BN elements are written only when bonusTipo is non-empty; otherwise the L
			// entry has no bonus elements at all.
			if(L.bonusTipo!=null && !L.bonusTipo.isEmpty()){
				
				Element bn_pro = doc.createElement("BNPRO");
				bn_pro.appendChild(doc.createTextNode(String.valueOf(L.bonusProfile)));
				loc.appendChild(bn_pro);
				
				Element bn_tpr = doc.createElement("BNTPR");
				// BNTPR packs four fields into one string separated by "|". For example, tipo "T",
				// ripartizione 1, copertura 2 and status 0 give "T|1|2|0".
				bn_tpr.appendChild(doc.createTextNode(L.bonusTipo+"|"+L.bonusRipartizione+"|"+L.bonusCopertura+"|"+L.bonusStatus));
				loc.appendChild(bn_tpr);
				
				Element bn_er = doc.createElement("BNER");
				bn_er.appendChild(doc.createTextNode(String.valueOf(L.bonusErogato)));
				loc.appendChild(bn_er);
				
				Element bn_vl = doc.createElement("BNVL");
				bn_vl.appendChild(doc.createTextNode(String.valueOf(L.bonusVolte)));
				loc.appendChild(bn_vl);
				
				Element bn_mxv = doc.createElement("BNMXV");
				bn_mxv.appendChild(doc.createTextNode(String.valueOf(L.bonusMaxVolte)));
				loc.appendChild(bn_mxv);
				
				Element bn_mxi = doc.createElement("BNMXI");
				bn_mxi.appendChild(doc.createTextNode(String.valueOf(L.bonusMaxImporto)));
				loc.appendChild(bn_mxi);
				
				Element bn_mxs = doc.createElement("BNMXS");
				bn_mxs.appendChild(doc.createTextNode(String.valueOf(L.bonusMaxSingle)));
				loc.appendChild(bn_mxs);
				
				Element bn_mxp = doc.createElement("BNMXP");
				bn_mxp.appendChild(doc.createTextNode(String.valueOf(L.bonusPercentualIN)));
				loc.appendChild(bn_mxp);
				
			}

			
			// The five block elements are written whatever the bonus state.
			Element blocco_on = doc.createElement("BLON");
			blocco_on.appendChild(doc.createTextNode(String.valueOf(L.bloccoOn)));
			loc.appendChild(blocco_on);
			
			Element blocco_sos = doc.createElement("BLSOS");
			blocco_sos.appendChild(doc.createTextNode(String.valueOf(L.limiteBloccoSos)));
			loc.appendChild(blocco_sos);
			
			Element blocco_sco = doc.createElement("BLSCO");
			blocco_sco.appendChild(doc.createTextNode(String.valueOf(L.limiteBloccoSco)));
			loc.appendChild(blocco_sco);
			
			Element blocco_sca = doc.createElement("BLSCA");
			blocco_sca.appendChild(doc.createTextNode(String.valueOf(L.limiteBloccoSca)));
			loc.appendChild(blocco_sca);
			
			Element blocco_bon = doc.createElement("BLBON");
			blocco_bon.appendChild(doc.createTextNode(String.valueOf(L.limiteBloccoBon)));
			loc.appendChild(blocco_bon);
			
			//LEGGE DI STABILITA
			Element lds = doc.createElement("LDS");
			
			// The walk is index based from 0. Null entries and entries with id 0 are left out, so
			// a count of 3 with one id 0 writes two LS children.
			for(int i=0; i<L.leggeStabilita.count(); i++){
				
				ClsLeggeStabilita stabObj=L.leggeStabilita.itemIndex(i);
			
				if(stabObj!=null && stabObj.id!=0){
													
					Element ls=doc.createElement("LS");
									
					Element id_stb = doc.createElement("ID");
					id_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.id)));
					ls.appendChild(id_stb);
					
					Element fk_stb = doc.createElement("FK");
					fk_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.fkStabilita)));
					ls.appendChild(fk_stb);
					
					Element deb_stb = doc.createElement("DEB");
					deb_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.debito)));
					ls.appendChild(deb_stb);
					
					Element ver_stb = doc.createElement("VER");
					ver_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.versato)));
					ls.appendChild(ver_stb);
					
					Element stop_acc_stb = doc.createElement("STOP");
					stop_acc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.limitaAccumulo)));
					ls.appendChild(stop_acc_stb);
					
					Element tpr_stb = doc.createElement("TPRC");
					tpr_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.tipoRecupero)));
					ls.appendChild(tpr_stb);
					
					Element tpcalc_stb = doc.createElement("TPCL");
					tpcalc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.tipoCalcolo)));
					ls.appendChild(tpcalc_stb);
					
					Element vacl_stb = doc.createElement("VACL");
					vacl_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.valoreCalcolo)));
					ls.appendChild(vacl_stb);
					
					Element conc_stb = doc.createElement("CONC");
					conc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.concessionarioCode)));
					ls.appendChild(conc_stb);
					
					lds.appendChild(ls);
					
				}
			}
			
			// LDS is appended even when it has no children.
			loc.appendChild(lds);		
			
				
			//SOSPESI
			
			ArrayList<String> mSosp=new ArrayList<>();
			
			// mSosp, declared just above, holds the keys already written during this save. The
			// loop reaches each sospeso through the position keys I1 up to In in mColIndex.
			Element sosp = doc.createElement("SOSP");
			for(int i = 1 ; i <= L.Sospesi.mCol.size() ; i++){
				
				String key = L.Sospesi.mColIndex.get("I"+String.valueOf(i));
				
				ClsSospeso s = new ClsSospeso();
				
				s = L.Sospesi.Item(key);
				
				L.Sospesi.clearEmpty();
				
				boolean isSospeso;
				
				// P and D entries are always written, duplicates and zero amounts included. Any
				// other type is written only when its amount is non-zero and its GetKey has not
				// been written yet in this save. Example: two entries of another type with the
				// same key and amounts 5 and 7 write only the first.
				if(s.Tipo.equals("P") || s.Tipo.equals("D"))
					isSospeso=true;
				else if(s.Tipo.equals("D") || s.Tipo.equals("P"))
					isSospeso=false;
				else if(s.Importo==0 || mSosp.contains(s.GetKey()))
					isSospeso=false;
				else{
					isSospeso=true;
					mSosp.add(s.GetKey());
				}
				
				String tipoSosp = s.Tipo;
				String idcausale = String.valueOf(s.IdCausale);
				String importo = utility.ConvertDouble(s.Importo);    
				
				if(isSospeso){
				
					Element sospi = doc.createElement("SOSPI");
					Element id = doc.createElement("TP");
					id.appendChild(doc.createTextNode(tipoSosp));
					sospi.appendChild(id);  
					Element data = doc.createElement("IMP");
					data.appendChild(doc.createTextNode(importo));
					sospi.appendChild(data);
					
					String actualIdCausale;
					// IDPAR carries Categoria when it is non-zero and IdCausale otherwise.
					// Categoria 0 with IdCausale 12 writes 12; Categoria 4 writes 4.
					if(s.Categoria!=0)
						actualIdCausale=String.valueOf(s.Categoria);
					else
						actualIdCausale=String.valueOf(s.IdCausale);
					
					Element text1 = doc.createElement("IDPAR");
					text1.appendChild(doc.createTextNode(actualIdCausale));
					sospi.appendChild(text1);
		
					Element text = doc.createElement("DATA");
					text.appendChild(doc.createTextNode(s.Data));
					sospi.appendChild(text);
					Element macro = doc.createElement("MACRO");
					macro.appendChild(doc.createTextNode(String.valueOf(s.Macro)));
					sospi.appendChild(macro);
					Element idsocieta = doc.createElement("IDSOC");
					idsocieta.appendChild(doc.createTextNode(String.valueOf(s.IdSocieta)));
					sospi.appendChild(idsocieta);
					Element valoreP = doc.createElement("PROG");
					valoreP.appendChild(doc.createTextNode(String.valueOf(s.Progressivo)));
					sospi.appendChild(valoreP);
					
					sosp.appendChild(sospi);
				}
			}
			loc.appendChild(sosp);
			
			//ACCONTI
			Element acc = doc.createElement("ACC");
			// Locale acconti are reached through the KeyCouple positions K1 up to Kn. A key
			// already written in this loop, or an acconto whose accontoCorretto() is false, is
			// skipped.
			ArrayList<String> mAcc=new ArrayList<>();
			for(int i = 1 ; i <= L.Acconti.KeyCouple.size() ; i++){
				
				String key = L.Acconti.KeyCouple.get("K"+String.valueOf(i));
				
				ClsAcconto a = new ClsAcconto();
				
				a = L.Acconti.Item(key);
				
				if(mAcc.contains(key) || !a.accontoCorretto())
					continue;
				
				mAcc.add(key);
				
				String tipoAcc = a.Tipo;
				String importo = utility.ConvertDouble(a.Importo);    
			
				Element acci = doc.createElement("ACCI");
				
				Element id = doc.createElement("ID");
				id.appendChild(doc.createTextNode(String.valueOf(a.ID)));
				acci.appendChild(id);	
				
				// ISLOC is always empty. Its presence marks the ACCI as a locale-level acconto;
				// LoadById with comprareAll false keeps only the ACCI that have it.
				Element isLoc = doc.createElement("ISLOC");
				isLoc.appendChild(doc.createTextNode(""));
				acci.appendChild(isLoc);			
				
				Element datetmp = doc.createElement("DATA");
				datetmp.appendChild(doc.createTextNode(a.Data));
				acci.appendChild(datetmp);	
				
				Element tipo = doc.createElement("TP");
				tipo.appendChild(doc.createTextNode(tipoAcc));
				acci.appendChild(tipo);
				
				Element imp = doc.createElement("IMP");
				imp.appendChild(doc.createTextNode(importo));
				acci.appendChild(imp);
				
				Element idsocieta = doc.createElement("IDSOC");
				idsocieta.appendChild(doc.createTextNode(String.valueOf(a.IdSocieta)));
				acci.appendChild(idsocieta);
				
				Element progressivo = doc.createElement("PROG");
				progressivo.appendChild(doc.createTextNode(String.valueOf(a.Progressivo)));
				acci.appendChild(progressivo);

				acc.appendChild(acci);
			}
			loc.appendChild(acc);
			
			//SCONTI
			Element sco = doc.createElement("SCO");
			
			ArrayList<String> mSco=new ArrayList<>();
			for(int i = 1 ; i <= L.Sconti.Count() ; i++){
				
				String key = L.Sconti.mColIndex.get("I"+String.valueOf(i));
				
				if(mAcc.contains(key))
					continue;
				
				mAcc.add(key);
				
				ClsSconto s = new ClsSconto();
				
				
				s = L.Sconti.Item(key);
				
				String tipoSco = s.Tipo;
				String idcon = String.valueOf(s.IdConcessionario);
				String idsoc = String.valueOf(s.IdSocieta);
				String importo = utility.ConvertDouble(s.Importo);
				String progressivo = String.valueOf(s.Progressivo);
				String idCausale = String.valueOf(s.IdCausale);
				
				Element scoi = doc.createElement("SCOI");
				Element id = doc.createElement("TP");
				id.appendChild(doc.createTextNode(tipoSco));
				scoi.appendChild(id);
				Element idcon1 = doc.createElement("IDCON");
				idcon1.appendChild(doc.createTextNode(idcon));
				scoi.appendChild(idcon1);
				Element imp = doc.createElement("IMP");
				imp.appendChild(doc.createTextNode(importo));
				scoi.appendChild(imp);
				Element idsocieta = doc.createElement("IDSOC");
				idsocieta.appendChild(doc.createTextNode(idsoc));
				scoi.appendChild(idsocieta);
				// IDCAU and CAI both receive IdCausale, and IDBP receives idBonusProfile.
				Element idCausale1 = doc.createElement("IDCAU");
				idCausale1.appendChild(doc.createTextNode(idCausale));
				scoi.appendChild(idCausale1);
				Element caufk_sco = doc.createElement("CAI");
				caufk_sco.appendChild(doc.createTextNode(idCausale));
				scoi.appendChild(caufk_sco);
				Element progressivo1 = doc.createElement("PROG");
				progressivo1.appendChild(doc.createTextNode(progressivo));
				scoi.appendChild(progressivo1);
				Element bonus_prof = doc.createElement("IDBP");
				bonus_prof.appendChild(doc.createTextNode(String.valueOf(s.idBonusProfile)));
				scoi.appendChild(bonus_prof);
				
				sco.appendChild(scoi);
				
				
				
			}
			loc.appendChild(sco);	
			
			//ONERI DI LOCALE
			Element onere_loc = doc.createElement("ONLOC");
			// ONLOC is attached to L before its children are added; appendChild inserts the node
			// itself, so TIPO and VALORE added next still end up inside it.
			loc.appendChild(onere_loc);
			
			// TIPO comes from getTipoOnere and is read back in LoadById with an int cast of
			// GetLongXml.
			Element onere_loc_tipo = doc.createElement("TIPO");
			onere_loc_tipo.appendChild(doc.createTextNode(String.valueOf(L.getTipoOnere())));
			onere_loc.appendChild(onere_loc_tipo);
			
			Element onere_loc_valore = doc.createElement("VALORE");
			// toPlainString keeps the value free of exponent notation. LoadById reads it back
			// rounded half up to two decimals.
			onere_loc_valore.appendChild(doc.createTextNode(String.valueOf(L.getValoreOnere().toPlainString())));
			onere_loc.appendChild(onere_loc_valore);
			
			//PIANO BONIFICO
			Element pb = doc.createElement("PIANBON");
			// PIANBON is always written. LoadById parses IMP and TOT with the BigDecimal
			// constructor and rounds them half up to two decimals, so each text must be a number
			// that constructor accepts. For example, 120.5 reads back as 120.50, and an empty IMP
			// makes the whole load return null.
			loc.appendChild(pb);
			
			Element pb_imp = doc.createElement("IMP");
			pb_imp.appendChild(doc.createTextNode(String.valueOf(L.importoPianoBonifico)));
			pb.appendChild(pb_imp);
			
			Element pb_fr = doc.createElement("FREQ");
			pb_fr.appendChild(doc.createTextNode(String.valueOf(L.frequenzaPianoBonifico)));
			pb.appendChild(pb_fr);
			
			Element pb_tot = doc.createElement("TOT");
			pb_tot.appendChild(doc.createTextNode(String.valueOf(L.totalePianoBonifico)));
			pb.appendChild(pb_tot);
			
			
			//DA QUI INIZIAMO CON GLI APPARECCHI
			
			Element app = doc.createElement("APP");
			// Apparecchi are fetched by keys A1 up to An, n being Count(), and each one becomes an
			// A child of APP in that order.
			for(int i = 1 ; i <= L.Apparecchi.Count() ; i++){
				
				String key = "A"+String.valueOf(i);
				
				ClsApparecchio app_o = new ClsApparecchio();
				
				app_o = L.Apparecchi.Item(key);
				
				Element a = doc.createElement("A");
				
				// IDINSO is written only for a positive IdIncassoSospeso. LoadById reads a missing
				// IDINSO as 0 through GetLongXml, so zero and negative values both come back as 0.
				if(app_o.IdIncassoSospeso>0){
					Element idInc = doc.createElement("IDINSO");
					idInc.appendChild(doc.createTextNode(String.valueOf(app_o.IdIncassoSospeso)));
					a.appendChild(idInc);
				}
				
				Element id = doc.createElement("ID");
				id.appendChild(doc.createTextNode(String.valueOf(app_o.IdDb)));
				a.appendChild(id);
				Element nome = doc.createElement("NOME");
				nome.appendChild(doc.createTextNode(app_o.Nome));
				a.appendChild(nome);
				Element noCon = doc.createElement("NOCON");
				noCon.appendChild(doc.createTextNode(String.valueOf(app_o.NoConteggio)));
				a.appendChild(noCon);
				Element codice = doc.createElement("CODE");
				codice.appendChild(doc.createTextNode(app_o.Codice));
				a.appendChild(codice);
				Element idApp = doc.createElement("IDENT");
				idApp.appendChild(doc.createTextNode(app_o.Identificativo));
				a.appendChild(idApp);
				Element nullaOsta = doc.createElement("NO");
				nullaOsta.appendChild(doc.createTextNode(app_o.NullaOsta));
				a.appendChild(nullaOsta);
				Element comma = doc.createElement("COMMA");
				// COMMA, TP, PERCNETTO and RETETIPO hold the numeric codes from CommaXml, TipoXml,
				// PercNettoXml and ReteXml. LoadById turns them back into values with
				// utility.CommaEnumFromInt, TipoEnumFromInt, PercentualeNettoFromInt and
				// TipoReteFromInt.
				comma.appendChild(doc.createTextNode(String.valueOf(app_o.CommaXml())));
				a.appendChild(comma);
				
				Element chkch=doc.createElement("CHKCH");
				chkch.appendChild(doc.createTextNode(String.valueOf(app_o.changeVerificato)));
				a.appendChild(chkch);
				
				Element dtchkch=doc.createElement("CHKCHDT");
				dtchkch.appendChild(doc.createTextNode(app_o.dataVerificato));
				a.appendChild(dtchkch);
				
				Element utileLordo = doc.createElement("UTLLO");
				utileLordo.appendChild(doc.createTextNode(String.valueOf(app_o.utileLordo)));
				a.appendChild(utileLordo);
				
				Element noteApp = doc.createElement("NOTE");
				noteApp.appendChild(doc.createTextNode(app_o.note));
				a.appendChild(noteApp);

				Element categoria = doc.createElement("CAT");
				categoria.appendChild(doc.createTextNode(app_o.Categoria));
				a.appendChild(categoria);
				Element tipo = doc.createElement("TP");
				tipo.appendChild(doc.createTextNode(String.valueOf(app_o.TipoXml())));
				a.appendChild(tipo);
				Element dataUltimoIncasso = doc.createElement("DTUINC");
				dataUltimoIncasso.appendChild(doc.createTextNode(app_o.DataUltimoIncasso));
				a.appendChild(dataUltimoIncasso);
				Element dataIncasso = doc.createElement("DTINC");
				dataIncasso.appendChild(doc.createTextNode(app_o.DataIncasso));
				a.appendChild(dataIncasso);
				Element dataInstallazione = doc.createElement("DTINST");
				dataInstallazione.appendChild(doc.createTextNode(app_o.DataInstallazione));
				a.appendChild(dataInstallazione);
				Element dataLettura = doc.createElement("DTLETT");
				dataLettura.appendChild(doc.createTextNode(app_o.DataLetturaConcessionario));
				a.appendChild(dataLettura);
				Element tipoIncasso = doc.createElement("TPINC");
				tipoIncasso.appendChild(doc.createTextNode(String.valueOf(app_o.TipoIncasso)));
				a.appendChild(tipoIncasso);
				Element idSocieta = doc.createElement("IDSOC");
				idSocieta.appendChild(doc.createTextNode(String.valueOf(app_o.IdSocieta)));
				a.appendChild(idSocieta);
				
				Element idAssociato = doc.createElement("IDASS");
				idAssociato.appendChild(doc.createTextNode(String.valueOf(app_o.idAssociato)));
				a.appendChild(idAssociato);
				
				Element idConcessionario = doc.createElement("IDCON");
				idConcessionario.appendChild(doc.createTextNode(String.valueOf(app_o.IdConcessionario)));
				a.appendChild(idConcessionario);
				Element perRete = doc.createElement("PERRETE");
				perRete.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.PercRete)));
				a.appendChild(perRete);
				Element perNetto = doc.createElement("PERCNETTO");
				perNetto.appendChild(doc.createTextNode(String.valueOf(app_o.PercNettoXml())));
				a.appendChild(perNetto);
				Element perPreu = doc.createElement("PREU");
				perPreu.appendChild(doc.createTextNode(String.valueOf(app_o.PercTassePreu)));
				a.appendChild(perPreu);
				Element perAaams = doc.createElement("AAMS");
				perAaams.appendChild(doc.createTextNode(String.valueOf(app_o.PerTasseAAMS)));
				a.appendChild(perAaams);
				Element progressivo = doc.createElement("PROG");
				progressivo.appendChild(doc.createTextNode(String.valueOf(app_o.progressivo)));
				a.appendChild(progressivo);
				Element perDivisione = doc.createElement("PERDIV");
				perDivisione.appendChild(doc.createTextNode(String.valueOf(app_o.PercDivisione)));
				a.appendChild(perDivisione);
				Element reteFisso = doc.createElement("RETEFISSO");
				reteFisso.appendChild(doc.createTextNode(String.valueOf(app_o.ReteImportoFisso)));
				a.appendChild(reteFisso);
				Element reteTipo = doc.createElement("RETETIPO");
				reteTipo.appendChild(doc.createTextNode(String.valueOf(app_o.ReteXml())));
				a.appendChild(reteTipo);
				
				Element displayCassetto = doc.createElement("DISCAS");
				displayCassetto.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.DisplayCassetto)));
				a.appendChild(displayCassetto);
				Element displaySaldoHopper = doc.createElement("DISHOP");
				displaySaldoHopper.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.DisplaySaldoHopper)));
				a.appendChild(displaySaldoHopper);
				Element hopperId = doc.createElement("HID");
				hopperId.appendChild(doc.createTextNode(app_o.HopperId));
				a.appendChild(hopperId);
				Element hopperSaldoSoc = doc.createElement("HSS");
				hopperSaldoSoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoSoc)));
				a.appendChild(hopperSaldoSoc);
				Element hopperSaldoLoc = doc.createElement("HSL");
				hopperSaldoLoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoLoc)));
				a.appendChild(hopperSaldoLoc);
				Element hopperRefillSaldoSoc = doc.createElement("HRS");
				hopperRefillSaldoSoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoRefillSoc)));
				a.appendChild(hopperRefillSaldoSoc);
				Element hopperRefillSaldoLoc = doc.createElement("HRL");
				hopperRefillSaldoLoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoRefillLoc)));
				a.appendChild(hopperRefillSaldoLoc);
				Element hopperContato = doc.createElement("HOPCONT");
				hopperContato.appendChild(doc.createTextNode(String.valueOf(app_o.HopperContato)));
				a.appendChild(hopperContato);
				Element refill_loc = doc.createElement("REFL");
				refill_loc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillLocale)));
				a.appendChild(refill_loc);
				Element refill_soc = doc.createElement("REFS");
				refill_soc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillSocieta)));
				a.appendChild(refill_soc);
				Element refill_pagati = doc.createElement("REFPA");
				refill_pagati.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillPagati)));
				a.appendChild(refill_pagati);
				
				Element id_scarto=doc.createElement("IDSCARTO");
				id_scarto.appendChild(doc.createTextNode(String.valueOf(app_o.getIdScarto())));
				a.appendChild(id_scarto);
				
				Element scarto = doc.createElement("SCARTO");
				scarto.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.Scarto)));
				a.appendChild(scarto);
				
				Element bonus = doc.createElement("BONUS");
				bonus.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.Bonus)));
				a.appendChild(bonus);
				
				Element hopperChiuso=doc.createElement("HCLO");
				hopperChiuso.appendChild(doc.createTextNode(String.valueOf(app_o.HopperChiuso)));
				a.appendChild(hopperChiuso);
				
				// This ACC sits under A. LoadById tells these acconti apart from the locale ones
				// by their A grandparent and reads only TP and IMP from them.
				Element acciA = doc.createElement("ACC");
				// Only TP and IMP are stored for each apparecchio acconto. Keys come from the
				// KeyCouple positions K1 up to Kn, and a key no longer present in the collection
				// is skipped.
				for(int t = 1 ; t <= app_o.Acconti.Count() ; t++){
					ClsAcconto a2 = new ClsAcconto();
					String key1 = app_o.Acconti.KeyCouple.get("K"+String.valueOf(t));
					
					if(app_o.Acconti.KeyExist(key1))
					{
						a2=app_o.Acconti.Item(key1);
						
						Element acciT = doc.createElement("ACCI");
						Element tpA = doc.createElement("TP");
						tpA.appendChild(doc.createTextNode(a2.Tipo));
						acciT.appendChild(tpA);
						Element imp = doc.createElement("IMP");
						imp.appendChild(doc.createTextNode(utility.ConvertDouble(a2.Importo)));
						acciT.appendChild(imp);
						acciA.appendChild(acciT);	
					}
				}
				a.appendChild(acciA);
				
				Element chaA = doc.createElement("CHA");
				// Change entries are walked through the mIndex positions I1 up to In; TAG holds
				// Taglio as text.
				for(int t = 1 ; t <= app_o.Change.Count() ; t++){
					ClsChange c = new ClsChange();
					String key1 = app_o.Change.mIndex.get("I"+String.valueOf(t));
					
					if(app_o.Change.KeyExist(key1))
					{
						c = app_o.Change.Item(key1);
								
						Element chaiT = doc.createElement("CHAI");
						Element tpC = doc.createElement("TP");
						tpC.appendChild(doc.createTextNode(c.Tipo));
						chaiT.appendChild(tpC);
						Element taglio = doc.createElement("TAG");
						taglio.appendChild(doc.createTextNode(c.Taglio));
						chaiT.appendChild(taglio);
						Element impC = doc.createElement("IMP");
						impC.appendChild(doc.createTextNode(utility.ConvertDouble(c.Importo)));
						chaiT.appendChild(impC);
						chaA.appendChild(chaiT);
					}
				}
				a.appendChild(chaA);
				
				// CNT collects plain and hopper counters in one element. LoadById splits them
				// again by the first character of TP.
				Element cntA = doc.createElement("CNT");
				// Plain counters are walked over the mcheck positions CH1 up to CHn, n being the
				// size of mcheck. A position whose key is no longer in the collection is skipped.
				for(int contatoriIndex = 1 ; contatoriIndex <= app_o.Contatori.mcheck.size() ; contatoriIndex++){
					
					ClsContatore c = new ClsContatore();
					String key1 = app_o.Contatori.mcheck.get("CH"+String.valueOf(contatoriIndex));
					
					if(app_o.Contatori.KeyExist(key1))
					{
						c = app_o.Contatori.Item(key1);
								
						Element cntiT = doc.createElement("CNTI");		
								
						// A counter with a null or empty Tipo is dropped before any child is
						// added. LoadById takes the first character of each TP, and an empty TP
						// would throw there.
						if(c.Tipo==null || c.Tipo.equals(""))
							continue;
						
						Element tp = doc.createElement("TP");
						tp.appendChild(doc.createTextNode(c.Tipo));
						cntiT.appendChild(tp);
						Element old_c = doc.createElement("OLD");
						old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
						cntiT.appendChild(old_c);
						Element valc = doc.createElement("PZ");
						valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
						cntiT.appendChild(valc);
						Element new_c = doc.createElement("NEW");
						new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
						cntiT.appendChild(new_c);
						
				
						cntA.appendChild(cntiT);
					}
				}
								
				// Hopper counters go into the same CNT. LoadById puts back into ContatoriHopper
				// only those whose TP starts with H, and reads no NEW value for them.
				for(int contatoriIndex = 1 ; contatoriIndex <= app_o.ContatoriHopper.Count() ; contatoriIndex++){
					
					ClsContatore c = new ClsContatore();
					String key1 = app_o.ContatoriHopper.mcheck.get("CH"+String.valueOf(contatoriIndex));
					
					if(app_o.ContatoriHopper.KeyExist(key1))
					{
						c = app_o.ContatoriHopper.Item(key1);
								
						// Types C1 and C2 from the hopper collection are not written.
						if(!c.Tipo.equals("C1") && !c.Tipo.equals("C2")){
						
							Element cntiT = doc.createElement("CNTI");
							Element tp = doc.createElement("TP");
							tp.appendChild(doc.createTextNode(c.Tipo));
							cntiT.appendChild(tp);
							Element old_c = doc.createElement("OLD");
							old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
							cntiT.appendChild(old_c);
							Element valc = doc.createElement("PZ");
							valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
							cntiT.appendChild(valc);
							Element new_c = doc.createElement("NEW");
							new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
							cntiT.appendChild(new_c);
							cntA.appendChild(cntiT);
						}
					}
				}
				
				a.appendChild(cntA);
				
				//ONERI DI SPESA DELL'APPARECCHIO
				Element onere_app = doc.createElement("ONSPE");
				// ONSPE is attached to A before its children are filled; the children added next
				// still end up inside it.
				a.appendChild(onere_app);
				
				Element onere_app_tipo = doc.createElement("TIPO");
				onere_app_tipo.appendChild(doc.createTextNode(String.valueOf(app_o.getTipoSpesa())));
				onere_app.appendChild(onere_app_tipo);
				
				Element onere_app_valore = doc.createElement("VALORE");
				// Written with toPlainString for the same reason as the locale onere. LoadById
				// rebuilds it rounded half up to two decimals.
				onere_app_valore.appendChild(doc.createTextNode(String.valueOf(app_o.getValoreSpesa().toPlainString())));
				onere_app.appendChild(onere_app_valore);
				
				app.appendChild(a);	
			}
			
			
			loc.appendChild(app);
			
			locs.appendChild(loc);
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            // SaveLocale calls Costanti.LocaliLavorati.Add right after this returns true, so the
            // collection is created here when missing.
            if(Costanti.LocaliLavorati==null)
				Costanti.LocaliLavorati=new ColLocali();
            
            log.info("Salvataggio Locale Completato");
                    
			return true;
		} catch (TransformerConfigurationException e) {
			
			// Logged, printed and reported as false; a failure before the transform leaves the
			// work file as it was.
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Backs up the work file and appends one MVI record under the first MV element. Existing MVI
	 * records are kept, so two calls for the same movimentazione give two records. DEL holds
	 * bDeleted as the number returned by utility.BoolToInt. No SENT child is written here, whereas
	 * SaveColMovimentazione adds one.
	 */
	public static boolean SaveMovimentazione(ClsMovimentazione m){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Movimentazione");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			Node mvNode = doc.getElementsByTagName("MV").item(0);
			
			Element mvi = doc.createElement("MVI");
			
			Element data = doc.createElement("DATA");
			data.appendChild(doc.createTextNode(m.Data));
			mvi.appendChild(data);
			Element descrizione = doc.createElement("TEXT");
			descrizione.appendChild(doc.createTextNode(m.Descrizione));
			mvi.appendChild(descrizione);
			Element idPar = doc.createElement("IDPAR");
			idPar.appendChild(doc.createTextNode(String.valueOf(m.IdCausale)));
			mvi.appendChild(idPar);
			Element idLocale = doc.createElement("IDLOC");
			idLocale.appendChild(doc.createTextNode(String.valueOf(m.IdLocale)));
			mvi.appendChild(idLocale);
			Element importo = doc.createElement("IMP");
			importo.appendChild(doc.createTextNode(String.valueOf(m.Importo)));
			mvi.appendChild(importo);
			Element progressivo = doc.createElement("PROG");
			progressivo.appendChild(doc.createTextNode(String.valueOf(m.Progressivo)));
			mvi.appendChild(progressivo);
			// RIF holds Riferimento, the value DeleteMovimentazione matches when it removes
			// records.
			Element key = doc.createElement("RIF");
			key.appendChild(doc.createTextNode(m.Riferimento));
			mvi.appendChild(key);
			Element tipo = doc.createElement("TP");
			tipo.appendChild(doc.createTextNode(m.Tipo));
			mvi.appendChild(tipo);
			Element deleted = doc.createElement("DEL");
			deleted.appendChild(doc.createTextNode(String.valueOf(utility.BoolToInt(m.bDeleted))));
			mvi.appendChild(deleted);
			
			mvNode.appendChild(mvi);
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Movimentazione completato");
            
			return true;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}		
	}
	
	/**
	 * Backs up the work file, removes every GUI element whose first ID descendant has text equal
	 * to K, and rewrites the file. The comparison is exact text equality, so "7" does not match
	 * "07". A GUI with no ID makes item(0) null, and the resulting NullPointerException is not
	 * caught here. Returns true even when nothing matched.
	 */
	public static boolean DeleteGuasti(String K){
		
		try {
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Eliminazione guasto id: "+K);
			
			CopyWorkFile();
			
			File xmlFile = new File(Costanti.workFilePath);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// This path parses the file directly instead of going through xmlToString, so line
			// breaks inside text values are kept.
			Document doc = builder.parse(xmlFile);
	       
			doc.getDocumentElement().normalize();
	       
			NodeList nodeList = doc.getElementsByTagName("GUI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
			   
				if (n.getNodeType() == Node.ELEMENT_NODE) {
			         Element element = (Element) n;
			         if(K.equals(element.getElementsByTagName("ID").item(0).getTextContent())){
			             element.getParentNode().removeChild(element);
			             doc.normalize();
			         }
			      }
			}
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Eliminazione guasto completata");
                    
            return true;
            
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
	}
	
	
	//DA COMPLETARE E DA TESTARE
	public static boolean DeleteAttivita(String RifKey){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Cancellazione Attivita");
			
			// A backup is taken, and the work file is then parsed and written back through the
			// transformer.
			CopyWorkFile();
			
			File xmlFile = new File(Costanti.workFilePath);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(xmlFile);
	       
			doc.getDocumentElement().normalize();
	       
			NodeList nodeList = doc.getElementsByTagName("ATI");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node n=nodeList.item(0);
			   
				if (n.getNodeType() == Node.ELEMENT_NODE) {
			         Element element = (Element) n;
			                   
		             
			      }
			}
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Cancellazione attivita completa");

            return true;
			
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
		
	}
	
	/**
	 * Backs up the work file, removes every MVI whose first RIF text equals RifKey, and rewrites
	 * the file. Returns true even when nothing matched. Each MVI needs a RIF child: a missing one
	 * leads to a NullPointerException that is not caught here.
	 */
	public static boolean DeleteMovimentazione(String RifKey){
		
		try {
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Cancellazione Movimentazione");
			
			
			CopyWorkFile();
			
			File xmlFile = new File(Costanti.workFilePath);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(xmlFile);
	       
			doc.getDocumentElement().normalize();
	       
			NodeList nodeList = doc.getElementsByTagName("MVI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
			   
				if (n.getNodeType() == Node.ELEMENT_NODE) {
			         Element element = (Element) n;
		             if(element.getElementsByTagName("RIF").item(0).getTextContent().equals(RifKey)){
		            	 element.getParentNode().removeChild(element);
		                 doc.normalize();
		             }           
			      }
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Cancellazione Movimentazione Completata");

            
            return true;
            
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
	}
	
	/**
	 * Finds L entries whose ID equals l.IdDb, deletes every one it finds, and rewrites the work
	 * file whether or not anything was removed. Returns true when at least one entry was deleted.
	 * Called on its own it therefore drops the locale from the file; SaveLocale relies on this
	 * before appending a fresh entry. ID text that is not a valid long throws a
	 * NumberFormatException, which is not caught. The caught failures are printed and return
	 * false.
	 */
	public static boolean LocExistInWork(ClsLocale l){
		
		try {
			
			File xmlFile = new File(Costanti.workFilePath);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(xmlFile);
			boolean ret = false;
	       
			doc.getDocumentElement().normalize();
			
			long IdLoc = l.IdDb;
	       
			// The exact tag match selects only L, not LS, LSI, LDS or LL elements.
			NodeList nodeList = doc.getElementsByTagName("L");
			
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
			   
				if (n.getNodeType() == Node.ELEMENT_NODE) {
			         Element element = (Element) n;
			         if(Long.parseLong(element.getElementsByTagName("ID").item(0).getTextContent())==IdLoc){
			             element.getParentNode().removeChild(element);
			             doc.normalize();
			             
			             ret = true;
			         }           
			      }
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));

            return ret;
            
		} catch (ParserConfigurationException  e) {
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			e.printStackTrace();
			
			return false;
	    }
	}
	
	/**
	 * Rebuilds every MAI record of the work file from Costanti.Ricambi, read by keys R1 up to Rn
	 * with n from Count(), under the first MA element. No backup is taken. Any exception is logged
	 * and returns false.
	 */
	public static boolean SaveColRicambi(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Ricambi");
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("MAI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			Node mat = doc.getElementsByTagName("MA").item(0);
			
			for(int i=1; i<=Costanti.Ricambi.Count();i++){

				ClsRicambio r = Costanti.Ricambi.Item("R"+String.valueOf(i));
				
				Element rif = doc.createElement("MAI");
				Element data = doc.createElement("DATA");
				data.appendChild(doc.createTextNode(r.DataOra));
				rif.appendChild(data);
				Element codiceD = doc.createElement("CODED");
				codiceD.appendChild(doc.createTextNode(r.CodiceDestinazione));
				rif.appendChild(codiceD);
				Element codiceP = doc.createElement("CODEP");
				codiceP.appendChild(doc.createTextNode(r.CodiceProvenienza));
				rif.appendChild(codiceP);
				Element codiceR = doc.createElement("CODER");
				codiceR.appendChild(doc.createTextNode(r.CodiceRicambio));
				rif.appendChild(codiceR);
				Element quantita = doc.createElement("Q");
				// Q is the only value formatted through utility.ConvertDouble; SENT goes through
				// String.valueOf.
				quantita.appendChild(doc.createTextNode(utility.ConvertDouble(r.Quantita)));
				rif.appendChild(quantita);
				Element tipoMovimento = doc.createElement("TPMV");
				tipoMovimento.appendChild(doc.createTextNode(r.TipoMovimento));
				rif.appendChild(tipoMovimento);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(r.SENT)));
				rif.appendChild(sent);
				
				mat.appendChild(rif);
				
			
			}
		
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Ricambi Completato");
                    
            return true;
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Rebuilds the readings in the work file. Every LSI is removed and one is appended per entry
	 * L1 up to Ln of Costanti.Letture, under the last LS element. Any exception is logged and
	 * returns false.
	 */
	public static boolean SaveColLetture(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggo Letture");
			
			// A null collection returns false before any backup or file access.
			if(Costanti.Letture==null){
				log.info("Letture null");
				return false;
			}
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("LSI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			Node ls;
			// The last LS in document order is used. Saved locales also contain LS children inside
			// LDS, so which LS comes last depends on the file layout. With no LS at all the index
			// is -1, item returns null, and the first append throws, which ends in false.
			int LsIndex=doc.getElementsByTagName("LS").getLength()-1;
			ls = doc.getElementsByTagName("LS").item(LsIndex);
			
			for(int i=1; i<=Costanti.Letture.mCol.size();i++){
				
				ClsLettura l =Costanti.Letture.mCol.get("L"+String.valueOf(i));
				
				Element be = doc.createElement("LSI");
				Element date = doc.createElement("DATA");
				date.appendChild(doc.createTextNode(l.DataLettura));
				be.appendChild(date);
				Element tipo = doc.createElement("TP");
				tipo.appendChild(doc.createTextNode(l.Tipo));
				be.appendChild(tipo);
				Element text = doc.createElement("ST");
				text.appendChild(doc.createTextNode(l.StringaLetta));
				be.appendChild(text);
				
				ls.appendChild(be);
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
                    
            log.info("Salvataggio Letture Completato");
            
			return true;
			
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Backs up the work file, removes every MVI and writes one per entry of
	 * Costanti.movimentazioni, read by keys M1 up to Mn, under the first MV element. Only the
	 * first entry for each Progressivo is written. Unlike SaveMovimentazione, each record here
	 * gets a SENT child.
	 */
	public static boolean SaveColMovimentazione(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Movimentazione");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("MVI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			Node mov = doc.getElementsByTagName("MV").item(0);
			
			// Holds the Progressivo values already written. Entries with Progressivo 5, 5 and 6
			// write the first and the third.
			ArrayList<Long> mArray=new ArrayList<>(); 
			
			for(int i=1; i<=Costanti.movimentazioni.mCol.size();i++){
				
				ClsMovimentazione m =Costanti.movimentazioni.mCol.get("M"+String.valueOf(i));
				
				long progMov=m.Progressivo;
				
				// salta le movimentazioni con progressivo già scritto
				if(mArray.contains(progMov)){
					continue;
				}
				
				mArray.add(progMov);
				
				Element mvi = doc.createElement("MVI");
				
				Element data = doc.createElement("DATA");
				data.appendChild(doc.createTextNode(m.Data));
				mvi.appendChild(data);
				Element descrizione = doc.createElement("TEXT");
				descrizione.appendChild(doc.createTextNode(m.Descrizione));
				mvi.appendChild(descrizione);
				Element idPar = doc.createElement("IDPAR");
				idPar.appendChild(doc.createTextNode(String.valueOf(m.IdCausale)));
				mvi.appendChild(idPar);
				Element idLocale = doc.createElement("IDLOC");
				idLocale.appendChild(doc.createTextNode(String.valueOf(m.IdLocale)));
				mvi.appendChild(idLocale);
				Element importo = doc.createElement("IMP");
				importo.appendChild(doc.createTextNode(String.valueOf(m.Importo)));
				mvi.appendChild(importo);
				Element progressivo = doc.createElement("PROG");
				progressivo.appendChild(doc.createTextNode(String.valueOf(m.Progressivo)));
				mvi.appendChild(progressivo);
				Element key = doc.createElement("RIF");
				key.appendChild(doc.createTextNode(m.Riferimento));
				mvi.appendChild(key);
				Element tipo = doc.createElement("TP");
				tipo.appendChild(doc.createTextNode(m.Tipo));
				mvi.appendChild(tipo);
				Element deleted = doc.createElement("DEL");
				deleted.appendChild(doc.createTextNode(String.valueOf(utility.BoolToInt(m.bDeleted))));
				mvi.appendChild(deleted);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(m.SENT)));
				mvi.appendChild(sent);
				
				mov.appendChild(mvi);
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Movimentazione Completato");
                    
            return true;
            
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
			
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
	}

	/**
	 * Backs up the work file and replaces every ATI element with one per entry A1 up to An of
	 * Costanti.attivita, under the first AT element, in the same layout as SaveAttivita.
	 */
	public static boolean SaveColAttivita(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio salvataggio Attivita");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("ATI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			// New records go under the first AT; without one the append throws and the file is not
			// written.
			Node at = doc.getElementsByTagName("AT").item(0);
			
			for(int i=1; i<=Costanti.attivita.mCol.size();i++){
				
				ClsAttivita a = Costanti.attivita.mCol.get("A"+String.valueOf(i));
				
				Element ati = doc.createElement("ATI");
				Element id = doc.createElement("APPID");
				id.appendChild(doc.createTextNode(String.valueOf(a.IdApparecchio)));
				ati.appendChild(id);
				Element appTp = doc.createElement("APPTP");
				appTp.appendChild(doc.createTextNode(a.TipoApparecchio));
				ati.appendChild(appTp);
				Element text = doc.createElement("DATA");
				text.appendChild(doc.createTextNode(a.Data));
				ati.appendChild(text);
				Element valoreA = doc.createElement("TEXT");
				valoreA.appendChild(doc.createTextNode(a.Descrizione));
				ati.appendChild(valoreA);
				Element valoreP = doc.createElement("IDLOC");
				valoreP.appendChild(doc.createTextNode(String.valueOf(a.IdLocale)));
				ati.appendChild(valoreP);
				Element progressivo = doc.createElement("IDPAR");
				progressivo.appendChild(doc.createTextNode(String.valueOf(a.IdCausale)));
				ati.appendChild(progressivo);
				Element progressivo1 = doc.createElement("PROG");
				progressivo1.appendChild(doc.createTextNode(String.valueOf(a.Progressivo)));
				ati.appendChild(progressivo1);
				Element tempo = doc.createElement("TIMES");
				tempo.appendChild(doc.createTextNode(String.valueOf(a.TempoImpiegato)));
				ati.appendChild(tempo);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(a.SENT)));
				ati.appendChild(sent);
				
				at.appendChild(ati);
				
			}
			
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Attivita Completato");

            
			return true;
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
	}
	
	/**
	 * Backs up the work file and replaces every GUI element with one per entry G1 up to Gn of
	 * Costanti.guasti, under the first GU element. DeleteGuasti later finds these records by the
	 * ID child written here.
	 */
	public static boolean SaveColGuasti(){

		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Guasti");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("GUI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			Node guasti = doc.getElementsByTagName("GU").item(0);
			
			for(int i=1; i<=Costanti.guasti.mCol.size();i++){
				ClsGuasto g=Costanti.guasti.mCol.get("G"+String.valueOf(i));
							
				Element gui = doc.createElement("GUI");							
						
				Element prog = doc.createElement("PROG");
				prog.appendChild(doc.createTextNode(String.valueOf(g.Progressivo)));
				gui.appendChild(prog);
				
				Element id = doc.createElement("ID");
				id.appendChild(doc.createTextNode(String.valueOf(g.IdGuasto)));
				gui.appendChild(id);
				
				Element idLoc = doc.createElement("IDL");
				idLoc.appendChild(doc.createTextNode(String.valueOf(g.IdLocale)));
				gui.appendChild(idLoc);
				
				Element dataChiusura = doc.createElement("DATAC");
				dataChiusura.appendChild(doc.createTextNode(g.DataChiusura));
				gui.appendChild(dataChiusura);
				
				Element dataApertura = doc.createElement("DATAA");
				dataApertura.appendChild(doc.createTextNode(g.DataApertura));
				gui.appendChild(dataApertura);
				
				Element dataLavorazione = doc.createElement("DATAL");
				dataLavorazione.appendChild(doc.createTextNode(g.DataLavorazione));
				gui.appendChild(dataLavorazione);

				Element idTec = doc.createElement("IDTEC");
				idTec.appendChild(doc.createTextNode(String.valueOf(g.idTecnico)));
				gui.appendChild(idTec);
				
				Element causaleLav = doc.createElement("PARINT");
				causaleLav.appendChild(doc.createTextNode(g.causaleLav));
				gui.appendChild(causaleLav);
				
				Element statoGuasto = doc.createElement("STATOG");
				statoGuasto.appendChild(doc.createTextNode(g.StatoGuasto));
				gui.appendChild(statoGuasto);
				
				Element statoMacchina = doc.createElement("STATON");
				statoMacchina.appendChild(doc.createTextNode(g.StatoMacchina));
				gui.appendChild(statoMacchina);
				
				Element descrizione = doc.createElement("DESCR");
				descrizione.appendChild(doc.createTextNode(g.Descrizione));
				gui.appendChild(descrizione);
				
				Element appId = doc.createElement("APPID");
				appId.appendChild(doc.createTextNode(String.valueOf(g.IdApparecchio)));
				gui.appendChild(appId);
				
				Element appTp = doc.createElement("APPTP");
				appTp.appendChild(doc.createTextNode(String.valueOf(g.TipoApparecchio)));
				gui.appendChild(appTp);
				
				Element rifTicket = doc.createElement("RIF");
				rifTicket.appendChild(doc.createTextNode(g.RifTicket));
				gui.appendChild(rifTicket);
				
				Element liveUrg = doc.createElement("LIVU");
				liveUrg.appendChild(doc.createTextNode(g.LivelloUrgenza));
				gui.appendChild(liveUrg);
				
				// PARGUASTO and SEGNALATODA both receive SegnalatoDa.
				Element segnalatoDa = doc.createElement("PARGUASTO");
				segnalatoDa.appendChild(doc.createTextNode(g.SegnalatoDa));
				gui.appendChild(segnalatoDa);
				
				Element segTe = doc.createElement("SEGNALATODA");
				segTe.appendChild(doc.createTextNode(g.SegnalatoDa));
				gui.appendChild(segTe);
				
				Element note = doc.createElement("NOTE");
				note.appendChild(doc.createTextNode(g.NoteIntervento));
				gui.appendChild(note);
				
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(g.SENT)));
				gui.appendChild(sent);
				
				Element oraIntInizio = doc.createElement("ORADA");
				oraIntInizio.appendChild(doc.createTextNode(g.oraInizioIntervento));
				gui.appendChild(oraIntInizio);
				
				Element oraIntFine = doc.createElement("ORAA");
				oraIntFine.appendChild(doc.createTextNode(g.oraFineIntervento));
				gui.appendChild(oraIntFine);
				
				Element nome = doc.createElement("NOME");
				nome.appendChild(doc.createTextNode(g.getNomeApparecchio()));
				gui.appendChild(nome);
				
				guasti.appendChild(gui);
			}
			DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Guasti Completato");
                    
            return true;
        
		} catch (ParserConfigurationException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (IOException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (SAXException  e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerConfigurationException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		} catch (TransformerException e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
	    }
	}
	
	/**
	 * Backs up the work file and replaces every SPI element with one per entry S1 up to Sn of
	 * Costanti.spostamenti. When the file has no SP element, one is created under the first WORK
	 * element. If WORK is missing too, the append throws and the method returns false. Any
	 * exception is logged.
	 */
	public static boolean SaveColSpostamento(){
		
		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.info("Inizio Salvataggio Spostamento");
			
			CopyWorkFile();
			
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			String content = xmlToString(new File(Costanti.workFilePath));
			Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
			
			NodeList nodeList = doc.getElementsByTagName("SPI");
			for (int i = nodeList.getLength() - 1; i >= 0; i--) {
				Node n=nodeList.item(i);
				n.getParentNode().removeChild(n);
			}
			
			Node sp = doc.getElementsByTagName("SP").item(0);
			
			Node work = doc.getElementsByTagName("WORK").item(0);
			
			if(sp==null){
				
				Element spt = doc.createElement("SP");
				work.appendChild(spt);	
				
				// Looking SP up again returns the element just appended, since before it there was
				// none.
				sp = doc.getElementsByTagName("SP").item(0);
			}

			for(int i=1; i<=Costanti.spostamenti.mCol.size();i++){
				
				ClsSpostamento s=new ClsSpostamento();
				s = Costanti.spostamenti.mCol.get("S"+String.valueOf(i));
				
				Element spi = doc.createElement("SPI");
				Element id = doc.createElement("ID");
				id.appendChild(doc.createTextNode(String.valueOf(s.IdPianificazione)));
				spi.appendChild(id);
				Element prog = doc.createElement("PROG");
				prog.appendChild(doc.createTextNode(String.valueOf(s.Progressivo)));
				spi.appendChild(prog);
				Element appId = doc.createElement("APPID");
				appId.appendChild(doc.createTextNode(String.valueOf(s.IdApparecchio)));
				spi.appendChild(appId);
				Element appTp = doc.createElement("APPTP");
				appTp.appendChild(doc.createTextNode(s.TipoAppXml()));
				spi.appendChild(appTp);
				Element fromId = doc.createElement("FROMID");
				fromId.appendChild(doc.createTextNode(String.valueOf(s.IdProvenienza)));
				spi.appendChild(fromId);
				Element fromTp = doc.createElement("FROMTP");
				fromTp.appendChild(doc.createTextNode(s.TipoProvenienza));
				spi.appendChild(fromTp);
				Element toId = doc.createElement("TOID");
				toId.appendChild(doc.createTextNode(String.valueOf(s.IdDestinazione)));
				spi.appendChild(toId);
				Element toTp = doc.createElement("TOTP");
				toTp.appendChild(doc.createTextNode(s.TipoDestinazione));
				spi.appendChild(toTp);
				Element dataPianificazione = doc.createElement("DATAP");
				dataPianificazione.appendChild(doc.createTextNode(s.DataPianificazione));
				spi.appendChild(dataPianificazione);
				Element dataMov = doc.createElement("DATAM");
				dataMov.appendChild(doc.createTextNode(s.DataMovimento));
				spi.appendChild(dataMov);
				Element eff = doc.createElement("DONE");
				eff.appendChild(doc.createTextNode(String.valueOf(s.Effettuato)));
				spi.appendChild(eff);
				Element note = doc.createElement("NOTE");
				note.appendChild(doc.createTextNode(s.Note));
				spi.appendChild(note);
				Element saldo = doc.createElement("SALDO");
				saldo.appendChild(doc.createTextNode(String.valueOf(s.Saldo)));
				spi.appendChild(saldo);
				Element sent = doc.createElement("SENT");
				sent.appendChild(doc.createTextNode(String.valueOf(s.SENT)));
				spi.appendChild(sent);
				Element appnome = doc.createElement("APPNOME");
				appnome.appendChild(doc.createTextNode(s.apparecchioNome));
				spi.appendChild(appnome);
				Element tpInc = doc.createElement("TPINC");
				tpInc.appendChild(doc.createTextNode(String.valueOf(s.tipoIncasso)));
				spi.appendChild(tpInc);
				Element concessionario = doc.createElement("IDCON");
				concessionario.appendChild(doc.createTextNode(String.valueOf(s.idConcessionario)));
				spi.appendChild(concessionario);
				Element perNetto = doc.createElement("PERCNETTO");
				perNetto.appendChild(doc.createTextNode(String.valueOf(s.PercNettoXml())));
				spi.appendChild(perNetto);
				Element preu = doc.createElement("PREU");
				preu.appendChild(doc.createTextNode(String.valueOf(s.percTassePreu)));
				spi.appendChild(preu);
				Element aams = doc.createElement("AAMS");
				aams.appendChild(doc.createTextNode(String.valueOf(s.percTasseAAMS)));
				spi.appendChild(aams);
				Element perDiv = doc.createElement("PERDIV");
				perDiv.appendChild(doc.createTextNode(String.valueOf(s.percDivisione)));
				spi.appendChild(perDiv);
				Element perRete = doc.createElement("PERRETE");
				perRete.appendChild(doc.createTextNode(String.valueOf(s.percRete)));
				spi.appendChild(perRete);
				Element reteFisso = doc.createElement("RETEFISSO");
				reteFisso.appendChild(doc.createTextNode(String.valueOf(s.reteImportoFisso)));
				spi.appendChild(reteFisso);
				Element reteTipo = doc.createElement("RETETIP");
				// RETETIP is "1" only for nolRetePerGiorno; any other value, null included, writes
				// "0".
				reteTipo.appendChild(doc.createTextNode(s.reteTipo == ndEnumCls.nolTipoReteEnum.nolRetePerGiorno ? "1" : "0"));
				spi.appendChild(reteTipo);
				Element hopperId = doc.createElement("HID");
				hopperId.appendChild(doc.createTextNode(String.valueOf(s.hopperId)));
				spi.appendChild(hopperId);
				Element durata = doc.createElement("DURATA");
				durata.appendChild(doc.createTextNode(String.valueOf(s.durata)));
				spi.appendChild(durata);

				Element cntA = doc.createElement("CNT");
				// Plain and hopper counters both go into one CNT, each walked over its mcheck
				// positions CH1 up to CHn with n from Count(). Unlike SalvataggioLocale, no
				// counter type is left out here.
				for(int t = 1 ; t <= s.Contatori.Count() ; t++){
					ClsContatore c = new ClsContatore();
					String key1 = s.Contatori.mcheck.get("CH"+String.valueOf(t));
					
					if(s.Contatori.KeyExist(key1))
					{
						c=s.Contatori.Item(key1);
								
						Element cntiT = doc.createElement("CNTI");
						Element tp = doc.createElement("TP");
						tp.appendChild(doc.createTextNode(c.Tipo));
						cntiT.appendChild(tp);
						Element old_c = doc.createElement("OLD");
						old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
						cntiT.appendChild(old_c);
						Element valc = doc.createElement("PZ");
						valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
						cntiT.appendChild(valc);
						Element new_c = doc.createElement("NEW");
						new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
						cntiT.appendChild(new_c);
						cntA.appendChild(cntiT);
					}
				}
				
				for(int t = 1 ; t <= s.ContatoriHopper.Count() ; t++){
					ClsContatore c = new ClsContatore();
					String key1 = s.ContatoriHopper.mcheck.get("CH"+String.valueOf(t));
					
					if(s.ContatoriHopper.KeyExist(key1))
					{
						c=s.ContatoriHopper.Item(key1);
								
						Element cntiT = doc.createElement("CNTI");
						Element tp = doc.createElement("TP");
						tp.appendChild(doc.createTextNode(c.Tipo));
						cntiT.appendChild(tp);
						Element old_c = doc.createElement("OLD");
						old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
						cntiT.appendChild(old_c);
						Element valc = doc.createElement("PZ");
						valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
						cntiT.appendChild(valc);
						Element new_c = doc.createElement("NEW");
						new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
						cntiT.appendChild(new_c);
						cntA.appendChild(cntiT);
					}
				}
				
				spi.appendChild(cntA);
				sp.appendChild(spi);
	
			}
			
            DOMSource source = new DOMSource(doc);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(source, new StreamResult(new File(Costanti.workFilePath)));
            
            log.info("Salvataggio Spostamento Completato");
            
			return true;
            
		} catch (Exception e) {
		
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			e.printStackTrace();
			
			return false;
		}
	}
	
	/**
	 * Rebuilds Costanti.localiListWs from the LL elements of the locListWs file, taking ID, NOME,
	 * IND and LOC from each one. The collection is replaced before parsing starts, so a failure
	 * leaves it empty or partly filled, and the checked exceptions only print their message. A
	 * non-numeric ID throws a NumberFormatException from GetLongXml, which is not caught here.
	 */
	public static void loadLocListWs(){
		
		ClsLocaliListItem l = new ClsLocaliListItem();		
		Costanti.localiListWs = new ColLocaliList();
		
		try {
			File xmlFile = new File(Costanti.locListWs);
	        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        Document doc = builder.parse(xmlFile);
	       
	        doc.getDocumentElement().normalize();
	       
	        NodeList nodeList = doc.getElementsByTagName("LL");
	        if (nodeList != null) {
	           for (int i = 0; i < nodeList.getLength(); i++) {
	               Node n=nodeList.item(i);
	               if (n.getNodeType() == Node.ELEMENT_NODE) {
	                  Element element = (Element) n;
	                  
	                  // A new item is created for each LL, so every Add receives its own object.
	                  l=new ClsLocaliListItem();
	                  					
	          		// A missing ID reads as 0 through GetLongXml; missing text fields read as
	          		// empty strings.
	          		long id=GetLongXml(element.getElementsByTagName("ID").item(0));
	          		String nome=GetStringXml(element.getElementsByTagName("NOME").item(0));
	          		String indirizzo=GetStringXml(element.getElementsByTagName("IND").item(0));
	          		String localita=GetStringXml(element.getElementsByTagName("LOC").item(0));
	          		
	          		l.IdDb=id;
	          		l.Nome=nome;
	          		l.Indirizzo=indirizzo;
	          		l.Localita=localita;
	                  
	                 Costanti.localiListWs.Add(l);
	                 
	               }
	           }
	        }

		}
		catch(ParserConfigurationException e){
			System.out.println(e.getMessage());
		}
		catch(SAXException e){
			System.out.println(e.getMessage());
		}
		catch(IOException e){
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Copies licenseCode and PNR from License/license.xml under Costanti.folderPath into
	 * LicensesValue. This happens only when that file exists and at least one of the two stored
	 * values is empty. Both values are overwritten together, and a tag missing from the file
	 * stores an empty string. Any exception is logged, and the method returns without calling the
	 * setters.
	 */
	public static void saveLicensesValue(Context context){
		
		File f=new File(Costanti.folderPath+"License/license.xml");
		LicensesValue licensesValue=new LicensesValue(context);

		// Example: an empty stored PNR with a stored license code still triggers the read, and
		// both values are replaced by the ones in the file.
		if(f.exists() && (licensesValue.getPnr().equals("") || licensesValue.getLicenseCode().equals(""))){
			
			try {
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();		
				Document doc = builder.parse(f);				
				doc.getDocumentElement().normalize();			
				
				String licensecodeXML="";
				String PNRXML="";
				 
				Node licensecode = doc.getElementsByTagName("licenseCode").item(0);
				Node PNR = doc.getElementsByTagName("PNR").item(0);

				licensecodeXML=GetStringXml(licensecode);
				PNRXML=GetStringXml(PNR);
					
				licensesValue.setLicenseCode(licensecodeXML);
				licensesValue.setPnr(PNRXML);
				
			} catch (Exception e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				return;
				
			}
					
		}
	}
	
	/**
	 * Loads with comprareAll false, so locale acconti without an ISLOC child are skipped.
	 */
	public static ClsLocale LoadById(){
		return LoadById(false);
	}
	
	/**
	 * Parses Costanti.localRefreshPath and builds a ClsLocale from the first L element, returning
	 * it once that element is done; later L elements are ignored. The result is null when the file
	 * has no L element or when any exception is thrown. Examples: a missing or non-numeric ID, a
	 * missing ONLOC VALORE or PIANBON IMP, or a counter with an empty TP. comprareAll decides
	 * which locale acconti are kept. Only part of what SalvataggioLocale writes is read back.
	 */
	public static ClsLocale LoadById(boolean comprareAll){

		try {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			
			// These holders are filled field by field and replaced with fresh ones after each Add,
			// so the next iteration writes into a new object rather than the one just passed on.
			ClsContatore c=new ClsContatore();
			ClsLocale l = new ClsLocale();		
			ClsSospeso s = new ClsSospeso();
			ClsAcconto a =new ClsAcconto();
			
			ColApparecchi loadedApparecchi =new ColApparecchi();
			ColSospesi loadedSospesi =new ColSospesi();
			ColAcconti loadedAcconti =new ColAcconti();
			
			ClsApparecchio mac = new ClsApparecchio();
			ColContatori cont=new ColContatori();
			ColContatori contHopper=new ColContatori();
			
			File xmlFile = new File(Costanti.localRefreshPath);
	        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(xmlFile);
	       
			doc.getDocumentElement().normalize();
			
	       
			NodeList nodeList = doc.getElementsByTagName("L");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node n=nodeList.item(i);
			   
				if (n.getNodeType() == Node.ELEMENT_NODE) {
			         Element element = (Element) n;
			         
			         // ID is parsed directly, so a missing ID gives a NullPointerException and the
			         // whole load returns null. The other fields go through the Get*Xml helpers,
			         // which give empty text or zero for missing tags.
			         l.IdDb = Long.parseLong(element.getElementsByTagName("ID").item(0).getTextContent());
			         l.Nome = GetStringXml(element.getElementsByTagName("NOME").item(0));
			         l.Vese = GetStringXml(element.getElementsByTagName("VESE").item(0));
			         l.Denominazione = GetStringXml(element.getElementsByTagName("RAGSOC").item(0));
					 l.Indirizzo = GetStringXml(element.getElementsByTagName("IND").item(0));
			         l.CAP = GetStringXml(element.getElementsByTagName("CAP").item(0));
			         l.Provincia = GetStringXml(element.getElementsByTagName("PROV").item(0));
			         l.PI = GetStringXml(element.getElementsByTagName("PI").item(0));
			         l.IdSocieta = GetLongXml(element.getElementsByTagName("IDSOC").item(0));
			         l.IndirizzoFiscale = GetStringXml(element.getElementsByTagName("INDL").item(0));
			         l.LocalitaFiscale = GetStringXml(element.getElementsByTagName("LOCALITAL").item(0));
			         l.Localita = GetStringXml(element.getElementsByTagName("LOCALIITA").item(0));
			         l.IBAN = GetStringXml(element.getElementsByTagName("IBAN").item(0));
			         l.Zona = GetStringXml(element.getElementsByTagName("ZONA").item(0));			         
			         l.BarCode = GetStringXml(element.getElementsByTagName("BARCODE").item(0));
			         l.Telefono = GetStringXml(element.getElementsByTagName("TEL").item(0));
			         l.SMSNumber = GetStringXml(element.getElementsByTagName("CELL").item(0));			         
			         l.Email = GetStringXml(element.getElementsByTagName("EMAIL").item(0));
			         l.Chiusura = GetStringXml(element.getElementsByTagName("CHIUSURA").item(0));
			         l.DataIncassoPrecedente = GetStringXml(element.getElementsByTagName("DATAINCPREC").item(0));
			         l.bIncassaTuttoComma7 = (int) GetLongXml(element.getElementsByTagName("INCTUTTO7").item(0));
			         l.PercentualeSulNetto = GetDoubleXml(element.getElementsByTagName("PERNETTO").item(0));
			         l.bPrelevaTutto =l.BoolFromString(GetStringXml(element.getElementsByTagName("PRELEVATUTTO").item(0)));
			         l.PercentualeAltri = GetDoubleXml(element.getElementsByTagName("PERCALTRI").item(0));
			         l.PercentualeC6 = GetDoubleXml(element.getElementsByTagName("PERCC6").item(0));
			         l.PercentualeRete = GetDoubleXml(element.getElementsByTagName("PERCRETE").item(0));
			         l.PercentualeHopper = GetDoubleXml(element.getElementsByTagName("PERCHOPPER").item(0));
			         l.IdProfilo = GetLongXml(element.getElementsByTagName("IDPROFILO").item(0));
			         l.Note = GetStringXml(element.getElementsByTagName("NOTE").item(0));
			         
			         // LAT and LONG replace the locale's values only when present; a missing tag
			         // keeps whatever the new ClsLocale starts with.
			         if(element.getElementsByTagName("LAT").item(0)!=null)
			        	 l.Latitudine = GetStringXml(element.getElementsByTagName("LAT").item(0));
			         
			         if(element.getElementsByTagName("LONG").item(0)!=null)
			        	 l.longitudine = GetStringXml(element.getElementsByTagName("LONG").item(0));
			         
			         //LEGGE DI STABILITA
			         ClsLeggeStabilita leggeStabLoad=new ClsLeggeStabilita();
			         
			         // Collected from every LS descendant of this L in document order. Unlike the
			         // writers, this does not filter out entries with id 0.
			         NodeList legStabList = element.getElementsByTagName("LS");
			         for (int j = 0; j < legStabList.getLength(); j++) {
			         	Node n1=legStabList.item(j);
			         	
			         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         	
			         		leggeStabLoad.id=GetLongXml(e2.getElementsByTagName("ID").item(0));
			         		leggeStabLoad.fkStabilita=GetLongXml(e2.getElementsByTagName("FK").item(0));
			         		leggeStabLoad.debito=GetDoubleXml(e2.getElementsByTagName("DEB").item(0));
			         		leggeStabLoad.versato=GetDoubleXml(e2.getElementsByTagName("VER").item(0));
			         		leggeStabLoad.limitaAccumulo=(int) GetLongXml(e2.getElementsByTagName("STOP").item(0));
			         		leggeStabLoad.tipoRecupero=(int)GetLongXml(e2.getElementsByTagName("TPRC").item(0));
			         		leggeStabLoad.tipoCalcolo=(int)GetLongXml(e2.getElementsByTagName("TPCL").item(0));
			         		leggeStabLoad.valoreCalcolo = GetDoubleXml(e2.getElementsByTagName("VACL").item(0));
			         		leggeStabLoad.concessionarioCode=GetStringXml(e2.getElementsByTagName("CONC").item(0));

			         		l.leggeStabilita.add(leggeStabLoad);
			         		
			         		leggeStabLoad=new ClsLeggeStabilita();
			         		
			         	} 
			        }  //LEGGE DI STABILITA END
			         	                
			         //SOSPESI
			         NodeList sospList = element.getElementsByTagName("SOSPI");
			         // Only TP, IMP and MACRO are read for each SOSPI. The DATA, IDPAR, IDSOC and
			         // PROG values that SalvataggioLocale writes are not restored.
			         for (int j = 0; j < sospList.getLength(); j++) {
			         	Node n1=sospList.item(j);
			         	
			         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         		
			         		
			         		s.Tipo=GetStringXml(e2.getElementsByTagName("TP").item(0));
			         		s.Importo=GetDoubleXml(e2.getElementsByTagName("IMP").item(0));
			         		s.Macro=GetLongXml(e2.getElementsByTagName("MACRO").item(0));
			         		
 			         		// CreateKey is called once TP, IMP and MACRO are set, so the key is
 			         		// built from the values just read.
 			         		s.CreateKey();
			         		
			         		loadedSospesi.Add(s);
			         		
			         		s=new ClsSospeso();
			         		
			         	} 
			        }  //SOSPESI END
			         
			         // The collection built here replaces whatever sospesi the new ClsLocale held.
			         l.Sospesi=loadedSospesi;
			         
			         //ACCONTI 
			         a=new ClsAcconto();
			         
			         NodeList AccontiList = element.getElementsByTagName("ACCI");
			         for (int j = 0; j < AccontiList.getLength(); j++) {
			         	Node n1=AccontiList.item(j);
			         	
			         	// gli acconti degli apparecchi stanno sotto A/ACC e si leggono più avanti
			         	String nomeNodo=n1.getParentNode().getParentNode().getNodeName();
			         	boolean isMacch = nomeNodo!=null && nomeNodo.equals("A");
			         	
			         	if (!isMacch && n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         		
			         		a.Tipo=GetStringXml(e2.getElementsByTagName("TP").item(0));
			         		a.Importo=GetDoubleXml(e2.getElementsByTagName("IMP").item(0));
			         		
			         		if(e2.getElementsByTagName("DATA").item(0)!=null)
			         			a.Data=GetStringXml(e2.getElementsByTagName("DATA").item(0));
			         		
			         		if(e2.getElementsByTagName("ID").item(0)!=null)
			         			a.ID=GetLongXml(e2.getElementsByTagName("ID").item(0));

			         		
			         		// With comprareAll false an ACCI without ISLOC is left out; with true
			         		// every locale ACCI is kept. Example: one ACCI with ISLOC and one
			         		// without give one acconto by default and two with comprareAll true.
			         		boolean accontoDiLocale=false;
			         		
			         		if(!comprareAll)
			         			if(e2.getElementsByTagName("ISLOC").item(0)==null)
			         				accontoDiLocale=true;
			         		
			         		if(!accontoDiLocale){
				         		a.CreateKey();
					         	loadedAcconti.Add(a);	
			         		}
			         		
			         		a = new ClsAcconto();
			         		
			         	} 
			        }  //ACCONTI END
			         
			        l.Acconti=loadedAcconti;
			        
			        // Only the first ONLOC is read. Without one, setTipoOnere and setValoreOnere
			        // are not called.
			        NodeList onSpeLocList = element.getElementsByTagName("ONLOC");
					if(onSpeLocList.getLength()>0){
						Node n1=onSpeLocList.item(0);			         	
			         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         		l.setTipoOnere((int) GetLongXml(e2.getElementsByTagName("TIPO").item(0)));
			         		
			         		// An empty or missing VALORE makes the BigDecimal constructor below
			         		// throw, which ends the whole load with null.
			         		String valoreTempOnLocale=GetStringXml(e2.getElementsByTagName("VALORE").item(0));
			         		
			         		// Rounds half up to two decimals: "7.5" becomes 7.50, "7.505" gives
			         		// 7.51.
			         		l.setValoreOnere(new BigDecimal(valoreTempOnLocale).setScale(2, RoundingMode.HALF_UP));
			         	}
					}
			         
					NodeList pianbonList = element.getElementsByTagName("PIANBON");
					if(pianbonList.getLength()>0){
						Node n1=pianbonList.item(0);			         	
			         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         		
			         		// IMP is required once PIANBON exists, since empty text makes the
			         		// BigDecimal constructor throw. TOT is optional and is set only when
			         		// present; FREQ reads as 0 when missing.
			         		String importo=GetStringXml(e2.getElementsByTagName("IMP").item(0));	         	
			         		l.importoPianoBonifico = new BigDecimal(importo).setScale(2, RoundingMode.HALF_UP);
			         		
			         		l.frequenzaPianoBonifico = (int) GetLongXml(e2.getElementsByTagName("FREQ").item(0));
			         		
			         		Node totNode = e2.getElementsByTagName("TOT").item(0);
			         		if(totNode!=null){
			         			String totale=GetStringXml(totNode);
			         			l.totalePianoBonifico = new BigDecimal(totale).setScale(2, RoundingMode.HALF_UP);
			         		}
			         	}
					}
			         
					//DA QUI IN POI INIZIANO I DATI DEGLI APPARECCHI PER LA LETTURA DEL LOCALE SELEZIONATO
			         
			         //APPARECCHI
			         NodeList apList = element.getElementsByTagName("A");
			         // Every A descendant of this L becomes one apparecchio, in document order.
			         // Fresh counter collections are created for each one, so apparecchi do not
			         // share them.
			         for (int j = 0; j < apList.getLength(); j++) {
			         	
			         	cont=new ColContatori();
			         	contHopper=new ColContatori();
			         	
			         	Node n1=apList.item(j);
			         	
			         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
			         		Element e2 = (Element) n1;
			         	
			         		mac.IdDb = GetLongXml(e2.getElementsByTagName("ID").item(0));
			         		mac.Nome = GetStringXml(e2.getElementsByTagName("NOME").item(0));
			         		mac.Codice = GetStringXml(e2.getElementsByTagName("CODE").item(0));
			         		mac.Categoria = GetStringXml(e2.getElementsByTagName("CAT").item(0));
			         		mac.Identificativo = GetStringXml(e2.getElementsByTagName("IDENT").item(0));
			         		// A missing IDINSO reads as 0, matching SalvataggioLocale, which
			         		// writes it only when positive.
			         		mac.IdIncassoSospeso =(int) GetLongXml(e2.getElementsByTagName("IDINSO").item(0));
			         		mac.NullaOsta = GetStringXml(e2.getElementsByTagName("NO").item(0));
			         		// The stored numeric codes are turned back into values through the
			         		// utility *FromInt methods; a missing tag passes 0 to them.
			         		mac.Comma = utility.CommaEnumFromInt((int)GetLongXml(e2.getElementsByTagName("COMMA").item(0)));
			         		mac.Tipo = utility.TipoEnumFromInt((int)GetLongXml(e2.getElementsByTagName("TP").item(0)));
			         		mac.DataUltimoIncasso = GetStringXml(e2.getElementsByTagName("DTUINC").item(0));
			         		mac.DataInstallazione = GetStringXml(e2.getElementsByTagName("DTINST").item(0));
			         		mac.DataLetturaConcessionario = GetStringXml(e2.getElementsByTagName("DTLETT").item(0));
			         		mac.TipoIncasso = (int) GetLongXml(e2.getElementsByTagName("TPINC").item(0));
			         		mac.IdSocieta = GetLongXml(e2.getElementsByTagName("IDSOC").item(0));
			         		mac.idAssociato = GetLongXml(e2.getElementsByTagName("IDASS").item(0));
			         		mac.PercRete = GetDoubleXml(e2.getElementsByTagName("PERRETE").item(0));
			         		mac.IdConcessionario = GetLongXml(e2.getElementsByTagName("IDCON").item(0));
			         		mac.PercLocaleSuNetto = utility.PercentualeNettoFromInt((int)GetLongXml(e2.getElementsByTagName("PERCNETTO").item(0)));
			         		mac.HopperId = GetStringXml(e2.getElementsByTagName("HID").item(0));
			         		mac.PercTassePreu=GetDoubleXml(e2.getElementsByTagName("PREU").item(0));
			         		mac.PerTasseAAMS=GetDoubleXml(e2.getElementsByTagName("AAMS").item(0));
			         		mac.PercDivisione = GetDoubleXml(e2.getElementsByTagName("PERDIV").item(0));
			         		mac.ReteImportoFisso = GetDoubleXml(e2.getElementsByTagName("RETEFISSO").item(0));
			         		mac.ReteTipo = utility.TipoReteFromInt((int)GetLongXml(e2.getElementsByTagName("RETETIPO").item(0)));
			         		mac.HopperSaldoSoc = GetDoubleXml(e2.getElementsByTagName("HSS").item(0));
			         		mac.HopperSaldoLoc = GetDoubleXml(e2.getElementsByTagName("HSL").item(0));
			         		mac.HopperSaldoRefillSoc = GetDoubleXml(e2.getElementsByTagName("HRS").item(0));
			         		mac.HopperSaldoRefillLoc = GetDoubleXml(e2.getElementsByTagName("HRL").item(0));
			         		
			         		// BONUS is optional; without it Bonus keeps its initial value.
			         		if(e2.getElementsByTagName("BONUS").item(0)!=null)
			         			mac.Bonus = GetDoubleXml(e2.getElementsByTagName("BONUS").item(0));
			         		
			         		
			         		mac.changeVerificato =(int) GetLongXml(e2.getElementsByTagName("CHKCH").item(0));
			         		mac.dataVerificato =GetStringXml(e2.getElementsByTagName("CHKCHDT").item(0));
			         		
			         		//ONERE DI SPESA PARTICOLARE PER L'APPARECCHIO
			         		NodeList onSpeAppList = e2.getElementsByTagName("ONSPE");
			         		// Only the first ONSPE inside this A is read. Its VALORE must be a
			         		// number the BigDecimal constructor accepts, and is rounded half up to
			         		// two decimals, so 3.456 becomes 3.46.
			         		if(onSpeAppList.getLength()>0){
			         			n1=onSpeAppList.item(0);			         	
					         	if (n1.getNodeType() == Node.ELEMENT_NODE) {
					         		Element e3 = (Element) n1;
					         		mac.setTipoSpesa((int) GetLongXml(e3.getElementsByTagName("TIPO").item(0)));
			         				mac.setValoreSpesa(new BigDecimal(GetStringXml(e3.getElementsByTagName("VALORE").item(0))).setScale(2, RoundingMode.HALF_UP));
			         			}
			         		}
			         		
			         		// CNTI elements under this A are split by the first character of TP.
			         		// Types starting with H go to ContatoriHopper with TP, OLD and PZ
			         		// only; every other type goes to Contatori with NEW as well. For
			         		// example, "H1" goes to the hopper collection and "C1" to the plain
			         		// one. An empty TP makes substring throw, and the load returns null.
			         		NodeList contList = e2.getElementsByTagName("CNTI");
			         		
			         		for (int t = 0; t < contList.getLength(); t++) {
					         	Node itemCnt=contList.item(t);
					         	
					         	if (itemCnt.getNodeType() == Node.ELEMENT_NODE) {
					         		Element e3 = (Element) itemCnt;
					         		
					         		String tipoCont=GetStringXml(e3.getElementsByTagName("TP").item(0));
					         		String tipoCont2=tipoCont.substring(0, 1);
					         		
					         		if(tipoCont2.equals("H")){
					         			ClsContatore cnt = new ClsContatore();
					         			cnt.Tipo=GetStringXml(e3.getElementsByTagName("TP").item(0));
					         			cnt.cnOld=GetDoubleXml(e3.getElementsByTagName("OLD").item(0));
					         			cnt.Prezzo=GetDoubleXml(e3.getElementsByTagName("PZ").item(0));
					         			contHopper.Add(cnt);
					         			
					         			c=new ClsContatore();
					         		}
					         		else{


					         			c.Tipo=GetStringXml(e3.getElementsByTagName("TP").item(0));
					         			c.cnOld=GetDoubleXml(e3.getElementsByTagName("OLD").item(0));
					         			c.Prezzo=GetDoubleXml(e3.getElementsByTagName("PZ").item(0));
					         			c.cnNew=GetDoubleXml(e3.getElementsByTagName("NEW").item(0));
				         		
					         			cont.Add(c);
					         			
					         			c=new ClsContatore();
					         		}
					         		
					         	}
			         		}
			         		
			         		// Both counter collections are attached after the loop, so an
			         		// apparecchio with no CNTI gets two empty ones.
			         		mac.ContatoriHopper=contHopper;
			         		mac.Contatori=cont;
			         		
			         		ColAcconti mAc=new ColAcconti();
			         		
			         		// ACCI inside this A are read with TP and IMP only. Each one is added
			         		// unless mAc already holds its Key.
			         		NodeList accAplist = e2.getElementsByTagName("ACCI");
			         		for (int t = 0; t < accAplist.getLength(); t++) {
					         	Node itemAcc=accAplist.item(t);
					         	
					         	if (itemAcc.getNodeType() == Node.ELEMENT_NODE) {
					         		Element e3 = (Element) itemAcc;
					         		
					         		ClsAcconto accApp=new ClsAcconto();
					         		
					         		accApp.Tipo=GetStringXml(e3.getElementsByTagName("TP").item(0));
					         		accApp.Importo=GetDoubleXml(e3.getElementsByTagName("IMP").item(0));
					         		
					         		if(!mAc.KeyExist(accApp.Key))
					         			mAc.Add(accApp);
					         		
					         		accApp=new ClsAcconto();
					         	}
			         		}
			         		
			         		mac.Acconti=mAc;
			         		
			         	}
			         			         		
			         	loadedApparecchi.Add(mac);
			         	
			         	mac=new ClsApparecchio();
			        }
			         
			        l.Apparecchi=loadedApparecchi;
			        
				    log.info("Caricamento locale completato");
				    
			        return l;
	               }
			}
		} catch (Exception e) {
			
			Logger log = LoggerFactory.getLogger(Introduzione.class);
			log.error("errore", e);
			
			return null;
	    }
		// Reached when the file holds no L element.
		return null;
	} 
	
	
    /**
     * Reads the file line by line into one string with the line terminators dropped; this string
     * is what the save methods parse. Characters are decoded with the platform's default charset
     * and then encoded again as UTF-8 by the callers. Because the breaks are removed, a text value
     * that spanned several lines comes back joined, and the leading indentation of each line stays
     * as whitespace between elements. The reader is closed in finally even when readLine throws.
     */
    private static String xmlToString(File file) throws IOException {
        BufferedReader  reader = new BufferedReader(new FileReader(file));
        String         line = null;
        StringBuilder  stringBuilder = new StringBuilder();

        try {
            while((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } finally {
            reader.close();
        }

        String xml = stringBuilder.toString();
        
        return xml;
	}
    
    /**
     * Returns the node's text content, or an empty string when the node is null or its text
     * content is null, so a missing tag reads as "".
     */
    private static String GetStringXml(Node n){
    	
    	String res="";
    	
    	if(n!=null && n.getTextContent()!=null)
    		res=n.getTextContent();
    	
    	return res;
    }
    
    /**
     * Passes the node's text, which is empty for a missing node, to utility.getDouble.
     */
    private static double GetDoubleXml(Node n){
    	return utility.getDouble(GetStringXml(n));
    }
    
    /**
     * Returns 0 for a missing or empty node and otherwise Long.parseLong of the text. "42" gives
     * 42 and "" gives 0, while text such as "4.2" or " 42" throws a NumberFormatException to the
     * caller.
     */
    private static long GetLongXml(Node n){
    	long res=0;

    	if(!GetStringXml(n).equals(""))
    		res=Long.parseLong(GetStringXml(n));
    	
    	return res;
    }
    
    
	 /**
	  * Appends a short LL summary of the locale under the first LOCALI element of locListFilePath,
	  * then adds a matching ClsLocaliListItem to Costanti.listaLocali. The list item is added only
	  * after the file write succeeds, since any exception skips past it. Failures are printed
	  * only, and the method returns nothing to report them. UTILIZZATO is always "0" and TIPO
	  * holds the fixed text "TIPO".
	  */
	 public static void addLocaleList(ClsLocale l) {
		
		 try {
			
			DocumentBuilder builder1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			String content1=xmlToString(new File(Costanti.locListFilePath));

			Document doc1= builder1.parse(new InputSource(new ByteArrayInputStream(content1.getBytes("utf-8"))));
			
			Node rif1 = doc1.getElementsByTagName("LOCALI").item(0);
			
			Element node = doc1.createElement("LL");
			
			Element id = doc1.createElement("ID");
			id.appendChild(doc1.createTextNode(String.valueOf(l.IdDb)));
			node.appendChild(id);
			Element nome = doc1.createElement("NOME");
			nome.appendChild(doc1.createTextNode(l.Nome));
			node.appendChild(nome);
			Element indirizzo = doc1.createElement("INDIRIZZO");
			indirizzo.appendChild(doc1.createTextNode(l.Indirizzo));
			node.appendChild(indirizzo);
			Element localita = doc1.createElement("LOCALITA");
			localita.appendChild(doc1.createTextNode(l.Localita));
			node.appendChild(localita);
			// NAPPARECCHI stores the current number of apparecchi as text; the list item below
			// gets the same count.
			Element apparecchi = doc1.createElement("NAPPARECCHI");
			apparecchi.appendChild(doc1.createTextNode(String.valueOf(l.Apparecchi.Count())));
			node.appendChild(apparecchi);
			Element daincassare = doc1.createElement("UTILIZZATO");
			daincassare.appendChild(doc1.createTextNode("0"));
			node.appendChild(daincassare);
			Element tipo = doc1.createElement("TIPO");
			tipo.appendChild(doc1.createTextNode("TIPO"));
			node.appendChild(tipo);
			
			rif1.appendChild(node);	
			
			DOMSource source2 = new DOMSource(doc1);
            Transformer transformer2 = TransformerFactory.newInstance().newTransformer();
            transformer2.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer2.transform(source2, new StreamResult(new File(Costanti.locListFilePath)));
            
            ClsLocaliListItem locList = new ClsLocaliListItem();
            
            locList.IdDb=l.IdDb;
            locList.Nome=l.Nome;
        	locList.Apparecchi=l.Apparecchi.Count();
        	locList.Localita=l.Localita;
        	locList.Indirizzo=l.Indirizzo;
        	
        	Costanti.listaLocali.Add(locList);
			
		} catch (ParserConfigurationException  e) {
			e.printStackTrace();	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}	 
	 
	 /**
	  * Appends a full L entry for the locale under the first LOCALI element of locFilePath. The
	  * backup it takes is of the work file, not of locFilePath. It writes fewer fields than
	  * SalvataggioLocale: no SENT, PRINTED, bonus, block limits, onere or piano bonifico. Sospesi,
	  * acconti and counters are all written without the filtering SalvataggioLocale applies.
	  * Nothing removes an older entry with the same ID first, so repeated calls add repeated
	  * entries.
	  */
	 public static boolean addLocale(ClsLocale L){
		 
			try {
				CopyWorkFile();
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.info("Inizio Salvataggio Locale");
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				
				String content = xmlToString(new File(Costanti.locFilePath));
				Document doc = builder.parse(new InputSource(new ByteArrayInputStream(content.getBytes("utf-8"))));
				
				Node locs = doc.getElementsByTagName("LOCALI").item(0);
				
				Element loc = doc.createElement("L");	
				
				Element idL = doc.createElement("ID");
				idL.appendChild(doc.createTextNode(String.valueOf(L.IdDb)));
				loc.appendChild(idL);
				Element nomeL = doc.createElement("NOME");
				nomeL.appendChild(doc.createTextNode(L.Nome));
				loc.appendChild(nomeL);
				Element vese = doc.createElement("VESE");
				vese.appendChild(doc.createTextNode(L.Vese));
				loc.appendChild(vese);
				Element ragioneSociale = doc.createElement("RAGSOC");
				ragioneSociale.appendChild(doc.createTextNode(L.Denominazione));
				loc.appendChild(ragioneSociale);
				Element idsocL = doc.createElement("IDSOC");
				idsocL.appendChild(doc.createTextNode(String.valueOf(L.IdSocieta)));
				loc.appendChild(idsocL);
				Element ind = doc.createElement("IND");
				ind.appendChild(doc.createTextNode(L.Indirizzo));
				loc.appendChild(ind);
				Element cap = doc.createElement("CAP");
				cap.appendChild(doc.createTextNode(L.CAP));
				loc.appendChild(cap);
				Element prov = doc.createElement("PROV");
				prov.appendChild(doc.createTextNode(L.Provincia));
				loc.appendChild(prov);
				Element PI = doc.createElement("PI");
				PI.appendChild(doc.createTextNode(L.PI));
				loc.appendChild(PI);
				Element indirizzoL = doc.createElement("INDL");
				indirizzoL.appendChild(doc.createTextNode(L.IndirizzoFiscale));
				loc.appendChild(indirizzoL);
				Element localita = doc.createElement("LOCALITAL");
				localita.appendChild(doc.createTextNode(L.LocalitaFiscale));
				loc.appendChild(localita);
				Element localiita = doc.createElement("LOCALIITA");
				localiita.appendChild(doc.createTextNode(L.Localita));
				loc.appendChild(localiita);
				Element iban = doc.createElement("IBAN");
				iban.appendChild(doc.createTextNode(L.IBAN));
				loc.appendChild(iban);
				Element zona = doc.createElement("ZONA");
				zona.appendChild(doc.createTextNode(L.Zona));
				loc.appendChild(zona);
				Element barcode = doc.createElement("BARCODE");
				barcode.appendChild(doc.createTextNode(L.BarCode));
				loc.appendChild(barcode);
				Element telefono = doc.createElement("TEL");
				telefono.appendChild(doc.createTextNode(L.Telefono));
				loc.appendChild(telefono);
				Element cellulare = doc.createElement("CELL");
				cellulare.appendChild(doc.createTextNode(L.SMSNumber));
				loc.appendChild(cellulare);
				Element email = doc.createElement("EMAIL");
				email.appendChild(doc.createTextNode(L.Email));
				loc.appendChild(email);
				Element chiusura = doc.createElement("CHIUSURA");
				chiusura.appendChild(doc.createTextNode(L.Chiusura));
				loc.appendChild(chiusura);
				Element dataIncassoPrecedente = doc.createElement("DATAINCPREC");
				dataIncassoPrecedente.appendChild(doc.createTextNode(L.DataIncassoPrecedente));
				loc.appendChild(dataIncassoPrecedente);
				Element incassaTuttoComma7 = doc.createElement("INCTUTTO7");
				incassaTuttoComma7.appendChild(doc.createTextNode(String.valueOf(L.bIncassaTuttoComma7)));
				loc.appendChild(incassaTuttoComma7);
				Element percentualeSulNetto = doc.createElement("PERNETTO");
				percentualeSulNetto.appendChild(doc.createTextNode(String.valueOf(L.PercentualeSulNetto)));
				loc.appendChild(percentualeSulNetto);
				Element prelevaTutto = doc.createElement("PRELEVATUTTO");
				prelevaTutto.appendChild(doc.createTextNode(String.valueOf(L.bPrelevaTutto)));
				loc.appendChild(prelevaTutto);
				Element percingressoaltri = doc.createElement("PERCALTRI");
				percingressoaltri.appendChild(doc.createTextNode(String.valueOf(L.PercentualeAltri)));
				loc.appendChild(percingressoaltri);
				Element percingressoc6 = doc.createElement("PERCC6");
				percingressoc6.appendChild(doc.createTextNode(String.valueOf(L.PercentualeC6)));
				loc.appendChild(percingressoc6);
				Element percreteglob = doc.createElement("PERCRETE");
				percreteglob.appendChild(doc.createTextNode(String.valueOf(L.PercentualeRete)));
				loc.appendChild(percreteglob);
				Element percingressohopper = doc.createElement("PERCHOPPER");
				percingressohopper.appendChild(doc.createTextNode(String.valueOf(L.PercentualeHopper)));
				loc.appendChild(percingressohopper);
				Element updatingProfile = doc.createElement("IDPROFILO");
				updatingProfile.appendChild(doc.createTextNode(String.valueOf(L.IdProfilo)));
				loc.appendChild(updatingProfile);
				Element note = doc.createElement("NOTE");
				note.appendChild(doc.createTextNode(String.valueOf(L.Note)));
				loc.appendChild(note);
				
				// As in SalvataggioLocale, empty coordinates become "0" on the passed locale
				// itself, so the caller sees the change.
				if(L.Latitudine.equals(""))
					L.Latitudine="0";
				
				if(L.longitudine.equals(""))
					L.longitudine="0";
				
				Element latitudine = doc.createElement("LAT");
				latitudine.appendChild(doc.createTextNode(String.valueOf(L.Latitudine)));
				loc.appendChild(latitudine);
				
				Element longitudine = doc.createElement("LONG");
				longitudine.appendChild(doc.createTextNode(String.valueOf(L.longitudine)));
				loc.appendChild(longitudine);
				
				//LEGGE DI STABILITA
				Element lds = doc.createElement("LDS");
				
				for(int i=0; i<L.leggeStabilita.count(); i++){
					
					ClsLeggeStabilita stabObj=L.leggeStabilita.itemIndex(i);
				
					if(stabObj!=null && stabObj.id!=0){
														
						Element ls=doc.createElement("LS");
										
						Element id_stb = doc.createElement("ID");
						id_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.id)));
						ls.appendChild(id_stb);
						
						Element fk_stb = doc.createElement("FK");
						fk_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.fkStabilita)));
						ls.appendChild(fk_stb);
						
						Element deb_stb = doc.createElement("DEB");
						deb_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.debito)));
						ls.appendChild(deb_stb);
						
						Element ver_stb = doc.createElement("VER");
						ver_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.versato)));
						ls.appendChild(ver_stb);
						
						Element stop_acc_stb = doc.createElement("STOP");
						stop_acc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.limitaAccumulo)));
						ls.appendChild(stop_acc_stb);
						
						Element tpr_stb = doc.createElement("TPRC");
						tpr_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.tipoRecupero)));
						ls.appendChild(tpr_stb);
						
						Element tpcalc_stb = doc.createElement("TPCL");
						tpcalc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.tipoCalcolo)));
						ls.appendChild(tpcalc_stb);
						
						Element vacl_stb = doc.createElement("VACL");
						vacl_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.valoreCalcolo)));
						ls.appendChild(vacl_stb);
						
						Element conc_stb = doc.createElement("CONC");
						conc_stb.appendChild(doc.createTextNode(String.valueOf(stabObj.concessionarioCode)));
						ls.appendChild(conc_stb);
						
						lds.appendChild(ls);
						
					}
				}
				
				loc.appendChild(lds);		
				
				//SOSPESI
				
				
				Element sosp = doc.createElement("SOSP");
				// Every sospeso is written, with IdCausale under CAI and no IDPAR.
				for(int i = 1 ; i <= L.Sospesi.mCol.size() ; i++){
					
					String key = L.Sospesi.mColIndex.get("I"+String.valueOf(i));
					
					ClsSospeso s = new ClsSospeso();
					
					s = L.Sospesi.Item(key);
					
					String tipoSosp = s.Tipo;
					String idcausale = String.valueOf(s.IdCausale);
					String importo = utility.ConvertDouble(s.Importo);    
				
					Element sospi = doc.createElement("SOSPI");
					Element id = doc.createElement("TP");
					id.appendChild(doc.createTextNode(tipoSosp));
					sospi.appendChild(id);  
					Element data = doc.createElement("IMP");
					data.appendChild(doc.createTextNode(importo));
					sospi.appendChild(data);
					Element text = doc.createElement("DATA");
					text.appendChild(doc.createTextNode(s.Data));
					sospi.appendChild(text);
					Element macro = doc.createElement("MACRO");
					macro.appendChild(doc.createTextNode(String.valueOf(s.Macro)));
					sospi.appendChild(macro);
					Element idsocieta = doc.createElement("IDSOC");
					idsocieta.appendChild(doc.createTextNode(String.valueOf(s.IdSocieta)));
					sospi.appendChild(idsocieta);
					Element valoreP = doc.createElement("CAI");
					valoreP.appendChild(doc.createTextNode(idcausale));
					sospi.appendChild(valoreP);
					Element progressivo = doc.createElement("PROG");
					progressivo.appendChild(doc.createTextNode(String.valueOf(s.Progressivo)));
					sospi.appendChild(progressivo);
					
					sosp.appendChild(sospi);
										
				}
				loc.appendChild(sosp);
				
				//ACCONTI
				Element acc = doc.createElement("ACC");
				// Every locale acconto is written with an empty ISLOC, the marker LoadById checks
				// when comprareAll is false.
				for(int i = 1 ; i <= L.Acconti.KeyCouple.size() ; i++){
					
					String key = L.Acconti.KeyCouple.get("K"+String.valueOf(i));
					
					ClsAcconto a = new ClsAcconto();
					
					a = L.Acconti.Item(key);
					
					String tipoAcc = a.Tipo;
					String importo = utility.ConvertDouble(a.Importo);    
				
					Element acci = doc.createElement("ACCI");
					
					Element id = doc.createElement("ID");
					id.appendChild(doc.createTextNode(String.valueOf(a.ID)));
					acci.appendChild(id);	
					
					Element isLoc = doc.createElement("ISLOC");
					isLoc.appendChild(doc.createTextNode(""));
					acci.appendChild(isLoc);			
					
					Element datetmp = doc.createElement("DATA");
					datetmp.appendChild(doc.createTextNode(a.Data));
					acci.appendChild(datetmp);	
					
					Element tipo = doc.createElement("TP");
					tipo.appendChild(doc.createTextNode(tipoAcc));
					acci.appendChild(tipo);
					
					Element imp = doc.createElement("IMP");
					imp.appendChild(doc.createTextNode(importo));
					acci.appendChild(imp);
					
					Element idsocieta = doc.createElement("IDSOC");
					idsocieta.appendChild(doc.createTextNode(String.valueOf(a.IdSocieta)));
					acci.appendChild(idsocieta);
					
					Element progressivo = doc.createElement("PROG");
					progressivo.appendChild(doc.createTextNode(String.valueOf(a.Progressivo)));
					acci.appendChild(progressivo);
					
					acc.appendChild(acci);
				
				}
				loc.appendChild(acc);
				
				//SCONTI
				Element sco = doc.createElement("SCO");
				
					
				// mSco holds the keys already handled, so a key repeated in mColIndex is written
				// once. Among the rest, only sconti with a positive Importo are written, with TP,
				// IDCON, IMP and PROG.
				ArrayList<String> mSco=new ArrayList<>();
				int i = 1; 
				for(; i <= L.Sconti.Count() ; i++){
					
					String key = L.Sconti.mColIndex.get("I"+String.valueOf(i));
					
					if(mSco.contains(key))
						continue;
					
					mSco.add(key);
					
					ClsSconto s = new ClsSconto();
					
					s = L.Sconti.Item(key);
					
					if(s.Importo>0){
					
						String tipoSco = s.Tipo;
						String idcon = String.valueOf(s.IdConcessionario);
						String idsoc = String.valueOf(s.IdSocieta);
						String importo = utility.ConvertDouble(s.Importo);
						String progressivo = String.valueOf(s.Progressivo);
					
						Element scoi = doc.createElement("SCOI");
						Element id = doc.createElement("TP");
						id.appendChild(doc.createTextNode(tipoSco));
						scoi.appendChild(id);
						Element idcon1 = doc.createElement("IDCON");
						idcon1.appendChild(doc.createTextNode(idcon));
						scoi.appendChild(idcon1);
						Element imp = doc.createElement("IMP");
						imp.appendChild(doc.createTextNode(importo));
						scoi.appendChild(imp);
						Element progressivo1 = doc.createElement("PROG");
						progressivo1.appendChild(doc.createTextNode(progressivo));
						scoi.appendChild(progressivo1);
						sco.appendChild(scoi);
					}
					                                            
				}
				loc.appendChild(sco);		
				
				
				//DA QUI INIZIAMO CON GLI APPARECCHI
				
				Element app = doc.createElement("APP");
				for(int p = 1 ; p <= L.Apparecchi.Count() ; p++){
					
					String key = "A"+String.valueOf(p);
					
					ClsApparecchio app_o = new ClsApparecchio();
					
					app_o = L.Apparecchi.Item(key);
					
					Element a = doc.createElement("A");
					
					// An IdDb of 0 is replaced by idApparecchio on the apparecchio object itself
					// before ID is written, so the caller's object changes too.
					if(app_o.IdDb==0){
						app_o.IdDb=app_o.idApparecchio;
					}
					
					Element id = doc.createElement("ID");
					id.appendChild(doc.createTextNode(String.valueOf(app_o.IdDb)));
					a.appendChild(id);
					Element nome = doc.createElement("NOME");
					nome.appendChild(doc.createTextNode(app_o.Nome));
					a.appendChild(nome);
					// IDINSO is always written here, zero included, while SalvataggioLocale writes
					// it only when positive.
					Element idInc = doc.createElement("IDINSO");
					idInc.appendChild(doc.createTextNode(String.valueOf(app_o.IdIncassoSospeso)));
					a.appendChild(idInc);
					Element noCon = doc.createElement("NOCON");
					noCon.appendChild(doc.createTextNode(String.valueOf(app_o.NoConteggio)));
					a.appendChild(noCon);
					Element codice = doc.createElement("CODE");
					codice.appendChild(doc.createTextNode(app_o.Codice));
					a.appendChild(codice);
					Element idApp = doc.createElement("IDENT");
					idApp.appendChild(doc.createTextNode(app_o.Identificativo));
					a.appendChild(idApp);
					Element nullaOsta = doc.createElement("NO");
					nullaOsta.appendChild(doc.createTextNode(app_o.NullaOsta));
					a.appendChild(nullaOsta);
					Element comma = doc.createElement("COMMA");
					comma.appendChild(doc.createTextNode(String.valueOf(app_o.CommaXml())));
					a.appendChild(comma);
					Element categoria = doc.createElement("CAT");
					categoria.appendChild(doc.createTextNode(app_o.Categoria));
					a.appendChild(categoria);
					Element tipo = doc.createElement("TP");
					tipo.appendChild(doc.createTextNode(String.valueOf(app_o.TipoXml())));
					a.appendChild(tipo);
					Element dataUltimoIncasso = doc.createElement("DTUINC");
					dataUltimoIncasso.appendChild(doc.createTextNode(app_o.DataUltimoIncasso));
					a.appendChild(dataUltimoIncasso);
					Element dataIncasso = doc.createElement("DTINC");
					dataIncasso.appendChild(doc.createTextNode(app_o.DataIncasso));
					a.appendChild(dataIncasso);
					Element dataInstallazione = doc.createElement("DTINST");
					dataInstallazione.appendChild(doc.createTextNode(app_o.DataInstallazione));
					a.appendChild(dataInstallazione);
					Element dataLettura = doc.createElement("DTLETT");
					dataLettura.appendChild(doc.createTextNode(app_o.DataLetturaConcessionario));
					a.appendChild(dataLettura);
					Element tipoIncasso = doc.createElement("TPINC");
					tipoIncasso.appendChild(doc.createTextNode(String.valueOf(app_o.TipoIncasso)));
					a.appendChild(tipoIncasso);
					Element idSocieta = doc.createElement("IDSOC");
					idSocieta.appendChild(doc.createTextNode(String.valueOf(app_o.IdSocieta)));
					a.appendChild(idSocieta);
					
					Element idAssociato = doc.createElement("IDASS");
					idAssociato.appendChild(doc.createTextNode(String.valueOf(app_o.idAssociato)));
					a.appendChild(idAssociato);
					
					Element idConcessionario = doc.createElement("IDCON");
					idConcessionario.appendChild(doc.createTextNode(String.valueOf(app_o.IdConcessionario)));
					a.appendChild(idConcessionario);
					Element perRete = doc.createElement("PERRETE");
					perRete.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.PercRete)));
					a.appendChild(perRete);
					Element perNetto = doc.createElement("PERCNETTO");
					perNetto.appendChild(doc.createTextNode(String.valueOf(app_o.PercNettoXml())));
					a.appendChild(perNetto);
					Element perPreu = doc.createElement("PREU");
					perPreu.appendChild(doc.createTextNode(String.valueOf(app_o.PercTassePreu)));
					a.appendChild(perPreu);
					Element perAaams = doc.createElement("AAMS");
					perAaams.appendChild(doc.createTextNode(String.valueOf(app_o.PerTasseAAMS)));
					a.appendChild(perAaams);
					Element progressivo = doc.createElement("PROG");
					progressivo.appendChild(doc.createTextNode(String.valueOf(app_o.progressivo)));
					a.appendChild(progressivo);
					Element perDivisione = doc.createElement("PERDIV");
					perDivisione.appendChild(doc.createTextNode(String.valueOf(app_o.PercDivisione)));
					a.appendChild(perDivisione);
					Element reteFisso = doc.createElement("RETEFISSO");
					reteFisso.appendChild(doc.createTextNode(String.valueOf(app_o.ReteImportoFisso)));
					a.appendChild(reteFisso);
					Element reteTipo = doc.createElement("RETETIPO");
					reteTipo.appendChild(doc.createTextNode(String.valueOf(app_o.ReteXml())));
					a.appendChild(reteTipo);
					
					
					Element displayCassetto = doc.createElement("DISCAS");
					displayCassetto.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.DisplayCassetto)));
					a.appendChild(displayCassetto);
					Element displaySaldoHopper = doc.createElement("DISHOP");
					displaySaldoHopper.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.DisplaySaldoHopper)));
					a.appendChild(displaySaldoHopper);
					Element hopperId = doc.createElement("HID");
					hopperId.appendChild(doc.createTextNode(app_o.HopperId));
					a.appendChild(hopperId);
					Element hopperSaldoSoc = doc.createElement("HSS");
					hopperSaldoSoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoSoc)));
					a.appendChild(hopperSaldoSoc);
					Element hopperSaldoLoc = doc.createElement("HSL");
					hopperSaldoLoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoLoc)));
					a.appendChild(hopperSaldoLoc);
					Element hopperRefillSaldoSoc = doc.createElement("HRS");
					hopperRefillSaldoSoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoRefillSoc)));
					a.appendChild(hopperRefillSaldoSoc);
					Element hopperRefillSaldoLoc = doc.createElement("HRL");
					hopperRefillSaldoLoc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.HopperSaldoRefillLoc)));
					a.appendChild(hopperRefillSaldoLoc);
					Element hopperContato = doc.createElement("HOPCONT");
					hopperContato.appendChild(doc.createTextNode(String.valueOf(app_o.HopperContato)));
					a.appendChild(hopperContato);
					Element refill_loc = doc.createElement("REFL");
					refill_loc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillLocale)));
					a.appendChild(refill_loc);
					Element refill_soc = doc.createElement("REFS");
					refill_soc.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillSocieta)));
					a.appendChild(refill_soc);
					Element refill_pagati = doc.createElement("REFPA");
					refill_pagati.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.RefillPagati)));
					a.appendChild(refill_pagati);
					Element scarto = doc.createElement("SCARTO");
					scarto.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.Scarto)));
					a.appendChild(scarto);
					Element bonus = doc.createElement("BONUS");
					bonus.appendChild(doc.createTextNode(utility.ConvertDouble(app_o.Bonus)));
					a.appendChild(bonus);
					
					Element acciA = doc.createElement("ACC");
					for(int t = 1 ; t <= app_o.Acconti.Count() ; t++){
						ClsAcconto a2 = new ClsAcconto();
						String key1 = app_o.Acconti.KeyCouple.get("K"+String.valueOf(t));
						
						if(app_o.Acconti.KeyExist(key1))
						{
							a2=app_o.Acconti.Item(key1);
							
							Element acciT = doc.createElement("ACCI");
							Element tpA = doc.createElement("TP");
							tpA.appendChild(doc.createTextNode(a2.Tipo));
							acciT.appendChild(tpA);
							Element imp = doc.createElement("IMP");
							imp.appendChild(doc.createTextNode(utility.ConvertDouble(a2.Importo)));
							acciT.appendChild(imp);
							acciA.appendChild(acciT);	
						}
					}
					a.appendChild(acciA);
					
					Element chkch=doc.createElement("CHKCH");
					chkch.appendChild(doc.createTextNode(String.valueOf(app_o.changeVerificato)));
					a.appendChild(chkch);
					
					Element dtchkch=doc.createElement("CHKCHDT");
					dtchkch.appendChild(doc.createTextNode(app_o.dataVerificato));
					a.appendChild(dtchkch);
					
					Element chaA = doc.createElement("CHA");
					for(int t = 1 ; t <= app_o.Change.Count() ; t++){
						ClsChange c = new ClsChange();
						String key1 = app_o.Change.mIndex.get("I"+String.valueOf(t));
						
						if(app_o.Change.KeyExist(key1))
						{
							c=app_o.Change.Item(key1);
									
							Element chaiT = doc.createElement("CHAI");
							Element tpC = doc.createElement("TP");
							tpC.appendChild(doc.createTextNode(c.Tipo));
							chaiT.appendChild(tpC);
							Element taglio = doc.createElement("TAG");
							taglio.appendChild(doc.createTextNode(c.Taglio));
							chaiT.appendChild(taglio);
							Element impC = doc.createElement("IMP");
							impC.appendChild(doc.createTextNode(utility.ConvertDouble(c.Importo)));
							chaiT.appendChild(impC);
							chaA.appendChild(chaiT);
						}
					}
					a.appendChild(chaA);
					
					Element cntA = doc.createElement("CNT");
					for(int r = 1 ; r <= app_o.Contatori.mcheck.size() ; r++){
											
						ClsContatore c = new ClsContatore();
						String key1 = app_o.Contatori.mcheck.get("CH"+String.valueOf(r));
						
						if(app_o.Contatori.KeyExist(key1))
						{
							c=app_o.Contatori.Item(key1);
									
							Element cntiT = doc.createElement("CNTI");
							Element tp = doc.createElement("TP");
							tp.appendChild(doc.createTextNode(c.Tipo));
							cntiT.appendChild(tp);
							Element old_c = doc.createElement("OLD");
							old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
							cntiT.appendChild(old_c);
							Element valc = doc.createElement("PZ");
							valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
							cntiT.appendChild(valc);
							Element new_c = doc.createElement("NEW");
							new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
							cntiT.appendChild(new_c);
							cntA.appendChild(cntiT);
						}
					}
									
					// Every hopper counter is written here, C1 and C2 included, and no counter is
					// skipped for an empty type.
					for(int r = 1 ; r <= app_o.ContatoriHopper.Count() ; r++){
						
						ClsContatore c = new ClsContatore();
						String key1 = app_o.ContatoriHopper.mcheck.get("CH"+String.valueOf(r));
						
						if(app_o.ContatoriHopper.KeyExist(key1))
						{
							c=app_o.ContatoriHopper.Item(key1);
									
							Element cntiT = doc.createElement("CNTI");
							Element tp = doc.createElement("TP");
							tp.appendChild(doc.createTextNode(c.Tipo));
							cntiT.appendChild(tp);
							Element old_c = doc.createElement("OLD");
							old_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnOld)));
							cntiT.appendChild(old_c);
							Element valc = doc.createElement("PZ");
							valc.appendChild(doc.createTextNode(utility.ConvertDouble(c.Prezzo)));
							cntiT.appendChild(valc);
							Element new_c = doc.createElement("NEW");
							new_c.appendChild(doc.createTextNode(utility.ConvertDouble(c.cnNew)));
							cntiT.appendChild(new_c);
							cntA.appendChild(cntiT);
						}
					}
					
					a.appendChild(cntA);
					
					app.appendChild(a);	
				}
				
				loc.appendChild(app);
				
				locs.appendChild(loc);
				
				DOMSource source = new DOMSource(doc);
	            Transformer transformer = TransformerFactory.newInstance().newTransformer();
	            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	            transformer.transform(source, new StreamResult(new File(Costanti.locFilePath)));
	            
	            // The collection is created here when missing, as in SalvataggioLocale, though
	            // this method does not add to it.
	            if(Costanti.LocaliLavorati==null)
					Costanti.LocaliLavorati=new ColLocali();
	            
	            log.info("Salvataggio Locale Completato");
	                    
				return true;
			} catch (TransformerConfigurationException e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				
				e.printStackTrace();
				
				return false;
			} catch (ParserConfigurationException  e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				
				e.printStackTrace();
				
				return false;
			} catch (IOException e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				
				e.printStackTrace();
				
				return false;
			} catch (SAXException  e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				
				e.printStackTrace();
				
				return false;
			} catch (TransformerException e) {
				
				Logger log = LoggerFactory.getLogger(Introduzione.class);
				log.error("errore", e);
				
				e.printStackTrace();
				
				return false;
			}
	 }
    
    /**
     * Maps "L" to "1" and any other value, "M" included, to "0". A null tipo throws on equals.
     */
    private String getTipoDestinazione(String tipo){
    	if(tipo.equals("L"))
    		return "1";
    	else if(tipo.equals("M"))
    		return "0";
    	else    		
    		return "0";
    	
    }

    /**
     * Returns the element's text content, or "" when the element is null.
     */
    private String getStringXMl(Element e){
    	
    	String t="";
    	
    	if(e!=null)
    		t=e.getTextContent();
    	
    	return t;
    }
    
    /**
     * Returns 0 for a null element and otherwise passes its text content to utility.getLong.
     */
    private long getLongXml(Element e){
    	
    	long t=0;
    	
    	if(e!=null)
    		t=utility.getLong(e.getTextContent());
    	
    	return t;
    }
}
