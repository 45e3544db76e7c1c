/*
 * Lets the user pick a date range and a report type, fetches the matching summary as JSON from a
 * SOAP web service, copies its rows into a local SQLite table, and exports that table to an .xls
 * file that is then opened in a viewer. onCreate makes the two date fields open picker dialogs and
 * loads the branch id, service URL and admin password from the setup table. printReport checks the
 * input and starts one of two AsyncTasks. Each task reformats the dates, attaches the header from
 * buildAuthHeader, and parses the reply with Gson into a shared field. Back on the UI thread, the
 * task rebuilds its table and calls exportTable, whose completion listener reads the path fields
 * that exportTable set.
 */
package com.example.smartshop;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.B2CSaleInvoice;
import com.example.smartshop.utils.SaleReturn;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Screen behind the report form; its fields carry state from onCreate to the tasks, and from the
 * tasks' background threads to their UI-thread callbacks.
 */
public class Reports extends AppCompatActivity {
    /**
     * Shared by both date fields; each click builds a new dialog and overwrites this reference, so
     * it only ever holds the most recently opened picker.
     */
    private DatePickerDialog datepicker;
    /**
     * Written by whichever task's doInBackground ran last and read in that task's onPostExecute;
     * false until the first request finishes.
     */
    private boolean hasSyncError;
    private EditText dtpFrom, dtpTo;
    private RadioGroup radioGroup;
    SmartShopDBHelper dbHelper;
    /**
     * Keeps the last successfully parsed sale reply; a failed call leaves it unchanged, and the
     * error flag stops it from being exported again.
     */
    B2CSaleInvoice invoiceObject = null;
    SaleReturn returnObject = null;
    /**
     * Filled from the setup cursor in onCreate; they stay null when the setup query returns no
     * rows, and the tasks send them as they are.
     */
    private String branchId, webserviceUrl, adminPwd;
    /**
     * Set by exportTable just before the export starts, then read by its completion listener to
     * build the toast and the file URI.
     */
    String directory_path = "";
    String file_name = "";
    String mfilepath = "";
    /**
     * Static handle set in onCreate; the export listener uses it as the Context for FileProvider
     * and to start the viewer activity.
     */
    private static Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        thisActivity = this;
        radioGroup = (RadioGroup) findViewById(R.id.groupradio);
        dtpFrom = (EditText) findViewById(R.id.rpt_edit_from_date);
        dtpTo = (EditText) findViewById(R.id.rpt_edit_to_date);
        dbHelper = new SmartShopDBHelper(Reports.this);

        // TYPE_NULL keeps the soft keyboard from appearing, so the text can change only through
        // the picker's onDateSet.
        dtpFrom.setInputType(InputType.TYPE_NULL);
        dtpFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog always opens on today's date, not on the date already shown in the
                // field.
                final Calendar calendar = Calendar.getInstance();

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // date picker dialog
                datepicker = new DatePickerDialog(Reports.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePickerDialog reports zero-based months, hence the +1; dayOfMonth 5
                        // with monthOfYear 2 becomes "05/03/" followed by the year, the same
                        // dd/MM/yyyy shape the tasks parse.
                        dtpFrom.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                    }
                }, year, month, day);
                datepicker.show();
            }
        });
        Date d = Calendar.getInstance().getTime(); // Current Date
        // Prefilling both fields with today in dd/MM/yyyy means a report can run without opening a
        // picker, and the tasks' parser accepts this text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String formattedDate = sdf.format(d);
        dtpFrom.setText(formattedDate);

        dtpTo.setInputType(InputType.TYPE_NULL);
        dtpTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar calendar = Calendar.getInstance();

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                // date picker dialog
                datepicker = new DatePickerDialog(Reports.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        dtpTo.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + year);
                    }
                }, year, month, day);
                datepicker.show();
            }
        });
        dtpTo.setText(formattedDate);

        // If the setup table holds several rows, each pass overwrites the three fields, so the
        // last row's values win.
        Cursor cursorSetup = dbHelper.getSetupData();
        while (cursorSetup.moveToNext()) {
            branchId = cursorSetup.getString(cursorSetup.getColumnIndex("SBranchId"));
            webserviceUrl = cursorSetup.getString(cursorSetup.getColumnIndex("SWebserviceUrl"));
            adminPwd = cursorSetup.getString(cursorSetup.getColumnIndex("SAdminPassword"));
        }
    }

    public void printReport(View view) throws ExecutionException, InterruptedException {
        // Both fields are prefilled in onCreate, so these checks only fail if the text was cleared
        // some other way.
        if (dtpFrom.getText().toString().length() == 0) {
            dtpFrom.requestFocus();
            Toast.makeText(Reports.this, "You must select a date", Toast.LENGTH_SHORT).show();
            return;
        }
        if (dtpTo.getText().toString().length() == 0) {
            dtpTo.requestFocus();
            Toast.makeText(Reports.this, "You must select a date", Toast.LENGTH_SHORT).show();
            return;
        }
        String sSelectedReport = "";
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // -1 means no button is checked; the toast is shown, sSelectedReport stays empty, and
        // neither branch below matches, so no request is sent.
        if (selectedId == -1) {
            Toast.makeText(Reports.this,"No answer has been selected",Toast.LENGTH_SHORT).show();
        } else {
            RadioButton radioItem = (RadioButton) radioGroup.findViewById(selectedId);
            sSelectedReport = radioItem.getText().toString();
        }
        // The report is chosen by the button's visible label, so renaming a radio button's text
        // means changing these literals as well.
        if(sSelectedReport.equals("Sale Invoice (B2C)"))
            generateSaleB2CSummary();
        else if(sSelectedReport.equals("Sale Return"))
            generateReturnSummary();
    }

    public void generateSaleB2CSummary() throws ExecutionException, InterruptedException {
        GetB2CSaleData getData = new GetB2CSaleData();
        // The call runs off the UI thread; onPostExecute reads invoiceObject once it is set, or left
        // as it was.
        getData.execute();
    }

    /**
     * Background SOAP call for the B2C sale summary; doInBackground fills invoiceObject and
     * hasSyncError, and onPostExecute turns the result into a spreadsheet.
     */
    private class GetB2CSaleData extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaleInvoiceB2CSummaryReport";
        public final String OPERATION_NAME = "SaleInvoiceB2CSummaryReport";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        /**
         * Captured when the task object is constructed, so it uses the URL loaded in onCreate.
         */
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... voids) {
            String fromDate = dtpFrom.getText().toString();
            String toDate = dtpTo.getText().toString();
            // Must match the dd/MM/yyyy text written by the pickers and by onCreate; any other
            // text makes parse throw, and the date stays null.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = null;
            try {
                date1 = simpleDateFormat.parse(fromDate);
            } catch ( ParseException e ) {
                e.printStackTrace();
            }
            Date date2 = null;
            try {
                date2 = simpleDateFormat.parse(toDate);
            } catch ( ParseException e ) {
                e.printStackTrace();
            }

            // MMM follows the default locale; under an English locale "05/03/" plus the year
            // becomes "05-Mar-" plus the year, which is the form sent to the service.
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
            fromDate = simpleDateFormat2.format(date1);
            toDate = simpleDateFormat2.format(date2);

            SoapObject soapObject = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo fromDateProperty = new PropertyInfo();
            fromDateProperty.setName("FromDate");
            fromDateProperty.setValue(fromDate);
            fromDateProperty.setType(String.class);
            soapObject.addProperty(fromDateProperty);

            PropertyInfo toDateProperty = new PropertyInfo();
            toDateProperty.setName("ToDate");
            toDateProperty.setValue(toDate);
            toDateProperty.setType(String.class);
            soapObject.addProperty(toDateProperty);

            PropertyInfo branchIdProperty = new PropertyInfo();
            branchIdProperty.setName("BranchId");
            branchIdProperty.setValue(branchId);
            // The value passed is the branchId String, while the declared type is Integer.
            branchIdProperty.setType(Integer.class);
            soapObject.addProperty(branchIdProperty);

            // SOAP 1.1 with dotNet set makes ksoap2 serialize the parameters in the form ASP.NET
            // services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);
            //create the authorization header
            envelope.headerOut = new Element[1];
            // A fresh header element is built for every request, from whatever adminPwd holds at
            // that moment.
            envelope.headerOut[0] = buildAuthHeader(); //send authentication header

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service returns a JSON document as a string; toString on the response yields
                // that text for Gson.
                String result = envelope.getResponse().toString();
                Gson gson = new Gson();
                // Gson maps JSON keys onto B2CSaleInvoice fields by name, so keys the class lacks
                // are ignored, and absent keys leave those fields null.
                invoiceObject = gson.fromJson(result, B2CSaleInvoice.class);
                hasSyncError = false;
            } catch (Exception e) {
                String error = e.toString();
                hasSyncError=  true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground, so the checks below see this request's
            // result.
            super.onPostExecute(result);
            if (hasSyncError) {
                Toast.makeText(Reports.this, "Error occured", Toast.LENGTH_SHORT).show();
                return;
            }
            // Reached when the reply was JSON null or had no SaleSummary list; the existing table
            // is left untouched and nothing is exported.
            if(invoiceObject==null || invoiceObject.SaleSummary==null) return;
            // Dropping and recreating the table means the export holds only this request's rows,
            // never rows from an earlier range.
            dbHelper.dropB2CSaleSummaryTable();
            dbHelper.createB2CSaleSummaryTable();
            // One insert per summary entry, with column names matching the field names; an empty
            // list still yields a recreated but empty table that is exported.
            for (int i=0;i<invoiceObject.SaleSummary.size();i++) {
                B2CSaleInvoice.SaleSummary saleSummary = invoiceObject.SaleSummary.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("SIMCompanyId", saleSummary.SIMCompanyId);
                contentValues.put("SIMId", saleSummary.SIMId);
                contentValues.put("SIMTranId", saleSummary.SIMTranId);
                contentValues.put("SIMDate", saleSummary.SIMDate);
                contentValues.put("SIMPayMode", saleSummary.SIMPayMode);
                contentValues.put("PayMode", saleSummary.PayMode);
                contentValues.put("SIMCustomerId", saleSummary.SIMCustomerId);
                contentValues.put("SIMCustomerName", saleSummary.SIMCustomerName);
                contentValues.put("CustomerTaxNo", saleSummary.CustomerTaxNo);
                contentValues.put("SIMBranchId", saleSummary.SIMBranchId);
                contentValues.put("BranchName", saleSummary.BranchName);
                contentValues.put("SIMStatus", saleSummary.SIMStatus);
                contentValues.put("SIMItemQuantity", saleSummary.SIMItemQuantity);
                contentValues.put("SIMItemGrossAmount", saleSummary.SIMItemGrossAmount);
                contentValues.put("SIMItemDiscount", saleSummary.SIMItemDiscount);
                contentValues.put("SIMTaxableAmount", saleSummary.SIMTaxableAmount);
                contentValues.put("SIMTotalTax", saleSummary.SIMTotalTax);
                contentValues.put("SIMCashDiscount", saleSummary.SIMCashDiscount);
                contentValues.put("SIMNetAmount", saleSummary.SIMNetAmount);
                contentValues.put("SIMCreatedUser", saleSummary.SIMCreatedUser);
                contentValues.put("SIMCreatedTime", saleSummary.SIMCreatedTime);
                dbHelper.insertB2CSaleSummaryData(contentValues);
            }
            // Runs only after every row is inserted; the table name doubles as the file's base
            // name.
            exportTable("B2CSaleSummary","B2CSaleSummary");
        }
    }

    /**
     * Same flow as the sale task, but for return summaries: it fills returnObject and exports the
     * SaleReturnSummary table.
     */
    private class GetSaleReturnData extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaleReturnSummaryReport";
        public final String OPERATION_NAME = "SaleReturnSummaryReport";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... voids) {
            String fromDate = dtpFrom.getText().toString();
            String toDate = dtpTo.getText().toString();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date1 = null;
            try {
                date1 = simpleDateFormat.parse(fromDate);
            } catch ( ParseException e ) {
                e.printStackTrace();
            }
            Date date2 = null;
            try {
                date2 = simpleDateFormat.parse(toDate);
            } catch ( ParseException e ) {
                e.printStackTrace();
            }

            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MMM-yyyy");
            fromDate = simpleDateFormat2.format(date1);
            toDate = simpleDateFormat2.format(date2);

            SoapObject soapObject = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo fromDateProperty = new PropertyInfo();
            fromDateProperty.setName("FromDate");
            fromDateProperty.setValue(fromDate);
            fromDateProperty.setType(String.class);
            soapObject.addProperty(fromDateProperty);

            PropertyInfo toDateProperty = new PropertyInfo();
            toDateProperty.setName("ToDate");
            toDateProperty.setValue(toDate);
            toDateProperty.setType(String.class);
            soapObject.addProperty(toDateProperty);

            PropertyInfo branchIdProperty = new PropertyInfo();
            branchIdProperty.setName("BranchId");
            branchIdProperty.setValue(branchId);
            branchIdProperty.setType(Integer.class);
            soapObject.addProperty(branchIdProperty);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapObject);

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(); //send authentication header

            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                String result = envelope.getResponse().toString();
                Gson gson = new Gson();
                // Parsed into SaleReturn, whose ReturnSummary list drives the inserts in
                // onPostExecute.
                returnObject = gson.fromJson(result, SaleReturn.class);
                hasSyncError = false;
            } catch (Exception e) {
                String error = e.toString();
                hasSyncError=  true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (hasSyncError) {
                Toast.makeText(Reports.this, "Error occured", Toast.LENGTH_SHORT).show();
                return;
            }
            // A null reply or a missing list skips both the table rebuild and the export.
            if(returnObject==null || returnObject.ReturnSummary==null) return;
            // The table is rebuilt fresh so that the spreadsheet reflects only the dates just
            // requested.
            dbHelper.dropSaleReturnSummaryTable();
            dbHelper.createSaleReturnSummaryTable();
            for (int i=0;i<returnObject.ReturnSummary.size();i++) {
                SaleReturn.ReturnSummary returnSummary = returnObject.ReturnSummary.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("SRMCompanyId", returnSummary.SRMCompanyId);
                contentValues.put("SRMId", returnSummary.SRMId);
                contentValues.put("SRMTranId", returnSummary.SRMTranId);
                contentValues.put("SRMDate", returnSummary.SRMDate);
                contentValues.put("SRMPayMode", returnSummary.SRMPayMode);
                contentValues.put("PayMode", returnSummary.PayMode);
                contentValues.put("SRMCustomerId", returnSummary.SRMCustomerId);
                contentValues.put("SRMCustomerName", returnSummary.SRMCustomerName);
                contentValues.put("CustomerTaxNo", returnSummary.CustomerTaxNo);
                contentValues.put("SRMBranchId", returnSummary.SRMBranchId);
                contentValues.put("BranchName", returnSummary.BranchName);
                contentValues.put("SRMStatus", returnSummary.SRMStatus);
                contentValues.put("SRMItemQuantity", returnSummary.SRMItemQuantity);
                contentValues.put("SRMItemGrossAmount", returnSummary.SRMItemGrossAmount);
                contentValues.put("SRMItemDiscount", returnSummary.SRMItemDiscount);
                contentValues.put("SRMTaxableAmount", returnSummary.SRMTaxableAmount);
                contentValues.put("SRMTotalTax", returnSummary.SRMTotalTax);
                contentValues.put("SRMCashDiscount", returnSummary.SRMCashDiscount);
                contentValues.put("SRMNetAmount", returnSummary.SRMNetAmount);
                contentValues.put("SRMCreatedUser", returnSummary.SRMCreatedUser);
                contentValues.put("SRMCreatedTime", returnSummary.SRMCreatedTime);
                dbHelper.insertSaleReturnSummaryData(contentValues);
            }
            exportTable("SaleReturnSummary","SaleReturnSummary");
        }
    }

    public void generateReturnSummary() throws ExecutionException, InterruptedException {
        GetSaleReturnData getData = new GetSaleReturnData();
        // onPostExecute reads returnObject once the task has finished.
        getData.execute();
    }

    /**
     * Writes one SQLite table to an .xls file in the app's external Documents directory, then
     * opens it with an ACTION_VIEW intent.
     */
    public void exportTable(String tableName, String fileName) {
        String pattern = "yyyyMMdd_HHmmss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        // The timestamp has one-second resolution; for example, tableName B2CSaleSummary gives a
        // name like B2CSaleSummary_yyyyMMdd_HHmmss.xls with those digits filled in.
        String date = simpleDateFormat.format(System.currentTimeMillis());
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        directory_path = directory.getAbsolutePath();
        file_name = fileName + "_" + date + ".xls";
        // The listener builds its URI from this field, not from the filePath argument it receives.
        mfilepath = directory_path+"/"+file_name;
        // Reads from the database file named SmartShopPro.db and writes into directory_path, under
        // the name in file_name.
        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(getApplicationContext(), "SmartShopPro.db", directory_path);
        sqliteToExcel.exportSingleTable(tableName, file_name, new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(String filePath) {
                Toast.makeText(Reports.this,file_name+" is saved to "+directory_path,Toast.LENGTH_SHORT).show();
                // The authority is the package name plus ".provider"; getUriForFile throws
                // IllegalArgumentException if no FileProvider with that authority covers the
                // file's directory.
                Uri fileUri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", new File(mfilepath));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The ms-excel MIME type lets the system pick an installed app that can view
                // spreadsheets.
                intent.setDataAndType(fileUri, "application/vnd.ms-excel");

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without the read grant, the viewer app could not open the content URI, because
                // the file lives in this app's private external storage.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                thisActivity.startActivity(intent);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Builds the AuthHeader element in the tempuri namespace, with the fixed user name "admin" and
     * the stored admin password; both tasks call it on their background threads.
     */
    private Element buildAuthHeader() {
        String adminPassword = adminPwd;
        Element header = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "UserName");
        username.addChild(Node.TEXT, "admin");
        header.addChild(Node.ELEMENT, username);
        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, adminPassword);
        header.addChild(Node.ELEMENT, password);
        return header;
    }
}
