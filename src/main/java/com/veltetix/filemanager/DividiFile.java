/*
 * Splits one XML download into several local XML files and in-memory collections, acting as its
 * own SAX content handler. getConfig has to run first: it creates the output files, opens one
 * XmlSerializer per file, writes their fixed opening parts and then parses the string with this
 * object as handler. startElement opens container and item elements and sets section flags.
 * endElement uses those flags to read shared tags such as ID or NOME as the right record's field,
 * copies each value to the matching serializer and stores finished records in public collections.
 * Each section's closing tag ends its document, closes its stream and reports progress.
 */
package com.veltetix.filemanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.data.apparecchi.ClsMoveApparecchio;
import com.veltetix.data.apparecchi.ColApparecchi;
import com.veltetix.data.apparecchi.ColMoveApparecchi;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsLocaliListItem;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColLocaliList;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.Introduzione;
import com.veltetix.parameters.ClsAgente;
import com.veltetix.parameters.ClsAssociato;
import com.veltetix.parameters.ClsAutomezzo;
import com.veltetix.parameters.ClsCausale;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.parameters.ClsGiro;
import com.veltetix.parameters.ClsMessaggio;
import com.veltetix.parameters.ClsProfiloLocale;
import com.veltetix.parameters.ClsSocieta;
import com.veltetix.parameters.ClsUtente;
import com.veltetix.parameters.ColAgenti;
import com.veltetix.parameters.ColAssociati;
import com.veltetix.parameters.ColAutomezzi;
import com.veltetix.parameters.ColCausali;
import com.veltetix.parameters.ColConessionari;
import com.veltetix.parameters.ColGateway;
import com.veltetix.parameters.ColGiri;
import com.veltetix.parameters.ColMessaggi;
import com.veltetix.parameters.ColProfiliLocale;
import com.veltetix.parameters.ColSocieta;
import com.veltetix.parameters.ColUtenti;
import com.veltetix.setting.ClsLocalSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * All parse state lives in instance fields, so each instance serves one download. The public
 * collections are never cleared, so parsing twice with one instance appends the second download's
 * records to the first. The serializers are reopened only by getConfig.
 */
@SuppressWarnings("serial")
public class DividiFile extends DefaultHandler implements Serializable {

    File OutMsg = new File(Costanti.outMsgFilePath);
    File AloFile = new File(Costanti.aloFilePath);
    File TodoFile = new File(Costanti.todoFilePath);
    File LocFile = new File(Costanti.locFilePath);
    File LocListFile = new File(Costanti.locListFilePath);
    File DataFile = new File(Costanti.dataFilePath);
    File MsgFile = new File(Costanti.msgFilePath);
    File GuaFile = new File(Costanti.guaFilePath);
    File SpoFile = new File(Costanti.spoFilePath);
    File MagFile = new File(Costanti.MagazzinoFilePath);
    File WorkFile = new File(Costanti.workFilePath);
    File IntervFile = new File(Costanti.interventiFilePath);
    /**
     * Value handed back by getLicense after its parse.
     */
    public String license = "";

    /**
     * Static, so shared by every instance of this class; getHost and getPort return these shared
     * values rather than anything per instance.
     */
    public static String host = "";
    public static String port = "";
    public static String description = "";
    /**
     * Each FileOutputStream is paired with the XmlSerializer declared after it, which writes UTF-8
     * into it. getConfig opens every pair except the print pair, which startElement reopens for
     * each PRN template. A pair's stream is closed when its section's closing tag is handled,
     * after endDocument and flush, so buffered output reaches the file before the close.
     */
    private FileOutputStream PrnFos = null;
    private XmlSerializer PrnSer = null;
    private FileOutputStream IntFos = null;
    private XmlSerializer IntSer = null;
    private FileOutputStream OutFos = null;
    private XmlSerializer OutSer = null;
    private FileOutputStream MagFos = null;
    private XmlSerializer MagSer = null;
    private FileOutputStream WorkFos = null;
    private XmlSerializer WorkSer = null;
    private FileOutputStream AloFos = null;
    private XmlSerializer AloSer = null;
    private FileOutputStream TodoFos = null;
    private XmlSerializer TodoSer = null;
    private FileOutputStream LocFos = null;
    private XmlSerializer LocSer = null;
    private FileOutputStream LocListFos = null;
    private XmlSerializer LlistSer = null;
    private FileOutputStream SpoFos = null;
    private XmlSerializer SpoSer = null;
    private FileOutputStream GuaFos = null;
    private XmlSerializer GuaSer = null;
    private FileOutputStream MsgFos = null;
    private XmlSerializer MsgSer = null;
    private FileOutputStream DataFos = null;
    private XmlSerializer DataSer = null;

    /**
     * Receives SetProgress calls as sections start and finish; the handler methods call it without
     * a null check, so it has to be set before any section tag is parsed.
     */
    private Introduzione progressReporter;

    /**
     * Static value written to the Android log by xmlParseFromStrig when a parse fails.
     */
    public static int Riga = 0;
    /**
     * Text buffer for the element being read. startElement clears it, characters appends each
     * chunk and endElement takes it as the element's value. It is not cleared at end tags, so a
     * container's end tag sees the last child's text plus any whitespace that followed it. This is
     * why container tags are closed without writing text.
     */
    private String text = "";
    public int progressInt = 0;
    int id = 0;

    /**
     * Records being filled for the current item of each section. Field end tags set members on
     * these objects, and the item's closing tag (GWI, SOI, MS, A, L and so on) adds the object to
     * its collection and replaces it with a new instance. Every stored item is therefore a
     * distinct object, and a field that never arrived keeps the value given by that object's
     * constructor.
     */
    public ClsMoveApparecchio curMovApp = new ClsMoveApparecchio();
    public ClsLocaliListItem curLocaliList = new ClsLocaliListItem();
    public ClsMessaggio curMessaggio = new ClsMessaggio();
    public ClsProfiloLocale curProfilo = new ClsProfiloLocale();
    public ClsLocalSetting curSetting = new ClsLocalSetting();
    public ClsAgente curAgente = new ClsAgente();
    public ClsAssociato curAssociato = new ClsAssociato();
    public ClsAutomezzo curAutomezzo = new ClsAutomezzo();
    public ClsCausale curCausale = new ClsCausale();
    public ClsConcessionario curConc = new ClsConcessionario();
    public ClsGateway curGateway = new ClsGateway();
    public ClsSocieta curSocieta = new ClsSocieta();
    public ClsUtente curUtente = new ClsUtente();
    public ClsGiro curGiro = new ClsGiro();
    public ClsGuasto curGuasto = new ClsGuasto();
    public ClsSpostamento curSpostamento = new ClsSpostamento();
    public ClsLocale curLocale = new ClsLocale();
    public ClsApparecchio curApp = new ClsApparecchio();
    public ClsContatore curCont = new ClsContatore();
    public ClsSospeso curSospeso = new ClsSospeso();
    public ClsSconto curSconto = new ClsSconto();
    public ClsAcconto curAcconto = new ClsAcconto();

    /**
     * Finished records, public so the caller can read them once the parse returns. apparecchi is
     * handled differently from the others: it is handed to the current locale at the APP end tag
     * and replaced by a new collection at each L end tag, so every locale keeps its own device
     * list.
     */
    public ColLocaliList localiList = new ColLocaliList();
    public ColMessaggi messaggi = new ColMessaggi();
    public ColGateway gateway = new ColGateway();
    public ColSocieta societa = new ColSocieta();
    public ColCausali causali = new ColCausali();
    public ColAgenti agenti = new ColAgenti();
    public ColAssociati associati = new ColAssociati();
    public ColAutomezzi automezzi = new ColAutomezzi();
    public ColConessionari concessionari = new ColConessionari();
    public ColUtenti utenti = new ColUtenti();
    public ColProfiliLocale profili = new ColProfiliLocale();
    public ColGiri giri = new ColGiri();
    public ColGuasti guasti = new ColGuasti();
    public ColSpostamenti spostamenti = new ColSpostamenti();
    public ColLocali locali = new ColLocali();
    public ColApparecchi apparecchi = new ColApparecchi();
    public ColMovimentazioni movimentazioni = new ColMovimentazioni();
    public ColMoveApparecchi moveApparecchi = new ColMoveApparecchi();

    /**
     * Section flags. Each is set when its section's start tag arrives and cleared at its closing
     * tag. endElement tests them to decide which record and serializer an end tag belongs to,
     * because many sections reuse the same tags (ID, NOME, TP, IMP). If two were true at once, one
     * end tag would be stored and written by both sections.
     */
    private boolean isLocale = false;
    private boolean isMsg = false;
    private boolean isProfilo = false;
    private boolean isUtente = false;
    private boolean isGateway = false;
    private boolean isSocieta = false;
    private boolean isCausali = false;
    private boolean isAgenti = false;
    private boolean isAssociati = false;
    private boolean isAutomezzi = false;
    private boolean isConcessionari = false;
    private boolean isGiro = false;
    private boolean isGuasto = false;
    private boolean isSpostamento = false;
    private boolean workContainSpostamaneto = false;
    private boolean isApp = false;
    private boolean isCont = false;
    private boolean isSospeso = false;
    private boolean AC = false;
    private boolean isSconto = false;
    private boolean isAcconto = false;
    /**
     * AppSpo holds from an AM or AMI start tag until the AM end tag. While it holds, endElement
     * sends every field to the MAGAZZINO branch and none to the DATA, message, WORK or locale
     * branches. CntSpo marks a counter inside that block, so a TP there counts as a counter type
     * and not a device type.
     */
    private boolean AppSpo = false;
    private boolean CntSpo = false;
    /**
     * IsInter marks the interventi block between MAN/MANI/MANUT and the MANUT end tag. IsPrint
     * marks the PRNT block in which elements are mirrored into the current print template.
     */
    private boolean IsInter = false;
    private boolean IsAutCode = false;
    private boolean IsPrint = false;
    /**
     * Set when the latest start tag was BK, BKI, EL or ELI, and cleared by every other start tag.
     * In the print block endElement does not write an element as a text leaf while it is set. A
     * container that closes straight after one of those four tags is therefore not emitted as a
     * leaf.
     */
    private boolean DontWrite = false;
    private boolean isLegge = false;
    private boolean isOnere = false;
    private boolean isOnereSpesa = false;
    private boolean isPianoBonifici = false;
    /**
     * Outcome of the last getLicense or getConfig parse; false also when setup threw before
     * parsing began.
     */
    private boolean configOK = false;
    /**
     * Number used in the next print template's file name. It starts at 0 and rises once per PRN
     * element, giving Template_0.mdp, Template_1.mdp and so on in PrintFolder. getConfig does not
     * reset it, so numbering continues on a reused instance.
     */
    private int Index = 0;

    /**
     * Only stores the progress target. No file is opened until getConfig runs; the handler methods
     * depend on the serializers it creates.
     */
    public DividiFile(Introduzione progressReporter) {
        this.progressReporter = progressReporter;
    }

    /**
     * Parses data with this object as SAX handler but opens no output serializer. On a fresh
     * instance every branch that writes to one therefore throws, and startElement or endElement
     * catch and log the error while the parse continues. A branch that sets a value before writing
     * still sets it. SESSIONCODE, which writes nothing, does reach Costanti.SessionCode, while
     * AUTH writes first and does not. The parse outcome only goes to configOK. The caller receives
     * the license field, so a failure shows only in the log.
     */
    public String getLicense(String data) {
        boolean ret = false;
        try {

            ret = xmlParseFromStrig(data);

        } catch (Exception ex) {
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            ret = false;
        }
        // configOK keeps the parse result even though the caller receives the license text
        // instead.
        configOK = ret;
        return license;
    }

    /**
     * Prepares every output document and then runs the parse. The order is required: the handler
     * methods write into the serializers opened here and never open them themselves, apart from
     * the print serializer. Any exception during setup or parsing is logged and turns the result
     * into false. Files already created or partly written by then are left as they are.
     */
    public boolean getConfig(String data) {
        boolean ret = false;
        try {

            // The print folder is deleted with its content and created again, so templates from an
            // earlier run cannot mix with the Template_N.mdp files written during this parse.
            File tempFile = new File(Costanti.PrintFolder);
            if (tempFile.exists())
                utility.DeleteFolderFileUtils(tempFile);
            tempFile.mkdir();

            // createNewFile only makes the file when it is missing, but opening the
            // FileOutputStream afterwards truncates an existing one, so every document starts
            // empty. startDocument writes the XML declaration with standalone set, and the xmlpull
            // indent-output feature asks the serializer to indent nested elements.
            IntervFile.createNewFile();
            IntFos = new FileOutputStream(IntervFile);
            IntSer = Xml.newSerializer();
            IntSer.setOutput(IntFos, "UTF-8");
            IntSer.startDocument(null, true);
            IntSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // DATA document: receives PARAM and the GW, SO, AG, AS, CR, AU, US, CA, PR and GR
            // sections inside it, and is ended and closed at the PARAM end tag.
            DataFile.createNewFile();
            DataFos = new FileOutputStream(DataFile);
            DataSer = Xml.newSerializer();
            DataSer.setOutput(DataFos, "UTF-8");
            DataSer.startDocument(null, true);
            DataSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // Messages document: filled from MSG and MS and ended at the MSG end tag.
            MsgFile.createNewFile();
            MsgFos = new FileOutputStream(MsgFile);
            MsgSer = Xml.newSerializer();
            MsgSer.setOutput(MsgFos, "UTF-8");
            MsgSer.startDocument(null, true);
            MsgSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // The interventi stream opened above is closed and the file opened again with a new
            // serializer. From here on IntSer writes only to this second stream. It receives the
            // MAN, MANI and MANUT content and is ended at the MANUT end tag.
            IntFos.close();
            IntervFile.createNewFile();
            IntFos = new FileOutputStream(IntervFile);
            IntSer = Xml.newSerializer();
            IntSer.setOutput(IntFos, "UTF-8");
            IntSer.startDocument(null, true);
            IntSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // GuaFos is closed at the GU end tag and SpoFos at the MOVE end tag. The GU and SP
            // records themselves are written through WorkSer into the WORK document.
            GuaFile.createNewFile();
            GuaFos = new FileOutputStream(GuaFile);
            GuaSer = Xml.newSerializer();
            GuaSer.setOutput(GuaFos, "UTF-8");
            GuaSer.startDocument(null, true);
            GuaSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            SpoFile.createNewFile();
            SpoFos = new FileOutputStream(SpoFile);
            SpoSer = Xml.newSerializer();
            SpoSer.setOutput(SpoFos, "UTF-8");
            SpoSer.startDocument(null, true);
            SpoSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            // The list file and the full locale file are both filled inside LOCALI. The list gets
            // one short LL entry per L with a few summary fields. The full file gets every locale
            // field with its devices, counters and sub-blocks.
            LocListFile.createNewFile();
            LocListFos = new FileOutputStream(LocListFile);
            LlistSer = Xml.newSerializer();
            LlistSer.setOutput(LocListFos, "UTF-8");
            LlistSer.startDocument(null, true);
            LlistSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            LocFile.createNewFile();
            LocFos = new FileOutputStream(LocFile);
            LocSer = Xml.newSerializer();
            LocSer.setOutput(LocFos, "UTF-8");
            LocSer.startDocument(null, true);
            LocSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            TodoFile.createNewFile();
            TodoFos = new FileOutputStream(TodoFile);
            TodoSer = Xml.newSerializer();
            TodoSer.setOutput(TodoFos, "UTF-8");
            TodoSer.startDocument(null, true);
            TodoSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);

            AloFile.createNewFile();
            AloFos = new FileOutputStream(AloFile);
            AloSer = Xml.newSerializer();
            AloSer.setOutput(AloFos, "UTF-8");
            AloSer.startDocument(null, true);
            AloSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            TodoFos.close();
            AloFos.close();

            // The WORK root stays open for the whole parse. Its header counters are written here
            // as "0". AUTH, ST, SESSIONCODE and the GU and SP content are appended as they arrive.
            // The root is closed only at the LOCALI end tag, so LOCALI has to follow every section
            // that writes to WORK.
            WorkFile.createNewFile();
            WorkFos = new FileOutputStream(WorkFile);
            WorkSer = Xml.newSerializer();
            WorkSer.setOutput(WorkFos, "UTF-8");
            WorkSer.startDocument(null, true);
            WorkSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            WorkSer.startTag(null, "WORK");
            WorkSer.startTag(null, "CURESATTORE");
            WorkSer.text("0");
            WorkSer.endTag(null, "CURESATTORE");
            WorkSer.startTag(null, "CURMEZZO");
            WorkSer.text("0");
            WorkSer.endTag(null, "CURMEZZO");
            WorkSer.startTag(null, "CURMEZZOKMS");
            WorkSer.text("0");
            WorkSer.endTag(null, "CURMEZZOKMS");
            WorkSer.startTag(null, "CURMEZZOKME");
            WorkSer.text("0");
            WorkSer.endTag(null, "CURMEZZOKME");
            // pName stays empty when no main context is set, becomes "2.5" when the package lookup
            // fails, and otherwise holds the installed version name.
            String pName = "";
            if (Costanti.mainContext != null) {
                try {
                    PackageManager manager = Costanti.mainContext
                            .getPackageManager();
                    PackageInfo info = manager.getPackageInfo(
                            Costanti.mainContext.getPackageName(), 0);
                    pName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    pName = "2.5";
                }
            }
            // The serial starts from Costanti.LICENSE when it is set and not empty, and otherwise
            // from Build.SERIAL. The fixed literal suffix and pName are then appended. With no
            // main context the value therefore ends with the suffix's final hyphen.
            String serial = Costanti.LICENSE == null
                    || Costanti.LICENSE.equals("") == true ? Build.SERIAL
                    : Costanti.LICENSE;
            serial = serial + "2015_2.0-" + pName;
            WorkSer.startTag(null, "DEVICESERIAL");
            WorkSer.text(serial);
            WorkSer.endTag(null, "DEVICESERIAL");
            WorkSer.startTag(null, "DEVICEVERS");
            WorkSer.text("");
            WorkSer.endTag(null, "DEVICEVERS");
            // The outgoing message file is written in full here, as an MSG root holding one empty
            // MS element, and closed. The parse never adds to it.
            OutMsg.createNewFile();

            OutFos = new FileOutputStream(OutMsg);
            OutSer = Xml.newSerializer();
            OutSer.setOutput(OutFos, "UTF-8");
            OutSer.startDocument(null, true);
            OutSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            OutSer.startTag(null, "MSG");
            OutSer.startTag(null, "MS");
            OutSer.endTag(null, "MS");
            OutSer.endTag(null, "MSG");
            OutSer.endDocument();
            OutSer.flush();
            OutFos.close();

            // The MAGAZZINO root stays open until the AM end tag, which closes it together with
            // the document. AM and AMI content is written inside it.
            MagFile.createNewFile();
            MagFos = new FileOutputStream(MagFile);
            MagSer = Xml.newSerializer();
            MagSer.setOutput(MagFos, "UTF-8");
            MagSer.startDocument(null, true);
            MagSer.setFeature(
                    "http://xmlpull.org/v1/doc/features.html#indent-output",
                    true);
            MagSer.startTag(null, "MAGAZZINO");

            // Parsing starts only now because the handler writes through these serializers from
            // the first element on.
            ret = xmlParseFromStrig(data);
        } catch (Exception ex) {
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            ret = false;
        }
        configOK = ret;
        return ret;

    }

    /**
     * Same parse as xmlParseFromStrig but reading from a FileReader, and no serializer is opened.
     * The reader is not closed here, so the caller keeps ownership of it. It returns true when the
     * SAX parse completes. Because startElement and endElement catch their own exceptions, a bad
     * field value does not make this false: only malformed XML or a parser setup failure does.
     */
    public boolean xmlParse(FileReader data) {
        boolean ret = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Non-validating: no DTD or schema check, only well-formedness.
            factory.setValidating(false);

            XMLReader xr = factory.newSAXParser().getXMLReader();

            // The same object receives the events, so all state it builds (collections, flags,
            // Costanti values) comes from this parse.
            xr.setContentHandler(this);
            InputSource source = new InputSource(data);
            xr.parse(source);


            ret = true;

        } catch (Exception ex) {
            System.out.println("xmlParse() Exception: " + ex.getMessage());
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            ret = false;
        }
        return ret;
    }

    /**
     * Wraps the string in a StringReader so the SAX parser can read it, with this object as
     * content handler. A true result only means the XML was well formed and the parser did not
     * fail, since the handler methods catch their own exceptions. On failure the Riga value is
     * logged before the stack trace.
     */
    public boolean xmlParseFromStrig(String data) {
        boolean ret = false;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);

            XMLReader xr = factory.newSAXParser().getXMLReader();
            xr.setContentHandler(this);
            InputSource source = new InputSource(new StringReader(data));
            xr.parse(source);
            ret = true;

        } catch (Exception ex) {
            Log.e("Riga numero ", String.valueOf(Riga));
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            ret = false;
        }
        return ret;
    }

    private boolean isConfigOK() {
        return configOK;
    }

    public String getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    /**
     * Reads the file line by line and joins the lines with no separator, so line breaks disappear.
     * A file holding "<A>" and "</A>" on two lines yields "<A></A>", and a text value spread over
     * two lines loses its break. FileReader decodes with the platform default charset. The reader
     * is closed in finally even when a read fails, and the IOException then reaches the caller.
     */
    public String xmlToString(File xmlFile) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(xmlFile));
        StringBuilder xmlString = new StringBuilder();
        String line;

        try {
            while ((line = br.readLine()) != null) {
                xmlString.append(line);
            }
        } finally {
            br.close();
        }

        String ret = xmlString.toString();
        return ret;
    }

    /**
     * Accepts either a comma or a dot as the decimal separator. With a comma the text is split and
     * the first two pieces are joined with a dot: "12,5" gives 12.5, ",5" gives 0.5, and "5,"
     * gives 5.0 because Double.parseDouble accepts "5.". Without a comma the text is parsed as it
     * is. An empty string therefore throws NumberFormatException, which endElement's catch turns
     * into a logged skip of that field.
     */
    public double getDouble(String tmp) {
        double value = 0;
        if (tmp.contains(",")) {
            String[] vals = tmp.split(",", -1);
            value = Double.parseDouble(vals[0] + "." + vals[1]);
        } else
            value = Double.parseDouble(tmp);

        return value;
    }

    /**
     * Opens the output element for every container or item tag as soon as it starts, and sets the
     * section flag endElement will test. Leaf fields are written at their end tag instead, once
     * their text is complete. Tags are tested with independent ifs, not else-if, so a tag listed
     * in several tests, such as CNT or CNTI, is handled by every test whose conditions hold. Any
     * exception, including a null serializer, is logged and swallowed, and the parse moves on.
     */
    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
        try {
            // DontWrite must describe only the latest start tag, so it is cleared before BK, BKI,
            // EL or ELI can set it again.
            DontWrite = false;
            // Starting a new element discards the text collected so far, so characters gathers
            // only this element's content; with an empty qName the buffer is kept.
            if (!qName.equals(""))
                text = new String();

            // PRNT opens the print block. It stays open until the PRNT end tag, and BK, BKI, EL
            // and ELI are mirrored into the template only while it is set.
            if (qName.equals("PRNT"))
                IsPrint = true;

            // Each PRN starts its own template file and becomes that document's root. The name
            // uses the current Index, which is raised after the file is opened: the first PRN
            // writes Template_0.mdp and the second Template_1.mdp. The document is ended, flushed
            // and closed at the PRN end tag.
            if (qName.equals("PRN")) {
                File PrnFile = new File(Costanti.PrintFolder + "Template_"
                        + Index + ".mdp");
                PrnFile.createNewFile();
                PrnFos = new FileOutputStream(PrnFile);
                PrnSer = Xml.newSerializer();
                PrnSer.setOutput(PrnFos, "UTF-8");
                PrnSer.startDocument(null, true);
                PrnSer.setFeature(
                        "http://xmlpull.org/v1/doc/features.html#indent-output",
                        true);
                PrnSer.startTag(null, qName);
                Index++;
            }

            // BK, BKI, EL and ELI are containers inside a template. They are opened here, closed
            // at their own end tag, and set DontWrite so the next end tag is not emitted as a text
            // leaf.
            if (qName.equals("BK"))
                if (IsPrint) {
                    PrnSer.startTag(null, qName);
                    DontWrite = true;
                }
            if (qName.equals("BKI"))
                if (IsPrint) {
                    PrnSer.startTag(null, qName);
                    DontWrite = true;
                }

            if (qName.equals("EL"))
                if (IsPrint) {
                    PrnSer.startTag(null, qName);
                    DontWrite = true;
                }

            if (qName.equals("ELI"))
                if (IsPrint) {
                    PrnSer.startTag(null, qName);
                    DontWrite = true;
                }
            // MAN, MANI and MANUT are mirrored to the interventi document and switch on IsInter.
            // From then on endElement copies every other end tag there as a text leaf, until MANUT
            // closes the block.
            if (qName.equals("MAN")) {
                IsInter = true;
                IntSer.startTag(null, qName);
            }
            if (qName.equals("MANI")) {
                IsInter = true;
                IntSer.startTag(null, qName);
            }
            if (qName.equals("MANUT")) {
                IsInter = true;
                IntSer.startTag(null, qName);
            }

            // AM and AMI switch on MAGAZZINO routing. AppSpo stays true until AM ends, so while
            // inside, end tags reach only the MAGAZZINO branch apart from AUTH, ST, SESSIONCODE
            // and print tags.
            if (qName.equals("AM")) {
                AppSpo = true;
                MagSer.startTag(null, qName);
            }
            if (qName.equals("AMI")) {
                AppSpo = true;
                MagSer.startTag(null, qName);
            }

            // PARAM and the container/item pairs after it are opened in the DATA document. The
            // flag set by each pair tells endElement which record the shared field tags (ID, NOME,
            // TEL and others) belong to.
            if (qName.equals("PARAM")) {
                DataSer.startTag(null, qName);
            }
            if (qName.equals("GW")) {
                DataSer.startTag(null, qName);
                isGateway = true;
            }

            if (qName.equals("GWI")) {
                DataSer.startTag(null, qName);
                isGateway = true;
            }

            if (qName.equals("SO")) {
                DataSer.startTag(null, qName);
                isSocieta = true;
            }
            if (qName.equals("SOI")) {
                DataSer.startTag(null, qName);
                isSocieta = true;
            }
            if (qName.equals("AG")) {
                DataSer.startTag(null, qName);
                isAgenti = true;
            }
            if (qName.equals("AGI")) {
                DataSer.startTag(null, qName);
                isAgenti = true;
            }
            if (qName.equals("AS")) {
                DataSer.startTag(null, qName);
                isAssociati = true;
            }
            if (qName.equals("ASI")) {
                DataSer.startTag(null, qName);
                isAssociati = true;
            }
            if (qName.equals("CR")) {
                DataSer.startTag(null, qName);
                isConcessionari = true;
            }
            if (qName.equals("CRI")) {
                DataSer.startTag(null, qName);
                isConcessionari = true;
            }
            if (qName.equals("AU")) {
                DataSer.startTag(null, qName);
                isAutomezzi = true;
            }
            if (qName.equals("AUI")) {
                DataSer.startTag(null, qName);
                isAutomezzi = true;
            }
            if (qName.equals("US")) {
                DataSer.startTag(null, qName);
                isUtente = true;
            }
            if (qName.equals("USI")) {
                DataSer.startTag(null, qName);
                isUtente = true;
            }
            if (qName.equals("CA")) {
                DataSer.startTag(null, qName);
                isCausali = true;
            }
            if (qName.equals("CAI")) {
                DataSer.startTag(null, qName);
                isCausali = true;
            }
            if (qName.equals("PR")) {
                DataSer.startTag(null, qName);
                isProfilo = true;
            }
            if (qName.equals("PRI")) {
                DataSer.startTag(null, qName);
                isProfilo = true;
            }
            if (qName.equals("GR")) {
                DataSer.startTag(null, qName);
                isGiro = true;
            }
            if (qName.equals("GRI")) {
                DataSer.startTag(null, qName);
                isGiro = true;
            }
            // MSG and MS both set isMsg. Message fields are therefore recognised from the next MS
            // even after the L end tag has cleared the flag.
            if (qName.equals("MSG")) {
                MsgSer.startTag(null, qName);
                isMsg = true;
            }
            if (qName.equals("MS")) {
                MsgSer.startTag(null, qName);
                isMsg = true;

            }
            // GUASTI only sets the flag and writes nothing. GU and GUI are the elements written to
            // WORK, and the flag is cleared at the GU end tag rather than at GUASTI.
            if (qName.equals("GUASTI"))
                isGuasto = true;
            if (qName.equals("GU")) {
                WorkSer.startTag(null, qName);
                isGuasto = true;
            }
            if (qName.equals("GUI")) {
                WorkSer.startTag(null, qName);
                isGuasto = true;
            }
            // MOVE likewise only sets the flag. SP and SPI are written to WORK, and the flag is
            // cleared when MOVE ends.
            if (qName.equals("MOVE"))
                isSpostamento = true;
            if (qName.equals("SP")) {
                WorkSer.startTag(null, qName);
                isSpostamento = true;
            }
            if (qName.equals("SPI")) {
                WorkSer.startTag(null, qName);
                isSpostamento = true;
                workContainSpostamaneto = true;
            }

            // LOCALI opens the same element in three documents at once, WORK, the list file and
            // the full locale file, and reports progress 85. All three are closed together at the
            // LOCALI end tag.
            if (qName.equals("LOCALI")) {
                WorkSer.startTag(null, qName);
                LlistSer.startTag(null, qName);
                LocSer.startTag(null, qName);
                isLocale = true;
                progressReporter.SetProgress(85, "Inizio scrittura Locali");

            }


            // Each locale L appears as LL in the list file and as L in the full file. Both are
            // closed at the L end tag, after the list entry's summary fields have been written.
            if (qName.equals("L")) {
                LlistSer.startTag(null, "LL");
                LocSer.startTag(null, qName);
                isLocale = true;
            }

            // APP and A both set device scope. While isApp is set, endElement reads ID, NOME, TP
            // and the other shared tags as fields of the current device instead of the locale.
            if (qName.equals("APP")) {
                LocSer.startTag(null, qName);
                isApp = true;
            }

            if (qName.equals("A")) {
                LocSer.startTag(null, qName);
                isApp = true;
            }
            // Counters are routed by scope. Inside a device they go to the locale file with
            // isCont. Outside a device but inside a MAGAZZINO item they go to MAGAZZINO with
            // CntSpo. Anywhere else the start tag is ignored.
            if (qName.equals("CNT"))
                if (isApp) {
                    LocSer.startTag(null, qName);
                    isCont = true;
                }

            if (qName.equals("CNTI"))
                if (isApp) {
                    LocSer.startTag(null, qName);
                    isCont = true;
                }
            if (qName.equals("CNT"))
                if (!isApp) {
                    if (AppSpo) {
                        CntSpo = true;
                        MagSer.startTag(null, qName);
                    }
                }
            if (qName.equals("CNTI"))
                if (!isApp) {
                    if (AppSpo) {
                        CntSpo = true;
                        MagSer.startTag(null, qName);
                    }
                }


            // LDS and LS open a legge block. Inside it endElement copies each end tag other than
            // LDS and LS as a leaf, and the locale ID branch is skipped so a legge ID does not
            // replace the locale's IdDb.
            if (qName.equals("LDS")) {
                LocSer.startTag(null, qName);
                isLegge = true;
            }
            if (qName.equals("LS")) {
                LocSer.startTag(null, qName);
                isLegge = true;
            }

            // SOSPI has no container: each SOSPI element sets the flag, and its own end tag stores
            // the record and clears it.
            if (qName.equals("SOSPI")) {
                LocSer.startTag(null, qName);
                isSospeso = true;
            }
            if (qName.equals("SCO")) {
                LocSer.startTag(null, qName);
                isSconto = true;
            }
            if (qName.equals("SCOI")) {
                LocSer.startTag(null, qName);
                isSconto = true;

            }
            // ACC and ACCI open an advance block. The flag keeps an ID inside it from becoming the
            // locale's IdDb, and keeps a TP inside it from becoming a device or counter type.
            if (qName.equals("ACC")) {
                LocSer.startTag(null, qName);
                isAcconto = true;

            }
            if (qName.equals("ACCI")) {
                LocSer.startTag(null, qName);
                isAcconto = true;

            }

            // ONLOC opens a locale-level block whose TIPO and VALORE are copied until ONLOC ends.
            // ONSPE is accepted only inside a device; elsewhere both its start and its end are
            // ignored.
            if (qName.equals("ONLOC")) {
                isOnere = true;
                LocSer.startTag(null, qName);
            }
            if (qName.equals("ONSPE"))
                if (isApp) {
                    isOnereSpesa = true;
                    LocSer.startTag(null, qName);
                }

            // PIANBON opens a block whose IMP, FREQ and TOT leaves are copied until the PIANBON
            // end tag clears the flag.
            if (qName.equals("PIANBON")) {
                isPianoBonifici = true;
                LocSer.startTag(null, qName);
            }



        } catch (Exception ex) {
            // Errors are printed and logged only. The method returns normally so SAX keeps
            // delivering events.
            System.out.println(ex.getMessage());
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
        }
    }

    /**
     * Does most of the work. At each end tag the collected text is stored on the current record
     * and copied as a leaf to the section's serializer, while item and container tags add records
     * to collections and close elements or whole documents. AUTH, ST and the print block are
     * checked first, then either the MAGAZZINO branch while AppSpo holds, or every other section
     * in turn. Most branches set the field before writing, so a value that fails parsing throws
     * first and that element is left out of the file.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (text == null) {
            text = "";
        }

        try {

            // AUTH and ST are handled in every state. They are written into WORK and saved in
            // Costanti, so they must arrive while WORK is still open, before the LOCALI end tag.
            if (qName.equals("AUTH"))
            {
                WorkSer.startTag(null, qName);
                WorkSer.text(text);
                WorkSer.endTag(null, qName);
                Costanti.AuthCode = text;
            }

            if (qName.equals("ST"))
            {
                WorkSer.startTag(null, qName);
                WorkSer.text(text);
                WorkSer.endTag(null, qName);
                Costanti.ST = text;
            }

            // Inside PRNT each end tag is mirrored into the current template. PRN ends, flushes
            // and closes the template file. BK, BKI, EL and ELI close their container. Other tags
            // become text leaves unless DontWrite is set. The PRNT end tag then clears IsPrint.
            if (IsPrint) {
                if (qName.equals("PRN")) {
                    PrnSer.endTag(null, qName);
                    PrnSer.endDocument();
                    PrnSer.flush();
                    PrnFos.close();
                } else if (qName.equals("BK") || qName.equals("BKI")
                        || qName.equals("EL") || qName.equals("ELI")) {
                    PrnSer.endTag(null, qName);
                } else if (!DontWrite) {
                    PrnSer.startTag(null, qName);
                    PrnSer.text(text);
                    PrnSer.endTag(null, qName);
                }
                if (qName.equals("PRNT"))
                    IsPrint = false;
            }

            // SESSIONCODE is only saved in Costanti here. It is written into DATA and WORK when
            // PARAM ends, so it must come before the PARAM end tag for this download's value to be
            // written.
            if (qName.equals("SESSIONCODE"))
                Costanti.SessionCode = text;

            // While a MAGAZZINO block is open, every remaining tag goes to the else branch at the
            // end, so the sections below see none of its fields.
            if (!AppSpo) {
                // Gateway section: KEY, ETI, URL and SKEY fill curGateway, GWI stores it and
                // starts a new one, and GW ends the section. The DATA sections that follow use the
                // same container, item and field pattern with their own tags.
                if (isGateway) {
                    if (qName.equals("KEY")) {
                        curGateway.Key = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("ETI")) {
                        curGateway.etichetta = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("URL")) {
                        curGateway.url = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("SKEY")) {
                        curGateway.SK = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("GWI")) {
                        DataSer.endTag(null, qName);
                        gateway.add(curGateway);
                        curGateway = new ClsGateway();
                    }

                    if (qName.equals("GW")) {
                        DataSer.endTag(null, qName);
                        isGateway = false;
                    }
                }


                // In the interventi block only MAN, MANI and MANUT are treated as structure. Any
                // other end tag, at any depth, is written as a leaf with the current text. MANUT
                // also ends the document and closes the stream, so it has to be the outermost tag
                // of the block.
                if (IsInter) {
                    if (qName.equals("MANI") || qName.equals("MAN") || qName.equals("MANUT")) {
                        IntSer.endTag(null, qName);
                        if (qName.equals("MANUT")) {
                            IsInter = false;
                            IntSer.endDocument();
                            IntSer.flush();
                            IntFos.close();
                        }
                    } else {
                        IntSer.startTag(null, qName);
                        IntSer.text(text);
                        IntSer.endTag(null, qName);

                    }
                }

                // SO block: ID, NOME, IND, LOC and PI fill curSocieta. SOI adds the record before
                // closing its element, and SO clears the flag.
                if (isSocieta) {
                    if (qName.equals("ID")) {
                        curSocieta.id = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curSocieta.nome = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("IND")) {
                        curSocieta.indirizzo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("LOC")) {
                        curSocieta.localita = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("PI")) {
                        curSocieta.PI = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("SOI")) {
                        societa.add(curSocieta);
                        curSocieta = new ClsSocieta();
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("SO")) {
                        DataSer.endTag(null, qName);
                        isSocieta = false;
                    }
                }

                // AG block: ID, NOME and TEL fill curAgente. AGI adds it and starts a new one, and
                // AG clears the flag.
                if (isAgenti) {
                    if (qName.equals("ID")) {
                        curAgente.idAgente = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curAgente.nomeAgente = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TEL")) {
                        curAgente.telefono = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("AGI")) {
                        agenti.add(curAgente);
                        curAgente = new ClsAgente();
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("AG")) {
                        isAgenti = false;
                        DataSer.endTag(null, qName);
                    }
                }

                // AS block: ID, NOME and TEL fill curAssociato. ASI stores it and AS clears the
                // flag.
                if (isAssociati) {

                    if (qName.equals("ID")) {
                        curAssociato.idAssociato = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curAssociato.nomeAssociato = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TEL")) {
                        curAssociato.telefono = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("ASI")) {
                        associati.add(curAssociato);
                        curAssociato = new ClsAssociato();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("AS")) {
                        DataSer.endTag(null, qName);
                        isAssociati = false;
                    }
                }

                // CR block: ID, NOME, MACRO, IND, PI and CIG are kept as text on curConc. CRI
                // stores the record and CR clears the flag.
                if (isConcessionari) {
                    if (qName.equals("ID")) {
                        curConc.idConcessionario = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curConc.nomeConcessionario = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }


                    if (qName.equals("MACRO")) {
                        curConc.macro = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("IND")) {
                        curConc.indirizzo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("PI")) {
                        curConc.PI = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("CIG")) {
                        curConc.CIG = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("CRI")) {
                        concessionari.add(curConc);
                        curConc = new ClsConcessionario();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("CR")) {
                        isConcessionari = false;
                        DataSer.endTag(null, qName);
                    }
                }

                // AU block: ID, MOD and TG fill curAutomezzo. AUI stores it and AU clears the
                // flag.
                if (isAutomezzi) {

                    if (qName.equals("ID")) {
                        curAutomezzo.id = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("MOD")) {
                        curAutomezzo.modello = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TG")) {
                        curAutomezzo.targa = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("AUI")) {
                        automezzi.add(curAutomezzo);
                        curAutomezzo = new ClsAutomezzo();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("AU")) {
                        isAutomezzi = false;
                        DataSer.endTag(null, qName);
                    }
                }

                // US block: every field is kept as text except CASSA. US ends the block after USI
                // has stored each user.
                if (isUtente) {

                    if (qName.equals("ID")) {
                        curUtente.id = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("CODE")) {
                        curUtente.Code = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curUtente.nome = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }


                    if (qName.equals("PIN")) {
                        curUtente.pin = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    // CASSA goes through getDouble, so "150,50" and "150.50" both give 150.5. An
                    // empty CASSA throws before the write, so neither the element nor the value is
                    // kept, although USI still adds the user.
                    if (qName.equals("CASSA")) {
                        curUtente.fondoCassa = getDouble(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("REMID")) {
                        curUtente.remoteId = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("REMPWD")) {
                        curUtente.remotePWD = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TIPO")) {
                        curUtente.tipo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("LIC")) {
                        curUtente.licenza = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("USI")) {
                        utenti.add(curUtente);
                        curUtente = new ClsUtente();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("US")) {
                        DataSer.endTag(null, qName);
                        isUtente = false;
                    }
                }

                // CA block: ID, TEXT and TIPO fill curCausale, CAI stores it and CA clears the
                // flag.
                if (isCausali) {
                    if (qName.equals("ID")) {
                        curCausale.idCausale = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TEXT")) {
                        curCausale.descrizione = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TIPO")) {
                        curCausale.tipo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("CAI")) {
                        causali.add(curCausale);
                        curCausale = new ClsCausale();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("CA")) {
                        DataSer.endTag(null, qName);
                        isCausali = false;
                    }
                }
                // PR block: BO_SPESE, RF_VALORE and RH_VALORE are numeric and go through
                // getDouble; the other profile fields stay text. PRI stores each profile.
                if (isProfilo) {
                    if (qName.equals("ID")) {
                        curProfilo.id = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TEXT")) {
                        curProfilo.text = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("BO_LIMITE")) {
                        curProfilo.boLimite = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("BO_APPARECCHI")) {
                        curProfilo.boApparecchi = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("BO_MODOPAGAMENTO")) {
                        curProfilo.boModoPagamento = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("BO_SPESE")) {
                        curProfilo.boSpese = getDouble(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("RF_MODO")) {
                        curProfilo.rsModo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("RF_VALORE")) {
                        curProfilo.rsValore = getDouble(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("RH_MODO")) {
                        curProfilo.rhModo = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("RH_VALORE")) {
                        curProfilo.rhValore = getDouble(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("PRI")) {
                        profili.add(curProfilo);
                        curProfilo = new ClsProfiloLocale();
                        DataSer.endTag(null, qName);
                    }
                    // At the PR end tag the profile collection is published in
                    // Costanti.profiliLocale. This is an assignment of the same object, so other
                    // code reading it sees this parse's profiles.
                    if (qName.equals("PR")) {
                        if (profili == null)
                            profili = new ColProfiliLocale();
                        Costanti.profiliLocale = profili;
                        DataSer.endTag(null, qName);
                        isProfilo = false;
                    }
                }

                // GR block: ID and ESATTORE go through Long.parseLong, so an empty or non-numeric
                // value throws, skips that element's write and leaves the field unset. The other
                // fields stay text. GRI stores the round and GR clears the flag.
                if (isGiro) {

                    if (qName.equals("ID")) {
                        curGiro.ID = Long.parseLong(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("TEXT")) {
                        curGiro.Text = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("GIORNO")) {
                        curGiro.Giorno = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("ESATTORE")) {
                        curGiro.IdEsattore = Long.parseLong(text);
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("IDSLOC")) {
                        curGiro.IdLocale = text;
                        DataSer.startTag(null, qName);
                        DataSer.text(text);
                        DataSer.endTag(null, qName);
                    }

                    if (qName.equals("GRI")) {
                        giri.Add(curGiro);
                        curGiro = new ClsGiro();
                        DataSer.endTag(null, qName);
                    }
                    if (qName.equals("GR")) {
                        DataSer.endTag(null, qName);
                        isGiro = false;
                    }

                }

                // The PARAM end tag finishes the DATA document. The session code saved from
                // SESSIONCODE is appended to DATA and to WORK, then DATA is ended, flushed and
                // closed, and progress 20 is reported. DATA sections arriving after this have no
                // open document to go to.
                if (qName.equals("PARAM")) {
                    DataSer.startTag(null, "SESSIONCODE");
                    DataSer.text(Costanti.SessionCode);
                    DataSer.endTag(null, "SESSIONCODE");


                    WorkSer.startTag(null, "SESSIONCODE");
                    WorkSer.text(Costanti.SessionCode);
                    WorkSer.endTag(null, "SESSIONCODE");

                    DataSer.endTag(null, qName);
                    DataSer.endDocument();
                    DataSer.flush();
                    DataFos.close();
                    progressReporter.SetProgress(20, "Scrittura File Data Completato");
                }
                // Message fields: ID and IDLOC must parse as long, and the rest stay text. MS
                // stores the message and starts a new one. MSG ends and closes the messages
                // document and reports progress 30.
                if (isMsg) {
                    if (qName.equals("ID")) {
                        curMessaggio.idMessaggio = Long.parseLong(text);
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("DIR")) {
                        curMessaggio.direzione = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("DATA")) {
                        curMessaggio.dataOra = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("AMBITO")) {
                        curMessaggio.ambito = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("GEN")) {
                        curMessaggio.generale = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("TEXT")) {
                        curMessaggio.testo = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("IDLOC")) {
                        curMessaggio.idLocale = Long.parseLong(text);
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("LETTO")) {
                        curMessaggio.letto = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("MIT")) {
                        curMessaggio.mittente = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("TIPO")) {
                        curMessaggio.tipo = text;
                        MsgSer.startTag(null, qName);
                        MsgSer.text(text);
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("MS")) {
                        messaggi.add(curMessaggio);
                        curMessaggio = new ClsMessaggio();
                        MsgSer.endTag(null, qName);
                    }

                    if (qName.equals("MSG")) {
                        MsgSer.endTag(null, qName);
                        MsgSer.endDocument();
                        MsgSer.flush();
                        MsgFos.close();
                        progressReporter.SetProgress(30, "Scrittura File messaggi completata");
                        isMsg = false;
                    }
                }

                // GU block: fault records are written into WORK. ID, IDL and APPID must parse as
                // long; dates, states, description, name, type, reference, urgency and reporter
                // stay text.
                if (isGuasto) {

                    if (qName.equals("ID")) {
                        curGuasto.IdGuasto = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("IDL")) {
                        curGuasto.IdLocale = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("DATAC")) {
                        curGuasto.DataChiusura = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("DATAA")) {
                        curGuasto.DataApertura = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("STATOG")) {
                        curGuasto.StatoGuasto = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("STATON")) {
                        curGuasto.StatoMacchina = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("DESCR")) {
                        curGuasto.Descrizione = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("APPID")) {
                        curGuasto.IdApparecchio = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("NOME")) {
                        curGuasto.nomeApparecchio = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("APPTP")) {
                        curGuasto.TipoApparecchio = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("RIF")) {
                        curGuasto.RifTicket = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("LIVU")) {
                        curGuasto.LivelloUrgenza = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("PARGUASTO")) {
                        curGuasto.SegnalatoDa = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    // A fault is stored only when its IdGuasto is not 0, so an item with ID 0 is
                    // not added to guasti. Its GUI element is still closed in WORK.
                    if (qName.equals("GUI")) {
                        if (curGuasto != null)
                            if (curGuasto.IdGuasto != 0)
                                guasti.Add(curGuasto);

                        curGuasto = new ClsGuasto();
                        WorkSer.endTag(null, qName);
                    }

                    // The GU end tag clears the flag, closes GU in WORK, closes GuaFos and reports
                    // progress 40.
                    if (qName.equals("GU")) {
                        isGuasto = false;
                        WorkSer.endTag(null, qName);
                        GuaFos.close();
                        progressReporter.SetProgress(40, "Scrittura File Guasti completata");
                    }

                    qName.equals("GUASTI");
                }


                // SP block: movement records also go into WORK. ID, APPID, FROMID and TOID must
                // parse as long. APPTP goes through getInt, so an empty value becomes 0 before
                // TipoEnumFromInt.
                if (isSpostamento) {

                    if (qName.equals("ID")) {
                        curSpostamento.IdPianificazione = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("APPID")) {
                        curSpostamento.IdApparecchio = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("APPTP")) {
                        curSpostamento.TipoApparecchio = utility
                                .TipoEnumFromInt(getInt(text));
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("FROMID")) {
                        curSpostamento.IdProvenienza = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("FROMTP")) {
                        curSpostamento.TipoProvenienza = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("TOID")) {
                        curSpostamento.IdDestinazione = Long.parseLong(text);
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("TOTP")) {
                        curSpostamento.TipoDestinazione = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("DATAP")) {
                        curSpostamento.DataMovimento = text;
                        WorkSer.startTag(null, qName);
                        WorkSer.text(text);
                        WorkSer.endTag(null, qName);
                    }

                    // SPI stores the record with no ID check, unlike GUI.
                    if (qName.equals("SPI")) {
                        spostamenti.Add(curSpostamento);
                        curSpostamento = new ClsSpostamento();
                        WorkSer.endTag(null, qName);
                    }

                    if (qName.equals("SP")) {

                        WorkSer.endTag(null, qName);
                    }

                    // The MOVE end tag closes SpoFos, clears the flag and reports progress 70; no
                    // WORK element is written for MOVE itself.
                    if (qName.equals("MOVE")) {
                        SpoFos.close();
                        isSpostamento = false;
                        progressReporter.SetProgress(70, "Scrittura File Movimentazioni completato");

                    }
                }

                // Inside LOCALI the same tags mean different things by scope. With no device open
                // (isApp false) they are locale fields and locale sub-blocks. With a device open
                // they are device, counter, advance and charge fields. The L and LOCALI end
                // handling further down runs in both scopes.
                if (isLocale) {
                    if (isApp == false) {
                        // The ID is the locale's only when no advance or legge block is open, so
                        // IDs from those blocks cannot overwrite IdDb.
                        if (qName.equals("ID"))
                            if (!isAcconto)
                                if (!isLegge) {
                                    curLocaliList.IdDb = Long.parseLong(text);
                                    curLocale.IdDb = Long.parseLong(text);
                                    LlistSer.startTag(null, qName);
                                    LlistSer.text(text);
                                    LlistSer.endTag(null, qName);
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }

                        // NOME, IND, LOCALIITA and DATAINCPREC fill both the list item and the
                        // full record and are written to both files. Most other locale fields go
                        // only to the full file.
                        if (qName.equals("NOME")) {
                            curLocaliList.Nome = text;
                            curLocale.Nome = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("VESE")) {
                            curLocale.Vese = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("RAGSOC")) {
                            curLocale.Denominazione = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("IND")) {
                            curLocaliList.Indirizzo = text;
                            curLocale.Indirizzo = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("CAP")) {
                            curLocale.CAP = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // At locale level IDSOC is copied to the full file without being stored on
                        // curLocale.
                        if (qName.equals("IDSOC"))
                            if (!isApp) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                        if (qName.equals("LOCALIITA")) {
                            curLocaliList.Localita = text;
                            curLocale.Localita = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PROV")) {
                            curLocale.Provincia = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PI")) {
                            curLocale.PI = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // INDL and the BN and BL tags that follow are copied to the full file
                        // only; none is kept on curLocale.
                        if (qName.equals("INDL")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNPRO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNTPR")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNER")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNVL")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNMXV")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNMXI")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNMXS")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BNMXP")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BLON")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BLSOS")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BLSCO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BLSCA")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BLBON")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }
                        // LOCALITAL is written to both files but stored only on curLocale, not on
                        // the list item.
                        if (qName.equals("LOCALITAL")) {
                            curLocale.LocalitaFiscale = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("IBAN")) {
                            curLocale.IBAN = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("ZONA")) {
                            curLocale.Zona = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("BARCODE")) {
                            curLocale.BarCode = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("TEL")) {
                            curLocale.Telefono = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("CELL")) {
                            curLocale.SMSNumber = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("EMAIL")) {
                            curLocale.Email = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("CHIUSURA")) {
                            curLocale.Chiusura = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("DATAINCPREC")) {
                            curLocaliList.dataIncassoPrecedente = text;
                            curLocale.DataIncassoPrecedente = text;
                            LlistSer.startTag(null, qName);
                            LlistSer.text(text);
                            LlistSer.endTag(null, qName);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // INCTUTTO7 and, further on, PRELEVATUTTO are copied to the file without
                        // being stored.
                        if (qName.equals("INCTUTTO7")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // The percentage fields go through getDouble, so "12,5" becomes 12.5 and
                        // an empty value drops the element from the file.
                        if (qName.equals("PERNETTO")) {
                            curLocale.PercentualeSulNetto = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PRELEVATUTTO")) {
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PERCALTRI")) {
                            curLocale.PercentualeAltri = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PERCC6")) {
                            curLocale.PercentualeC6 = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PERCRETE")) {
                            curLocale.PercentualeRete = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("PERCHOPPER")) {
                            curLocale.PercentualeHopper = getDouble(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("IDPROFILO")) {
                            curLocale.IdProfilo = Long.parseLong(text);
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("NOTE")) {
                            curLocale.Note = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        // An empty latitude or longitude is replaced by "0" before it is stored
                        // and written, so neither file holds an empty coordinate element.
                        if (qName.equals("LAT")) {
                            if (text.equals(""))
                                text = "0";
                            curLocale.Latitudine = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (qName.equals("LONG")) {
                            if (text.equals(""))
                                text = "0";
                            curLocale.longitudine = text;
                            LocSer.startTag(null, qName);
                            LocSer.text(text);
                            LocSer.endTag(null, qName);
                        }

                        if (text.equals("151"))
                            System.out.println("Eccolo");

                        // The legge block mirrors its content generically: LDS closes the element
                        // and clears the flag, LS only closes its element, and any other tag
                        // becomes a leaf.
                        if (isLegge) {
                            if (qName.equals("LDS")) {
                                LocSer.endTag(null, qName);
                                isLegge = false;
                            } else if (qName.equals("LS")) {
                                LocSer.endTag(null, qName);
                            } else {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                        }
                        // SOSPI block: TP is kept as text and IMP goes through getDouble. IDPAR
                        // becomes Categoria through getInt, so empty means 0. MACRO is copied
                        // only. At SOSPI the record joins curLocale.Sospesi and the flag is
                        // cleared.
                        if (isSospeso) {
                            if (qName.equals("TP")) {
                                curSospeso.Tipo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IMP")) {
                                curSospeso.Importo = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("MACRO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IDPAR")) {
                                curSospeso.Categoria = getInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("SOSPI")) {
                                curLocale.Sospesi.Add(curSospeso);
                                LocSer.endTag(null, qName);
                                curSospeso = new ClsSospeso();
                                isSospeso = false;
                            }
                        }
                        // Locale-level advances: TP and IMP are stored, DATA and ID are copied
                        // only. ACCI appends an empty ISLOC element inside the item before closing
                        // it and adds the record to curLocale.Acconti. Advances inside a device
                        // get neither ISLOC nor storage.
                        if (isAcconto) {
                            if (qName.equals("TP")) {
                                curAcconto.Tipo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IMP")) {
                                curAcconto.Importo = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("DATA")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("ID")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("ACCI")) {
                                LocSer.startTag(null, "ISLOC");
                                LocSer.text("");
                                LocSer.endTag(null, "ISLOC");
                                curLocale.Acconti.Add(curAcconto);
                                LocSer.endTag(null, qName);
                                curAcconto = new ClsAcconto();
                            }

                            if (qName.equals("ACC")) {
                                isAcconto = false;
                                LocSer.endTag(null, qName);
                            }
                        }
                        // ONLOC block: TIPO and VALORE are copied until ONLOC clears the flag; no
                        // record is built.
                        if (isOnere) {
                            if (qName.equals("TIPO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("VALORE")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("ONLOC")) {
                                isOnere = false;
                                LocSer.endTag(null, qName);
                            }
                        }

                        // PIANBON block: IMP, FREQ and TOT are copied and PIANBON clears the flag;
                        // nothing is stored on curLocale.
                        if (isPianoBonifici) {
                            if (qName.equals("IMP")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("FREQ")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("PIANBON")) {
                                isPianoBonifici = false;
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("TOT")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                        }
                    } else {

                        // Device fields. COMMA, TP, PERCNETTO and RETETIPO are parsed with
                        // Integer.parseInt and converted by ClsApparecchio's methods, so an empty
                        // code throws and that field is skipped. PERRETE uses utility.getDouble,
                        // while the other decimals use this class's getDouble.
                        if (isApp) {
                            if (qName.equals("ID")) {
                                curApp.IdDb = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("IDINSO")) {
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("NOME")) {
                                curApp.Nome = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("CODE")) {
                                curApp.Codice = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("CAT")) {
                                curApp.Categoria = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDENT")) {
                                curApp.Identificativo = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("NO")) {
                                curApp.NullaOsta = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("COMMA")) {
                                curApp.Comma = curApp.CommaFromFile(Integer
                                        .parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }


                            // TP is the device type only when no counter or advance is open;
                            // inside those blocks the same tag belongs to them.
                            if (qName.equals("TP"))
                                if (!isCont)
                                    if (!isAcconto) {
                                        curApp.Tipo = curApp.TipoFromFile(Integer
                                                .parseInt(text));
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }

                            if (qName.equals("DTUINC")) {
                                curApp.DataUltimoIncasso = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("DTINST")) {
                                curApp.DataInstallazione = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("DTLETT")) {
                                curApp.DataLetturaConcessionario = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("TPINC")) {
                                curApp.TipoIncasso = Integer.parseInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDSOC")) {
                                curApp.IdSocieta = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDASS")) {
                                curApp.idAssociato = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("IDCON")) {
                                curApp.IdConcessionario = Long.parseLong(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("PERCNETTO")) {
                                curApp.PercLocaleSuNetto = curApp
                                        .PercNettoFromFile(Integer.parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("PERRETE")) {
                                curApp.PercRete = utility.getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("PREU")) {
                                curApp.PercTassePreu = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("AAMS")) {
                                curApp.PerTasseAAMS = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("PERDIV")) {
                                curApp.PercDivisione = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("RETEFISSO")) {
                                curApp.ReteImportoFisso = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("RETETIPO")) {
                                curApp.ReteTipo = curApp.ReteFromFile(Integer
                                        .parseInt(text));
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            if (qName.equals("HID")) {
                                curApp.HopperId = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("HSS")) {
                                curApp.HopperSaldoSoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("HSL")) {
                                curApp.HopperSaldoLoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("HRS")) {
                                curApp.HopperSaldoRefillSoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("HRL")) {
                                curApp.HopperSaldoRefillLoc = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            // CHKCH goes through getInt, so an empty value becomes 0 instead of
                            // failing.
                            if (qName.equals("CHKCH")) {
                                curApp.changeVerificato = getInt(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("CHKCHDT")) {
                                curApp.dataVerificato = text;
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }
                            if (qName.equals("BONUS")) {
                                curApp.Bonus = getDouble(text);
                                LocSer.startTag(null, qName);
                                LocSer.text(text);
                                LocSer.endTag(null, qName);
                            }

                            // Counter fields: TP is kept as text, and OLD, PZ and NEW go through
                            // getDouble. CNTI adds the counter to the current device's Contatori,
                            // and CNT clears the flag.
                            if (isCont)
                                if (!isAcconto) {
                                    if (qName.equals("TP")) {
                                        curCont.Tipo = text;
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }
                                    if (qName.equals("OLD")) {
                                        curCont.cnOld = getDouble(text);
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }

                                    if (qName.equals("PZ")) {
                                        curCont.Prezzo = getDouble(text);
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }

                                    if (qName.equals("NEW")) {
                                        curCont.cnNew = getDouble(text);
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }
                                    if (qName.equals("CNTI")) {
                                        curApp.Contatori.Add(curCont);
                                        LocSer.endTag(null, qName);
                                        curCont = new ClsContatore();
                                    }

                                    if (qName.equals("CNT")) {
                                        isCont = false;
                                        LocSer.endTag(null, qName);
                                    }
                                }


                            // Advances inside a device are copied to the file but not stored on
                            // any record; ACC clears the flag.
                            if (isAcconto)
                                if (!isCont) {
                                    if (qName.equals("TP")) {
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }
                                    if (qName.equals("IMP")) {
                                        LocSer.startTag(null, qName);
                                        LocSer.text(text);
                                        LocSer.endTag(null, qName);
                                    }


                                    if (qName.equals("ACCI")) {
                                        LocSer.endTag(null, qName);
                                    }

                                    if (qName.equals("ACC")) {
                                        LocSer.endTag(null, qName);
                                        isAcconto = false;
                                    }
                                }


                            // A stores the device in apparecchi and starts a new one. APP ends
                            // device scope and attaches that collection to curLocale by reference.
                            // The L end tag then replaces apparecchi so the next locale does not
                            // share it.
                            if (qName.equals("A")) {
                                apparecchi.Add(curApp);
                                LocSer.endTag(null, qName);
                                curApp = new ClsApparecchio();
                            }

                            if (qName.equals("APP")) {
                                isApp = false;
                                LocSer.endTag(null, qName);
                                curLocale.Apparecchi = apparecchi;
                            }

                            // ONSPE block inside a device: TIPO and VALORE are copied until ONSPE
                            // clears the flag.
                            if (isOnereSpesa) {
                                if (qName.equals("TIPO")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("VALORE")) {
                                    LocSer.startTag(null, qName);
                                    LocSer.text(text);
                                    LocSer.endTag(null, qName);
                                }
                                if (qName.equals("ONSPE")) {
                                    isOnereSpesa = false;
                                    LocSer.endTag(null, qName);
                                }
                            }

                        }
                    }

                    // Completes a locale. The list item gets its device count from
                    // curLocale.Apparecchi, a usage of 0 and the text "DA decidere". The list file
                    // gets NAPPARECCHI with that count, UTILIZZATO "0" and a TIPO element whose
                    // text is the literal "TIPO". Both records are stored, fresh ones started and
                    // apparecchi replaced. isMsg is also cleared here.
                    if (qName.equals("L")) {
                        curLocaliList.Apparecchi = curLocale.Apparecchi
                                .Count();
                        curLocaliList.Utilizzato = 0;
                        curLocaliList.TipoUtilizzo = "DA decidere";

                        LlistSer.startTag(null, "NAPPARECCHI");
                        LlistSer.text(String.valueOf(curLocale.Apparecchi
                                .Count()));
                        LlistSer.endTag(null, "NAPPARECCHI");

                        LlistSer.startTag(null, "UTILIZZATO");
                        LlistSer.text("0");
                        LlistSer.endTag(null, "UTILIZZATO");

                        LlistSer.startTag(null, "TIPO");
                        LlistSer.text("TIPO");
                        LlistSer.endTag(null, "TIPO");

                        LlistSer.endTag(null, "LL");
                        LocSer.endTag(null, qName);
                        localiList.Add(curLocaliList);
                        locali.Add(curLocale);
                        curLocale = new ClsLocale();
                        curLocaliList = new ClsLocaliListItem();
                        apparecchi = new ColApparecchi();
                        isMsg = false;
                    }

                    // Final step of the download. Both locale documents are ended and closed. WORK
                    // gets its LOCALI end tag, empty MV, AT, QR, LS and MA elements and its root
                    // end, and is closed. Progress 100 is reported. Since WORK is closed here,
                    // AUTH, ST, GU or SP content arriving later has no open document.
                    if (qName.equals("LOCALI")) {
                        LlistSer.endTag(null, qName);
                        LlistSer.endDocument();
                        LlistSer.flush();
                        LocListFos.close();

                        LocSer.endTag(null, qName);
                        LocSer.endDocument();
                        LocSer.flush();
                        LocFos.close();

                        WorkSer.endTag(null, qName);
                        WorkSer.startTag(null, "MV");
                        WorkSer.endTag(null, "MV");
                        WorkSer.startTag(null, "AT");
                        WorkSer.endTag(null, "AT");
                        WorkSer.startTag(null, "QR");
                        WorkSer.endTag(null, "QR");
                        WorkSer.startTag(null, "LS");
                        WorkSer.endTag(null, "LS");
                        WorkSer.startTag(null, "MA");
                        WorkSer.endTag(null, "MA");
                        WorkSer.endTag(null, "WORK");
                        WorkSer.endDocument();
                        WorkSer.flush();
                        WorkFos.close();

                        isLocale = false;
                        progressReporter.SetProgress(100, "Completato");
                    }
                }
            } else {
                // MAGAZZINO branch. Each field is written first and parsed second, the reverse of
                // the sections above, so a value that fails to parse still appears in the file
                // while curMovApp lacks it.
                if (qName.equals("ID")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.idDb = Long.parseLong(text);
                }

                if (qName.equals("NOME")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.Nome = text;
                }

                if (qName.equals("CODE")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.Codice = text;
                }

                if (qName.equals("CAT")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.Categoria = text;
                }

                if (qName.equals("IDENT")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.Identificativo = text;
                }

                if (qName.equals("NO")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.NullaOsta = text;
                }

                if (qName.equals("COMMA")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    // The code conversions reuse the methods of curApp, the current device object,
                    // to turn the moved device's numeric codes into values.
                    curMovApp.Comma = curApp.CommaFromFile(Integer
                            .parseInt(text));
                }

                // TP is the device type only outside a counter; inside one, the CntSpo branch
                // below takes it.
                if (qName.equals("TP")) {
                    if (!CntSpo) {
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                        curMovApp.Tipo = curApp
                                .TipoFromFile(Integer.parseInt(text));
                    }

                }

                if (qName.equals("TPINC")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.TipoIncasso = Integer.parseInt(text);
                }

                // Empty IDSOC, IDASS and IDCON become "0" in both the file and the record, so an
                // empty value cannot make Long.parseLong fail.
                if (qName.equals("IDSOC")) {
                    if (text.equals(""))
                        text = "0";
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.IdSocieta = Long.parseLong(text);
                }

                if (qName.equals("IDASS")) {
                    if (text.equals(""))
                        text = "0";
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.IdAssociato = Long.parseLong(text);
                }

                if (qName.equals("IDCON")) {
                    if (text.equals(""))
                        text = "0";
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.IdConcessionario = Long.parseLong(text);
                }

                if (qName.equals("PERCNETTO")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.PercLocaleSuNetto = curApp
                            .PercNettoFromFile(Integer.parseInt(text));
                }

                // Decimals in this branch go through utility.getDouble, not this class's
                // getDouble.
                if (qName.equals("PREU")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.PercTassePreu = utility.getDouble(text);
                }

                if (qName.equals("AAMS")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.AAMS = utility.getDouble(text);
                }

                if (qName.equals("PERDIV")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.PercDivisione = utility.getDouble(text);
                }

                if (qName.equals("PERRETE")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.PercRete = utility.getDouble(text);
                }

                if (qName.equals("RETEFISSO")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.ReteImportoFisso = utility.getDouble(text);
                }

                if (qName.equals("RETETIPO")) {
                    MagSer.startTag(null, qName);
                    MagSer.text(text);
                    MagSer.endTag(null, qName);
                    curMovApp.ReteTipo = curApp.ReteFromFile(Integer
                            .parseInt(text));
                }

                // Counters of a moved device: TP, OLD and PZ are kept. CNTI adds the counter to
                // curMovApp.Contatori and starts a new one, and CNT clears CntSpo.
                if (CntSpo) {
                    if (qName.equals("TP")) {
                        curCont.Tipo = text;
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }
                    if (qName.equals("OLD")) {
                        curCont.cnOld = utility.getDouble(text);
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }

                    if (qName.equals("PZ")) {
                        curCont.Prezzo = utility.getDouble(text);
                        MagSer.startTag(null, qName);
                        MagSer.text(text);
                        MagSer.endTag(null, qName);
                    }

                    if (qName.equals("CNTI")) {
                        MagSer.endTag(null, qName);
                        curMovApp.Contatori.Add(curCont);
                        curCont = new ClsContatore();
                    }

                    if (qName.equals("CNT")) {
                        MagSer.endTag(null, qName);
                        CntSpo = false;
                    }
                }

                // AMI stores the moved device in moveApparecchi and starts a new one.
                if (qName.equals("AMI")) {
                    moveApparecchi.Add(curMovApp);
                    curMovApp = new ClsMoveApparecchio();
                    MagSer.endTag(null, qName);
                }

                // The AM end tag clears AppSpo, so later tags reach the other sections again. It
                // then closes the AM element, the MAGAZZINO root and the document, and closes the
                // stream. This is the only place the MAGAZZINO document is finished.
                if (qName.equals("AM")) {
                    AppSpo = false;

                    MagSer.endTag(null, qName);
                    MagSer.endTag(null, "MAGAZZINO");
                    MagSer.endDocument();
                    MagSer.flush();
                    MagFos.close();

                }

            }

        } catch (IOException ex) {
            // Both catches log the failing tag and its text and return normally. A bad value skips
            // the rest of this end tag's handling but not the parse.
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            Log.e("ATTENZIONE", qName);
            Log.e("ATTENZIONE", text);
        } catch (Exception ex) {
            LoggerFactory.getLogger(Introduzione.class).error("errore", ex);
            Log.e("ATTENZIONE", qName);
            Log.e("ATTENZIONE", text);
        }
    }

    /**
     * Treats null and empty as 0 and otherwise uses Integer.parseInt: "12" gives 12, while " 12"
     * or "1,5" throw NumberFormatException to the caller.
     */
    private int getInt(String tmp) {
        int ret = 0;

        if (tmp == null || tmp.equals(""))
            ret = 0;
        else
            ret = Integer.parseInt(tmp);

        return ret;
    }

    /**
     * SAX may deliver one element's text in several chunks, for example around an entity
     * reference, so each chunk is appended to text rather than replacing it. endElement then reads
     * the whole value.
     */
    @Override
    public void characters(char ch[], int start, int length) {
        if (text != null) {
            String data = new String(ch, start, length);
            text = text + data;
        }
    }

    boolean ASOdividiFile(String FileFrom) {

        return true;
    }
}
