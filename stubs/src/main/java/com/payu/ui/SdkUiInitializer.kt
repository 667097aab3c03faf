package com.payu.ui

import com.payu.base.models.BaseApiLayer
import com.payu.ui.model.listeners.PayUCheckoutProListener

/** Stand-in for PayU CheckoutPro's UI entry point: the API layer and merchant callback of the running checkout. */
object SdkUiInitializer {
    @JvmStatic
    var apiLayer: BaseApiLayer? = null

    @JvmStatic
    var checkoutProListener: PayUCheckoutProListener? = null
}
