package com.payu.india.Model;

/** Stand-in for PayU's payment product entry: its product name (b), as the filter reads it. */
public class PaymentProductDetails {
    public String b;
}
