/*
 * Holds a CheckoutLayer together with a Handler bound to the main looper; the other handler field
 * is not assigned by the constructor.
 */
package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.Looper;

import com.payu.checkoutpro.layers.CheckoutLayer;

public final class CheckoutHandlers {

    public final CheckoutLayer layer;

    public Handler handler;
    public final Handler mainHandler;

    public CheckoutHandlers(CheckoutLayer checkoutLayer) {
        layer = checkoutLayer;
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
