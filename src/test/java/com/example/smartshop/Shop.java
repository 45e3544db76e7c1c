package com.example.smartshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.smartshop.data.SmartShopDBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;

import shopserver.ShopServer;

/**
 * What the tests share: the stand-in web service on a free port of 127.0.0.1, a Setup row pointing
 * at it (as Parameter saves it), and the items and customers that Setup's sync stores.
 */
final class Shop {
    static final String PASSWORD = "secret";

    private Shop() {
    }

    static ShopServer startServer() throws Exception {
        return ShopServer.start(0, PASSWORD, Paths.get(ShopServer.DEFAULT_SEED));
    }

    /** Stores the Setup row of branch 1 that points at the server. */
    static void storeSetup(ShopServer server) {
        ContentValues setup = new ContentValues();
        setup.put("SCompanyId", "SMART");
        setup.put("SCompanyName", "Smart Trading");
        setup.put("SAddress1", "King Road");
        setup.put("SAddress2", "Jeddah");
        setup.put("SMobile", "0500000000");
        setup.put("SEmail", "shop@example.com");
        setup.put("STaxNo", "300000000000003");
        setup.put("SBranchId", "1");
        setup.put("SB2CStartNo", "1000");
        setup.put("SB2BStartNo", "2000");
        setup.put("SReturnStartNo", "3000");
        setup.put("SReceiptStartNo", "4000");
        setup.put("SUserId", "1");
        setup.put("SCashAccountId", "100");
        setup.put("SWebserviceUrl", server.url());
        setup.put("SAdminPassword", PASSWORD);
        setup.put("SArabicName", "سمارت");
        setup.put("SCRNo", "4030000000");
        new SmartShopDBHelper(RuntimeEnvironment.getApplication()).insertSetupData(setup);
    }

    /** A Setup row, then the customers and items synced through Setup's own buttons. */
    static void storeSetupAndMasterData(ShopServer server) throws Exception {
        storeSetup(server);
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        setup.importCustomer(null);
        setup.importBarcode(null);
    }

    /** Taps the view of the activity's window that shows this text, as a user would. */
    static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }

    /** Creates and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return (T) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }
}
