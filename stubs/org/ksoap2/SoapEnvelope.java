/*
 * Stand-in for the ksoap2 SOAP client library, which no registry here serves: a small
 * replacement written from this app's calls. SOAP 1.1 envelope of a request, and the body of its
 * answer.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstract here, unlike ksoap2, whose SoapEnvelope can be built and used directly.
 */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document, written from the outgoing body. */
    public abstract String writeRequest();

    /** Reads an answer document into the incoming body; a SOAP fault is thrown as IOException. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
