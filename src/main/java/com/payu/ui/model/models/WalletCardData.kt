/*
 * Holds a wallet's name, balance, optional icon, insufficient-balance and top-up flags, minimum
 * top-up amount, action text and payment option.
 */
package com.payu.ui.model.models

import androidx.annotation.DrawableRes

import com.payu.base.models.OlwPaymentOption

/**
 * Only walletIcon has a default, null.
 */
internal data class WalletCardData(
    var walletName: String,
    var currentBalance: Double,
    @DrawableRes
    var walletIcon: Int? = null,
    var showInsufficientTag: Boolean,
    var showTopUpCard: Boolean,
    var minTopUpAmountNeeded: Double,
    var actionText: String,
    var paymentOption: OlwPaymentOption
)
