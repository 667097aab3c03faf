package com.payu.base.listeners;

import android.graphics.drawable.Drawable;

/** Stand-in for PayU CheckoutPro's logo callback. */
public interface PaymentOptionImageCallback {
    void paymentOptionImageCallback(Drawable drawable);
}
