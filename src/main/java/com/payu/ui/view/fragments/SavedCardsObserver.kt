/*
 * Applies each LiveData update for a SavedCardFragment to its views, with the integer kind chosen
 * at construction deciding which update is handled and how value is cast. Most kinds toggle
 * visibility or set text. Others swap the card adapter's list between the view model's savedCards
 * and allSavedCards, or render the applied-offer summary from InternalConfig.selectedOfferInfo.
 * Some post to the shared checkoutViewModel's close and fragment LiveData to hand off to a
 * PaymentFragment. Kind 21 registers a SavedCardLayoutListener, and kind 17 stores the card
 * height, then resets titles, the custom note and the card layout. Any kind outside 0–21 sets the
 * info text.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.Event

/** Handles one of [fragment]'s LiveData updates; [kind] selects which one. */
class SavedCardsObserver(val fragment: SavedCardFragment, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                if ((value) as Boolean) fragment.loaderView?.visibility =
                    View.VISIBLE else fragment.loaderView?.visibility =
                    View.GONE
            }
            // The layout is recomputed only when the flag is false, using the height last stored
            // by kind 17 and the fragment's payment type.
            1 -> if (!((value) as Boolean)) fragment.viewModel
                ?.updateCardLayout(fragment.savedCardHeight, fragment.paymentType)
            2 -> fragment.titleView?.text = ((value) as String?)
            3 -> fragment.subtitleView?.text = ((value) as String?)
            4 -> {
                val list = value as ArrayList<SavedCard>?
                if (fragment.context != null) {
                    if (fragment.paymentType == "Sodexo") {
                        fragment.cardsAdapter?.savedCardsList = list
                        fragment.cardsAdapter?.notifyDataSetChanged()
                    }
                }
            }
            5 -> {
                val offerSelected = value as Boolean
                if (offerSelected) {
                    fragment.offerContainer?.visibility = View.VISIBLE
                    // Distinct non-null offer keys are counted, so entries sharing a key count
                    // once; entries keyed A, A and B give a count of 2 and the plural title
                    // without a description.
                    val offersList: HashSet<String> = HashSet()
                    InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach {
                        it.offerKey?.let { it1 -> offersList.add(it1) }
                    }
                    val successfullyAppliedOffersCount = offersList.size
                    if (successfullyAppliedOffersCount > 1) {
                        fragment.offerTitleView?.text = fragment.requireContext().getString(R.string.payu_offer_applied_text, successfullyAppliedOffersCount.toString())
                        fragment.offerDescriptionView?.visibility = View.GONE
                    } else if (successfullyAppliedOffersCount == 1) {
                        // With exactly one distinct key, the title and description are taken from
                        // the map's first entry.
                        val entryOfferKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                        val selectedOfferInfo = entryOfferKey?.let { InternalConfig.selectedOfferInfo?.offerMap?.get(entryOfferKey) }
                        fragment.offerTitleView?.text = selectedOfferInfo?.title
                        fragment.offerDescriptionView?.visibility = View.VISIBLE
                        fragment.offerDescriptionView?.text = selectedOfferInfo?.description
                    } else {
                        fragment.offerContainer?.visibility = View.GONE
                    }
                    // The SKU view is set whatever the count, even when the container was just
                    // hidden.
                    if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) fragment.skuOfferView?.visibility = View.VISIBLE else fragment.skuOfferView?.visibility =
                        View.GONE
                } else fragment.offerContainer?.visibility = View.GONE
            }
            6 -> {
                if ((value) as Boolean) fragment.cardGroup?.visibility =
                    View.VISIBLE else fragment.cardGroup?.visibility = View.GONE
            }
            7 -> {
                val event = value as Event<Boolean?>
                // A null or already handled event is treated as false.
                fragment.checkoutViewModel?.showChangeOfferView(event.contentIfNotHandled ?: false)
            }
            8 -> {
                val event = (value as Pair<*, *>).first as Event<Boolean?>
                // The snack bar appears only when the user picked an offer; the selected offer's
                // failure reason is preferred over the generic not-applicable text.
                if (event.contentIfNotHandled == true) {
                    if (InternalConfig.userSelectedOfferInfo != null) {
                        val text =
                            InternalConfig.selectedOfferInfo?.failureReason
                                ?: fragment.requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                        ViewUtils.showSnackBar(
                            text,
                            R.drawable.verification,
                            fragment.requireActivity(),
                            R.color.payu_color_FCE9E9
                        )
                    }
                }
            }
            9 -> {
                if ((value) as Boolean) {
                    fragment.headingView?.visibility = View.VISIBLE
                    ViewUtils.updateTextColor(
                        fragment.requireContext(),
                        fragment.headingView,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                } else fragment.headingView?.visibility = View.GONE
            }
            10 -> {
                val isOptionsMode = value as Boolean
                // Option mode hides both the info and heading views; otherwise both are shown.
                fragment.infoView?.visibility = if (isOptionsMode) View.GONE else View.VISIBLE
                fragment.headingView?.visibility = if (isOptionsMode) View.GONE else View.VISIBLE
            }
            11 -> {
                val flag = value as Boolean
                if (flag) {
                    // True enters delete mode, listing all saved cards with delete icons; false
                    // restores the regular savedCards list without them.
                    fragment.cardsAdapter?.savedCardsList = fragment.viewModel?.allSavedCards
                    fragment.cardsAdapter?.setShowDeleteIcon(true)
                    fragment.cardsAdapter?.notifyDataSetChanged()
                } else {
                    fragment.cardsAdapter?.savedCardsList = fragment.viewModel?.savedCards
                    fragment.cardsAdapter?.setShowDeleteIcon(false)
                    fragment.cardsAdapter?.notifyDataSetChanged()
                }
            }
            12 -> {
                // The list is applied only when a checkout view model exists and the fragment is
                // attached.
                if (fragment.checkoutViewModel != null) {
                    if (fragment.context != null) {
                        val list = value as ArrayList<SavedCard>?
                        fragment.cardsAdapter?.savedCardsList = list
                        fragment.cardsAdapter?.notifyDataSetChanged()
                    }
                }
            }
            13 -> {
                val isInsufficientMode = value as Boolean?
                if (fragment.isOptionMode) {
                    fragment.checkoutViewModel?.closeLiveData?.value = true
                    fragment.checkoutViewModel?.closeLiveData?.value = true
                } else {
                    if (isInsufficientMode!!) {
                        fragment.checkoutViewModel?.closeLiveData?.value = true
                        fragment.checkoutViewModel?.fragmentLiveData?.value = FragmentModel().apply {
                            // The qualified this is needed because inside apply, fragment refers
                            // to the FragmentModel's own property.
                            val initiatedFrom = this@SavedCardsObserver.fragment.paymentType
                            fragment = PaymentFragment().apply { arguments = Bundle().apply {
                                putSerializable("initiated_from", initiatedFrom)
                            }
                            }
                            addToBackStack = false
                            tag = "ReplacedFragment"
                        }
                    }
                }
            }
            14 -> {
                val note = value as String?
                if (note != null && note.isNotEmpty()) {
                    if (!fragment.isCardsHidden) {
                        fragment.customNoteLayout?.visibility = View.VISIBLE
                        fragment.customNoteView?.text = note
                    }
                }
            }
            15 -> if ((value) as Boolean) fragment.bottomSheet?.dismiss()
            16 -> if ((value) as Boolean) ViewUtils.showProgressDialog(fragment.context) else ViewUtils.hideProgressDialog()
            17 -> if ((value) as Boolean) {
                // The height is read from the view model; the add-card variant is used unless the
                // fragment is in option mode or its cards are hidden.
                fragment.savedCardHeight = fragment.viewModel?.cardHeight
                if (fragment.isOptionMode || fragment.isCardsHidden) ViewUtils.setSavedCardHeight(
                    fragment.savedCardHeight
                )
                else ViewUtils.setSavedCardHeightWithAddCard(
                    fragment.savedCardHeight
                )
                // Removing the global layout listener stops further layout callbacks from reaching
                // it.
                fragment.listContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(fragment.layoutListener)
                fragment.viewModel?.apply {
                    val context: Context = appContext
                    val titleLiveData = titleLiveData
                    val type =
                        fragment.paymentType
                    if (fragment.isOptionMode) titleLiveData.value =
                        context.getString(R.string.payu_saved_option)
                    else titleLiveData.value =
                        context.getString(R.string.payu_saved_card)
                    // Sodexo gets the SODEXO custom note details and every other payment type the
                    // CARD ones.
                    this.customNoteLiveData.value = Utils.getCustomeNoteDetails(
                        if (type == "Sodexo") PaymentType.SODEXO else PaymentType.CARD,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                    )
                }
                fragment.viewModel?.updateCardLayout(fragment.savedCardHeight, fragment.paymentType)
            }
            18 -> {
                val flag = value as Boolean
                // The condition passes unless the fragment is both in option mode and has its
                // cards hidden; true then hides the add-card view and false shows it.
                if (!fragment.isOptionMode || !fragment.isCardsHidden) {
                    if (flag) fragment.addCardView?.visibility = View.GONE else fragment.addCardView?.visibility = View.VISIBLE
                }
            }
            // Unlike kind 16, this kind reads an Event, and any content other than true hides the
            // dialog.
            19 -> if (((value) as Event<Boolean>).contentIfNotHandled == true) ViewUtils.showProgressDialog(
                fragment.context
            )
            else ViewUtils.hideProgressDialog()
            20 -> {
                val error = value as ErrorResponse?
                ViewUtils.showSnackBar(error!!.errorMessage, R.drawable.payu_cards, fragment.activity)
            }
            // A new SavedCardLayoutListener is registered on the list container each time true
            // arrives.
            21 -> if ((value) as Boolean) fragment.listContainer?.viewTreeObserver?.addOnGlobalLayoutListener(
                SavedCardLayoutListener(this.fragment)
            )
            else -> fragment.infoView?.text = ((value) as String?)
        }
    }
}
