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
    fun updateBackgroundColor(context: Context, view: View?, color: String?, defaultRes: Int) {
        view?.setBackgroundColor(colorOf(context, color, defaultRes))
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
    fun getToolbar(activity: Activity, additionalCharge: Double?) = com.payu.base.models.PayUToolbar(additionalCharge)

    private fun colorOf(context: Context, color: String?, defaultRes: Int): Int =
        try {
            Color.parseColor(color)
        } catch (e: RuntimeException) {
            ContextCompat.getColor(context, defaultRes)
        }
}
