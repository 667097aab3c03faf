package com.payu.olamoney.utils;

import android.util.Log;

/** Stand-in for PayU's Ola Money logger. */
public final class OlaLogger {
    public static void log(String message) {
        Log.d("PayUOlaMoney", message);
    }
}
