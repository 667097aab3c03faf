package com.payu.ui.view.fragments

import com.payu.base.models.PaymentOption

/** Stand-in for PayU CheckoutPro's saved card option. */
class SavedCard(bankName: String? = null) : PaymentOption(bankName)
