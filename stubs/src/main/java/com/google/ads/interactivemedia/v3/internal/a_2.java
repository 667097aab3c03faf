package com.google.ads.interactivemedia.v3.internal;

import android.util.Log;

/**
 * Stand-in for a shrinker-merged helper class of the built app; only the member the PayU parts
 * call: u logs an exception's message after the given prefix under the tag.
 */
public final class a_2 {
    private a_2() {
    }

    public static void u(Exception e, StringBuilder prefix, String tag) {
        Log.d(tag, prefix.append(e.getMessage()).toString());
    }
}
