/*
 * Sends a form-encoded POST over HTTPS and, on a 200 reply, collects cookie headers and the
 * response body into public fields that the caller reads after call returns. Each call first
 * clears response, cookieDomain and cookieString, so an instance holds only the latest result.
 * When call returns false, these fields keep whatever was filled in before the failure.
 */
package com.veltetix.portalemobile.ssl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

public class SSLCall {

    public String response = "";
    public String cookieDomain = "";
    public String cookieString = "";


    // a trustManager that just trusts everybody:
    private class MyTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            throw new UnsupportedOperationException(
                    "checkClientTrusted: Not supported yet.");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Returns true only when the server answers 200 and the whole body is read. Any exception is
     * swallowed and yields false; this includes a malformed URL, and a plain http URL whose
     * connection fails the HttpsURLConnection cast. The connection is disconnected in every case.
     */
    boolean call(String sslendpointurl, String postDataParms) {

        boolean success = false;
        HttpsURLConnection urlConnection = null;
        try {

            response = "";
            cookieDomain = "";
            cookieString = "";

            URL url = new URL(sslendpointurl);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");

            // Headers
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("charset", "utf-8");
            // Length is counted in bytes of the platform default charset, which is the same
            // charset PrintStream uses to write the body, so the header matches the bytes sent;
            // for example "a=è" is 3 characters but 4 bytes in UTF-8.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataParms.getBytes().length));
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);

            PrintStream output = new PrintStream(urlConnection.getOutputStream());
            output.print(postDataParms);
            output.close();

            urlConnection.connect();

            // Any status other than 200 skips cookie and body parsing and leaves success false.
            if (urlConnection.getResponseCode() == 200) {

                // parsing cookie !
                int i = 1;
                // Header index 0 holds the status line with a null key, so scanning starts at 1
                // and stops at the first index that has no key.
                while (urlConnection.getHeaderFieldKey(i) != null) {
                    // Every header whose name contains "cookie" in any case, such as Set-Cookie,
                    // has its ;-separated parts appended, trimmed, to cookieString with "; "
                    // between them, attributes such as path included.
                    if (urlConnection.getHeaderFieldKey(i).toLowerCase().indexOf("cookie") >= 0) {
                        for (String l : urlConnection.getHeaderField(i).split(";")) {
                            if (!cookieString.isEmpty())
                                cookieString = cookieString + "; ";
                            cookieString = cookieString + l.trim();
                            if (l.trim().toLowerCase().startsWith("path=")) {
                                cookieDomain = l.trim().toLowerCase().substring(5);
                            }
                        }
                        // After each matching header the domain is set to the request URL's host
                        // and appended, so Set-Cookie headers "a=1; path=/" and "b=2" from host h
                        // give "a=1; path=/; domain=h; b=2; domain=h".
                        cookieDomain = urlConnection.getURL().getHost();
                        cookieString = cookieString + "; domain=" + cookieDomain;
                    }
                    i++;
                }

                // read the output from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets a trailing newline, so a body without a final newline
                        // still ends in one.
                        response += line + "\n";
                    }
                } finally {
                    reader.close();
                }
                success = true;
            }

        } catch (Exception e) {
            success = false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return success;

    }



}
