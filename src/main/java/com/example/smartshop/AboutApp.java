/*
 * Fills the about screen once its layout is set: the app name comes from a string resource and the
 * version line is "Version " followed by BuildConfig.VERSION_NAME.
 */
package com.example.smartshop;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        ((TextView) findViewById(R.id.txt_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txt_app_version)).setText("Version " + BuildConfig.VERSION_NAME);
    }
}
