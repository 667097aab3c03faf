package com.payu.base.models

/** Stand-in for PayU CheckoutPro's checkout state: the offers chosen for the payment. */
object InternalConfig {
    /** The offer the checkout applies (the best one for the selected option). */
    var selectedOfferInfo: SelectedOfferInfo? = null

    /** The offer the user picked, if any. */
    var userSelectedOfferInfo: SelectedOfferInfo? = null

    /** The EMI offer of the selected EMI plan, if any. */
    var emiOfferInfo: EmiOfferInfo? = null

    /** Whether the user has picked the option to pay with. */
    var isPaymentOptionSelected = false

    @JvmName("paymentOptionSelected")
    fun isPaymentOptionSelected() = isPaymentOptionSelected

    var isOfferEnabled = false
    var couponsAvailable = false
    var isUserPersonalizedOffersAvailable = false
    var isQuickPayEnabled = false
    var isRetryTxn = false

    /** The bank codes with no-cost EMI, and with an EMI offer. */
    var noCostEmi: ArrayList<String>? = null
    var offerBankListEmi: ArrayList<String>? = null

    /** The user's bank accounts registered with the merchant. */
    var userAccountInfoList: ArrayList<Any?>? = null

    /** The banks of the payment, the top ones first, and the UPI apps for intents. */
    var topBanks: ArrayList<PaymentOption> = ArrayList()
    var otherBanks: ArrayList<PaymentOption> = ArrayList()
    var upiIntentApps: ArrayList<PaymentOption> = ArrayList()
}

/** Stand-in for PayU's applied offer: its key, kind, discounts and the offers it stands for by key. */
class SelectedOfferInfo(
    var offerKey: String? = null,
    var isSkuOffer: Boolean = false,
    var isAutoApply: Boolean = true,
    var totalInstantDiscount: Double? = null,
    var totalCashbackDiscount: Double? = null,
    var offerMap: HashMap<String, SelectedOfferInfo>? = null,
    var sku: Sku? = null
) {
    var title: String? = null
    var description: String? = null
    var failureReason: String? = null
    var isValid: Boolean = true
    /** The payment types the offer holds for. */
    var paymentTypes: ArrayList<PaymentType>? = null
}

/** Stand-in for the product (SKU) an offer is for. */
class Sku(var skuId: String? = null)

/** Stand-in for an EMI plan's offer: the principal after the discount. */
class EmiOfferInfo(var revisedPrincipalAmount: Double? = null) {
    /** The no-cost-EMI discount and the offer's discount. */
    var nceDiscount: Discount? = null
    var offerDiscount: Discount? = null
}
