package com.example.smartshop;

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
import android.widget.EditText;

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
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        return activity;
    }

    @Test
    public void launcherOpensParameterOnFreshInstall() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof Parameter);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen saved to " + png.getAbsolutePath());
    }

    static void fillParameter(Activity p, String companyId) {
        ((EditText) p.findViewById(R.id.param_company_id)).setText(companyId);
        ((EditText) p.findViewById(R.id.param_company_name)).setText("Smart Trading");
        ((EditText) p.findViewById(R.id.param_branch_id)).setText("1");
        ((EditText) p.findViewById(R.id.param_b2c_no)).setText("1000");
        ((EditText) p.findViewById(R.id.param_b2b_no)).setText("2000");
        ((EditText) p.findViewById(R.id.param_return_no)).setText("3000");
        ((EditText) p.findViewById(R.id.param_receipt_no)).setText("4000");
        ((EditText) p.findViewById(R.id.param_user_id)).setText("1");
        ((EditText) p.findViewById(R.id.param_account_id)).setText("100");
        ((EditText) p.findViewById(R.id.param_url)).setText("http://127.0.0.1:1/Service.asmx");
        ((EditText) p.findViewById(R.id.param_pwd)).setText("secret");
    }

    @Test
    public void savedParameterReturnsToMainMenu() throws Exception {
        Parameter p = (Parameter) launch();
        fillParameter(p, "SMART");
        p.saveParameter(null);

        assertTrue(new SmartShopDBHelper(p).isSetupDone());
        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void companyIdMustHaveFiveCharacters() throws Exception {
        Parameter p = (Parameter) launch();
        fillParameter(p, "SMA");
        p.saveParameter(null);

        assertEquals("You must enter a valid company", ShadowToast.getTextOfLatestToast());
        assertFalse(new SmartShopDBHelper(p).isSetupDone());
        assertFalse(p.isFinishing());
    }
}
