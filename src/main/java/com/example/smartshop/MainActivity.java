/*
 * Serves as the home screen of the app. On creation it opens the local database helper, asks for
 * external storage write permission, and sends the user to the Parameter screen (closing itself)
 * when the helper reports that setup is not done. Its public View handlers each launch one screen:
 * sales headers, receipts, setup, or customer creation, the last gated by a boolean preference.
 * Location permission is checked on every resume, and MyService.isRunning is called only when both
 * coarse and fine location are granted.
 */
package com.example.smartshop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.smartshop.data.SmartShopDBHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the location permission request; onRequestPermissionsResult compares
     * against it to tell those results apart from the storage request, which uses code 1.
     */
    int PERMISSION_ID = 44;
    SmartShopDBHelper dbHelper;
    /**
     * Keys into the default SharedPreferences; CREATE_CUSTOMER_KEY gates addCustomer, and a
     * missing value reads as false, so access is denied until something stores true.
     */
    public static final String CREATE_CUSTOMER_KEY = "create-customer-key";
    public static final String SYNC_ALL_CUSTOMER_KEY = "sync-all-customer-key";
    public static final String EDIT_TRANSACTION_KEY = "edit-transaction-key";
    public static final String SHOW_PREVIOUS_BALANCE_KEY = "show-previous-balance-key";
    boolean hasCreateCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        dbHelper = new SmartShopDBHelper(this);
        // The return value is ignored: on API 23+ without the permission this only starts the
        // system dialog, and onCreate carries on without waiting for the answer.
        isStoragePermissionGranted();

        // Default Preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean(SYNC_ALL_CUSTOMER_KEY, false)) {
            SharedPreferences.Editor preferenceEditor = prefs.edit();
            preferenceEditor.putBoolean(SYNC_ALL_CUSTOMER_KEY, false);
            preferenceEditor.apply();
        }


        // Check Setup
        checkSetup();
    }

    /**
     * Passes callerActivity "MAIN" to Parameter, and finish() takes this activity off the back
     * stack so Back does not return to a home screen whose setup is incomplete.
     */
    private void checkSetup() {
        if (!dbHelper.isSetupDone()){
            Intent i = new Intent(MainActivity.this, Parameter.class);
            i.putExtra("callerActivity","MAIN");
            startActivity(i);
            finish();
        }
    }


    /**
     * The unused View parameter gives the signature Android needs for a click handler named in a
     * layout's onClick attribute.
     */
    public void addB2CSale(View view) {
        Intent saleActivity = new Intent(MainActivity.this, B2CSaleHeader.class);
        startActivity(saleActivity);
    }

    public void addB2BSale(View view) {
        Intent saleActivity = new Intent(MainActivity.this, B2BSaleHeader.class);
        startActivity(saleActivity);
    }

    public void addSRTSale(View view) {
        Intent saleActivity = new Intent(MainActivity.this, SRTSaleHeader.class);
        startActivity(saleActivity);
    }

    public void addReceipt(View view) {
        Intent receiptActivity = new Intent(MainActivity.this, Receipt.class);
        startActivity(receiptActivity);
    }


    public void addCustomer(View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Read on every tap rather than once in onCreate, so a change to the preference made
        // elsewhere applies without restarting this screen.
        hasCreateCustomer = prefs.getBoolean(CREATE_CUSTOMER_KEY, false);
        if (hasCreateCustomer) {
            Intent i = new Intent(MainActivity.this, NewCustomer.class);
            startActivity(i);
        }else {
            Toast.makeText( MainActivity.this, "You don't have access to this module", Toast.LENGTH_SHORT ).show();
        }
    }

    public void openSetup(View view) {
        Intent i = new Intent(MainActivity.this, Setup.class);
        startActivity(i);
    }



    // Storage Permission For Externel Storage Write Action
    public boolean isStoragePermissionGranted() {
        // Returns true only if the permission is already held; otherwise it requests it with code
        // 1 and returns false even if the user grants it a moment later.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    // this is for location permission.
    private boolean checkPermissions() {
        // Both coarse and fine location must be granted; if either is missing the result is false.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ID);
    }

    /**
     * Checks whether location is switched on at device level, which is separate from the app
     * holding the permission; either the GPS or the network provider is enough.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_ID) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including on return from a permission dialog, so a fresh location
        // grant takes effect without recreating the activity.
        if (checkPermissions()) {
            MyService.isRunning();
        }
    }
}
