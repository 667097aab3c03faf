package com.payu.ui.model.managers

import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations

/** Stand-in for PayU CheckoutPro's convenience fee store: the fee of a combination, tax free. */
object CFManager {
    fun getCFandTaxAmountFromFeeComb(feeCombinations: FetchConvFeeCombinations?): Pair<Double?, Double?>? =
        feeCombinations?.let { Pair(it.convenienceFee?.toDoubleOrNull(), 0.0) }
}
