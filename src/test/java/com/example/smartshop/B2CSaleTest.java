/*
 * Robolectric tests of the retail sale flow, plus helpers that B2CSaleReturnTest reuses. sale()
 * goes from the main menu through B2CSaleHeader and B2CSaleDetail to B2CSaleView, selling Al Noor
 * Grocery 2 Basmati Rice less 10 and 3 boxes of Mineral Water with VAT. totals() reads the six
 * summary fields as one string, so a single assertion checks them all. allowEditing() sets the
 * edit-transaction-key preference, which several tests turn on before they change a saved bill.
 * Stock and master rows are read back through Shop's query helpers.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.confirm;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.idle;
import static com.example.smartshop.Shop.longPress;
import static com.example.smartshop.Shop.num;
import static com.example.smartshop.Shop.pick;
import static com.example.smartshop.Shop.printed;
import static com.example.smartshop.Shop.rows;
import static com.example.smartshop.Shop.savedPdf;
import static com.example.smartshop.Shop.stock;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.type;
import static com.example.smartshop.Shop.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.Switch;

import com.example.smartshop.data.SmartShopDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** B2C sale from the main menu: header, detail, the invoice view with its actions, list, history. */
@RunWith(RobolectricTestRunner.class)
public class B2CSaleTest extends ShopTest {
    /** Gross, discount, taxable, tax, cash discount and net as the invoice view shows them. */
    static String totals(Activity a) {
        return text(a, R.id.textView_gross) + " " + text(a, R.id.textView_discount) + " "
                + text(a, R.id.textView_taxable) + " " + text(a, R.id.textView_tax_amt) + " "
                + text(a, R.id.textView_cash_disc) + " " + text(a, R.id.textView_net);
    }

    static void allowEditing() {
        // commit() writes the preference at once, so the setting is stored before the next screen
        // is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("edit-transaction-key", true).commit();
    }

    /** Adds a line: item by name, unit by spinner position, quantity and discount. */
    static void addLine(B2CSaleDetail detail, String item, int unit, String qty, String discount) throws Exception {
        pick(detail, R.id.autoComplete_Barcode, item);
        ((Spinner) detail.findViewById(R.id.spinUnit)).setSelection(unit);
        // Lets the spinner's selection handling run, so that price and stock follow the chosen
        // unit before the quantity is typed.
        idle();
        type(detail, R.id.quantity_value, qty);
        type(detail, R.id.discount_value, discount);
        Shop.press(detail, "Add to Bill");
    }

    static B2CSaleHeader header() throws Exception {
        // Shop.fromMainMenu picks this entry by its label and returns the header it opens.
        return Shop.fromMainMenu("Sale Invoice (B2C)");
    }

    /** Main menu, header with Al Noor Grocery on cash, with or without VAT, then the detail screen. */
    static B2CSaleDetail startSale(boolean vat) throws Exception {
        B2CSaleHeader header = header();
        pick(header, R.id.autoComplete_Customer, "Noor");
        ((Switch) header.findViewById(R.id.switch_tax_mode)).setChecked(vat);
        Shop.press(header, "Next");
        return Shop.open(header);
    }

    /** 2 x Basmati Rice (Pcs 45.00) less 10 and 3 x Mineral Water (Box of 24, 22.00). */
    static B2CSaleView sale() throws Exception {
        B2CSaleDetail detail = startSale(true);
        addLine(detail, "Basmati", 0, "2", "10");
        addLine(detail, "Water", 1, "3", "");
        Shop.press(detail, "Finish");
        return Shop.open(detail);
    }

    @Test
    public void saleFromMainMenuShowsLinesTotalsAndLowersStock() throws Exception {
        B2CSaleDetail detail = startSale(true);
        addLine(detail, "Basmati", 0, "2", "10");
        pick(detail, R.id.autoComplete_Barcode, "Water");
        // the unit spinner offers the primary unit and the pack, each with its own price and stock
        Spinner units = detail.findViewById(R.id.spinUnit);
        assertEquals(2, units.getCount());
        // The primary unit costs 1.00; once the box is chosen, its own price 22.00 and stock 20.00
        // are shown.
        assertEquals("1.00", text(detail, R.id.unit_price_value));
        units.setSelection(1);
        idle();
        assertEquals("22.00", text(detail, R.id.unit_price_value));
        assertEquals("20.00", text(detail, R.id.stock_qty_value));
        type(detail, R.id.quantity_value, "3");
        // The discount is left empty for this line.
        Shop.press(detail, "Add to Bill");
        Shop.press(detail, "Finish");
        B2CSaleView view = Shop.open(detail);

        assertEquals("11000", text(view, R.id.textView_id));
        assertEquals("Al Noor Grocery Cash VAT", text(view, R.id.textView_name) + " "
                + text(view, R.id.textView_pay) + " " + text(view, R.id.textView_tax));
        assertEquals(3, rows(view));
        assertEquals("Basmati Rice 5kg", cell(view, 1, 0));
        assertEquals("92.00", cell(view, 1, 3));   // (90 - 10) + 15 %
        assertEquals("75.90", cell(view, 2, 3));   // 66 + 15 %
        // gross 156 = 90 + 66, discount 10, taxable 146, VAT 21.90, no cash discount, net 167.90
        assertEquals("156.00 10.00 146.00 21.90 0.00 167.90", totals(view));
        // Rice falls from 120 to 118 and box stock (302) from 20 to 17. Stock 301 stays at 500:
        // selling boxes lowers only the box entry.
        assertEquals(118, stock(101), 0);
        assertEquals(17, stock(302), 0);
        assertEquals(500, stock(301), 0);
    }

    @Test
    public void checksShowTheirToastAndStoreNothing() throws Exception {
        B2CSaleHeader header = header();
        type(header, R.id.autoComplete_Customer, "Walk-in");
        Shop.press(header, "Next");   // retail needs a picked customer
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());
        ((Switch) header.findViewById(R.id.switch_customer_type)).setChecked(true);
        ((Switch) header.findViewById(R.id.switch_pay_mode)).setChecked(true);
        Shop.press(header, "Next");   // so does credit
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());
        assertTrue(!header.isFinishing());
        ((Switch) header.findViewById(R.id.switch_pay_mode)).setChecked(false);
        Shop.press(header, "Next");   // wholesale on cash takes a walk-in name
        B2CSaleDetail detail = Shop.open(header);

        Shop.press(detail, "Add to Bill");
        assertEquals("You must select an item", ShadowToast.getTextOfLatestToast());
        pick(detail, R.id.autoComplete_Barcode, "Basmati");
        Shop.press(detail, "Add to Bill");
        assertEquals("You must enter a valid quantity", ShadowToast.getTextOfLatestToast());
        Shop.press(detail, "Finish");
        assertEquals("You must add some items", ShadowToast.getTextOfLatestToast());
        // Nothing is saved and rice stays at 120.
        assertEquals("0", value("SELECT COUNT(*) FROM B2CSaleMaster"));
        assertEquals(120, stock(101), 0);

        addLine(detail, "Basmati", 0, "1", "");
        Shop.press(detail, "Finish");
        // A walk-in name typed by hand is saved with a null customer id.
        assertEquals("Walk-in", value("SELECT SIMCustomerName FROM B2CSaleMaster WHERE SIMCustomerId IS NULL"));
    }

    @Test
    public void longPressDeletesLineAndTotalsFollow() throws Exception {
        allowEditing();
        B2CSaleView view = sale();
        // A long press on the rice line, then confirm.
        longPress(view, 1);
        confirm();
        assertEquals(2, rows(view));
        // the totals of a bill of 3 boxes of water alone
        assertEquals("66.00 0.00 66.00 9.90 0.00 75.90", totals(view));
        // cost 13 + 15 % a box, stored without the tax: 3 x 13
        assertEquals(39, num("SELECT SIMTotalCostPrice FROM B2CSaleMaster"), 1e-9);
        // the last line stays: no dialog is offered
        Dialog before = ShadowDialog.getLatestDialog();
        // The water line is now the only line left.
        longPress(view, 1);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addMoreItemsExtendsTheSameBill() throws Exception {
        allowEditing();
        B2CSaleView view = sale();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        B2CSaleDetail detail = Shop.open(view);
        // Four oil at 18.50 = 74.00 are added to the same invoice.
        addLine(detail, "Sunflower", 0, "4", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);
        assertEquals(4, rows(view));
        // Gross 156 + 74 = 230, taxable 220, VAT 33.00 and net 253.00.
        assertEquals("230.00 10.00 220.00 33.00 0.00 253.00", totals(view));
        // the earlier lines are taken from stock once, not twice
        assertEquals(118, stock(101), 0);
        assertEquals(17, stock(302), 0);
        assertEquals(76, stock(201), 0);
    }

    @Test
    public void cashDiscountLowersNet() throws Exception {
        allowEditing();
        B2CSaleView view = sale();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        // 167.90 - 7.90 = 160.00, shown and also stored as SIMNetAmount.
        confirm("7.90");
        assertEquals("156.00 10.00 146.00 21.90 7.90 160.00", totals(view));
        assertEquals(160, num("SELECT SIMNetAmount FROM B2CSaleMaster"), 1e-9);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        assertNumberField();
        confirm("5");   // replaces the first discount
        assertEquals("156.00 10.00 146.00 21.90 5.00 162.90", totals(view));
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        confirm("167.90");   // not below the net before discount: nothing changes
        assertEquals(5, num("SELECT SIMCashDiscount FROM B2CSaleMaster"), 1e-9);
    }

    /** The cash discount dialog shown last takes a decimal number. */
    static void assertNumberField() {
        // The number class with the decimal flag, so a value such as 7.90 can be typed.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                Shop.field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getInputType());
    }

    @Test
    public void deleteBillNeedsTheEditSettingThenMarksItDeleted() throws Exception {
        B2CSaleView view = sale();
        // Without the edit setting, delete is refused with the same toast used for cancelled
        // invoices.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        assertEquals("Cannot add items to cancelled/sync invoice", ShadowToast.getTextOfLatestToast());
        allowEditing();
        // The view is built again from the same intent before the second attempt.
        view = Robolectric.buildActivity(B2CSaleView.class, view.getIntent()).setup().get();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        confirm();
        assertEquals("Selected invoice deleted successfully", ShadowToast.getTextOfLatestToast());
        // The bill is marked 'L' rather than removed.
        assertEquals("L", value("SELECT SIMStatus FROM B2CSaleMaster"));
    }

    @Test
    public void newInvoiceOpensHeader() throws Exception {
        B2CSaleView view = sale();
        Shop.press(view, "New Invoice");
        assertTrue(Shop.open(view) instanceof B2CSaleHeader);
        assertTrue(view.isFinishing());
    }

    @Test
    public void savePdfOffersTheFileToAViewer() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        savedPdf(sale());
    }

    /** Prints the view's receipt with Bluetooth granted; the receipt must hold each of the lines. */
    static void assertPrints(Activity view, String... lines) {
        // Bluetooth is granted first so printing goes ahead. Each line missing from the receipt
        // fails with its own text as the message.
        grant(Manifest.permission.BLUETOOTH);
        String receipt = printed(view, "Print Receipt");
        for (String line : lines) {
            assertTrue(line, receipt.contains(line));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printReceiptNamesCompanyLinesAndTotals() throws Exception {
        // the printer is set to the 48 characters that the 47-character lines need
        assertPrints(sale(), "70.0 mm, 48 chars a line", "Smart Trading", "Basmati Rice 5kg         2   45.00  15    92.00",
                "Mineral Water 330ml      3   22.00  15    75.90", "Net Amount             167.90", "<qrcode");
    }

    @Test
    public void saleHistoryListsEarlierSalesOfTheItemToTheCustomer() throws Exception {
        // The first sale gives the history something to list; the second sale only picks the item.
        sale();
        B2CSaleDetail detail = startSale(true);
        pick(detail, R.id.autoComplete_Barcode, "Basmati");
        Shop.press(detail, "Sale History");
        SaleHistory history = Shop.open(detail);
        assertEquals(2, rows(history));
        // The heading plus one earlier sale; cells 0, 2 and 3 give 1000, 2.00 and 45.00.
        assertEquals("1000 2.00 45.00", cell(history, 1, 0) + " " + cell(history, 1, 2) + " " + cell(history, 1, 3));
    }

    @Test
    public void invoiceListShowsInvoicesAndLongPressOpensOne() throws Exception {
        sale();
        B2CSaleHeader header = header();
        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice_list));
        B2CSaleList list = Shop.open(header);
        assertEquals(2, rows(list));
        assertEquals("11000 Al Noor Grocery 167.90", cell(list, 1, 0) + " " + cell(list, 1, 2) + " " + cell(list, 1, 3));
        assertEquals("167.90 0.00 167.90", text(list, R.id.b2c_textview_cash_total) + " "
                + text(list, R.id.b2c_textview_credit_total) + " " + text(list, R.id.b2c_textview_total));
        // Filtering by another customer leaves only the heading row.
        pick(list, R.id.b2c_ac_customer, "Sara");
        Shop.press(list, "Show Invoices");
        assertEquals(1, rows(list));
        pick(list, R.id.b2c_ac_customer, "Noor");
        Shop.press(list, "Show Invoices");
        longPress(list, 0);   // the header row opens nothing
        longPress(list, 1);
        B2CSaleView view = Shop.open(list);
        assertEquals("11000", text(view, R.id.textView_id));
    }

    @Test
    public void taxInclusivePriceAndNoTaxModeTotals() throws Exception {
        // Sunflower Oil priced with its VAT in: 2 x 23.00 = 46.00 holds 40.00 taxable and 6.00 VAT
        new SmartShopDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("UPDATE Barcode SET BarcodeRetailPrice = 23, BarcodeTaxInRetailPrice = 1 WHERE BarcodeId = 201");
        B2CSaleDetail detail = startSale(true);
        addLine(detail, "Sunflower", 0, "2", "");
        Shop.press(detail, "Finish");
        B2CSaleView view = Shop.open(detail);
        // 46 / 1.15 = 40.00 taxable and 6.00 VAT; the net stays at the 46.00 charged.
        assertEquals("40.00 0.00 40.00 6.00 0.00 46.00", totals(view));

        // without VAT, lines carry no tax and count as non-taxable
        detail = startSale(false);
        addLine(detail, "Basmati", 0, "2", "10");
        addLine(detail, "Dates", 0, "1.5", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);
        assertEquals("No Tax", text(view, R.id.textView_tax));
        // Gross is 90 + 1.5 x 25.00 = 127.50; less 10, that is 117.50, with no tax.
        assertEquals("127.50 10.00 117.50 0.00 0.00 117.50", totals(view));
        // SIMId 1001 is the second sale in this test. With 0 taxable and 117.5 non-taxable, the
        // difference is 117.5.
        assertEquals(117.5, num("SELECT SIMNonTaxableAmount - SIMTaxableAmount FROM B2CSaleMaster WHERE SIMId = 1001"), 1e-9);
    }

    @Test
    public void itemTypedOnPastItsMatchesKeepsThem() throws Exception {
        AutoCompleteTextView item = startSale(true).findViewById(R.id.autoComplete_Barcode);
        // The list is filtered for "Basmati" and then for "Basmatix", and one entry is still
        // shown.
        assertEquals(1, Shop.filterTwiceShowFirst(item.getAdapter(), "Basmati", "Basmatix"));
    }

    @Test
    public void saleOrReturnIdSavedAgainReportsNothingSaved() {
        // Shop.pending places rows numbered 1000 and 2000 for sales and 3000 for a return before
        // the copies below are inserted.
        Shop.pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 1);
        Shop.pending("SIM", "SID", 2000, "C", 1, "Al Noor Grocery", 1);
        Shop.pending("SRM", "SRD", 3000, "C", 1, "Al Noor Grocery", 1);
        SmartShopDBHelper db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
        // Each copy carries an id that is already stored, so each insert must return false.
        assertFalse(db.insertB2CSaleData(savedRow("B2CSaleMaster"), new ArrayList<>()));
        assertFalse(db.insertB2BSaleData(savedRow("B2BSaleMaster"), new ArrayList<>()));
        assertFalse(db.insertSRTSaleData(savedRow("SaleReturnMaster"), new ArrayList<>()));
    }

    private static ContentValues savedRow(String table) {
        ContentValues row = new ContentValues();
        // Copies every column of the row the Shop.query cursor stands on, its id included.
        DatabaseUtils.cursorRowToContentValues(Shop.query("SELECT * FROM " + table), row);
        return row;
    }
}
