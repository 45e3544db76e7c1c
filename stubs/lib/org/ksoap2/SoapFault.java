// Stand-in for the ksoap2 library: a small SOAP 1.1 client written for this app; not the library's code.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault returned by the service; HttpTransportSE.call throws it. */
public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super("SOAP fault " + faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
