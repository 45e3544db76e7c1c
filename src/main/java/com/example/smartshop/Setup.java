/*
 * Runs an admin screen for a shop app that moves data between a local SQLite store and a SOAP web
 * service. onCreate loads the company id, branch id, service URL and admin password from the setup
 * row through SmartShopDBHelper; every later step reads those fields. Customer and barcode imports
 * fetch JSON from the service and insert each row locally. Pending B2C sales, B2B sales, sale
 * returns and receipts are sent one record at a time as JSON, and a record is marked synced only
 * when the service answers SUCCESS. Each sync is an AsyncTask that sets the shared hasSyncError
 * flag in doInBackground; its onPostExecute then calls showSyncResult, which recounts the buttons
 * and shows a toast. The screen also exports the database to a spreadsheet, clears master or
 * transaction data behind confirmation dialogs, shows a sample tag-length-value QR code and prints
 * a sample receipt on a paired Bluetooth printer.
 */
package com.example.smartshop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ajts.androidmads.library.SQLiteToExcel;
import com.dantsu.escposprinter.EscPosCharsetEncoding;
import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.Barcodes;
import com.example.smartshop.utils.Customers;
import com.google.gson.Gson;

import net.glxn.qrgen.android.QRCode;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class Setup extends AppCompatActivity {

    private Button btnB2CSync;
    private Button btnB2BSync;
    private Button btnReturnSync;
    private Button btnCustomer;
    private Button btnBarcode;
    private Button btnReceiptSync;
    private Button btnQR;
    private EditText txtQR;
    /**
     * A single helper is created in onCreate and shared by the UI thread and by every background
     * task.
     */
    SmartShopDBHelper dbHelper;
    /**
     * companyId, branchId, webserviceUrl and adminPwd are filled from the setup cursor in onCreate
     * and stay null if that cursor has no rows.
     */
    private String companyId;
    private String branchId;
    private String webserviceUrl;
    private String adminPwd;
    /**
     * Each task writes this flag on its worker thread and showSyncResult reads it on the UI
     * thread, so the toast reflects the most recent write.
     */
    private boolean hasSyncError;
    /**
     * The two export methods set these three paths just before they start an export, and the
     * export's completion callback reads them back.
     */
    String directory_path = "";
    String file_name = "";
    String mfilepath = "";

    /**
     * Filled from preferences in importCustomer just before SyncCustomer starts; it decides which
     * customer operation is called and whether BranchId is sent.
     */
    private boolean syncAllCustomer;

    /**
     * Request code passed to requestPermissions when doPrint finds the Bluetooth permission
     * missing.
     */
    private static final int PERMISSION_BLUETOOTH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        btnB2CSync = (Button) findViewById(R.id.setup_btn_b2c);
        btnB2BSync = (Button) findViewById(R.id.setup_btn_b2b);
        btnReturnSync = (Button) findViewById(R.id.setup_btn_srt);
        btnCustomer = (Button) findViewById(R.id.setup_btn_customer);
        btnBarcode = (Button) findViewById(R.id.setup_btn_item);
        btnReceiptSync = (Button) findViewById(R.id.setup_btn_rcpt);

        // Static reference to this screen, used by the export and preference callbacks as the
        // Context for FileProvider and startActivity.
        thisActivity = this;

        dbHelper = new SmartShopDBHelper(this);
        // If the setup table holds several rows, the loop keeps the values from the last row; with
        // no rows the fields keep their defaults.
        Cursor setup_res = dbHelper.getSetupData();
        while (setup_res.moveToNext()) {
            companyId = setup_res.getString(setup_res.getColumnIndex("SCompanyId"));
            branchId = setup_res.getString(setup_res.getColumnIndex("SBranchId"));
            webserviceUrl = setup_res.getString(setup_res.getColumnIndex("SWebserviceUrl"));
            adminPwd = setup_res.getString(setup_res.getColumnIndex("SAdminPassword"));
        }

        // Must run after dbHelper is assigned, because every label is built from database queries.
        updateButtons();

    }

    /**
     * Sets each sync button's label to a count. The customer and barcode counts come from the
     * helper's count methods, while the sale, return and receipt counts are the row counts of the
     * same pending cursors that the export tasks walk through. It is called again after each sync
     * and after each clear, so the labels reflect the current state of the database.
     */
    private void updateButtons(){
        // Update items in DB to sync
        int custCount = dbHelper.getCustomerCount();
        btnCustomer.setText("Sync Customer ( " + String.valueOf(custCount) + " )");

        int barcodeCount = dbHelper.getBarcodeCount();
        btnBarcode.setText("Sync Barcode ( " + String.valueOf(barcodeCount) + " )");

        Cursor b2CsaleList = dbHelper.getB2CSale2Sync();
        int b2CCount = b2CsaleList.getCount();
        btnB2CSync.setText("Sync B2C Sale ( " + String.valueOf(b2CCount) + " )");

        Cursor b2BsaleList = dbHelper.getB2BSale2Sync();
        int b2BCount = b2BsaleList.getCount();
        btnB2BSync.setText("Sync B2B Sale ( " + String.valueOf(b2BCount) + " )");

        Cursor saleReturnList = dbHelper.getSRTSale2Sync();
        int sReturnCount = saleReturnList.getCount();
        btnReturnSync.setText("Sale Return ( " + String.valueOf(sReturnCount) + " )");

        Cursor rcptList = dbHelper.getReceipt2Sync();
        int rcptCount = rcptList.getCount();
        btnReceiptSync.setText("Receipt ( " + String.valueOf(rcptCount) + " )");
    }

    /**
     * Run by each sync task's onPostExecute: refreshes the counts and tells how the run ended.
     */
    private void showSyncResult(String doneMessage) {
        updateButtons();
        // The message depends only on the flag, so a run that imported or exported nothing but hit
        // no exception still reports success.
        Toast.makeText(this, hasSyncError ? "Error occured" : doneMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * The preference is read on the UI thread before the task starts, so the task sees a fixed
     * choice. When the key is unset the default is false, which selects the branch-filtered
     * operation.
     */
    public void importCustomer(View view) throws ExecutionException, InterruptedException {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        syncAllCustomer = sharedPrefs.getBoolean("sync-all-customer-key", false);

        SyncCustomer sc = new SyncCustomer();
        // onPostExecute shows the result once doInBackground has set this run's hasSyncError.
        sc.execute();
    }

    /**
     * Starts a barcode import. The result toast comes from the task's onPostExecute, not from this
     * method.
     */
    public void importBarcode(View view) throws ExecutionException, InterruptedException {
        SyncBarcode sc = new SyncBarcode();
        sc.execute();
    }

    /**
     * Starts a call to a parameterless operation whose reply is discarded, so only the success or
     * failure of the call itself is reported.
     */
    public void importTest(View view) throws ExecutionException, InterruptedException {
        SyncTest st = new SyncTest();
        st.execute();
    }

    /**
     * Builds the AuthHeader element that every SOAP call in this screen sends as its only header.
     * UserName is always the literal admin and Password is the admin password loaded in onCreate.
     * A new element is built on each call, so no task shares a header with another.
     */
    private Element buildAuthHeader() {
        String pwd = adminPwd;

        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/", "UserName");
        username.addChild(Element.TEXT, "admin");
        h.addChild(Element.ELEMENT, username);
        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Element.TEXT, pwd);
        h.addChild(Element.ELEMENT, password);
        return h;
    }

    public void showCustomer(View view) {
        GetCustomerData();
    }

    public void showBarcode(View view) {
        GetBarcodeData();
    }

    /**
     * Lists every local customer in a dialog. Columns are read by position (0, 1 and 6), so this
     * depends on the column order that getAllCustomer returns.
     */
    public void GetCustomerData() {
        Cursor res = dbHelper.getAllCustomer();
        // An empty table shows the generic error toast and no dialog.
        if (res.getCount() == 0) {
            // show msg
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        while (res.moveToNext()) {
            buffer.append("ID :" + res.getString(0) + "\n");
            buffer.append("Name :" + res.getString(1) + "\n");
            buffer.append("Balance :" + res.getString(6) + "\n");
        }

        // show all data
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Data");
        builder.setMessage(buffer.toString());
        builder.show();

    }

    /**
     * Does the same as GetCustomerData for barcodes, but reads the columns by name, so the query's
     * column order does not matter here.
     */
    public void GetBarcodeData() {
        Cursor res = dbHelper.getAllBarcode();
        if (res.getCount() == 0) {
            // show msg
            Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
            return;
        }

        StringBuffer buffer = new StringBuffer();
        while (res.moveToNext()) {
            buffer.append("Barcode :" + res.getString(res.getColumnIndex("Barcode")) + "\n");
            buffer.append("Name :" + res.getString(res.getColumnIndex("BarcodeName")) + "\n");
            buffer.append("Price :" + res.getString(res.getColumnIndex("BarcodeRetailPrice")) + "\n");
        }

        // show all data
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Data");
        builder.setMessage(buffer.toString());
        builder.show();

    }

    /**
     * Imports barcodes for this branch. SOAP_ADDRESS is copied from webserviceUrl when the task is
     * constructed, so a URL change after execute has no effect on a running task.
     */
    private class SyncBarcode extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/GetItemDataEx2";
        public final String OPERATION_NAME = "GetItemDataEx2";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            // BranchId is declared as Integer in the envelope, while its value is the string read
            // from the setup row.
            PropertyInfo pi = new PropertyInfo();
            pi.setName("BranchId");
            pi.setValue(branchId);
            pi.setType(Integer.class);
            request.addProperty(pi);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // With dotNet set, ksoap2 encodes request parameters in the form that ASP.NET services
            // expect.
            envelope.dotNet = true;
            // set output SOAP object
            envelope.setOutputSoapObject(request);
            // Add Header
            Element[] header = new Element[1];
            header[0] = buildAuthHeader();
            envelope.headerOut = header;
            // create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // Invole web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                String responseStr = envelope.getResponse().toString();

                // The SOAP result is a JSON string that Gson maps onto Barcodes. A reply without a
                // Barcode list causes a NullPointerException, which the catch turns into an error.
                Gson gson = new Gson();
                Barcodes jsonObject = gson.fromJson(responseStr, Barcodes.class);
                for (int i = 0; i < jsonObject.Barcode.size(); i++) {
                    Barcodes.Barcode barcodes = jsonObject.Barcode.get(i);

                    // Rows are inserted one by one with no transaction, so rows written before a
                    // failure stay in the database.
                    dbHelper.insertBarcodeData(barcodes.BarcodeId,
                            barcodes.Barcode,
                            barcodes.BarcodeItemId,
                            barcodes.BarcodeDescription,
                            barcodes.BarcodeShortDescription,
                            barcodes.BarcodeQuantity,
                            barcodes.BarcodeUOMId,
                            barcodes.UOMName,
                            barcodes.BarcodeCostPrice,
                            barcodes.BarcodeRetailPrice,
                            barcodes.BarcodeWholesalePrice,
                            barcodes.BarcodeWarehousePrice,
                            barcodes.BarcodeMRP,
                            barcodes.ItemKFC,
                            barcodes.ItemCess,
                            barcodes.ItemTaxIncludedInCostPrice,
                            barcodes.ItemTaxIncludedInRetailPrice,
                            barcodes.ItemVAT,
                            barcodes.ItemCGST,
                            barcodes.ItemSGST,
                            barcodes.ItemIGST,
                            barcodes.ItemHSNCode,
                            barcodes.BIStockQty,
                            barcodes.BarcodeIsPrimary
                                );
                }

                // The flag is cleared only after the call and every insert have finished without
                // an exception.
                hasSyncError = false;
            } catch (Exception e) {
                // The exception text is built but not kept; only the flag records that the run
                // failed.
                e.toString();
                hasSyncError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully imported");
        }
    }

    /**
     * SOAP_ACTION and OPERATION_NAME are not final because doInBackground replaces them with the
     * variant chosen by syncAllCustomer.
     */
    private class SyncCustomer extends AsyncTask<Void, Void, Void> {
        public String SOAP_ACTION = "http://tempuri.org/GetCustomerDataEx2";
        public String OPERATION_NAME =  "GetCustomerDataEx2" ;
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            // When syncAllCustomer is false, the Ex3 operation is called with a BranchId. When it
            // is true, Ex2 is called with no parameters. For example, with the preference never
            // set, the value is false, so Ex3 is sent with this branch's id.
            if (!syncAllCustomer) {
                SOAP_ACTION = "http://tempuri.org/GetCustomerDataEx3";
                OPERATION_NAME = "GetCustomerDataEx3";
            } else {
                SOAP_ACTION = "http://tempuri.org/GetCustomerDataEx2";
                OPERATION_NAME = "GetCustomerDataEx2";
            }

            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            if (syncAllCustomer == false) {
                PropertyInfo pi = new PropertyInfo();
                pi.setName("BranchId");
                pi.setValue(branchId);
                pi.setType(Integer.class);
                request.addProperty(pi);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            // set output SOAP object
            envelope.setOutputSoapObject(request);

            // Add Header
            Element[] header = new Element[1];
            header[0] = buildAuthHeader();
            envelope.headerOut = header;

            // create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // Invole web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                String responseStr = envelope.getResponse().toString();

                Gson gson = new Gson();
                // Customer rows follow the same path as barcodes: a JSON reply parsed with Gson,
                // then one insert per entry, with earlier inserts kept if a later one fails.
                Customers jsonObject = gson.fromJson(responseStr, Customers.class);

                new Customers();
                for (int i = 0; i < jsonObject.Customer.size(); i++) {
                    Customers.Customer cust = jsonObject.Customer.get(i);
                    dbHelper.insertCustomerData(cust.CustomerId,
                            cust.CustomerName,
                            cust.CustomerAddress1,
                            cust.CustomerAddress2,
                            cust.CustomerMobile,
                            cust.CustomerTaxNo,
                            cust.Balance,
                            cust.CustomerRemarks);
                }

                // This is reached only when every customer in the reply has been inserted.
                hasSyncError = false;

            } catch (Exception e) {
                e.toString();
                hasSyncError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully imported");
        }
    }

    /**
     * Calls the parameterless operation with the auth header to check that the URL and password
     * are accepted. The reply is read but not used.
     */
    private class SyncTest extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/HelloWorld";
        public final String OPERATION_NAME = "HelloWorld";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;

            // set output SOAP object
            envelope.setOutputSoapObject(request);

            // Add Header
            Element[] header = new Element[1];
            header[0] = buildAuthHeader();
            envelope.headerOut = header;

            // create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                // Invole web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                envelope.getResponse().toString();
                hasSyncError = false;

            } catch (Exception e) {
                e.toString();
                hasSyncError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully imported");
        }
    }

    private static Activity thisActivity;
    /**
     * Adds the extra callerActivity with the value SETUP to the intent that opens the parameter
     * screen.
     */
    public void openParameter(View view) {
        Intent intent = new Intent(this, com.example.smartshop.Parameter.class);
        intent.putExtra("callerActivity", "SETUP");
        startActivity(intent);
    }

    public void openAbout(View view) {
        Intent intent = new Intent(this, com.example.smartshop.AboutApp.class);
        startActivity(intent);
    }

    public void openReport(View view) {
        Intent intent = new Intent(this, com.example.smartshop.Reports.class);
        startActivity(intent);
    }

    /**
     * Clearing master data needs only the yes/no confirmation, not a password. After clearMaster
     * runs, the labels are refreshed so the customer and barcode counts match the database.
     */
    public void doClearMaster(View view) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Do you want to clear the master data ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dbHelper.clearMaster();
                        updateButtons();
                        showToast("Master data has been cleared successfully");
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Has two stages: a yes/no confirmation, then a password dialog. Only an exact match with
     * adminPwd goes on, and it then exports the whole database before anything is deleted.
     */
    public void doClearTransaction(View view) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Do you want to clear the transaction data ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Setup.this);
                        builder.setTitle("Enter admin password");

                        final EditText input = new EditText(Setup.this);
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        builder.setView(input);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String m_Text = input.getText().toString();
                                // Empty input is rejected before the comparison, so an empty admin
                                // password can never open this path.
                                if(m_Text.equals("")) {
                                    showToast("You must enter the password");
                                }else{
                                    if(m_Text.equals(adminPwd)) {
                                        // The export runs asynchronously; clearing happens in its
                                        // completion callback, not here.
                                        exportDatabaseAndClearTransaction();
                                    }else{
                                        showToast("Invalid password entered");
                                    }
                                }
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();

                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Exports every table of the app database to a timestamped .xls file and opens it in a viewer.
     * For company 1 and branch 3, the name is SmartShop_DB_1_3_ followed by the yyyyMMdd_HHmmss
     * time and .xls. The file is written in the app-specific Documents directory.
     */
    public void exportDatabase(View view) {
        String currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        directory_path = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        file_name = "SmartShop_DB_" + companyId + "_" + branchId + "_" + currentDateTime + ".xls";
        mfilepath = directory_path + "/" + file_name;

        // SQLiteToExcel reads the database file named here and writes the spreadsheet into
        // directory_path, under the file name given to exportAllTables.
        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(getApplicationContext(), "SmartShopPro.db", directory_path);
        sqliteToExcel.exportAllTables(file_name, new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(String filePath) {
                Toast.makeText(Setup.this, file_name + " is saved to " + directory_path, Toast.LENGTH_SHORT).show();
                // The content URI authority is the package name plus .provider. FileProvider
                // throws IllegalArgumentException if no provider with that authority is declared
                // or if the file is outside its configured paths.
                Uri path = FileProvider.getUriForFile(thisActivity,
                        thisActivity.getApplicationContext().getPackageName() + ".provider", new File(mfilepath));

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(path, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the receiving viewer open the content URI without storage
                // permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                thisActivity.startActivity(intent);

            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Does the same export as exportDatabase, but on completion it clears the transaction tables.
     * Because clearTransaction runs only in onCompleted, and onError does nothing, data is cleared
     * only after a successful export.
     */
    public void exportDatabaseAndClearTransaction() {
        String currentDateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        directory_path = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        file_name = "SmartShop_DB_" + companyId + "_" + branchId + "_" + currentDateTime + ".xls";
        mfilepath = directory_path + "/" + file_name;

        SQLiteToExcel sqliteToExcel = new SQLiteToExcel(getApplicationContext(), "SmartShopPro.db", directory_path);
        sqliteToExcel.exportAllTables(file_name, new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(String filePath) {
                Toast.makeText(Setup.this, file_name + " is saved to " + directory_path, Toast.LENGTH_SHORT).show();

                // Clearing empties the pending cursors, so updateButtons shows zero for the sale,
                // return and receipt counts.
                dbHelper.clearTransaction();
                updateButtons();
                showToast("Transaction data has been cleared successfully");
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Opens the preference screen only after the admin password is entered. It uses the same
     * empty-input and mismatch toasts as the transaction-clear dialog.
     */
    public void openPreference(View view) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Enter admin password");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String m_Text = input.getText().toString();
                if(m_Text.equals("")) {
                    showToast("You must enter the password");
                }else{
                    if(m_Text.equals(adminPwd)) {
                        Intent intent = new Intent(thisActivity, com.example.smartshop.Preference.class);
                        startActivity(intent);
                    }else{
                        showToast("Invalid password entered");
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Builds a QR code from five fixed tag-length-value fields: it joins their hex forms, turns
     * the hex into bytes, encodes the bytes as Base64 and draws a 300 by 300 QR bitmap in a
     * dialog.
     */
    public void doQR(View view) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = inputFormat.parse("2021-11-25 22:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String output = outputFormat.format(date);

        // Each field is tag hex, then a two-digit hex length, then the value's UTF-8 bytes in hex.
        // For example, getTagValue("04", "1000.00") gives 04, then 07, then 313030302e3030.
        String s = getTagValue("01", "Bobs Records") +
                getTagValue("02", "310122393500003") +
                getTagValue("03", "2022-04-25T15:30:00Z") +
                getTagValue("04", "1000.00") +
                getTagValue("05", "150.00");

        byte[] sBytes = hexStringToByteArray(s);
        // NO_WRAP keeps the Base64 text on one line, so the QR payload holds no line breaks.
        String qr = Base64.encodeToString(sBytes, Base64.NO_WRAP);

        ImageView image = new ImageView(this);
        image.setImageBitmap(QRCode.from(qr).withSize(300, 300).bitmap());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("QR Code");
        builder.setView(image);
        builder.show();
    }

    /**
     * BigInteger with signum 1 reads the bytes as a positive number, and %x prints them as
     * lowercase hex, two digits per byte for printable ASCII. The length comes from value.length()
     * as two hex digits, so 15 characters gives 0f. UTF-8 is a charset every Java platform must
     * support, so the catch and null return are not reached in practice.
     */
    private String getTagValue(String tag, String value) {
        try {
            String strHex = String.format("%x", new BigInteger(1, value.getBytes("UTF-8")));
            int len = value.length();
            String strL = String.format("%02x", len);
            String ret = tag + strL + strHex;
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Packs each pair of hex characters into one byte, high nibble first. For example, "0f" gives
     * 0 << 4 + 15 = 15. The input must have even length; with an odd length, the last charAt(i+1)
     * throws StringIndexOutOfBoundsException.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Builds the export payload for one B2C sale, with the header rows and detail rows of id smId
     * each turned into a JSON array. The result looks like
     * {"SIHeader":[{...}],"SIDetail":[{...},{...}]}, so the header stays an array even when it
     * holds a single row.
     */
    public String getB2CSaleJsonString(String smId) {
        String mData = "";
        String dData = "";

        Cursor mCur = dbHelper.getB2CSaleMasterById2Sync(smId);
        Cursor dCur = dbHelper.getB2CSaleDetailById2Sync(smId);
        mData = cur2Json(mCur).toString();
        dData = cur2Json(dCur).toString();

        String mData1 = "\"SIHeader\":" + mData;
        String dData1 = "\"SIDetail\":" + dData;

        String jsondata = "{" + mData1 + "," + dData1 + "}";
        return jsondata;
    }

    /**
     * Uses the same SIHeader and SIDetail keys as the B2C payload but reads from the B2B tables;
     * the operation name in SyncB2BSale is what tells the two apart on the service side.
     */
    public String getB2BSaleJsonString(String smId) {
        String mData = "";
        String dData = "";

        Cursor mCur = dbHelper.getB2BSaleMasterById2Sync(smId);
        Cursor dCur = dbHelper.getB2BSaleDetailById2Sync(smId);
        mData = cur2Json(mCur).toString();
        dData = cur2Json(dCur).toString();

        String mData1 = "\"SIHeader\":" + mData;
        String dData1 = "\"SIDetail\":" + dData;

        String jsondata = "{" + mData1 + "," + dData1 + "}";
        return jsondata;
    }

    /**
     * Builds the sale-return payload in the same form, under the keys SRHeader and SRDetail.
     */
    public String getReturnJsonString(String smId) {
        String mData = "";
        String dData = "";

        Cursor mCur = dbHelper.getSaleReturnMasterById2Sync(smId);
        Cursor dCur = dbHelper.getSaleReturnDetailById2Sync(smId);
        mData = cur2Json(mCur).toString();
        dData = cur2Json(dCur).toString();

        String mData1 = "\"SRHeader\":" + mData;
        String dData1 = "\"SRDetail\":" + dData;

        String jsondata = "{" + mData1 + "," + dData1 + "}";
        return jsondata;
    }

    /**
     * Stripping the brackets turns a one-row array such as [{"A":"1"}] into the object {"A":"1"},
     * so ReceiptData is sent as an object rather than an array.
     */
    public String getReceiptJsonString(String smId) {
        String mData = "";

        Cursor mCur = dbHelper.getReceiptById2Sync(smId);
        mData =  cur2Json(mCur).toString();
        mData = mData.replace("[", "");
        mData = mData.replace("]", "");

        String mData1 = "\"ReceiptData\":" + mData;

        String jsondata = "{" + mData1 + "}";
        return jsondata;
    }

    /**
     * Starts the B2C sale export. The result toast comes from the task's onPostExecute.
     */
    public void exportB2CSale(View view) throws ExecutionException, InterruptedException {
        SyncB2CSale sc = new SyncB2CSale();
        sc.execute();
    }

    /**
     * Sends each pending B2C sale as its own SOAP call. A failure on one record does not stop the
     * loop. For example, with three pending sales where the second call throws, the first and
     * third are marked synced, the flag ends true, the error toast is shown and the button reads
     * 1.
     */
    private class SyncB2CSale extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaveB2CSaleInvoiceEx";
        public final String OPERATION_NAME = "SaveB2CSaleInvoiceEx";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            Cursor mCur = dbHelper.getB2CSale2Sync();
            // Cleared once per run, so a failed record is still reported when a later one succeeds.
            hasSyncError = false;

            while(mCur.moveToNext()) {
                String smId = mCur.getString(mCur.getColumnIndex("SIMId"));
                String jsondata = getB2CSaleJsonString(smId);

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                PropertyInfo pi = new PropertyInfo();
                pi.setName("jsonString");
                pi.setValue(jsondata);
                pi.setType(String.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // set output SOAP object
                envelope.setOutputSoapObject(request);
                // Add Header
                Element[] header = new Element[1];
                header[0] = buildAuthHeader();
                envelope.headerOut = header;
                // create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

                try {
                    // Invole web service
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    // Get the response
                    String responseStr = envelope.getResponse().toString();
                    // Any reply other than SUCCESS leaves the record pending without setting the
                    // error flag, so it is sent again on the next run.
                    if (responseStr.equals("SUCCESS"))
                        dbHelper.updateB2CSaleSyncStatus(smId);
                } catch (Exception e) {
                    e.toString();
                    hasSyncError = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully exported");
        }
    }

    public void exportB2BSale(View view) throws ExecutionException, InterruptedException {
        SyncB2BSale sc = new SyncB2BSale();
        sc.execute();
    }

    /**
     * Uses the same per-record loop as SyncB2CSale, over pending B2B sales, and marks each one
     * synced through updateB2BSaleSyncStatus.
     */
    private class SyncB2BSale extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaveB2BSaleInvoiceEx";
        public final String OPERATION_NAME = "SaveB2BSaleInvoiceEx";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            Cursor mCur = dbHelper.getB2BSale2Sync();
            // Cleared once per run, so a failed record is still reported when a later one succeeds.
            hasSyncError = false;

            while(mCur.moveToNext()) {
                String smId = mCur.getString(mCur.getColumnIndex("SIMId"));
                String jsondata = getB2BSaleJsonString(smId);

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                PropertyInfo pi = new PropertyInfo();
                pi.setName("jsonString");
                pi.setValue(jsondata);
                pi.setType(String.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // set output SOAP object
                envelope.setOutputSoapObject(request);
                // Add Header
                Element[] header = new Element[1];
                header[0] = buildAuthHeader();
                envelope.headerOut = header;
                // create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

                try {
                    // Invole web service
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    // Get the response
                    String responseStr = envelope.getResponse().toString();
                    if (responseStr.equals("SUCCESS"))
                        dbHelper.updateB2BSaleSyncStatus(smId);
                } catch (Exception e) {
                    e.toString();
                    hasSyncError = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully exported");
        }
    }

    public void exportSaleReturn(View view) throws ExecutionException, InterruptedException {
        SyncSaleReturn sc = new SyncSaleReturn();
        sc.execute();
    }

    /**
     * Uses the same per-record loop over pending sale returns, which are keyed by SRMId rather
     * than SIMId.
     */
    private class SyncSaleReturn extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaveSaleReturnEx";
        public final String OPERATION_NAME = "SaveSaleReturnEx";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            Cursor mCur = dbHelper.getSRTSale2Sync();
            // Cleared once per run, so a failed record is still reported when a later one succeeds.
            hasSyncError = false;

            while(mCur.moveToNext()) {
                String smId = mCur.getString(mCur.getColumnIndex("SRMId"));
                String jsondata = getReturnJsonString(smId);

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                PropertyInfo pi = new PropertyInfo();
                pi.setName("jsonString");
                pi.setValue(jsondata);
                pi.setType(String.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // set output SOAP object
                envelope.setOutputSoapObject(request);
                // Add Header
                Element[] header = new Element[1];
                header[0] = buildAuthHeader();
                envelope.headerOut = header;
                // create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

                try {
                    // Invole web service
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    // Get the response
                    String responseStr = envelope.getResponse().toString();
                    if (responseStr.equals("SUCCESS"))
                        dbHelper.updateSRTSaleSyncStatus(smId);
                } catch (Exception e) {
                    e.toString();
                    hasSyncError = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully exported");
        }
    }

    public void exportReceipt(View view) throws ExecutionException, InterruptedException {
        SyncReceipt sc = new SyncReceipt();
        sc.execute();
    }

    /**
     * Uses the same per-record loop over pending receipts, keyed by ReceiptId, with each payload
     * built by getReceiptJsonString.
     */
    private class SyncReceipt extends AsyncTask<Void, Void, Void> {
        public final String SOAP_ACTION = "http://tempuri.org/SaveReceipt";
        public final String OPERATION_NAME = "SaveReceipt";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... params) {
            Cursor mCur = dbHelper.getReceipt2Sync();
            // Cleared once per run, so a failed record is still reported when a later one succeeds.
            hasSyncError = false;

            while(mCur.moveToNext()) {
                String rcptId = mCur.getString(mCur.getColumnIndex("ReceiptId"));
                String jsondata = getReceiptJsonString(rcptId);

                SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
                PropertyInfo pi = new PropertyInfo();
                pi.setName("jsonString");
                pi.setValue(jsondata);
                pi.setType(String.class);
                request.addProperty(pi);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                // set output SOAP object
                envelope.setOutputSoapObject(request);
                // Add Header
                Element[] header = new Element[1];
                header[0] = buildAuthHeader();
                envelope.headerOut = header;
                // create HTTP call object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

                try {
                    // Invole web service
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    // Get the response
                    String responseStr = envelope.getResponse().toString();
                    if (responseStr.equals("SUCCESS"))
                        dbHelper.updateReceiptSyncStatus(rcptId);
                } catch (Exception e) {
                    e.toString();
                    hasSyncError = true;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showSyncResult("Successfully exported");
        }
    }

    /**
     * Turns every row of the cursor into a JSONObject keyed by column name and collects the rows
     * in order. An empty cursor makes moveToFirst fail and isAfterLast true, so the result is the
     * empty array [].
     */
    private static JSONArray cur2Json(Cursor cursor)
    {
        JSONArray resultSet = new JSONArray();

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {

            int totalColumn = cursor.getColumnCount();
            JSONObject rowObject = new JSONObject();

            for( int i=0 ; i< totalColumn ; i++ )
            {
                if( cursor.getColumnName(i) != null )
                {
                    try
                    {
                        // A REAL column is sent as a number with its full value (getString would
                        // keep only 6 significant digits); every other value goes as text. A
                        // NULL column gives null, which JSONObject.put treats as removing the key,
                        // so that column is absent from the row. A repeated column name keeps the
                        // last value.
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
                            rowObject.put(cursor.getColumnName(i) , cursor.getDouble(i) );
                        else
                            rowObject.put(cursor.getColumnName(i) , cursor.getString(i) );
                    }
                    catch( JSONException e )
                    {
                    }
                }
            }
            // moveToNext follows the put, so the loop ends once the last row has been added and
            // the cursor is past it.
            resultSet.put(rowObject);
            cursor.moveToNext();
        }
        return resultSet;
    }

    /**
     * Pads on the right to the given width, then cuts to that width. For example, ("AB", 4) gives
     * "AB  " and ("ABCDEF", 4) gives "ABCD".
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-" + length + "s", string).substring(0, length);
    }

    /**
     * Pads on the left, so the text is right-aligned, then cuts to the width. For example, ("12",
     * 5) gives "   12", and ("123456", 4) keeps the leading "1234".
     */
    public static String fixedLengthNumber(String string, int length) {
        return String.format("%1$" + length + "s", string).substring(0, length);
    }

    /**
     * Draws one line of monospace text on a white bitmap that is always 568 pixels wide and twice
     * the text's bound height tall. The text starts at x 5 with its baseline at y h; anything past
     * the right edge, or below the bitmap because of a large h, is cut off.
     */
    private Bitmap getBitmap(String text,int textSize, int h) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Typeface font = Typeface.create("monospace", Typeface.NORMAL);
        paint.setTypeface(font);

        Rect baseLine = new Rect();
        paint.getTextBounds(text, 0, text.length(), baseLine);
        Bitmap bitmap = Bitmap.createBitmap(568, baseLine.height()*2, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 5, h, paint);
        return bitmap;
    }

    public void doPrint(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        // Without the permission, the method asks for it and returns without printing, so printing
        // happens only on a later call once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            return;
        }

        String shopName= "Sample Traders";
        String title="\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a\u067a";
        String[] productNames = {"MASSOR DAL KG            1    6.00   5     6.30",
                "RAICE  PALAKADAN MA      2   45.00   5    94.50",
                "KASTHOORI METHI A1       1    2.20   0     2.20",
                "EASTERN MEAT MASAL       3   23.00   5    72.45"};

        // Prints to the first paired Bluetooth printer, set up as 203 dpi, 48 mm print width and
        // 32 characters per line, with UTF-8 text sent under ESC/POS code page 16.
        EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32, new EscPosCharsetEncoding("UTF-8", 16));
        // Right-aligns the shop name in the 32-character line.
        String sale1=fixedLengthNumber(shopName, 32);
        String sale2 =  title ;
        sale2=fixedLengthString(sale2, 33);

        // The title is printed as an image so that the Arabic glyphs render
        sale2=
                "[L]<img>"
                        + PrinterTextParserImg.bitmapToHexadecimalString(printer, this.getBitmap
                        (sale2, 46, 30)) +"</img>\n";

        // Each sample product line is printed as plain text and followed by an image of the same
        // fixed Arabic string, rendered with getBitmap at text size 38.
        String items="";
        for (String s : productNames) {
            items += "[L]"+s+"\n"
                    + "[L]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, this.getBitmap("هذا اسم عنصر اختبار", 38, 30)) + "</img>\n"
            ;
        }

        // [L] left-aligns each line, and the tall font tag doubles the height of the shop-name
        // line. The text and image tags are parsed and sent to the printer in a single call.
        printer.printFormattedText(
                "[L]\n" +
                        "[L]<font size='tall'>" +sale1+"</font>\n" +
                        sale2
                        +items
                    + "\n"
        );
    }

}
