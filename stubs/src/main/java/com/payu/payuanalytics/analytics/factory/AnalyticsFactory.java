package com.payu.payuanalytics.analytics.factory;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.BaseAnalytics;
import com.payu.payuanalytics.analytics.model.PayUAnalytics;
import com.payu.payuanalytics.analytics.model.PayUDeviceAnalytics;

/** Stand-in for PayU's analytics factory. */
public final class AnalyticsFactory {
    /**
     * The context is ignored in this stub, while PayU's factory keeps it for analytics that send
     * events to PayU, not only to the log.
     */
    public AnalyticsFactory(Context context) {
    }

    public BaseAnalytics getAnalyticsClass(AnalyticsType type) {
        return type == AnalyticsType.PAYU_DEVICE_ANALYTICS ? new PayUDeviceAnalytics() : new PayUAnalytics();
    }
}
