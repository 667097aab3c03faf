package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.TextView

/** Stand-in for PayU CheckoutPro's card-form holder: the number and expiry boxes, errors and tip icons. */
class CardViews(
    var numberContainer: View? = null,
    var numberError: TextView? = null,
    var numberTipIcon: View? = null,
    var expiryContainer: View? = null,
    var expiryError: TextView? = null,
    var expiryTipIcon: View? = null
)
