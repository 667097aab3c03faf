package com.payu.ui.model.models

import androidx.fragment.app.Fragment

/** Stand-in for PayU CheckoutPro's fragment request: the fragment, its tag, its back stack and back-press handler. */
class FragmentModel {
    lateinit var fragment: Fragment
    var tag: String? = null
    var addToBackStack: Boolean = true
    var handleBackPress: Any? = null
}
