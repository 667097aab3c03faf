package com.payu.custombrowser.bean;

import com.payu.custombrowser.util.PaymentOption;

/** Stand-in for PayU's custom browser result: a payment option, whether it is available, a message. */
public class CustomBrowserResultData {
    private PaymentOption paymentOption;
    private boolean paymentOptionAvailable;
    private String errorMessage;

    public PaymentOption getPaymentOption() { return paymentOption; }
    public void setPaymentOption(PaymentOption value) { paymentOption = value; }
    public boolean isPaymentOptionAvailable() { return paymentOptionAvailable; }
    public void setPaymentOptionAvailable(boolean value) { paymentOptionAvailable = value; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String value) { errorMessage = value; }
}
