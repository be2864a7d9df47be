package org.ksoap2.serialization;

/**
 * Replacement for org.ksoap2 (see org.ksoap2.SoapEnvelope): one named request parameter with its
 * value and type.
 */
public class PropertyInfo {
    public String name;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
