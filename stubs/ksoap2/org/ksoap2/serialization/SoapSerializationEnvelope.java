package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Replacement for org.ksoap2 (see org.ksoap2.SoapEnvelope): the envelope the callers build with
 * SoapEnvelope.VER12, dotNet and setOutputSoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
