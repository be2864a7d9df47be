package com.veltetix.data.data;

import android.util.Xml;

import com.veltetix.core.services.GpsTracker;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * Constructing an instance has side effects: it reads the location and appends itself to the
 * user's log file.
 */
public class ClsLogItem
{
	private String dataOra      	= "";
	private String riferimento  	= "";
	private String azione       	= "";
	private String tipo         	= "";
	private long   progressivo;
	private String valoreAttuale    = "";
	private String valorePrecedente = "";
	private String longitudine;
	private String latitudine;
	private String logPath			= "";

	/**
	 * Progressivo is 0 and both values are empty.
	 */
	public ClsLogItem(String riferimento, String azione, String tipo)
	{

		init(riferimento, azione, tipo, 0, "", "");
	}

	public ClsLogItem(String riferimento, String azione, String tipo, long progressivo, String valoreAttuale, String valorePrecedente)
	{
		init(riferimento, azione, tipo, progressivo, valoreAttuale, valorePrecedente);
	}

	private void init(String riferimento, String azione, String tipo, long progressivo, String valoreAttuale, String valorePrecedente)
	{
		// Assegno e genero la data dell'operazione
		String dateFormat = "yyyyMMddHHmm";
		// Minute precision (12 digits), so items logged in the same minute share dataOra.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date logDate = new Date();
		this.dataOra = sdf.format(logDate);

		this.riferimento      = riferimento;
		this.azione           = azione;
		this.tipo             = tipo;
		this.progressivo      = progressivo;
		this.valoreAttuale    = valoreAttuale;
		this.valorePrecedente = valorePrecedente;

		// Genero oggetto per la localizzazione
		GpsTracker gps = new GpsTracker(Costanti.applicationContext);

		// Se posso recuperare la posizione del dispositivo proseguo.
		if(gps.canGetLocation()){
			// Ottengo le coordinate logitudine e latitudine.
			this.latitudine  = getLat(gps);
			this.longitudine = getLong(gps);
		}else{
			// Setto latitudine e longitidine a 0.
			this.latitudine  = "0";
			this.longitudine = "0";
		}

		// Scrive i dati nel file di log
		writeLog();
	}

	private void writeLog() {

		// Creo il file di log se non esiste

		if(!createFileIfNotExist()){

			logPath  = Costanti.PrintFolder + "TR_" + Costanti.curUtente.id + ".xml";
		}

		// Scrive tutti i dati relativi all'operazione eseguita nel
		// file di log personalizzato dell'utenza utilizzata in XML.
		SaveFiles.saveLog(this, logPath);
	}

	/**
	 * Returns true only when a new file was created. It returns false both when the file already
	 * exists and when creation fails; IO errors are printed, not thrown.
	 */
	private boolean createFileIfNotExist() {
		// The path is per user: PrintFolder + "TR_" + user id + ".xml". This requires
		// Costanti.curUtente to be set.
		logPath = Costanti.PrintFolder + "TR_" + Costanti.curUtente.id + ".xml";
		File logFile  = new File(logPath);

		// Se il file di log non esiste ne creo uno nuovo.
		if(!logFile.exists()){
			try {
				// Crea il file
				logFile.createNewFile();
				FileOutputStream fOut = new FileOutputStream(logFile);

				// Creo l'elemento root del file
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fOut, "UTF-8");
				serializer.startDocument(null, Boolean.valueOf(true));
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true); 
				// A new file holds only an empty LOGS root element.
				serializer.startTag(null, "LOGS");
				serializer.endTag(null, "LOGS");

				// Chiudo il documento
				serializer.endDocument();
				serializer.flush();
				fOut.close();
				return true;
			} catch (IOException e) {
				// impossibile creare il file
				System.out.println("ERRORE GENERAZIONE FILE LOG");
			}
		}
		return false;
	}

	/* Il Checksum è un parametro che serve a verificare che
	 * il tracciamento non venga manomesso.
	 * Per eseguire questo controllo associo ad ogni tracciamento
	 * un codice univoco, ottenuto tramite l'insieme di tutti i
	 * dati relativi al singolo tracciamento.
	 */
	public String checkSum(){
		// Plain concatenation, with no hashing and no separator between dataOra and riferimento.
		// For example, riferimento "A1", tipo "T", azione "X" and values "5","4" give dataOra +
		// "A1_T_X_5_4". Changing the order or separators changes every checksum.
		return getDataOra() + getRiferimento() + "_" + getTipo() + "_" + getAzione() + "_" + getValoreAttuale() + "_" +getValorePrecedente();
	}

	/**
	 * A missing coordinate is read, and then stored, as "".
	 */
	public String getLatitudine() {
		if(latitudine == null){
			latitudine = "";
		}
		return latitudine;
	}

	public String getLongitudine() {
		if(longitudine == null){
			longitudine = "";
		}
		return longitudine;
	}

	public String getTipo() {
		if (tipo != null){
			return tipo;
		}
		return "";
	}
	
	public long getProgressivo(){
		return progressivo;
	}

	public String getValorePrecedente() {
		if (valorePrecedente != null){
			return valorePrecedente;
		}
		return "";
	}

	public String getValoreAttuale() {
		if (valoreAttuale != null){
			return valoreAttuale;
		}
		return "";
	}

	public String getAzione() {
		if (azione != null){
			return azione;
		}
		return "";
	}

	public String getDataOra() {
		if(dataOra != null){
			return dataOra;
		}
		return "";
	}

	public String getRiferimento() {
		if(riferimento != null){
			return riferimento;
		}
		return "";
	}

	
	private String getLat(GpsTracker tracker)
	{
		String latitudine = String.valueOf(tracker.getLatitude());
		
		if(latitudine == null){latitudine = new String();}
		if(latitudine.equals("")){latitudine = "0";}
		
		return latitudine;
	}
	
	private String getLong(GpsTracker tracker)
	{
		String longitudine = String.valueOf(tracker.getLongitude());
		
		if(longitudine == null){longitudine = new String();}
		if(longitudine.equals("")){longitudine = "0";}
		
		return longitudine;
	}
}
