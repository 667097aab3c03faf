package com.payu.ui.view.activities

import android.text.Editable
import android.view.View
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.otpparser.OtpParser
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.SendOtpCallback

/**
 * ### CheckoutClickListener
 *
 * A click listener that handles click events of the checkout activity
 * based on an integer `actionId`.
 *
 * @property activity The context Activity where the click originated.
 * @property actionId An integer identifying which specific action should be executed
 *                    from the central click-handling block.
 */
class CheckoutClickListener(val activity: CheckoutActivity, val actionId: Int) :
    View.OnClickListener {

    // Override the onClick method that will be triggered by any view
    override fun onClick(view: View) {
        // actionId is fixed at construction, so each view needs its own listener for its action.
        when (actionId) {

            // 0. Case for changing the phone number
            0 -> {
                AnalyticsUtils.logKibanaInfoEvent(
                    activity,
                    "login_change_phone_number_clicked",
                    null,
                    activity.viewModel?.getKibanaData()
                )
                activity.closeBottomSheet(false)
                activity.viewModel?.onChangePhoneNumber()
                val viewModel = activity.viewModel
                if (viewModel != null) {
                    // Release the previous OTP parser before storing the current instance
                    if (OtpParser.getInstance(activity) != null) {
                        OtpParser.getInstance(activity)?.lifeCycleOnDestroy()
                    }
                    // The parser is fetched again after lifeCycleOnDestroy, so the view model
                    // holds whatever getInstance returns at this point.
                    viewModel.otpParser = OtpParser.getInstance(activity)
                }
            }

            // 1. Case for sending the OTP
            1 -> {
                // An invalid number only shows the error; no analytics or request is sent.
                if (Utils.isValidPhoneNumber(activity.phoneNumber)) {

                    val otpMap: HashMap<String, Any> = hashMapOf("CTA type" to "Action")
                    AnalyticsUtils.logData(activity.baseContext, "OTP authentication Initiated", otpMap)

                    // Log Kibana Event for clicking send OTP
                    AnalyticsUtils.logKibanaInfoEvent(
                        activity,
                        "login_bottom_sheet_send_otp_clicked",
                        null,
                        activity.viewModel?.getKibanaData()
                    )
                    val viewModel = activity.viewModel
                    if (viewModel != null) {
                        val phoneNumber = activity.phoneNumber
                        // OTP state from an earlier attempt is reset before the new request, and
                        // otpPhoneNumber records the number the code goes to.
                        viewModel.otpResponse = null
                        viewModel.otpRetryCount = 0
                        viewModel.otpPhoneNumber = phoneNumber
                        val sendOtpParams: HashMap<String, Any?> = hashMapOf("mobileNumber" to phoneNumber)
                        // With no apiLayer no request is made, yet the description below still
                        // names the number, even when viewModel is null.
                        SdkUiInitializer.apiLayer?.fetchQuickPay(
                            GlobalVaultAPIsCommand.SEND_OTP,
                            sendOtpParams,
                            SendOtpCallback(viewModel, null)
                        )
                    }
                    activity.tvOtpDescription?.text = activity.applicationContext
                        ?.getString(R.string.payu_otp_description, activity.phoneNumber)
                } else {
                    activity.tvPhoneError?.visibility = View.VISIBLE
                    activity.tvPhoneError?.text =
                        activity.applicationContext?.getString(R.string.payu_phone_number_invalid)

                }
            }

            // 2. Case for skipping OTP verification
            2 -> {
                // Close the bottom sheet
                activity.closeBottomSheet(false)

                // Log analytics for skipping OTP
                val otpMap: HashMap<String, Any> = HashMap()
                AnalyticsUtils.logData(activity.baseContext, "OTP authentication Skip", otpMap)

                // Log Kibana Event for cancelling the bottom sheet
                AnalyticsUtils.logKibanaInfoEvent(
                    activity,
                    "login_bottom_sheet_cancelled",
                    null,
                    activity.viewModel?.getKibanaData()
                )
            }

            // 3. Case for clearing the phone number input field
            3 -> {
                // Clear the stored phone number
                activity.phoneNumber = ""

                // Update the UI to reflect the cleared phone number
                activity.etPhoneNumber?.setText(
                    Editable.Factory.getInstance().newEditable(activity.phoneNumber)
                )
                // With the field empty, the clear icon has nothing to clear.
                activity.ivClearPhone?.visibility = View.GONE
            }

            // 4. Case for initiating the logout flow
            4 -> {
                // Log Kibana event for logout
                AnalyticsUtils.logKibanaInfoEvent(
                    activity,
                    "logout_clicked",
                    null,
                    activity.viewModel?.getKibanaData()
                )
                // Trigger the logout process in the ViewModel
                activity.viewModel?.initLogout()
                // Close the bottom sheet
                activity.closeBottomSheet(false)
            }

            // 5. Case for requesting the phone number bottom sheet
            5 -> {
                // The request is signalled through LiveData before the current sheet closes.
                activity.viewModel?.setPhoneNumberBottomSheetIntentLiveData?.value = true
                activity.closeBottomSheet(false)
            }

            // 6. Case for the global back button in OTP Fragment
            6 -> {
                val viewModel = activity.viewModel
                if (viewModel != null) {
                    // Only signals the fragment; unlike action 7, the activity is not finished and
                    // the analytics flag is false.
                    viewModel.otpFragmentBackStateLiveData.value = true
                    AnalyticsUtils.logBackButtonClickEvent(
                        viewModel.merchantWebStoreData,
                        "Checkout Back Button", "L1 Checkout Screen", false
                    )
                }
            }

            // 7. Case for the global back button click in the Checkout Fragment
            7 -> {
                val viewModel = activity.viewModel
                if (viewModel != null) {
                    val paymentParams = viewModel.merchantWebStoreData

                    ViewUtils.dismissSnackBar()

                    val stack = activity.fragmentStack
                    if (!stack.isNullOrEmpty()) {
                        // pop is only attempted when the stack exists and holds an entry.
                        stack.pop()
                    }
                    // Order matters here: the cancel is logged and onPaymentCancel fires before
                    // the activity is told to finish and offer filters are reset.
                    AnalyticsUtils.logCPCallbackEventKibana(
                        paymentParams,
                        CPCallbackType.Cancel
                    )
                    SdkUiInitializer.checkoutProListener?.onPaymentCancel(false)
                    // setValue must run on the main thread, which is where onClick runs.
                    viewModel.mFinishActivityLiveData.setValue(true)
                    OfferFilterManager.resetOfferFilterData()

                    AnalyticsUtils.logBackButtonClickEvent(
                        paymentParams,
                        "Checkout Back Button",
                        "L1 Checkout Screen",
                        true
                    )
                }
            }

            // 8. Case for closing the bottom sheet
            8 -> {
                activity.closeBottomSheet(false)
            }

            // Generic case for closing a bottom sheet
            9, 10, 13 -> {
                activity.closeBottomSheet(false)
            }

            // 14. Case for cancelling the verify OTP bottom sheet
            14 -> {
                AnalyticsUtils.logKibanaInfoEvent(
                    activity,
                    "login_verify_otp_bottom_sheet_cancelled",
                    null,
                    activity.viewModel?.getKibanaData()
                )
                // Unlike the other branches this passes true, then updateLayoutSecurity(activity,
                // false) is applied.
                activity.closeBottomSheet(true)
                CommonUIViewUtils.updateLayoutSecurity(activity, false)
            }

            // Case for dismissing a potential dialog
            11, 12 -> activity.bottomSheetDialog?.dismiss()

            // Default fallback case
            else -> {
                // Any other actionId closes the bottom sheet with false, as 8, 9, 10 and 13 do.
                activity.closeBottomSheet(false)
            }
        }
    }
}
