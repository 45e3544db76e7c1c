/*
 * Describes barcode catalogue entries gathered in the Barcode list, each holding prices, stock,
 * tax rates and tax-inclusion flags in public fields. The nested class pairs those fields with
 * getters and setters under different names: getBarcodeName reads BarcodeDescription,
 * getBarcodeStock reads BIStockQty and getBarcodeCgst reads ItemCGST. The adapters go through
 * these accessors. The constructor fills only some of the fields, and the rest keep Java defaults.
 */
package com.example.smartshop.utils;

import java.util.List;

public class Barcodes {
    /**
     * The field name matches the nested type name; Java tells them apart by position, so
     * List<Barcode> still refers to the class.
     */
    public List<Barcode> Barcode;

    /**
     * Only the thirteen-argument constructor is declared, so new Barcode() with no arguments does
     * not compile.
     */
    public static class Barcode {
        public int BarcodeItemId;
        public int BarcodeId;
        public int BarcodeUOMId;
        public String Barcode;
        public String UOMName;
        public String BarcodeDescription;
        public String BarcodeShortDescription;
        public String ItemHSNCode;
        public double BarcodeQuantity;
        public double BarcodeCostPrice;
        public double BarcodeRetailPrice;
        public double BarcodeWarehousePrice;
        public double BarcodeWholesalePrice;
        public double BIStockQty;
        public double BarcodeMRP;
        public double ItemIGST;
        public double ItemCGST;
        public double ItemSGST;
        public double ItemVAT;
        public double ItemCess;
        public double ItemKFC;
        public boolean ItemTaxIncludedInCostPrice;
        public boolean ItemTaxIncludedInRetailPrice;
        public boolean BarcodeIsPrimary;

        /**
         * Sets thirteen fields from the arguments. UOMName, BarcodeShortDescription, ItemHSNCode,
         * BarcodeQuantity, the MRP, warehouse and wholesale prices, IGST, cess, KFC and
         * BarcodeIsPrimary stay at 0, null or false. Retail price comes before cost price in the
         * argument order, and the name argument lands in BarcodeDescription.
         */
        public Barcode(int itemId, int barcodeId, String barcodeCode, String barcodeName, double barcodeStock, double barcodeRetailPrice, double barcodeCostPrice, boolean barcodeTaxInCostPrice, boolean barcodeTaxInRetailPrice, double barcodeCgst, double barcodeSgst, double barcodeVat, int barcodeUomId) {
            this.BarcodeItemId = itemId;
            this.BarcodeId = barcodeId;
            this.Barcode = barcodeCode;
            this.BarcodeDescription = barcodeName;
            this.BIStockQty = barcodeStock;
            this.BarcodeRetailPrice = barcodeRetailPrice;
            this.BarcodeCostPrice = barcodeCostPrice;
            this.ItemTaxIncludedInCostPrice = barcodeTaxInCostPrice;
            this.ItemTaxIncludedInRetailPrice = barcodeTaxInRetailPrice;
            this.ItemCGST = barcodeCgst;
            this.ItemSGST = barcodeSgst;
            this.ItemVAT = barcodeVat;
            this.BarcodeUOMId = barcodeUomId;
        }

        /**
         * getItemId and setItemId read and write BarcodeItemId; there is no field called ItemId.
         */
        public int getItemId() {
            return this.BarcodeItemId;
        }

        public void setItemId(int itemId) {
            this.BarcodeItemId = itemId;
        }

        public int getBarcodeId() {
            return this.BarcodeId;
        }

        public void setBarcodeId(int barcodeId) {
            this.BarcodeId = barcodeId;
        }

        /**
         * The code itself lives in the String field Barcode, which these two accessors read and
         * write.
         */
        public String getBarcodeCode() {
            return this.Barcode;
        }

        public void setBarcodeCode(String barcodeCode) {
            this.Barcode = barcodeCode;
        }

        /**
         * Name and description are one value: setting the name overwrites BarcodeDescription, and
         * this is the text the adapter matches and displays.
         */
        public String getBarcodeName() {
            return this.BarcodeDescription;
        }

        public void setBarcodeName(String barcodeName) {
            this.BarcodeDescription = barcodeName;
        }

        /**
         * Stock quantity is stored in BIStockQty.
         */
        public double getBarcodeStock() {
            return this.BIStockQty;
        }

        public void setBarcodeStock(double barcodeStock) {
            this.BIStockQty = barcodeStock;
        }

        public double getBarcodeRetailPrice() {
            return this.BarcodeRetailPrice;
        }

        public void setBarcodeRetailPrice(double barcodeRetailPrice) {
            this.BarcodeRetailPrice = barcodeRetailPrice;
        }

        public double getBarcodeCostPrice() {
            return this.BarcodeCostPrice;
        }

        public void setBarcodeCostPrice(double barcodeCostPrice) {
            this.BarcodeCostPrice = barcodeCostPrice;
        }

        /**
         * Both tax-inclusion accessors map onto the Item-prefixed boolean fields, which are false
         * unless set.
         */
        public boolean getBarcodeTaxInCostPrice() {
            return this.ItemTaxIncludedInCostPrice;
        }

        public void setBarcodeTaxInCostPrice(boolean barcodeTaxInCostPrice) {
            this.ItemTaxIncludedInCostPrice = barcodeTaxInCostPrice;
        }

        public boolean getBarcodeTaxInRetailPrice() {
            return this.ItemTaxIncludedInRetailPrice;
        }

        public void setBarcodeTaxInRetailPrice(boolean barcodeTaxInRetailPrice) {
            this.ItemTaxIncludedInRetailPrice = barcodeTaxInRetailPrice;
        }

        /**
         * The CGST, SGST and VAT accessors use ItemCGST, ItemSGST and ItemVAT; IGST, cess and KFC
         * have no accessors and are reachable only through their public fields.
         */
        public double getBarcodeCgst() {
            return this.ItemCGST;
        }

        public void setBarcodeCgst(double barcodeCgst) {
            this.ItemCGST = barcodeCgst;
        }

        public double getBarcodeSgst() {
            return this.ItemSGST;
        }

        public void setBarcodeSgst(double barcodeSgst) {
            this.ItemSGST = barcodeSgst;
        }

        public double getBarcodeVat() {
            return this.ItemVAT;
        }

        public void setBarcodeVat(double barcodeVat) {
            this.ItemVAT = barcodeVat;
        }

        /**
         * The unit id is stored in BarcodeUOMId; the matching UOMName is not set by the
         * constructor.
         */
        public int getBarcodeUomId() {
            return this.BarcodeUOMId;
        }

        public void setBarcodeUomId(int barcodeUomId) {
            this.BarcodeUOMId = barcodeUomId;
        }
    }
}
