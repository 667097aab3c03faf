package com.payu.custombrowser.bean;

/** Stand-in for PayU's custom browser config; the parsed config only holds it. */
public class CustomBrowserConfig {
}
