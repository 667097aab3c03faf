/*
 * Fills a mandate confirmation bottom sheet once its layout is inflated. It finds four views,
 * shows the payment amount from the shared SDK payment parameters with the figure in bold, and
 * shows a validity range built from the standing-instruction start and end dates. It also builds a
 * terms-and-privacy sentence with two colored phrases and wires the proceed and privacy taps to
 * listeners that callers assign. The attach, detach and close callbacks do nothing.
 */
package com.payu.ui.view.customViews

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * Bottom Sheet Listener for Mandate Flow
 * Fills the bottom sheet with mandate details
 */
class MandateBottomSheetListener : RoundedCornerBottomSheet.OnBottomSheetListener {

    /**
     * Both listeners are read only inside the click handlers, so they must be assigned before the
     * user taps, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var proceedClickListener: View.OnClickListener
    lateinit var privacyClickListener: View.OnClickListener

    lateinit var amountView: TextView
    lateinit var validityView: TextView
    lateinit var proceedButton: Button
    lateinit var privacyPolicyView: TextView

    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        amountView = view.findViewById<TextView>(R.id.tvMandateAmountValue)!!
        validityView = view.findViewById<TextView>(R.id.tvValidityValue)!!
        proceedButton = view.findViewById<Button>(R.id.btnProceed)!!
        privacyPolicyView = view.findViewById<TextView>(R.id.tvPrivacyPolicy)!!

        // Set amount
        val context: Context = view.context
        // A missing or non-numeric amount, such as "abc", falls back to 0.0, so the sheet shows a
        // formatted zero instead of failing.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        
        val formattedAmount = Utils.getFormattedAmount(amount, context)
        val amountSpannable = SpannableStringBuilder()
            .append(context.getString(R.string.payu_upto))
            .append(" ")
            .apply {
                val formattedAmountText = formattedAmount
                // The length is captured before appending so the bold span covers only the amount.
                // For example, a prefix plus space of length 5 and an amount of length 6 gives a
                // span from 5 to 11.
                val startIndex = length
                append(formattedAmountText)
                setSpan(
                    StyleSpan(android.graphics.Typeface.BOLD),
                    startIndex,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        amountView.text = amountSpannable

        // Set validity period
        val startDate = Utils.formatDate(
            SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.paymentStartDate,
            "yyyy-MM-dd",
            "dd MMM yyyy"
        )
        // Both dates are converted from year-month-day input to day, short month name and year
        // before being inserted into the validity string.
        val endDate = Utils.formatDate(
            SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.paymentEndDate,
            "yyyy-MM-dd",
            "dd MMM yyyy"
        )
        validityView.text = context.getString(R.string.payu_otm_validity_value, startDate, endDate)

        // Set terms and privacy policy text
        val privacySpannable = SpannableStringBuilder()
            .append(context.getString(R.string.payu_proceeding_agree))
            .append(" ")
            .apply {
                // The terms and privacy phrases each get the same color span, using the same
                // start-index pattern, while the joining words keep the default color.
                val termsText = context.getString(R.string.payu_terms)
                val startIndex = length
                append(termsText)
                setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.payu_color_282828)),
                    startIndex,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            .append(" ")
            .append(context.getString(R.string.payu_and))
            .append(" ")
            .apply {
                val privacyText = context.getString(R.string.payu_privacy_policy)
                val startIndex = length
                append(privacyText)
                setSpan(
                    ForegroundColorSpan(context.resources.getColor(R.color.payu_color_282828)),
                    startIndex,
                    length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        privacyPolicyView.text = privacySpannable

        // Set listeners
        proceedButton.setOnClickListener {
            // Dismiss bottom sheet and pass the click on
            roundedCornerBottomSheet.dismiss()
            // The sheet is dismissed before the caller's listener runs, and that listener receives
            // the button as its view.
            proceedClickListener.onClick(it)
        }

        // The whole text view is one tap target, so taps on the terms and privacy phrases both
        // reach the same listener.
        privacyPolicyView.setOnClickListener {
            privacyClickListener.onClick(it)
        }
    }

    override fun bottomSheetAttach() {
        // No implementation needed
    }

    override fun bottomSheetDetach() {
        // No implementation needed
    }

    override fun handleBottomSheetClose() {
        // No implementation needed
    }
}
