package com.payu.ui.viewmodel

import android.graphics.drawable.Drawable
import com.payu.base.listeners.PaymentOptionImageCallback

/** Stand-in for the logo callbacks of PaymentOptionViewModel's option kinds: a logo goes to its LiveData. */
open class OptionImageCallback(val viewModel: BaseViewModel) : PaymentOptionImageCallback {
    override fun paymentOptionImageCallback(drawable: Drawable?) {
        viewModel.logoLiveData.value = drawable
    }
}

class WalletImageCallback(viewModel: BaseViewModel) : OptionImageCallback(viewModel)
class UpiImageCallback(viewModel: BaseViewModel) : OptionImageCallback(viewModel)
class EmiImageCallback(viewModel: BaseViewModel) : OptionImageCallback(viewModel)
class BnplImageCallback(viewModel: BaseViewModel) : OptionImageCallback(viewModel)

/** Stand-in for the convenience fee answer handler of a bank (PayU's fee API answers through the API layer). */
class ConvenienceFeeCallback(val bankCode: String, val viewModel: BaseViewModel, val isCFBypassed: Boolean)
