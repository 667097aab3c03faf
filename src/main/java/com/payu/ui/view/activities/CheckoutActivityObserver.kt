/*
 * Routes LiveData emissions to CheckoutActivity's UI. Each observer is built with an integer event
 * type, and onChanged casts the untyped value to the type that event carries before updating
 * views, the fragment stack, the bottom sheet or a listener. Type 0 places fragments in one of two
 * containers and records each shown model on the activity's backStack; types 9 and 10 later remove
 * those records. The branches share state held on the activity: type 15 assigns payButton,
 * savedCardBottomSheet and transparentView, which types 23, 24 and 25 later read. Any event type
 * not matched from 0 to 28 is treated as offer details.
 */
package com.payu.ui.view.activities

import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.FetchOfferDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.ClickDispatcher
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.SnackBarModel
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.Event

/**
 * Make one instance per event type. Each branch's cast assumes the observed LiveData emits that
 * branch's type, so pairing an observer with the wrong source throws ClassCastException when the
 * cast runs.
 */
class CheckoutActivityObserver(
    private val activity: CheckoutActivity,
    private val eventType: Int
) : Observer<Any?> {
    /**
     * Branches ending in `?: return` ignore a null value and leave the current views as they are,
     * rather than clearing them.
     */
    override fun onChanged(value: Any?) {
        when (eventType) {
            0 -> {
                // Get the new fragment model
                val model = value as FragmentModel
                val fragment = model.fragment
                val addToBackStack = model.addToBackStack
                val tag = model.tag

                // Initialise required variables
                val backStack = activity.backStack
                val fragmentManager = activity.supportFragmentManager
                activity.hideLoading()

                when {
                    // A DynamicFragment goes into its own container, with the app bar collapsed
                    // and the offer view hidden. Every other tag goes into fragment_container and
                    // hides the dynamic container.
                    tag == "DynamicFragment" -> {
                        activity.hideLoading()
                        fragmentManager.d().run {
                            activity.appBarLayout?.setExpanded(false, true)
                            activity.viewModel?.dynamicFragmentVisible?.value = true
                            // Only dynamic fragments get a back-press handler, and it is built
                            // from their own model.
                            model.handleBackPress = FragmentBackPressHandler(model)
                            activity.dynamicFragmentContainer?.visibility = View.VISIBLE
                            // The model is recorded on backStack in both branches below; only
                            // types 9 and 10 remove entries from it.
                            backStack.add(model)
                            when (addToBackStack) {
                                true -> {
                                    // When addToBackStack is true, the fragment is passed with a
                                    // null tag and the tag goes to d instead; otherwise the tag
                                    // travels with the fragment itself.
                                    h(R.id.dynamic_fragment, fragment, null, 1)
                                    d(tag)
                                    e()
                                }
                                else -> {
                                    h(R.id.dynamic_fragment, fragment, tag, 1)
                                    e()
                                }
                            }
                        }
                        activity.supportFragmentManager.D()
                        activity.offerView?.visibility = View.GONE
                        activity.hideLoading()
                    }
                    else -> {
                        if (tag == "PaymentOptionFragment") {
                            // Before payment options are shown, every fragment returned by M is
                            // passed to i, each inside its own d()…e() run.
                            fragmentManager.M().forEach { currentFragment ->
                                fragmentManager.d().run {
                                    i(currentFragment)
                                    e()
                                }
                            }
                        }
                        fragmentManager.d().run {
                            // Shows the main container and hides the dynamic one, reversing what
                            // the DynamicFragment branch set.
                            activity.paymentOptionContainer?.visibility = View.VISIBLE
                            activity.dynamicFragmentContainer?.visibility = View.GONE
                            backStack.add(model)
                            when (addToBackStack) {
                                true -> {
                                    j(R.id.fragment_container, fragment, null)
                                    d(tag)
                                    e()
                                }
                                else -> {
                                    j(R.id.fragment_container, fragment, tag)
                                    e()
                                }
                            }
                        }
                        activity.supportFragmentManager.D()
                        activity.hideLoading()
                    }
                }
            }
            1 -> {
                value as Event<Boolean>
                // Any result other than true, including null, hides the progress dialog.
                if (value.getContentIfNotHandled() == true)
                    ViewUtils.showProgressDialog(activity)
                else {
                    ViewUtils.hideProgressDialog()
                }
            }
            2 -> {
                value as Boolean
                if (value)
                    // True calls setLoading(false), while false calls hideLoading.
                    activity.setLoading(false)
                else {
                    activity.hideLoading()
                }
            }
            3 -> {
                value as ErrorResponse
                // The error is logged and passed to checkoutProListener when one is set, and the
                // activity finishes either way.
                AnalyticsUtils.logCPCallbackEventKibana(activity, CPCallbackType.Error)
                SdkUiInitializer.checkoutProListener?.onError(value)
                activity.finish()
            }
            4 -> {
                value as Boolean
                if (value) {
                    activity.hideLoading()
                    activity.finish()
                }
            }
            5 -> {
                value as Boolean
                if (value) {
                    // The mapping is inverted: true hides loadingView and false shows it.
                    activity.loadingView?.visibility = View.GONE
                } else {
                    activity.loadingView?.visibility = View.VISIBLE
                }
            }
            6 -> {
                value as Boolean
                if (value) activity.supportActionBar?.v(false)
                else activity.supportActionBar?.v(true)
            }
            7 -> {
                value as Boolean
                if (value) activity.appBarLayout?.setExpanded(true)
                else activity.appBarLayout?.setExpanded(false)
            }
            8 -> {
                value as Boolean
                if (value) {
                    ViewUtils.hideSoftKeyboard(activity)
                }
            }
            9 -> {
                value as Boolean
                if (value) {
                    activity.supportFragmentManager.W()
                    // W is called once, and the top model is popped only when backStack holds
                    // something, so an empty backStack is left as it is.
                    if (activity.backStack.isNotEmpty()) {
                        activity.backStack.pop()
                    }
                }
            }
            10 -> {
                value as Boolean
                if (value) {
                    // J is read once before the loop, so W runs exactly that many times; for
                    // example, a count of 3 gives three W calls. backStack is then emptied no
                    // matter how many entries it held.
                    val fragmentCount = activity.supportFragmentManager.J()
                    for (i in 0 until fragmentCount) {
                        activity.supportFragmentManager.W()
                    }
                    activity.backStack.clear()
                }
            }
            11 -> {
                value as Event<String>
                // A null content shows no snackbar. Every message on this event uses the card
                // placeholder icon.
                val content = value.getContentIfNotHandled() ?: return
                ViewUtils.showSnackBar(
                    content,
                    R.drawable.payu_cards_placeholder,
                    activity
                )
            }
            12 -> {
                // A null model shows nothing.
                value as SnackBarModel?
                value?.let {
                    ViewUtils.showSnackBar(
                        it.message,
                        it.icon,
                        activity
                    )
                }
            }
            13 -> {
                value as Boolean
                // Only true acts, by hiding progress; false leaves progress as it is.
                if (value) {
                    activity.setProgressVisible(false)
                }
            }
            14 -> {
                val selectedOption = (value as SavedCardOption?) ?: return
                activity.setSavedCard(selectedOption, activity.bottomSheetView)
            }
            15 -> {
                val selectedOption = (value as SodexoCardOption?) ?: return
                val bottomSheetView = activity.bottomSheetView
                // The bank name comes from the view model's selected payment option, not from the
                // SodexoCardOption, and the payment option label is fixed text.
                bottomSheetView?.findViewById<TextView>(R.id.tvBankName)?.text =
                    activity.viewModel?.selectedPaymentOption?.bankName
                bottomSheetView?.findViewById<TextView>(R.id.tvPaymentOption)?.text = "FOOD CARD"
                bottomSheetView?.findViewById<TextView>(R.id.tvPaymentOptionDetail)?.text =
                    Utils.getFormattedString(
                        selectedOption.cardNumber, selectedOption.cardBinInfo?.cardScheme
                    )
                bottomSheetView?.findViewById<TextView>(R.id.tvAmount)?.text =
                    selectedOption.balance
                // No image is requested when apiLayer is null. Otherwise the result goes to a
                // PaymentOptionImageCallback bound to this same sheet view.
                ImageParam(selectedOption, true, R.drawable.payu_credit_debit_cards)
                    .let {
                        SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                            it, PaymentOptionImageCallback(bottomSheetView)
                        )
                    }
                // payButton is looked up again from the sheet on each emission. It is coloured
                // from config, and the background falls back to one_payu_colorPrimary when no
                // primary colour is set.
                activity.payButton = bottomSheetView?.findViewById<Button>(R.id.btnPay)
                ViewUtils.updateBackgroundColor(
                    activity,
                    activity.payButton, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary
                )
                ViewUtils.updateButtonTextColor(
                    activity.payButton,
                    SdkUiInitializer.apiLayer?.config?.baseTextColor
                )
                activity.run {
                    savedCardBottomSheet =
                        bottomSheetView?.findViewById<ConstraintLayout>(R.id.rlSavedCardBottomSheet)
                    // ClickDispatcher receives this card and the number 18.
                    payButton?.setOnClickListener(
                        ClickDispatcher(
                            activity,
                            selectedOption,
                            18
                        )
                    )
                    transparentView = bottomSheetView?.findViewById<View>(R.id.transparentView)
                    // The activity itself handles taps on the transparent overlay.
                    transparentView?.setOnClickListener(activity)
                    // selectedCardView is reset to null on every SodexoCardOption emission.
                    selectedCardView = null
                }
            }
            16 -> {
                val showBottomSheet = value as Boolean
                if (showBottomSheet) {
                    activity.showSheet(activity.bottomSheetView)
                }
            }

            17 -> {
                val hideBottomSheet = value as Boolean
                if (hideBottomSheet) {
                    activity.hideSheet(activity.bottomSheetView)
                }
            }
            18 -> {
                val expandBottomSheet = value as Boolean
                // selectedView is set to the bottom sheet even when the value is false; only the
                // expansion depends on the flag.
                activity.selectedView = activity.bottomSheetView
                if (expandBottomSheet) {
                    activity.expandSheet(activity.selectedView)
                }
            }
            19 -> {
                val animateOutUpcomingBottomSheet = value as Boolean
                if (animateOutUpcomingBottomSheet) {
                    activity.animateSheet(activity.bottomSheetView)
                }
            }
            20 -> {
                val selectedOption = (value as PaymentOption?) ?: return
                // The option is stored on the activity before setPaymentOption fills the sheet.
                activity.selectedPaymentOption = selectedOption
                activity.setPaymentOption(selectedOption, activity.bottomSheetView)
            }
            21 -> {
                val cvvMaxLength = (value as Int?) ?: return

                // The filters array is replaced outright, so any earlier filter is dropped; a
                // value of 4 caps input at four characters. The watcher is added next to any
                // watchers already attached.
                activity.cvvEditText?.filters =
                    arrayOf(InputFilter.LengthFilter(cvvMaxLength))

                activity.cvvEditText?.addTextChangedListener(
                    InputLengthWatcher(activity, cvvMaxLength)
                )
            }
            22 -> {
                val titleText = value as String?
                activity.titleText?.text = titleText
            }
            23 -> {
                val enablePayButton = value as Boolean
                // The button is enabled only when the flag is true and cvvContainer is GONE. A
                // VISIBLE or INVISIBLE container, or a null cvvContainer (null is not equal to
                // GONE), disables it.
                if (enablePayButton && activity.cvvContainer?.visibility == View.GONE) {
                    ViewUtils.enableView(activity.payButton)
                } else {
                    ViewUtils.disableView(activity.payButton)
                }
            }
            24 -> {
                val data = (value as ToolTipModel?) ?: return
                // The tool tip is anchored to toolTipAnchor inside savedCardBottomSheet.
                ViewUtils.showImageToolTip(
                    activity,
                    activity.toolTipAnchor,
                    activity.savedCardBottomSheet,
                    data
                )
            }
            25 -> {
                val showTransparentView = value as Boolean
                if (showTransparentView) {
                    // The listener returned here is kept on the activity so the hide path can pass
                    // the same one to removeViewTreeListener. Hiding before any show passes
                    // whatever viewTreeListener currently holds.
                    activity.viewTreeListener = ViewUtils.attachViewTreeListener(
                        activity.savedCardBottomSheet, activity.transparentView
                    )
                    activity.transparentView?.visibility = View.VISIBLE
                } else {
                    ViewUtils.removeViewTreeListener(
                        activity.viewTreeListener,
                        activity.savedCardBottomSheet
                    )
                    activity.transparentView?.visibility = View.GONE
                }
            }
            26 -> {
                val showInfoText = value as Boolean
                if (showInfoText) {
                    // The info icon and the info text always change visibility together.
                    activity.infoIcon?.visibility = View.VISIBLE
                } else {
                    activity.infoIcon?.visibility = View.GONE
                }
                if (showInfoText) {
                    activity.infoText?.visibility = View.VISIBLE
                } else {
                    activity.infoText?.visibility = View.GONE
                }
            }
            27 -> {
                activity.infoText?.text = value as String?
            }
            28 -> {
                value as Boolean?
                // Only an explicit false shows the CVV container; true or null keep it hidden
                if (value == false) {
                    // This path also hides the info icon and text, which type 26 otherwise
                    // controls.
                    activity.infoIcon?.visibility = View.GONE
                    activity.infoText?.visibility = View.GONE
                    activity.cvvContainer?.visibility = View.VISIBLE
                    activity.cardContainer?.visibility = View.VISIBLE
                    return
                }
                activity.cvvContainer?.visibility = View.GONE
                activity.cardContainer?.visibility = View.VISIBLE
            }
            else -> {
                // This branch handles every event type not matched above, so an unexpected type is
                // cast to FetchOfferDetails.
                val result = (value as FetchOfferDetails?)
                activity.offerDetails = result
                // The offer view shows when offers are enabled and details arrived, or when offers
                // are enabled, coupons exist and no offer is selected. For example, a null result
                // with coupons available and no selection still shows it.
                if ((InternalConfig.isOfferEnabled && result != null) ||
                    (InternalConfig.isOfferEnabled && InternalConfig.couponsAvailable && InternalConfig.userSelectedOfferInfo == null)
                ) {
                    activity.offerView?.visibility = View.VISIBLE
                } else {
                    activity.offerView?.visibility = View.GONE
                }
            }
        }
    }
}
