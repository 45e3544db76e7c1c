/*
 * Builds a business-to-business sale bill one line at a time and saves it as one master row plus
 * detail rows. The user picks a barcode from an autocomplete list, then a unit in the spinner,
 * which loads price, stock and tax data into fields. addToBill turns the entered quantity, price
 * and discount into a detail ContentValues row and appends it to cvList. finishAddingItems totals
 * cvList into a master row and either inserts a new bill or updates the bill named in the
 * launching intent, whose stored lines onCreate preloads into cvList. Customer, pay mode and tax
 * mode come from intent extras read at add and finish time.
 */
package com.example.smartshop;

import android.annotation.SuppressLint;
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

public class B2BSaleDetail extends AppCompatActivity {

    SmartShopDBHelper dbHelper;

    BarcodeAdapter adapter;
    private AutoCompleteTextView actBarcode;
    private EditText txtStockQty, txtUnitPrice, txtQuantity, txtDiscount;
    /**
     * Filled from the item row when a unit is chosen and zeroed by the barcode text watcher;
     * addToBill reads them as the values for the line being priced. taxRate is set only inside
     * addToBill.
     */
    private double stockQty, unitPrice, costPrice, vatRate, cgstRate, sgstRate, taxRate;
    private boolean taxInCostPrice, taxInRetailPrice;
    private String barcodeName, barcode;
    /**
     * barcodeId stays -1 until a unit selection finds an item row, and addToBill refuses to add a
     * line while it is -1.
     */
    private int itemId, barcodeId;

    UnitAdapter unitAdapter;
    private Spinner spinUnit;
    private Units.Unit selectedUnit;

    private Barcodes.Barcode selectedBarcode;

    /**
     * Pending detail rows keyed by SID column names. When a bill is being extended it starts with
     * that bill's stored lines, so finishAddingItems totals old and new lines together.
     */
    List<ContentValues> cvList;

    List<Units.Unit> mUnitArrayList;

    List<Barcodes.Barcode> mArrayList;

    /**
     * Set only in onCreate when an existing bill is extended; a new bill gets both values in
     * finishAddingItems.
     */
    private String invoiceId, tranNo;
    private double uomId;

    /**
     * Extra key under which finishAddingItems passes the saved invoice id to B2BSaleView.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_sale_detail);

        dbHelper = new SmartShopDBHelper(this);

        cvList = new ArrayList<>();

        actBarcode = findViewById(R.id.b2b_autoComplete_Barcode);
        txtStockQty = findViewById(R.id.b2b_stock_qty_value);
        txtUnitPrice = findViewById(R.id.b2b_unit_price_value);
        txtQuantity = findViewById(R.id.b2b_quantity_value);
        txtDiscount = findViewById(R.id.b2b_discount_value);
        spinUnit = findViewById(R.id.spinUnit);

        // Stock quantity is shown for reference only and is never parsed back.
        txtStockQty.setEnabled(false);

        barcodeId = -1;

        // Each barcode row becomes a Barcodes.Barcode for the autocomplete adapter; reading runs
        // from the first row until after the last, so an empty table gives an empty suggestion
        // list.
        Cursor cursor = dbHelper.getAllBarcode();
        List<Barcodes.Barcode> arrayList = new ArrayList<>();
        Barcodes.Barcode barcode;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            barcode = new Barcodes.Barcode(cursor.getInt(cursor.getColumnIndex("BarcodeItemId")),
                    cursor.getInt(cursor.getColumnIndex("BarcodeId")),
                    cursor.getString(cursor.getColumnIndex("Barcode")),
                    cursor.getString(cursor.getColumnIndex("BarcodeName")),
                    cursor.getDouble(cursor.getColumnIndex("BarcodeStockQty")),
                    cursor.getDouble(cursor.getColumnIndex("BarcodeRetailPrice")),
                    cursor.getDouble(cursor.getColumnIndex("BarcodeCostPrice")),
                    cursor.getInt(cursor.getColumnIndex("BarcodeTaxInCostPrice")) > 0,
                    cursor.getInt(cursor.getColumnIndex("BarcodeTaxInRetailPrice")) > 0,
                    cursor.getDouble(cursor.getColumnIndex("BarcodeCGST")),
                    cursor.getDouble(cursor.getColumnIndex("BarcodeSGST")),
                    cursor.getDouble(cursor.getColumnIndex("BarcodeVAT")),
                    cursor.getInt(cursor.getColumnIndex("BarcodeUOMId"))
            );

            arrayList.add(barcode);
            cursor.moveToNext();
        }

        adapter = new BarcodeAdapter(this, R.layout.activity_b2b_sale_detail, R.id.lbl_name, arrayList);
        actBarcode.setAdapter(adapter);

        actBarcode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Only the item id is taken from the chosen suggestion; price and tax fields are
                // filled later, when a unit is selected in the spinner built for that item.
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
                // Any edit of the barcode text drops the previous selection, so an item cannot be
                // billed once the text no longer names it; barcodeId going back to -1 is what
                // addToBill checks.
                itemId = -1;
                barcodeId = -1;
                // Qualified with the outer class because onCreate declares a local variable named
                // barcode of type Barcodes.Barcode.
                B2BSaleDetail.this.barcode = "";
                barcodeName = "";
                stockQty = 0.0;
                unitPrice = 0.00;
                costPrice = 0.00;
                taxInCostPrice = false;
                taxInRetailPrice = false;
                cgstRate = 0.00;
                sgstRate = 0.00;
                vatRate = 0.00;
                uomId = 0;

                txtStockQty.setText("");
                txtUnitPrice.setText("");
                clearSpinner();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The update-bill-no and update-tran-no extras name the bill being extended; they are kept
        // in fields for finishAddingItems.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            invoiceId = getIntent().getStringExtra("update-bill-no");
            tranNo = getIntent().getStringExtra("update-tran-no");

            // Load the existing lines of the bill being extended
            Cursor cSid = dbHelper.getB2BSaleDetailById(invoiceId);
            // Copies each stored column into a row shaped like the ones addToBill builds, so the
            // totals in finishAddingItems treat both kinds alike.
            while (cSid.moveToNext()) {

                ContentValues cv = new ContentValues();

                cv.put("SIDBarCodeId", cSid.getInt(cSid.getColumnIndex("SIDBarCodeId")));
                cv.put("SIDQuantity", cSid.getDouble(cSid.getColumnIndex("SIDQuantity")));
                cv.put("SIDUOMId", cSid.getInt(cSid.getColumnIndex("SIDUOMId")));
                cv.put("SIDUnitPrice", cSid.getDouble(cSid.getColumnIndex("SIDUnitPrice")));
                cv.put("SIDDiscountPercent", cSid.getDouble(cSid.getColumnIndex("SIDDiscountPercent")));
                cv.put("SIDDiscount", cSid.getDouble(cSid.getColumnIndex("SIDDiscount")));
                cv.put("SIDGrossAmount", cSid.getDouble(cSid.getColumnIndex("SIDGrossAmount")));
                cv.put("SIDTaxableAmount", cSid.getDouble(cSid.getColumnIndex("SIDTaxableAmount")));
                cv.put("SIDTaxPercent", cSid.getDouble(cSid.getColumnIndex("SIDTaxPercent")));
                cv.put("SIDTax", cSid.getDouble(cSid.getColumnIndex("SIDTax")));
                cv.put("SIDNetAmount", cSid.getDouble(cSid.getColumnIndex("SIDNetAmount")));
                cv.put("SIDActualUnitPrice", cSid.getDouble(cSid.getColumnIndex("SIDActualUnitPrice")));
                cv.put("SIDCostPrice", cSid.getDouble(cSid.getColumnIndex("SIDCostPrice")));
                cv.put("SIDTaxInUnitPrice", cSid.getInt(cSid.getColumnIndex("SIDTaxInUnitPrice")));
                cv.put("SIDMRP", cSid.getDouble(cSid.getColumnIndex("SIDMRP")));
                cv.put("SIDCGSTPercent", cSid.getDouble(cSid.getColumnIndex("SIDCGSTPercent")));
                cv.put("SIDCGST", cSid.getDouble(cSid.getColumnIndex("SIDCGST")));
                cv.put("SIDSGSTPercent", cSid.getDouble(cSid.getColumnIndex("SIDSGSTPercent")));
                cv.put("SIDSGST", cSid.getDouble(cSid.getColumnIndex("SIDSGST")));
                cv.put("SIDVATPercent", cSid.getDouble(cSid.getColumnIndex("SIDVATPercent")));
                cv.put("SIDVAT", cSid.getDouble(cSid.getColumnIndex("SIDVAT")));

                cvList.add(cv);
            }
        }
    }

    /**
     * Replaces the spinner adapter with an empty one so no unit of the previous item stays
     * selectable.
     */
    private void clearSpinner() {
        List<Units.Unit> empty = new ArrayList<>();
        unitAdapter = new UnitAdapter(this, android.R.layout.simple_spinner_item, empty);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);
    }

    /**
     * Units come from columns 0 and 1 of the unit query, taken as id and name. A new selection
     * listener is attached each time the adapter is rebuilt.
     */
    private void populateSpinner(int itemId) {
        Cursor cursor = dbHelper.getUnitByItemId(itemId);
        List<Units.Unit> arrayList = new ArrayList<>();

        Units.Unit unit;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            unit = new Units.Unit(cursor.getInt(0), cursor.getString(1));
            arrayList.add(unit);
            cursor.moveToNext();
        }

        unitAdapter = new UnitAdapter(this, android.R.layout.simple_spinner_item, arrayList);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinUnit.setAdapter(unitAdapter);

        spinUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected unit's id is the key passed to getItemDetailByBarcodeId. If several
                // rows come back, the last row's values are kept; if none match, the fields keep
                // whatever values they held before.
                selectedUnit = (Units.Unit) parent.getItemAtPosition(position);
                int unitId = selectedUnit.getUnitId();
                Cursor cursor = dbHelper.getItemDetailByBarcodeId(unitId);

                while (cursor.moveToNext()) {
                    barcodeId = cursor.getInt(cursor.getColumnIndex("BarcodeId"));
                    barcode = cursor.getString(cursor.getColumnIndex("Barcode"));
                    barcodeName = cursor.getString(cursor.getColumnIndex("BarcodeName"));
                    stockQty = cursor.getDouble(cursor.getColumnIndex("BarcodeStockQty"));
                    unitPrice = cursor.getDouble(cursor.getColumnIndex("BarcodeRetailPrice"));
                    costPrice = cursor.getDouble(cursor.getColumnIndex("BarcodeCostPrice"));
                    taxInCostPrice = (cursor.getInt(cursor.getColumnIndex("BarcodeTaxInCostPrice")) > 0);
                    taxInRetailPrice = (cursor.getInt(cursor.getColumnIndex("BarcodeTaxInRetailPrice")) > 0);
                    // CGST and SGST rates are set to zero for this sale; only the VAT rate is read
                    // from the item row.
                    cgstRate = 0.00;
                    sgstRate = 0.00;
                    vatRate = cursor.getDouble(cursor.getColumnIndex("BarcodeVAT"));
                    uomId = cursor.getDouble(cursor.getColumnIndex("BarcodeUOMId"));

                    txtStockQty.setText(String.format("%.2f", stockQty));
                    // Price is formatted with Locale.US so the decimal point parses with
                    // Double.parseDouble in addToBill; the stock text is not parsed, so it uses
                    // the default locale.
                    txtUnitPrice.setText(String.format(Locale.US, "%.2f", unitPrice));
                }
                cursor.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Checks selection, price, quantity and discount in that order, stopping at the first failure
     * with focus on that field and a toast. Price may be zero, quantity must be positive, and an
     * empty discount is written back as "0" so it parses below.
     */
    public void addToBill(View view) {
        if (barcodeId == -1) {
            actBarcode.requestFocus();
            Toast.makeText(this, "You must select an item", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtUnitPrice.getText().toString().length() == 0 ||
                Double.parseDouble(txtUnitPrice.getText().toString()) < 0) {
            txtUnitPrice.requestFocus();
            Toast.makeText(this, "You must enter a valid unit price", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtQuantity.getText().toString().length() == 0 ||
                Double.parseDouble(txtQuantity.getText().toString()) <= 0) {
            txtQuantity.requestFocus();
            Toast.makeText(this, "You must enter a valid quantity", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtDiscount.getText().toString().length() == 0) {
            txtDiscount.setText("0");
        } else if (Double.parseDouble(txtDiscount.getText().toString()) < 0) {
            txtDiscount.requestFocus();
            Toast.makeText(this, "You must enter a valid discount", Toast.LENGTH_SHORT).show();
            return;
        }

        String custType;
        String custId;
        String custName;
        String payMode;
        String taxMode;

        Intent i = getIntent();

        // Both branches read the same five extras; only taxMode is used in this method.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            custType = i.getStringExtra("customerType");
            custId = i.getStringExtra("customerId");
            custName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
        } else {
            custType = i.getStringExtra("customerType");
            custId = i.getStringExtra("customerId");
            custName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");
        }

        // Tax mode V applies the item's VAT rate; any other mode zeroes every rate, so the line
        // carries no tax.
        if (taxMode.equals("V")) {
            taxRate = vatRate;
        } else {
            cgstRate = 0;
            sgstRate = 0;
            vatRate = 0;
            taxRate = 0;
        }

        double unitPriceVal = Double.parseDouble(txtUnitPrice.getText().toString());
        double qty = Double.parseDouble(txtQuantity.getText().toString());
        double discount = Double.parseDouble(txtDiscount.getText().toString());

        // Discount is a flat amount taken off the gross, not a percentage: 3 units at 40 with a
        // discount of 20 give a gross of 120 and a net of 100 before tax.
        double grossAmount = qty * unitPriceVal;
        double netAmount = grossAmount - discount;
        double taxableAmount;
        double costPrice = 0.00;
        double discountPercent;
        double taxAmount;

        // Strip the tax out of a tax-inclusive retail price
        if (taxInRetailPrice) {
            // Multiplying by 100 over taxRate plus 100 reverses a tax-inclusive price: at 18
            // percent a net of 118 gives 118 × 100 / 118 = 100 taxable.
            taxableAmount = netAmount * (100 / (taxRate + 100));
        } else {
            taxableAmount = netAmount;
        }

        // The local costPrice shadows the field, which is why the field is reached through
        // B2BSaleDetail.this. A cost that excludes tax is raised by the rate, so a cost of 50 at
        // 10 percent is stored as 55 and the stored cost always includes tax.
        if (taxInCostPrice) {
            costPrice = B2BSaleDetail.this.costPrice;
        } else {
            costPrice = (B2BSaleDetail.this.costPrice + ((B2BSaleDetail.this.taxRate / 100) * B2BSaleDetail.this.costPrice));
        }

        taxAmount = ((taxRate / 100) * taxableAmount);

        // The percentage is only computed for a non-zero gross, so a zero price gives
        // 0% instead of dividing by zero. For example, a discount of 10 on a gross of 200 is 5%.
        if (grossAmount != 0.00)
            discountPercent = (discount / grossAmount) * 100;
        else
            discountPercent = 0;

        // Net is rebuilt as taxable plus tax, so an inclusive price keeps its total (100 + 18 =
        // 118) while an exclusive one grows (100 taxable at 18 percent becomes 118).
        netAmount = taxableAmount + taxAmount;

        // In V mode cgstRate and sgstRate are zero, so vatAmount equals taxAmount; in other modes
        // all three amounts are zero.
        double cgstAmount = ((cgstRate / 100) * taxableAmount);
        double sgstAmount = ((sgstRate / 100) * taxableAmount);
        double vatAmount = ((vatRate / 100) * taxableAmount);

        ContentValues cv = new ContentValues();

        cv.put("SIDBarCodeId", barcodeId);
        cv.put("SIDQuantity", qty);
        cv.put("SIDUOMId", uomId);
        cv.put("SIDUnitPrice", unitPriceVal);
        cv.put("SIDDiscountPercent", discountPercent);
        cv.put("SIDDiscount", discount);
        // SIDGrossAmount receives the taxable amount, which is after discount and without
        // inclusive tax; finishAddingItems adds the discounts back when it builds the master
        // gross.
        cv.put("SIDGrossAmount", taxableAmount);
        cv.put("SIDTaxableAmount", taxableAmount);
        cv.put("SIDTaxPercent", taxRate);
        cv.put("SIDTax", taxAmount);
        cv.put("SIDNetAmount", netAmount);
        // Quantity was checked to be above zero, so this per-unit net cannot divide by zero.
        cv.put("SIDActualUnitPrice", netAmount / qty);
        cv.put("SIDCostPrice", costPrice);
        cv.put("SIDTaxInUnitPrice", taxInRetailPrice);
        cv.put("SIDMRP", 0);
        cv.put("SIDCGSTPercent", cgstRate);
        cv.put("SIDCGST", cgstAmount);
        cv.put("SIDSGSTPercent", sgstRate);
        cv.put("SIDSGST", sgstAmount);
        cv.put("SIDVATPercent", vatRate);
        cv.put("SIDVAT", vatAmount);

        cvList.add(cv);

        Toast.makeText(this, "Added", Toast.LENGTH_SHORT).show();

        // Clearing the barcode text fires the text watcher, which resets barcodeId to -1 and
        // empties the unit spinner, so the next line needs a fresh selection.
        actBarcode.setText("");
        txtStockQty.setText("");
        txtQuantity.setText("");
        txtUnitPrice.setText("");
        txtDiscount.setText("");

        actBarcode.requestFocus();
    }

    @SuppressLint("SimpleDateFormat")
    public void finishAddingItems(View view) {
        // At least one line, preloaded or newly added, must exist before a bill is written.
        if (cvList.size() == 0) {
            Toast.makeText(this, "You must add some items", Toast.LENGTH_SHORT).show();
            return;
        }

        Cursor c;

        c = dbHelper.getSetupData();

        String companyId = "";
        String branchId = "";
        String userId = "";

        // If the setup table has several rows the last one wins; with none, company, branch and
        // user stay empty strings.
        while (c.moveToNext()) {
            companyId = c.getString(c.getColumnIndex("SCompanyId"));
            branchId = String.valueOf(c.getInt(c.getColumnIndex("SBranchId")));
            userId = String.valueOf(c.getInt(c.getColumnIndex("SUserId")));
        }

        String custType;
        String custId;
        String custName;
        String payMode;
        String taxMode;
        String invoiceId;
        String tranNo;

        Intent i = getIntent();

        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            custType = i.getStringExtra("customerType");
            custId = i.getStringExtra("customerId");
            custName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");

            invoiceId = this.invoiceId;
            tranNo = this.tranNo;
        } else {
            custType = i.getStringExtra("customerType");
            custId = i.getStringExtra("customerId");
            custName = i.getStringExtra("customerName");
            payMode = i.getStringExtra("payMode");
            taxMode = i.getStringExtra("taxMode");

            // A new bill takes its number from the helper, and the transaction number is the two
            // strings joined: branch 3 and invoice 15 give 315.
            invoiceId = String.valueOf(dbHelper.getB2BSaleInvoiceId());
            tranNo = branchId + invoiceId;
        }

        double quantity = 0;
        double grossAmount = 0;
        double totalDiscount = 0;
        double taxableAmount = 0;
        double nonTaxableAmount = 0;
        double totalTax = 0;
        double netAmount = 0;
        double totalCostPrice = 0;

        for (ContentValues cv : cvList) {
            // Each line, including those preloaded from the stored bill, is stamped with the
            // invoice id before saving.
            cv.put("SIDSIMId", invoiceId);
            quantity = quantity + cv.getAsDouble("SIDQuantity");
            grossAmount = grossAmount + cv.getAsDouble("SIDGrossAmount");
            totalDiscount = totalDiscount + cv.getAsDouble("SIDDiscount");
            double tax = cv.getAsDouble("SIDTax");
            // Lines with zero tax count as non-taxable; in any tax mode other than V every newly
            // added line lands here.
            if (tax == 0.00) {
                nonTaxableAmount = nonTaxableAmount + cv.getAsDouble("SIDTaxableAmount");
            } else {
                taxableAmount = taxableAmount + cv.getAsDouble("SIDTaxableAmount");
            }
            totalTax = totalTax + cv.getAsDouble("SIDTax");
            netAmount = netAmount + cv.getAsDouble("SIDNetAmount");
            double taxPercent = cv.getAsDouble("SIDTaxPercent");
            // Stored cost includes tax, so it is divided back out per line: a cost of 55 times a
            // quantity of 2 at 10 percent gives 110 × 100 / 110 = 100.
            totalCostPrice = totalCostPrice + (cv.getAsDouble("SIDCostPrice") * cv.getAsDouble("SIDQuantity")) * (100 / (taxPercent + 100));
        }

        // Line gross columns hold amounts after discount, so adding the discounts back restores an
        // amount before discount: lines of 100 and 50 with discounts 20 and 0 give 170.
        double itemGrossAmount = grossAmount + totalDiscount;

        ContentValues cv = new ContentValues();

        cv.put("SIMCompanyId", companyId);
        cv.put("SIMId", invoiceId);
        cv.put("SIMDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        cv.put("SIMPayMode", payMode);
        cv.put("SIMTaxMode", taxMode);
        // A customer id of -1 means no customer, so the column is left out of the master row.
        if (!custId.equals("-1")) {
            cv.put("SIMCustomerId", custId);
        }
        cv.put("SIMCustomerName", custName);
        cv.put("SIMBranchId", branchId);
        cv.put("SIMItemQuantity", quantity);
        cv.put("SIMItemGrossAmount", itemGrossAmount);
        cv.put("SIMItemDiscount", totalDiscount);
        cv.put("SIMTaxableAmount", taxableAmount);
        cv.put("SIMNonTaxableAmount", nonTaxableAmount);
        cv.put("SIMTotalTax", totalTax);
        // SIMItemNetAmount takes the summed line gross columns, which are after discount and
        // before tax, while SIMNetAmount holds the sum including tax.
        cv.put("SIMItemNetAmount", grossAmount);
        cv.put("SIMNetAmount", netAmount);
        cv.put("SIMTotalCostPrice", totalCostPrice);
        cv.put("SIMCreatedUser", userId);
        cv.put("SIMCreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cv.put("SIMTranId", tranNo);
        cv.put("SIMIsSync", 0);
        cv.put("SIMStatus", "F");

        // An extended bill is updated under its existing invoice id with the full line list;
        // otherwise master and lines are inserted as a new bill.
        if (getIntent().hasExtra("adding-more-items-to-bill")) {
            dbHelper.updateB2BMasterAndDetailData(cv, cvList, String.valueOf(invoiceId));
        } else {
            dbHelper.insertB2BSaleData(cv, cvList);
        }

        // The viewer opens on the saved invoice, and finish removes this entry screen so going
        // back does not return to it.
        Intent it = new Intent(this, B2BSaleView.class);
        it.putExtra(VIEW_INVOICE_ID, invoiceId);
        startActivity(it);
        finish();
    }
}
