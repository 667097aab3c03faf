package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel

/** Stand-in for PayU CheckoutPro's checkout view model: the LiveData these parts post to. */
class CheckoutViewModel : ViewModel() {
    @JvmField var transactionId: String? = null
    @JvmField val cancelLiveData = MutableLiveData<Boolean>()
    @JvmField val resetLiveData = MutableLiveData<Boolean>()
    @JvmField val closeLiveData = MutableLiveData<Boolean>()
    @JvmField val confirmationLiveData = MutableLiveData<Pair<Int, BottomSheetManager?>>()
    @JvmField val otherOptionEvent = MutableLiveData<Event<Boolean>>()
    @JvmField val showOfferEvent = MutableLiveData<Event<Boolean>>()
    @JvmField val fragmentLiveData = MutableLiveData<FragmentModel>()
    @JvmField val changeOfferViewLiveData = MutableLiveData<Boolean>()

    @JvmField val selectOfferLiveData = MutableLiveData<Boolean>()

    fun selectOffer(select: Boolean) {
        selectOfferLiveData.value = select
    }

    fun showChangeOfferView(show: Boolean) {
        changeOfferViewLiveData.value = show
    }
}
