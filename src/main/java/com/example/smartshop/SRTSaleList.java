/*
 * Lists the records of one chosen day in a table with cash, credit and overall totals, and opens a
 * record's detail screen on long press. The date field holds dd/MM/yyyy text: it starts at today,
 * the date picker replaces it, and each change runs showData. showData clears the table, adds the
 * header row and calls addData. addData turns the text into yyyy-MM-dd for the database query,
 * adds one row per record and sums net amounts into totalCash or totalCredit, which showData then
 * prints. Every data cell carries its record's SRMId as view id, and onLongClick sends that id to
 * SRTSaleView.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SRTSaleList extends AppCompatActivity implements View.OnLongClickListener {

    /**
     * Extra key for the record id sent to SRTSaleView; the value is put as an int.
     */
    public static final String VIEW_INVOICE_ID = "invoiceId";

    SmartShopDBHelper dbHelper;
    private DatePickerDialog datepicker;
    private EditText dtpSale;

    private TextView txtTotalCash;
    private TextView txtTotalCredit;
    private TextView txtTotal;

    /**
     * Running sums that addData fills and showData reads right after it, so they hold the current
     * date's values only once addData has run.
     */
    private double totalCash, totalCredit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srt_sale_list);

        dtpSale = (EditText) findViewById(R.id.srt_edit_date);
        txtTotalCash = (TextView) findViewById(R.id.srt_textview_cash_total);
        txtTotalCredit = (TextView) findViewById(R.id.srt_textview_credit_total);
        txtTotal = (TextView) findViewById(R.id.srt_textview_total);

        dbHelper = new SmartShopDBHelper(SRTSaleList.this);

        // With no input type the soft keyboard does not open, so the text changes only through the
        // picker and keeps the format addData parses.
        dtpSale.setInputType(InputType.TYPE_NULL);
        dtpSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Date picker code
                final Calendar c = Calendar.getInstance();
                // The dialog always opens on today's date, not on the date already shown in the
                // field.
                int dayofMonth = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);

                // Create a new date picker dialog, and display it
                datepicker = new DatePickerDialog(SRTSaleList.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, day 5 with
                        // monthOfYear 2 writes "05/03/" followed by the year, which matches the
                        // dd/MM/yyyy pattern addData parses.
                        dtpSale.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                        showData();
                    }
                }, year, month, dayofMonth);
                datepicker.show();
            }
        });

        // Starts on today so the showData call below has a date to parse on first display.
        Date current_day = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dtpSale.setText(df.format(current_day));

        showData();
    }

    private void showData() {
        TableLayout tblLayout = (TableLayout) findViewById(R.id.table);

        // Clearing first keeps rows from earlier dates from piling up when the date changes.
        tblLayout.removeAllViews();
        addHeaders();
        try {
            addData();
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        double total = 0;
        // The overall total is the sum of the two pay-mode totals; e.g. 120.50 cash plus 30.00
        // credit shows 150.50.
        total = totalCash + totalCredit;
        txtTotalCash.setText(String.format("%.2f", totalCash));
        txtTotalCredit.setText(String.format("%.2f", totalCredit));
        txtTotal.setText(String.format("%.2f", total));
    }

    /**
     * Every data cell takes its row's SRMId as its view id, and the long-press handler reads it
     * back. Header cells use id 0 and get no listener.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(SRTSaleList.this);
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

    /**
     * Shared by cells and rows: margins of 2 pixels on the left and bottom leave gaps between
     * cells.
     */
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    public void addHeaders() {
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        TableRow tr = new TableRow(SRTSaleList.this);
        tr.setLayoutParams(getLayoutParams());

        tr.addView(getTextView(0, "NO", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "DATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "CUSTOMER", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tl.addView(tr, getTblLayoutParams());
    }

    public void addData() throws ParseException {
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        String selectedDate = dtpSale.getText().toString();
        // The field text is parsed and reformatted because the query takes yyyy-MM-dd. Text that
        // does not parse throws ParseException, which showData catches and logs.
        Date current_day = new SimpleDateFormat("dd/MM/yyyy").parse(selectedDate);
        String sSelectedDate = new SimpleDateFormat("yyyy-MM-dd").format(current_day);

        // Reset here so each call sums only the selected date's rows.
        totalCash = 0;
        totalCredit = 0;


        Cursor rsSr = dbHelper.getSaleReturnMasterList(sSelectedDate);
        int numRows = rsSr.getCount();
        // On an empty result numRows is 0 and the loop never reads the cursor.
        rsSr.moveToFirst();

        for (int i = 0; i < numRows; ++i) {
            TableRow tr = new TableRow(SRTSaleList.this);
            tr.setLayoutParams(getLayoutParams());

            tr.addView(getTextView(rsSr.getInt(rsSr.getColumnIndex("SRMId")),
                    rsSr.getString(rsSr.getColumnIndex("SRMTranId")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SRTSaleList.this, R.color.colorAccent)));

            tr.addView(getTextView(rsSr.getInt(rsSr.getColumnIndex("SRMId")),
                    rsSr.getString(rsSr.getColumnIndex("SRMDate")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SRTSaleList.this, R.color.colorAccent)));

            tr.addView(getTextView(rsSr.getInt(rsSr.getColumnIndex("SRMId")),
                    rsSr.isNull(rsSr.getColumnIndex("SRMCustomerName")) ? "" : rsSr.getString(rsSr.getColumnIndex("SRMCustomerName")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SRTSaleList.this, R.color.colorAccent)));

            tr.addView(getTextView(rsSr.getInt(rsSr.getColumnIndex("SRMId")),
                    String.format("%.2f", rsSr.getDouble(rsSr.getColumnIndex("SRMNetAmount"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SRTSaleList.this, R.color.colorAccent)));

            tl.addView(tr, getTblLayoutParams());

            // Only pay mode "C" counts as cash; any other value adds to the credit total.
            if (rsSr.getString(rsSr.getColumnIndex("SRMPayMode")).equals("C")) {
                totalCash += rsSr.getDouble(rsSr.getColumnIndex("SRMNetAmount"));
            } else {
                totalCredit += rsSr.getDouble(rsSr.getColumnIndex("SRMNetAmount"));
            }

            rsSr.moveToNext();
        }
        rsSr.close();
    }

    @Override
    public boolean onLongClick(View v) {

        // All four cells of a row share one id, so a long press on any of them opens the same
        // record. findViewById returns the first view in the hierarchy with that id, and when none
        // is found nothing opens.
        int id = v.getId();
        TextView tv = (TextView) findViewById(id);

        if (tv == null) {
            return true;
        }

        Intent intent = new Intent(v.getContext(), SRTSaleView.class);
        // The id is put as an int, so the receiver must read it with getIntExtra.
        intent.putExtra(VIEW_INVOICE_ID, id);
        startActivity(intent);

        return true;
    }
}
