/*
 * Stores the shop's local SQLite data: company setup, customers, barcoded units with stock, B2C
 * and B2B sales, sale returns and receipts, plus two report summary tables created on demand. A
 * sale or return is saved as one master row followed by its detail rows, and each detail row that
 * inserts also moves Barcode stock through updateStock. Editing a document first undoes the old
 * lines' stock, then deletes and re-inserts the lines. New document numbers come from the table's
 * highest id plus one, raised to the start number held in Setup. Unsynced finished rows are listed
 * by id, read in an export format, then flagged as synced. Cursors are returned open for the
 * caller to close.
 */
package com.example.smartshop.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Every method asks SQLiteOpenHelper for the database, which opens it once and then hands back the
 * same connection. No method here starts a transaction, so each statement commits on its own.
 */
public class SmartShopDBHelper extends SQLiteOpenHelper {
    /**
     * File name of the database, opened in the app's private database directory by
     * SQLiteOpenHelper.
     */
    public static final String DATABASE_NAME = "SmartShopPro.db";
    /**
     * Schema version recorded inside the database file. When an existing file holds a lower
     * number, onUpgrade is called with that number. A new schema change therefore means raising
     * this value and adding a matching branch in onUpgrade, while onCreate must already build the
     * final schema.
     */
    private static final int VERSION = 5;

    /**
     * Passing a null cursor factory gives the default cursors. Nothing is opened until the first
     * database call.
     */
    public SmartShopDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Setup is read by the number-allocation methods, which take the start numbers from its
        // first row. Those start columns and the other NOT NULL columns have no default, so
        // insertSetupData has to supply them.
        String strSQL = "CREATE TABLE Setup (" +
                "SCompanyId TEXT PRIMARY KEY, " +
                "SCompanyName TEXT, " +
                "SAddress1 TEXT, " +
                "SAddress2 TEXT, " +
                "SMobile TEXT, " +
                "SEmail TEXT, " +
                "STaxNo TEXT, " +
                "SBranchId INTEGER NOT NULL, " +
                "SB2CStartNo INTEGER NOT NULL, " +
                "SB2BStartNo INTEGER NOT NULL, " +
                "SReturnStartNo INTEGER NOT NULL, " +
                "SReceiptStartNo INTEGER NOT NULL," +
                "SUserId INTEGER NOT NULL, " +
                "SCashAccountId INTEGER NOT NULL, " +
                "SWebserviceUrl TEXT NOT NULL, " +
                "SAdminPassword TEXT NOT NULL, " +
                "SArabicName TEXT, " +
                "SCRNo TEXT);";
        db.execSQL(strSQL);

        // CustomerId is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT. The id comes from the
        // caller, which is what lets insertCustomerData overwrite a row with the same id.
        strSQL = "CREATE TABLE Customer (" +
                "CustomerId INTEGER PRIMARY KEY, " +
                "CustomerName TEXT NOT NULL, " +
                "CustomerAddress1 TEXT, " +
                "CustomerAddress2 TEXT, " +
                "CustomerMobile TEXT, " +
                "CustomerTaxNo TEXT, " +
                "CustomerOpeningBalance REAL NOT NULL, " +
                "CustomerRemarks TEXT );";
        db.execSQL(strSQL);

        // Holds one row per sellable unit. Rows that share BarcodeItemId belong to one item.
        // BarcodeIsPrimary marks the unit whose name getUnitByItemId prints next to the other
        // units' BarcodeMultiple. BarcodeStockQty is the only column changed locally, and only by
        // updateStock.
        strSQL = "CREATE TABLE Barcode (" +
                "BarcodeId INTEGER PRIMARY KEY, " +
                "Barcode TEXT NOT NULL, " +
                "BarcodeItemId INTEGER NOT NULL, " +
                "BarcodeName TEXT NOT NULL, " +
                "BarcodeDescription TEXT, " +
                "BarcodeMultiple REAL NOT NULL, " +
                "BarcodeUOMId INTEGER NOT NULL, " +
                "BarcodeUOMName TEXT NOT NULL, " +
                "BarcodeCostPrice REAL NOT NULL, " +
                "BarcodeRetailPrice REAL NOT NULL, " +
                "BarcodeWholesalePrice REAL NOT NULL, " +
                "BarcodeWarehousePrice REAL NOT NULL, " +
                "BarcodeMRP REAL NOT NULL, " +
                "BarcodeKFC REAL NOT NULL, " +
                "BarcodeCess REAL NOT NULL, " +
                "BarcodeTaxInCostPrice INTEGER, " +
                "BarcodeTaxInRetailPrice INTEGER, " +
                "BarcodeVAT REAL NOT NULL, " +
                "BarcodeCGST REAL NOT NULL, " +
                "BarcodeSGST REAL NOT NULL, " +
                "BarcodeIGST REAL NOT NULL, " +
                "BarcodeHSNCode TEXT, " +
                "BarcodeStockQty REAL NOT NULL, " +
                "BarcodeIsPrimary INTEGER NOT NULL);";
        db.execSQL(strSQL);

        // SIMId is supplied by the caller, normally from getB2CSaleInvoiceId. SIMStatus separates
        // rows the lists show ('F') from rows deleteB2CSale has marked ('L'). SIMIsSync goes from
        // 0 to 1 once synced. The return link and cash discount columns exist only in this sale
        // table.
        strSQL = "CREATE TABLE B2CSaleMaster (" +
                "SIMCompanyId TEXT NOT NULL, " +
                "SIMId INTEGER PRIMARY KEY, " +
                "SIMDate TEXT NOT NULL, " +
                "SIMPayMode TEXT NOT NULL, " +
                "SIMTaxMode TEXT NOT NULL, " +
                "SIMCustomerId INTEGER, " +
                "SIMCustomerName TEXT, " +
                "SIMBranchId INTEGER NOT NULL, " +
                "SIMItemQuantity REAL NOT NULL, " +
                "SIMItemGrossAmount REAL NOT NULL, " +
                "SIMItemDiscount REAL NOT NULL, " +
                "SIMTaxableAmount REAL NOT NULL, " +
                "SIMNonTaxableAmount REAL NOT NULL, " +
                "SIMTotalTax REAL NOT NULL, " +
                "SIMItemNetAmount REAL NOT NULL, " +
                "SIMNetAmount REAL NOT NULL, " +
                "SIMTotalCostPrice REAL NOT NULL, " +
                "SIMCreatedUser TEXT, " +
                "SIMCreatedTime TEXT, " +
                "SIMTranId TEXT NOT NULL, " +
                "SIMIsSync INTEGER NOT NULL," +
                "SIMStatus TEXT NOT NULL, " +
                "SIMReturnId INTEGER, " +
                "SIMReturnAmount REAL, " +
                "SIMCashDiscount REAL NOT NULL);";
        db.execSQL(strSQL);

        // SIDSIMId links a line to SIMId. There is no foreign key, so removing or marking a master
        // row leaves its lines untouched.
        strSQL = "CREATE TABLE B2CSaleDetail (" +
                "SIDId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SIDSIMId INTEGER NOT NULL, " +
                "SIDBarCodeId INTEGER NOT NULL, " +
                "SIDQuantity REAL NOT NULL, " +
                "SIDUOMId INTEGER NOT NULL, " +
                "SIDUnitPrice REAL NOT NULL, " +
                "SIDDiscountPercent REAL NOT NULL, " +
                "SIDDiscount REAL NOT NULL, " +
                "SIDGrossAmount REAL NOT NULL, " +
                "SIDTaxableAmount REAL NOT NULL, " +
                "SIDTaxPercent REAL NOT NULL, " +
                "SIDTax REAL NOT NULL, " +
                "SIDNetAmount REAL NOT NULL, " +
                "SIDActualUnitPrice REAL NOT NULL, " +
                "SIDCostPrice REAL NOT NULL, " +
                "SIDTaxInUnitPrice REAL NOT NULL, " +
                "SIDMRP REAL NOT NULL, " +
                "SIDCGSTPercent REAL NOT NULL, " +
                "SIDCGST REAL NOT NULL, " +
                "SIDSGSTPercent REAL NOT NULL, " +
                "SIDSGST REAL NOT NULL, " +
                "SIDVATPercent REAL NOT NULL, " +
                "SIDVAT REAL NOT NULL);";
        db.execSQL(strSQL);

        // Has the same shape as B2CSaleMaster, minus the return link and cash discount columns.
        // That is why the B2B export query selects neither.
        strSQL = "CREATE TABLE B2BSaleMaster (" +
                "SIMCompanyId TEXT NOT NULL, " +
                "SIMId INTEGER PRIMARY KEY, " +
                "SIMDate TEXT NOT NULL, " +
                "SIMPayMode TEXT NOT NULL, " +
                "SIMTaxMode TEXT NOT NULL, " +
                "SIMCustomerId INTEGER, " +
                "SIMCustomerName TEXT, " +
                "SIMBranchId INTEGER NOT NULL, " +
                "SIMItemQuantity REAL NOT NULL, " +
                "SIMItemGrossAmount REAL NOT NULL, " +
                "SIMItemDiscount REAL NOT NULL, " +
                "SIMTaxableAmount REAL NOT NULL, " +
                "SIMNonTaxableAmount REAL NOT NULL, " +
                "SIMTotalTax REAL NOT NULL, " +
                "SIMItemNetAmount REAL NOT NULL, " +
                "SIMNetAmount REAL NOT NULL, " +
                "SIMTotalCostPrice REAL NOT NULL, " +
                "SIMCreatedUser TEXT, " +
                "SIMCreatedTime TEXT, " +
                "SIMTranId TEXT NOT NULL, " +
                "SIMIsSync INTEGER NOT NULL," +
                "SIMStatus TEXT NOT NULL);";
        db.execSQL(strSQL);

        // Laid out column for column like B2CSaleDetail, so the same detail ContentValues keys
        // work for both sale types.
        strSQL = "CREATE TABLE B2BSaleDetail (" +
                "SIDId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SIDSIMId INTEGER NOT NULL, " +
                "SIDBarCodeId INTEGER NOT NULL, " +
                "SIDQuantity REAL NOT NULL, " +
                "SIDUOMId INTEGER NOT NULL, " +
                "SIDUnitPrice REAL NOT NULL, " +
                "SIDDiscountPercent REAL NOT NULL, " +
                "SIDDiscount REAL NOT NULL, " +
                "SIDGrossAmount REAL NOT NULL, " +
                "SIDTaxableAmount REAL NOT NULL, " +
                "SIDTaxPercent REAL NOT NULL, " +
                "SIDTax REAL NOT NULL, " +
                "SIDNetAmount REAL NOT NULL, " +
                "SIDActualUnitPrice REAL NOT NULL, " +
                "SIDCostPrice REAL NOT NULL, " +
                "SIDTaxInUnitPrice REAL NOT NULL, " +
                "SIDMRP REAL NOT NULL, " +
                "SIDCGSTPercent REAL NOT NULL, " +
                "SIDCGST REAL NOT NULL, " +
                "SIDSGSTPercent REAL NOT NULL, " +
                "SIDSGST REAL NOT NULL, " +
                "SIDVATPercent REAL NOT NULL, " +
                "SIDVAT REAL NOT NULL);";
        db.execSQL(strSQL);

        // SRMIsCreatedFromSale is NOT NULL without a default. Every ContentValues passed to
        // insertSRTSaleData must carry it, or the master insert returns -1.
        strSQL = "CREATE TABLE SaleReturnMaster (" +
                "SRMCompanyId TEXT NOT NULL, " +
                "SRMId INTEGER PRIMARY KEY, " +
                "SRMDate TEXT NOT NULL, " +
                "SRMPayMode TEXT NOT NULL, " +
                "SRMTaxMode TEXT NOT NULL, " +
                "SRMCustomerId INTEGER, " +
                "SRMCustomerName TEXT, " +
                "SRMBranchId INTEGER NOT NULL, " +
                "SRMItemQuantity REAL NOT NULL, " +
                "SRMItemGrossAmount REAL NOT NULL, " +
                "SRMItemDiscount REAL NOT NULL, " +
                "SRMTaxableAmount REAL NOT NULL, " +
                "SRMNonTaxableAmount REAL NOT NULL, " +
                "SRMTotalTax REAL NOT NULL, " +
                "SRMItemNetAmount REAL NOT NULL, " +
                "SRMNetAmount REAL NOT NULL, " +
                "SRMTotalCostPrice REAL NOT NULL, " +
                "SRMCreatedUser TEXT, " +
                "SRMCreatedTime TEXT, " +
                "SRMTranId TEXT NOT NULL, " +
                "SRMIsSync INTEGER NOT NULL," +
                "SRMStatus TEXT NOT NULL,"+
                "SRMIsCreatedFromSale INTEGER NOT NULL);";
        db.execSQL(strSQL);

        // SRDSRMId links a return line to SRMId. As with the sale details, no foreign key ties the
        // two tables.
        strSQL = "CREATE TABLE SaleReturnDetail (" +
                "SRDId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SRDSRMId INTEGER NOT NULL, " +
                "SRDBarCodeId INTEGER NOT NULL, " +
                "SRDQuantity REAL NOT NULL, " +
                "SRDUOMId INTEGER NOT NULL, " +
                "SRDUnitPrice REAL NOT NULL, " +
                "SRDDiscountPercent REAL NOT NULL, " +
                "SRDDiscount REAL NOT NULL, " +
                "SRDGrossAmount REAL NOT NULL, " +
                "SRDTaxableAmount REAL NOT NULL, " +
                "SRDTaxPercent REAL NOT NULL, " +
                "SRDTax REAL NOT NULL, " +
                "SRDNetAmount REAL NOT NULL, " +
                "SRDActualUnitPrice REAL NOT NULL, " +
                "SRDCostPrice REAL NOT NULL, " +
                "SRDTaxInUnitPrice REAL NOT NULL, " +
                "SRDMRP REAL NOT NULL, " +
                "SRDCGSTPercent REAL NOT NULL, " +
                "SRDCGST REAL NOT NULL, " +
                "SRDSGSTPercent REAL NOT NULL, " +
                "SRDSGST REAL NOT NULL, " +
                "SRDVATPercent REAL NOT NULL, " +
                "SRDVAT REAL NOT NULL);";
        db.execSQL(strSQL);

        // ReceiptFromAccountId is joined to Customer.CustomerId by the receipt list and detail
        // queries.
        strSQL = "CREATE TABLE Receipt (" +
                "ReceiptCompanyId TEXT, " +
                "ReceiptId INTEGER PRIMARY KEY, " +
                "ReceiptDate TEXT NOT NULL, " +
                "ReceiptDescription TEXT, " +
                "ReceiptFromAccountId INTEGER NOT NULL, " +
                "ReceiptToAccountId INTEGER NOT NULL, " +
                "ReceiptAmount REAL NOT NULL, " +
                "ReceiptBranchId INTEGER NOT NULL, " +
                "ReceiptTranId TEXT NOT NULL, " +
                "ReceiptStatus TEXT NOT NULL, " +
                "ReceiptCreatedUser TEXT, " +
                "ReceiptCreatedTime TEXT, " +
                "ReceiptIsSync INTEGER NOT NULL);";
        db.execSQL(strSQL);
    }
    /**
     * This table is not part of onCreate or onUpgrade. The plain CREATE TABLE throws SQLException
     * if the table already exists, so callers run dropB2CSaleSummaryTable first. Columns such as
     * PayMode, BranchName and CustomerTaxNo do not exist in B2CSaleMaster, so rows come only from
     * insertB2CSaleSummaryData.
     */
    public void createB2CSaleSummaryTable() {
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "CREATE TABLE B2CSaleSummary (" +
                "SIMCompanyId TEXT NOT NULL, " +
                "SIMId INTEGER PRIMARY KEY, " +
                "SIMTranId TEXT NOT NULL, " +
                "SIMDate TEXT NOT NULL, " +
                "SIMPayMode TEXT NOT NULL, " +
                "PayMode TEXT NOT NULL, " +
                "SIMCustomerId INTEGER, " +
                "SIMCustomerName TEXT, " +
                "CustomerTaxNo TEXT, " +
                "SIMBranchId INTEGER NOT NULL, " +
                "BranchName TEXT, " +
                "SIMStatus TEXT NOT NULL, " +
                "SIMItemQuantity REAL NOT NULL, " +
                "SIMItemGrossAmount REAL NOT NULL, " +
                "SIMItemDiscount REAL NOT NULL, " +
                "SIMTaxableAmount REAL NOT NULL, " +
                "SIMTotalTax REAL NOT NULL, " +
                "SIMCashDiscount REAL NOT NULL, " +
                "SIMNetAmount REAL NOT NULL, " +
                "SIMCreatedUser TEXT, " +
                "SIMCreatedTime TEXT );";
        db.execSQL(strSQL);
    }

    /**
     * IF EXISTS makes this a no-op when the table was never created. That lets it always run
     * before the create.
     */
    public void dropB2CSaleSummaryTable() {
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "DROP TABLE IF EXISTS B2CSaleSummary";
        db.execSQL(strSQL);
    }

    /**
     * Same create-after-drop rule as the B2C summary table, keyed by SRMId.
     */
    public void createSaleReturnSummaryTable(){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "CREATE TABLE SaleReturnSummary (" +
                "SRMCompanyId TEXT NOT NULL, " +
                "SRMId INTEGER PRIMARY KEY, " +
                "SRMTranId TEXT NOT NULL, " +
                "SRMDate TEXT NOT NULL, " +
                "SRMPayMode TEXT NOT NULL, " +
                "PayMode TEXT NOT NULL, " +
                "SRMCustomerId INTEGER, " +
                "SRMCustomerName TEXT, " +
                "CustomerTaxNo TEXT, " +
                "SRMBranchId INTEGER NOT NULL, " +
                "BranchName TEXT, " +
                "SRMStatus TEXT NOT NULL, " +
                "SRMItemQuantity REAL NOT NULL, " +
                "SRMItemGrossAmount REAL NOT NULL, " +
                "SRMItemDiscount REAL NOT NULL, " +
                "SRMTaxableAmount REAL NOT NULL, " +
                "SRMTotalTax REAL NOT NULL, " +
                "SRMCashDiscount REAL NOT NULL, " +
                "SRMNetAmount REAL NOT NULL, " +
                "SRMCreatedUser TEXT, " +
                "SRMCreatedTime TEXT );";
        db.execSQL(strSQL);
    }

    /**
     * IF EXISTS keeps this from throwing when the table is absent.
     */
    public void dropSaleReturnSummaryTable(){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "DROP TABLE IF EXISTS SaleReturnSummary";
        db.execSQL(strSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String strSQL;
        if(oldVersion == 1){
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given.
            // Existing Setup rows therefore receive 'admin' here.
            strSQL = "ALTER TABLE Setup ADD COLUMN SAdminPassword TEXT NOT NULL DEFAULT 'admin'";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Setup ADD COLUMN SArabicName TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Setup ADD COLUMN SCRNo TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Customer ADD COLUMN CustomerRemarks TEXT";
            db.execSQL(strSQL);

            // DEFAULT 1 marks every existing barcode as primary. getAllBarcode and the primary
            // half of getUnitByItemId therefore still return the upgraded rows.
            strSQL = "ALTER TABLE Barcode ADD COLUMN BarcodeIsPrimary INTEGER NOT NULL DEFAULT 1";
            db.execSQL(strSQL);
        }else if(oldVersion == 2){
            strSQL = "ALTER TABLE Setup ADD COLUMN SArabicName TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Setup ADD COLUMN SCRNo TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Customer ADD COLUMN CustomerRemarks TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Barcode ADD COLUMN BarcodeIsPrimary INTEGER NOT NULL DEFAULT 1";
            db.execSQL(strSQL);
        }else if(oldVersion == 3){
            strSQL = "ALTER TABLE Customer ADD COLUMN CustomerRemarks TEXT";
            db.execSQL(strSQL);

            strSQL = "ALTER TABLE Barcode ADD COLUMN BarcodeIsPrimary INTEGER NOT NULL DEFAULT 1";
            db.execSQL(strSQL);
        }else if(oldVersion == 4){
            strSQL = "ALTER TABLE Barcode ADD COLUMN BarcodeIsPrimary INTEGER NOT NULL DEFAULT 1";
            db.execSQL(strSQL);
        }
    }

    /**
     * replace works like INSERT OR REPLACE. A row with the same CustomerId is deleted and the new
     * one inserted, so columns left null in the arguments are not kept from the old row. Returns
     * false only when replace reports -1.
     */
    public boolean insertCustomerData(int customerId, String customerName, String address1, String address2, String mobile , String taxNo, double OB, String remarks) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("CustomerId", customerId);
        contentValues.put("CustomerName", customerName);
        contentValues.put("CustomerAddress1", address1);
        contentValues.put("CustomerAddress2", address2);
        contentValues.put("CustomerMobile", mobile);
        contentValues.put("CustomerTaxNo", taxNo);
        contentValues.put("CustomerOpeningBalance", OB);
        contentValues.put("CustomerRemarks", remarks);
        long result = db.replace("Customer", null ,contentValues);
        return result != -1;
    }

    /**
     * Returns an empty cursor when no barcode has that id.
     */
    public Cursor getItemDetailByBarcodeId(int barcodeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Barcode WHERE BarcodeId = " + String.valueOf(barcodeId);
        return db.rawQuery(strSQL, null);
    }

    /**
     * DISTINCT applies to the pair. If one BarcodeUOMId appears with two different names, it
     * yields two rows.
     */
    public Cursor getAllUnit() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT DISTINCT BarcodeUOMId,BarcodeUOMName FROM Barcode ORDER BY BarcodeUOMId";
        return db.rawQuery(strSQL, null);
    }

    /**
     * First returns the item's primary unit under the aliases UnitId and UnitName. It then returns
     * each non-primary unit labelled with its multiple and the primary unit's name, for example a
     * Box row with multiple 12 and primary unit Pcs gives "Box (12.0 Pcs)". The second half is a
     * cross join with the primary row, so an item with no primary row gets no secondary units
     * listed. An item with two primary rows gets each secondary unit twice.
     */
    public Cursor getUnitByItemId(int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT BarcodeId UnitId,BarcodeUOMName UnitName FROM Barcode WHERE BarcodeItemId = " + String.valueOf(itemId) + " AND BarcodeIsPrimary = 1 " +
                "UNION ALL " +
                "SELECT b.BarcodeId, b.BarcodeUOMName || ' (' || b.BarcodeMultiple || ' ' || i.BarcodeUOMName || ')' " +
                "FROM (SELECT BarcodeId,BarcodeUOMName,BarcodeMultiple FROM Barcode WHERE BarcodeItemId = "+ String.valueOf(itemId) + " AND BarcodeIsPrimary = 0) b, " +
                "(SELECT BarcodeUOMName FROM Barcode WHERE BarcodeItemId = "+ String.valueOf(itemId) + " AND BarcodeIsPrimary = 1) i";
        return db.rawQuery(strSQL, null);
    }

    /**
     * Ordered by name, so cursor positions follow the alphabetical customer list.
     */
    public Cursor getAllCustomer() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Customer ORDER BY CustomerName";
        return db.rawQuery(strSQL, null);
    }

    /**
     * COUNT always yields exactly one row, so moveToFirst succeeds and an empty table gives 0. The
     * cursor is not closed.
     */
    public int getCustomerCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT COUNT(CustomerId) FROM Customer";
        Cursor cursor = db.rawQuery(strSQL, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        return count;
    }

    /**
     * An empty cursor means the customer id is unknown.
     */
    public Cursor getCustomerDetailById(int customerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Customer WHERE CustomerId = " + customerId;
        return db.rawQuery(strSQL, null);
    }

    /**
     * Stores one unit row as given. The three boolean flags are bound by ContentValues as 1 or 0,
     * which is what the BarcodeIsPrimary = 1 and = 0 filters elsewhere rely on.
     */
    public boolean insertBarcodeData(
            int barcodeId,
            String barcode,
            int itemId,
            String barcodeName,
            String description,
            double multiple,
            int barcodeUOMId,
            String uomName,
            double costPrice,
            double retailPrice,
            double wholePrice,
            double wrhsPrice,
            double mrp,
            double kfc,
            double cess,
            boolean taxInCP,
            boolean taxInRP,
            double vat,
            double cgst,
            double sgst,
            double igst,
            String hsnCode,
            double stockQty,
            boolean isPrimary) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("BarcodeId", barcodeId);
        contentValues.put("Barcode", barcode);
        contentValues.put("BarcodeItemId", itemId);
        contentValues.put("BarcodeName", barcodeName);
        contentValues.put("BarcodeDescription", description);
        contentValues.put("BarcodeMultiple", multiple);
        contentValues.put("BarcodeUOMId", barcodeUOMId);
        contentValues.put("BarcodeUOMName", uomName);
        contentValues.put("BarcodeCostPrice", costPrice);
        contentValues.put("BarcodeRetailPrice", retailPrice);
        contentValues.put("BarcodeWholesalePrice", wholePrice);
        contentValues.put("BarcodeWarehousePrice", wrhsPrice);
        contentValues.put("BarcodeMRP", mrp);
        contentValues.put("BarcodeKFC", kfc);
        contentValues.put("BarcodeCess", cess);
        contentValues.put("BarcodeTaxInCostPrice", taxInCP);
        contentValues.put("BarcodeTaxInRetailPrice", taxInRP);
        contentValues.put("BarcodeVAT", vat);
        contentValues.put("BarcodeCGST", cgst);
        contentValues.put("BarcodeSGST", sgst);
        contentValues.put("BarcodeIGST", igst);
        contentValues.put("BarcodeHSNCode", hsnCode);
        contentValues.put("BarcodeStockQty", stockQty);
        contentValues.put("BarcodeIsPrimary", isPrimary);
        // Replacing by BarcodeId also overwrites BarcodeStockQty with stockQty. Any local changes
        // made by updateStock for that row are replaced by the new value.
        long result = db.replace("Barcode", null, contentValues);
        return result != -1;
    }

    /**
     * Returns true whenever execSQL does not throw. A failure surfaces as an SQLException instead
     * of false.
     */
    public boolean clearCustomer(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "DELETE FROM Customer";
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Empties every unit row, including the stock figures that updateStock maintains.
     */
    public boolean clearBarcode(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "DELETE FROM Barcode";
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Runs the customer and barcode deletes back to back. If the first throws, the second never
     * runs.
     */
    public boolean clearMaster(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "DELETE FROM Customer";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM Barcode";
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Empties all seven transaction tables, synced or not. Setup, the master data and the two
     * summary tables are left as they are. With no foreign keys, the order of the deletes does not
     * matter.
     */
    public boolean clearTransaction(){
        SQLiteDatabase db = this.getWritableDatabase();

        String strSQL = "DELETE FROM B2CSaleMaster";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM B2CSaleDetail";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM B2BSaleMaster";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM B2BSaleDetail";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM SaleReturnMaster";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM SaleReturnDetail";
        db.execSQL(strSQL);

        strSQL = "DELETE FROM Receipt";
        db.execSQL(strSQL);

        return true;
    }

    /**
     * The table must already exist through createB2CSaleSummaryTable. Otherwise replace catches
     * the SQL error and returns -1, which makes this return false.
     */
    public boolean insertB2CSaleSummaryData(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.replace("B2CSaleSummary", null, values);
        return result != -1;
    }

    /**
     * Same rule as insertB2CSaleSummaryData, for the return summary table.
     */
    public boolean insertSaleReturnSummaryData(ContentValues values){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.replace("SaleReturnSummary", null, values);
        return result != -1;
    }

    /**
     * Returns primary units only, so items appear once each as long as each item has a single
     * primary row.
     */
    public Cursor getAllBarcode() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Barcode WHERE BarcodeIsPrimary = 1";
        return db.rawQuery(strSQL, null);
    }

    /**
     * Wraps the term in % on both sides for a substring match over all units, primary or not. A %
     * or _ typed by the user also acts as a wildcard. SQLite's LIKE ignores case for ASCII
     * letters, and an empty term matches every row.
     */
    public Cursor searchBarcode(String barcodeName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Barcode WHERE BarcodeName LIKE ? ORDER BY BarcodeName";
        return db.rawQuery(strSQL, new String[] { "%" + barcodeName + "%" });
    }

    /**
     * Counts unit rows, not items. An item with three units adds 3.
     */
    public int getBarcodeCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT COUNT(BarcodeId) FROM Barcode";
        Cursor cursor = db.rawQuery(strSQL, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        return count;
    }

    /**
     * COUNT(SCompanyId) skips null ids, so true means at least one Setup row with a company id.
     */
    public boolean isSetupDone() {
        SQLiteDatabase db = this.getReadableDatabase();
        String strSQL = "SELECT COUNT(SCompanyId) FROM Setup";
        Cursor cursor = db.rawQuery(strSQL, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        return count != 0;
    }

    /**
     * Replaces any row with the same SCompanyId. A different id adds a second row, and the
     * numbering methods read only whichever row LIMIT 1 returns first.
     */
    public boolean insertSetupData(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.replace("Setup", null, values);
        return result != -1;
    }

    /**
     * Gives back every Setup row in no set order.
     */
    public Cursor getSetupData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM Setup";
        return db.rawQuery(strSQL, null);
    }

    /**
     * qty is pasted into the SQL as a Java double string. Stock 10 with qty 3 becomes 7, and qty
     * -3 produces "- -3", which SQLite evaluates to 13. An unknown barcodeId matches no row and
     * changes nothing.
     */
    public void updateStock(int barcodeId, double qty){//Update Stock(Positive Qty > Sale, Negative Qty < Sale Return)
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE Barcode SET BarcodeStockQty = BarcodeStockQty - " + qty + " WHERE BarcodeId = " + barcodeId;
        db.execSQL(strSQL);
    }

    //Sale(B2C)
    public boolean updateB2CMasterData(ContentValues values, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("B2CSaleMaster", values, " SIMId = ?", new String[] { id });
        return result != -1;
    }

    /**
     * Edit flow for a B2C sale. The old detail rows must be read and their stock given back before
     * the delete; swapping these steps would lose the quantities to restore. With stock 10,
     * an old line of 3 and a new line of 5: 10 → 13 → 8.
     */
    public boolean updateB2CMasterAndDetailData(ContentValues masterValues, List<ContentValues> detailValues, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("B2CSaleMaster", masterValues, " SIMId = ?", new String[] { id });
        // Integer.valueOf throws NumberFormatException for a non-numeric id. Old lines are read
        // through an INNER JOIN with Barcode, so a line whose barcode row is gone is neither
        // listed nor given back to stock.
        Cursor cursor = getB2CSaleDetailById(Integer.valueOf(id));
        double qty;
        int barcodeId;
        while (cursor.moveToNext()) {//Update Stock
            barcodeId = cursor.getInt(cursor.getColumnIndex("SIDBarCodeId"));
            qty = cursor.getDouble(cursor.getColumnIndex("SIDQuantity"));
            // Negating the quantity turns updateStock's subtraction into an addition, which
            // returns the old line's quantity to stock.
            updateStock(barcodeId,qty * -1);
        }
        // The delete runs whatever the master update returned, so the old lines are gone before
        // the check below.
        db.delete("B2CSaleDetail", "SIDSIMId = ?", new String[] { id });
        // New lines are inserted only in this branch. Each line that inserts takes its quantity
        // out of stock again.
        if (result != -1) {
            long detailResult;
            for (ContentValues values:detailValues) {
                detailResult = db.insert("B2CSaleDetail", null, values);
                if(detailResult != -1){
                    // SIDBarCodeId and SIDQuantity are NOT NULL. A values set missing either fails
                    // the insert, so the unboxing calls here are never reached with a null.
                    updateStock(values.getAsInteger("SIDBarCodeId"),values.getAsDouble("SIDQuantity"));
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Inserts the master first. If SIMId already exists, insert returns -1 and the method returns
     * false with no line or stock written. Each detail line inserts on its own, and a failed line
     * is skipped for stock while the method still returns true.
     */
    public boolean insertB2CSaleData(ContentValues masterValues, List<ContentValues> detailValues) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("B2CSaleMaster", null, masterValues);
        if (result != -1) {
            long detailResult;
            for (ContentValues values:detailValues) {
                detailResult = db.insert("B2CSaleDetail", null, values);
                if(detailResult != -1){
                    updateStock(values.getAsInteger("SIDBarCodeId"),values.getAsDouble("SIDQuantity"));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Next B2C number is the highest SIMId plus one, but never below SB2CStartNo. With a highest
     * id of 41 and a start of 100 the result is 100. With a start of 10 it is 42.
     */
    public  int getB2CSaleInvoiceId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String strSQL = "SELECT MAX(SIMId) FROM B2CSaleMaster";
        Cursor cursor = db.rawQuery(strSQL,null);
        int LastId = 0 ;

        if (cursor.moveToFirst()) {
            LastId =  cursor.getInt(0);
        }
        LastId = LastId + 1;

        // LIMIT 1 means the loop reads at most one row. Without a Setup row StartId stays 0 and
        // the max-plus-one value is used.
        strSQL = "SELECT SB2CStartNo FROM Setup LIMIT 1";
        cursor = db.rawQuery(strSQL,null);

        int StartId = 0;
        while (cursor.moveToNext()){
            StartId = cursor.getInt(cursor.getColumnIndex("SB2CStartNo"));
        }

        // The start number is only a floor. Once ids pass it, numbering continues from the table.
        if(StartId > LastId){
            LastId = StartId;
        }
        return LastId;
    }

    /**
     * mId is inlined into the SQL. Each line comes back with its unit's name, UOM name and
     * description for display.
     */
    public Cursor getB2CSaleDetailById(int mId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT B2CSaleDetail.*,BarcodeName,BarcodeUOMName,BarcodeDescription FROM B2CSaleDetail "+
                "INNER JOIN Barcode ON SIDBarCodeId = BarcodeId "+
                "WHERE SIDSIMId = " + mId;
        Cursor cursor = db.rawQuery(strSQL,null);
        return cursor;
    }

    /**
     * Removes one line by SIDId and reports whether a row went. It neither changes stock nor
     * recalculates the master totals.
     */
    public boolean deleteB2CSaleBarcode(long id){
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("B2CSaleDetail", "SIDId = " + id, null) > 0;
    }

    /**
     * Filtering on the unique SIDId gives at most one row. SELECT * returns the master columns and
     * the line's columns side by side.
     */
    public Cursor getB2CSaleBySIDId(long sidId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2CSaleMaster "+
                "INNER JOIN B2CSaleDetail ON SIMId = SIDSIMId " +
                "WHERE SIDId = " + sidId;
        Cursor cursor = db.rawQuery(strSQL,null);
        return cursor;
    }

    /**
     * LEFT OUTER JOIN keeps a sale whose SIMCustomerId is null or unknown. Its Customer columns
     * then come back null.
     */
    public Cursor getB2CSaleMasterById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2CSaleMaster " +
                "LEFT OUTER JOIN Customer ON SIMCustomerId = CustomerId " +
                "WHERE SIMId = " + id;
        return db.rawQuery(strSQL, null);
    }

    /**
     * Marks the sale 'L' instead of deleting it. The date lists and the sync-id query select only
     * 'F', so the sale drops out of both. Its lines and stock are left as they are.
     */
    public boolean deleteB2CSale(int mId){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "UPDATE B2CSaleMaster SET SIMStatus =  'L' WHERE SIMId = " + mId;
        db.execSQL(strSQL);
        return true;
    }

    /**
     * date(?) turns the argument into SQLite's year-month-day text, which is compared with the
     * stored SIMDate. Input it cannot parse gives NULL, and no rows match. Newest ids come first.
     */
    public Cursor getB2CSaleMasterList(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2CSaleMaster WHERE SIMStatus = 'F' AND SIMDate = date(?) ORDER BY SIMId DESC";
        Cursor cursor = db.rawQuery(strSQL, new String[] { date });
        return cursor;
    }

    /**
     * A customerId of -1 means all customers. Any other value adds an equality filter on
     * SIMCustomerId.
     */
    public Cursor getB2CSaleMasterList(String fromDate, String toDate, int customerId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        if(customerId == -1){
            // BETWEEN includes both end dates. It compares the date strings as text, which sorts
            // correctly only in that year-month-day form.
            String strSQL = "SELECT * FROM B2CSaleMaster WHERE SIMStatus = 'F' AND SIMDate BETWEEN date(?) AND date(?) ORDER BY SIMId DESC";
            cursor = db.rawQuery(strSQL, new String[] { fromDate, toDate });
        }else {
            String strSQL = "SELECT * FROM B2CSaleMaster WHERE SIMStatus = 'F' AND SIMDate BETWEEN date(?) AND date(?) AND SIMCustomerId = " + customerId + " ORDER BY SIMId DESC";
            cursor = db.rawQuery(strSQL, new String[] { fromDate, toDate });
        }
        return cursor;
    }

    /**
     * First step of the sync: ids of finished sales not yet flagged. Each id is then read with the
     * two export queries and flagged with updateB2CSaleSyncStatus.
     */
    public Cursor getB2CSale2Sync(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIMId FROM B2CSaleMaster WHERE SIMStatus = 'F' AND SIMIsSync = 0";
        Cursor cursor = db.rawQuery(strSQL, null);
        return cursor;
    }

    /**
     * Dates are rewritten to day-month-year and the creation time to a full timestamp. SIMPaymode
     * resolves because SQLite matches column names without regard to case, and the result column
     * keeps this spelling. A stored value strftime cannot parse comes back NULL.
     */
    public Cursor getB2CSaleMasterById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIMCompanyId," +
                "SIMId," +
                "strftime('%d-%m-%Y', SIMDate) SIMDate," +
                "SIMPaymode," +
                "SIMTaxMode," +
                "SIMCustomerId," +
                "SIMCustomerName," +
                "SIMBranchId," +
                "SIMItemQuantity," +
                "SIMItemGrossAmount," +
                "SIMItemDiscount," +
                "SIMTaxableAmount," +
                "SIMNonTaxableAmount," +
                "SIMTotalTax," +
                "SIMItemNetAmount," +
                "SIMNetAmount," +
                "SIMTotalCostPrice," +
                "strftime('%Y-%m-%d %H:%M:%S', SIMCreatedTime) SIMCreatedTime," +
                "SIMCreatedUser," +
                "SIMTranId," +
                "SIMCashDiscount " +
                "FROM B2CSaleMaster WHERE SIMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Returns the export columns of every line of one sale, bound by id. SIDBarCodeID resolves the
     * same way as SIMPaymode.
     */
    public Cursor getB2CSaleDetailById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIDId," +
                "SIDSIMId," +
                "SIDBarCodeID," +
                "SIDQuantity," +
                "SIDUOMId," +
                "SIDUnitPrice," +
                "SIDDiscountPercent," +
                "SIDDiscount," +
                "SIDGrossAmount," +
                "SIDTaxableAmount," +
                "SIDTaxPercent," +
                "SIDTax,"+
                "SIDNetAmount," +
                "SIDActualUnitPrice," +
                "SIDCostPrice," +
                "SIDTaxInUnitPrice," +
                "SIDMRP," +
                "SIDSGST,"+
                "SIDCGST,"+
                "SIDCGSTPercent," +
                "SIDSGSTPercent," +
                "SIDVATPercent," +
                "SIDVAT " +
                "FROM B2CSaleDetail WHERE SIDSIMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Setting SIMIsSync to 1 removes the id from getB2CSale2Sync. SIMStatus is not touched.
     */
    public boolean updateB2CSaleSyncStatus(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE B2CSaleMaster SET SIMIsSync =  1 WHERE SIMId = ?";
        db.execSQL(strSQL, new Object[] { id });
        return true;
    }

    /**
     * Overwrites any earlier link, so only the latest return id and amount are kept. No totals are
     * recalculated.
     */
    public boolean updateReturnDetail(int mId,int returnId,double returnAmount ){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "UPDATE B2CSaleMaster SET SIMReturnId = " + returnId + ", SIMReturnAmount = " + returnAmount + " WHERE SIMId = " + mId;
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Stores both figures as given. Calling it twice with a discount of 20 does not take 40 off,
     * because the caller supplies the new net amount each time.
     */
    public boolean updateCashDiscount(int mId,double cashDiscount, double newNetAmount ){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "UPDATE B2CSaleMaster SET SIMCashDiscount = " + cashDiscount + ", SIMNetAmount = " + newNetAmount + " WHERE SIMId = " + mId;
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Joins every line of this unit sold to this customer, whatever the sale's status, so sales
     * marked 'L' are included. The bound text ids compare as numbers because the columns have
     * INTEGER affinity.
     */
    public Cursor getSaleHistory(String customerId, String barcodeId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIDId,SIMId,SIMDate,SIDQuantity,SIDUnitPrice FROM B2CSaleMaster " +
                "INNER JOIN B2CSaleDetail ON SIMId = SIDSIMId " +
                "WHERE SIMCustomerId = ? AND SIDBarCodeId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { customerId, barcodeId });
        return cursor;
    }

    //Sale(B2B)
    public boolean updateB2BMasterData(ContentValues values, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("B2BSaleMaster", values, " SIMId = ?", new String[] { id });
        return result != -1;
    }

    /**
     * Edit flow for a B2B sale. As with B2C, the old lines' stock is given back before they are
     * deleted, and the new lines are taken out of stock.
     */
    public boolean updateB2BMasterAndDetailData(ContentValues masterValues, List<ContentValues> detailValues, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("B2BSaleMaster", masterValues, " SIMId = ?", new String[] { id });
        // The id is passed on as text and bound, so no number parsing happens here. As in the B2C
        // flow, only lines whose barcode row still exists are returned and given back to stock.
        Cursor cursor = getB2BSaleDetailById(id);
        while (cursor.moveToNext()) {
            updateStock(cursor.getInt(cursor.getColumnIndex("SIDBarCodeId")), cursor.getDouble(cursor.getColumnIndex("SIDQuantity")) * -1);
        }
        // The delete runs regardless of the update result. New lines follow only when result is
        // not -1.
        db.delete("B2BSaleDetail", "SIDSIMId = ?", new String[] { id });
        if (result != -1) {
            for (ContentValues values:detailValues) {
                if (db.insert("B2BSaleDetail", null, values) != -1) {
                    updateStock(values.getAsInteger("SIDBarCodeId"), values.getAsDouble("SIDQuantity"));
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Saves a new B2B sale and takes each inserted line's SIDQuantity out of stock, as with B2C.
     */
    public boolean insertB2BSaleData(ContentValues masterValues, List<ContentValues> detailValues) {
        SQLiteDatabase db = getWritableDatabase();
        // A duplicate SIMId makes this insert return -1, and the method returns false without
        // touching lines or stock.
        long result = db.insert("B2BSaleMaster", null, masterValues);
        if (result != -1) {
            for (ContentValues values:detailValues) {
                if (db.insert("B2BSaleDetail", null, values) != -1) {
                    updateStock(values.getAsInteger("SIDBarCodeId"), values.getAsDouble("SIDQuantity"));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * B2B numbers form their own series, with the same max-plus-one rule and SB2BStartNo as the
     * floor. With a highest id of 7 and a start of 500 the result is 500.
     */
    public  int getB2BSaleInvoiceId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String strSQL = "SELECT MAX(SIMId) FROM B2BSaleMaster";
        Cursor cursor = db.rawQuery(strSQL,null);
        int LastId = 0 ;

        if (cursor.moveToFirst()) {
            LastId =  cursor.getInt(0);
        }
        LastId = LastId + 1;

        strSQL = "SELECT SB2BStartNo FROM Setup LIMIT 1";
        cursor = db.rawQuery(strSQL,null);

        int StartId = 0;
        while (cursor.moveToNext()){
            StartId = cursor.getInt(cursor.getColumnIndex("SB2BStartNo"));
        }

        if(StartId > LastId){
            LastId = StartId;
        }
        return LastId;
    }

    /**
     * Same join and display columns as the B2C detail query, but with the id bound as a parameter.
     */
    public Cursor getB2BSaleDetailById(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT B2BSaleDetail.*,BarcodeName,BarcodeUOMName,BarcodeDescription FROM B2BSaleDetail "+
                "INNER JOIN Barcode ON SIDBarCodeId = BarcodeId "+
                "WHERE SIDSIMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Deletes one B2B line by SIDId. Stock and master totals are left unchanged.
     */
    public boolean deleteB2BSaleBarcode(long id){
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("B2BSaleDetail", "SIDId = " + id, null) > 0;
    }

    /**
     * Filtering on the unique SIDId gives at most one master-and-line row.
     */
    public Cursor getB2BSaleBySIDId(long sidId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2BSaleMaster "+
                "INNER JOIN B2BSaleDetail ON SIMId = SIDSIMId " +
                "WHERE SIDId = " + sidId;
        Cursor cursor = db.rawQuery(strSQL,null);
        return cursor;
    }

    /**
     * LEFT OUTER JOIN keeps sales without a matching customer. Their Customer columns come back
     * null.
     */
    public Cursor getB2BSaleMasterById(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2BSaleMaster " +
                "LEFT OUTER JOIN Customer ON SIMCustomerId = CustomerId " +
                "WHERE SIMId = ?";
        return db.rawQuery(strSQL, new String[] { id });
    }

    /**
     * Same marking as deleteB2CSale, with the id bound. The sale then disappears from the 'F'
     * lists and sync ids.
     */
    public boolean deleteB2BSale(String id){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "UPDATE B2BSaleMaster SET SIMStatus =  'L' WHERE SIMId = ?";
        db.execSQL(strSQL, new Object[] { id });
        return true;
    }

    /**
     * Only 'F' sales of the normalized date, newest id first. An unparsable date matches nothing.
     */
    public Cursor getB2BSaleMasterList(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM B2BSaleMaster WHERE SIMStatus = 'F' AND SIMDate = date(?) ORDER BY SIMId DESC";
        Cursor cursor = db.rawQuery(strSQL, new String[] { date });
        return cursor;
    }

    /**
     * Unsynced finished B2B sale ids, the first step of the B2B sync.
     */
    public Cursor getB2BSale2Sync(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIMId FROM B2BSaleMaster WHERE SIMStatus = 'F' AND SIMIsSync = 0";
        Cursor cursor = db.rawQuery(strSQL, null);
        return cursor;
    }

    /**
     * Unlike the B2C export, the creation time is cut to day-month-year here, and no cash discount
     * column exists to select.
     */
    public Cursor getB2BSaleMasterById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIMCompanyId," +
                "SIMId," +
                "strftime('%d-%m-%Y', SIMDate) SIMDate," +
                "SIMPaymode," +
                "SIMTaxMode," +
                "SIMCustomerId," +
                "SIMCustomerName," +
                "SIMBranchId," +
                "SIMItemQuantity," +
                "SIMItemGrossAmount," +
                "SIMItemDiscount," +
                "SIMTaxableAmount," +
                "SIMNonTaxableAmount," +
                "SIMTotalTax," +
                "SIMItemNetAmount," +
                "SIMNetAmount," +
                "SIMTotalCostPrice," +
                "strftime('%d-%m-%Y', SIMCreatedTime) SIMCreatedTime," +
                "SIMCreatedUser," +
                "SIMTranId " +
                "FROM B2BSaleMaster WHERE SIMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Line export identical to the B2C one, taken from B2BSaleDetail.
     */
    public Cursor getB2BSaleDetailById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SIDId," +
                "SIDSIMId," +
                "SIDBarCodeID," +
                "SIDQuantity," +
                "SIDUOMId," +
                "SIDUnitPrice," +
                "SIDDiscountPercent," +
                "SIDDiscount," +
                "SIDGrossAmount," +
                "SIDTaxableAmount," +
                "SIDTaxPercent," +
                "SIDTax,"+
                "SIDNetAmount," +
                "SIDActualUnitPrice," +
                "SIDCostPrice," +
                "SIDTaxInUnitPrice," +
                "SIDMRP," +
                "SIDSGST,"+
                "SIDCGST,"+
                "SIDCGSTPercent," +
                "SIDSGSTPercent," +
                "SIDVATPercent," +
                "SIDVAT " +
                "FROM B2BSaleDetail WHERE SIDSIMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Flags the sale so getB2BSale2Sync no longer lists it.
     */
    public boolean updateB2BSaleSyncStatus(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE B2BSaleMaster SET SIMIsSync =  1 WHERE SIMId = ?";
        db.execSQL(strSQL, new Object[] { id });
        return true;
    }

    //SaleReturn
    public boolean updateSRTMasterData(ContentValues values, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("SaleReturnMaster", values, " SRMId = ?", new String[] { id });
        return result != -1;
    }

    /**
     * Stock moves opposite to a sale here. The old return lines are first taken back out of stock,
     * then the new lines are added. With stock 10, an old return of 2 and a new return of 4: 10 →
     * 8 → 12.
     */
    public boolean updateSRTMasterAndDetailData(ContentValues masterValues, List<ContentValues> detailValues, String id){
        SQLiteDatabase db = getWritableDatabase();
        long result = db.update("SaleReturnMaster", masterValues, " SRMId = ?", new String[] { id });
        // Integer.valueOf throws NumberFormatException for a non-numeric id. The old lines come
        // through the Barcode join, so lines without a barcode row are not reversed.
        Cursor cursor = getSaleReturnDetailById(Integer.valueOf(id));
        double qty;
        int barcodeId;
        while (cursor.moveToNext()) {//Update Stock
            barcodeId = cursor.getInt(cursor.getColumnIndex("SRDBarCodeId"));
            qty = cursor.getDouble(cursor.getColumnIndex("SRDQuantity"));
            // A positive quantity makes updateStock subtract, which undoes what the old return had
            // added.
            updateStock(barcodeId,qty);
        }
        db.delete("SaleReturnDetail", "SRDSRMId = ?", new String[] { id });
        if (result != -1) {
            long detailResult;
            for (ContentValues values:detailValues) {
                detailResult = db.insert("SaleReturnDetail", null, values);
                if(detailResult != -1){
                    // Negating makes updateStock add, so returned goods go back on stock.
                    updateStock(values.getAsInteger("SRDBarCodeId"),values.getAsDouble("SRDQuantity") * -1);
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Inserts the return master first, returning false on failure such as a duplicate SRMId. Each
     * line that inserts then adds its quantity to stock, for example stock 7 with a return of 2
     * gives 9.
     */
    public boolean insertSRTSaleData(ContentValues masterValues, List<ContentValues> detailValues) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.insert("SaleReturnMaster", null, masterValues);
        if (result != -1) {
            long detailResult;
            for (ContentValues values:detailValues) {
                detailResult = db.insert("SaleReturnDetail", null, values);
                if(detailResult != -1){
                    updateStock(values.getAsInteger("SRDBarCodeId"),values.getAsDouble("SRDQuantity") * -1);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return numbers follow the same max-plus-one rule, with SReturnStartNo as the floor. A
     * highest id of 15 and a start of 1 gives 16.
     */
    public  int getSRTSaleInvoiceId(){
        SQLiteDatabase db = this.getReadableDatabase();
        String strSQL = "SELECT MAX(SRMId) FROM SaleReturnMaster";
        Cursor cursor = db.rawQuery(strSQL,null);
        int LastId = 0 ;

        if (cursor.moveToFirst()) {
            LastId =  cursor.getInt(0);
        }
        LastId = LastId + 1;

        strSQL = "SELECT SReturnStartNo FROM Setup LIMIT 1";
        cursor = db.rawQuery(strSQL,null);

        int StartId = 0;
        while (cursor.moveToNext()){
            StartId = cursor.getInt(cursor.getColumnIndex("SReturnStartNo"));
        }

        if(StartId > LastId){
            LastId = StartId;
        }
        return LastId;
    }

    /**
     * mId is inlined. Lines come back with their unit's name, description and UOM name.
     */
    public Cursor getSaleReturnDetailById(int mId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SaleReturnDetail.*,BarcodeName,BarcodeDescription,BarcodeUOMName FROM SaleReturnDetail "+
                "INNER JOIN Barcode ON SRDBarCodeId = BarcodeId "+
                "WHERE SRDSRMId = " + mId;
        Cursor cursor = db.rawQuery(strSQL,null);
        return cursor;
    }

    /**
     * Removes one return line by SRDId with no stock or total change.
     */
    public boolean deleteSRTSaleBarcode(long id){
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("SaleReturnDetail", "SRDId = " + id, null) > 0;
    }

    /**
     * At most one row, because SRDId is the line's primary key.
     */
    public Cursor getSRTSaleBySRDId(long srdId){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM SaleReturnMaster "+
                "INNER JOIN SaleReturnDetail ON SRMId = SRDSRMId " +
                "WHERE SRDId = " + srdId;
        Cursor cursor = db.rawQuery(strSQL,null);
        return cursor;
    }

    /**
     * LEFT OUTER JOIN keeps returns without a matching customer row.
     */
    public Cursor getSaleReturnMasterById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM SaleReturnMaster " +
                "LEFT OUTER JOIN Customer ON SRMCustomerId = CustomerId " +
                "WHERE SRMId = " + id;
        return db.rawQuery(strSQL, null);
    }

    /**
     * Marks the return 'L', which hides it from the date list and the sync ids. Its stock effect
     * stays in place.
     */
    public boolean deleteSRTSale(int mId){
        SQLiteDatabase db = getWritableDatabase();
        String strSQL = "UPDATE SaleReturnMaster SET SRMStatus =  'L' WHERE SRMId = " + mId;
        db.execSQL(strSQL);
        return true;
    }

    /**
     * Only 'F' returns for the normalized date, newest first.
     */
    public Cursor getSaleReturnMasterList(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM SaleReturnMaster WHERE SRMStatus = 'F' AND SRMDate = date(?) ORDER BY SRMId DESC";
        Cursor cursor = db.rawQuery(strSQL, new String[] { date });
        return cursor;
    }

    /**
     * Unsynced finished return ids, the first step of the return sync.
     */
    public Cursor getSRTSale2Sync(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SRMId FROM SaleReturnMaster WHERE SRMStatus = 'F' AND SRMIsSync = 0";
        Cursor cursor = db.rawQuery(strSQL, null);
        return cursor;
    }

    /**
     * Day-month-year return date and a full creation timestamp. SRMIsCreatedFromSale is not part
     * of the export.
     */
    public Cursor getSaleReturnMasterById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SRMCompanyId," +
                "SRMId," +
                "strftime('%d-%m-%Y', SRMDate) SRMDate," +
                "SRMPaymode," +
                "SRMTaxMode," +
                "SRMCustomerId," +
                "SRMCustomerName," +
                "SRMBranchId," +
                "SRMItemQuantity," +
                "SRMItemGrossAmount," +
                "SRMItemDiscount," +
                "SRMTaxableAmount," +
                "SRMNonTaxableAmount," +
                "SRMTotalTax," +
                "SRMItemNetAmount," +
                "SRMNetAmount," +
                "SRMTotalCostPrice," +
                "strftime('%Y-%m-%d %H:%M:%S', SRMCreatedTime) SRMCreatedTime," +
                "SRMCreatedUser," +
                "SRMTranId " +
                "FROM SaleReturnMaster WHERE SRMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Line export of one return in the same column order as the sale line exports.
     */
    public Cursor getSaleReturnDetailById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT SRDId," +
                "SRDSRMId," +
                "SRDBarCodeID," +
                "SRDQuantity," +
                "SRDUOMId," +
                "SRDUnitPrice," +
                "SRDDiscountPercent," +
                "SRDDiscount," +
                "SRDGrossAmount," +
                "SRDTaxableAmount," +
                "SRDTaxPercent," +
                "SRDTax,"+
                "SRDNetAmount," +
                "SRDActualUnitPrice," +
                "SRDCostPrice," +
                "SRDTaxInUnitPrice," +
                "SRDMRP," +
                "SRDSGST,"+
                "SRDCGST,"+
                "SRDCGSTPercent," +
                "SRDSGSTPercent," +
                "SRDVATPercent," +
                "SRDVAT " +
                "FROM SaleReturnDetail WHERE SRDSRMId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Flags the return so getSRTSale2Sync skips it.
     */
    public boolean updateSRTSaleSyncStatus(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE SaleReturnMaster SET SRMIsSync =  1 WHERE SRMId = ?";
        db.execSQL(strSQL, new Object[] { id });
        return true;
    }

    //Receipt
    public int getReceiptId() {
        SQLiteDatabase db = this.getReadableDatabase();
        String strSQL = "SELECT MAX(ReceiptId) FROM Receipt";
        Cursor cursor = db.rawQuery(strSQL, null);
        int LastId = 0;
        if (cursor.moveToFirst()) {
            LastId = cursor.getInt(0);
        }
        LastId = LastId + 1;

        strSQL = "SELECT SReceiptStartNo FROM Setup LIMIT 1";
        cursor = db.rawQuery(strSQL, null);
        int StartId = 0;

        while (cursor.moveToNext()) {
            StartId = cursor.getInt(cursor.getColumnIndex("SReceiptStartNo"));
        }

        if (StartId > LastId) {
            LastId = StartId;
        }

        return LastId;
    }

    /**
     * Replacing by ReceiptId means saving an existing id overwrites that receipt instead of
     * failing. Receipts do not touch stock.
     */
    public boolean insertReceipt(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        long result = db.replace("Receipt", null, values);
        return result != -1;
    }

    /**
     * INNER JOIN means a receipt whose ReceiptFromAccountId matches no CustomerId is left out of
     * the list. Only 'F' receipts on the normalized date are returned.
     */
    public Cursor getReceiptList(String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT Receipt.*,CustomerName FROM Receipt "+
                "INNER JOIN Customer "+
                "ON ReceiptFromAccountId = CustomerId "+
                "WHERE ReceiptStatus = 'F' AND ReceiptDate = date(?) ORDER BY ReceiptId DESC";
        Cursor cursor = db.rawQuery(strSQL, new String[] { date });
        return cursor;
    }

    /**
     * Adds the customer's name and opening balance. A receipt with no matching customer returns an
     * empty cursor.
     */
    public Cursor getReceiptById(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT Receipt.*,CustomerName,CustomerOpeningBalance FROM Receipt "+
                "INNER JOIN Customer "+
                "ON ReceiptFromAccountId = CustomerId "+
                "WHERE ReceiptId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Unsynced finished receipt ids, read one by one with getReceiptById2Sync and then flagged.
     */
    public Cursor getReceipt2Sync(){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT ReceiptId FROM Receipt WHERE ReceiptStatus = 'F' AND ReceiptIsSync = 0";
        Cursor cursor = db.rawQuery(strSQL, null);
        return cursor;
    }

    /**
     * Both the receipt date and the creation time are cut to day-month-year. ReceiptStatus and
     * ReceiptIsSync are not exported.
     */
    public Cursor getReceiptById2Sync(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT ReceiptCompanyId," +
                "ReceiptId," +
                "strftime('%d-%m-%Y', ReceiptDate) ReceiptDate," +
                "ReceiptDescription," +
                "ReceiptFromAccountId," +
                "ReceiptToAccountId," +
                "ReceiptAmount," +
                "ReceiptBranchId," +
                "ReceiptTranId," +
                "ReceiptCreatedUser," +
                "strftime('%d-%m-%Y', ReceiptCreatedTime) ReceiptCreatedTime " +
                "FROM Receipt WHERE ReceiptId = ?";
        Cursor cursor = db.rawQuery(strSQL, new String[] { id });
        return cursor;
    }

    /**
     * Flags the receipt so getReceipt2Sync no longer lists it.
     */
    public boolean updateReceiptSyncStatus(String id){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "UPDATE Receipt SET ReceiptIsSync =  1 WHERE ReceiptId = ?";
        db.execSQL(strSQL, new Object[] { id });
        return true;
    }
}
