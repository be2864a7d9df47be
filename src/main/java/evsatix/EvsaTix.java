/*
 * Command-line bootstrapper that installs the newest AloLU package from a live-update server. It
 * picks a root folder and separator for the OS and writes customer.xml from the two arguments if
 * the file is absent. It then downloads the product list, parses it with XmlConfig and keeps the
 * highest AloLU version found. Installation runs only if the download and the parse both succeed.
 */
package evsatix;

import eltalia.Installer;
import eltalia.Products;
import eltalia.Utility;
import eltalia.XmlConfig;

import java.io.File;

public class EvsaTix  extends Thread
{
    // -Devsatix.liveUpdateURL / -Devsatix.rootFolder point a run at another server and folder
    private static final String liveUpdateURL = System.getProperty("evsatix.liveUpdateURL", "http://liveupdate.example:31000"), liveUpdatePackage = "AloLU";
    /**
     * "0.0" is the baseline each listed AloLU version is compared against; the root default
     * applies on Windows.
     */
    private static String liveUpdateRootFolder = System.getProperty("evsatix.rootFolder", "c:\\AloLU"), liveUpdateLastVersion = "0.0";
    private static String pathSeparator = "\\";
	
    public static void main(String[] args)
    {
        boolean errore = false;

        // On Unix the default root moves under the user's home directory and the separator becomes
        // "/".
        if (Utility.isUnix()) {
            liveUpdateRootFolder = System.getProperty("evsatix.rootFolder", System.getProperty("user.home") + "/AloLU");
            pathSeparator = "/";
        }

        String customerFilePath = liveUpdateRootFolder + pathSeparator + "customer.xml";
        File customerFile = new File(customerFilePath);

        // Arguments are required only while customer.xml is missing; once it exists they are
        // ignored.
        if (args.length < 2 && !customerFile.exists()) {
            System.out.println("Usage: java -jar EvsaTix.jar CustomerName CustomerCode");
        } else {
            System.out.println("Creazione folder LiveUpdate: " + liveUpdateRootFolder);
            Utility.createDir(liveUpdateRootFolder);

            if (!customerFile.exists()) {
                String customerFilename = liveUpdateRootFolder + pathSeparator + "customer.xml";
                Utility.writeCustomerFile(customerFilename, args[0], args[1]);
            }

            // Leggi la lista dei pacchetti a disposizione
            System.out.println("Lettura pacchetti di installazione...");
            String url = liveUpdateURL + "/LUServer?action=getProductsList";
            // A failed download sets errore, which skips installation.
            if (Utility.downloadFile(url, liveUpdateRootFolder + pathSeparator + "packages.xml")) {

                try {
                    XmlConfig xc = new XmlConfig();
                    boolean ok = xc.xmlParse(liveUpdateRootFolder + pathSeparator + "packages.xml");
                    if (ok) {
                        for (int i = 0; i < xc.products.size(); i++) {
                            Products p = ((Products)xc.products.elementAt(i));
                            // The kept version is replaced only when Utility.isMajorVersion
                            // accepts the listed one; every product is printed regardless.
                            if (p.name.equals("AloLU") &&
                                    Utility.isMajorVersion(liveUpdateLastVersion, p.version)) liveUpdateLastVersion = p.version;
                            System.out.println(p.name + " " + p.version + " del " + p.date);
                        }
                    } else errore = true;
                } catch (Exception e) {
                    System.out.println("Errore lettura pacchetti: " + e);
                    errore = true;
                }
            } else errore = true;

            // Installa il pacchetto indicato con l'ultima versione disponibile
            if (!errore) {
                Installer setup = new Installer(liveUpdateRootFolder, liveUpdateURL);
                setup.setPathSeparator(pathSeparator);
                setup.install(Utility.getProduct(liveUpdatePackage, liveUpdateLastVersion));

                System.out.println("Log:");
                System.out.println(setup.getLogText());
            }
        }
    }

}
