/*
 * Records a customer sale return. Items are picked from a barcode list loaded once from the
 * database. addToBill prices and taxes each added line and queues it in cvList as a ContentValues
 * row. finishAddingItems totals those rows into a master record and writes master and details
 * through the database helper. Intent extras supply the linked invoice id, the customer, the pay
 * mode and the tax mode. The "editing-return-items" flag switches between creating a new return
 * and rewriting an existing one, whose detail rows onCreate preloads.
 */
package com.example.smartshop;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.BarcodeAdapter;
import com.example.smartshop.utils.Barcodes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class B2CSaleReturn extends AppCompatActivity {

    SmartShopDBHelper dbHelper;
    List<Barcodes.Barcode> mArrayList;
    BarcodeAdapter adapter;
    private AutoCompleteTextView actBarcode;
    private EditText txtStockQty, txtUnitPrice, txtQuantity,txtDiscount;
    /**
     * Holds -1 while no dropdown item is chosen; addToBill refuses to add a line in that state.
     */
    private int barcodeId;
    /**
     * Snapshot of the chosen item, copied out on dropdown click and zeroed by the text watcher;
     * addToBill reads these fields, not the views.
     */
    private Barcodes.Barcode selectedBarcode;
    private String barcode, barcodeName;
    private double stockQty,unitPrice,costPrice,taxRate,cgstRate,sgstRate,vatRate,uomId;
    /**
     * Pending detail rows: one per added item, plus the preloaded rows when editing.
     * finishAddingItems stamps each row with the return id and passes the whole list to the
     * helper.
     */
    List<ContentValues> cvList;
    private boolean taxInCostPrice,taxInRetailPrice;
    private int invoiceId;
    /**
     * Set only in editing mode, from the "return-invoice-id" extra; finishAddingItems reuses it as
     * the master id.
     */
    private int returnId;
    private String returnTranNo;
    public static final String VIEW_INVOICE_ID = "invoiceId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_return);

        dbHelper = new SmartShopDBHelper(this);
        cvList = new ArrayList<>();

        actBarcode = findViewById(R.id.ret_autoComplete_Barcode);
        txtStockQty = findViewById(R.id.ret_stock_qty_value);
        txtUnitPrice = findViewById(R.id.ret_unit_price_value);
        txtQuantity = findViewById(R.id.ret_quantity_value);
        txtDiscount = findViewById(R.id.ret_discount_value);

        // Stock is shown for reference only, so the field is not editable.
        txtStockQty.setEnabled(false);

        barcodeId = -1;

        // Copies every barcode row into memory for the dropdown; the tax-inclusion flags are
        // stored as integers and any value above zero becomes true.
        Cursor cursor1 = dbHelper.getAllBarcode();
        List<Barcodes.Barcode> barcodes = new ArrayList<>();
        // On an empty cursor isAfterLast is already true, so the loop adds nothing and the
        // dropdown starts empty.
        cursor1.moveToFirst();
        while (!cursor1.isAfterLast()) {
            Barcodes.Barcode barcode1 = new Barcodes.Barcode(
                    cursor1.getInt(cursor1.getColumnIndex("BarcodeItemId")),
                    cursor1.getInt(cursor1.getColumnIndex("BarcodeId")),
                    cursor1.getString(cursor1.getColumnIndex("Barcode")),
                    cursor1.getString(cursor1.getColumnIndex("BarcodeName")),
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeStockQty")),
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeRetailPrice")),
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeCostPrice")),
                    cursor1.getInt(cursor1.getColumnIndex("BarcodeTaxInCostPrice"))>0,
                    cursor1.getInt(cursor1.getColumnIndex("BarcodeTaxInRetailPrice"))>0,
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeCGST")),
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeSGST")),
                    cursor1.getDouble(cursor1.getColumnIndex("BarcodeVAT")),
                    cursor1.getInt(cursor1.getColumnIndex("BarcodeUOMId"))
            );
            barcodes.add(barcode1);
            cursor1.moveToNext();
        }
        cursor1.close();
        adapter = new BarcodeAdapter(this,R.layout.activity_b2c_sale_return,R.id.lbl_name,barcodes);
        actBarcode.setAdapter(adapter);
        actBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking a suggestion copies the item's data into fields; typing in the box alone
                // never selects an item.
                selectedBarcode = (Barcodes.Barcode)parent.getItemAtPosition(position);
                barcodeId = selectedBarcode.getBarcodeId();
                barcode = selectedBarcode.getBarcodeCode();
                barcodeName = selectedBarcode.getBarcodeName();
                stockQty = selectedBarcode.getBarcodeStock();
                unitPrice = selectedBarcode.getBarcodeRetailPrice();
                costPrice = selectedBarcode.getBarcodeCostPrice();
                taxInCostPrice = selectedBarcode.getBarcodeTaxInCostPrice();
                taxInRetailPrice = selectedBarcode.getBarcodeTaxInRetailPrice();
                // CGST and SGST rates are held at zero, so only the VAT rate can reach the line
                // tax.
                cgstRate = 0.0;
                sgstRate = 0.0;
                vatRate = selectedBarcode.getBarcodeVat();
                uomId = selectedBarcode.getBarcodeUomId();

                txtStockQty.setText(String.format("%.2f", stockQty));
                // Uses Locale.US so the price text keeps a dot decimal that Double.parseDouble in
                // addToBill can read back.
                txtUnitPrice.setText(String.format(Locale.US, "%.2f", unitPrice));


            }
        });
        actBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the box text, including the clear after adding a line, drops the
                // selection back to the -1 sentinel, so a fresh pick is needed.
                barcodeId = -1;
                barcode = "";
                barcodeName = "";
                stockQty = 0;
                unitPrice = 0;
                costPrice=0;
                taxInCostPrice=false;
                taxInRetailPrice=false;
                cgstRate=0;
                sgstRate=0;
                vatRate=0;
                uomId = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Intent intent = getIntent();
        // The linked sale invoice id, -1 when absent; it is later passed to updateReturnDetail and
        // to the view screen.
        invoiceId = intent.getIntExtra("update-bill-no", -1);


        // When editing, the stored detail rows are loaded into cvList so finishing rewrites them
        // together with any newly added lines.
        if (getIntent().getBooleanExtra("editing-return-items", false)) {
            returnId = getIntent().getIntExtra("return-invoice-id", -1);
            Cursor cursor = dbHelper.getSaleReturnDetailById(returnId);
            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (cursor.moveToNext()){
                ContentValues cv = new ContentValues();
                cv.put("SRDBarCodeId",cursor.getInt(cursor.getColumnIndex("SRDBarCodeId")));
                cv.put("SRDQuantity",cursor.getDouble(cursor.getColumnIndex("SRDQuantity")));
                cv.put("SRDUOMId",cursor.getInt(cursor.getColumnIndex("SRDUOMId")));
                cv.put("SRDUnitPrice",cursor.getDouble(cursor.getColumnIndex("SRDUnitPrice")));
                cv.put("SRDDiscountPercent",cursor.getDouble(cursor.getColumnIndex("SRDDiscountPercent")));
                cv.put("SRDDiscount",cursor.getDouble(cursor.getColumnIndex("SRDDiscount")));
                cv.put("SRDGrossAmount",cursor.getDouble(cursor.getColumnIndex("SRDGrossAmount")));
                cv.put("SRDTaxableAmount",cursor.getDouble(cursor.getColumnIndex("SRDTaxableAmount")));
                cv.put("SRDTaxPercent",cursor.getDouble(cursor.getColumnIndex("SRDTaxPercent")));
                cv.put("SRDTax",cursor.getDouble(cursor.getColumnIndex("SRDTax")));
                cv.put("SRDNetAmount",cursor.getDouble(cursor.getColumnIndex("SRDNetAmount")));
                cv.put("SRDActualUnitPrice",cursor.getDouble(cursor.getColumnIndex("SRDActualUnitPrice")));
                cv.put("SRDCostPrice",cursor.getDouble(cursor.getColumnIndex("SRDCostPrice")));
                cv.put("SRDTaxInUnitPrice",cursor.getInt(cursor.getColumnIndex("SRDTaxInUnitPrice")));
                cv.put("SRDMRP",cursor.getDouble(cursor.getColumnIndex("SRDMRP")));
                cv.put("SRDCGSTPercent",cursor.getDouble(cursor.getColumnIndex("SRDCGSTPercent")));
                cv.put("SRDCGST",cursor.getDouble(cursor.getColumnIndex("SRDCGST")));
                cv.put("SRDSGSTPercent",cursor.getDouble(cursor.getColumnIndex("SRDSGSTPercent")));
                cv.put("SRDSGST",cursor.getDouble(cursor.getColumnIndex("SRDSGST")));
                cv.put("SRDVATPercent",cursor.getDouble(cursor.getColumnIndex("SRDVATPercent")));
                cv.put("SRDVAT",cursor.getDouble(cursor.getColumnIndex("SRDVAT")));

                cvList.add(cv);

            }
        }
    }

    /**
     * Validates the inputs, computes one priced and taxed line from the selected item's fields,
     * appends it to cvList and resets the form for the next item.
     */
    public void addToBill(View view) {

        if (barcodeId == -1){

            actBarcode.requestFocus();
            Toast.makeText(this, "You must select an item", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty or negative price is rejected; zero is allowed.
        if ((txtUnitPrice.getText().toString().length()==0) || (Double.parseDouble(txtUnitPrice.getText().toString())<0)) {

            txtUnitPrice.requestFocus();
            Toast.makeText(this, "You must enter a valid unit price", Toast.LENGTH_SHORT).show();
            return;
        }

        // The quantity must be above zero, which also keeps the per-unit division below from
        // dividing by zero.
        if ((txtQuantity.getText().toString().length()==0) || (Double.parseDouble(txtQuantity.getText().toString())<=0)) {

            txtQuantity.requestFocus();
            Toast.makeText(this, "You must enter a valid quantity", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank discount is written back as "0" so the parse further down succeeds. The discount
        // is an absolute amount, not a percentage.
        if(txtDiscount.getText().toString().length()==0){

            txtDiscount.setText("0");
        }
        else if(Double.parseDouble(txtDiscount.getText().toString())<0){

            txtDiscount.requestFocus();
            Toast.makeText(this, "You must enter a valid discount", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = getIntent();
        String customerId = intent.getStringExtra("customerId");
        String customerName = intent.getStringExtra("customerName");
        String paymode = intent.getStringExtra("payMode");
        String taxmode = intent.getStringExtra("taxMode");
        // Only tax mode "V" applies the item's VAT. Any other mode zeroes every rate, so the
        // line's tax is 0 and finishAddingItems counts it as non-taxable.
        if(taxmode.equals("V")){

            taxRate = vatRate;
        }
        else {
            cgstRate = sgstRate = vatRate = taxRate = 0;
        }

        double sr_unitprice = Double.parseDouble(txtUnitPrice.getText().toString());
        double sr_quantity = Double.parseDouble(txtQuantity.getText().toString());
        double sr_discount = Double.parseDouble(txtDiscount.getText().toString());
        // Example: price 100, quantity 2 and discount 20 give gross 200 and taxable 180. With tax
        // in the retail price at 5% VAT, 180 × 100/105 = 171.43, the tax is 8.57 and the net is
        // back at 180.
        double sr_grossamt = sr_quantity * sr_unitprice;
        double sr_taxableamt = sr_grossamt - sr_discount;
        if(taxInRetailPrice)
            sr_taxableamt = sr_taxableamt * (100/(taxRate+100));

        // When the stored cost excludes tax, the tax is added to it: a cost of 50 at 5% becomes
        // 52.5.
        double sr_costprice = costPrice;
        if(!taxInCostPrice)
            sr_costprice += (taxRate/100) * sr_costprice;
        double sr_discountpercent = 0;
        double sr_tax = (taxRate/100)* sr_taxableamt;
        // The discount percent is derived from the amount: 20 off 200 is 10%. A zero gross leaves
        // it at 0.
        if(sr_grossamt!=0) sr_discountpercent = (sr_discount/sr_grossamt) * 100;
        double sr_netamt = sr_taxableamt + sr_tax;
        double sr_cgst = (cgstRate/100) * sr_taxableamt;
        double sr_sgst = (sgstRate/100) * sr_taxableamt;
        double sr_vat = (vatRate/100) * sr_taxableamt;


        ContentValues cvFS = new ContentValues();
        cvFS.put("SRDBarCodeId",barcodeId);
        cvFS.put("SRDQuantity",sr_quantity);
        cvFS.put("SRDUOMId",uomId);
        cvFS.put("SRDUnitPrice",sr_unitprice);
        cvFS.put("SRDDiscountPercent",sr_discountpercent);
        cvFS.put("SRDDiscount",sr_discount);
        cvFS.put("SRDGrossAmount",sr_taxableamt);
        cvFS.put("SRDTaxableAmount",sr_taxableamt);
        cvFS.put("SRDTaxPercent",taxRate);
        cvFS.put("SRDTax",sr_tax);
        cvFS.put("SRDNetAmount",sr_netamt);
        // Effective per-unit price including tax: net 180 over quantity 2 gives 90.
        cvFS.put("SRDActualUnitPrice",sr_netamt/sr_quantity);
        cvFS.put("SRDCostPrice",sr_costprice);
        cvFS.put("SRDTaxInUnitPrice",taxInRetailPrice);
        cvFS.put("SRDMRP",0);
        cvFS.put("SRDCGSTPercent",cgstRate);
        cvFS.put("SRDCGST",sr_cgst);
        cvFS.put("SRDSGSTPercent",sgstRate);
        cvFS.put("SRDSGST",sr_sgst);
        cvFS.put("SRDVATPercent",vatRate);
        cvFS.put("SRDVAT",sr_vat);


        // Rows stay in memory only; nothing is written to the database until finishAddingItems.
        cvList.add(cvFS);
        Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();

        // Clearing the box fires the text watcher, which resets barcodeId to -1.
        actBarcode.setText("");
        txtStockQty.setText("");
        txtQuantity.setText("");
        txtUnitPrice.setText("");
        txtDiscount.setText("");

        actBarcode.requestFocus();
    }

    /**
     * Requires at least one row. It works out the return id and transaction id, totals the rows,
     * builds the master row, then inserts or updates it and opens the return view.
     */
    public void finishAddingItems(View view) {

        if (cvList.size() == 0) {
            Toast.makeText(this, "You must add some items", Toast.LENGTH_SHORT).show();
            return;
        }

        // If the setup table has several rows, the last row read supplies the company, branch and
        // user ids.
        Cursor cursor = dbHelper.getSetupData();
        String companyId = "";
        String branchId = "";
        String userId = "";
        while (cursor.moveToNext()) {
            companyId = cursor.getString(cursor.getColumnIndex("SCompanyId"));
            branchId = String.valueOf(cursor.getInt(cursor.getColumnIndex("SBranchId")));
            userId = String.valueOf(cursor.getInt(cursor.getColumnIndex("SUserId")));
        }

        Intent intent = getIntent();
        String customerId = intent.getStringExtra("customerId");
        String customerName = intent.getStringExtra("customerName");
        String paymode = intent.getStringExtra("payMode");
        String taxmode = intent.getStringExtra("taxMode");

        int sr_sno;
        String sr_tranid;

        // Editing reuses the existing return id and its stored transaction id; a null SRMTranId
        // becomes "-1".
        if (getIntent().getBooleanExtra("editing-return-items", false)) {
            sr_sno = returnId;
            Cursor rtMasterCursor = dbHelper.getSaleReturnMasterById(sr_sno);
            if(rtMasterCursor!=null){
                rtMasterCursor.moveToFirst();
            }
            if (rtMasterCursor.isNull(rtMasterCursor.getColumnIndex("SRMTranId"))) {
                sr_tranid = "-1";
            } else {
                sr_tranid = rtMasterCursor.getString(rtMasterCursor.getColumnIndex("SRMTranId"));
            }
            returnTranNo = sr_tranid;
        }
        else {
            // A new return takes its id from the helper, and its transaction id is the branch id
            // with that number appended, e.g. branch "3" and id 17 give "317".
            sr_sno = dbHelper.getSRTSaleInvoiceId();
            sr_tranid = branchId + String.valueOf(sr_sno);
        }

        double item_qty = 0;
        double item_gross, item_disc, sr_taxable_amt, sr_non_taxable_amt, sr_total_tax, sr_costprice, sr_netamt,sr_grossamt;
        item_gross = item_disc = sr_taxable_amt = sr_non_taxable_amt = sr_total_tax = sr_costprice = sr_netamt =sr_grossamt = 0;
        double sr_tax_amt, sr_tax_perct;

        // Each row gets the master id in SRDSRMId before saving, and the master totals are summed
        // from the same rows.
        for (ContentValues cv : cvList) {

            cv.put("SRDSRMId",sr_sno);

            item_qty += cv.getAsDouble("SRDQuantity");
            sr_grossamt += cv.getAsDouble("SRDGrossAmount");
            item_disc += cv.getAsDouble("SRDDiscount");

            sr_tax_amt = cv.getAsDouble("SRDTax");

            // Rows whose tax is exactly 0 add to the non-taxable total; all other rows add to the
            // taxable total.
            if(sr_tax_amt == 0) sr_non_taxable_amt += cv.getAsDouble("SRDTaxableAmount");
            else sr_taxable_amt += cv.getAsDouble("SRDTaxableAmount");
            sr_total_tax += cv.getAsDouble("SRDTax");
            sr_netamt += cv.getAsDouble("SRDNetAmount");

            sr_tax_perct = cv.getAsDouble("SRDTaxPercent");

            // Takes the tax back out of the stored cost: 52.5 × quantity 2 × 100/105 gives 100.
            sr_costprice += cv.getAsDouble("SRDCostPrice") * cv.getAsDouble("SRDQuantity") * (100/(sr_tax_perct+100));
        }

        // The item gross is the summed row gross amounts with the discounts added back on top.
        item_gross = sr_grossamt + item_disc;
        double item_net = sr_grossamt;


        ContentValues cvMaster = new ContentValues();
        cvMaster.put("SRMCompanyId", companyId);
        cvMaster.put("SRMId", sr_sno);
        // Both timestamps use the device clock and the default time zone.
        cvMaster.put("SRMDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        cvMaster.put("SRMPayMode", paymode);
        cvMaster.put("SRMTaxMode", taxmode);
        // A customer id of "-1" leaves SRMCustomerId out of the master row, while the name is
        // still stored.
        if (!customerId.equals("-1")) cvMaster.put("SRMCustomerId", customerId);
        cvMaster.put("SRMCustomerName", customerName);
        cvMaster.put("SRMBranchId", branchId);
        cvMaster.put("SRMItemQuantity", item_qty);
        cvMaster.put("SRMItemGrossAmount", item_gross);
        cvMaster.put("SRMItemDiscount", item_disc);
        cvMaster.put("SRMTaxableAmount", sr_taxable_amt);
        cvMaster.put("SRMNonTaxableAmount", sr_non_taxable_amt);
        cvMaster.put("SRMTotalTax", sr_total_tax);
        cvMaster.put("SRMItemNetAmount", item_net);
        cvMaster.put("SRMNetAmount", sr_netamt);
        cvMaster.put("SRMTotalCostPrice", sr_costprice);
        cvMaster.put("SRMCreatedUser", userId);
        cvMaster.put("SRMCreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cvMaster.put("SRMTranId",sr_tranid);
        cvMaster.put("SRMIsSync",0);
        cvMaster.put("SRMStatus","F");
        cvMaster.put("SRMIsCreatedFromSale",1);


        // Adding table SaleReturnMaster....

        if (getIntent().getBooleanExtra("editing-return-items", false)) {

            // In editing mode the helper rewrites the existing master and details keyed by the
            // return id; otherwise it inserts new ones.
            dbHelper.updateSRTMasterAndDetailData(cvMaster, cvList, String.valueOf(sr_sno));
        }
        else {
            dbHelper.insertSRTSaleData(cvMaster, cvList);
        }

        // Passes the invoice id, the return id and the return's net total to the helper.
        dbHelper.updateReturnDetail(invoiceId,sr_sno,sr_netamt);

        Intent intent1 = new Intent(this, B2CSaleReturnView.class);
        intent1.putExtra(VIEW_INVOICE_ID, invoiceId);
        startActivity(intent1);
        // finish removes this screen from the back stack, so pressing back from the view does not
        // reopen the entry form.
        finish();

    }
}
