/*
 * Holds return summaries in the ReturnSummary list, one public-field record per return, with no
 * behaviour. The record mirrors B2CSaleInvoice.SaleSummary field for field, using the SRM prefix
 * where that class uses SIM.
 */
package com.example.smartshop.utils;

import java.util.List;

public class SaleReturn {
    public List<ReturnSummary> ReturnSummary;

    public static class ReturnSummary{
        public int SRMId;
        public String SRMCompanyId;
        /**
         * SRMCreatedUser and SRMCustomerId are boxed, so they can be null, while SRMId and
         * SRMBranchId default to 0.
         */
        public Integer SRMCreatedUser;
        public String SRMCreatedTime;
        public String SRMPayMode;
        public Integer SRMCustomerId;
        public String SRMCustomerName;
        public String CustomerTaxNo;
        public String SRMDate;
        public double SRMItemGrossAmount;
        public double SRMItemDiscount;
        public double SRMCashDiscount;
        public double SRMItemQuantity;
        public double SRMTaxableAmount;
        public double SRMTotalTax;
        public double SRMNetAmount;
        public String SRMStatus;
        public String SRMTranId;
        public String PayMode;
        public String BranchName;
        public int SRMBranchId;
    }
}
