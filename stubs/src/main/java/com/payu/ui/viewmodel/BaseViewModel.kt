package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.PaymentOption

/**
 * Stand-in for PayU CheckoutPro's payment-form view model base: the option, the offer's
 * eligibility, the loaders, the input field's flags and info text, the convenience fee event.
 */
open class BaseViewModel(application: Application) : ViewModel() {
    @JvmField val context: Context = application
    @JvmField var paymentOption: PaymentOption? = null
    val offerEligible = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val loadingVisible = MutableLiveData<Boolean>()
    val logoLiveData = MutableLiveData<android.graphics.drawable.Drawable?>()
    @JvmField val dismissEvent = MutableLiveData<Boolean>()
    val convenienceFeeEvent = MutableLiveData<Event<Boolean>>()
    @JvmField val vpaInput = MutableLiveData<Boolean>()
    @JvmField val numericInput = MutableLiveData<Boolean>()
    @JvmField val phoneNumberValid = MutableLiveData<Boolean>()
    @JvmField val phoneNumberConfirmed = MutableLiveData<Boolean>()
    @JvmField val infoText = MutableLiveData<String>()
    @JvmField val infoTextVisible = MutableLiveData<Boolean>()
    @JvmField val infoTextColor = MutableLiveData<Int>()
    /** The input field's text, and whether it had any before. */
    @JvmField var inputText: String? = null
    @JvmField var hasPreviousInput = false

    fun updateOfferEligibility(eligible: Boolean) {
        offerEligible.value = eligible
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }

    /** Categories whose fee depends on the bank: UPI, wallets, EMI and BNPL. */
    fun isDynamicCategory(paymentType: String?) = paymentType in setOf("UPI", "WALLET", "EMI", "BNPL")

    /** Whether the merchant's own charges take the place of the convenience fee. */
    fun isPaymentFlowExcluded() = com.payu.ui.model.utils.Utils.isAdditionalChargePassedByMerchant()

    fun getConvenienceFeeType() = "CONVENIENCE_FEE"
}

/** Stand-in for PayU CheckoutPro's card-form view model: the card typed in. */
class CardDetailsViewModel(application: Application) : BaseViewModel(application) {
    @JvmField val cardDetails = CardDetails()
}

/** Stand-in for the card details typed into the form. */
class CardDetails {
    var shouldSaveCard = false
}
