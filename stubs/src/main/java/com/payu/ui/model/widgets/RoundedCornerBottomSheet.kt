package com.payu.ui.model.widgets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.ui.model.managers.BottomSheetManager

/**
 * Stand-in for PayU CheckoutPro's bottom sheet: shows a layout and hands the inflated view to its
 * listener; attach, detach and close go to the listener too.
 */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {
    var listener: OnBottomSheetListener? = null
    var manager: BottomSheetManager? = null

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet)
        fun bottomSheetAttach()
        fun bottomSheetDetach()
        fun handleBottomSheetClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(LAYOUT), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listener?.getInflatedView(view, this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener?.bottomSheetAttach()
    }

    override fun onDetach() {
        super.onDetach()
        listener?.bottomSheetDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.handleBottomSheetClose()
    }

    companion object {
        private const val LAYOUT = "layout"

        @JvmStatic
        @JvmOverloads
        fun newInstance(layoutId: Int, manager: BottomSheetManager? = null) = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt(LAYOUT, layoutId) }
            this.manager = manager
        }

        /** A sheet that the user may or may not close by tapping outside or pressing back. */
        @JvmStatic
        fun newInstance(layoutId: Int, cancelable: Boolean) = newInstance(layoutId).apply { isCancelable = cancelable }
    }
}
