package com.veltetix.portalemobile.ssl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands SSLLogin.makeCall_ its Apache HTTP client.
 */
public class WebClientDevWrapper {

    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }
}
