/*
 * Activity that lists consumer sale invoices between two dates, optionally filtered by one
 * customer, in a table with cash, credit and overall totals net of returns. onCreate links both
 * date fields to picker dialogs, sets them to today and loads every customer into an autocomplete
 * box, then calls showData. showData clears the table, adds the headers and calls addData, which
 * queries the database, adds one row per invoice and fills the four total fields that showData
 * then prints. showSaleData checks that both dates are filled before reloading, and a long press
 * on a data cell opens that invoice.
 */
package com.example.smartshop;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.CustomerAdapter;
import com.example.smartshop.utils.Customers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class B2CSaleList extends AppCompatActivity implements View.OnLongClickListener {

    /**
     * Intent extra key that carries the invoice id to both the sale view and the sale return view.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";
    private EditText dtpFrom;
    private EditText dtpTo;
    private AutoCompleteTextView actCustomer;
    private TextView txtTotalCash;
    private TextView txtTotalCredit;
    private TextView txtTotal;

    CustomerAdapter adapter;
    private Customers.Customer selectedPerson;
    /**
     * Starts at -1 and is set to the picked customer's id; any edit of the box text sets it back
     * to -1. addData passes it unchanged to the sale list query.
     */
    private int customerId;
    /**
     * Follows the text in the customer box after each edit, and the name of a picked suggestion.
     */
    private String customerName;
    /**
     * These four running totals are reset and filled by addData and read by showData, so addData
     * must run before they are displayed.
     */
    private double totalSaleCash;
    private double totalSaleCredit;
    private double totalReturnCash;
    private double totalReturnCredit;
    /**
     * Shared by both date fields; each click builds a new dialog and stores it here.
     */
    private DatePickerDialog datepicker;
    SmartShopDBHelper dbHelper;

    List<Customers.Customer> mArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_list);
        dtpFrom = (EditText) findViewById(R.id.b2c_edit_date);
        dtpTo = (EditText) findViewById(R.id.b2c_edit_to_date);
        actCustomer = (AutoCompleteTextView) findViewById(R.id.b2c_ac_customer);
        txtTotalCash = (TextView) findViewById(R.id.b2c_textview_cash_total);
        txtTotalCredit = (TextView) findViewById(R.id.b2c_textview_credit_total);
        txtTotal = (TextView) findViewById(R.id.b2c_textview_total);

        dbHelper = new SmartShopDBHelper(this);

        // TYPE_NULL keeps the field from taking typed text, so a date is set only through the
        // dialog.
        dtpFrom.setInputType(InputType.TYPE_NULL);
        dtpFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get today's date from calendar
                Calendar cal = Calendar.getInstance();
                // The dialog always opens on today's date, not on the date already in the field.
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                datepicker = new DatePickerDialog(B2CSaleList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                        // when click done and grab value from user, show selected date in edittext
                        dtpFrom.setText(String.format("%02d",dayOfMonth)+"/"+String.format("%02d",(monthOfYear+1))+"/"+yr);

                    }
                }, year, month, day);

                // show dialog box
                datepicker.show();
            }
        });
        // add current date into edittext using date format
        Date date = Calendar.getInstance().getTime();
        // Same pattern that addData parses, so the default text always parses.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strDate = formatter.format(date);
        dtpFrom.setText(strDate);

        dtpTo.setInputType(InputType.TYPE_NULL);
        dtpTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get today's date from calendar
                Calendar cal = Calendar.getInstance();
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int month = cal.get(Calendar.MONTH);
                int year = cal.get(Calendar.YEAR);

                datepicker = new DatePickerDialog(B2CSaleList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                        // when click done and grab value from user, show selected date in edittext
                        dtpTo.setText(String.format("%02d",dayOfMonth)+"/"+String.format("%02d",(monthOfYear+1))+"/"+yr);

                    }
                }, year, month, day);

                // show dialog box
                datepicker.show();
            }
        });
        // Both ends start at today, so the first load shows only today's invoices.
        dtpTo.setText(strDate);

        customerId = -1;
        customerName = "";

        Cursor cursor = dbHelper.getAllCustomer();
        List<Customers.Customer> mArrayList = new ArrayList<Customers.Customer>();
        cursor.moveToFirst();
        // Column 0 is read as the customer id and column 1 as the name; an empty cursor leaves the
        // list empty.
        for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()){
            mArrayList.add(new Customers.Customer(cursor.getInt(0), cursor.getString(1)));
        }
        adapter = new CustomerAdapter(B2CSaleList.this, R.layout.activity_b2c_sale_list, R.id.lbl_name, mArrayList);
        actCustomer.setAdapter(adapter);
        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                // Picking a suggestion sets both the id filter and the name.
                selectedPerson = (Customers.Customer) parent.getItemAtPosition(pos);
                customerId = selectedPerson.getCustomerId();
                customerName = selectedPerson.getCustomerName();
            }
        });
        actCustomer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text, including typing after a pick, drops the customer filter
                // back to -1.
                customerId = -1;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                customerName = s.toString();
            }

        });

        // First load, using today's date range and customerId -1.
        showData();
    }

    /**
     * Rebuilds the table from scratch on each call. If a date fails to parse, addData stops before
     * resetting the totals, so the table shows only headers and the totals from the last good load
     * stay on screen.
     */
    private void showData() {

        TableLayout table = (TableLayout) findViewById(R.id.table);
        table.removeAllViews();
        addHeaders();
        try {
            addData();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Like the rows, the totals are net of returns.
        double total = totalSaleCash - totalReturnCash + totalSaleCredit - totalReturnCredit;
        // Cash shown is cash sales less cash returns: sales of 100 with a return of 20 show 80.00.
        txtTotalCash.setText(String.format("%.2f", totalSaleCash - totalReturnCash));
        txtTotalCredit.setText(String.format("%.2f", totalSaleCredit - totalReturnCredit));
        txtTotal.setText(String.format("%.2f", total));
    }

    /**
     * Checks the From date first, then the To date. On the first empty one it focuses that field,
     * shows a toast and returns without reloading.
     */
    public void showSaleData(View view) {
        if (dtpFrom.getText().toString().length() == 0) {
            dtpFrom.requestFocus();
            Toast.makeText(this,"You must select a date",Toast.LENGTH_SHORT).show();
            return;
        }
        if (dtpTo.getText().toString().length() == 0) {
            dtpTo.requestFocus();
            Toast.makeText(this,"You must select a date",Toast.LENGTH_SHORT).show();
            return;
        }
        showData();

    }

    /**
     * Builds one table cell. For data cells the id is the invoice's SIMId, which onLongClick later
     * reads back as the invoice to open.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {

        TextView tv = new TextView(this);

        tv.setId(id);

        tv.setText(title);

        tv.setTextColor(color);

        tv.setPadding(5, 30, 5, 30);

        tv.setTypeface(Typeface.DEFAULT, typeface);

        tv.setBackgroundColor(bgColor);

        tv.setLayoutParams(getLayoutParams());

        // Header cells, with id 0, get no listener.
        if (id != 0) tv.setOnLongClickListener(this);

        return tv;
    }

    private TableRow.LayoutParams getLayoutParams() {

        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,

                TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableLayout.LayoutParams getTblLayoutParams() {

        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,

                TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Header cells get id 0, so getTextView attaches no long-press listener to them.
     */
    public void addHeaders() {

        TableLayout tl = (TableLayout) findViewById(R.id.table);

        TableRow tr = new TableRow(this);

        tr.setLayoutParams(getLayoutParams());

        tr.addView(getTextView(0, "NO", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tr.addView(getTextView(0, "DATE", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tr.addView(getTextView(0, "CUSTOMER", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tr.addView(getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tl.addView(tr, getTblLayoutParams());
    }

    /**
     * Turns the dd/MM/yyyy field text into yyyy-MM-dd for the query. For example, 05/03 of a year
     * becomes the year followed by -03-05. Adds one row per invoice and accumulates the cash and
     * credit totals.
     */
    public void addData() throws ParseException {

        TableLayout tl = (TableLayout) findViewById(R.id.table);
        String formDate = dtpFrom.getText().toString();
        String toDate = dtpTo.getText().toString();
        // parse throws ParseException on text that does not match the pattern; showData catches
        // it.
        Date strFDate = new SimpleDateFormat("dd/MM/yyyy").parse(formDate);
        Date strTDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDate);
        String fromDate = new SimpleDateFormat("yyyy-MM-dd").format(strFDate);
        String toDate1 = new SimpleDateFormat("yyyy-MM-dd").format(strTDate);

        double amount, returnAmount;
        // All totals are reset per load.
        totalSaleCash = 0;
        totalSaleCredit = 0;
        totalReturnCash = 0;
        totalReturnCredit = 0;

        // The customer id is passed as is, so -1 goes to the query when no customer is picked.
        Cursor cB2CSale = dbHelper.getB2CSaleMasterList(fromDate, toDate1, customerId);
        cB2CSale.getCount();
        while (cB2CSale.moveToNext()) {

            // A null return amount counts as no return.
            if (cB2CSale.isNull(cB2CSale.getColumnIndex("SIMReturnAmount"))) {
                returnAmount = 0d;
            } else {
                returnAmount = cB2CSale.getDouble(cB2CSale.getColumnIndex("SIMReturnAmount"));
            }

            // The row shows the net amount less returns: SIMNetAmount 150 with SIMReturnAmount 50
            // shows 100.00.
            amount = cB2CSale.getDouble(cB2CSale.getColumnIndex("SIMNetAmount")) - returnAmount;

            TableRow tr = new TableRow(this);

            tr.setLayoutParams(getLayoutParams());

            // All four cells in the row get the same SIMId as their view id, so a long press on
            // any of them opens the same invoice.
            tr.addView(getTextView(cB2CSale.getInt(cB2CSale.getColumnIndex("SIMId")), cB2CSale.getString(cB2CSale.getColumnIndex("SIMTranId")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(cB2CSale.getInt(cB2CSale.getColumnIndex("SIMId")), cB2CSale.getString(cB2CSale.getColumnIndex("SIMDate")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(cB2CSale.getInt(cB2CSale.getColumnIndex("SIMId")), cB2CSale.isNull(cB2CSale.getColumnIndex("SIMCustomerName")) ? "" : cB2CSale.getString(cB2CSale.getColumnIndex("SIMCustomerName")) , Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(cB2CSale.getInt(cB2CSale.getColumnIndex("SIMId")), String.format("%.2f",amount) , Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));

            tl.addView(tr, getTblLayoutParams());
            // Only pay mode "C" counts as cash; every other mode adds to the credit totals.
            if (cB2CSale.getString(cB2CSale.getColumnIndex("SIMPayMode")).equals("C")) {
                // The sale and return totals are kept apart; showData takes one from the other.
                totalSaleCash += cB2CSale.getDouble(cB2CSale.getColumnIndex("SIMNetAmount"));
                totalReturnCash += returnAmount;
            } else {
                totalSaleCredit += cB2CSale.getDouble(cB2CSale.getColumnIndex("SIMNetAmount"));
                totalReturnCredit += returnAmount;
            }
        }
        cB2CSale.close();
    }

    @Override
    public boolean onLongClick(View v) {
        // The cell's id is the invoice's SIMId, set when addData built the row.
        int invoiceId = v.getId();
        TextView tv = (TextView)findViewById(invoiceId);
        if (tv != null) {
            // Loads the invoice's master row and moves to its first record before reading the
            // return columns.
            Cursor c = dbHelper.getB2CSaleMasterById(invoiceId);
            if (c != null) {
                c.moveToFirst();
            }

            int returnId = 0;
            double returnAmount = 0;
            if (!c.isNull(c.getColumnIndex("SIMReturnId"))) {
                returnId = c.getInt(c.getColumnIndex("SIMReturnId"));
            }
            if (c.isNull(c.getColumnIndex("SIMReturnAmount"))) {
                returnAmount = 0d;
            } else {
                returnAmount = c.getDouble(c.getColumnIndex("SIMReturnAmount"));
            }

            // invoices with a return open the return view
            if (returnAmount == 0d) {
                // A zero return amount, including a null column, opens the plain sale view;
                // otherwise the return view opens. Both receive the same invoice id under
                // VIEW_INVOICE_ID.
                Intent intent = new Intent(v.getContext(), B2CSaleView.class);
                intent.putExtra(VIEW_INVOICE_ID, invoiceId);
                startActivity(intent);
            } else {
                Intent intent = new Intent(v.getContext(), B2CSaleReturnView.class);
                intent.putExtra(VIEW_INVOICE_ID, invoiceId);
                startActivity(intent);
            }
        }

        // Returning true consumes the long press, so no normal click is handled after it.
        return true;
    }
}
