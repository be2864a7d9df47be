package org.ksoap2;

/** PLACEHOLDER until issue 4 lands (replacement for org.ksoap2, which no registry serves). */
public class SoapEnvelope {
    public static final int VER12 = 120;
    public boolean dotNet;
    public SoapEnvelope(int version) {
    }
    public void setOutputSoapObject(Object soapObject) {
    }
}
