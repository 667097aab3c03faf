/*
 * Drives an entry screen for a wallet, UPI, EMI or BNPL payment option. The constructor reads a
 * PaymentModel from the bundle and fills LiveData fields with the title, image, notes and input
 * settings for the payment type and flow state. The screen then calls verifyInput or
 * verifyPhoneNumber. These check the input locally and, where needed, send the option to
 * verifyEligibilityAPI with this object as the listener. The answer arrives in eligibilityDetails,
 * which sets the error, verified and proceed flags for each type. updateConvenienceFee separately
 * resolves a bank code and either reuses cached fee combinations or requests fees.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.text.InputType
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.CustomNote
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.VariableDynamics
import com.payu.base.models.WalletOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * The bundle must hold a PaymentModel under "paymentModel"; the cast in init throws if the key is
 * absent or holds another type.
 */
class PaymentOptionViewModel(val application: Application, bundle: HashMap<String, Any?>) :
    BaseViewModel(application), VerifyServiceListener {
    /**
     * Raw input most recently passed to verifyInput. It is set before trimming, so it is set even
     * for blank input, and eligibilityDetails compares it with pendingInput.
     */
    var lastVerifiedInput: String = ""
    /**
     * Input waiting to be checked; when a UPI result arrives and this differs from
     * lastVerifiedInput, verifyInput runs again with it.
     */
    var pendingInput: String? = null
    val title: MutableLiveData<String?> = MutableLiveData<String?>()
    val subtitle: MutableLiveData<String?> = MutableLiveData<String?>()
    val hint: MutableLiveData<String?> = MutableLiveData<String?>()
    val inputType: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val maxLength: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val inputVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val bottomText: MutableLiveData<String?> = MutableLiveData<String?>()
    /**
     * Taken from the selected option once in init and never reassigned, so an EMI result that
     * replaces selectedOption does not change which branch the type-based when blocks take.
     */
    val paymentType: PaymentType?
    var selectedOption: PaymentOption? = null
    val isVerifying: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    /**
     * Starts false whenever an option is present; it becomes true on a positive eligibility
     * result, a valid TWID phone, or an eligible number in verifyPhoneNumber.
     */
    val proceedEnabled: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val placeholderText: MutableLiveData<String?> = MutableLiveData<String?>()
    val errorVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val isProcessing: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    /**
     * Set only by updateStatusColor: true just for wallets in the mobile-eligibility flow on a
     * SIM-capable device, false for other types there.
     */
    val simOptionVisible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    // Holds either a color resource id or a color string from the config
    val statusColor: MutableLiveData<Any?> = MutableLiveData<Any?>()
    val errorText: MutableLiveData<String?> = MutableLiveData<String?>()
    val errorTextColor: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val convFeeResult: MutableLiveData<String?> = MutableLiveData<String?>()
    val paymentOptions: ArrayList<PaymentOption?>?
    val isIneligible: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val phoneNumber: MutableLiveData<String?> = MutableLiveData<String?>()
    val extraInfo: MutableLiveData<String?> = MutableLiveData<String?>()
    val customNotes: MutableLiveData<List<CustomNote?>?> = MutableLiveData<List<CustomNote?>?>()
    val summaryText: MutableLiveData<String?> = MutableLiveData<String?>()
    /**
     * upiHandles and suggestedHandles receive the same handles from a UPIOption in init, but they
     * are separate lists, so changing one leaves the other as it was.
     */
    val upiHandles = ArrayList<String?>()
    val flowState: PaymentFlowState?
    val suggestedHandles = ArrayList<String?>()
    val isSubmitting: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val isVerified: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val hasSubmitted: MutableLiveData<Int?> = MutableLiveData<Int?>()
    val isFlowReady: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val siEnabled: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    val siErrorShown: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    /**
     * Computed at the end of init from Utils.getSIParams, whether or not an option was present.
     */
    val hasSiParams: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>()
    /**
     * Chooses in verifyPhoneNumber between a remote eligibility call and deciding from the
     * caller's mobileNumberEligible flag.
     */
    var useEligibilityApi: Boolean = false
    val paymentOptionLive: MutableLiveData<PaymentOption?> = MutableLiveData<PaymentOption?>()
    /**
     * True only when the flow state is MobileEligibility; updateStatusColor needs it before it can
     * show the SIM option.
     */
    var isMobileEligibility: Boolean = false

    init {
        // selectedOption and the base class's paymentOption both start as this same option object.
        val model = bundle["paymentModel"] as PaymentModel
        this.selectedOption = model.paymentOption
        this.paymentOption = model.paymentOption
        this.paymentType = this.selectedOption?.paymentType
        this.flowState = model.paymentFlowState
        this.paymentOptions = model.paymentOptionList
        this.isMobileEligibility =
            (this.flowState?.paymentState == PaymentState.MobileEligibility)
        val optionModel = selectedOption
        // With no option, every LiveData here except hasSiParams stays unset.
        if (optionModel != null) {
            val state = flowState?.paymentState
            // Proceed starts disabled for every type; only the TWID case below can enable it
            // before any verification.
            proceedEnabled.value = false
            when (paymentType) {
                PaymentType.WALLET -> {
                    phoneNumber.value = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
                    title.value =
                        optionModel.bankName
                    subtitle.value = optionModel.bankName
                    // Each type branch asks apiLayer for the option's image, passing a
                    // type-specific fallback drawable and callback object; when apiLayer is null,
                    // the safe call skips the request.
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        ImageParam(optionModel, false, R.drawable.payu_wallet),
                        WalletImageCallback(this)
                    )
                    customNotes.value = Utils.getCustomeNoteDetails(
                        PaymentType.WALLET,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                    )
                    if (optionModel.otherParams != null) {
                        // TWID wallets are enabled from the phone number in the payment params
                        if ((optionModel.otherParams as HashMap<String, String>)["bankCode"] == "TWID") {
                            errorVisible.value = false
                            // Enabled only when the params phone is present and valid; with no
                            // phone, the let is skipped and proceedEnabled is set to null rather
                            // than false.
                            proceedEnabled.value = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
                                ?.let { Utils.isValidPhoneNumber(it) }
                        }
                    }
                }

                PaymentType.UPI -> {
                    // UPI setup needs a UPIOption for its handle list; any other option type shows
                    // the try-another-payment error instead.
                    if (optionModel is UPIOption) {

                        upiHandles.addAll(optionModel.upiHandles)
                        suggestedHandles.addAll(optionModel.upiHandles)

                        title.value =
                            application.getString(R.string.payu_pay_by_upi_id)
                        subtitle.value = ""
                        phoneNumber.value = ""
                        SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                            ImageParam(optionModel, false, R.drawable.payu_bhim_upi),
                            UpiImageCallback(this)
                        )
                        customNotes.value = Utils.getCustomeNoteDetails(
                            PaymentType.UPI,
                            SdkUiInitializer.apiLayer?.config?.customNoteDetails
                        )
                    } else {
                        showError(application.getString(R.string.payu_please_try_another_payment))
                    }
                }

                PaymentType.EMI -> {
                    phoneNumber.value = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
                    title.value =
                        optionModel.bankName
                    subtitle.value = optionModel.bankName
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        ImageParam(optionModel, false, R.drawable.payu_emi_zest_money),
                        EmiImageCallback(this)
                    )
                }

                PaymentType.BNPL -> {
                    phoneNumber.value = SdkUiInitializer.apiLayer?.payUPaymentParams?.phone
                    title.value = "ENTER CREDENTIAL"
                    subtitle.value = optionModel.bankName
                    SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                        ImageParam(optionModel, false, R.drawable.payu_wallet),
                        BnplImageCallback(this)
                    )
                    customNotes.value = Utils.getCustomeNoteDetails(
                        PaymentType.BNPL,
                        SdkUiInitializer.apiLayer?.config?.customNoteDetails
                    )
                }

                else -> {}
            }
            // These three are set for every type, including types that matched no branch above.
            inputVisible.value = true
            hasSubmitted.value = null
            isFlowReady.value = false
            // The input field's settings follow the flow state, not the payment type; any other
            // state leaves inputType, maxLength and hint unset.
            when (state) {
                PaymentState.MobileEligibility -> {
                    inputType.value = InputType.TYPE_CLASS_NUMBER
                    // Ten digits for a mobile number; the two VPA states below allow up to 100
                    // characters.
                    maxLength.value = 10
                    // The final hint always comes from one of the two branches below: the
                    // bank-specific label for EMI, the plain phone label otherwise.
                    hint.value = Utils.phoneNumberLabel(paymentType)
                    if (paymentType?.name == PaymentType.EMI.name) {
                        hint.value = application.getString(
                            R.string.payu_mobile_number_registered_with_bank,
                            optionModel.bankName
                        )
                    } else {
                        hint.value = application.getString(R.string.payu_phone_number)
                    }
                }

                PaymentState.VPAEligibility -> {
                    inputType.value = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    maxLength.value = 100
                    hint.value = application.getString(R.string.payu_upi_id)
                }

                PaymentState.VpaOrPhone -> {
                    inputType.value = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    maxLength.value = 100
                    hint.value = application.getString(R.string.payu_upi_id_or_phone_number)
                }

                else -> {}
            }
        }
        hasSiParams.value = Utils.getSIParams() != null
    }

    /**
     * For valid input, statusColor is the configured primary colour string when one is set, else
     * the default primary resource. For invalid input, it is the 338f9dbd resource. loadingVisible
     * is false only when the input is valid and the SIM option is not offered. Example: valid
     * input on a device without SIM support gives loadingVisible false and the primary colour.
     */
    fun updateStatusColor(valid: Boolean) {
        if (valid) {
            if (ViewUtils.isSimSupport(application) && isMobileEligibility) {
                loadingVisible.value = true
                simOptionVisible.value = (paymentType == PaymentType.WALLET)
            } else {
                loadingVisible.value = false
            }
            statusColor.value = if (SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                R.color.one_payu_colorPrimary
            } else {
                SdkUiInitializer.apiLayer?.config?.primaryColor
            }
        } else {
            loadingVisible.value = true
            statusColor.value = R.color.payu_color_338f9dbd
        }
    }

    /**
     * Puts the screen into a failed state. It clears verifying and verified, disables proceed,
     * marks the option ineligible, and shows the message with the de350b colour on both the text
     * and the status. Used for local validation failures and negative eligibility results.
     */
    fun showError(message: String?) {
        errorVisible.value = true
        isVerifying.value = false
        isVerified.value = false
        proceedEnabled.value = false
        isIneligible.value = true
        errorText.value = message
        errorTextColor.value = R.color.payu_color_de350b
        statusColor.value = R.color.payu_color_de350b
    }

    /**
     * Clears isSubmitting, then acts by paymentType. EMI and other types do nothing here; they are
     * checked through verifyPhoneNumber.
     */
    fun verifyInput(input: String) {
        lastVerifiedInput = input
        isSubmitting.value = false
        val trimmed = input.trim()
        // Blank or whitespace-only input returns here without touching the error or verifying
        // state.
        if (trimmed.isEmpty()) return

        when (paymentType) {
            PaymentType.UPI -> {
                // A malformed VPA fails locally and is logged as a failed VPA verify; no request
                // is sent.
                if (!Utils.isValidVPA(trimmed)) {
                    showError(application.getString(R.string.payu_invalid_vpa))
                    AnalyticsUtils.logVerifyVpa(
                        application,
                        "Verify VPA", false
                    )
                    return
                } else {
                    isVerifying.value = true
                    errorVisible.value = false

                    val optionModel = selectedOption
                    if (optionModel is UPIOption) {
                        // The trimmed VPA is written onto the shared option object before the
                        // call, so the eligibility request carries it.
                        optionModel.vpa = trimmed
                        SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                            optionModel,
                            this@PaymentOptionViewModel
                        )
                    } else {
                        showError(application.getString(R.string.payu_please_try_another_payment))
                    }
                }
            }

            PaymentType.WALLET -> {
                // Only non-TWID wallets verify the trimmed phone remotely. For TWID, this method
                // changes nothing beyond lastVerifiedInput and isSubmitting, since init already
                // set proceedEnabled from the params phone.
                if ((selectedOption?.otherParams as? HashMap<String, String>)?.get("bankCode") !=
                    "TWID"
                ) {
                    isVerifying.value = true
                    errorVisible.value = false
                    val walletOption = selectedOption as WalletOption
                    walletOption.phoneNumber = trimmed
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                        walletOption,
                        this@PaymentOptionViewModel
                    )
                }
            }

            PaymentType.BNPL -> {
                isVerifying.value = true
                errorVisible.value = false
                // BNPL stores the phone on the option itself and sends it without a local format
                // check.
                selectedOption?.phoneNumber = trimmed
                selectedOption?.let {
                    SdkUiInitializer.apiLayer?.verifyEligibilityAPI(
                        it,
                        this@PaymentOptionViewModel
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Listener callback for verifyEligibilityAPI; the branch follows the paymentType fixed in
     * init. WALLET and UPI read response.status, where a null status leaves the verification flags
     * unchanged. BNPL and EMI read the first entry of paymentOptionList instead.
     */
    override fun eligibilityDetails(response: ApiResponse) {
        when (paymentType) {
            PaymentType.WALLET -> {
                if (response.status == true) {
                    errorVisible.value = false
                    isVerifying.value = false
                    isVerified.value = true
                    isIneligible.value = true
                    // The success message reuses errorText, shown with the 36b37e colour resource.
                    errorText.value = response.successMessage
                    errorTextColor.value = R.color.payu_color_36b37e
                    proceedEnabled.value = true
                    // Analytics are logged only when the option has a bank code.
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.WALLET, it, true
                        )
                    }
                } else if (response.status == false) {
                    // A failed wallet check goes through showError with the server's message, so
                    // proceed is disabled.
                    showError(response.errorMessage)
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.WALLET, it, false
                        )
                    }
                }
            }

            PaymentType.UPI -> {

                if (response.status == true) {
                    errorVisible.value = false
                    isVerifying.value = false
                    isVerified.value = true
                    isIneligible.value = true
                    siEnabled.value = true
                    errorText.value = response.successMessage
                    errorTextColor.value = R.color.payu_color_36b37e
                    proceedEnabled.value = true
                    AnalyticsUtils.logVerifyVpa(
                        application,
                        "Verify VPA", true
                    )
                } else if (response.status == false) {
                    // When SI params exist, an empty server message falls back to the invalid-VPA
                    // text and siErrorShown is raised; this path logs no analytics.
                    if (Utils.getSIParams() != null) {
                        siErrorShown.value = true
                        val errorMsg = response.errorMessage.ifEmpty {
                            application.getString(R.string.payu_invalid_vpa)
                        }
                        errorText.value = errorMsg
                        showError(errorMsg)
                        isIneligible.value = true
                        errorVisible.value = true
                        isVerifying.value = false
                        isVerified.value = false
                        proceedEnabled.value = false
                    } else {
                        showError(response.errorMessage)
                        AnalyticsUtils.logVerifyVpa(
                            application,
                            "Verify VPA", false
                        )
                    }
                }
                // Verify again if the input changed while the last check was running
                val pending = pendingInput
                // Example: the user typed a@x, then a@xy while the check ran. pendingInput is a@xy
                // and lastVerifiedInput is a@x, so verifyInput(a@xy) starts a new check. The
                // comparison is case-sensitive. Because verifyInput then sets lastVerifiedInput to
                // a@xy, the next response repeats this only if pendingInput changes again.
                if (pending != null && !pending.equals(lastVerifiedInput, ignoreCase = false)) {
                    verifyInput(pending)
                }
                // These run after every UPI response, including a null status, so statusColor
                // always ends at the 338f9dbd resource, replacing the error colour that showError
                // set.
                loadingVisible.value = true
                statusColor.value = R.color.payu_color_338f9dbd
            }

            PaymentType.BNPL -> {

                // Only the first option in the response is read. If it is missing or not a
                // BnplOption, neither branch runs and only the error and verifying flags below
                // are reset.
                val bnplOption = response.paymentOptionList?.firstOrNull() as? BnplOption
                if (bnplOption?.isEligible == true) {
                    isIneligible.value = false
                    errorTextColor.value = R.color.payu_color_36b37e
                    statusColor.value = R.color.one_payu_colorPrimary
                    proceedEnabled.value = true
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.BNPL, it, true
                        )
                    }
                } else if (bnplOption?.isEligible == false) {
                    isIneligible.value = true
                    errorText.value =
                        application.getString(R.string.payu_mobile_not_eligible_error)
                    proceedEnabled.value = false
                    // BNPL sets the error colours directly instead of calling showError, so
                    // isVerified keeps its earlier value.
                    statusColor.value = R.color.payu_color_de350b
                    errorTextColor.value = R.color.payu_color_de350b
                    selectedOption?.bankCode?.let {
                        AnalyticsUtils.logVerify(
                            application,
                            "Verify",
                            PaymentType.BNPL, it, false
                        )
                    }
                }
                // The error view is hidden in every BNPL outcome, even though errorText is set
                // when the option is ineligible.
                errorVisible.value = false
                isVerifying.value = false
            }

            PaymentType.EMI -> {
                // Only the first option in the response is read. If it is missing or not an
                // EMIOption, the option counts as ineligible.
                val emiOption = response.paymentOptionList?.firstOrNull() as? EMIOption
                if (emiOption?.isEligible == true) {
                    isIneligible.value = false
                    proceedEnabled.value = true
                    // An eligible result replaces selectedOption with the response's option
                    // object; the base class's paymentOption is not replaced.
                    selectedOption = emiOption
                } else {
                    isIneligible.value = true
                    errorText.value =
                        application.getString(R.string.payu_mobile_not_eligible_error)
                    proceedEnabled.value = false
                    // Uses the design-library error colour, not the de350b resource that showError
                    // uses.
                    statusColor.value = R.color.design_default_color_error
                }
                errorVisible.value = false
                isVerifying.value = false
            }

            else -> {}
        }
    }

    /**
     * Checks a mobile number for optionModel. It hides the error and disables proceed first, so
     * empty or invalid input ends with proceed off and no error shown. The trimmed number is
     * stored on optionModel even when it is invalid.
     */
    fun verifyPhoneNumber(
        optionModel: PaymentOption,
        phoneNumber: String,
        mobileNumberEligible: Boolean
    ) {
        errorVisible.value = false
        proceedEnabled.value = false
        optionModel.phoneNumber = phoneNumber.trim()

        // isNotEmpty tests the untrimmed string but validity uses the trimmed one, so input made
        // only of spaces passes the first test and fails the second.
        if (phoneNumber.isNotEmpty() && Utils.isValidPhoneNumber(phoneNumber.trim())) {
            if (useEligibilityApi) {
                isVerifying.value = true
                // The answer arrives in eligibilityDetails, which branches on this view model's
                // paymentType, not on optionModel's.
                SdkUiInitializer.apiLayer?.verifyEligibilityAPI(optionModel, this)
            } else {
                if (mobileNumberEligible) {
                    proceedEnabled.value = true
                    statusColor.value = R.color.one_payu_colorPrimary
                    isIneligible.value = false
                } else {
                    isIneligible.value = true
                    val errorMsg =
                        application.getString(R.string.payu_mobile_not_eligible_error)
                    errorText.value = errorMsg
                    proceedEnabled.value = false
                    statusColor.value = R.color.design_default_color_error
                }
            }
            // Set for every valid number, whichever path was taken.
            loadingVisible.value = true
        }
    }

    /**
     * Returns at once for SI transactions or when there is no paymentOption, and goes on only for
     * categories that isDynamicCategory accepts. It then resolves a bank code and either copies
     * cached fee combinations onto the option or requests fees from apiLayer.
     */
    internal fun updateConvenienceFee(phoneNumber: String, useInternalCF: Boolean) {
        if (Utils.isSiTxn()) return
        val category =
            Utils.getCategoryForOffer(paymentOption?.paymentType?.name)
        if (paymentOption == null) return
        val paymentType = paymentOption?.paymentType
        if (isDynamicCategory(paymentType?.name)) {
            // The bank code comes from the bankCode entry of otherParams, converted to a string.
            var bankCode = paymentOption?.otherParams.let {
                Utils.getValueFromPaymentOption(
                    "bankCode",
                    it as? HashMap<*, *>
                )
            }.toString()
            var upiBrandName: String? = null
            // For a VPAEligibility category with a number-like input, the fee is looked up for one
            // fixed UPI app. upiBrandName becomes that brand string with spaces removed and
            // lower-cased, and bankCode becomes TEZOMNI.
            if (paymentOption?.category.equals("VPAEligibility", ignoreCase = false) &&
                Utils.isValidNumber(phoneNumber)
            ) {
                upiBrandName = "Google Pay".replace(" ", "").lowercase(Locale.ROOT)
                bankCode = "TEZOMNI"
            }
            val productType = paymentOption?.paymentType?.name
            val internalCfBankKeys = ArrayList<VariableDynamics>()
            // If CFManager already holds fee combinations for the code and the flow is not
            // excluded, they are copied onto the option and published through paymentOptionLive,
            // and no request is made.
            if (!isPaymentFlowExcluded() && CFManager.checkIfCFPresent(bankCode, Utils.isSiTxn())) {
                CFManager.getConvFeeComb(bankCode)?.let {
                    paymentOption?.feeCombinations = it
                }
                if (Utils.isSiTxn()) {
                    CFManager.getConvFeeComb(bankCode, true)?.let {
                        paymentOption?.feeCombinationsSI = it
                    }
                }
                paymentOptionLive.value = paymentOption
                return
            }
            // Exactly one key is sent, with the bank code as both of its fields, and only when a
            // category exists and the code is non-empty; otherwise the method ends with no event
            // and no request.
            if (!category.isNullOrEmpty() && bankCode.isNotEmpty()) {
                internalCfBankKeys.add(
                    VariableDynamics(
                        bankCode,
                        bankCode
                    )
                )
            }
            if (internalCfBankKeys.isNotEmpty()) {
                // A bypass is possible only when internal fees are not requested. Example:
                // useInternalCF false and an excluded flow give isCFBypassed true; useInternalCF
                // true always gives false.
                val isCFBypassed = if (!useInternalCF) isPaymentFlowExcluded() else false
                // The event is posted before the request, even when apiLayer is null and no
                // request is made.
                convenienceFeeEvent.value = Event(true)
                // A null category is sent as an empty string, and the callback receives the bank
                // code and bypass flag along with this view model.
                SdkUiInitializer.apiLayer?.fetchConvenienceFee(
                    category ?: "", "", upiBrandName, null,
                    getConvenienceFeeType(),
                    isCFBypassed,
                    productType ?: "",
                    internalCfBankKeys,
                    ConvenienceFeeCallback(bankCode, this, isCFBypassed)
                )
            }
        }
    }

}
