/*
 * Bottom sheet where the user enters a wallet MPIN, laid out from EnterMPinData, which must be
 * assigned before the view is created. onViewCreated binds the wallet name, formatted balance and
 * top-up amount, toggles optional sections from the data's flags, and wires the action, re-action
 * and secondary buttons straight to the data's callbacks. A TextWatcher keeps the action button
 * enabled only while the entry is exactly mPinLength characters long. The activity-scoped
 * CheckoutViewModel2 drives the rest: its progress LiveData shows or hides a loading overlay, and
 * its error events show a message, clear the field and mark it in the error color.
 */
package com.payu.ui.view.fragments.wallet

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.base.listeners.PaymentOptionImageCallback
import com.payu.base.models.ImageParam
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.EnterMPinData
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CheckoutViewModel2

class WalletMPinFragment : BottomSheetDialogFragment(), View.OnFocusChangeListener {

    private var viewModel: CheckoutViewModel2? = null
    /**
     * Must be set before onViewCreated; if it is null, no view is looked up, so the view fields
     * stay null and the LiveData observers below change nothing.
     */
    var mPinData: EnterMPinData? = null

    //    Declaring views
    private var numberField: EditText? = null
    private var actionButton: Button? = null
    private var secondaryButton: Button? = null
    private var reActionDesc: TextView? = null
    private var reAction: TextView? = null
    private var errorText: TextView? = null

    private var brandIcon: ImageView? = null
    private var walletName: TextView? = null
    private var balanceAmount: TextView? = null
    private var topUpAmount: TextView? = null
    private var balanceWarning: TextView? = null
    private var topUpContainer: ConstraintLayout? = null
    private var topUpAmountContainer: LinearLayout? = null
    private var progressScreen: LinearLayout? = null
    private var viewHandle: View? = null
    private var cardLayout: ConstraintLayout? = null
    private var mainContainer: ConstraintLayout? = null
    private var buttonLayout: LinearLayout? = null

    private var loader: AppCompatImageView? = null

    override fun getTheme(): Int {
        return R.style.PayU_BottomSheetDialogTheme
    }

    /**
     * Attaches a DialogShowListener built from this dialog and the value 1 before returning it;
     * the theme comes from getTheme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: BottomSheetDialog =
            BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener(
            DialogShowListener(
                dialog,
                1
            )
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.payu_wallet_details_layout, container, false)
    }

    /**
     * Only etNumberField reacts. Gaining focus outlines it in the configured primary color, with
     * R.color.one_payu_colorPrimary passed alongside. Losing focus goes back to the default stroke
     * overload.
     */
    override fun onFocusChange(view: View?, focus: Boolean) {
        when (view?.id) {
            R.id.etNumberField -> {
                if (focus) {
                    ViewUtils.updateStrokeColor(
                        requireActivity(),
                        numberField,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(requireContext(), numberField)
                }
            }
        }
    }

    override fun onStart() {
       super.onStart()
        val window = dialog?.window
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the field and
        // buttons stay reachable; by onStart the dialog and its window exist.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity-scoped, so this is the same CheckoutViewModel2 the activity's other fragments
        // use; it throws when the fragment has no activity.
        viewModel = activity?.let { ViewModelProvider(it)[CheckoutViewModel2::class.java] }
            ?: throw Exception("Invalid Activity")
        mPinData?.let { mPin ->
            numberField = this.view?.findViewById(R.id.etNumberField)
            errorText = this.view?.findViewById(R.id.etError)

            actionButton = this.view?.findViewById(R.id.btnAction)
            secondaryButton = this.view?.findViewById(R.id.btnSecondaryAction)
            val reActionContainer =
                this.view?.findViewById<LinearLayout>(R.id.llReActionContainer)
            reActionDesc = this.view?.findViewById(R.id.tvReActionDesc)
            reAction = this.view?.findViewById(R.id.tvReAction)

            brandIcon = this.view?.findViewById(R.id.ivBrandIcon)
            walletName = this.view?.findViewById(R.id.tvWalletName)
            balanceAmount = this.view?.findViewById(R.id.tvBalanceAmount)
            balanceWarning = this.view?.findViewById(R.id.tvBalanceWarning)
            topUpAmount = this.view?.findViewById(R.id.tvTopupAmount)
            progressScreen = this.view?.findViewById(R.id.llProgressScreen)
            loader = this.view?.findViewById(R.id.payu_loader)
            viewHandle = this.view?.findViewById(R.id.viewHandle)
            cardLayout = this.view?.findViewById(R.id.rl_card)
            mainContainer = this.view?.findViewById(R.id.clMainContainer)
            topUpContainer = this.view?.findViewById(R.id.clTopUpContainer)
            buttonLayout = this.view?.findViewById(R.id.llBtnLayout)

            // The top-up container is hidden unconditionally, while topUpAmountContainer follows
            // showTopUpAmountConfirmation below.
            topUpContainer?.visibility = View.GONE
            topUpAmountContainer = this.view?.findViewById(R.id.llTopupAmountContainer)

            numberField?.onFocusChangeListener = this

            buttonLayout?.apply {
                // keep the buttons above the system bars
                ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                    v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, insets.systemWindowInsetBottom)
                    // Only the bottom padding is replaced, with the bottom system inset; the
                    // insets are returned unconsumed so other views can still apply them.
                    insets
                }
            }
            ViewUtils.updateBackgroundColor(
                requireContext(),
                actionButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )

            if (!mPin.showInsufficientTag) balanceWarning?.visibility = View.GONE
            else balanceWarning?.visibility = View.VISIBLE
            if (!mPin.showTopUpAmountConfirmation) topUpAmountContainer?.visibility = View.GONE
            else topUpAmountContainer?.visibility = View.VISIBLE
            if (!mPin.showSecondaryButton) secondaryButton?.visibility = View.GONE
            else secondaryButton?.visibility = View.VISIBLE

            // The bank icon is a placeholder; the image callback at the end of this block may
            // replace this background later, and a null drawable there clears it.
            mPin.bankIcon?.let { brandIcon?.background = ContextCompat.getDrawable(requireContext(), it) }
            walletName?.text = mPin.bankName
            balanceAmount?.text =
                Utils.getFormattedAmount(mPin.currentBalance, requireContext())
            topUpAmount?.text =
                Utils.getFormattedAmount(mPin.topUpAmountNeeded, requireContext())
            numberField?.hint = mPin.mPinHint
            // LengthFilter caps input at mPinLength, so the check in afterTextChanged only ever
            // sees a short or exact entry. With mPinLength 4, "123" keeps the button disabled and
            // "1234" enables it.
            numberField?.filters = arrayOf(InputFilter.LengthFilter(mPin.mPinLength))
            reActionDesc?.text = mPin.reActionDescText
            reAction?.text = mPin.reActionText
            actionButton?.text = mPin.actionText
            actionButton?.setOnClickListener {
                mPin.actionCallback()
            }
            // Starts disabled because the field is empty until the user types mPinLength
            // characters.
            ViewUtils.disableView(actionButton)
            reAction?.setOnClickListener {
                mPin.reActionCallback()
            }
            secondaryButton?.setOnClickListener {
                mPin.secondaryActionCallback()
            }
            numberField?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s?.length == mPin.mPinLength) {
                        ViewUtils.enableView(actionButton)
                    } else {
                        ViewUtils.disableView(actionButton)
                    }
                    // Every edit resets the stroke to the default, which also drops an error
                    // stroke left by the error observer.
                    ViewUtils.updateStrokeColor(requireContext(), numberField)
                }

            })
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(ImageParam(mPin.paymentOption, false, Utils.getDefaultDrawable(mPin.paymentOption.paymentType)), object :
                PaymentOptionImageCallback {
                override fun paymentOptionImageCallback(res: Drawable?) {
                    brandIcon?.background = res
                }
            })

        }
        // true hides the loading overlay; false or null shows it.
        viewModel?.hideProgressLiveData?.observe(viewLifecycleOwner, Observer { hideProgress ->
            if (hideProgress == true) {
                progressScreen?.visibility = View.GONE
            } else {
                progressScreen?.visibility = View.VISIBLE
            }
        })
        viewModel?.errorLiveData?.observe(viewLifecycleOwner, Observer { event ->
            event.getContentIfNotHandled()?.let {
                errorText?.text = it
                errorText?.visibility = View.VISIBLE
                errorText?.setTextColor(
                    requireContext().getColor(
                        R.color.color_on_error
                    )
                )
                // Clearing the field triggers afterTextChanged, which disables the action button
                // and resets the stroke; the error stroke is applied after this so it is not
                // overwritten.
                numberField?.setText("")
                ViewUtils.updateStrokeColor(
                    requireContext(),
                    numberField,
                    R.color.color_on_error
                )
            } ?: run {
                numberField?.setText("")
                errorText?.visibility = View.GONE
            }
        })
    }
}
