/*
 * Each event method only writes one debug line to the Android log under the tag PayUAnalytics,
 * never using its context or source argument and leaving out some others, such as the option and
 * offer of logMakePaymentEvent; getCTANameValueForPaymentType alone logs nothing and maps each
 * listed payment type to a tile name.
 */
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

    fun logKibanaInfoEvent(context: Any?, event: String, value: String? = null, eventData: Any? = null) {
        Log.d(TAG, "$event $eventData")
    }

    fun logData(context: Any?, event: String, data: Map<String, Any>) {
        Log.d(TAG, "$event $data")
    }

    fun logEventNameForKibana(context: Any?, event: String) {
        Log.d(TAG, event)
    }

    fun logBackButtonClickEvent(source: Any?, cta: String, screen: String, isExit: Boolean) {
        Log.d(TAG, "$cta $screen $isExit")
    }

    fun logOtpSubmission(context: Any?, event: String, status: String) {
        Log.d(TAG, "$event $status")
    }

    fun logOtpSubmissionForKibana(context: Any?, event: String, status: String) {
        Log.d(TAG, "$event $status")
    }

    @JvmOverloads
    fun logMakePaymentEvent(context: Any?, option: Any?, offer: Any? = null, cta: String? = null) {
        Log.d(TAG, "make payment $cta")
    }

    /** The analytics name of a payment type's tile, e.g. CARD gives "Cards". */
    fun getCTANameValueForPaymentType(type: com.payu.base.models.PaymentType): String? = when (type) {
        com.payu.base.models.PaymentType.CARD -> "Cards"
        com.payu.base.models.PaymentType.NB -> "Net Banking"
        com.payu.base.models.PaymentType.WALLET -> "Wallets"
        com.payu.base.models.PaymentType.SODEXO -> "Sodexo"
        com.payu.base.models.PaymentType.UPI, com.payu.base.models.PaymentType.UPI_INTENT -> "UPI"
        com.payu.base.models.PaymentType.EMI -> "EMI"
        com.payu.base.models.PaymentType.BNPL -> "Pay Later"
        com.payu.base.models.PaymentType.CLOSED_LOOP_WALLET -> "Wallet"
    }

    fun logTilesData(context: Any?, name: String, event: String, tilesEnabled: Boolean, position: Int) {
        Log.d(TAG, "$event $name $position $tilesEnabled")
    }

    fun logTilesDataForKibana(context: Any?, name: String, event: String, position: Int, tilesEnabled: Boolean) {
        Log.d(TAG, "$event $name $position $tilesEnabled")
    }

    fun logVerifyVpa(context: Any?, event: String, success: Boolean) {
        Log.d(TAG, "$event $success")
    }

    fun logVerify(context: Any?, event: String, type: com.payu.base.models.PaymentType, bankCode: String, success: Boolean) {
        Log.d(TAG, "$event $type $bankCode $success")
    }

    fun logCheckoutScreenLoadedEvent(context: Any?, startTime: Long?) {
        Log.d(TAG, "checkout loaded in ${startTime?.let { System.currentTimeMillis() - it }} ms")
    }

    fun logGvDataShown(context: Any?, event: String, recommended: Int, loggedIn: Boolean, paidByGv: Boolean, gvCount: Int) {
        Log.d(TAG, "$event $recommended $loggedIn $paidByGv $gvCount")
    }

    fun logGVDataForKibana(context: Any?, event: String, recommended: Int, gvCount: Int, paidByGv: Boolean, loggedIn: Boolean) {
        Log.d(TAG, "$event $recommended $gvCount $paidByGv $loggedIn")
    }

    fun logCheckoutL1CTAClickEvent(context: Any?, cta: String, section: String) {
        Log.d(TAG, "$cta $section")
    }
}
