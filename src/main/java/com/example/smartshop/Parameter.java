/*
 * Edits the shop's single setup record and can query a SOAP web service for the highest
 * transaction numbers already used by a branch. On create, the form is filled from the stored
 * setup when one exists. Saving checks the required fields and writes every field through
 * SmartShopDBHelper under column names that match the ones showRecord reads. It then opens the
 * activity named by the "callerActivity" intent extra. The server query copies the URL, branch and
 * password into fields first. GetLastTranID reads those fields on a background thread and hands
 * its result back through tranIDObject and hasSyncError to show a dialog.
 */
package com.example.smartshop;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.TranIDs;
import com.google.gson.Gson;

import java.util.concurrent.ExecutionException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Parameter extends AppCompatActivity {

    /**
     * Each field is bound once in onCreate to a form input; the same set is read by showRecord and
     * written by saveParameter.
     */
    private EditText txtCompanyId, txtCompanyName, txtAddress1, txtAddress2, txtMobile, txtEmail, txtTaxNo, txtBranchId;
    private EditText txtB2CNo, txtB2BNo, txtReturnNo, txtReceiptNo, txtUserId, txtAccountId, txtUrl, txtPwd;
    private EditText txtArabicName, txtCRNo;

    SmartShopDBHelper dbHelper;

    /**
     * Written by GetLastTranID.doInBackground and read in onPostExecute; it keeps the last parsed
     * reply until a later call replaces it.
     */
    TranIDs tranIDObject;

    /**
     * The next three fields are copied from the form by getLastTranID just before the task is
     * built, so the background thread does not read the views.
     */
    String webserviceUrl = "";
    String adminPwd = "";
    int branchId;
    /**
     * Set to false on a parsed reply and true on any exception in the background call;
     * onPostExecute checks it before using tranIDObject.
     */
    boolean hasSyncError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parameter);

        dbHelper = new SmartShopDBHelper(this);

        txtCompanyId = (EditText)findViewById(R.id.param_company_id);
        txtCompanyName = (EditText)findViewById(R.id.param_company_name);
        txtAddress1 = (EditText)findViewById(R.id.param_address1);
        txtAddress2 = (EditText)findViewById(R.id.param_address2);
        txtMobile = (EditText)findViewById(R.id.param_phone);
        txtEmail = (EditText)findViewById(R.id.param_email);
        txtTaxNo = (EditText)findViewById(R.id.param_tax_no);
        txtBranchId = (EditText)findViewById(R.id.param_branch_id);

        txtB2CNo = (EditText)findViewById(R.id.param_b2c_no);
        txtB2BNo = (EditText)findViewById(R.id.param_b2b_no);
        txtReturnNo = (EditText)findViewById(R.id.param_return_no);
        txtReceiptNo = (EditText)findViewById(R.id.param_receipt_no);

        txtUserId = (EditText)findViewById(R.id.param_user_id);
        txtAccountId = (EditText)findViewById(R.id.param_account_id);

        txtUrl = (EditText)findViewById(R.id.param_url);
        txtPwd = (EditText)findViewById(R.id.param_pwd);

        txtArabicName = (EditText)findViewById(R.id.param_company_arabic_name);
        txtCRNo = (EditText)findViewById(R.id.param_cr_no);

        // AllCaps upper-cases letters as they are typed, so the company id is stored in upper
        // case.
        txtCompanyId.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // When setup already exists, the stored values are shown and the company id is locked, so
        // later saves keep the same company id.
        if(dbHelper.isSetupDone())
        {
            showRecord();
            txtCompanyId.setEnabled(false);
        }
    }

    private void showRecord() {
        // All rows are walked; if several rows come back, the fields end up holding the last row's
        // values.
        Cursor cursor = dbHelper.getSetupData();

        while (cursor.moveToNext())
        {
            txtCompanyId.setText(cursor.getString(cursor.getColumnIndex("SCompanyId")));
            txtCompanyName.setText(cursor.getString(cursor.getColumnIndex("SCompanyName")));
            txtAddress1.setText(cursor.getString(cursor.getColumnIndex("SAddress1")));
            txtAddress2.setText(cursor.getString(cursor.getColumnIndex("SAddress2")));
            txtMobile.setText(cursor.getString(cursor.getColumnIndex("SMobile")));
            txtEmail.setText(cursor.getString(cursor.getColumnIndex("SEmail")));
            txtTaxNo.setText(cursor.getString(cursor.getColumnIndex("STaxNo")));
            txtBranchId.setText(cursor.getString(cursor.getColumnIndex("SBranchId")));

            txtB2CNo.setText(cursor.getString(cursor.getColumnIndex("SB2CStartNo")));
            txtB2BNo.setText(cursor.getString(cursor.getColumnIndex("SB2BStartNo")));
            txtReturnNo.setText(cursor.getString(cursor.getColumnIndex("SReturnStartNo")));
            txtReceiptNo.setText(cursor.getString(cursor.getColumnIndex("SReceiptStartNo")));

            txtUserId.setText(cursor.getString(cursor.getColumnIndex("SUserId")));
            txtAccountId.setText(cursor.getString(cursor.getColumnIndex("SCashAccountId")));

            txtUrl.setText(cursor.getString(cursor.getColumnIndex("SWebserviceUrl")));
            txtPwd.setText(cursor.getString(cursor.getColumnIndex("SAdminPassword")));

            txtArabicName.setText(cursor.getString(cursor.getColumnIndex("SArabicName")));
            txtCRNo.setText(cursor.getString(cursor.getColumnIndex("SCRNo")));
        }
    }

    /**
     * Only the four values the server call needs are checked; the start numbers and other fields
     * may be empty here.
     */
    public void getLastTranID(View view) throws ExecutionException, InterruptedException {
        // The company id must be exactly five characters, so "AB12" and "AB1234" are both
        // rejected.
        if(txtCompanyId.getText().toString().length() != 5)
        {
            txtCompanyId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid company", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtBranchId.getText().toString().length() == 0)
        {
            txtBranchId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid branch", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtUrl.getText().toString().length() == 0)
        {
            txtUrl.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a web service url", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtPwd.getText().toString().length() == 0)
        {
            txtPwd.requestFocus();
            Toast.makeText(Parameter.this, "You must enter the admin password", Toast.LENGTH_SHORT).show();
            return;
        }

        webserviceUrl = txtUrl.getText().toString();
        // Copied before the task is created because GetLastTranID sets SOAP_ADDRESS from
        // webserviceUrl when it is constructed.
        branchId = Integer.parseInt(txtBranchId.getText().toString());
        adminPwd = txtPwd.getText().toString();

        GetLastTranID getLastTranID = new GetLastTranID();
        // execute returns at once; the reply is shown later by onPostExecute on the UI thread.
        getLastTranID.execute();
    }

    /**
     * Checks the required fields in the order they appear; the first empty one gets focus and a
     * toast. Company name, addresses, mobile, email, tax no, Arabic name and CR no may be left
     * empty.
     */
    public void saveParameter(View view) {
        if(txtCompanyId.getText().toString().length() != 5)
        {
            txtCompanyId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid company", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtBranchId.getText().toString().length() == 0)
        {
            txtBranchId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid branch", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtB2CNo.getText().toString().length() == 0)
        {
            txtB2CNo.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid no.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtB2BNo.getText().toString().length() == 0)
        {
            txtB2BNo.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid no.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtReturnNo.getText().toString().length() == 0)
        {
            txtReturnNo.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid no.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtReceiptNo.getText().toString().length() == 0)
        {
            txtReceiptNo.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid no.", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtUserId.getText().toString().length() == 0)
        {
            txtUserId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid user id", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtAccountId.getText().toString().length() == 0)
        {
            txtAccountId.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a valid account id", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtUrl.getText().toString().length() == 0)
        {
            txtUrl.requestFocus();
            Toast.makeText(Parameter.this, "You must enter a web service url", Toast.LENGTH_SHORT).show();
            return;
        }

        if(txtPwd.getText().toString().length() == 0)
        {
            txtPwd.requestFocus();
            Toast.makeText(Parameter.this, "You must enter the admin password", Toast.LENGTH_SHORT).show();
            return;
        }

        // The keys are the same column names showRecord reads, so a saved record reloads into the
        // same inputs.
        ContentValues setup = new ContentValues();
        setup.put("SCompanyId", txtCompanyId.getText().toString());
        setup.put("SCompanyName", txtCompanyName.getText().toString());

        setup.put("SAddress1", txtAddress1.getText().toString());
        setup.put("SAddress2", txtAddress2.getText().toString());

        setup.put("SMobile", txtMobile.getText().toString());

        setup.put("SEmail", txtEmail.getText().toString());
        setup.put("STaxNo", txtTaxNo.getText().toString());
        setup.put("SBranchId", txtBranchId.getText().toString());
        setup.put("SB2CStartNo", txtB2CNo.getText().toString());
        setup.put("SB2BStartNo", txtB2BNo.getText().toString());
        setup.put("SReturnStartNo", txtReturnNo.getText().toString());
        setup.put("SReceiptStartNo", txtReceiptNo.getText().toString());
        setup.put("SUserId", txtUserId.getText().toString());
        setup.put("SCashAccountId", txtAccountId.getText().toString());
        setup.put("SWebserviceUrl", txtUrl.getText().toString());
        setup.put("SAdminPassword", txtPwd.getText().toString());

        setup.put("SArabicName", txtArabicName.getText().toString());
        setup.put("SCRNo", txtCRNo.getText().toString());

        dbHelper.insertSetupData(setup);

        // After saving, the screen returns to MainActivity or Setup depending on the caller extra;
        // any other value leaves this activity open.
        String callerActivity = getIntent().getStringExtra("callerActivity");
        
        if(callerActivity.equals("MAIN"))
        {
            Intent intent = new Intent(Parameter.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        else if(callerActivity.equals("SETUP"))
        {
            Intent intent = new Intent(Parameter.this, Setup.class);
            startActivity(intent);
            finish();
        }
        
    }

    /**
     * Builds the SOAP AuthHeader element. It has a fixed "admin" UserName and a Password taken
     * from adminPwd, so getLastTranID must set adminPwd before the task runs.
     */
    private Element buildAuthHeader()
    {
        String pwd = adminPwd;

        Element elementAuth = new Element().createElement("http://tempuri.org/", "AuthHeader");

        Element username = new Element().createElement("http://tempuri.org/", "UserName");
        username.addChild(Node.TEXT, "admin");
        elementAuth.addChild(Node.ELEMENT, username);

        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, pwd);
        elementAuth.addChild(Node.ELEMENT, password);

        return elementAuth;
    }

    // get last id from server
    private class GetLastTranID extends AsyncTask<Void, Void, Void> {
        /**
         * Action, operation and namespace must match the service's GetMaxTranID definition for the
         * call to be dispatched.
         */
        public final String SOAP_ACTION = "http://tempuri.org/GetMaxTranID";
        public final String OPERATION_NAME = "GetMaxTranID";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        /**
         * Read once when the task object is created, so later edits to webserviceUrl do not affect
         * a task that is already built.
         */
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... voids) {
            // The request carries one integer property, BranchId, taken from the branchId field.
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("BranchId");
            propertyInfo.setValue(branchId);
            propertyInfo.setType(Integer.class);
            request.addProperty(propertyInfo);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // Selects ksoap2's .NET-style serialization for the request.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The authentication header goes in the envelope's outgoing SOAP headers, not in the
            // request body.
            Element[] header = new Element[1];
            header[0] = buildAuthHeader();
            envelope.headerOut = header;

            HttpTransportSE transportSE = new HttpTransportSE(SOAP_ADDRESS);

            try {
                transportSE.call(SOAP_ACTION, envelope);

                // The response is expected to be a JSON string, which Gson maps onto TranIDs.
                String result = envelope.getResponse().toString();

                Gson gson = new Gson();
                tranIDObject = gson.fromJson(result, TranIDs.class);

                hasSyncError = false;
            } catch (Exception e)
            {
                String ex = e.toString();
                hasSyncError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Guards both a failed call and a reply that parsed to null before reading the list.
            if(hasSyncError || tranIDObject == null)
            {
                Toast.makeText(Parameter.this, "Could not retrieve last IDs from server", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the first entry of the TranID list is shown; if the reply holds two entries,
            // the second is ignored.
            TranIDs.TranID last = tranIDObject.TranID.get(0);

            String message = "Last Transaction IDs From Server" + "\n\n" +
                    "Sales Invoice (B2C) : " + last.MaxB2CId + "\n" +
                    "Sales Invoice (B2B) : " + last.MaxB2BId + "\n" +
                    "Sales Return : " + last.MaxReturnId + "\n" +
                    "Receipt : " + last.MaxReceiptId;

            AlertDialog alertDialog = new AlertDialog.Builder(Parameter.this).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(message);
            // The OK button only dismisses the dialog; nothing is copied into the start-number
            // fields.
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }
}
