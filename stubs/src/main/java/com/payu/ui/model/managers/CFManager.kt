package com.payu.ui.model.managers

import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations

/** Stand-in for PayU CheckoutPro's convenience fee store: the fee of a combination, tax free. */
object CFManager {
    fun getCFandTaxAmountFromFeeComb(feeCombinations: FetchConvFeeCombinations?): Pair<Double?, Double?>? =
        feeCombinations?.let { Pair(it.convenienceFee?.toDoubleOrNull(), 0.0) }

    private val fees = HashMap<String, FetchConvFeeCombinations>()
    private val siFees = HashMap<String, FetchConvFeeCombinations>()

    /** Whether a bank's fee is already held (its mandate fee for an SI payment). */
    fun checkIfCFPresent(bankCode: String, isSi: Boolean) = (if (isSi) siFees else fees).containsKey(bankCode)

    fun getConvFeeComb(bankCode: String, isSi: Boolean = false): FetchConvFeeCombinations? =
        (if (isSi) siFees else fees)[bankCode]

    fun putConvFeeComb(bankCode: String, combinations: FetchConvFeeCombinations, isSi: Boolean = false) {
        (if (isSi) siFees else fees)[bankCode] = combinations
    }
}
