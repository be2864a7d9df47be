/*
 * Runs on its own thread, sleeps for three seconds, then calls restart on the linked
 * WebServerManager, or only prints a message if none was linked. setWebServerManager has to be
 * called before start for the restart to happen.
 */
package eltalia;

public class ServerRestarter extends Thread {

    private WebServerManager webServerManager = null;

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        System.out.println("ServerRestarter.run: restart whitin 3 seconds...");
        try {
            // An interrupt only cuts the wait short; the restart still follows.
            sleep(3000);
        } catch (InterruptedException ex) {
            System.out.println("ServerRestarter.run.InterruptedException: " + ex.getMessage());
        }
        System.out.println("ServerRestarter.run: restarting now...");
        if (this.webServerManager != null) {
            this.webServerManager.restart();
        } else {
            System.out.println("ServerRestarter.run: no link with the server!");
        }
    }

    public void setWebServerManager(WebServerManager webServerManager) {
        this.webServerManager = webServerManager;
    }

}
