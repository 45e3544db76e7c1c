/*
 * Drives the receipt screen from the main menu. A customer is picked from the suggestions, the
 * amount and description are typed, the receipt is saved, and the stored row is read back through
 * SmartShopDBHelper. The same receipt then goes to the day list, is filtered by date through the
 * list's DatePickerDialog, and is reopened by a long press for editing and Bluetooth printing.
 * Other tests cover the save checks, editing of unsent and sent receipts, a comma-decimal locale,
 * the customer suggestions and the list's cursor handling. The tests find receipts by id 4000, the
 * id the first saved receipt gets.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.idle;
import static com.example.smartshop.Shop.pick;
import static com.example.smartshop.Shop.printed;
import static com.example.smartshop.Shop.row;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.today;
import static com.example.smartshop.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.smartshop.data.SmartShopDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Receipts from the main menu, their list of a day, and the row screen. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends ShopTest {
    /**
     * Built on the application context; receipts saved by the screens are read back through it.
     */
    SmartShopDBHelper db;

    @Before
    public void setUp() {
        db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns the Receipt screen that the main menu's "Receipt" entry starts.
     */
    private static Receipt openReceipt() throws Exception {
        return Shop.fromMainMenu("Receipt");
    }

    /**
     * Types only the two text fields. The customer must be picked separately, so fill alone leaves
     * no customer chosen, which the second test relies on.
     */
    private static void fill(Receipt r, String amount, String description) {
        type(r, R.id.rcpt_amount, amount);
        type(r, R.id.rcpt_description, description);
    }

    @Test
    public void receiptIsSavedListedOfItsDateAndPrinted() throws Exception {
        Receipt r = openReceipt();
        // A new receipt hides the print button; it only shows once a saved receipt is reopened
        // from the list.
        assertEquals(View.GONE, r.findViewById(R.id.rcpt_btn_print).getVisibility());
        pick(r, R.id.rcpt_autoComplete_Customer, "noor");
        assertEquals("Al Noor Grocery", text(r, R.id.rcpt_autoComplete_Customer));
        // Shows the customer's balance before this receipt; after saving, the edit screen shows
        // 400.50.
        assertEquals("250.00", text(r, R.id.rcpt_balance));
        fill(r, "150.50", "Cash on account");
        Shop.press(r, "Save Receipt");
        assertEquals("Receipt saved", ShadowToast.getTextOfLatestToast());

        String today = today();
        // The first receipt gets id 4000 and transaction id 14000. It is stored from account 1,
        // the picked customer, to account 100, with today's date.
        Cursor c = db.getReceiptById("4000");
        assertTrue(c.moveToFirst());
        assertEquals("14000", c.getString(c.getColumnIndex("ReceiptTranId")));
        assertEquals(1, c.getInt(c.getColumnIndex("ReceiptFromAccountId")));
        assertEquals(100, c.getInt(c.getColumnIndex("ReceiptToAccountId")));
        assertEquals(150.5, c.getDouble(c.getColumnIndex("ReceiptAmount")), 0);
        assertEquals(today, c.getString(c.getColumnIndex("ReceiptDate")));
        // A successful save clears the amount field for the next receipt.
        assertEquals("", text(r, R.id.rcpt_amount));

        r.onOptionsItemSelected(new RoboMenuItem(R.id.action_receipt_list));
        ReceiptList list = Shop.open(r);
        TableLayout table = list.findViewById(R.id.table);
        // Two children means a header row plus the one receipt. Column 2 shows the name in upper
        // case, and the total is the sum of the listed amounts, here just 150.50.
        assertEquals(2, table.getChildCount());
        assertEquals("4000", cell(table, 1, 0));
        assertEquals("AL NOOR GROCERY", cell(table, 1, 2));
        assertEquals("150.50", text(list, R.id.rcpt_textview_total));

        // the day before lists none; the picker's own day (today) lists the receipt again
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        list.findViewById(R.id.rcpt_edit_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the queued reload finish before counting. One child left is the header row
        // alone, so the total falls to 0.00.
        idle();
        assertEquals(1, table.getChildCount());
        assertEquals("0.00", text(list, R.id.rcpt_textview_total));
        list.findViewById(R.id.rcpt_edit_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker without changing its date lists today again: the header row plus
        // the receipt.
        idle();
        assertEquals(2, table.getChildCount());

        // The receipt's row holds a view whose id is the receipt id 4000; a long press on it opens
        // the receipt for editing.
        table.getChildAt(1).findViewById(4000).performLongClick();
        Receipt edit = Shop.open(list);
        assertEquals("Al Noor Grocery", text(edit, R.id.rcpt_autoComplete_Customer));
        // The edit screen's balance now includes this receipt: 250.00 + 150.50 = 400.50.
        assertEquals("400.50", text(edit, R.id.rcpt_balance));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rcpt_btn_print).getVisibility());

        grant(Manifest.permission.BLUETOOTH);
        String printed = printed(edit, "Print Receipt");
        assertTrue(printed, printed.contains("Smart Trading"));
        assertTrue(printed, printed.contains("RECEIPT"));
        assertTrue(printed, printed.contains("Receipt No : 14000"));
        assertTrue(printed, printed.contains("Customer : Al Noor Grocery"));
        // The printout shows the amount as the plain double 150.5 followed by a newline, not the
        // two-decimal form shown on screen.
        assertTrue(printed, printed.contains("Amount : 150.5\n"));
    }

    @Test
    public void receiptChecksAndEditsFromTheList() throws Exception {
        Receipt r = openReceipt();
        fill(r, "10", "Cash");
        Shop.press(r, "Save Receipt");
        // With no customer picked the save is refused, even though the amount and description are
        // filled in.
        assertEquals("You must select a customer", ShadowToast.getTextOfLatestToast());

        pick(r, R.id.rcpt_autoComplete_Customer, "sara");
        fill(r, "10", "");
        Shop.press(r, "Save Receipt");
        assertEquals("You must enter a description", ShadowToast.getTextOfLatestToast());

        // An amount of zero gets the same refusal as an invalid one.
        fill(r, "0", "Cash");
        Shop.press(r, "Save Receipt");
        assertEquals("You must enter a valid amount", ShadowToast.getTextOfLatestToast());
        // None of the three refused saves left anything waiting to sync.
        assertEquals(0, db.getReceipt2Sync().getCount());

        // from the list an unsent receipt is saved again under its own id; a sent one is refused
        fill(r, "20", "Cash");
        Shop.press(r, "Save Receipt");
        // Reopening from a fresh list and saving stores the new amount under id 4000, not as a
        // second receipt.
        Receipt edit = editFromList();
        type(edit, R.id.rcpt_amount, "25");
        Shop.press(edit, "Save Receipt");
        assertEquals("Receipt saved", ShadowToast.getTextOfLatestToast());
        assertEquals(25, storedAmount(), 0);
        // Marks receipt 4000 as sent. The edit screen then refuses the save, the stored amount
        // stays 25, and today still lists one receipt.
        db.updateReceiptSyncStatus("4000");
        edit = editFromList();
        type(edit, R.id.rcpt_amount, "30");
        Shop.press(edit, "Save Receipt");
        assertEquals("Cannot edit cancelled/sync receipt", ShadowToast.getTextOfLatestToast());
        assertEquals(25, storedAmount(), 0);
        assertEquals(1, db.getReceiptList(today()).getCount());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void receiptEditedWhereTheDecimalMarkIsACommaSavesAgain() throws Exception {
        // Under the German locale the reopened receipt is saved without touching any field. The
        // stored amount must still come back as 20.5, so the amount text the edit screen fills in
        // has to parse back in that locale.
        Receipt r = openReceipt();
        pick(r, R.id.rcpt_autoComplete_Customer, "sara");
        fill(r, "20.5", "Cash");
        Shop.press(r, "Save Receipt");
        Receipt edit = editFromList();
        Shop.press(edit, "Save Receipt");
        assertEquals("Receipt saved", ShadowToast.getTextOfLatestToast());
        assertEquals(20.5, storedAmount(), 0);
    }

    @Test
    public void customerTypedOnPastItsMatchesKeepsThem() throws Exception {
        Receipt r = openReceipt();
        AutoCompleteTextView customer = r.findViewById(R.id.rcpt_autoComplete_Customer);
        // The helper filters the customer suggestions with "sara" and then with "sarax". It is
        // expected to give 1: typing past the match still leaves that customer offered.
        assertEquals(1, Shop.filterTwiceShowFirst(customer.getAdapter(), "sara", "sarax"));
    }

    @Test
    public void listClosesItsCursorOnEachRefresh() {
        ReceiptList list = Robolectric.buildActivity(ReceiptList.class).setup().get();
        List<Cursor> opened = new ArrayList<>();
        // Swaps in a helper that records each cursor getReceiptList hands out and returns it
        // unchanged, so the test can check later whether the list closed it.
        list.dbHelper = new SmartShopDBHelper(list) {
            @Override
            public Cursor getReceiptList(String date) {
                opened.add(super.getReceiptList(date));
                return opened.get(opened.size() - 1);
            }
        };
        // Confirming the date picker makes the list load again through the recording helper.
        list.findViewById(R.id.rcpt_edit_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The first cursor recorded after the swap must be closed once the reload has finished.
        assertTrue(opened.get(0).isClosed());
    }

    private static Receipt editFromList() throws Exception {
        // A fresh list for today; row 1 is the first receipt under the header row.
        ReceiptList list = Robolectric.buildActivity(ReceiptList.class).setup().get();
        row(list, 1).findViewById(4000).performLongClick();
        return Shop.open(list);
    }

    /**
     * Reads the stored amount of receipt 4000 and fails the test if that receipt is missing.
     */
    private double storedAmount() {
        Cursor c = db.getReceiptById("4000");
        assertTrue(c.moveToFirst());
        return c.getDouble(c.getColumnIndex("ReceiptAmount"));
    }

    @Test
    public void rowScreenOpens() {
        // Only checks that the screen class named row starts and has a TextView under lbl_name.
        row screen = Robolectric.buildActivity(row.class).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.lbl_name) instanceof TextView);
    }
}
