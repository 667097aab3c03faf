package com.payu.olamoney.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for PayU's Ola Money analytics event: one event as JSON text. */
public final class AnalyticsEvents {
    public static String create(Context context, String key, String value, String merchantKey, String txnId) {
        try {
            return new JSONObject().put("package_name", context.getPackageName()).put("event_key", key)
                    .put("event_value", value).put("merchant_key", merchantKey).put("txnid", txnId).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
