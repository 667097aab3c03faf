package com.payu.base.models

/** Stand-in for PayU CheckoutPro's API layer: the payment's parameters and the merchant's look. */
open class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null, var config: BaseConfig? = null)

/** Stand-in for PayU CheckoutPro's payment parameters: the amount and the merchant's own charges. */
class PayUPaymentParams @JvmOverloads constructor(var amount: String? = null, var additionalCharges: HashMap<String, String>? = null)

/** Stand-in for PayU CheckoutPro's checkout config: the merchant's primary colour (#RRGGBB). */
class BaseConfig(var primaryColor: String? = null)
