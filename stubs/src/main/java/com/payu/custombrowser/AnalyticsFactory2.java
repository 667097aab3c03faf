package com.payu.custombrowser;

import android.app.Activity;

import com.payu.payuanalytics.analytics.factory.AnalyticsFactory;
import com.payu.payuanalytics.analytics.model.AnalyticsType;
import com.payu.payuanalytics.analytics.model.BaseAnalytics;

/** Stand-in for the custom browser's analytics lookup: PayU's event analytics for an activity. */
public final class AnalyticsFactory2 {
    private AnalyticsFactory2() {
    }

    public static BaseAnalytics create(Activity activity) {
        return new AnalyticsFactory(activity).getAnalyticsClass(AnalyticsType.PAYU_ANALYTICS);
    }
}
