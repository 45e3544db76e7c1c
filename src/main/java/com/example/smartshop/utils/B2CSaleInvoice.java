/*
 * Holds one sales payload as four lists of plain public-field records: full master rows, summary
 * rows, per-item detail lines and short invoice rows. The class has no methods or logic. Each list
 * field shares its name with its record type, so callers read them as, for example,
 * invoice.SaleMaster.get(0). No list is initialized here, so each stays null until assigned, and
 * every amount is exactly what the producer of the data put in.
 */
package com.example.smartshop.utils;

import java.util.List;

public class B2CSaleInvoice {
    public List<SaleMaster> SaleMaster;
    public List<SaleSummary> SaleSummary;
    public List<SaleDetail> SaleDetail;
    public List<SaleInvoice> SaleInvoice;

    /**
     * Widest of the four records: besides the SIM-prefixed totals it carries the customer's
     * addresses, mobile, remarks, tax number and opening balance, plus return and sync fields.
     */
    public static class SaleMaster{
        public int SIMId;
        public String SIMCompanyId;
        public int SIMCreatedUser;
        public String SIMCreatedTime;
        public String SIMPayMode;
        /**
         * Boxed Integer fields such as this one can hold null, unlike the int fields beside them,
         * which default to 0 when never set.
         */
        public Integer SIMCustomerId;
        public String SIMCustomerName;
        public String CustomerName;
        public String CustomerAddress1;
        public String CustomerAddress2;
        public String CustomerRemarks;
        public String CustomerMobile;
        public String CustomerTaxNo;
        public double CustomerOpeningBalance;
        public String SIMDate;
        public int SIMBranchId;
        public Integer CustomerId;
        public double SIMCashDiscount;
        public double SIMItemDiscount;
        public double SIMItemGrossAmount;
        public double SIMItemQuantity;
        public double SIMItemNetAmount;
        public double SIMTaxableAmount;
        public double SIMNonTaxableAmount;
        public double SIMNetAmount;
        public String SIMStatus;
        public String SIMTranId;
        public String SIMTaxMode;
        public double SIMTotalTax;
        public Integer SIMReturnId;
        public double SIMReturnAmount;
        public double SIMTotalCostPrice;
        public int SIMIsSync;
    }

    /**
     * Narrower view of the same SIM columns that adds PayMode and BranchName as text beside the
     * numeric SIMBranchId.
     */
    public static class SaleSummary{
        public int SIMId;
        public String SIMCompanyId;
        public Integer SIMCreatedUser;
        public String SIMCreatedTime;
        public String SIMPayMode;
        public Integer SIMCustomerId;
        public String SIMCustomerName;
        public String CustomerTaxNo;
        public String SIMDate;
        public double SIMItemGrossAmount;
        public double SIMItemDiscount;
        public double SIMCashDiscount;
        public double SIMItemQuantity;
        public double SIMTaxableAmount;
        public double SIMTotalTax;
        public double SIMNetAmount;
        public String SIMStatus;
        public String SIMTranId;
        public String PayMode;
        public String BranchName;
        public int SIMBranchId;

    }

    /**
     * One line item: the SID-prefixed amounts and the CGST, SGST and VAT values with their
     * percents sit side by side, and the Barcode-prefixed strings hold display text for the line.
     */
    public static class SaleDetail{
        public Integer SIDId;
        public Integer SIDSIMId;
        public Integer SIDBarCodeId;
        public double SIDMRP;
        public Integer SIDUOMId;
        public double SIDQuantity;
        public double SIDCostPrice;
        public double SIDUnitPrice;
        public double SIDActualUnitPrice;
        public double SIDDiscountPercent;
        public double SIDDiscount;
        public double SIDGrossAmount;
        public double SIDTaxableAmount;
        public double SIDTaxPercent;
        public double SIDTax;
        public double SIDNetAmount;
        public boolean SIDTaxInUnitPrice;

        public double SIDCGST;
        public double SIDSGST;
        public double SIDVAT;
        public double SIDCGSTPercent;
        public double SIDSGSTPercent;
        public double SIDVATPercent;


        public String BarcodeDescription;
        public String BarcodeName;
        public String BarcodeUOMName;


    }

    /**
     * Smallest record, with only the id, transaction id, date, pay mode, customer name and net
     * amount.
     */
    public static class SaleInvoice{
        public int SIMId;
        public String SIMTranId;
        public String SIMDate;
        public String SIMPayMode;
        public String SIMCustomerName;
        public double SIMNetAmount;

    }
}
