package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.OlwPaymentOption

/**
 * Stand-in for PayU CheckoutPro's checkout view model: the wallet step after a status sheet
 * ("pay" with enough balance, "top-up" without) goes to walletStep; the wallet sheets' progress
 * and error.
 */
class CheckoutViewModel2 : ViewModel() {
    val walletStep = MutableLiveData<String>()
    val hideProgressLiveData = MutableLiveData<Boolean>()
    val errorLiveData = MutableLiveData<Event<String>>()

    @JvmField val savedCardsData = MutableLiveData<ArrayList<com.payu.ui.view.fragments.SavedCard>?>()
    val fragmentLiveData = MutableLiveData<com.payu.ui.model.models.FragmentModel>()
    val backLiveData = MutableLiveData<Boolean>()

    /** Shows a fragment through the checkout activity (on its back stack unless told not to). */
    fun navigateTo(fragment: androidx.fragment.app.Fragment, tag: String?, addToBackStack: Boolean?) {
        fragmentLiveData.value = com.payu.ui.model.models.FragmentModel().also {
            it.fragment = fragment
            it.tag = tag
            it.addToBackStack = addToBackStack ?: true
        }
    }

    fun goBack() {
        backLiveData.value = true
    }

    fun onSufficientBalance(paymentOption: OlwPaymentOption) {
        walletStep.value = "pay"
    }

    fun onInsufficientBalance(paymentOption: OlwPaymentOption, afterSetMPin: Boolean) {
        walletStep.value = "top-up"
    }
}
