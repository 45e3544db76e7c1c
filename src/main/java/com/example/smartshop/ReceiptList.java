/*
 * Lists one day's receipts in a table built at runtime, shows their total, and opens a receipt in
 * Receipt's edit mode on a long press. onCreate puts today's date in a read-only field and calls
 * showData, and picking another date calls showData again. showData clears the table, adds the
 * header row, then the data rows, and displays totalAmount, which addData sums. Each data cell
 * carries its receipt id as its view id, which onLongClick passes on as VIEW_RECEIPT_ID.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReceiptList extends AppCompatActivity implements View.OnLongClickListener {

    private EditText dtpSale;
    private DatePickerDialog datepicker;
    public static final String VIEW_RECEIPT_ID = "receipt-id";
    /**
     * Receipt only tests whether this extra is present; the "true" value put with it is not read
     * there.
     */
    public static final String RECEIPT_EDIT_MODE = "receipt-edit-mode";
    SmartShopDBHelper dbHelper;
    private TextView txtTotal;
    private double totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_list);

        dtpSale = findViewById(R.id.rcpt_edit_date);
        txtTotal = findViewById(R.id.rcpt_textview_total);
        dbHelper = new SmartShopDBHelper(this);
        // No keyboard appears, so the date changes only through the picker and stays in the
        // dd/MM/yyyy form that addData parses.
        dtpSale.setInputType(InputType.TYPE_NULL);

        dtpSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH);
                int mYear = c.get(Calendar.YEAR);

                datepicker = new DatePickerDialog(ReceiptList.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is zero-based, hence the +1: day 5 with month index 2
                        // becomes "05/03/" followed by the year.
                        dtpSale.setText(String.format("%02d",dayOfMonth)  + "/" + String.format("%02d", (monthOfYear+1)) + "/" + year);
                        showData();
                    }
                }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });

        //Show current date
        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dtpSale.setText(sdf.format(dt));

        showData();
    }

    private void showData(){
        TableLayout tl = findViewById(R.id.table);
        // Clearing first keeps a new date from appending rows below the old ones.
        tl.removeAllViews();
        addHeaders();
        try {
            addData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        txtTotal.setText(String.format("%.2f", totalAmount));
    }

    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        // Every cell is upper-cased, customer names included.
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(5, 30, 5, 30);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        // Every cell but the header's (id 0) opens a receipt on long press. The receipt id is read
        // from the cell's view id.
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /** Create a Header Row*/
    public void addHeaders(){
        /** Create a TableRow dynamically*/
        TableLayout tl = findViewById(R.id.table);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());

        /** Creating a TextView to add to the row **/
        tr.addView(getTextView(0, "NO", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "DATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0,"CUSTOMER",Color.WHITE,Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0,"AMOUNT",Color.WHITE,Typeface.BOLD, Color.BLUE));
        tl.addView(tr, getTblLayoutParams());
    }

    /** Add Data Row*/
    public void addData() throws ParseException {
        TableLayout tl = findViewById(R.id.table);


        String dtpDate = dtpSale.getText().toString();
        // The picker text is parsed as dd/MM/yyyy and reformatted as yyyy-MM-dd, the form
        // getReceiptList is queried with.
        final SimpleDateFormat uiFormat = new SimpleDateFormat("dd/MM/yyyy");
        java.util.Date date = uiFormat.parse(dtpDate);
        uiFormat.applyPattern("yyyy-MM-dd");
        String saleDate =  uiFormat.format(date);
        totalAmount = 0;

        Cursor cursor = dbHelper.getReceiptList(saleDate);
        while (cursor.moveToNext()){
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());

            // All four cells of a row share the ReceiptId as their view id, so a long press on any
            // of them opens the same receipt.
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("ReceiptId")),cursor.getString(cursor.getColumnIndex("ReceiptId")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("ReceiptId")),cursor.getString(cursor.getColumnIndex("ReceiptDate")) , Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("ReceiptId")),cursor.isNull(cursor.getColumnIndex("CustomerName")) ? "" : cursor.getString(cursor.getColumnIndex("CustomerName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("ReceiptId")),String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("ReceiptAmount"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));

            //Add row to TableLayout.
            tl.addView(tr, getTblLayoutParams());
            // Summed from the raw column, not the two-decimal text shown in the cell.
            totalAmount += cursor.getDouble(cursor.getColumnIndex("ReceiptAmount"));
        }
        cursor.close();
    }

    @Override
    public boolean onLongClick(View v) {
        int viewId = v.getId();
        // Receipt is opened only if a view with that id is found in the activity's layout.
        TextView txt = findViewById(viewId);
        if (txt != null) {
            Intent intent = new Intent(v.getContext(), Receipt.class);
            intent.putExtra(RECEIPT_EDIT_MODE, "true");
            intent.putExtra(VIEW_RECEIPT_ID, String.valueOf(viewId));
            startActivity(intent);
        }
        // Returning true marks the long press as handled.
        return true;
    }
}
