/*
 * Lists business-to-consumer sale invoices fetched from a SOAP web service for a chosen date range
 * and an optional customer. It shows them in a table with cash, credit and overall totals, and a
 * long press on a row opens B2CSaleViewServer for that invoice. onCreate sets both date fields to
 * today and fills the customer suggestions from the local database. It also loads the branch,
 * service address and admin password from the local setup table. showSaleData checks the dates and
 * starts SyncInvoice, which fetches JSON into invoiceObject off the main thread; onPostExecute
 * then shows an error toast or calls showData to rebuild the table.
 */
package com.example.smartshop;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.B2CSaleInvoice;
import com.example.smartshop.utils.CustomerAdapter;
import com.example.smartshop.utils.Customers;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class B2CSaleListServer extends AppCompatActivity implements View.OnLongClickListener{


    /**
     * These three are filled from the local setup table in onCreate and read later by SyncInvoice
     * and buildAuthHeader; when the table has several rows, the last row's values are the ones
     * kept.
     */
    private String adminPwd;
    private String branchId;
    private String webserviceUrl;
    SmartShopDBHelper dbHelper;
    CustomerAdapter adapter;
    /**
     * Key of the intent extra that carries the long-pressed invoice id to B2CSaleViewServer.
     */
    public static final String VIEW_INVOICE_ID="invoiceId";
    private DatePickerDialog datepicker;
    /**
     * Result parsed by Gson in SyncInvoice.doInBackground and read by addData; it stays null until
     * a request succeeds, and a failed request leaves the previous result in place.
     */
    B2CSaleInvoice invoiceObject = null;
    /**
     * Sums rebuilt from zero by addData each time the table is drawn, then shown by showData.
     */
    private double totalSaleCredit;
    private double totalSaleCash;
    /**
     * Written by doInBackground and read by onPostExecute to choose between an error toast and
     * redrawing the table.
     */
    private boolean hasSyncError;
    private double totalReturnCredit;
    private double totalReturnCash;
    private EditText dtpFrom;
    private EditText dtpTo;
    private AutoCompleteTextView actCustomer;
    /**
     * -1 stands for no customer picked, and is sent as-is in the CustomerId property of the
     * request.
     */
    private int customerId;
    List<Customers.Customer> mArrayList;
    private String customerName;
    private Customers.Customer selectedPerson;
    private TextView txtTotalCash;
    private TextView txtTotalCredit;
    private TextView txtTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_list_server);

        dtpFrom = findViewById(R.id.b2c_edit_date);
        dtpTo = findViewById(R.id.b2c_edit_to_date);
        actCustomer = findViewById(R.id.b2c_ac_customer);
        txtTotalCash = findViewById(R.id.b2c_textview_cash_total);
        txtTotalCredit = findViewById(R.id.b2c_textview_credit_total);
        txtTotal = findViewById(R.id.b2c_textview_total);
        dbHelper =new SmartShopDBHelper(B2CSaleListServer.this);
        // TYPE_NULL stops the soft keyboard from opening, so the text only changes through the
        // date picker set up below.
        dtpFrom.setInputType(InputType.TYPE_NULL);
        dtpFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datepicker = new DatePickerDialog(B2CSaleListServer.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                dtpFrom.setText(  String.format("%02d", dayOfMonth) + "/"
                                        + String.format("%02d", (monthOfYear + 1)) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });
        // Both fields start at today's date in the same dd/MM/yyyy pattern, so a query can be run
        // without opening either picker.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
        String formattedDate = dateFormat.format(currentTime);
        dtpFrom.setText(formattedDate);

        dtpTo.setInputType(InputType.TYPE_NULL);
        dtpTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // calender class's instance and get current date , month and year from calender
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datepicker = new DatePickerDialog(B2CSaleListServer.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // set day of month , month and year value in the edit text
                                dtpTo.setText(  String.format("%02d", dayOfMonth) + "/"
                                        + String.format("%02d", (monthOfYear + 1)) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datepicker.show();
            }
        });
        dtpTo.setText(formattedDate);

        customerId = -1;
        customerName = "";

        // Column 0 holds the customer id and column 1 the name; on an empty cursor, isAfterLast is
        // already true after moveToFirst, so the list simply stays empty.
        Cursor cur = dbHelper.getAllCustomer();
        List<Customers.Customer> customers = new ArrayList<>();
        cur.moveToFirst();
        while(!cur.isAfterLast()){
            customers.add(new Customers.Customer(cur.getInt(0),cur.getString(1) ));
            cur.moveToNext();
        }
        cur.close();
        adapter= new CustomerAdapter(this, R.layout.activity_b2c_sale_list_server, R.id.lbl_name, customers);
        actCustomer.setAdapter(adapter);
        actCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The adapter's items are Customer objects, so the picked row gives both id and
                // name directly.
                selectedPerson = (Customers.Customer)adapterView.getItemAtPosition(i);

                customerId=selectedPerson.getCustomerId();
                customerName=selectedPerson.getCustomerName();
            }
        });
        actCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { customerId=-1; }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { customerName=s.toString(); }
        });

        // moveToNext is false on an empty cursor, which would leave the three setup fields null.
        Cursor dataS= dbHelper.getSetupData();
        while (dataS.moveToNext())
        {
            branchId =dataS.getString(dataS.getColumnIndex("SBranchId"));
            webserviceUrl =dataS.getString(dataS.getColumnIndex("SWebserviceUrl"));
            adminPwd =dataS.getString(dataS.getColumnIndex("SAdminPassword"));
        }


    }
    private void showData()
    {
        // The table is emptied first so that running a new query replaces the rows instead of
        // adding to them.
        TableLayout tl = findViewById(R.id.table);
        tl.removeAllViews();
        addHeaders();
        try {
            addData();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The totals are read only after addData, because addData zeroes and refills them; cash
        // 100.00 and credit 50.00 show as a total of 150.00.
        double total=0.00;
        total=totalSaleCash+totalSaleCredit;
        txtTotalCash.setText( String.format("%.2f",totalSaleCash));
        txtTotalCredit.setText( String.format("%.2f",totalSaleCredit));
        txtTotal.setText( String.format("%.2f",total));
    }
    public void showSaleData(View v) throws ExecutionException, InterruptedException {

        // An empty date text is the only case caught here; the text is otherwise always set by the
        // picker or by onCreate.
        if ( dtpFrom.getText().toString().length() == 0 ) {
            dtpFrom.requestFocus();
            Toast.makeText(this, "You must select a date", Toast.LENGTH_SHORT).show();
            return;
        }
        if ( dtpTo.getText().toString().length() == 0 ) {
            dtpTo.requestFocus();
            Toast.makeText(this, "You must select a date", Toast.LENGTH_SHORT).show();
            return;
        }
        // An AsyncTask runs only once, so each press builds a new SyncInvoice.
        SyncInvoice syncInvoice= new SyncInvoice();
        // onPostExecute runs after doInBackground, so invoiceObject is already updated when
        // showData reads it.
        syncInvoice.execute();
    }
    /**
     * Builds one table cell. Every cell but the header's (id 0) listens for long presses, and its
     * id is what onLongClick uses as the invoice id.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setPadding(5, 30, 5, 30);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        // An invoice whose SIMId is 0 would get no listener either, just like the header cells.
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Two-pixel left and bottom margins let the layout background show between cells as grid
        // lines.
        params.setMargins(2, 0, 0, 2);
        return params;
    }
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }
    public void addHeaders()
    {
        TableLayout tl = findViewById(R.id.table);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());
        tr.addView(getTextView(0, "NO", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "DATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "CUSTOMER", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tl.addView(tr, getTblLayoutParams());
    }
    /**
     * Adds one row per invoice in invoiceObject, in list order, and splits each net amount into
     * the cash or credit total by pay mode.
     */
    public void addData() throws ParseException {
        TableLayout tl = findViewById(R.id.table);
        B2CSaleInvoice.SaleInvoice saleInvoice;
        totalSaleCash = 0;
        totalSaleCredit = 0;
        // With no result yet, the totals stay at zero and only the header row is shown.
        if (invoiceObject == null || invoiceObject.SaleInvoice == null) return;
        int size = invoiceObject.SaleInvoice.size();
        for (int i = 0; i < size; i++) {
            saleInvoice = invoiceObject.SaleInvoice.get(i);
            double total = 0.00;
            total = saleInvoice.SIMNetAmount;
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());
            // All four cells carry the invoice's SIMId as their view id, so a long press on any
            // cell of the row yields the same invoice id.
            tr.addView(getTextView(saleInvoice.SIMId, saleInvoice.SIMTranId, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(saleInvoice.SIMId, saleInvoice.SIMDate, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(saleInvoice.SIMId, saleInvoice.SIMCustomerName, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(saleInvoice.SIMId, String.format("%.2f", total), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tl.addView(tr, getTblLayoutParams());
            // Only pay mode "C" counts as cash and any other value counts as credit: amounts 100
            // with "C" and 50 with "R" give cash 100 and credit 50.
            if(saleInvoice.SIMPayMode.equals("C"))
            {
                totalSaleCash+=saleInvoice.SIMNetAmount;
            }else{
                totalSaleCredit+=saleInvoice.SIMNetAmount;
            }

        }
    }
    @Override
    public boolean onLongClick(View v) {

        // The pressed cell's view id is the invoice's SIMId, as set in addData.
        int masterId=v.getId();
        // findViewById returns the first view in the layout with that id, or null when there is
        // none, and in that case nothing opens.
        TextView txtSNO = (TextView)findViewById(masterId);
        if(txtSNO != null){
            Cursor master = dbHelper.getB2CSaleMasterById(masterId);
            if(master!=null){master.moveToFirst();}
            Intent intent = new Intent(v.getContext(), B2CSaleViewServer.class);
            intent.putExtra(VIEW_INVOICE_ID , masterId);
            startActivity(intent);
        }
        // Returning true consumes the long press, so no normal click is delivered after it.
        return true;
    }
    /**
     * Builds the SOAP AuthHeader element in the tempuri namespace, with the fixed user name
     * "admin" and the password loaded from setup; doInBackground attaches it as the envelope's
     * only header.
     */
    private Element buildAuthHeader(){
        String password = adminPwd;
        Element h = new Element().createElement("http://tempuri.org/" , "AuthHeader");
        Element username = new Element().createElement("http://tempuri.org/" , "UserName");
        username.addChild(Node.TEXT, "admin");
        h.addChild(Node.ELEMENT,username);
        Element passEl = new Element().createElement("http://tempuri.org/" , "Password");
        passEl.addChild(Node.TEXT, password);
        h.addChild(Node.ELEMENT,passEl);
        return h;
    }
    private class SyncInvoice extends AsyncTask<Void, Void, Void> {

        public final String SOAP_ACTION = "http://tempuri.org/GetSaleInvoiceB2CData";
        public final String OPERATION_NAME = "GetSaleInvoiceB2CData";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        /**
         * Field initializers run when showSaleData constructs the task, so the address is the one
         * onCreate loaded from setup.
         */
        public final String SOAP_ADDRESS = webserviceUrl;

        private SyncInvoice() {

        }


        @Override
        protected Void doInBackground(Void... voids) {
            String fromDate =dtpFrom.getText().toString();
            String toDate =dtpTo.getText().toString();
            // The text is parsed as dd/MM/yyyy, the format written by the pickers and by onCreate.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date dateFrom = null,dateTo=null;
            try {
                dateFrom = dateFormat.parse(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                dateTo = dateFormat.parse(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Re-formats to the day-abbreviated-month-year form the service takes, e.g. 05/03
            // becomes 05-Mar; without a given Locale, the month name follows the device's default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            fromDate = sdf.format(dateFrom);
            toDate = sdf.format(dateTo);
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
            PropertyInfo propFromDate = new PropertyInfo();
            propFromDate.setName("FromDate");
            propFromDate.setValue(fromDate);
            propFromDate.setType(String.class);
            request.addProperty(propFromDate);
            PropertyInfo propToDate = new PropertyInfo();
            propToDate.setName("ToDate");
            propToDate.setValue(toDate);
            propToDate.setType(String.class);
            request.addProperty(propToDate);
            PropertyInfo propBranch = new PropertyInfo();
            propBranch.setName("BranchId");
            propBranch.setValue(branchId);
            // The branch id is passed as the setup table's string but declared as an integer type
            // in the request.
            propBranch.setType(Integer.class);
            request.addProperty(propBranch);
            PropertyInfo propCustomer = new PropertyInfo();
            propCustomer.setName("CustomerId");
            propCustomer.setValue(customerId);
            propCustomer.setType(Integer.class);
            request.addProperty(propCustomer);

            SoapSerializationEnvelope envelope = new
                    SoapSerializationEnvelope(SoapEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialise the request in the form that .NET ASMX
            // services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            Element[] header = new Element[1];
            header[0] = buildAuthHeader();
            envelope.headerOut = header;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The service returns its data as a JSON string inside the SOAP response, which
                // Gson maps onto B2CSaleInvoice.
                String jsonData = envelope.getResponse().toString();
                Gson gson = new Gson();
                invoiceObject=gson.fromJson(jsonData, B2CSaleInvoice.class);
                hasSyncError = false;
            } catch (Exception exception) {
                String error = exception.toString();
                hasSyncError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (hasSyncError) {
                Toast.makeText(B2CSaleListServer.this, "Error occured", Toast.LENGTH_SHORT).show();
                return;
            }
            showData();
        }
    }
}
