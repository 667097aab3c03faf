package com.payu.ui.view.fragments

import android.content.DialogInterface
import android.view.View
import com.payu.base.models.PaymentMode
import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.customViews.CustomDialog
import kotlin.jvm.internal.Ref

/** Stand-in for the options screen's dialog actions; 1: the user agrees to keep their saved options. */
class FragmentActionListener(val fragment: PaymentOptionsFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (action == 1) Utils.storeUserConsent(fragment.requireContext(), true)
    }
}

/** Stand-in for the rewards dialog's skip: the user declines and the dialog closes. */
class RewardsSkipListener(val dialog: Ref.ObjectRef<CustomDialog>) : View.OnClickListener {
    override fun onClick(v: View) {
        Utils.storeUserConsent(v.context, false)
        dialog.element?.dismiss()
    }
}

/** Stand-in for the rewards dialog's dismiss handler. */
class RewardsDismissListener(val fragment: PaymentOptionsFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}

/** Stand-in for a recommended option's tap: the option becomes the chosen saved option. */
class BottomSheetItemClickListener(val fragment: PaymentOptionsFragment) : (PaymentMode, Int) -> Unit {
    override fun invoke(mode: PaymentMode, position: Int) {
        fragment.selectedSavedOption = mode
    }
}

/** Stand-in for the Sodexo sheet's callback: the card and the screen it was opened from. */
class SodexoBottomSheetCallback(val option: SodexoCardOption?, val fragment: PaymentOptionsFragment)
