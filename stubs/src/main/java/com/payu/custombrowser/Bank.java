package com.payu.custombrowser;

/** Stand-in for PayU's custom browser: the merchant key and transaction id its analytics carry. */
public class Bank {
    public static String keyAnalytics;
    public static String transactionID;
}
