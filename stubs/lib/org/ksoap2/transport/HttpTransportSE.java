// Stand-in for the ksoap2 library: a small SOAP 1.1 client written for this app; not the library's code.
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
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParserException;

/** Sends an envelope to the service URL with an HTTP POST and reads the reply into it. */
public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * POSTs the envelope (text/xml; charset=utf-8, with the SOAPAction header) and parses the
     * reply into it. Throws IOException on a connection failure, an HTTP error status or a SOAP
     * Fault, and XmlPullParserException on a reply that is not XML.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer xw = new KXmlSerializer();
        xw.setOutput(request, "UTF-8");
        xw.startDocument("UTF-8", null);
        envelope.write(xw);
        xw.endDocument();
        xw.flush();
        byte[] body = request.toByteArray();

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            con.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(body);
            }
            int status = con.getResponseCode();
            if (status >= 400) {
                byte[] reply = readAll(con.getErrorStream());
                // A service reports a SOAP Fault with status 500; parse throws it with its text.
                try {
                    envelope.parse(new ByteArrayInputStream(reply));
                } catch (SoapFault fault) {
                    throw fault;
                } catch (IOException | XmlPullParserException notSoap) {
                    // not an envelope: report the status below
                }
                throw new IOException("HTTP " + status + " " + con.getResponseMessage() + ": "
                        + new String(reply, StandardCharsets.UTF_8));
            }
            try (InputStream in = con.getInputStream()) {
                envelope.parse(in);
            }
        } finally {
            con.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try (InputStream s = in) {
            return s.readAllBytes();
        }
    }
}
