/*
 * Tests the app's start under Robolectric with native graphics, so drawing a view gives real
 * pixels. launch resolves the launcher activity from the manifest, builds it, and follows it when
 * it finishes itself after starting another activity. The tests use that entry point to check
 * which screen a first start shows, to save a picture of it, and to check that the Parameter
 * screen accepts a five-character company id and rejects a shorter one. No setup data is stored in
 * this class before launching.
 */
package com.example.smartshop;

import static com.example.smartshop.Shop.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.smartshop.data.SmartShopDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher activity, as Android finds it from the manifest, and the first
 * Parameter screen. README's start command runs {@link #launcherOpensParameterOnFreshInstall}, which
 * saves a picture of the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the launcher activity and follows the activity it hands on to. */
    static Activity launch() throws Exception {
        // Limiting the intent to the app's own package keeps launcher activities of other packages
        // out of the query.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity in the manifest, get(0) throws instead
        // of returning null.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // setup() takes the activity through create, start and resume, so any hand-on happens
        // inside it.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A redirecting launcher starts another activity and finishes itself; only then is the
        // started intent passed to Shop.start and the activity it gives is returned.
        if (activity.isFinishing() && next != null) {
            activity = Shop.start(next);
        }
        return activity;
    }

    @Test
    public void launcherOpensParameterOnFreshInstall() throws Exception {
        Activity activity = launch();
        // Nothing is stored before launch here, so the launcher must send the user to Parameter.
        assertTrue(activity instanceof Parameter);

        View window = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(), so its size is not zero, which createBitmap
        // would reject.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + png.getAbsolutePath());
    }

    /**
     * Fills every Parameter field with fixed values; only the company id differs between tests,
     * "SMART" (five characters) passing and "SMA" (three) failing.
     */
    static void fillParameter(Activity p, String companyId) {
        type(p, R.id.param_company_id, companyId);
        type(p, R.id.param_company_name, "Smart Trading");
        type(p, R.id.param_branch_id, "1");
        type(p, R.id.param_b2c_no, "1000");
        type(p, R.id.param_b2b_no, "2000");
        type(p, R.id.param_return_no, "3000");
        type(p, R.id.param_receipt_no, "4000");
        type(p, R.id.param_user_id, "1");
        type(p, R.id.param_account_id, "100");
        type(p, R.id.param_url, "http://127.0.0.1:1/Service.asmx");
        type(p, R.id.param_pwd, "secret");
    }

    @Test
    public void savedParameterReturnsToMainMenu() throws Exception {
        Parameter p = (Parameter) launch();
        fillParameter(p, "SMART");
        // Calls the save handler directly, with no view, as a button click would.
        p.saveParameter(null);

        assertTrue(new SmartShopDBHelper(p).isSetupDone());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds the recorded MainActivity to check that it stays open rather than finishing at
        // once.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void companyIdMustHaveFiveCharacters() throws Exception {
        Parameter p = (Parameter) launch();
        fillParameter(p, "SMA");
        p.saveParameter(null);

        // The toast text is compared exactly, so any change to the message breaks this test.
        assertEquals("You must enter a valid company", ShadowToast.getTextOfLatestToast());
        assertFalse(new SmartShopDBHelper(p).isSetupDone());
        assertFalse(p.isFinishing());
    }
}
