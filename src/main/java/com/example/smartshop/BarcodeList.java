/*
 * Builds a read-only table of the item rows returned by SmartShopDBHelper.getAllBarcode. Each row
 * is made with CustomerList.getRow: first one blue, bold heading row, then one accent-coloured row
 * per cursor row. Price and stock are printed to two decimals.
 */
package com.example.smartshop;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;

/**
 * Lists the items stored on the device with their unit, retail price and stock.
 */
public class BarcodeList extends AppCompatActivity {

    SmartShopDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_list);
        dbHelper = new SmartShopDBHelper(this);

        TableLayout tl = (TableLayout) findViewById(R.id.tbl_barcode_list);
        tl.addView(CustomerList.getRow(this, Color.BLUE, Typeface.BOLD, "BARCODE", "NAME", "UNIT", "PRICE", "STOCK"));
        Cursor c = dbHelper.getAllBarcode();
        while (c.moveToNext()) {
            // Columns are looked up by name on every row. String.format("%.2f") follows the
            // default locale, so a price of 12.5 shows as 12.50, or as 12,50 in a German locale.
            tl.addView(CustomerList.getRow(this, ContextCompat.getColor(this, R.color.colorAccent), Typeface.NORMAL,
                    c.getString(c.getColumnIndex("Barcode")),
                    c.getString(c.getColumnIndex("BarcodeName")),
                    c.getString(c.getColumnIndex("BarcodeUOMName")),
                    String.format("%.2f", c.getDouble(c.getColumnIndex("BarcodeRetailPrice"))),
                    String.format("%.2f", c.getDouble(c.getColumnIndex("BarcodeStockQty")))));
        }
        // The cursor is read in a single pass and closed here; the rows already added keep their
        // own copy of the text.
        c.close();
    }
}
