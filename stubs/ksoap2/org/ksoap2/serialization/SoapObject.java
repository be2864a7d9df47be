package org.ksoap2.serialization;

/** PLACEHOLDER until issue 4 lands. */
public class SoapObject {
    public SoapObject(String namespace, String name) {
    }
    public SoapObject addProperty(PropertyInfo propertyInfo) {
        return this;
    }
}
