package com.payu.gpay.utils;

import android.util.Log;

/** Stand-in for PayU's Google Pay logger. */
public final class GPayLogger {
    public static void log(String message) {
        Log.d("PayUGPay", message);
    }
}
