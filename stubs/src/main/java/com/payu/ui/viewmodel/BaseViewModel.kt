package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Stand-in for PayU CheckoutPro's payment-form view model: the offer's eligibility and the loader. */
open class BaseViewModel : ViewModel() {
    val offerEligible = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    @JvmField val dismissEvent = MutableLiveData<Boolean>()

    fun updateOfferEligibility(eligible: Boolean) {
        offerEligible.value = eligible
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }
}

/** Stand-in for PayU CheckoutPro's card-form view model: the card typed in and its payment option. */
class CardDetailsViewModel : BaseViewModel() {
    @JvmField val cardDetails = CardDetails()
    @JvmField var paymentOption: com.payu.base.models.PaymentOption? = null
}

/** Stand-in for the card details typed into the form. */
class CardDetails {
    var shouldSaveCard = false
}
