/*
 * Records a customer payment in the local database and, for a receipt already stored, prints it on
 * a paired Bluetooth ESC/POS printer. onCreate fills the customer autocomplete from getAllCustomer
 * and reads company and account settings from the setup table. When opened with the edit-mode
 * extra, it also fills the form from the stored receipt and decides whether it may be saved again.
 * saveReceipt validates the form and writes a row through insertReceipt, while printReceipt
 * rebuilds the text from the database by receiptId and centres header lines with
 * fixedLengthNumber. customerId, receiptId, tranId and the company strings are shared state:
 * onCreate or the listeners set them, and the save and print paths read them later.
 */
package com.example.smartshop;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.CustomerAdapter;
import com.example.smartshop.utils.Customers;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Receipt extends AppCompatActivity {

    private AutoCompleteTextView actCustomer;
    private EditText txtDescription, txtAmount, txtBalance;
    private Button btnPrint;
    SmartShopDBHelper dbHelper;
    List<Customers.Customer> mArrayList;
    CustomerAdapter adapter;
    private String receiptId;
    private String tranId;
    private String companyId;
    private String branchId;
    private String userId;
    private String toAccountId;
    private String companyName = "Example Store";
    String companyNameLine = "", companyAddress1 = "", companyAddress2 = "", companyMobile = "", companyGstin = "";
    /**
     * -1 means no customer has been picked from the suggestions, and saveReceipt refuses to save
     * while it holds -1.
     */
    private int customerId;
    private String customerName;
    private Customers.Customer selectedPerson;
    private static final int PERMISSION_BLUETOOTH = 1 ;
    /**
     * Only assigned in edit mode; saveReceipt reads it before letting a loaded receipt be written
     * again.
     */
    private boolean isEditable;
    String spacer = "                  ";
    /**
     * Scratch width for the centring code, overwritten before each fixedLengthNumber call.
     */
    int endPoint;
    /**
     * df drops trailing zeros and is used for the printed amount, so 1250.50 prints as 1250.5.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        dbHelper = new SmartShopDBHelper(this);
        actCustomer = findViewById(R.id.rcpt_autoComplete_Customer);
        txtDescription = findViewById(R.id.rcpt_description);
        txtAmount = findViewById(R.id.rcpt_amount);
        txtBalance = findViewById(R.id.rcpt_balance);
        btnPrint = findViewById(R.id.rcpt_btn_print);
        txtBalance.setEnabled(false);

        //Load customers
        customerId = -1;
        customerName = "";

        Cursor cursor = dbHelper.getAllCustomer();

        List<Customers.Customer> tmpCustomer = new ArrayList<>();
        // Columns 0 and 1 are read by position as id and name, while the balance is looked up by
        // column name.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tmpCustomer.add(new Customers.Customer(cursor.getInt(0), cursor.getString(1), cursor.getDouble(cursor.getColumnIndex("CustomerOpeningBalance"))));
            cursor.moveToNext();
        }
        cursor.close();
        adapter = new CustomerAdapter(this, R.layout.activity_receipt, R.id.lbl_name, tmpCustomer);
        actCustomer.setAdapter(adapter);
        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only picking a suggestion sets a real customerId and shows that customer's
                // stored balance.
                selectedPerson = (Customers.Customer) parent.getItemAtPosition(position);
                customerId = selectedPerson.getCustomerId();
                customerName = selectedPerson.getCustomerName();
                txtBalance.setText(String.format("%.2f", selectedPerson.getCustomerBalance()));
            }
        });

        actCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit of the name after a pick resets the id, so changed text can't be saved
                // against the earlier customer.
                customerId = -1;
            }

            @Override
            public void afterTextChanged(Editable s) {
                customerName = s.toString();
            }
        });

        //Get setup data
        Cursor setup = dbHelper.getSetupData();
        // If several setup rows exist the last one wins; with none, the ids stay null and
        // companyName keeps its default.
        while (setup.moveToNext()) {
            companyId = setup.getString(setup.getColumnIndex("SCompanyId"));
            branchId = String.valueOf(setup.getInt(setup.getColumnIndex("SBranchId")));
            userId = String.valueOf(setup.getInt(setup.getColumnIndex("SUserId")));
            toAccountId = String.valueOf(setup.getInt(setup.getColumnIndex("SCashAccountId")));
            companyName = setup.getString(setup.getColumnIndex("SCompanyName"));
            companyAddress1 = setup.isNull(setup.getColumnIndex("SAddress1")) ? "" : setup.getString(setup.getColumnIndex("SAddress1"));
            companyAddress2 = setup.isNull(setup.getColumnIndex("SAddress2")) ? "" : setup.getString(setup.getColumnIndex("SAddress2"));
            companyMobile = setup.isNull(setup.getColumnIndex("SMobile")) ? "" : setup.getString(setup.getColumnIndex("SMobile"));
            // The label is prefixed even when the column is null, so the printed line is never
            // blank.
            companyMobile = "Mobile : " + companyMobile;
            companyGstin = setup.isNull(setup.getColumnIndex("STaxNo")) ? "" : setup.getString(setup.getColumnIndex("STaxNo"));
            companyGstin = "GSTIN : " + companyGstin;
        }
        setup.close();

        // Hidden for a new receipt, since printing reads the receipt back from the database by
        // receiptId, which only edit mode has set at this point.
        btnPrint.setVisibility(View.GONE);
        //If edit mode enabled
        if (getIntent().hasExtra(ReceiptList.RECEIPT_EDIT_MODE)) {
            receiptId = getIntent().getStringExtra(ReceiptList.VIEW_RECEIPT_ID);
            btnPrint.setVisibility(View.VISIBLE);

            Cursor rcptCursor = dbHelper.getReceiptById(receiptId);
            while (rcptCursor.moveToNext()) {
                // setText fires the TextWatcher, which sets customerId to -1, so the id has to be
                // assigned after it, as the next line does.
                actCustomer.setText(rcptCursor.getString(rcptCursor.getColumnIndex("CustomerName")));
                customerId = rcptCursor.getInt(rcptCursor.getColumnIndex("ReceiptFromAccountId"));
                // Shows the sum of this receipt's amount and the customer's stored balance, e.g.
                // 200 and 800 show 1000.00.
                double tmpBalance = rcptCursor.getDouble(rcptCursor.getColumnIndex("ReceiptAmount")) + rcptCursor.getDouble(rcptCursor.getColumnIndex("CustomerOpeningBalance"));
                txtBalance.setText(String.format("%.2f",tmpBalance));
                // Locale.US keeps a '.' decimal point, which Double.parseDouble in saveReceipt
                // needs.
                txtAmount.setText(String.format(Locale.US, "%.2f", rcptCursor.getDouble(rcptCursor.getColumnIndex("ReceiptAmount"))));
                txtDescription.setText(rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptDescription")));
                tranId = rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptTranId"));

                // Only an unsynced receipt (ReceiptIsSync 0) with status F can be saved again.
                if(rcptCursor.getInt(rcptCursor.getColumnIndex("ReceiptIsSync")) == 0 && (rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptStatus")).equals("F"))){
                    isEditable = true;
                }
                else
                    isEditable = false;
            }
            rcptCursor.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.receipt_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_customer_list:
            {
                Intent intent = new Intent(this, CustomerList.class);
                startActivity(intent);
                return true;
            }

            case R.id.action_receipt_list:{
                Intent intent = new Intent(this, ReceiptList.class);
                startActivity(intent);
                return true;
            }

            default:{
                return super.onContextItemSelected(item);
            }
        }
    }

    /**
     * Click handler for the save button. Checks run in the order customer, description, amount,
     * each focusing its field and stopping at the first failure.
     */
    public void saveReceipt(View view) {
        if(customerId == -1)
        {
            actCustomer.requestFocus();
            Toast.makeText(this, "You must select a customer", Toast.LENGTH_SHORT).show();
            return;
        }
        if(txtDescription.getText().toString().length() == 0)
        {
            txtDescription.requestFocus();
            Toast.makeText(this, "You must enter a description", Toast.LENGTH_SHORT).show();
            return;
        }
        // The empty test comes first so parseDouble never sees an empty string; an amount of zero
        // is rejected.
        if(txtAmount.getText().toString().length() == 0 || Double.parseDouble(txtAmount.getText().toString()) == 0)
        {
            txtAmount.requestFocus();
            Toast.makeText(this, "You must enter a valid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!getIntent().hasExtra(ReceiptList.RECEIPT_EDIT_MODE)) {
            // A new receipt takes the next id from the helper, and the transaction id is the
            // branch id with that id appended as text, e.g. branch 3 and receipt 15 give "315".
            receiptId = String.valueOf(dbHelper.getReceiptId());
            tranId = branchId + receiptId;
        }
        else
        {
            // In edit mode receiptId and tranId keep the values loaded in onCreate.
            if(!isEditable) {
                Toast.makeText(this, "Cannot edit cancelled/sync receipt", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Status F and IsSync 0 are the same values onCreate requires before a loaded receipt
        // counts as editable.
        ContentValues receipt = new ContentValues();
        receipt.put("ReceiptCompanyId", companyId);
        receipt.put("ReceiptId", receiptId);
        receipt.put("ReceiptDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        receipt.put("ReceiptDescription", txtDescription.getText().toString());
        receipt.put("ReceiptFromAccountId", customerId);
        receipt.put("ReceiptToAccountId", toAccountId);
        receipt.put("ReceiptAmount", Double.parseDouble(txtAmount.getText().toString()));
        receipt.put("ReceiptBranchId", branchId);
        receipt.put("ReceiptTranId", tranId);
        receipt.put("ReceiptStatus", "F");
        receipt.put("ReceiptCreatedUser", userId);
        receipt.put("ReceiptCreatedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        receipt.put("ReceiptIsSync", 0);

        dbHelper.insertReceipt(receipt);
        Toast.makeText(this, "Receipt saved", Toast.LENGTH_SHORT).show();

        // Clearing the name fires the TextWatcher, resetting customerId to -1 so the next receipt
        // needs a fresh pick.
        actCustomer.setText("");
        txtBalance.setText("");
        txtDescription.setText("");
        txtAmount.setText("");
        actCustomer.requestFocus();
    }

    double _amount;
    String _receiptDate, _customerName, _description, _receiptNo;
    /**
     * Reads the receipt by receiptId into the underscore fields. If no row matches, they keep
     * earlier values, and before any read they concatenate as "null".
     */
    public String generateInvoiceHeaderString() {

        Cursor rcptCursor = dbHelper.getReceiptById(receiptId);
        while (rcptCursor.moveToNext()) {
            _receiptNo = rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptTranId"));
            _receiptDate = rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptDate"));
            _customerName = rcptCursor.getString(rcptCursor.getColumnIndex("CustomerName"));
            _description = rcptCursor.getString(rcptCursor.getColumnIndex("ReceiptDescription"));
            _amount = rcptCursor.getDouble(rcptCursor.getColumnIndex("ReceiptAmount"));
        }
        rcptCursor.close();
        String receiptNo = "Receipt No : " + _receiptNo;
        String date = "Date : " + _receiptDate;
        String cusName = "Customer : " + _customerName;
        String desc = "Description : " + _description;
        String amount = "Amount : " + df.format(_amount);
        return  receiptNo + "\n" + date + "\n" + cusName + "\n" + desc + "\n" + amount + "\n";
    }

    /**
     * Pads on the right to the given width, then cuts to it: ("ab", 4) gives "ab" plus two spaces,
     * and longer text is truncated.
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-" + length + "s", string).substring(0,length);
    }

    /**
     * Pads on the left, so the text ends at the given column: ("RECEIPT", 19) gives 12 spaces then
     * RECEIPT, and longer text keeps only its first characters.
     */
    public static String fixedLengthNumber(String string, int length) {
        return String.format("%1$" + length + "s", string).substring(0,length);
    }

    public String generateCompanyDetail() {
        // A width of 16 plus half the text length puts the middle of the text near column 16 of
        // the 32-character line. For a 10-character address, endPoint is 21, so 11 spaces come
        // first and the text fills columns 11 to 20. Text longer than 32 characters is cut, e.g.
        // 40 characters keep only 36.
        endPoint = (16 + (companyAddress1.length() / 2));
        String address1 = fixedLengthNumber(companyAddress1, endPoint);
        endPoint = (16 + (companyAddress2.length() / 2));
        String address2 = fixedLengthNumber(companyAddress2, endPoint);
        endPoint = (16 + (companyMobile.length() / 2));
        String mobile = fixedLengthNumber(companyMobile, endPoint);
        endPoint = (16 + (companyGstin.length() / 2));
        String gstin = fixedLengthNumber(companyGstin, endPoint);
        return address1 + "\n" + address2 + "\n" + mobile + "\n" + gstin + "\n";
    }

    /**
     * Without the Bluetooth permission it only requests it and returns, so the button has to be
     * pressed again after permission is granted.
     */
    public void printReceipt(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        }
        else {
            try {
                // Uses the first paired Bluetooth printer, at 203 dpi on 48 mm paper with 32
                // characters per line; the centring around column 16 relies on this 32-character
                // width.
                EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);

                endPoint = (16 + (companyName.length() / 2));
                companyNameLine = fixedLengthNumber(companyName, endPoint);
                String title = "RECEIPT";
                // 19 follows the same rule, 16 plus half of "RECEIPT"'s 7 characters, rounded down
                // to 3.
                endPoint = 19;
                title = fixedLengthNumber(title,endPoint);

                String plainText = "\n" + companyNameLine + "\n" +
                        generateCompanyDetail() + "\n" +
                        generateInvoiceHeaderString() + "\n" +
                        title + "\n\n" +
                        generateInvoiceHeaderString()+ "\n";

                // The lines are already padded for centring, so each is sent with the [L]
                // left-alignment tag. Each generate call reads the database again.
                String printThis = "[L]\n" +
                        "[L]<font size='tall'>" + companyNameLine + "</font>\n" +
                        "[L]" + generateCompanyDetail() + "\n" +
                        "[L]<font size='tall'>" + title + "</font>\n\n" +
                        "[L]" + generateInvoiceHeaderString() + "\n";

                printer.printFormattedText(printThis);
                printer.disconnectPrinter();
            } catch (EscPosConnectionException e) {
                Toast.makeText(this, "This is Error msg : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
