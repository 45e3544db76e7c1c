/*
 * Builds a retail sale invoice one line at a time and saves it. The user picks a barcode from the
 * autocomplete box, then a unit from the spinner. The spinner listener loads that unit's price,
 * stock, cost and tax flags into fields, and the barcode box's text watcher wipes those fields
 * whenever the text changes. addToBill validates the inputs, computes discount, tax and net
 * amounts from those fields and appends one ContentValues row to cvList. finishAddingItems totals
 * every row into a master record and hands master and rows to dbHelper to insert a new invoice, or
 * to update the existing one when the launch intent carries "adding-more-items-to-bill", in which
 * case onCreate first preloads that invoice's stored rows into cvList.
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

public class B2CSaleDetail extends AppCompatActivity {
    /**
     * Extra key under which the saved invoice id is passed to the view screen opened after saving.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";

    private AutoCompleteTextView actBarcode;
    private EditText txtStockQty;
    private EditText txtUnitPrice;
    private EditText txtQuantity;
    private EditText txtDiscount;
    private Spinner spinUnit;

    /**
     * Details of the currently selected unit, filled by the spinner listener and reset by the
     * barcode text watcher; barcodeId of -1 means nothing usable is selected.
     */
    private String barcode;
    private int barcodeId;
    private String barcodeName;

    private int itemId;
    private double stockQty;
    private double unitPrice;
    private double costPrice;
    private boolean taxInCostPrice;
    private boolean taxInRetailPrice;

    /**
     * Percent rates; cgstRate and sgstRate are always set to zero when a unit is loaded, and
     * addToBill copies vatRate or zero into taxRate depending on the tax mode.
     */
    private double cgstRate;
    private double sgstRate;
    private double vatRate;
    private double taxRate;
    private double uomId;

    SmartShopDBHelper dbHelper;

    List<Barcodes.Barcode> mArrayList;
    private Barcodes.Barcode selectedBarcode;
    BarcodeAdapter adapter;
    UnitAdapter unitAdapter;
    List<Units.Unit> mUnitArrayList;
    private Units.Unit selectedUnit;
    /**
     * Pending invoice lines, one ContentValues per line keyed by detail column names; both
     * preloaded rows and rows from addToBill end up here and are all written by finishAddingItems.
     */
    List<ContentValues> cvList;
    /**
     * Set only when adding more items to an existing bill; otherwise finishAddingItems takes a
     * fresh id from dbHelper.
     */
    private int invoiceId;
    private String tranNo;
    private int returnId = -1;
    /**
     * Chooses the screen opened after saving: zero goes to the sale view, any other value to the
     * return view.
     */
    private double returnAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_detail);

        dbHelper = new SmartShopDBHelper(B2CSaleDetail.this);
        cvList = new ArrayList<ContentValues>();

        actBarcode = (AutoCompleteTextView) findViewById(R.id.autoComplete_Barcode);
        txtStockQty = (EditText) findViewById(R.id.stock_qty_value);
        txtUnitPrice = (EditText) findViewById(R.id.unit_price_value);
        txtQuantity = (EditText) findViewById(R.id.quantity_value);
        txtDiscount = (EditText) findViewById(R.id.discount_value);
        spinUnit = findViewById(R.id.spinUnit);
        txtStockQty.setEnabled(false);

        // Start with no item or barcode selected so addToBill and showSaleHistory refuse to run
        // until a unit is chosen.
        itemId = -1;
        barcodeId = -1;
        Cursor cursorBarcode = dbHelper.getAllBarcode();

        List<Barcodes.Barcode> barcodeList = new ArrayList<Barcodes.Barcode>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // the autocomplete simply has no suggestions.
        cursorBarcode.moveToFirst();
        while (!cursorBarcode.isAfterLast()) {
            Barcodes.Barcode barcode;
            // Every barcode row becomes a Barcode object for the suggestion list; the two tax
            // flags are stored as integers and read as true when greater than zero.
            barcode = new Barcodes.Barcode(cursorBarcode.getInt(cursorBarcode.getColumnIndex("BarcodeItemId")),
                    cursorBarcode.getInt(cursorBarcode.getColumnIndex("BarcodeId")),
                    cursorBarcode.getString(cursorBarcode.getColumnIndex("Barcode")),
                    cursorBarcode.getString(cursorBarcode.getColumnIndex("BarcodeName")),
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeStockQty")),
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeRetailPrice")),
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeCostPrice")),
                    cursorBarcode.getInt(cursorBarcode.getColumnIndex("BarcodeTaxInCostPrice")) > 0,
                    cursorBarcode.getInt(cursorBarcode.getColumnIndex("BarcodeTaxInRetailPrice")) > 0,
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeCGST")),
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeSGST")),
                    cursorBarcode.getDouble(cursorBarcode.getColumnIndex("BarcodeVAT")),
                    cursorBarcode.getInt(cursorBarcode.getColumnIndex("BarcodeUOMId"))
            );
            barcodeList.add(barcode);
            cursorBarcode.moveToNext();
        }
        cursorBarcode.close();

        adapter = new BarcodeAdapter(this, R.layout.activity_b2c_sale_detail, R.id.lbl_name, barcodeList);
        actBarcode.setAdapter(adapter);

        actBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the item id is taken from the chosen suggestion; price, stock and tax
                // values come later from the unit selected in the spinner.
                selectedBarcode = (Barcodes.Barcode) parent.getItemAtPosition(position);
                itemId = selectedBarcode.getItemId();
                populateSpinner(itemId);
            }
        });

        actBarcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                barcodeId = -1;
                itemId = -1;
                barcode = "";
                barcodeName = "";
                stockQty = 0.0;
                unitPrice = 0.0;
                costPrice = 0.0;
                taxInCostPrice = false;
                taxInRetailPrice = false;
                cgstRate = 0.0;
                sgstRate = 0.0;
                vatRate = 0.0;
                uomId = 0.0;

                txtStockQty.setText("");
                txtUnitPrice.setText("");

                // The unit list belongs to the old item, so it is replaced with an empty one.
                clearSpinner();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // When extending an existing bill, copy its stored detail rows into cvList so the final
        // update call receives the old lines together with the new ones.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            invoiceId = getIntent().getIntExtra("update-bill-no", -1);
            tranNo = getIntent().getStringExtra("update-tran-no");
            returnId = getIntent().getIntExtra("return-invoice-id", -1);
            returnAmount = getIntent().getDoubleExtra("return-amount", 0);

            Cursor cursorDetail = dbHelper.getB2CSaleDetailById(invoiceId);
            // Each column is copied under the same key that addToBill uses, so finishAddingItems
            // can total preloaded and new rows in the same way.
            while (cursorDetail.moveToNext()) {
                ContentValues cv = new ContentValues();

                cv.put("SIDBarCodeId", cursorDetail.getInt(cursorDetail.getColumnIndex("SIDBarCodeId")));
                cv.put("SIDQuantity", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDQuantity")));
                cv.put("SIDUOMId", cursorDetail.getInt(cursorDetail.getColumnIndex("SIDUOMId")));
                cv.put("SIDUnitPrice", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDUnitPrice")));
                cv.put("SIDDiscountPercent", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDDiscountPercent")));
                cv.put("SIDDiscount", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDDiscount")));
                cv.put("SIDGrossAmount", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDGrossAmount")));
                cv.put("SIDTaxableAmount", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDTaxableAmount")));
                cv.put("SIDTaxPercent", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDTaxPercent")));
                cv.put("SIDTax", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDTax")));
                cv.put("SIDNetAmount", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDNetAmount")));
                cv.put("SIDActualUnitPrice", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDActualUnitPrice")));
                cv.put("SIDCostPrice", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDCostPrice")));
                cv.put("SIDTaxInUnitPrice", cursorDetail.getInt(cursorDetail.getColumnIndex("SIDTaxInUnitPrice")));
                cv.put("SIDMRP", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDMRP")));
                cv.put("SIDCGSTPercent", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDCGSTPercent")));
                cv.put("SIDCGST", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDCGST")));
                cv.put("SIDSGSTPercent", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDSGSTPercent")));
                cv.put("SIDSGST", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDSGST")));
                cv.put("SIDVATPercent", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDVATPercent")));
                cv.put("SIDVAT", cursorDetail.getDouble(cursorDetail.getColumnIndex("SIDVAT")));
                cvList.add(cv);
            }
        }
    }

    /**
     * A fresh adapter over an empty list is set rather than clearing the current one, since each
     * populateSpinner call builds its own list.
     */
    private void clearSpinner() {
        List<Units.Unit> emptyUnitArrayList = new ArrayList<Units.Unit>();
        unitAdapter = new UnitAdapter(B2CSaleDetail.this, android.R.layout.simple_spinner_item, emptyUnitArrayList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);
    }

    /**
     * Loads the units of the given item into the spinner and, on selection, loads the chosen
     * unit's barcode row into the shared fields and the stock and price boxes.
     */
    private void populateSpinner(int itemId) {
        Cursor cursorUnit = dbHelper.getUnitByItemId(itemId);
        Units.Unit unit;
        List<Units.Unit> unitArrayList = new ArrayList<Units.Unit>();
        cursorUnit.moveToFirst();
        while (!cursorUnit.isAfterLast()) {
            // Columns are read by position: column 0 is the unit id and column 1 the display text.
            unit = new Units.Unit(cursorUnit.getInt(0), cursorUnit.getString(1));
            unitArrayList.add(unit);
            cursorUnit.moveToNext();
        }
        cursorUnit.close();

        unitAdapter = new UnitAdapter(B2CSaleDetail.this, android.R.layout.simple_spinner_item, unitArrayList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);

        // A spinner reports its initial selection once it has items, so the first unit's details
        // load without the user touching the spinner.
        spinUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUnit = (Units.Unit) parent.getItemAtPosition(position);
                int unitId = selectedUnit.getUnitId();

                // The selected unit's id is the key used for the barcode lookup; if the cursor has
                // several rows, the fields end up holding the last one.
                Cursor cursorItemDetail = dbHelper.getItemDetailByBarcodeId(unitId);
                while (cursorItemDetail.moveToNext()) {
                    barcodeId = cursorItemDetail.getInt(cursorItemDetail.getColumnIndex("BarcodeId"));
                    barcode = cursorItemDetail.getString(cursorItemDetail.getColumnIndex("Barcode"));
                    barcodeName = cursorItemDetail.getString(cursorItemDetail.getColumnIndex("BarcodeName"));
                    stockQty = cursorItemDetail.getDouble(cursorItemDetail.getColumnIndex("BarcodeStockQty"));
                    unitPrice = cursorItemDetail.getDouble(cursorItemDetail.getColumnIndex("BarcodeRetailPrice"));
                    costPrice = cursorItemDetail.getDouble(cursorItemDetail.getColumnIndex("BarcodeCostPrice"));
                    taxInCostPrice = cursorItemDetail.getInt(cursorItemDetail.getColumnIndex("BarcodeTaxInCostPrice")) > 0;
                    taxInRetailPrice = cursorItemDetail.getInt(cursorItemDetail.getColumnIndex("BarcodeTaxInRetailPrice")) > 0;
                    // Central and state rates are forced to zero here, so only the VAT rate can
                    // reach a bill line.
                    cgstRate = 0.0D;
                    sgstRate = 0.0D;
                    vatRate = cursorItemDetail.getDouble(cursorItemDetail.getColumnIndex("BarcodeVAT"));
                    uomId = cursorItemDetail.getDouble(cursorItemDetail.getColumnIndex("BarcodeUOMId"));

                    txtStockQty.setText(String.format("%.2f", stockQty));
                    // The unit price is formatted with a US locale because addToBill reads it back
                    // with Double.parseDouble, which needs a dot as decimal separator; the stock
                    // box is display only and uses the default locale.
                    txtUnitPrice.setText(String.format(Locale.US, "%.2f", unitPrice));
                }
                cursorItemDetail.close();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Validates the form, computes one bill line from the entered price, quantity and discount
     * plus the selected unit's fields, appends it to cvList and resets the form for the next item.
     */
    public void addToBill(View v) {
        double disPercent;
        double amount;
        double taxableAmount;
        double taxAmount;
        double netAmount;
        double discount;
        double actualUnitPrice;

        // barcodeId stays -1 until a unit has been selected in the spinner, so typing a barcode
        // alone is not enough.
        if (barcodeId == -1) {
            actBarcode.requestFocus();
            Toast.makeText(this, "You must select an item", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtUnitPrice.getText().toString().length() == 0 || Double.parseDouble(txtUnitPrice.getText().toString()) < 0) {
            txtUnitPrice.requestFocus();
            Toast.makeText(this, "You must enter a valid unit price", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtQuantity.getText().toString().length() == 0 || Double.parseDouble(txtQuantity.getText().toString()) <= 0) {
            txtQuantity.requestFocus();
            Toast.makeText(this, "You must enter a valid quantity", Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty discount is written back as "0" so the parse further down succeeds; a negative
        // one is rejected.
        if (txtDiscount.getText().toString().length() == 0) {
            txtDiscount.setText("0");
        } else if (Double.parseDouble(txtDiscount.getText().toString()) < 0) {
            txtDiscount.requestFocus();
            Toast.makeText(this, "You must enter a valid discount", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i;
        String customerType;
        String customerId;
        String customerName = "";
        String payMode;
        String taxMode = "";

        // Both branches read the same customer and mode extras from the launch intent.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            i = getIntent();
            customerType = i.getStringExtra("customerType");
            customerId = i.getStringExtra("customerId");
            customerName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
        } else {
            i = getIntent();
            customerType = i.getStringExtra("customerType");
            customerId = i.getStringExtra("customerId");
            customerName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
        }

        // Only tax mode "V" applies tax, at the VAT rate; any other mode zeroes every rate so the
        // line carries no tax at all.
        if (taxMode.equals("V")) {
            taxRate = vatRate;
        } else {
            taxRate = cgstRate = sgstRate = vatRate = 0.0;
        }

        double price = Double.parseDouble(txtUnitPrice.getText().toString());
        double quantity = Double.parseDouble(txtQuantity.getText().toString());
        discount = Double.parseDouble(txtDiscount.getText().toString());
        // Discount is an amount, not a percent, taken off the gross before tax. Example: price
        // 100, quantity 2, discount 20 gives amount 200 and taxable 180.
        amount = quantity * price;
        taxableAmount = amount - discount;
        // When the retail price already includes tax, the tax is backed out. Example: 180 at 10%
        // becomes 180 × 100 / 110 = 163.64, giving tax 16.36 and net 180.00, so the customer pays
        // the discounted amount unchanged.
        if (taxInRetailPrice) {
            taxableAmount = taxableAmount * (100 / (100 + taxRate));
        }
        // Cost price is stored tax-inclusive: if the stored cost excludes tax, tax is added.
        // Example: cost 50 at 10% becomes 55.
        actualUnitPrice = costPrice;
        if (!taxInCostPrice)
            actualUnitPrice = actualUnitPrice + (taxRate / 100) * costPrice;

        taxAmount = (taxRate / 100) * taxableAmount;
        // Guards the percent against division by zero when price is zero; example: discount 20 on
        // amount 200 gives 10%.
        if (amount != 0) {
            disPercent = (discount / amount) * 100;
        } else {
            disPercent = 0.0;
        }
        netAmount = taxableAmount + taxAmount;
        double cgst = cgstRate / 100;
        double sgst = sgstRate / 100;
        double vat = vatRate / 100;

        // With the zeroed central and state rates, only the VAT amount can be non-zero, and it
        // equals taxAmount when the mode is "V".
        double cgstAmount = cgst * taxableAmount;
        double sgstAmount = sgst * taxableAmount;
        double vatAmount = vat * taxableAmount;

        ContentValues cv = new ContentValues();

        cv.put("SIDBarCodeId", barcodeId);
        cv.put("SIDQuantity", quantity);
        cv.put("SIDUOMId", uomId);
        cv.put("SIDUnitPrice", price);
        cv.put("SIDDiscountPercent", disPercent);
        cv.put("SIDDiscount", discount);
        cv.put("SIDGrossAmount", taxableAmount);
        cv.put("SIDTaxableAmount", taxableAmount);
        cv.put("SIDTaxPercent", taxRate);
        cv.put("SIDTax", taxAmount);
        cv.put("SIDNetAmount", netAmount);
        // The stored actual unit price is the net per unit after discount and tax; in the example,
        // 180.00 / 2 = 90.00.
        cv.put("SIDActualUnitPrice", netAmount / quantity);
        cv.put("SIDCostPrice", actualUnitPrice);
        cv.put("SIDTaxInUnitPrice", taxInRetailPrice);
        cv.put("SIDMRP", 0);
        cv.put("SIDCGSTPercent", cgstRate);
        cv.put("SIDCGST", cgstAmount);
        cv.put("SIDSGSTPercent", sgstRate);
        cv.put("SIDSGST", sgstAmount);
        cv.put("SIDVATPercent", vatRate);
        cv.put("SIDVAT", vatAmount);
        cvList.add(cv);

        Toast.makeText(B2CSaleDetail.this, "Added", Toast.LENGTH_SHORT).show();

        // Clearing the barcode box fires the text watcher, which resets barcodeId to -1 and
        // empties the unit spinner.
        actBarcode.setText("");
        txtStockQty.setText("");
        txtQuantity.setText("");
        txtUnitPrice.setText("");
        txtDiscount.setText("");

        actBarcode.requestFocus();
    }

    /**
     * Totals every pending line into a master record, writes master and lines through dbHelper,
     * then opens the matching view screen and closes this one.
     */
    public void finishAddingItems(View v) {
        ContentValues cvMaster;
        double quantity = 0.0;
        double grossAmount = 0.0;
        double discount = 0.0;
        double taxableAmount = 0.0;
        double nonTaxableAmount = 0.0;
        double taxAmount = 0.0;
        double netAmount = 0.0;
        double totalCostPrice = 0.0;
        String tranId = "";

        if (cvList.size() == 0) {
            Toast.makeText(this, "You must add some items", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loop keeps the last setup row; with no rows, company, branch and user stay empty
        // strings.
        Cursor cursorSetup = dbHelper.getSetupData();
        String companyId = "", branchId = "";
        String userId = "";
        while (cursorSetup.moveToNext()) {
            companyId = cursorSetup.getString(cursorSetup.getColumnIndex("SCompanyId"));
            branchId = String.valueOf(cursorSetup.getInt(cursorSetup.getColumnIndex("SBranchId")));
            userId = String.valueOf(cursorSetup.getInt(cursorSetup.getColumnIndex("SUserId")));
        }

        Intent i;
        String customerType;
        String customerId;
        String customerName = "";
        String payMode;
        String taxMode = "";
        int simId = 0;

        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            i = getIntent();
            customerType = i.getStringExtra("customerType");
            customerId = i.getStringExtra("customerId");
            customerName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
            // An existing bill keeps its id and transaction number; a new bill takes a new id from
            // dbHelper and gets a transaction id made of the branch id followed by that id, e.g.
            // branch "3" and id 45 give "345".
            simId = invoiceId;
            tranId = tranNo;
        } else {
            i = getIntent();
            customerType = i.getStringExtra("customerType");
            customerId = i.getStringExtra("customerId");
            customerName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
            simId = dbHelper.getB2CSaleInvoiceId();
            tranId = branchId + String.valueOf(simId);
        }

        for (ContentValues cvData : cvList) {
            // Every line is stamped with the master id before saving, including preloaded lines.
            cvData.put("SIDSIMId", simId);

            quantity = quantity + cvData.getAsDouble("SIDQuantity");
            grossAmount = grossAmount + cvData.getAsDouble("SIDGrossAmount");
            discount = discount + cvData.getAsDouble("SIDDiscount");
            // A line whose tax is zero counts toward the non-taxable total, any other line toward
            // the taxable total, so the two totals together cover every line.
            if (cvData.getAsDouble("SIDTax") == 0)
                nonTaxableAmount = nonTaxableAmount + cvData.getAsDouble("SIDTaxableAmount");
            else
                taxableAmount = taxableAmount + cvData.getAsDouble("SIDTaxableAmount");
            taxAmount = taxAmount + cvData.getAsDouble("SIDTax");
            netAmount = netAmount + cvData.getAsDouble("SIDNetAmount");

            double pTaxPercent = cvData.getAsDouble("SIDTaxPercent");
            double itemCostPrice = cvData.getAsDouble("SIDCostPrice");
            // Line cost is brought back to its pre-tax value and multiplied by quantity. Example:
            // stored cost 55, quantity 2, tax 10% gives 55 × 2 × 100 / 110 = 100.
            itemCostPrice = itemCostPrice * cvData.getAsDouble("SIDQuantity") * (100 / (100 + pTaxPercent));
            totalCostPrice = totalCostPrice + itemCostPrice;
        }

        // The gross stored on each line is already net of discount, so adding the summed discount
        // back gives the pre-discount gross for the master.
        double itemGrossAmount = grossAmount + discount;

        cvMaster = new ContentValues();
        cvMaster.put("SIMCompanyId", companyId);
        cvMaster.put("SIMId", simId);

        cvMaster.put("SIMDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        cvMaster.put("SIMPayMode", payMode);
        cvMaster.put("SIMTaxMode", taxMode);

        // Customer id "-1" leaves the customer id column unset; the name is stored in either case.
        if (!customerId.equals("-1")) {
            cvMaster.put("SIMCustomerId", customerId);
        }
        cvMaster.put("SIMCustomerName", customerName);

        cvMaster.put("SIMBranchId", branchId);
        cvMaster.put("SIMItemQuantity", quantity);
        cvMaster.put("SIMItemGrossAmount", itemGrossAmount);
        cvMaster.put("SIMItemDiscount", discount);

        cvMaster.put("SIMTaxableAmount", taxableAmount);
        cvMaster.put("SIMNonTaxableAmount", nonTaxableAmount);
        cvMaster.put("SIMTotalTax", taxAmount);
        cvMaster.put("SIMItemNetAmount", grossAmount);

        cvMaster.put("SIMNetAmount", netAmount);
        cvMaster.put("SIMTotalCostPrice", totalCostPrice);
        cvMaster.put("SIMCreatedUser", userId);
        // Date and time use the device clock and default time zone, in fixed year-month-day
        // formats.
        cvMaster.put("SIMCreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cvMaster.put("SIMTranId", tranId);
        cvMaster.put("SIMIsSync", 0);
        cvMaster.put("SIMStatus", "F");
        cvMaster.put("SIMCashDiscount", 0);

        // Same intent flag as in onCreate: an existing bill is updated under its id, otherwise
        // master and lines are inserted.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            dbHelper.updateB2CMasterAndDetailData(cvMaster, cvList, String.valueOf(simId));
        } else dbHelper.insertB2CSaleData(cvMaster, cvList);

        if (returnAmount == 0) {
            i = new Intent(B2CSaleDetail.this, B2CSaleView.class);
        } else {
            i = new Intent(B2CSaleDetail.this, B2CSaleReturnView.class);
        }
        // The view screen gets the invoice id under VIEW_INVOICE_ID, and finish() removes this
        // screen so Back does not return to the emptied form.
        i.putExtra(VIEW_INVOICE_ID, simId);
        startActivity(i);
        finish();
    }


    /**
     * Opens the sale history for the selected barcode and the customer id from the launch intent;
     * like addToBill, it needs a unit to have been selected first.
     */
    public void showSaleHistory(View v) {
        if (barcodeId == -1) {
            actBarcode.requestFocus();
            Toast.makeText(this, "You must select an item", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent i = getIntent();
            String customerId = i.getStringExtra("customerId");
            i = new Intent(B2CSaleDetail.this, SaleHistory.class);
            i.putExtra("CustomerId", customerId);
            i.putExtra("BarcodeId", barcodeId);
            startActivity(i);
        }
    }
}
