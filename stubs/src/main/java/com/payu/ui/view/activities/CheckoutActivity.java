package com.payu.ui.view.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Stand-in for PayU CheckoutPro's checkout screen, the host of its sheets and fragments. */
public class CheckoutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
    }
}
