package com.payu.checkoutpro.utils

import com.payu.base.models.BaseApiLayer
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.india.Model.PayuResponse

/** Stand-in for PayU CheckoutPro's session: the options answer, the API layer, the wallet's state. */
object CheckoutSession {
    var payuResponse: PayuResponse? = null
    var baseApiLayer: BaseApiLayer? = null
    var isWalletBlocked = false
    var upiVpa: String? = null

    /** The closed-loop wallet reached by UPI: one option with the first such wallet's code. */
    fun createWalletMode(response: PayuResponse?): PaymentMode = PaymentMode(PaymentType.CLOSED_LOOP_WALLET).apply {
        name = "Wallet"
        optionDetail = arrayListOf<PaymentOption>(SodexoCardOption().apply {
            bankName = "Wallet"
            paymentType = PaymentType.CLOSED_LOOP_WALLET
            otherParams = hashMapOf("bankCode" to response?.p?.firstOrNull()?.e, "pg" to "CLW")
        })
    }
}

/** Stand-in for PayU CheckoutPro's charges: an option's additional charge from a list by its code. */
object ChargeUtils {
    @JvmStatic
    fun getOptionFactory() = this

    fun getAdditionalCharge(bankCode: String?, options: List<PayuResponse.PaymentDetails>): Double? =
        options.firstOrNull { it.e == bankCode }?.h?.toDoubleOrNull()
}
