package com.payu.upisdk;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Not PayU code: a plain stand-in for PayU's UPI SDK wrapper, which the custom browser's UPI bridge
 * loads by name. It tells the bridge's handler, by event name, whether the UPI app of a payment
 * type is installed.
 */
public final class UpiWrapper {
    /** The events the bridge's handler takes, dispatched by name. */
    interface Events {
        void isPaymentOptionAvailable(Boolean available, String paymentType);
    }

    private static final Map<String, String> APPS = Map.of("PPINTENT", "com.phonepe.app",
            "TEZ", "com.google.android.apps.nbu.paisa.user", "SAMPAY", "com.samsung.android.spay");
    private final Events events;

    UpiWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String key, String phone, String paymentType, String email) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(APPS.getOrDefault(paymentType, ""), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        events.isPaymentOptionAvailable(installed, paymentType);
    }
}
