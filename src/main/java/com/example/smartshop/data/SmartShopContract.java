/*
 * Names every table and column of the shop's local data: setup, customers, barcodes, receipts, B2B
 * and B2C sale masters and details, sale return masters and details, and two summary tables. Each
 * nested class groups one table's name string with its column name strings, all as compile-time
 * String constants. Query-building and cursor-reading code can then refer to a constant rather
 * than repeating the literal. Every nested class implements BaseColumns, so it also inherits the
 * _ID and _COUNT constants alongside the table's own id column. Several class pairs reuse the very
 * same column strings, so only the table name string tells their rows apart.
 */
package com.example.smartshop.data;

import android.provider.BaseColumns;

/**
 * Holds nothing but static nested classes and no instance state, so it serves only as a namespace;
 * constants are reached as SmartShopContract.SetupEntry.SETUP_TABLE_NAME and so on.
 */
public class SmartShopContract {

    /**
     * Every setup column string starts with S. Because static final Strings set from literals are
     * compile-time constants, callers get the text inlined, so editing a value here reaches
     * another class only once that class is recompiled.
     */
    public static final class SetupEntry implements BaseColumns {
        /**
         * The table name is a different string from the SCompanyId column; code needing the id
         * column must use SETUP_COLUMN_ID, not the inherited BaseColumns._ID, whose value is _id.
         */
        public final static String SETUP_TABLE_NAME = "Setup";

        // SetupEntry Table Columns
        public final static String SETUP_COLUMN_ID = "SCompanyId";
        public final static String SETUP_COLUMN_NAME = "SCompanyName";
        /**
         * Receipt and every master class declare their own company and branch id columns under
         * their own prefixed names, so copying setup values into those tables means mapping each
         * name explicitly.
         */
        public final static String SETUP_COLUMN_BRANCH_ID = "SBranchId";
        public final static String SETUP_COLUMN_TAXNO = "STaxNo";
        public final static String SETUP_COLUMN_CRNO = "SCRNo";
        public final static String SETUP_COLUMN_ARABIC_NAME = "SArabicName";
        public final static String SETUP_COLUMN_ADDRESS1 = "SAddress1";
        public final static String SETUP_COLUMN_ADDRESS2 = "SAddress2";
        public final static String SETUP_COLUMN_MOBILE = "SMobile";
        public final static String SETUP_COLUMN_EMAIL = "SEmail";
        public final static String SETUP_COLUMN_ADMIN_PASSWORD = "SAdminPassword";
        public final static String SETUP_COLUMN_USER_ID = "SUserId";
        public final static String SETUP_COLUMN_WEB_SERVICE_URL = "SWebserviceUrl";
        /**
         * Four start-number columns follow, one named after each of the B2B sale, B2C sale, return
         * and receipt tables that this contract also declares.
         */
        public final static String SETUP_COLUMN_B2B_NO = "SB2BStartNo";
        public final static String SETUP_COLUMN_B2C_NO = "SB2CStartNo";
        public final static String SETUP_COLUMN_RETURN_NO = "SReturnStartNo";
        public final static String SETUP_COLUMN_RECEIPT_NO = "SReceiptStartNo";
        /**
         * The only account-id column in setup; ReceiptEntry instead carries a from-account id and
         * a to-account id as two separate columns.
         */
        public final static String SETUP_COLUMN_CASH_ACCOUNT_ID = "SCashAccountId";

    }

    /**
     * Customer column strings all start with the word Customer. None matches a sale, return or
     * barcode column string; only CustomerTaxNo recurs, as a column of both summary classes.
     */
    public static final class CustomerEntry implements BaseColumns {
        public final static String CUSTOMER_TABLE_NAME = "Customer";
        public final static String CUSTOMER_COLUMN_ID = "CustomerId";
        public final static String CUSTOMER_COLUMN_NAME = "CustomerName";
        /**
         * Same text as B2CM_COLUMN_CUSTOMER_TAX_NO and SRTM_COLUMN_CUSTOMER_TAX_NO in the summary
         * classes, so a result combining a Customer row with a summary row would show this column
         * name twice, and columns must then be told apart by table or position.
         */
        public final static String CUSTOMER_COLUMN_TAXNO = "CustomerTaxNo";
        public final static String CUSTOMER_COLUMN_MOBILE = "CustomerMobile";
        public final static String CUSTOMER_COLUMN_ADDRESS1 = "CustomerAddress1";
        public final static String CUSTOMER_COLUMN_ADDRESS2 = "CustomerAddress2";
        public final static String CUSTOMER_COLUMN_REMARKS = "CustomerRemarks";
        public final static String CUSTOMER_COLUMN_OPEN_BALANCE = "CustomerOpeningBalance";

    }


    /**
     * Prices, tax figures, unit of measure and stock quantity are all columns of the barcode row
     * itself; the item is referenced only through BARCODE_COLUMN_ITEM_ID.
     */
    public static final class BarcodeEntry implements BaseColumns {
        public final static String BARCODE_TABLE_NAME = "Barcode";
        /**
         * BarcodeId is the table's own id column, separate from the _id string inherited through
         * BaseColumns.
         */
        public final static String BARCODE_COLUMN_ID = "BarcodeId";
        public final static String BARCODE_COLUMN_ITEM_ID = "BarcodeItemId";
        public final static String BARCODE_COLUMN_NAME = "BarcodeName";
        /**
         * This column string is the same text as BARCODE_TABLE_NAME; which one a statement means
         * depends only on where the text is placed, so swapping the two constants still compiles
         * and yields identical SQL text.
         */
        public final static String BARCODE_COLUMN_CODE = "Barcode";
        public final static String BARCODE_COLUMN_DESCRIPTION = "BarcodeDescription";
        public final static String BARCODE_COLUMN_UOM_ID = "BarcodeUOMId";
        /**
         * Both the unit id and the unit name are stored on the row, so showing the name needs no
         * lookup by id.
         */
        public final static String BARCODE_COLUMN_UOM_NAME = "BarcodeUOMName";
        public final static String BARCODE_COLUMN_COST_PRICE = "BarcodeCostPrice";
        /**
         * Cost price and retail price each have their own TaxIn companion column, so the two
         * prices are described independently of each other.
         */
        public final static String BARCODE_COLUMN_TAX_IN_COST_PRICE = "BarcodeTaxInCostPrice";
        public final static String BARCODE_COLUMN_MRP = "BarcodeMRP";
        public final static String BARCODE_COLUMN_RETAIL_PRICE = "BarcodeRetailPrice";
        public final static String BARCODE_COLUMN_TAX_IN_RETAIL_PRICE = "BarcodeTaxInRetailPrice";
        public final static String BARCODE_COLUMN_WHOLESALE_PRICE = "BarcodeWholesalePrice";
        public final static String BARCODE_COLUMN_WAREHOUSE_PRICE = "BarcodeWarehousePrice";
        public final static String BARCODE_COLUMN_HSN_CODE = "BarcodeHSNCode";
        /**
         * The barcode row holds VAT, IGST, SGST, CGST, KFC and Cess columns, while the sale and
         * return detail tables below have only VAT, SGST and CGST, each stored as a percent column
         * plus an amount column.
         */
        public final static String BARCODE_COLUMN_VAT = "BarcodeVAT";
        public final static String BARCODE_COLUMN_IGST = "BarcodeIGST";
        public final static String BARCODE_COLUMN_SGST = "BarcodeSGST";
        public final static String BARCODE_COLUMN_CGST = "BarcodeCGST";
        public final static String BARCODE_COLUMN_KFC = "BarcodeKFC";
        public final static String BARCODE_COLUMN_CESS = "BarcodeCess";
        public final static String BARCODE_COLUMN_IS_PRIMARY = "BarcodeIsPrimary";
        public final static String BARCODE_COLUMN_MULTIPLE = "BarcodeMultiple";
        public final static String BARCODE_COLUMN_STOCK_QTY = "BarcodeStockQty";

    }

    /**
     * Receipt columns pair a from-account id with a to-account id and an amount, and carry their
     * own company, branch, status, created-time, created-user and sync columns under the Receipt
     * prefix.
     */
    public static final class ReceiptEntry implements BaseColumns {
        public final static String RECEIPT_TABLE_NAME = "Receipt";
        public final static String RECEIPT_COLUMN_ID = "ReceiptId";
        public final static String RECEIPT_COLUMN_BRANCH_ID = "ReceiptBranchId";
        public final static String RECEIPT_COLUMN_COMPANY_ID = "ReceiptCompanyId";
        public final static String RECEIPT_COLUMN_TRAN_ID = "ReceiptTranId";
        public final static String RECEIPT_COLUMN_FROM_ACCOUNT_ID = "ReceiptFromAccountId";
        public final static String RECEIPT_COLUMN_TO_ACCOUNT_ID = "ReceiptToAccountId";
        public final static String RECEIPT_COLUMN_DATE = "ReceiptDate";
        public final static String RECEIPT_COLUMN_AMOUNT = "ReceiptAmount";
        public final static String RECEIPT_COLUMN_DESCRIPTION = "ReceiptDescription";
        public final static String RECEIPT_COLUMN_STATUS = "ReceiptStatus";
        public final static String RECEIPT_COLUMN_CREATED_TIME = "ReceiptCreatedTime";
        public final static String RECEIPT_COLUMN_CREATED_USER = "ReceiptCreatedUser";
        /**
         * Receipt, both sale masters and the sale return master each declare an IsSync column;
         * neither summary class declares one.
         */
        public final static String RECEIPT_COLUMN_IS_SYNC = "ReceiptIsSync";

    }

    // sale B2B Master and Details
    public static final class B2BSaleMasterEntry implements BaseColumns {
        /**
         * The B2B and B2C master classes share every common column string (SIMId, SIMTranId and so
         * on), so only the table name separates them; changing a string in one class without the
         * other breaks that match.
         */
        public final static String B2BM_TABLE_NAME = "B2BSaleMaster";
        /**
         * SIMId is the table's own id column, not the _id string inherited through BaseColumns;
         * Android cursor adapters look for a column named _id, so a query feeding one would need
         * an alias.
         */
        public final static String B2BM_COLUMN_ID = "SIMId";
        public final static String B2BM_COLUMN_TRAN_ID = "SIMTranId";
        public final static String B2BM_COLUMN_COMPANY_ID = "SIMCompanyId";
        public final static String B2BM_COLUMN_BRANCH_ID = "SIMBranchId";
        public final static String B2BM_COLUMN_CUSTOMER_ID = "SIMCustomerId";
        public final static String B2BM_COLUMN_CUSTOMER_NAME = "SIMCustomerName";
        public final static String B2BM_COLUMN_DATE = "SIMDate";
        public final static String B2BM_COLUMN_PAY_MODE = "SIMPayMode";
        public final static String B2BM_COLUMN_NET_AMT = "SIMNetAmount";
        public final static String B2BM_COLUMN_STATUS = "SIMStatus";
        public final static String B2BM_COLUMN_IS_SYNC = "SIMIsSync";
        public final static String B2BM_COLUMN_CREATED_TIME = "SIMCreatedTime";
        public final static String B2BM_COLUMN_CREATED_USER = "SIMCreatedUser";
        public final static String B2BM_COLUMN_ITEM_GROSS_AMT = "SIMItemGrossAmount";
        public final static String B2BM_COLUMN_ITEM_QTY = "SIMItemQuantity";
        public final static String B2BM_COLUMN_NON_TAXABLE_AMT = "SIMNonTaxableAmount";
        public final static String B2BM_COLUMN_TAXABLE_AMT = "SIMTaxableAmount";
        public final static String B2BM_COLUMN_TOTAL_TAX = "SIMTotalTax";
        public final static String B2BM_COLUMN_ITEM_DISCOUNT = "SIMItemDiscount";
        public final static String B2BM_COLUMN_ITEM_NET_AMT = "SIMItemNetAmount";
        /**
         * SIMTaxMode and SIMTotalCostPrice also appear in the B2C master, and SRMTaxMode and
         * SRMTotalCostPrice in the return master, but not in either summary class.
         */
        public final static String B2BM_COLUMN_TAX_MODE = "SIMTaxMode";
        public final static String B2BM_COLUMN_TOTAL_COST = "SIMTotalCostPrice";

    }

    /**
     * One row per line, with its own SIDId plus a SIDSIMId column whose name embeds the master's
     * SIMId; the B2B and B2C detail tables use identical strings, as their masters do.
     */
    public static final class B2BSaleDetailEntry implements BaseColumns {
        public final static String B2BD_TABLE_NAME = "B2BSaleDetail";
        public final static String B2BD_COLUMN_ID = "SIDId";
        public final static String B2BD_COLUMN_SIM_ID = "SIDSIMId";
        public final static String B2BD_COLUMN_BARCODE_ID = "SIDBarCodeId";
        public final static String B2BD_COLUMN_MRP = "SIDMRP";
        public final static String B2BD_COLUMN_UNIT_PRICE = "SIDUnitPrice";
        public final static String B2BD_COLUMN_ACTUAL_UNIT_PRICE = "SIDActualUnitPrice";
        public final static String B2BD_COLUMN_COST_PRICE = "SIDCostPrice";
        public final static String B2BD_COLUMN_UNIT_ID = "SIDUOMId";
        public final static String B2BD_COLUMN_QUANTITY = "SIDQuantity";
        public final static String B2BD_COLUMN_TAXABLE_AMT = "SIDTaxableAmount";
        public final static String B2BD_COLUMN_GROSS_AMT = "SIDGrossAmount";
        public final static String B2BD_COLUMN_DISCOUNT = "SIDDiscount";
        /**
         * Discount is stored twice, as an amount column and a percent column, and tax likewise;
         * nothing in this class derives one from the other, so a caller writing one of a pair must
         * write its partner too.
         */
        public final static String B2BD_COLUMN_DISCOUNT_RATE = "SIDDiscountPercent";
        public final static String B2BD_COLUMN_NET_AMT = "SIDNetAmount";
        public final static String B2BD_COLUMN_TAX_IN_PRICE = "SIDTaxInUnitPrice";
        public final static String B2BD_COLUMN_TAX_RATE = "SIDTaxPercent";
        public final static String B2BD_COLUMN_TAX = "SIDTax";
        /**
         * VAT, SGST and CGST each follow the same pattern: a Percent column immediately before the
         * matching amount column.
         */
        public final static String B2BD_COLUMN_VAT_RATE = "SIDVATPercent";
        public final static String B2BD_COLUMN_VAT = "SIDVAT";
        public final static String B2BD_COLUMN_SGST_RATE = "SIDSGSTPercent";
        public final static String B2BD_COLUMN_SGST = "SIDSGST";
        public final static String B2BD_COLUMN_CGST_RATE = "SIDCGSTPercent";
        public final static String B2BD_COLUMN_CGST = "SIDCGST";
    }

    // sale B2C Master and Details
    public static final class B2CSaleMasterEntry implements BaseColumns {
        /**
         * Repeats every B2B master column string and adds SIMCashDiscount, SIMReturnId and
         * SIMReturnAmount, which the B2B master lacks.
         */
        public final static String B2CM_TABLE_NAME = "B2CSaleMaster";
        public final static String B2CM_COLUMN_ID = "SIMId";
        public final static String B2CM_COLUMN_TRAN_ID = "SIMTranId";
        public final static String B2CM_COLUMN_COMPANY_ID = "SIMCompanyId";
        public final static String B2CM_COLUMN_BRANCH_ID = "SIMBranchId";
        public final static String B2CM_COLUMN_CUSTOMER_ID = "SIMCustomerId";
        public final static String B2CM_COLUMN_CUSTOMER_NAME = "SIMCustomerName";
        public final static String B2CM_COLUMN_DATE = "SIMDate";
        public final static String B2CM_COLUMN_PAY_MODE = "SIMPayMode";
        public final static String B2CM_COLUMN_NET_AMT = "SIMNetAmount";
        public final static String B2CM_COLUMN_STATUS = "SIMStatus";
        public final static String B2CM_COLUMN_IS_SYNC = "SIMIsSync";
        public final static String B2CM_COLUMN_CREATED_TIME = "SIMCreatedTime";
        public final static String B2CM_COLUMN_CREATED_USER = "SIMCreatedUser";
        public final static String B2CM_COLUMN_ITEM_GROSS_AMT = "SIMItemGrossAmount";
        public final static String B2CM_COLUMN_ITEM_QTY = "SIMItemQuantity";
        public final static String B2CM_COLUMN_NON_TAXABLE_AMT = "SIMNonTaxableAmount";
        public final static String B2CM_COLUMN_TAXABLE_AMT = "SIMTaxableAmount";
        public final static String B2CM_COLUMN_TOTAL_TAX = "SIMTotalTax";
        public final static String B2CM_COLUMN_ITEM_DISCOUNT = "SIMItemDiscount";
        public final static String B2CM_COLUMN_ITEM_NET_AMT = "SIMItemNetAmount";
        public final static String B2CM_COLUMN_CASH_DISCOUNT = "SIMCashDiscount";
        /**
         * SIMReturnId and SIMReturnAmount are the only sale master columns whose names refer to
         * returns; from the other side, SaleReturnMasterEntry has SRMIsCreatedFromSale.
         */
        public final static String B2CM_COLUMN_RETURN_ID = "SIMReturnId";
        public final static String B2CM_COLUMN_RETURN_AMT = "SIMReturnAmount";
        public final static String B2CM_COLUMN_TAX_MODE = "SIMTaxMode";
        public final static String B2CM_COLUMN_TOTAL_COST = "SIMTotalCostPrice";

    }

    /**
     * Every string matches B2BSaleDetailEntry one for one; only B2CD_TABLE_NAME differs.
     */
    public static final class B2CSaleDetailEntry implements BaseColumns {
        public final static String B2CD_TABLE_NAME = "B2CSaleDetail";
        public final static String B2CD_COLUMN_ID = "SIDId";
        public final static String B2CD_COLUMN_SIM_ID = "SIDSIMId";
        public final static String B2CD_COLUMN_BARCODE_ID = "SIDBarCodeId";
        public final static String B2CD_COLUMN_MRP = "SIDMRP";
        public final static String B2CD_COLUMN_UNIT_PRICE = "SIDUnitPrice";
        public final static String B2CD_COLUMN_ACTUAL_UNIT_PRICE = "SIDActualUnitPrice";
        public final static String B2CD_COLUMN_COST_PRICE = "SIDCostPrice";
        public final static String B2CD_COLUMN_UNIT_ID = "SIDUOMId";
        public final static String B2CD_COLUMN_QUANTITY = "SIDQuantity";
        public final static String B2CD_COLUMN_TAXABLE_AMT = "SIDTaxableAmount";
        public final static String B2CD_COLUMN_GROSS_AMT = "SIDGrossAmount";
        public final static String B2CD_COLUMN_DISCOUNT = "SIDDiscount";
        public final static String B2CD_COLUMN_DISCOUNT_RATE = "SIDDiscountPercent";
        public final static String B2CD_COLUMN_NET_AMT = "SIDNetAmount";
        public final static String B2CD_COLUMN_TAX_IN_PRICE = "SIDTaxInUnitPrice";
        public final static String B2CD_COLUMN_TAX_RATE = "SIDTaxPercent";
        public final static String B2CD_COLUMN_TAX = "SIDTax";
        public final static String B2CD_COLUMN_VAT_RATE = "SIDVATPercent";
        public final static String B2CD_COLUMN_VAT = "SIDVAT";
        public final static String B2CD_COLUMN_SGST_RATE = "SIDSGSTPercent";
        public final static String B2CD_COLUMN_SGST = "SIDSGST";
        public final static String B2CD_COLUMN_CGST_RATE = "SIDCGSTPercent";
        public final static String B2CD_COLUMN_CGST = "SIDCGST";
    }


    // sales Return Master and Details
    public static final class SaleReturnMasterEntry implements BaseColumns {
        /**
         * Return master columns use the SRM prefix where sales use SIM and otherwise mirror the
         * B2B master list, plus SRMIsCreatedFromSale.
         */
        public final static String SRTM_TABLE_NAME = "SaleReturnMaster";
        public final static String SRTM_COLUMN_ID = "SRMId";
        public final static String SRTM_COLUMN_TRAN_ID = "SRMTranId";
        public final static String SRTM_COLUMN_COMPANY_ID = "SRMCompanyId";
        public final static String SRTM_COLUMN_BRANCH_ID = "SRMBranchId";
        public final static String SRTM_COLUMN_CUSTOMER_ID = "SRMCustomerId";
        public final static String SRTM_COLUMN_CUSTOMER_NAME = "SRMCustomerName";
        public final static String SRTM_COLUMN_DATE = "SRMDate";
        public final static String SRTM_COLUMN_PAY_MODE = "SRMPayMode";
        public final static String SRTM_COLUMN_NET_AMT = "SRMNetAmount";
        public final static String SRTM_COLUMN_STATUS = "SRMStatus";
        public final static String SRTM_COLUMN_IS_SYNC = "SRMIsSync";
        public final static String SRTM_COLUMN_CREATED_TIME = "SRMCreatedTime";
        public final static String SRTM_COLUMN_CREATED_USER = "SRMCreatedUser";
        public final static String SRTM_COLUMN_ITEM_GROSS_AMT = "SRMItemGrossAmount";
        public final static String SRTM_COLUMN_ITEM_QTY = "SRMItemQuantity";
        public final static String SRTM_COLUMN_NON_TAXABLE_AMT = "SRMNonTaxableAmount";
        public final static String SRTM_COLUMN_TAXABLE_AMT = "SRMTaxableAmount";
        public final static String SRTM_COLUMN_TOTAL_TAX = "SRMTotalTax";
        public final static String SRTM_COLUMN_ITEM_DISCOUNT = "SRMItemDiscount";
        public final static String SRTM_COLUMN_ITEM_NET_AMT = "SRMItemNetAmount";
        public final static String SRTM_COLUMN_TAX_MODE = "SRMTaxMode";
        public final static String SRTM_COLUMN_TOTAL_COST = "SRMTotalCostPrice";
        public final static String SRTM_COLUMN_FROM_SALE = "SRMIsCreatedFromSale";

    }

    /**
     * Mirrors the sale detail classes column for column with SRD in place of SID; SRDSRMId
     * corresponds to SIDSIMId.
     */
    public static final class SaleReturnDetailEntry implements BaseColumns {
        public final static String SRTD_TABLE_NAME = "SaleReturnDetail";
        public final static String SRTD_COLUMN_ID = "SRDId";
        public final static String SRTD_COLUMN_SRM_ID = "SRDSRMId";
        public final static String SRTD_COLUMN_BARCODE_ID = "SRDBarCodeId";
        public final static String SRTD_COLUMN_MRP = "SRDMRP";
        public final static String SRTD_COLUMN_UNIT_PRICE = "SRDUnitPrice";
        public final static String SRTD_COLUMN_ACTUAL_UNIT_PRICE = "SRDActualUnitPrice";
        public final static String SRTD_COLUMN_COST_PRICE = "SRDCostPrice";
        public final static String SRTD_COLUMN_UNIT_ID = "SRDUOMId";
        public final static String SRTD_COLUMN_QUANTITY = "SRDQuantity";
        public final static String SRTD_COLUMN_TAXABLE_AMT = "SRDTaxableAmount";
        public final static String SRTD_COLUMN_GROSS_AMT = "SRDGrossAmount";
        public final static String SRTD_COLUMN_DISCOUNT = "SRDDiscount";
        public final static String SRTD_COLUMN_DISCOUNT_RATE = "SRDDiscountPercent";
        public final static String SRTD_COLUMN_NET_AMT = "SRDNetAmount";
        public final static String SRTD_COLUMN_TAX_IN_PRICE = "SRDTaxInUnitPrice";
        public final static String SRTD_COLUMN_TAX_RATE = "SRDTaxPercent";
        public final static String SRTD_COLUMN_TAX = "SRDTax";
        public final static String SRTD_COLUMN_VAT_RATE = "SRDVATPercent";
        public final static String SRTD_COLUMN_VAT = "SRDVAT";
        public final static String SRTD_COLUMN_SGST_RATE = "SRDSGSTPercent";
        public final static String SRTD_COLUMN_SGST = "SRDSGST";
        public final static String SRTD_COLUMN_CGST_RATE = "SRDCGSTPercent";
        public final static String SRTD_COLUMN_CGST = "SRDCGST";
    }

    //B2CSaleSummary
    public static final class B2CSaleSummary implements BaseColumns {
        /**
         * Reuses the constant names of B2CSaleMasterEntry, including B2CM_TABLE_NAME, so
         * statically importing both classes' members makes those names ambiguous; refer to them
         * through the class name. Its table string is B2CSaleSummary, not B2CSaleMaster.
         */
        public final static String B2CM_TABLE_NAME = "B2CSaleSummary";
        public final static String B2CM_COLUMN_ID = "SIMId";
        public final static String B2CM_COLUMN_TRAN_ID = "SIMTranId";
        public final static String B2CM_COLUMN_COMPANY_ID = "SIMCompanyId";
        public final static String B2CM_COLUMN_BRANCH_ID = "SIMBranchId";
        /**
         * BranchName, CustomerTaxNo and PayMode carry no SIM prefix and appear in no master class;
         * they are the summary's extra columns, sitting beside the SIM-prefixed ones copied from
         * the master.
         */
        public final static String B2CM_COLUMN_BRANCH_NAME = "BranchName";
        public final static String B2CM_COLUMN_CUSTOMER_ID = "SIMCustomerId";
        public final static String B2CM_COLUMN_CUSTOMER_NAME = "SIMCustomerName";
        public final static String B2CM_COLUMN_CUSTOMER_TAX_NO = "CustomerTaxNo";
        public final static String B2CM_COLUMN_DATE = "SIMDate";
        public final static String B2CM_COLUMN_PAY_MODE = "SIMPayMode";
        /**
         * PayMode sits next to SIMPayMode: one string keeps the master's prefixed name, the other
         * is the bare word, so cursor reads must pick the intended constant.
         */
        public final static String B2CM_COLUMN_PAY_MODE_DESC = "PayMode";
        public final static String B2CM_COLUMN_NET_AMT = "SIMNetAmount";
        public final static String B2CM_COLUMN_STATUS = "SIMStatus";
        public final static String B2CM_COLUMN_CREATED_TIME = "SIMCreatedTime";
        public final static String B2CM_COLUMN_CREATED_USER = "SIMCreatedUser";
        public final static String B2CM_COLUMN_ITEM_GROSS_AMT = "SIMItemGrossAmount";
        public final static String B2CM_COLUMN_ITEM_QTY = "SIMItemQuantity";
        public final static String B2CM_COLUMN_TAXABLE_AMT = "SIMTaxableAmount";
        public final static String B2CM_COLUMN_TOTAL_TAX = "SIMTotalTax";
        public final static String B2CM_COLUMN_ITEM_DISCOUNT = "SIMItemDiscount";
        /**
         * Compared with the B2C master, this summary has no SIMIsSync, SIMNonTaxableAmount,
         * SIMItemNetAmount, SIMReturnId, SIMReturnAmount, SIMTaxMode or SIMTotalCostPrice column.
         */
        public final static String B2CM_COLUMN_CASH_DISCOUNT = "SIMCashDiscount";

    }


    //SaleReturnSummary
    public static final class SaleReturnSummary implements BaseColumns {
         /**
          * Same naming overlap as B2CSaleSummary: constant names copy the SRTM_ names of
          * SaleReturnMasterEntry, so qualify them by class.
          */
         public final static String SRTM_TABLE_NAME = "SaleReturnSummary";
         public final static String SRTM_COLUMN_ID = "SRMId";
         public final static String SRTM_COLUMN_TRAN_ID = "SRMTranId";
         public final static String SRTM_COLUMN_COMPANY_ID = "SRMCompanyId";
         public final static String SRTM_COLUMN_BRANCH_ID = "SRMBranchId";
         /**
          * BranchName, CustomerTaxNo and PayMode are the same strings as in B2CSaleSummary, so
          * both summaries expose identically named extra columns.
          */
         public final static String SRTM_COLUMN_BRANCH_NAME = "BranchName";
         public final static String SRTM_COLUMN_CUSTOMER_ID = "SRMCustomerId";
         public final static String SRTM_COLUMN_CUSTOMER_NAME = "SRMCustomerName";
         public final static String SRTM_COLUMN_CUSTOMER_TAX_NO = "CustomerTaxNo";
         public final static String SRTM_COLUMN_DATE = "SRMDate";
         public final static String SRTM_COLUMN_PAY_MODE = "SRMPayMode";
         public final static String SRTM_COLUMN_PAY_MODE_DESC = "PayMode";
         public final static String SRTM_COLUMN_NET_AMT = "SRMNetAmount";
         public final static String SRTM_COLUMN_STATUS = "SRMStatus";
         public final static String SRTM_COLUMN_CREATED_TIME = "SRMCreatedTime";
         public final static String SRTM_COLUMN_CREATED_USER = "SRMCreatedUser";
         public final static String SRTM_COLUMN_ITEM_GROSS_AMT = "SRMItemGrossAmount";
         public final static String SRTM_COLUMN_ITEM_QTY = "SRMItemQuantity";
         public final static String SRTM_COLUMN_TAXABLE_AMT = "SRMTaxableAmount";
         public final static String SRTM_COLUMN_TOTAL_TAX = "SRMTotalTax";
         public final static String SRTM_COLUMN_ITEM_DISCOUNT = "SRMItemDiscount";
         /**
          * SRMCashDiscount is named only here; SaleReturnMasterEntry has no cash-discount
          * constant. This summary also has none of the master's IsSync, NonTaxableAmount,
          * ItemNetAmount, TaxMode, TotalCostPrice or IsCreatedFromSale columns.
          */
         public final static String SRTM_COLUMN_CASH_DISCOUNT = "SRMCashDiscount";

     }



}
