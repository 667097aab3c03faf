/*
 * Observer of Boolean values that toggles either a payment form's footer or the form's active
 * styling. The private constructor stores callbackId, and the two public constructors pick it by
 * argument order alone: (context, views) gives 1, which drives form styling and focus, and (views,
 * context) gives 0, which drives the footer.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils

class VisibilityObserver private constructor(
    private val context: Context,
    private val views: PaymentFormViews,
    private val callbackId: Int
): Observer<Any?> {

    constructor(context: Context, views: PaymentFormViews) : this(context, views, 1)

    /**
     * Same arguments as the constructor above in reverse order, which selects callbackId 0, the
     * footer mode.
     */
    constructor(views: PaymentFormViews, context: Context) : this(context, views, 0)

    override fun onChanged(value: Any?) {
        // The cast runs before the when, so every mode needs a non-null Boolean.
        val isVisible = value as Boolean
        when (callbackId) {
            0 -> {
                if (isVisible) {
                    views.footer?.visibility = View.VISIBLE
                    // The footer background is reapplied with the configured primary colour each
                    // time it becomes visible. Hiding only sets GONE.
                    ViewUtils.updateBackgroundColor(
                        context,
                        views.footer,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                } else {
                    views.footer?.visibility = View.GONE
                }
            }
            else -> {
                if (isVisible) {
                    ViewUtils.updateStrokeColor(
                        context,
                        views.container,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                    views.subtitleText?.setTextColor(
                        ContextCompat.getColor(context, R.color.payu_color_0d1b2e)
                    )
                    views.titleText?.setTextColor(
                        ContextCompat.getColor(context, R.color.payu_color_0d1b2e)
                    )
                    // Focus is requested after the styling. On false only the stroke is reset, and
                    // the title and subtitle colours set here are not reverted.
                    views.firstField?.requestFocus()
                } else {
                    ViewUtils.updateStrokeColor(
                        context,
                        views.container
                    )
                }
            }
        }
    }
}
