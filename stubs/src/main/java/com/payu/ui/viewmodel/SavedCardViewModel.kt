package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CustomNote
import com.payu.ui.view.fragments.SavedCard

/**
 * Stand-in for PayU CheckoutPro's saved-cards view model: the cards (all, or the first few), the
 * list's height, title and notes; a height tells cardsLiveData that the layout can be sized.
 */
class SavedCardViewModel(application: Application) : AndroidViewModel(application) {
    val appContext = application
    var allSavedCards: ArrayList<SavedCard>? = null
    var savedCards: ArrayList<SavedCard>? = null
    var cardHeight: Int? = null
    val titleLiveData = MutableLiveData<String>()
    val customNoteLiveData = MutableLiveData<List<CustomNote?>?>()
    @JvmField val cardsLiveData = MutableLiveData<Boolean>()
    /** The last layout asked for: the list's height and the payment type. */
    val cardLayoutLiveData = MutableLiveData<Pair<Int?, String?>>()

    fun setHeight(height: Int?) {
        cardHeight = height
        cardsLiveData.value = true
    }

    fun updateCardLayout(height: Int?, paymentType: String?) {
        cardLayoutLiveData.value = Pair(height, paymentType)
    }
}
