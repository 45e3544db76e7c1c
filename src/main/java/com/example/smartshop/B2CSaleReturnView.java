/*
 * Shows one retail sale invoice together with its linked sale return, and lets the user edit it,
 * discount it, delete it, save it as a PDF or print it. onCreate reads the invoice id from the
 * intent. showMaster then loads the master, return and setup rows into fields and text views, and
 * addHeaders and addData build the line table and the parallel item arrays. showMaster must run
 * before addData, because addData reads returnId, which showMaster sets. Long-clicking a line
 * deletes it, corrects the matching master row through updateInvoiceMaster or updateReturnMaster,
 * and rebuilds the screen in the same order. getInvoiceData and printReceipt build the same
 * fixed-width receipt sections from those fields and arrays, for a PDF file and for a Bluetooth
 * ESC/POS printer.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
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
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;
import com.example.smartshop.data.SmartShopDBHelper;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The activity is also the long-click listener that getTextView attaches to each data cell, so one
 * onLongClick handles every line of the table.
 */
public class B2CSaleReturnView extends AppCompatActivity implements View.OnLongClickListener
{
    /**
     * Extra keys that this screen puts on the intents it starts for B2CSaleDetail and
     * B2CSaleReturn, together with the package-level keys below.
     */
    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_PAY_MODE_KEY = "payMode" ;
    public static final String ADD_TAX_MODE_KEY = "taxMode";
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType" ;


    /**
     * Request code for the Bluetooth permission asked in printReceipt. onRequestPermissionsResult
     * handles only code 1000, so after this grant the user must press print again.
     */
    private static final int PERMISSION_BLUETOOTH = 1 ;


    /**
     * Created in onCreate and used by every read and write on this screen.
     */
    SmartShopDBHelper dbHelper ;

    private TextView txtInvoiceId,txtCustomer,txtPayMode,txtTaxMode,txtGrossAmount,txtDiscount,txtTaxable,txtTax,txtNetAmount,txtBalance,txtReturnAmount,txtCashDiscount;
    /**
     * invoiceId is -1 when the intent has no "invoiceId" extra. returnId is -1 when the master row
     * has no linked return.
     */
    private int invoiceId,returnId;
    /**
     * Copies of the master row's amounts, set by showMaster and read by the receipt builders.
     * netAmount and cashDiscount also change when a cash discount is saved from the menu.
     */
    private double grossAmount,discount,amountBeforeTax,vat,netAmount,cashDiscount,returnAmount;
    private String customerId,customerName,payMode,taxMode;
    /**
     * Each flag is true only when its master row has status "F" and sync flag 0. The delete
     * actions set the flag to false, so the other actions on that record are then refused with a
     * toast.
     */
    private boolean isReturnEditable,isInvoiceEditable;
    /**
     * Number of sale detail lines. onLongClick deletes nothing while it is exactly 1, and that
     * covers return lines too.
     */
    private int itemCount;
    static final String RETURN_TRAN_NO = "return-tran-no" ;
    static final String RETURN_INVOICE_ID = "return-invoice-id" ;
    static final String EDITING_RETURN_ITEMS = "editing-return-items" ;
    static final String ADDING_MORE_ITEMS = "adding-more-items-to-bill" ;
    static final String ADDING_MORE_ITEMS_BILL_NO = "update-bill-no" ;
    static final String ADDING_MORE_ITEMS_TRAN_NO = "update-tran-no" ;
    static final String RETURN_AMOUNT = "return-amount" ;
    private String returnTranNo;

    /**
     * Set in onCreate. savepdf uses it to build the FileProvider uri and to start the PDF viewer.
     */
    private static Activity thisActivity;

    /**
     * Receipt header text. These defaults stay when the setup query returns no row. showMaster
     * adds the "Mobile : " and "VAT No. : " labels even when the stored value is empty.
     */
    private String companyName = "Sample Store";
    String companyNameLine = "";
    String companyAddress1 = "";
    String companyAddress2 = "";
    String companyMobile = "";
    String companyGstin = "";
    String spacer = "                  ";

    /**
     * df prints at most two decimals and drops trailing zeros, so 2.50 gives "2.5" and 3.0 gives
     * "3". df2 always prints two, so 3 gives "3.00".
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");

    /**
     * Width passed to fixedLengthNumber for centring. Each receipt builder sets it again before
     * each use, so its earlier value never matters.
     */
    int endPoint;

    /**
     * Receipt header values from showMaster. The address and tax number hold the text "-1" when
     * their columns are null, and that text is printed as is.
     */
    String _invoiceNo,_invoiceDate,_customerName,_customerAddress,_customerTaxNo;
    Double _customerBalance;

    /**
     * Parallel arrays of sale lines, rebuilt by addData and read by generateDetailSection. They
     * stay empty until addData runs.
     */
    String[] items = {};
    double[] qtys = {};
    double[] rates = {};
    double[] amounts = {};
    double[] taxes = {};



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before findViewById below can find the text views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b2c_sale_return_view);

        dbHelper = new SmartShopDBHelper(this);
        thisActivity = this;

       // Without the extra this is -1, and every query below then runs with that id.
       invoiceId= getIntent().getIntExtra("invoiceId",-1);

       //Initialise the textviews
        txtInvoiceId = findViewById(R.id.textView_id);
        txtCustomer = findViewById(R.id.textView_name);
        txtPayMode = findViewById(R.id.textView_pay);
        txtTaxMode = findViewById(R.id.textView_tax);
        txtGrossAmount=findViewById(R.id.textView_gross);
        txtDiscount = findViewById(R.id.textView_discount);
        txtTaxable = findViewById(R.id.textView_taxable);
        txtTax = findViewById(R.id.textView_tax_amt);
        txtNetAmount = findViewById(R.id.textView_net);
        txtReturnAmount = findViewById(R.id.textView_return_amt);
        txtBalance = findViewById(R.id.textView_balance);
        txtCashDiscount = findViewById(R.id.textView_cash_disc);

        // The order matters: showMaster sets returnId, which addData needs to load the return
        // lines, and addHeaders must add the header row before the data rows.
        showMaster();
        addHeaders();
        addData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.sale_return_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Cases that break fall through to the final return true. The PDF case returns directly,
        // and unknown items go to the superclass.
        switch (item.getItemId()) {

            case R.id.action_edit_sale:

                // The sale can be changed only while it is unsynced and has status "F", as set in
                // showMaster.
                if(!isInvoiceEditable)
                {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Opens B2CSaleDetail in add-more-items mode with this invoice, its return id,
                // return amount, customer and modes.
                Intent intent = new Intent(B2CSaleReturnView.this, B2CSaleDetail.class) ;
                intent.putExtra(ADDING_MORE_ITEMS,true);
                intent.putExtra(ADDING_MORE_ITEMS_BILL_NO,invoiceId);
                // Passes the displayed transaction id as a CharSequence, not as a String.
                intent.putExtra(ADDING_MORE_ITEMS_TRAN_NO,txtInvoiceId.getText());
                intent.putExtra(RETURN_INVOICE_ID, returnId);
                intent.putExtra(RETURN_AMOUNT,returnAmount);
                intent.putExtra(ADD_CUSTOMER_TYPE_KEY,"R") ;
                intent.putExtra(ADD_CUSTOMER_ID_KEY,customerId) ;
                intent.putExtra(ADD_CUSTOMER_NAME_KEY,customerName) ;
                intent.putExtra(ADD_PAY_MODE_KEY,payMode) ;
                intent.putExtra(ADD_TAX_MODE_KEY,taxMode) ;
                startActivity(intent);
                // finish removes this screen from the back stack, so the user does not come back
                // to totals that are out of date.
                finish();
                break;

            case R.id.action_update_discount:

                if(!isInvoiceEditable)
                {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Enter cash discount");

                // The number keyboard with the decimal flag but no signed flag lets the user type
                // digits and a point, but no minus sign.
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String cashDis = input.getText().toString();

                        // An empty entry only shows a toast. The dialog still closes, because the
                        // positive button dismisses it.
                        if (cashDis.equals(""))
                            showToast("You must enter an amount");
                        else
                        {
                            // The local cashDiscount hides the field of the same name, which is
                            // why the field is reached through B2CSaleReturnView.this below.
                            double cashDiscount = Double. parseDouble(cashDis);
                            // Both values start from the net before any earlier cash discount, which
                            // this one replaces. For example, net 500, discount 20 and return 50
                            // give a new net of 480 and a balance of 430.
                            double newNetAmount = netAmount+B2CSaleReturnView.this.cashDiscount-cashDiscount ;
                            double newBalance = newNetAmount-returnAmount ;

                            // The discount must be strictly below the net before cash discount.
                            // Otherwise nothing is saved and no message is shown.
                            if ( (cashDiscount) < netAmount+B2CSaleReturnView.this.cashDiscount)
                            {
                                // The database row is written first, then the views and the two
                                // fields are changed, so the next discount again starts from the
                                // stored net plus this discount.
                                dbHelper.updateCashDiscount(invoiceId, cashDiscount,newNetAmount);
                                txtCashDiscount.setText(String.format("%.2f", cashDiscount));
                                txtNetAmount.setText(String.format("%.2f", newNetAmount));
                                // The balance shown is the new net minus the return amount, as in
                                // showMaster.
                                txtBalance.setText(String.format("%.2f", newBalance));

                                B2CSaleReturnView.this.cashDiscount = cashDiscount ;
                                netAmount = newNetAmount ;


                                showToast("Discount updated");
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
                break;

            case R.id.action_edit_return:

                // A return is editable under the same rule as the sale, but using the return
                // master's own status and sync flag.
                if(!isReturnEditable)
                {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Opens B2CSaleReturn with EDITING_RETURN_ITEMS set, so the current return
                // (returnId) is changed rather than a new one created.
                Intent intent2 = new Intent(B2CSaleReturnView.this, B2CSaleReturn.class) ;
                intent2.putExtra(ADDING_MORE_ITEMS,true);
                intent2.putExtra(ADDING_MORE_ITEMS_BILL_NO,invoiceId);
                intent2.putExtra(ADDING_MORE_ITEMS_TRAN_NO,txtInvoiceId.getText());
                intent2.putExtra(RETURN_INVOICE_ID, returnId);
                intent2.putExtra(RETURN_AMOUNT,returnAmount);
                intent2.putExtra(EDITING_RETURN_ITEMS,true) ;
                intent2.putExtra(ADD_CUSTOMER_TYPE_KEY,"R") ;
                intent2.putExtra(ADD_CUSTOMER_ID_KEY,customerId) ;
                intent2.putExtra(ADD_CUSTOMER_NAME_KEY,customerName) ;
                intent2.putExtra(ADD_PAY_MODE_KEY,payMode) ;
                intent2.putExtra(ADD_TAX_MODE_KEY,taxMode) ;
                startActivity(intent2);
                finish();
                break;

                case R.id.action_delete_sale:

                    if(!isInvoiceEditable)
                    {
                        Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Do you want to delete this invoice ?").
                        setIcon(android.R.drawable.ic_dialog_alert).
                        setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen still shows the deleted invoice. Setting the flag to
                                // false stops further edits, discounts or deletes of it from this
                                // screen.
                                dbHelper.deleteB2CSale(invoiceId);
                                isInvoiceEditable = false;
                                showToast("Selected invoice has been deleted");
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                break;

                case R.id.action_delete_return:

                    if(!isReturnEditable)
                    {
                        Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Do you want to delete this invoice ?").
                            setIcon(android.R.drawable.ic_dialog_alert).
                            setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                        // The return detail is deleted and the invoice's return
                                        // link is updated with 0.0. updateReturnMaster passes the
                                        // return's remaining net amount in the same place.
                                        dbHelper.deleteSRTSale(returnId);
                                        dbHelper.updateReturnDetail(invoiceId,returnId,0.0);
                                        isReturnEditable = false;
                                    showToast("Selected invoice has been deleted");
                                 }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    break;

                case R.id.action_save_to_pdf:

                   // Runtime permission is checked only above API 23. On API 23 and below, the PDF
                   // is written at once.
                   if (Build.VERSION.SDK_INT> Build.VERSION_CODES.M)
                   {
                       if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                           // Code 1000 is handled in onRequestPermissionsResult, which calls
                           // savepdf once the user grants the permission.
                           requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                       }else {
                           savepdf();
                       }
                   }else {
                       savepdf();
                   }
                   return  true ;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){

            case 1000:{
                // grantResults can be empty when the permission dialog is interrupted. Only an
                // explicit first grant leads to the save.
                if (grantResults.length> 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    savepdf();
                }else {
                    Toast.makeText(this, "permission denied..", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void savepdf() {

        // The file name is the current time formatted to the second with the yyyyMMdd_HHmmss
        // pattern.
        Document mDoc = new Document();
        String mFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());
        mDoc.setPageSize(new Rectangle(216, 720)); // create a page 3 × 10 inch

        // Margins of 2 points on each side leave almost the whole 3-inch width for the 10-point
        // Courier text.
        mDoc.setMargins(2,2f,2f,2f);

        // Written to the app's own external Documents folder, under the timestamp name with a .pdf
        // extension.
        String mFilePath = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+"/"+mFileName+".pdf" ;

        // A fixed-width font keeps the space-padded columns from fixedLengthString and
        // fixedLengthNumber aligned in the PDF.
        Font font = new Font(Font.FontFamily.COURIER, 10, Font.NORMAL);

        try {
            // The writer must be attached before open, and open must come before any content is
            // added.
            PdfWriter.getInstance(mDoc,new FileOutputStream(mFilePath));
            mDoc.open();

            // The whole receipt goes in as one paragraph, so its newlines and padding set the
            // layout.
            String mText = getInvoiceData();

            mDoc.addAuthor("Sample Soft");
            mDoc.add(new Paragraph(mText,font));

            // close finishes the file on disk, and only after that can a viewer open it.
            mDoc.close();

            Toast.makeText(this, mFileName+".pdf"+" is saved to "+mFilePath,Toast.LENGTH_SHORT).show();

            // FileProvider requires a provider declared in the manifest with the package name plus
            // ".provider" as its authority.
            Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", new File(mFilePath));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces any earlier flags, and the two addFlags calls then add a new task
            // and read access, so the viewer app can open the content uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            thisActivity.startActivity(intent);

        }catch (Exception e){
            Toast.makeText(this, "This is Error msg : "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    private String getInvoiceData()
    {
        // Right-aligning the text in a width of 24 plus half its length puts its middle near
        // column 24. "Sample Store" (12 chars) gets width 30, so 18 spaces come before it. A
        // 60-char name gets width 54 and loses its last 6 characters.
        endPoint = 24+(companyName.length()/2);
        companyNameLine = fixedLengthNumber(companyName, endPoint); //center align

        // Column widths 19, 6, 7, 3 and 8 plus four spaces give 47 characters, the same layout
        // generateDetailSection uses for each line.
        String itemHeader = fixedLengthString("ITEM",19)+" "+fixedLengthNumber("QTY",6)+" "+fixedLengthNumber("RATE",7)+" "+fixedLengthNumber("VAT",3)+" "+fixedLengthNumber("AMOUNT",8);
        endPoint=29 ;
        // Fixed width 29 for the 11-char title puts 18 spaces before it, in line with the 29-char
        // total lines below.
        String headingTaxInvoice = fixedLengthNumber( "TAX INVOICE", endPoint);

        // Each total line is a 17-wide left label plus a 12-wide right value. Net Sale is after
        // cash discount, and Net Amount subtracts the returns, so net 480 and return 50 print
        // 430.00.
        String netSaleLine = fixedLengthString("Net Sale", 17) + fixedLengthNumber(df2.format(netAmount), 12);
        String returnsLine = fixedLengthString("Return Amount", 17) + fixedLengthNumber(df2.format(returnAmount), 12);
        String netAmountLine = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount-returnAmount), 12);
        // _customerBalance is 0 when the customer's opening balance column is null.
        String balanceLine = fixedLengthString("Previous Balance", 17) + fixedLengthNumber( df2.format(_customerBalance) , 12 );

        // Sections in print order: name, company details, title, invoice header, item table,
        // summary and totals. printReceipt builds the same sections.
        String mText =  "\n" +
                            companyNameLine +"\n"+
                            generateCompanyDetail() +"\n" +
                            headingTaxInvoice +"\n" +"\n" +
                            generateInvoiceHeaderString() +"\n" +
                            itemHeader +"\n"+
                            "--------------------------------\n" +
                            generateDetailSection() +
                            "--------------------------------\n" +
                            generateSummaryString() +
                            netSaleLine +"\n" +"\n" +
                            returnsLine +"\n" +"\n" +
                            netAmountLine +"\n" +"\n" +
                            balanceLine + "\n"
            ;

        return mText ;
    }

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showMaster()
    {
        // When several rows come back, the last one wins. When none do, nothing here runs and
        // returnId keeps its default of 0.
        Cursor res = dbHelper.getB2CSaleMasterById(invoiceId);

        while (res.moveToNext())
        {
            txtInvoiceId.setText(res.getString(res.getColumnIndex("SIMTranId")));
            txtCustomer.setText(res.getString(res.getColumnIndex("SIMCustomerName")));
            // Pay mode "C" shows Cash and any other value shows Credit. Tax mode "V" shows VAT and
            // any other shows No Tax.
            txtPayMode.setText((res.getString(res.getColumnIndex("SIMPayMode")).equals("C")) ? "Cash" : "Credit");
            txtTaxMode.setText((res.getString(res.getColumnIndex("SIMTaxMode")).equals("V")) ? "VAT" : "No Tax");
            txtGrossAmount.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMItemGrossAmount"))));
            txtDiscount.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMItemDiscount"))));
            // The "taxable" view shows SIMItemNetAmount, the item total before tax that is also
            // stored in amountBeforeTax.
            txtTaxable.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMItemNetAmount"))));
            txtTax.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMTotalTax"))));
            txtNetAmount.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMNetAmount"))));
            txtCashDiscount.setText(String.format("%.2f", res.getDouble(res.getColumnIndex("SIMCashDiscount"))));

            // With no linked return, returnId is -1 and the return amount is 0. These values are
            // passed on to the edit intents and the return query.
            returnId = (res.isNull(res.getColumnIndex("SIMReturnId"))) ? -1 : res.getInt(res.getColumnIndex("SIMReturnId"));
            returnAmount = (res.isNull(res.getColumnIndex("SIMReturnAmount"))) ? 0 : res.getDouble(res.getColumnIndex("SIMReturnAmount")) ;
            // This local hides the field. The balance is net minus returns, so net 500 and return
            // 50 show 450.00.
            double netAmount = res.getDouble(res.getColumnIndex("SIMNetAmount"));

            txtReturnAmount.setText(String.format("%.2f", returnAmount));
            txtBalance.setText(String.format("%.2f", netAmount-returnAmount));

            grossAmount = res.getDouble(res.getColumnIndex("SIMItemGrossAmount"));
            discount = res.getDouble(res.getColumnIndex("SIMItemDiscount"));
            amountBeforeTax = res.getDouble(res.getColumnIndex("SIMItemNetAmount"));
            vat = res.getDouble(res.getColumnIndex("SIMTotalTax"));
            this.netAmount = res.getDouble(res.getColumnIndex("SIMNetAmount"));
            cashDiscount = res.getDouble(res.getColumnIndex("SIMCashDiscount"));
            // Kept as a String because it travels as a string extra. It is "-1" when the sale has
            // no customer id.
            customerId = (res.isNull(res.getColumnIndex("SIMCustomerId"))) ? "-1" : String.valueOf(res.getInt(res.getColumnIndex("SIMCustomerId"))) ;
            customerName = res.getString(res.getColumnIndex("SIMCustomerName"));
            payMode = res.getString(res.getColumnIndex("SIMPayMode"));
            taxMode = res.getString(res.getColumnIndex("SIMTaxMode"));

            _invoiceNo = res.getString(res.getColumnIndex("SIMTranId"));
            _invoiceDate = res.getString(res.getColumnIndex("SIMDate"));
            _customerName = res.getString(res.getColumnIndex("SIMCustomerName"));
            _customerAddress = (res.isNull(res.getColumnIndex("CustomerAddress1"))) ? "-1" : res.getString(res.getColumnIndex("CustomerAddress1")) ;
            _customerTaxNo = (res.isNull(res.getColumnIndex("CustomerTaxNo"))) ? "-1" : res.getString(res.getColumnIndex("CustomerTaxNo")) ;
            _customerBalance = (res.isNull(res.getColumnIndex("CustomerOpeningBalance"))) ? 0.00 : res.getDouble(res.getColumnIndex("CustomerOpeningBalance"));

            // Editable only when the status is "F" and the row is not yet synced. Any other status
            // or a set sync flag blocks editing.
            if (res.getString(res.getColumnIndex("SIMStatus")).equals("F") && res.getInt(res.getColumnIndex("SIMIsSync")) == 0 )
                isInvoiceEditable = true ;
            else
                isInvoiceEditable = false ;

            // The return master's status and sync flag decide isReturnEditable by the same rule as
            // the sale.
            Cursor res2 = dbHelper.getSaleReturnMasterById(returnId);
            if (res2!=null)
                res2.moveToFirst();

            if (res2.getString(res2.getColumnIndex("SRMStatus")).equals("F") && res2.getInt(res2.getColumnIndex("SRMIsSync")) == 0 )
                isReturnEditable = true ;
            else
                isReturnEditable = false ;

            // Company details for the receipt header. With several setup rows, the last one wins.
            Cursor c = dbHelper.getSetupData();

            while (c.moveToNext())
            {
                companyName = c.getString(c.getColumnIndex("SCompanyName"));
                companyAddress1 = (c.isNull(c.getColumnIndex("SAddress1"))) ? "" : c.getString(c.getColumnIndex("SAddress1")) ;
                companyAddress2 = (c.isNull(c.getColumnIndex("SAddress2"))) ? "" : c.getString(c.getColumnIndex("SAddress2")) ;
                companyMobile = (c.isNull(c.getColumnIndex("SMobile"))) ? "" : c.getString(c.getColumnIndex("SMobile")) ;
                // The label is added even when the mobile column is null, so the receipt then
                // prints "Mobile : " with nothing after it.
                companyMobile = "Mobile : "+companyMobile;
                companyGstin = (c.isNull(c.getColumnIndex("STaxNo"))) ? "" : c.getString(c.getColumnIndex("STaxNo")) ;
                companyGstin = "VAT No. : "+companyGstin;
            }
        }
    }

    /**
     * Every data cell gets this activity as its long-click listener. Data cells carry the detail row
     * id (SIDId, or SRDId for return lines) as their view id, so onLongClick knows which line was
     * pressed; header cells carry 0.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor)
    {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setPadding(20, 20, 20, 20);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    /**
     * A new params object is built for each view. Margins of 2 on the left and bottom leave a gap
     * between neighbouring cells.
     */
    @NonNull
    private TableRow.LayoutParams getLayoutParams()
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams()
    {
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * The column order here must match addData, because onLongClick reads child 1 of a row as the
     * quantity.
     */
    public void addHeaders()
    {
        /** Get the TableLayout **/
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        /** Create a TableRow dynamically **/
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());

        /** Creating a TextView to add to the row **/
        TextView item = getTextView(0, "ITEM", Color.WHITE, Typeface.BOLD, Color.BLUE);
        tr.addView(item);

        TextView qty = getTextView(0, "QTY", Color.WHITE, Typeface.BOLD, Color.BLUE);

        /** Creating another textview **/
        tr.addView(qty);


        TextView rate = getTextView(0, "RATE", Color.WHITE, Typeface.BOLD, Color.BLUE);

        /** Creating another textview **/
        tr.addView(rate);


        TextView amt = getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE);

        /** Creating another textview **/
        tr.addView(amt);
        tl.addView(tr, getTblLayoutParams());
    }

    /**
     * Fills the table with the sale lines and then the return lines, and the parallel arrays items,
     * qtys, rates, amounts and taxes with the sale lines. The same index refers to the same detail
     * line in all of them.
     */
    public void addData()
    {
        /** Get the TableLayout **/
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        // Sale lines of this invoice. Their count sizes the arrays and sets itemCount for
        // onLongClick.
        Cursor res = dbHelper.getB2CSaleDetailById(invoiceId);

        itemCount = res.getCount() ;

        items = new String[itemCount];
        qtys = new double[itemCount];
        rates = new double[itemCount];
        amounts = new double[itemCount];
        taxes = new double[itemCount] ;

        int i=0 ;
        while (res.moveToNext())
        {
            /** Create a TableRow dynamically **/
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());

            /** Create a TextView to add the item name **/
            TextView item = getTextView(res.getInt(res.getColumnIndex("SIDId")), res.getString(res.getColumnIndex("BarcodeName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)  );
            tr.addView(item);

            // The quantity uses Locale.US so it always has a dot decimal, which Double.parseDouble
            // in onLongClick needs. The other columns use the default locale.
            TextView qty = getTextView(res.getInt(res.getColumnIndex("SIDId")), String.format(Locale.US, "%.2f",res.getDouble(res.getColumnIndex("SIDQuantity"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent) );

            /** Add the quantity **/
            tr.addView(qty);

            TextView rate = getTextView(res.getInt(res.getColumnIndex("SIDId")), String.format("%.2f",res.getDouble(res.getColumnIndex("SIDUnitPrice"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent) );

            /** Add the rate **/
            tr.addView(rate);


            TextView amt = getTextView(res.getInt(res.getColumnIndex("SIDId")), String.format("%.2f",res.getDouble(res.getColumnIndex("SIDNetAmount"))), Color.WHITE, Typeface.NORMAL,ContextCompat.getColor(this, R.color.colorAccent)  );

            /** Add the amount **/
            tr.addView(amt);

            /** Add the TableRow to the TableLayout **/
            tl.addView(tr, getTblLayoutParams());

            // The arrays are filled in cursor order, so index i matches the i-th table row after
            // the header.
            items[i] = res.getString(res.getColumnIndex("BarcodeName"));
            qtys[i] = res.getDouble(res.getColumnIndex("SIDQuantity"));
            rates[i] = res.getDouble(res.getColumnIndex("SIDUnitPrice"));
            amounts[i] = res.getDouble(res.getColumnIndex("SIDNetAmount"));
            taxes[i] = res.getDouble(res.getColumnIndex("SIDTaxPercent"));
            i++;
        }
        // The return lines follow, with their SRDId as view id and their quantity shown negative,
        // which is how onLongClick tells them from sale lines. They are not put in the arrays.
        res = dbHelper.getSaleReturnDetailById(returnId);
        while (res.moveToNext())
        {
            int id = res.getInt(res.getColumnIndex("SRDId"));
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());
            tr.addView(getTextView(id, res.getString(res.getColumnIndex("BarcodeName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(id, String.format(Locale.US, "%.2f", -res.getDouble(res.getColumnIndex("SRDQuantity"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(id, String.format("%.2f", res.getDouble(res.getColumnIndex("SRDUnitPrice"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tr.addView(getTextView(id, String.format("%.2f", res.getDouble(res.getColumnIndex("SRDNetAmount"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent)));
            tl.addView(tr, getTblLayoutParams());
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // The view id is the detail row id that getTextView set, either SIDId or SRDId.
        final int id = v.getId();

        // Header cells have id 0 and no listener, so they never reach here.
        final TextView tv = (TextView) findViewById(id);

        // Nothing happens when the sale has a single line or the invoice is not editable. The
        // long-click still counts as handled.
        if (tv != null && itemCount != 1 && isInvoiceEditable)
        {
            // The row is read from the pressed view itself, not from tv, so the line pressed is
            // the one read even if another cell shares the id.
            TableRow row = (TableRow) v.getParent();
            TextView qty = (TextView) row.getChildAt(1);

            // A positive quantity marks a sale line. Return lines were shown negative by addData,
            // so 2.00 is a sale line and -2.00 is a return line.
            final double qty2 = Double.parseDouble(qty.getText().toString());
            // A return line follows the return's own editable flag, like the return's menu items.
            if (qty2 <= 0 && !isReturnEditable) return true;

            new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Do you want to delete this row ?").
                    setIcon(android.R.drawable.ic_dialog_alert).
                    setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (qty2 > 0)
                            {
                                // The master is corrected before the detail row is deleted,
                                // because updateInvoiceMaster finds the master and the line's
                                // amounts by reading that detail row.
                                updateInvoiceMaster(id);
                                dbHelper.deleteB2CSaleBarcode(id);
                            }
                            else
                            {
                                updateReturnMaster(id);
                                dbHelper.deleteSRTSaleBarcode(id);
                            }

                            // removeAllViews also removes the header row, so the screen is rebuilt
                            // with showMaster, addHeaders and addData in the same order as
                            // onCreate.
                            TableLayout tl = (TableLayout) findViewById(R.id.table);
                            tl.removeAllViews();
                            showMaster();
                            addHeaders();
                            addData();
                        }
                    }).setNegativeButton(android.R.string.no, null).show();
        }
        return  true ;
    }

    /**
     * Reads the master row joined to the line with this SIDId, then builds the full master row
     * with that line's share subtracted, and writes it back by SIMId.
     */
    private boolean updateInvoiceMaster(long SIDId)
    {
        // Stays 0 if the query returns no row, and the update then gets empty values for id "0".
        long SIMId = 0;

        Cursor res = dbHelper.getB2CSaleBySIDId(SIDId);
        ContentValues values = new ContentValues();
        while (res.moveToNext())
        {
            SIMId = res.getInt(res.getColumnIndex("SIMId"));

            values.put("SIMCompanyId", res.getString(res.getColumnIndex("SIMCompanyId")));
            values.put("SIMId", res.getInt(res.getColumnIndex("SIMId")));
            values.put("SIMDate", res.getString(res.getColumnIndex("SIMDate")));
            values.put("SIMPayMode", res.getString(res.getColumnIndex("SIMPayMode")));
            values.put("SIMTaxMode", res.getString(res.getColumnIndex("SIMTaxMode")));

            if (!res.isNull(res.getColumnIndex("SIMCustomerId")))
                values.put("SIMCustomerId", res.getInt(res.getColumnIndex("SIMCustomerId")));

            values.put("SIMCustomerName", res.getString(res.getColumnIndex("SIMCustomerName")));
            values.put("SIMBranchId", res.getInt(res.getColumnIndex("SIMBranchId")));
            // The line's quantity comes off the total: a master quantity of 5 minus a line of 2
            // leaves 3.
            values.put("SIMItemQuantity", res.getDouble(res.getColumnIndex("SIMItemQuantity")) - res.getDouble(res.getColumnIndex("SIDQuantity")));
            values.put("SIMItemGrossAmount", res.getDouble(res.getColumnIndex("SIMItemGrossAmount")) - res.getDouble(res.getColumnIndex("SIDGrossAmount")) - res.getDouble(res.getColumnIndex("SIDDiscount")));
            values.put("SIMItemDiscount", res.getDouble(res.getColumnIndex("SIMItemDiscount")) - res.getDouble(res.getColumnIndex("SIDDiscount")));

            // A line with no tax comes off the non-taxable amount, and a taxed line comes off the
            // taxable amount. The other amount is copied unchanged.
            if (res.getDouble(res.getColumnIndex("SIDTax")) == 0)
            {
                values.put("SIMTaxableAmount", res.getDouble(res.getColumnIndex("SIMTaxableAmount")));
                values.put("SIMNonTaxableAmount", res.getDouble(res.getColumnIndex("SIMNonTaxableAmount"))-res.getDouble(res.getColumnIndex("SIDTaxableAmount")));
            }
            else
            {
                values.put("SIMTaxableAmount", res.getDouble(res.getColumnIndex("SIMTaxableAmount"))-res.getDouble(res.getColumnIndex("SIDTaxableAmount")));
                values.put("SIMNonTaxableAmount", res.getDouble(res.getColumnIndex("SIMNonTaxableAmount")));
            }
            values.put("SIMTotalTax", res.getDouble(res.getColumnIndex("SIMTotalTax"))-res.getDouble(res.getColumnIndex("SIDTax")));
            values.put("SIMItemNetAmount", res.getDouble(res.getColumnIndex("SIMItemNetAmount"))-res.getDouble(res.getColumnIndex("SIDGrossAmount")));
            // The cash discount is added back and then reset to 0. Net 480 with discount 20, minus
            // a line of 100, gives 400 with no discount.
            values.put("SIMNetAmount", res.getDouble(res.getColumnIndex("SIMNetAmount"))+res.getDouble(res.getColumnIndex("SIMCashDiscount"))-res.getDouble(res.getColumnIndex("SIDNetAmount")));
            values.put("SIMCashDiscount", 0);

            double SIDTaxPercent = res.getDouble(res.getColumnIndex("SIDTaxPercent"));
            double SIDQuantity = res.getDouble(res.getColumnIndex("SIDQuantity"));

            // Cost without tax, in floating point because the percent is a double. Quantity 2 at
            // cost 110 with 10 percent tax gives 2 × 110 × 100/110 = 200.
            double costAmount = SIDQuantity * (res.getDouble(res.getColumnIndex("SIDCostPrice"))) * (100/(100+SIDTaxPercent));
            values.put("SIMTotalCostPrice", res.getDouble(res.getColumnIndex("SIMTotalCostPrice"))-costAmount);

            // The creator, time, transaction id, sync flag and status are copied unchanged from
            // the row read.
            values.put("SIMCreatedUser", res.getInt(res.getColumnIndex("SIMCreatedUser")));
            values.put("SIMCreatedTime", res.getString(res.getColumnIndex("SIMCreatedTime")));
            values.put("SIMTranId", res.getString(res.getColumnIndex("SIMTranId")));

            values.put("SIMIsSync", res.getInt(res.getColumnIndex("SIMIsSync")));
            values.put("SIMStatus", res.getString(res.getColumnIndex("SIMStatus")));
        }

        dbHelper.updateB2CMasterData(values, String.valueOf(SIMId));
        return true;
    }

    /**
     * Reads the return master row joined to the line with this SRDId, subtracts that line's share
     * as updateInvoiceMaster does, and writes the row back by SRMId.
     */
    private boolean updateReturnMaster(long srdId)
    {
        int SRMId = 0;

        double netAmountDifference = 0.00 ;

        Cursor res = dbHelper.getSRTSaleBySRDId(srdId);
        ContentValues values = new ContentValues();
        while (res.moveToNext()) {
            SRMId = res.getInt(res.getColumnIndex("SRMId"));

            values.put("SRMCompanyId", res.getString(res.getColumnIndex("SRMCompanyId")));
            values.put("SRMId", res.getInt(res.getColumnIndex("SRMId")));
            values.put("SRMDate", res.getString(res.getColumnIndex("SRMDate")));
            values.put("SRMPayMode", res.getString(res.getColumnIndex("SRMPayMode")));
            values.put("SRMTaxMode", res.getString(res.getColumnIndex("SRMTaxMode")));

            if (!res.isNull(res.getColumnIndex("SRMCustomerId")))
                values.put("SRMCustomerId", res.getInt(res.getColumnIndex("SRMCustomerId")));

            values.put("SRMCustomerName", res.getString(res.getColumnIndex("SRMCustomerName")));
            values.put("SRMBranchId", res.getInt(res.getColumnIndex("SRMBranchId")));
            // Same arithmetic as for the sale master, but no cash discount is added back or reset
            // on a return.
            values.put("SRMItemQuantity", res.getDouble(res.getColumnIndex("SRMItemQuantity")) - res.getDouble(res.getColumnIndex("SRDQuantity")));
            values.put("SRMItemGrossAmount", res.getDouble(res.getColumnIndex("SRMItemGrossAmount")) - res.getDouble(res.getColumnIndex("SRDGrossAmount")) - res.getDouble(res.getColumnIndex("SRDDiscount")));
            values.put("SRMItemDiscount", res.getDouble(res.getColumnIndex("SRMItemDiscount")) - res.getDouble(res.getColumnIndex("SRDDiscount")));

            if (res.getDouble(res.getColumnIndex("SRDTax")) == 0)
            {
                values.put("SRMTaxableAmount", res.getDouble(res.getColumnIndex("SRMTaxableAmount")));
                values.put("SRMNonTaxableAmount", res.getDouble(res.getColumnIndex("SRMNonTaxableAmount")) - res.getDouble(res.getColumnIndex("SRDTaxableAmount")));
            }
            else
            {
                values.put("SRMTaxableAmount", res.getDouble(res.getColumnIndex("SRMTaxableAmount")) - res.getDouble(res.getColumnIndex("SRDTaxableAmount")));
                values.put("SRMNonTaxableAmount", res.getDouble(res.getColumnIndex("SRMNonTaxableAmount")));
            }
            values.put("SRMTotalTax", res.getDouble(res.getColumnIndex("SRMTotalTax")) - res.getDouble(res.getColumnIndex("SRDTax")));
            values.put("SRMItemNetAmount", res.getDouble(res.getColumnIndex("SRMItemNetAmount")) - res.getDouble(res.getColumnIndex("SRDGrossAmount")));
            values.put("SRMNetAmount", res.getDouble(res.getColumnIndex("SRMNetAmount")) - res.getDouble(res.getColumnIndex("SRDNetAmount")));

            // The return's net after this line is removed: 150 minus a line of 50 gives 100. This
            // value is passed on to updateReturnDetail.
            netAmountDifference = res.getDouble(res.getColumnIndex("SRMNetAmount")) - res.getDouble(res.getColumnIndex("SRDNetAmount")) ;

            double SRDTaxPercent = res.getDouble(res.getColumnIndex("SRDTaxPercent"));
            double SRDQuantity = res.getDouble(res.getColumnIndex("SRDQuantity"));

            double costAmount = SRDQuantity * (res.getDouble(res.getColumnIndex("SRDCostPrice"))) * (100 / (100 + SRDTaxPercent));
            values.put("SRMTotalCostPrice", res.getDouble(res.getColumnIndex("SRMTotalCostPrice")) - costAmount);

            values.put("SRMCreatedUser", res.getInt(res.getColumnIndex("SRMCreatedUser")));
            values.put("SRMCreatedTime", res.getString(res.getColumnIndex("SRMCreatedTime")));
            values.put("SRMTranId", res.getString(res.getColumnIndex("SRMTranId")));

            values.put("SRMIsSync", res.getInt(res.getColumnIndex("SRMIsSync")));
            values.put("SRMStatus", res.getString(res.getColumnIndex("SRMStatus")));
            values.put("SRMIsCreatedFromSale", res.getString(res.getColumnIndex("SRMIsCreatedFromSale")));
        }

        dbHelper.updateSRTMasterData(values, String.valueOf(SRMId));
        // The return master is written first, then the invoice's link to the return is updated
        // with the return's new net amount.
        dbHelper.updateReturnDetail(invoiceId,SRMId,netAmountDifference);
        return true;
    }

    /**
     * Starts a fresh sale at B2CSaleHeader and closes this screen.
     */
    public void newInvoice(View v)
    {
        startActivity(new Intent(this, B2CSaleHeader.class));
        finish();
    }

    /**
     * Starts B2CSaleReturn for a new return on this invoice: return id -1, editing flag false and
     * an empty transaction number, with the customer and modes of the sale.
     */
    public void addReturn(View v)
    {
        Intent addReturn = new Intent(this, B2CSaleReturn.class);
        addReturn.putExtra(ADD_CUSTOMER_ID_KEY,String.valueOf(customerId));
        addReturn.putExtra(ADD_CUSTOMER_NAME_KEY,customerName);
        addReturn.putExtra(ADD_PAY_MODE_KEY,payMode);
        addReturn.putExtra(ADD_TAX_MODE_KEY,taxMode);
        addReturn.putExtra(ADDING_MORE_ITEMS_BILL_NO,invoiceId);
        addReturn.putExtra(EDITING_RETURN_ITEMS,false);
        addReturn.putExtra(RETURN_INVOICE_ID,-1);
        addReturn.putExtra(RETURN_TRAN_NO,"");
        startActivity(addReturn);
        finish();
    }

    /**
     * Five labelled lines: invoice number, date, customer, address and tax number. The last two
     * print "-1" when they are missing.
     */
    public String generateInvoiceHeaderString()
    {
        String txtInvoice = "Invoice No : "+_invoiceNo;
        String txtDate = "Date : "+_invoiceDate;
        String txtCustomer = "Customer : "+_customerName;
        String txtCustomerAddress =  "Address : "+_customerAddress;
        String txtCustomerTaxNo =  "VAT No. : "+_customerTaxNo;

        String tblHeader = txtInvoice+"\n";
        tblHeader += txtDate+"\n";
        tblHeader += txtCustomer+"\n";
        tblHeader += txtCustomerAddress+"\n";
        tblHeader += txtCustomerTaxNo+"\n";


        return tblHeader ;
    }

    /**
     * Only sale lines are in the arrays, so the receipt lists no return lines and shows returns
     * only as the Return Amount total.
     */
    public String generateDetailSection()
    {
        String tblDetail = "";

        for(int i=0; i<items.length; i++)
        {
            String line=null;
            String item = items[i];
            double qty = qtys[i];
            double rate = rates[i];
            double taxRate = taxes[i];
            double amount = amounts[i];

            // For "Milk", quantity 2, rate 25, tax 5 and amount 52.5, the columns read "Milk"
            // padded to 19, "     2", "  25.00", "  5" and "   52.50".
            line = fixedLengthString(item,19)+" "+fixedLengthNumber(df.format(qty),6)+" "+fixedLengthNumber(df2.format(rate),7)+" "+fixedLengthNumber(df.format(taxRate),3)+" "+fixedLengthNumber(df2.format(amount),8)+"\n";

            tblDetail += line;
        }

        return tblDetail ;
    }

    /**
     * Pads on the right to the width, then cuts any overflow: ("Milk", 6) gives "Milk  " and
     * ("Chocolate", 6) gives "Chocol".
     */
    public static String fixedLengthString(String string, int length)
    {
        return String.format("%1$-" + length + "s", string).substring(0, length);
    }

    /**
     * Pads on the left to the width, then keeps the first characters: ("42", 5) gives "   42" and
     * ("123456789", 6) gives "123456".
     */
    public static String fixedLengthNumber(String string, int length)
    {
        return String.format("%1$" + length + "s", string).substring(0, length);
    }

    /**
     * Five lines of a 17-wide label and a 12-wide value, taken from the fields set by showMaster.
     * The cash discount also reflects a discount saved from the menu.
     */
    public String generateSummaryString()
    {
        String line1 =  fixedLengthString("Gross Amount",17)+fixedLengthNumber( df2.format(grossAmount) , 12 );
        String line2 =  fixedLengthString("Discount",17)+fixedLengthNumber( df2.format(discount) , 12 );
        String line3 =  fixedLengthString("Amount Before Tax",17)+fixedLengthNumber( df2.format(amountBeforeTax) , 12 );
        String line4 =  fixedLengthString("VAT",17)+fixedLengthNumber( df2.format(vat) , 12 );
        String line5 =  fixedLengthString("Cash Discount",17)+fixedLengthNumber( df2.format(cashDiscount) , 12 );

        return  line1+"\n"+line2+"\n"+line3+"\n"+line4+"\n"+  line5+"\n";
    }

    /**
     * Centres each company line with the same width rule as the company name, for example a
     * 20-char address gets width 34. This changes endPoint as a side effect.
     */
    public String generateCompanyDetail()
    {
        endPoint = 24+(companyAddress1.length()/2);
        String address1Line = fixedLengthNumber(companyAddress1, endPoint); //center align
        endPoint = 24+(companyAddress2.length()/2);
        String address2Line = fixedLengthNumber(companyAddress2, endPoint);
        endPoint = 24+(companyMobile.length()/2);
        String mobileLine = fixedLengthNumber(companyMobile, endPoint);
        endPoint = 24+(companyGstin.length()/2);
        String gstinLine = fixedLengthNumber(companyGstin, endPoint);

        return address1Line+"\n"+address2Line+"\n"+mobileLine+"\n"+gstinLine+"\n";
    }

    /**
     * Called with a View, so it can be set as a click handler. Without the Bluetooth permission it
     * only asks for it and prints nothing.
     */
    public void printReceipt(View v) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException
    {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH ) != PackageManager.PERMISSION_GRANTED) {
            // Ask for the Bluetooth permission before printing
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
        } else
            {
            try {

                // Uses the first paired Bluetooth printer, with 203 dpi, 48 mm printing width and
                // 32 characters per line as the library's constructor takes them.
                EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 203, 48f, 32);

                endPoint = 24+(companyName.length()/2);
                companyNameLine = fixedLengthNumber(companyName, endPoint); //center align

                String itemHeader = fixedLengthString("ITEM",19)+" "+fixedLengthNumber("QTY",6)+" "+fixedLengthNumber("RATE",7)+" "+fixedLengthNumber("VAT",3)+" "+fixedLengthNumber("AMOUNT",8);
                endPoint=29 ;
                String headingTaxInvoice = fixedLengthNumber( "TAX INVOICE", endPoint);

                String netSaleLine = fixedLengthString("Net Sale", 17) + fixedLengthNumber(df2.format(netAmount), 12);
                String returnsLine = fixedLengthString("Return Amount", 17) + fixedLengthNumber(df2.format(returnAmount), 12);
                String netAmountLine = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount-returnAmount), 12);
                String balanceLine = fixedLengthString("Previous Balance", 17) + fixedLengthNumber( df2.format(_customerBalance) , 12 );

                String mText =  "\n" +
                                companyNameLine +"\n"+
                                generateCompanyDetail() +"\n" +
                                headingTaxInvoice +"\n" +"\n" +
                                generateInvoiceHeaderString() +"\n" +
                                itemHeader +"\n"+
                                "--------------------------------\n" +
                                generateDetailSection() +
                                "--------------------------------\n" +
                                generateSummaryString() +
                                netSaleLine +"\n" +"\n" +
                                returnsLine +"\n" +"\n" +
                                netAmountLine +"\n" +"\n" +
                                balanceLine + "\n"
                        ;

                // [L] left-aligns each line, and <font size='tall'> prints the name, title,
                // invoice header and net lines taller. The sections are the same as in the PDF
                // text.
                printer.printFormattedText("[L]\n" +
                        "[L]<font size='tall'>"+companyNameLine+"</font>\n" +
                        "[L]" +generateCompanyDetail() +"\n" +
                        "[L]<font size='tall'>" + headingTaxInvoice + "</font>\n" +"\n" +
                        "[L]<font size='tall'>" + generateInvoiceHeaderString() + "</font>\n" +
                        "[L]"+itemHeader+"\n" +
                        "[L]-----------------------------------------------\n" +
                        "[L]"+generateDetailSection()+
                        "[L]-----------------------------------------------\n" +
                        "[L]"+generateSummaryString()+
                        "[L]<font size='tall'>" + netSaleLine + "</font>\n"+
                        "[L]" + returnsLine  + "\n" +
                        "[L]<font size='tall'>" + netAmountLine + "</font>\n"+
                        "[L]" + balanceLine  + "\n"
                );
            } catch (EscPosConnectionException e) {
                Toast.makeText(this, "This is Error msg : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
