/*
 * Handles LiveData updates for PaymentOptionsFragment through one Observer. The branch that runs
 * is chosen by the caseId fixed at construction, so each observed stream needs an instance with
 * the matching id. Each branch casts the untyped value to what its stream carries, such as an
 * Event, a Pair, a Boolean, a String, a Long or a list of PaymentMode. It then toggles views, sets
 * adapters, or writes fields on the fragment, its viewModel or InternalConfig. Branches share
 * state through those fields: case 7 stores the start time that case 8 logs, case 12 stores
 * allPaymentModes that case 13 filters, and case 8 fills the otherPaymentModes list that case 4
 * walks.
 */
package com.payu.ui.view.fragments

import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.Observer
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.CardInputView
import com.payu.ui.view.customViews.CustomDialog
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.QuickPayCallback
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * The caseId must match the type of value its stream emits, because each branch casts without
 * checking and a mismatch throws ClassCastException inside onChanged.
 */
class FragmentLiveDataObserver(
    val fragment: PaymentOptionsFragment,
    val caseId: Int
) : Observer<Any?> {
    /**
     * Views are reached through safe calls, so a null view is simply skipped. requireContext and
     * requireActivity throw IllegalStateException if the fragment is detached when an update
     * arrives.
     */
    override fun onChanged(o: Any?) {
        when (caseId) {
            0 -> {
                // The listeners and the dialog run only when contentIfNotHandled gives true; false
                // or null leaves the screen as it is.
                if ((o as Event<*>).contentIfNotHandled == true) {
                    fragment.validateOfferResultListener?.onValidateOfferResponse(true)
                    fragment.bottomSheetValidateResultListener?.onValidateResultListener(true)
                    val offerAppliedDialog =
                        OfferAppliedDialog(fragment.requireContext())
                    // With no viewModel the dialog is still shown, but it receives null as its
                    // info.
                    offerAppliedDialog.showOfferAppliedDialog(fragment.viewModel?.offerDialogInfo)
                }
            }
            1 -> {
                // The Pair holds an Event first and an optional message second; destructuring
                // works only after the cast to Pair.
                val (verificationResult, message) = o as Pair<*, *>
                if ((verificationResult as Event<*>).contentIfNotHandled == true) {
                    // A null message falls back to the try-another-payment string. It is shown
                    // with the same drawable and background colour that case 3 uses for offer
                    // failures.
                    ViewUtils.showSnackBar(
                        message as String?
                            ?: fragment.requireContext()
                                .getString(R.string.payu_please_try_another_payment),
                        R.drawable.verification,
                        fragment.requireActivity(),
                        R.color.payu_color_FCE9E9
                    )
                }
            }
            2 -> {
                val headerText = o as String?
                if ((Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty() && headerText.isNullOrEmpty()).not()) {
                    // The second value of the stored token pair is the one case 16 sends as
                    // mobileNumber.
                    fragment.gvMobileNumberText?.text = Utils.getGlobalVaultStoredUserToken(
                        fragment.requireContext()
                    ).second
                    fragment.gvHeaderText?.text = headerText
                    fragment.gvAccountIcon?.visibility =
                        if (Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty()
                                .not()
                        ) View.VISIBLE else View.GONE
                    fragment.gvUserDetailsLayout?.visibility = View.VISIBLE
                    // This flag follows whether a token is stored, and case 10 later passes it to
                    // both analytics calls.
                    fragment.isGvUserLoggedIn = Utils.getGlobalVaultStoredUserToken(
                        fragment.requireContext()
                    ).first.isNullOrEmpty().not()
                }
            }
            3 -> {
                // Only the Event in the Pair's first slot is read; the second value is ignored
                // here.
                if (((o as Pair<*, *>).first as Event<*>).contentIfNotHandled == true) {
                    // The offer listener always receives false on this path. The snack bar appears
                    // only when a selected offer exists, using its failureReason or the
                    // not-applicable text when that reason is null.
                    fragment.validateOfferResultListener?.onValidateOfferResponse(false)
                    if (InternalConfig.selectedOfferInfo != null) {
                        ViewUtils.showSnackBar(
                            InternalConfig.selectedOfferInfo?.failureReason
                                ?: fragment.requireContext()
                                    .getString(R.string.payu_offer_not_applicable_on_this),
                            R.drawable.verification,
                            fragment.requireActivity(),
                            R.color.payu_color_FCE9E9
                        )
                    }
                }
            }
            4 -> {
                // The incoming value is ignored. Offer flags are recomputed from InternalConfig
                // for the list last copied in by case 8, and modes whose type is null keep their
                // previous flag.
                for (paymentMode in fragment.otherPaymentModes) {
                    val paymentType = paymentMode.type
                    if (paymentType != null) {
                        // A mode counts as valid only when the user has picked an offer and
                        // Utils.isOfferAvailableInPaymentType accepts the mode's type.
                        paymentMode.offerValid =
                            InternalConfig.userSelectedOfferInfo != null && Utils.isOfferAvailableInPaymentType(paymentType)
                    }
                }
            }
            5 -> {
                val showCheckoutWithSavedCards = o as Boolean
                // A false value changes nothing, so views shown by an earlier true value stay
                // visible.
                if (showCheckoutWithSavedCards) {
                    fragment.recommendedOptionsLayout?.visibility = View.VISIBLE
                    fragment.tpvInfoLayout?.visibility = View.VISIBLE
                    fragment.tpvInfoText?.text =
                        fragment.requireContext().getString(R.string.payu_tpv_info_summary)
                    // Without a viewModel an empty list is used, so the adapter is still attached
                    // and shows no tiles.
                    val horizontalTileDataList =
                        fragment.viewModel?.getTpvBankTiles() ?: arrayListOf()
                    val horizontalTilesAdapter =
                        HorizontalTilesAdapter(horizontalTileDataList)
                    fragment.recommendedOptionsRecyclerView?.setAdapter(horizontalTilesAdapter)
                }
            }
            6 -> {
                if ((o as Event<*>).contentIfNotHandled == true) {
                    fragment.viewModel?.let {
                        val application: Application = it.application // app context reference
                        // The rewards prompt needs offers and personalised offers both enabled, no
                        // stored consent, and both values of the stored token pair non-empty.
                        if (InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable) {
                            val userConsent = Utils.getUserConsent(application)
                            // Any non-null stored consent skips the prompt entirely.
                            if (userConsent == null) {
                                if (Utils.getGlobalVaultStoredUserToken(
                                        application
                                    ).first.isNullOrEmpty()
                                        .not() && Utils.getGlobalVaultStoredUserToken(
                                        application
                                    ).second.isNullOrEmpty().not()
                                ) {
                                    // open dialog
                                    // the skip listener gets the dialog through this reference once it is built
                                    val refCardInputView =
                                        Ref.ObjectRef<CustomDialog>()
                                    // Confirm clicks go to FragmentActionListener with action 1,
                                    // and dismissal goes to RewardsDismissListener bound to the
                                    // fragment.
                                    val cardInputView = CardInputView(
                                        fragment.childFragmentManager,
                                        fragment.bottomSheetHost
                                    ).apply {
                                        title = fragment.getString(R.string.payu_unlock_your_personalised_rewards)
                                        showPositiveButton = true
                                        positiveButtonText = fragment.getString(R.string.payu_confirm)
                                        negativeButtonText = fragment.getString(R.string.payu_skip)
                                        showNegativeButton = true
                                        AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.payu_rewards)
                                            ?.let { drawable -> addOfferDrawable = drawable }
                                        confirmClickListener = FragmentActionListener(fragment, 1)
                                        skipClickListener = RewardsSkipListener(refCardInputView)
                                        dismissListener = RewardsDismissListener(fragment)
                                    }

                                    // The dialog from createAndShow(false) is put into the
                                    // reference before show() is called. This way the skip
                                    // listener, built before the dialog existed, finds it set.
                                    val dialog = cardInputView.createAndShow(false)
                                    refCardInputView.element = dialog
                                    dialog.show()
                                }
                            }
                        }
                    }
                }
            }
            7 -> {
                // A null value clears the start time. Case 8 reads this field when logging the
                // screen-loaded event, so the time must be set before that case runs to be
                // included.
                fragment.checkoutStartTime = o as Long?
            }
            8 -> {
                // A null list hides the section and leaves otherPaymentModes untouched. A non-null
                // list, even an empty one, replaces the contents and gets a new adapter.
                val paymentOptions = o as ArrayList<PaymentMode>?
                val savedCardOptionsLists = fragment.otherPaymentModes
                if (paymentOptions == null) {
                    fragment.otherOptionsLayout?.visibility = View.GONE
                } else {
                    fragment.otherOptionsLayout?.visibility = View.VISIBLE
                    // Clearing before addAll keeps otherPaymentModes equal to the new list instead
                    // of appending duplicates on later updates.
                    savedCardOptionsLists.clear()
                    savedCardOptionsLists.addAll(paymentOptions)
                    fragment.otherOptionsHeader?.visibility = View.VISIBLE
                    fragment.otherOptionsRecyclerView?.adapter = OtherPaymentOptionsAdapter(
                        fragment,
                        fragment,
                        paymentOptions,
                        fragment.childFragmentManager,
                        fragment
                    )

                    // The screen-loaded event is logged only while the fragment still has a
                    // context.
                    fragment.context?.let { context ->
                        AnalyticsUtils.logCheckoutScreenLoadedEvent(
                            context,
                            fragment.checkoutStartTime
                        )
                    }
                }
            }
            9 -> {
                // This only refreshes the adapter already set, for example after case 4 changed
                // offer flags. Before case 8 has run there is no adapter, and nothing happens.
                fragment.otherOptionsRecyclerView?.adapter?.notifyDataSetChanged()
            }
            10 -> {
                // gvOptions is cleared on every update, so a null or empty list leaves it empty.
                val globalVaultOptionList = o as ArrayList<PaymentMode>?

                fragment.gvOptions.clear()

                // This layout follows the Utils list check rather than the null-or-empty test
                // below. A non-empty list that the check rejects therefore hides it while the
                // saved options section is still shown.
                fragment.gvSavedOptionsLayout?.visibility =
                    if (Utils.isListHasItemsWithoutSodexoAndClw(globalVaultOptionList)) View.VISIBLE else View.GONE

                if (!globalVaultOptionList.isNullOrEmpty()) {
                    fragment.savedOptionsLayout?.visibility = View.VISIBLE
                    fragment.savedOptionsHeader?.visibility = View.VISIBLE
                    fragment.gvOptions.addAll(globalVaultOptionList)
                    fragment.gvOptionsLayout?.visibility = View.VISIBLE
                    if (InternalConfig.userSelectedOfferInfo != null) {
                        // A user-selected offer clears selectedSavedOption before the options are
                        // drawn again.
                        fragment.selectedSavedOption = null
                    }
                    fragment.showGvOptions(globalVaultOptionList, fragment.gvOptionsContainer)
                    // Both analytics calls send the same four fragment values, in different
                    // argument orders, after showGvOptions has run.
                    AnalyticsUtils.logGvDataShown(
                        fragment.requireContext(),
                        "GV Data Shown",
                        fragment.recommendedOptionsCount, fragment.isGvUserLoggedIn, fragment.paidByGvOptions, fragment.gvOptionsCount
                    )

                    AnalyticsUtils.logGVDataForKibana(
                        fragment.requireContext(),
                        "GV Data Shown",
                        fragment.recommendedOptionsCount, fragment.gvOptionsCount, fragment.paidByGvOptions, fragment.isGvUserLoggedIn
                    )
                } else {
                    fragment.savedOptionsLayout?.visibility = View.GONE
                    fragment.savedOptionsHeader?.visibility = View.GONE
                    fragment.gvOptionsFooter?.visibility = View.GONE
                    fragment.gvOptionsLayout?.visibility = View.GONE
                }

                // A stored token shows the mobile number and marks the user logged in whatever
                // list arrived. gvOptionsCount changes only for a non-empty list, so an empty list
                // keeps the earlier count.
                if (Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty()
                        .not()
                ) {
                    val globalVaultData = Pair(
                        Utils.getGlobalVaultStoredUserToken(
                            fragment.requireContext()
                        ).second,
                        ""
                    )

                    fragment.gvMobileNumberText?.text = globalVaultData.first
                    fragment.isGvUserLoggedIn = true
                    if (!globalVaultOptionList.isNullOrEmpty()) {
                        fragment.gvOptionsCount = globalVaultOptionList.size
                    }
                }
            }
            11 -> {
                // The note views are made visible even when the incoming string is null, in which
                // case the text is set to null.
                val token = o as String?
                fragment.noteLayout?.visibility = View.VISIBLE
                fragment.noteText?.visibility = View.VISIBLE
                fragment.noteText?.text = token
            }
            // Stores the full list that case 13 filters or restores; a null value is stored as
            // null.
            12 -> fragment.allPaymentModes = o as ArrayList<PaymentMode>?
            13 -> {
                // False with no valid selected offer clears every offer flag, republishes
                // offerPaymentModes and hides the banner. Outside a retry it also restores the
                // full list, then returns early. False with a valid offer falls through to the
                // same path as true.
                val offerNoCostOptionList = o as Boolean
                if (!offerNoCostOptionList) {
                    val selectedOfferInfo = InternalConfig.selectedOfferInfo
                    if (selectedOfferInfo == null || !selectedOfferInfo.isValid) {
                        fragment.viewModel?.let { viewModel ->
                            viewModel.offerPaymentModes?.forEach { paymentMode ->
                                paymentMode.offerValid = false
                            }
                            // Writing the same list back into the LiveData notifies its observers
                            // of the cleared flags.
                            viewModel.offerPaymentModesLiveData.value = viewModel.offerPaymentModes
                        }
                        fragment.offerAppliedLayout?.visibility = View.GONE
                        if (!InternalConfig.isRetryTxn) {
                            fragment.viewModel?.updatePaymentModes(fragment.allPaymentModes)
                        }
                        return
                    }
                }
                val userSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
                if (userSelectedOfferInfo != null) {
                    // The list is narrowed to the modes OfferFilterManager keeps for the chosen
                    // offer. An empty result sets savedOptionsLiveData to null instead of
                    // publishing an empty list, and without a chosen offer the lists are left
                    // alone.
                    val remainingOptions = OfferFilterManager.filterPaymentMode(
                        userSelectedOfferInfo,
                        fragment.allPaymentModes
                    )
                    if (remainingOptions.isNotEmpty()) {
                        fragment.viewModel?.updatePaymentModes(remainingOptions)
                    } else {
                        fragment.viewModel?.savedOptionsLiveData?.value = null
                    }
                }

                fragment.offerAppliedLayout?.visibility = View.VISIBLE
                // Distinct offerKey values, not map entries, decide the banner. Entries keyed A, A
                // and B give a set of 2, which shows the plural text with "2"; entries with a null
                // key are not counted.
                val offerIdSet = HashSet<String>()
                InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { offerInfo ->
                    offerInfo.offerKey?.let { offerIdSet.add(it) }
                }
                when (offerIdSet.size) {
                    // With no keyed offer, the banner made visible just above is hidden again.
                    0 -> fragment.offerAppliedLayout?.visibility = View.GONE
                    1 -> {
                        // Title and description come from the map's first key. With one distinct
                        // offerKey spread over several entries, only that first entry is
                        // described.
                        val offerTitle = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                        fragment.offerTitleText?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerTitle)?.title
                        fragment.offerDescriptionText?.visibility = View.VISIBLE
                        fragment.offerDescriptionText?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerTitle)?.description
                    }

                    else -> {
                        fragment.offerTitleText?.text = fragment.requireContext().getString(R.string.payu_offer_applied_text, offerIdSet.size.toString())
                        fragment.offerDescriptionText?.visibility = View.GONE
                    }
                }
                // A null selected offer also hides the SKU row, since the comparison with true
                // fails.
                if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                    fragment.skuOfferLayout?.visibility = View.VISIBLE
                } else {
                    fragment.skuOfferLayout?.visibility = View.GONE
                }
            }
            14 -> {
                val saved = o as Boolean
                // True shows the no-saved-options views without touching their text; false hides
                // both.
                if (saved) {
                    fragment.noSavedOptionsText?.visibility = View.VISIBLE
                    fragment.noSavedOptionsLayout?.visibility = View.VISIBLE
                } else {
                    fragment.noSavedOptionsText?.visibility = View.GONE
                    fragment.noSavedOptionsLayout?.visibility = View.GONE
                }
            }
            15 -> {
                val isGVData = o as Boolean
                // Unlike case 14, true also sets the no-saved-options text, and false also shows
                // the saved options section and its header.
                if (isGVData) {
                    fragment.noSavedOptionsText?.visibility = View.VISIBLE
                    fragment.noSavedOptionsText?.text = fragment.context?.getString(R.string.payu_no_saved_options)
                    fragment.noSavedOptionsLayout?.visibility = View.VISIBLE
                } else {
                    fragment.noSavedOptionsLayout?.visibility = View.GONE
                    fragment.savedOptionsLayout?.visibility = View.VISIBLE
                    fragment.savedOptionsHeader?.visibility = View.VISIBLE
                    fragment.noSavedOptionsText?.visibility = View.GONE
                }
            }
            16 -> {
                // Hides the quick pay entry that matches the transaction type and raises the
                // progress and GV loading flags. It then requests quick pay data, and
                // QuickPayCallback handles the result on the viewModel.
                fragment.viewModel?.let { viewModel ->
                    if (Utils.isSiTxn()) {
                        viewModel.siQuickPayVisible.value = false
                    } else {
                        viewModel.quickPayVisible.value = false
                    }
                    val userData = Utils.getGlobalVaultStoredUserToken(viewModel.application)
                    viewModel.showProgress.value = true
                    viewModel.gvLoading.value = true
                    val params = HashMap<String, String>()
                    // A missing token or mobile number is sent as an empty string rather than
                    // being left out of the map.
                    params["userToken"] = userData.first ?: ""
                    params["merchantid"] = viewModel.merchantKey
                    params["mobileNumber"] =
                        userData.second ?: ""
                    SdkUiInitializer.apiLayer?.fetchGvQuickPay(
                        params,
                        false,
                        QuickPayCallback(viewModel)
                    )
                }
                // These view changes and the logout event run even when there is no viewModel and
                // no request was made.
                fragment.noSavedOptionsLayout?.visibility = View.GONE
                fragment.noSavedOptionsText?.visibility = View.GONE
                fragment.gvLogoutIcon?.visibility = View.GONE
                val queryParams = HashMap<String, Any>()
                AnalyticsUtils.logData(
                    fragment.requireContext(),
                    "GV Logout Clicked",
                    queryParams
                )
            }
            17 -> {
                val isViewAllClicked = o as Boolean
                // The saved-card screen opens only for true and only while the activity exists and
                // is neither destroyed nor finishing.
                if (isViewAllClicked && fragment.activity != null && !fragment.requireActivity().isDestroyed && !fragment.requireActivity().isFinishing) {
                    val savedCardsListItems = fragment.viewModel?.savedOptionsLiveData?.value
                    val savedCardsListButton = fragment.context?.getString(R.string.payu_view_all)

                    val savedCardFragment = SavedCardFragment()
                    val bundle = Bundle()
                    // The bundle carries the current saved options, hides the add-card entry and
                    // records the view-all label under initiated_from.
                    bundle.putParcelableArrayList("PayUSavedCards", savedCardsListItems)
                    bundle.putBoolean("should_hide_add_card", true)
                    bundle.putString("initiated_from", savedCardsListButton)

                    savedCardFragment.arguments = bundle
                    fragment.viewModel?.loadFragment(savedCardFragment, null, null)

                    AnalyticsUtils.logCheckoutL1CTAClickEvent(
                        fragment.requireActivity().applicationContext,
                        "Manage Cards",
                        "Quick Options"
                    )
                }
            }
            18 -> {
                val recommendedOptionsList = o as ArrayList<PaymentMode>?
                if (recommendedOptionsList != null && !Utils.isSiTxn()) {
                    // with RE options disabled, the list is shown only for quick pay or personalised offers
                    if (SdkUiInitializer.apiLayer?.config?.enableREOptions == false && !InternalConfig.isQuickPayEnabled && !InternalConfig.isUserPersonalizedOffersAvailable)
                        // This early return also skips the adapter update, so the previously shown
                        // list remains.
                        return

                    val dynamicRecommendedOptionsList = ArrayList<PaymentMode>()
                    // Quick pay plus offers and personalised offers gives the
                    // saved-options-and-offers title. Offers without quick pay give the offers
                    // title, and quick pay alone gives a title with the view-saved subtext.
                    // Anything else gives null and no tile.
                    val gvOptionsText = fragment.viewModel?.let { viewModel ->
                        val context = viewModel.application
                        when {
                            InternalConfig.isQuickPayEnabled && InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable -> {
                                Pair(context.getString(R.string.payu_unlock_your_saved_options_and_more_offers), null)
                            }

                            InternalConfig.isQuickPayEnabled.not() && InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable -> {
                                Pair(context.getString(R.string.payu_unlock_more_offers_for_you), null)
                            }

                            InternalConfig.isQuickPayEnabled -> {
                                Pair(context.getString(R.string.payu_unlock_saved_options), context.getString(R.string.payu_view_your_saved))
                            }
                            else -> null
                        }
                    }

                    // The unlock tile is added only when no token is stored. It is a PaymentMode
                    // with one empty PaymentOption and both the GV and unlock flags set.
                    if (Utils.getGlobalVaultStoredUserToken(fragment.requireContext()).first.isNullOrEmpty()) {
                        if (InternalConfig.isQuickPayEnabled || InternalConfig.isUserPersonalizedOffersAvailable) {
                            gvOptionsText?.let {
                                val recommendedOptionsModel = PaymentMode().apply {
                                    name = it.first
                                    l1OptionSubText = it.second
                                    optionDetail = arrayListOf(PaymentOption())
                                    isGlobalVaultPaymentMode = true
                                    isUnlockOptionsTile = true
                                }
                                dynamicRecommendedOptionsList.add(recommendedOptionsModel)
                            }
                        }
                    }

                    // Recommended options follow the tile only when enableREOptions is exactly
                    // true; a null config leaves them out as well.
                    if (SdkUiInitializer.apiLayer?.config?.enableREOptions == true)
                        dynamicRecommendedOptionsList.addAll(recommendedOptionsList)

                    // An empty list hides the layout but leaves recommendedOptionsCount at its
                    // previous value.
                    if (dynamicRecommendedOptionsList.isEmpty()) {
                        fragment.recommendedOptionsLayout?.visibility = View.GONE
                    } else {
                        fragment.recommendedOptionsLayout?.visibility = View.VISIBLE
                        // The count leaves out the unlock tile when it was added; for example, a
                        // tile plus three options gives 4 entries and a count of 3.
                        fragment.recommendedOptionsCount = dynamicRecommendedOptionsList.count { it.isUnlockOptionsTile != true }
                    }

                    // Without a viewModel the adapter is null, which removes the RecyclerView's
                    // adapter; the click listener is attached only to an adapter that was created.
                    val recommendedOptionAdapter: RecommendedOptionAdapter? = fragment.viewModel?.let { RecommendedOptionAdapter(dynamicRecommendedOptionsList) }
                    fragment.recommendedOptionsRecyclerView?.adapter = recommendedOptionAdapter
                    if (recommendedOptionAdapter != null) {
                        recommendedOptionAdapter.setOnItemClickListener(
                            BottomSheetItemClickListener(
                                fragment
                            )
                        )
                    }
                }
            }
            19 -> {
                val paidByGVOptions = o as Boolean
                // False does nothing, so paidByGvOptions is never reset here, and case 10 keeps
                // sending it in its analytics.
                if (paidByGVOptions) {
                    fragment.gvOptionsLayout?.visibility = View.GONE
                    fragment.noSavedOptionsLayout?.visibility = View.GONE
                    fragment.paidByGvOptions = true
                }
            }
            20 -> {
                val shouldShowTermsAndExperience = o as Boolean
                if (shouldShowTermsAndExperience) {
                    fragment.gvUserDetailsLayout?.visibility = View.VISIBLE
                } else {
                    fragment.gvUserDetailsLayout?.visibility = View.GONE
                }
            }
            21 -> {
                val oData = o as Pair<*, *>
                // The bottom sheet opens only when the Event is unhandled, the card option and its
                // balance are present, and the amount parses as a Double. The parsed amount is
                // passed on re-formatted, so "100" becomes "100.0".
                if ((oData.first as Event<*>).contentIfNotHandled == true) {
                    val sodexoCardOption: SodexoCardOption? =
                        oData.second as SodexoCardOption?
                    val sodexoBottomSheetCallback =
                        SodexoBottomSheetCallback(sodexoCardOption, fragment)
                    val balance = sodexoCardOption?.balance
                    if (sodexoCardOption != null && balance != null) {
                        val payUPaymentParams: PayUPaymentParams? =
                            SdkUiInitializer.apiLayer?.payUPaymentParams
                        // An amount that is null or not numeric, such as "abc", stops here and no
                        // sheet is shown.
                        payUPaymentParams?.amount?.toDoubleOrNull()?.let {
                            val clwBottomSheetHandler = ClwBottomSheetHandler(
                                fragment.context, sodexoBottomSheetCallback,
                                sodexoCardOption.bankName, balance, it.toString()
                            )
                            val bottomSheetFragment =
                                RoundedCornerBottomSheet.newInstance(R.layout.load_and_pay_bottom_sheet, clwBottomSheetHandler)
                            fragment.childFragmentManager?.let { it1 -> bottomSheetFragment.show(it1, "bottomSheetFragment") }
                        }
                    }
                }
            }
            else -> {
                // Any other caseId expects an Event carrying a Boolean; null content leaves the
                // change-offer view as it is.
                val showChangeOfferView = (o as Event<*>).contentIfNotHandled as Boolean?
                if (showChangeOfferView != null) {
                    fragment.viewModel?.showChangeOfferView(
                        showChangeOfferView
                    )
                }
            }
        }
    }
}
// this class contains the observer for the LiveData in the fragment
