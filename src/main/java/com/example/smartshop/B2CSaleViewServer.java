/*
 * Shows one B2C sale invoice fetched from a SOAP web service and lets the user change its cash
 * discount, delete it, add items, save it as a PDF or print it. onCreate reads the branch, service
 * URL and admin password from local setup data, then runs GetSaleMaster and GetSaleDetail one
 * after the other, waiting for each result. Both tasks write the shared invoiceObject and
 * hasSyncError fields, so showMaster must copy the master into fields before the detail call
 * replaces invoiceObject. showMaster and addData fill the on-screen table, the amount fields and
 * the parallel item arrays. getInvoiceData, printReceipt and printReceiptWifi build fixed-width
 * receipt text from those fields for a PDF, a Bluetooth printer or a network printer, each with a
 * Base64 tag-length-value QR payload.
 */
package com.example.smartshop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;
import com.dantsu.escposprinter.connection.tcp.TcpConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.example.smartshop.data.SmartShopDBHelper;
import com.example.smartshop.utils.B2CSaleInvoice;
import com.google.gson.Gson;
import com.itextpdf.text.BadElementException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import net.glxn.qrgen.android.QRCode;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class B2CSaleViewServer extends AppCompatActivity {

    /**
     * Summary views filled by showMaster; txtCashDiscount and txtNetAmount are written again when
     * the cash discount dialog accepts a value.
     */
    private TextView txtInvoiceId, txtCustomer, txtDiscount, txtTaxable, txtTax, txtCashDiscount,
            txtNetAmount, txtPayMode, txtTaxMode, txtGrossAmount;

    /**
     * Intent extra keys sent to B2CSaleDetail when more items are added; from this screen the
     * customer type is always sent as "R".
     */
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";

    /**
     * Server-side invoice key from the "invoiceId" extra, or -1 when the extra is absent. It is
     * the InvoiceId parameter of both SOAP calls and the key for the local delete and discount
     * updates.
     */
    private int invoiceId;

    /**
     * Holds the outcome of whichever SOAP task ran last, so onCreate checks it right after each
     * task rather than once at the end.
     */
    private boolean hasSyncError;
    boolean hasEditOption;
    /**
     * True only when the invoice status is "F", the invoice is not yet synced and the
     * edit-transaction preference is on. It guards adding items, deleting and changing the cash
     * discount.
     */
    private boolean isEditable;

    /**
     * Amounts copied from the sale master. generateSummaryString, the QR payload and the cash
     * discount dialog read these fields, not the text views.
     */
    private double grossAmount;
    private double discount;
    private double amountBeforeTax;
    private double cgst;
    private double sgst;
    private double vat;
    private double cashDiscount;
    private double netAmount;
    private String customerId;
    private String customerName;
    private String payMode;
    private String taxMode;
    private int itemCount;

    SmartShopDBHelper dbHelper;
    private String branchId;
    /**
     * Read from setup data in onCreate before either task is created, because each task copies
     * webserviceUrl into SOAP_ADDRESS when it is constructed.
     */
    private String webserviceUrl;
    /**
     * Sent as the Password child of the SOAP auth header built by buildAuthHeader.
     */
    private String adminPwd;

    /**
     * Header values for the printed and PDF receipt, taken from the sale master. Customer remarks,
     * address and tax number fall back to "-" when null; the balance is copied as it comes.
     */
    String _invoiceNo, _invoiceDate, _customerName, _customerArabicName, _customerAddress, _customerTaxNo, _invoiceCreatedTime;
    Double _customerBalance;

    /**
     * Scratch width reused by the centring code: each caller sets it to 24 plus half the text
     * length, then right-aligns the text in that width.
     */
    int endPoint;
    /**
     * Company details filled by showMaster from setup data, using "-" for null columns and adding
     * labels to the mobile and tax numbers.
     */
    String companyName = "", companyNameLine = "", companyAddress1 = "", companyAddress2 = "", companyMobile = "";
    String companyGstin = "", vatNumber = "", companyArabicName = "", companyCRNo = "";
    String spacer = "                  ";
    /**
     * df drops trailing zeros (2.50 prints as 2.5, 3.0 as 3) and is used for quantities and tax
     * percents. df2 always keeps two decimals and is used for money.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Parallel per-line arrays that addData fills, one slot per sale detail at the same index.
     * They start empty, so the detail section prints no rows until addData runs.
     */
    String[] items = new String[0];
    double[] qtys = new double[0];
    double[] rates = new double[0];
    double[] amounts = new double[0];
    double[] taxes = new double[0];
    String[] descs = new String[0];

    /**
     * Last JSON response parsed by either SOAP task. After a fully successful onCreate it holds
     * the detail response, not the master.
     */
    B2CSaleInvoice invoiceObject = null;

    /**
     * Set in onCreate; generatePDF uses it to build the FileProvider authority and to start the
     * PDF viewer.
     */
    private static Activity thisActivity;

    /**
     * Request code for the Bluetooth permission. onRequestPermissionsResult reacts only to code
     * 1000, so after granting this permission the user taps print again.
     */
    private static final int PERMISSION_BLUETOOTH = 1;

    /**
     * Extra keys for the item screen opened by action_add_more_items. This class sends
     * ADDING_MORE_ITEMS, the bill and tran numbers, and RETURN_INVOICE_ID and RETURN_AMOUNT, which
     * are set to -1 and 0.
     */
    static final String EDITING_RETURN_ITEMS = "editing-return-items";
    static final String ADDING_MORE_ITEMS = "adding-more-items-to-bill";
    static final String ADDING_MORE_ITEMS_BILL_NO = "update-bill-no";
    static final String ADDING_MORE_ITEMS_TRAN_NO = "update-tran-no";

    static final String RETURN_INVOICE_ID = "return-invoice-id";
    static final String RETURN_AMOUNT = "return-amount";
    static final String RETURN_TRAN_NO = "return-tran-no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_view_server);

        dbHelper = new SmartShopDBHelper(this);
        thisActivity = this;

        invoiceId = getIntent().getIntExtra("invoiceId", -1);
        txtInvoiceId = (TextView) findViewById(R.id.textView_id);
        txtCustomer = (TextView) findViewById(R.id.textView_name);
        txtPayMode = (TextView) findViewById(R.id.textView_pay);
        txtTaxMode = (TextView) findViewById(R.id.textView_tax);
        txtGrossAmount = (TextView) findViewById(R.id.textView_gross);
        txtDiscount = (TextView) findViewById(R.id.textView_discount);
        txtTaxable = (TextView) findViewById(R.id.textView_taxable);
        txtTax = (TextView) findViewById(R.id.textView_tax_amt);
        txtNetAmount = (TextView) findViewById(R.id.textView_net);
        txtCashDiscount = (TextView) findViewById(R.id.textView_cash_disc);

        // get current settings
        Cursor cursorSettings = dbHelper.getSetupData();
        // Setup rows are read in order and the last row wins. If the cursor is empty, all three
        // values stay null.
        while (cursorSettings.moveToNext()) {
            branchId = cursorSettings.getString(cursorSettings.getColumnIndex("SBranchId"));
            webserviceUrl = cursorSettings.getString(cursorSettings.getColumnIndex("SWebserviceUrl"));
            adminPwd = cursorSettings.getString(cursorSettings.getColumnIndex("SAdminPassword"));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, which keeps isEditable false for every invoice.
        hasEditOption = prefs.getBoolean("edit-transaction-key", false);

        try {
            // get() blocks until doInBackground returns, so hasSyncError and invoiceObject are
            // already set when checked. showMaster has to run here, before GetSaleDetail replaces
            // invoiceObject with the detail response.
            new GetSaleMaster().execute().get();
            if (hasSyncError)
                Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
            else
                showMaster();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The header row is added first so it sits above the item rows that addData appends.
        addHeaders();

        try {
            // If this call fails, the table keeps only its header and the item arrays stay empty,
            // so the receipts print no item lines.
            new GetSaleDetail().execute().get();
            if (hasSyncError)
                Toast.makeText(this, "Error occured", Toast.LENGTH_SHORT).show();
            else
                addData();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invoice_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){

        // Each time the menu is prepared, the first three entries are disabled whatever isEditable
        // is. Which actions they are depends on their order in invoice_menu.
        MenuItem updateDiscount = menu.getItem(0);
        updateDiscount.setEnabled(false);

        MenuItem deleteInvoice = menu.getItem(1);
        deleteInvoice.setEnabled(false);

        MenuItem addItems = menu.getItem(2);
        addItems.setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_add_more_items:

                // Only editable invoices may be extended. The item screen gets the bill id, the
                // displayed transaction number, the customer and the pay and tax modes, and this
                // screen finishes after starting it.
                if (!isEditable) {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                Intent intent = new Intent(this, B2CSaleDetail.class);
                intent.putExtra(ADDING_MORE_ITEMS, true);
                intent.putExtra(ADDING_MORE_ITEMS_BILL_NO, invoiceId);
                // Passes the CharSequence shown in the id view, which showMaster set to SIMTranId.
                intent.putExtra(ADDING_MORE_ITEMS_TRAN_NO, txtInvoiceId.getText());
                intent.putExtra(RETURN_INVOICE_ID, -1);
                intent.putExtra(RETURN_AMOUNT, 0);
                intent.putExtra(ADD_CUSTOMER_TYPE_KEY, "R");
                intent.putExtra(ADD_CUSTOMER_ID_KEY, customerId);
                intent.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
                intent.putExtra(ADD_PAY_MODE_KEY, payMode);
                intent.putExtra(ADD_TAX_MODE_KEY, taxMode);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_delete_bill:

                if (!isEditable) {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Deletion happens only after the Yes button. It removes the local record for
                // invoiceId and leaves this screen open.
                new AlertDialog.Builder(this)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete this invoice ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dbHelper.deleteB2CSale(invoiceId);
                                showToast("Selected invoice deleted successfully");
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                return true;

            case R.id.action_save_to_pdf:

                // Above API level 23 the storage permission is checked at runtime and, if denied,
                // requested with code 1000; generation then continues in
                // onRequestPermissionsResult. At API 23 and below the PDF is written without a
                // runtime check.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_DENIED) {
                        String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                        requestPermissions(permissions, 1000);
                    } else {
                        try {
                            generatePDF();
                        } catch (BadElementException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                }
                return true;

            case R.id.action_update_discount :

                    if (!isEditable) {
                        Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                        return false;
                }

                AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
                dialogBox.setTitle("Enter cash discount");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                dialogBox.setView(input);
                dialogBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty entry is rejected with a message; any other text goes straight
                        // to Double.parseDouble.
                        String inputString = input.getText().toString();
                        if (inputString.equals("")) {
                            showToast("You must enter an amount");
                        } else {
                            Double input = Double.parseDouble(inputString);
                            // The new discount replaces the earlier one, which is added back first.
                            Double newNetAmount = netAmount + cashDiscount - input;
                            // The discount must be strictly below the net before any cash discount.
                            // Otherwise nothing is stored and no message is shown. Example: net
                            // 100 and input 15 store a cash discount of 15 and a net of 85; a
                            // second input of 10 then stores 10 and 90.
                            if (input < netAmount + cashDiscount) {
                                dbHelper.updateCashDiscount(invoiceId, input, newNetAmount);
                                txtCashDiscount.setText(String.format("%.2f", input));
                                txtNetAmount.setText(String.format("%.2f", newNetAmount));
                                cashDiscount = input;
                                netAmount = newNetAmount;
                                showToast("Discount updated");
                            }
                        }
                    }
                });
                dialogBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialogBox.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request (code 1000) is handled here. A grant resumes PDF generation;
        // any other result only shows a message.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    generatePDF();
                } catch (BadElementException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "permission denied..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders getInvoiceData line by line onto A4-sized pages of 595 by 842 points and draws the
     * QR code on the first page. Each page gets a "Page n of m" footer, and the file is written to
     * the app's external Documents folder under a name built from the current time. It is then
     * opened with an ACTION_VIEW intent.
     */
    private void generatePDF() throws BadElementException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        Context context = new ContextWrapper(getApplicationContext());
        // The yyyyMMdd_HHmmss name resolves to the second, so two saves within the same second
        // target the same file.
        String file_path = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/" + timeStamp + ".pdf";

        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint();
        Paint paint1 = new Paint();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

        String invoiceData = getInvoiceData();
        Typeface FONT_FAMILY = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
        paint1.setTypeface(FONT_FAMILY);
        paint1.setColor(Color.BLACK);
        paint1.setTextSize(10);

        // Splitting on \r?\n accepts both line ending styles. The leading newline of
        // getInvoiceData makes the first row empty.
        String[] invoiceRows = invoiceData.split("\\r?\\n");
        int printedRows = 0;
        int totalRowCount = invoiceRows.length;

        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        //pagination
        int currentPage = 1;
        // Baselines fall every 15 points, so 53 rows reach y = 795, leaving room for the footer
        // drawn at y = 825.
        int lineHeight = 15;
        int linesPerPage = 53;
        // Example: 60 rows give ceil(60 / 53) = 2 for the footer's page total.
        int totalPages = (int) Math.ceil((double)totalRowCount / linesPerPage);


        Bitmap qrbitmap2 = QRCode
                .from(generateQRCodeString())
                .withSize(100, 100)
                .bitmap();
        // The 100 by 100 QR image sits at x 350, y 20 on the first page only, to the right of the
        // text, which starts at x 40.
        canvas.drawBitmap(qrbitmap2, 350, 20 , paint);

        for (int i = 0; i < totalRowCount; i++) {

            printedRows++;

            // printedRows is increased before drawing, so the first baseline is 15 rather than 0,
            // which would put the text above the page.
            int currentLineHeight = printedRows * lineHeight;

            canvas.drawText(invoiceRows[i], 40, currentLineHeight, paint1);

            // After the 53rd row the page is finished and a new one started. printedRows resets to
            // 1 and the next pass increments it to 2, so rows on later pages start at y = 30. When
            // the row count is a multiple of 53, the loop ends with a freshly opened page that
            // then holds only the footer.
            if (printedRows == linesPerPage) {

                canvas.drawText("Page " + Integer.toString(currentPage)
                        + " of " + Integer.toString(totalPages), 40, 825, paint1);

                pdfDocument.finishPage(page);
                currentPage++;

                page = pdfDocument.startPage(pageInfo);
                canvas = page.getCanvas();

                printedRows = 1;
            }
        }


        //add footer
        canvas.drawText("Page " + Integer.toString(currentPage)
                + " of " + Integer.toString(totalPages), 40, 825, paint1);

        // Only the page still open is finished here; every earlier page was finished inside the
        // loop.
        pdfDocument.finishPage(page);

        File file = new File(file_path);

        try {

            // writeTo must run before close, which releases the document's pages.
            pdfDocument.writeTo(new FileOutputStream(file));
            Toast.makeText(this, timeStamp + ".pdf is saved to "+file_path, Toast.LENGTH_SHORT).show();

            // getUriForFile needs a FileProvider declared under this authority. The read grant
            // lets the viewer app open the content URI.
            String provider = thisActivity.getApplicationContext().getPackageName() + ".provider";
            Uri fileUri = FileProvider.getUriForFile(thisActivity, provider, new File(file_path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(fileUri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            thisActivity.startActivity(intent);
        } catch (IOException e) {
            Toast.makeText(this, "This is Error msg : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        pdfDocument.close();
    }

    /**
     * Builds the plain-text receipt for the PDF in this order: centred company name, Arabic name,
     * company details, two title lines, customer header, column header, item lines between
     * separators, summary, net amount and previous balance. It relies on showMaster and addData
     * having filled the fields.
     */
    private String getInvoiceData() {

        //company details
        endPoint = 24 + (companyName.length() / 2);
        companyNameLine = fixedLengthNumber(companyName, endPoint);

        endPoint = 24 + (companyArabicName.length() / 2);
        // Uses fixedLengthString, so the Arabic name is left-aligned with trailing spaces instead
        // of being pushed right like the English lines.
        String companyArabicNameLine = fixedLengthString(companyArabicName, endPoint);

        //header string
        String headerString = fixedLengthString("ITEM", 19) + " " + fixedLengthNumber("QTY", 6) + " "
                + fixedLengthNumber("RATE", 7) + " " + fixedLengthNumber("VAT", 3) + " "
                + fixedLengthNumber("AMOUNT", 8);

        endPoint = 29;
        // "TAX INVOICE" has 11 characters, so width 29 puts 18 spaces before it. The Arabic title
        // below is instead left-aligned and padded to 30.
        String taxInvoiceDetails = fixedLengthNumber("TAX INVOICE", endPoint);

        endPoint = 30;
        String taxInvoiceDetails_Arabic = fixedLengthString("فاتورة ضريبية", endPoint);

        // Label padded to 17 and amount right-aligned in 12, the same 29-character layout
        // generateSummaryString uses.
        String invoiceNetAmount = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);
        String invoiceBalance = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);


        String s = "\n" + companyNameLine + "\n"
                + companyArabicNameLine + "\n"
                + generateCompanyDetail() + "\n"
                + taxInvoiceDetails + "\n"
                + taxInvoiceDetails_Arabic + "\n\n"
                + generateInvoiceHeaderString() + "\n" + headerString + "\n"
                + "-----------------------------------------------" + "\n"
                + generateDetailSection()
                + "-----------------------------------------------" + "\n"
                + generateSummaryString()
                + invoiceNetAmount + "\n\n"
                + invoiceBalance + "\n";

        return s;
    }

    public void showToast(String msg){
        Toast.makeText(B2CSaleViewServer.this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showMaster() {

        // Only the first SaleMaster entry is used. onCreate calls this only after a master fetch
        // that reported no error.
        B2CSaleInvoice.SaleMaster master = invoiceObject.SaleMaster.get(0);

        txtInvoiceId.setText(master.SIMTranId);
        txtCustomer.setText(master.SIMCustomerName);
        // Any pay mode other than "C" is shown as Credit, and any tax mode other than "V" as No
        // Tax.
        txtPayMode.setText(master.SIMPayMode.equals("C") ? "Cash" : "Credit");
        txtTaxMode.setText(master.SIMTaxMode.equals("V") ? "VAT" : "No Tax");

        txtGrossAmount.setText(String.format("%.2f", master.SIMItemGrossAmount));
        txtDiscount.setText(String.format("%.2f", master.SIMItemDiscount));
        txtTaxable.setText(String.format("%.2f", master.SIMItemNetAmount));
        txtTax.setText(String.format("%.2f", master.SIMTotalTax));
        txtNetAmount.setText(String.format("%.2f", master.SIMNetAmount));
        txtCashDiscount.setText(String.format("%.2f", master.SIMCashDiscount));

        // These copies feed the summary, the QR payload and the cash discount dialog, which later
        // replaces cashDiscount and netAmount.
        this.grossAmount = master.SIMItemGrossAmount;
        this.discount = master.SIMItemDiscount;
        this.amountBeforeTax = master.SIMItemNetAmount;
        this.vat = master.SIMTotalTax;
        this.netAmount = master.SIMNetAmount;
        this.cashDiscount = master.SIMCashDiscount;

        // A null customer id becomes "-1", the value passed on when more items are added.
        this.customerId = master.SIMCustomerId == null ? "-1" : String.valueOf(master.SIMCustomerId);
        this.customerName =  master.SIMCustomerName;
        this.payMode =  master.SIMPayMode;
        this.taxMode =  master.SIMTaxMode;

        this._invoiceNo = master.SIMTranId;
        this._invoiceDate = master.SIMDate;
        this._invoiceCreatedTime = master.SIMCreatedTime;
        this._customerName = master.SIMCustomerName;
        // CustomerRemarks is printed after the Arabic customer label in the receipt header.
        this._customerArabicName = master.CustomerRemarks == null ? "-" : master.CustomerRemarks;
        this._customerAddress = master.CustomerAddress1 == null ? "-" : master.CustomerAddress1;
        this._customerTaxNo = master.CustomerTaxNo == null ? "-" : master.CustomerTaxNo;
        this._customerBalance = master.CustomerOpeningBalance;

        // All three conditions are required for editing: status "F", SIMIsSync 0 and the
        // edit-transaction preference.
        if (master.SIMStatus.equals("F") && master.SIMIsSync == 0 && hasEditOption) {
            isEditable = true;
        } else {
            isEditable = false;
        }

        // Company details are read here, after the master, so they are ready before any receipt is
        // built. As in onCreate, the last setup row wins.
        Cursor cursorSettings = dbHelper.getSetupData();
        while (cursorSettings.moveToNext()) {
            companyName = cursorSettings.getString(cursorSettings.getColumnIndex("SCompanyName"));
            companyAddress1 = cursorSettings.isNull(cursorSettings.getColumnIndex("SAddress1")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("SAddress1"));
            companyAddress2 = cursorSettings.isNull(cursorSettings.getColumnIndex("SAddress2")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("SAddress2"));
            companyMobile = cursorSettings.isNull(cursorSettings.getColumnIndex("SMobile")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("SMobile"));
            companyMobile = "Mobile : " + companyMobile;
            companyGstin = cursorSettings.isNull(cursorSettings.getColumnIndex("STaxNo")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("STaxNo"));
            // vatNumber keeps the raw tax number for the QR payload, while companyGstin gets the
            // "VAT No. : " label for the printed lines.
            vatNumber = cursorSettings.isNull(cursorSettings.getColumnIndex("STaxNo")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("STaxNo"));
            companyGstin = "VAT No. : " + companyGstin;
            companyArabicName = cursorSettings.isNull(cursorSettings.getColumnIndex("SArabicName")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("SArabicName"));
            companyCRNo = cursorSettings.isNull(cursorSettings.getColumnIndex("SCRNo")) ? "-" : cursorSettings.getString(cursorSettings.getColumnIndex("SCRNo"));
        }

    }

    /**
     * Builds one table cell with 20 pixels of padding on every side and the given colours and
     * style. addData passes the detail's SIDId as the id of all four cells in a row.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setPadding(20, 20, 20, 20);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        return tv;
    }

    /**
     * Cells fill the row width and wrap their height, with a 2-pixel gap on the left and bottom.
     */
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds the bold white-on-blue header row, whose four columns match the ones addData fills.
     */
    public void addHeaders() {
        TableLayout tl = findViewById(R.id.table);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());

        tr.addView(getTextView(0, "ITEM", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "QTY", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "RATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tl.addView(tr, getTblLayoutParams());
    }

    /**
     * Adds one table row per sale detail and copies each detail into the parallel arrays at the
     * same index, so receipts list items in response order.
     */
    public void addData() {

        int size = invoiceObject.SaleDetail.size();

        this.itemCount = size;

        items = new String[size];
        qtys = new double[size];
        rates = new double[size];
        amounts = new double[size];
        taxes = new double[size];
        descs = new String[size];

        for (int i = 0; i < itemCount; i++) {

            B2CSaleInvoice.SaleDetail detail = invoiceObject.SaleDetail.get(i);

            TableLayout tl = findViewById(R.id.table);
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());

            tr.addView(getTextView(detail.SIDId, detail.BarcodeName, Color.WHITE, Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(detail.SIDId, String.format("%.2f", detail.SIDQuantity), Color.WHITE, Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(detail.SIDId, String.format("%.2f", detail.SIDUnitPrice), Color.WHITE, Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(detail.SIDId, String.format("%.2f", detail.SIDNetAmount), Color.WHITE, Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));
            tl.addView(tr, getTblLayoutParams());

            items[i] = detail.BarcodeName;
            qtys[i] = detail.SIDQuantity;
            rates[i] = detail.SIDUnitPrice;
            amounts[i] = detail.SIDNetAmount;
            taxes[i] = detail.SIDTaxPercent;
            // An empty description becomes "-", so every item gets a second line on the receipts.
            descs[i] = detail.BarcodeDescription.isEmpty() ? "-" : detail.BarcodeDescription;

        }
    }

    /**
     * The View parameter gives this method the signature of a layout click handler. Starting a new
     * sale finishes this screen.
     */
    public void newInvoice(View view) {
        startActivity(new Intent(this, B2CSaleHeader.class));
        finish();
    }

    /**
     * Returns six labelled lines, each ending in a newline. The Arabic customer line carries the
     * customer remarks value.
     */
    public String generateInvoiceHeaderString() {

        String invoiceNo = "Invoice No : " + _invoiceNo;
        String invoiceDate = "Date : " + _invoiceDate;
        String customerName = "Customer : " + _customerName;
        String customerArabiName = "عميل : " + _customerArabicName;
        String customerAddress = "Address : " + _customerAddress;
        String customerTaxNo = "VAT No. : " + _customerTaxNo;

        String s = invoiceNo + "\n" + invoiceDate + "\n" + customerName + "\n" + customerArabiName + "\n" + customerAddress + "\n" + customerTaxNo + "\n";
        return s;
    }

    public String generateDetailSection() {

        String returnString = "";
        int arrayLength = items.length;

        for (int i = 0; i < arrayLength; i++) {

            String itemName = items[i];
            double itemQty = qtys[i];
            double itemRate = rates[i];
            double itemTax = taxes[i];
            double itemAmount = amounts[i];
            String itemDesc = descs[i];

            // Example: qty 2.5, rate 10, tax 15 and amount 25 give the name padded to 19, then "
            // 2.5", "  10.00", " 15" and "   25.00". A tax of 12.5 formats as "12.5", which width
            // 3 cuts to "12.".
            String line = fixedLengthString(itemName, 19) + " " + fixedLengthNumber(df.format(itemQty), 6) + " "
                    + fixedLengthNumber(df2.format(itemRate), 7) + " " + fixedLengthNumber(df.format(itemTax), 3) + " "
                    + fixedLengthNumber(df2.format(itemAmount), 8) + "\n"
                    + itemDesc + "\n";

            returnString += line;
        }

        return returnString;
    }

    /**
     * Left-aligns by padding on the right and then cutting to length. For example, ("ITEM", 6)
     * gives "ITEM  " and ("BISCUITS", 4) gives "BISC".
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-"+length+"s", string).substring(0, length);
    }

    /**
     * Right-aligns by padding on the left: ("QTY", 6) gives "   QTY". Text longer than the width
     * keeps only its first characters, so an amount wider than its column loses its last digits.
     */
    public static String fixedLengthNumber(String string, int length) {
        return String.format("%1$"+length+"s", string).substring(0, length);
    }

    /**
     * Returns five 29-character lines, each a label padded to 17 and an amount right-aligned in
     * 12. For example, a gross amount of 1250 becomes "Gross Amount" plus five spaces, then five
     * spaces and "1250.00".
     */
    public String generateSummaryString() {

        String grossAmount = fixedLengthString("Gross Amount", 17) + fixedLengthNumber(df2.format(this.grossAmount), 12);
        String Discount = fixedLengthString("Discount", 17) + fixedLengthNumber(df2.format(this.discount), 12);
        String beforeTax = fixedLengthString("Amount Before Tax", 17) + fixedLengthNumber(df2.format(this.amountBeforeTax), 12);
        String totalTax = fixedLengthString("VAT", 17) + fixedLengthNumber(df2.format(this.vat), 12);
        String cashDiscount = fixedLengthString("Cash Discount", 17) + fixedLengthNumber(df2.format(this.cashDiscount), 12);

        String s = grossAmount + "\n" + Discount + "\n" + beforeTax + "\n"
                + totalTax + "\n" + cashDiscount + "\n";

        return s;
    }

    /**
     * Builds the QR payload from the company name, the raw VAT number, the creation time, the net
     * amount and the VAT total.
     */
    public String generateQRCodeString() {

        DateFormat inputDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date strDate = null;
        try {
            strDate = inputDf.parse(_invoiceCreatedTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The creation time is parsed from yyyy-MM-dd HH:mm:ss and written back with a literal T
        // and Z. Both formats use the device's default time zone, so the clock time is not
        // shifted.
        SimpleDateFormat expectedDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String timeStamp = expectedDf.format(strDate);

        // An empty VAT number is sent as "-".
        if(vatNumber.equals(""))
            vatNumber = "-";

        // The QR payload is a tag-length-value chain: each field is a one-byte tag, a one-byte
        // length and the UTF-8 bytes of the value. The fields are joined as hex, turned into bytes
        // and Base64-encoded with NO_WRAP, so the result has no line breaks.
        return Base64.encodeToString(hexStringToByteArray(getTagValue("01", companyName)
                + getTagValue("02", vatNumber)
                + getTagValue("03", timeStamp)
                + getTagValue("04", df2.format(this.netAmount))
                + getTagValue("05", df2.format(this.vat))), Base64.NO_WRAP);
    }

    /**
     * Returns the tag, a two-hex-digit byte length and the value's bytes in hex. Example: tag "01"
     * with value "AB" gives bytes 41 42, length 02 and the string 01024142.
     */
    private String getTagValue(String tagHex, String value) {
        String result = null;
        try {
            String valueHex = String.format("%x", new BigInteger(1, value.getBytes("UTF-8")));
            // The length counts UTF-8 bytes, not characters, so each Arabic letter adds two or
            // more.
            result = tagHex + String.format("%02x", value.getBytes("UTF-8").length) + valueHex;
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects an even number of hex digits. Each pair becomes one byte, with the high digit
     * shifted left by four; for example "0a1f" gives bytes 10 and 31.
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
     * Centres address lines, mobile, C.R number and the labelled VAT number with the same
     * 24-plus-half-length rule as the company name. For example, "Mobile : -" has 10 characters
     * and gets width 29.
     */
    public String generateCompanyDetail() {

        endPoint = 24 + (companyAddress1.length() / 2);
        String companyAddress1Line = fixedLengthNumber(companyAddress1, endPoint);

        endPoint = 24 + (companyAddress2.length() / 2);
        String companyAddress2Line = fixedLengthNumber(companyAddress2, endPoint);

        endPoint = 24 + (companyMobile.length() / 2);
        String companyMobileLine = fixedLengthNumber(companyMobile, endPoint);

        String crNo =  "C.R No. : " + companyCRNo;
        endPoint = 24 + (crNo.length() / 2);
        String companyCRNoLine = fixedLengthNumber(crNo, endPoint);

        endPoint = 24 + (companyGstin.length() / 2);
        String companyGstinLine = fixedLengthNumber(companyGstin, endPoint);

        String s = companyAddress1Line + "\n" + companyAddress2Line + "\n" + companyMobileLine + "\n" + companyCRNoLine + "\n" + companyGstinLine + "\n";
        return s;
    }

    /**
     * Prints a shorter receipt over a TCP connection on a new thread, so the socket work stays off
     * the UI thread. It is titled "SALES RETURN" and has no Arabic images and no previous balance
     * line. Any failure is only logged.
     */
    private void printReceiptWifi() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                try {

                    // EscPosPrinter arguments are 203 dpi, a 48 mm print width and 32 characters
                    // per line.
                    final EscPosPrinter escposPrinter = new EscPosPrinter(new TcpConnection("192.168.1.3", 9300), 203, 48f, 32);

                    //company details
                    endPoint = 24 + (companyName.length() / 2);
                    companyNameLine = fixedLengthNumber(companyName, endPoint);

                    //header string
                    String headerString = fixedLengthString("ITEM", 19) + " " + fixedLengthNumber("QTY", 6) + " "
                            + fixedLengthNumber("RATE", 7) + " " + fixedLengthNumber("VAT", 3) + " "
                            + fixedLengthNumber("AMOUNT", 8);

                    endPoint = 30;
                    String title = fixedLengthNumber("SALES RETURN", endPoint);

                    String invoiceNetAmount = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);
                    String invoiceBalance = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);

                    // [L] and [C] set left or centre alignment for a line in the printer library's
                    // markup, and font size 'tall' prints the name and title at double height.
                    String companyDetails =  "\n"
                            + "[L]<font size='tall'>" + companyNameLine + "</font>\n"
                            + "[L]" + generateCompanyDetail() + "\n"
                            + "[L]<font size='tall'>" + title + "</font>\n\n";

                    String invoiceHeader = generateInvoiceHeaderString() + "\n" + "[L]" + headerString + "\n"
                            + "[L]-----------------------------------------------" + "\n";

                    String itemDetails = generateDetailSection()
                            + "[L]-----------------------------------------------" + "\n";

                    String summary = generateSummaryString()

                            + "[L]<font size='tall'>" + invoiceNetAmount + "</font>\n\n";

                    escposPrinter.printFormattedText("[L]" + companyDetails
                            + "[L]" +invoiceHeader
                            + "[L]" + itemDetails
                            + "[L]" + summary

                            + "[L]<qrcode size='20'>" + generateQRCodeString() + "</qrcode>");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();

    }

    /**
     * Without the Bluetooth permission this only requests it; otherwise it prints to the first
     * paired printer. Arabic strings and item descriptions go out as bitmap images inside img
     * tags, and the rest as text markup. Only connection errors are caught and shown; parser,
     * encoding and barcode errors propagate to the caller.
     */
    public void printReceipt(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH},
                    PERMISSION_BLUETOOTH);
        } else {
            try {

                EscPosPrinter escposPrinter = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);

                //company details
                endPoint = 24 + (companyName.length() / 2);
                companyNameLine = fixedLengthNumber(companyName, endPoint);

                endPoint = 24 + (companyArabicName.length() / 2);
                String companyArabicNameLine = fixedLengthString(companyArabicName, endPoint);

                //header string
                String headerString = fixedLengthString("ITEM", 19) + " " + fixedLengthNumber("QTY", 6) + " "
                        + fixedLengthNumber("RATE", 7) + " " + fixedLengthNumber("VAT", 3) + " "
                        + fixedLengthNumber("AMOUNT", 8);

                endPoint = 29;
                String taxInvoiceDetails = fixedLengthNumber("TAX INVOICE", endPoint);

                endPoint = 30;
                String taxInvoiceDetails_Arabic = fixedLengthString("فاتورة ضريبية", endPoint);
                String invoiceNetAmount = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);
                String invoiceBalance = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);

                String invoiceNo = "Invoice No : " + _invoiceNo;
                String invoiceDate = "Date : " + _invoiceDate;
                String customerName = "Customer : " + _customerName;
                String customerAddress = "Address : " + _customerAddress;
                String customerTaxNo = "VAT No. : " + _customerTaxNo;

                String arabicInvoiceHeaderString = "عميل : " + _customerArabicName;
                String invoiceInfo = invoiceNo + "\n" + invoiceDate + "\n" + customerName + "\n";
                String customerInfo = customerAddress + "\n" + customerTaxNo + "\n";

                getBitmap(arabicInvoiceHeaderString,38, 50);
                invoiceInfo = "[L]" + invoiceInfo;
                // Arabic text is printed as an image
                invoiceInfo = invoiceInfo + "[L]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(escposPrinter, this.getBitmap(arabicInvoiceHeaderString,38, 50))+"</img>\n" ;
                invoiceInfo = invoiceInfo + "[L]" + customerInfo;

                String itemDetails = "";
                int arrayLength = items.length;

                // Unlike generateDetailSection, each description here is drawn as an image with
                // 38-pixel text, on its own line below the item row.
                for (int i = 0; i < arrayLength; i++) {

                    String itemName = items[i];
                    double itemQty = qtys[i];
                    double itemRate = rates[i];
                    double itemTax = taxes[i];
                    double itemAmount = amounts[i];
                    String itemDesc = descs[i];

                    String line = fixedLengthString(itemName, 19) + " " + fixedLengthNumber(df.format(itemQty), 6) + " "
                            + fixedLengthNumber(df2.format(itemRate), 7) + " " + fixedLengthNumber(df.format(itemTax), 3) + " "
                            + fixedLengthNumber(df2.format(itemAmount), 8);

                    itemDetails += "[L]" + line + "\n";
                    itemDetails += "[L]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(escposPrinter, this.getBitmap(itemDesc, 38, 50)) + "</img>\n";
                }

                // The company's Arabic name and the Arabic title are drawn at text size 46 and
                // centred as images. The multi-line block from generateCompanyDetail gets a single
                // [L] in front, so only its first line carries the tag.
                String companyDetails =  "\n"
                        + "[L]<font size='tall'>" + companyNameLine + "</font>\n"
                        + "[C]<img>"+PrinterTextParserImg.bitmapToHexadecimalString(escposPrinter, this.getBitmap(companyArabicNameLine,46, 50))+"</img>\n"
                        + "[L]" + generateCompanyDetail() + "\n"
                        + "[L]<font size='tall'>" + taxInvoiceDetails + "</font>\n"
                        + "[C]<img>"+PrinterTextParserImg.bitmapToHexadecimalString(escposPrinter, this.getBitmap(taxInvoiceDetails_Arabic,46, 50))+"</img>\n\n";

                String invoiceHeader = invoiceInfo + "[L]" + headerString + "\n"
                        + "[L]-----------------------------------------------" + "\n";

                String summary = generateSummaryString()
                        + "[L]<font size='tall'>" + invoiceNetAmount + "</font>\n\n"
                        + "[L]" + invoiceBalance + "\n\n";

                // Sections are joined in receipt order, ending with the centred QR code and a
                // trailing line of spaces.
                escposPrinter.printFormattedText("[L]" + companyDetails
                        + invoiceHeader
                        + itemDetails
                        + "[L]-----------------------------------------------" + "\n"
                        + "[L]" + summary

                        + "[C]<qrcode size='20'>" + generateQRCodeString() + "</qrcode>\n"
                        + "[L]             ");
            } catch (EscPosConnectionException e) {
                Toast.makeText(this, "This is Error msg : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Draws the text with the default black paint on a white bitmap 600 pixels wide and twice the
     * measured text height tall. The baseline sits topMargin pixels from the top and 5 from the
     * left, and anything past 600 pixels is cut off.
     */
    private Bitmap getBitmap(String str, int size, int topMargin) {
        Paint p = new Paint();

        p.setTextSize(size);
        Rect bounds = new Rect();
        p.getTextBounds(str, 0, str.length(), bounds);

        Bitmap bm = Bitmap.createBitmap(600, bounds.height() * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        c.drawColor(Color.WHITE);
        c.drawText(str, 5, topMargin, p);
        return bm;
    }

    /**
     * Builds the AuthHeader SOAP header with UserName and Password children in the tempuri
     * namespace. Both SOAP tasks send it in headerOut on every request; the user name is fixed and
     * the password is the setup value read in onCreate.
     */
    private Element buildAuthHeader()
    {
        String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        String adminPwd = this.adminPwd;
        Element h = new Element().createElement(WSDL_TARGET_NAMESPACE, "AuthHeader");
        Element username = new Element().createElement(WSDL_TARGET_NAMESPACE, "UserName");
        username.addChild(Node.TEXT, "admin");
        h.addChild(Node.ELEMENT, username);

        Element password = new Element().createElement(WSDL_TARGET_NAMESPACE, "Password");
        password.addChild(Node.TEXT, adminPwd);
        h.addChild(Node.ELEMENT, password);

        return h;
    }

    /**
     * Calls GetB2CSaleDetailDataByID for invoiceId and parses the response text as JSON into a
     * B2CSaleInvoice, whose SaleDetail list addData reads. Success replaces invoiceObject and
     * clears hasSyncError. Any exception, including a null response, sets hasSyncError and leaves
     * invoiceObject as it was.
     */
    private class GetSaleDetail extends AsyncTask<Void, Void, Void> {

        public final String SOAP_ACTION = "http://tempuri.org/GetB2CSaleDetailDataByID";
        public final String OPERATION_NAME = "GetB2CSaleDetailDataByID";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        /**
         * Field initializers run when the task is constructed, so this is the URL read from setup
         * data before execute is called.
         */
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... voids) {

            //Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            //Property which holds input parameters
            PropertyInfo propId = new PropertyInfo();

            //Set Name
            propId.setName("InvoiceId");
            //Set Value
            propId.setValue(invoiceId);
            //Set dataType
            propId.setType(Integer.class);
            //Add the property to request object
            request.addProperty(propId);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Set output SOAP object
            envelope.setOutputSoapObject(request);
            // Makes ksoap2 serialise the request in the form .NET web services expect.
            envelope.dotNet = true;
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                //Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                //Get the response
                Object response = envelope.getResponse();

                Gson gson = new Gson();
                String jsonInString = response.toString();
                B2CSaleInvoice inv = null;

                inv = gson.fromJson(jsonInString, B2CSaleInvoice.class);
                invoiceObject = inv;
                hasSyncError = false;

            } catch (Exception e) {
                String err = e.toString();
                hasSyncError = true;
            }

            return null;
        }

        /**
         * Does nothing beyond the base call; onCreate reads the results after get() returns.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Same request and error handling as GetSaleDetail, but for GetB2CSaleMasterDataByID.
     * showMaster reads its SaleMaster list and must run before GetSaleDetail overwrites
     * invoiceObject.
     */
    private class GetSaleMaster extends AsyncTask<Void, Void, Void> {

        public final String SOAP_ACTION = "http://tempuri.org/GetB2CSaleMasterDataByID";
        public final String OPERATION_NAME = "GetB2CSaleMasterDataByID";
        public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
        public final String SOAP_ADDRESS = webserviceUrl;

        @Override
        protected Void doInBackground(Void... voids) {

            //Create request
            SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

            //Property which holds input parameters
            PropertyInfo propId = new PropertyInfo();

            //Set Name
            propId.setName("InvoiceId");
            //Set Value
            propId.setValue(invoiceId);
            //Set dataType
            propId.setType(Integer.class);
            //Add the property to request object
            request.addProperty(propId);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            //Set output SOAP object
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader();
            HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);

            try {
                //Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                //Get the response
                Object response = envelope.getResponse();

                Gson gson = new Gson();
                String jsonInString = response.toString();
                B2CSaleInvoice inv = null;

                inv = gson.fromJson(jsonInString, B2CSaleInvoice.class);
                // On success the master response becomes invoiceObject, and onCreate shows it
                // before the detail task starts.
                invoiceObject = inv;
                hasSyncError = false;

            } catch (Exception e) {
                String err = e.toString();
                hasSyncError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
