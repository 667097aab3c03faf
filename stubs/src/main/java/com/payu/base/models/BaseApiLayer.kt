package com.payu.base.models

import com.payu.base.listeners.PaymentOptionImageCallback

/**
 * Stand-in for PayU CheckoutPro's API layer: the payment's parameters and the merchant's look; an
 * option's logo comes from PayU's logo server, which isn't here, so none comes back and the caller
 * keeps its own. A payment started here only keeps its request: no payment is made.
 */
open class BaseApiLayer(var payUPaymentParams: PayUPaymentParams? = null, var config: BaseConfig? = null) {
    /** The payment last started, until a reset. */
    var paymentModel: PaymentModel? = null

    open fun getImageForPaymentOption(imageParam: ImageParam, callback: PaymentOptionImageCallback) {
    }

    open fun updatePaymentState(paymentModel: PaymentModel, payUCheckoutProToolbar: PayUToolbar?) {
        this.paymentModel = paymentModel
    }

    /** PayU's Global Vault (OTP login, quick pay) isn't here: nothing is sent and no answer comes. */
    open fun fetchQuickPay(command: GlobalVaultAPIsCommand, params: HashMap<String, Any?>, callback: Any?) {
    }

    open fun fetchGvQuickPay(params: HashMap<String, out Any?>, isLoggedIn: Boolean, callback: Any?) {
    }

    /** The merchant's logo is on PayU's server, which isn't here: none comes back. */
    open fun getBitmapImageFormURL(url: String, listener: com.payu.base.listeners.OnFetchImageListener) {
    }

    /** PayU's eligibility API isn't here: no answer comes to the listener. */
    open fun verifyEligibilityAPI(paymentOption: PaymentOption, listener: com.payu.base.listeners.VerifyServiceListener) {
    }

    /** PayU's convenience fee API isn't here: no fee comes to the callback. */
    open fun fetchConvenienceFee(
        category: String, subCategory: String, upiBrandName: String?, offerKey: String?, feeType: String,
        isCFBypassed: Boolean, productType: String, bankKeys: ArrayList<VariableDynamics>, callback: Any?
    ) {
    }

    open fun reset() {
        paymentModel = null
    }
}

/** Stand-in for PayU CheckoutPro's payment parameters: the amount, the merchant's own charges, a mandate's dates. */
class PayUPaymentParams @JvmOverloads constructor(var amount: String? = null, var additionalCharges: HashMap<String, String>? = null) {
    var payUSIParams: PayUSIParams? = null
    var phone: String? = null
    var additionalParams: HashMap<String, Any?>? = null
}

/** Stand-in for a standing instruction (mandate): its first and last payment dates (yyyy-MM-dd). */
class PayUSIParams(var paymentStartDate: String? = null, var paymentEndDate: String? = null)

/** Stand-in for PayU CheckoutPro's checkout config: the merchant's colours (#RRGGBB), exit confirmation, notes. */
class BaseConfig(var primaryColor: String? = null) {
    var baseTextColor: String? = null
    var showExitConfirmationOnCheckoutScreen: Boolean = true
    var customNoteDetails: ArrayList<CustomNote>? = null
    var primaryColorDark: String? = null
    var merchantLogoUrl: String? = null
    var enableREOptions: Boolean = false
}

/** Stand-in for a merchant's note and the payment types it is shown for. */
class CustomNote(var custom_note: String? = null, var custom_note_category: ArrayList<PaymentType>? = null)

/** Stand-in for PayU CheckoutPro's error answer. */
class ErrorResponse(var errorMessage: String? = null)

/** Stand-in for PayU CheckoutPro's payment request: the option to pay with. */
class PaymentModel @JvmOverloads constructor(
    val paymentOption: PaymentOption?,
    val paymentFlowState: PaymentFlowState? = null,
    val paymentOptionList: ArrayList<PaymentOption?>? = null
)

/** Stand-in for the flow a payment option goes through: its state. */
class PaymentFlowState(var paymentState: PaymentState? = null)

/** Stand-in for PayU CheckoutPro's API answer: status, messages and options. */
class ApiResponse(
    var status: Boolean? = null,
    var successMessage: String? = null,
    var errorMessage: String = "",
    var paymentOptionList: ArrayList<PaymentOption>? = null
)

/** Stand-in for a fee lookup key of a bank. */
class VariableDynamics(var key: String?, var value: String?)

/** Stand-in for PayU CheckoutPro's checkout toolbar: the charges it shows. */
class PayUToolbar(val additionalCharge: Double?)
