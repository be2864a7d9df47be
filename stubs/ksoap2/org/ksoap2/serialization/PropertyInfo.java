package org.ksoap2.serialization;

/** PLACEHOLDER until issue 4 lands. */
public class PropertyInfo {
    public void setName(String name) {
    }
    public void setValue(Object value) {
    }
    public void setType(Object type) {
    }
}
