package com.payu.otpassist.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Stand-in for PayU's OTP assist view model: the state the status polling updates. */
class OtpViewModel : ViewModel() {
    val isLoading = MutableLiveData<Boolean>()
    val showPendingStatus = MutableLiveData<Boolean>()
    var isPendingAllowed = false
    val txnResult = MutableLiveData<String>()

    fun logEvent(key: String, value: String) {
        Log.d("PayUOtpAssist", "$key: $value")
    }

    fun onTxnResult(result: String) {
        txnResult.value = result
    }
}
