package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/** Stand-in for PayU CheckoutPro's connectivity watcher: one receiver for connectivity changes. */
object NetworkManager {
    private var receiver: BroadcastReceiver? = null

    @JvmStatic
    fun registerReceiver(context: Context) {
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
            }
        }
        @Suppress("DEPRECATION")
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}

/** Stand-in for PayU CheckoutPro's offer filters. */
object OfferFilterManager {
    var filters: HashMap<String, Any?> = HashMap()

    @JvmStatic
    fun resetOfferFilterData() {
        filters = HashMap()
    }

    /** The modes an offer holds for. */
    @JvmStatic
    fun filterPaymentMode(offer: com.payu.base.models.SelectedOfferInfo, modes: List<com.payu.base.models.PaymentMode>?) =
        modes.orEmpty().filter { mode -> mode.type != null && offer.paymentTypes?.contains(mode.type) == true }
}

/**
 * Stand-in for PayU CheckoutPro's Sodexo (closed-loop wallet) sheet handler: the card's bank,
 * balance and the amount to pay, and the callback of its load-and-pay action.
 */
class ClwBottomSheetHandler(
    val context: Context?,
    val callback: Any?,
    val bankName: String?,
    val balance: String,
    val amount: String
) : BottomSheetManager()
