package com.example.smartshop;

import static com.example.smartshop.Shop.confirm;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.openSetup;
import static com.example.smartshop.Shop.printed;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import com.example.smartshop.data.SmartShopDBHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** Setup's own jobs, opened from the main menu: lists, clearing, export, preferences, parameters, QR and test print. */
@RunWith(RobolectricTestRunner.class)
public class SetupToolsTest extends ShopTest {
    SmartShopDBHelper db;

    @Before
    public void setUp() {
        db = new SmartShopDBHelper(RuntimeEnvironment.getApplication());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static File onlyExport() {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File[] files = dir.listFiles((d, name) -> name.startsWith("SmartShop_DB_SMART_1_") && name.endsWith(".xls"));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void showCustomersAndItemsListStoredRows() throws Exception {
        Setup setup = openSetup();
        Shop.press(setup, "Show Customers");
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.startsWith("ID :1\nName :Al Noor Grocery\nBalance :250"));
        assertTrue(shown, shown.contains("Name :Sara Ahmed"));

        Shop.press(setup, "Show Items");
        shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("Barcode :6291001000011\nName :Basmati Rice 5kg\nPrice :45"));
        assertFalse(shown, shown.contains("Box of 24"));
    }

    @Test
    public void clearMasterDataAfterConfirmationThenListsAreEmpty() throws Exception {
        Setup setup = openSetup();
        Shop.press(setup, "Clear Master Data");
        confirm();
        assertEquals("Master data has been cleared successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getCustomerCount());
        assertEquals(0, db.getBarcodeCount());
        assertEquals("Sync Customer ( 0 )", text(setup, R.id.setup_btn_customer));
        ShadowToast.reset();

        Shop.press(setup, "Show Customers");
        assertEquals("Error occured", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Shop.press(setup, "Show Items");
        assertEquals("Error occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearTransactionsNeedsThePasswordAndExportsFirst() throws Exception {
        Shop.pendingReceipt(4000, 1, 75.0);
        Setup setup = openSetup();
        Shop.press(setup, "Clear Transactions");
        confirm();
        confirm("");
        assertEquals("You must enter the password", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getReceipt2Sync().getCount());

        Shop.press(setup, "Clear Transactions");
        confirm();
        confirm(Shop.PASSWORD);
        assertEquals("Transaction data has been cleared successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getReceipt2Sync().getCount());
        assertEquals(3, db.getCustomerCount());
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(onlyExport()))) {
            assertEquals(75.0, book.getSheet("Receipt").getRow(1).getCell(6).getNumericCellValue(), 0);
        }
    }

    @Test
    public void exportDatabaseOffersTheSheetsToAViewer() throws Exception {
        Setup setup = openSetup();
        Shop.press(setup, "Export Database to Excel");
        File xls = onlyExport();
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(xls))) {
            for (String table : new String[] {"Setup", "Customer", "Barcode", "B2CSaleMaster", "B2CSaleDetail",
                    "B2BSaleMaster", "B2BSaleDetail", "SaleReturnMaster", "SaleReturnDetail", "Receipt"}) {
                assertTrue(table, book.getSheet(table) != null);
            }
            assertEquals(1 + 3, book.getSheet("Customer").getPhysicalNumberOfRows());
            assertEquals("Al Noor Grocery", book.getSheet("Customer").getRow(1).getCell(1).getStringCellValue());
        }
        Intent view = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.example.smartshop.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/" + xls.getName()));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void preferencesBehindThePasswordShowAndSaveTheSwitches() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(MainActivity.CREATE_CUSTOMER_KEY, true).commit();
        Setup setup = openSetup();
        Shop.press(setup, "Preferences");
        confirm("wrong");
        assertEquals("Invalid password entered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        Shop.press(setup, "Preferences");
        confirm(Shop.PASSWORD);
        Preference p = Shop.open(setup);
        Switch syncAll = p.findViewById(R.id.switch_sync_all_customer);
        Switch create = p.findViewById(R.id.pref_create_customer);
        assertFalse(syncAll.isChecked());
        assertFalse(((Switch) p.findViewById(R.id.pref_show_balance)).isChecked());
        assertFalse(((Switch) p.findViewById(R.id.pref_edit_invoice)).isChecked());
        assertTrue(create.isChecked());

        syncAll.setChecked(true);
        create.setChecked(false);
        ((Switch) p.findViewById(R.id.pref_edit_invoice)).setChecked(true);
        Shop.press(p, "Save Preferences");
        assertEquals("Preferences have been saved", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean(MainActivity.SYNC_ALL_CUSTOMER_KEY, false));
        assertFalse(prefs.getBoolean(MainActivity.CREATE_CUSTOMER_KEY, true));
        assertTrue(prefs.getBoolean(MainActivity.EDIT_TRANSACTION_KEY, false));
        assertFalse(prefs.getBoolean(MainActivity.SHOW_PREVIOUS_BALANCE_KEY, true));
    }

    @Test
    public void parameterFromSetupShowsStoredValuesAndReturns() throws Exception {
        Setup setup = openSetup();
        Shop.press(setup, "Company Parameters");
        Parameter p = Shop.open(setup);
        EditText company = p.findViewById(R.id.param_company_id);
        assertEquals("SMART", company.getText().toString());
        assertFalse(company.isEnabled());
        assertEquals("1", text(p, R.id.param_branch_id));
        assertEquals("4000", text(p, R.id.param_receipt_no));
        assertEquals(server.url(), text(p, R.id.param_url));

        type(p, R.id.param_company_name, "Smart Trading Co");
        Shop.press(p, "Save");
        Cursor c = db.getSetupData();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Smart Trading Co", c.getString(c.getColumnIndex("SCompanyName")));
        assertTrue(p.isFinishing());
        assertTrue(Shop.open(p) instanceof Setup);
    }

    @Test
    public void qrTestShowsThePayloadAsAQrCode() throws Exception {
        Shop.press(openSetup(), "QR Code Test");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("QR Code", shadowOf(dialog).getTitle().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        String payload = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
        assertEquals("\u0001\u000cBobs Records\u0002\u000f310122393500003", payload.substring(0, 31));
    }

    /** The Arabic title is drawn into bitmaps, which needs real text measuring. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void testPrintGoesToThePrinter() throws Exception {
        Setup setup = openSetup();
        grant(Manifest.permission.BLUETOOTH);
        String printed = printed(setup, "Test Print");
        assertTrue(printed, printed.contains("<font size='tall'>" + "                  Sample Traders</font>"));
        assertTrue(printed, printed.contains("[L]MASSOR DAL KG            1    6.00   5     6.30\n[L]<img>"));
        assertTrue(printed, printed.contains("=== end of receipt ==="));
    }
}
