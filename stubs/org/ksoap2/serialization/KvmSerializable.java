/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): an object that is
 * written property by property, in index order.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
