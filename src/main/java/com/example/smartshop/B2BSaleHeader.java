/*
 * Collects the opening choices for a B2B sale (a customer, customer type, pay mode and tax mode)
 * and passes them as String extras to B2BSaleDetail. onCreate loads every customer row from
 * SmartShopDBHelper into a CustomerAdapter for the autocomplete box. Picking a suggestion stores
 * that customer's id and name, while any edit to the text sets the id back to -1 and keeps the
 * typed text as the name. clickNext turns the three switches into one-letter codes, stops if the
 * codes need a picked customer and none is set, then starts the detail screen and closes this one.
 */
package com.example.smartshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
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

public class B2BSaleHeader extends AppCompatActivity {

    CustomerAdapter adapter;
    SmartShopDBHelper dbHelper;
    List<Customers.Customer> mArrayList;

    private AutoCompleteTextView actCustomer;
    private Customers.Customer selectedPerson;
    private Switch swtCustomerType;
    private Switch swtPayMode;
    private Switch swtTaxMode;
    /**
     * Holds the picked name, or after any edit the raw text in the box, so a name typed without a
     * pick still reaches the detail screen.
     */
    private String customerName;
    /**
     * -1 means no customer is picked. onCreate starts it there, a pick replaces it with the
     * customer's id, and every text change puts -1 back.
     */
    private int customerId;

    /**
     * Extra keys for the detail screen; every value stored under them is a String, including the
     * id.
     */
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_sale_header);

        dbHelper = new SmartShopDBHelper(this);
        actCustomer = (AutoCompleteTextView) findViewById(R.id.b2b_autoComplete_Customer);
        swtCustomerType = (Switch)findViewById(R.id.b2b_switch_customer_type);
        swtPayMode = (Switch)findViewById(R.id.b2b_switch_pay_mode);
        swtTaxMode = (Switch)findViewById(R.id.b2b_switch_tax_mode);
        // The tax switch starts on, so clickNext sends "V" unless the user turns it off.
        swtTaxMode.setChecked(true);

        customerId = -1;
        customerName = "";

        Cursor customerCursor = dbHelper.getAllCustomer();
        List<Customers.Customer> Customerlist = new ArrayList<Customers.Customer>();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the box offers no suggestions.
        customerCursor.moveToFirst();
        while (customerCursor.isAfterLast() == false){
            // Column 0 is read as the id and column 1 as the name, so this depends on the column
            // order getAllCustomer returns.
            Customerlist.add(new Customers.Customer(customerCursor.getInt(0),customerCursor.getString(1)));
            customerCursor.moveToNext();
        }
        customerCursor.close();

        adapter = new CustomerAdapter(this, R.layout.activity_b2b_sale_header, R.id.lbl_name, Customerlist);
        actCustomer.setAdapter(adapter);

        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked item is cast back to Customer to read its id and name.
                selectedPerson = (Customers.Customer) adapterView.getItemAtPosition(i);
                customerId = selectedPerson.getCustomerId();
                customerName = selectedPerson.getCustomerName();
            }
        });

        actCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the id is cleared on every change, text edited after a pick no longer
                // counts as a picked customer, and clickNext treats it as none.
                customerId = -1;
            }

            @Override
            public void afterTextChanged(Editable text) {
                customerName = text.toString();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getMenuInflater();
        menuinflater.inflate(R.menu.invoice_list,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item opens its screen on top of this one and returns true; any other id
        // goes to the superclass.
        if (id == R.id.action_customer_list){
            Intent intent = new Intent(B2BSaleHeader.this,CustomerList.class);
            startActivity(intent);

            return  true;
        }

        if (id == R.id.action_invoice_list){
            Intent intent = new Intent(B2BSaleHeader.this,B2BSaleList.class);
            startActivity(intent);

            return  true;
        }

        if (id == R.id.action_item_list){
            Intent intent = new Intent(B2BSaleHeader.this,BarcodeList.class);
            startActivity(intent);

            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void clickNext(View view) {

        String customerType = "";
        String payMode = "";
        String taxMode = "";

        // The customer switch gives "W" when checked and "R" when not; the pay switch gives "R" or
        // "C" and the tax switch "V" or "N".
        if (swtCustomerType.isChecked()){
            customerType = "W";

        }else{
            customerType = "R";
        }

        if (swtPayMode.isChecked()){
            payMode = "R";

        }else{
            payMode = "C";
        }

        if (swtTaxMode.isChecked()){
            taxMode = "V";

        }else{
            taxMode = "N";
        }

        // These == tests compare references and match because the codes only ever hold the
        // literals assigned above. Together the two checks let an unpicked customer through only
        // with the customer switch on and the pay switch off. For example, customer switch off
        // gives "R"; with id -1 the toast shows and nothing starts.
        if (customerType == "R" && customerId == -1){

            Toast.makeText(this, "You must select a customer",Toast.LENGTH_SHORT).show();
            return;
        }

        if (payMode == "R" && customerId == -1){

            Toast.makeText(this, "You must select a customer",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(B2BSaleHeader.this,B2BSaleDetail.class);
        intent.putExtra(ADD_CUSTOMER_TYPE_KEY,customerType);
        // The id travels as text, so a sale with no picked customer sends "-1".
        intent.putExtra(ADD_CUSTOMER_ID_KEY,String.valueOf(customerId));
        intent.putExtra(ADD_CUSTOMER_NAME_KEY,customerName);
        intent.putExtra(ADD_PAY_MODE_KEY,payMode);
        intent.putExtra(ADD_TAX_MODE_KEY,taxMode);
        startActivity(intent);
        // finish removes this screen from the back stack, so Back from the detail screen does not
        // return to it.
        finish();
    }
}
