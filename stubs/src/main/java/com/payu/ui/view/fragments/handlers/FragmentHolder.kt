package com.payu.ui.view.fragments.handlers

import com.payu.ui.view.fragments.PaymentFragment

/** Stand-in for PayU CheckoutPro's holder of the payment screen that the offer buttons act on. */
class FragmentHolder(val fragment: PaymentFragment)
