/*
 * Handles taps on saved-card controls, chosen by clickType. Type 0 starts a payment with the saved
 * card and the entered CVV, and any other value asks the view model to show a CVV or CSC help tool
 * tip. Both paths act through the activity's viewModel and do nothing there when it is null.
 */
package com.payu.ui.view.activities

import android.view.View
import com.payu.base.models.CardScheme
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ViewUtils

class SavedCardClickListener(
    private val activity: CheckoutActivity,
    private val savedCardOption: SavedCardOption,
    private val clickType: Int
) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (clickType) {
            // Pay with the saved card using the entered CVV
            0 -> {
                // With no connectivity, progress is hidden, NetworkManager's receiver is
                // registered and a no-internet snackbar is shown; no payment is attempted.
                if (ViewUtils.isInternetAvailable(activity.applicationContext)) {
                    // The CVV is written onto the shared SavedCardOption before payment. A null
                    // field yields the string "null", because toString is called on a nullable
                    // value.
                    savedCardOption.cvv = activity.cvvEditText?.text.toString()
                    ViewUtils.hideSoftKeyboardFromToken(activity, view)
                    AnalyticsUtils.logMakePaymentEvent(
                        activity.applicationContext, savedCardOption, null, "Save Card"
                    )
                    activity.viewModel?.run {
                        // isSaving is cleared before makePayment runs.
                        isSaving = false
                        makePayment(savedCardOption)
                    }
                } else {
                    activity.setProgressVisible(false)
                    NetworkManager.registerReceiver(activity.applicationContext)
                    ViewUtils.showSnackBar(
                        activity.applicationContext.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        activity
                    )
                }
            }
            // Show the CVV/CSC tool tip for the card scheme
            else -> {
                activity.viewModel?.run {
                    // AMEX cards get the CSC wording and image. Every other scheme, including
                    // missing bin info, gets the CVV version.
                    val toolTipModel = if (savedCardOption.cardBinInfo?.cardScheme == CardScheme.AMEX) {
                        ToolTipModel(
                            context.getString(R.string.payu_what_is_csc),
                            context.getString(R.string.payu_the_card_security_code),
                            R.drawable.payu_tt_amex_cvv
                        )
                    } else {
                        ToolTipModel(
                            context.getString(R.string.payu_what_is_cvv),
                            context.getString(R.string.payu_the_card_verification_value),
                            R.drawable.payu_tt_cvv
                        )
                    }
                    // isToolTipLoading is set before toolTipModel, so observers of the model see
                    // loading already true.
                    isToolTipLoading.value = true
                    this.toolTipModel.value = toolTipModel
                }
            }
        }
    }
}
