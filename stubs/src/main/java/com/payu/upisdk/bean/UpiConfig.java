/*
 * Holds each UPI setting in a public field; every setter only stores its value, with no check or
 * conversion.
 */
package com.payu.upisdk.bean;

/** Stand-in for PayU's UPI SDK config: the values the UPI parser sets. */
public class UpiConfig {
    public String payuPostData, paymentType, transactionID, merchantKey, packageNameForSpecificApp, postUrl, webServiceUrl;
    public int disableIntentSeamlessFailure, merchantResponseTimeout;
    public boolean phonePeUserCacheEnabled, production;

    public void setPayuPostData(String value) { payuPostData = value; }
    public void setPaymentType(String value) { paymentType = value; }
    public void setTransactionID(String value) { transactionID = value; }
    public void setMerchantKey(String value) { merchantKey = value; }
    public void setPackageNameForSpecificApp(String value) { packageNameForSpecificApp = value; }
    public void setDisableIntentSeamlessFailure(int value) { disableIntentSeamlessFailure = value; }
    public void setMerchantResponseTimeout(int value) { merchantResponseTimeout = value; }
    public void setPhonePeUserCacheEnabled(boolean value) { phonePeUserCacheEnabled = value; }
    public void setPostUrl(String value) { postUrl = value; }
    public void setWebServiceUrl(String value) { webServiceUrl = value; }
    public void setProduction(boolean value) { production = value; }
}
