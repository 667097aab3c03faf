package com.payu.ui.model.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.payu.ui.R

/** Stand-in for PayU CheckoutPro's view helpers: outline and background colours of a field, enabled look, drawables. */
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

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun getDrawable(context: Context, drawableRes: Int) = ContextCompat.getDrawable(context, drawableRes)

    private fun colorOf(context: Context, color: String?, defaultRes: Int): Int =
        try {
            Color.parseColor(color)
        } catch (e: RuntimeException) {
            ContextCompat.getColor(context, defaultRes)
        }
}
