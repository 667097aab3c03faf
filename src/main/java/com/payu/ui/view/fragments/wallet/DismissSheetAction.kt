/*
 * Function object that closes the given SetMPinFragment when called, so it can be passed where a
 * () -> Unit is expected.
 */
package com.payu.ui.view.fragments.wallet

class DismissSheetAction(private val sheet: SetMPinFragment): () -> Unit {
    override fun invoke() {
        sheet.dismiss()
    }
}
