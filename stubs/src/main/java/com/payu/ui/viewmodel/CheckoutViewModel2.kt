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

    fun onSufficientBalance(paymentOption: OlwPaymentOption) {
        walletStep.value = "pay"
    }

    fun onInsufficientBalance(paymentOption: OlwPaymentOption, afterSetMPin: Boolean) {
        walletStep.value = "top-up"
    }
}
