/*
 * Static helpers for file transfer, archives, dates and a report fragment. UploadFile posts a
 * local file as a multipart form over HTTP, downloadFile saves a URL's body to a path, zipFile
 * packs files into a flat archive, and unZip extracts one beneath a destination path. The upload
 * keeps its connection, streams, buffer and byte counters in static fields, so these values are
 * shared by all callers and stay set between calls. The transfer and archive methods report
 * checked I/O failures by returning false. The other helpers convert between the yyyyMMddHHmm form
 * and other date patterns, measure minute and day differences, and build a DTL block of D elements
 * from the global collections in Costanti.
 */
package com.veltetix.core.DownLoadManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.veltetix.model.Costanti;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class UtilityGateway
{
   /**
    * Shared by every call to UploadFile; it is reset at the start of each upload and disconnected
    * in that upload's finally block.
    */
   private static HttpURLConnection connection;
   private static DataOutputStream outputStream;
   private static DataInputStream inputStream;
   private static String lineEnd = "\r\n";
   private static String twoHyphens = "--";
   /**
    * Separator between multipart parts: the body opens with --*****, and --*****-- after the file
    * bytes ends it, matching the boundary declared in Content-Type.
    */
   private static String boundary =  "*****";
   private static int bytesRead, bytesAvailable, bufferSize;
   private static byte[] buffer;
   /**
    * Upper bound of one MiB (1,048,576 bytes) on each chunk read from the source file during
    * upload.
    */
   private static int maxBufferSize = 1*1024*1024;
   
   /**
    * Sends the file at sourceFileUri as the single part uploadedfile of a multipart POST to Url,
    * using the full source path as the filename. It returns true whenever the request completes
    * without an exception, whatever status code the server answers; the code and message are only
    * logged.
    */
   public static boolean UploadFile(String sourceFileUri, String Url)
   {		
	   FileInputStream fileInputStream = null;
	   outputStream = null;
	   connection = null;
	   try {
		fileInputStream = new FileInputStream(new File(sourceFileUri) );
		 URL url = new URL(Url);
		 connection = (HttpURLConnection) url.openConnection();
	         connection.setDoInput(true);
	         connection.setDoOutput(true);
	         connection.setUseCaches(false);
	         connection.setRequestMethod("POST");
	
	         connection.setRequestProperty("Connection", "Keep-Alive");
	         connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	
	         // Opening the output stream starts the request, so every request property has to be
	         // set before this line.
	         outputStream = new DataOutputStream( connection.getOutputStream() );
	         outputStream.writeBytes(twoHyphens + boundary + lineEnd);       
	         outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sourceFileUri + "\"" + lineEnd);
	
	         outputStream.writeBytes(lineEnd);
	
	         // Each chunk is sized by what the stream reports as available, capped at
	         // maxBufferSize: a 300 KB file is read in one 300 KB chunk, while a 3 MB file is read
	         // in 1 MB chunks.
	         bytesAvailable = fileInputStream.available();         
	         bufferSize = Math.min(bytesAvailable, maxBufferSize);
	         buffer = new byte[bufferSize];
	
	         // read file and write it into form...
	         bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	               
	         // The loop ends when a read returns 0 or -1; once available() reaches 0 the requested
	         // length is 0, and a zero-length read returns 0.
	         while (bytesRead > 0) {
	                  
	           outputStream.write(buffer, 0, bytesRead);         
	           bytesAvailable = fileInputStream.available();
	           bufferSize = Math.min(bytesAvailable, maxBufferSize);
	           bytesRead = fileInputStream.read(buffer, 0, bufferSize);         
	         }
	
	         // send multipart form data necesssary after file data...
	         outputStream.writeBytes(lineEnd);
	         // The boundary with two trailing hyphens marks the end of the multipart body.
	         outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	
	         // read the response, then close streams
	         int serverResponseCode = connection.getResponseCode();
	         String serverResponseMessage = connection.getResponseMessage();
	         
	         Log.e("RISPOSTA SERVER", "CODE: " + String.valueOf(serverResponseCode) + " MSG:  " + serverResponseMessage);
	                  
	         fileInputStream.close();
	         outputStream.flush();
	         outputStream.close();
	         return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// These repeat the closes done on success and are the only closes when an exception
			// skips them; closeQuietly ignores null and logs close errors.
			closeQuietly(fileInputStream);
			closeQuietly(outputStream);
			// The connection is released in every case; it is still null if the failure came
			// before openConnection.
			if (connection != null) connection.disconnect();
		}
   }
	
	/*
	INPUT:
		files : list of fullpathfilename
		zipFile : fullpathzipfilename
	OUTPUT:
		true: success
		false: exception  
	*/  
	public static boolean zipFile(String[] files, String zipFile) 
	{		    
		// Becomes true only after every file has been written and the archive has been closed; any
		// exception leaves it false.
		boolean result = false;
		
	    BufferedInputStream origin = null;
	    ZipOutputStream out = null;
	    try {
		    // An existing file at zipFile is overwritten.
		    FileOutputStream dest = new FileOutputStream(zipFile);
		    out = new ZipOutputStream(new BufferedOutputStream(dest));	
	        byte data[] = new byte[BUFFER_SIZE];	
	        
	        for(int i = 0; i < files.length; i++) {
	    		
	           FileInputStream fi = new FileInputStream(files[i]);
	           origin = new BufferedInputStream(fi, BUFFER_SIZE);
	            
	           // Entries are named by the text after the last slash, so dir/sub/b.txt is stored as
	           // b.txt and a name with no slash is kept whole. Two inputs with the same last
	           // segment make putNextEntry throw a ZipException for the duplicate entry.
	           ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
	           out.putNextEntry(entry);
	           int count;	
			   // Copies in 2048-byte chunks until read returns -1 at end of file.
			   while((count = origin.read(data, 0, BUFFER_SIZE)) != -1) { out.write(data, 0, count);	}
	           
			   origin.close();
	        }
	
		    // Closing the ZipOutputStream writes the archive's central directory, and the archive
		    // is incomplete until then.
		    out.close();
		    result = true;
	    } catch (Exception e) {e.printStackTrace();	}
	    finally { closeQuietly(origin); closeQuietly(out); }
	   
	    return result; 	
	} 
	
	/**
	 * Saves the response body of fileURL to the path fileName, overwriting any existing file. It
	 * returns true once the whole stream has been copied; any exception is printed and yields
	 * false.
	 */
	public static boolean downloadFile(String fileURL, String fileName) {
		
		boolean result = false;
	    
	    int count; 
	    InputStream input = null;
	    OutputStream output = null;

	    try { 
	        URL url = new URL(fileURL); 
	        URLConnection conexion = url.openConnection(); 
	        conexion.connect(); 
	        
	        input = new BufferedInputStream(conexion.getInputStream()); 
	        output = new FileOutputStream(fileName); 

	        byte data[] = new byte[BUFFER_SIZE]; 
	        // read returns -1 only at end of stream, so the test > -1 keeps copying through any
	        // reads that return 0 bytes.
	        while ((count = input.read(data)) > -1) { 
	            output.write(data, 0, count); 
	        } 

	        input.close(); 
	        output.close(); 
	        result = true;
	    } catch (Exception e) { e.printStackTrace(); }	    
	    finally { closeQuietly(input); closeQuietly(output); }
	  
	    return result;
	}
	
	/**
	 * Chunk size in bytes for the zip and download copies.
	 */
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Closes c unless it is null and prints an IOException instead of throwing it, so finally
	 * blocks can close streams that were never opened or are already closed.
	 */
	private static void closeQuietly(Closeable c)
	{
	    if (c == null) return;
	    try { c.close(); } catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Copies in to out in 1024-byte chunks until read returns -1, then closes both streams, so
	 * callers hand over both streams and must not use them afterwards.
	 */
	public static final void copyInputStream(InputStream in, OutputStream out)
	    throws IOException
	{
	    byte[] buffer = new byte[1024];
	    int len;

	    while ((len = in.read(buffer)) >= 0) {
	    	out.write(buffer, 0, len);
	    }
	    in.close();
	    out.close();
	}	
	/**
	 * Extracts a zip file to a the specified destination directory.
	 *
	 * @param inPath String
	 *         zip filename
	 * @param outPath
	 *         the destination directory
	 * @return boolean
	 *         true if sucessfull, false if exception
	 */
	public static boolean unZip(String inPath, String outPath)
	{
	    // A null filter makes the three-argument overload extract every entry.
	    return unZip(inPath, outPath, null);
	}	
	/**
	 * Extracts a zip file to a the specified destination directory.
	 *
	 * @param inPath String
	 *         zip filename
	 * @param outPath
	 *         the destination directory
	 * @param filter String
	 */
	public static boolean unZip(String inPath, String outPath, String filter)
	{
	    // Starts true and is cleared only by an IOException, which also stops extraction; entries
	    // written before the failure stay on disk.
	    boolean ret = true;
	    ZipFile zipFile = null;
	    try{
	        zipFile = new ZipFile(inPath);
	
	        boolean copy;
	        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
	            ZipEntry zipEntry = e.nextElement();
	      
	            // Each entry is resolved and checked before anything is written for it, so an
	            // entry whose path leads outside outPath aborts the whole extraction with an
	            // IOException.
	            File target = extractTarget(outPath, zipEntry.getName());
	            // Directory entries are created whatever the filter; createDir makes one level
	            // only, and its result is ignored.
	            if (zipEntry.isDirectory()) {
	                System.out.println("Utility.unZip: extracting directory: " + outPath + zipEntry.getName());
	                createDir(target.getPath());
	                continue;
	            }
	
	            copy = false;
	            // The filter is a plain substring test on the whole entry name, path included: the
	            // filter .txt matches docs/a.txt and also a.txt.bak.
	            if (filter == null) {
	                copy = true;
	            } else if (zipEntry.getName().indexOf(filter) >= 0){
	                copy = true;                
	            }
	            
	            if (copy) {
	                System.out.println("Utility.unZip: extracting file: " + outPath + zipEntry.getName());
	                // FileOutputStream needs the parent directory to exist already, normally from
	                // an earlier directory entry; otherwise its FileNotFoundException ends the
	                // extraction with false. copyInputStream closes both streams.
	                copyInputStream(zipFile.getInputStream(zipEntry),
	                        new BufferedOutputStream(new FileOutputStream(target)));
	            }
	        }
	
	        zipFile.close();
	    } catch (IOException ioe){
	        System.out.println("Utility.unZip.Exception: " + ioe.getMessage());
	        ret = false;
	    } finally {
	        closeQuietly(zipFile);
	    }
	
	    return ret;
	}
	
	/**
	 * Resolves entryName against outPath by plain concatenation and throws IOException when the
	 * canonical result falls outside the destination. The base is the parent of outPath plus x:
	 * for /d/out/ the base is /d/out, and for /d/out it is /d. With /d/out/, the entry ../a.txt
	 * resolves to /d/a.txt, which lacks the prefix /d/out/ and is rejected.
	 */
	private static File extractTarget(String outPath, String entryName) throws IOException
	{
	    File base = new File(outPath + "x").getParentFile();
	    // A relative outPath with no parent falls back to the working directory.
	    String basePath = (base != null ? base : new File(".")).getCanonicalPath();
	    File target = new File(outPath + entryName);
	    String targetPath = target.getCanonicalPath();
	    // The trailing separator stops a sibling such as /d/output from passing the prefix test
	    // for /d/out.
	    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
	        throw new IOException("Entry outside destination directory: " + entryName);
	    }
	    return target;
	}

	/**
	 * Creates only the last directory of sPathName; returns false if it already exists or its
	 * parent is missing.
	 */
	public static boolean createDir(String sPathName)
	{
	    boolean bCreated;
		File oDir = new File(sPathName);
	    bCreated = oDir.mkdir();
	
	    return bCreated;
}    
    /**
     * Truncates both times to whole minutes since the epoch before subtracting, so the result is
     * positive when dataNTP is later. For example, 10:05:59 against 10:03:00 gives 2. Either date
     * being null gives 0.
     */
    public static int GetDifferentMinutes(Date dataNTP, Date dataLocale)
    {
    	long a;
    	long b;
    	
    	if (dataNTP != null && dataLocale != null)
    	{
	    	a = dataNTP.getTime()/(60*1000);
	    	b = dataLocale.getTime() /(60*1000);
		    return (int) (a - b);
	    }
	    else
	    {
	    	return 0;
	    }
    }
    
    /**
     * True when the two times differ by at most 20 whole minutes either way, bounds included; a
     * null date counts as a difference of 0 and so passes.
     */
    public boolean CheckTimes(Date dataNTP, Date dataLocale)
    {
    	if (GetDifferentMinutes(dataNTP, dataLocale) >= -20 && GetDifferentMinutes(dataNTP, dataLocale) <=20 )
    		return true;
    	else
    		return false;
    }
	
	/**
	 * Reformats a yyyyMMddHHmm string into the given pattern and returns an empty string when the
	 * input does not parse.
	 */
	public static String FormattaDataDaFile(String NomeFileData, String format)
	{
	    SimpleDateFormat InputSdf = new SimpleDateFormat("yyyyMMddHHmm");
	    SimpleDateFormat OutputSdf = new SimpleDateFormat(format);
		Date date = new Date();  
		try {	date = InputSdf.parse(NomeFileData);			
		} catch (ParseException e) {return ""; }
		return OutputSdf.format(date);			
	}
	
	/**
	 * Parses Data with format and writes it as yyyyMMddHHmm. A parse failure is only printed, and
	 * the current time is formatted instead, because date starts as new Date().
	 */
	public static String FormattaDataForFile(String Data, String format)
	{
	    SimpleDateFormat InputSdf = new SimpleDateFormat(format);
	    SimpleDateFormat OutputSdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();  
		try {	date = InputSdf.parse(Data);			
		} catch (ParseException e) {e.printStackTrace(); }
		return OutputSdf.format(date);			
	}	
	
	/**
	 * Same as FormattaDataDaFile, except that it gives - both on a parse failure and when the
	 * output pattern formats to an empty string.
	 */
	public static String FormattaDataOrEmpty(String NomeFileData, String format)
	{
	    SimpleDateFormat InputSdf = new SimpleDateFormat("yyyyMMddHHmm");
	    SimpleDateFormat OutputSdf = new SimpleDateFormat(format);
		Date date = new Date();  
		try {	date = InputSdf.parse(NomeFileData);			
		} catch (ParseException e) {return "-"; }
		String s = OutputSdf.format(date);
		if (s.isEmpty())
		{
			return "-";
		}
		
		return s;			
	}	
	
	/**
	 * Returns null when Data does not match format.
	 */
	public static Date StringToDate(String Data, String format)
	{
	    SimpleDateFormat InputSdf = new SimpleDateFormat(format);
		Date date = new Date();  
		try {	date = InputSdf.parse(Data);			
		} catch (ParseException e) {return null; }
		return date;			
	}	
	
	/**
	 * Parses the yyyyMMddHHmm form and returns null on failure.
	 */
	public static Date StringToDate(String Data)
	{
	    SimpleDateFormat InputSdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();  
		try {	date = InputSdf.parse(Data);			
		} catch (ParseException e) {return null; }
		return date;			
	}	
	
	/**
	 * Builds one D element with children C, T and N, each on its own tab-indented CRLF line. Value
	 * goes through String.valueOf, so a count of 3 is written as 3.0.
	 */
	public static String GetItemDtl(String Codice, String Testo, double Value)
	{
		String Ret = "<D>\r\n"; 
			   Ret += XMLTag("C",Codice,true);
			   Ret += XMLTag("T",Testo,true);
			   Ret += XMLTag("N",String.valueOf(Value),false);
		
		Ret+= "</D>\r\n"; 
		
		return Ret;
		
	}
	/**
	 * Returns a DTL block with one D per entry of LocaliLavorati.Totali, then the sizes of
	 * LocaliLavorati, guasti, spostamenti and attivita, then the app version. Totali is rebuilt
	 * through BuildTotali(true) before being read with indices 1 to count().
	 */
	public static String WSCreateDettaglio(Context context)
	{
		StringBuilder dettaglio = new StringBuilder(); 
		
		Costanti.LocaliLavorati.BuildTotali(true);
		for (int c =1; c<=Costanti.LocaliLavorati.Totali.count();c++)
		{
			dettaglio.append(GetItemDtl(Costanti.LocaliLavorati.Totali.Item(c).Etichetta,"",Costanti.LocaliLavorati.Totali.Item(c).Importo));
		}
		dettaglio.append(GetItemDtl("Locali Lavorati","locali con incasso",Costanti.LocaliLavorati.Count()));
		dettaglio.append(GetItemDtl("Guasti Lavorati","guasti lavorati sul device",Costanti.guasti.mCol.size()));
		dettaglio.append(GetItemDtl("Spostamenti lavorati","spostamenti effettuati",Costanti.spostamenti.mCol.size()));
		dettaglio.append(GetItemDtl("Attivita Lavorate","Attivita effettuate",Costanti.attivita.mCol.size()));
		
		String app = "";
		try {
			// If the package is not found, the version stays an empty string and the Device line
			// is still written.
			app = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		dettaglio.append(GetItemDtl("Device",  "Money Dro (A): " + app ,0));
		
    	return "<DTL>" + dettaglio.toString() + "</DTL>";
	}	
	/**
	 * Both branches build the same text: a tab, then inText as an element wrapping value inserted
	 * as given, then CRLF.
	 */
	private static String XMLTag(String inText, String value, boolean CDATA)
    {
        String returnValue = "";

        
        if (CDATA)
        {
        	returnValue = "\t<" + inText + ">" + value + "</" + inText + ">\r\n";
        }
        else
        {
            returnValue = "\t<" + inText + ">" + value + "</" + inText + ">\r\n";            
        }

       
        return returnValue;
    }	
	/**
	 * Counts calendar days from DtDap to DtAl, ignoring the time of day; a null on either side
	 * gives 0.
	 */
	public static long GetDayDiff(Date DtDap,Date DtAl)
	{
	
		if (DtDap!=null && DtAl!=null)
		{
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			
			c1.setTime(DtDap);
			c2.setTime(DtAl);			
			// Setting the start to 12:00 and the end to 14:00 leaves two spare hours, so a day
			// shortened by a one-hour clock change still divides to a whole day: 23 h plus 2 h is
			// 25 h, which gives 1.
			c1.set(Calendar.HOUR_OF_DAY,12);
			c1.set(Calendar.MINUTE,0);
			c1.set(Calendar.SECOND,0);
			c1.set(Calendar.MILLISECOND,0);
			c2.set(Calendar.HOUR_OF_DAY,14);
			c2.set(Calendar.MINUTE,0);
			c2.set(Calendar.SECOND,0);
			c2.set(Calendar.MILLISECOND,0);
			
			
			long mils = c2.getTimeInMillis() - c1.getTimeInMillis();
			long day = 24 * 60 * 60 * 1000;
			   // Negative spans round down rather than toward zero. With DtAl one day before
			   // DtDap, mils is -22 h, and (-22 h - 24 h + 1 ms) / 24 h gives -1; on the same day
			   // the 2 h difference gives 0.
			   return   mils >= 0 ? mils / day : (mils - day + 1) / day;
			
		}
		return 0;
		
	}	

}
