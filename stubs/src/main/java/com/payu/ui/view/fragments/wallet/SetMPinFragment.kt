package com.payu.ui.view.fragments.wallet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.ui.model.models.SetMPinData

/** Stand-in for PayU CheckoutPro's set-MPIN sheet: the data it shows. */
class SetMPinFragment : BottomSheetDialogFragment() {
    internal var setMPinData: SetMPinData? = null
}
