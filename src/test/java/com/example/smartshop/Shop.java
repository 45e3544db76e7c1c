package com.example.smartshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.smartshop.data.SmartShopDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import shopserver.ShopServer;

/**
 * What the tests share: the stand-in web service on a free port of 127.0.0.1, a Setup row pointing
 * at it (as Parameter saves it), the items and customers that Setup's sync stores, and the steps
 * and readings of the screens.
 */
final class Shop {
    static final String PASSWORD = "secret";

    private Shop() {
    }

    static ShopServer startServer() throws Exception {
        return ShopServer.start(0, PASSWORD, Paths.get(ShopServer.DEFAULT_SEED));
    }

    /** Stores the Setup row of branch 1 that points at the server. */
    static void storeSetup(ShopServer server) {
        ContentValues setup = new ContentValues();
        setup.put("SCompanyId", "SMART");
        setup.put("SCompanyName", "Smart Trading");
        setup.put("SAddress1", "King Road");
        setup.put("SAddress2", "Jeddah");
        setup.put("SMobile", "0500000000");
        setup.put("SEmail", "shop@example.com");
        setup.put("STaxNo", "300000000000003");
        setup.put("SBranchId", "1");
        setup.put("SB2CStartNo", "1000");
        setup.put("SB2BStartNo", "2000");
        setup.put("SReturnStartNo", "3000");
        setup.put("SReceiptStartNo", "4000");
        setup.put("SUserId", "1");
        setup.put("SCashAccountId", "100");
        setup.put("SWebserviceUrl", server.url());
        setup.put("SAdminPassword", PASSWORD);
        setup.put("SArabicName", "سمارت");
        setup.put("SCRNo", "4030000000");
        new SmartShopDBHelper(RuntimeEnvironment.getApplication()).insertSetupData(setup);
    }

    /** A Setup row, then the customers and items synced through Setup's own buttons. */
    static void storeSetupAndMasterData(ShopServer server) throws Exception {
        storeSetup(server);
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        setup.importCustomer(null);
        setup.importBarcode(null);
        settle();
    }

    /** Taps the view of the activity's window that shows this text, as a user would. */
    static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }

    /** Creates and resumes the activity that the given one started last. */
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return start(next);
    }

    /** Creates and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        return (T) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Opens the main menu, taps the button and returns the screen it opens. */
    static <T extends Activity> T fromMainMenu(String button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main, button);
        return open(main);
    }

    /** Setup, opened from the main menu. */
    static Setup openSetup() throws Exception {
        return fromMainMenu("Setup");
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache, but every test has its own
     * files directory, so the cache must not outlive a test.
     */
    static void forgetFileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types text that matches one suggestion, waits for the filter and taps the suggestion. */
    static void pick(Activity a, int id, String text) throws Exception {
        AutoCompleteTextView v = a.findViewById(id);
        v.requestFocus();
        v.setText(text);
        for (int i = 0; i < 500 && v.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            idle();
        }
        v.showDropDown();
        idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of the activity's table (R.id.table). */
    static TableRow row(Activity a, int index) {
        return (TableRow) ((TableLayout) a.findViewById(R.id.table)).getChildAt(index);
    }

    static int rows(Activity a) {
        return ((TableLayout) a.findViewById(R.id.table)).getChildCount();
    }

    static String cell(Activity a, int row, int column) {
        return cell((TableLayout) a.findViewById(R.id.table), row, column);
    }

    static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    static void longPress(Activity a, int row) {
        row(a, row).getChildAt(0).performLongClick();
    }

    /** Presses the positive button of the androidx dialog shown last. */
    static void confirm() {
        confirm(null);
    }

    /** Types into the text field of the dialog shown last, if text is given, and presses its positive button. */
    static void confirm(String typed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (typed != null) {
            field(dialog.getWindow().getDecorView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first text field in the view's tree. */
    static EditText field(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return v instanceof EditText ? (EditText) v : null;
    }

    /** Runs the SQL on the app's database; the cursor stands on the first row. */
    static Cursor query(String sql) {
        Cursor c = new SmartShopDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }

    /** The first column of the first row the SQL selects, or null if it selects none. */
    static String value(String sql) {
        try (Cursor c = query(sql)) {
            return c.getCount() > 0 ? c.getString(0) : null;
        }
    }

    static double num(String sql) {
        return Double.parseDouble(value(sql));
    }

    static double stock(int barcodeId) {
        return num("SELECT BarcodeStockQty FROM Barcode WHERE BarcodeId = " + barcodeId);
    }

    /** What the stand-in receipt printer writes to standard output while the button is pressed. */
    static String printed(Activity a, String button) {
        PrintStream out = System.out;
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        System.setOut(new PrintStream(receipt, true, StandardCharsets.UTF_8));
        try {
            press(a, button);
        } finally {
            System.setOut(out);
        }
        return receipt.toString(StandardCharsets.UTF_8);
    }

    /** The values of the QR code's TLV entries 01 to 05, joined by "|". */
    static String qrValues(String receipt) {
        String qr = receipt.substring(receipt.indexOf("'>", receipt.indexOf("<qrcode")) + 2, receipt.indexOf("</qrcode>"));
        byte[] tlv = Base64.decode(qr, Base64.DEFAULT);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < tlv.length; i += 2 + tlv[i + 1]) {
            values.append(new String(tlv, i + 2, tlv[i + 1], StandardCharsets.UTF_8)).append('|');
        }
        return values.toString();
    }

    /** Saves the PDF from the view's menu; it must go to a viewer through the FileProvider. Returns its bytes. */
    static byte[] savedPdf(Activity view) throws Exception {
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_pdf));
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.example.smartshop.provider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(view.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                viewer.getData().getLastPathSegment());
        byte[] pdf = Files.readAllBytes(file.toPath());
        assertTrue(pdf.length > 0);
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        return pdf;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A finished, unsynced receipt of amount from the customer, dated today. */
    static void pendingReceipt(int id, int customerId, double amount) {
        ContentValues receipt = new ContentValues();
        Object[] r = {"CompanyId", "SMART", "Id", id, "Date", today(), "Description", "On account",
                "FromAccountId", customerId, "ToAccountId", 100, "Amount", amount, "BranchId", 1, "TranId", "1" + id,
                "Status", "F", "CreatedUser", "1", "CreatedTime", today() + " 11:00:00", "IsSync", 0};
        for (int i = 0; i < r.length; i += 2) {
            receipt.putObject("Receipt" + r[i], r[i + 1]);
        }
        new SmartShopDBHelper(RuntimeEnvironment.getApplication()).insertReceipt(receipt);
    }

    /**
     * A finished, unsynced sale (prefixes SIM/SID) or return (SRM/SRD) of qty x item 101 at 45.00
     * plus 15% VAT, with the columns the detail screens store.
     */
    static void pending(String m, String d, int id, String payMode, int customerId, String customer, double qty) {
        double taxable = 45 * qty, tax = 6.75 * qty, net = taxable + tax;
        ContentValues master = new ContentValues();
        Object[] m1 = {"CompanyId", "SMART", "Id", id, "Date", today(), "PayMode", payMode, "TaxMode", "V",
                "CustomerId", customerId, "CustomerName", customer, "BranchId", 1, "ItemQuantity", qty,
                "ItemGrossAmount", taxable, "ItemDiscount", 0.0, "TaxableAmount", taxable, "NonTaxableAmount", 0.0,
                "TotalTax", tax, "ItemNetAmount", taxable, "NetAmount", net, "TotalCostPrice", 40 * qty,
                "CreatedUser", "1", "CreatedTime", today() + " 10:30:00", "TranId", "1" + id, "IsSync", 0, "Status", "F"};
        for (int i = 0; i < m1.length; i += 2) {
            master.putObject(m + m1[i], m1[i + 1]);
        }
        ContentValues line = new ContentValues();
        Object[] d1 = {m + "Id", id, "BarCodeId", 101, "Quantity", qty, "UOMId", 1, "UnitPrice", 45.0,
                "DiscountPercent", 0.0, "Discount", 0.0, "GrossAmount", taxable, "TaxableAmount", taxable,
                "TaxPercent", 15.0, "Tax", tax, "NetAmount", net, "ActualUnitPrice", net / qty, "CostPrice", 46.0,
                "TaxInUnitPrice", 0, "MRP", 0, "CGSTPercent", 0.0, "CGST", 0.0, "SGSTPercent", 0.0, "SGST", 0.0,
                "VATPercent", 15.0, "VAT", tax};
        for (int i = 0; i < d1.length; i += 2) {
            line.putObject(d + d1[i], d1[i + 1]);
        }
        List<ContentValues> lines = new ArrayList<>();
        lines.add(line);
        SmartShopDBHelper db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
        if (m.equals("SRM")) {
            master.put("SRMIsCreatedFromSale", 0);
            db.insertSRTSaleData(master, lines);
        } else if (id < 2000) {
            master.put("SIMCashDiscount", 0);
            db.insertB2CSaleData(master, lines);
        } else {
            db.insertB2BSaleData(master, lines);
        }
    }

    /**
     * Runs the adapter's filter for both texts and only then shows the first pass, as the filter's
     * worker thread may when the user types on. Returns how many suggestions are then shown.
     */
    static int filterTwiceShowFirst(ListAdapter adapter, String first, String second) {
        Filter filter = ((Filterable) adapter).getFilter();
        Object shown = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, first));
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, second));
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, first),
                new ClassParameter<Object>(shown.getClass(), shown));
        return adapter.getCount();
    }

    /** Waits for the background calls started so far, then runs what they hand to the main thread. */
    static void settle() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        idle();
    }

    /** Taps the view that shows this text and waits for the call it starts. */
    static void pressAndWait(Activity activity, String text) throws Exception {
        press(activity, text);
        settle();
    }

    /**
     * Taps the view while the server cannot answer (it answers each call holding its own lock),
     * then lets it answer and waits for the call: a screen that waits on the main thread would
     * see its call time out.
     */
    static void pressWhileBusy(ShopServer server, Activity activity, String text) throws Exception {
        synchronized (server) {
            press(activity, text);
        }
        settle();
    }
}
