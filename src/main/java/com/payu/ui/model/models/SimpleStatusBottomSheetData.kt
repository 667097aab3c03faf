/*
 * Carries the title, message, drawable and colour resource IDs, dismiss interval, success flag and
 * payment option for a status bottom sheet.
 */
package com.payu.ui.model.models

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.payu.base.models.OlwPaymentOption

/**
 * Only postDelayAction is optional; it defaults to null.
 */
data class SimpleStatusBottomSheetData(
    var title: String,
    var message: String,
    @DrawableRes
    var statusIcon: Int,
    @ColorRes
    var bgColor: Int,
    var dismissInterval: Long,
    var isSetMPinSuccess: Boolean,
    var paymentOption: OlwPaymentOption,
    var postDelayAction: (() -> Unit)? = null
)
