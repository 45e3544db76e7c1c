/*
 * Collects the header choices for a new sale and passes them to SRTSaleDetail. Three switches set
 * customer type, pay mode and tax mode, and an auto-complete field offers customers loaded from
 * the database. Picking a suggestion records that customer's id and name, while typing clears the
 * id and keeps the typed text as the name, so customerId and customerName are state shared by the
 * two listeners and clickNext. clickNext turns the switches into one-letter codes and refuses to
 * go on when an "R" code has no picked customer. It then sends all five values under the ADD_*
 * keys and closes this screen.
 */
package com.example.smartshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.CustomerAdapter;
import com.example.smartshop.utils.Customers;

import java.util.ArrayList;
import java.util.List;

public class SRTSaleHeader extends AppCompatActivity {

    /**
     * Extra keys under which clickNext hands values to SRTSaleDetail; the receiving screen must
     * read them with these same names.
     */
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";

    private Switch swtCustomerType;
    private Switch swtPayMode;
    private Switch swtTaxMode;

    private AutoCompleteTextView actCustomer;

    SmartShopDBHelper dbHelper;
    /**
     * -1 means no customer is picked from the suggestions; onTextChanged resets it to -1 and
     * clickNext checks for it.
     */
    private int customerId;
    private String customerName;

    CustomerAdapter adapter;
    List<Customers.Customer> mArrayList;

    private Customers.Customer selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srt_sale_header);

        dbHelper = new SmartShopDBHelper(SRTSaleHeader.this);
        actCustomer = (AutoCompleteTextView) findViewById(R.id.srt_autoComplete_Customer);
        swtCustomerType = (Switch) findViewById(R.id.srt_switch_customer_type);
        swtPayMode = (Switch) findViewById(R.id.srt_switch_pay_mode);
        swtTaxMode = (Switch) findViewById(R.id.srt_switch_tax_mode);
        // Tax mode starts on, so clickNext sends "V" unless the user turns it off.
        swtTaxMode.setChecked(true);

        customerId = -1;
        customerName = "";

        List<Customers.Customer> mList = new ArrayList<>();

        Cursor rsCustomer = dbHelper.getAllCustomer();
        // Columns are read by position, 0 as the id and 1 as the name. On an empty table
        // moveToFirst leaves the cursor after the last row, so the loop adds nothing and the list
        // stays empty.
        rsCustomer.moveToFirst();

        while (!(rsCustomer.isAfterLast())) {
            mList.add(new Customers.Customer(rsCustomer.getInt(0), rsCustomer.getString(1)));
            rsCustomer.moveToNext();
        }
        rsCustomer.close();

        adapter = new CustomerAdapter(SRTSaleHeader.this, R.layout.activity_srt_sale_header, R.id.lbl_name, mList);

        actCustomer.setAdapter(adapter);

        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Id and name are overwritten together so they stay in step for clickNext.
                selected = (Customers.Customer) parent.getItemAtPosition(position);
                customerId = selected.getCustomerId();
                customerName = selected.getCustomerName();
            }
        });

        actCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing invalidates any previously picked customer
                customerId = -1;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so a typed name that matches no suggestion is still sent,
                // with customerId -1, whenever the checks in clickNext let it through.
                customerName = s.toString();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invoice_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item opens its list screen and returns true; any other item goes to the
        // base class.
        switch (item.getItemId()) {

            case R.id.action_customer_list:
                Intent intentCustomerList = new Intent(this, CustomerList.class);
                startActivity(intentCustomerList);
                return true;

            case R.id.action_invoice_list:
                Intent intentInvoiceList = new Intent(this, SRTSaleList.class);
                startActivity(intentInvoiceList);
                return true;

            case R.id.action_item_list:
                Intent intentItemList = new Intent(this, BarcodeList.class);
                startActivity(intentItemList);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void clickNext(View v) {
        String customerType, payMode, vatMode;

        // A checked switch gives "W", "R" and "V"; an unchecked one gives "R", "C" and "N".
        customerType = (swtCustomerType.isChecked()) ? "W" : "R";
        payMode = (swtPayMode.isChecked() ? "R" : "C");
        vatMode = (swtTaxMode.isChecked() ? "V" : "N");

        // Either "R" code needs a picked customer. For example, with the customer switch off ("R")
        // and customerId -1, the toast shows and the screen stays open.
        if (customerType == "R" && customerId == -1) {
            Toast.makeText(this, "You must select a customer", Toast.LENGTH_SHORT).show();
            return;
        }

        if (payMode == "R" && customerId == -1) {
            Toast.makeText(this, "You must select a customer", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(SRTSaleHeader.this, SRTSaleDetail.class);
        intent.putExtra(ADD_CUSTOMER_TYPE_KEY, customerType);
        // The id travels as a String, so "-1" is sent when no customer was picked.
        intent.putExtra(ADD_CUSTOMER_ID_KEY, String.valueOf(customerId));
        intent.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
        intent.putExtra(ADD_PAY_MODE_KEY, payMode);
        intent.putExtra(ADD_TAX_MODE_KEY, vatMode);

        startActivity(intent);
        // Closing this screen means Back from SRTSaleDetail does not return here.
        finish();
    }
}
