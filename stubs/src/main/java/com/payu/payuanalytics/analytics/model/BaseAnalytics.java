package com.payu.payuanalytics.analytics.model;

import android.util.Log;

/** Stand-in for PayU's analytics: events go to the log, not to PayU. */
public class BaseAnalytics {
    public void log(String event) {
        Log.d(getClass().getSimpleName(), event);
    }
}
