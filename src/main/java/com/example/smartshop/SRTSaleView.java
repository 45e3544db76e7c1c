/*
 * Shows one saved sale-return invoice and turns it into a PDF or a thermal-printer receipt.
 * showMaster reads the master row and the shop setup into fields and summary views, and addData
 * fills the item table and the parallel item arrays. The text builders and generateQRCodeString
 * read only those fields, so showMaster and addData must have run before any PDF or print output
 * is built. isEditable, set from the master row, decides whether the invoice can be deleted,
 * extended or have rows removed. A row delete first rewrites the master totals, then deletes the
 * detail row and reloads the whole screen.
 */
package com.example.smartshop;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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

import net.glxn.qrgen.android.QRCode;

/**
 * Implements OnLongClickListener so that detail cells can route long presses to onLongClick, which
 * deletes the row.
 */
public class SRTSaleView extends AppCompatActivity implements View.OnLongClickListener {
    /**
     * invoiceId comes from the launching intent and is -1 when that extra is absent. itemCount is
     * the number of detail rows read by the last addData call.
     */
    private int invoiceId, itemCount;
    SmartShopDBHelper dbHelper;
    private TextView txtInvoiceId, txtCustomer, txtPayMode, txtTaxMode, txtDiscount, txtGrossAmount, txtTaxable, txtTax, txtNetAmount;
    /**
     * Set in showMaster from the master row. cgst and sgst each hold half of SRMTotalTax, and vat
     * holds the whole of it.
     */
    private double grossAmount, discount, amountBeforeTax, cgst, sgst, vat, netAmount;
    private String customerId, customerName, payMode, taxMode;
    /**
     * True only when the master status is "F", the row is not synced and it was not created from a
     * sale. It gates invoice delete, adding items and row delete.
     */
    private boolean isEditable;
    /**
     * Intent extra keys handed to SRTSaleDetail when more items are added to this bill.
     */
    static final String ADDING_MORE_ITEMS = "adding-more-items-to-bill";
    static final String ADDING_MORE_ITEMS_BILL_NO = "update-bill-no";
    static final String ADDING_MORE_ITEMS_TRAN_NO = "update-tran-no";
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";
    /**
     * Company fields start empty and are filled by showMaster from the setup table; the centring
     * math in the builders uses their lengths.
     */
    private String companyName = "";
    /**
     * companyGstin holds the labelled text for printing, while vatNumber holds the raw tax number
     * used in the QR payload.
     */
    String companyNameLine = "", companyAddress1 = "", companyAddress2 = "", companyMobile = "", companyGstin = "", vatNumber = "", companyArabicName = "", companyCRNo = "";
    /**
     * Static reference to the current activity, which generatePDF uses for the FileProvider lookup
     * and to start the viewer.
     */
    private static Activity thisActivity;
    /**
     * Printed header values copied from the master cursor; nullable customer columns are stored as
     * "-".
     */
    String _invoiceNo, _invoiceDate, _invoiceCreatedTime, _customerName, _customerArabicName, _customerAddress, _customerTaxNo;
    Double _customerBalance;
    /**
     * Scratch column width that each builder overwrites just before it uses it, so no value
     * carries from one builder to the next.
     */
    int endPoint;
    String spacer = "                  ";
    /**
     * df drops trailing zeros up to two decimals (2.50 gives "2.5", 3.0 gives "3"); df2 always
     * shows two decimals (3 gives "3.00").
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");
    /**
     * Request code for the Bluetooth permission prompt in printReceipt.
     */
    private static final int PERMISSION_BLUETOOTH = 1;
    /**
     * Parallel arrays: index i in every array describes the same detail row. addData sizes and
     * fills them; before that they are empty, and the detail section is then blank.
     */
    String[] items = new String[]{};
    double[] qtys = new double[]{};
    double[] rates = new double[]{};
    double[] amounts = new double[]{};
    double[] taxes = new double[]{};
    String[] descs = new String[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_srt_sale_view);
        this.dbHelper = new SmartShopDBHelper(this);
        thisActivity = this;

        this.invoiceId = getIntent().getIntExtra("invoiceId", -1);
        txtInvoiceId = findViewById(R.id.srt_textView_id);
        txtCustomer = findViewById(R.id.srt_textView_name);
        txtPayMode = findViewById(R.id.srt_textView_pay);
        txtTaxMode = findViewById(R.id.srt_textView_tax);
        txtGrossAmount = findViewById(R.id.srt_textView_gross);
        txtDiscount = findViewById(R.id.srt_textView_discount);
        txtTaxable = findViewById(R.id.srt_textView_taxable);
        txtTax = findViewById(R.id.srt_textView_tax_amt);
        txtNetAmount = findViewById(R.id.srt_textView_net);

        // Headers are added before the data so the header row sits at the top of the table.
        // showMaster runs first and sets isEditable before any row can be long-pressed.
        showMaster();
        addHeaders();
        addData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Use MenuInflater to inflate the menu resource
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.invoice_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_delete_bill:
                // Deleting is allowed only while the invoice is editable; otherwise a toast is
                // shown and the item is reported as not handled.
                if (isEditable){
                    new AlertDialog.Builder(this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete this invoice ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // After deleting, isEditable is cleared so that further delete
                                    // or add attempts get the refusal toast, while the screen
                                    // keeps showing the old data.
                                    dbHelper.deleteSRTSale(invoiceId);
                                    isEditable = false;
                                    showToast();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    return true;
                } else {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }
            case R.id.action_add_more_items:
                if (isEditable){
                    // Passes the bill id, its visible tran number and the customer, pay and tax
                    // modes so the detail screen can append rows to this bill. The view is
                    // finished so that going back does not show stale totals.
                    Intent in = new Intent(SRTSaleView.this, SRTSaleDetail.class);
                    in.putExtra(ADDING_MORE_ITEMS,true);
                    in.putExtra(ADDING_MORE_ITEMS_BILL_NO,invoiceId);
                    in.putExtra(ADDING_MORE_ITEMS_TRAN_NO,txtInvoiceId.getText());
                    in.putExtra(ADD_CUSTOMER_TYPE_KEY, "R");
                    in.putExtra(ADD_CUSTOMER_ID_KEY, customerId);
                    in.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
                    in.putExtra(ADD_PAY_MODE_KEY, payMode);
                    in.putExtra(ADD_TAX_MODE_KEY, taxMode);
                    startActivity(in);
                    finish();
                    return true;
                } else {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }
            case R.id.action_save_to_pdf:
                // On API levels above M the storage permission is checked at run time. The request
                // uses code 1000, which onRequestPermissionsResult handles by calling generatePDF
                // once it is granted.
                if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
                    if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED){
                        String []permission={Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        requestPermissions(permission,1000);
                    }else{
                        try {
                            generatePDF();
                        } catch (BadElementException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                }
            // The PDF item reports itself as handled whether the PDF was built now or a permission
            // request was started.
            return true;
        }

        // Menu items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1000:{
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading the first result.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(this, "permission denied..", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /*
    Renders the invoice text into a PDF in the app's external documents
    folder and opens it in a PDF viewer.
     */
    private void generatePDF() throws BadElementException {
        // A second-resolution timestamp names the file, so each export creates a new file unless
        // two run within the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        String fileName = timeStamp + ".pdf";
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Writes into the app-specific external Documents folder.
        String pdfPath = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/"+fileName;

        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint();
        Paint title = new Paint();
        // 595 by 842 points is an A4 page at 72 points per inch.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        title.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        title.setColor(Color.BLACK);
        // A monospace 10-point font keeps the fixed-width columns of the invoice text aligned in
        // the PDF.
        title.setTextSize(10);

        String invoiceFullData = getInvoiceData();
        // Splits on LF or CRLF so each invoice line becomes one drawn line.
        String[] message = invoiceFullData.split("\\r?\\n");
        int messageLength = message.length;
        PdfDocument.Page myPage = pdfDocument.startPage(pageInfo);
        Canvas canvas = myPage.getCanvas();
        // 53 lines per page at 15 points each reach y = 795, which leaves room for the footer at
        // 825. For example, 120 lines give ceil(120 / 53) = 3 pages.
        int totalPages = (int) Math.ceil((double)messageLength / 53);
        int pageNumber = 1;

        // The QR code is drawn only on the first page, at the top right at x 350, y 20, as 100 by
        // 100 pixels.
        Bitmap bitmap = QRCode.from(generateQRCodeString()).withSize(100, 100).bitmap();
        canvas.drawBitmap(bitmap, 350, 20, paint);

        int y = 0;

        for (int i=0;i<messageLength;i++){
            // y is incremented before drawing, so the first line sits at 15 points.
            y++;
            canvas.drawText(message[i], 40, y * 15, title);
            // When the 53rd slot is used, the footer is drawn and a new page is started. y is
            // reset to 1, so the next page starts drawing at slot 2, 30 points. If the line count
            // is an exact multiple of 53, the final page carries only its footer.
            if (y == 53){
                canvas.drawText("Page "+Integer.toString(pageNumber)+" of "+Integer.toString(totalPages), 40, 825, title);
                pdfDocument.finishPage(myPage);
                pageNumber++;
                myPage = pdfDocument.startPage(pageInfo);
                canvas = myPage.getCanvas();
                y = 1;
            }
        }

        // The loop never finishes the page it is on, so the last page gets its footer and is
        // closed here.
        canvas.drawText("Page "+Integer.toString(pageNumber)+" of "+Integer.toString(totalPages), 40, 825, title);
        pdfDocument.finishPage(myPage);

        File file = new File(pdfPath);

        try {
            pdfDocument.writeTo(new FileOutputStream(file));
            Toast.makeText(this,fileName+" is saved to "+pdfPath, Toast.LENGTH_SHORT).show();

            // The authority is the package name plus ".provider"; FileProvider resolves it only if
            // a provider with that authority is declared.
            Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", new File(pdfPath));

            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the viewer start from this context, and the read grant lets the viewer
            // open the content URI.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openIntent.setDataAndType(uri, "application/pdf");
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            thisActivity.startActivity(openIntent);

        } catch (IOException e) {
            Toast.makeText(this, "This is Error msg : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Closing releases the document's resources after the write, whether the write succeeded
        // or not.
        pdfDocument.close();
    }

    /**
     * English-only variant of the receipt text: it has no Arabic lines, uses a 30-wide "SALES
     * RETURN" title and appends the customer's previous balance.
     */
    private String getInvoiceData1(){
        // Right-aligning to width 24 + len/2 centres the text near column 24 of the 47-character
        // rule. A 10-character name gives width 29, so 19 spaces come before it. Above 48
        // characters the width falls below the length, and the tail is cut off.
        endPoint = 24+(companyName.length()/2);
        companyNameLine = fixedLengthNumber(companyName, endPoint);

        // The column widths 19, 6, 7, 3 and 8 plus four separating spaces make 47 characters,
        // which matches the dashed rule.
        String itemHead = fixedLengthString("ITEM", 19)+" "+fixedLengthNumber("QTY", 6)+" "+fixedLengthNumber("RATE", 7)+" "
                +fixedLengthNumber("VAT", 3)+" "+fixedLengthNumber("AMOUNT", 8);
        endPoint = 30;
        String promotionText = fixedLengthNumber("SALES RETURN", endPoint);
        String netAmountLine = fixedLengthString("Net Amount", 17)+fixedLengthNumber(df2.format(netAmount), 12);
        String prevBalance = fixedLengthString("Previous Balance", 17)+fixedLengthNumber(df2.format(_customerBalance), 12);

        String fullData = "\n"+companyNameLine+"\n"+generateCompanyDetail()+"\n"+promotionText+"\n\n"+generateInvoiceHeaderString()+"\n"+itemHead+"\n-----------------------------------------------\n"
                +generateDetailSection()+"-----------------------------------------------\n"+generateSummaryString()+netAmountLine+"\n\n"+prevBalance+"\n";

        return fullData;
    }

    /**
     * Invoice text used for the PDF, with the Arabic company name and title and no
     * previous-balance line.
     */
    private String getInvoiceData(){
        endPoint = 24+(companyName.length()/2);
        companyNameLine = fixedLengthNumber(companyName, endPoint);

        endPoint = 24+(companyArabicName.length()/2);
        // The Arabic name is padded on the right rather than the left. For names up to 48
        // characters this only appends spaces; longer names are cut at 24 + len/2.
        String cNameArabic = fixedLengthString(companyArabicName, endPoint);

        String itemHead = fixedLengthString("ITEM", 19)+" "+fixedLengthNumber("QTY", 6)+" "+fixedLengthNumber("RATE", 7)+" "
                +fixedLengthNumber("VAT", 3)+" "+fixedLengthNumber("AMOUNT", 8);
        endPoint = 29;
        String promotionText = fixedLengthNumber("SALE RETURN", endPoint);

        endPoint = 29;
        String promotionTextArabic = fixedLengthString("عائد البيع", endPoint);

        String netAmountLine = fixedLengthString("Net Amount", 17)+fixedLengthNumber(df2.format(netAmount), 12);

        String fullData = "\n"+companyNameLine+"\n"+cNameArabic+"\n"+generateCompanyDetail()+"\n"+promotionText+"\n"+promotionTextArabic+"\n\n"+generateInvoiceHeaderString()+"\n"+itemHead+"\n-----------------------------------------------\n"
                +generateDetailSection()+"-----------------------------------------------\n"+generateSummaryString()+netAmountLine+"\n";

        return fullData;
    }

    public void showToast(){
        Toast.makeText(this, "Selected invoice deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Every field is reassigned for each master row, so the last row wins. The setup cursor is
     * read inside this loop, so company details load only when the master query returns a row.
     */
    private void showMaster(){
        Cursor cursor = dbHelper.getSaleReturnMasterById(invoiceId);
        while(cursor.moveToNext()){
            txtInvoiceId.setText(cursor.getString(cursor.getColumnIndex("SRMTranId")));
            txtCustomer.setText(cursor.getString(cursor.getColumnIndex("SRMCustomerName")));
            // Any pay mode other than "C" is shown as Credit, and any tax mode other than "V" as
            // No Tax.
            txtPayMode.setText(cursor.getString(cursor.getColumnIndex("SRMPayMode")).equals("C")? "Cash":"Credit");
            txtTaxMode.setText(cursor.getString(cursor.getColumnIndex("SRMTaxMode")).equals("V")? "VAT":"No Tax");
            txtGrossAmount.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SRMItemGrossAmount"))));
            txtDiscount.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SRMItemDiscount"))));
            txtTaxable.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SRMItemNetAmount"))));
            txtTax.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SRMTotalTax"))));
            txtNetAmount.setText(String.format("%.2f",cursor.getDouble(cursor.getColumnIndex("SRMNetAmount"))));
            grossAmount = cursor.getDouble(cursor.getColumnIndex("SRMItemGrossAmount"));
            discount = cursor.getDouble(cursor.getColumnIndex("SRMItemDiscount"));
            amountBeforeTax = cursor.getDouble(cursor.getColumnIndex("SRMItemNetAmount"));
            cgst = cursor.getDouble(cursor.getColumnIndex("SRMTotalTax"))/2;
            sgst = cursor.getDouble(cursor.getColumnIndex("SRMTotalTax"))/2;
            vat = cursor.getDouble(cursor.getColumnIndex("SRMTotalTax"));
            netAmount = cursor.getDouble(cursor.getColumnIndex("SRMNetAmount"));
            // A null customer id becomes the string "-1", which is passed on as the customer id
            // when items are added.
            customerId = cursor.isNull(cursor.getColumnIndex("SRMCustomerId"))? "-1":String.valueOf(cursor.getInt(cursor.getColumnIndex("SRMCustomerId")));
            customerName = cursor.getString(cursor.getColumnIndex("SRMCustomerName"));
            payMode = cursor.getString(cursor.getColumnIndex("SRMPayMode"));
            taxMode = cursor.getString(cursor.getColumnIndex("SRMTaxMode"));

            _invoiceNo = cursor.getString(cursor.getColumnIndex("SRMTranId"));
            _invoiceDate = cursor.getString(cursor.getColumnIndex("SRMDate"));
            _invoiceCreatedTime = cursor.getString(cursor.getColumnIndex("SRMCreatedTime"));
            _customerName = cursor.getString(cursor.getColumnIndex("SRMCustomerName"));
            // The customer's Arabic name is taken from the CustomerRemarks column. Nulls in these
            // optional columns become "-", so the printed labels never show "null".
            _customerArabicName = cursor.isNull(cursor.getColumnIndex("CustomerRemarks"))? "-":cursor.getString(cursor.getColumnIndex("CustomerRemarks"));
            _customerAddress = cursor.isNull(cursor.getColumnIndex("CustomerAddress1"))? "-":cursor.getString(cursor.getColumnIndex("CustomerAddress1"));
            _customerTaxNo = cursor.isNull(cursor.getColumnIndex("CustomerTaxNo"))? "-":cursor.getString(cursor.getColumnIndex("CustomerTaxNo"));
            // A missing opening balance is stored as 0, so df2 formats it as "0.00" in the
            // previous-balance line.
            _customerBalance = cursor.isNull(cursor.getColumnIndex("CustomerOpeningBalance"))? 0:cursor.getDouble(cursor.getColumnIndex("CustomerOpeningBalance"));

            // All three conditions must hold for the invoice to be editable; any other status, a
            // synced row or a row created from a sale makes it read-only.
            if (cursor.getString(cursor.getColumnIndex("SRMStatus")).equals("F") &&
            cursor.getInt(cursor.getColumnIndex("SRMIsSync")) == 0 &&
            cursor.getInt(cursor.getColumnIndex("SRMIsCreatedFromSale")) == 0){
                this.isEditable = true;
            } else {
                this.isEditable = false;
            }

            // Setup is expected to hold one row; if there are several, the last one's values are
            // kept.
            Cursor s = dbHelper.getSetupData();
            while (s.moveToNext()){
                companyName = s.getString(s.getColumnIndex("SCompanyName"));
                companyAddress1 = s.isNull(s.getColumnIndex("SAddress1"))? "-":s.getString(s.getColumnIndex("SAddress1"));
                companyAddress2 = s.isNull(s.getColumnIndex("SAddress2"))? "-":s.getString(s.getColumnIndex("SAddress2"));
                companyMobile = s.isNull(s.getColumnIndex("SMobile"))? "-":s.getString(s.getColumnIndex("SMobile"));
                // The label is added after the null check, so a missing mobile number prints as
                // "Mobile : -".
                companyMobile = "Mobile : "+companyMobile;
                companyGstin = s.isNull(s.getColumnIndex("STaxNo"))? "-":s.getString(s.getColumnIndex("STaxNo"));
                // The tax number is read twice: vatNumber keeps it bare for the QR payload, and
                // companyGstin gets the printed label.
                vatNumber = s.isNull(s.getColumnIndex("STaxNo"))? "-":s.getString(s.getColumnIndex("STaxNo"));
                companyGstin = "VAT No. : "+companyGstin;
                companyArabicName = s.isNull(s.getColumnIndex("SArabicName"))? "-":s.getString(s.getColumnIndex("SArabicName"));
                companyCRNo = s.isNull(s.getColumnIndex("SCRNo"))? "-":s.getString(s.getColumnIndex("SCRNo"));
            }
        }
    }

    /**
     * Detail cells listen for long clicks and carry their SRDId as view id so that onLongClick
     * can tell which row to delete. Header cells use id 0 and get no listener.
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
        // All four cells of a detail row share the same SRDId, so a long press on any of them
        // targets the same row. A detail row whose SRDId is 0 would get no listener.
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    @NonNull
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // Left and bottom margins of 2 pixels leave small gaps between the cells.
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Header cells use id 0, so they never react to long presses.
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
     * One cursor pass builds both the table rows and the parallel arrays, filling them in cursor
     * order so that table position i matches array index i.
     */
    public void addData() {
        TableLayout tl = findViewById(R.id.table);
        Cursor cursor = dbHelper.getSaleReturnDetailById(this.invoiceId);
        // itemCount feeds the rule in onLongClick that the last remaining row cannot be deleted.
        int detailCount = cursor.getCount();
        this.itemCount = detailCount;

        items = new String[detailCount];
        qtys = new double[detailCount];
        rates = new double[detailCount];
        amounts = new double[detailCount];
        taxes = new double[detailCount];
        descs = new String[detailCount];

        int counter = 0;
        while(cursor.moveToNext()){
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());
            tr.addView(getTextView(
                    cursor.getInt(cursor.getColumnIndex("SRDId")),
                    cursor.getString(cursor.getColumnIndex("BarcodeName")),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(
                    cursor.getInt(cursor.getColumnIndex("SRDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SRDQuantity"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(
                    cursor.getInt(cursor.getColumnIndex("SRDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SRDUnitPrice"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));

            tr.addView(getTextView(
                    cursor.getInt(cursor.getColumnIndex("SRDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SRDNetAmount"))),
                    Color.WHITE,
                    Typeface.NORMAL,
                    ContextCompat.getColor(this, R.color.colorAccent)));

            tl.addView(tr, getTblLayoutParams());

            items[counter] = cursor.getString(cursor.getColumnIndex("BarcodeName"));
            qtys[counter] = cursor.getDouble(cursor.getColumnIndex("SRDQuantity"));
            rates[counter] = cursor.getDouble(cursor.getColumnIndex("SRDUnitPrice"));
            amounts[counter] = cursor.getDouble(cursor.getColumnIndex("SRDNetAmount"));
            taxes[counter] = cursor.getDouble(cursor.getColumnIndex("SRDTaxPercent"));
            // An empty description becomes "-", so every item prints a non-empty second line and
            // getBitmap never gets empty text.
            descs[counter] = cursor.getString(cursor.getColumnIndex("BarcodeDescription")).isEmpty()? "-" : cursor.getString(cursor.getColumnIndex("BarcodeDescription"));
            counter++;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The view id is the SRDId of the detail row, as set in getTextView.
        final int id = view.getId();
        TextView t = findViewById(id);
        // The listener always returns true, so the long press is consumed even when no dialog is
        // shown.
        if (t != null) {
            // the last remaining row cannot be deleted
            if (itemCount != 1 && isEditable) {
                new AlertDialog.Builder(this)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete this row ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The master totals are rewritten first, because
                                // updateReturnMaster looks the row up by SRDId. After the delete
                                // that lookup would find nothing and the update would run with
                                // srmId 0.
                                updateReturnMaster(id);
                                dbHelper.deleteSRTSaleBarcode(id);

                                TableLayout tl = findViewById(R.id.table);
                                // The table is cleared and rebuilt. showMaster reloads the totals
                                // and isEditable, and addData reloads the arrays and itemCount.
                                tl.removeAllViews();
                                showMaster();
                                addHeaders();
                                addData();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
            return true;
        }
        return true;
    }

    /**
     * Reads the joined master and detail row for one SRDId and writes back a full master row: the
     * totals are reduced by this row's amounts and the other columns are copied unchanged. If no
     * row matches, an empty ContentValues is sent with id "0". It always returns true.
     */
    private boolean updateReturnMaster(long itemId){
        Cursor data = dbHelper.getSRTSaleBySRDId(itemId);
        ContentValues cv = new ContentValues();
        long srmId = 0;
        while (data.moveToNext()){
            srmId = data.getInt(data.getColumnIndex("SRMId"));
            cv.put("SRMCompanyId", data.getString(data.getColumnIndex("SRMCompanyId")));
            cv.put("SRMId", data.getInt(data.getColumnIndex("SRMId")));
            cv.put("SRMDate", data.getString(data.getColumnIndex("SRMDate")));
            cv.put("SRMPayMode", data.getString(data.getColumnIndex("SRMPayMode")));
            cv.put("SRMTaxMode", data.getString(data.getColumnIndex("SRMTaxMode")));
            if (!data.isNull(data.getColumnIndex("SRMCustomerId"))){
                cv.put("SRMCustomerId", data.getInt(data.getColumnIndex("SRMCustomerId")));
            }
            cv.put("SRMCustomerName", data.getString(data.getColumnIndex("SRMCustomerName")));
            cv.put("SRMBranchId", data.getInt(data.getColumnIndex("SRMBranchId")));
            cv.put("SRMItemQuantity", data.getDouble(data.getColumnIndex("SRMItemQuantity")) - data.getDouble(data.getColumnIndex("SRDQuantity")));

            // The gross total is reduced by both the row's gross amount and the row's discount.
            cv.put("SRMItemGrossAmount", data.getDouble(data.getColumnIndex("SRMItemGrossAmount")) - data.getDouble(data.getColumnIndex("SRDGrossAmount")) - data.getDouble(data.getColumnIndex("SRDDiscount")));
            cv.put("SRMItemDiscount", data.getDouble(data.getColumnIndex("SRMItemDiscount")) - data.getDouble(data.getColumnIndex("SRDDiscount")));

            // A row with zero tax amount reduces the non-taxable total; any other row reduces the
            // taxable total. The other bucket is copied unchanged.
            if (data.getDouble(data.getColumnIndex("SRDTax")) == 0){
                cv.put("SRMTaxableAmount", data.getDouble(data.getColumnIndex("SRMTaxableAmount")));
                cv.put("SRMNonTaxableAmount", data.getDouble(data.getColumnIndex("SRMNonTaxableAmount")) - data.getDouble(data.getColumnIndex("SRDTaxableAmount")));
            } else {
                cv.put("SRMTaxableAmount", data.getDouble(data.getColumnIndex("SRMTaxableAmount")) - data.getDouble(data.getColumnIndex("SRDTaxableAmount")));
                cv.put("SRMNonTaxableAmount", data.getDouble(data.getColumnIndex("SRMNonTaxableAmount")));
            }

            cv.put("SRMTotalTax", data.getDouble(data.getColumnIndex("SRMTotalTax")) - data.getDouble(data.getColumnIndex("SRDTax")));
            cv.put("SRMItemNetAmount", data.getDouble(data.getColumnIndex("SRMItemNetAmount")) - data.getDouble(data.getColumnIndex("SRDGrossAmount")));
            cv.put("SRMNetAmount", data.getDouble(data.getColumnIndex("SRMNetAmount")) - data.getDouble(data.getColumnIndex("SRDNetAmount")));

            // total cost price update
            double srdTax = data.getDouble(data.getColumnIndex("SRDTaxPercent"));
            // Removes tax from the row's cost before subtracting it. With cost 11.5, quantity 2
            // and 15 percent tax: 23 × 100 / 115 = 20 is taken off the total cost.
            double returnCostPrice = (data.getDouble(data.getColumnIndex("SRDCostPrice"))*data.getDouble(data.getColumnIndex("SRDQuantity")))*(100/(100+srdTax));
            cv.put("SRMTotalCostPrice", data.getDouble(data.getColumnIndex("SRMTotalCostPrice")) - returnCostPrice);

            // Creator, time, tran id, sync flag and status are copied as they are, so the update
            // rewrites the row without changing them.
            cv.put("SRMCreatedUser", data.getInt(data.getColumnIndex("SRMCreatedUser")));
            cv.put("SRMCreatedTime", data.getString(data.getColumnIndex("SRMCreatedTime")));
            cv.put("SRMTranId", data.getString(data.getColumnIndex("SRMTranId")));
            cv.put("SRMIsSync", data.getInt(data.getColumnIndex("SRMIsSync")));
            cv.put("SRMStatus", data.getString(data.getColumnIndex("SRMStatus")));
        }

        dbHelper.updateSRTMasterData(cv, String.valueOf(srmId));
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler. It opens a new return header and closes
     * this screen.
     */
    public void newInvoice(View view) {
        startActivity(new Intent(SRTSaleView.this, SRTSaleHeader.class));
        finish();
    }

    /**
     * Six labelled lines, each ending in a newline; the Arabic customer label is written in Arabic
     * script.
     */
    public String generateInvoiceHeaderString(){
        String invoiceNo = "Invoice No : "+_invoiceNo;
        String billDate = "Date : "+_invoiceDate;
        String custName = "Customer : "+_customerName;
        String custNameArabic = "عميل : "+_customerArabicName;
        String custAdd = "Address : "+_customerAddress;
        String gstNo = "VAT No. : "+_customerTaxNo;
        String invHeader = invoiceNo+"\n"+billDate+"\n"+custName+"\n"+custNameArabic+"\n"+custAdd+"\n"+gstNo+"\n";
        return invHeader;
    }

    /**
     * Each item gives two lines: the fixed-width columns, then the description unpadded. For
     * example, "Sugar 1kg", quantity 2.5, rate 3, tax 15, amount 8.63 give "Sugar 1kg" plus 10
     * spaces, "   2.5", "   3.00", " 15" and "    8.63", joined by single spaces.
     */
    public String generateDetailSection(){
        int rowCount = items.length;
        String section = "";
        for (int i=0;i<rowCount;i++){
            String item = items[i];
            double qty = qtys[i];
            double rate = rates[i];
            double tax = taxes[i];
            double amount = amounts[i];
            String desc = descs[i];

            String r = fixedLengthString(item, 19)+" "+fixedLengthNumber(df.format(qty), 6)+" "+fixedLengthNumber(df2.format(rate), 7)+" "
                    +fixedLengthNumber(df.format(tax), 3)+" "+fixedLengthNumber(df2.format(amount), 8)+"\n"+desc+"\n";
            section += r;
        }

        return section;
    }

    /**
     * Left-justifies the text into the width and then cuts it to that width. ("ITEM", 6) gives
     * "ITEM  " and ("ABCDEFGH", 5) gives "ABCDE".
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-"+length+ "s", string).substring(0, length);
    }

    /**
     * Right-justifies the text, and longer values keep their start. ("3.00", 7) gives "   3.00",
     * but ("12345.67", 6) gives "12345.".
     */
    public static String fixedLengthNumber(String string, int length) {
        return String.format("%1$"+length+ "s", string).substring(0, length);
    }

    /**
     * Each summary line is a 17-wide label followed by a 12-wide right-aligned amount, 29
     * characters in all.
     */
    public String generateSummaryString(){
        String gAmt = fixedLengthString("Gross Amount", 17)+fixedLengthNumber(df2.format(grossAmount), 12);
        String dAmt = fixedLengthString("Discount", 17)+fixedLengthNumber(df2.format(discount), 12);
        String tAmt = fixedLengthString("Amount Before Tax", 17)+fixedLengthNumber(df2.format(amountBeforeTax), 12);
        String vatAmt = fixedLengthString("VAT", 17)+fixedLengthNumber(df2.format(vat), 12);

        String fullS = gAmt+"\n"+dAmt+"\n"+tAmt+"\n"+vatAmt+"\n";

        return fullS;
    }

    /**
     * Builds five TLV entries (seller name, tax number, timestamp, invoice total, tax total) as
     * hex, turns them into bytes and Base64-encodes them without line breaks for the QR code.
     */
    public String generateQRCodeString(){
        String fullData;

        String tlvSellerDetails = getTagValue("01", companyName);
        // An empty tax number is replaced with "-" in the field itself, so tag 02 always has
        // content and later calls see "-".
        if (vatNumber.equals("")) {
            vatNumber = "-";
        }
        String tlvTaxNumber = getTagValue("02", vatNumber);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            // The created time is expected in "yyyy-MM-dd HH:mm:ss" form. The Z in the output
            // pattern is a literal, so no time-zone conversion is applied.
            newDate = dateFormat.parse(_invoiceCreatedTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String tempDate = dateFormat.format(newDate);
        String tlvInvoiceDate = getTagValue("03", tempDate);

        String tlvInvoiceTotal = getTagValue("04", df2.format(netAmount));
        String tlvTaxTotal = getTagValue("05", df2.format(vat));

        fullData = Base64.encodeToString(hexStringToByteArray(tlvSellerDetails+tlvTaxNumber+tlvInvoiceDate+tlvInvoiceTotal+tlvTaxTotal), Base64.NO_WRAP);

        return fullData;
    }


    // TLV entry: tag, byte length as two hex digits, then the UTF-8 value in hex
    private String getTagValue(String tag, String value){
        try {
            // BigInteger with signum 1 reads the bytes as an unsigned number, so %x prints them as
            // hex digits; "abc" gives "616263" and the entry "0103616263" for tag 01.
            String hexValue = String.format("%x", new BigInteger(1, value.getBytes("UTF-8")));
            String hexLength = String.format("%02x", value.getBytes("UTF-8").length);
            return tag+hexLength+hexValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts each pair of hex digits into one byte, so "4a0f" gives {0x4a, 0x0f}. With an odd
     * length the final charAt(i+1) throws StringIndexOutOfBoundsException.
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
     * Five lines centred with the same 24 + len/2 rule as the company name. The C.R. label is
     * added before centring, so its length counts toward the width.
     */
    public String generateCompanyDetail(){
        endPoint = 24+(companyAddress1.length()/2);
        String cAdd1 = fixedLengthNumber(companyAddress1, endPoint);

        endPoint = 24+(companyAddress2.length()/2);
        String cAdd2 = fixedLengthNumber(companyAddress2, endPoint);

        endPoint = 24+(companyMobile.length()/2);
        String cMobile = fixedLengthNumber(companyMobile, endPoint);

        String crNo = "C.R No. : "+companyCRNo;
        endPoint = 24+(crNo.length()/2);
        crNo = fixedLengthNumber(crNo, endPoint);

        endPoint = 24+(companyGstin.length()/2);
        String cGstin = fixedLengthNumber(companyGstin, endPoint);

        String address = cAdd1+"\n"+cAdd2+"\n"+cMobile+"\n"+crNo+"\n"+cGstin+"\n";
        return address;
    }

    /**
     * Sends an English receipt to a network printer on a worker thread, since Android does not
     * allow network I/O on the main thread. Any exception is only printed.
     */
    private void printReceiptWifi(){
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The arguments are printer DPI, paper width in millimetres and characters per
                    // line.
                    EscPosPrinter printer = new EscPosPrinter(new TcpConnection("192.168.1.3", 9300), 203, 48f, 32);
                    endPoint = 24+(companyName.length()/2);
                    companyNameLine = fixedLengthNumber(companyName, endPoint);

                    String itemHead = fixedLengthString("ITEM", 19)+" "+fixedLengthNumber("QTY", 6)+" "+fixedLengthNumber("RATE", 7)+" "
                            +fixedLengthNumber("VAT", 3)+" "+fixedLengthNumber("AMOUNT", 8);
                    endPoint = 30;
                    String promotionText = fixedLengthNumber("SALES RETURN", endPoint);
                    String netAmountLine = fixedLengthString("Net Amount", 17)+fixedLengthNumber(df2.format(netAmount), 12);
                    String prevBalance = fixedLengthString("Previous Balance", 17)+fixedLengthNumber(df2.format(_customerBalance), 12);

                    // [L] and [C] set line alignment, and the font and qrcode tags are markup
                    // parsed by the printer library's formatted-text printer.
                    String fullData = "[L]\n[L]<font size='tall'>"+companyNameLine+"</font>\n"+"[L]"+generateCompanyDetail()+"\n[L]<font size='tall'>"+promotionText+"</font>\n\n"+"[L]"+generateInvoiceHeaderString()+"\n[L]"+itemHead
                            +"\n[L]-----------------------------------------------\n[L]"+generateDetailSection()+"[L]-----------------------------------------------\n[L]"+generateSummaryString()
                            +"[L]<font size='tall'>"+netAmountLine+"</font>\n\n"
                            +"[L]<qrcode size='20'>"+generateQRCodeString()+"</qrcode>";

                    printer.printFormattedText(fullData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Prints the full receipt, including the Arabic parts, to the first paired Bluetooth printer.
     * Without the Bluetooth permission it only requests it and returns; the result handler above
     * acts only on code 1000, so the user has to tap print again.
     */
    public void printReceipt(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {

        // manage bluetooth permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.BLUETOOTH},
                    PERMISSION_BLUETOOTH);
        } else {
            try {

                // Uses the same DPI, width and characters-per-line settings as the network
                // printer.
                EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);
                endPoint = 24+(companyName.length()/2);
                companyNameLine = fixedLengthNumber(companyName, endPoint);

                endPoint = 24+(companyArabicName.length()/2);
                String cNameArabic = fixedLengthString(companyArabicName, endPoint);

                String itemHead = fixedLengthString("ITEM", 19)+" "+fixedLengthNumber("QTY", 6)+" "+fixedLengthNumber("RATE", 7)+" "
                        +fixedLengthNumber("VAT", 3)+" "+fixedLengthNumber("AMOUNT", 8);
                endPoint = 30;
                String promotionText = fixedLengthNumber("SALES RETURN", endPoint);

                endPoint = 30;
                String promotionTextArabic = fixedLengthString("عائد المبيعات", endPoint);

                String netAmountLine = fixedLengthString("Net Amount", 17)+fixedLengthNumber(df2.format(netAmount), 12);
                String prevBalance = fixedLengthString("Previous Balance", 17)+fixedLengthNumber(df2.format(_customerBalance), 12);

                String inNo = "Invoice No : "+_invoiceNo;
                String bDate = "Date : "+_invoiceDate;
                String cName = "Customer : "+_customerName;
                String cAdd = "Address : "+_customerAddress;
                String cVat = "VAT No. : "+_customerTaxNo;
                String cNameArabic2 = "عميل : "+_customerArabicName;

                String custNames = "[L]"+inNo+"\n"+bDate+"\n"+cName+"\n";
                String custNames2 = cAdd+"\n"+cVat+"\n";

                // Arabic text is printed as an image
                custNames += "[L]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmap(cNameArabic2, 38, 50))+"</img>\n";
                custNames += "[L]"+custNames2;

                int rowCount = items.length;
                String section = "";
                for (int i=0;i<rowCount;i++){
                    String item = items[i];
                    double qty = qtys[i];
                    double rate = rates[i];
                    double tax = taxes[i];
                    double amount = amounts[i];
                    String desc = descs[i];

                    String r = "[L]" + fixedLengthString(item, 19)+" "+fixedLengthNumber(df.format(qty), 6)+" "+fixedLengthNumber(df2.format(rate), 7)+" "
                            +fixedLengthNumber(df.format(tax), 3)+" "+fixedLengthNumber(df2.format(amount), 8)+"\n";

                    // Each description is printed as an image line under its item row instead of
                    // as printer text.
                    r += "[L]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmap(desc, 38, 50))+"</img>\n";

                    section += r;
                }

                // The Arabic company name and Arabic title are centred images, while the English
                // parts stay left-aligned printer text. Only connection errors are caught here;
                // the other printer exceptions propagate to the caller.
                String fullData = "[L]\n[L]<font size='tall'>"+companyNameLine+"</font>\n"+"[C]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmap(cNameArabic, 46, 50))+"</img>\n"+"[L]"+generateCompanyDetail()+"\n[L]<font size='tall'>"+promotionText+"</font>\n"+"[C]<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmap(promotionTextArabic, 46, 50))+"</img>\n\n"+custNames+"[L]"+itemHead
                        +"\n[L]-----------------------------------------------\n"+section+"[L]-----------------------------------------------\n[L]"+generateSummaryString()
                        +"[L]<font size='tall'>"+netAmountLine+"</font>\n\n"
                        +"[C]<qrcode size='20'>"+generateQRCodeString()+"</qrcode>\n[L]             ";

                printer.printFormattedText(fullData);
            } catch (EscPosConnectionException e) {
                Toast.makeText(this, "This is Error msg : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Draws one line of text on a white bitmap 568 pixels wide, with height equal to twice the
     * measured text height. Text whose bounds are 30 pixels tall gives a 60-pixel image, with the
     * baseline always at y 50. Empty text measures 0 pixels high, and createBitmap rejects a zero
     * height.
     */
    private Bitmap getBitmap(String txt, int txtSize, int baseline){
        Paint paint = new Paint();
        paint.setTextSize(txtSize);

        Rect rect = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), rect);

        int width = 568;
        int height = rect.height() * 2;

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        c.drawColor(Color.WHITE);
        c.drawText(txt, 5, baseline, paint);

        return image;
    }
}
