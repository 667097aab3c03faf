package com.payu.ui.model.utils

import android.util.Log

/** Stand-in for PayU CheckoutPro's analytics: the events go to the log. */
object AnalyticsUtils {
    private const val TAG = "PayUAnalytics"

    fun logProceedToPayFromQuickPay(context: Any?, position: Int, paymentType: String?, bankName: String?) {
        Log.d(TAG, "quick pay: $position $paymentType $bankName")
    }

    fun logOtherFromQuickPay(context: Any?) {
        Log.d(TAG, "quick pay: other options")
    }

    fun logCPCallbackEventKibana(source: Any?, type: CPCallbackType) {
        Log.d(TAG, "callback: $type")
    }
}
