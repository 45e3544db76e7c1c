/*
 * Shows one stored B2B sale invoice, exports it as an A4 PDF, or prints it as a 48-column receipt
 * on a paired Bluetooth ESC/POS printer. onCreate reads the invoice id from the intent. showMaster
 * then loads the master row and the company setup into fields, and addData loads the item lines
 * into parallel arrays while it builds the on-screen table. The PDF, receipt and QR builders only
 * read those fields, so they depend on both loaders having run. Deleting the invoice, adding items
 * and removing a line are allowed only while isEditable is true, and removing a line subtracts its
 * amounts from the master row before the screen is rebuilt from the database.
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
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.TimeZone;

import net.glxn.qrgen.android.QRCode;

/**
 * The activity is also the long-click listener for every item cell created with a non-zero id,
 * which is how a single table row is selected for removal.
 */
public class B2BSaleView extends AppCompatActivity implements View.OnLongClickListener{

    /**
     * Key passed to every dbHelper lookup for this screen. It is taken from the "invoiceId" intent
     * extra in onCreate and not reassigned afterwards.
     */
    private String invoiceId;
    SmartShopDBHelper dbHelper;
    private TextView txtInvoiceId, txtCustomer, txtPayMode, txtTaxMode, txtGrossAmount, txtDiscount, txtTaxable, txtTax, txtNetAmount, txtCashDiscount;
    /**
     * Number of detail rows last loaded by addData. onLongClick refuses to delete a line when this
     * is exactly 1, so the last remaining line cannot be removed from this screen.
     */
    private int itemCount;
    /**
     * True only when the master status is "F" and its sync flag is 0, as set in showMaster. It
     * guards invoice deletion, adding items and line removal, and it is cleared right after a
     * confirmed delete.
     */
    private boolean isEditable;
    /**
     * Mirrors the "show-previous-balance-key" preference. When true, printReceipt adds a Previous
     * Balance line built from _customerBalance.
     */
    boolean showPreviousBalance = false;

    public static final String ADD_CUSTOMER_ID_KEY = "customerId";
    public static final String ADD_CUSTOMER_NAME_KEY = "customerName";
    public static final String ADD_CUSTOMER_TYPE_KEY = "customerType";
    public static final String ADD_PAY_MODE_KEY = "payMode";
    public static final String ADD_TAX_MODE_KEY = "taxMode";

    /**
     * Extra keys put on the intent that opens B2BSaleDetail for adding lines to this invoice, next
     * to the customer, pay mode and tax mode keys above.
     */
    static final String ADDING_MORE_ITEMS = "adding-more-items-to-bill";
    static final String ADDING_MORE_ITEMS_TRAN_NO = "update-tran-no";

    static final String ADDING_MORE_ITEMS_BILL_NO = "update-bill-no";

    /**
     * Invoice totals copied from the master row by showMaster. vat holds the whole SIMTotalTax,
     * while cgst and sgst each hold half of it. The PDF summary, the receipt summary and the QR
     * payload all read these values.
     */
    private double grossAmount, discount, amountBeforeTax, cgst, sgst, vat, cashDiscount, netAmount;

    /**
     * Shown only until showMaster reads the setup row, which replaces it with SCompanyName.
     */
    private String companyName = "Sample Store";
    /**
     * Company lines filled from the setup row. companyMobile and companyGstin are stored already
     * prefixed with their labels, while vatNumber keeps the bare tax number for QR tag 02.
     */
    String companyNameLine = "", companyAddress1 = "", companyAddress2 = "",
            companyMobile = "", companyGstin = "", vatNumber = "", companyArabicName = "", companyCRNo = "";

    /**
     * Invoice and customer values kept from the master row for the PDF header, the receipt header
     * and the QR timestamp. Null customer columns are replaced by "-", "-1" or 0 in showMaster.
     */
    String _invoiceNo;
    String _invoiceDate;
    String _customerName;
    String _customerArabicName;
    String _customerTaxNo;
    String _customerAddress;
    Double _customerBalance;
    String _invoiceCreatedTime;

    /**
     * Raw codes from the master row. A pay mode of "C" is shown as Cash and any other value as
     * Credit, and customerId is "-1" when the stored id is null. All of these are forwarded to
     * B2BSaleDetail when items are added.
     */
    private String payMode, taxMode, customerName,customerId;

    /**
     * Scratch width used for centring receipt text: a string of length L right-aligned in L/2+24
     * columns ends up centred on the 48-column line.
     */
    int endPoint;

    String spacer = "                  ";
    /**
     * df drops trailing zeros, so 2.50 prints as "2.5" and 3.0 as "3"; it is used for quantities
     * and tax percents. df2 always prints two decimals and is used for money.
     */
    DecimalFormat df = new DecimalFormat("0.##");
    DecimalFormat df2 = new DecimalFormat("0.00");

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static reference to the most recently created instance. generatePDF and printReceipt use it
     * to resolve the FileProvider, start the PDF viewer and show toasts.
     */
    private static Activity thisActivity;

    private static final int PERMISSION_BLUETOOTH = 1;

    /**
     * Parallel per-line arrays filled by addData, where index i holds the same detail row in every
     * array. They are all reallocated together to the row count, which the PDF and receipt loops
     * rely on when they index every array up to items.length. They start empty, so those loops add
     * nothing before data is loaded.
     */
    String[] items = new String[0];
    double[] qtys = new double[0];
    double[] rates = new double[0];
    double[] amounts = new double[0];
    double[] taxes = new double[0];

    String[] descs = new String[0];
    double[] taxables = new double[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_sale_view);

        dbHelper = new SmartShopDBHelper(this);

        thisActivity = this;

        // The invoice id extra is required. Every database read on this screen uses it, and a
        // missing extra leaves invoiceId null.
        Intent intent = getIntent();
        invoiceId = intent.getStringExtra("invoiceId");

        txtInvoiceId = findViewById(R.id.b2b_textView_id);
        txtCustomer = findViewById(R.id.b2b_textView_name);
        txtPayMode = findViewById(R.id.b2b_textView_pay);
        txtTaxMode = findViewById(R.id.b2b_textView_tax);
        txtGrossAmount = findViewById(R.id.b2b_textView_gross);
        txtDiscount = findViewById(R.id.b2b_textView_discount);
        txtTaxable = findViewById(R.id.b2b_textView_taxable);
        txtTax = findViewById(R.id.b2b_textView_tax_amt);
        txtNetAmount = findViewById(R.id.b2b_textView_net);
        txtCashDiscount = findViewById(R.id.b2b_textView_cash_disc);

        // The preference is read twice, but the outcome equals the stored value:
        // showPreviousBalance starts false and becomes true only when the preference is true.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(sharedPreferences.getBoolean("show-previous-balance-key", false)){
            showPreviousBalance = sharedPreferences.getBoolean("show-previous-balance-key", false);

        }

        // The master row is loaded first so that totals, pay mode, tax mode and isEditable are
        // set. addHeaders runs before addData so that the header row sits above the item rows in
        // the TableLayout.
        showMaster();
        addHeaders();
        addData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invoice_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            // Deleting the whole invoice is confirmed in a dialog. deleteB2BSale runs only on the
            // positive button, and isEditable is then cleared so the menu actions reject any
            // further change to the deleted invoice.
            case R.id.action_delete_bill:

                if(isEditable){
                    new AlertDialog.Builder(B2BSaleView.this)
                            .setTitle("Confirm")
                            .setMessage("Do you want to delete this invoice ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dbHelper.deleteB2BSale(invoiceId);
                                    isEditable = false;
                                    showToast();
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }
                else{
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    // Returning false reports that the menu item was not handled.
                    return false;
                }

                return true;

            case R.id.action_add_more_items:

                // Sends the bill id, the displayed transaction number, the customer, the pay mode
                // and the tax mode to B2BSaleDetail, with the customer type fixed to "R". It then
                // finishes this screen, so Back from the detail screen does not return to these
                // totals.
                if(isEditable){
                    Intent intent = new Intent(B2BSaleView.this, B2BSaleDetail.class);
                    intent.putExtra(ADDING_MORE_ITEMS, true);
                    intent.putExtra(ADDING_MORE_ITEMS_BILL_NO, invoiceId);
                    // This extra carries the CharSequence text of txtInvoiceId, which is the
                    // SIMTranId shown on screen, not the invoiceId key.
                    intent.putExtra(ADDING_MORE_ITEMS_TRAN_NO, txtInvoiceId.getText());
                    intent.putExtra(ADD_CUSTOMER_TYPE_KEY, "R");
                    intent.putExtra(ADD_CUSTOMER_ID_KEY, customerId);
                    intent.putExtra(ADD_CUSTOMER_NAME_KEY, customerName);
                    intent.putExtra(ADD_PAY_MODE_KEY, payMode);
                    intent.putExtra(ADD_TAX_MODE_KEY, taxMode);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(this, "Cannot add items to cancelled/sync invoice", Toast.LENGTH_SHORT).show();
                    return false;
                }

                return true;

            case R.id.action_save_to_pdf:

                // The runtime permission is checked only when SDK_INT is above M; on API 23 and
                // below the PDF is built straight away. A denied permission starts a request with
                // code 1000, and generation resumes in onRequestPermissionsResult once the
                // permission is granted.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        //permission denied, request it
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        //show popup for runtime permission
                        requestPermissions(permissions, 1000);
                    } else {
                        //permission already granted, generate the PDF
                        try {
                            generatePDF();
                        } catch (BadElementException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //older system versions, generate the PDF
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Only request code 1000, the storage request made for the PDF, is handled here. An
            // empty grantResults array counts as a denial and produces the toast.
            case 1000: {
                //permission was granted,
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //generate the PDF
                    try {
                        generatePDF();
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    }
                } else {
                    //permission was denied, show toast
                    Toast.makeText(this, "permission denied..", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }


    /**
     * Returns true when READ_EXTERNAL_STORAGE is already held or SDK_INT is below M. Otherwise it
     * starts a request under REQUEST_EXTERNAL_STORAGE and returns false, so the caller has to try
     * again after the user answers.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }


    /**
     * Writes the invoice as an A4 PDF into the app's external Documents folder, then opens it in a
     * PDF viewer. Exceptions raised while writing are only printed, so the toast and the viewer
     * step still run afterwards. Exceptions from the viewer step are shown in a toast.
     */
    private void generatePDF() throws BadElementException {

        // The file name is the current time to the second, in the pattern yyyyMMdd_HHmmss. Two
        // exports within the same second therefore share one name, and the later FileOutputStream
        // overwrites the earlier file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(System.currentTimeMillis());

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getExternalFilesDir points to the app-specific external folder, which Android removes
        // together with the app.
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

        String path = directory+"/"+timeStamp+".pdf";

        try {
            //create pdf document instance
            Document document = new Document(PageSize.A4);
            // Margins are 15 points on every side of the A4 page.
            document.setMargins(15,15,15,15);

            File file = new File(path);
            if(file.createNewFile()) {
                file.createNewFile();
            }

            //create pdf document writer
            try {
                // The writer has to be attached before open(). Everything added after open is
                // streamed to the file, and close() finishes the PDF structure.
                PdfWriter.getInstance(document, new FileOutputStream(file));
                document.open();

                addMetaData(document);
                addTitlePage(document);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

            // close still runs after the inner block has caught an exception, so a partly built
            // document is also closed.
            document.close();
        }

        catch (Exception e){
            e.printStackTrace();
        }

        try {
            String fileName = timeStamp+".pdf";

            // The toast is shown whether or not writing succeeded, because the writing errors
            // above were only printed.
            Toast.makeText(this, fileName + " is saved to "+ path, Toast.LENGTH_SHORT).show();
            File file = new File(path);
            // The authority must match a FileProvider declared under the app's package name plus
            // ".provider". The read-grant flag lets the external viewer open the content URI, and
            // NEW_TASK allows the start from the stored activity reference.
            Uri uri = FileProvider.getUriForFile(thisActivity, thisActivity.getApplicationContext().getPackageName() + ".provider", file);
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.setDataAndType(uri,"application/pdf");
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            thisActivity.startActivity(target);

        }
        catch (Exception e){
            Toast.makeText(this, "This is Error msg : "+ e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // iText allows to add metadata to the PDF which can be viewed in your Adobe
    // Reader
    // under File -> Properties
    public void addMetaData(Document document) {

        document.addTitle("Smart Shop");
        document.addSubject("Sales Invoice");
        document.addKeywords("Example Soft, Smart Shop, Billing");
        document.addAuthor("Example Soft");
        document.addCreator("Example Soft");
    }

    /**
     * Lays out the whole invoice into an opened document. The order is: the company block with an
     * optional logo, the bilingual title, the customer details beside the QR code, the item table
     * and the summary rows. Every value comes from fields set by showMaster and addData, so this
     * method must run after both.
     */
    public void addTitlePage(Document document) throws DocumentException, DocumentException, IOException {

        // Identity-H encoding with embedding turned on lets iText write Unicode glyphs, which the
        // Arabic labels need. The trado fonts (font, font1, font2) set Arabic text and the tahoma
        // fonts (font3 to font6) set Latin text.
        Font font = FontFactory.getFont("assets/fonts/trado.ttf","Identity-H",true);
        font.setSize(12);

        Font font1 = FontFactory.getFont("assets/fonts/trado.ttf","Identity-H",true);
        font1.setSize(12);
        font1.setStyle("bold");

        Font font2 = FontFactory.getFont("assets/fonts/trado.ttf","Identity-H",true);
        font2.setSize(16);
        font2.setStyle("bold");

        Font font3 = FontFactory.getFont("assets/fonts/tahoma.ttf","Identity-H",true);
        font3.setSize(10);

        Font font4 = FontFactory.getFont("assets/fonts/tahoma.ttf","Identity-H",true);
        font4.setSize(10);
        font4.setStyle("bold");

        Font font5 = FontFactory.getFont("assets/fonts/tahoma.ttf","Identity-H",true);
        font5.setSize(16);
        font5.setStyle("bold");

        Font font6 = FontFactory.getFont("assets/fonts/tahoma.ttf","Identity-H",true);
        font6.setSize(12);

        // The logo is ssp_logo.jpg in the shared Pictures folder. printReceipt prints the same
        // file.
        File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File myImage = new File(storagePath.getAbsolutePath() + "/ssp_logo.jpg");

        float[] logoWidths;

        // Without a logo the first column gets zero width, so the company block fills the row
        // while the table still holds two cells.
        if (myImage.exists()) {
            logoWidths = new float[]{0.8f, 3.0f};
        }else{
            logoWidths = new float[]{0.0f, 3.0f};
        }



        PdfPTable logoTable = new PdfPTable(logoWidths);
        logoTable.setWidthPercentage(100);

        PdfPCell logoCell = new PdfPCell();
        logoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        logoCell.setBorder(0);
        if (myImage.exists()) {
            Image imgLogo = Image.getInstance(myImage.getAbsolutePath());
            // The logo is forced to 100 by 100 points whatever its original aspect ratio.
            imgLogo.scaleAbsolute(100f, 100f);
            logoCell.addElement(imgLogo);
        }

        logoTable.addCell(logoCell);

        PdfPCell companyCell = new PdfPCell();
        companyCell.setBorder(0);

        Paragraph p0 = new Paragraph();
        p0.setFont(font5);
        p0.add(companyName + "\n");
        p0.setAlignment(Element.ALIGN_CENTER);
        p0.setMultipliedLeading(1);
        companyCell.addElement(p0);

        // iText shapes and orders Arabic text only inside a PdfPTable or ColumnText set to
        // right-to-left run direction. That is why every Arabic string in this method is wrapped
        // in its own one-column RTL table.
        PdfPTable table8 = new PdfPTable(1);
        table8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell c811 = new PdfPCell();
        c811.setBorder(0);
        Paragraph p811 =  new Paragraph(companyArabicName, font2);
        p811.setAlignment(Element.ALIGN_CENTER);
        p811.setMultipliedLeading(1);
        c811.addElement(p811);

        table8.addCell(c811);
        companyCell.addElement(table8);


        Paragraph p1 = new Paragraph();
        p1.setFont(font6);
        p1.add(companyAddress1 + "\n");
        p1.setAlignment(Element.ALIGN_CENTER);
        p1.setMultipliedLeading(1);
        companyCell.addElement(p1);

        Paragraph p2 = new Paragraph();
        p2.setFont(font6);
        p2.add(companyAddress2 + "\n");
        p2.setAlignment(Element.ALIGN_CENTER);
        p2.setMultipliedLeading(1);
        companyCell.addElement(p2);

        Paragraph p3 = new Paragraph();
        p3.setFont(font6);
        p3.add(companyMobile + "\n");
        p3.setAlignment(Element.ALIGN_CENTER);
        p3.setMultipliedLeading(1);
        companyCell.addElement(p3);


        Paragraph p6 = new Paragraph();
        p6.setFont(font6);
        // The C.R label is always printed; companyCRNo is "-" when the setup column is null.
        p6.add("C.R No : "+ companyCRNo + "\n");
        p6.setAlignment(Element.ALIGN_CENTER);
        p6.setMultipliedLeading(1);
        companyCell.addElement(p6);


        Paragraph p4 = new Paragraph();
        p4.setFont(font6);
        // companyGstin already begins with "VAT No. : ", added in showMaster.
        p4.add(companyGstin + "\n");
        p4.setAlignment(Element.ALIGN_CENTER);
        p4.setMultipliedLeading(1);
        companyCell.addElement(p4);

        Paragraph p5 = new Paragraph();
        p5.setFont(font6);
        p5.add("\n");
        p5.setAlignment(Element.ALIGN_CENTER);
        p5.setMultipliedLeading(1);
        companyCell.addElement(p5);

        logoTable.addCell(companyCell);
        document.add(logoTable);


        document.add(Chunk.NEWLINE);

        Paragraph invHeader = new Paragraph();
        invHeader.setFont(font5);
        invHeader.add("TAX INVOICE\n");
        invHeader.setAlignment(Element.ALIGN_CENTER);
        invHeader.setMultipliedLeading(1);
        document.add(invHeader);

        PdfPTable table88 = new PdfPTable(1);
        table88.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);


        PdfPCell c8810 = new PdfPCell();
        c8810.setBorder(0);
        Paragraph p8810 =  new Paragraph("فاتورة ضريبية\n", font2);
        p8810.setAlignment(Element.ALIGN_CENTER);
        p8810.setMultipliedLeading(1);
        c8810.addElement(p8810);


        table88.addCell(c8810);
        document.add(table88);


        // A 3:1 split: the left cell stacks English and Arabic detail pairs, and the right cell
        // holds the QR code.
        PdfPTable headerTable = new PdfPTable(new float[]{3.0f, 1.0f});
        headerTable.setWidthPercentage(100);

        PdfPCell leftCell = new PdfPCell();
        leftCell.setBorder(0);

        PdfPTable leftTable1 = new PdfPTable(1);
        leftTable1.setWidthPercentage(100);

        // Each English line and its Arabic label go into separate nested one-column tables, so
        // only the Arabic ones get RTL direction.
        PdfPCell c8 = new PdfPCell(new Phrase("Invoice No. : " + _invoiceNo + "\n",font3));
        c8.setBorder(0);
        leftTable1.addCell(c8);

        leftCell.addElement(leftTable1);

        PdfPTable welcomeTable1 = new PdfPTable(1);
        welcomeTable1.setWidthPercentage(100);
        welcomeTable1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c812 = new PdfPCell();
        c812.setBorder(0);
        Paragraph p812 =  new Paragraph("رقم الفاتورة", font);
        p812.setAlignment(Element.ALIGN_RIGHT);
        p812.setMultipliedLeading(1);
        c812.addElement(p812);


        c812.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable1.addCell(c812);

        leftCell.addElement(welcomeTable1);

        PdfPTable leftTable2 = new PdfPTable(1);
        leftTable2.setWidthPercentage(100);

        PdfPCell c9 = new PdfPCell(new Phrase("Date : " + _invoiceDate + "\n",font3));
        c9.setBorder(0);
        leftTable2.addCell(c9);

        leftCell.addElement(leftTable2);

        PdfPTable welcomeTable2 = new PdfPTable(1);
        welcomeTable2.setWidthPercentage(100);
        welcomeTable2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c813 = new PdfPCell();
        c813.setBorder(0);
        Paragraph p813 =  new Paragraph("تاريخ", font);
        p813.setAlignment(Element.ALIGN_RIGHT);
        p813.setMultipliedLeading(1);
        c813.addElement(p813);

        c813.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable2.addCell(c813);

        leftCell.addElement(welcomeTable2);

        // Uses the same mapping as the screen: "C" is Cash and any other code is Credit.
        String payModeText = payMode.equals("C") ? "Cash" : "Credit";

        PdfPTable leftTable3 = new PdfPTable(1);
        leftTable3.setWidthPercentage(100);

        PdfPCell c10 = new PdfPCell(new Phrase("Payment Mode : " + payModeText + "\n",font3));
        c10.setBorder(0);
        leftTable3.addCell(c10);

        leftCell.addElement(leftTable3);

        PdfPTable welcomeTable3 = new PdfPTable(1);
        welcomeTable3.setWidthPercentage(100);
        welcomeTable3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c814 = new PdfPCell();
        c814.setBorder(0);
        Paragraph p814 =  new Paragraph("طريقة الدفع", font);
        p814.setAlignment(Element.ALIGN_RIGHT);
        p814.setMultipliedLeading(1);
        c814.addElement(p814);

        c814.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable3.addCell(c814);

        leftCell.addElement(welcomeTable3);

        PdfPTable leftTable4= new PdfPTable(1);
        leftTable4.setWidthPercentage(100);

        PdfPCell c11 = new PdfPCell(new Phrase("Customer : " + _customerName + "\n",font3));
        c11.setBorder(0);
        leftTable4.addCell(c11);

        leftCell.addElement(leftTable4);

        PdfPTable welcomeTable4 = new PdfPTable(1);
        welcomeTable4.setWidthPercentage(100);
        welcomeTable4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c815 = new PdfPCell();
        c815.setBorder(0);
        Paragraph p815 =  new Paragraph("عميل : " + _customerArabicName + "\n", font);
        p815.setAlignment(Element.ALIGN_RIGHT);
        p815.setMultipliedLeading(1);
        c815.addElement(p815);

        c815.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable4.addCell(c815);

        leftCell.addElement(welcomeTable4);

        PdfPTable leftTable5= new PdfPTable(1);
        leftTable5.setWidthPercentage(100);

        // _customerAddress is "-1" when the customer's address column is null.
        PdfPCell c12 = new PdfPCell(new Phrase("Address : " + _customerAddress + "\n",font3));
        c12.setBorder(0);
        leftTable5.addCell(c12);

        leftCell.addElement(leftTable5);

        PdfPTable welcomeTable5 = new PdfPTable(1);
        welcomeTable5.setWidthPercentage(100);
        welcomeTable5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c816 = new PdfPCell();
        c816.setBorder(0);
        Paragraph p816 =  new Paragraph("تبوك", font);
        p816.setAlignment(Element.ALIGN_RIGHT);
        p816.setMultipliedLeading(1);
        c816.addElement(p816);

        c816.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable5.addCell(c816);

        leftCell.addElement(welcomeTable5);

        PdfPTable leftTable6= new PdfPTable(1);
        leftTable6.setWidthPercentage(100);

        PdfPCell c13 = new PdfPCell(new Phrase("VAT No. : " + _customerTaxNo + "\n",font3));
        c13.setBorder(0);
        leftTable6.addCell(c13);

        leftCell.addElement(leftTable6);

        PdfPTable welcomeTable6 = new PdfPTable(1);
        welcomeTable6.setWidthPercentage(100);
        welcomeTable6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        //Arabic

        PdfPCell c817 = new PdfPCell();
        c817.setBorder(0);
        Paragraph p817 =  new Paragraph("الرقم الضريبي", font);
        p817.setAlignment(Element.ALIGN_RIGHT);
        p817.setMultipliedLeading(1);
        c817.addElement(p817);

        c817.setHorizontalAlignment(Element.ALIGN_RIGHT);
        welcomeTable6.addCell(c817);


        leftCell.addElement(welcomeTable6);

        headerTable.addCell(leftCell);

        // QRGen renders the Base64 TLV string into a 100 by 100 bitmap. The bitmap is PNG-encoded
        // into bytes because iText's Image.getInstance takes image bytes, not an Android Bitmap.
        // PNG is lossless, so the quality argument 100 has no effect.
        String qrCodeData = generateQRCodeString();
        Bitmap myBitmap = QRCode.from(qrCodeData).withSize(100,100).bitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        Image qrCode = Image.getInstance(byteArray);

        PdfPCell qrCell = new PdfPCell();
        qrCell.setBorder(0);
        qrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        qrCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        qrCell.addElement(qrCode);

        headerTable.addCell(qrCell);

        document.add(headerTable);

        // Seven columns: SN, Description, Quantity, Unit Price, Taxable Amount, Tax and Total,
        // with relative widths 1:5:1.5:2:2:1.5:2. Each row must add exactly seven cells, or the
        // following cells shift into the wrong columns.
        float[] colsWidth = {1f, 5f, 1.5f,2f,2f,1.5f,2f,};
        PdfPTable itemTable = new PdfPTable(colsWidth);
        itemTable.setWidthPercentage(100);

        PdfPCell c001 = new PdfPCell();
        c001.setHorizontalAlignment(Element.ALIGN_CENTER);
        Paragraph p001 =  new Paragraph("SN", font3);
        p001.setAlignment(Element.ALIGN_CENTER);
        p001.setMultipliedLeading(1);
        c001.addElement(p001);

        PdfPTable itable1 = new PdfPTable(1);
        itable1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic1 = new PdfPCell();
        ic1.setBorder(0);
        Paragraph ip1 =  new Paragraph("رقم", font);
        ip1.setAlignment(Element.ALIGN_CENTER);
        ip1.setMultipliedLeading(1);
        ic1.addElement(ip1);

        itable1.addCell(ic1);
        c001.addElement(itable1);

        itemTable.addCell(c001);

        PdfPCell c003 = new PdfPCell();
        c003.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p003 =  new Paragraph("Description", font3);
        p003.setAlignment(Element.ALIGN_CENTER);
        p003.setMultipliedLeading(1);
        c003.addElement(p003);

        PdfPTable itable3 = new PdfPTable(1);
        itable3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic3 = new PdfPCell();
        ic3.setBorder(0);
        Paragraph ip3 =  new Paragraph("وصف", font);
        ip3.setAlignment(Element.ALIGN_CENTER);
        ip3.setMultipliedLeading(1);
        ic3.addElement(ip3);

        itable3.addCell(ic3);
        c003.addElement(itable3);

        itemTable.addCell(c003);

        PdfPCell c004 = new PdfPCell();
        c004.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p004 =  new Paragraph("Quantity", font3);
        p004.setAlignment(Element.ALIGN_CENTER);
        p004.setMultipliedLeading(1);
        c004.addElement(p004);

        PdfPTable itable4 = new PdfPTable(1);
        itable4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic4 = new PdfPCell();
        ic4.setBorder(0);
        Paragraph ip4 =  new Paragraph("كمية", font);
        ip4.setAlignment(Element.ALIGN_CENTER);
        ip4.setMultipliedLeading(1);
        ic4.addElement(ip4);

        itable4.addCell(ic4);
        c004.addElement(itable4);

        itemTable.addCell(c004);

        PdfPCell c005 = new PdfPCell();
        c005.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p005 =  new Paragraph("Unit Price", font3);
        p005.setAlignment(Element.ALIGN_CENTER);
        p005.setMultipliedLeading(1);
        c005.addElement(p005);

        PdfPTable itable5 = new PdfPTable(1);
        itable5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic5 = new PdfPCell();
        ic5.setBorder(0);
        Paragraph ip5 =  new Paragraph("سعر الوحده", font);
        ip5.setAlignment(Element.ALIGN_CENTER);
        ip5.setMultipliedLeading(1);
        ic5.addElement(ip5);

        itable5.addCell(ic5);
        c005.addElement(itable5);

        itemTable.addCell(c005);

        PdfPCell c006 = new PdfPCell();
        c006.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p006 =  new Paragraph("Taxable Amount", font3);
        p006.setAlignment(Element.ALIGN_CENTER);
        p006.setMultipliedLeading(1);
        c006.addElement(p006);

        PdfPTable itable6 = new PdfPTable(1);
        itable6.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic6 = new PdfPCell();
        ic6.setBorder(0);
        Paragraph ip6 =  new Paragraph("المبلغ الخاضع للضريبة", font);
        ip6.setAlignment(Element.ALIGN_CENTER);
        ip6.setMultipliedLeading(1);
        ic6.addElement(ip6);

        itable6.addCell(ic6);
        c006.addElement(itable6);

        itemTable.addCell(c006);

        PdfPCell c007 = new PdfPCell();
        c007.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p007 =  new Paragraph("Tax", font3);
        p007.setAlignment(Element.ALIGN_CENTER);
        p007.setMultipliedLeading(1);
        c007.addElement(p007);

        PdfPTable itable7 = new PdfPTable(1);
        itable7.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic7 = new PdfPCell();
        ic7.setBorder(0);
        Paragraph ip7 =  new Paragraph("ضريبة", font);
        ip7.setAlignment(Element.ALIGN_CENTER);
        ip7.setMultipliedLeading(1);
        ic7.addElement(ip7);

        itable7.addCell(ic7);
        c007.addElement(itable7);

        itemTable.addCell(c007);

        PdfPCell c008 = new PdfPCell();
        c008.setHorizontalAlignment(Element.ALIGN_LEFT);
        Paragraph p008 =  new Paragraph("Total", font3);
        p008.setAlignment(Element.ALIGN_CENTER);
        p008.setMultipliedLeading(1);
        c008.addElement(p008);

        PdfPTable itable8 = new PdfPTable(1);
        itable8.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell ic8 = new PdfPCell();
        ic8.setBorder(0);
        Paragraph ip8 =  new Paragraph("مجموع", font);
        ip8.setAlignment(Element.ALIGN_CENTER);
        ip8.setMultipliedLeading(1);
        ic8.addElement(ip8);

        itable8.addCell(ic8);
        c008.addElement(itable8);

        itemTable.addCell(c008);

        // The first row, the bilingual headings, repeats at the top of every page the table spans.
        itemTable.setHeaderRows(1);

        DecimalFormat dFormat = new DecimalFormat("0.00");

        // Reads all seven parallel arrays at the same index i, so every array must be at least
        // items.length long.
        for (int i = 0, j = items.length; i < j; i++) {

            String itemRecord = items[i];
            double qtyRecord = qtys[i];
            double rateRecord = rates[i];
            double taxRecord = taxes[i];
            double amtRecord = amounts[i];
            String descRecord = descs[i];
            double txblRecord = taxables[i];

            // Serial numbers start at 1.
            PdfPCell snCell = new PdfPCell(new Phrase(String.valueOf(i + 1),font3));
            snCell.setHorizontalAlignment((Element.ALIGN_CENTER));
            itemTable.addCell(snCell);

            // The description cell shows the item name (BarcodeName) above its description, which
            // sits in a nested RTL table. descs holds "-" when the stored description is empty.
            PdfPCell itemCell = new PdfPCell();
            Paragraph p7 =  new Paragraph(itemRecord, font3);
            p7.setAlignment(Element.ALIGN_TOP);
            p7.setMultipliedLeading(1);
            itemCell.addElement(p7);

            PdfPTable itable00 = new PdfPTable(1);
            itable00.setWidthPercentage(100);
            itable00.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            PdfPCell ic01 = new PdfPCell();
            ic01.setBorder(0);
            Paragraph ip01 =  new Paragraph(descRecord, font);
            ip01.setAlignment(Element.ALIGN_RIGHT);
            ip01.setMultipliedLeading(1);
            ic01.addElement(ip01);

            itable00.addCell(ic01);
            itemCell.addElement(itable00);

            itemTable.addCell(itemCell);

            PdfPCell qtyCell= new PdfPCell(new Phrase(dFormat.format(qtyRecord),font3));
            qtyCell.setHorizontalAlignment((Element.ALIGN_RIGHT));
            itemTable.addCell(qtyCell);

            PdfPCell rateCell= new PdfPCell(new Phrase(dFormat.format(rateRecord),font3));
            rateCell.setHorizontalAlignment((Element.ALIGN_RIGHT));
            itemTable.addCell(rateCell);

            PdfPCell taxableCell= new PdfPCell(new Phrase(dFormat.format(txblRecord),font3));
            taxableCell.setHorizontalAlignment((Element.ALIGN_RIGHT));
            itemTable.addCell(taxableCell);

            // The Tax column prints taxes[i], which addData fills from SIDTaxPercent. The value is
            // the line's tax rate, not a tax amount.
            PdfPCell taxCell= new PdfPCell(new Phrase(dFormat.format(taxRecord),font3));
            taxCell.setHorizontalAlignment((Element.ALIGN_RIGHT));
            itemTable.addCell(taxCell);

            // The Total column is SIDNetAmount for the line.
            PdfPCell totalCell= new PdfPCell(new Phrase(dFormat.format(amtRecord),font3));
            totalCell.setHorizontalAlignment((Element.ALIGN_RIGHT));
            itemTable.addCell(totalCell);

        }

        document.add(itemTable);

        // Each summary row is its own four-column table with the same widths 4:1.5:1.5:1, so the
        // rows line up: a blank spacer, the English label, the Arabic label and the value.
        float[] colsWidth64 = {4f, 1.5f, 1.5f,1f};
        PdfPTable table64 = new PdfPTable(colsWidth64);
        table64.setWidthPercentage(100);

        PdfPCell s64 = new PdfPCell();
        s64.setBorder(0);
        table64.addCell(s64);

        PdfPCell c641= new PdfPCell(new Phrase("Gross Amount",font4));
        table64.addCell(c641);

        PdfPTable summaryTable1 = new PdfPTable(1);
        summaryTable1.setWidthPercentage(100);
        summaryTable1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell summaryCell1 = new PdfPCell();
        summaryCell1.setBorder(0);
        Paragraph summaryp1 =  new Paragraph("المبلغ الإجمالي", font1);
        summaryp1.setAlignment(Element.ALIGN_RIGHT);
        summaryp1.setMultipliedLeading(1);
        summaryCell1.addElement(summaryp1);

        summaryCell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable1.addCell(summaryCell1);

        // Adding a PdfPTable with addCell nests it as a whole cell, which keeps the Arabic label
        // right-to-left inside the normal left-to-right row.
        table64.addCell(summaryTable1);

        PdfPCell c641e= new PdfPCell(new Phrase(dFormat.format(grossAmount),font4));
        c641e.setHorizontalAlignment((Element.ALIGN_RIGHT));
        table64.addCell(c641e);

        document.add(table64);

        PdfPTable table641 = new PdfPTable(colsWidth64);
        table641.setWidthPercentage(100);

        PdfPCell s641 = new PdfPCell();
        s641.setBorder(0);
        table641.addCell(s641);

        PdfPCell c6411= new PdfPCell(new Phrase("Discount",font4));
        table641.addCell(c6411);

        PdfPTable summaryTable2 = new PdfPTable(1);
        summaryTable2.setWidthPercentage(100);
        summaryTable2.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell summaryCell2 = new PdfPCell();
        summaryCell2.setBorder(0);
        Paragraph summaryp2 =  new Paragraph("الخصم", font1);
        summaryp2.setAlignment(Element.ALIGN_RIGHT);
        summaryp2.setMultipliedLeading(1);
        summaryCell2.addElement(summaryp2);

        summaryCell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable2.addCell(summaryCell2);

        table641.addCell(summaryTable2);

        PdfPCell c6411e= new PdfPCell(new Phrase(dFormat.format(discount),font4));
        c6411e.setHorizontalAlignment((Element.ALIGN_RIGHT));
        table641.addCell(c6411e);

        document.add(table641);

        PdfPTable table642 = new PdfPTable(colsWidth64);
        table642.setWidthPercentage(100);

        PdfPCell s642 = new PdfPCell();
        s642.setBorder(0);
        table642.addCell(s642);

        PdfPCell c6412= new PdfPCell(new Phrase("Amount Before Tax",font4));
        table642.addCell(c6412);

        PdfPTable summaryTable3 = new PdfPTable(1);
        summaryTable3.setWidthPercentage(100);
        summaryTable3.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell summaryCell3 = new PdfPCell();
        summaryCell3.setBorder(0);
        Paragraph summaryp3 =  new Paragraph("المبلغ قبل الضريبة", font1);
        summaryp3.setAlignment(Element.ALIGN_RIGHT);
        summaryp3.setMultipliedLeading(1);
        summaryCell3.addElement(summaryp3);

        summaryCell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable3.addCell(summaryCell3);

        table642.addCell(summaryTable3);

        PdfPCell c6412e= new PdfPCell(new Phrase(dFormat.format(amountBeforeTax),font4));
        c6412e.setHorizontalAlignment((Element.ALIGN_RIGHT));
        table642.addCell(c6412e);

        document.add(table642);

        PdfPTable table643 = new PdfPTable(colsWidth64);
        table643.setWidthPercentage(100);

        PdfPCell s643 = new PdfPCell();
        s643.setBorder(0);
        table643.addCell(s643);

        PdfPCell c6413= new PdfPCell(new Phrase("VAT",font4));
        table643.addCell(c6413);

        PdfPTable summaryTable4 = new PdfPTable(1);
        summaryTable4.setWidthPercentage(100);
        summaryTable4.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell summaryCell4 = new PdfPCell();
        summaryCell4.setBorder(0);
        Paragraph summaryp4 =  new Paragraph("ضريبة", font1);
        summaryp4.setAlignment(Element.ALIGN_RIGHT);
        summaryp4.setMultipliedLeading(1);
        summaryCell4.addElement(summaryp4);

        summaryCell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable4.addCell(summaryCell4);

        table643.addCell(summaryTable4);

        // The VAT row shows the full SIMTotalTax, not the cgst or sgst halves.
        PdfPCell c6413e= new PdfPCell(new Phrase(dFormat.format(vat),font4));
        c6413e.setHorizontalAlignment((Element.ALIGN_RIGHT));
        table643.addCell(c6413e);

        document.add(table643);

        PdfPTable table645 = new PdfPTable(colsWidth64);
        table645.setWidthPercentage(100);

        // In the Net Amount row the spacer cell carries the Receiver and Salesman captions side by
        // side instead of staying empty.
        PdfPCell s645 = new PdfPCell();
        s645.setBorder(0);
        PdfPTable table6450 = new PdfPTable(new float[]{1.0f, 1.0f});
        table6450.setWidthPercentage(100);
        PdfPCell c64500 = new PdfPCell(new Phrase("Receiver",font3));
        c64500.setBorder(0);
        table6450.addCell(c64500);

        PdfPCell c64501= new PdfPCell(new Phrase("Salesman",font3));
        c64501.setBorder(0);
        table6450.addCell(c64501);

        s645.addElement(table6450);
        table645.addCell(s645);

        PdfPCell c6445= new PdfPCell(new Phrase("Net Amount",font4));
        table645.addCell(c6445);

        PdfPTable summaryTable5 = new PdfPTable(1);
        summaryTable5.setWidthPercentage(100);
        summaryTable5.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
        PdfPCell summaryCell5 = new PdfPCell();
        summaryCell5.setBorder(0);
        Paragraph summaryp5 =  new Paragraph("كمية الشبكة", font1);
        summaryp5.setAlignment(Element.ALIGN_RIGHT);
        summaryp5.setMultipliedLeading(1);
        summaryCell5.addElement(summaryp5);

        summaryCell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
        summaryTable5.addCell(summaryCell5);

        table645.addCell(summaryTable5);

        PdfPCell c6445e= new PdfPCell(new Phrase(dFormat.format(netAmount),font4));
        c6445e.setHorizontalAlignment((Element.ALIGN_RIGHT));
        table645.addCell(c6445e);

        document.add(table645);

        // Ends the page after the summary; the caller's close() then completes the file.
        document.newPage();
    }

    public void showToast(){

        Toast.makeText(this, "Selected invoice deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the master row for invoiceId into the summary TextViews and into the fields used by
     * the PDF, the receipt and the QR code, then reads the company setup. With more than one row,
     * each later row overwrites the earlier values. With no row, all fields keep their current
     * values.
     */
    private void showMaster() {

        Cursor cursor = dbHelper.getB2BSaleMasterById(invoiceId);

        while (cursor.moveToNext()){

            txtInvoiceId.setText(cursor.getString(cursor.getColumnIndex("SIMTranId")));
            txtCustomer.setText(cursor.getString(cursor.getColumnIndex("SIMCustomerName")));
            // Codes are shown as words: pay mode "C" as Cash and anything else as Credit; tax mode
            // "V" as VAT and anything else as No Tax.
            txtPayMode.setText(cursor.getString(cursor.getColumnIndex("SIMPayMode")).equals("C") ? "Cash" : "Credit");
            txtTaxMode.setText(cursor.getString(cursor.getColumnIndex("SIMTaxMode")).equals("V") ? "VAT" : "No Tax");
            // String.format with %.2f uses the device's default locale, so the decimal separator
            // can be a comma.
            txtGrossAmount.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIMItemGrossAmount"))));
            txtDiscount.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIMItemDiscount"))));
            // The Taxable box shows SIMItemNetAmount, the same value kept in amountBeforeTax.
            txtTaxable.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIMItemNetAmount"))));
            txtTax.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIMTotalTax"))));
            txtNetAmount.setText(String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIMNetAmount"))));
            // The cash discount box is always set to 0.00.
            txtCashDiscount.setText(String.format("%.2f", 0.00));

            grossAmount = cursor.getDouble(cursor.getColumnIndex("SIMItemGrossAmount"));
            discount = cursor.getDouble(cursor.getColumnIndex("SIMItemDiscount"));
            amountBeforeTax = cursor.getDouble(cursor.getColumnIndex("SIMItemNetAmount"));
            // The total tax is split in two halves. For example, a SIMTotalTax of 15 gives cgst
            // 7.5 and sgst 7.5, while vat stays 15.
            cgst = cursor.getDouble(cursor.getColumnIndex("SIMTotalTax")) / 2;
            sgst = cursor.getDouble(cursor.getColumnIndex("SIMTotalTax")) / 2;
            vat = cursor.getDouble(cursor.getColumnIndex("SIMTotalTax"));
            netAmount = cursor.getDouble(cursor.getColumnIndex("SIMNetAmount"));

            // A null customer id becomes "-1", the value then passed to B2BSaleDetail.
            customerId = cursor.isNull(cursor.getColumnIndex("SIMCustomerId")) ?
                    "-1" : String.valueOf(cursor.getInt(cursor.getColumnIndex("SIMCustomerId")));
            customerName = cursor.getString(cursor.getColumnIndex("SIMCustomerName"));
            payMode = cursor.getString(cursor.getColumnIndex("SIMPayMode"));
            taxMode = cursor.getString(cursor.getColumnIndex("SIMTaxMode"));

            _invoiceNo = cursor.getString(cursor.getColumnIndex("SIMTranId"));
            _invoiceDate = cursor.getString(cursor.getColumnIndex("SIMDate"));
            _invoiceCreatedTime = cursor.getString(cursor.getColumnIndex("SIMCreatedTime"));
            _customerName = cursor.getString(cursor.getColumnIndex("SIMCustomerName"));
            // The CustomerRemarks column supplies the Arabic customer name used in the Arabic
            // customer line; a null value becomes "-".
            _customerArabicName = cursor.isNull(cursor.getColumnIndex("CustomerRemarks"))? "-" : cursor.getString(cursor.getColumnIndex("CustomerRemarks"));
            _customerAddress = cursor.isNull(cursor.getColumnIndex("CustomerAddress1"))? "-1" : cursor.getString(cursor.getColumnIndex("CustomerAddress1"));
            _customerTaxNo = cursor.isNull(cursor.getColumnIndex("CustomerTaxNo"))? "-1" : cursor.getString(cursor.getColumnIndex("CustomerTaxNo"));
            _customerBalance = cursor.isNull(cursor.getColumnIndex("CustomerOpeningBalance"))? 0.00 : cursor.getDouble(cursor.getColumnIndex("CustomerOpeningBalance"));

            String status = cursor.getString(cursor.getColumnIndex("SIMStatus"));
            int isSync = cursor.getInt(cursor.getColumnIndex("SIMIsSync"));

            // The invoice is editable only while its status is "F" and it is unsynced (SIMIsSync
            // 0). Any other status, or a synced row, locks it.
            if(status.equals("F") && isSync == 0){
                isEditable = true;
            }
            else{
                isEditable = false;
            }

            // The setup is read inside the master loop, so the company fields are refreshed once
            // per master row, and the last setup row wins.
            Cursor cursorSetup = dbHelper.getSetupData();

            while (cursorSetup.moveToNext()){

                companyName = cursorSetup.getString(cursorSetup.getColumnIndex("SCompanyName"));
                companyAddress1 = cursorSetup.isNull(cursorSetup.getColumnIndex("SAddress1")) ? "" : cursorSetup.getString(cursorSetup.getColumnIndex("SAddress1"));
                companyAddress2 = cursorSetup.isNull(cursorSetup.getColumnIndex("SAddress2")) ? "" : cursorSetup.getString(cursorSetup.getColumnIndex("SAddress2"));
                companyMobile = cursorSetup.isNull(cursorSetup.getColumnIndex("SMobile")) ? "" : cursorSetup.getString(cursorSetup.getColumnIndex("SMobile"));
                // The label is added even when the number is empty, which gives just "Mobile : ".
                companyMobile = "Mobile : " + companyMobile;
                companyGstin = cursorSetup.isNull(cursorSetup.getColumnIndex("STaxNo")) ? "" : cursorSetup.getString(cursorSetup.getColumnIndex("STaxNo"));
                // vatNumber becomes "-" when the column is null and stays unprefixed for QR tag
                // 02. companyGstin becomes "" in that case before it gets its "VAT No. : " prefix.
                vatNumber = cursorSetup.isNull(cursorSetup.getColumnIndex("STaxNo")) ? "-" : cursorSetup.getString(cursorSetup.getColumnIndex("STaxNo"));
                companyGstin = "VAT No. : " + companyGstin;
                companyArabicName = cursorSetup.isNull(cursorSetup.getColumnIndex("SArabicName")) ? "-" : cursorSetup.getString(cursorSetup.getColumnIndex("SArabicName"));
                companyCRNo = cursorSetup.isNull(cursorSetup.getColumnIndex("SCRNo")) ? "-" : cursorSetup.getString(cursorSetup.getColumnIndex("SCRNo"));
            }
        }
    }

    /**
     * Builds one table cell. An id of 0 marks a header cell, which gets no long-click listener.
     * Item cells carry their SIDId, so onLongClick knows which line to remove.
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
        if (id != 0) tv.setOnLongClickListener(this);
        return tv;
    }

    /**
     * The cell fills the row's width and keeps 2-pixel left and bottom margins from its
     * neighbours.
     */
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Adds the four-column header row in white bold text on blue. Every call appends a new row,
     * which is why onLongClick clears the table before calling it again.
     */
    public void addHeaders() {
        TableLayout tl = (TableLayout) findViewById(R.id.table);
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());
        tr.addView(getTextView(0, "ITEM", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "QTY", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "RATE", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tr.addView(getTextView(0, "AMOUNT", Color.WHITE, Typeface.BOLD, Color.BLUE));
        tl.addView(tr, getTblLayoutParams());
    }

    /**
     * Reads the invoice's detail rows, adds one table row per line, and stores the same line at
     * one index in every parallel array. The arrays are sized from getCount before the loop, so i
     * never passes their length.
     */
    public void addData() {

        TableLayout tl = (TableLayout) findViewById(R.id.table);

        Cursor cursor = dbHelper.getB2BSaleDetailById(invoiceId);
        itemCount = cursor.getCount();
        items = new String[itemCount];
        qtys = new double[itemCount];
        rates = new double[itemCount];
        amounts = new double[itemCount];
        taxes = new double[itemCount];

        descs = new String[itemCount];
        taxables = new double[itemCount];

        int i=0;

        while (cursor.moveToNext()){

            TableRow tr = new TableRow(this);
            tr.setLayoutParams(getLayoutParams());

            // All four cells of a row share the line's SIDId as their view id; onLongClick reads
            // that id back from whichever cell is pressed.
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIDId")),
                    cursor.getString(cursor.getColumnIndex("BarcodeName")), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIDQuantity"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIDUnitPrice"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));
            tr.addView(getTextView(cursor.getInt(cursor.getColumnIndex("SIDId")),
                    String.format("%.2f", cursor.getDouble(cursor.getColumnIndex("SIDNetAmount"))), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.colorAccent)));

            // Rows are appended below the header added by addHeaders.
            tl.addView(tr, getTblLayoutParams());

            items[i] = cursor.getString(cursor.getColumnIndex("BarcodeName"));
            qtys[i] = cursor.getDouble(cursor.getColumnIndex("SIDQuantity"));
            rates[i] = cursor.getDouble(cursor.getColumnIndex("SIDUnitPrice"));
            amounts[i] = cursor.getDouble(cursor.getColumnIndex("SIDNetAmount"));
            // taxes stores the line's tax percent (SIDTaxPercent), not its tax amount.
            taxes[i] = cursor.getDouble(cursor.getColumnIndex("SIDTaxPercent"));

            // An empty description becomes "-", so every line has text for the PDF cell and for
            // the receipt image.
            descs[i] = cursor.getString(cursor.getColumnIndex("BarcodeDescription")).isEmpty()? "-" : cursor.getString(cursor.getColumnIndex("BarcodeDescription"));
            taxables[i] = cursor.getDouble(cursor.getColumnIndex("SIDTaxableAmount"));

            i++;
        }
    }

    @Override
    public boolean onLongClick(View v) {

        // findViewById returns the first view with this id; only the id is used afterwards, so any
        // cell of the row is enough.
        final int id = v.getId();
        final TextView t = findViewById(id);

        if (t == null)return true;
        else {

            // A line can be removed only when the invoice is editable and has more than one line.
            // With exactly one line nothing happens, and the press is still consumed by returning
            // true.
            if(itemCount != 1 && isEditable){
                new AlertDialog.Builder(B2BSaleView.this)
                        .setTitle("Confirm")
                        .setMessage("Do you want to delete this row ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The master totals are adjusted from the line's stored values
                                // before the line is deleted, so its quantities and amounts can
                                // still be read by its SIDId.
                                updateInvoiceMaster(id);
                                dbHelper.deleteB2BSaleBarcode(id);

                                TableLayout tl = (TableLayout) findViewById(R.id.table);
                                // removeAllViews also removes the header row, so addHeaders has to
                                // run before addData. showMaster refreshes the displayed totals,
                                // and addData resets itemCount and the arrays.
                                tl.removeAllViews();

                                showMaster();
                                addHeaders();
                                addData();

                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }

            return true;
        }
    }

    /**
     * Reads the given detail line together with its master row, and builds a full set of master
     * columns with that line's share subtracted. It writes the values back through
     * updateB2BMasterData, keyed by SIMId. Columns the removal does not change are copied
     * unchanged, and the method always returns true.
     */
    private boolean updateInvoiceMaster(long sidId) {

        long simId = 0;
        Cursor cursorMaster = dbHelper.getB2BSaleBySIDId(sidId);

        ContentValues values = new ContentValues();

        while (cursorMaster.moveToNext()){

            simId = cursorMaster.getInt(cursorMaster.getColumnIndex("SIMId"));
            values.put("SIMCompanyId", cursorMaster.getString(cursorMaster.getColumnIndex("SIMCompanyId")));
            values.put("SIMId", cursorMaster.getInt(cursorMaster.getColumnIndex("SIMId")));
            values.put("SIMDate", cursorMaster.getString(cursorMaster.getColumnIndex("SIMDate")));
            values.put("SIMPayMode", cursorMaster.getString(cursorMaster.getColumnIndex("SIMPayMode")));
            values.put("SIMTaxMode", cursorMaster.getString(cursorMaster.getColumnIndex("SIMTaxMode")));

            // SIMCustomerId is left out of values when it is null, instead of being written as 0.
            if(!cursorMaster.isNull(cursorMaster.getColumnIndex("SIMCustomerId"))){
                values.put("SIMCustomerId", cursorMaster.getInt(cursorMaster.getColumnIndex("SIMCustomerId")));
            }

            values.put("SIMCustomerName", cursorMaster.getString(cursorMaster.getColumnIndex("SIMCustomerName")));
            values.put("SIMBranchId", cursorMaster.getInt(cursorMaster.getColumnIndex("SIMBranchId")));
            values.put("SIMItemQuantity", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMItemQuantity")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDQuantity")));
            // The gross falls by both the line's gross and its discount. For example, a master
            // gross of 100 with a line gross of 30 and a line discount of 2 becomes 68.
            values.put("SIMItemGrossAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMItemGrossAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDGrossAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDDiscount")));
            values.put("SIMItemDiscount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMItemDiscount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDDiscount")));

            // A line with zero tax is taken out of the non-taxable bucket; any other line is taken
            // out of the taxable bucket. The other bucket is copied unchanged.
            if(cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDTax")) == 0){
                values.put("SIMTaxableAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMTaxableAmount")));
                values.put("SIMNonTaxableAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMNonTaxableAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDTaxableAmount")));
            }
            else {
                values.put("SIMTaxableAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMTaxableAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDTaxableAmount")));
                values.put("SIMNonTaxableAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMNonTaxableAmount")));
            }

            values.put("SIMTotalTax", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMTotalTax")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDTax")));
            // The item net amount falls by the line's SIDGrossAmount.
            values.put("SIMItemNetAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMItemNetAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDGrossAmount")));
            values.put("SIMNetAmount", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMNetAmount")) - cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDNetAmount")));

            double taxPercent = cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDTaxPercent"));
            // The cost is taken net of tax: cost price times quantity, scaled by
            // 100/(100+percent). With a cost of 11.5, a quantity of 2 and 15 percent, 23 * 100/115
            // = 20 is subtracted. taxPercent is a double, so the division is not an integer
            // division.
            double lineCost = (cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDCostPrice")) * cursorMaster.getDouble(cursorMaster.getColumnIndex("SIDQuantity"))) * (100 / (100 + taxPercent));
            values.put("SIMTotalCostPrice", cursorMaster.getDouble(cursorMaster.getColumnIndex("SIMTotalCostPrice")) - lineCost);

            values.put("SIMCreatedUser", cursorMaster.getInt(cursorMaster.getColumnIndex("SIMCreatedUser")));
            values.put("SIMCreatedTime", cursorMaster.getString(cursorMaster.getColumnIndex("SIMCreatedTime")));
            // SIMTranId, sync flag and status are written back unchanged, so the invoice keeps its
            // editable state after a line is removed.
            values.put("SIMTranId", cursorMaster.getString(cursorMaster.getColumnIndex("SIMTranId")));
            values.put("SIMIsSync", cursorMaster.getInt(cursorMaster.getColumnIndex("SIMIsSync")));
            values.put("SIMStatus", cursorMaster.getString(cursorMaster.getColumnIndex("SIMStatus")));
        }

        // If the cursor has no row, simId stays 0 and values stays empty, and that is what is
        // passed on.
        dbHelper.updateB2BMasterData(values, String.valueOf(simId));
        return true;
    }

    /**
     * The public void method(View) signature is the one an XML onClick handler needs. It opens
     * B2BSaleHeader and closes this screen.
     */
    public void newInvoice(View view){

        startActivity(new Intent(B2BSaleView.this, B2BSaleHeader.class));
        finish();
    }

    /**
     * Builds the customer details as plain text, one line each, with a newline after every line.
     * The invoice number gets a "B" prefix here, which the receipt header does not add.
     */
    public String generateInvoiceHeaderString(){
        String invoiceNoLine = "Invoice No : B" + _invoiceNo;
        String dateLine = "Date : " + _invoiceDate;
        String customerLine = "Customer : " + _customerName;
        String customerLineArabic = "عميل : " + _customerArabicName;
        String addressLine = "Address : " + _customerAddress;
        String gstinLine = "VAT No. : " + _customerTaxNo;

        String temp = invoiceNoLine + "\n" +
                dateLine + "\n" +
                customerLine + "\n" +
                customerLineArabic + "\n" +
                addressLine + "\n" +
                gstinLine + "\n";

        return temp;
    }

    /**
     * Builds a plain-text version of the receipt item lines. Each line is 47 columns wide
     * (19+1+6+1+7+1+3+1+8) and is followed by its description as a plain text line, not an image.
     */
    public String generateDetailSection(){

        String temp = "";

        for (int i=0;i<items.length;i++){
            String item = items[i];
            double qty = qtys[i];
            double price = rates[i];
            double tax = taxes[i];
            double amount = amounts[i];
            String desc = descs[i];

            item = fixedLengthString(item, 19) + " ";
            String lineQty = fixedLengthNumber(df.format(qty), 6) + " ";
            String linePrice = fixedLengthNumber(df2.format(price), 7) + " ";
            String lineTax = fixedLengthNumber(df.format(tax), 3) + " ";

            String lineAmount = fixedLengthNumber(df2.format(amount), 8);
            String descNo = desc + "\n";

            temp += item + lineQty + linePrice + lineTax + lineAmount + "\n" +descNo ;
        }

        return temp;
    }

    /**
     * Left-justifies the text in a field exactly length characters wide: shorter text gets
     * trailing spaces and longer text is cut. For example, ("ITEM", 19) gives ITEM plus 15 spaces,
     * and a 25-character name keeps its first 19. A null string is formatted as "null".
     */
    public static String fixedLengthString(String string, int length) {
        return String.format("%1$-"+ length + "s", string).substring(0, length);
    }

    /**
     * Right-justifies the text in exactly length characters. For example, ("12.5", 6) gives two
     * spaces then 12.5. Text longer than length keeps its first characters, so "123456.78" in a
     * width of 8 becomes "123456.7".
     */
    public static String fixedLengthNumber(String number, int length) {
        return String.format("%1$"+ length + "s", number).substring(0, length);
    }

    /**
     * Builds five summary lines, each a 17-column label followed by a 12-column right-aligned
     * amount, 29 columns in all. "Amount Before Tax" is exactly 17 characters, so no label is cut.
     */
    public String generateSummaryString(){
        String grossAmountLine = fixedLengthString("Gross Amount", 17) + fixedLengthNumber(df2.format(grossAmount), 12);
        String discountLine = fixedLengthString("Discount", 17) + fixedLengthNumber(df2.format(discount), 12);
        String amountBeforeTaxLine = fixedLengthString("Amount Before Tax", 17) + fixedLengthNumber(df2.format(amountBeforeTax), 12);
        String vatLine = fixedLengthString("VAT", 17) + fixedLengthNumber(df2.format(vat), 12);
        String cashDiscountLine = fixedLengthString("Cash Discount", 17) + fixedLengthNumber(df2.format(cashDiscount), 12);

        String temp = grossAmountLine + "\n" +
                discountLine + "\n" +
                amountBeforeTaxLine + "\n" +
                vatLine + "\n" +
                cashDiscountLine + "\n";

        return temp;
    }

    // Base64 of the TLV-encoded seller name, VAT number, timestamp, total and VAT amount
    public String generateQRCodeString(){

        // The created time is parsed as yyyy-MM-dd HH:mm:ss in the device's time zone and
        // reformatted in UTC with a literal Z. The timestamp is therefore converted, not just
        // relabelled.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date invDate = null;
        try {
            invDate = inputFormat.parse(_invoiceCreatedTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String outputDateStr = outputFormat.format(invDate);
        // An empty tax number is replaced by "-", so tag 02 never has a length of 0.
        if(vatNumber.equals("")){
            vatNumber = "-";
        }


        // Tags 01 to 05 are concatenated in this order. Both the total and the VAT amount use two
        // decimals through df2.
        String nameVal = getTagValue("01", companyName);
        String vatVal = getTagValue("02", vatNumber);
        String dateVal = getTagValue("03", outputDateStr);

        String totalVal = getTagValue("04",  df2.format(netAmount));
        String taxVal = getTagValue("05", df2.format(vat));

        String tlvVal = nameVal + vatVal + dateVal + totalVal + taxVal;

        // tlvVal is hex text. Converting it to bytes before Base64 makes the payload the raw TLV
        // bytes rather than the hex characters.
        byte[] strArray = hexStringToByteArray(tlvVal);

        return Base64.encodeToString(strArray, Base64.NO_WRAP);
    }

    // Hex TLV entry: tag, UTF-8 byte length and UTF-8 value
    private String getTagValue(String tag, String textValue){
        try {
            final String formatString = "%x";
            byte[] bytes = textValue.getBytes("UTF-8");
            // BigInteger with signum 1 reads the bytes as one positive number, and %x prints that
            // number in hex. For example, tag "01" with value "AB" gives bytes 41 and 42, a length
            // of 2, and the result "01024142".
            String text = String.format(formatString, new BigInteger(1, bytes));

            int len = textValue.getBytes("UTF-8").length;

            // %02x writes the byte count as at least two hex digits; for example, a 12-byte value
            // gives "0c".
            return tag + String.format("%02x", len) + text;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // UTF-8 is a charset every Java platform must support, so this catch and the null return
        // are not reached in practice.
        return null;
    }

    /**
     * Decodes hex text at two characters per byte. For example, "01024142" gives the bytes 01, 02,
     * 41 and 42, so the input must have an even length.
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
     * Centres each company line on the 48-column receipt by right-aligning a line of length L in
     * L/2+24 columns. For example, a 14-character line gets width 31, so 17 leading spaces and a
     * centre near column 24. Lines longer than 48 characters get a width shorter than themselves
     * and lose their last characters.
     */
    public String generateCompanyDetail(){

        endPoint = (companyAddress1.length() / 2) + 24;
        String address1Line = fixedLengthNumber(companyAddress1, endPoint);

        endPoint = (companyAddress2.length() / 2) + 24;
        String address2Line = fixedLengthNumber(companyAddress2, endPoint);

        endPoint = (companyMobile.length() / 2) + 24;
        String mobileLine = fixedLengthNumber(companyMobile, endPoint);

        String crNoLine = "C.R No. : " + companyCRNo;
        endPoint = (crNoLine.length() / 2) + 24;
        crNoLine = fixedLengthNumber(crNoLine, endPoint);

        endPoint = (companyGstin.length() / 2) + 24;
        String gstinLine = fixedLengthNumber(companyGstin, endPoint);

        String temp = address1Line + "\n" +
                address2Line + "\n" +
                mobileLine + "\n" +
                crNoLine + "\n" +
                gstinLine + "\n";
        return temp;
    }

    /**
     * Builds the whole receipt as ESC/POS formatted text for the first paired Bluetooth printer
     * and prints it in one call. [L] and [C] align a line, <b> and <font size='tall'> style it,
     * <img> embeds a bitmap given as hex, and <qrcode> prints the QR payload. Any exception,
     * including a connection failure, is shown as a toast.
     */
    public void printReceipt(View view) throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {

        // Without the BLUETOOTH permission the method only requests it and returns without
        // printing, so printing has to be started again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_BLUETOOTH);
            return;
        }

        try {
            // The arguments are printer dpi 201, printable width 70 mm and 48 characters per line, the
            // width the receipt lines are laid out for. 70 mm at 201 dpi is about 554 dots, the width
            // of the bitmaps built by getBitmapCenter and getBitmapRight.
            EscPosPrinter printer = new EscPosPrinter(BluetoothPrintersConnections.selectFirstPaired(), 201, 70f, 48);
            // The company name is centred the same way as in generateCompanyDetail and later
            // printed bold and tall.
            endPoint = (companyName.length() / 2) + 24;
            companyNameLine = fixedLengthNumber(companyName, endPoint);

            endPoint = (companyArabicName.length() / 2) + 24;
            // This local variable shadows the field. The padded name is only drawn into a centred
            // bitmap, because Arabic text goes to the printer as an image.
            String companyArabicName = fixedLengthString(this.companyArabicName, endPoint);

            String offset = " ";
            // The header uses the same 47-column layout as each item line, so the column titles
            // sit over their values.
            String itemHeader = fixedLengthString("ITEM", 19) + offset +
                    fixedLengthNumber("QTY", 6) + offset +
                    fixedLengthNumber("RATE", 7) + offset +
                    fixedLengthNumber("VAT", 3) + offset +
                    fixedLengthNumber("AMOUNT", 8) ;

            // "TAX INVOICE" has 11 characters. Right-aligned in 29 columns it gets 18 leading
            // spaces, which puts it near the middle of the line.
            endPoint = 29;
            String invoiceHeader = fixedLengthNumber("TAX INVOICE", endPoint);

            endPoint = 30;
            String invoiceArabicHeader = fixedLengthString("فاتورة ضريبية", endPoint);

            String netAmountLine = fixedLengthString("Net Amount", 17) + fixedLengthNumber(df2.format(netAmount), 12);
            String prevBalanceLine = "";

            // When the option is off, prevBalanceLine stays empty, but its surrounding newlines
            // are still printed.
            if(showPreviousBalance){
                prevBalanceLine = fixedLengthString("Previous Balance", 17) + fixedLengthNumber(df2.format(_customerBalance), 12);
            }

            String invoiceNoLine = "Invoice No : " + _invoiceNo;
            String dateLine = "Date : " + _invoiceDate;
            String customerLine = "Customer : " + _customerName;
            String addressLine = "Address : " + _customerAddress;
            String gstinLine = "VAT No. : " + _customerTaxNo;
            String customerLineArabic = "عميل : " + _customerArabicName;

            String invoiceNoLined = invoiceNoLine + "\n" +
                    dateLine + "\n" +
                    customerLine + "\n";

            String addressLined = addressLine + "\n" +
                    gstinLine + "\n";


            Bitmap custArabicBitmap = getBitmapRight(customerLineArabic, 38, 50);

            String headerString ="";

            // Arabic text is printed as an image
            headerString += "[L]" + invoiceNoLined + "[L]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer,
                    getBitmapRight(customerLineArabic, 28, 40))+ "</img>\n";
            // Address and VAT number are plain left-aligned text lines.
            headerString += "[L]" + addressLined;

            String detailString = "";

            for (int i=0;i<items.length;i++){

                String item = items[i];
                double qty = qtys[i];
                double price = rates[i];
                double tax = taxes[i];
                double amount = amounts[i];
                String desc = descs[i];

                item = fixedLengthString(item, 19) + offset;
                String lineQty = fixedLengthNumber(df.format(qty), 6) + offset;
                String linePrice = fixedLengthNumber(df2.format(price), 7) + offset;
                String lineTax = fixedLengthNumber(df.format(tax), 3) + offset;

                String lineAmount = fixedLengthNumber(df2.format(amount), 8) ;

                detailString += "[L]" + item + lineQty + linePrice + lineTax + lineAmount + "\n";
                // Each description is printed as its own image line under its item line, drawn by
                // getBitmapRight from the 5-pixel left offset.
                detailString += "[L]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapRight(desc, 28, 40)) + "</img>\n";


            }

            File storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File myImage = new File(storagePath.getAbsolutePath() + "/ssp_logo.jpg");

            String logoImage = "";

            if (myImage.exists()){

                // The logo is decoded at full size and converted to printer hex by the library,
                // which fits it to the printer's width settings.
                Bitmap logoImageBitmap = BitmapFactory.decodeFile(myImage.getAbsolutePath());
                logoImage = "<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, logoImageBitmap)+ "</img>\n";
            }


            // The sections are joined in this order: logo, company name and Arabic name, company
            // details, bilingual title, customer header, item header and lines, summary, net
            // amount, optional previous balance, QR code and a trailing blank line.
            final String textToPrint = "[L]\n[C]" + logoImage +
                    "\n[L]<b><font size='tall'>" + companyNameLine + "</font></b>\n" +
                    "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapCenter(companyArabicName,36, 40)) + "</img>\n"+
                    "[L]" + generateCompanyDetail() +
                    "\n[L]-----------------------------------------------\n" +
                    "[L]<font size='tall'>" + invoiceHeader + "</font>\n" +
                    "[C]<img>" + PrinterTextParserImg.bitmapToHexadecimalString(printer, getBitmapCenter(invoiceArabicHeader,36, 40)) + "</img>\n" +
                    "\n[L]-----------------------------------------------\n"+
                    headerString +
                    "[L]" + itemHeader + "\n[L]" +
                    "-----------------------------------------------\n"+
                    detailString +
                    "[L]-----------------------------------------------\n" +
                    "[L]" + generateSummaryString() +
                    "[L]<font size='tall'>" + netAmountLine + "</font>\n" +
                    "\n[L]" + prevBalanceLine + "\n" +
                    "\n[C]<qrcode size='25'>" + generateQRCodeString() + "</qrcode>\n" +
                    "[L]             ";

            // Sends the whole receipt in a single call on the connection chosen when the printer
            // was created.
            printer.printFormattedText(textToPrint);

        } catch (Exception e) {
            Toast.makeText(thisActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders text centred on a white bitmap 554 pixels wide and exactly as tall as the text's
     * bounds. getClipBounds overwrites textRect with the canvas bounds (0, 0, 554, height) before
     * the text is measured again. The baseline y works out to minus the text's top: with bounds
     * top -30 and bottom 8 the bitmap is 38 high and y = 19 + 19 - 8 = 30, so the tallest glyph
     * touches the top edge.
     */
    private Bitmap getBitmapCenter(String text, int textSize, int margin) {

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        Bitmap bmp = Bitmap.createBitmap(554, textRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        canvas.getClipBounds(textRect);

        int cHeight = textRect.height();
        int cWidth = textRect.width();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        // x is 277 minus half the text width minus the bounds' left offset, which centres the
        // glyphs in the 554-pixel canvas.
        float x = cWidth/2f - textRect.width()/2f - textRect.left;
        float y = cHeight/2f + textRect.height()/2f - textRect.bottom;
        canvas.drawText(text, x, y, textPaint);

        return bmp;

    }

    /**
     * Renders text the same way as getBitmapCenter, except that the text starts 5 pixels from the
     * left edge instead of being centred.
     */
    private Bitmap getBitmapRight(String text, int textSize, int margin) {

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        Bitmap bmp = Bitmap.createBitmap(554, textRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);

        canvas.getClipBounds(textRect);

        int cHeight = textRect.height();
        int cWidth = textRect.width();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float x = 5;
        float y = cHeight/2f + textRect.height()/2f - textRect.bottom;
        canvas.drawText(text, x, y, textPaint);

        return bmp;

    }
}
