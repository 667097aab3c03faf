package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Stand-in for PayU CheckoutPro's payment-form view model: the offer's eligibility and the loader. */
open class BaseViewModel : ViewModel() {
    val offerEligible = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    fun updateOfferEligibility(eligible: Boolean) {
        offerEligible.value = eligible
    }

    fun setLoading(isLoading: Boolean) {
        loading.value = isLoading
    }
}
