package com.payu.ui.view.fragments.wallet

import android.content.DialogInterface
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Stand-in for PayU CheckoutPro's sheet show listener: the shown sheet opens fully. */
class DialogShowListener(private val dialog: BottomSheetDialog, private val kind: Int) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
