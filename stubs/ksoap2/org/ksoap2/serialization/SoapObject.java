package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

/**
 * Replacement for org.ksoap2 (see org.ksoap2.SoapEnvelope): the request element, a method name in a
 * namespace with its parameters in order, written as child elements in that namespace.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public void write(StringBuilder sb, boolean dotNet) {
        // .NET services expect the parameters in the method's namespace (default namespace).
        sb.append('<').append(name).append(" xmlns=\"").append(SoapEnvelope.escape(namespace)).append("\">");
        for (PropertyInfo p : properties) {
            if (p.value == null) {
                sb.append('<').append(p.name).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('<').append(p.name).append('>');
                sb.append(SoapEnvelope.escape(String.valueOf(p.value)));
                sb.append("</").append(p.name).append('>');
            }
        }
        sb.append("</").append(name).append('>');
    }
}
