/*
 * Builds closed-loop wallet payment modes from the shared CheckoutSession response, and copies
 * per-option additional charges and GST percentages onto payment options. Both methods read
 * CheckoutSession.payuResponse and the payment params directly, so that session state must be
 * filled before either is called. addWalletModes appends at most two PaymentMode entries to the
 * caller's list. applyChargesAndGst finds the option's bank code in the response list for its
 * payment type and copies the charge from that entry and the GST from H.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.ChargeUtils
import com.payu.checkoutpro.utils.CheckoutSession
import java.util.HashMap
import java.util.Locale

object PaymentOptionConverter {
    /**
     * The first block needs a non-empty W list and an I.e value that is neither empty nor the
     * literal "null". The second block, driven by p(), is checked on its own and can add a mode
     * even when the first adds none.
     */
    @JvmStatic
    fun addWalletModes(paymentModeArrayList: ArrayList<PaymentMode>) {
        // for sodexo wallet
        if (CheckoutSession.payuResponse?.W?.isNotEmpty() == true &&
            CheckoutSession.payuResponse?.I?.e?.isNotEmpty() == true &&
            CheckoutSession.payuResponse?.I?.e != "null"
        ) {
            // If walletUrn is missing or empty, or wallets are blocked, no mode comes from the
            // first block.
            val walletUrn = CheckoutSession.baseApiLayer?.payUPaymentParams?.additionalParams?.get(
                "walletUrn"
            )?.toString()
            if (!walletUrn.isNullOrEmpty() && !CheckoutSession.isWalletBlocked) {

                val list = arrayListOf<PaymentOption>()
                val sodexoCardOption = SodexoCardOption()

                val keyValuePair = HashMap<String, Any?>()
                val paymentMode = PaymentMode()

                // I.e is lowercased before the check, so "NULL" gets past the outer test but
                // becomes "null" here and falls back to "Wallet".
                var sodexoWalletName: String? =
                    CheckoutSession.payuResponse?.I?.e?.lowercase()
                if (!sodexoWalletName.isNullOrEmpty() && sodexoWalletName != "null")
                    // The first letter is capitalised and " Wallet" appended; for example "SODEXO"
                    // becomes "sodexo" and then "Sodexo Wallet".
                    sodexoWalletName = "${sodexoWalletName.replaceFirstChar {
                        if (it.isLowerCase())
                            it.titlecase(Locale.getDefault()) else it.toString()
                    }} Wallet"
                else
                    sodexoWalletName = "Wallet"

                paymentMode.type = PaymentType.CLOSED_LOOP_WALLET
                paymentMode.name = sodexoWalletName
                paymentMode.setBankDown(false)

                // The outer condition already requires W to be non-empty. The bank code, the
                // charge and the category all come from the first W entry only, and pg is fixed to
                // "CLW".
                if (!CheckoutSession.payuResponse?.W.isNullOrEmpty()) {
                    keyValuePair["bankCode"] = CheckoutSession.payuResponse?.W?.firstOrNull()?.e
                    keyValuePair["pg"] = "CLW"
                    CheckoutSession.payuResponse?.W?.let {
                        sodexoCardOption.additionalCharge =
                            ChargeUtils.getOptionFactory().getAdditionalCharge(
                                it.firstOrNull()?.e,
                                it
                            )
                    }
                }
                sodexoCardOption.setOtherParams(keyValuePair)
                sodexoCardOption.paymentType = PaymentType.CLOSED_LOOP_WALLET
                sodexoCardOption.bankName = sodexoWalletName
                // The GST is set only when H.m parses as a number; otherwise the option keeps its
                // default.
                val gstPercentageValue = CheckoutSession.payuResponse?.H?.m?.toDoubleOrNull()
                if (gstPercentageValue != null)
                    sodexoCardOption.setGstPercentageValue(gstPercentageValue)

                if (CheckoutSession.baseApiLayer?.payUPaymentParams?.additionalParams?.containsKey("walletUrn") == true
                    && "${CheckoutSession.baseApiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn")}".isNotBlank()
                ) {
                    sodexoCardOption.setWalletUrn(CheckoutSession.baseApiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn").toString())
                }
                sodexoCardOption.setFetchedStatus(0)
                CheckoutSession.payuResponse?.J?.b?.let { balance ->
                    sodexoCardOption.setBalance(balance)
                    sodexoCardOption.setFetchedStatus(1)
                }

                if (CheckoutSession.payuResponse?.W?.isNotEmpty() == true)
                    sodexoCardOption.setCategory(CheckoutSession.payuResponse?.W?.firstOrNull()?.b)
                list.add(sodexoCardOption)
                paymentMode.setOptionDetail(list)
                if (CheckoutSession.payuResponse?.J?.b == null)
                    sodexoCardOption.setFetchedStatus(-1)
                paymentModeArrayList.add(paymentMode)
            }
        }

        // The second mode needs p() to be true, a non-empty upiVpa and wallets not blocked.
        // createWalletMode builds it, and only its first option is read.
        if (CheckoutSession.payuResponse?.p() == true && !CheckoutSession.upiVpa.isNullOrEmpty() && !CheckoutSession.isWalletBlocked) {
            val paymentMode = CheckoutSession.createWalletMode(CheckoutSession.payuResponse)
            val option = paymentMode.optionDetail?.get(0) as? SodexoCardOption
            option?.setFetchedStatus(-1)

            if (option != null) {
                var additionalCharge: Double
                // Every p entry whose e equals the option's bank code sets the charge (h, or 0.0
                // if it won't parse) and GST from H.k; if several match, the last one wins.
                for (i in CheckoutSession.payuResponse?.p ?: arrayListOf()) {
                    if (i.e.equals(option.getBankCode())) {
                        additionalCharge = i.h?.toDoubleOrNull() ?: 0.0

                        option.setAdditionalCharge(additionalCharge)
                        option.setGstPercentageValue(
                            CheckoutSession.payuResponse?.H?.k?.toDoubleOrNull() ?: 0.0)
                    }
                }
            }
            paymentModeArrayList.add(paymentMode)
        }
    }

    /**
     * Only NB, UPI, UPI_INTENT, BNPL and WALLET are handled; every other type leaves the option
     * unchanged. If no entry matches, the charge and GST also stay as they were.
     */
    @JvmStatic
    fun applyChargesAndGst(paymentType: PaymentType, paymentOption: PaymentOption) {
        when (paymentType) {
            PaymentType.NB -> {
                val paymentListNB =
                    CheckoutSession.payuResponse?.f?: arrayListOf()

                // NB matches case-sensitively and uses only the first matching entry of f.
                paymentListNB.firstOrNull { paymentOption.getBankCode()
                    .equals(
                        it.e,
                        ignoreCase = false
                    ) }?.let {
                    val additionalCharge = it.h?.toDoubleOrNull() ?: 0.0
                    paymentOption.setAdditionalCharge(additionalCharge)
                    val gstPercentageValue = CheckoutSession.payuResponse?.H?.c
                    paymentOption.setGstPercentageValue(gstPercentageValue?.toDoubleOrNull() ?: 0.0)
                }
            }
            // UPI takes its charge from the single y entry without checking the option's bank
            // code.
            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                val additionalCharge = CheckoutSession.payuResponse?.y?.h?.toDoubleOrNull() ?: 0.0
                paymentOption.setAdditionalCharge(additionalCharge)
                val gstPercentageValue = CheckoutSession.payuResponse?.H?.f
                paymentOption.setGstPercentageValue(gstPercentageValue?.toDoubleOrNull() ?: 0.0)
            }
            PaymentType.BNPL -> {
                val paymentListBNPL =
                    CheckoutSession.payuResponse?.T ?: arrayListOf()
                // Unlike NB, BNPL and WALLET check every entry, so the last match sets the values.
                for (element in paymentListBNPL) {
                    if (paymentOption.getBankCode()
                            .equals(element.e, ignoreCase = false)
                    ) {
                        // BNPL reads its charge from field l, while the other types read h.
                        val additionalCharge = element.l?.toDoubleOrNull() ?: 0.0
                        paymentOption.setAdditionalCharge(additionalCharge)
                        val gstPercentageValue = CheckoutSession.payuResponse?.H?.l
                        paymentOption.setGstPercentageValue( gstPercentageValue?.toDoubleOrNull() ?: 0.0)
                    }
                }
            }
            PaymentType.WALLET -> {
                val paymentListWallet =
                    CheckoutSession.payuResponse?.g ?: arrayListOf()
                for (element in paymentListWallet) {
                    if (paymentOption.getBankCode() == element.e) {
                        val additionalCharge = element.h?.toDoubleOrNull() ?: 0.0
                        paymentOption.setAdditionalCharge(additionalCharge)
                        val gstPercentageValue = CheckoutSession.payuResponse?.H?.e
                        paymentOption.setGstPercentageValue(gstPercentageValue?.toDoubleOrNull() ?: 0.0)
                    }
                }
            }
            else -> {
                //no-op
            }
        }
    }
}
