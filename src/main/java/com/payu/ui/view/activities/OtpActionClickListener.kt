/*
 * Handles the verify and resend buttons of an OTP login step in CheckoutActivity. An action of 0
 * verifies and any other value resends. With no callback, the login identifier comes from the
 * activity. With a callback, it comes from the view model's saved identifier, and if that is null
 * no request is sent.
 */
package com.payu.ui.view.activities

import android.view.View
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.R
import com.payu.ui.model.utils.AnalyticsUtils

class OtpActionClickListener(
    private val activity: CheckoutActivity,
    private val callback: (() -> Unit)?,
    private val action: Int
) : View.OnClickListener {

    /**
     * Created on the first verify click and kept, so that repeated clicks do not add more watchers
     * to the same field.
     */
    private var otpTextWatcher: OtpTextWatcher? = null

    override fun onClick(v: View?) {

        if (action == 0) {
            //Verify otp
            AnalyticsUtils.logKibanaInfoEvent(activity, "login_verify_otp_button_clicked", eventData = activity.viewModel?.getAnalyticsData())
            //Clear otp error message
            activity.otpErrorText?.text = ""
            //Watch otp input changes
            if (otpTextWatcher == null) {
                val watcher = OtpTextWatcher(activity)
                activity.otpEditText.addTextChangedListener(watcher)
                otpTextWatcher = watcher
            }
            // Any other length, such as 5 digits, shows the invalid-OTP message and keeps the
            // input group visible.
            if (activity.otpEditText.text.length == 6) {
                activity.verifyingOtpGroup?.visibility = View.VISIBLE
                activity.otpInputGroup?.visibility = View.GONE
                activity.otpValidationText?.text = ""
                if (callback == null) {
                    activity.viewModel?.verifyOtp(activity.verifyOtpFlag, activity.loginIdentifier, activity.otpEditText?.text.toString(), callback)
                } else {
                    val otp = activity.otpEditText?.text.toString()
                    // Prefer the identifier kept by the view model when a callback is given
                    activity.viewModel?.savedLoginIdentifier?.let {
                        // The verifying group was already shown above, so it stays visible even
                        // when no request is made here.
                        activity.viewModel?.verifyOtp(activity.verifyOtpFlag, it, otp, callback)
                    }
                }
                CommonUIViewUtils.updateLayoutSecurity(activity, false)
            } else {
                activity.otpValidationText?.text = activity.applicationContext?.getString(R.string.payu_otp_invalid)
            }
        } else {
            //Resend otp
            AnalyticsUtils.logKibanaInfoEvent(activity, "login_resend_otp_button_clicked", eventData = activity.viewModel?.getAnalyticsData())
            activity.otpErrorText?.text = ""
            activity.resendOtpText?.text = activity.applicationContext?.getString(R.string.payu_resending_otp)
            if (callback == null) {
                activity.viewModel?.resendOtp(activity.loginIdentifier)
            } else {
                activity.viewModel?.savedLoginIdentifier?.let {
                    activity.viewModel?.resendOtp(it)
                }
            }
            // Both analytics calls run after the resend branch, whether or not a request was sent.
            AnalyticsUtils.logData(activity.baseContext, "OTP authentication Resend Clicked", HashMap<String, Any>())
            AnalyticsUtils.logEventNameForKibana(activity.baseContext, "OTP authentication Resend Clicked")
        }
    }
}
