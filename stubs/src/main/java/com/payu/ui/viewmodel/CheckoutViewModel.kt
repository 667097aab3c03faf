package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.text.Editable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.otpparser.OtpCallback
import com.payu.otpparser.OtpParser
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.models.ToolTipModel

/**
 * Stand-in for PayU CheckoutPro's checkout view model: the LiveData these parts post to and read.
 * PayU's Global Vault (OTP login) isn't here, so OTP requests go nowhere; a payment goes to the
 * API layer, which makes none.
 */
class CheckoutViewModel(application: Application) : AndroidViewModel(application), OnFetchImageListener {
    val context: Context get() = getApplication()
    @JvmField var transactionId: String? = null
    var merchantId: String? = null
    var merchantWebStoreData: Any? = null
    @JvmField val cancelLiveData = MutableLiveData<Boolean>()
    @JvmField val resetLiveData = MutableLiveData<Boolean>()
    @JvmField val closeLiveData = MutableLiveData<Boolean>()
    @JvmField val confirmationLiveData = MutableLiveData<Pair<Int, BottomSheetManager?>>()
    @JvmField val otherOptionEvent = MutableLiveData<Event<Boolean>>()
    @JvmField val showOfferEvent = MutableLiveData<Event<Boolean>>()
    @JvmField val fragmentLiveData = MutableLiveData<FragmentModel>()
    @JvmField val changeOfferViewLiveData = MutableLiveData<Boolean>()
    @JvmField val selectOfferLiveData = MutableLiveData<Boolean>()
    val mFinishActivityLiveData = MutableLiveData<Boolean>()
    val otpFragmentBackStateLiveData = MutableLiveData<Boolean>()
    val setPhoneNumberBottomSheetIntentLiveData = MutableLiveData<Boolean>()
    val loadingState = MutableLiveData<Boolean>()
    val otpVerifiedState = MutableLiveData<Boolean>()
    val isToolTipLoading = MutableLiveData<Boolean>()
    val toolTipModel = MutableLiveData<ToolTipModel>()
    val merchantLogoLiveData = MutableLiveData<ImageDetails>()
    /** The OTP read from an SMS, for the OTP field. */
    val otpLiveData = MutableLiveData<Editable>()
    var otpParser: OtpParser? = null
    var otpResponse: Any? = null
    var otpRetryCount = 0
    var otpPhoneNumber: String? = null
    var savedLoginIdentifier: String? = null
    var isSaving = false
    var paymentOptions: ArrayList<PaymentOption>? = null
    val paymentOptionsLiveData = MutableLiveData<ArrayList<PaymentOption>?>()

    var selectedPaymentOption: PaymentOption? = null
    val paymentOptionUpdate = MutableLiveData<PaymentOption?>()
    val loginMessage = MutableLiveData<String>()
    /** The bank accounts registered with the merchant (TPV). */
    var tpvAccounts: ArrayList<Any?> = ArrayList()
    /** The amount to pay and what makes it up, as last shown. */
    val amountDetails = MutableLiveData<Map<String, Any?>>()

    fun getTpvAccountList(): ArrayList<Any?> = tpvAccounts

    fun getUserPhoneNumber(): String? = otpPhoneNumber

    fun resetUserSelectedOffer() {
        com.payu.base.models.InternalConfig.userSelectedOfferInfo = null
    }

    fun updateAmountDetails(
        payAmount: Double?, convenienceFee: Double? = null, convenienceFeeTax: Double? = null,
        additionalCharges: Double? = null, gstValue: Double? = null, gstPercentageValue: Double? = null,
        isOfferApplied: Boolean = false
    ) {
        amountDetails.value = mapOf(
            "amount" to payAmount, "convenienceFee" to convenienceFee, "convenienceFeeTax" to convenienceFeeTax,
            "additionalCharges" to additionalCharges, "gst" to gstValue, "gstPercentage" to gstPercentageValue,
            "offerApplied" to isOfferApplied
        )
    }

    fun selectOffer(select: Boolean) {
        selectOfferLiveData.value = select
    }

    fun showChangeOfferView(show: Boolean) {
        changeOfferViewLiveData.value = show
    }

    fun getKibanaData(): HashMap<String, Any?> = hashMapOf("txnid" to transactionId)

    fun getAnalyticsData(): HashMap<String, Any?> = getKibanaData()

    fun onChangePhoneNumber() {
        otpPhoneNumber = null
    }

    fun verifyOtp(flag: Boolean?, identifier: String?, otp: String, callback: (() -> Unit)?) {
    }

    fun resendOtp(identifier: String?) {
    }

    fun initLogout() {
        savedLoginIdentifier = null
    }

    fun makePayment(option: PaymentOption) {
        SdkUiInitializer.apiLayer?.updatePaymentState(PaymentModel(option), null)
    }

    fun currentPaymentOptions(): ArrayList<PaymentOption>? = paymentOptions

    fun refreshPaymentOptions(options: ArrayList<PaymentOption>?) {
        paymentOptionsLiveData.value = options
    }

    override fun onImageGenerated(imageDetails: ImageDetails) {
        merchantLogoLiveData.value = imageDetails
    }
}

/** Stand-in for the SMS reader's listener: an OTP read goes to the OTP field's LiveData. */
class OtpListener(val viewModel: CheckoutViewModel) : OtpCallback {
    override fun onOtpReceived(otp: String) {
        viewModel.otpLiveData.value = Editable.Factory.getInstance().newEditable(otp)
    }

    override fun onUserDenied() {
    }
}

/** Stand-in for the Global Vault send-OTP answer handler (no answer comes here). */
class SendOtpCallback(val viewModel: CheckoutViewModel?, val callback: (() -> Unit)?)

/** Stand-in for the Global Vault quick-pay answer handler (no answer comes here). */
class QuickPayCallback(val viewModel: androidx.lifecycle.ViewModel)
