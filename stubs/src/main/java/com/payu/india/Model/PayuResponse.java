package com.payu.india.Model;

import java.util.ArrayList;

/**
 * Stand-in for PayU's payment-options answer, under the member names its callers use (PayU ships
 * the class obfuscated): W the closed-loop wallets, f the net-banking banks, g the wallets, T the
 * pay-later options and p the closed-loop wallets reached by UPI, each with its code (e), category
 * (b) and charge (h; l for pay-later); y UPI's charge, I the closed-loop wallet's name (e), J its
 * balance (b), and H the GST percentages by kind.
 */
public class PayuResponse {
    public ArrayList<PaymentDetails> W = new ArrayList<>();
    public ArrayList<PaymentDetails> f = new ArrayList<>();
    public ArrayList<PaymentDetails> g = new ArrayList<>();
    public ArrayList<PaymentDetails> T = new ArrayList<>();
    public ArrayList<PaymentDetails> p = new ArrayList<>();
    public PaymentDetails y;
    public PaymentDetails I;
    public PaymentDetails J;
    public TaxSpecification H;

    /** Whether a closed-loop wallet can be paid through UPI. */
    public boolean p() {
        return p != null && !p.isEmpty();
    }

    /** Stand-in for one option's details: code, category, charge, pay-later charge. */
    public static class PaymentDetails {
        public String e, b, h, l;

        public PaymentDetails() {
        }

        public PaymentDetails(String code, String charge) {
            e = code;
            h = charge;
        }
    }

    /** Stand-in for the GST percentages: net banking (c), wallets (e), UPI (f), UPI wallets (k), pay-later (l), closed-loop wallets (m). */
    public static class TaxSpecification {
        public String c, e, f, k, l, m;
    }
}
