package com.payu.ui.view.fragments.wallet

import com.payu.ui.model.models.SetMPinData

/**
 * Callable that builds a SetMPinFragment carrying data.
 */
internal class SetMPinDataAction(val data: SetMPinData): () -> Unit {
    override fun invoke() {
        val fragment: SetMPinFragment = SetMPinFragment()
        fragment.setMPinData = data
    }
}
