package com.payu.custombrowser.util;

/** Stand-in for the custom browser's UPI app payment options. */
public enum PaymentOption { PHONEPE, SAMSUNGPAY, TEZ }
