package com.payu.base.models

import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations

/** Stand-in for PayU CheckoutPro's payment option: its bank, the charges on it, its type. */
open class PaymentOption(
    var bankName: String? = null,
    var additionalCharge: Double? = null,
    var gstValue: Double? = null,
    var gstPercentageValue: Double? = null,
    var feeCombinations: FetchConvFeeCombinations? = null,
    var paymentType: PaymentType? = null
) {
    var isQuickPayTxn: Boolean = false
    var shouldSaveCard: Boolean = false
    var otherParams: Any? = null
    var phoneNumber: String? = null
    var category: String? = null
    var feeCombinationsSI: FetchConvFeeCombinations? = null
    var optionList: ArrayList<PaymentOption>? = null
    var error: String? = null

    /** The bank code among otherParams, if any. */
    val bankCode: String? get() = (otherParams as? Map<*, *>)?.get("bankCode") as String?
}
