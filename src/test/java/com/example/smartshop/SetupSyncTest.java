/*
 * Exercises Setup's network jobs, the Parameter screen's last-id lookup and the NewCustomer form
 * against a local ShopServer, started fresh for each test. Each test first stores a Setup row that
 * points at that server. It then drives the screens through Shop's press-and-wait helpers and
 * checks three things: the toast, the pending count in each button's label, and what the server or
 * the local database now holds. Uploads draw on rows stored by Shop.pending and
 * Shop.pendingReceipt, so the expected amounts follow from their 45.00-plus-15% pricing.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.openSetup;
import static com.example.smartshop.Shop.pending;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.toast;
import static com.example.smartshop.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.example.smartshop.data.SmartShopDBHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

import shopserver.ShopServer;

/** Setup's online jobs (test connection, sync, upload), Parameter's last ids and NewCustomer. */
@RunWith(RobolectricTestRunner.class)
public class SetupSyncTest {
    /**
     * Started on a free port for each test and stopped in tearDown, so no test sees another's
     * uploads or customers.
     */
    ShopServer server;
    SmartShopDBHelper db;

    @Before
    public void setUp() throws Exception {
        server = Shop.startServer();
        Shop.storeSetup(server);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Used only to read back what the screens stored; it opens the same app database the
        // activities use.
        db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void testsConnectionAndSyncsItemsAndCustomers() throws Exception {
        Setup setup = openSetup();
        // Test Connection reports success with the same toast text that the imports use.
        Shop.pressAndWait(setup, "Test Connection");
        assertEquals("Successfully imported", toast());

        // The label carries the local row count, so 0 before the sync and 6 after it shows how
        // many barcodes were stored.
        Shop.pressAndWait(setup, "Sync Barcode ( 0 )");
        assertEquals("Successfully imported", toast());
        assertEquals("Sync Barcode ( 6 )", text(setup, R.id.setup_btn_item));

        // GetCustomerDataEx3: the customers of branch 1 only
        Shop.pressWhileBusy(server, setup, "Sync Customer ( 0 )");
        assertEquals("Successfully imported", toast());
        assertEquals("Sync Customer ( 3 )", text(setup, R.id.setup_btn_customer));
        Cursor c = db.getCustomerDetailById(1);
        assertTrue(c.moveToFirst());
        // Customer 1's opening balance of 250 is the figure the upload test later reduces by a
        // receipt.
        assertEquals(250.0, c.getDouble(c.getColumnIndex("CustomerOpeningBalance")), 0.001);

        // GetCustomerDataEx2 when "sync all customers" is on: both branches
        PreferenceManager.getDefaultSharedPreferences(setup).edit()
                .putBoolean(MainActivity.SYNC_ALL_CUSTOMER_KEY, true).commit();
        // The label rises from 3 to 5 because the second sync also takes the other branch's two
        // customers.
        Shop.pressAndWait(setup, "Sync Customer ( 3 )");
        assertEquals("Sync Customer ( 5 )", text(setup, R.id.setup_btn_customer));
    }

    @Test
    public void itemsSyncIntoADatabaseOfVersion3() throws Exception {
        // version 3 had no CustomerRemarks and no BarcodeIsPrimary
        Context app = RuntimeEnvironment.getApplication();
        // The database is rebuilt as version 3: the current schema minus two columns, with the
        // version set back. The helper must then upgrade it on its next open.
        app.deleteDatabase(SmartShopDBHelper.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(SmartShopDBHelper.DATABASE_NAME), null);
        db.onCreate(old);
        old.execSQL("ALTER TABLE Customer DROP COLUMN CustomerRemarks");
        old.execSQL("ALTER TABLE Barcode DROP COLUMN BarcodeIsPrimary");
        old.setVersion(3);
        // Closed so that the helper, not this handle, is the next to open the file and run the
        // upgrade.
        old.close();
        // Deleting the database also removed the Setup row from setUp, so it is stored again.
        Shop.storeSetup(server);

        Setup setup = openSetup();
        Shop.pressAndWait(setup, "Sync Barcode ( 0 )");
        assertEquals("Sync Barcode ( 6 )", text(setup, R.id.setup_btn_item));
    }

    @Test
    public void uploadsPendingDocumentsAndParameterShowsTheirIds() throws Exception {
        // With qty 2, Shop.pending stores taxable 90, tax 13.5 and net 103.5, with TranId "1" +
        // id. Ids below 2000 go to the B2C tables, pay mode C being cash.
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 2);
        pending("SIM", "SID", 2000, "R", 2, "Green Valley Restaurant", 4);
        pending("SRM", "SRD", 3000, "R", 2, "Green Valley Restaurant", 1);
        // Receipt 4000 of 100 from customer 1, which the server counts against that customer's
        // balance.
        Shop.pendingReceipt(4000, 1, 100);

        Setup setup = openSetup();
        // The button labels and their view ids are parallel arrays, so both must stay in the same
        // order.
        String[] buttons = {"Sync B2C Sale", "Sync B2B Sale", "Sale Return", "Receipt"};
        int[] ids = {R.id.setup_btn_b2c, R.id.setup_btn_b2b, R.id.setup_btn_srt, R.id.setup_btn_rcpt};
        for (int i = 0; i < 4; i++) {
            // Each label shows one pending document before the upload and none after it.
            Shop.pressAndWait(setup, buttons[i] + " ( 1 )");
            assertEquals("Successfully exported", toast());
            assertEquals(buttons[i] + " ( 0 )", text(setup, ids[i]));
        }

        ShopServer.Document b2c = server.documents(ShopServer.Kind.B2C).get(0);
        // The server receives the TranId and net amount that Shop.pending derived for sale 1000.
        assertEquals("11000", b2c.tranId);
        assertEquals("103.5", b2c.field("SIMNetAmount"));
        assertEquals(1, b2c.lines.size());
        assertEquals(2000, server.documents(ShopServer.Kind.B2B).get(0).id);
        assertEquals(1, server.documents(ShopServer.Kind.RETURN).get(0).lines.size());
        assertEquals(4000, server.documents(ShopServer.Kind.RECEIPT).get(0).id);
        // 250 opening, less the receipt of 100 (the cash sale does not count)
        assertEquals(150.0, server.balance(1), 0.001);

        Shop.press(setup, "Company Parameters");
        Parameter parameter = Shop.open(setup);
        // The lookup runs while the server is locked, so it too must not block the main thread.
        Shop.pressWhileBusy(server, parameter, "Get Last Transaction IDs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The ids listed are those of the four documents just uploaded.
        assertTrue(message, message.contains("Sales Invoice (B2C) : 1000\nSales Invoice (B2B) : 2000\n"
                + "Sales Return : 3000\nReceipt : 4000"));
    }

    @Test
    public void uploadSendsAFiveDigitAmountWhole() throws Exception {
        // With qty 239.5, taxable is 45 × 239.5 = 10777.5 and tax is 6.75 × 239.5 = 1616.625, so
        // net is 12394.125. That net must reach the server with no rounding or grouping.
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 239.5);
        Shop.pressAndWait(openSetup(), "Sync B2C Sale ( 1 )");
        ShopServer.Document b2c = server.documents(ShopServer.Kind.B2C).get(0);
        assertEquals("12394.125", b2c.field("SIMNetAmount"));
        assertEquals("10777.5", b2c.field("SIMTaxableAmount"));
        assertEquals("1", b2c.field("SIMBranchId"));
    }

    @Test
    public void uploadReportsAnEarlyFailureThatALaterSuccessFollows() throws Exception {
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 2);
        pending("SIM", "SID", 1001, "C", 1, "Al Noor Grocery", 1);
        // a service that fails the first request and takes the rest
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array holds the request count because the handler lambda cannot change a local int.
        int[] calls = {0};
        flaky.createContext("/", ex -> {
            byte[] reply = "<Envelope><Body><R><r>SUCCESS</r></R></Body></Envelope>".getBytes();
            // Only the first request gets status 500; every later one gets 200 with the same body.
            ex.sendResponseHeaders(calls[0]++ == 0 ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        flaky.start();
        Setup setup = openSetup();
        Shop.press(setup, "Company Parameters");
        Parameter parameter = Shop.open(setup);
        type(parameter, R.id.param_url, "http://127.0.0.1:" + flaky.getAddress().getPort() + "/");
        Shop.press(parameter, "Save");
        setup = Shop.open(parameter);
        // Of the two pending sales, only the one whose upload succeeded leaves the count. The
        // error toast stays even though a later upload succeeded.
        Shop.pressAndWait(setup, "Sync B2C Sale ( 2 )");
        flaky.stop(0);
        assertEquals("Error occured", toast());
        assertEquals("Sync B2C Sale ( 1 )", text(setup, R.id.setup_btn_b2c));
    }

    @Test
    public void newCustomerIsStoredOnServerAndComesBackOnSync() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "New Customer");
        // The create-customer preference is off by default, so the form is refused and no activity
        // starts.
        assertEquals("You don't have access to this module", toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(MainActivity.CREATE_CUSTOMER_KEY, true).commit();
        Shop.press(main, "New Customer");
        NewCustomer form = Shop.open(main);
        Shop.press(form, "Save Customer");
        // An empty name is rejected before anything is sent.
        assertEquals("You must enter a name", toast());

        type(form, R.id.cust_name, "Palm Bakery");
        type(form, R.id.cust_address1, "Souq Street");
        type(form, R.id.cust_mobile, "0551234567");
        type(form, R.id.cust_balance, "75.50");
        // The server answers only after the lock is released, so saving must not wait on the main
        // thread.
        Shop.pressWhileBusy(server, form, "Save Customer");
        assertEquals("Customer added", toast());
        // A successful save clears the form for the next customer.
        assertEquals("", text(form, R.id.cust_name));

        // The server had five customers, so the new one gets id 6 with the typed 75.50 as its
        // balance.
        assertEquals(6, server.customers().size());
        assertEquals(75.5, server.balance(6), 0.001);

        Setup setup = openSetup();
        Shop.pressAndWait(setup, "Sync Customer ( 0 )");
        // A branch 1 sync now brings four customers: the three seeded ones plus the new one.
        assertEquals("Sync Customer ( 4 )", text(setup, R.id.setup_btn_customer));
        Cursor c = db.getCustomerDetailById(6);
        assertTrue(c.moveToFirst());
        assertEquals("Palm Bakery", c.getString(c.getColumnIndex("CustomerName")));
        assertEquals("Souq Street", c.getString(c.getColumnIndex("CustomerAddress1")));
        assertEquals(75.5, c.getDouble(c.getColumnIndex("CustomerOpeningBalance")), 0.001);
    }

    @Test
    public void wrongPasswordOrStoppedServerShowsErrorAndChangesNothing() throws Exception {
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 2);
        Setup setup = openSetup();
        // the user types a wrong admin password on the Parameter screen and saves it
        Shop.press(setup, "Company Parameters");
        Parameter parameter = Shop.open(setup);
        // The wrong password is typed, then saved into Setup, so every later call uses it.
        type(parameter, R.id.param_pwd, "wrong");
        Shop.pressAndWait(parameter, "Get Last Transaction IDs");
        assertEquals("Could not retrieve last IDs from server", toast());
        Shop.press(parameter, "Save");
        setup = Shop.open(parameter);

        Shop.pressAndWait(setup, "Sync Customer ( 0 )");
        assertEquals("Error occured", toast());
        // A failed sync leaves the count at 0 and sends no document to the server.
        assertEquals("Sync Customer ( 0 )", text(setup, R.id.setup_btn_customer));
        Shop.pressAndWait(setup, "Sync B2C Sale ( 1 )");
        assertEquals("Error occured", toast());
        assertEquals("Sync B2C Sale ( 1 )", text(setup, R.id.setup_btn_b2c));
        assertTrue(server.documents(ShopServer.Kind.B2C).isEmpty());

        PreferenceManager.getDefaultSharedPreferences(setup).edit()
                .putBoolean(MainActivity.CREATE_CUSTOMER_KEY, true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "New Customer");
        NewCustomer form = Shop.open(main);
        type(form, R.id.cust_name, "Palm Bakery");
        Shop.pressAndWait(form, "Save Customer");
        assertEquals("An error has been occured", toast());
        // A failed save keeps the typed name and adds nothing to the server's five customers.
        assertEquals("Palm Bakery", text(form, R.id.cust_name));
        assertEquals(5, server.customers().size());

        // Once the server is stopped, Test Connection must report the error.
        server.stop();
        setup = openSetup();
        Shop.pressAndWait(setup, "Test Connection");
        assertEquals("Error occured", toast());
    }
}
