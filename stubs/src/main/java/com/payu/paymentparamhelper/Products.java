package com.payu.paymentparamhelper;

/** Stand-in for PayU's mutual-fund product entry: the fields the UPI parser fills. */
public class Products {
    public String a, b, c, d, e, f, g, h, i, j, k, l;
}
