/*
 * Routes clicks from many list rows, sheets and screens through one listener class. Each instance
 * is built with an integer case selector and two untyped objects. onClick casts those objects to
 * the types the chosen case expects, then either calls the matching static handler or runs inline
 * payment, card-verification, deletion or app-launch logic. Callers must pair each selector with
 * objects of exactly the types its branch casts to, because a mismatch throws ClassCastException
 * when the view is clicked, not when the listener is built. Most inline cases follow one pattern:
 * check connectivity and proceed if connected, otherwise register a network receiver and show a
 * no-internet snackbar.
 */
package com.payu.ui.model.adapters

import android.content.Intent
import android.net.Uri

import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.model.adapters.viewholders.QuickPayBNPLViewHolder
import com.payu.ui.model.adapters.viewholders.QuickPayCardsViewHolder
import com.payu.ui.model.adapters.viewholders.QuickPayNBViewHolder
import com.payu.ui.model.adapters.viewholders.SavedOptionViewHolder
import com.payu.ui.model.adapters.viewholders.SearchViewHolder

import model.JsonHelper
import model.UpiAppInfo

import org.json.JSONObject

import storage.LocalStorage
import storage.StorageProvider

import upi.UpiAppChooser

/**
 * Shared click listener; [kind] selects the handler, [first] and [second] are the objects it works on.
 */
class ClickDispatcher(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : android.view.View.OnClickListener {

    /**
     * Cases 0 to 16, 26 and 27 only cast and delegate, and the argument order follows each
     * target's signature: case 0 passes the adapter first, while case 2 passes the view holder
     * first. Any kind outside 0 to 27, including a negative one, falls into the else branch that
     * launches a UPI app.
     */
    @Suppress("unchecked_cast", "LongMethod", "CyclomaticComplexMethod")
    override fun onClick(v: android.view.View) {
        when (kind) {
            0 ->
                com.payu.ui.model.adapters.EmiTenuresAdapter.ViewHolder.handleClick(
                    first as EmiTenuresAdapter,
                    second as EmiTenuresAdapter.ViewHolder,
                    v,
                )
            1 ->
                com.payu.ui.model.adapters.LoadMoneyAdapter.ViewHolder.handleClick(
                    first as LoadMoneyAdapter,
                    second as LoadMoneyAdapter.ViewHolder,
                    v,
                )
            2 ->
                com.payu.ui.model.adapters.OtherPaymentOptionsAdapter.ViewHolder.handleClick(
                    first as OtherPaymentOptionsAdapter.ViewHolder,
                    second as OtherPaymentOptionsAdapter,
                    v,
                )
            3 ->
                com.payu.ui.model.adapters.RecommendationRecyclerViewHolder.NonVerifiedPaymentOptionViewHolder.handleClick(
                    first as RecommendationRecyclerViewHolder.NonVerifiedPaymentOptionViewHolder,
                    second as com.payu.base.models.PaymentMode,
                    v,
                )
            4 ->
                com.payu.ui.model.adapters.RecommendationRecyclerViewHolder.VerifiedPaymentOptionViewHolder.handleClick(
                    first as RecommendationRecyclerViewHolder.VerifiedPaymentOptionViewHolder,
                    second as com.payu.base.models.PaymentMode,
                    v,
                )
            5 ->
                com.payu.ui.model.adapters.SavedCardsListAdapter.ViewHolder.handleClick(
                    first as SavedCardsListAdapter,
                    second as SavedCardsListAdapter.ViewHolder,
                    v,
                )
            6 ->
                com.payu.ui.model.adapters.SavedOptionsListAdapter.ViewHolder.handleClick(
                    first as SavedOptionsListAdapter,
                    second as SavedOptionsListAdapter.ViewHolder,
                    v,
                )
            7 ->
                com.payu.ui.model.adapters.TopBankAdapter.ViewHolder.handleBankClick(
                    first as TopBankAdapter.ViewHolder,
                    second as TopBankAdapter,
                    v,
                )
            // Here the second object is itself a View, handed to the handler together with the
            // clicked view v.
            8 ->
                com.payu.ui.model.adapters.TopBankAdapter.ViewHolder.handleViewClick(
                    first as TopBankAdapter.ViewHolder,
                    second as android.view.View,
                    v,
                )
            9 ->
                com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder.handleCardClick(
                    first as com.payu.base.models.SodexoCardOption,
                    second as ClosedLoopWalletViewHolder,
                    v,
                )
            10 ->
                com.payu.ui.model.adapters.viewholders.QuickPayBNPLViewHolder.handleModeClick(
                    first as QuickPayBNPLViewHolder,
                    second as com.payu.base.models.PaymentMode,
                    v,
                )
            11 ->
                com.payu.ui.model.adapters.viewholders.QuickPayBNPLViewHolder.handleOptionClick(
                    first as com.payu.base.models.PaymentOption,
                    second as QuickPayBNPLViewHolder,
                    v,
                )
            12 ->
                com.payu.ui.model.adapters.viewholders.QuickPayCardsViewHolder.handleCardClick(
                    first as com.payu.base.models.SavedCardOption,
                    second as QuickPayCardsViewHolder,
                    v,
                )
            13 ->
                com.payu.ui.model.adapters.viewholders.QuickPayNBViewHolder.handleOptionClick(
                    first as com.payu.base.models.PaymentOption,
                    second as QuickPayNBViewHolder,
                    v,
                )
            14 ->
                com.payu.ui.model.adapters.viewholders.SavedOptionViewHolder.handleOptionClick(
                    first as com.payu.base.models.PaymentOption,
                    second as SavedOptionViewHolder,
                    v,
                )
            15 ->
                com.payu.ui.model.adapters.viewholders.SavedOptionViewHolder.handleModeClick(
                    first as SavedOptionViewHolder,
                    second as com.payu.base.models.PaymentMode,
                    v,
                )
            // Generic types are erased at runtime, so this cast checks only that second is a
            // Function0, not that it returns Unit.
            16 ->
                com.payu.ui.model.adapters.viewholders.SearchViewHolder.handleClick(
                    first as SearchViewHolder,
                    second as kotlin.jvm.functions.Function0<Unit>,
                    v,
                )
            17 -> {
                val cac = first as com.payu.ui.view.activities.CheckoutActivity
                val payInfo = second as com.payu.base.models.PaymentOption
                // The global flag is cleared before the debounce check, so even a click that the
                // debounce swallows still resets it.
                com.payu.base.models.InternalConfig.removeOfferIfNeeded = false
                // Ignore repeated clicks within one second
                if (android.os.SystemClock.elapsedRealtime() - cac.lastClickTime >= 1000L) {
                    // The timestamp is stored only when a click passes. With lastClickTime at 5000
                    // ms, a click at 5800 ms is ignored and does not move the window, while a
                    // click at 6000 ms passes, since 1000 >= 1000.
                    cac.lastClickTime = android.os.SystemClock.elapsedRealtime()
                    if (com.payu.ui.model.utils.ViewUtils.isInternetAvailable(cac.applicationContext)) {
                        val viewModel = cac.viewModel
                        if (viewModel != null) {
                            // Only saved-card payments turn this view-model flag off before
                            // makePayment; other option types leave it as it was.
                            if (payInfo is com.payu.base.models.SavedCardOption) {
                                viewModel.showPayToCtaFlow = false
                            }
                            viewModel.makePayment(payInfo)
                        }
                        // The loader is hidden after makePayment is requested, and also when
                        // viewModel is null and no payment starts.
                        cac.showLoader(false)
                    } else {
                        cac.showLoader(false)
                        com.payu.ui.model.managers.NetworkManager.registerReceiver(
                            cac.applicationContext,
                        )
                        com.payu.ui.model.utils.ViewUtils.showSnackBar(
                            cac.resources.getString(
                                com.payu.ui.R.string.payu_no_internet_connection,
                            ),
                            com.payu.ui.R.drawable.payu_no_internet,
                            cac,
                        )
                    }
                }
            }
            // Unlike case 17, this path has no debounce and does not reset the offer flag. It logs
            // a make-payment analytics event first and does not hide the loader when online.
            18 -> {
                val cac = first as com.payu.ui.view.activities.CheckoutActivity
                val payInfo = second as com.payu.base.models.SodexoCardOption
                if (
                    com.payu.ui.model.utils.ViewUtils.isInternetAvailable(cac.applicationContext)
                ) {
                    com.payu.ui.model.utils.AnalyticsUtils.logMakePaymentEvent(
                        cac.applicationContext,
                        payInfo,
                    )
                    cac.viewModel?.makePayment(payInfo)
                } else {
                    cac.showLoader(false)
                    com.payu.ui.model.managers.NetworkManager.registerReceiver(
                        cac.applicationContext,
                    )
                    com.payu.ui.model.utils.ViewUtils.showSnackBar(
                        cac.applicationContext.getString(
                            com.payu.ui.R.string.payu_no_internet_connection,
                        ),
                        com.payu.ui.R.drawable.payu_no_internet,
                        cac,
                    )
                }
            }
            // The wrapped listener runs before the bottom sheet is closed, so it still sees the
            // sheet open.
            19 -> {
                val listener = first as android.view.View.OnClickListener
                val cardInputView = second as com.payu.ui.view.customViews.CardInputView
                listener.onClick(v)
                cardInputView.handleBottomSheetClose()
            }
            // The sheet tag and fragment manager are used only on the offline path, to find the
            // hosting fragment that supplies the snackbar text and activity. If no fragment
            // carries that tag, both arguments reach showSnackBar as null.
            20 -> {
                val cardInputView = first as com.payu.ui.view.customViews.CardInputView
                val clickedView = second as android.view.View
                val tag = cardInputView.sheetTag
                val manager = cardInputView.sheetFragmentManager
                // This path requires contentView, actionView, statusIcon and progressBar to be
                // non-null; each !! throws NullPointerException otherwise.
                if (
                    com.payu.ui.model.utils.ViewUtils.isInternetAvailable(
                        cardInputView.contentView!!.context,
                    )
                ) {
                    cardInputView.prepareForVerification()
                    cardInputView.actionView!!.visibility = android.view.View.GONE
                    cardInputView.statusIcon!!.visibility = android.view.View.GONE
                    val primaryColor = com.payu.ui.SdkUiInitializer.apiLayer?.config?.primaryColor
                    // The progress bar is tinted only when a non-empty primary colour is
                    // configured; otherwise it keeps its default colour.
                    if (!primaryColor.isNullOrEmpty()) {
                        com.payu.ui.model.utils.ViewUtils.changeProgressBarColor(
                            cardInputView.progressBar!!,
                            com.payu.ui.SdkUiInitializer.apiLayer?.config?.primaryColor,
                        )
                    }
                    cardInputView.progressBar!!.visibility = android.view.View.VISIBLE
                    // The verification listener receives the view stored as second, not the
                    // clicked view v, along with the card input view.
                    cardInputView.verificationListener?.onClick(clickedView, cardInputView)
                } else {
                    com.payu.ui.model.utils.ViewUtils.showSnackBar(
                        manager
                            .findFragmentByTag(tag)
                            ?.context
                            ?.resources
                            ?.getString(com.payu.ui.R.string.payu_no_internet_connection),
                        com.payu.ui.R.drawable.payu_no_internet,
                        manager.findFragmentByTag(tag)?.activity,
                    )
                }
            }
            21 -> {
                val roundedCornerBottomSheet =
                    first as com.payu.ui.model.widgets.RoundedCornerBottomSheet
                val cardInputView = second as com.payu.ui.view.customViews.CardInputView
                val tag2 = cardInputView.sheetTag
                val manager2 = cardInputView.sheetFragmentManager
                // The sheet is closed before the connectivity check, so it goes away on both
                // paths. dismissAllowingStateLoss avoids the exception that dismiss raises after
                // state has been saved.
                roundedCornerBottomSheet.dismissAllowingStateLoss()
                if (
                    com.payu.ui.model.utils.ViewUtils.isInternetAvailable(
                        cardInputView.contentView!!.context,
                    )
                ) {
                    // A missing checkbox counts as unchecked. The flag is written into the payment
                    // option before the confirm listener runs, so that listener sees it, and the
                    // same value then goes to the save-card callback.
                    cardInputView.paymentOption?.setShouldSaveCard(cardInputView.saveCardCheckBox?.isChecked ?: false)
                    cardInputView.confirmClickListener?.onClick(v)
                    cardInputView.saveCardCallback?.invoke(cardInputView.saveCardCheckBox?.isChecked ?: false)
                } else {
                    com.payu.ui.model.utils.ViewUtils.showSnackBar(
                        manager2
                            .findFragmentByTag(tag2)
                            ?.context
                            ?.resources
                            ?.getString(com.payu.ui.R.string.payu_no_internet_connection),
                        com.payu.ui.R.drawable.payu_no_internet,
                        manager2.findFragmentByTag(tag2)?.activity,
                    )
                }
            }
            22 -> {
                val roundedCornerBottomSheet =
                    first as com.payu.ui.model.widgets.RoundedCornerBottomSheet
                val mandateBottomSheetListener =
                    second as com.payu.ui.view.customViews.MandateBottomSheetListener
                // The sheet is closed first. If proceedClickListener is null, the click ends
                // there.
                roundedCornerBottomSheet.dismiss()
                mandateBottomSheetListener.proceedClickListener?.onClick(v)
            }
            23 -> {
                val cac = first as com.payu.ui.view.fragments.SavedOptionFragment
                val roundedCornerBottomSheet =
                    second as com.payu.ui.model.widgets.RoundedCornerBottomSheet
                if (
                    com.payu.ui.model.utils.ViewUtils.isInternetAvailable(cac.requireContext())
                ) {
                    com.payu.ui.model.utils.ViewUtils.dismissSnackBar()
                    // With no selected option, no delete request is sent. The phone number is set
                    // from the stored user token's b value, or an empty string when that is null.
                    cac.selectedOption?.let { paymentOptionDeleteModel ->
                        paymentOptionDeleteModel.setPhoneNumber(
                            com.payu.ui.model.utils.Utils.getGlobalVaultStoredUserToken(
                                cac.requireActivity().applicationContext,
                            )
                                .b ?: "",
                        )
                        // The delete request goes out only when both a delete listener and the API
                        // layer exist.
                        cac.deleteListener?.let { listener ->
                            com.payu.ui.SdkUiInitializer.apiLayer?.deleteSavedOption(
                                paymentOptionDeleteModel,
                                listener,
                            )
                        }
                    }
                } else {
                    com.payu.ui.model.managers.NetworkManager.registerReceiver(
                        cac.requireContext().getApplicationContext(),
                    )
                    com.payu.ui.model.utils.ViewUtils.showSnackBar(
                        cac.resources.getString(
                            com.payu.ui.R.string.payu_no_internet_connection,
                        ),
                        com.payu.ui.R.drawable.payu_no_internet,
                        cac.activity,
                    )
                }
                // The sheet is dismissed after either path, so it closes even when offline.
                roundedCornerBottomSheet.dismiss()
            }
            24 -> {
                val cac = first as com.payu.ui.view.fragments.wallet.WalletBalanceFragment
                val walletData = second as com.payu.ui.model.models.WalletCardData
                // The analytics event is logged before the amount is parsed, so it fires even if
                // nothing else changes.
                com.payu.ui.model.utils.AnalyticsUtils.logKibanaInfoEvent(
                    cac.requireContext(),
                    "olw_load_balance_proceed_clicked",
                    JSONObject().apply {
                        put("wallet_name", walletData.paymentOption.bankName)
                        put("mobile", cac.viewModel?.getMobileNumber())
                    },
                )
                // If the field or its text is null, the load amount stays unchanged. Otherwise the
                // cleaned text is converted to a Double and stored through Kotlin's
                // Double.toString, so a whole amount gains a trailing .0: 250.0 is stored as
                // "250.0".
                cac.amountInput?.text
                    ?.toString()
                    ?.let { com.payu.ui.model.utils.Utils.removeRupeeSymbolFromPrefix(it) }
                    ?.let { com.payu.ui.model.utils.Utils.toDoubleOrZero(it) }
                    ?.let { walletData.paymentOption.setLoadAmount(it.toString()) }
                // Without an mPin the set-mPin flow starts instead of a payment; with one,
                // proceedWithPayment is called with true.
                if (!walletData.paymentOption.isMPinSet) {
                    cac.viewModel?.launchMPinFlow(
                        cac.requireContext(),
                        com.payu.base.models.MPinAction.SETMPIN,
                        walletData.paymentOption,
                    )
                } else {
                    cac.viewModel?.proceedWithPayment(walletData.paymentOption, true)
                }
            }
            25 -> {
                val cac = first as com.payu.ui.view.fragments.SavedCardFragment
                val roundedCornerBottomSheet =
                    second as com.payu.ui.model.widgets.RoundedCornerBottomSheet
                // Checking activity for null before requireActivity avoids the
                // IllegalStateException that requireActivity throws on a detached fragment.
                // Nothing happens while the activity is finishing.
                if (
                    cac.activity != null && !cac.requireActivity().isFinishing()
                ) {
                    if (
                        com.payu.ui.model.utils.ViewUtils.isInternetAvailable(cac.requireContext())
                    ) {
                        com.payu.ui.model.utils.ViewUtils.dismissSnackBar()
                        // On the online path the sheet stays open. Loading is set to true before
                        // deletion, and the view model is passed as the listener for the delete
                        // result.
                        cac.savedCardViewModel?.let { savedCardViewModel ->
                            savedCardViewModel.isLoading.setValue(true)
                            savedCardViewModel.selectedCard?.let { paymentOptionDeleteModel ->
                                com.payu.ui.SdkUiInitializer.apiLayer?.deleteSavedOption(
                                    paymentOptionDeleteModel,
                                    savedCardViewModel,
                                )
                            }
                        }
                    } else {
                        roundedCornerBottomSheet.dismiss()
                        com.payu.ui.model.managers.NetworkManager.registerReceiver(
                            cac.requireContext().getApplicationContext(),
                        )
                        com.payu.ui.model.utils.ViewUtils.showSnackBar(
                            cac.resources.getString(
                                com.payu.ui.R.string.payu_no_internet_connection,
                            ),
                            com.payu.ui.R.drawable.payu_no_internet,
                            cac.activity,
                        )
                    }
                }
            }
            // The cast objects and v are passed through unchanged.
            26 ->
                com.stripe.android.stripe3ds2.views.ChallengeActivity.C(
                    first as com.stripe.android.stripe3ds2.views.ThreeDS2Button,
                    second as com.stripe.android.stripe3ds2.views.ChallengeActivity,
                    v,
                )
            27 ->
                com.stripe.android.view.ShippingMethodAdapter.b(
                    first as com.stripe.android.view.ShippingMethodAdapter,
                    second as com.stripe.android.view.ShippingMethodAdapter.ShippingMethodViewHolder,
                    v,
                )
            else -> {
                val chooser = first as UpiAppChooser
                val upiApp = second as UpiAppInfo
                val tracker = chooser.analyticsTracker
                val event = tracker.createEvent("SDK_UPI_APP_STARTED")
                // The app name must be present as a String; otherwise the cast throws before any
                // event is logged.
                event.addAttribute(upiApp.get("appName") as String, "upiAppName")
                tracker.logEvent(event)
                // Launch the selected UPI app with the redirect URL from the response
                val intent = Intent()
                val packageName = upiApp.getAppPackageName()
                val storage = upiApp.objectFactory.getInstance(StorageProvider::class.java) as LocalStorage
                val storageKey = upiApp.getAppPackageName()
                // The activity class name is read from preferences keyed by the app's package
                // name. The !! throws if nothing was stored for that package.
                intent.setClassName(packageName, storage.getPreferences().getString(storageKey, null)!!)
                intent.action = "android.intent.action.VIEW"
                // The redirect URL is read from the "data" object of the chooser's payload; the
                // casts throw if either value has another type.
                intent.data = Uri.parse(
                    JsonHelper.get(chooser.payload.get("data") as JSONObject, "redirectURL") as String,
                )
                (upiApp.objectFactory.getInstance(StorageProvider::class.java) as LocalStorage)
                    .saveValue("f2aa8191-1945-4b84-a511-6bdae6556280", upiApp.getAppPackageName())
                // The chosen package has already been saved under a fixed key. The dialog closes
                // before the app starts, and the result comes back to the chooser's activity with
                // request code 1234.
                chooser.dialog.dismiss()
                chooser.activity.startActivityForResult(intent, 1234)
            }
        }
    }
}
