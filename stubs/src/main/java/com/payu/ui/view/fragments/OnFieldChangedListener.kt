package com.payu.ui.view.fragments

/** Stand-in for PayU CheckoutPro's listener of a formatted input field. */
interface OnFieldChangedListener {
    fun onFieldChanged(id: Int?, value: String)
}
