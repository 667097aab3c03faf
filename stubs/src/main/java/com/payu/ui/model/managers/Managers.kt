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
}
