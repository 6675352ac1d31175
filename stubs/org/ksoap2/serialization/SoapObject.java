/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): a complex element,
 * with its properties in document order. A leaf property holds its text as a String; an empty
 * element reads as an "anyType" object with no property.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.name = name;
        info.setValue(value);
        info.type = value == null ? PropertyInfo.OBJECT_TYPE : value.getClass();
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.type = p.type;
        info.setValue(p.getValue());
    }

    /** The text of the first property of that name; a missing one throws RuntimeException. */
    public String getPropertyAsString(String name) {
        for (PropertyInfo p : properties) {
            if (p.name.equals(name)) {
                // A null value reads as the text "null" here, where ksoap2 calls toString on it
                // and fails.
                return String.valueOf(p.getValue());
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties) {
            sb.append(p.name).append('=').append(p.getValue()).append("; ");
        }
        return sb.append('}').toString();
    }
}
