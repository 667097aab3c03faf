/*
 * LiveData observer that restyles one input field (the container's stroke and the text view below
 * it) from the values it receives. The callbackId chosen at construction decides what each value
 * means: 0 means an error String?, 1 means a focus Boolean, and any other id means a success
 * String?. Error and success messages share the same errorText view, so whichever arrives last
 * wins. Each branch casts the value, so the LiveData it observes must emit the type that matches
 * its id.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils

class InputErrorObserver(
    private val views: InputFieldViews,
    private val context: Context,
    private val callbackId: Int
): Observer<Any?> {

    /**
     * This constructor takes its arguments in swapped order and fixes callbackId at 1, so it
     * always builds a focus observer.
     */
    constructor(context: Context, views: InputFieldViews) : this(views, context, 1)

    override fun onChanged(value: Any?) {
        when (callbackId) {
            // Error message: highlights the field in red while set, otherwise restores the stroke
            0 -> {
                val errorMessage = value as String?
                if (errorMessage == null) {
                    // When the error clears, the stroke follows the current focus. A focused field
                    // gets the configured primary colour, with the SDK primary resource also
                    // passed, and an unfocused or absent field gets the default stroke.
                    if (views.inputField?.hasFocus() == true) {
                        ViewUtils.updateStrokeColor(
                            context,
                            views.container,
                            SdkUiInitializer.apiLayer?.config?.primaryColor,
                            R.color.one_payu_colorPrimary
                        )
                    } else {
                        ViewUtils.updateStrokeColor(
                            context,
                            views.container
                        )
                    }
                    views.errorText?.visibility = View.GONE
                } else {
                    // Only null clears the error, so an empty string still lands here: the stroke
                    // turns red and the text view becomes visible with no text.
                    ViewUtils.updateStrokeColor(
                        context,
                        views.container,
                        R.color.payu_color_de350b
                    )
                    views.errorText?.text = errorMessage
                    views.errorText?.visibility = View.VISIBLE
                    views.errorText?.setTextColor(
                        ContextCompat.getColor(context, R.color.payu_color_de350b)
                    )
                }
            }
            // Focus change: primary colour stroke while true, default stroke otherwise
            1 -> {
                // The value must be a non-null Boolean, because a null value fails this cast.
                if (value as Boolean) {
                    ViewUtils.updateStrokeColor(
                        context,
                        views.container,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(
                        context,
                        views.container
                    )
                }
            }
            // Success message: shown in green below the field when not empty
            else -> {
                val message = value as String?
                if (!message.isNullOrEmpty()) {
                    // The success path resets the container background to the rounded drawable
                    // instead of changing the stroke. A null or empty message only hides the text
                    // and leaves the container as it is.
                    views.container?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
                    views.errorText?.text = message
                    views.errorText?.visibility = View.VISIBLE
                    views.errorText?.setTextColor(
                        ContextCompat.getColor(context, R.color.payu_color_36b37e)
                    )
                } else {
                    views.errorText?.visibility = View.GONE
                }
            }
        }
    }
}
