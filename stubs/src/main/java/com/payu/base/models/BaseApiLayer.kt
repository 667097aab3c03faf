package com.payu.base.models

/** Stand-in for PayU CheckoutPro's API layer: the payment's parameters. */
open class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null)

/** Stand-in for PayU CheckoutPro's payment parameters: the amount. */
class PayUPaymentParams(var amount: String? = null)
