package org.ksoap2.transport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/** PLACEHOLDER until issue 4 lands. */
public class HttpTransportSE {
    public boolean debug;
    public String requestDump;
    public String responseDump;
    public HttpTransportSE(String url, int timeout) {
    }
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        throw new IOException("not implemented");
    }
}
