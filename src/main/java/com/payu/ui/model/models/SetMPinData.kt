/*
 * Groups a bank name, balance, mobile number, OTP and MPin lengths, several display texts, an MPin
 * action and a payment option into one mutable data class.
 */
package com.payu.ui.model.models

import com.payu.base.models.MPinAction
import com.payu.base.models.OlwPaymentOption

/**
 * Only subHeader and postSuccessNavigation have defaults, both null, so every other field must be
 * passed.
 */
internal data class SetMPinData(
    var bankName: String,
    var currentBalance: Double,
    var subHeader: String? = null,
    var mobileNumber: String,
    var otpLength: Int,
    var mPinLength: Int,
    var reActionDescText: String,
    var reActionText: String,
    var actionText: String,
    var setMPinText: String,
    var setMPinAction: MPinAction,
    var paymentOption: OlwPaymentOption,
    var postSuccessNavigation: (() -> Unit)? = null
)
