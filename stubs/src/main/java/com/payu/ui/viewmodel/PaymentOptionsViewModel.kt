/*
 * Its methods store or post what they are given and fetch nothing; updatePaymentModes posts a copy
 * of the list (null stays null), and loadFragment posts a FragmentModel whose addToBackStack
 * defaults to true when null is passed.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.view.fragments.SavedCard

/**
 * Stand-in for PayU CheckoutPro's payment options view model: the modes shown, the offer's modes,
 * saved options, quick-pay flags, the offer dialog's option and the screens it opens.
 */
class PaymentOptionsViewModel(val application: Application) : ViewModel() {
    val context: android.content.Context get() = application
    var merchantKey: String = ""
    var paymentOptionList: ArrayList<PaymentOption>? = null
    var selectedPaymentOption: PaymentOption? = null
    val refreshedType = MutableLiveData<com.payu.base.models.PaymentType?>()
    val showUpiCollect = MutableLiveData<Boolean>()
    val showTezOmni = MutableLiveData<Boolean>()
    val isEmptyList = MutableLiveData<Boolean>()
    val progressDialogEvent = MutableLiveData<Event<Boolean>>()
    var offerDialogInfo: PaymentOption? = null
    var offerPaymentModes: ArrayList<PaymentMode>? = null
    val offerPaymentModesLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val paymentModesLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val savedOptionsLiveData = MutableLiveData<ArrayList<SavedCard>?>()
    val quickPayVisible = MutableLiveData<Boolean>()
    val siQuickPayVisible = MutableLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val gvLoading = MutableLiveData<Boolean>()
    val changeOfferViewLiveData = MutableLiveData<Boolean>()
    val fragmentLiveData = MutableLiveData<FragmentModel>()
    /** The third-party-validated (TPV) banks' tiles. */
    val tpvTiles: ArrayList<PaymentMode> = ArrayList()

    fun getTpvBankTiles(): ArrayList<PaymentMode> = tpvTiles

    fun updatePaymentModes(modes: List<PaymentMode>?) {
        paymentModesLiveData.value = modes?.let { ArrayList(it) }
    }

    fun refreshPaymentOptions(type: com.payu.base.models.PaymentType?) {
        refreshedType.value = type
    }

    fun updateSelectedPaymentOption(option: PaymentOption?) {
        selectedPaymentOption = option
    }

    /** Back to no list and no selection. */
    fun clearState() {
        selectedPaymentOption = null
        paymentOptionList = null
    }

    fun showChangeOfferView(show: Boolean) {
        changeOfferViewLiveData.value = show
    }

    fun loadFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean?) {
        fragmentLiveData.value = FragmentModel().also {
            it.fragment = fragment
            it.tag = tag
            it.addToBackStack = addToBackStack ?: true
        }
    }
}
