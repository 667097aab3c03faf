/*
 * Builds and shows a dialog that sums up the offer applied to a payment. `showOfferAppliedDialog`
 * reads shared offer state from `InternalConfig` (`selectedOfferInfo`, `emiOfferInfo`,
 * `userSelectedOfferInfo`) and the base amount from `SdkUiInitializer.apiLayer`. It adds fees to
 * that amount through `calculateAmount`, then fills the rows in one of four ways, chosen by
 * whether the instant and cashback discount totals are zero. If the user's chosen offer is not in
 * the selected offer's map, it clears `InternalConfig.userSelectedOfferInfo` as a side effect. The
 * dialog closes from its close icon or after a delayed dismiss posted on one of its views.
 */
package com.payu.ui.view.customViews

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils

/**
 * Keeps only the context used to build the dialog; a new `Dialog` is created on every call to
 * `showOfferAppliedDialog`.
 */
class OfferAppliedDialog(val context: Context) {

    /**
     * This method is used to show the dialog after the offer is applied.
     *
     * @param selectedOption to show the details of the offer based on the selected option
     */

    fun showOfferAppliedDialog(selectedOption: PaymentOption?) {
        // Read once here, but the discounted-amount rows below read
        // `InternalConfig.selectedOfferInfo` again directly.
        val selectedOffer = InternalConfig.selectedOfferInfo
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.offer_applied_layout)

        // Dialog width is 95% of the screen width, for example 1080 px wide gives 1026 px.
        val width = (context.resources.displayMetrics.widthPixels * 0.95).toInt()

        // The existing window height is kept; the layout is only resized when the window and its
        // attributes exist.
        val height = dialog.window?.attributes?.height
        if (height != null) {
            dialog.window?.setLayout(width, height)
        }
        dialog.window?.setBackgroundDrawable(
            ViewUtils.getDrawable(
                context,
                R.drawable.payu_rounded_corner_white_inset
            )
        )

        // Each `!!` throws if `offer_applied_layout` lacks that id, so these ids must stay in the
        // layout.
        val bestOfferText = dialog.findViewById<TextView>(R.id.tvBestOffer)!!
        val payableNowText = dialog.findViewById<TextView>(R.id.tvPayableNow)!!
        val discountedAmount = dialog.findViewById<TextView>(R.id.tvDiscountedAmt)!!
        val payableAmount = dialog.findViewById<TextView>(R.id.tvPayableAmount)!!
        val bestOfferDiscountAmount = dialog.findViewById<TextView>(R.id.tvBestOfferDiscount)!!
        val cashbackWithInstantDiscountAmount =
            dialog.findViewById<TextView>(R.id.tvBestOfferDiscountWithCashBack)!!
        val closeIcon = dialog.findViewById<ImageView>(R.id.ivCloseIcon)!!
        val offerNotAppliedText = dialog.findViewById<TextView>(R.id.tvtOfferNotApplied)!!

        // The title changes to the apply text for a SKU offer whose map holds exactly one entry,
        // or for any offer that is not auto-applied.
        if ((selectedOffer != null && selectedOffer.isSkuOffer && selectedOffer.offerMap?.size == 1) || (selectedOffer != null && !selectedOffer.isAutoApply)) {
            bestOfferText.text = context.getString(R.string.payu_offer_apply)
        }
        // This is null when `apiLayer` or its params are null, and then every amount computed
        // below stays null.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
        var finalAmount: Double? = amount

        /**
         *  when we get fee details in payment params check if
         *  the fee is passed by merchant or not and on the basis of that
         *  calculate the final amount for offers
         */
        selectedOption?.let { option ->
            val isAdditionalChargePassedByMerchant = Utils.isAdditionalChargePassedByMerchant()
            // The fee-combination pair (convenience fee, tax) is used only when the merchant does
            // not pass the additional charge.
            if (option.feeCombinations != null && !isAdditionalChargePassedByMerchant) {
                val feeStr = CFManager.getCFandTaxAmountFromFeeComb(option.feeCombinations)
                finalAmount =
                    calculateAmount(
                        offerAppliedDialog = this@OfferAppliedDialog, amount, cfAmount = feeStr?.first, taxAmount = feeStr?.second
                    )
            } else {
                // Otherwise the amount changes only when both `additionalCharge` and `gstValue`
                // are non-zero; in every other case `finalAmount` stays the base amount.
                if (option.additionalCharge != null && option.additionalCharge != 0.0 && option.gstValue != null && option.gstValue != 0.0) {
                    finalAmount = calculateAmount(
                        offerAppliedDialog = this@OfferAppliedDialog, amount, additionalCharge = option.additionalCharge, totalDiscount =
                        option.gstValue ?: 0.0, gstPercentage = option.gstPercentageValue
                    )
                }
            }
        }

        when {
            (selectedOffer?.totalCashbackDiscount ?: 0.0) != 0.0 && (selectedOffer?.totalInstantDiscount ?: 0.0) != 0.0 -> {
                // Both discounts are non-zero, so one line shows the instant and cashback values
                // together.
                cashbackWithInstantDiscountAmount.text = context.getString(
                    R.string.payu_cashback_with_instant_text,
                    Utils.getFormattedAmountValue(selectedOffer?.totalInstantDiscount),
                    Utils.getFormattedAmountValue(selectedOffer?.totalCashbackDiscount)
                )
                // The original amount is shown and then struck through below, with the discounted
                // amount next to it.
                payableAmount.text = context.getString(
                    R.string.payu_amount_text, Utils.getFormattedAmountValue(
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                    )
                )
                // A non-zero EMI revised principal wins and is shown as raw `toString()` text.
                // Otherwise the row shows `finalAmount` minus the instant discount, for example
                // 1118 minus 100 gives 1018.
                discountedAmount.text =
                    if (InternalConfig.emiOfferInfo != null && InternalConfig.emiOfferInfo?.revisedPrincipalAmount != 0.0) {
                        InternalConfig.emiOfferInfo?.revisedPrincipalAmount.toString()
                    } else {
                        context.getString(
                            R.string.payu_amount_text, Utils.getFormattedAmountValue(
                                finalAmount?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                            )
                        )
                    }
                // Assigning sets strike-through as the only paint flag on this view.
                payableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                cashbackWithInstantDiscountAmount.visibility = View.VISIBLE
                discountedAmount.visibility = View.VISIBLE
                payableAmount.visibility = View.VISIBLE
            }

            (selectedOffer?.totalInstantDiscount ?: 0.0) == 0.0 && (selectedOffer?.totalCashbackDiscount ?: 0.0) == 0.0 -> {
                // Neither discount applies, so the message names the selected option's bank; a
                // null option passes null into the string.
                payableNowText.text = context.getString(
                    R.string.you_will_get_best_cashback_on, selectedOption?.bankName
                )
                // A font that fails to load is only logged, and the view keeps its current
                // typeface.
                try {
                    payableAmount.typeface =
                        ResourcesCompat.getFont(context, R.font.roboto_medium)
                } catch (ex: Exception) {
                    Log.d("OfferAppliedDialog", "Exception " + ex.message)
                }
                payableAmount.visibility = View.GONE
                bestOfferDiscountAmount.visibility = View.GONE
            }

            (selectedOffer?.totalInstantDiscount ?: 0.0) != 0.0 -> {
                // Only the instant discount is non-zero here, because the first branch already
                // took the case where both are non-zero.
                bestOfferDiscountAmount.visibility = View.VISIBLE
                discountedAmount.visibility = View.VISIBLE
                payableAmount.visibility = View.VISIBLE
                bestOfferDiscountAmount.text = context.getString(
                    R.string.payu_offer_discount_text,
                    Utils.getFormattedAmountValue(selectedOffer?.totalInstantDiscount)
                )
                payableAmount.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                payableAmount.text = context.getString(
                    R.string.payu_amount_text, Utils.getFormattedAmountValue(
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                    )
                )
                discountedAmount.text =
                    if (InternalConfig.emiOfferInfo != null && InternalConfig.emiOfferInfo?.revisedPrincipalAmount != 0.0) {
                        InternalConfig.emiOfferInfo?.revisedPrincipalAmount.toString()
                    } else {
                        context.getString(
                            R.string.payu_amount_text, Utils.getFormattedAmountValue(
                                finalAmount?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                            )
                        )
                    }
            }

            (selectedOffer?.totalCashbackDiscount ?: 0.0) != 0.0 -> {
                // Only the cashback is non-zero. The payable row shows the cashback value rather
                // than the payment amount, and this branch adds no strike-through.
                payableNowText.text =
                    context.getString(R.string.payu_cashback_received)
                try {
                    payableAmount.typeface =
                        ResourcesCompat.getFont(context, R.font.roboto_medium)
                } catch (ex: Exception) {
                    Log.d("OfferAppliedDialog", "Exception " + ex.message)
                }
                payableAmount.visibility = View.VISIBLE
                payableAmount.text = context.getString(
                    R.string.payu_amount_text, Utils.getFormattedAmountValue(
                        selectedOffer?.totalCashbackDiscount
                    )
                )
                bestOfferDiscountAmount.visibility = View.VISIBLE
                bestOfferDiscountAmount.text = context.getString(
                    R.string.payu_offer_discount_text,
                    Utils.getFormattedAmountValue(selectedOffer?.totalCashbackDiscount)
                )
            }
        }

        // SKU offers are keyed by the offer key followed by the SKU id, for example "OFF1" and
        // "S9" give "OFF1S9".
        var offerKey = InternalConfig.userSelectedOfferInfo?.offerKey
        if (InternalConfig.userSelectedOfferInfo?.isSkuOffer == true) {
            offerKey = "${InternalConfig.userSelectedOfferInfo?.offerKey}${InternalConfig.userSelectedOfferInfo?.sku?.skuId}"
        }

        // The check runs only when the user has picked an offer. If that key is missing from the
        // selected offer's map, the pick is cleared for the whole SDK and the dialog reports that
        // a better offer was found.
        if (InternalConfig.userSelectedOfferInfo != null) {
            val offer = selectedOffer?.offerMap?.get(offerKey)
            if (offer == null) {
                InternalConfig.userSelectedOfferInfo = null
                offerNotAppliedText.visibility = View.VISIBLE
                bestOfferText.text = context.getText(R.string.payu_better_offer_found)
            }
        }
        // The dialog is shown before the listeners and the delayed dismiss are attached.
        dialog.show()
        closeIcon.setOnClickListener { dialog.dismiss() }
        // Closes the dialog after 15 seconds; the pending close is dropped once the dialog's
        // window goes away.
        val autoDismiss = Runnable { dialog.dismiss() }
        bestOfferText.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeCallbacks(autoDismiss)
            }
        })
        bestOfferText.postDelayed(autoDismiss, 15000)
    }

    companion object {
        /**
         * This method is used to calculate the amount based on the additional charge and gst value or it is used to calculate the offer amount
         * based on whether additional charge is passed or using fee combinations.
         *
         * @param amount base amount
         * @param additionalCharge additional charge of the payment option
         * @param totalDiscount value subtracted from the additional charge when a gst percentage is given
         * @param gstPercentage gst percentage of the payment option
         * @param cfAmount convenience fee, used when there is no additional charge
         * @param taxAmount tax on the convenience fee
         *
         * @return the final amount after adding the additional charge and gst value.
         */
        @JvmStatic
        fun calculateAmount(
            offerAppliedDialog: OfferAppliedDialog,
            amount: Double?,
            additionalCharge: Double? = null,
            totalDiscount: Double? = null,
            gstPercentage: Double? = null,
            cfAmount: Double? = null,
            taxAmount: Double? = null
        ): Double? {
            var finalAmount: Double? = null
            // The base amount is returned unchanged when the fee/tax pair is incomplete and there
            // is no non-zero additional charge, for example when `cfAmount` is null and
            // `additionalCharge` is 0.0.
            if ((cfAmount == null || taxAmount == null) && (additionalCharge == null || additionalCharge == 0.0)) {
                return amount
            }

            // Both strings start as the charge's text; they hold "null" when the charge is null,
            // but later steps replace `pgAmount` in that case.
            var pgAmount = additionalCharge.toString()
            var totalFee = additionalCharge.toString()

            // With a GST percentage and no discount, the base charge is the charge without GST,
            // for example 118 / 1.18 = 100. With a discount, it is the charge minus the discount,
            // for example 118 - 18 = 100.
            if (gstPercentage != null && gstPercentage != 0.0) {
                pgAmount = if (totalDiscount == null || totalDiscount == 0.0) {
                    (additionalCharge ?: 0.0).div(
                        (1 + (gstPercentage.div(100)))
                    ).toString()
                } else {
                    additionalCharge?.minus(totalDiscount)?.toString() ?: "0.0"
                }
            }

            // With a percentage, the GST is the charge minus the base charge (118 - 100 = 18);
            // without one, `totalDiscount` is used as the GST part.
            var totalGSTAfterDiscount = if (gstPercentage != null && gstPercentage != 0.0) {
                (additionalCharge?.minus(pgAmount.toDouble())).toString()
            } else {
                totalDiscount?.toString() ?: "0.0"
            }

            // without an additional charge, the convenience fee and its tax are used instead
            val temp = cfAmount?.toString() ?: "0.0"
            pgAmount = if (additionalCharge == null || additionalCharge == 0.0) {
                temp
            } else {
                pgAmount
            }

            // For example, `cfAmount` 20 and `taxAmount` 3.6 on an amount of 1000 end as 1023.6.
            totalGSTAfterDiscount = if (additionalCharge == null || additionalCharge == 0.0) {
                taxAmount?.toString() ?: "0.0"
            } else {
                totalGSTAfterDiscount
            }

            // A null `gstPercentage` also passes this check. `totalFee` is read below only when
            // `pgAmount` does not parse as a number.
            if (gstPercentage != 0.0) {
                totalFee = pgAmount.toDoubleOrNull()?.let {
                    (it + (totalGSTAfterDiscount.toDoubleOrNull() ?: 0.0)).toString()
                } ?: additionalCharge.toString()
            }

            // The final amount is the base amount plus the base charge plus the GST part, for
            // example 1000 + 100 + 18 = 1118.
            finalAmount = amount?.plus(pgAmount.toDoubleOrNull() ?: totalFee.toDouble())
                ?.plus(totalGSTAfterDiscount.toDouble())

            // A null `amount` makes `finalAmount` null, so null is returned.
            return finalAmount ?: amount
        }
    }
}
