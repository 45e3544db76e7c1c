/*
 * Shows the past sale lines for one customer and one barcode id as a read-only table of invoice
 * number, date, quantity and unit price. onCreate reads the customer id (a String) and the barcode
 * id (an int, -1 when absent) from the starting intent. It then calls addHeaders before addData,
 * so the header row comes first. addData queries the database with both ids as strings, adds one
 * row per result, and copies the same values into four parallel arrays indexed by row.
 */
package com.example.smartshop;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;

import java.text.DecimalFormat;

public class SaleHistory extends AppCompatActivity {

    int barcodeId;
    String customerId;

    SmartShopDBHelper dbHelper;

    /**
     * df prints at most two decimals and drops trailing zeros (2.50 gives "2.5", 3.00 gives "3");
     * df2 always prints two (2.5 gives "2.50").
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Set to the row count of the last query, which is also the length of each array below.
     */
    private int itemCount;

    /**
     * These start empty so they are never null before addData sizes them.
     */
    long[] invoices = {};
    String[] dates = {};
    double[] qtys = {};
    double[] rates = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_history);

        dbHelper = new SmartShopDBHelper(SaleHistory.this);

        Intent intent = getIntent();
        customerId = intent.getStringExtra("CustomerId");
        // A missing extra gives -1, which addData sends to the query as "-1".
        barcodeId = intent.getIntExtra("BarcodeId", -1);

        addHeaders();
        addData();
    }

    /**
     * Cells here get ids but no long-press listener, so tapping a row does nothing.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(SaleHistory.this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setPadding(20, 20, 20, 20);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        return tv;
    }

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

        TableRow tr = new TableRow(SaleHistory.this);
        tr.setLayoutParams(getLayoutParams());

        tr.addView(getTextView(0, "INV.NO", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "DATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "QTY", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "RATE", Color.WHITE, Typeface.BOLD, Color.BLUE));

        tl.addView(tr, getTblLayoutParams());
    }

    public void addData() {
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        Cursor rsSaleDet = dbHelper.getSaleHistory(customerId, String.valueOf(barcodeId));
        int numRows = rsSaleDet.getCount();
        itemCount = numRows;

        invoices = new long[numRows];
        dates = new String[numRows];
        qtys = new double[numRows];
        rates = new double[numRows];

        int row = 0;
        // A fresh cursor sits before the first row, so the first moveToNext reads row 0 and the
        // loop ends after the last row; no moveToFirst is needed.
        while (rsSaleDet.moveToNext()) {
            TableRow tr = new TableRow(SaleHistory.this);
            tr.setLayoutParams(getLayoutParams());

            // Each cell's view id is the sale line's SIDId, while the invoice column shows SIMId
            // as text.
            tr.addView(getTextView(
                    rsSaleDet.getInt(rsSaleDet.getColumnIndex("SIDId")),
                    rsSaleDet.getString(rsSaleDet.getColumnIndex("SIMId")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SaleHistory.this, R.color.colorAccent)));

            tr.addView(getTextView(
                    rsSaleDet.getInt(rsSaleDet.getColumnIndex("SIDId")),
                    rsSaleDet.getString(rsSaleDet.getColumnIndex("SIMDate")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SaleHistory.this, R.color.colorAccent)));

            tr.addView(getTextView(
                    rsSaleDet.getInt(rsSaleDet.getColumnIndex("SIDId")),
                    String.format("%.2f", rsSaleDet.getDouble(rsSaleDet.getColumnIndex("SIDQuantity"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SaleHistory.this, R.color.colorAccent)));

            tr.addView(getTextView(
                    rsSaleDet.getInt(rsSaleDet.getColumnIndex("SIDId")),
                    String.format("%.2f", rsSaleDet.getDouble(rsSaleDet.getColumnIndex("SIDUnitPrice"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(SaleHistory.this, R.color.colorAccent)));

            tl.addView(tr, getTblLayoutParams());

            // row follows the cursor position, so entry i of each array matches the i-th table row
            // below the header.
            invoices[row] = rsSaleDet.getLong(rsSaleDet.getColumnIndex("SIMId"));
            dates[row] = rsSaleDet.getString(rsSaleDet.getColumnIndex("SIMDate"));
            qtys[row] = rsSaleDet.getDouble(rsSaleDet.getColumnIndex("SIDQuantity"));
            rates[row] = rsSaleDet.getDouble(rsSaleDet.getColumnIndex("SIDUnitPrice"));
            row++;
        }
        rsSaleDet.close();
    }

    /**
     * Closing returns to the screen that started this one.
     */
    public void closeForm(View v) {
        this.finish();
    }
}
