package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BillingCycle;
import com.payu.paymentparamhelper.siparams.enums.BillingLimit;
import com.payu.paymentparamhelper.siparams.enums.BillingRule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for PayU's standing-instruction details: cycle (a), interval (b), amount (c), currency
 * (d), start (e) and end (f) dates, remarks (g), limit (j), rule (k), billing date (l).
 */
public class SIParamsDetails {
    public BillingCycle a;
    public int b;
    public String c, d, e, f, g, l;
    public BillingLimit j;
    public BillingRule k;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("billingCycle", a).put("billingInterval", b).put("billingAmount", c)
                .put("billingCurrency", d).put("paymentStartDate", e).put("paymentEndDate", f)
                .put("remarks", g).put("billingLimit", j).put("billingRule", k).put("billingDate", l);
    }
}
