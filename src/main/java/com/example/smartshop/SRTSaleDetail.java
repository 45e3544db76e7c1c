/*
 * Builds the item lines of a sale-return bill, either a new bill or an existing one, and saves
 * them. Barcodes are loaded into an autocomplete field. Picking one fills a unit spinner for that
 * item, and picking a unit loads price, stock, tax flags and VAT rate into fields. addToBill
 * checks the inputs, computes the taxable amount, tax and net for one line and appends it to
 * cvList. finishAddingItems then totals cvList into a master record, writes master and lines
 * through the database helper and opens SRTSaleView. When the intent carries
 * "adding-more-items-to-bill", the bill's stored lines are first copied into cvList and the save
 * updates that bill instead of inserting one.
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
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.BarcodeAdapter;
import com.example.smartshop.utils.Barcodes;
import com.example.smartshop.utils.UnitAdapter;
import com.example.smartshop.utils.Units;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SRTSaleDetail extends AppCompatActivity {
    private AutoCompleteTextView actBarcode;
    private EditText txtQuantity, txtUnitPrice, txtDiscount, txtStockQty;
    private Spinner spinUnit;
    BarcodeAdapter adapter;
    UnitAdapter unitAdapter;
    List<Barcodes.Barcode> mArrayList;
    /**
     * Pending detail rows, one ContentValues per line keyed by SRD column names; preloaded lines
     * and newly added ones share this list and all of them are written by finishAddingItems.
     */
    List<ContentValues> cvList;
    List <Units.Unit> mUnitArrayList;
    private Barcodes.Barcode selectedBarcode;
    private Units.Unit selectedUnit;
    /**
     * barcodeId stays -1 until a unit lookup finds a row, and addToBill treats -1 as "no item
     * chosen"; invoiceId and tranNo are only set in edit mode.
     */
    private int barcodeId, itemId, invoiceId;
    private String barcode, barcodeName, tranNo;
    /**
     * Copied from the barcode row found for the selected unit and read by addToBill, so they
     * describe whatever item the fields currently show; uomId is held as a double although it is
     * read from an integer column.
     */
    private double stockQty, unitPrice, costPrice, taxRate, cgstRate, sgstRate, vatRate, uomId;
    private boolean taxInCostPrice, taxInRetailPrice;
    SmartShopDBHelper dbHelper;
    /**
     * Extra key under which the bill id is passed to SRTSaleView.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srt_sale_detail);
        dbHelper = new SmartShopDBHelper(this);
        cvList = new ArrayList<>();

        actBarcode = findViewById(R.id.srt_autoComplete_Barcode);
        txtStockQty = findViewById(R.id.srt_stock_qty_value);
        txtUnitPrice = findViewById(R.id.srt_unit_price_value);
        txtQuantity = findViewById(R.id.srt_quantity_value);
        txtDiscount = findViewById(R.id.srt_discount_value);
        spinUnit = findViewById(R.id.spinUnit);
        txtStockQty.setEnabled(false);
        // Start with no item selected so addToBill rejects a press made before any unit is picked.
        barcodeId=-1;

        // Every barcode row is read into memory once for the autocomplete adapter to filter;
        // values are fetched by column name, so these names must match the helper's query.
        Cursor res = dbHelper.getAllBarcode();
        mArrayList = new ArrayList<>();
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Barcodes.Barcode barcode = new Barcodes.Barcode(res.getInt(res.getColumnIndex("BarcodeItemId")),res.getInt(res.getColumnIndex("BarcodeId")),
                    res.getString(res.getColumnIndex("Barcode")),
                    res.getString(res.getColumnIndex("BarcodeName")),
                    res.getDouble(res.getColumnIndex("BarcodeStockQty")),
                    res.getDouble(res.getColumnIndex("BarcodeRetailPrice")),
                    res.getDouble(res.getColumnIndex("BarcodeCostPrice")),
                    (res.getInt(res.getColumnIndex("BarcodeTaxInCostPrice") ) > 0 ),
                    (res.getInt(res.getColumnIndex("BarcodeTaxInRetailPrice") ) > 0 ),
                    res.getDouble(res.getColumnIndex("BarcodeCGST")),
                    res.getDouble(res.getColumnIndex("BarcodeSGST")),
                    res.getDouble(res.getColumnIndex("BarcodeVAT")),
                    res.getInt(res.getColumnIndex("BarcodeUOMId")));
            mArrayList.add(barcode);
            res.moveToNext();
        }
        adapter = new BarcodeAdapter(this, R.layout.activity_srt_sale_detail, R.id.lbl_name, mArrayList);
        actBarcode.setAdapter(adapter);
        // Choosing a suggestion only loads that item's units; price and stock are filled in later,
        // when a unit is selected in the spinner.
        actBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedBarcode = (Barcodes.Barcode) parent.getItemAtPosition(position);
                itemId=selectedBarcode.getItemId();
                populateSpinner(itemId);
            }
        });

        actBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the barcode text drops the previous selection and clears price,
                // stock and the unit list, so a line can't be added for an item whose text has
                // since changed.
                itemId=-1;
                barcodeId=-1;
                barcode="";
                barcodeName="";
                stockQty=0;
                unitPrice=0;
                costPrice=0;
                taxInCostPrice=false;
                taxInRetailPrice=false;
                cgstRate=0;
                sgstRate=0;
                vatRate=0;
                uomId=0;
                txtStockQty.setText("");
                txtUnitPrice.setText("");
                clearSpinner();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In edit mode the bill id and transaction number come from the intent, and the bill's
        // stored lines are copied into cvList so the final update writes old and new lines
        // together.
        if(getIntent().hasExtra("adding-more-items-to-bill")){
            invoiceId = getIntent().getIntExtra("update-bill-no", -1);
            tranNo = getIntent().getStringExtra("update-tran-no");
            ContentValues values;
            Cursor cursor = dbHelper.getSaleReturnDetailById(invoiceId);
            // Each column is copied by name into a fresh ContentValues, giving preloaded rows the
            // same keys as the rows built in addToBill, which finishAddingItems relies on when
            // totalling.
            while (cursor.moveToNext()) {
                values = new ContentValues();

                values.put("SRDBarCodeId", cursor.getInt(cursor.getColumnIndex("SRDBarCodeId")));
                values.put("SRDQuantity", cursor.getDouble(cursor.getColumnIndex("SRDQuantity")));
                values.put("SRDUOMId", cursor.getInt(cursor.getColumnIndex("SRDUOMId")));
                values.put("SRDUnitPrice", cursor.getDouble(cursor.getColumnIndex("SRDUnitPrice")));
                values.put("SRDDiscountPercent", cursor.getDouble(cursor.getColumnIndex("SRDDiscountPercent")));
                values.put("SRDDiscount", cursor.getDouble(cursor.getColumnIndex("SRDDiscount")));
                values.put("SRDGrossAmount", cursor.getDouble(cursor.getColumnIndex("SRDGrossAmount")));
                values.put("SRDTaxableAmount", cursor.getDouble(cursor.getColumnIndex("SRDTaxableAmount")));
                values.put("SRDTaxPercent", cursor.getDouble(cursor.getColumnIndex("SRDTaxPercent")));
                values.put("SRDTax", cursor.getDouble(cursor.getColumnIndex("SRDTax")));
                values.put("SRDNetAmount", cursor.getDouble(cursor.getColumnIndex("SRDNetAmount")));
                values.put("SRDActualUnitPrice", cursor.getDouble(cursor.getColumnIndex("SRDActualUnitPrice")));
                values.put("SRDCostPrice", cursor.getDouble(cursor.getColumnIndex("SRDCostPrice")));
                values.put("SRDTaxInUnitPrice", cursor.getInt(cursor.getColumnIndex("SRDTaxInUnitPrice")));
                values.put("SRDMRP", cursor.getDouble(cursor.getColumnIndex("SRDMRP")));
                values.put("SRDCGSTPercent", cursor.getDouble(cursor.getColumnIndex("SRDCGSTPercent")));
                values.put("SRDCGST", cursor.getDouble(cursor.getColumnIndex("SRDCGST")));
                values.put("SRDSGSTPercent", cursor.getDouble(cursor.getColumnIndex("SRDSGSTPercent")));
                values.put("SRDSGST", cursor.getDouble(cursor.getColumnIndex("SRDSGST")));
                values.put("SRDVATPercent", cursor.getDouble(cursor.getColumnIndex("SRDVATPercent")));
                values.put("SRDVAT", cursor.getDouble(cursor.getColumnIndex("SRDVAT")));
                cvList.add(values);
            }
        }
    }

    /**
     * Installs an empty adapter so no unit of the previous item stays selectable.
     */
    private void clearSpinner(){
        ArrayList<Units.Unit> uArrayList = new ArrayList<>();
        unitAdapter = new UnitAdapter(this, android.R.layout.simple_spinner_item, uArrayList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);
    }

    /**
     * Reads the item's units by column position (0 is the id, 1 the name), replaces the spinner
     * adapter and attaches the listener that loads the barcode details for the chosen unit.
     */
    private void populateSpinner(int id) {

        Cursor res;
        res = dbHelper.getUnitByItemId(id);
        mUnitArrayList = new ArrayList<>();
        res.moveToFirst();
        while (!res.isAfterLast()) {
            Units.Unit unit = new Units.Unit(res.getInt(0), res.getString(1));
            mUnitArrayList.add(unit);
            res.moveToNext();
        }
        res.close();
        unitAdapter = new UnitAdapter(this, android.R.layout.simple_spinner_item, mUnitArrayList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);
        spinUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                selectedUnit = (Units.Unit) parent.getItemAtPosition(i);
                int shownUnitId=selectedUnit.getUnitId();
                // The selected unit's id is passed to the barcode-detail query, so each unit entry
                // corresponds to one barcode row.
                Cursor dbCursor = dbHelper.getItemDetailByBarcodeId(shownUnitId);
                // If the query returns several rows the last one wins; if it returns none, the
                // fields keep the values left by the text watcher and barcodeId stays -1.
                while (dbCursor.moveToNext()) {
                    barcodeId=dbCursor.getInt(dbCursor.getColumnIndex("BarcodeId"));
                    barcode=dbCursor.getString(dbCursor.getColumnIndex("Barcode"));
                    barcodeName=dbCursor.getString(dbCursor.getColumnIndex("BarcodeName"));
                    stockQty=dbCursor.getDouble(dbCursor.getColumnIndex("BarcodeStockQty"));
                    unitPrice=dbCursor.getDouble(dbCursor.getColumnIndex("BarcodeRetailPrice"));
                    costPrice=dbCursor.getDouble(dbCursor.getColumnIndex("BarcodeCostPrice"));
                    taxInCostPrice=(dbCursor.getInt(dbCursor.getColumnIndex("BarcodeTaxInCostPrice") ) > 0 );
                    taxInRetailPrice=(dbCursor.getInt(dbCursor.getColumnIndex("BarcodeTaxInRetailPrice") ) > 0 );
                    // CGST and SGST rates are set to zero here whatever the row holds; only the
                    // VAT rate is taken from the barcode.
                    cgstRate=0;
                    sgstRate=0;
                    vatRate=dbCursor.getDouble(dbCursor.getColumnIndex("BarcodeVAT"));
                    uomId=dbCursor.getDouble(dbCursor.getColumnIndex("BarcodeUOMId"));

                    txtStockQty.setText(String.format("%.2f", stockQty));
                    // The price is formatted with the US locale so its decimal point parses back
                    // with Double.parseDouble in addToBill; the stock field is display-only.
                    txtUnitPrice.setText(String.format(Locale.US, "%.2f", unitPrice));
                }
                dbCursor.close();
            }
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Checks, in order, that an item is chosen, the unit price is non-negative, the quantity is
     * positive and the discount is non-negative, with an empty discount becoming 0. The first
     * failure focuses its field, shows a toast and adds nothing.
     */
    public void addToBill(View view){
        if (barcodeId == -1) {
            actBarcode.requestFocus();
            Toast.makeText(this, "You must select an item" , Toast.LENGTH_SHORT).show();
        }
        else {
            if(txtUnitPrice.getText().toString().length() == 0 || Double.parseDouble(txtUnitPrice.getText().toString()) < 0 ) {
                txtUnitPrice.requestFocus();
                Toast.makeText(this, "You must enter a valid unit price", Toast.LENGTH_SHORT).show();
            }
            else{
                if(txtQuantity.getText().toString().length() == 0 || Double.parseDouble(txtQuantity.getText().toString()) <= 0 ) {
                    txtQuantity.requestFocus();
                    Toast.makeText(this, "You must enter a valid quantity", Toast.LENGTH_SHORT).show();
                }
                else{
                    if(txtDiscount.getText().toString().length() == 0) {
                        txtDiscount.setText("0");
                    } else if(Double.parseDouble(txtDiscount.getText().toString()) < 0){
                        txtDiscount.requestFocus();
                        Toast.makeText(this, "You must enter a valid discount", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String customerId, customerName, customerType, payMode, taxMode;
                    // Both branches read the same five extras.
                    if(getIntent().hasExtra("adding-more-items-to-bill")) {
                        Intent intent = getIntent();
                        customerType = intent.getStringExtra("customerType");
                        customerId = intent.getStringExtra("customerId");
                        customerName = intent.getStringExtra("customerName");
                        payMode = intent.getStringExtra("payMode");
                        taxMode = intent.getStringExtra("taxMode");
                    } else {
                        Intent intent = getIntent();
                        customerType = intent.getStringExtra("customerType");
                        customerId = intent.getStringExtra("customerId");
                        customerName = intent.getStringExtra("customerName");
                        payMode = intent.getStringExtra("payMode");
                        taxMode = intent.getStringExtra("taxMode");
                    }

                    // Only VAT mode applies tax; any other mode zeroes all rates
                    if(taxMode.equals("V")) {
                        // Because the unit lookup already zeroed the CGST and SGST rates, only the
                        // VAT share below can be non-zero in this mode.
                        taxRate = vatRate;
                    } else {
                        taxRate = cgstRate = sgstRate = vatRate = 0;
                    }

                    // The discount is an absolute amount, not a percentage; it is subtracted from
                    // the gross before tax is worked out.
                    double dUnitPrice = Double.parseDouble(txtUnitPrice.getText().toString());
                    double dQuantity = Double.parseDouble(txtQuantity.getText().toString());
                    double dDiscount = Double.parseDouble(txtDiscount.getText().toString());
                    double gAmount = dUnitPrice * dQuantity;
                    // When the retail price includes tax, the tax is backed out of the discounted
                    // amount: unit 110, quantity 2, discount 20 and VAT 10 give gross 220, 200
                    // after discount, and 200 × 100/110 = 181.82 taxable.
                    double tAmount = gAmount - dDiscount;

                    if(taxInRetailPrice)
                        tAmount = tAmount * (100 / (100 + taxRate));

                    double costPrice = this.costPrice;
                    // The stored cost price always includes tax: a cost of 80 with tax not
                    // included and VAT 10 becomes 88, and finishAddingItems strips it out again.
                    if(!taxInCostPrice)
                        costPrice = costPrice + (this.costPrice * (taxRate / 100));

                    // Continuing the example, tax is 181.82 × 10% = 18.18 and the net is 200.00,
                    // equal to the discounted gross; the discount percent is 20/220 × 100 = 9.09,
                    // with zero gross giving 0 instead of a division by zero.
                    double dTax = tAmount * (taxRate /100);
                    double dDiscountPercent;
                    if(gAmount != 0){
                        dDiscountPercent = (dDiscount / gAmount) * 100;
                    } else {
                        dDiscountPercent = 0;
                    }
                    double dNetAmount = tAmount + dTax;

                    double cgst = tAmount * (cgstRate / 100);
                    double sgst = tAmount * (sgstRate / 100);
                    double vat = tAmount * (vatRate / 100);

                    ContentValues values = new ContentValues();
                    values.put("SRDBarCodeId", barcodeId);
                    values.put("SRDQuantity", dQuantity);
                    values.put("SRDUOMId", uomId);
                    values.put("SRDUnitPrice", dUnitPrice);
                    values.put("SRDDiscountPercent", dDiscountPercent);
                    values.put("SRDDiscount", dDiscount);
                    // Both gross and taxable amount hold the discounted amount before tax (181.82
                    // in the example); finishAddingItems adds the discounts back to rebuild the
                    // bill's gross.
                    values.put("SRDGrossAmount", tAmount);
                    values.put("SRDTaxableAmount", tAmount);
                    values.put("SRDTaxPercent", taxRate);
                    values.put("SRDTax", dTax);
                    values.put("SRDNetAmount", dNetAmount);
                    // Quantity was checked to be positive above, so this division always has a
                    // non-zero divisor; in the example 200 / 2 = 100.
                    values.put("SRDActualUnitPrice", dNetAmount / dQuantity);
                    values.put("SRDCostPrice", costPrice);
                    // The flag is stored as a Boolean, while preloaded rows carry the integer read
                    // from the table.
                    values.put("SRDTaxInUnitPrice", taxInRetailPrice);
                    values.put("SRDMRP", 0);
                    values.put("SRDCGSTPercent", cgstRate);
                    values.put("SRDCGST", cgst);
                    values.put("SRDSGSTPercent", sgstRate);
                    values.put("SRDSGST", sgst);
                    values.put("SRDVATPercent", vatRate);
                    values.put("SRDVAT", vat);
                    cvList.add(values);

                    Toast.makeText(this, "Added" , Toast.LENGTH_SHORT).show();
                    // Clearing the barcode text also fires the text watcher, which resets the
                    // selected item and the unit list ready for the next entry.
                    actBarcode.setText("");
                    txtStockQty.setText("");
                    txtQuantity.setText("");
                    txtUnitPrice.setText("");
                    txtDiscount.setText("");
                    actBarcode.requestFocus();
                }
            }
        }
    }

    /**
     * Requires at least one line, then totals cvList into a master row, saves master and lines,
     * and opens the view screen for the bill.
     */
    public void finishAddingItems(View view) {
        if(cvList.size() == 0) {
            Toast.makeText(this, "You must add some items", Toast.LENGTH_SHORT).show();
            return;
        }

        double totalItemQuantity = 0, itemGrossAmount, totalItemGrossAmount = 0, taxableAmount = 0, nonTaxableAmount = 0, totalTax = 0, totalNetAmount = 0, totalItemDiscount = 0, totalCostPrice = 0;

        // If setup has several rows, the ids from the last row are used; with no rows they keep
        // their initial values.
        Cursor dbCursor = dbHelper.getSetupData();
        String companyId = "", branchId = "", empId = "";
        while (dbCursor.moveToNext()) {
            companyId = dbCursor.getString(dbCursor.getColumnIndex("SCompanyId"));
            branchId = String.valueOf(dbCursor.getInt(dbCursor.getColumnIndex("SBranchId")));
            empId = String.valueOf(dbCursor.getInt(dbCursor.getColumnIndex("SUserId")));
        }

        int bId;
        String billNo;
        String customerType, customerId, customerName, payMode, taxMode;
        // In edit mode the existing bill id and transaction number are reused.
        if(getIntent().hasExtra("adding-more-items-to-bill")) {
            Intent intent = getIntent();
            customerType = intent.getStringExtra("customerType");
            customerId = intent.getStringExtra("customerId");
            customerName = intent.getStringExtra("customerName");
            payMode = intent.getStringExtra("payMode");
            taxMode = intent.getStringExtra("taxMode");
            bId = invoiceId;
            billNo = tranNo;
        } else {
            Intent intent = getIntent();
            customerType = intent.getStringExtra("customerType");
            customerId = intent.getStringExtra("customerId");
            customerName = intent.getStringExtra("customerName");
            payMode = intent.getStringExtra("payMode");
            taxMode = intent.getStringExtra("taxMode");

            // A new bill takes its id from the helper, and its transaction number is the branch id
            // followed by that id, for example branch 3 and id 45 give "345".
            bId = dbHelper.getSRTSaleInvoiceId();
            String temp = branchId;
            temp += String.valueOf(bId);
            billNo = temp;
        }

        for(ContentValues i: cvList) {
            // Every line, preloaded ones included, is stamped with the master id before saving.
            i.put("SRDSRMId", bId);
            totalItemQuantity += i.getAsDouble("SRDQuantity");
            totalItemGrossAmount += i.getAsDouble("SRDGrossAmount");
            totalItemDiscount += i.getAsDouble("SRDDiscount");

            double temp = i.getAsDouble("SRDTax");
            // Lines with zero tax count towards the non-taxable total, all others towards the
            // taxable total.
            if(temp == 0) {
                nonTaxableAmount += i.getAsDouble("SRDTaxableAmount");
            } else {
                taxableAmount += i.getAsDouble("SRDTaxableAmount");
            }

            totalTax += i.getAsDouble("SRDTax");
            totalNetAmount += i.getAsDouble("SRDNetAmount");

            temp = i.getAsDouble("SRDTaxPercent");
            // Removes the tax that addToBill added to the cost: 88 × 2 × 100/110 = 160 in the
            // example.
            totalCostPrice += (i.getAsDouble("SRDCostPrice")) * (i.getAsDouble("SRDQuantity")) * (100 / (100 + temp));
        }

        // Adds the discounts back to the summed line amounts: 181.82 + 20 = 201.82 in the example.
        itemGrossAmount=totalItemGrossAmount+totalItemDiscount;

        ContentValues values = new ContentValues();
        values.put("SRMCompanyId", companyId);
        values.put("SRMId", bId);
        // Dates are formatted with the default locale.
        values.put("SRMDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        values.put("SRMPayMode", payMode);
        values.put("SRMTaxMode", taxMode);
        // A customer id of "-1" leaves the customer id column out of the master row.
        if(!customerId.equals("-1"))
            values.put("SRMCustomerId", customerId);
        values.put("SRMCustomerName", customerName);
        values.put("SRMBranchId", branchId);
        values.put("SRMItemQuantity", totalItemQuantity);
        values.put("SRMItemGrossAmount", itemGrossAmount);
        values.put("SRMItemDiscount", totalItemDiscount);
        values.put("SRMTaxableAmount", taxableAmount);
        values.put("SRMNonTaxableAmount", nonTaxableAmount);
        values.put("SRMTotalTax", totalTax);
        // This holds the summed pre-tax line amounts, while SRMNetAmount holds the tax-inclusive
        // total.
        values.put("SRMItemNetAmount", totalItemGrossAmount);
        values.put("SRMNetAmount", totalNetAmount);
        values.put("SRMTotalCostPrice", totalCostPrice);
        values.put("SRMCreatedUser", empId);
        values.put("SRMCreatedTime", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
        values.put("SRMTranId", billNo);
        // New or updated bills are saved unsynced, with status "F".
        values.put("SRMIsSync", 0);
        values.put("SRMStatus", "F");
        values.put("SRMIsCreatedFromSale", 0);

        // Edit mode updates the bill under its id together with the full cvList; otherwise master
        // and lines are inserted as a new bill.
        if(getIntent().hasExtra("adding-more-items-to-bill")) {
            dbHelper.updateSRTMasterAndDetailData(values, cvList, String.valueOf(invoiceId));
        } else {
            dbHelper.insertSRTSaleData(values, cvList);
        }
        // The view screen receives the bill id, and finish removes this entry screen from the back
        // stack.
        Intent intent = new Intent(this, SRTSaleView.class);
        intent.putExtra(VIEW_INVOICE_ID, bId);
        startActivity(intent);
        finish();
    }
}
