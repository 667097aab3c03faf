package com.payu.custombrowser.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the custom browser's analytics event: one JSON object of the given values. */
public class AnalyticsBuilder {
    public static String build(Context context, String key, String value, String bank, String merchantKey, String txnId, String pageType) {
        try {
            return new JSONObject().put("package_name", context.getPackageName()).put("key", key).put("value", value)
                    .put("bank", bank).put("merchant_key", merchantKey).put("txnid", txnId).put("page_type", pageType).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
