/*
 * Shows four on/off options stored as boolean keys in the default SharedPreferences and saves the
 * switch states back. On create, each key is read, and a key that is not true is explicitly
 * written as false so it exists in storage. Saving writes all four switches in one editor commit
 * via apply and confirms with a toast.
 */
package com.example.smartshop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Preference extends AppCompatActivity {

    private Switch swtSyncAllCustomer, swtShowBalance, swtEdit, swtCustomer;

    /**
     * Each flag starts false and becomes true only when its stored key is true; onCreate then
     * copies it to the matching switch.
     */
    boolean syncAllCustomer = false;
    boolean showPreviousBalance = false;
    boolean editInvoice = false;
    boolean createCustomer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);

        swtSyncAllCustomer = (Switch)findViewById(R.id.switch_sync_all_customer);
        swtShowBalance = (Switch)findViewById(R.id.pref_show_balance);
        swtEdit = (Switch)findViewById(R.id.pref_edit_invoice);
        swtCustomer = (Switch)findViewById(R.id.pref_create_customer);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // A true value is kept. Otherwise false is written so the key is present for readers that
        // check it, and the flag stays false.
        if(pref.getBoolean("sync-all-customer-key", false)) {
            syncAllCustomer = pref.getBoolean("sync-all-customer-key", false);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("sync-all-customer-key", false);
            editor.apply();
        }

        if(pref.getBoolean("show-previous-balance-key", false)) {
            showPreviousBalance = pref.getBoolean("show-previous-balance-key", false);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("show-previous-balance-key", false);
            editor.apply();
        }

        if(pref.getBoolean("edit-transaction-key", false)) {
            editInvoice = pref.getBoolean("edit-transaction-key", false);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("edit-transaction-key", false);
            editor.apply();
        }

        if(pref.getBoolean("create-customer-key", false)) {
            createCustomer = pref.getBoolean("create-customer-key", false);
        } else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("create-customer-key", false);
            editor.apply();
        }

        swtSyncAllCustomer.setChecked(syncAllCustomer);
        swtShowBalance.setChecked(showPreviousBalance);
        swtEdit.setChecked(editInvoice);
        swtCustomer.setChecked(createCustomer);
    }

    /**
     * All four keys are written in one edit. apply updates the in-memory preferences at once and
     * writes to disk in the background.
     */
    public void savePreference(View view) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("sync-all-customer-key", swtSyncAllCustomer.isChecked());
        editor.putBoolean("show-previous-balance-key", swtShowBalance.isChecked());
        editor.putBoolean("edit-transaction-key", swtEdit.isChecked());
        editor.putBoolean("create-customer-key", swtCustomer.isChecked());
        editor.apply();

        Toast.makeText(Preference.this, "Preferences have been saved", Toast.LENGTH_SHORT).show();
    }
}
