package com.payu.custombrowser.bean;

/** Stand-in for PayU's custom browser config: the payment's post data ("key=…&txnid=…"). */
public class CustomBrowserConfig {
    private String payuPostData;

    public String getPayuPostData() { return payuPostData; }
    public void setPayuPostData(String value) { payuPostData = value; }
}
