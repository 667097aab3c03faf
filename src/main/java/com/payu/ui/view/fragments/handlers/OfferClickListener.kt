/*
 * Click listener that sends a tap to one of two offer actions on the FragmentHolder. callbackId 0
 * cancels the chosen offer, and any other id selects an offer through the offer view model.
 */
package com.payu.ui.view.fragments.handlers

import android.view.View
import com.payu.base.models.InternalConfig

class OfferClickListener(
    private val fragment: FragmentHolder,
    private val callbackId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.let { fragment ->
            when (callbackId) {
                0 -> fragment.callbackCancel()
                else -> fragment.callbackSelect()
            }
        }
    }
}

private fun FragmentHolder.callbackCancel() {
    // The global selection is cleared first, then the view models hide the change-offer view, mark
    // the offer ineligible and stop loading.
    InternalConfig.userSelectedOfferInfo = null
    fragment.run {
        offerViewModel?.showChangeOfferView(false)
        paymentViewModel?.updateOfferEligibility(false)
        paymentViewModel?.setLoading(false)
    }
}

private fun FragmentHolder.callbackSelect() {
    fragment.run {
        offerViewModel?.selectOffer(true)
    }
}
