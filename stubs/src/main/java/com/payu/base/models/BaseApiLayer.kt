package com.payu.base.models

import com.payu.base.listeners.PaymentOptionImageCallback

/**
 * Stand-in for PayU CheckoutPro's API layer: the payment's parameters and the merchant's look; an
 * option's logo comes from PayU's logo server, which isn't here, so none comes back and the caller
 * keeps its own.
 */
open class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null, var config: BaseConfig? = null) {
    open fun getImageForPaymentOption(imageParam: ImageParam, callback: PaymentOptionImageCallback) {
    }
}

/** Stand-in for PayU CheckoutPro's payment parameters: the amount and the merchant's own charges. */
class PayUPaymentParams @JvmOverloads constructor(var amount: String? = null, var additionalCharges: HashMap<String, String>? = null)

/** Stand-in for PayU CheckoutPro's checkout config: the merchant's primary colour (#RRGGBB). */
class BaseConfig(var primaryColor: String? = null)
