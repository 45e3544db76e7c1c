// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter.connection.tcp;

import com.dantsu.escposprinter.connection.DeviceConnection;

/** A network printer at address:port; no socket is opened. */
public class TcpConnection extends DeviceConnection {
    public TcpConnection(String address, int port) {
        super("TCP printer " + address + ":" + port);
    }
}
