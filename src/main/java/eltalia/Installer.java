/*
 * Downloads a product package from a live-update server, unpacks it under a local root folder and
 * installs it according to the package type given in its info.xml, then asks the server to
 * activate it. A caller builds it with the root folder and server URL and uses the setters; it
 * then calls install directly, or starts the thread, whose run installs the stored product name
 * and prints the log. install builds query fields from customer.xml, creates the folder tree,
 * downloads the package, extracts info.xml and hands off to installService, installWar,
 * installConfig or installEXE. Each step appends progress text to the shared strLog builder.
 */
package eltalia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends Thread so an install can run in the background; the thread path installs whatever
 * setProductToInstall left in the field by the time run executes.
 */
public class Installer extends Thread{
    
    /**
     * Compared against Utility.getProductName of the product; for this package install sends
     * "none" as license and signature instead of computing a signature through LicenseManager.
     */
    public static final String STD_ALOLU_PACKAGE_NAME   = "AloLU";
    public static final String STD_CFG_FILE_NAME        = "Config_V1.0.zip";
    
    
    /**
     * Empty until setProductToInstall is called; only run reads it, while install and the install*
     * helpers use their own parameter of the same name.
     */
    private String productToInstall                     = "";
    private WebServerManager webServerManager           = null;
    private String liveUpdateURL                        = "";
    private String liveUpdateRootFolder                 = "";
    /**
     * Every local path in this class is joined with this value, including the lines written into
     * install.bat, the Unix jar path and the keystore folder handed to LicenseManager; on hosts
     * with another separator, call setPathSeparator before install.
     */
    private String pathSeparator                        = "\\";
    /**
     * Filled by readCustomerInfo from customer.xml; they stay empty strings if that file cannot be
     * read or parsed, and are then sent as empty query values.
     */
    private String CustomerName                         = "";
    private String CustomerCode                         = "";
    private String License                              = "";
    
    /**
     * Recreated at the start of each install call, so it holds only the latest run's log; null
     * before the first run, which getLogText turns into an empty string.
     */
    private StringBuilder strLog                        = null;
    
    /**
     * lurf is the local root under which cfg, client, keystore and server folders are made; lu is
     * the server base to which "/LUServer?action=..." is appended.
     */
    public Installer(String lurf, String lu){
        liveUpdateRootFolder    = lurf;
        liveUpdateURL           = lu;
    }
    
    @Override
    synchronized public void start() {
        // Synchronized on this object, so concurrent start calls are serialized; a Thread can
        // still be started only once, and a second call throws IllegalThreadStateException.
        super.start();
    }
    
    @Override
    public void run(){
        // The boolean result is dropped here, so a caller using start learns the outcome only from
        // the printed log.
        install(productToInstall);
        System.out.println("Log:"+getLogText());
    }
    
    public String getLogText(){
        if(strLog==null) return "";
        
        return strLog.toString();
    }
   
    /**
     * Returns true only when the type-specific step reports success; a failed download, a failed
     * info.xml extraction or parse, an unknown type or an exception all give false, and the
     * activation outcome does not change the result. With root R, separator "\" and product P, the
     * package is saved as R\client\P and unpacked into R\client\N, where N is
     * Utility.getProductName(P).
     */
    public boolean install(String productToInstall){
        LicenseManager lm = new LicenseManager();
        strLog = new StringBuilder();

        // costruzione URL di download con le info del cliente
        // Recupo le info del cliente
        readCustomerInfo();
        // Customer values are appended exactly as read; activateProduct instead passes them
        // through Utility.cleanString first.
        String LUPostFields = "&customername="+CustomerName;
            LUPostFields += "&customercode="+CustomerCode;
        if (Utility.getProductName(productToInstall).equals(STD_ALOLU_PACKAGE_NAME)){
            LUPostFields += "&lic=none";
            LUPostFields += "&sign=none";
        }else{
            LUPostFields += "&lic="+License;
            // The signature comes from LicenseManager.getSign, given the keystore folder with a
            // trailing separator and the license read from customer.xml.
            LUPostFields += "&sign="+lm.getSign(liveUpdateRootFolder+pathSeparator+"keystore"+pathSeparator, License);
        }
        
        
        
        // Creo le cartelle di installazione
        strLog.append("Creazione folders LiveUpdate: ");
        strLog.append(liveUpdateRootFolder);
        strLog.append("\n\r");
        // The folders are created before the download because the package is written into client
        // and unpacked into client plus the product name; keystore is used later by key creation
        // in activateProduct.
        Utility.createDir(liveUpdateRootFolder);
        Utility.createDir(liveUpdateRootFolder+pathSeparator+"cfg");
        Utility.createDir(liveUpdateRootFolder+pathSeparator+"client");
        Utility.createDir(liveUpdateRootFolder+pathSeparator+"keystore");
        Utility.createDir(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall));
        Utility.createDir(liveUpdateRootFolder+pathSeparator+"server");
        
        // Download file di installazione
        strLog.append("Downloading: ");
        strLog.append(productToInstall);
        strLog.append("\n\r");
        // The query joins action, product and the customer fields; the server response is saved as
        // the product file under client, and a failed download returns before any unpacking.
        boolean downloaded = Utility.downloadFile(liveUpdateURL+"/LUServer?action=getProduct&product="+productToInstall+LUPostFields, liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall);
        if(!downloaded){
            return false;
        }
        
        boolean installed = false;
        // UnZip file info nella cartella di lavoro
        strLog.append("UnZip info sul package...");
        strLog.append("\n\r");
        // Only info.xml is extracted at this point, so the package type can be read before the
        // type-specific step unpacks the whole archive.
        boolean unzipped = Utility.unZip(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall, liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall), "info.xml");
        if(!unzipped){
            strLog.append("Errore di estrazione file info.xml !");
            strLog.append("\n\r");
            return false;
        }else{
            // Leggo info.xml per il tipo di pacchetto
            try{
                XmlConfig xmlc = new XmlConfig();
                boolean infoloaded = xmlc.xmlParse(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall)+pathSeparator+"info.xml");
                if(infoloaded){
                    strLog.append("Tipo pacchetto: ");
                    strLog.append(xmlc.packageType);
                    strLog.append("\n\r");
                    System.out.println("Installer: tipo pacchetto = "+xmlc.packageType);
                    // Types are matched ignoring case; any other value logs an error and leaves
                    // installed false, which also skips activation.
                    if(xmlc.packageType.equalsIgnoreCase("service")){
                        // installo il servizio
                        installed = installService(productToInstall);
                    }else if(xmlc.packageType.equalsIgnoreCase("war")){
                        // installo la war
                        installed = installWar(productToInstall);
                    }else if(xmlc.packageType.equalsIgnoreCase("config")){
                        // installo il pacchetto configurazione
                        installed = installConfig(productToInstall);
                    }else if(xmlc.packageType.equalsIgnoreCase("exe")){
                        // installo l'eseguibile
                        System.out.println("Installer: installing EXE...");
                        installed = installEXE(productToInstall);
                    }else{
                        strLog.append("Errore tipo pacchetto non valido !");
                        strLog.append("\n\r");
                    }
                    // attivo il prodotto
                    if(installed){
                        // Activation runs only after a type step returned true.
                        activateProduct(productToInstall);
                    }
                }else{
                    strLog.append("Errore di parsing di info.xml !");
                    strLog.append("\n\r");
                }
            }catch(Exception xmlex){
                // An exception thrown inside one of the install* steps also lands here before
                // installed is assigned, so install then returns false.
                strLog.append("Errore di lettura di info.xml !");
                strLog.append(" Exception: "+xmlex.getMessage());
                strLog.append("\n\r");
            }
        }
        return installed;
    }
    
    /**
     * Stops a running instance before unpacking over its folder; on Windows it then removes,
     * re-registers and starts the service, on Unix it launches the jar. Once the unzip succeeds it
     * returns true, whatever the commands did.
     */
    private boolean installService(String productToInstall){
        // Stop del servizio
        strLog.append("Stop del servizio di Windows...");
        strLog.append("\n\r");
        stopService(Utility.getProductName(productToInstall));
        
        // UnZip file package nella cartella di installazione
        strLog.append("UnZip package...");
        strLog.append("\n\r");
        boolean dcry = Utility.unZip(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall, liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall));
        if(!dcry){
            return false;
        }
        
        // Rimuovo il servizio
        if(!Utility.isUnix()){
            strLog.append("Rimozione del servizio di Windows...");
            strLog.append("\n\r");
            // deleteService runs the service executable from the unpacked folder with "//DS//" and
            // the name; writeInstallFile then writes install.bat, which registers it again, and
            // execBAT runs that file.
            deleteService(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall), Utility.getProductName(productToInstall));
        
            // scrivo il file batch di installazione
            strLog.append("Generazione file di installazione servizio...");
            strLog.append("\n\r");
            writeInstallFile(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall)+pathSeparator+"install.bat", productToInstall);

            // Installo il servizio
            strLog.append("Installazione del servizio di Windows...");
            strLog.append("\n\r");
            execBAT(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall)+pathSeparator+"install.bat");
        }
        
        if( Utility.isUnix() ){
            // Runtime.exec returns once the process is started and does not wait for it; this
            // process's output is never read.
            String cmd = "java -jar "+liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall)+pathSeparator+Utility.getProductName(productToInstall)+".jar &";
            Runtime app = Runtime.getRuntime();
            try {
                app.exec(cmd);
            } catch (IOException ex) {
                Logger.getLogger(Installer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else{
            // avvio il servizio
            startService(Utility.getProductName(productToInstall));
        }
        
        // attendo x secondi
        try{
            // Sleeps the current thread for 10 seconds, which is the installer thread when install
            // was reached through start; an interruption is only logged and true is still
            // returned.
            sleep(10000);
        }catch(InterruptedException ie){
            strLog.append("Installer.installService.InterruptedException: "+ie.getMessage());
            strLog.append("\n\r");
        }
        
        return true;
    }
    
    private void startService(String _serviceName){
        cmdExec(new String[]{"cmd.exe","/c","sc","start",_serviceName});
    }
    
    private void stopService(String _serviceName){
        // On Unix it writes a script in the user's home that kills processes whose listing matches
        // "<name>.jar", marks it executable, runs it and removes it; each exec call returns
        // without waiting for the command before it.
        if( Utility.isUnix() ){
            String cmd = System.getProperty("user.home")+"/delAloLUPrc.sh";
            Utility.writeUnixShell(cmd, "kill -9 `ps -ef | grep "+_serviceName+".jar | grep -v grep | awk '{print $2}'`");
            Runtime app = Runtime.getRuntime();
            try {
                app.exec("chmod +x "+cmd);
            } catch (IOException ex) {
                System.out.println("Installer.stopService.Exception: chmod "+ex.getMessage());
            }
            try {
                app.exec(cmd);
            } catch (IOException ex) {
                System.out.println("Installer.stopService.Exception: exec "+ex.getMessage());
            }
            try {
                app.exec("rm "+cmd);
            } catch (IOException ex) {
                System.out.println("Installer.stopService.Exception: rm "+ex.getMessage());
            }
        }else{
            // On Windows this uses "sc stop" through cmd.exe; cmdExec waits only until the
            // command's standard output ends.
            cmdExec(new String[]{"cmd.exe","/c","sc","stop",_serviceName});
        }
    }
    
    private void deleteService(String _execDir, String _serviceName){
        cmdExec(new String[]{"cmd.exe","/c",_execDir+pathSeparator+_serviceName+".exe","//DS//"+_serviceName});
    }
    
    private void execBAT(String _file){
        cmdExec(new String[]{"cmd.exe","/c", _file});
    }
    
    /**
     * The array form passes each element as a separate argument without splitting on spaces; each
     * standard output line is echoed to the console until the stream ends, and the exit code is
     * ignored.
     */
    private void cmdExec(String[] cmd){
        String line;

        try {
            Process pro = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(
                                new InputStreamReader(pro.getInputStream()));
            while ((line = in.readLine()) != null) System.out.println(line);
            } catch (IOException e) {
                System.out.println("Installer.cmdExec.IOException: "+e.getMessage());
            }
    }
    
    
    /**
     * Writes a batch file that changes to the package folder and then issues one long command
     * running the product name with "//IS//" to register a service, with executable, classpath
     * (the jar plus the lib folder), logs folder, start and stop classes and start parameters. For
     * the name "Foo", start and stop class are "foo.Foo", with methods main and stop.
     */
    public void writeInstallFile(String _fileName, String _JarFileName){
        try{
            File installFile = new File(_fileName);
            FileOutputStream outputStream = new FileOutputStream(_fileName);
            PrintWriter pw = new PrintWriter(outputStream);
            
            pw.println("C:");
            pw.println("cd "+liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName));
            
            pw.println("rem Per cancellare il servizio -> "+ Utility.getProductName(_JarFileName) + " //DS//"+ Utility.getProductName(_JarFileName));
            
            // print, not println, is used so all options form a single command line; the
            // println("") below ends it.
            pw.print  (""+Utility.getProductName(_JarFileName));
            pw.print  (" //IS//" + Utility.getProductName(_JarFileName));
            pw.print  (" --DisplayName=\"Alo Software: " + Utility.getProductName(_JarFileName) + "\"");
            pw.print  (" --Install=" + liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName)+pathSeparator+Utility.getProductName(_JarFileName)+".exe");
            pw.print  (" --Classpath=" + liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName)+pathSeparator+Utility.getProductName(_JarFileName)+".jar"+";"+liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName)+pathSeparator+"lib");
            pw.print  (" --LogPath=" + liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName)+pathSeparator+"logs");
            pw.print  (" --LogLevel=Debug");
            pw.print  (" --StdOutput=auto");
            pw.print  (" --StdError=auto");
            pw.print  (" --StartMode=jvm");
            pw.print  (" --StopMode=jvm");
            pw.print  (" --Jvm=auto");
            pw.print  (" --StartClass="+Utility.getProductName(_JarFileName).toLowerCase()+"."+ Utility.getProductName(_JarFileName));
            pw.print  (" --StartMethod=main");
            pw.print  (" --StartParams=" + liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(_JarFileName));
            pw.print  (" --StopClass="+Utility.getProductName(_JarFileName).toLowerCase()+"."+ Utility.getProductName(_JarFileName));
            pw.print  (" --StopMethod=stop");
            pw.print  (" --Startup=auto");
            pw.print  (" ++JvmOptions=-Dorg.apache.jasper.compiler.disablejsr199=true");
            
            pw.println("");
            
            // PrintWriter never throws IOException, so the catch only sees failures to open or
            // close the FileOutputStream; closing the writer flushes the text.
            pw.close();
            outputStream.close();
        
        }catch(IOException ioe){
            System.out.println("Installer.writeInstallFile.IOException: "+ioe.getMessage());
        }
        
    }

    public void setProductToInstall(String productToInstall) {
        this.productToInstall = productToInstall;
    }

    public void setPathSeparator(String pathSeparator) {
        this.pathSeparator = pathSeparator;
    }

    /**
     * Marks the version file "Installing", unpacks the whole package into the product folder,
     * deploys "<name>.war" from there at context "/<name>" and marks it "Installed". If the unzip
     * fails, the file stays at "Installing" and false is returned. setWebServerManager has to be
     * called first; otherwise the deploy call throws and install's catch logs it and returns
     * false.
     */
    private boolean installWar(String productToInstall) {
        String pckPath = liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall);
        Utility.writeVersionFile(pckPath, productToInstall, "Installing");
        
        // UnZip file package nella cartella di installazione
        strLog.append("UnZip package...");
        strLog.append("\n\r");
        boolean unzipped = Utility.unZip(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall, liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall));
        
        if(unzipped){
            // deploy
            strLog.append("Install: deploy ");
            strLog.append(pckPath);
            strLog.append(pathSeparator);
            strLog.append(Utility.getProductName(productToInstall));
            strLog.append(".war");
            strLog.append(" @ ");
            strLog.append(pathSeparator);
            strLog.append(Utility.getProductName(productToInstall));
            webServerManager.deploy("/"+Utility.getProductName(productToInstall), pckPath+pathSeparator+Utility.getProductName(productToInstall)+".war");
            
            Utility.writeVersionFile(pckPath, productToInstall, "Installed");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unpacks into the cfg folder rather than under client, and writes the version file there;
     * there is no service or deploy step.
     */
    private boolean installConfig(String productToInstall) {
        String pckPath = liveUpdateRootFolder+pathSeparator+"cfg";
        // UnZip file package nella cartella di installazione
        strLog.append("UnZip package...");
        strLog.append("\n\r");
        boolean unzipped = Utility.unZip(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall, pckPath);
        
        if(unzipped){
            Utility.writeVersionFile(pckPath, productToInstall, "Installed");
            return true;
        }else{
            return false;
        }
    }

    public void setWebServerManager(WebServerManager webServerManager) {
        this.webServerManager = webServerManager;
    }
    
    /**
     * Called by install and again by activateProduct; on failure the fields keep their previous
     * values. It appends to strLog, so it relies on install having created the builder.
     */
    private void readCustomerInfo(){
        // Leggo customer.xml
        try{
            XmlConfig xmlc = new XmlConfig();
            boolean infoloaded = xmlc.xmlParse(liveUpdateRootFolder+pathSeparator+"customer.xml");
            if(infoloaded){
                CustomerName = xmlc.CustomerName;
                CustomerCode = xmlc.CustomerCode;
                License = xmlc.license;
            }else{
                strLog.append("Errore di parsing di customer.xml !");
                strLog.append("\n\r");
            }
        }catch(Exception xmlex){
            strLog.append("Errore di lettura di customer.xml !");
            strLog.append(" Exception: "+xmlex.getMessage());
            strLog.append("\n\r");
        }
    }
    
    /**
     * Re-reads customer.xml, calls the activation action and saves the reply as reg.xml in the
     * root. Only if that parses with a non-empty license is customer.xml rewritten with it, keys
     * created in keystore and the public key uploaded after a successful creation. Any exception
     * here is discarded without logging.
     */
    private void activateProduct(String productToInstall){
        readCustomerInfo();
        // This local hides the field, which is why this.liveUpdateURL is used below wherever the
        // bare server base is needed.
        String liveUpdateURL = this.liveUpdateURL+"/LUServer?action=activateProduct";
        liveUpdateURL += "&product="+productToInstall;
        liveUpdateURL += "&customername="+Utility.cleanString(CustomerName);
        liveUpdateURL += "&customercode="+Utility.cleanString(CustomerCode);
        
        strLog.append("Registrazione pacchetto...");
        strLog.append("\n\r");
        if(Utility.downloadFile(liveUpdateURL, liveUpdateRootFolder+""+pathSeparator+"reg.xml")){
            try {
                XmlConfig xmlc = new XmlConfig();
                if(xmlc.xmlParse(liveUpdateRootFolder+pathSeparator+"reg.xml")){
                    strLog.append("Registrato: "+xmlc.status);
                    strLog.append("\n\r");
                    strLog.append("Licenza: "+xmlc.license);
                    strLog.append("\n\r");
                    // salvo nel customer.xml le info!
                    if(!xmlc.license.isEmpty()){
                        Utility.writeCustomerFile(liveUpdateRootFolder+pathSeparator+"customer.xml", CustomerName, CustomerCode, xmlc.license);
                        strLog.append("Salvata configurazione cliente.");
                        strLog.append("\n\r");
                        
                        LicenseManager lm = new LicenseManager();
                        if( lm.createKeys(liveUpdateRootFolder+pathSeparator+"keystore"+pathSeparator) ){
                            lm.uploadPublicKey(liveUpdateRootFolder+pathSeparator+"keystore"+pathSeparator, this.liveUpdateURL, CustomerName, CustomerCode);
                        }
                    }
                }
            }catch (Exception ex) {
            }
        }
    }

    /**
     * Uses Utility.unzipDir rather than unZip and ignores its outcome, so this step always returns
     * true and activation always follows for an exe package.
     */
    private boolean installEXE(String productToInstall) {
        String pckPath = liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall);
        Utility.writeVersionFile(pckPath, productToInstall, "Installing");
        
        // UnZip file package nella cartella di installazione
        strLog.append("UnZip package...");
        strLog.append("\n\r");
        Utility.unzipDir(liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+productToInstall, liveUpdateRootFolder+pathSeparator+"client"+pathSeparator+Utility.getProductName(productToInstall));

        Utility.writeVersionFile(pckPath, productToInstall, "Installed");
        return true;
        
    }
}
