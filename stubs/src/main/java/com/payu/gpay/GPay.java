package com.payu.gpay;

/** Stand-in for PayU's Google Pay entry point: the versions its events carry. */
public class GPay {
    public static String cb_version_name;
    public static String upi_sdk_version;
}
