package com.payu.base.models

/** Stand-in for PayU CheckoutPro's API layer: the payment's parameters and the merchant's look. */
open class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null, var config: BaseConfig? = null)

/** Stand-in for PayU CheckoutPro's payment parameters: the amount. */
class PayUPaymentParams(var amount: String? = null)

/** Stand-in for PayU CheckoutPro's checkout config: the merchant's primary colour (#RRGGBB). */
class BaseConfig(var primaryColor: String? = null)
