package com.payu.paymentparamhelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for PayU's post-data builder: checks the mandatory parameters and joins the set ones
 * into a form-encoded body with the payment type as "pg".
 */
public class PaymentPostParams {
    private static final String[] MANDATORY = {"key", "txnid", "amount", "productinfo", "firstname", "email", "surl", "furl", "hash"};
    private final PaymentParams params;
    private final String paymentType;

    public PaymentPostParams(PaymentParams params, String paymentType) {
        this.params = params;
        this.paymentType = paymentType;
    }

    public PostData getPaymentPostParams() {
        PostData postData = new PostData();
        for (String key : MANDATORY) {
            Object value = params.values.get(key);
            if (value == null || value.toString().isEmpty()) {
                postData.setCode(5001);
                postData.setStatus("ERROR");
                postData.setResult("Mandatory param " + key + " is missing");
                return postData;
            }
        }
        // PayU's builder posts card fields under PayU's own names (such as ccnum) and checks them
        // per payment type; this stub posts the setter names as set.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.values.entrySet()) {
            body.append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8)).append('&');
        }
        body.append("pg=").append(paymentType);
        postData.setCode(0);
        postData.setStatus("SUCCESS");
        postData.setResult(body.toString());
        return postData;
    }
}
