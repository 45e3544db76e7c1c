// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.PrintStream;

/**
 * A receipt printer on a connection. printFormattedText writes the formatted text it gets to
 * standard output, under a line naming the connection, so that a run can read the receipt.
 */
public class EscPosPrinter {
    private final DeviceConnection connection;
    private final int dpi;
    private final float widthMm;
    private final int charsPerLine;
    private final EscPosCharsetEncoding encoding;

    public EscPosPrinter(DeviceConnection connection, int dpi, float widthMm, int charsPerLine)
            throws EscPosConnectionException {
        this(connection, dpi, widthMm, charsPerLine, null);
    }

    public EscPosPrinter(DeviceConnection connection, int dpi, float widthMm, int charsPerLine,
            EscPosCharsetEncoding encoding) throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("no printer connection");
        }
        this.connection = connection;
        this.dpi = dpi;
        this.widthMm = widthMm;
        this.charsPerLine = charsPerLine;
        this.encoding = encoding;
    }

    public EscPosPrinter printFormattedText(String text) throws EscPosConnectionException,
            EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        PrintStream out = System.out;
        synchronized (out) {
            out.println("=== receipt on " + connection + " (" + dpi + " dpi, " + widthMm + " mm, "
                    + charsPerLine + " chars a line"
                    + (encoding == null ? "" : ", charset " + encoding.name + " #" + encoding.escPosCharsetId)
                    + ") ===");
            out.println(text);
            out.println("=== end of receipt ===");
            out.flush();
        }
        return this;
    }

    /** Closes the connection to the printer; the stand-in has none open. */
    public EscPosPrinter disconnectPrinter() {
        return this;
    }
}
