/*
 * Robolectric tests of a return made against a retail sale. saleWithReturn() runs
 * B2CSaleTest.sale(), presses Add Return, returns one Basmati Rice and lands on B2CSaleReturnView,
 * whose single table shows both the sale lines and the returned lines. balance() joins the six
 * sale totals with the return amount and the remaining balance, so one assertion compares the
 * whole state. Stock, SaleReturnMaster and B2CSaleMaster are read back through Shop's query
 * helpers.
 */
package com.example.smartshop;

import static com.example.smartshop.B2CSaleTest.totals;
import static com.example.smartshop.Shop.cell;
import static com.example.smartshop.Shop.confirm;
import static com.example.smartshop.Shop.grant;
import static com.example.smartshop.Shop.longPress;
import static com.example.smartshop.Shop.num;
import static com.example.smartshop.Shop.pick;
import static com.example.smartshop.Shop.row;
import static com.example.smartshop.Shop.rows;
import static com.example.smartshop.Shop.savedPdf;
import static com.example.smartshop.Shop.stock;
import static com.example.smartshop.Shop.text;
import static com.example.smartshop.Shop.type;
import static com.example.smartshop.Shop.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.Manifest;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** B2C sale return from the invoice view: B2CSaleReturn, then B2CSaleReturnView and its actions. */
@RunWith(RobolectricTestRunner.class)
public class B2CSaleReturnTest extends ShopTest {
    /**
     * Like B2CSaleTest.addLine but with no unit spinner; an empty discount string is typed as it
     * is.
     */
    static void addReturnLine(B2CSaleReturn ret, String item, String qty, String discount) throws Exception {
        pick(ret, R.id.ret_autoComplete_Barcode, item);
        type(ret, R.id.ret_quantity_value, qty);
        type(ret, R.id.ret_discount_value, discount);
        Shop.press(ret, "Add to Return");
    }

    /** The sale of B2CSaleTest, then a return of one Basmati Rice from its view. */
    static B2CSaleReturnView saleWithReturn() throws Exception {
        B2CSaleView view = B2CSaleTest.sale();
        Shop.press(view, "Add Return");
        // The sale view opens the return entry screen for invoice 11000.
        B2CSaleReturn ret = Shop.open(view);
        addReturnLine(ret, "Basmati", "1", "");
        Shop.press(ret, "Finish");
        return Shop.open(ret);
    }

    /** Sale and return total, return amount and balance as the return view shows them. */
    static String balance(B2CSaleReturnView view) {
        // Eight space-separated values: the sale's gross, discount, taxable amount, tax, cash
        // discount and net, then the return amount and the net less the return.
        return totals(view) + " " + text(view, R.id.textView_return_amt) + " " + text(view, R.id.textView_balance);
    }

    @Test
    public void returnFromSaleViewShowsBothSidesAndRaisesStock() throws Exception {
        B2CSaleReturnView view = saleWithReturn();
        assertEquals("11000", text(view, R.id.textView_id));
        // The heading, the two sale lines and the returned rice.
        assertEquals(4, rows(view));
        // One rice at 45.00 plus 15 % is 51.75, shown with quantity -1.00.
        assertEquals("Basmati Rice 5kg -1.00 51.75", cell(view, 3, 0) + " " + cell(view, 3, 1) + " " + cell(view, 3, 3));
        // The balance is 167.90 - 51.75 = 116.15. Rice stock, 118 after the sale, rises by the one
        // returned to 119.
        assertEquals("156.00 10.00 146.00 21.90 0.00 167.90 51.75 116.15", balance(view));
        assertEquals(119, stock(101), 0);
        // The return is numbered 13000 and keeps the sale's customer id, 1.
        assertEquals("13000 1", value("SELECT SRMTranId || ' ' || SRMCustomerId FROM SaleReturnMaster"));
    }

    @Test
    public void returnChecksShowTheirToastAndStoreNothing() throws Exception {
        B2CSaleView sale = B2CSaleTest.sale();
        Shop.press(sale, "Add Return");
        B2CSaleReturn ret = Shop.open(sale);
        Shop.press(ret, "Add to Return");
        assertEquals("You must select an item", ShadowToast.getTextOfLatestToast());
        pick(ret, R.id.ret_autoComplete_Barcode, "Basmati");
        Shop.press(ret, "Add to Return");
        assertEquals("You must enter a valid quantity", ShadowToast.getTextOfLatestToast());
        // With no line added, Finish is refused: no return row is saved and rice stays at the 118
        // left by the sale.
        Shop.press(ret, "Finish");
        assertEquals("You must add some items", ShadowToast.getTextOfLatestToast());
        assertEquals("0", value("SELECT COUNT(*) FROM SaleReturnMaster"));
        assertEquals(118, stock(101), 0);
    }

    @Test
    public void invoiceListOpensAnInvoiceWithAReturnInTheReturnView() throws Exception {
        saleWithReturn();
        B2CSaleList list = Robolectric.buildActivity(B2CSaleList.class).setup().get();
        assertEquals("116.15", cell(list, 1, 3));   // net less the return
        Shop.press(list, "Show Invoices");   // so are the totals, load after load
        assertEquals("116.15 0.00 116.15", text(list, R.id.b2c_textview_cash_total) + " "
                + text(list, R.id.b2c_textview_credit_total) + " " + text(list, R.id.b2c_textview_total));
        // Since this invoice has a return, the long press opens the return view rather than the
        // sale view.
        longPress(list, 1);
        B2CSaleReturnView view = Shop.open(list);
        assertEquals("51.75", text(view, R.id.textView_return_amt));
    }

    @Test
    public void editSaleReturnsToTheReturnView() throws Exception {
        B2CSaleReturnView view = saleWithReturn();
        // Edit Sale opens the sale detail again; after Finish, the return view comes back.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_sale));
        B2CSaleDetail detail = Shop.open(view);
        B2CSaleTest.addLine(detail, "Sunflower", 0, "4", "");
        Shop.press(detail, "Finish");
        view = Shop.open(detail);
        // The 4 x 18.50 = 74.00 added gives gross 230, taxable 220, VAT 33 and net 253; less the
        // 51.75 return, that is 201.25.
        assertEquals("230.00 10.00 220.00 33.00 0.00 253.00 51.75 201.25", balance(view));
        // Rice stays at 119 and oil falls from 80 to 76, so only the new line changes stock.
        assertEquals(119, stock(101), 0);
        assertEquals(76, stock(201), 0);
    }

    @Test
    public void deleteReturnThenDeleteSale() throws Exception {
        B2CSaleReturnView view = saleWithReturn();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_return));
        confirm();
        assertEquals("Selected invoice has been deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("L", value("SELECT SRMStatus FROM SaleReturnMaster"));
        // Deleting the return marks it 'L' and also sets the sale's SIMReturnAmount back to 0.
        assertEquals(0, num("SELECT SIMReturnAmount FROM B2CSaleMaster"), 0);
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(view, 3);   // a line of the deleted return stays as it is
        assertSame(before, ShadowDialog.getLatestDialog());
        // The sale is deleted through its own action, and it too is marked 'L' after confirmation.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_sale));
        confirm();
        assertEquals("L", value("SELECT SIMStatus FROM B2CSaleMaster"));
    }

    @Test
    public void longPressInACommaLocaleDeletesAReturnLineButNotTheHeader() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            B2CSaleReturnView view = saleWithReturn();
            // The heading row refuses a long press, so performLongClick returns false.
            assertFalse(row(view, 0).getChildAt(0).performLongClick());
            longPress(view, 3);   // the returned rice, its quantity shown as -1,00
            confirm();
            assertEquals(3, rows(view));
            // The heading and the two sale lines remain and no return detail row is left, so a
            // line shown with a comma decimal can still be deleted.
            assertEquals("0", value("SELECT COUNT(*) FROM SaleReturnDetail"));
        } finally {
            // Restored in finally so that later tests do not run in the German locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cashDiscountLowersNetAndBalance() throws Exception {
        B2CSaleReturnView view = saleWithReturn();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        // 167.90 - 7.90 = 160.00 net, and the balance falls by the same amount to 108.25.
        confirm("7.90");
        assertEquals("156.00 10.00 146.00 21.90 7.90 160.00 51.75 108.25", balance(view));
        assertEquals(160, num("SELECT SIMNetAmount FROM B2CSaleMaster"), 1e-9);
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_discount));
        B2CSaleTest.assertNumberField();
        confirm("5");   // replaces the first discount
        // The second discount of 5 gives 162.90 net and a balance of 111.15.
        assertEquals("156.00 10.00 146.00 21.90 5.00 162.90 51.75 111.15", balance(view));
        assertEquals(162.9, num("SELECT SIMNetAmount FROM B2CSaleMaster"), 1e-9);
    }

    @Test
    public void savePdfOffersTheFileToAViewer() throws Exception {
        // Both storage permissions are granted before savedPdf, which does whatever checking this
        // test has.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        savedPdf(saleWithReturn());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printReceiptShowsSaleReturnAndBalance() throws Exception {
        // Net Sale is the sale's 167.90; Net Amount is the 116.15 left after the 51.75 return.
        B2CSaleTest.assertPrints(saleWithReturn(), "Smart Trading", "Basmati Rice 5kg         2   45.00  15    92.00",
                "Net Sale               167.90", "Return Amount           51.75", "Net Amount             116.15");
    }

    @Test
    public void editReturnThenLongPressDeletesReturnAndSaleLines() throws Exception {
        B2CSaleReturnView view = saleWithReturn();
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_return));
        // Edit Return opens the entry screen for the same return, which already holds the rice
        // line.
        B2CSaleReturn ret = Shop.open(view);
        addReturnLine(ret, "Sunflower", "2", "2");
        Shop.press(ret, "Finish");
        view = Shop.open(ret);
        // 51.75 + (2 x 18.50 - 2) + 15 %
        assertEquals("156.00 10.00 146.00 21.90 0.00 167.90 92.00 75.90", balance(view));
        assertEquals(5, rows(view));
        assertEquals(119, stock(101), 0);   // the earlier return line is not counted twice
        // Oil rises by the 2 returned, from 80 to 82.
        assertEquals(82, stock(201), 0);
        // Still one return master: the new line joins the existing return.
        assertEquals("1", value("SELECT COUNT(*) FROM SaleReturnMaster"));

        longPress(view, 4);   // the returned oil
        // Deleting the oil line brings the return back to the single rice at 51.75.
        confirm();
        assertEquals(4, rows(view));
        assertEquals("156.00 10.00 146.00 21.90 0.00 167.90 51.75 116.15", balance(view));
        // the return of one rice alone: gross 45, cost 38
        assertEquals(45, num("SELECT SRMItemGrossAmount FROM SaleReturnMaster"), 1e-9);
        assertEquals(38, num("SELECT SRMTotalCostPrice FROM SaleReturnMaster"), 1e-9);

        longPress(view, 1);   // the sold rice
        confirm();
        // Without the rice line the sale is the water alone: 66.00, VAT 9.90, net 75.90. The 51.75
        // return still counts, leaving 24.15.
        assertEquals("66.00 0.00 66.00 9.90 0.00 75.90 51.75 24.15", balance(view));
        // The stored cost is now 3 x 13 for the water alone.
        assertEquals(39, num("SELECT SIMTotalCostPrice FROM B2CSaleMaster"), 1e-9);
    }
}
