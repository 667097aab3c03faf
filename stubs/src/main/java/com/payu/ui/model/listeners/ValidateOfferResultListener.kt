package com.payu.ui.model.listeners

/** Stand-in for PayU CheckoutPro's offer validation callback. */
interface ValidateOfferResultListener {
    fun onValidateOfferResponse(isValid: Boolean)
}
