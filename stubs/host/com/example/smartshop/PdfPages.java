// Stand-in for the native PDF engine behind android.graphics.pdf.PdfDocument: a Robolectric shadow,
// registered for every run in src/test/resources/robolectric.properties.
package com.example.smartshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host has no native PDF engine behind android.graphics.pdf.PdfDocument: each page is drawn
 * on a bitmap, and writeTo puts the pages into a PDF with iText, one image page each.
 */
@Implements(PdfDocument.class)
public class PdfPages {
    /** The pages of the document made last. */
    static final List<Bitmap> pages = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        pages.clear();
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xFFFFFFFF);
        pages.add(page);
        long bitmap = ReflectionHelpers.callInstanceMethod(page, "getNativeInstance");
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, bitmap));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        Document pdf = new Document(new Rectangle(pages.get(0).getWidth(), pages.get(0).getHeight()), 0, 0, 0, 0);
        try {
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            for (Bitmap page : pages) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.scaleAbsolute(page.getWidth(), page.getHeight());
                pdf.newPage();
                pdf.add(image);
            }
        } catch (DocumentException e) {
            throw new IOException(e);
        }
        pdf.close();
    }

    @Implementation
    protected void nativeClose(long document) {
    }
}
