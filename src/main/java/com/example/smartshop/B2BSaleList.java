/*
 * Lists the B2B sale invoices for one day in a table and shows their cash, credit and overall
 * totals. The date box starts at today in dd/MM/yyyy, and only the date picker can change it. Each
 * change calls showData, which rebuilds the whole table starting with the header row. addData
 * turns the shown date into yyyy-MM-dd for getB2BSaleMasterList, adds one row per invoice and adds
 * each net amount to the cash or credit total, which showData then prints. Every data cell carries
 * its invoice's SIMId as its view id, so a long press on a cell opens B2BSaleView for that
 * invoice.
 */
package com.example.smartshop;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class B2BSaleList extends AppCompatActivity implements View.OnLongClickListener{

    SmartShopDBHelper dbHelper;

    private EditText dtpSale;
    private TextView txtTotalCash;
    private TextView txtTotalCredit;
    private TextView txtTotal;
    /**
     * Totals for the shown date. addData sets both to zero before summing, and showData reads them
     * after addData returns.
     */
    private double totalCash;
    private double totalCredit;
    private DatePickerDialog datepicker;

    /**
     * Key of the String extra that holds the invoice's SIMId for B2BSaleView.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_sale_list);

        dtpSale = (EditText)findViewById(R.id.b2b_edit_date);
        txtTotalCash = (TextView)findViewById(R.id.b2b_textview_cash_total);
        txtTotalCredit = (TextView)findViewById(R.id.b2b_textview_credit_total);
        txtTotal = (TextView)findViewById(R.id.b2b_textview_total);
        dbHelper = new SmartShopDBHelper(this);

        // TYPE_NULL stops the keyboard from editing the date, so the text stays in the dd/MM/yyyy
        // form that addData parses.
        dtpSale.setInputType(InputType.TYPE_NULL);

        dtpSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at today's date, not at the date already in the box.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day


                // date picker dialog
                datepicker = new DatePickerDialog(B2BSaleList.this,
                        new DatePickerDialog.OnDateSetListener() {

                            // monthOfYear is zero-based, hence the +1. For example, day 5 with
                            // monthOfYear 2 is written as 05/03/ followed by the year, and the
                            // table then reloads for that date.
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                dtpSale.setText(String.format("%02d",dayOfMonth) + "/"
                                        + String.format("%02d",(monthOfYear + 1))
                                        + "/" + year);
                                showData();
                            }
                        }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });

        // Fills the box with today's date in the same pattern the picker writes, so the first
        // showData lists today's invoices.
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dtpSale.setText(sdf.format(currentDate));

        showData();
    }

    private void showData(){

        TableLayout tl = (TableLayout) findViewById(R.id.table);
        // removeAllViews also drops the old header, so addHeaders must run again before the data
        // rows.
        tl.removeAllViews();
        addHeaders();
        try {
            addData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both totals and their sum are shown to two decimals; for example, cash 12.5 and credit
        // 7.25 show as 12.50, 7.25 and 19.75.
        double total = totalCash + totalCredit;
        txtTotalCash.setText(String.format("%.2f",totalCash));
        txtTotalCredit.setText(String.format("%.2f",totalCredit));
        txtTotal.setText(String.format("%.2f",total));
    }

    /**
     * Every cell gets an id, and data cells the long-click listener. Data cells carry the invoice's
     * SIMId and header cells carry 0.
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
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    @NonNull
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the header row of four bold white-on-blue cells. Their id is 0, so they get no
     * long-click listener.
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

    public void addData() throws ParseException {

        TableLayout tl = (TableLayout) findViewById(R.id.table);
        String date = dtpSale.getText().toString();
        // A parse failure throws ParseException, which showData catches, so the table then shows
        // only the header row. Text such as 05/03/Y becomes Y-03-05, the form the query receives.
        Date d = new SimpleDateFormat("dd/MM/yyyy").parse(date);
        String formatedDate = new SimpleDateFormat("yyyy-MM-dd").format(d);

        // Resetting on each load stops a new date from adding onto the previous day's sums.
        totalCash = 0;
        totalCredit = 0;

        Cursor cursor = dbHelper.getB2BSaleMasterList(formatedDate);
        int numRows = cursor.getCount();

        // moveToNext from the starting position visits every row once; an empty result adds no
        // rows and leaves both totals at 0.
        while (cursor.moveToNext()) {
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());
            // All four cells use the row's SIMId as their id, so a long press anywhere on the row
            // opens the same invoice. A null customer name is shown as empty text.
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIMId")), cursor.getString(cursor.getColumnIndex("SIMTranId")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIMId")), cursor.getString(cursor.getColumnIndex("SIMDate")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIMId")), cursor.isNull(cursor.getColumnIndex("SIMCustomerName"))?"": cursor.getString(cursor.getColumnIndex("SIMCustomerName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIMId")), String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SIMNetAmount"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tl.addView(tr, getTblLayoutParams());

            // Only pay mode "C" counts as cash, and any other value counts as credit. For example,
            // rows with C 100 and R 40 give cash 100, credit 40 and total 140.
            if (cursor.getString(cursor.getColumnIndex("SIMPayMode")).equals("C")){
                totalCash += cursor.getDouble(cursor.getColumnIndex("SIMNetAmount"));
            }else{
                totalCredit += cursor.getDouble(cursor.getColumnIndex("SIMNetAmount"));

            }
        }
        cursor.close();
    }

    @Override
    public boolean onLongClick(View v) {
        // The cell's id is its invoice's SIMId, set through getTextView.
        int id = v.getId();
        TextView tv = (TextView)findViewById(id);

        if(tv != null){
            Intent i = new Intent(v.getContext(),B2BSaleView.class);
            // The id is sent on as a String, not the cell itself.
            i.putExtra(VIEW_INVOICE_ID,String.valueOf(id));
            startActivity(i);
        }

        // Returning true consumes the long press.
        return true;
    }
}
