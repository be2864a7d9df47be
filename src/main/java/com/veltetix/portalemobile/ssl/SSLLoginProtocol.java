/*
 * Callbacks through which SSLLogin reports a login attempt's outcome on the UI thread.
 */
package com.veltetix.portalemobile.ssl;

public interface SSLLoginProtocol {

    public void performLOGIN();

    public void performVESEAWP(String codiceVESE, String codiceAWP);

    public void performVESE(String codiceVESE);


    public void performERROR(String message);


}
