package com.payu.ui.view.customViews

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OnQuickOptionAdapterListener
import com.payu.ui.model.adapters.QuickPayAdapter
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import java.util.Stack

/**
 * This class is used to show the bottom sheet for the quick pay options
 */
class QuickPayBottomSheet(
    val activity: FragmentActivity,
    val options: ArrayList<PaymentOption>
) : OnQuickOptionAdapterListener, ValidateOfferResultListener,
    RoundedCornerBottomSheet.OnBottomSheetListener {
    /**
     * The current time in milliseconds makes instances created at different moments carry
     * different tags.
     */
    val tag: String = "j" + System.currentTimeMillis()
    val stack = Stack<Any>()
    var viewModel: CheckoutViewModel? = null
    var adapter: QuickPayAdapter? = null
    var paymentSheet: RoundedCornerBottomSheet? = null
    var offerSheet: RoundedCornerBottomSheet? = null
    var fragment: Fragment? = null
    /**
     * Decides which set of views getInflatedView wires up: the yes/no buttons or the option list.
     */
    var isConfirmMode: Boolean = false

    /**
     * This method is used to make payment with the selected option
     *
     * @param option option selected by the user
     * @param position position of the option selected by the user
     */
    override fun makePayment(option: PaymentOption, position: Int) {
        // Logged even when there is no view model and no payment starts.
        AnalyticsUtils.logProceedToPayFromQuickPay(
            activity,
            position,
            option.paymentType.toString(),
            option.bankName
        )
        viewModel?.let {
            // Flagged before the option is passed to Utils.getPaymentModel.
            option.isQuickPayTxn = true
            SdkUiInitializer.apiLayer?.updatePaymentState(
                paymentModel = Utils.getPaymentModel(
                    paymentOption = option, storedCard = null
                ), payUCheckoutProToolbar = ViewUtils.getToolbar(activity, option.additionalCharge)
            )
        }
        // The sheet is dismissed whether or not a payment was started.
        paymentSheet?.dismiss()
    }

    /**
     * Offer validation is not handled here.
     *
     * @param option option selected by the user
     * @param listener listener to get the response of the offer code validation
     */
    override fun validate(option: PaymentOption, listener: ValidateOfferResultListener) {}

    /**
     * otherOptionClicked is used to handle the other option click event
     */
    override fun otherOptionClicked() {
        AnalyticsUtils.logOtherFromQuickPay(activity)
        viewModel?.otherOptionEvent?.value = Event(true)
    }

    /**
     * showOfferView is used to show the offer view
     */
    override fun showOfferView(isVisible: Boolean) {
        // isVisible is ignored; an Event(true) is always posted.
        viewModel?.showOfferEvent?.value = Event(true)
    }

    /**
     * This method is a callback which is called whenever the inflated view is ready to use
     *
     * @param view inflated view of the current bottom sheet
     * @param roundedCornerBottomSheet current bottom sheet
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        if (isConfirmMode) {
            val noButton = view.findViewById<Button>(R.id.btnNo)
            ViewUtils.updateBackgroundColor(
                activity,
                noButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            ViewUtils.updateButtonTextColor(
                noButton, SdkUiInitializer.apiLayer?.config?.baseTextColor
            )
            // Codes 0, 1 and 2 give the close, No and Yes controls separate CheckoutClickListener
            // instances.
            noButton?.setOnClickListener(CheckoutClickListener(this, 1))
            view.findViewById<TextView>(R.id.tvYes)
                ?.setOnClickListener(CheckoutClickListener(this, 2))
        } else {
            val rvOptions = view.findViewById<RecyclerView>(R.id.rv_main)!!
            val ivClose = view.findViewById<ImageView>(R.id.ivClose)!!
            // The sheet cannot be cancelled, so back presses reach BackKeyListener instead.
            roundedCornerBottomSheet.setCancelable(false)
            val dialog = roundedCornerBottomSheet.dialog
            dialog?.setOnKeyListener(BackKeyListener(this))
            // A new adapter replaces any earlier one each time the view is inflated.
            adapter = QuickPayAdapter(options, this)
            rvOptions.adapter = adapter
            rvOptions.layoutManager = LinearLayoutManager(rvOptions.context)
            ivClose.setOnClickListener(CheckoutClickListener(this, 0))
        }
    }

    /**
     * Validation responses are ignored here.
     *
     * @param isValid validation status of the offer code
     */
    override fun onValidateOfferResponse(isValid: Boolean) {}

    /**
     * Called when the bottom sheet is attached.
     */
    override fun bottomSheetAttach() {}

    /**
     * Called when the bottom sheet is detached.
     */
    override fun bottomSheetDetach() {}

    /**
     * Called when the bottom sheet is closed.
     */
    override fun handleBottomSheetClose() {}
}
