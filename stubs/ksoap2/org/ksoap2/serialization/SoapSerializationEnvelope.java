package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** PLACEHOLDER until issue 4 lands. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
