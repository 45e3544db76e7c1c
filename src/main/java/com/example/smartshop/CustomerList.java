/*
 * Builds the customer table from SmartShopDBHelper.getAllCustomer in the same way BarcodeList
 * builds its table: a blue, bold heading row, then one accent-coloured row per customer with the
 * opening balance to two decimals. The static getRow is shared by both screens and takes any
 * number of cells, one column each.
 */
package com.example.smartshop;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;

/**
 * Lists the customers stored on the device with their mobile and balance.
 */
public class CustomerList extends AppCompatActivity {

    SmartShopDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        dbHelper = new SmartShopDBHelper(this);

        TableLayout tl = (TableLayout) findViewById(R.id.tbl_customer_list);
        tl.addView(getRow(this, Color.BLUE, Typeface.BOLD, "ID", "NAME", "MOBILE", "BALANCE"));
        Cursor c = dbHelper.getAllCustomer();
        while (c.moveToNext()) {
            // A null CustomerMobile is checked with isNull and shown as an empty cell instead of
            // being read with getString.
            tl.addView(getRow(this, ContextCompat.getColor(this, R.color.colorAccent), Typeface.NORMAL,
                    c.getString(c.getColumnIndex("CustomerId")),
                    c.getString(c.getColumnIndex("CustomerName")),
                    c.isNull(c.getColumnIndex("CustomerMobile")) ? "" : c.getString(c.getColumnIndex("CustomerMobile")),
                    String.format("%.2f", c.getDouble(c.getColumnIndex("CustomerOpeningBalance")))));
        }
        c.close();
    }

    /** A table row of the given cells; BarcodeList's rows too. */
    static TableRow getRow(Context context, int bgColor, int typeface, String... cells) {
        // Every string becomes its own TextView with white text and the given style, so a row has
        // as many columns as cells passed. The background colour is set on each cell, not on the
        // row. Padding is 5 px left and right and 30 px top and bottom.
        TableRow tr = new TableRow(context);
        for (String cell : cells) {
            TextView tv = new TextView(context);
            tv.setText(cell);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(5, 30, 5, 30);
            tv.setTypeface(Typeface.DEFAULT, typeface);
            tv.setBackgroundColor(bgColor);
            tr.addView(tv);
        }
        return tr;
    }
}
