package com.example.smartshop;

import static com.example.smartshop.SetupSyncTest.pending;
import static com.example.smartshop.SetupSyncTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.Customers;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/** The B2C invoice list and invoice view from the server, and the summary reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ServerInvoiceReportsTest.HostPdfDocument.class)
public class ServerInvoiceReportsTest {
    /**
     * Robolectric has no native PDF writer behind android.graphics.pdf.PdfDocument, so here each
     * page is drawn on a bitmap and written as an image page of a PDF made with iText.
     */
    @Implements(PdfDocument.class)
    public static class HostPdfDocument {
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            pages.add(page);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            Document pdf = new Document(new Rectangle(pages.get(0).getWidth(), pages.get(0).getHeight()), 0, 0, 0, 0);
            try {
                PdfWriter.getInstance(pdf, out);
                pdf.open();
                for (Bitmap page : pages) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    page.compress(Bitmap.CompressFormat.PNG, 100, png);
                    Image image = Image.getInstance(png.toByteArray());
                    image.scaleAbsolute(page.getWidth(), page.getHeight());
                    pdf.newPage();
                    pdf.add(image);
                }
            } catch (DocumentException e) {
                throw new IOException(e);
            }
            pdf.close();
        }

        @Implementation
        protected void close() {
        }
    }

    ShopServer server;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's files folder; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = Shop.startServer();
        Shop.storeSetupAndMasterData(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        pending("SIM", "SID", 1000, "C", 1, "Al Noor Grocery", 2);
        pending("SIM", "SID", 1001, "R", 2, "Green Valley Restaurant", 1);
        pending("SRM", "SRD", 3000, "R", 2, "Green Valley Restaurant", 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Setup uploadSales() throws Exception {
        Setup setup = SetupSyncTest.openSetup();
        Shop.press(setup, "Sync B2C Sale ( 2 )");
        Shop.press(setup, "Sale Return ( 1 )");
        assertEquals(2, server.documents(ShopServer.Kind.B2C).size());
        return setup;
    }

    /** B2CSaleListServer, from the B2C header's menu. */
    private B2CSaleListServer openInvoiceList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shop.press(main, "Sale Invoice (B2C)");
        B2CSaleHeader header = Shop.open(main);
        header.onOptionsItemSelected(new RoboMenuItem(R.id.action_invoice_list_server));
        return Shop.open(header);
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void invoiceListFromServerOpensInvoiceWithPdfAndPrint() throws Exception {
        uploadSales();
        B2CSaleListServer list = openInvoiceList();
        Shop.press(list, "Show Invoices");
        TableLayout table = list.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        assertEquals("11001", cell(table, 1, 0));
        assertEquals("103.50", text(list, R.id.b2c_textview_cash_total));
        assertEquals("51.75", text(list, R.id.b2c_textview_credit_total));
        assertEquals("155.25", text(list, R.id.b2c_textview_total));

        // the user picks "Green Valley Restaurant" from the suggestions
        AutoCompleteTextView customer = list.findViewById(R.id.b2c_ac_customer);
        ListView suggestions = new ListView(list);
        suggestions.setAdapter(customer.getAdapter());
        int position = 0;
        while (!((Customers.Customer) suggestions.getItemAtPosition(position)).getCustomerName().startsWith("Green")) {
            position++;
        }
        customer.setText("Green Valley Restaurant", false);
        customer.getOnItemClickListener().onItemClick(suggestions, null, position, position);
        Shop.press(list, "Show Invoices");
        assertEquals(2, table.getChildCount());
        assertEquals("51.75", text(list, R.id.b2c_textview_total));

        ((TableRow) table.getChildAt(1)).getChildAt(2).performLongClick();
        B2CSaleViewServer view = Shop.open(list);
        assertEquals("11001", text(view, R.id.textView_id));
        assertEquals("Green Valley Restaurant", text(view, R.id.textView_name));
        assertEquals("6.75", text(view, R.id.textView_tax_amt));
        assertEquals("51.75", text(view, R.id.textView_net));
        TableLayout lines = view.findViewById(R.id.table);
        assertEquals(2, lines.getChildCount());
        assertEquals("Basmati Rice 5kg", cell(lines, 1, 0));

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_to_pdf));
        Intent viewer = shadowOf(view).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        String saved = toast();
        File pdf = new File(saved.substring(saved.indexOf(" is saved to ") + 13));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            Shop.press(view, "Print Receipt");
        } finally {
            System.setOut(out);
        }
        String receipt = printed.toString("UTF-8");
        assertTrue(receipt, receipt.contains("Invoice No : 11001"));
        assertTrue(receipt, receipt.contains("Basmati Rice 5kg"));
        assertTrue(receipt, receipt.matches("(?s).*Net Amount +51\\.75.*"));
    }

    @Test
    public void reportsExportSaleAndReturnSummaries() throws Exception {
        Setup setup = uploadSales();
        Shop.press(setup, "Reports");
        Reports reports = Shop.open(setup);

        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_b2c)).setChecked(true);
        Shop.press(reports, "Export Report");
        Cursor c = new SmartShopDBHelper(reports).getReadableDatabase()
                .rawQuery("SELECT SIMTranId, PayMode, SIMNetAmount FROM B2CSaleSummary ORDER BY SIMId", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("11000", c.getString(0));
        assertEquals("Cash", c.getString(1));
        assertEquals(103.5, c.getDouble(2), 0.001);
        assertExported(reports, "B2CSaleSummary", 2);

        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_return)).setChecked(true);
        Shop.press(reports, "Export Report");
        c = new SmartShopDBHelper(reports).getReadableDatabase()
                .rawQuery("SELECT SRMTranId, PayMode, SRMNetAmount FROM SaleReturnSummary", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("13000", c.getString(0));
        assertEquals("Credit", c.getString(1));
        assertExported(reports, "SaleReturnSummary", 1);
    }

    /** The .xls file holds the table's rows under a header and is offered to a viewer. */
    private static void assertExported(Reports reports, String table, int rows) throws Exception {
        Intent viewer = shadowOf(reports).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/vnd.ms-excel", viewer.getType());
        assertTrue(viewer.getData().toString(), viewer.getData().toString().endsWith(new File(reports.mfilepath).getName()));
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(reports.mfilepath))) {
            assertEquals(rows, book.getSheet(table).getLastRowNum());
        }
    }

    @Test
    public void stoppedServerShowsErrorAndChangesNothing() throws Exception {
        server.stop();
        B2CSaleListServer list = openInvoiceList();
        Shop.press(list, "Show Invoices");
        assertEquals("Error occured", toast());
        assertEquals(0, ((TableLayout) list.findViewById(R.id.table)).getChildCount());

        Reports reports = Robolectric.buildActivity(Reports.class).setup().get();
        ((RadioButton) reports.findViewById(R.id.rpt_radio_sale_b2c)).setChecked(true);
        Shop.press(reports, "Export Report");
        assertEquals("Error occured", toast());
        assertNull(shadowOf(reports).getNextStartedActivity());
    }
}
