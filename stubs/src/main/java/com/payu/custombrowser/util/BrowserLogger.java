package com.payu.custombrowser.util;

import android.util.Log;

/** Stand-in for the custom browser's logger: messages go to the log. */
public final class BrowserLogger {
    private BrowserLogger() {
    }

    public static void log(String message) {
        Log.d("PayUCustomBrowser", message);
    }
}
