package com.payu.ui.model.models

import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

/** Stand-in for the sections of PayU CheckoutPro's bank list screen; each shows one line of text. */
sealed class AdapterViewSections {
    abstract val text: String?

    /** The Global Vault login row: the phone number and the OTP timer. */
    class LoginSection(defaultPhoneNumber: String? = null, timerValue: String? = null) : AdapterViewSections() {
        var phoneNumber = defaultPhoneNumber
            private set
        var timer = timerValue
            private set
        override val text get() = listOfNotNull(phoneNumber, timer).joinToString(" ")

        fun setPhoneNumber(number: String?) {
            phoneNumber = number
        }

        fun setTimerString(timer: String?) {
            this.timer = timer
        }
    }

    /** A row that adds a new option (UPI collect, currency choice): its texts, icons and flags. */
    class AddNewCard(
        val title: String?,
        val subtitle: String?,
        val showArrow: Boolean,
        val showSubtitle: Boolean,
        val leftIcon: Int?,
        val icon: Int,
        val isEnabled: Boolean,
        val isCurrencyConversion: Boolean,
        val isSelected: Boolean
    ) : AdapterViewSections() {
        override val text get() = title
    }

    /** The top banks of a payment type. */
    class TopBanks(
        val bankOption: PaymentType,
        val topBankList: ArrayList<PaymentOption>,
        val paymentState: PaymentState?,
        val fragmentManager: FragmentManager,
        val paymentSelectionInterface: Any?,
        val reloadList: Any?
    ) : AdapterViewSections() {
        override val text get() = topBankList.joinToString { it.bankName.orEmpty() }
    }

    /** The bank accounts registered with the merchant (TPV). */
    class TpvAccountView(val accounts: List<Any?>) : AdapterViewSections() {
        override val text get() = accounts.joinToString()
    }

    class SearchSection : AdapterViewSections() {
        override val text get() = "search"
    }

    /** The payment's overview for a number. */
    class Summary(val number: String) : AdapterViewSections() {
        override val text get() = number
    }

    /** The one-time mandate's consent message. */
    class OTMMessageView(val title: String, val message: String) : AdapterViewSections() {
        override val text get() = title
    }

    class Offer : AdapterViewSections() {
        override val text get() = "offer"
    }
}
