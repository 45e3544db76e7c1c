/*
 * Shows the activity_row layout when created and does nothing else.
 */
package com.example.smartshop;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class row extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_row);
    }
}
