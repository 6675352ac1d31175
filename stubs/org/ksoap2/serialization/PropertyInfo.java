/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): the name, type and
 * value of one property of a SoapObject or KvmSerializable.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> OBJECT_TYPE = Object.class;

    public String name;
    public Object type = OBJECT_TYPE;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
