package com.payu.custombrowser.bean;

import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.util.PaymentOption;

import java.util.EnumSet;
import java.util.Set;

/** Stand-in for PayU's custom browser state: the merchant's callback and the available payment options. */
public enum CustomBrowserState {
    SINGLETON;

    private final Set<PaymentOption> paymentOptions = EnumSet.noneOf(PaymentOption.class);
    private PayUCustomBrowserCallback payuCustomBrowserCallback;

    public PayUCustomBrowserCallback getPayuCustomBrowserCallback() { return payuCustomBrowserCallback; }
    public void setPayuCustomBrowserCallback(PayUCustomBrowserCallback value) { payuCustomBrowserCallback = value; }

    public Set<PaymentOption> getPaymentOption() { return paymentOptions; }

    public void setPaymentOption(PaymentOption option) {
        if (option != null) paymentOptions.add(option);
    }

    public void removePaymentOption(PaymentOption option) {
        paymentOptions.remove(option);
    }
}
