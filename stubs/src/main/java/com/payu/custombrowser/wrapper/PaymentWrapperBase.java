package com.payu.custombrowser.wrapper;

import com.payu.custombrowser.PayUCustomBrowserCallback;

/** Stand-in for the custom browser's payment wrapper base: the callback that wrappers report to. */
public class PaymentWrapperBase {
    public PayUCustomBrowserCallback callback;
}
