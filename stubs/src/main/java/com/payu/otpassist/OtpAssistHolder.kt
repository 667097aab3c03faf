package com.payu.otpassist

import com.payu.otpassist.listeners.PayUOtpAssistCallback

/** Stand-in for PayU's OTP assist state: the merchant's callback. */
object OtpAssistHolder {
    @JvmStatic
    var callback: PayUOtpAssistCallback? = null
}
