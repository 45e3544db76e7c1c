/*
 * Opens the customer list and the item list from the B2C sale header's menu and checks their rows
 * against the stored test data. It then checks that the main menu stays open with both location
 * permissions granted and that the background service is not running. Each list is reached the
 * same way: a RoboMenuItem goes to the header's onOptionsItemSelected, and Shop.open hands back
 * the screen that the header started.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.grant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The customer and item lists that the headers' menus open, and the main menu's resume. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest extends ShopTest {
    @Test
    public void headerMenuListsStoredCustomersAndItems() throws Exception {
        B2CSaleHeader header = Robolectric.buildActivity(B2CSaleHeader.class).setup().get();

        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_customer_list));
        // The header stays alive after opening the customer list and is used again below for the
        // item list.
        CustomerList customers = Shop.open(header);
        TableLayout table = customers.findViewById(R.id.tbl_customer_list);
        // a header row, then the three customers of branch 1 by name
        assertEquals(4, table.getChildCount());
        assertEquals("Al Noor Grocery", cell(table, 1, 1));
        // Column 3 is the customer's balance with two decimals; the receipt screen shows the same
        // 250.00 for this customer before any receipt.
        assertEquals("250.00", cell(table, 1, 3));

        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_list));
        BarcodeList items = Shop.open(header);
        table = items.findViewById(R.id.tbl_barcode_list);
        // only the primary barcode of each item
        assertEquals(1 + 4, table.getChildCount());
        // Row 1, column 0 is the first item's primary barcode, and column 3 is its price with two
        // decimals.
        assertEquals("6291001000011", cell(table, 1, 0));
        assertEquals("45.00", cell(table, 1, 3));
    }

    @Test
    public void mainMenuResumesWithLocationGranted() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(!main.isFinishing());
        // Resuming with location granted leaves the background service stopped, as
        // MyService.isRunning reports.
        assertEquals(false, MyService.isRunning());
    }
}
