package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's closed-loop wallet option; the wallet sheets only hold it. */
public class OlwPaymentOption {
}
