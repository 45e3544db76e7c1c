/*
 * Runs the sale return from the main menu: the header picks the customer, the detail screen adds
 * lines, and the view shows the totals. Stock and the SaleReturnMaster table are checked through
 * Shop.stock and Shop.query. giveBack builds the same return each time and most tests start from
 * its view, so their figures (id 13000, net 134.55) come from its two lines at 15% tax. The view's
 * menu then deletes a line or the whole bill, adds more lines, saves a PDF, prints or starts a new
 * return, and the list reopens a return by long press. Native graphics mode lets the PDF test read
 * real page pixels.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.confirm;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.pick;
import static com.example.smartshop.Shop.printed;
import static com.example.smartshop.Shop.qrValues;
import static com.example.smartshop.Shop.query;
import static com.example.smartshop.Shop.row;
import static com.example.smartshop.Shop.rows;
import static com.example.smartshop.Shop.savedPdf;
import static com.example.smartshop.Shop.stock;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The sale return (SRT) from the main menu: header, detail, the return view and its actions, the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleReturnTest extends ShopTest {
    /**
     * Picks the item from the suggestions, types the quantity and discount (an empty discount
     * means none), then presses Add to Bill.
     */
    static void addLine(Activity detail, String item, String qty, String discount) throws Exception {
        pick(detail, R.id.srt_autoComplete_Barcode, item);
        type(detail, R.id.srt_quantity_value, qty);
        type(detail, R.id.srt_discount_value, discount);
        Shop.press(detail, "Add to Bill");
    }

    /** From the main menu: Al Noor Grocery, cash, VAT; rice 2 less 10, oil 2 back; finish. */
    static SRTSaleView giveBack() throws Exception {
        SRTSaleHeader header = Shop.fromMainMenu("Sale Return");
        pick(header, R.id.srt_autoComplete_Customer, "Noor");
        Shop.press(header, "Next");
        SRTSaleDetail detail = Shop.open(header);
        addLine(detail, "Rice", "2", "10");
        addLine(detail, "Oil", "2", "");
        // Finish opens the return view, and Shop.open returns that view.
        Shop.press(detail, "Finish");
        return Shop.open(detail);
    }

    @Test
    public void returnShowsLinesAndTotalsAndRaisesStock() throws Exception {
        SRTSaleView view = giveBack();

        // The view shows the id 13000 and three table rows: the header row plus the two lines.
        assertEquals("13000", text(view, R.id.srt_textView_id));
        assertEquals(3, rows(view));
        assertEquals("92.00", cell(view, 1, 3));
        // Worked totals: gross 127.00 less discount 10.00 gives taxable 117.00. Tax is 117.00 ×
        // 15% = 17.55, so net is 117.00 + 17.55 = 134.55.
        assertEquals("127.00", text(view, R.id.srt_textView_gross));
        assertEquals("10.00", text(view, R.id.srt_textView_discount));
        assertEquals("117.00", text(view, R.id.srt_textView_taxable));
        assertEquals("17.55", text(view, R.id.srt_textView_tax_amt));
        assertEquals("134.55", text(view, R.id.srt_textView_net));
        // A return puts goods back in stock: item 101 stands at 120 when nothing is stored (next
        // test) and at 122 after the two units.
        assertEquals(122.0, stock(101), 0);
        assertEquals(82.0, stock(201), 0);
    }

    @Test
    public void headerAndDetailChecksShowToastsAndStoreNothing() throws Exception {
        SRTSaleHeader header = Robolectric.buildActivity(SRTSaleHeader.class).setup().get();
        // Typing the full name without choosing a suggestion does not count as a selection, so
        // Next is refused and the header stays open.
        type(header, R.id.srt_autoComplete_Customer, "Al Noor Grocery");
        Shop.press(header, "Next");
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());
        assertFalse(header.isFinishing());
        pick(header, R.id.srt_autoComplete_Customer, "Noor");
        Shop.press(header, "Next");

        SRTSaleDetail detail = Shop.open(header);
        Shop.press(detail, "Add to Bill");
        // Add to Bill with no item picked is refused before the quantity is looked at.
        assertEquals("You must select an item", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.srt_autoComplete_Barcode, "Rice");
        type(detail, R.id.srt_quantity_value, "-1");
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid quantity", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.srt_quantity_value, "0");   // no unit price of 0 / 0
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid quantity", ShadowToast.getTextOfLatestToast());
        // Finish with no lines is refused. Nothing reaches SaleReturnMaster, and item 101 stays at
        // 120.
        Shop.press(detail, "Finish");
        assertEquals("You must add some items", ShadowToast.getTextOfLatestToast());
        assertEquals(0, query("SELECT COUNT(*) FROM SaleReturnMaster").getInt(0));
        assertEquals(120.0, stock(101), 0);
    }

    @Test
    public void longPressAndConfirmDeletesLineAndTotalsFollow() throws Exception {
        SRTSaleView view = giveBack();
        assertFalse(row(view, 0).getChildAt(0).performLongClick());   // the header row is no line
        // Long press on column 2 of the first line, then confirming the dialog, removes the
        // discounted line.
        row(view, 1).getChildAt(2).performLongClick();
        confirm();

        assertEquals(2, rows(view));
        assertEquals("Sunflower Oil 1.5L", cell(view, 1, 0));
        // Only the oil line is left: gross 2 × 18.50 = 37.00, no discount, and net 37.00 × 1.15 =
        // 42.55.
        assertEquals("37.00", text(view, R.id.srt_textView_gross));
        assertEquals("0.00", text(view, R.id.srt_textView_discount));
        assertEquals("42.55", text(view, R.id.srt_textView_net));
        // The master row follows the deletion and now holds only the remaining line: quantity 2
        // and total cost 30.0.
        Cursor master = query("SELECT SRMItemQuantity, SRMTotalCostPrice FROM SaleReturnMaster");
        assertEquals(2.0, master.getDouble(0), 1e-9);
        assertEquals(30.0, master.getDouble(1), 1e-9);
    }

    @Test
    public void addMoreItemsExtendsTheSameReturn() throws Exception {
        SRTSaleView view = giveBack();
        // Add more items reopens the detail screen for the same return, and Finish shows a fresh
        // view of it.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        SRTSaleDetail detail = Shop.open(view);
        addLine(detail, "Dates", "1", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);

        assertEquals("13000", text(view, R.id.srt_textView_id));
        assertEquals(4, rows(view));
        // One more unit raises the net from 134.55 to 163.30, that is 28.75 for the new line,
        // while there is still only one master row.
        assertEquals("163.30", text(view, R.id.srt_textView_net));
        assertEquals(1, query("SELECT COUNT(*) FROM SaleReturnMaster").getInt(0));
        // the lines saved before are not put back into stock twice
        assertEquals(122.0, stock(101), 0);
        assertEquals(46.5, stock(401), 1e-9);
    }

    @Test
    public void deleteBillAfterConfirmLeavesTheList() throws Exception {
        SRTSaleView view = giveBack();
        // Delete bill asks for confirmation first; confirm() answers it.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        confirm();

        assertEquals("Selected invoice deleted", ShadowToast.getTextOfLatestToast());
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        // Once deleted, the return counts as cancelled, so adding items is refused.
        assertEquals("Cannot add items to cancelled/sync invoice", ShadowToast.getTextOfLatestToast());
        SRTSaleList list = Robolectric.buildActivity(SRTSaleList.class).setup().get();
        // One row is the header alone; the deleted return is no longer listed.
        assertEquals(1, rows(list));
    }

    @Test
    public void saveToPdfWritesTheReturnAndOffersIt() throws Exception {
        SRTSaleView view = giveBack();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The saved file is over 1000 bytes, and PdfPages.pages holds the bitmaps of the rendered
        // pages.
        assertTrue(savedPdf(view).length > 1000);
        // one A4 page with the QR code at the top right and the text from x = 40
        assertEquals(1, PdfPages.pages.size());
        Bitmap page = PdfPages.pages.get(0);
        // 595 is the width of an A4 page in PDF points.
        assertEquals(595, page.getWidth());
        boolean qr = false;
        // Any opaque black pixel in the square from (350, 20) to (449, 119) counts as the QR code;
        // qr |= keeps the flag set once one is found.
        for (int x = 350; x < 450; x++) {
            for (int y = 20; y < 120; y++) {
                qr |= page.getPixel(x, y) == 0xFF000000;
            }
        }
        assertTrue(qr);
    }

    @Test
    public void printReceiptWithBluetoothGranted() throws Exception {
        SRTSaleView view = giveBack();
        grant(Manifest.permission.BLUETOOTH);
        String receipt = printed(view, "Print Receipt");

        // The oil line prints quantity 2, price 18.50, tax 15 and total 42.55. The QR payload ends
        // with the net amount, then the tax amount.
        assertTrue(receipt.contains("SALES RETURN"));
        assertTrue(receipt.contains("Invoice No : 13000"));
        assertTrue(receipt.contains("Sunflower Oil 1.5L       2   18.50  15    42.55"));
        assertTrue(receipt.contains("Net Amount             134.55"));
        assertTrue(qrValues(receipt).endsWith("|134.55|17.55|"));
    }

    @Test
    public void newReturnOpensTheHeader() throws Exception {
        SRTSaleView view = giveBack();
        Shop.press(view, "New Return");
        // New Return closes the view, and the next screen started is a fresh header.
        assertTrue(view.isFinishing());
        assertTrue(Shop.open(view) instanceof SRTSaleHeader);
    }

    @Test
    public void returnListLongPressOpensOne() throws Exception {
        giveBack();
        SRTSaleHeader header = Robolectric.buildActivity(SRTSaleHeader.class).setup().get();
        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice_list));
        SRTSaleList list = Shop.open(header);

        // Two rows are the header plus this return, and the footer total is its net of 134.55.
        assertEquals(2, rows(list));
        assertEquals("134.55", text(list, R.id.srt_textview_total));
        // A long press on the first cell of the return's row opens it by its id 13000.
        row(list, 1).getChildAt(0).performLongClick();
        SRTSaleView view = Shop.open(list);
        assertEquals("13000", text(view, R.id.srt_textView_id));
    }
}
