// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter.connection;

/** Stands for a printer connection; it only names the printer, nothing is opened. */
public class DeviceConnection {
    private final String description;

    protected DeviceConnection(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
