package com.payu.ui.model.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.payu.ui.model.models.ToolTipModel
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.payu.ui.R

/** Stand-in for PayU CheckoutPro's view helpers: outline and background colours of a field, enabled look, drawables, tooltips. */
object ViewUtils {
    /** The field's outline in the neutral colour. */
    fun updateStrokeColor(context: Context, view: View?) =
        updateStrokeColor(context, view, R.color.payu_color_7b7b7b)

    /** The field's outline in a colour resource. */
    fun updateStrokeColor(context: Context, view: View?, colorRes: Int) {
        view?.background = GradientDrawable().apply { setStroke(2, ContextCompat.getColor(context, colorRes)) }
    }

    /** The field's outline in the merchant's colour, or the colour resource without a valid one. */
    fun updateStrokeColor(context: Context, view: View?, color: String?, defaultRes: Int) {
        view?.background = GradientDrawable().apply { setStroke(2, colorOf(context, color, defaultRes)) }
    }

    /** The view's background in the merchant's colour, or the colour resource without a valid one. */
    fun updateBackgroundColor(context: Context, view: View?, bgColor: String?, colorId: Int) {
        view?.setBackgroundColor(colorOf(context, bgColor, colorId))
    }

    /** A tooltip with the model's title and description under the anchor. */
    fun showTextToolTip(activity: Activity, anchor: View?, parent: View?, model: ToolTipModel) =
        showToolTip(anchor, TextView(activity).apply { text = listOfNotNull(model.title, model.description).joinToString("\n") })

    /** A tooltip with the model's image under the anchor. */
    fun showImageToolTip(activity: Activity, anchor: View?, parent: View?, model: ToolTipModel) =
        showToolTip(anchor, ImageView(activity).apply { model.image?.let { setImageResource(it) } })

    private fun showToolTip(anchor: View?, content: View) {
        if (anchor == null) return
        PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            .showAsDropDown(anchor)
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun getDrawable(context: Context, drawableRes: Int) = ContextCompat.getDrawable(context, drawableRes)

    private var progressDialog: android.app.Dialog? = null

    /** A modal loader over the activity; one at a time. */
    fun showProgressDialog(context: Context?) {
        if (context == null || progressDialog?.isShowing == true) return
        progressDialog = android.app.Dialog(context).apply {
            setContentView(android.widget.ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** A button's text in the merchant's text colour, when valid. */
    fun updateButtonTextColor(view: TextView?, color: String?) {
        try {
            view?.setTextColor(Color.parseColor(color))
        } catch (e: RuntimeException) {
        }
    }

    /** The checkout toolbar with the option's charges. */
    fun getToolbar(context: Context, additionalCharge: Double?) = com.payu.base.models.PayUToolbar(additionalCharge)

    /** A text's colour: the merchant's, or the colour resource without a valid one. */
    fun updateTextColor(context: Context, view: TextView?, color: String?, colorId: Int) {
        view?.setTextColor(colorOf(context, color, colorId))
    }

    /** An icon tinted in the merchant's colour, or the colour resource without a valid one. */
    fun updateSVGColor(context: Context, drawable: android.graphics.drawable.Drawable?, color: String?, colorId: Int) {
        drawable?.setTint(colorOf(context, color, colorId))
    }

    fun updateSVGColor(context: Context, imageView: ImageView, color: String?, colorId: Int) {
        imageView.setColorFilter(colorOf(context, color, colorId))
    }

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        return manager.getNetworkCapabilities(manager.activeNetwork)
            ?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    fun hideSoftKeyboardFromToken(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Whether the device has a SIM card ready. */
    fun isSimSupport(context: Context) =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager?)?.simState ==
            android.telephony.TelephonyManager.SIM_STATE_READY

    private var snackBar: com.google.android.material.snackbar.Snackbar? = null

    fun dismissSnackBar() {
        snackBar?.dismiss()
        snackBar = null
    }

    /** A message at the bottom of the activity, with an icon and, if given, a background colour. */
    @JvmOverloads
    fun showSnackBar(text: String?, icon: Int, activity: Activity?, backgroundRes: Int? = null) {
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        com.google.android.material.snackbar.Snackbar.make(root, text ?: "", com.google.android.material.snackbar.Snackbar.LENGTH_LONG).apply {
            backgroundRes?.let { view.setBackgroundColor(ContextCompat.getColor(activity, it)) }
            view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }.also { snackBar = it }.show()
    }

    /** The saved-card list's heights (px) without and with the add-card row, once measured; 0 before. */
    var savedCardHeight = 0
        private set
    var savedCardHeightWithAddCard = 0
        private set

    fun setSavedCardHeight(height: Int?) {
        savedCardHeight = height ?: 0
    }

    fun setSavedCardHeightWithAddCard(height: Int?) {
        savedCardHeightWithAddCard = height ?: 0
    }

    fun hideSoftKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun colorOf(context: Context, color: String?, defaultRes: Int): Int =
        try {
            Color.parseColor(color)
        } catch (e: RuntimeException) {
            ContextCompat.getColor(context, defaultRes)
        }
}
