/*
 * Checks the screens that read B2C invoices and summaries back from the test ShopServer after the
 * app uploads them. setUp seeds three unsent documents with Shop.pending: invoices 1000 and 1001
 * and sale return 3000. uploadSales pushes them through the Setup screen so that the server holds
 * two B2C documents. The server invoice list is then filtered by customer, and an invoice is
 * opened, saved as PDF and printed. The Reports screen exports the sale and return summaries into
 * local tables and an .xls file. With the server stopped, both the invoice list and the reports
 * show "Error occured" and produce nothing.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.pending;
import static com.example.smartshop.Shop.pick;
import static com.example.smartshop.Shop.printed;
import static com.example.smartshop.Shop.rows;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.example.smartshop.data.SmartShopDBHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import shopserver.ShopServer;

/** The B2C invoice list and invoice view from the server, and the summary reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerInvoiceReportsTest extends ShopTest {
    @Before
    public void setUp() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        // The fourth argument is the pay mode: "C" appears as Cash and "R" as Credit in the totals
        // and summaries below.
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 2);
        pending("SIM", "SID", 1001, "R", 2, "Green Valley Restaurant", 1);
        pending("SRM", "SRD", 3000, "R", 2, "Green Valley Restaurant", 1);
    }

    private Setup uploadSales() throws Exception {
        Setup setup = Shop.openSetup();
        // The button labels include the number of pending documents, 2 invoices and 1 return, so
        // they must match what setUp seeded.
        Shop.pressAndWait(setup, "Sync B2C Sale ( 2 )");
        Shop.pressAndWait(setup, "Sale Return ( 1 )");
        assertEquals(2, server.documents(ShopServer.Kind.B2C).size());
        return setup;
    }

    /** B2CSaleListServer, from the B2C header's menu. */
    private B2CSaleListServer openInvoiceList() throws Exception {
        B2CSaleHeader header = Shop.fromMainMenu("Sale Invoice (B2C)");
        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice_list_server));
        return Shop.open(header);
    }

    @Test
    public void invoiceListFromServerOpensInvoiceWithPdfAndPrint() throws Exception {
        uploadSales();
        B2CSaleListServer list = openInvoiceList();
        // With no customer chosen both invoices are listed: the header row plus two rows, with
        // 11001 first. Cash 103.50 + credit 51.75 = 155.25.
        Shop.pressWhileBusy(server, list, "Show Invoices");
        TableLayout table = list.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        assertEquals("11001", cell(table, 1, 0));
        assertEquals("103.50", text(list, R.id.b2c_textview_cash_total));
        assertEquals("51.75", text(list, R.id.b2c_textview_credit_total));
        assertEquals("155.25", text(list, R.id.b2c_textview_total));

        // the user picks "Green Valley Restaurant" from the suggestions
        pick(list, R.id.b2c_ac_customer, "Green");
        Shop.pressAndWait(list, "Show Invoices");
        // With the customer chosen only invoice 11001 remains, so the header row plus one row, and
        // the total is its 51.75.
        assertEquals(2, table.getChildCount());
        assertEquals("51.75", text(list, R.id.b2c_textview_total));

        ((TableRow) table.getChildAt(1)).getChildAt(2).performLongClick();
        B2CSaleViewServer view = Shop.open(list);
        assertEquals("11001", text(view, R.id.textView_id));
        assertEquals("Green Valley Restaurant", text(view, R.id.textView_name));
        // Net 51.75 less tax 6.75 leaves 45.00, and 6.75 is 15% of 45.00.
        assertEquals("6.75", text(view, R.id.textView_tax_amt));
        assertEquals("51.75", text(view, R.id.textView_net));
        TableLayout lines = view.findViewById(R.id.table);
        assertEquals(2, lines.getChildCount());
        assertEquals("Basmati Rice 5kg", cell(lines, 1, 0));

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_pdf));
        // Saving to PDF starts a viewer for application/pdf and puts the file path in a toast.
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        String saved = toast();
        // The path is the text after " is saved to ", which is 13 characters long. Reading the
        // bytes as ISO-8859-1 maps each byte to one character, so the file must start with the
        // %PDF signature.
        File pdf = new File(saved.substring(saved.indexOf(" is saved to ") + 13));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        String receipt = printed(view, "Print Receipt");
        assertTrue(receipt, receipt.contains("Invoice No : 11001"));
        assertTrue(receipt, receipt.contains("Basmati Rice 5kg"));
        // The regex allows any run of spaces between the label and the amount; (?s) lets .* match
        // across line breaks.
        assertTrue(receipt, receipt.matches("(?s).*Net Amount +51\\.75.*"));

        // with the server gone the invoice opens empty and says so
        server.stop();
        // The long press fetches the invoice from the server again; with the server stopped the
        // view shows only its header row and the error toast.
        Shop.longPress(list, 1);
        assertEquals(1, rows(Shop.open(list)));
        assertEquals("Error occured", toast());
    }

    @Test
    public void reportsExportSaleAndReturnSummaries() throws Exception {
        Setup setup = uploadSales();
        Shop.press(setup, "Reports");
        Reports reports = Shop.open(setup);

        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_b2c)).setChecked(true);
        // The export fills the local table B2CSaleSummary. Ordered by SIMId, the first row is
        // 11000, paid Cash, with net 103.50.
        Shop.pressWhileBusy(server, reports, "Export Report");
        Cursor c = new SmartShopDBHelper(reports).getReadableDatabase()
                .rawQuery("SELECT SIMTranId, PayMode, SIMNetAmount FROM B2CSaleSummary ORDER BY SIMId", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("11000", c.getString(0));
        assertEquals("Cash", c.getString(1));
        assertEquals(103.5, c.getDouble(2), 0.001);
        assertExported(reports, "B2CSaleSummary", 2);

        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_return)).setChecked(true);
        Shop.pressAndWait(reports, "Export Report");
        c = new SmartShopDBHelper(reports).getReadableDatabase()
                .rawQuery("SELECT SRMTranId, PayMode, SRMNetAmount FROM SaleReturnSummary", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Return 3000, seeded with "R", is summarised as 13000 paid on Credit.
        assertEquals("13000", c.getString(0));
        assertEquals("Credit", c.getString(1));
        assertExported(reports, "SaleReturnSummary", 1);
    }

    /** The .xls file holds the table's rows under a header and is offered to a viewer. */
    private static void assertExported(Reports reports, String table, int rows) throws Exception {
        // Each export starts an ACTION_VIEW for the Excel type, and its URI ends with the name of
        // the file in reports.mfilepath.
        Intent viewer = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.ms-excel", viewer.getType());
        assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith(new File(reports.mfilepath).getName()));
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(reports.mfilepath))) {
            // getLastRowNum counts from zero, so a header at row 0 and two data rows give 2.
            assertEquals(rows, book.getSheet(table).getLastRowNum());
        }
    }

    @Test
    public void stoppedServerShowsErrorAndChangesNothing() throws Exception {
        server.stop();
        B2CSaleListServer list = openInvoiceList();
        Shop.pressAndWait(list, "Show Invoices");
        assertEquals("Error occured", toast());
        // The failed fetch leaves the table with no rows at all, not even a header.
        assertEquals(0, rows(list));

        Reports reports = Robolectric.buildActivity(Reports.class).setup().get();
        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_b2c)).setChecked(true);
        Shop.pressAndWait(reports, "Export Report");
        assertEquals("Error occured", toast());
        // A failed export starts no viewer.
        assertNull(shadowOf(reports).getNextStartedActivity());
    }
}
