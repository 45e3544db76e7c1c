// Stand-in for the ksoap2 library: a small SOAP 1.1 client written for this app; not the library's code.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes the request (Header with {@link #headerOut}, Body with the request)
 * and reads the reply. Only SOAP 1.1 is supported.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Elements written into the request's Header. */
    public Element[] headerOut;

    /** The first element inside the reply's Body (the XxxResponse element), set by parse. */
    protected Element bodyIn;

    public SoapEnvelope(int version) {
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 is supported");
        }
    }

    /** Writes the whole Envelope. */
    public void write(XmlSerializer xw) throws IOException {
        xw.setPrefix("soap", ENV);
        xw.setPrefix("xsi", XSI);
        xw.setPrefix("xsd", XSD);
        xw.startTag(ENV, "Envelope");
        if (headerOut != null && headerOut.length > 0) {
            xw.startTag(ENV, "Header");
            for (Element e : headerOut) {
                if (e != null) {
                    e.write(xw);
                }
            }
            xw.endTag(ENV, "Header");
        }
        xw.startTag(ENV, "Body");
        writeBody(xw);
        xw.endTag(ENV, "Body");
        xw.endTag(ENV, "Envelope");
    }

    /** Writes what goes inside the Body; subclasses write their request here. */
    protected void writeBody(XmlSerializer xw) throws IOException {
    }

    /**
     * Reads a reply Envelope. A Fault in the Body is thrown as a {@link SoapFault} carrying the fault
     * code and text; otherwise the Body's first element is kept in {@link #bodyIn}.
     */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        KXmlParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        Document doc = new Document();
        doc.parse(parser);
        Element envelope = doc.getRootElement();
        if (!"Envelope".equals(envelope.getName())) {
            throw new IOException("reply is not a SOAP Envelope: <" + envelope.getName() + ">");
        }
        Element body = child(envelope, "Body");
        if (body == null) {
            throw new IOException("reply Envelope has no Body");
        }
        Element first = firstElement(body);
        if (first != null && "Fault".equals(first.getName()) && ENV.equals(first.getNamespace())) {
            Element code = child(first, "faultcode");
            Element text = child(first, "faultstring");
            throw new SoapFault(code == null ? "" : text(code), text == null ? "" : text(text));
        }
        bodyIn = first;
    }

    /** The first child element of e with this local name, or null. */
    protected static Element child(Element e, String name) {
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT && name.equals(e.getElement(i).getName())) {
                return e.getElement(i);
            }
        }
        return null;
    }

    /** The first child element of e, or null. */
    protected static Element firstElement(Element e) {
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) {
                return e.getElement(i);
            }
        }
        return null;
    }

    /** All text directly inside e (text, CDATA and entity references joined). */
    protected static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.isText(i)) {
                sb.append(e.getText(i));
            }
        }
        return sb.toString();
    }
}
