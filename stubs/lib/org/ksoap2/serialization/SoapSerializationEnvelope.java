// Stand-in for the ksoap2 library: a small SOAP 1.1 client written for this app; not the library's code.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Envelope that writes a {@link SoapObject} as the Body and gives the reply's result.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the request's parameters are written in the request's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    @Override
    protected void writeBody(XmlSerializer xw) throws IOException {
        if (bodyOut == null) {
            return;
        }
        String ns = bodyOut.namespace == null ? "" : bodyOut.namespace;
        // .NET style declares the namespace as the default one, so the parameters share it;
        // otherwise the request element gets a prefix and the parameters stay unqualified.
        xw.setPrefix(dotNet ? "" : "n0", ns);
        xw.startTag(ns, bodyOut.name);
        String propertyNs = dotNet ? ns : "";
        for (PropertyInfo p : bodyOut.properties) {
            xw.startTag(propertyNs, p.name);
            if (p.value == null) {
                xw.attribute(XSI, "nil", "true");
            } else {
                xw.text(String.valueOf(p.value));
            }
            xw.endTag(propertyNs, p.name);
        }
        xw.endTag(ns, bodyOut.name);
    }

    /**
     * The first child of the reply's response element: its text as a String, or a SoapObject
     * when it holds child elements; null when there is no reply, no child, or it is nil.
     */
    public Object getResponse() {
        if (bodyIn == null) {
            return null;
        }
        Element result = firstElement(bodyIn);
        return result == null ? null : value(result);
    }

    private static Object value(Element e) {
        if ("true".equals(e.getAttributeValue(XSI, "nil"))) {
            return null;
        }
        if (firstElement(e) == null) {
            return text(e);
        }
        SoapObject so = new SoapObject(e.getNamespace(), e.getName());
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) {
                PropertyInfo p = new PropertyInfo();
                p.setName(e.getElement(i).getName());
                p.setValue(value(e.getElement(i)));
                so.addProperty(p);
            }
        }
        return so;
    }
}
