/*
 * Builds plain-text print jobs for small receipt printers from a template of blocks and items. The
 * template can be saved to XML and loaded back from it. SaveFile and LoadFile move the template
 * between the Blocks collection and a file: title, description, area, filter flag, and ordered
 * blocks that each hold ordered items. Callers fill Data through AddData, keyed by tag, row and
 * sub-row, then call CreatePrint. CreatePrint walks every block and item, looks up the matching
 * data and appends formatted lines to output, which GetText returns. MaxColonne sizes all padding
 * and rules; most lines begin with a font-size code and a mode letter, L for text or B for
 * barcode.
 */
package com.veltetix.stampe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class md_clsStampe {
	/**
	 * Values for one print, keyed "tag_row_subrow"; AddData fills it, CreatePrint reads it and
	 * ClearData replaces it.
	 */
	public ColPrn_Data Data = new ColPrn_Data(); 
	/**
	 * The print template; LoadFile or callers fill it, SaveFile writes it and CreatePrint walks it
	 * by position.
	 */
	public ColPrn_Blocks Blocks = new ColPrn_Blocks();
	public long ProgressivoStampa;
	/**
	 * Characters per printed line; every centering, right alignment and dashed rule is sized from
	 * it, and SetNumColPrinter, Blocks.SetNumColPrinter and getRiepilocoTemporaneo all overwrite
	 * it.
	 */
	public int MaxColonne = 0;
	public String cmd_AltezzaNormale = "";
	public String cmd_DoppiaAltezza = "";
	/**
	 * Set only by Blocks.SetNumColPrinter; CreatePrint and PrintData compare it with "ZEBRA" to
	 * add a two-space left margin.
	 */
	private String printerName = "";
	public String cmd_BarCodeStart = "";
	public String cmd_BarCodeEnd = "";
	/**
	 * When non-empty it replaces "\r\n" as the line separator in CreatePrint and addLine; only
	 * "CUSTOM_DL" sets it, and nothing here clears it.
	 */
	private String modiCarriageReturn = "";
	public boolean IsFiltered;
	public String Title = "", Description = "", Area = "", FilterText = "";
	public int CanFilter;
    private File file;
	private FileOutputStream Fos = null;
	private XmlSerializer Ser = null;
	/**
	 * Started afresh by CreatePrint or created on demand by addLine; GetText needs one of them to
	 * have run first.
	 */
	public StringBuilder output;
	/**
	 * When true, every block repeats over data rows the way a detail block does; set by setSimple.
	 */
	private boolean isSimple = false;
	
	public String GetText()
	{
		return this.output.toString();
	}
	
	public void SetNumColPrinter(String Nomestampante)
	{
		// -1 means no width override, so the width comes from the printer table below.
		SetNumColPrinter(Nomestampante, -1);
	}
	
	public void SetNumColPrinter(String Nomestampante, int maxColExt)
	{
		// These defaults stay for any name not matched below; names are compared ignoring case.
		MaxColonne = 32;
		byte[] bytes;
		
		bytes = new byte[] { 27, 33, 1 };
		cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
		bytes = new byte[] { 27, 33, 65 };
		cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
		
		if(Nomestampante.equalsIgnoreCase("MPP")){
			MaxColonne = 32;
			bytes = new byte[] { 27, 33, 1 };
			cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
			bytes = new byte[] { 27, 33, 65 };
			cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
		}

		// Only REGO and AP 1300 assign the barcode start and end strings; other names leave
		// whatever those fields already held.
		if(Nomestampante.equalsIgnoreCase("REGO")){
			MaxColonne = 47;
			byte[] bytes2 = { 0 };
			bytes = new byte[] { 27, 33, 17, 27, 50 };
			cmd_AltezzaNormale = new String(bytes);
			bytes = new byte[] { 27, 33, 3, 27, 50 };
			cmd_DoppiaAltezza = new String(bytes);
			bytes = new byte[] { 29, 107, 5 };
			cmd_BarCodeStart = new String(bytes);
			cmd_BarCodeEnd = new String(bytes2);
		}
		
		if(Nomestampante.equalsIgnoreCase("AP 1300")) {
			MaxColonne = 42;
			byte byt0 = 0;
			byte[] bytes2 = { byt0 };
			bytes = new byte[] { 27, 33, 1, 27, 50 };
			cmd_AltezzaNormale = new String(bytes);
			bytes = new byte[] { 27, 33, 17, 27, 50 };
			cmd_DoppiaAltezza = new String(bytes);
			bytes = new byte[] { 29, 107, 5 };
			cmd_BarCodeStart = new String(bytes);
			cmd_BarCodeEnd = new String(bytes2);
		}
		if(Nomestampante.equalsIgnoreCase("ZEBRA")) {
			MaxColonne = 30;
			bytes = new byte[] { 27, 33, 1 };
			cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
			bytes = new byte[] { 27, 33, 65 };
			cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
		}
		if(Nomestampante.equalsIgnoreCase("CUSTOM") || Nomestampante.equalsIgnoreCase("CUSTOM_DL")) {
			MaxColonne = 32;
			bytes = new byte[] { 27, 33, 1 };
			cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
			bytes = new byte[] { 27, 33, 65 };
			cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia

			// CUSTOM_DL shares the CUSTOM settings and only switches the line separator to a bare
			// carriage return.
			if (Nomestampante.equalsIgnoreCase("CUSTOM_DL"))
			{
				this.modiCarriageReturn = "\r";
			}
		}

		// A positive maxColExt wins over the table, e.g. SetNumColPrinter("REGO", 40) gives 40
		// columns instead of 47.
		if (maxColExt > 0)
			MaxColonne = maxColExt;
	}
	
	/**
	 * Ordered keyed collection: mCol maps key to block and mColIndex maps 1-based position to key,
	 * and positions must run 1..Count() so loops by position reach every block.
	 */
	public class ColPrn_Blocks {
		public HashMap<Integer, String> mColIndex = new HashMap<>();
		public HashMap<String, ClsPrn_Block> mCol = new HashMap<>();
		public int _NextIndex;

		/**
		 * Index becomes size+1; a duplicate Key replaces the block in mCol, so Count() does not
		 * grow while mColIndex still gains that position.
		 */
		public ClsPrn_Block Add(ClsPrn_Block newElement) {
			newElement.Index = mCol.size()+1;
			_NextIndex = _NextIndex + 1;
			mColIndex.put(newElement.Index, newElement.Key);
			mCol.put(newElement.Key, newElement);
			return mCol.get(newElement.Key);
		}

		public ClsPrn_Block Item(String indexOrKey) {
			return mCol.get(indexOrKey);
		}
		
		/**
		 * Looks up by 1-based position; returns null when no key sits at that position.
		 */
		public ClsPrn_Block Item(int indexOrKey) {
			String key = mColIndex.get(indexOrKey);
			return mCol.get(key);
		}
		
		/**
		 * Rebuilds both maps, copying blocks in position order and skipping the key (matched
		 * ignoring case), so later blocks shift down one position.
		 */
		public void Remove(String key) {
			int i;
			ClsPrn_Block x;
			String k;
			HashMap<Integer, String> mColIndexbk = new HashMap<>();
			HashMap<String, ClsPrn_Block> mColbk = new HashMap<>();
			mColIndexbk = mColIndex;
			mColbk = mCol;
			mColIndex = new HashMap<>();
			mCol = new HashMap<>();
			int j = 1;
			// Relies on keys existing at every position 1..size; a gap gives a null k and the
			// equalsIgnoreCase call fails.
			for (i=1;i<=mColbk.size();i++)
			{
				k = mColIndexbk.get(i);
				if (!k.equalsIgnoreCase(key))
				{
					x = new ClsPrn_Block();
					x = mColbk.get(k);
					mColIndex.put(j, k);
					mCol.put(k, x);
					j++;
				}
			}
		}
		
		/**
		 * Rewrites each block's Index to its current position so Index and mColIndex agree again
		 * after a reorder.
		 */
		private void FixIndex(){
			int i;
			for (i=1;i<=Count();i++)
			{
				Item(i).Index = i;	
			}			
		}
		
		/**
		 * Swaps a block with its neighbour: with A(1), B(2), C(3), Move("C","UP") gives NInd 2,
		 * then positions 2 and 3 hold C and B. UP on the first block, DOWN on the last, or any
		 * other dir does nothing.
		 */
		public void Move(String key, String dir){
			int NInd = 0;
			if (dir.equals("UP"))
				if (Item(key).Index>1)
					NInd = Item(key).Index - 1;
			if (dir.equals("DOWN"))
				if (Item(key).Index<Count())
					NInd = Item(key).Index + 1;
			if (NInd > 0){
				ClsPrn_Block i;
				i = new ClsPrn_Block();
				i = Item(key);
				mColIndex.put(i.Index, mColIndex.get(NInd));
				mColIndex.put(NInd, i.Key);
				FixIndex();
			}
		}
		
		/**
		 * CreatePrint calls this one, and it is the only place printerName is set. It replaces
		 * whatever MaxColonne the outer method chose, including a maxColExt override. ZEBRA gets
		 * 68 columns here, and CUSTOM_DL falls back to the 32-column defaults.
		 */
		public void SetNumColPrinter(String Nomestampante)
		{		
			MaxColonne  = 32;
			printerName = Nomestampante;
			byte[] bytes;
			
			bytes = new byte[] { 27, 33, 1 };
			cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
			bytes = new byte[] { 27, 33, 65 };
			cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia

			if(Nomestampante.equalsIgnoreCase("MPP")){
				MaxColonne = 32;
				bytes = new byte[] { 27, 33, 1 };
				cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
				bytes = new byte[] { 27, 33, 65 };
				cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
			}

			if(Nomestampante.equalsIgnoreCase("REGO")) {
				MaxColonne = 47;
				byte[] bytes2 = { 0 };
				bytes = new byte[] { 27, 33, 17, 27, 50 };
				cmd_AltezzaNormale = new String(bytes);
				bytes = new byte[] { 27, 33, 3, 27, 50 };
				cmd_DoppiaAltezza = new String(bytes);
				bytes = new byte[] { 29, 107, 5 };
				cmd_BarCodeStart = new String(bytes);
				cmd_BarCodeEnd = new String(bytes2);
			}

			if(Nomestampante.equalsIgnoreCase("AP 1300")) {
				MaxColonne = 42;
				byte[] bytes2 = { 0 };
				bytes = new byte[] { 27, 33, 1, 27, 50 };
				cmd_AltezzaNormale = new String(bytes);
				bytes = new byte[] { 27, 33, 17, 27, 50 };
				cmd_DoppiaAltezza = new String(bytes);
				bytes = new byte[] { 29, 107, 5 };
				cmd_BarCodeStart = new String(bytes);
				cmd_BarCodeEnd = new String(bytes2);
			}
			if(Nomestampante.equalsIgnoreCase("ZEBRA")) {
				MaxColonne = 68;
				bytes = new byte[] { 27, 33, 1 };
				cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
				bytes = new byte[] { 27, 33, 65 };
				cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
			}
			if(Nomestampante.equalsIgnoreCase("CUSTOM")) {
				MaxColonne = 32;
				bytes = new byte[] { 27, 33, 1 };
				cmd_AltezzaNormale = new String(bytes);	// Altezza Normale
				bytes = new byte[] { 27, 33, 65 };
				cmd_DoppiaAltezza = new String(bytes);	// Altezza Doppia
			}
		}
		
		public int Count() {
			return mCol.size();
		}
	}

	public class ClsPrn_Block {
		public String Key = "", Tag = "", Name = "";
		public CoLPrn_Items Elementi = new CoLPrn_Items();
		public int Index;
		
		/**
		 * A block is a detail block when its Tag is longer than two characters and the second one
		 * is "M", e.g. "DM1" yes, "DM" no.
		 */
		public boolean IsDettaglio() {
			if (Tag.length() > 2)
				return Tag.substring(1, 2).equals("M");
			else
				return false;
		}
		
		public ClsPrn_Block Clone() {
			try {
				return (ClsPrn_Block) clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
	/**
	 * Same position/key scheme as ColPrn_Blocks, holding the items of one block.
	 */
	public class CoLPrn_Items {
		HashMap<Integer, String> mColIndex = new HashMap<>();
		HashMap<String, ClsPrn_Item> mCol = new HashMap<>();
		public int _NextIndex;

		/**
		 * Resets _NextIndex to 1 on every add, so NextIndex() returns 0 before the first add and 1
		 * afterwards.
		 */
		public ClsPrn_Item Add(ClsPrn_Item newElement) {
			_NextIndex = 1;
			newElement.Index = mCol.size()+1;
			mColIndex.put(newElement.Index, newElement.Key);
			mCol.put(newElement.Key, newElement);
			return mCol.get(newElement.Key);
		}

		public ClsPrn_Item Item(String indexOrKey) {
			return mCol.get(indexOrKey);
		}
		
		public ClsPrn_Item Item(int indexOrKey) {
			String key = mColIndex.get(indexOrKey);
			return mCol.get(key);
		}
		
		/**
		 * Same rebuild as ColPrn_Blocks.Remove: keeps every other item in order and renumbers
		 * positions from 1.
		 */
		public void Remove(String key){
			int i;
			ClsPrn_Item x;
			String k;
			HashMap<Integer, String> mColIndexbk = new HashMap<>();
			HashMap<String, ClsPrn_Item> mColbk = new HashMap<>();
			mColIndexbk = mColIndex;
			mColbk = mCol;
			mColIndex = new HashMap<>();
			mCol = new HashMap<>();
			int j = 1;
			for (i=1;i<=mColbk.size();i++)
			{
				k = mColIndexbk.get(i);
				if (!k.equalsIgnoreCase(key))
				{
					x = new ClsPrn_Item();
					x = mColbk.get(k);
					mColIndex.put(j, k);
					mCol.put(k, x);
					j++;
				}
			}
		}
		
		public void FixIndex(){
			int i;
			for (i=1;i<=Count();i++)
			{
				Item(i).Index = i;	
			}			
		}
		
		/**
		 * Same neighbour swap as ColPrn_Blocks.Move, followed by FixIndex over the items.
		 */
		public void Move(String key, String dir){
			int NInd = 0;
			if (dir.equals("UP"))
				if (Item(key).Index>1)
					NInd = Item(key).Index - 1;
			if (dir.equals("DOWN"))
				if (Item(key).Index<Count())
					NInd = Item(key).Index + 1;
			if (NInd > 0) {
				ClsPrn_Item i;
				i = new ClsPrn_Item();
				i = Item(key);
				mColIndex.put(i.Index, mColIndex.get(NInd));
				mColIndex.put(NInd, i.Key);
				FixIndex();
			}
		}
		
		public int Count() {
			return mCol.size();
		}
		public int NextIndex() {
			return _NextIndex;
		}
	}

	/**
	 * Tag names the data value printed, or a special handled in PrintData: EFTEXT, EFLINE,
	 * LBLNOBON or a "BC" prefix.
	 */
	public class ClsPrn_Item {
		public String Key = "", Tag = "", Caption = "", DefaultValue = "", Align = "", FontSize = "";
		public int Index;
		public boolean IsEtichetta;
		public boolean ListaTxt() {
			return !Caption.equals("");
		}
		
		/**
		 * Fixed items print without looking up any data value.
		 */
		public boolean Fixed() {
			return Tag.equalsIgnoreCase("EFTEXT") || Tag.equalsIgnoreCase("EFLINE");
		}

		/**
		 * Defaults for a new item: font code "N" and left alignment.
		 */
		public void New() {
			FontSize = "N";
			Align = "L";
		}
		
		public ClsPrn_Item Clone() {
			try {
				return (ClsPrn_Item) clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}
	
	/**
	 * Keyed store of print values, with mColIndex recording insertion order from 1.
	 */
	public class ColPrn_Data {
		public HashMap<Integer, String> mColIndex = new HashMap<>();
		public HashMap<String, ClsPrn_Data> mCol = new HashMap<>();

		/**
		 * A repeated key replaces the value in mCol but still adds a new position, so positions
		 * can outnumber Count().
		 */
		public ClsPrn_Data Add(ClsPrn_Data newElement) {
			mColIndex.put(mColIndex.size()+1, newElement.Key);
			mCol.put(newElement.Key, newElement);
			return mCol.get(newElement.Key);
		}

		/**
		 * A missing key returns a fresh empty object rather than null, so callers test Tag for ""
		 * to detect absence.
		 */
		public ClsPrn_Data Item(String indexOrKey) {
			ClsPrn_Data tmp;
			tmp = mCol.get(indexOrKey);
			if (tmp != null)
				return mCol.get(indexOrKey);
			else
				return new ClsPrn_Data();
		}
		
		/**
		 * Looks up by insertion position; returns null when nothing sits there.
		 */
		public ClsPrn_Data Item(int indexOrKey) {
			String key = mColIndex.get(indexOrKey);
			return mCol.get(key);
		}
		
		public int Count() {
			return mCol.size();
		}
	}

	/**
	 * One value: Index is the row and SubIndex the sub-row within that row, both also encoded in
	 * Key.
	 */
	public class ClsPrn_Data {
		public String Key = "", Tag = "", Value = "", Text = "";
		public ColPrn_Data Data = new ColPrn_Data(); 
		public ColPrn_Blocks Blocks = new ColPrn_Blocks();
		public int Index, SubIndex;
		public void New() 
		{
			Blocks = new ColPrn_Blocks();
		}
		public String ValueAsInteger() {
			return "";			
		}
		public String ValueAsCurrency() {
			return "";			
		}
		public String ValueAsNumber() {
			return "";			
		}
		public String fixedCaption = "";
	}

	/**
	 * Writes PRN with TITLE, TEXT, AREA and ALLFILTER. Then comes BK, holding one BKI per block
	 * with KY, TG and NM, and an EL list of ELI items with KY, TG, CP, DV, AL and FS. LoadFile
	 * reads back exactly this layout.
	 */
	public void SaveFile(String FileName) {
		Logger log = LoggerFactory.getLogger(Introduzione.class);
		log.info("Inizio salvataggio Blocchi stampa");
		file = new File(FileName);
		try {
			file.createNewFile();
			Fos = new FileOutputStream(file);
			// Ser and Fos are fields so WriteTag can write through them; WriteTag works only while
			// this method holds the serializer open.
			Ser = Xml.newSerializer();
			Ser.setOutput(Fos, "UTF-8");
			Ser.startDocument (null, Boolean.valueOf (true));
			Ser.setFeature ("http://xmlpull.org/v1/doc/features.html#indent-output", true); 
			Ser.startTag(null, "PRN");
			WriteTag("TITLE",Title);
			WriteTag("TEXT",Description);
			WriteTag("AREA",Area);
			WriteTag("ALLFILTER",String.valueOf(CanFilter));
			
			Ser.startTag(null, "BK");
			
			ClsPrn_Block b;
			// Blocks and items are written by position, so the file keeps print order.
			for (int j=1;j<=this.Blocks.Count();j++)
			{
				b=Blocks.Item(j);	
				Ser.startTag(null, "BKI");
				WriteTag("KY",b.Key);
				WriteTag("TG",b.Tag);
				WriteTag("NM",b.Name);
				Ser.startTag(null, "EL");
				ClsPrn_Item el;
				for (int k=1;k<=b.Elementi.Count();k++)
				{
					el=b.Elementi.Item(k);
					Ser.startTag(null, "ELI");
					WriteTag("KY",el.Key);
					WriteTag("TG",el.Tag);
					WriteTag("CP",el.Caption);
					WriteTag("DV",el.DefaultValue);
					WriteTag("AL",el.Align);
					WriteTag("FS",el.FontSize);
					Ser.endTag(null, "ELI");
				}
				Ser.endTag(null, "EL");
				Ser.endTag(null, "BKI");
			}
			Ser.endTag(null, "BK");
			Ser.endTag(null, "PRN");
			Ser.endDocument();
			Ser.flush();
			log.info("Fine salvataggio Blocchi stampa");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			log.error("ERRORE", e);
		} finally {
			// Closing here runs on success and failure alike; Fos is cleared so a later save
			// starts clean.
			if (Fos != null) {
				try {
					Fos.close();
				} catch (IOException e) {
					log.error("ERRORE", e);
				}
				Fos = null;
			}
		}
	}
	
	// carico il file xml con i blocchi di stampa
	public void LoadFile(String FileName) {
		// Header values come from the first element of each name. A missing element makes item(0)
		// null, and a non-numeric ALLFILTER throws NumberFormatException. Neither is caught by the
		// catches below.
		Logger log = LoggerFactory.getLogger(Introduzione.class);
		log.info("Inizio caricamento Blocchi stampa completato");
		try {
			File fXmlFile = new File(FileName);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			doc.getDocumentElement().normalize();

			Title = doc.getElementsByTagName("TITLE").item(0).getTextContent();
			Description = doc.getElementsByTagName("TEXT").item(0).getTextContent();
			Area = doc.getElementsByTagName("AREA").item(0).getTextContent();
			CanFilter = Integer.parseInt(doc.getElementsByTagName("ALLFILTER").item(0).getTextContent());

			// getElementsByTagName searches all descendants in document order. The first KY, TG
			// and NM under a BKI are therefore the block's own, because SaveFile writes them
			// before the EL list. Loaded blocks are appended to Blocks without clearing it first.
			NodeList bkElements = doc.getElementsByTagName("BKI");
			for (int i = 0; i < bkElements.getLength(); i++) {
				Node nNode = bkElements.item(i);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) { 
					Element eElement = (Element) nNode;
					ClsPrn_Block b = new ClsPrn_Block();
					b.Key = eElement.getElementsByTagName("KY").item(0).getTextContent();
					b.Tag = eElement.getElementsByTagName("TG").item(0).getTextContent();
					b.Name = eElement.getElementsByTagName("NM").item(0).getTextContent();

					NodeList bkElementsi = eElement.getElementsByTagName("ELI");
					for (int k = 0; k < bkElementsi.getLength(); k++) {
						Node nNodei = bkElementsi.item(k);
						if (nNodei.getNodeType() == Node.ELEMENT_NODE) { 
							Element eElementi = (Element) nNodei;
							ClsPrn_Item b1 = new ClsPrn_Item();
							b1.Key = eElementi.getElementsByTagName("KY").item(0).getTextContent();
							b1.Tag = eElementi.getElementsByTagName("TG").item(0).getTextContent();
							b1.Caption = eElementi.getElementsByTagName("CP").item(0).getTextContent();
							b1.DefaultValue = eElementi.getElementsByTagName("DV").item(0).getTextContent();
							b1.Align = eElementi.getElementsByTagName("AL").item(0).getTextContent();
							b1.FontSize = eElementi.getElementsByTagName("FS").item(0).getTextContent();

							// Items are numbered from 1 in file order.
							b.Elementi.Add(b1);
						}
					}
					Blocks.Add(b);
				}
			}
		} catch (ParserConfigurationException e) {
			log.error("errore",e);
			System.out.println(e.getMessage());
		} catch (SAXException e) {
			log.error("errore",e);
			System.out.println(e.getMessage());
		} catch (IOException e) {
			log.error("errore",e);
			System.out.println(e.getMessage());
		}
		log.info("Caricamento Blocchi stampa completato");
	}


	/**
	 * Drops all values but keeps the template, so the same layout can be printed again with new
	 * data.
	 */
	public void ClearData() {
		Data = new ColPrn_Data();
	}

	public void AddData(String tag, String text) {
		AddData(tag, text,0,0);
	}
	
	public void AddData(String tag, String text, int index) {
		AddData(tag, text,index,0);
	}
	
	public void AddData(String tag, String text, int index, int subIndex) {
		AddData(tag, text, index, subIndex, "");
	}
	/**
	 * Builds the key CreatePrint looks for, e.g. AddData("ART","Pane",2,1) gives "ART_2_1". The
	 * shorter overloads use row 0 and sub-row 0.
	 */
	public void AddData(String tag, String text, int index, int subIndex, String CaptionFissa) {
		ClsPrn_Data i = new ClsPrn_Data();
		i.Index = index;
		i.Tag = tag;
		i.Text = text;
		i.SubIndex = subIndex;
		i.Key = tag + "_" + index + "_" + subIndex;
		i.fixedCaption = CaptionFissa;
		Data.Add(i);
	}

	/**
	 * Appends tmp to i, padded so the line fills MaxColonne: with 32 columns, i="Tot: " and
	 * tmp="12,00" aligned "R", Align_Right pads to 27, giving 22 spaces and a 32-character line.
	 */
	public String createString(String i, String tmp, String align)
	{
		if (align.equals("L"))
			i = i + tmp;
		if (align.equals("C"))
			i = i + Align_Center(tmp, MaxColonne - i.length());
		if (align.equals("R"))
			i = i + Align_Right(tmp, MaxColonne - i.length());
		return i;
	}
	
	/**
	 * Renders the whole template into output. For each block it makes passes j = 0, 1, … and
	 * prints every item in position order. Non-fixed items print each data value keyed by item
	 * tag, row j and sub-row z. The method then appends a rule and a footer.
	 */
	public void CreatePrint(Context context, String NomeStampante) {
		int i, j, k;
		int z;
		boolean Okdati = false;
		String singleText;
		String TemplateKey = "";
		String LineDivider = "";
		output = new StringBuilder();

		// The separator chosen here also ends the footer lines.
		if (this.modiCarriageReturn.isEmpty())
		{
			LineDivider = "\r\n";
		}
		else
		{
			LineDivider = this.modiCarriageReturn;
		}

		// Sets MaxColonne and printerName before any formatting.
		Blocks.SetNumColPrinter(NomeStampante);
		for (i=1;i<=Blocks.Count();i++) 
		{
			// j is the data row; a non-detail block only reads row 0.
			j = 0; 
			// i blocchi di dettaglio si ripetono per ogni riga j finché ci sono dati
			do 
			{ 
				Okdati = false;
				k = 1;
				while (k <= Blocks.Item(i).Elementi.Count())
				{
					if (!Blocks.Item(i).Elementi.Item(k).Fixed())
					{
						// Sub-rows are read from z = 0 and stop at the first missing key, so they
						// must be contiguous from 0.
						z = 0; TemplateKey = ""; 
						do
						{
							TemplateKey = Blocks.Item(i).Elementi.Item(k).Tag + "_" + j + "_" + z;
							if (!Data.Item(TemplateKey).Tag.equals(""))
							{
								Okdati = true;
								if (!Data.Item(TemplateKey).fixedCaption.equals(""))
								{
									// Copies the value's fixed caption into the template item
									// itself, so it stays for later rows and later prints.
									Blocks.mCol.get(Blocks.mColIndex.get(i)).Elementi.mCol.get(Blocks.Item(i).Elementi.mColIndex.get(k)).Caption = Data.Item(TemplateKey).fixedCaption;
								}
				                if (!(singleText = PrintData(Blocks.Item(i).Elementi.Item(k), Data.Item(TemplateKey).Text)).equals("")) {
									output.append(singleText + LineDivider);
				                }
							}
							z++;
						}
						while (!Data.Item(TemplateKey).Tag.equals(""));
					}
					else
					{
						// Fixed items print on every pass, including each repetition of a detail
						// block.
						output.append(PrintData(Blocks.Item(i).Elementi.Item(k), "") + LineDivider);
					}
					k++;
				} 
				// The row advances only when this pass found some data.
				if (Okdati)	j++;
			} 
			while (!(!Okdati || !(Blocks.Item(i).IsDettaglio() || isSimple))); 
		}
		// A full-width dashed rule; unlike the lines after it, it carries no font or mode prefix.
		output.append(RipetiCarattere(MaxColonne,"-") + LineDivider);
		
		// The version line uses the installed package's versionName; if the package lookup fails,
		// NameNotFoundException gives a line with a placeholder instead.
		try {
		    String vn;
		    if (this.printerName.equals("ZEBRA"))
		    {
		    	vn = "  ";
		    }
		    else
		    {
		    	vn = "";
		    }
		    vn += "MoneyDro: Versione " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;  
				output.append("NL" + Align_Center(vn ,MaxColonne) + LineDivider);
			} catch (PackageManager.NameNotFoundException e) {
				output.append("NL" + Align_Center("MoneyDro: NV",MaxColonne) + LineDivider);
			}
		// The footer ends with a fixed centred text line and six lines that carry only the "NL"
		// prefix.
		output.append("NL" + Align_Center("www.produttore.example" ,MaxColonne) + LineDivider);
		output.append("NL" + LineDivider); 
		output.append("NL" + LineDivider); 
		output.append("NL" + LineDivider); 
		output.append("NL" + LineDivider);
		output.append("NL" + LineDivider);
		output.append("NL" + LineDivider);
		
	}
	
	/**
	 * Builds the string by repeated concatenation; zero or a negative count gives "".
	 */
	public String RipetiCarattere(int ripetizioni, String carattere) {
		String CaratterePrintStr = "";
		for (int i=0; i < ripetizioni; i++) {
			CaratterePrintStr = CaratterePrintStr + carattere;
		}		
		return CaratterePrintStr;
	}

	/**
	 * Pads on the left only: with Max 32 and "ABC", (32-3)/2 = 14 spaces. Text as long as Max or
	 * longer is returned unchanged.
	 */
	private String Align_Center(String TestoDaCentrare, int Max) {
		String myString, finalString;
		int mySpace, i;
		finalString = "";
		myString = TestoDaCentrare;
		mySpace = (Max - (myString.length()))/2;
		if (mySpace>0)
		{
			for (i=0;i<mySpace;i++)
			{
				finalString = finalString + " ";
			}
			finalString = finalString + TestoDaCentrare;
		}
		else
			finalString = TestoDaCentrare;
		return finalString;
	}
	
	/**
	 * Pads on the left to fill Max: "10,00" with Max 25 gets 20 spaces. Text of Max length or
	 * longer is returned unchanged.
	 */
	public String Align_Right(String TestoDaAllineare, int Max) {
		String myString, finalString;
		int mySpace, i;
		finalString = "";
		myString = TestoDaAllineare;
		mySpace = (Max - (myString.length()));
		if (mySpace>0)
		{
			for (i=0;i<mySpace;i++)
			{
				finalString = finalString + " ";
			}
			finalString = finalString + TestoDaAllineare;
		}
		else
			finalString = TestoDaAllineare;
		return finalString;
	}
	
	/**
	 * Builds a separate summary with "\n\r" separators. It has a centred title and the user's
	 * name, then per place its name and share, and finally the total share. It returns only the
	 * header when LocaliLavorati is null.
	 */
	public String getRiepilocoTemporaneo() {
		HashMap<Integer,Long> TmpListaLocali;
		ClsLocale TmpLocale;
		String StrRip = "";
		ClsLocaliListItem li;
		// This width stays in MaxColonne after the call, so later formatting uses 42 columns until
		// something resets it.
		MaxColonne = 42;
		StrRip = StrRip + Align_Center("RIEPILOGO ESATTORE",MaxColonne) + "\n\r";
		StrRip = StrRip + "NOME ESATTORE:   " + Costanti.curUtente.nome + "\n\r";
		StrRip = StrRip + RipetiCarattere(MaxColonne,"-") + "\n\r";
		
		if (!(Costanti.LocaliLavorati == null)) {
			TmpListaLocali = GetLists.getLocaliListIncassati(); 
			double TotaleIncasso = 0d;
			for (int i=1;i<=Costanti.LocaliLavorati.Count();i++){
				// Positions with no entry in the collected-places list are skipped.
				if (!TmpListaLocali.containsKey(i)) {continue;}
				li = Costanti.listaLocali.mCol.get(TmpListaLocali.get(i));
				// Places are looked up as "L" plus IdDb, and their devices as "A1".."An".
				TmpLocale = Costanti.LocaliLavorati.Item("L" + li.IdDb);
				// Each device is refreshed before IncassoEsattore reads the place's totals.
				for (int j=1;j<=TmpLocale.Apparecchi.Count();j++)
					TmpLocale.Apparecchi.Item("A"+j).Refresh();
				
				TotaleIncasso = TotaleIncasso + TmpLocale.IncassoEsattore(0, 0);
				StrRip = StrRip + Align_Center(TmpLocale.Nome,42) + "\n\r";
				// Widths add to 42: "Quota esattore:" is 15 characters plus 27, and the total
				// line's 22 characters plus 20.
				StrRip = StrRip + "Quota esattore:" + Align_Right(utility.ConvertDouble(TmpLocale.IncassoEsattore(0, 0)),27) +  "\n\r";
				StrRip = StrRip + RipetiCarattere(MaxColonne,"-") + "\n\r";
			}
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
			StrRip = StrRip + "Quota totale esattore:" + Align_Right(utility.ConvertDouble(TotaleIncasso),20) + "\n\r";
			StrRip = StrRip + RipetiCarattere(MaxColonne,"-");
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
			StrRip = StrRip + RipetiCarattere(MaxColonne," ") + "\n\r";
		}
		return StrRip;
	}
	
	/**
	 * Formats one item with its value. The result is FontSize, then the mode letter, then the
	 * text: "L" for text, or "B" for tags beginning "BC". With a font code "N", a left-aligned
	 * item gives "NL" followed by the text.
	 */
	public String PrintData(ClsPrn_Item i, String valore) {
		String BK = "L", tmp;
		String TestoFinale = "";
		if (i.Tag.equals("EFTEXT")){
			tmp = "";
			TestoFinale = TestoFinale + i.DefaultValue;
			tmp = i.Align;
			BK="L";
			// EFTEXT prints DefaultValue; an alignment other than L, empty, C or R leaves it
			// unpadded.
			if (tmp.equalsIgnoreCase("L") || tmp.equalsIgnoreCase(""))
			{
				if (this.printerName.equals("ZEBRA"))
				{
					TestoFinale = "  " + i.DefaultValue;
				}
				else
				{
					TestoFinale = i.DefaultValue;
				}			
				BK="L";
			}
			if (tmp.equalsIgnoreCase("C"))
			{
				TestoFinale = Align_Center(i.DefaultValue,MaxColonne);
			}
			if (tmp.equalsIgnoreCase("R"))
			{
				TestoFinale = Align_Right(i.DefaultValue,MaxColonne);
			}
		}
		else{
			if (i.Tag.equals("EFLINE"))
			{  
				TestoFinale = RipetiCarattere(MaxColonne,"-");
			}
			else{
				// LBLNOBON prints its caption only when the value is "@PRN@"; otherwise the text
				// part is empty.
				if (i.Tag.equalsIgnoreCase("LBLNOBON")) {
					if (valore.equalsIgnoreCase("@PRN@"))
						TestoFinale = i.Caption;
					else
						TestoFinale ="";
					}
				else {
					// Tags reaching this test need at least two characters; barcode values go out
					// as they are, without caption or padding.
					if (i.Tag.substring(0,2).equals("BC")) {
						BK = "B";
						TestoFinale = valore;
					}
					else {
						// Caption plus a space, then the value aligned in the remaining width.
						// With 32 columns, caption "Totale" and "R", the value is padded to 25,
						// giving a 32-character line.
						if (i.Caption.equals(""))
								tmp = ""; 
						else
						{
							if (this.printerName.equals("ZEBRA"))
							{
								tmp = "  " + i.Caption + " ";
							}
							else
							{
								tmp = i.Caption + " ";
							}
						}
						if (i.Align.equalsIgnoreCase("L") || i.Align.equalsIgnoreCase(""))
							if (this.printerName.equals("ZEBRA"))
							{
								tmp = tmp + "  " + valore;
							}
							else
							{
								tmp = tmp + valore;
							}			
						if (i.Align.equalsIgnoreCase("C"))
							tmp = tmp + Align_Center(valore,MaxColonne - tmp.length());
						if (i.Align.equalsIgnoreCase("R"))
							tmp = tmp + Align_Right(valore,MaxColonne - tmp.length());
						TestoFinale=tmp;
					}
				}
			}
		}			
		return i.FontSize + BK + TestoFinale;	
	}
	
	public void Print() {		
	}
	
	/**
	 * There is no way back to the default once set.
	 */
	public void setSimple() {
		isSimple = true;
	}
	
	/**
	 * Uses the same separator rule as CreatePrint.
	 */
	public void addLine(String tipoStampa, String value) {
		addLine(tipoStampa, value, !this.modiCarriageReturn.isEmpty() ? this.modiCarriageReturn : "\r\n");
	}
	/**
	 * Appends one line in the same prefix format as PrintData, with tipoStampa in place of the
	 * font code.
	 */
	public void addLine(String tipoStampa, String value, String irs) {
		if (output==null) {
			output = new StringBuilder();
		}
		output.append(tipoStampa + "L" + value + irs);
	}
	
	 /**
	  * Writes one element with text content through the serializer SaveFile opened. Errors are
	  * printed and swallowed, so the save goes on with later tags.
	  */
	 public void WriteTag(String tag , String value) {
		 try {
			Ser.startTag(null, tag);
			Ser.text(value); 
	       	Ser.endTag(null, tag);
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}}




}
