package com.payu.olamoney.callbacks;

/** Stand-in for PayU's Ola Money callback: the failure the eligibility check reports. */
public interface OlaMoneyCallback {
    void onPaymentInitialisationFailure(int errorCode, String message);
}
