package com.payu.india.Model;

/** Stand-in for PayU's UPI option: its payment state name (b), as the filter reads it. */
public class Upi {
    public String b;
}
