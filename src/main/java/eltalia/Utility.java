/*
 * Static helpers for a packaging and deployment workflow: they parse and build archive names of
 * the form name_Vversion.zip, format file dates and sizes, fetch a URL into a file or a string,
 * copy streams and files, pack a directory's top-level files into a zip (optionally passing .xml
 * files through a Crypter first), unpack zips by two separate routes, and write small XML and
 * shell files. Most methods catch their own exceptions, print a message to standard output and
 * report failure by returning false or null instead of throwing. The stream helpers close the
 * streams they are given, and closeQuietly does the final close in the finally blocks. Both
 * unpacking routes check each entry with isInsideDir before writing it.
 */
package eltalia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Utility
{
  /**
   * Transform a byte to its hexadecimal string.
   */
  public static String byteToHex(byte b)
  {
    // Returns hex String representation of byte b
    String result = "00" + Integer.toHexString(b);
    // Integer.toHexString sign-extends a negative byte, so the value is left-padded and only the
    // last two characters are kept: -1 gives "00ffffffff" and then "ff", while 10 gives "00a" and
    // then "0a".
    result = result.substring(result.length() - 2, result.length());
    return result;
  }
  /**
   * Dump a byte array as a Java code.
   */
  public static void dumpByteArray(String name, byte[] data)
  {
    // Prints a Java array declaration to standard output with sixteen values per line; each value
    // is written as a (byte)(0x..) cast so that values above 0x7f still compile as bytes.
    System.out.println("private byte[] " + name + " = {");
    boolean firsttime = true;
    int length = 0;
    for (byte b: data) {
      // The comma goes before every value except the first, so no trailing comma precedes the
      // closing brace.
      if(!firsttime) {
        System.out.print(",");
      }
      else {
        firsttime=false;
      }
      System.out.print("(byte)(0x"+byteToHex(b)+")");
      length++;
      // length counts the values on the current line and resets after the sixteenth.
      if(length>=16) {
        System.out.println("");
        length = 0;
      }
    }
    System.out.println("");
    System.out.println("};");
  }

  /**
   * Returns the text before the first underscore, so "Foo_V1.2.zip" gives "Foo"; returns null when
   * the name has no underscore.
   */
  public static String getProductName(String filename)
  {
    int pos = filename.indexOf('_');
    String result = "";
    if(pos>=0) {
      result = filename.substring(0, pos);
    }
    else {
      result = null;
    }
    return result;
  }

  /**
   * Returns the text after the first "_V" with every match of the regular expression ".zip"
   * removed: "Foo_V1.2.zip" gives "1.2.zip" after the cut and "1.2" after the replace; returns
   * null when "_V" is absent.
   */
  public static String getProductVersion(String filename)
  {
    int pos = filename.indexOf("_V");
    String result;
    if(pos>=0) {
      result = filename.substring(pos+2);
      result = result.replaceAll(".zip", "");
    }
    else {
      result = null;
    }
    return result;
  }

  /**
   * Builds the name the two parsers above take apart: ("Foo", "1.2") gives "Foo_V1.2.zip".
   */
  public static String getProduct(String name, String version)
  {
    return name + "_V" + version +".zip";
  }

  /**
   * Formats the file's last-modified time in the default time zone as yyyy-MM-dd HH:mm:ss;
   * Calendar numbers months from 0, hence the +1 on MONTH.
   */
  public static String getFileDateTime(File file)
  {
    DecimalFormat nf = new DecimalFormat("00");
    DecimalFormat yf = new DecimalFormat("0000");

    Calendar dt = Calendar.getInstance();
    dt.setTimeInMillis(file.lastModified());


    return yf.format(dt.get(Calendar.YEAR)) + "-" + nf.format(dt.get(Calendar.MONTH)+1) + "-" +
           nf.format(dt.get(Calendar.DAY_OF_MONTH)) + " " + nf.format(dt.get(Calendar.HOUR_OF_DAY)) + ":" +
           nf.format(dt.get(Calendar.MINUTE)) + ":" + nf.format(dt.get(Calendar.SECOND));
  }

  public static String getFileSize(File file)
  {
    long length = file.length();
    // Concatenating with empty strings turns the long byte count into its decimal text.
    return "" + length + "";
  }

  /**
   * Streams the URL body into filename in 2048-byte chunks and returns true only after the whole
   * body has been written; any exception, including a malformed URL or an unwritable file, is
   * printed and gives false.
   */
  public static boolean downloadFile(String url, String filename)
  {
    System.out.println("Utility.downloadFile(" + url + ", " + filename + ")");
    boolean result = false;
    try {
      URL u = new URL(url);
      URLConnection urlConn = u.openConnection();
      if (urlConn!=null) {
        urlConn.connect();
        //get inputStream and outputStream
        InputStream in = urlConn.getInputStream();
        FileOutputStream fos = null;
        try {
        fos = new FileOutputStream(filename);
        //variables
        byte[] buffer =  new byte[2048];
        int length;
        //read from source and write into local file
        while(true) {
          // read returns -1 at end of stream; both streams are closed here and again in the
          // finally block, which also covers the exception path.
          if ((length = in.read(buffer)) > -1) {
            fos.write(buffer, 0, length);
          }
          else {
            in.close();
            fos.close();
            break;
          }
        }
        }
        finally {
          closeQuietly(in);
          closeQuietly(fos);
        }
        result = true;

      }
      else {
        System.out.println("Utility.downloadFile: Connection error !");
      }
    }
    catch(Exception e) {
      System.out.println("Utility.downloadFile.Exception: " + e.getMessage());
    }
    return result;
  }

  /**
   * Uses the same read loop as downloadFile but collects the bytes in memory; they are decoded
   * with the platform default charset, and null is returned on any failure.
   */
  public static String downloadString(String url)
  {
    String result=null;
    try {
      URL u = new URL(url);
      URLConnection urlConn = u.openConnection();
      if (urlConn!=null) {
        urlConn.connect();
        //get inputStream and outputStream
        InputStream in = urlConn.getInputStream();
        try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //variables
        byte[] buffer =  new byte[2048];
        int length;
        //read from source and write into memory buffer
        while(true) {
          if ((length = in.read(buffer)) > -1) {
            bos.write(buffer, 0, length);
          }
          else {
            in.close();
            bos.close();
            result = bos.toString();
            break;
          }
        }

        }
        finally {
          closeQuietly(in);
        }
      }
      else {
        System.out.println("Utility.downloadString: Connection error !");
      }
    }
    catch (Exception e) {
      System.out.println("Utility.downloadString.Exception: " + e.getMessage());
    }
    return result;
  }

  /**
   * Copies the whole of is into out and closes both streams in every case, so the caller must not
   * use either one afterwards; returns false when reading or writing fails.
   */
  public static boolean uploadFile(OutputStream out, FileInputStream is)
  {
    byte[] buf = new byte[2048];
    int count;
    boolean result=false;

    try {
      BufferedInputStream in = new BufferedInputStream(is, buf.length);

      while ((count = in.read(buf, 0, buf.length)) != -1) {
        out.write(buf, 0, count);
      }
      out.close();
      in.close();
      result=true;
    }
    catch (Exception e) {
      System.out.println("Utility.uploadFile.Exception: " + e.getMessage());
    }
    finally {
      closeQuietly(out);
      closeQuietly(is);
    }
    return result;
  }

  public static boolean createDir(String path)
  {
    // mkdir creates only the last path element and returns false if it already exists or its
    // parent is missing.
    return new File(path).mkdir();
  }

  public static boolean killFile(String filename)
  {
    boolean result = false;
    File f = new File(filename);
    // delete returns false when the file is absent or is a non-empty directory.
    result = f.delete();
    return result;
  }

  /**
   * Copies a file through 2048-byte buffered streams; any exception is swallowed without a
   * message, so only the false return signals it.
   */
  public static boolean copyFile(String srcfilepath, String destfilepath)
  {
    byte[] buf = new byte[2048];
    int count;
    boolean result=false;

    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      fis = new FileInputStream(srcfilepath);
      BufferedInputStream in = new BufferedInputStream(fis, buf.length);
      fos = new FileOutputStream(destfilepath);
      BufferedOutputStream out = new BufferedOutputStream(fos, buf.length);

      while ((count = in.read(buf, 0, buf.length)) != -1) {
        out.write(buf, 0, count);
      }
      // The buffered stream is closed before fos so that its pending bytes are flushed into the
      // file first.
      out.close();
      fos.close();
      in.close();
      fis.close();
      result=true;
    }
    catch (Exception e) {

    }
    finally {
      closeQuietly(fis);
      closeQuietly(fos);
    }
    return result;
  }

  /**
   * Copies until end of stream, then closes in and, through the nested finally, closes out even if
   * closing in throws; read and write errors still propagate to the caller.
   */
  public static final void copyInputStream(InputStream in, OutputStream out)
  throws IOException
  {
    byte[] buffer = new byte[1024];
    int len;

    try {
      while((len = in.read(buffer)) >= 0) {
        out.write(buffer, 0, len);
      }
    }
    finally {
      try {
        in.close();
      }
      finally {
        out.close();
      }
    }
  }

  public static boolean unZip(String zipfile, String destdir)
  {
    // Extracts every file entry, with no name filter.
    return unZip(zipfile, destdir, null);
  }

  /**
   * Returns the names of the non-directory entries, or null if the archive cannot be opened or
   * read.
   */
  public static String[] getZipEntries(String zipfile)
  {
    String[] arr = null;
    List<String> lst = new ArrayList<String>();

    ZipFile zFile = null;
    try {
      zFile = new ZipFile(zipfile);
      Enumeration e = zFile.entries();
      while(e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        if (entry.isDirectory()) {
          // directories are not listed
        }
        else {
          lst.add(entry.getName());
        }
      }
      zFile.close();
      arr = lst.toArray(new String[lst.size()]);
    }
    catch (java.io.IOException e) {
      System.out.println("Utility.getZipEntries.Exception: " + e.getMessage());
    }
    finally {
      closeQuietly(zFile);
    }
    return arr;
  }

  /**
   * Extracts entries through ZipFile. The result starts as true and becomes false only when
   * opening or iterating the archive fails, so an entry that cannot be written is logged and
   * skipped without changing the result.
   */
  public static boolean unZip(String zipfile, String destdir, String fileprefix)
  {
    boolean result=false;

    ZipFile zFile = null;
    try {
      result=true;
      System.out.println("Utility.unZip: " + zipfile + " -> " + destdir);
      zFile = new ZipFile(zipfile);
      Enumeration e = zFile.entries();
      while(e.hasMoreElements()){
        ZipEntry entry = (ZipEntry) e.nextElement();
        System.out.println("Utility.unZip: entry=" + entry.getName());
        System.out.println("Utility.unZip: dir " + (entry.isDirectory()?"si":"no"));
        // An entry whose canonical target is not under destdir, such as "../x", is reported and
        // skipped before anything is written.
        if (!isInsideDir(new File(destdir + "/"), new File(destdir + "/" + entry.getName()))) {
          System.out.println("Utility.unZip: skipping entry outside " + destdir + ": " +
                             entry.getName());
        }
        else if (entry.isDirectory()) {
          System.out.println("Utility.unZip: extracting directory: " + destdir + "/" +
                             entry.getName());
          // createDir makes one level only, so a nested directory is created only when its parent
          // already exists.
          createDir(destdir + "/" + entry.getName());
        }
        else {
          // fileprefix is matched anywhere in the entry name, not only at its start: the prefix
          // "lib" accepts "a/mylib.jar".
          boolean acceptfile = false;
          if(fileprefix!=null) {
            if(entry.getName().indexOf(fileprefix)>=0) {
              acceptfile = true;
            }
          }
          else {
            acceptfile = true;
          }

          if(acceptfile) {
            System.out.println("Utility.unZip: extracting file: " +
                               destdir + "/" + entry.getName());
            try {
              // copyInputStream closes both the entry stream and the file stream when the copy
              // ends.
              copyInputStream(zFile.getInputStream(entry),
                              new BufferedOutputStream(new FileOutputStream(destdir + "/" +
                                  entry.getName())));
            }
            catch (java.io.IOException ex) {
              System.out.println("Utility.unZip.Exception: " + ex.getMessage());
            }
          }
        }
      }
      zFile.close();
    }
    catch (java.io.IOException e) {
      System.out.println("Utility.unZip.Exception: " + e.getMessage());
      result = false;
    }
    finally {
      closeQuietly(zFile);
    }
	return result;
  }

  public static void writeVersionFile(String ipath, String filename,
                                      String mobileflag)
  {
    try {
      // f names the same path that is opened below, and its date is read after that stream has
      // created or truncated the file, so the date attribute is the write time of version.xml
      // itself.
      File f = new File(ipath + "/version.xml");
      FileOutputStream xfos = new FileOutputStream(ipath+"/version.xml");
      PrintWriter pw = new PrintWriter(xfos);

      pw.println("<?xml version='1.0' encoding='UTF-8'?>");
      // A filename without an underscore or "_V" makes the parsers return null, and concatenation
      // writes that as the text null.
      pw.println("<product name=\"" + getProductName(filename) + "\" version=\"" +
                 getProductVersion(filename) + "\" date=\"" + getFileDateTime(f) +
                 "\"><status>" + mobileflag + "</status></product>");
      pw.close();
      xfos.close();
    }
    catch (IOException e) {
      System.out.println("Utility.writeVersionFile.Exception: " + e.getMessage());
    }
  }

  /**
   * Compares only the first two dot-separated numbers: true when the new major is higher, or when
   * the majors match and the new minor is higher. "1.4" to "1.10" is true, "2.0.5" to "2.0.9" is
   * false because the third part is ignored, and any version without a dot gives false.
   */
  public static boolean isMajorVersion(String version, String newversion)
  {
    String v[] = version.split("\\.");
    String vnew[] = newversion.split("\\.");
    boolean result = false;

    if(v.length>1&&vnew.length>1) {
      // Integer.parseInt throws NumberFormatException for a non-numeric part, and that exception
      // is not caught here.
      if(Integer.parseInt(vnew[0])>Integer.parseInt(v[0])||
         (Integer.parseInt(vnew[0])==Integer.parseInt(v[0])&&
          Integer.parseInt(vnew[1])>Integer.parseInt(v[1]))) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Name and code pass through cleanString, while email goes into the license attribute exactly as
   * given.
   */
  public static void writeCustomerFile(String ipath, String cliname, String clicode,
                                       String email)
  {
    try {
      File f = new File(ipath);
      FileOutputStream xfos = new FileOutputStream(ipath);
      PrintWriter pw = new PrintWriter(xfos);

      pw.println("<?xml version='1.0' encoding='UTF-8'?>");
      pw.println("<customer name=\"" + cleanString(cliname) + "\" code=\"" +
                 cleanString(clicode) + "\" license=\"" +
                 email + "\"></customer>");
      pw.close();
      xfos.close();
    }
    catch (IOException e) {
      System.out.println("Utility.writeCustomerFile.Exception: " + e.getMessage());
    }
  }

  public static void writeCustomerFile(String ipath, String cliname, String clicode)
  {
    // Writes an empty license attribute.
    writeCustomerFile(ipath, cliname, clicode, "");
  }

  /**
   * Overwrites the file at ipath with an info element that holds packageType.
   */
  public static void writeInfoFile(String ipath, String packageType)
  {
    try {
      File f = new File(ipath);
      FileOutputStream xfos = new FileOutputStream(ipath);
      PrintWriter pw = new PrintWriter(xfos);

      pw.println("<?xml version='1.0' encoding='UTF-8'?>");
      pw.println("<info>");
      pw.println("<packageType>" + packageType + "</packageType>");
      pw.println("</info>");
      pw.close();
      xfos.close();
    }
    catch (IOException e) {
      System.out.println("Utility.writeInfoFile.Exception: " + e.getMessage());
    }
  }


  /**
   * Replaces every character outside A-Z, a-z and 0-9 with an underscore and keeps the length, so
   * "A&B 1" becomes "A_B_1"; accented letters are replaced too.
   */
  public static String cleanString(String s)
  {
    String r = "";
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if(!((c>='A'&&c<='Z')||(c>='a'&&c<='z')||(c>='0'&&c<='9'))) {
        c = '_';
      }
      r = r + c;
    }
    return r;
  }

  /**
   * Packs only the regular files directly inside zipDir and names each entry by its bare file
   * name; subdirectories and names ending in excludeSuffix are skipped. zipSeparator joins the
   * directory and the name into the path that is read. The first exception stops the loop, is
   * printed and gives false.
   */
  public static boolean zip(String zipOutFile, String zipDir, String zipSeparator,
                            String excludeSuffix)
  {
    boolean result = true;

    ZipOutputStream zos = null;
    byte[] buffer;

    try {

      zos = new ZipOutputStream(
        new BufferedOutputStream(
          new FileOutputStream(zipOutFile)));
      buffer = new byte[2048];

      File dir = new File(zipDir);
      String[] fl = dir.list();
      // list returns null when zipDir is not a readable directory, which leaves an empty archive
      // and a true result.
      if(fl!=null) {
        for(int i=0; i<fl.length; i++) {
          boolean accept = true;

          if(excludeSuffix!=null) {
            if(fl[i].endsWith(excludeSuffix)) {
              accept = false;
            }
          }
          File d = new File(zipDir + zipSeparator + fl[i]);
          if(d.isDirectory()) {
            accept = false;
          }
          if(accept==true) {
            System.out.println("zipping: " + zipDir + zipSeparator + fl[i]);
            FileInputStream fis = new FileInputStream(zipDir + zipSeparator + fl[i]);
            try {
            zos.putNextEntry( new ZipEntry(fl[i]) );

            int len = 0;
            while((len = fis.read(buffer, 0, buffer.length)) != -1) {
              zos.write(buffer, 0, len);
            }
            }
            finally {
              fis.close();
            }
          }
        }
      }

      zos.close();
    }
    catch (Exception ex) {
      System.out.println("Utility.zip.Exception: " + ex.getMessage());
      result = false;
    }
    finally {
      closeQuietly(zos);
    }
    return result;
  }

  /**
   * Uses the same selection rules as zip, but reads each file with a single read into an array
   * sized by available(), and passes files ending in .xml through crypter.encrypt before writing
   * them.
   */
  public static boolean zipCrypted(String zipOutFile, String zipDir,
                                   String zipSeparator, String excludeSuffix)
  {
    Crypter crypter = new Crypter();
    boolean result = true;
    ZipOutputStream zos = null;

    try {

      zos = new ZipOutputStream(
        new BufferedOutputStream(
          new FileOutputStream(zipOutFile)));

      File dir = new File(zipDir);
      String[] fl = dir.list();
      if(fl!=null) {
        for(int i=0; i<fl.length; i++) {
          boolean accept = true;

          if(excludeSuffix!=null) {
            if(fl[i].endsWith(excludeSuffix)) {
              accept = false;
            }
          }
          File d = new File(zipDir + zipSeparator + fl[i]);
          if(d.isDirectory()) {
            accept = false;
          }
          if(accept==true) {
            System.out.println("zipping: " + zipDir + zipSeparator + fl[i]);
            FileInputStream fis = new FileInputStream(zipDir + zipSeparator + fl[i]);
            try {
            zos.putNextEntry( new ZipEntry(fl[i]) );

            byte[] data = new byte[fis.available()];
            fis.read(data);

            if(fl[i].endsWith(".xml")) {
              // The entry keeps the plain file name; only the bytes stored under it change.
              data = crypter.encrypt(data);
            }

            zos.write(data);

            }
            finally {
              fis.close();
            }
          }
        }
      }

      zos.close();
    }
    catch (Exception ex) {
      System.out.println("Utility.zip.Exception: " + ex.getMessage());
      result = false;
    }
    finally {
      closeQuietly(zos);
    }
    return result;
  }

  public static boolean isUnix()
  {
    // Treats the presence of an /etc path as the sign of a Unix-like system.
    return (new File("/etc")).exists();
  }

  /**
   * Writes a two-line script: the sh interpreter line followed by cmd. The file's permissions are
   * not changed here.
   */
  public static void writeUnixShell(String cmdFile, String cmd)
  {
    try {
      FileOutputStream xfos = new FileOutputStream(cmdFile);
      PrintWriter pw = new PrintWriter(xfos);

      pw.println("#!/bin/sh");
      pw.println(cmd);
      pw.close();
      xfos.close();
    }
    catch (IOException e) {
      System.out.println("Utility.writeUnixShell.Exception: " + e.getMessage());
    }
  }

  /**
   * A streaming alternative to unZip that also creates missing parent directories; failures are
   * printed as stack traces and are not reported to the caller.
   */
  public static void unzipDir(String zipfile, String dest)
  {
    System.out.println("unzipDir: "+zipfile+" -> "+dest);
    try {
      extract( new File(zipfile), new File(dest));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println("unzipDir: finish");
  }

  private static void extract( File zipFile, File destinationDirectory ) throws IOException
  {
    java.util.zip.ZipInputStream zin = null;
    try {
      zin = new ZipInputStream( new FileInputStream( zipFile ) );
      ZipEntry entry = null;
      // getNextEntry positions zin at the start of the next entry's data, so writeFile reads
      // exactly that entry.
      while( (entry = zin.getNextEntry() ) != null ) {
        String currentEntry = entry.getName();

        if( !isInsideDir( new File( destinationDirectory, "" ), new File( destinationDirectory, currentEntry ) ) ) {
          System.out.println("Skipping entry outside " + destinationDirectory + ": " + currentEntry);
          continue;
        }
        // Parents are created with mkdirs for every entry, so files in nested folders extract even
        // when the archive holds no directory entries.
        if( ! new File( destinationDirectory, currentEntry ).getParentFile().exists() ) {
          new File( destinationDirectory, currentEntry ).getParentFile().mkdirs();
        }
        // A directory entry only gets its parent created here; the directory itself appears once a
        // file inside it is written.
        if( !entry.isDirectory() ) {
          writeFile( new File( destinationDirectory, currentEntry ), zin );
        }
      }
      System.out.println("Zip file extracted successfully...");
    } catch( Exception e ) {
      e.printStackTrace();
    } finally {
      if( zin != null ) zin.close();
    }
  }
  /**
   * Compares canonical paths, which resolve ".." and symbolic links. The separator appended to
   * base stops /d/out from accepting /d/outside, and the second test lets target equal base
   * itself. With base /d/out, the entry "../x" resolves to /d/x and the method returns false.
   */
  private static boolean isInsideDir( File baseDir, File target ) throws IOException
  {
    String base = baseDir.getCanonicalPath();
    if( !base.endsWith( File.separator ) ) {
      base = base + File.separator;
    }
    String path = target.getCanonicalPath();
    return path.startsWith( base ) || ( path + File.separator ).equals( base );
  }
  /**
   * Writes the current zip entry from an input stream to a file
   * @param currentFile the file to be written
   * @param in the zip input stream positioned at the entry
   */
  private static void writeFile( File currentFile, ZipInputStream in )
  {
    try {
        OutputStream out = new FileOutputStream( currentFile );
        byte[] buf = new byte[1024];
        int length = 0;
        // ZipInputStream.read returns -1 at the end of the current entry, which ends the loop
        // without reading into the next entry.
        try {
          while( ( length = in.read( buf ) ) > 0 )  out.write(buf, 0, length);
        }
        finally {
          out.close();
        }
    } catch( Exception e ) { e.printStackTrace(); }
  }

  /**
   * Closes c if it is non-null and discards any IOException, so it can follow an earlier close
   * inside finally blocks.
   */
  private static void closeQuietly(Closeable c)
  {
    if (c != null) {
      try {
        c.close();
      }
      catch (IOException e) {
      }
    }
  }

}
