/*
 * Robolectric tests that walk the wholesale sale screens the way a user would. sell() goes from
 * the main menu through B2BSaleHeader and B2BSaleDetail to B2BSaleView. Each test then checks
 * shown texts and table cells, the stored B2BSaleMaster row and item stock through Shop's helpers.
 * The asserted figures follow from Basmati Rice at 45.00 and Sunflower Oil at 18.50 with 15 % VAT,
 * sold to Al Noor Grocery; the first B2B invoice is numbered 12000.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** The B2B sale from the main menu: header, detail, the invoice view and its actions, the list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class B2BSaleTest extends ShopTest {
    /**
     * Picks the item by name, fills in quantity and discount, then presses Add to Bill. An empty
     * discount string is typed as it is, as sell() does for the oil.
     */
    static void addLine(Activity detail, String item, String qty, String discount) throws Exception {
        pick(detail, R.id.b2b_autoComplete_Barcode, item);
        type(detail, R.id.b2b_quantity_value, qty);
        type(detail, R.id.b2b_discount_value, discount);
        Shop.press(detail, "Add to Bill");
    }

    /** From the main menu: Al Noor Grocery, cash, VAT; rice 2 less 10, oil 2; finish. */
    static B2BSaleView sell() throws Exception {
        B2BSaleHeader header = Shop.fromMainMenu("Sale Invoice (B2B)");
        pick(header, R.id.b2b_autoComplete_Customer, "Noor");
        Shop.press(header, "Next");
        // Takes the detail screen that pressing Next started; Next must have been pressed first,
        // or there is nothing to open.
        B2BSaleDetail detail = Shop.open(header);
        addLine(detail, "Rice", "2", "10");
        addLine(detail, "Oil", "2", "");
        Shop.press(detail, "Finish");
        return Shop.open(detail);
    }

    @Test
    public void saleShowsLinesAndTotalsAndLowersStock() throws Exception {
        B2BSaleView view = sell();

        assertEquals("12000", text(view, R.id.b2b_textView_id));
        assertEquals("Al Noor Grocery", text(view, R.id.b2b_textView_name));
        // Three rows: the heading and two lines. Rice is 2 x 45.00 = 90.00, less 10 = 80.00, plus
        // 15 % = 92.00. Oil is 2 x 18.50 = 37.00, plus 15 % = 42.55.
        assertEquals(3, rows(view));
        assertEquals("Basmati Rice 5kg", cell(view, 1, 0));
        assertEquals("92.00", cell(view, 1, 3));
        assertEquals("42.55", cell(view, 2, 3));
        // gross before discount, discount, taxable, 15% VAT, net: what the lines add up to
        assertEquals("127.00", text(view, R.id.b2b_textView_gross));
        // Gross is 90 + 37 = 127. Less the 10 discount, the taxable amount is 117. VAT is 15 % of
        // that, 17.55, and net is 117 + 17.55 = 134.55.
        assertEquals("10.00", text(view, R.id.b2b_textView_discount));
        assertEquals("117.00", text(view, R.id.b2b_textView_taxable));
        assertEquals("17.55", text(view, R.id.b2b_textView_tax_amt));
        assertEquals("134.55", text(view, R.id.b2b_textView_net));
        // Rice (101) falls from 120 to 118 and oil (201) from 80 to 78, each by the quantity sold.
        assertEquals(118.0, stock(101), 0);
        assertEquals(78.0, stock(201), 0);
    }

    @Test
    public void saleInACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under GERMANY, String.format writes 134,55. The check shows that the stored SIMNetAmount
        // still reads back as the number 134.55.
        Locale.setDefault(Locale.GERMANY);
        try {
            sell();
            assertEquals(134.55, query("SELECT SIMNetAmount FROM B2BSaleMaster").getDouble(0), 1e-9);
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests running in
            // the German locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void headerAndDetailChecksShowToastsAndStoreNothing() throws Exception {
        // Built directly rather than from the main menu, so no customer has been picked yet.
        B2BSaleHeader header = Robolectric.buildActivity(B2BSaleHeader.class).setup().get();
        Shop.press(header, "Next");
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());
        // wholesale on credit still needs a picked customer; wholesale for cash takes a typed name
        ((Switch) header.findViewById(R.id.b2b_switch_customer_type)).setChecked(true);
        ((Switch) header.findViewById(R.id.b2b_switch_pay_mode)).setChecked(true);
        // The name is only typed, not chosen from the suggestions.
        type(header, R.id.b2b_autoComplete_Customer, "Walk-in");
        Shop.press(header, "Next");
        assertFalse(header.isFinishing());
        ((Switch) header.findViewById(R.id.b2b_switch_pay_mode)).setChecked(false);
        Shop.press(header, "Next");
        // With cash chosen, the typed name is accepted and the header finishes in order to open
        // the detail.
        assertTrue(header.isFinishing());

        B2BSaleDetail detail = Shop.open(header);
        Shop.press(detail, "Add to Bill");
        assertEquals("You must select an item", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.b2b_autoComplete_Barcode, "Rice");
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid quantity", ShadowToast.getTextOfLatestToast());
        type(detail, R.id.b2b_quantity_value, "1");
        type(detail, R.id.b2b_discount_value, "-1");
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid discount", ShadowToast.getTextOfLatestToast());
        // The discount is still -1 here, yet the unit price toast is the one shown, so the unit
        // price is checked before the discount.
        type(detail, R.id.b2b_unit_price_value, "-1");
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid unit price", ShadowToast.getTextOfLatestToast());
        // Finish with no line added is refused: no master row is written and rice stock stays at
        // 120.
        Shop.press(detail, "Finish");
        assertEquals("You must add some items", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(0, query("SELECT COUNT(*) FROM B2BSaleMaster").getInt(0));
        assertEquals(120.0, stock(101), 0);
    }

    @Test
    public void longPressAndConfirmDeletesLineAndTotalsFollow() throws Exception {
        B2BSaleView view = sell();
        row(view, 1).getChildAt(0).performLongClick();
        confirm();

        // Only the heading and the oil line are left; 2 x 18.50 = 37.00, with 15 % giving 5.55 VAT
        // and 42.55 net.
        assertEquals(2, rows(view));
        assertEquals("Sunflower Oil 1.5L", cell(view, 1, 0));
        assertEquals("37.00", text(view, R.id.b2b_textView_gross));
        assertEquals("0.00", text(view, R.id.b2b_textView_discount));
        assertEquals("5.55", text(view, R.id.b2b_textView_tax_amt));
        assertEquals("42.55", text(view, R.id.b2b_textView_net));
        // cost of the oil left: 2 x 15.00 before tax
        Cursor master = query("SELECT SIMItemQuantity, SIMTotalCostPrice FROM B2BSaleMaster");
        assertEquals(2.0, master.getDouble(0), 1e-9);
        assertEquals(30.0, master.getDouble(1), 1e-9);

        // the last line cannot be deleted
        Dialog asked = ShadowDialog.getLatestDialog();
        row(view, 1).getChildAt(0).performLongClick();
        // The same dialog object shows that no new dialog was opened for the single remaining
        // line.
        assertSame(asked, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addMoreItemsExtendsTheSameInvoice() throws Exception {
        B2BSaleView view = sell();
        // The menu action opens the detail screen again for invoice 12000 instead of starting a
        // new one.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        B2BSaleDetail detail = Shop.open(view);
        addLine(detail, "Dates", "1", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);

        assertEquals("12000", text(view, R.id.b2b_textView_id));
        assertEquals(4, rows(view));
        // The earlier 134.55 plus one Dates line: 163.30 - 134.55 = 28.75, which is 25.00 plus 15
        // % VAT.
        assertEquals("163.30", text(view, R.id.b2b_textView_net));
        // Still one master row: the new line joins the same invoice.
        assertEquals(1, query("SELECT COUNT(*) FROM B2BSaleMaster").getInt(0));
        // the lines saved before are not taken out of stock twice
        assertEquals(118.0, stock(101), 0);
        // Dates (401) drop by only the 1 sold, to 44.5.
        assertEquals(44.5, stock(401), 1e-9);
    }

    @Test
    public void deleteBillAfterConfirmLeavesTheList() throws Exception {
        B2BSaleView view = sell();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        confirm();

        assertEquals("Selected invoice deleted", ShadowToast.getTextOfLatestToast());
        // After confirmation the invoice stays in the table with SIMStatus 'L'.
        assertEquals("L", query("SELECT SIMStatus FROM B2BSaleMaster").getString(0));
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        assertEquals("Cannot add items to cancelled/sync invoice", ShadowToast.getTextOfLatestToast());
        B2BSaleList list = Robolectric.buildActivity(B2BSaleList.class).setup().get();
        // Only the heading row is left: the list leaves out the deleted invoice.
        assertEquals(1, rows(list));
    }

    @Test
    public void saveToPdfWritesA4InvoiceWithFontsAndQrAndOffersIt() throws Exception {
        B2BSaleView view = sell();
        // The permission is granted before saving, so the PDF can be written.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF can be searched as
        // text. A MediaBox of 595 x 842 points is A4. /FontFile2 marks an embedded TrueType font,
        // and /Subtype/Image an embedded image such as the QR code.
        String pdf = new String(savedPdf(view), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("/MediaBox[0 0 595 842]"));
        assertTrue(pdf.contains("/FontFile2"));
        assertTrue(pdf.contains("/Subtype/Image"));
    }

    @Test
    public void printReceiptWithBluetoothGranted() throws Exception {
        B2BSaleView view = sell();
        // Bluetooth is granted first so printing goes ahead; printed returns the receipt text for
        // the button pressed.
        grant(Manifest.permission.BLUETOOTH);
        String receipt = printed(view, "Print Receipt");

        assertTrue(receipt.contains("Invoice No : 12000"));
        // Columns at fixed widths: name, quantity 2, unit price 45.00, VAT rate 15 and line total
        // 92.00.
        assertTrue(receipt.contains("Basmati Rice 5kg         2   45.00  15    92.00"));
        assertTrue(receipt.contains("Net Amount             134.55"));
        // The QR content is passed as the assertion message, so a failure shows the whole value.
        String qr = qrValues(receipt);
        assertTrue(qr, qr.startsWith("Smart Trading|300000000000003|"));
        // It ends with net 134.55 and VAT 17.55, each followed by '|'.
        assertTrue(qr, qr.endsWith("|134.55|17.55|"));
    }

    @Test
    public void newInvoiceOpensTheHeader() throws Exception {
        B2BSaleView view = sell();
        Shop.press(view, "New Invoice");
        // The view closes itself and the screen it opens is a fresh header.
        assertTrue(view.isFinishing());
        assertTrue(Shop.open(view) instanceof B2BSaleHeader);
    }

    @Test
    public void invoiceListShowsTheDaysInvoicesAndLongPressOpensOne() throws Exception {
        sell();
        B2BSaleHeader header = Robolectric.buildActivity(B2BSaleHeader.class).setup().get();
        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice_list));
        B2BSaleList list = Shop.open(header);

        // The heading plus the single invoice sold in this test.
        assertEquals(2, rows(list));
        assertEquals("12000", cell(list, 1, 0));
        assertEquals("Al Noor Grocery", cell(list, 1, 2));
        assertEquals("134.55", text(list, R.id.b2b_textview_cash_total));
        // A cash sale, so all of 134.55 counts as cash and credit is 0.00.
        assertEquals("0.00", text(list, R.id.b2b_textview_credit_total));
        // The long press is on the fourth cell of the row, and it opens that invoice's view.
        row(list, 1).getChildAt(3).performLongClick();
        B2BSaleView view = Shop.open(list);
        assertEquals("134.55", text(view, R.id.b2b_textView_net));
    }

    @Test
    public void withoutVatTheLinesAreNonTaxable() throws Exception {
        B2BSaleHeader header = Robolectric.buildActivity(B2BSaleHeader.class).setup().get();
        pick(header, R.id.b2b_autoComplete_Customer, "Noor");
        ((Switch) header.findViewById(R.id.b2b_switch_tax_mode)).setChecked(false);
        Shop.press(header, "Next");
        B2BSaleDetail detail = Shop.open(header);
        addLine(detail, "Rice", "2", "10");
        Shop.press(detail, "Finish");
        B2BSaleView view = Shop.open(detail);

        // Without VAT: 2 x 45 = 90, less 10 = 80, and that is the net with no tax added.
        assertEquals("No Tax", text(view, R.id.b2b_textView_tax));
        assertEquals("0.00", text(view, R.id.b2b_textView_tax_amt));
        assertEquals("80.00", text(view, R.id.b2b_textView_net));
        Cursor master = query("SELECT SIMTaxableAmount, SIMNonTaxableAmount, SIMTotalCostPrice FROM B2BSaleMaster");
        // The whole 80 goes to the non-taxable amount; the cost of 76 is 2 x 38 for the rice.
        assertEquals(0.0, master.getDouble(0), 0);
        assertEquals(80.0, master.getDouble(1), 1e-9);
        assertEquals(76.0, master.getDouble(2), 1e-9);
    }
}
