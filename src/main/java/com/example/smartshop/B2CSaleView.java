/*
 * Shows one saved sale invoice and lets the user change, export or print it. onCreate reads two
 * preferences, then showMaster loads the master row and the company setup into fields and header
 * views. addHeaders and addData then build the on-screen item table and fill the parallel item
 * arrays. The PDF builder (generatePDF, addTitlePage), the plain-text builders and printReceipt
 * read only those fields and arrays, so they rely on the loads having run first. Deleting a row
 * subtracts the row from the master totals, deletes the detail row and then reloads everything.
 * The menu can also delete the invoice, set a cash discount, or pass the invoice on to the
 * add-items or return screens.
 */
package com.example.smartshop;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.dantsu.escposprinter.textparser.PrinterTextParserImg;
import com.example.smartshop.data.SmartShopDBHelper;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.glxn.qrgen.android.QRCode;

/**
 * Serves as the long-click listener of every item cell built by getTextView, so a long press on
 * any cell of an item row reaches onLongClick with that row's detail id as the view id.
 */
public class B2CSaleView extends AppCompatActivity implements View.OnLongClickListener {

    /**
     * Copied from the master row in showMaster and passed on unchanged in the intents for adding
     * items or a return. customerId is the string "-1" when the row has no customer id. payMode
     * "C" means cash and any other code means credit; taxMode "V" means VAT.
     */
    private String customerId, customerName, payMode, taxMode;
    SmartShopDBHelper dbHelper;
    /**
     * Primary key of the master row, read from the "invoiceId" extra, or -1 when the extra is
     * missing. Every read, update and delete of this invoice is keyed by it.
     */
    private int invoiceId;
    private TextView txtInvoiceId, txtCustomer, txtPayMode, txtTaxMode, txtGrossAmount, txtDiscount, txtTaxable, txtTax, txtNetAmount, txtCashDiscount;
    /**
     * hasEditOption is one of the three conditions showMaster checks for isEditable.
     * showPreviousBalance only decides whether printReceipt adds the previous balance line.
     */
    boolean hasEditOption, showPreviousBalance = false;
    /**
     * True only when showMaster finds status "F", the row not yet synced and editing enabled in
     * preferences; the delete dialog clears it. Adding items, deleting, the cash discount and row
     * deletion all check it first and refuse when it is false.
     */
    private boolean isEditable;
    /**
     * Totals of the master row, set in showMaster. netAmount is the amount after any cash
     * discount. The cash discount dialog updates netAmount and cashDiscount together, so adding
     * cashDiscount back to netAmount always gives the net before the discount.
     */
    private double grossAmount, discount, amountBeforeTax, vat, netAmount, cashDiscount;
    /**
     * Company details from the setup table, filled in showMaster with "-" for null columns.
     * companyMobile and companyGstin already carry their English labels, while vatNumber holds the
     * bare tax number used in the QR code. companyNameLine is the centred receipt line built from
     * companyName.
     */
    String companyName = "",
            companyNameLine = "",
            companyAddress1 = "",
    companyAddress2 = "",
    companyMobile = "",
    companyGstin = "",
    vatNumber = "",
            companyArabicName ="",
            companyCRNo = "",
    _invoiceDate,
            _invoiceNo,
            _invoiceCreatedTime;
    String spacer = "                  ";
    /**
     * df drops trailing zeros, so 2.50 prints as 2.5 and 3.00 as 3; it is used for quantity and
     * tax percentage on the receipt. df2 always prints two decimals, so 12.5 prints as 12.50; it
     * is used for money.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");
    /**
     * Parallel per-item arrays: index i describes the same detail row in each. They start empty so
     * the text, PDF and receipt builders produce no item lines until addData replaces them with
     * arrays sized to the detail cursor.
     */
    String[] items = new String[0];
    double[] qtys = new double[0];
    double[] rates = new double[0];
    double[] amounts = new double[0];
    double[] taxes = new double[0];
    String[] descs = new String[0];
    double[] taxables = new double[0];
    /**
     * Number of detail rows last loaded by addData. onLongClick refuses to delete when it is 1, so
     * the screen never removes an invoice's last item.
     */
    private int itemCount;
    private double sgst;
    private double cgst;
    /**
     * Customer details from the master row. The name is copied as stored, the other strings fall
     * back to "-" and the balance falls back to 0 when their column is null.
     */
    String _customerName;
    String _customerAddress;
    String _customerArabicName;
    String _customerTaxNo;
    Double _customerBalance;
    /**
     * Both request codes are 1, and onRequestPermissionsResult acts only on 1000, so the answers
     * to these requests are passed only to the superclass.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_BLUETOOTH = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Names of the extras this activity puts on the intents it starts from the menu and from
     * addReturn.
     */
    public static final String ADD_CUSTOMER_ID_KEY = "customerId",
            ADD_CUSTOMER_NAME_KEY = "customerName",
            ADD_CUSTOMER_TYPE_KEY = "customerType",
            ADD_TAX_MODE_KEY = "taxMode",
            ADD_PAY_MODE_KEY = "payMode";
    /**
     * Extra names for the add-items and return flows; they carry the mode flag, this invoice's id
     * and transaction number, and the linked return's id, transaction number and amount.
     */
    static final String ADDING_MORE_ITEMS = "adding-more-items-to-bill",
            EDITING_RETURN_ITEMS = "editing-return-items",
            ADDING_MORE_ITEMS_BILL_NO = "update-bill-no",
            ADDING_MORE_ITEMS_TRAN_NO = "update-tran-no",
            RETURN_INVOICE_ID = "return-invoice-id",
            RETURN_TRAN_NO = "return-tran-no",
            RETURN_AMOUNT = "return-amount";
    /**
     * Holds the most recently created instance. generatePDF uses it as the context for
     * FileProvider and startActivity, and printReceipt uses it for its error toast.
     */
    private static Activity thisActivity;
    /**
     * Scratch width shared by the centring steps. Each step sets it just before use, from the text
     * length as half the length plus 24, and passes it to fixedLengthNumber or fixedLengthString.
     */
    int endPoint;
    String imgFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2c_sale_view);
        dbHelper = new SmartShopDBHelper(this);
        thisActivity = this;
        // The default -1 matches no master row, so the loads that follow find nothing.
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

        // The preferences must be read before showMaster, because showMaster uses hasEditOption to
        // decide isEditable.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // showPreviousBalance ends up equal to the stored preference, or false when the preference
        // was never set.
        if (sp.getBoolean("show-previous-balance-key", false)){
            showPreviousBalance = sp.getBoolean("show-previous-balance-key", false);
        }
        hasEditOption = sp.getBoolean("edit-transaction-key", false);

        // Order matters: showMaster fills the totals, customer and company fields and the header
        // views. addHeaders and addData then build the item table and the item arrays that every
        // export reads.
        showMaster();
        addHeaders();
        addData();
        // Starts the read-storage request when it is not yet granted. The answer arrives later,
        // and the returned flag is not used here.
        isStoragePermissionGranted();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates invoice_menu, whose item ids are handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.invoice_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()){
            // Every menu item that changes the invoice first checks isEditable and shows a toast
            // when it is false.
            case R.id.action_add_more_items:
                if(!isEditable) {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Opens B2CSaleDetail in add-more-items mode with no linked return (id -1, amount
                // 0), customer type "R" and the loaded customer, pay and tax modes. finish then
                // closes this screen, so the next screen replaces it.
                Intent moreItems = new Intent(this, B2CSaleDetail.class);
                moreItems.putExtra(ADDING_MORE_ITEMS, true);
                moreItems.putExtra(ADDING_MORE_ITEMS_BILL_NO, invoiceId);
                // Passes the transaction id as shown in the header view, which is the CharSequence
                // set by showMaster.
                moreItems.putExtra(ADDING_MORE_ITEMS_TRAN_NO, txtInvoiceId.getText());
                moreItems.putExtra(RETURN_INVOICE_ID, -1);
                moreItems.putExtra(RETURN_AMOUNT, 0);
                moreItems.putExtra(ADD_CUSTOMER_TYPE_KEY, "R");
                moreItems.putExtra(ADD_CUSTOMER_ID_KEY, customerId);
                moreItems.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
                moreItems.putExtra(ADD_PAY_MODE_KEY, payMode);
                moreItems.putExtra(ADD_TAX_MODE_KEY, taxMode);
                startActivity(moreItems);
                finish();
                return true;
            case R.id.action_delete_bill:
                if(!isEditable) {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The delete runs only from the positive button; the negative button has no
                // listener, so it only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete this invoice ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                    // The invoice is deleted, but this screen stays open showing
                                    // the values already loaded, no longer editable.
                                    dbHelper.deleteB2CSale(invoiceId);
                                    isEditable = false;
                                    showToast("Selected invoice deleted successfully");
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            case R.id.action_save_to_pdf:
                // The runtime check runs only above API level M; on M and below the PDF is written
                // at once. Request code 1000 is answered in onRequestPermissionsResult, which
                // calls generatePDF when access is granted.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                {
                    // Ask for storage permission at runtime before saving
                    if(checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                    {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
                    }
                    else
                    {
                        try {
                            generatePDF();
                        } catch (BadElementException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            case R.id.action_update_discount:
                if(!isEditable) {
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Builds a dialog with a numeric input; all the work happens in the OK listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Enter cash discount");

                final EditText input = new EditText(this);
                // Number class with the decimal flag, so the keyboard offers digits and a decimal
                // point.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String disc = input.getText().toString();
                        // An empty field only shows a toast; the dialog closes either way, and
                        // nothing is stored.
                        if(disc.equals(""))
                        {
                            showToast("You must enter an amount");
                        }
                        else
                        {
                            // The cash discount replaces any earlier one and is applied only when it
                            // is strictly below the net before cash discount. Otherwise the dialog
                            // closes with no change and no message. Example: net 115.00 with
                            // discount 5 stores 110.00, and a later discount of 3 stores 112.00.
                            double cashDiscount = Double.parseDouble(disc);
                            // Adds the stored cash discount back to recover the net before any
                            // earlier cash discount.
                            double netAmount = B2CSaleView.this.netAmount + B2CSaleView.this.cashDiscount;
                            double finalAmount = netAmount - cashDiscount;
                            if(cashDiscount < netAmount)
                            {
                                // Writes the discount and the new net to the database first, then
                                // mirrors both in the views and fields so the PDF, receipt and QR
                                // code show the same figures.
                                dbHelper.updateCashDiscount(B2CSaleView.this.invoiceId, cashDiscount, finalAmount);
                                txtCashDiscount.setText(String.format("%.2f", cashDiscount));
                                txtNetAmount.setText(String.format("%.2f", finalAmount));
                                B2CSaleView.this.cashDiscount = cashDiscount;
                                B2CSaleView.this.netAmount = finalAmount;
                                showToast("Discount updated");
                            }
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the fields and the database unchanged.
                        dialog.cancel();
                    }
                });

                builder.show();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1000) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //permission was granted
                try {
                    generatePDF();
                } catch (BadElementException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                Toast.makeText(this,"permission denied..",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when read access is already held or the platform is below M. Otherwise it
     * starts the system request with code 1 and returns false before the user answers.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        }
        else {
            return true;
        }


    }

    /**
     * Writes the invoice as an A4 PDF named after the current time in the pattern yyyyMMdd_HHmmss,
     * in the app's external Documents folder. It then opens the file in a PDF viewer through
     * FileProvider. Two exports within the same second share one file name, and the later one
     * overwrites the earlier. Failures while writing are printed to the log and do not stop the
     * viewer step.
     */
    private void generatePDF() throws BadElementException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = format.format(System.currentTimeMillis());
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        String FILE = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                            + "/" + timestamp + ".pdf";
        // Create a document object
        try {
            // 15-point margins on every side leave most of the A4 width for the tables, which are
            // all set to 100% width.
            Document document = new Document(PageSize.A4);
            document.setMargins(15, 15, 15, 15);
            // Create a new file and write
            File file = new File(FILE);
            if (file.createNewFile()){
                file.createNewFile();
            }
            // Now we just need to create a pdfwriter
            // which takes in the document object and the stream
            // for the new pdf
            try {
                // The writer must be attached before open, and content must be added between open
                // and close; close writes the finished PDF to the file.
                PdfWriter.getInstance(document, new FileOutputStream(file));

                // Open the document to enable writting to it
                document.open();
                // Add some meta data to the PDF doc
                addMetaData(document);
                // Add a title page
                addTitlePage(document);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            document.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the writing step. Any exception from the URI lookup or the viewer launch is
        // shown in a toast with its message.
        try{
                Toast.makeText(this, timestamp + ".pdf is saved to "+ FILE, Toast.LENGTH_SHORT).show();

                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for the app for getUriForFile to succeed.
                Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName()+".provider",
                        new File(FILE));
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Set flags
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the content URI of
                // a file kept in this app's own external folder.
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                thisActivity.startActivity(intent);

        }catch(Exception e) {
            Toast.makeText(this, "This is Error msg : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Metadata shown in the PDF viewer's document properties
    public void addMetaData(Document document) {
        document.addTitle("Smart Shop");
        document.addSubject("Sales Invoice");
        document.addKeywords("Example Soft, Smart Shop, Billing");
        document.addAuthor("Example Soft");
        document.addCreator("Example Soft");
    }

    /**
     * Lays out the single invoice page. It has a header with an optional logo and a centred
     * company block, a bilingual title, the invoice and customer details beside the QR code, the
     * item table and the summary rows. Each Arabic text sits in a one-column table with
     * right-to-left run direction, because iText 5 applies right-to-left layout only inside tables
     * and column text.
     */
    public void addTitlePage(Document document) throws DocumentException, DocumentException, IOException {
        // The trado.ttf fonts (regularLeft, boldLeft, boldLeftBig) carry the Arabic text, and the
        // tahoma.ttf fonts (names ending in S or Small) carry the English text. Identity-H with
        // embedding on stores the glyphs in the PDF, so any Unicode character the font covers can
        // be shown.
        Font regularLeft = FontFactory.getFont("assets/fonts/trado.ttf", "Identity-H", true);
        regularLeft.setSize(12);
        Font boldLeft = FontFactory.getFont("assets/fonts/trado.ttf", "Identity-H", true);
        boldLeft.setSize(12);
        boldLeft.setStyle("bold");

        Font boldLeftBig = FontFactory.getFont("assets/fonts/trado.ttf", "Identity-H", true);
        boldLeftBig.setSize(16);
        boldLeftBig.setStyle("bold");

        Font regularLeftS = FontFactory.getFont("assets/fonts/tahoma.ttf", "Identity-H", true);
        regularLeftS.setSize(10);
        Font boldLeftS = FontFactory.getFont("assets/fonts/tahoma.ttf", "Identity-H", true);
        boldLeftS.setSize(10);
        boldLeftS.setStyle("bold");

        Font boldLeftBigS = FontFactory.getFont("assets/fonts/tahoma.ttf", "Identity-H", true);
        boldLeftBigS.setSize(16);
        boldLeftBigS.setStyle("bold");

        Font regularLeftSmall = FontFactory.getFont("assets/fonts/tahoma.ttf", "Identity-H", true);
        regularLeftSmall.setSize(12);

        // Gives the logo column 0.8 parts against 3 for the company block. When the logo file is
        // absent, the first column gets zero width so the company block takes the whole row.
        float[] columnCimWidths = {0.8f, 3f};
        File mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imgFile;
        // The logo comes from the shared Pictures folder under a fixed name, the same file that
        // printReceipt prints.
        imgFile = new File(mFolder.getAbsolutePath() + "/ssp_logo.jpg");

        if(!imgFile.exists()){
            columnCimWidths = new float[]{0.0f, 3f};
        }
        PdfPTable cimHeaderTable = new PdfPTable(columnCimWidths);
        cimHeaderTable.setWidthPercentage(100f);
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorder(Rectangle.NO_BORDER);
        Image mImg;
        if(imgFile.exists()) {
            mImg = Image.getInstance(imgFile.getAbsolutePath());
            // Scaled to 100 by 100 points whatever its own size or aspect ratio.
            mImg.scaleAbsolute(100, 100);
            cell.addElement(mImg);
        }
        // The cell is added even without a logo, because a two-column row needs both cells before
        // the table is complete.
        cimHeaderTable.addCell(cell);

        //companyDetail
        cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        // The company block stacks one centred paragraph per detail line in a single borderless
        // cell. The Arabic name is placed in its own right-to-left table inside that cell.
        Paragraph para = new Paragraph();
        para.setFont(boldLeftBigS);
        para.add(companyName + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        PdfPTable arabicNameTable = new PdfPTable(1);
        arabicNameTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicNameCell = new PdfPCell();
        arabicNameCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicNamePara = new Paragraph(companyArabicName, boldLeftBig);
        arabicNamePara.setAlignment(Element.ALIGN_CENTER);
        arabicNamePara.setMultipliedLeading(1f);
        arabicNameCell.addElement(arabicNamePara);
        arabicNameTable.addCell(arabicNameCell);
        cell.addElement(arabicNameTable);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        para.add(companyAddress1 + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        para.add(companyAddress2 + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        para.add(companyMobile + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        // The setup values below already carry their own labels from showMaster, so only the C.R
        // number gets one here.
        para.add("C.R No : " + companyCRNo + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        para.add(companyGstin + "\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);

        para = new Paragraph();
        para.setFont(regularLeftSmall);
        para.add("\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        cell.addElement(para);
        cimHeaderTable.addCell(cell);
        document.add(cimHeaderTable);

        // A blank line separates the company header from the bilingual title.
        document.add(Chunk.NEWLINE);
        para = new Paragraph();
        para.setFont(boldLeftBigS);
        para.add("TAX INVOICE\n");
        para.setAlignment(Element.ALIGN_CENTER);
        para.setMultipliedLeading(1f);
        document.add(para);

        PdfPTable arabicTitleTable = new PdfPTable(1);
        arabicTitleTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicTitleCell = new PdfPCell();
        arabicTitleCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicTitlePara = new Paragraph("فاتورة ضريبية\n", boldLeftBig);
        arabicTitlePara.setAlignment(Element.ALIGN_CENTER);
        arabicTitlePara.setMultipliedLeading(1f);
        arabicTitleCell.addElement(arabicTitlePara);
        arabicTitleTable.addCell(arabicTitleCell);
        document.add(arabicTitleTable);

        // Three parts for the invoice and customer block, one part for the QR code.
        PdfPTable table = new PdfPTable(new float[]{3f, 1f});
        table.setWidthPercentage(100);

        // left column holding the invoice and customer rows
        PdfPCell invoiceInfoCell = new PdfPCell();
        invoiceInfoCell.setBorder(Rectangle.NO_BORDER);

        //table to bill row 1 start

        PdfPTable invoiceNoTable = new PdfPTable(1);
        // Each detail is an English phrase in its own table followed by a right-to-left table with
        // the Arabic label, so the two appear stacked in the left cell.
        invoiceNoTable.setWidthPercentage(100);
        PdfPCell invoiceNo = new PdfPCell(new Phrase("Invoice No. : " + _invoiceNo + "\n",regularLeftS));
        invoiceNo.setBorder(Rectangle.NO_BORDER);
        invoiceNoTable.addCell(invoiceNo);
        invoiceInfoCell.addElement(invoiceNoTable);

        PdfPTable arabicInvoiceNoTable = new PdfPTable(1);
        arabicInvoiceNoTable.setWidthPercentage(100);
        arabicInvoiceNoTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicInvoiceNo = new PdfPCell();
        arabicInvoiceNo.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicInvoiceNoPara = new Paragraph("رقم الفاتورة", regularLeft);
        arabicInvoiceNoPara.setAlignment(Element.ALIGN_RIGHT);
        arabicInvoiceNoPara.setMultipliedLeading(1f);
        arabicInvoiceNo.addElement(arabicInvoiceNoPara);
        arabicInvoiceNo.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicInvoiceNoTable.addCell(arabicInvoiceNo);
        invoiceInfoCell.addElement(arabicInvoiceNoTable);

        //table to bill row 1 end

        //table to bill row 2 start

        PdfPTable dateTable = new PdfPTable(1);
        dateTable.setWidthPercentage(100);
        PdfPCell dateCell = new PdfPCell(new Phrase("Date : " + _invoiceDate +"\n",regularLeftS));
        dateCell.setBorder(Rectangle.NO_BORDER);
        dateTable.addCell(dateCell);
        invoiceInfoCell.addElement(dateTable);

        PdfPTable arabicDateTable = new PdfPTable(1);
        arabicDateTable.setWidthPercentage(100);
        arabicDateTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicDateCell = new PdfPCell();
        arabicDateCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicDatePara = new Paragraph("تاريخ", regularLeft);
        arabicDatePara.setAlignment(Element.ALIGN_RIGHT);
        arabicDatePara.setMultipliedLeading(1f);
        arabicDateCell.addElement(arabicDatePara);
        arabicDateCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicDateTable.addCell(arabicDateCell);
        invoiceInfoCell.addElement(arabicDateTable);

        //table to bill row 2 end

        String payModeString = "Cash";
        // Only "C" prints Cash; every other pay mode code prints Credit, the same rule showMaster
        // uses.
        if(!payMode.equals("C")){
            payModeString = "Credit";
        }

        //table to bill row 3 start

        PdfPTable payModeTable = new PdfPTable(1);
        payModeTable.setWidthPercentage(100);
        PdfPCell payModeStringCell = new PdfPCell(new Phrase("Payment Mode : " + payModeString +"\n",regularLeftS));
        payModeStringCell.setBorder(Rectangle.NO_BORDER);
        payModeTable.addCell(payModeStringCell);
        invoiceInfoCell.addElement(payModeTable);

        PdfPTable arabicPayModeTable = new PdfPTable(1);
        arabicPayModeTable.setWidthPercentage(100);
        arabicPayModeTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicPayModeStringCell = new PdfPCell();
        arabicPayModeStringCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicPayModeStringParagraph = new Paragraph("طريقة الدفع", regularLeft);
        arabicPayModeStringParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicPayModeStringParagraph.setMultipliedLeading(1f);
        arabicPayModeStringCell.addElement(arabicPayModeStringParagraph);
        arabicPayModeStringCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicPayModeTable.addCell(arabicPayModeStringCell);
        invoiceInfoCell.addElement(arabicPayModeTable);

        //table to bill row 3 end

        //table to bill row 4 start

        PdfPTable customerTable = new PdfPTable(1);
        customerTable.setWidthPercentage(100);
        // The customer's Arabic name goes after the Arabic label in the right-to-left table below
        // the English name.
        PdfPCell customer = new PdfPCell(new Phrase("Customer : " + _customerName + "\n",regularLeftS));
        customer.setBorder(Rectangle.NO_BORDER);
        customerTable.addCell(customer);
        invoiceInfoCell.addElement(customerTable);

        PdfPTable arabicCustomerTable = new PdfPTable(1);
        arabicCustomerTable.setWidthPercentage(100);
        arabicCustomerTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicCustomer2 = new PdfPCell();
        arabicCustomer2.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicCustomerParagraph = new Paragraph("عميل : "+_customerArabicName+"\n", regularLeft);
        arabicCustomerParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicCustomerParagraph.setMultipliedLeading(1f);
        arabicCustomer2.addElement(arabicCustomerParagraph);
        arabicCustomer2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicCustomerTable.addCell(arabicCustomer2);
        invoiceInfoCell.addElement(arabicCustomerTable);

        //table to bill row 4 end

        //table to bill row 5 start

        PdfPTable customerAddressTable = new PdfPTable(1);
        customerAddressTable.setWidthPercentage(100);
        PdfPCell customerAddress = new PdfPCell(new Phrase("Address : " + _customerAddress +"\n",regularLeftS));
        customerAddress.setBorder(Rectangle.NO_BORDER);
        customerAddressTable.addCell(customerAddress);
        invoiceInfoCell.addElement(customerAddressTable);

        PdfPTable arabicCustomerAddressTable = new PdfPTable(1);
        arabicCustomerAddressTable.setWidthPercentage(100);
        arabicCustomerAddressTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicCustomerAddress2 = new PdfPCell();
        arabicCustomerAddress2.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicCustomerAddressParagraph = new Paragraph("تبوك", regularLeft);
        arabicCustomerAddressParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicCustomerAddressParagraph.setMultipliedLeading(1f);
        arabicCustomerAddress2.addElement(arabicCustomerAddressParagraph);
        arabicCustomerAddress2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicCustomerAddressTable.addCell(arabicCustomerAddress2);
        invoiceInfoCell.addElement(arabicCustomerAddressTable);

        //table to bill row 5 end

        //table to bill row 6 start

        PdfPTable customerVatTable = new PdfPTable(1);
        customerVatTable.setWidthPercentage(100);
        PdfPCell customerTaxNoCell = new PdfPCell(new Phrase("VAT No. : " + _customerTaxNo + "\n",regularLeftS));
        customerTaxNoCell.setBorder(Rectangle.NO_BORDER);
        customerVatTable.addCell(customerTaxNoCell);
        invoiceInfoCell.addElement(customerVatTable);

        PdfPTable arabicCustomerTaxNoTable = new PdfPTable(1);
        arabicCustomerTaxNoTable.setWidthPercentage(100);
        arabicCustomerTaxNoTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicCustomerTaxNoCell = new PdfPCell();
        arabicCustomerTaxNoCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicCustomerTaxNoParagraph = new Paragraph("الرقم الضريبي", regularLeft);
        arabicCustomerTaxNoParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicCustomerTaxNoParagraph.setMultipliedLeading(1f);
        arabicCustomerTaxNoCell.addElement(arabicCustomerTaxNoParagraph);
        arabicCustomerTaxNoCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicCustomerTaxNoTable.addCell(arabicCustomerTaxNoCell);
        invoiceInfoCell.addElement(arabicCustomerTaxNoTable);

        //table to bill row 6 end

        table.addCell(invoiceInfoCell);

        // QR code cell

        Bitmap qrCode = QRCode
        .from(generateQRCodeString())
        .withSize(100, 100)
        .bitmap();

        // The QR payload from generateQRCodeString has been rendered by the QRGen library as a
        // 100-pixel bitmap. It is PNG-encoded at full quality so iText can load it from bytes.
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        qrCode.compress(Bitmap.CompressFormat.PNG, 100, stream1);
        Image png1 = Image.getInstance(stream1.toByteArray());

        cell = new PdfPCell();

        cell.setBorder(Rectangle.NO_BORDER);
        // Centred both ways in the narrow right column beside the taller detail block.
        cell.setHorizontalAlignment(Element.ALIGN_CENTER); //Horizontal alignment in cell
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);   //Vertical alignment in cell
        cell.addElement(png1);

        table.addCell(cell);

        document.add(table);

        //invoice detail header start
        PdfPTable invoiceTable;
        // Seven columns: serial number, description, quantity, unit price, taxable amount, tax
        // percentage and line total. The description gets the widest share.
        invoiceTable = new PdfPTable(new float[]{1f, 5f, 1.5f, 2f, 2f, 1.5f, 2f});
        invoiceTable.setWidthPercentage(100);

        // Each header cell holds the English label followed by a one-column right-to-left table
        // with the Arabic label.
        PdfPCell invoiceDetailHeaderSerialNo = new PdfPCell();
        invoiceDetailHeaderSerialNo.setHorizontalAlignment(Element.ALIGN_CENTER);


        Paragraph paragraphSerialNo = new Paragraph("SN", regularLeftS);
        paragraphSerialNo.setAlignment(Element.ALIGN_CENTER);
        paragraphSerialNo.setMultipliedLeading(1f);
        invoiceDetailHeaderSerialNo.addElement(paragraphSerialNo);

        PdfPTable arabicSerailNoTable = new PdfPTable(1);
        arabicSerailNoTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicSerialNoCell = new PdfPCell();
        arabicSerialNoCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicSerialNoParagraph = new Paragraph("رقم",regularLeft);
        arabicSerialNoParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicSerialNoParagraph.setMultipliedLeading(1f);
        arabicSerialNoCell.addElement(arabicSerialNoParagraph);
        arabicSerailNoTable.addCell(arabicSerialNoCell);
        invoiceDetailHeaderSerialNo.addElement(arabicSerailNoTable);
        invoiceTable.addCell(invoiceDetailHeaderSerialNo);

        PdfPCell invoiceDetailHeaderDescription = new PdfPCell();
        invoiceDetailHeaderDescription.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph paragraphDescription = new Paragraph("Description", regularLeftS);
        paragraphDescription.setAlignment(Element.ALIGN_CENTER);
        paragraphDescription.setMultipliedLeading(1f);
        invoiceDetailHeaderDescription.addElement(paragraphDescription);

        PdfPTable arabicDescriptionTable = new PdfPTable(1);
        arabicDescriptionTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicDescriptionCell = new PdfPCell();
        arabicDescriptionCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicDescriptionParagraph = new Paragraph("وصف",regularLeft);
        arabicDescriptionParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicDescriptionParagraph.setMultipliedLeading(1f);
        arabicDescriptionCell.addElement(arabicDescriptionParagraph);
        arabicDescriptionTable.addCell(arabicDescriptionCell);
        invoiceDetailHeaderDescription.addElement(arabicDescriptionTable);
        invoiceTable.addCell(invoiceDetailHeaderDescription);

        PdfPCell invoiceDetailHeaderQuantity = new PdfPCell();
        invoiceDetailHeaderQuantity.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph paragraphQuantity = new Paragraph("Quantity", regularLeftS);
        paragraphQuantity.setAlignment(Element.ALIGN_CENTER);
        paragraphQuantity.setMultipliedLeading(1f);
        invoiceDetailHeaderQuantity.addElement(paragraphQuantity);

        PdfPTable arabicQuantityTable = new PdfPTable(1);
        arabicQuantityTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicQuantityCell = new PdfPCell();
        arabicQuantityCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicQuantityParagraph = new Paragraph("كمية",regularLeft);
        arabicQuantityParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicQuantityParagraph.setMultipliedLeading(1f);
        arabicQuantityCell.addElement(arabicQuantityParagraph);
        arabicQuantityTable.addCell(arabicQuantityCell);
        invoiceDetailHeaderQuantity.addElement(arabicQuantityTable);
        invoiceTable.addCell(invoiceDetailHeaderQuantity);

        PdfPCell invoiceDetailHeaderPrice = new PdfPCell();
        invoiceDetailHeaderPrice.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph paragraphPrice = new Paragraph("Unit Price", regularLeftS);
        paragraphPrice.setAlignment(Element.ALIGN_CENTER);
        paragraphPrice.setMultipliedLeading(1f);
        invoiceDetailHeaderPrice.addElement(paragraphPrice);

        PdfPTable arabicUnitPriceTable = new PdfPTable(1);
        arabicUnitPriceTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicUnitPriceCell = new PdfPCell();
        arabicUnitPriceCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicUnitPriceParagraph = new Paragraph("سعر الوحده",regularLeft);
        arabicUnitPriceParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicUnitPriceParagraph.setMultipliedLeading(1f);
        arabicUnitPriceCell.addElement(arabicUnitPriceParagraph);
        arabicUnitPriceTable.addCell(arabicUnitPriceCell);
        invoiceDetailHeaderPrice.addElement(arabicUnitPriceTable);
        invoiceTable.addCell(invoiceDetailHeaderPrice);

        PdfPCell invoiceDetailHeaderTaxableAmount = new PdfPCell();
        invoiceDetailHeaderTaxableAmount.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph paragraphTaxableAmount = new Paragraph("Taxable Amount", regularLeftS);
        paragraphTaxableAmount.setAlignment(Element.ALIGN_CENTER);
        paragraphTaxableAmount.setMultipliedLeading(1f);
        invoiceDetailHeaderTaxableAmount.addElement(paragraphTaxableAmount);

        PdfPTable arabicTaxableAmountTable = new PdfPTable(1);
        arabicTaxableAmountTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicTaxableAmountCell = new PdfPCell();
        arabicTaxableAmountCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicTaxableAmountParagraph = new Paragraph("المبلغ الخاضع للضريبة",regularLeft);
        arabicTaxableAmountParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicTaxableAmountParagraph.setMultipliedLeading(1f);
        arabicTaxableAmountCell.addElement(arabicTaxableAmountParagraph);
        arabicTaxableAmountTable.addCell(arabicTaxableAmountCell);
        invoiceDetailHeaderTaxableAmount.addElement(arabicTaxableAmountTable);
        invoiceTable.addCell(invoiceDetailHeaderTaxableAmount);

        PdfPCell invoiceDetailHeaderTax = new PdfPCell();
        invoiceDetailHeaderTax.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph paragraphTax = new Paragraph("Tax", regularLeftS);
        paragraphTax.setAlignment(Element.ALIGN_CENTER);
        paragraphTax.setMultipliedLeading(1f);
        invoiceDetailHeaderTax.addElement(paragraphTax);

        PdfPTable arabicTaxTable = new PdfPTable(1);
        arabicTaxTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicTaxCell = new PdfPCell();
        arabicTaxCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicTaxParagraph = new Paragraph("ضريبة",regularLeft);
        arabicTaxParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicTaxParagraph.setMultipliedLeading(1f);
        arabicTaxCell.addElement(arabicTaxParagraph);
        arabicTaxTable.addCell(arabicTaxCell);
        invoiceDetailHeaderTax.addElement(arabicTaxTable);
        invoiceTable.addCell(invoiceDetailHeaderTax);

        PdfPCell invoiceDetailHeaderPriceTotal = new PdfPCell();
        invoiceDetailHeaderPriceTotal.setHorizontalAlignment(Element.ALIGN_LEFT);

        Paragraph ParagraphPriceTotal = new Paragraph("Total", regularLeftS);
        ParagraphPriceTotal.setAlignment(Element.ALIGN_CENTER);
        ParagraphPriceTotal.setMultipliedLeading(1f);
        invoiceDetailHeaderPriceTotal.addElement(ParagraphPriceTotal);

        PdfPTable arabicTotalTable = new PdfPTable(1);
        arabicTotalTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicTotalCell = new PdfPCell();
        arabicTotalCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicTotalParagraph = new Paragraph("مجموع",regularLeft);
        arabicTotalParagraph.setAlignment(Element.ALIGN_CENTER);
        arabicTotalParagraph.setMultipliedLeading(1f);
        arabicTotalCell.addElement(arabicTotalParagraph);
        arabicTotalTable.addCell(arabicTotalCell);
        invoiceDetailHeaderPriceTotal.addElement(arabicTotalTable);
        invoiceTable.addCell(invoiceDetailHeaderPriceTotal);

        // Marks the first row as the header so iText repeats it at the top of each page the table
        // spans.
        invoiceTable.setHeaderRows(1);

        //invoice HEADER end

        //invoice DETAIL start
        DecimalFormat df2 = new DecimalFormat("0.00");

        // i starts at -1 and is pre-incremented, so it indexes the parallel arrays in step with
        // the loop over items; the serial number printed is i + 1.
        int i = -1;
        for(String item : items) {
            String name = items[++i];
            double qty = qtys[i];
            double rate = rates[i];
            double tax = taxes[i];
            double amount = amounts[i];
            String description = descs[i];
            // This is the line's taxable amount (SIDTaxableAmount). The Tax column gets the
            // percentage from taxes.
            double taxableAmount = taxables[i];

            PdfPCell invoiceDetail;
            invoiceDetail = new PdfPCell(new Phrase(String.valueOf(i + 1), regularLeftS));
            invoiceDetail.setHorizontalAlignment(Element.ALIGN_CENTER);
            invoiceTable.addCell(invoiceDetail);

            PdfPCell invoiceDetailDescription;
            invoiceDetailDescription = new PdfPCell();

            // The item name goes on top and the description sits below it in a right-to-left
            // table, in the Arabic font.
            Paragraph paraDescription = new Paragraph(name, regularLeftS);
            paraDescription.setAlignment(Element.ALIGN_TOP);
            paraDescription.setMultipliedLeading(1f);
            invoiceDetailDescription.addElement(paraDescription);

            PdfPTable arabicNameAndDescTable = new PdfPTable(1);
            arabicNameAndDescTable.setWidthPercentage(100);
            arabicNameAndDescTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell arabicInvoiceNoAndDescCell = new PdfPCell();
            arabicInvoiceNoAndDescCell.setBorder(Rectangle.NO_BORDER);
            Paragraph arabicNameAndDescPara = new Paragraph(description, regularLeft);
            arabicNameAndDescPara.setAlignment(Element.ALIGN_RIGHT);
            arabicNameAndDescPara.setMultipliedLeading(1f);
            arabicInvoiceNoAndDescCell.addElement(arabicNameAndDescPara);
            arabicNameAndDescTable.addCell(arabicInvoiceNoAndDescCell);
            invoiceDetailDescription.addElement(arabicNameAndDescTable);

            invoiceTable.addCell(invoiceDetailDescription);

            PdfPCell invoiceDetailQuantity;
            invoiceDetailQuantity = new PdfPCell(new Phrase(df2.format(qty), regularLeftS));
            invoiceDetailQuantity.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(invoiceDetailQuantity);

            PdfPCell invoiceDetailPrice;
            invoiceDetailPrice = new PdfPCell(new Phrase(df2.format(rate), regularLeftS));
            invoiceDetailPrice.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(invoiceDetailPrice);

            PdfPCell invoiceDetailTaxableAmount;
            invoiceDetailTaxableAmount = new PdfPCell(new Phrase(df2.format(taxableAmount), regularLeftS));
            invoiceDetailTaxableAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(invoiceDetailTaxableAmount);

            PdfPCell invoiceDetailTax;
            // The Tax column shows the percentage from taxes, for example 15.00, not an amount.
            invoiceDetailTax = new PdfPCell(new Phrase(df2.format(tax), regularLeftS));
            invoiceDetailTax.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(invoiceDetailTax);

            PdfPCell invoiceDetailPriceTotal;
            // The line total is the stored detail net amount, shown without recalculation.
            invoiceDetailPriceTotal = new PdfPCell(new Phrase(df2.format(amount), regularLeftS));
            invoiceDetailPriceTotal.setHorizontalAlignment(Element.ALIGN_RIGHT);
            invoiceTable.addCell(invoiceDetailPriceTotal);
        }

        //invoice DETAIL end

        document.add(invoiceTable);

        //summary table start

        float[] columnSummaryTitleWidths = {4f, 1.5f, 1.5f, 1f};
        // Each summary row is its own four-column table: a blank cell, the English label, the
        // Arabic label table and the right-aligned value. The same widths keep the rows lined up
        // under one another.
        PdfPTable summaryTable = new PdfPTable(columnSummaryTitleWidths);
        summaryTable.setWidthPercentage(100);

        PdfPCell summarySpace = new PdfPCell();
        summarySpace.setBorder(Rectangle.NO_BORDER);
        summaryTable.addCell(summarySpace);

        PdfPCell summaryTitleCell = new PdfPCell(new Phrase("Gross Amount", boldLeftS));

        summaryTable.addCell(summaryTitleCell);

        PdfPTable arabicGrossAmountTable = new PdfPTable(1);
        arabicGrossAmountTable.setWidthPercentage(100);
        arabicGrossAmountTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicGrossAmountCell = new PdfPCell();
        arabicGrossAmountCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicGrossAmountParagraph = new Paragraph("المبلغ الإجمالي",boldLeft);
        arabicGrossAmountParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicGrossAmountParagraph.setMultipliedLeading(1f);
        arabicGrossAmountCell.addElement(arabicGrossAmountParagraph);
        arabicGrossAmountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicGrossAmountTable.addCell(arabicGrossAmountCell);
        summaryTable.addCell(arabicGrossAmountTable);

        PdfPCell summaryTitleValue = new PdfPCell(new Phrase(df2.format(grossAmount), boldLeftS));
        summaryTitleValue.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable.addCell(summaryTitleValue);

        document.add(summaryTable);

        //Discount table start

        PdfPTable discountTable = new PdfPTable(columnSummaryTitleWidths);
        discountTable.setWidthPercentage(100);

        PdfPCell discountSpace = new PdfPCell();
        discountSpace.setBorder(Rectangle.NO_BORDER);
        discountTable.addCell(discountSpace);

        PdfPCell discountTitleCell = new PdfPCell(new Phrase("Discount", boldLeftS));
        discountTable.addCell(discountTitleCell);


        PdfPTable arabicDiscountTable = new PdfPTable(1);
        arabicDiscountTable.setWidthPercentage(100);
        arabicDiscountTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicDiscountCell = new PdfPCell();
        arabicDiscountCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicDiscountParagraph = new Paragraph("الخصم",boldLeft);
        arabicDiscountParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicDiscountParagraph.setMultipliedLeading(1f);
        arabicDiscountCell.addElement(arabicDiscountParagraph);
        arabicDiscountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicDiscountTable.addCell(arabicDiscountCell);
        discountTable.addCell(arabicDiscountTable);

        PdfPCell discountAmount = new PdfPCell(new Phrase(df2.format(discount), boldLeftS));
        discountAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
        discountTable.addCell(discountAmount);

        // Discount is the item discount total from the master row; the cash discount is not listed
        // as a row in the PDF.
        document.add(discountTable);

        // Discount table end

        PdfPTable BeforeTaxTable = new PdfPTable(columnSummaryTitleWidths);
        BeforeTaxTable.setWidthPercentage(100);

        PdfPCell BeforeTaxSpace = new PdfPCell();
        BeforeTaxSpace.setBorder(Rectangle.NO_BORDER);
        BeforeTaxTable.addCell(BeforeTaxSpace);

        PdfPCell BeforeTaxTitleCell = new PdfPCell(new Phrase("Amount Before Tax", boldLeftS));
        BeforeTaxTable.addCell(BeforeTaxTitleCell);

        PdfPTable arabicBeforeTaxTable = new PdfPTable(1);
        arabicBeforeTaxTable.setWidthPercentage(100);
        arabicBeforeTaxTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicBeforeTaxCell = new PdfPCell();
        arabicBeforeTaxCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicBeforeTaxParagraph = new Paragraph("المبلغ قبل الضريبة",boldLeft);
        arabicBeforeTaxParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicBeforeTaxParagraph.setMultipliedLeading(1f);
        arabicBeforeTaxCell.addElement(arabicBeforeTaxParagraph);
        arabicBeforeTaxCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicBeforeTaxTable.addCell(arabicBeforeTaxCell);
        BeforeTaxTable.addCell(arabicBeforeTaxTable);

        PdfPCell BeforeTaxDiscountAmount = new PdfPCell(new Phrase(df2.format(amountBeforeTax), boldLeftS));
        BeforeTaxDiscountAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
        BeforeTaxTable.addCell(BeforeTaxDiscountAmount);

        document.add(BeforeTaxTable);

        // BeforeTaxDiscountTable table end

        // VAT table start

        PdfPTable vatTable = new PdfPTable(columnSummaryTitleWidths);
        vatTable.setWidthPercentage(100);

        PdfPCell vatSpace = new PdfPCell();
        vatSpace.setBorder(Rectangle.NO_BORDER);
        vatTable.addCell(vatSpace);

        PdfPCell VatTitleCell = new PdfPCell(new Phrase("VAT", boldLeftS));
        vatTable.addCell(VatTitleCell);

        PdfPTable arabicVatTable = new PdfPTable(1);
        arabicVatTable.setWidthPercentage(100);
        arabicVatTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicVatCell = new PdfPCell();
        arabicVatCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicVatParagraph = new Paragraph("ضريبة",boldLeft);
        arabicVatParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicVatParagraph.setMultipliedLeading(1f);
        arabicVatCell.addElement(arabicVatParagraph);
        arabicVatCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicVatTable.addCell(arabicVatCell);
        vatTable.addCell(arabicVatTable);

        PdfPCell vatAmount = new PdfPCell(new Phrase(df2.format(vat), boldLeftS));
        vatAmount.setHorizontalAlignment(Element.ALIGN_RIGHT);
        vatTable.addCell(vatAmount);
        document.add(vatTable);

        // Net amount table start

        PdfPTable netAmountTable = new PdfPTable(columnSummaryTitleWidths);
        netAmountTable.setWidthPercentage(100);
        // The net row uses its wide first column for a two-column Receiver and Salesman block in
        // place of the blank cell.
        float[] columnReceiverAndSalesmanWidths = {1f, 1f};
        PdfPTable receiverAndSalesmanTable = new PdfPTable(columnReceiverAndSalesmanWidths);
        receiverAndSalesmanTable.setWidthPercentage(100);
        PdfPCell receiver = new PdfPCell(new Phrase("Receiver",regularLeftS));
        receiver.setBorder(Rectangle.NO_BORDER);
        receiverAndSalesmanTable.addCell(receiver);
        PdfPCell salesman = new PdfPCell(new Phrase("Salesman",regularLeftS));
        salesman.setBorder(Rectangle.NO_BORDER);
        receiverAndSalesmanTable.addCell(salesman);

        PdfPCell receiverAndSalesman = new PdfPCell();
        receiverAndSalesman.setBorder(Rectangle.NO_BORDER);
        receiverAndSalesman.addElement(receiverAndSalesmanTable);
        netAmountTable.addCell(receiverAndSalesman);

        PdfPCell NetAmountTitleCell = new PdfPCell(new Phrase("Net Amount", boldLeftS));
        netAmountTable.addCell(NetAmountTitleCell);

        PdfPTable arabicNetAmountTable = new PdfPTable(1);
        arabicNetAmountTable.setWidthPercentage(100);
        arabicNetAmountTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell arabicNetAmountCell = new PdfPCell();
        arabicNetAmountCell.setBorder(Rectangle.NO_BORDER);
        Paragraph arabicNetAmountParagraph = new Paragraph("كمية الشبكة",boldLeft);
        arabicNetAmountParagraph.setAlignment(Element.ALIGN_RIGHT);
        arabicNetAmountParagraph.setMultipliedLeading(1f);
        arabicNetAmountCell.addElement(arabicNetAmountParagraph);
        arabicNetAmountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        arabicNetAmountTable.addCell(arabicNetAmountCell);
        netAmountTable.addCell(arabicNetAmountTable);

        // netAmount already has any cash discount subtracted, so this matches the value shown on
        // screen.
        PdfPCell netAmountCell = new PdfPCell(new Phrase(df2.format(netAmount), boldLeftS));
        netAmountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        netAmountTable.addCell(netAmountCell);
        document.add(netAmountTable);

        document.newPage();
    }

    /**
     * Builds the receipt as plain text in the same 48-character layout that printReceipt uses, but
     * with the Arabic lines as text and the previous balance line always included. It reads the
     * fields and arrays loaded by showMaster and addData.
     */
    private String getInvoiceData(){
        // Centring on a 48-character line: a 10-character name gives endPoint 10/2 + 24 = 29, so
        // fixedLengthNumber adds 19 leading spaces and the name ends at column 29, about in the
        // middle. Above 48 characters the width is smaller than the text, which is cut to its
        // first endPoint characters.
        endPoint = companyName.length()/2 + 24;
        companyNameLine = fixedLengthNumber(companyName, endPoint);
        endPoint = companyArabicName.length()/2 + 24;
        // fixedLengthString left-aligns, so the Arabic name starts at the left edge and the width
        // only pads it on the right.
        String companyArabicNameLine = fixedLengthString(companyArabicName, endPoint);
        // Column widths 19, 6, 7, 3 and 8 plus four single spaces make 47 characters, the same
        // widths used for each item line.
        String heading = fixedLengthString("ITEM", 19) + " " +
                fixedLengthNumber("QTY", 6) + " " +
                fixedLengthNumber("RATE", 7) + " " +
                fixedLengthNumber("VAT", 3) + " " +
                fixedLengthNumber("AMOUNT", 8);
        endPoint = 29;
        String companyTaxInvoiceLine = fixedLengthNumber("TAX INVOICE", 29);
        endPoint = 30;
        String companyTaxInvoiceLineArabic = fixedLengthString("فاتورة ضريبية", 30);
        String net = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);
        String prevBalance = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);
        // The sections come in receipt order: centred company block, bilingual title, invoice
        // header, column heading, item lines between rules, then summary, net and previous
        // balance.
        String s = "\n" +
                companyNameLine + "\n" +
                companyArabicNameLine + "\n" +
                generateCompanyDetail() + "\n" +
                companyTaxInvoiceLine + "\n" +
                companyTaxInvoiceLineArabic + "\n\n" +
                generateInvoiceHeaderString() +
                "\n" + heading + "\n" +
                "-----------------------------------------------" + "\n" +
                generateDetailSection() +
                "-----------------------------------------------" + "\n" +
                generateSummaryString() +
                net + "\n\n" + prevBalance +
                "\n";
        return s;
    }

    public void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the master row for invoiceId into the header views and fields and, inside the same
     * loop, the company setup. If the cursor has several rows, the values of the last one remain;
     * if it has none, nothing here changes.
     */
    private void showMaster(){
        Cursor sale = dbHelper.getB2CSaleMasterById(invoiceId);
        while(sale.moveToNext()){
            txtInvoiceId.setText(sale.getString(sale.getColumnIndex("SIMTranId")));
            txtCustomer.setText(sale.getString(sale.getColumnIndex("SIMCustomerName")));
            // Only "C" shows Cash; any other code shows Credit.
            if(sale.getString(sale.getColumnIndex("SIMPayMode")).equals("C")){
                txtPayMode.setText("Cash");
            }else{
                txtPayMode.setText("Credit");
            }
            // Only "V" shows VAT; any other code shows No Tax.
            if(sale.getString(sale.getColumnIndex("SIMTaxMode")).equals("V")){
                txtTaxMode.setText("VAT");
            }else{
                txtTaxMode.setText("No Tax");
            }
            // The views get two-decimal text, while the raw doubles are kept below for the exports
            // and the cash discount dialog.
            txtGrossAmount.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMItemGrossAmount"))));
            txtDiscount.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMItemDiscount"))));
            txtTaxable.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMItemNetAmount"))));
            txtTax.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMTotalTax"))));
            txtNetAmount.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMNetAmount"))));
            txtCashDiscount.setText(String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIMCashDiscount"))));
            this.grossAmount = sale.getDouble(sale.getColumnIndex("SIMItemGrossAmount"));
            this.discount = sale.getDouble(sale.getColumnIndex("SIMItemDiscount"));
            this.amountBeforeTax = sale.getDouble(sale.getColumnIndex("SIMItemNetAmount"));
            this.vat = sale.getDouble(sale.getColumnIndex("SIMTotalTax"));
            this.netAmount = sale.getDouble(sale.getColumnIndex("SIMNetAmount"));
            this.cashDiscount = sale.getDouble(sale.getColumnIndex("SIMCashDiscount"));

            // Kept as a string; a null column becomes "-1".
            this.customerId = sale.isNull(sale.getColumnIndex("SIMCustomerId")) ? "-1" : String.valueOf(sale.getInt(sale.getColumnIndex("SIMCustomerId")));
            this.customerName = sale.getString(sale.getColumnIndex("SIMCustomerName"));
            this.payMode = sale.getString(sale.getColumnIndex("SIMPayMode"));
            this.taxMode = sale.getString(sale.getColumnIndex("SIMTaxMode"));

            this._invoiceNo = sale.getString(sale.getColumnIndex("SIMTranId"));
            this._invoiceDate = sale.getString(sale.getColumnIndex("SIMDate"));
            this._invoiceCreatedTime = sale.getString(sale.getColumnIndex("SIMCreatedTime"));
            this._customerName = sale.getString(sale.getColumnIndex("SIMCustomerName"));
            // The customer's Arabic name is read from CustomerRemarks, and a null value gives "-".
            this._customerArabicName = sale.isNull(sale.getColumnIndex("CustomerRemarks")) ? "-" : sale.getString(sale.getColumnIndex("CustomerRemarks"));
            this._customerAddress = sale.isNull(sale.getColumnIndex("CustomerAddress1")) ? "-" : sale.getString(sale.getColumnIndex("CustomerAddress1"));
            this._customerTaxNo = sale.isNull(sale.getColumnIndex("CustomerTaxNo")) ? "-" : sale.getString(sale.getColumnIndex("CustomerTaxNo"));
            this._customerBalance = sale.isNull(sale.getColumnIndex("CustomerOpeningBalance")) ? 0 : sale.getDouble(sale.getColumnIndex("CustomerOpeningBalance"));
            // Editable only when status is "F", SIMIsSync is 0 and the edit preference is on; any
            // other combination locks every change action.
            if(sale.getString(sale.getColumnIndex("SIMStatus")).equals("F") && sale.getInt(sale.getColumnIndex("SIMIsSync")) == 0 && hasEditOption){
                this.isEditable = true;
            }else{
                this.isEditable = false;
            }

            // Queried for each master row read; with several setup rows, the values of the last
            // one remain.
            Cursor setup = dbHelper.getSetupData();
            while(setup.moveToNext()){
                companyName = setup.getString(setup.getColumnIndex("SCompanyName"));
                companyAddress1 = setup.isNull(setup.getColumnIndex("SAddress1")) ? "-" : setup.getString(setup.getColumnIndex("SAddress1"));
                companyAddress2 = setup.isNull(setup.getColumnIndex("SAddress2")) ? "-" : setup.getString(setup.getColumnIndex("SAddress2"));
                companyMobile = setup.isNull(setup.getColumnIndex("SMobile")) ? "-" : setup.getString(setup.getColumnIndex("SMobile"));
                // The label is added after the null check, so a missing mobile reads "Mobile : -".
                companyMobile = "Mobile : "+ companyMobile;
                companyGstin = setup.isNull(setup.getColumnIndex("STaxNo")) ? "-" : setup.getString(setup.getColumnIndex("STaxNo"));
                // vatNumber keeps the plain number for the QR code, while companyGstin gets the
                // label for display.
                vatNumber = setup.isNull(setup.getColumnIndex("STaxNo")) ? "-" : setup.getString(setup.getColumnIndex("STaxNo"));
                companyGstin = "VAT No. : "+ companyGstin;
                companyArabicName = setup.isNull(setup.getColumnIndex("SArabicName")) ? "-" : setup.getString(setup.getColumnIndex("SArabicName"));
                companyCRNo = setup.isNull(setup.getColumnIndex("SCRNo")) ? "-" : setup.getString(setup.getColumnIndex("SCRNo"));
            }
        }
    }

    /**
     * id is the detail row's SIDId for data cells and 0 for header cells. Every data cell gets this
     * activity as its long-click listener.
     */
    private TextView getTextView(int id, String title, int color, int type, int bgColor) {
        // Header and data cells share this builder and differ only in id, text style and colours.
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextColor(color);
        tv.setPadding(20, 20, 20, 20);
        tv.setTypeface(Typeface.DEFAULT, type);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams());
        // Header cells (id 0) get no listener, so a long press on them does nothing.
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    @NonNull
    private TableRow.LayoutParams getLayoutParams() {
        // Each cell fills its share of the row, and the 2-pixel left and bottom margins leave
        // small gaps between cells.
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    /**
     * Full-width rows that wrap their content, used for every row added to the table.
     */
    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds the bold header row on a blue background. onLongClick clears the table and calls this
     * again before addData, so the header is always the first row.
     */
    public void addHeaders() {
        /** Create a TableRow dynamically **/
        TableLayout tl = (TableLayout) findViewById(R.id.table);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());

        /** Creating a TextView to add to the row **/
        TextView item = getTextView(0, "ITEM", Color.WHITE, Typeface.BOLD, Color.BLUE);
        tr.addView(item);  // Adding textView to tablerow.

        TextView qty = getTextView(0, "QTY", Color.WHITE, Typeface.BOLD, Color.BLUE);
        tr.addView(qty);  // Adding textView to tablerow.

        TextView rate = getTextView(0, "RATE", Color.WHITE, Typeface.BOLD, Color.BLUE);
        tr.addView(rate);  // Adding textView to tablerow.

        TextView amount = getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE);
        tr.addView(amount);  // Adding textView to tablerow.

        // Add the TableRow to the TableLayout
        tl.addView(tr, getTblLayoutParams());
    }

    /**
     * Reads the detail rows of invoiceId. For each one it adds a table row of four cells and fills
     * the parallel arrays at the same index. The arrays are reallocated to the cursor count on
     * each call, so a reload after a deletion leaves no stale entries.
     */
    public void addData() {
        /** Creating a TableRow dynamically **/
        TableLayout tl = (TableLayout) findViewById(R.id.table);

        Cursor sale = dbHelper.getB2CSaleDetailById(invoiceId);
        itemCount = sale.getCount();
        items = new String[itemCount];
        qtys = new double[itemCount];
        rates = new double[itemCount];
        amounts = new double[itemCount];
        taxes = new double[itemCount];
        descs = new String[itemCount];
        taxables = new double[itemCount];
        int count = 0;
        while(sale.moveToNext()){
            // All four cells of a row get the row's SIDId as view id, so a long press on any of
            // them deletes that detail row.
            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());

            /** Creating a TextView to add to the row **/
            TextView item = getTextView(sale.getInt(sale.getColumnIndex("SIDId")), sale.getString(sale.getColumnIndex("BarcodeName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent));

            tr.addView(item);  // Adding textView to tablerow.

            /** Creating another textview **/
            TextView qty = getTextView(sale.getInt(sale.getColumnIndex("SIDId")), String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIDQuantity"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent));
            tr.addView(qty); // Adding textView to tablerow.

            /** Creating another textview **/
            TextView rate = getTextView(sale.getInt(sale.getColumnIndex("SIDId")), String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIDUnitPrice"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent));
            tr.addView(rate); // Adding textView to tablerow.

            /** Creating another textview **/
            TextView amt = getTextView(sale.getInt(sale.getColumnIndex("SIDId")), String.format("%.2f", sale.getDouble(sale.getColumnIndex("SIDNetAmount"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.colorAccent));
            tr.addView(amt); // Adding textView to tablerow.

            // Add the TableRow to the TableLayout
            tl.addView(tr, getTblLayoutParams());

            // The arrays keep the raw values; only the table cells are formatted.
            items[count] = sale.getString(sale.getColumnIndex("BarcodeName"));
            qtys[count] = sale.getDouble(sale.getColumnIndex("SIDQuantity"));
            rates[count] = sale.getDouble(sale.getColumnIndex("SIDUnitPrice"));
            amounts[count] = sale.getDouble(sale.getColumnIndex("SIDNetAmount"));
            taxes[count] = sale.getDouble(sale.getColumnIndex("SIDTaxPercent"));
            // An empty description becomes "-", so the PDF and receipt always have a non-empty
            // description line to draw.
            descs[count] = sale.getString(sale.getColumnIndex("BarcodeDescription")).isEmpty() ? "-" : sale.getString(sale.getColumnIndex("BarcodeDescription"));
            // The stored taxable amount per line fills the PDF's Taxable Amount column.
            taxables[count] = sale.getDouble(sale.getColumnIndex("SIDTaxableAmount"));
            count++;
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        final int id = view.getId();
        final TextView tv = (TextView)findViewById(id);
        if (tv == null) return true;
        if(itemCount == 1 || !isEditable){
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Do you want to delete this row ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Master totals are adjusted first because updateInvoiceMaster reads them
                        // through the detail row, which the next call deletes.
                        updateInvoiceMaster(id);
                        dbHelper.deleteB2CSaleBarcode(id);
                        TableLayout tl = (TableLayout) findViewById(R.id.table);
                        // The table is cleared and rebuilt from the database: showMaster refreshes
                        // the totals and fields, and addData resets itemCount and the arrays.
                        tl.removeAllViews();
                        showMaster();
                        addHeaders();
                        addData();
                    }})
                .setNegativeButton(android.R.string.no, null).show();
        return true;
    }

    /**
     * Subtracts one detail row's figures from its master row and writes the whole master row back.
     * The cursor joins the detail row (SID columns) with its master (SIM columns). billNo stays 0
     * if the cursor is empty. Returns true in every case.
     */
    private boolean updateInvoiceMaster(long id){
        Cursor bill = dbHelper.getB2CSaleBySIDId(id);

        ContentValues cv = new ContentValues();

        long billNo =  0;

        while(bill.moveToNext()){
            billNo = bill.getInt(bill.getColumnIndex("SIMId"));
            cv.put("SIMCompanyId", bill.getString(bill.getColumnIndex("SIMCompanyId")));
            cv.put("SIMId", bill.getInt(bill.getColumnIndex("SIMId")));
            cv.put("SIMDate", bill.getString(bill.getColumnIndex("SIMDate")));
            cv.put("SIMPayMode", bill.getString(bill.getColumnIndex("SIMPayMode")));
            cv.put("SIMTaxMode", bill.getString(bill.getColumnIndex("SIMTaxMode")));
            if(!bill.isNull(bill.getColumnIndex("SIMCustomerId"))){
                cv.put("SIMCustomerId", bill.getInt(bill.getColumnIndex("SIMCustomerId")));
            }
            cv.put("SIMCustomerName", bill.getString(bill.getColumnIndex("SIMCustomerName")));
            cv.put("SIMBranchId", bill.getInt(bill.getColumnIndex("SIMBranchId")));
            // Quantity drops by the deleted line's quantity.
            cv.put("SIMItemQuantity", bill.getDouble(bill.getColumnIndex("SIMItemQuantity")) - bill.getDouble(bill.getColumnIndex("SIDQuantity")));
            // Gross comes down by the line's gross amount and its discount together, while
            // SIMItemNetAmount below comes down by the gross amount alone.
            cv.put("SIMItemGrossAmount", bill.getDouble(bill.getColumnIndex("SIMItemGrossAmount")) - bill.getDouble(bill.getColumnIndex("SIDGrossAmount")) - bill.getDouble(bill.getColumnIndex("SIDDiscount")));
            cv.put("SIMItemDiscount", bill.getDouble(bill.getColumnIndex("SIMItemDiscount")) - bill.getDouble(bill.getColumnIndex("SIDDiscount")));
            // A line with a zero tax amount counts as non-taxable, so its taxable amount comes off
            // SIMNonTaxableAmount; otherwise it comes off SIMTaxableAmount. In both branches the
            // other total is written back unchanged.
            if(bill.getDouble(bill.getColumnIndex("SIDTax")) == 0){
                // item without tax reduces the non-taxable total
                cv.put("SIMTaxableAmount", bill.getDouble(bill.getColumnIndex("SIMTaxableAmount")));
                cv.put("SIMNonTaxableAmount", bill.getDouble(bill.getColumnIndex("SIMNonTaxableAmount")) - bill.getDouble(bill.getColumnIndex("SIDTaxableAmount")));
            }else{
                // taxed item reduces the taxable total
                cv.put("SIMTaxableAmount", bill.getDouble(bill.getColumnIndex("SIMTaxableAmount")) - bill.getDouble(bill.getColumnIndex("SIDTaxableAmount")));
                cv.put("SIMNonTaxableAmount", bill.getDouble(bill.getColumnIndex("SIMNonTaxableAmount")));
            }

            cv.put("SIMTotalTax", bill.getDouble(bill.getColumnIndex("SIMTotalTax")) - bill.getDouble(bill.getColumnIndex("SIDTax")));
            cv.put("SIMItemNetAmount", bill.getDouble(bill.getColumnIndex("SIMItemNetAmount")) - bill.getDouble(bill.getColumnIndex("SIDGrossAmount")));
            // Adds back any cash discount, subtracts the line's net, and resets the cash discount
            // to 0. Example: a net of 110.00 after a 5.00 cash discount, with a 30.00 line
            // deleted, stores 110.00 + 5.00 - 30.00 = 85.00 and cash discount 0.
            cv.put("SIMNetAmount", bill.getDouble(bill.getColumnIndex("SIMNetAmount")) + bill.getDouble(bill.getColumnIndex("SIMCashDiscount")) - bill.getDouble(bill.getColumnIndex("SIDNetAmount")));
            cv.put("SIMCashDiscount", 0);

            double taxPercentage = bill.getDouble(bill.getColumnIndex("SIDTaxPercent"));
            // Turns the stored cost into a pre-tax figure. For 15% tax, taxRate is 100 / 115 ≈
            // 0.8696, and a cost price of 11.50 on 2 units removes 11.50 × 2 × 0.8696 = 20.00 from
            // the total cost.
            double taxRate = 100 / (taxPercentage + 100);
            double costAmount = bill.getDouble(bill.getColumnIndex("SIDCostPrice")) * bill.getDouble(bill.getColumnIndex("SIDQuantity")) * taxRate;
            cv.put("SIMTotalCostPrice", bill.getDouble(bill.getColumnIndex("SIMTotalCostPrice")) - costAmount);


            // The remaining columns are copied unchanged so the row is written back complete.
            cv.put("SIMCreatedUser", bill.getInt(bill.getColumnIndex("SIMCreatedUser")));
            cv.put("SIMCreatedTime", bill.getString(bill.getColumnIndex("SIMCreatedTime")));
            cv.put("SIMTranId", bill.getString(bill.getColumnIndex("SIMTranId")));
            cv.put("SIMIsSync", bill.getInt(bill.getColumnIndex("SIMIsSync")));
            cv.put("SIMStatus", bill.getString(bill.getColumnIndex("SIMStatus")));
        }
        // The update is keyed by the master id converted to a string.
        dbHelper.updateB2CMasterData(cv, String.valueOf(billNo));
        return true;
    }

    /**
     * Click handler for the layout (public, void, one View argument): starts a new sale at
     * B2CSaleHeader and closes this screen.
     */
    public void newInvoice(View view) {
        Intent addHeader = new Intent(this, B2CSaleHeader.class);
        startActivity(addHeader);
        finish();
    }

    /**
     * Click handler for the layout: opens B2CSaleReturn for this invoice in new-return mode (not
     * editing, return id -1, empty return transaction number) with the loaded customer and modes,
     * then closes this screen.
     */
    public void addReturn(View view) {
        Intent addReturn = new Intent(this, B2CSaleReturn.class);
        addReturn.putExtra(ADD_CUSTOMER_ID_KEY, String.valueOf(customerId));
        addReturn.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
        addReturn.putExtra(ADD_PAY_MODE_KEY, payMode);
        addReturn.putExtra(ADD_TAX_MODE_KEY, taxMode);
        addReturn.putExtra(ADDING_MORE_ITEMS_BILL_NO, invoiceId);
        addReturn.putExtra(EDITING_RETURN_ITEMS, false);
        addReturn.putExtra(RETURN_INVOICE_ID, -1);
        addReturn.putExtra(RETURN_TRAN_NO, "");
        startActivity(addReturn);
        finish();
    }
    /**
     * Six lines of invoice and customer details, each ending in a newline, for the plain-text
     * receipt; the Arabic customer name is kept as text here.
     */
    public String generateInvoiceHeaderString() {
        String s = "Invoice No : "+_invoiceNo;
        s +="\n";
        s += "Date : "+_invoiceDate;
        s +="\n";
        s += "Customer : "+_customerName;
        s +="\n";
        s += "عميل : "+_customerArabicName;
        s +="\n";
        s += "Address : "+_customerAddress;
        s +="\n";
        s += "VAT No. : "+_customerTaxNo;
        s +="\n";
        return s;
    }

    /**
     * Each item gives one line in the 47-character column layout and then the description on its
     * own line. Example: qty 2, rate 12.5, tax 15 and amount 28.75 give "     2", "  12.50", " 15"
     * and "   28.75" after the name padded to 19.
     */
    public String generateDetailSection() {
        String s = "";
        for(int i = 0; i < items.length; i++)
        {
            String name = items[i];
            double qty = qtys[i];
            double rate = rates[i];
            double tax = taxes[i];
            double amount = amounts[i];
            String description = descs[i];
            String str = "";
            str += fixedLengthString(name, 19) + " ";
            str += fixedLengthNumber(df.format(qty), 6) + " ";
            str += fixedLengthNumber(df2.format(rate), 7) + " ";
            str += fixedLengthNumber(df.format(tax), 3) + " ";
            str += fixedLengthNumber(df2.format(amount), 8) + "\n";
            str += description + "\n";
            s += str;
        }
        return s;
    }

    /**
     * Left-aligns in exactly length characters, padding on the right when short and cutting when
     * long. Example: ("ITEM", 6) gives "ITEM  ", and ("ABCDEFGH", 6) gives "ABCDEF". A null string
     * formats as "null".
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-"+length+"s", string).substring(0, length);
    }

    /**
     * Right-aligns in exactly length characters: ("QTY", 6) gives "   QTY". A longer string gets
     * no padding and keeps its first length characters, so ("123456789", 8) gives "12345678".
     */
    public static String fixedLengthNumber(String string, int length) {
        return String.format("%1$"+length+"s", string).substring(0, length);
    }

    /**
     * Five summary lines, each a 17-character label and a 12-character right-aligned amount, 29
     * characters in all. The callers add the net amount line.
     */
    public String generateSummaryString() {
        String s = "";
        s += fixedLengthString("Gross Amount", 17);
        s += fixedLengthNumber(df2.format(grossAmount), 12) + "\n";
        s += fixedLengthString("Discount", 17);
        s += fixedLengthNumber(df2.format(discount), 12) + "\n";
        s += fixedLengthString("Amount Before Tax", 17);
        s += fixedLengthNumber(df2.format(amountBeforeTax), 12) + "\n";
        s += fixedLengthString("VAT", 17);
        s += fixedLengthNumber(df2.format(vat), 12) + "\n";
        s += fixedLengthString("Cash Discount", 17);
        s += fixedLengthNumber(df2.format(cashDiscount), 12) + "\n";
        return s;
    }

    /**
     * Builds the QR payload as five tag-length-value fields: company name, VAT number, creation
     * time, net amount and VAT total. The fields are joined as hex, turned into bytes and returned
     * as Base64 with no line breaks.
     */
    public String generateQRCodeString()
    {
        // Parsing and formatting both use the default time zone, so the time is not converted, and
        // the trailing Z is a literal character.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsedDate = null;
        try {
            parsedDate = isoFormat.parse(_invoiceCreatedTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat tagFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String date = tagFormat.format(parsedDate);

        // An empty VAT number is replaced so that field always has a one-byte value.
        if(vatNumber.equals("")){
            vatNumber = "-";
        }

        String s = "";
        s += getTagValue("01", companyName);
        s += getTagValue("02", vatNumber);
        s += getTagValue("03", date);
        // Money values use two decimals, the same text printed on the receipt and the PDF.
        s += getTagValue("04", df2.format(netAmount));
        s += getTagValue("05", df2.format(vat));
        return Base64.encodeToString(hexStringToByteArray(s), Base64.NO_WRAP);
    }

    /**
     * Returns the tag, then the UTF-8 byte count as two hex digits, then the bytes in hex.
     * Example: tag "01" with value "ABC" gives "01" + "03" + "414243". The length counts bytes, so
     * a character that takes two UTF-8 bytes adds 2.
     */
    private String getTagValue(String tag, String value) {
        try {
            String hexValue = String.format("%x", new BigInteger(1, value.getBytes("UTF-8")));
            return tag + String.format("%02x", value.getBytes("UTF-8").length) + hexValue;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns each pair of hex digits into one byte, high digit first, so "0103414243" becomes 01 03
     * 41 42 43. The input is read in pairs and needs an even length.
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
     * Centres each company detail line on the 48-character receipt width with the same
     * half-length-plus-24 rule, then joins the five lines, each ending in a newline. The locals
     * shadow the fields, so the fields stay uncentred for the PDF.
     */
    public String generateCompanyDetail()
    {
        endPoint = companyAddress1.length()/2 + 24;
        String companyAddress1 = fixedLengthNumber(this.companyAddress1, endPoint);

        endPoint = companyAddress2.length()/2 + 24;
        String companyAddress2 = fixedLengthNumber(this.companyAddress2, endPoint);

        endPoint = companyMobile.length()/2 + 24;
        String companyMobile = fixedLengthNumber(this.companyMobile, endPoint);
        
        String companyNo = "C.R No. : " + this.companyCRNo;
        endPoint = companyNo.length()/2 + 24;
        companyNo = fixedLengthNumber(companyNo, endPoint);
        
        endPoint = companyGstin.length()/2 + 24;
        String companyGstin = fixedLengthNumber(this.companyGstin, endPoint);
        
        String s = "";
        String temp = companyAddress1 + "\n";
        temp += companyAddress2 + "\n";
        temp += companyMobile + "\n";
        temp += companyNo + "\n";
        temp += companyGstin + "\n";
        s += temp;
        return s;
    }

    /**
     * Prints the receipt on the first paired Bluetooth ESC/POS printer. Without the BLUETOOTH
     * permission it only requests it (code 1) and returns, so the user taps again after granting.
     * [L], [C], <b>, <font>, <img> and <qrcode> are markup for the library's text parser. Arabic
     * lines are drawn into bitmaps and embedded as images. Any exception while printing,
     * connection errors included, is shown as a toast.
     */
    public void printReceipt(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            return;
        }
        try {
            // Arguments for the ESC/POS library: first paired Bluetooth printer, 201 dpi, 70 mm
            // printable width, 48 characters per line as the receipt lines are laid out.
            EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 201, 70f, 48);
            // Same centring rule as getInvoiceData, so the printed name lines up with the other
            // centred lines.
            endPoint = companyName.length()/2 + 24;
            companyNameLine = fixedLengthNumber(companyName, endPoint);
            endPoint = companyArabicName.length()/2 + 24;
            String companyArabicNameLine = fixedLengthString(companyArabicName, endPoint);

            String heading = fixedLengthString("ITEM", 19) + " " +
                    fixedLengthNumber("QTY", 6) + " " +
                    fixedLengthNumber("RATE", 7) + " " +
                    fixedLengthNumber("VAT", 3) + " " +
                    fixedLengthNumber("AMOUNT", 8);

            endPoint = 29;
            String companyTaxInvoiceString = fixedLengthNumber("TAX INVOICE", 29);
            endPoint = 30;
            String companyTaxInvoiceStringArabic = fixedLengthString("فاتورة ضريبية", 30);

            String net = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);

            // Stays empty unless the previous-balance preference is on, leaving only blank lines
            // in its place.
            String prevBill = "";
            if(showPreviousBalance){
                prevBill = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);
            }

            // invoice details
            String invoiceNo = "Invoice No : "+_invoiceNo;
            String invoiceDate = "Date : "+_invoiceDate;
            String customerName = "Customer : "+_customerName;
            String customerAddress = "Address : "+_customerAddress;
            String customerTaxNo = "VAT No. : "+_customerTaxNo;
            String customerArabicName = "عميل : "+_customerArabicName;

            String invHeader = invoiceNo+"\n"+invoiceDate+"\n"+customerName+"\n";
            String invHeader2 = customerAddress+"\n"+customerTaxNo+"\n";
            getBitmapRight(customerArabicName, 38, 50);
            // The header has English lines, then the customer's Arabic name as an image, then the
            // address and VAT number, each line prefixed for left alignment.
            invHeader = "[L]" + invHeader;
            // bitmapToHexadecimalString encodes the bitmap for this printer, so the parser prints
            // it as an image line.
            invHeader += "[L]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapRight(customerArabicName, 28, 40)) + "</img>"+"\n";
            invHeader += "[L]"+invHeader2;
            String invoiceDetails = "";
            for(int i = 0; i < items.length; i++)
            {
                String name = items[i];
                double qty = qtys[i];
                double rate = rates[i];
                double tax = taxes[i];
                double amount = amounts[i];
                String description = descs[i];
                String str = "";

                str += fixedLengthString(name, 19) + " ";
                str += fixedLengthNumber(df.format(qty), 6) + " ";
                str += fixedLengthNumber(df2.format(rate), 7) + " ";
                str += fixedLengthNumber(df.format(tax), 3) + " ";
                str += fixedLengthNumber(df2.format(amount), 8);
                // Each item gets a text line in the 47-character layout followed by its
                // description drawn as an image at 28-pixel text size.
                invoiceDetails += "[L]"+str+"\n";
                invoiceDetails += "[L]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapRight(description, 28, 40))+"</img>"+"\n";
            }
            File mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            final File imgFile = new  File(mFolder.getAbsolutePath() + "/ssp_logo.jpg");
            String companyLogo = "";
            // The logo is printed only when the file exists in the shared Pictures folder;
            // otherwise the centred logo line is empty.
            if(imgFile.exists()){
                Bitmap bitmapCompanyLogo = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                companyLogo = "<img>"+ PrinterTextParserImg.bitmapToHexadecimalString(printer, bitmapCompanyLogo)+"</img>"+"\n";
            }
            // Receipt order: logo, tall bold company name, Arabic name image, company details,
            // title in English and as an Arabic image, invoice header, item table, summary, tall
            // net line, optional previous balance and the QR code from generateQRCodeString.
            printer.printFormattedText(
                    "[L]\n" +
                            "[C]"+companyLogo+"\n" +
                            "[L]<b><font size='tall'>"+companyNameLine+"</font></b>\n" +
                            "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapCenter(companyArabicNameLine, 36, 40)) + "</img>\n"+
                            "[L]"+generateCompanyDetail()+"\n" +
                            "[L]-----------------------------------------------" + "\n" +
                            "[L]<font size='tall'>"+companyTaxInvoiceString+"</font>\n" +
                            "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapCenter(companyTaxInvoiceStringArabic, 36, 40)) + "</img>\n"+
                            "\n"+
                            "[L]-----------------------------------------------" + "\n" +
                            invHeader +
                            "[L]"+heading+"\n" +
                            "[L]-----------------------------------------------" + "\n" +
                            invoiceDetails +
                            "[L]-----------------------------------------------" + "\n" +
                            "[L]"+generateSummaryString()+"" +
                            "[L]<font size='tall'>"+net+"</font>\n\n"+
                            "[L]"+prevBill+"\n\n" +
                            "[C]<qrcode size='25'>"+generateQRCodeString()+"</qrcode>" + "\n" +
                            "[L]             "
            );
        }
        catch (Exception e){
            Toast.makeText(thisActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws s in black on a white bitmap 600 pixels wide and twice the text height, starting 5
     * pixels from the left with its baseline at y.
     */
    private Bitmap getBitmap(String s, int fontSize, int y){
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);

        Bitmap nb = Bitmap.createBitmap(600, rect.height()*2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(nb);

        // Fill the image with white
        canvas.drawColor(Color.WHITE);
        // And draw the text
        canvas.drawText(s, 5, y, paint);
        return nb;
    }

    /**
     * Draws s centred on a white bitmap 554 pixels wide and exactly as tall as the text bounds.
     * Bounds of zero height, as for an empty string, give a zero height that Bitmap.createBitmap
     * rejects with an exception.
     */
    private Bitmap getBitmapCenter(String s, int fontSize, int y){
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);

        Bitmap nb = Bitmap.createBitmap(554, rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(nb);

        // Fill the image with white
        canvas.drawColor(Color.WHITE);
        // And draw the text
        canvas.getClipBounds(rect);

        // The clip bounds of a new canvas cover the whole bitmap, so cWidth and cHeight are its
        // size.
        int cHeight = rect.height();
        int cWidth = rect.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(s, 0, s.length(), rect);
        // Subtracting rect.left and rect.bottom lines the glyph box up with the bitmap. Example:
        // width 554 and text bounds 200 wide with left 2 give x = 277 - 100 - 2 = 175. Bounds from
        // -30 to 8 give height 38 and y3 = 19 + 19 - 8 = 30, so the glyphs span rows 0 to 38.
        float x = cWidth / 2f - rect.width() / 2f - rect.left;
        float y3 = cHeight / 2f + rect.height() / 2f - rect.bottom;
        canvas.drawText(s, x, y3, paint);
        return nb;
    }

    /**
     * Same sizing as getBitmapCenter: the bitmap is 554 pixels wide and as tall as the text
     * bounds.
     */
    private Bitmap getBitmapRight(String s, int fontSize, int y){
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Rect rect = new Rect();
        paint.getTextBounds(s, 0, s.length(), rect);

        Bitmap nb = Bitmap.createBitmap(554, rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(nb);

        // Fill the image with white
        canvas.drawColor(Color.WHITE);
        // And draw the text
        canvas.getClipBounds(rect);

        int cHeight = rect.height();
        int cWidth = rect.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(s, 0, s.length(), rect);
        // The text starts 5 pixels from the left edge and gets the same vertical placement as in
        // getBitmapCenter.
        float x = 5;
        float y3 = cHeight / 2f + rect.height() / 2f - rect.bottom;
        canvas.drawText(s, x, y3, paint);
        return nb;
    }

}
