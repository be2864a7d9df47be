package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Replacement for org.ksoap2 (see org.ksoap2.SoapEnvelope): POSTs the serialised envelope to the URL
 * with the SOAP action and keeps the raw reply in responseDump (the callers read only that), also
 * when the server answers with an HTTP error. A server that cannot be reached raises IOException.
 */
public class HttpTransportSE {
    /**
     * debug is ignored here: every call fills both requestDump and responseDump, whereas ksoap2
     * fills them only when debug is true.
     */
    public boolean debug;
    public String requestDump;
    public String responseDump;
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Unlike ksoap2, which parses the reply into the envelope, this stub never parses it and only
     * keeps the raw text in responseDump.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String body = envelope.toXml();
        requestDump = body;
        responseDump = null;
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12) {
                c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
            } else {
                c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            }
            c.setRequestProperty("SOAPAction", soapAction);
            c.setFixedLengthStreamingMode(bytes.length);
            OutputStream os = c.getOutputStream();
            os.write(bytes);
            os.close();
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            responseDump = in == null ? "" : read(in);
            if (status >= 400)
                throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
