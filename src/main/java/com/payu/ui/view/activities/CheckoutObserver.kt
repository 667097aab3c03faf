/*
 * Routes values from observed data into `CheckoutActivity`, choosing one branch of `onChanged` by
 * the integer `action` fixed at construction, so one instance is created for each observed source.
 * Each branch casts the untyped value to the type it expects and writes straight into the
 * activity's views and fields, or into its view model. Instances share state only through that
 * activity: `activeBottomSheet`, `bottomSheet`, `bottomSheetId`, `selectedPaymentOption`,
 * `latestValue` and the view model's `otpParser`. Some branches read values that others write, so
 * the order of emissions matters, for example action 15 setting the option that action 14 later
 * passes on.
 */
package com.payu.ui.view.activities

import android.graphics.Color
import android.text.Editable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.base.models.BottomSheetType
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUVerifyOtpData
import com.payu.base.models.PaymentOption
import com.payu.otpparser.OtpParser
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.HexColorValidator
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OtpListener
import com.payu.ui.viewmodel.QuickPayCallback

/**
 * Holds only the target activity and the action code, so several instances built for different
 * codes all write into the same activity fields.
 */
class CheckoutObserver(val activity : CheckoutActivity, val action: Int) : Observer<Any?> {
    /**
     * Branches that cast with a non-null type (`as Boolean`, `as Int`, `as ImageDetails`) throw if
     * the value is null or of another type, while branches that use nullable casts tolerate null.
     */
    override fun onChanged(t: Any?) {
        when(action){
            0-> {
                // Only non-null strings are stored, so a null emission leaves the previous
                // `latestValue` in place.
                val string = t as String?
                if (string != null) activity.latestValue = string
            }
            // Unlike action 0, a null value is written through here and clears the header text.
            1->(t as String?).also { activity.headerTextView?.text = it }

            2 -> {
                // The header views and the tinted back arrow appear only for true; the toolbar
                // theming after this block runs for false and null as well.
                val boolean = t as Boolean?
                boolean?.let {
                    if (it) {
                        // The arrow drawable is tinted through `ViewUtils` with the configured
                        // base text color, with the color resource also supplied.
                        val drawable =
                            activity.resources.getDrawable(R.drawable.payu_left_arrow)
                        val baseTextColor =  SdkUiInitializer.apiLayer?.config?.baseTextColor
                        ViewUtils.updateSVGColor(
                            context = activity,
                            drawable = drawable,
                            color = baseTextColor,
                            colorId = R.color.one_payu_baseTextColor
                        )
                        val scustomActionBarLayout = activity.supportActionBar
                        // Installs the tinted arrow as the up indicator; nothing happens when
                        // `supportActionBar` is null.
                        scustomActionBarLayout?.setHomeAsUpIndicator(drawable)
                        activity.titleTextView.visibility = View.VISIBLE
                        activity.headerTextView.visibility = View.VISIBLE
                        activity.headerView.visibility = View.VISIBLE
                        activity.headerIconView?.visibility = View.VISIBLE
                    }
                }
                activity.toolbarLayout?.visibility = View.VISIBLE
                // The toolbar and the header layout take the same primary color so they appear as
                // one band.
                ViewUtils.updateBackgroundColor(
                    context = activity,
                    view = activity.toolbarLayout,
                    bgColor = SdkUiInitializer.apiLayer?.config?.primaryColor,
                    colorId = R.color.one_payu_colorPrimary
                )
                ViewUtils.updateBackgroundColor(
                    context = activity,
                    view = activity.headerLayout,
                    bgColor = SdkUiInitializer.apiLayer?.config?.primaryColor,
                    colorId = R.color.one_payu_colorPrimary
                )
                // The configured dark color is used only when it is non-empty and passes
                // `HexColorValidator`, because `Color.parseColor` throws
                // `IllegalArgumentException` on a string it cannot parse; an empty or rejected
                // value falls back to the color resource.
                if (!SdkUiInitializer.apiLayer?.config?.primaryColorDark.isNullOrEmpty() && HexColorValidator.validate(
                        SdkUiInitializer.apiLayer?.config?.primaryColorDark
                    )

                ) {
                    activity.applyStatusBarColor(
                        Color.parseColor(
                            SdkUiInitializer.apiLayer?.config?.primaryColorDark
                        )
                    )
                } else
                    activity.applyStatusBarColor(activity.resources.getColor(R.color.one_payu_colorPrimaryDark))
                // The logo is requested only when a URL is configured and the view model exists;
                // `getBitmapImageFormURL` receives both.
                if (!SdkUiInitializer.apiLayer?.config?.merchantLogoUrl.isNullOrEmpty()) {
                    SdkUiInitializer.apiLayer?.config?.merchantLogoUrl?.let {
                        activity.viewModel?.let { it1 ->
                            SdkUiInitializer.apiLayer?.getBitmapImageFormURL(
                                it, it1
                            )
                        }
                    }
                }

                // The texts and icons are recolored only when `baseTextColor` is non-empty;
                // otherwise every view in this block keeps its current color.
                if (!SdkUiInitializer.apiLayer?.config?.baseTextColor.isNullOrEmpty()) {
                    ViewUtils.updateTextColor(
                        context = activity,
                        view = activity.titleTextView,
                        color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        colorId = R.color.one_payu_baseTextColor
                    )
                    ViewUtils.updateTextColor(
                        context = activity,
                        view = activity.subtitleTextView,
                        color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        colorId = R.color.one_payu_baseTextColor
                    )
                    // Optional icon views are recolored only when they exist, through `let` on
                    // each one.
                    activity.headerImageView?.let {
                        ViewUtils.updateSVGColor(
                            context = activity,
                            imageView = it,
                            color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                            colorId = R.color.one_payu_baseTextColor
                        )
                    }
                    activity.headerIconView?.let {
                        ViewUtils.updateSVGColor(
                            context = activity,
                            imageView = it,
                            color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                            colorId = R.color.one_payu_baseTextColor
                        )
                    }
                    ViewUtils.updateTextColor(
                        context = activity,
                        view = activity.headerTextView,
                        color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        colorId = R.color.one_payu_baseTextColor
                    )
                    ViewUtils.updateTextColor(
                        context = activity,
                        view = activity.detailTextView,
                        color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                        colorId = R.color.one_payu_baseTextColor
                    )
                    activity.secondaryIconView?.let {
                        ViewUtils.updateSVGColor(
                            context = activity,
                            imageView = it,
                            color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                            colorId = R.color.one_payu_baseTextColor
                        )
                    }
                    activity.extraIconView?.let {
                        ViewUtils.updateSVGColor(
                            context = activity,
                            imageView = it,
                            color = SdkUiInitializer.apiLayer?.config?.baseTextColor,
                            colorId = R.color.one_payu_baseTextColor
                        )
                    }
                }
            }
            3 -> {
                // Only true resets the main layout; false does nothing.
                val boolean = t as Boolean
                if (boolean) {
                    activity.resetLayout(activity.mainLayout)
                }
            }

            4 -> {
                val boolean = t as Boolean?
                activity.toggleOtpLayout(boolean, activity.mainLayout, null)
                activity.viewModel?.let {
                    // Stopping before starting leaves a single new `OtpListener` bound to the
                    // current view model, replacing any listener registered earlier.
                    it.otpParser?.stopListening()
                    it.otpParser?.startListening(OtpListener(it))
                }
            }

            5 -> {
                // For example, at count 20 the resend text shows the counter "20", cannot be
                // clicked and is grey; at count 1 or less it becomes clickable again and takes the
                // primary color.
                val count = t as Int
                if (count > 1) {
                    activity.resendOtpTextView?.text =
                        activity.applicationContext?.getString(R.string.payu_resend_otp_counter, "" + count)
                    activity.resendOtpTextView?.isClickable =
                        false
                    activity.resendOtpTextView?.setTextColor(
                        ContextCompat.getColor(
                            activity.baseContext,
                            R.color.payu_color_7b7b7b
                        )
                    )
                } else {
                            activity.resendOtpTextView?.isClickable =
                                true
                    activity.resendOtpTextView?.text =
                        activity.applicationContext?.getString(R.string.payu_resend_otp)
                    ViewUtils.updateTextColor(
                        context = activity,
                        view = activity.resendOtpTextView,
                        color = SdkUiInitializer.apiLayer?.config?.primaryColor,
                        colorId = R.color.one_payu_colorPrimary
                    )
                }
                // The reading hint counts down the part above 15 and shows only while the field is
                // empty: at count 20 it shows 5 with the reading view visible, and at count 15 or
                // below, or once text is typed, the plain enter-OTP hint returns.
                if (count > 15 && activity.otpEditText?.text?.length == 0) {
                    activity.otpEditText?.hint = activity.applicationContext?.getString(R.string.payu_reading_otp_timer, "" + (count - 15))
                    activity.otpReadingView?.visibility = View.VISIBLE
                } else {
                    activity.otpEditText?.hint = activity.applicationContext?.getString(R.string.payu_enter_otp)
                    activity.otpReadingView?.visibility = View.GONE
                }
            }

            6 -> {
                val amount = t as String?
                activity.messageTextView?.text = amount
            }

            7 -> {
                val seconds = t as Int
                // The value is written straight to `progress`, so its meaning depends on the bar's
                // max.
                activity.progressBar?.progress = seconds
            }

            8 -> {
                val verified = t as Boolean?
                AnalyticsUtils.logOtpSubmission(activity.baseContext, "OTP Authentication Final Status", "Completed")
                AnalyticsUtils.logOtpSubmissionForKibana(activity.baseContext, "OTP Authentication Final Status", "Completed")
                // Inside `apply`, `merchantId`, `loadingState` and `otpVerifiedState` resolve on
                // the view model; the loading and verified flags are set before the quick-pay
                // request starts.
                activity.viewModel?.apply {
                    val (userToken, mobileNumber) = Utils.getGlobalVaultStoredUserToken(activity.baseContext)
                    loadingState.value = true
                    otpVerifiedState.value = true
                    // A missing user token or mobile number is sent as an empty string rather than
                    // leaving the key out.
                    val quickPayPaymentParams = hashMapOf(
                        Pair(
                            "userToken",
                            userToken ?: ""
                        ),
                        Pair("merchantid", merchantId),
                        Pair("mobileNumber", mobileNumber ?: "")
                    )
                    // The result is handled by `QuickPayCallback` wrapping this view model, not by
                    // this observer.
                    SdkUiInitializer.apiLayer?.fetchGvQuickPay(quickPayPaymentParams,true, QuickPayCallback(this))
                }
            }

            9 -> {
                val binName = t as String?
                activity.resultTextView?.text = binName
                // Shows the result group in place of the input group; nothing here switches them
                // back.
                activity.resultGroup?.visibility = View.VISIBLE
                activity.inputGroup?.visibility = View.GONE
            }

            10 -> {
                val removeCard = t as Boolean
                // True hides `optionalView` and false shows it.
                if (removeCard) {
                    activity.optionalView?.visibility = View.GONE
                } else  activity.optionalView?.visibility = View.VISIBLE
            }

            11 -> {
                val checkBinCard = t as Boolean
                // Only true refreshes the main layout.
                if (checkBinCard) {
                    activity.refreshLayout(activity.mainLayout)
                }
            }

            12-> {
                val imageDetails = t as ImageDetails
                // The container is made visible before the image is set; the logo view is looked
                // up by id on each emission.
                activity.merchantLogoContainer?.visibility = View.VISIBLE
                ImageViewUtils.setImage(activity.findViewById(R.id.img_merchant_logo), imageDetails)
            }

            13 -> {
                val transactionMessage = t as String?

                activity.transactionMessageTextView?.text = transactionMessage
                activity.transactionMessageTextView?.visibility = View.VISIBLE
            }

            14 -> {
                val shouldHideIcon = t as Boolean

                if (InternalConfig.emiOfferInfo != null) {
                    val totalDiscount = if (InternalConfig.emiOfferInfo?.nceDiscount?.instant != null)
                        // For example, amount "1000" with an NCE instant discount of 50 and no
                        // offer instant discount gives 50 + 0.0 = 50 and an amount of 950. If the
                        // NCE instant value is null, the total is null, so the offer discount is
                        // ignored and the amount stays 1000.
                        InternalConfig.emiOfferInfo?.nceDiscount?.instant!! + (InternalConfig.emiOfferInfo?.offerDiscount?.instant ?: 0.00)
                    else null

                    val doesDiscountExist = totalDiscount != null

                    // A non-numeric amount string gives null, which is passed on to `updateAmount`
                    // as it is.
                    val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.minus(
                        (totalDiscount ?: 0.0)
                    )
                    activity.updateAmount(activity.selectedPaymentOption, amount, doesDiscountExist)

                } else if (InternalConfig.isPaymentOptionSelected() || InternalConfig.userSelectedOfferInfo != null || InternalConfig.selectedOfferInfo != null) {
                    // Only `selectedOfferInfo`'s total instant discount is subtracted, even when
                    // this branch was entered through `userSelectedOfferInfo`; with no selected
                    // offer, amount "500" stays 500.0.
                    var amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                    val instantDiscount = InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0

                    amount = amount?.minus(instantDiscount)

                    activity.updateAmount(activity.selectedPaymentOption, amount, shouldHideIcon)
                }
                // Nothing selected and no offer: reload the payment options
                else {
                    (activity.viewModel)?.let {
                        it.refreshPaymentOptions(it.currentPaymentOptions())
                    }
                }
            }

            // Action 14 reads this field, so whichever of the two runs first decides which option
            // `updateAmount` receives.
            15 -> activity.selectedPaymentOption = t as PaymentOption?

            16 -> {
                val enabled = t as Boolean
                if (enabled) {
                    ViewUtils.enableView(activity.actionButton)
                } else {
                    ViewUtils.disableView(activity.actionButton)
                }
            }

            17 -> {
                val otp = t as Editable?
                activity.otpEditText?.text = otp
            }
            18 -> {
                val aBoolean = t as Boolean?
                activity.activeBottomSheet?.dismiss()
                activity.activeBottomSheet = null
            }

            19 -> {
                // Nothing happens when `getContentIfNotHandled` yields null.
                val payUVerifyOtpData = (t as Event<*>?)?.getContentIfNotHandled() as PayUVerifyOtpData?
                payUVerifyOtpData?.let {
                    activity.resetLayout(activity.mainLayout)
                    activity.viewModel?.apply {
                        // stop otp parser if already started
                        val parser = OtpParser.getInstance(activity)

                        // The current parser is destroyed and then obtained again from
                        // `OtpParser.getInstance` before the layout is switched, and listening is
                        // restarted below with the same stop-then-start order as action 4.
                        parser?.lifeCycleOnDestroy()

                        // And take the parser instance again.
                        val otpParser = OtpParser.getInstance(activity)
                        this.otpParser = otpParser
                    }
                    activity.toggleOtpLayout(true, activity.mainLayout, it.postVerifyAction)
                    activity.verifyOtpDescTextView?.text = payUVerifyOtpData.verifyOtpDesc
                    activity.viewModel?.apply {
                        otpParser?.stopListening()
                        otpParser?.startListening(OtpListener(this))
                    }
                }
            }
            // An error shows only when the first element is true; a null message falls back to the
            // invalid-coupon string, and any other value leaves an earlier error text in place.
            20 -> ((t as Event<*>?)?.getContentIfNotHandled() as Pair<Boolean?, String?>?)?.let {
                if (it.first == true) {
                    activity.couponView
                        ?.findViewById<TextView>(R.id.tvCouponError)
                        ?.text = it.second
                        ?: activity.getString(R.string.this_coupon_is_invalid)
                }
            }

            21 -> ((t as Event<*>?)?.getContentIfNotHandled() as Boolean?)?.let {
                // Only true is forwarded to `handleEvent`; false and null are ignored.
                if (it)
                    activity.handleEvent(true)
            }

            22 -> {
                val fragment = t as BottomSheetDialogFragment?
                activity.activeBottomSheet?.dismiss()

                activity.activeBottomSheet = fragment
                fragment?.show(activity.supportFragmentManager, "bottomSheetFragment")
            }

            23 -> (t as Pair<*, *>?)?.let {
                // The first element must be a non-null Int, or the cast throws.
                activity.bottomSheetId = it.first as Int
                activity.bottomSheet?.dismiss()
                val bottomSheetManager = it.second as BottomSheetManager?
                activity.bottomSheet = if (bottomSheetManager == null)
                    RoundedCornerBottomSheet.newInstance(it.first as Int)
                else
                    RoundedCornerBottomSheet.newInstance(
                        it.first as Int,
                        bottomSheetManager
                    ) ?: RoundedCornerBottomSheet.newInstance(it.first as Int)
                activity.bottomSheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
            }

            24 -> (t as Pair<*, *>?)?.let {
                // While bottom sheets are suppressed, the emission is dropped. Otherwise a sheet
                // already shown as the secondary one is replaced without being dismissed, and the
                // second element must be a non-null Boolean.
                if (!activity.isBottomSheetSuppressed) {
                    activity.bottomSheetId = it.first as Int
                    activity.secondaryBottomSheet =
                        RoundedCornerBottomSheet.newInstance(it.first as Int, it.second as Boolean)
                    activity.secondaryBottomSheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
                }
            }

            25 -> (t as Pair<*, *>?)?.let {
                activity.bottomSheetId = it.first as Int
                // Marks the sheet as level one; unlike action 23, the previous `bottomSheet` is
                // not dismissed before being replaced.
                activity.bottomSheetType = BottomSheetType.L1_BOTTOM_SHEET
                activity.bottomSheet =
                    RoundedCornerBottomSheet.newInstance(it.first as Int)
                activity.bottomSheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
            }

            26 -> {
                // The overlay shows only when the event content is exactly true, so an event that
                // was already handled yields null and hides it.
                if ((t as Event<*>?)?.getContentIfNotHandled() == true)
                    activity.overlayView?.visibility = View.VISIBLE
                else
                    activity.overlayView?.visibility = View.GONE
            }

            else -> {
                // Every unlisted action code lands here and needs a non-null Boolean: true shows
                // the loader, false hides it.
                val boolean2 = t as Boolean
                if (boolean2) activity.showLoader(true) else activity.hideLoader()
            }
        }
    }

}
