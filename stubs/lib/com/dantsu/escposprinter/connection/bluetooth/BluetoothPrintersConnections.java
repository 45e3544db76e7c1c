// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter.connection.bluetooth;

import com.dantsu.escposprinter.connection.DeviceConnection;

/** Paired Bluetooth printers; there is no Bluetooth here, so it stands for one. */
public class BluetoothPrintersConnections {
    private BluetoothPrintersConnections() {
    }

    /** A connection standing for the first paired printer. */
    public static DeviceConnection selectFirstPaired() {
        return new DeviceConnection("Bluetooth printer (first paired)") {
        };
    }
}
