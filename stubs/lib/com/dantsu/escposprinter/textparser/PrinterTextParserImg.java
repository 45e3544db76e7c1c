// Stand-in for the ESC/POS printer library: a receipt printer is a device, so this writes the receipt text to standard output; written for this app, not the library's code.
package com.dantsu.escposprinter.textparser;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dantsu.escposprinter.EscPosPrinter;

/** Turns a bitmap into the hexadecimal text that goes inside an <img> tag. */
public class PrinterTextParserImg {
    private PrinterTextParserImg() {
    }

    /**
     * One bit a pixel, row by row, each row padded to whole bytes, the leftmost pixel in the
     * highest bit; a dark, non-transparent pixel is 1. Upper-case hex digits.
     */
    public static String bitmapToHexadecimalString(EscPosPrinter printer, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int bytesPerRow = (w + 7) / 8;
        StringBuilder hex = new StringBuilder(bytesPerRow * h * 2);
        for (int y = 0; y < h; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < w && isDark(pixels[y * w + x])) {
                        value |= 0x80 >> bit;
                    }
                }
                hex.append(Character.toUpperCase(Character.forDigit(value >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(value & 0xF, 16)));
            }
        }
        return hex.toString();
    }

    private static boolean isDark(int color) {
        int gray = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return Color.alpha(color) >= 128 && gray < 128;
    }
}
