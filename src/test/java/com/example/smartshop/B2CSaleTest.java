package com.example.smartshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.smartshop.data.SmartShopDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import shopserver.ShopServer;

/** B2C sale from the main menu: header, detail, the invoice view with its actions, list, history. */
@RunWith(RobolectricTestRunner.class)
public class B2CSaleTest {
    ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Shop.startServer();
        Shop.storeSetupAndMasterData(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a suggestion field and picks the one suggestion it offers. */
    static void pick(Activity a, int id, String typed) throws Exception {
        AutoCompleteTextView v = a.findViewById(id);
        v.requestFocus();
        v.setText(typed);
        for (int i = 0; i < 100 && v.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        v.showDropDown();
        idle();
        // the choice a keyboard commits when the user taps the suggestion
        v.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null));
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static TableRow row(Activity a, int row) {
        return (TableRow) ((TableLayout) a.findViewById(R.id.table)).getChildAt(row);
    }

    static String cell(Activity a, int row, int column) {
        return ((TextView) row(a, row).getChildAt(column)).getText().toString();
    }

    static void longPress(Activity a, int row) {
        row(a, row).getChildAt(0).performLongClick();
    }

    static int rows(Activity a) {
        return ((TableLayout) a.findViewById(R.id.table)).getChildCount();
    }

    /** Gross, discount, taxable, tax, cash discount and net as the invoice view shows them. */
    static String totals(Activity a) {
        return text(a, R.id.textView_gross) + " " + text(a, R.id.textView_discount) + " "
                + text(a, R.id.textView_taxable) + " " + text(a, R.id.textView_tax_amt) + " "
                + text(a, R.id.textView_cash_disc) + " " + text(a, R.id.textView_net);
    }

    static String query(String sql) {
        Cursor c = new SmartShopDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, null);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    static double num(String sql) {
        return Double.parseDouble(query(sql));
    }

    static double stock(int barcodeId) {
        return num("SELECT BarcodeStockQty FROM Barcode WHERE BarcodeId = " + barcodeId);
    }

    static void allowEditing() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("edit-transaction-key", true).commit();
    }

    /** Types into the text field of the dialog on screen and presses its OK button. */
    static void enterInDialog(String text) {
        field(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        confirm();
    }

    static EditText field(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Adds a line: item by name, unit by spinner position, quantity and discount. */
    static void addLine(B2CSaleDetail detail, String item, int unit, String qty, String discount) throws Exception {
        pick(detail, R.id.autoComplete_Barcode, item);
        ((Spinner) detail.findViewById(R.id.spinUnit)).setSelection(unit);
        idle();
        type(detail, R.id.quantity_value, qty);
        type(detail, R.id.discount_value, discount);
        Shop.press(detail, "Add to Bill");
    }

    static B2CSaleHeader header() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "Sale Invoice (B2C)");
        return Shop.open(main);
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
        assertEquals("1.00", text(detail, R.id.unit_price_value));
        units.setSelection(1);
        idle();
        assertEquals("22.00", text(detail, R.id.unit_price_value));
        assertEquals("20.00", text(detail, R.id.stock_qty_value));
        type(detail, R.id.quantity_value, "3");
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
        assertEquals("0", query("SELECT COUNT(*) FROM B2CSaleMaster"));
        assertEquals(120, stock(101), 0);

        addLine(detail, "Basmati", 0, "1", "");
        Shop.press(detail, "Finish");
        assertEquals("Walk-in", query("SELECT SIMCustomerName FROM B2CSaleMaster WHERE SIMCustomerId IS NULL"));
    }

    @Test
    public void longPressDeletesLineAndTotalsFollow() throws Exception {
        allowEditing();
        B2CSaleView view = sale();
        longPress(view, 1);
        confirm();
        assertEquals(2, rows(view));
        // the totals of a bill of 3 boxes of water alone
        assertEquals("66.00 0.00 66.00 9.90 0.00 75.90", totals(view));
        // cost 13 + 15 % a box, stored without the tax: 3 x 13
        assertEquals(39, num("SELECT SIMTotalCostPrice FROM B2CSaleMaster"), 1e-9);
        // the last line stays: no dialog is offered
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(view, 1);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void addMoreItemsExtendsTheSameBill() throws Exception {
        allowEditing();
        B2CSaleView view = sale();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_more_items));
        B2CSaleDetail detail = Shop.open(view);
        addLine(detail, "Sunflower", 0, "4", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);
        assertEquals(4, rows(view));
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
        enterInDialog("7.90");
        assertEquals("156.00 10.00 146.00 21.90 7.90 160.00", totals(view));
        assertEquals(160, num("SELECT SIMNetAmount FROM B2CSaleMaster"), 1e-9);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        enterInDialog("160");   // not below the net: nothing changes
        assertEquals(7.9, num("SELECT SIMCashDiscount FROM B2CSaleMaster"), 1e-9);
    }

    @Test
    public void deleteBillNeedsTheEditSettingThenMarksItDeleted() throws Exception {
        B2CSaleView view = sale();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        assertEquals("Cannot add items to cancelled/sync invoice", ShadowToast.getTextOfLatestToast());
        allowEditing();
        view = Robolectric.buildActivity(B2CSaleView.class, view.getIntent()).setup().get();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_bill));
        confirm();
        assertEquals("Selected invoice deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("L", query("SELECT SIMStatus FROM B2CSaleMaster"));
    }

    @Test
    public void newInvoiceOpensHeader() throws Exception {
        B2CSaleView view = sale();
        Shop.press(view, "New Invoice");
        assertTrue(Shop.open(view) instanceof B2CSaleHeader);
        assertTrue(view.isFinishing());
    }

    /** Saves the PDF from the menu; checks the viewer intent and the file it offers. */
    static void assertSavesPdf(Activity view) throws Exception {
        // FileProvider caches its roots statically: an earlier test's folder would be kept
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_pdf));
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf com.example.smartshop.provider",
                viewer.getAction() + " " + viewer.getType() + " " + viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File pdf = new File(view.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), viewer.getData().getLastPathSegment());
        assertTrue(pdf.length() > 0);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void savePdfOffersTheFileToAViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertSavesPdf(sale());
    }

    /** What the receipt printer stand-in is given when the button is pressed. */
    static String printed(Activity view) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Shop.press(view, "Print Receipt");
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printReceiptNamesCompanyLinesAndTotals() throws Exception {
        String receipt = printed(sale());
        for (String line : new String[] {"Smart Trading", "Basmati Rice 5kg         2   45.00  15    92.00",
                "Mineral Water 330ml      3   22.00  15    75.90", "Net Amount             167.90", "<qrcode"}) {
            assertTrue(line, receipt.contains(line));
        }
    }

    @Test
    public void saleHistoryListsEarlierSalesOfTheItemToTheCustomer() throws Exception {
        sale();
        B2CSaleDetail detail = startSale(true);
        pick(detail, R.id.autoComplete_Barcode, "Basmati");
        Shop.press(detail, "Sale History");
        SaleHistory history = Shop.open(detail);
        assertEquals(2, rows(history));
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
        pick(list, R.id.b2c_ac_customer, "Sara");
        Shop.press(list, "Show Invoices");
        assertEquals(1, rows(list));
        pick(list, R.id.b2c_ac_customer, "Noor");
        Shop.press(list, "Show Invoices");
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
        assertEquals("40.00 0.00 40.00 6.00 0.00 46.00", totals(view));

        // without VAT, lines carry no tax and count as non-taxable
        detail = startSale(false);
        addLine(detail, "Basmati", 0, "2", "10");
        addLine(detail, "Dates", 0, "1.5", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);
        assertEquals("No Tax", text(view, R.id.textView_tax));
        assertEquals("127.50 10.00 117.50 0.00 0.00 117.50", totals(view));
        assertEquals(117.5, num("SELECT SIMNonTaxableAmount - SIMTaxableAmount FROM B2CSaleMaster WHERE SIMId = 1001"), 1e-9);
    }
}
