/*
 * Stand-in for the ksoap2 SOAP client library (see org.ksoap2.SoapEnvelope): posts an envelope
 * over HTTP and reads the answer into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Posts the envelope as UTF-8 and parses the reply, or the error body for status 400 and up, back
 * into it.
 */
public class HttpTransportSE {

    private final String url;
    /** Set by callers that want tracing; this replacement keeps no trace. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Fixed to text/xml here, unlike ksoap2, which sends application/soap+xml for SOAP 1.2
        // envelopes.
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " with no body from " + url);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream body = in) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = body.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        envelope.parseResponse(new ByteArrayInputStream(answer.toByteArray()));
    }
}
