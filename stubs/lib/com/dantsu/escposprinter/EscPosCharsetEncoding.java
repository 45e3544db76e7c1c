// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter;

/** A charset name and the printer's code page number for it. */
public class EscPosCharsetEncoding {
    final String name;
    final int escPosCharsetId;

    public EscPosCharsetEncoding(String name, int escPosCharsetId) {
        this.name = name;
        this.escPosCharsetId = escPosCharsetId;
    }
}
