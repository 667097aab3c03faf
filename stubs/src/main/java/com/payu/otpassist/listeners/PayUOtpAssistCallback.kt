package com.payu.otpassist.listeners

/** Stand-in for PayU's OTP assist callback: the outcomes the status polling reports. */
interface PayUOtpAssistCallback {
    fun onError(errorCode: String?, errorMessage: String?)
    fun onPaymentSuccess(merchantResponse: String?, payuResponse: String?)
    fun onPaymentFailure(merchantResponse: String?, payuResponse: String?)
}
