package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/** Stand-in for PayU CheckoutPro's UI helpers: the ones these parts call. */
object Utils {
    @JvmStatic
    fun isValidNumberFormat(text: String?): Boolean =
        text != null && text.isNotEmpty() && text.all { it.isDigit() }

    /** An amount with two decimals, e.g. 1118.5 gives "1118.50"; none gives "0.00". */
    @JvmStatic
    fun getFormattedAmountValue(amount: Double?): String = String.format(Locale.ROOT, "%.2f", amount ?: 0.0)

    /** An amount in rupees, e.g. 250.0 gives "₹250.00". */
    @JvmStatic
    fun getFormattedAmount(amount: Double?, context: Context): String =
        context.getString(R.string.payu_amount_text, getFormattedAmountValue(amount))

    /** The placeholder logo of a payment type. */
    @JvmStatic
    fun getDefaultDrawable(type: PaymentType?): Int =
        if (type == PaymentType.WALLET) R.drawable.payu_wallet else R.drawable.payu_cards

    /** Whether the merchant passed its own charges in the payment params. */
    @JvmStatic
    fun isAdditionalChargePassedByMerchant(): Boolean =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.additionalCharges != null

    /** The payment request for an option (a saved card's when one is given). */
    @JvmStatic
    fun getPaymentModel(paymentOption: PaymentOption, storedCard: PaymentOption?): PaymentModel =
        PaymentModel(storedCard ?: paymentOption)

    /** The merchant's notes for a payment type. */
    @JvmStatic
    fun getCustomeNoteDetails(type: PaymentType, notes: ArrayList<com.payu.base.models.CustomNote>?): List<com.payu.base.models.CustomNote?>? =
        notes?.filter { it.custom_note_category?.contains(type) == true }

    /** Keeps the user's consent to store their payment options. */
    @JvmStatic
    fun storeUserConsent(context: Context, consent: Boolean) {
        context.getSharedPreferences("payu_checkout", Context.MODE_PRIVATE).edit().putBoolean("user_consent", consent).apply()
    }

    /** A 10-digit Indian mobile number (6 to 9 first). */
    @JvmStatic
    fun isValidPhoneNumber(phone: String?): Boolean = phone != null && Regex("^[6-9][0-9]{9}$").matches(phone)

    /** The Global Vault login kept on this device: its user token and mobile number. */
    @JvmStatic
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> =
        context.getSharedPreferences("payu_checkout", Context.MODE_PRIVATE).let {
            Pair(it.getString("gv_user_token", null), it.getString("gv_mobile_number", null))
        }

    /** The mandate (standing instruction) of the payment, if it has one. */
    @JvmStatic
    fun getSIParams() = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams

    @JvmStatic
    fun isSiTxn() = getSIParams() != null

    /** A VPA: name@handle, e.g. "name@upi". */
    @JvmStatic
    fun isValidVPA(vpa: String?) = vpa != null && Regex("^[A-Za-z0-9.\\-_]+@[A-Za-z0-9]+$").matches(vpa)

    @JvmStatic
    fun isValidNumber(text: String?) = isValidNumberFormat(text)

    /** The label of the phone number field. */
    @JvmStatic
    fun phoneNumberLabel(type: PaymentType?) = "Phone number"

    /** The offer category of a payment type's name, e.g. "UPI" gives "upi"; none for others. */
    @JvmStatic
    fun getCategoryForOffer(paymentType: String?): String? = when (paymentType) {
        "CARD" -> "creditcard"
        "UPI" -> "upi"
        "WALLET" -> "cashcard"
        "EMI" -> "emi"
        "BNPL" -> "bnpl"
        else -> null
    }

    /** A value of an option's otherParams, e.g. its "bankCode". */
    @JvmStatic
    fun getValueFromPaymentOption(key: String, params: HashMap<*, *>?): Any? = params?.get(key)

    /** Whether the user's offer holds for a payment type. */
    @JvmStatic
    fun isOfferAvailableInPaymentType(type: PaymentType): Boolean =
        com.payu.base.models.InternalConfig.userSelectedOfferInfo?.paymentTypes?.contains(type) == true

    /** The user's stored consent to keep their payment options; null before they were asked. */
    @JvmStatic
    fun getUserConsent(context: Context): Boolean? =
        context.getSharedPreferences("payu_checkout", Context.MODE_PRIVATE).let {
            if (it.contains("user_consent")) it.getBoolean("user_consent", false) else null
        }

    /** Whether a list holds any mode other than Sodexo and closed-loop wallets. */
    @JvmStatic
    fun isListHasItemsWithoutSodexoAndClw(modes: List<com.payu.base.models.PaymentMode>?): Boolean =
        modes?.any { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET } == true

    /** Whether a list holds an option of a bank code, e.g. "UPI" or "TEZOMNI". */
    @JvmStatic
    fun isPaymentOptionAvailable(options: List<PaymentOption>?, bankCode: String): Boolean =
        options?.any { it.bankCode == bankCode } == true

    /** An amount text with two decimals, e.g. "118.0" gives "118.00"; null when it isn't a number. */
    @JvmStatic
    fun formatAmount(amount: String?): String? = amount?.toDoubleOrNull()?.let { getFormattedAmountValue(it) }

    @JvmStatic
    fun getTopBankList(): ArrayList<PaymentOption> = com.payu.base.models.InternalConfig.topBanks

    @JvmStatic
    fun getOtherBanksList(): ArrayList<PaymentOption> = com.payu.base.models.InternalConfig.otherBanks

    @JvmStatic
    fun getUpiIntentList(): ArrayList<PaymentOption> = com.payu.base.models.InternalConfig.upiIntentApps

    /** A date from one pattern in another, e.g. 2026-01-31 as "31 Jan 2026"; null when it doesn't parse. */
    @JvmStatic
    fun formatDate(date: String?, fromPattern: String, toPattern: String): String? = try {
        date?.let { SimpleDateFormat(toPattern, Locale.ENGLISH).format(SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(it)!!) }
    } catch (e: ParseException) {
        null
    }
}
