package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's closed-loop wallet option: its balance. */
public class OlwPaymentOption {
    public String balance = "0";
}
