/*
 * Names only the first missing key in array order; null values count as missing.
 */
package com.payu.upisdk.parser;

import java.util.Map;

/** Stand-in for PayU's check of a UPI parameter map: the mandatory keys must be present. */
public class ParserValidator {
    private static final String[] MANDATORY = {"key", "transaction_id", "amount", "product_info", "first_name",
            "email", "android_surl", "android_furl", "payment_mode", "hashes"};
    private final String message;

    private ParserValidator(String message) {
        this.message = message;
    }

    public static ParserValidator paymentValidation(Map<?, ?> params) {
        if (params == null) return new ParserValidator("Params map is missing");
        for (String key : MANDATORY) {
            if (params.get(key) == null) return new ParserValidator(key + " is missing");
        }
        return new ParserValidator(null);
    }

    public boolean isValid() { return message == null; }

    public String getMessage() { return message; }
}
