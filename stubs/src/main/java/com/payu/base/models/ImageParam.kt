package com.payu.base.models

/** Stand-in for PayU CheckoutPro's logo request: the option, whether it is a card, a default drawable. */
class ImageParam(val paymentOption: PaymentOption, val isCardScheme: Boolean, val defaultDrawable: Int)
