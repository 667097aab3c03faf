/*
 * Status bottom sheet that shows a title, message, icon and tinted info panel from
 * SimpleStatusBottomSheetData, then closes itself after dismissInterval. The caller must assign
 * data before the view is created. onViewCreated binds the views and posts one delayed task on a
 * main-thread Handler, and onDestroyView clears that Handler so the task cannot fire on a
 * torn-down sheet. When the task runs, it dismisses the sheet. It then either runs the data's
 * postDelayAction or, after a successful MPIN set, asks the activity-scoped CheckoutViewModel2 to
 * continue on the sufficient- or insufficient-balance path.
 */
package com.payu.ui.view.fragments.wallet

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.SimpleStatusBottomSheetData
import com.payu.ui.viewmodel.CheckoutViewModel2

class MPinStatusFragment: BottomSheetDialogFragment() {

    private var viewModel: CheckoutViewModel2? = null
    var data: SimpleStatusBottomSheetData? = null

    // declaring views
    private var statusIcon: ImageView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var infoContainer: LinearLayout? = null
    /**
     * Main-looper Handler, so the delayed dismiss runs on the UI thread; onViewCreated posts to it
     * and onDestroyView clears it.
     */
    private val dismissHandler = Handler(Looper.getMainLooper())

    override fun getTheme(): Int {
        return R.style.PayU_BottomSheetDialogTheme
    }

    override fun onDestroyView() {
        // A null token removes every pending callback and message, so the auto-dismiss posted in
        // onViewCreated does not run after the view is gone.
        dismissHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog =
            BottomSheetDialog(requireContext(), theme)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payu_layout_mpin_set_status_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this sheet shares one CheckoutViewModel2 instance with the
        // activity's other fragments; a fragment without an activity throws instead.
        viewModel = activity?.let { ViewModelProvider(it)[CheckoutViewModel2::class.java] }
            ?: throw Exception("Invalid Activity")
        // If data was never assigned, no view is bound and no auto-dismiss is scheduled.
        data?.let { status ->
            statusIcon = this.view?.findViewById(R.id.ivHeaderIcon)
            titleText = this.view?.findViewById(R.id.tvHeader)
            subtitleText = this.view?.findViewById(R.id.tvSubheader)
            infoContainer = this.view?.findViewById(R.id.llStatusInfoContainer)

            titleText?.text = status.title
            subtitleText?.text = status.message

            statusIcon?.background = ContextCompat.getDrawable(requireContext(), status.statusIcon)
            val color =
                ContextCompat.getColor(requireContext(), status.bgColor)
            infoContainer?.backgroundTintList = ColorStateList.valueOf(color)

            // Back presses and outside taps cannot close the sheet, so the timed task is what
            // closes it here.
            isCancelable = false
            // dismiss the sheet once the configured interval has passed
            viewModel?.let { vm ->
                dismissHandler.postDelayed(
                    {
                        dismiss()
                        // A postDelayAction takes precedence; the balance check below runs only
                        // when it is null.
                        if (status.postDelayAction != null) {
                            status.postDelayAction?.invoke()
                        } else {
                            if (status.isSetMPinSuccess) {
                                // Unparsable or missing values count as 0.0. A balance equal to
                                // the amount pays it.
                                if ((SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                                        ?: 0.0) <= (status.paymentOption.balance.toDoubleOrNull()
                                        ?: 0.0)
                                ) {
                                    // Example: amount "500.00" and balance "650" give 500.0 <=
                                    // 650.0, so this branch runs; a balance of "200" would take
                                    // the insufficient branch below.
                                    vm.onSufficientBalance(status.paymentOption)
                                } else {
                                    vm.onInsufficientBalance(status.paymentOption, true)
                                }
                            }
                        }
                    },
                    status.dismissInterval
                )
            }


        }
    }
}
