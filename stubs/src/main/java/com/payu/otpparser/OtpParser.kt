package com.payu.otpparser

import androidx.activity.ComponentActivity

/** Stand-in for PayU's SMS OTP reader callback. */
interface OtpCallback {
    fun onOtpReceived(otp: String)
    fun onUserDenied()
}

/**
 * Stand-in for PayU's SMS OTP reader (the served 1.1.3 has no stopListening): one reader per
 * activity, holding the callback it was started with. No SMS is read here.
 */
class OtpParser private constructor(val activity: ComponentActivity) {
    var callback: OtpCallback? = null
        private set

    fun startListening(callback: OtpCallback) {
        this.callback = callback
    }

    fun stopListening() {
        callback = null
    }

    fun lifeCycleOnDestroy() {
        stopListening()
        if (instance === this) instance = null
    }

    companion object {
        private var instance: OtpParser? = null

        @JvmStatic
        fun getInstance(activity: ComponentActivity): OtpParser? =
            instance?.takeIf { it.activity === activity } ?: OtpParser(activity).also { instance = it }
    }
}
