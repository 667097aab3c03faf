/*
 * Routes LiveData updates into the net-banking fragment's adapter, its section list, its checkout
 * and payment-option view models and the global InternalConfig, and the constructor's kind picks
 * which branch of onChanged runs for an instance. Each branch casts the untyped value to the type
 * its source emits (an Event, Boolean, String, Int, PaymentOption, list or Pair) and then acts on
 * that shared state. Branches that manage sections keep sectionList and the adapter in step by
 * removing or adding the same section object in both. Event branches read contentIfNotHandled and
 * act only when it is true or non-null, so null content skips them.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event

// One observer class for the fragment's LiveData sources; kind selects which source is handled.
class FragmentLiveDataObserver2(private val fragment: NetBankingFragment, private val kind: Int ) : Observer<Any?> {

  /**
   * Dispatches on kind, and any kind without its own branch falls to else, which handles the offer
   * section. A value whose type does not match the cast for the chosen kind throws
   * ClassCastException at that cast.
   */
  override fun onChanged(t: Any?) {
      when(kind) {
          0 -> {
              val event = t as Event<*>
              val b = fragment
                  // The content is cast to Boolean?, and null skips the branch. If the content is
                  // false while a user-selected offer exists, that offer is reset and the
                  // change-offer view is still shown with true. Any other value is forwarded
                  // unchanged, so true, or false with no user offer, passes straight through.
                  val showChangeOfferInEMI = event.contentIfNotHandled as Boolean?
                  if (showChangeOfferInEMI != null) {
                      if (!showChangeOfferInEMI && InternalConfig.userSelectedOfferInfo != null) {
                          b.checkoutViewModel?.resetUserSelectedOffer()
                          b.checkoutViewModel?.showChangeOfferView(true)
                      } else {
                          b.checkoutViewModel?.showChangeOfferView(showChangeOfferInEMI)
                      }
                  }
          }
          1 -> {
              val event = t as Event<*>
              val b = fragment
                  // The comparison with true makes null or false content do nothing. The dialog
                  // also needs a payment option to be selected, and the listener hears of the
                  // validated offer before the dialog opens.
                  if (event.contentIfNotHandled == true && InternalConfig.isPaymentOptionSelected) {
                      b.validateOfferResultListener?.onValidateOfferResponse(true)
                      // requireContext throws if the fragment is not attached, so this branch
                      // relies on being observed only while the fragment is attached.
                      OfferAppliedDialog(b.requireContext()).showOfferAppliedDialog(b.checkoutViewModel?.selectedPaymentOption)
                  }
          }
          2 -> {
              val t1 = t as Boolean
              val b = fragment
              // Only true removes offers. False does nothing, so this branch never restores
              // offers.
              if (t1) {
                  b.removeOffers()
              }
          }
          3 -> {
              val t1 = t as String?
              val b = fragment
                  // A null text is ignored, and the adapter keeps its previous all-banks text.
                  if (t1 != null) {
                      val text = t1
                      b.adapter.setAllBanksText(text)
                  }
          }
          4 -> {
              // The Pair holds an event flag and a fallback message. The generic cast checks only
              // that the value is a Pair, and event.first is checked as an Event only when it is
              // read.
              val event = t as Pair<Event<*>, String?>
              val b = fragment
                  if (event.first.contentIfNotHandled == true) {
                      // A selected offer takes priority, and its failureReason is shown, or the
                      // generic not-applicable string when that reason is null. The Pair's message
                      // is used only when no offer is selected.
                      if (InternalConfig.selectedOfferInfo != null) {
                          val offerInfo = InternalConfig.selectedOfferInfo
                          val failureReason = offerInfo?.failureReason
                                  ?: b.requireContext()
                                          .getString(R.string.payu_offer_not_applicable_on_this)
                          ViewUtils.showSnackBar(
                                  failureReason,
                                  R.drawable.verification,
                                  b.requireActivity(),R.color.payu_color_FCE9E9
                          )
                      } else {
                          val message = event.second
                          // If there is no selected offer and no message, no snackbar is shown.
                          if (message != null) {
                              ViewUtils.showSnackBar(
                                message,
                                      R.drawable.verification,
                                      b.requireActivity(),R.color.payu_color_FCE9E9
                              )
                          }
                      }
                  }
          }
          5 -> {
              val t1 = t as Boolean
              val b = fragment
                      // True shows the progress dialog with the fragment's context, which may be
                      // null. False hides it.
                      if (t1) {
                          ViewUtils.showProgressDialog(b.context)
                      } else {
                          ViewUtils.hideProgressDialog()
                      }

          }
          6 -> {
              val event = t as Event<*>
              val b = fragment
                  // Unlike case 5, any content other than true, including null, hides the dialog.
                  if (event.contentIfNotHandled == true) {
                      ViewUtils.showProgressDialog(b.context)
                  } else {
                      ViewUtils.hideProgressDialog()
                  }
          }
          7 -> {
              val t1 = t as Boolean
              val b = fragment
              // The work runs only for true and only when the fragment's payment type is EMI. It
              // walks the bank, issuer and card levels and sets flags on EMIOption objects by
              // matching each leaf's bankCode against the InternalConfig lists.
              if (t1) {
                  val paymentType = b.paymentType
                  if (paymentType == PaymentType.EMI) {
                      b.paymentOptionsViewModel?.let { model ->
                          val binList = model.paymentOptionList
                          if (binList != null) {
                              for (bank in binList) {
                                  for (issuer in bank.optionList ?: emptyList()) {
                                      // An issuer with child cards takes the bankCode from each
                                      // card, while an issuer without children uses its own
                                      // bankCode. A no-cost match on a card flags the card, the
                                      // issuer and the bank. An offer match flags only the issuer
                                      // and the bank. For example, a card whose bankCode is in
                                      // noCostEmi sets isNoCostEmi on all three levels.
                                      if (!issuer.optionList.isNullOrEmpty()) {
                                          for (card in issuer.optionList ?: emptyList()) {
                                              // otherParams must be a HashMap of strings, and
                                              // every option level must be an EMIOption, or the
                                              // casts throw. Flags are only ever set to true here,
                                              // and nothing in this branch resets them.
                                              val bankCode =
                                                      (card.otherParams as HashMap<String, String>)["bankCode"]
                                              // Comparing contains(...) with true treats a null
                                              // noCostEmi or offerBankListEmi list as no match.
                                              if (InternalConfig.noCostEmi
                                                              ?.contains(bankCode) == true
                                              ) {
                                                  (bank as EMIOption).isNoCostEmi = true
                                                  (issuer as EMIOption).isNoCostEmi = true
                                                  (card as EMIOption).isNoCostEmi = true
                                              }
                                              if (InternalConfig.offerBankListEmi
                                                              ?.contains(bankCode) == true
                                              ) {
                                                  (bank as EMIOption).isOfferAvailable = true
                                                  (issuer as EMIOption).isOfferAvailable = true
                                              }
                                          }
                                      } else {
                                          val bankCode =
                                                  (issuer.otherParams as HashMap<String, String>)["bankCode"]
                                          if (InternalConfig.noCostEmi
                                                          ?.contains(bankCode) == true
                                          ) {
                                              (bank as EMIOption).isNoCostEmi = true
                                              (issuer as EMIOption).isNoCostEmi = true
                                          }
                                          if (InternalConfig.offerBankListEmi
                                                          ?.contains(bankCode) == true
                                          ) {
                                              (bank as EMIOption).isOfferAvailable = true
                                              (issuer as EMIOption).isOfferAvailable = true
                                          }
                                      }
                                  }
                              }
                              // Writes the mutated list back to the view model before the EMI
                              // options are refreshed.
                              model.paymentOptionList = binList
                          }
                          model.refreshPaymentOptions(paymentType)
                      }
                      // This runs for every EMI update, even when paymentOptionsViewModel is null
                      // and nothing was flagged.
                      b.adapter.notifyDataSetChanged()
                  }
              }
          }
          8 -> {
              val t1 = t as Boolean
              val b = fragment
                  if (t1) {
                      // The TPV account list falls back to an empty list when the checkout model
                      // or its list is null. Both boolean flags are true only when the payment
                      // type is UPI.
                      b.adapter.setTpvAccountInfoView(
                              AdapterViewSections.TpvAccountView(b.checkoutViewModel?.getTpvAccountList() ?: ArrayList()),
                              b.paymentType == PaymentType.UPI,
                              b.paymentType == PaymentType.UPI
                      )
                  }
          }
          9 -> {
              val enable = t as Boolean
              val b = fragment
              val sections = b.sectionList
              // Disabling login either refreshes the login section or drops it, depending on
              // whether a login message exists. After that, the selected option is posted again
              // with its error cleared.
              if (!enable) {
                  sections
                          .find { it is AdapterViewSections.LoginSection }
                          ?.let { showLoginUI ->
                              val loginMessage = b.checkoutViewModel?.loginMessage?.value
                              // When a message exists, the section's phone number is updated and
                              // the section is redrawn in place. When there is no message, the
                              // section is removed from both the adapter and sectionList so the
                              // two stay consistent.
                              if (!loginMessage.isNullOrEmpty()) {
                                  val phoneNumber = b.checkoutViewModel?.getUserPhoneNumber()
                                  (showLoginUI as? AdapterViewSections.LoginSection)?.setPhoneNumber(
                                          phoneNumber
                                  )
                                  val index = b.adapter.findIndexOfSection(showLoginUI)
                                  // NO_POSITION means the adapter no longer holds this section, so
                                  // no update or redraw is attempted.
                                  if (index != RecyclerView.NO_POSITION) {
                                      b.adapter.updateSection(index, showLoginUI)
                                      // Passing a payload makes this a partial item change rather
                                      // than a full rebind of the row.
                                      b.adapter.notifyItemChanged(index, "NO_ANIM")
                                  }
                              } else {
                                  b.adapter.removeSections(showLoginUI)
                                  sections -= showLoginUI
                              }
                          }
                  b.checkoutViewModel?.let {
                      // apply changes the selected option in place and posts that same object. If
                      // nothing is selected, null is posted.
                      it.paymentOptionUpdate.value = it.selectedPaymentOption?.apply {
                          this.error = ""
                      }
                  }
              } else {
                  // Enabling login is left entirely to the fragment.
                  b.onLoginEnabled()
              }
          }
          10 -> {
              val paymentOption = t as PaymentOption?
              val b = fragment
                      // A null option is ignored, and no bank row gets an error.
                      if (paymentOption != null) {
                          b.adapter.setErrorOnBankListItem(paymentOption)
                      }

          }
          11 -> {
              val paymentOption = t as PaymentOption?
              val b = fragment
              // Recomputes the payable amount for the chosen option as the base amount minus the
              // instant discount. The fees come from one of the two sources below.
              if (paymentOption != null) {
                  val paymentParam = SdkUiInitializer.apiLayer?.payUPaymentParams
                  val amount =
                          paymentParam?.amount
                  var payAmount: Double? = null
                  // payAmount stays null when the params or the amount are missing. For example,
                  // an amount of "1000" with a totalInstantDiscount of 100.0 gives 900.0, and with
                  // no selected offer it stays 1000.0.
                  if (amount != null) {
                      payAmount =
                              amount.toDouble() - (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                  }
                  val isAdditionalChargesHandledByMerchant =
                          Utils.isAdditionalChargePassedByMerchant()
                  // Fee combinations are used only when they exist and the merchant does not pass
                  // additional charges itself. Otherwise additionalCharge and gstValue are used,
                  // but only when both are non-null and non-zero. If neither condition holds, the
                  // amount details are not updated at all.
                  if (paymentOption.feeCombinations != null && !isAdditionalChargesHandledByMerchant) {
                      // The returned pair is read as the convenience fee (first) and its tax
                      // (second). A null result passes null for both.
                      val additionalCharges =
                              CFManager.getCFandTaxAmountFromFeeComb(
                                      paymentOption.feeCombinations
                              )
                      b.checkoutViewModel?.let {
                          // isOfferApplied reflects InternalConfig at the moment this option
                          // arrives, not the time the offer was chosen.
                          val isOfferApplied =
                                  InternalConfig.selectedOfferInfo != null
                          it.updateAmountDetails(
                                  payAmount,
                                  convenienceFee = additionalCharges?.first,
                                  convenienceFeeTax = additionalCharges?.second,
                                  isOfferApplied = isOfferApplied
                          )
                      }
                  } else if (paymentOption.additionalCharge != null && paymentOption.additionalCharge != 0.0 && paymentOption.gstValue != null && paymentOption.gstValue != 0.0
                  ) {
                      b.checkoutViewModel?.let {
                          val isOfferApplied =
                                  InternalConfig.selectedOfferInfo != null
                          it.updateAmountDetails(
                                  payAmount,
                                  additionalCharges = paymentOption.additionalCharge,
                                  gstValue = paymentOption.gstValue,
                                  gstPercentageValue = paymentOption.gstPercentageValue,
                                  isOfferApplied = isOfferApplied
                          )
                      }
                  }
              }
          }
          12 -> {
              val removeAddCardOption = t as Boolean
              val b = fragment
                      // The selection is cleared only when one exists, so the payment-option model
                      // is not called when nothing is selected.
                      if (removeAddCardOption) {
                          if (b.checkoutViewModel?.selectedPaymentOption != null) {
                              b.paymentOptionsViewModel?.updateSelectedPaymentOption(null)
                          }
                      }
          }
          13 -> {
              val event = t as Event<*>
              val b = fragment
                      // This handles the value the same way as case 0. A false value while a user
                      // offer exists resets it and shows the change-offer view with true.
                      val showChangeOfferInEMI = event.contentIfNotHandled as Boolean?
                      if (showChangeOfferInEMI != null) {
                          if (!showChangeOfferInEMI && InternalConfig.userSelectedOfferInfo != null) {
                              b.checkoutViewModel?.resetUserSelectedOffer()
                              b.checkoutViewModel?.showChangeOfferView(true)
                          } else {
                              b.checkoutViewModel?.showChangeOfferView(showChangeOfferInEMI)
                          }
                      }

          }
          14 -> {
              val event = t as Int?
              val b = fragment
                      // The icon id is passed through as it is, including null.
                      b.adapter.setAllBanksIcon(event)
          }
          15 -> {
              val event = t as Event<*>
              val b = fragment
                      // This handles the value the same way as case 1. It needs content equal to
                      // true and a selected payment option before the validation callback and the
                      // dialog run.
                      if (event.contentIfNotHandled == true && InternalConfig.isPaymentOptionSelected) {
                          b.validateOfferResultListener?.onValidateOfferResponse(true)
                          OfferAppliedDialog(b.requireContext()).showOfferAppliedDialog(b.checkoutViewModel?.selectedPaymentOption)
                      }
          }
          16 -> {
              val t1 = t as Boolean
              val b = fragment
              // Rebuilds the UPI collect entry. Any existing AddNewCard section is first removed
              // from both the adapter and sectionList, and then a new section is set with a prompt
              // that depends on which UPI options are available.
              if (t1) {
                  val existingAddCardSection =
                          b.sectionList.find {
                              it is AdapterViewSections.AddNewCard
                          } as AdapterViewSections.AddNewCard?
                  if (existingAddCardSection != null) {
                      b.adapter.removeSections(
                              existingAddCardSection
                      )
                      b.sectionList -= existingAddCardSection
                  }

                  var msg: String? = null
                  // If UPI or UPITPV is available together with TEZOMNI, the prompt is the
                  // ID-or-phone text. UPI or UPITPV alone gives the ID text. Anything else,
                  // including TEZOMNI alone, gives the phone text. msg stays null when
                  // paymentOptionsViewModel is null.
                  b.paymentOptionsViewModel?.let { model ->
                      msg =
                              if ((Utils.isPaymentOptionAvailable(model.paymentOptionList,
                                                      "UPI"
                                              ) || Utils.isPaymentOptionAvailable(
                                              model.paymentOptionList,
                                              "UPITPV"
                                      )
                                              ) &&
                                      Utils.isPaymentOptionAvailable(model.paymentOptionList,
                                              "TEZOMNI"
                                      )
                              ) {
                                  model.context.getString(R.string.payu_pay_by_upi_id_or_phone_number)
                              } else if (Utils.isPaymentOptionAvailable(model.paymentOptionList,
                                              "UPI"
                                      ) || Utils.isPaymentOptionAvailable(
                                              model.paymentOptionList,
                                              "UPITPV"
                                      )
                              ) {
                                  model.context.getString(R.string.payu_pay_by_upi_id)
                              } else {
                                  model.context.getString(R.string.payu_pay_by_phone_number)
                              }
                  }

                  // The new section goes through setUpiCollectView rather than addSection, and it
                  // is not added to sectionList in this branch.
                  b.adapter.setUpiCollectView(
                          AdapterViewSections.AddNewCard(
                                  msg,
                                  b.context?.getString(R.string.payu_or_phone_number),
                                  true,
                                  true,
                                  R.drawable.payu_add_icon,
                                  R.drawable.payu_upi,
                                  true,
                                  false,
                                  false
                          )
                  )
              }
          }
          17 -> {
              val t1 = t as Boolean?
              val b = fragment
                      // The flag is passed straight through, including null.
                      b.adapter.setShowTezOmniView(t1)
          }
          18 -> {
              val t1 = t as Boolean?
              val b = fragment
                      // The flag is passed straight through, including null.
                      b.adapter.setShowOfferViewInUPICollect(t1)
          }
          19 -> {
              val t1 = t as Boolean
              val b = fragment
              val branding = b.sectionList
              // True replaces any AddNewCard section with a currency-conversion section that shows
              // the amount plus additionalAmount. False only removes the existing section.
              if (t1) {
                  val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount
                  val price =
                          amount?.toDoubleOrNull()
                  val payAmount = if (price != null) {
                      price + b.additionalAmount
                  } else null
                  val existingAddCardSection =
                          branding.find {
                              it is AdapterViewSections.AddNewCard
                          } as AdapterViewSections.AddNewCard?
                  if (existingAddCardSection != null) {
                      b.adapter.removeSections(existingAddCardSection)
                      // branding is the fragment's sectionList, so this removal and the later add
                      // change the list that the adapter mirrors.
                      branding -= existingAddCardSection
                  }
                  val currencyConversionSection =
                          AdapterViewSections.AddNewCard(
                                  b.context?.getString(R.string.payu_choose_currency_to_pay),
                                  b.context?.getString(
                                          R.string.payu_equivalent_to_amount,
                                          Utils.formatAmount(payAmount?.toString())
                                  ),
                                  true,
                                  false,
                                  null,
                                  R.drawable.payu_all_currencies,
                                  true,
                                  true,
                                  false
                          )
                  // The section is appended to both sectionList and the adapter so their order
                  // matches.
                  branding.add(currencyConversionSection)
                  b.adapter.addSection(currencyConversionSection)
              } else {
                  val existingAddCardSection =
                          branding.find {
                              it is AdapterViewSections.AddNewCard
                          } as AdapterViewSections.AddNewCard?
                  if (existingAddCardSection != null) {
                      b.adapter.removeSections(
                              existingAddCardSection
                      )
                      b.sectionList -= existingAddCardSection
                  }
              }
          }
          20 -> {
              val t1= t as Boolean
              val b = fragment
              if (t1) {
                  // Only true resets the bank selection, and false leaves it as it is.
                  b.adapter.setResetBankSelection()
              }
          }
          21 -> {
              val bankList = t as ArrayList<PaymentOption>?
              val b = fragment
                      // A non-empty list, combined with saved user account info, goes straight to
                      // the adapter. Otherwise, a non-empty list is split into top and other banks
                      // for NB or swapped for the UPI intent list for UPI. An empty or null list
                      // marks the view model as empty.
                      if (bankList.isNullOrEmpty() || InternalConfig.userAccountInfoList
                                      .isNullOrEmpty()
                      ) {
                          if (!bankList.isNullOrEmpty()) {
                              // For NB, both the top and the other bank lists come from Utils
                              // rather than from bankList. For other types, bankList is used whole
                              // and there are no top banks.
                              val topBankList = if (b.paymentType == PaymentType.NB) Utils.getTopBankList() else ArrayList()
                              val otherBanksList = if (b.paymentType == PaymentType.NB) Utils.getOtherBanksList() else bankList
                              var topBankSection: AdapterViewSections.TopBanks? = null
                              if (b.paymentType == PaymentType.NB) {
                                  val bankOption = b.paymentType
                                  // The payment type is nullable, so the top-bank section is built
                                  // only when it is set and the top list has entries.
                                  if (topBankList.isNotEmpty() && bankOption != null) {
                                      topBankSection =
                                              AdapterViewSections.TopBanks(
                                                      bankOption = bankOption,
                                                      topBankList = topBankList,
                                                      paymentState = b.paymentState,
                                                      fragmentManager = b.childFragmentManager,
                                                      paymentSelectionInterface = b,
                                                      reloadList = b
                                              )
                                  }
                              }
                              val finalBankList =
                                      if (b.paymentType == PaymentType.UPI) Utils.getUpiIntentList() else otherBanksList
                              // If UPI collect or Tez Omni is shown and there are no UPI intent
                              // entries, the add-new-card view is shown instead. The handler then
                              // returns before any empty-state or top-bank update.
                              if ((b.paymentOptionsViewModel?.showUpiCollect?.value == true || b.paymentOptionsViewModel?.showTezOmni?.value == true) && b.paymentType == PaymentType.UPI) {
                                  if (finalBankList.isEmpty()) {
                                      b.addNewCard()
                                      return
                                  }
                              }
                              // The empty state applies only when both the top and the remaining
                              // lists are empty. In that case the state is cleared, isEmptyList is
                              // set and the progress dialog is hidden through an Event(false).
                              if (topBankList.isEmpty() && finalBankList.isEmpty()) {
                                  b.paymentOptionsViewModel?.clearState()
                                  b.paymentOptionsViewModel?.let {
                                      it.isEmptyList.value = true
                                      it.progressDialogEvent.value = Event(false)
                                  }
                              } else {
                                  b.adapter.setBankListData(
                                          finalBankList
                                  )
                              }
                              // The top-bank section is appended after the bank list data has been
                              // set, and it goes into both sectionList and the adapter.
                              if (topBankSection != null) {
                                  b.sectionList.add(topBankSection)
                                  b.adapter.updateTopBanks(topBankSection)
                              }
                          } else {
                              b.paymentOptionsViewModel?.clearState()
                              b.paymentOptionsViewModel?.let {
                                  it.isEmptyList.value = true
                                  it.progressDialogEvent.value = Event(false)
                              }
                          }
                      } else {
                          b.adapter.setBankListData(bankList)
                      }
          }
          22 -> {
              val t1 = t as ArrayList<PaymentOption>?
              val b = fragment
                      // A null list is ignored, and the current offers stay.
                      if (t1 != null) {
                          b.adapter.setOfferListData(t1)
                      }
          }
          23 -> {
              val t1 = t as ArrayList<PaymentOption>?
              val b = fragment
                      // A null list is ignored, and the current SKU offers stay.
                      if (t1 != null) {
                          b.adapter.setSkuOfferListData(t1)
                      }
          }
          24 -> {
              val t1 = t as  String?
              val b = fragment
              val branding = b.sectionList
              // If a login section exists, its timer and phone number are updated and it is
              // redrawn in place. Otherwise a new section is appended, but only when there is a
              // timer string or a phone number. For example, a null timer with a null phone number
              // adds nothing.
              val isLoginShowing =
                      branding.find {
                          it is AdapterViewSections.LoginSection
                      } as AdapterViewSections.LoginSection?
              val phoneNo = b.checkoutViewModel?.getUserPhoneNumber()
              (isLoginShowing)?.apply {
                  (this as? AdapterViewSections.LoginSection)?.setTimerString(
                          t1
                  )
                  (this as? AdapterViewSections.LoginSection)?.setPhoneNumber(phoneNo)
                  val index = b.adapter.findIndexOfSection(this)
                  // The redraw is skipped when the adapter no longer holds this section.
                  if (index != RecyclerView.NO_POSITION) {
                      b.adapter.updateSection(index, this)
                      b.adapter.notifyItemChanged(
                              index,
                              "NO_ANIM"
                      )
                  }
              } ?: run {
                  if ((!t1.isNullOrEmpty()) || phoneNo != null) {
                      val loginSection =
                              AdapterViewSections.LoginSection(
                                      defaultPhoneNumber = phoneNo, timerValue = t1
                              )
                      // The new section is added to sectionList before the adapter, so both stay
                      // in step.
                      branding.add(loginSection)

                      b.adapter.addSection(loginSection)

                  }
              }
          }
          25 -> {
              val hideSearchView = t as Boolean?
              val b = fragment
                      // The flag is passed straight through, including null.
                      b.adapter.setHideSearchView(hideSearchView)
          }
          26 -> {
              val shouldShowSearch = t as Boolean
              val b = fragment
              val branding = b.sectionList

              // Any existing search section is removed first. A new one is added only when
              // shouldShowSearch is false, so true leaves no search section.
              branding.find {
                  it is AdapterViewSections.SearchSection
              } ?.let {
                  b.adapter.removeSections(it)
                  branding -= it
              }
              if(!shouldShowSearch) {
                  val searchSection = AdapterViewSections.SearchSection()
                  branding.add(searchSection)
                  b.adapter.addSection(searchSection)
              }
          }
          27 -> {
              val t1 = t as String?
              val b = fragment
              val branding = b.sectionList
              // A non-empty string replaces the Summary section with one that holds the string. A
              // null or empty value leaves the current summary untouched.
              if(!t1.isNullOrEmpty()) {
                  branding.find {
                      it is AdapterViewSections.Summary
                  } ?.let {
                      b.adapter.removeSections(it)
                      branding -= it
                  }
                  val overViewSection = AdapterViewSections.Summary(number =  t1)
                  branding.add(overViewSection)
                  b.adapter.addSection(overViewSection)
              }
          }
          28 -> {
              val isConsentAvailable = t as  Boolean
              val b = fragment
                  // Each true value appends another OTM consent section, because no existing one
                  // is looked up first.
                  if(isConsentAvailable) {
                      val otmConsentMessageView = AdapterViewSections.OTMMessageView(
                              title = b.getString(R.string.payu_setup_otm),
                              message = b.getString(R.string.payu_setup_otm_message)
                      )
                      b.sectionList.add(otmConsentMessageView)
                      b.adapter.addSection(otmConsentMessageView)
                  }

          }
          else -> {
              // This is the fallback for any other kind. The offer section is always removed first
              // and is added again only when the value is true and the fragment's offerList is
              // null or empty. For example, true with a non-empty offerList leaves no Offer
              // section.
              val t1 = t as Boolean?
              val b = fragment
              val branding = b.sectionList
              branding.find {
                  it is AdapterViewSections.Offer
              } ?.let {
                  b.adapter.removeSections(it)
                  branding -= it
              }

              if(t1 !=null && (t1)) {
                      if(b.offerList.isNullOrEmpty()) {
                          val offerSection = AdapterViewSections.Offer()
                          branding.add(offerSection)
                          b.adapter.addSection(offerSection)
                      }
              }
          }
      }
    }
}
