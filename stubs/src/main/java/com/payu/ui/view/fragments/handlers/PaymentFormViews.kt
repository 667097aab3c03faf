package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.EditText
import android.widget.TextView

/** Stand-in for PayU CheckoutPro's payment-form holder: the views its observers show or colour. */
class PaymentFormViews(
    var footer: View? = null,
    var container: View? = null,
    var titleText: TextView? = null,
    var subtitleText: TextView? = null,
    var firstField: EditText? = null
)
