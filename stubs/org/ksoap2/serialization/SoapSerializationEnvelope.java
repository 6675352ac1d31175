/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): writes the outgoing
 * SoapObject, with its KvmSerializable values, as a SOAP 1.1 document, and parses the answer's
 * body element into SoapObjects.
 */
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private SoapObject bodyOut;
    private SoapObject bodyIn;
    private final Map<Class<?>, String> mappings = new HashMap<Class<?>, String>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** Objects of this class are written with xsi:type naming the mapped element. */
    public void addMapping(String namespace, String name, Class<?> clazz) {
        // The namespace is ignored, and the type is always written with the body's n0 prefix,
        // unlike ksoap2, which declares the mapping's own namespace.
        mappings.put(clazz, name);
    }

    /**
     * The only child of the answer's body element, or all its children as a Vector when there
     * are several; null when there is none.
     */
    public Object getResponse() {
        if (bodyIn == null || bodyIn.getPropertyCount() == 0) {
            return null;
        }
        if (bodyIn.getPropertyCount() == 1) {
            return bodyIn.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < bodyIn.getPropertyCount(); i++) {
            all.add(bodyIn.getProperty(i));
        }
        return all;
    }

    @Override
    public String writeRequest() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Header/><v:Body>");
        sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            bodyOut.getPropertyInfo(i, info);
            writeElement(sb, info.name, info.getValue());
        }
        sb.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private void writeElement(StringBuilder sb, String name, Object value) {
        if (value == null) {
            // For SOAP 1.1 ksoap2 marks a null value with i:null, not i:nil as this stub does.
            sb.append('<').append(name).append(" i:nil=\"true\"/>");
            return;
        }
        sb.append('<').append(name);
        // Only mapped classes get an i:type here; ksoap2, unless implicitTypes is set, also writes
        // types for plain values such as strings.
        String mapped = mappings.get(value.getClass());
        if (mapped != null) {
            sb.append(" i:type=\"n0:").append(mapped).append('"');
        }
        sb.append('>');
        if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, new Hashtable(), info);
                writeElement(sb, info.name, object.getProperty(i));
            }
        } else if (value instanceof SoapObject) {
            SoapObject object = (SoapObject) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, info);
                writeElement(sb, info.name, info.getValue());
            }
        } else {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new IOException("No SOAP body in the answer");
            }
        }
        parser.nextTag();
        String name = parser.getName();
        Object body = readElement(parser);
        // A fault is thrown here as a plain IOException while reading, where ksoap2 keeps a
        // SoapFault in bodyIn and throws it from getResponse.
        if ("Fault".equals(name)) {
            throw new IOException("SOAP fault: " + body);
        }
        bodyIn = body instanceof SoapObject ? (SoapObject) body : new SoapObject(parser.getNamespace(), name);
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(parser.getNamespace(), name);
                }
                String child = parser.getName();
                object.addProperty(child, readElement(parser));
            }
        }
        if (object != null) {
            return object;
        }
        if (nil) {
            return null;
        }
        // Text leaves come back as Strings here, where ksoap2 gives SoapPrimitive objects.
        return text.length() == 0 ? new SoapObject("", "anyType") : text.toString();
    }
}
