package com.payu.paymentparamhelper;

import java.util.Map;

import org.json.JSONObject;

/** Stand-in for PayU's parameter helpers that the parsers call. */
public class PayuUtils {
    /** The text of a value, or null for null. */
    public static String valueOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The number in the text, or 0 when there is none. */
    public static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The map as JSON text, or null when it can't be written. */
    public static String hashMapToJson(Map<String, Object> map) {
        try {
            return new JSONObject(map).toString();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
