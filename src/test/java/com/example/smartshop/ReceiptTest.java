package com.example.smartshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.smartshop.data.SmartShopDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import shopserver.ShopServer;

/** Receipts from the main menu, their list of a day, the new-customer button and the row screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    ShopServer server;
    SmartShopDBHelper db;

    @Before
    public void setUp() throws Exception {
        server = Shop.startServer();
        Shop.storeSetupAndMasterData(server);
        db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Receipt openReceipt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "Receipt");
        return Shop.open(main);
    }

    /** Types into the customer box and taps the first suggestion once the filter has run. */
    private static void pickCustomer(Receipt r, String typed) throws Exception {
        AutoCompleteTextView customer = r.findViewById(R.id.rcpt_autoComplete_Customer);
        customer.setText(typed);
        for (int i = 0; i < 500 && customer.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric leaves the window GONE, so the drop-down is shown as the filter would show it
        customer.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        shadowOf(suggestions).populateItems();
        shadowOf(suggestions).performItemClick(0);
    }

    private static void fill(Receipt r, String amount, String description) {
        ((EditText) r.findViewById(R.id.rcpt_amount)).setText(amount);
        ((EditText) r.findViewById(R.id.rcpt_description)).setText(description);
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void receiptIsSavedListedOfItsDateAndPrinted() throws Exception {
        Receipt r = openReceipt();
        assertEquals(View.GONE, r.findViewById(R.id.rcpt_btn_print).getVisibility());
        pickCustomer(r, "noor");
        assertEquals("Al Noor Grocery", ((EditText) r.findViewById(R.id.rcpt_autoComplete_Customer)).getText().toString());
        assertEquals("250.00", ((EditText) r.findViewById(R.id.rcpt_balance)).getText().toString());
        fill(r, "150.50", "Cash on account");
        Shop.press(r, "Save Receipt");
        assertEquals("Receipt saved", ShadowToast.getTextOfLatestToast());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Cursor c = db.getReceiptById("4000");
        assertTrue(c.moveToFirst());
        assertEquals("14000", c.getString(c.getColumnIndex("ReceiptTranId")));
        assertEquals(1, c.getInt(c.getColumnIndex("ReceiptFromAccountId")));
        assertEquals(100, c.getInt(c.getColumnIndex("ReceiptToAccountId")));
        assertEquals(150.5, c.getDouble(c.getColumnIndex("ReceiptAmount")), 0);
        assertEquals(today, c.getString(c.getColumnIndex("ReceiptDate")));
        assertEquals("", ((EditText) r.findViewById(R.id.rcpt_amount)).getText().toString());

        r.onOptionsItemSelected(new RoboMenuItem(R.id.action_receipt_list));
        ReceiptList list = Shop.open(r);
        TableLayout table = list.findViewById(R.id.table);
        assertEquals(2, table.getChildCount());
        assertEquals("4000", cell(table, 1, 0));
        assertEquals("AL NOOR GROCERY", cell(table, 1, 2));
        assertEquals("150.50", ((TextView) list.findViewById(R.id.rcpt_textview_total)).getText().toString());

        // the day before lists none; the picker's own day (today) lists the receipt again
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        list.findViewById(R.id.rcpt_edit_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, table.getChildCount());
        assertEquals("0.00", ((TextView) list.findViewById(R.id.rcpt_textview_total)).getText().toString());
        list.findViewById(R.id.rcpt_edit_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, table.getChildCount());

        table.getChildAt(1).findViewById(4000).performLongClick();
        Receipt edit = Shop.open(list);
        assertEquals("Al Noor Grocery", ((EditText) edit.findViewById(R.id.rcpt_autoComplete_Customer)).getText().toString());
        assertEquals("400.50", ((EditText) edit.findViewById(R.id.rcpt_balance)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rcpt_btn_print).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        String printed = printed(edit, "Print Receipt");
        assertTrue(printed, printed.contains("Smart Trading"));
        assertTrue(printed, printed.contains("RECEIPT"));
        assertTrue(printed, printed.contains("Receipt No : 14000"));
        assertTrue(printed, printed.contains("Customer : Al Noor Grocery"));
        assertTrue(printed, printed.contains("Amount : 150.5\n"));
    }

    static String printed(android.app.Activity activity, String button) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            Shop.press(activity, button);
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void receiptChecksAndEditsFromTheList() throws Exception {
        Receipt r = openReceipt();
        fill(r, "10", "Cash");
        Shop.press(r, "Save Receipt");
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());

        pickCustomer(r, "sara");
        fill(r, "10", "");
        Shop.press(r, "Save Receipt");
        assertEquals("You must enter a description", ShadowToast.getTextOfLatestToast());

        fill(r, "0", "Cash");
        Shop.press(r, "Save Receipt");
        assertEquals("You must enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getReceipt2Sync().getCount());

        // from the list an unsent receipt is saved again under its own id; a sent one is refused
        fill(r, "20", "Cash");
        Shop.press(r, "Save Receipt");
        Receipt edit = editFromList();
        ((EditText) edit.findViewById(R.id.rcpt_amount)).setText("25");
        Shop.press(edit, "Save Receipt");
        assertEquals("Receipt saved", ShadowToast.getTextOfLatestToast());
        assertEquals(25, storedAmount(), 0);
        db.updateReceiptSyncStatus("4000");
        edit = editFromList();
        ((EditText) edit.findViewById(R.id.rcpt_amount)).setText("30");
        Shop.press(edit, "Save Receipt");
        assertEquals("Cannot edit cancelled/sync receipt", ShadowToast.getTextOfLatestToast());
        assertEquals(25, storedAmount(), 0);
        assertEquals(1, db.getReceiptList(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getCount());
    }

    private static Receipt editFromList() throws Exception {
        ReceiptList list = Robolectric.buildActivity(ReceiptList.class).setup().get();
        ((TableLayout) list.findViewById(R.id.table)).getChildAt(1).findViewById(4000).performLongClick();
        return Shop.open(list);
    }

    private double storedAmount() {
        Cursor c = db.getReceiptById("4000");
        assertTrue(c.moveToFirst());
        return c.getDouble(c.getColumnIndex("ReceiptAmount"));
    }

    @Test
    public void newCustomerNeedsThePreference() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "New Customer");
        assertEquals("You don't have access to this module", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(MainActivity.CREATE_CUSTOMER_KEY, true).commit();
        Shop.press(main, "New Customer");
        assertTrue(Shop.open(main) instanceof NewCustomer);
    }

    @Test
    public void rowScreenOpens() {
        row screen = Robolectric.buildActivity(row.class).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.lbl_name) instanceof TextView);
    }
}
