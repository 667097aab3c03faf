/*
 * Deferred action: each call builds a new SetMPinFragment, hands it the stored data and shows it
 * under the "bottomSheetFragment" tag in the given FragmentManager.
 */
package com.payu.ui.view.fragments.wallet

import androidx.fragment.app.FragmentManager
import com.payu.ui.model.models.SetMPinData

/**
 * Callable that shows a SetMPinFragment carrying data.
 */
internal class SetMPinDataAction(val data: SetMPinData, private val fragmentManager: FragmentManager): () -> Unit {
    override fun invoke() {
        val fragment: SetMPinFragment = SetMPinFragment()
        fragment.setMPinData = data
        fragment.show(fragmentManager, "bottomSheetFragment")
    }
}
