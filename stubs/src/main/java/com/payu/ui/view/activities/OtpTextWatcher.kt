package com.payu.ui.view.activities

import android.text.Editable
import android.text.TextWatcher

/** Stand-in for PayU CheckoutPro's OTP field watcher: typing clears the OTP error. */
class OtpTextWatcher(val activity: CheckoutActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        activity.otpValidationText?.text = ""
    }
}
