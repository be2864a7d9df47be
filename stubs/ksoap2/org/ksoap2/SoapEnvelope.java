package org.ksoap2;

/**
 * Replacement for org.ksoap2 (ksoap2-android is served by no registry), written from its callers in
 * com.veltetix.core.DownLoadManager: a SOAP envelope of version 1.1 or 1.2 holding one request
 * object, which it writes as XML text.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV_11 = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV_12 = "http://www.w3.org/2003/05/soap-envelope";

    public boolean dotNet;
    public final int version;
    protected Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The envelope namespace of this version. */
    public String envelopeNamespace() {
        return version == VER12 ? ENV_12 : ENV_11;
    }

    /** The whole envelope as XML text. */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(envelopeNamespace()).append("\"");
        sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof org.ksoap2.serialization.SoapObject)
            ((org.ksoap2.serialization.SoapObject) bodyOut).write(sb, dotNet);
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Escapes the characters XML text cannot hold as such. */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
