package com.payu.ui

import com.payu.base.models.BaseApiLayer

/** Stand-in for PayU CheckoutPro's UI entry point: the API layer of the running checkout. */
object SdkUiInitializer {
    @JvmStatic
    var apiLayer: BaseApiLayer? = null
}
