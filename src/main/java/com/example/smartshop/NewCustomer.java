/*
 * Collects customer details in a form and sends them to a SOAP web service, either for a new
 * customer or for an existing one opened in edit mode. onCreate loads company, user, branch,
 * service URL and admin password from the setup table and, in edit mode, fills the fields from the
 * stored customer. saveCustomer checks the name, normalises the opening balance, then starts
 * SyncCustomer, whose background step builds the JSON payload and the auth header, calls the
 * service and records the outcome in hasSyncError. onPostExecute reads that flag on the UI thread
 * and either clears the form back to new-customer mode or shows an error.
 */
package com.example.smartshop;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartshop.data.SmartShopDBHelper;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class NewCustomer extends AppCompatActivity {
    SmartShopDBHelper dbHelper;

    private EditText txtName;
    private EditText txtAddress1;
    private EditText txtAddress2;
    private EditText txtMobile;
    private EditText txtTaxNo;
    private EditText txtBalance;
    private EditText txtArabicName;
    private String companyId = "";
    private String userId = "";
    /**
     * -1 for a new customer, the stored id in edit mode; sent unchanged as the customerId SOAP
     * parameter.
     */
    private int customerId;
    /**
     * Set by saveCustomer before the task starts and read by getCustomerJsonString during the
     * background step.
     */
    private double balance = 0;
    private String branchId = "";
    private boolean isEditMode;
    private String webserviceUrl;
    /**
     * Written in doInBackground on a worker thread and read in onPostExecute on the UI thread;
     * AsyncTask runs these in that order, so the flag from the current run is what gets read.
     */
    private boolean hasSyncError;
    private String adminPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_customer);
        dbHelper = new SmartShopDBHelper(this);
        // Text Fields
        txtName = (EditText) findViewById(R.id.cust_name);
        txtAddress1 = (EditText) findViewById(R.id.cust_address1);
        txtAddress2 = (EditText) findViewById(R.id.cust_address2);
        txtMobile = (EditText) findViewById(R.id.cust_mobile);
        txtTaxNo = (EditText) findViewById(R.id.cust_tax_no);
        txtBalance = (EditText) findViewById(R.id.cust_balance);
        txtArabicName = (EditText) findViewById(R.id.cust_arb_name);

        //Fetch Company and User Id
        Cursor crrData = dbHelper.getSetupData();
        // With several rows the last one wins; with none, companyId, userId and branchId stay ""
        // while webserviceUrl and adminPwd stay null.
        while (crrData.moveToNext()) {
            companyId = crrData.getString(crrData.getColumnIndex("SCompanyId"));
            userId = String.valueOf(crrData.getInt(crrData.getColumnIndex("SUserId")));
            webserviceUrl = crrData.getString(crrData.getColumnIndex("SWebserviceUrl"));
            adminPwd = crrData.getString(crrData.getColumnIndex("SAdminPassword"));
            branchId = crrData.getString(crrData.getColumnIndex("SBranchId"));
        }

        //Check Edit Mode
        if (getIntent().hasExtra("customer-edit-mode")) {
            isEditMode = true;
            // The presence of the edit-mode extra alone turns on edit mode; if customer-id is
            // absent the id falls back to -1.
            customerId = getIntent().getIntExtra("customer-id", -1);
            Cursor crrCustomer;
            crrCustomer = dbHelper.getCustomerDetailById(customerId);
            while (crrCustomer.moveToNext()) {
                txtName.setText(crrCustomer.getString(crrCustomer.getColumnIndex("CustomerName")));
                // The Arabic name field is stored in the CustomerRemarks column and written back
                // under the same key by getCustomerJsonString; null columns show as empty text,
                // and a null opening balance shows as "0".
                txtArabicName.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerRemarks")) ? "" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerRemarks")));
                txtAddress1.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerAddress1")) ? "" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerAddress1")));
                txtAddress2.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerAddress2")) ? "" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerAddress2")));
                txtMobile.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerMobile")) ? "" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerMobile")));
                txtTaxNo.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerTaxNo")) ? "" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerTaxNo")));
                txtBalance.setText(crrCustomer.isNull(crrCustomer.getColumnIndex("CustomerOpeningBalance")) ? "0" : crrCustomer.getString(crrCustomer.getColumnIndex("CustomerOpeningBalance")));
            }
        } else {
            isEditMode = false;
            customerId = -1;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.customer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_customer_list) {
            // Finishing here drops the form, so Back from CustomerList does not come back to it
            // and any unsaved input is lost.
            Intent i = new Intent(NewCustomer.this, CustomerList.class);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void saveCustomer(View view) throws JSONException, ExecutionException, InterruptedException {
        String checkName = txtName.getText().toString();
        if (checkName.length() == 0) {
            txtName.requestFocus();
            Toast.makeText(this, "You must enter a name", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Empty or negative input becomes 0, so "-5" gives 0 and "12.5" gives 12.5; text that
            // is not a number makes parseDouble throw NumberFormatException before the task
            // starts.
            if (txtBalance.getText().toString().length() == 0 || Double.parseDouble(txtBalance.getText().toString()) < 0) {
                balance = 0;
            } else {
                balance = Double.parseDouble(txtBalance.getText().toString());
            }

            // A new task object on each save, since an AsyncTask instance can run only once; this
            // method returns at once and the result appears later in onPostExecute.
            new SyncCustomer().execute();
        }
    }

    private class SyncCustomer extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaveCustomer3";
        public final String OPERATION_NAME = "SaveCustomer3";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        /**
         * Copied from webserviceUrl when the task object is constructed, so it uses the URL loaded
         * from setup in onCreate.
         */
        public final String SOAP_ADDRESS = webserviceUrl;
        @Override
        protected Void doInBackground(Void... params) {
            // Create request
            String custJson = null;
            try {
                // If building the JSON fails, custJson stays null and the request is still sent
                // with a null jsonString.
                custJson = getCustomerJsonString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            PropertyInfo prop;

            prop = new PropertyInfo();
            prop.setName("jsonString");
            prop.setValue(custJson);
            prop.setType(String.class);
            request.addProperty(prop);

            prop = new PropertyInfo();
            prop.setName("customerId");
            prop.setValue(customerId);
            prop.setType(Integer.class);
            request.addProperty(prop);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            // Set output SOAP object
            envelope.headerOut = new org.kxml2.kdom.Element[1];
            // The single header slot holds the AuthHeader element with the credentials the service
            // checks.
            envelope.headerOut[0] = buildAuthHeader();

            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                String response = envelope.getResponse().toString();
                // The response text is not inspected: success means the call and getResponse
                // returned without throwing, and any exception, including a null response reaching
                // toString, sets the error flag.
                hasSyncError = false;
            } catch (Exception e) {
                hasSyncError = true;
                e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!hasSyncError) {
                Toast.makeText(NewCustomer.this, "Customer added", Toast.LENGTH_SHORT).show();
                // After success the form returns to new-customer mode even when it was editing, so
                // the next save sends customerId -1.
                isEditMode = false;
                customerId = -1;
                txtName.setText("");
                txtAddress1.setText("");
                txtAddress2.setText("");
                txtMobile.setText("");
                txtTaxNo.setText("");
                txtBalance.setText("");
                txtArabicName.setText("");
                txtName.requestFocus();
            }else{
                Toast.makeText(NewCustomer.this, "An error has been occured", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String getCustomerJsonString() throws JSONException {
        org.json.JSONObject customerJsonObject = new org.json.JSONObject();
        customerJsonObject.put("CustomerCompanyId", companyId);
        customerJsonObject.put("CustomerName", txtName.getText().toString());
        customerJsonObject.put("CustomerAddress1", txtAddress1.getText().toString());
        customerJsonObject.put("CustomerAddress2", txtAddress2.getText().toString());
        customerJsonObject.put("CustomerMobile", txtMobile.getText().toString());
        customerJsonObject.put("CustomerTaxNo", txtTaxNo.getText().toString());
        customerJsonObject.put("CustomerOpeningBalance", balance);
        customerJsonObject.put("CustomerCreatedUser", userId);
        customerJsonObject.put("CustomerRemarks", txtArabicName.getText().toString());
        // The branch id travels in the CustomerAadharNo field of the payload.
        customerJsonObject.put("CustomerAadharNo", branchId);
        // Wraps the object under an unquoted CustomerData key, so {"CustomerName":"A",...} is sent
        // as {CustomerData:{"CustomerName":"A",...}}.
        String customerJsonString = "{CustomerData:" + customerJsonObject.toString() + "}";
        return customerJsonString;
    }

    /**
     * Builds an AuthHeader element with UserName and Password children in the operation's
     * namespace; the user name is the fixed text admin and the password comes from the setup row,
     * so a null adminPwd from an empty setup table ends up as the password text.
     */
    private Element buildAuthHeader()
    {
        // Create SOAP header

        // Get certain property values
        String admpwd = adminPwd;

        // Create header
        org.kxml2.kdom.Element h = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "AuthHeader");
        org.kxml2.kdom.Element h2 = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "UserName");
        h2.addChild(org.kxml2.kdom.Node.TEXT, "admin");
        h.addChild(org.kxml2.kdom.Node.ELEMENT, h2);
        h2 = new org.kxml2.kdom.Element().createElement("http://tempuri.org/", "Password");
        h2.addChild(org.kxml2.kdom.Node.TEXT, admpwd);
        h.addChild(org.kxml2.kdom.Node.ELEMENT, h2);

        // Return header
        return h;
    }



}
