package com.payu.ui.model.models

import com.payu.base.models.PaymentOption

/** Stand-in for PayU CheckoutPro's MPIN entry sheet data: what it shows and its three actions. */
class EnterMPinData(
    val paymentOption: PaymentOption,
    val bankName: String?,
    val bankIcon: Int?,
    val currentBalance: Double?,
    val topUpAmountNeeded: Double?,
    val mPinHint: String?,
    val mPinLength: Int,
    val actionText: String?,
    val reActionText: String?,
    val reActionDescText: String?,
    val showInsufficientTag: Boolean,
    val showTopUpAmountConfirmation: Boolean,
    val showSecondaryButton: Boolean,
    val actionCallback: () -> Unit,
    val reActionCallback: () -> Unit,
    val secondaryActionCallback: () -> Unit
)
