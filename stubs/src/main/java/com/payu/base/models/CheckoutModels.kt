package com.payu.base.models

/** Stand-in for PayU CheckoutPro's bottom-sheet levels. */
enum class BottomSheetType { L1_BOTTOM_SHEET }

/** Stand-in for PayU's Global Vault commands. */
enum class GlobalVaultAPIsCommand { SEND_OTP }

/** Stand-in for the OTP-verification request: its description and what to do after it. */
class PayUVerifyOtpData(var verifyOtpDesc: String? = null, var postVerifyAction: (() -> Unit)? = null)

/** Stand-in for card schemes. */
enum class CardScheme { VISA, MAST, AMEX }

/** Stand-in for a card's BIN details. */
class CardBinInfo(var cardScheme: CardScheme? = null)

/** Stand-in for a saved card: its BIN details and the CVV typed for it. */
open class SavedCardOption(bankName: String? = null) : PaymentOption(bankName) {
    var cardBinInfo: CardBinInfo? = null
    var cvv: String? = null
}

/** Stand-in for a discount: the instant part. */
class Discount(var instant: Double? = null)

/** Stand-in for a UPI option: the VPA handles it offers and the VPA typed. */
class UPIOption(var upiHandles: ArrayList<String> = ArrayList()) : PaymentOption() {
    var vpa: String? = null
}

/** Stand-in for a wallet option. */
class WalletOption : PaymentOption()

/** Stand-in for an EMI option: whether the phone number is eligible. */
class EMIOption(var isEligible: Boolean = false) : PaymentOption() {
    var isNoCostEmi = false
    var isOfferAvailable = false
}

/** Stand-in for a buy-now-pay-later option: whether the phone number is eligible, if known. */
class BnplOption(var isEligible: Boolean? = null) : PaymentOption()
