/*
 * Collects the opening choices for a B2C sale (a customer, customer type, pay mode and tax mode)
 * and passes them as String extras to B2CSaleDetail. onCreate fills the autocomplete box from
 * every customer row in SmartShopDBHelper through a CustomerAdapter. A picked suggestion sets the
 * customer id and name, and any later edit sets the id to -1 and keeps the typed text as the name.
 * clickNext maps the switches to letter codes and refuses to continue when those codes need a
 * picked customer that is missing. Besides the customer, invoice and item lists, the menu can also
 * open B2CSaleListServer.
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

public class B2CSaleHeader extends AppCompatActivity {

    CustomerAdapter adapter;
    SmartShopDBHelper dbHelper;
    List<Customers.Customer> mArrayList;

    private AutoCompleteTextView actCustomer;
    private Customers.Customer selectedPerson;
    private Switch swtCustomerType;
    private Switch swtPayMode;
    private Switch swtTaxMode;
    /**
     * Holds the picked name or, after any edit, the text in the box, so a typed name is sent even
     * without a pick.
     */
    private String customerName;
    /**
     * -1 stands for no picked customer. Only onItemClick sets a real id, and each text change
     * clears it again.
     */
    private int customerId;

    /**
     * Keys for the extras read by the detail screen; every value put under them is a String.
     */
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_header);

        dbHelper = new SmartShopDBHelper(this);
        actCustomer = (AutoCompleteTextView) findViewById(R.id.autoComplete_Customer);
        swtCustomerType = (Switch)findViewById(R.id.switch_customer_type);
        swtPayMode = (Switch)findViewById(R.id.switch_pay_mode);
        swtTaxMode = (Switch)findViewById(R.id.switch_tax_mode);
        // Starting the tax switch on makes "V" the default tax code.
        swtTaxMode.setChecked(true);

        customerId = -1;
        customerName = "";

        Cursor customerCursor = dbHelper.getAllCustomer();
        List<Customers.Customer> Customerlist = new ArrayList<Customers.Customer>();
        // With no customer rows the cursor starts after the last row, so the list stays empty.
        customerCursor.moveToFirst();
        while (customerCursor.isAfterLast() == false){
            // Reads the id from column 0 and the name from column 1, so it relies on
            // getAllCustomer's column order.
            Customerlist.add(new Customers.Customer(customerCursor.getInt(0),customerCursor.getString(1)));
            customerCursor.moveToNext();
        }
        customerCursor.close();

        adapter = new CustomerAdapter(this, R.layout.activity_b2c_sale_header, R.id.lbl_name, Customerlist);
        actCustomer.setAdapter(adapter);

        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Casts the chosen adapter item back to Customer to take its id and name.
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
                // Any change, including edits after a pick, drops the picked id, so only an
                // untouched pick counts in clickNext.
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

        // Every matched menu item starts its screen and returns true; any other id is left to the
        // superclass.
        if (id == R.id.action_customer_list){
            Intent intent = new Intent(B2CSaleHeader.this,CustomerList.class);
            startActivity(intent);

            return  true;
        }

        if (id == R.id.action_invoice_list){
            Intent intent = new Intent(B2CSaleHeader.this,B2CSaleList.class);
            startActivity(intent);

            return  true;
        }

        if (id == R.id.action_invoice_list_server){
            Intent intent = new Intent(B2CSaleHeader.this,B2CSaleListServer.class);
            startActivity(intent);

            return  true;
        }

        if (id == R.id.action_item_list){
            Intent intent = new Intent(B2CSaleHeader.this,BarcodeList.class);
            startActivity(intent);

            return  true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void clickNext(View view) {

        String customerType = "";
        String payMode = "";
        String taxMode = "";

        // Checked or unchecked, the switches give "W"/"R" for customer type, "R"/"C" for pay mode
        // and "V"/"N" for tax mode.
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

        // The == tests work because the codes only ever hold the literals assigned above. With id
        // -1, a sale passes only when the customer switch is on and the pay switch is off; for
        // example, pay switch on gives "R", so the toast shows and the method returns.
        if (customerType == "R" && customerId == -1){

            Toast.makeText(this, "You must select a customer",Toast.LENGTH_SHORT).show();
            return;
        }

        if (payMode == "R" && customerId == -1){

            Toast.makeText(this, "You must select a customer",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(B2CSaleHeader.this,B2CSaleDetail.class);
        intent.putExtra(ADD_CUSTOMER_TYPE_KEY,customerType);
        // The id is sent as text, so no pick arrives as "-1".
        intent.putExtra(ADD_CUSTOMER_ID_KEY,String.valueOf(customerId));
        intent.putExtra(ADD_CUSTOMER_NAME_KEY,customerName);
        intent.putExtra(ADD_PAY_MODE_KEY,payMode);
        intent.putExtra(ADD_TAX_MODE_KEY,taxMode);
        startActivity(intent);
        // Closing this screen means Back from the detail screen skips it.
        finish();
    }
}
