package com.payu.ui.model.listeners

/** Stand-in for the merchant's CheckoutPro callback: the calls these parts make. */
interface PayUCheckoutProListener {
    fun onPaymentCancel(isTxnInitiated: Boolean)
}
