package com.google.ads.interactivemedia.v3.internal;

import android.util.Log;

import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.util.AnalyticsBuilder;

/**
 * Stand-in for a shrinker-merged helper class of the built app; only the member the PayU parts
 * call: u logs an exception's message after the given prefix under the tag; f reads one value
 * (the name's case ignored) from the custom browser config's post data, or "" when it has none.
 */
public final class a_2 {
    private a_2() {
    }

    public static void u(Exception e, StringBuilder prefix, String tag) {
        Log.d(tag, prefix.append(e.getMessage()).toString());
    }

    public static String f(CustomBrowserConfig config, AnalyticsBuilder analyticsParams, String name) {
        String postData = config.getPayuPostData();
        if (postData == null) return "";
        for (String pair : postData.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) return pair.substring(eq + 1);
        }
        return "";
    }
}
