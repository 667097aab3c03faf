package com.payu.ui.view.fragments.handlers

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils

/**
 * A LiveData Observer that updates the card number and expiry views.
 *
 * The type of the value depends on the callback id handled by this observer.
 */
class ToolTipObserver(
    private val activity: FragmentActivity,
    private val views: CardViews,
    private val callbackId: Int
) :
    Observer<Any?> {
    /**
     * A callback method called when the value in the underlying LiveData is changed.
     *
     * @param value The new value that triggered the event.
     */
    override fun onChanged(value: Any?) {
        // Callback ids: 0 is the card number error (String?), 1 is the expiry error (String?), 2
        // is card number focus (Boolean), 3 is expiry focus (Boolean), 4 is the card number
        // tooltip (ToolTipModel), and every other id is the expiry image tooltip. A value of the
        // wrong type throws ClassCastException.
        when (callbackId) {

            /**
             * Shows a text tooltip for the card number field.
             */
            4 -> {
                // A null value shows nothing, so setting the LiveData back to null does not reopen
                // the tooltip.
                value?.let {
                    ViewUtils.showTextToolTip(activity, views.numberTipIcon, null, it as ToolTipModel)
                }
            }

            /**
             * On trigger for this case the stroke color of cardNumberBox is changed to red when an
             * error message is set, or reset to the default otherwise.
             */
            0 -> {
                // Only null clears the error. An empty string still turns the stroke red and shows
                // an empty error text.
                when (value as String?) {
                    null -> {
                        ViewUtils.updateStrokeColor(
                            activity,
                            views.numberContainer
                        )
                        views.numberError?.visibility = View.GONE
                    }
                    else -> {
                        ViewUtils.updateStrokeColor(
                            activity,
                            views.numberContainer,
                            R.color.payu_color_de350b
                        )
                        views.numberError?.visibility = View.VISIBLE
                        views.numberError?.text = value
                    }
                }
            }

            /**
             * On trigger for this case the stroke color of cardExpiryDateBox is changed to red when an
             * error message is set, or reset to the default otherwise.
             */
            1 -> {
                when (value as String?) {
                    null -> {
                        ViewUtils.updateStrokeColor(
                            activity,
                            views.expiryContainer
                        )
                        views.expiryError?.visibility = View.GONE
                    }
                    else -> {
                        ViewUtils.updateStrokeColor(
                            activity,
                            views.expiryContainer,
                            R.color.payu_color_de350b,
                        )
                        views.expiryError?.visibility = View.VISIBLE
                        views.expiryError?.text = value as String?
                    }
                }
            }

            /**
             * On true sets the cardNumberBox stroke to the primary color and hides any error
             * message present; otherwise resets the stroke.
             */
            2 -> {
                // A null value throws here, because Boolean is non-nullable.
                if (value as Boolean)
                {
                    ViewUtils.updateStrokeColor(
                        activity,
                        views.numberContainer,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                    // Gaining focus hides the error text but does not clear it. Losing focus does
                    // not show it again; only a new non-null value on id 0 does.
                    views.numberError?.visibility = View.GONE
                } else {
                    ViewUtils.updateStrokeColor(
                        activity,
                        views.numberContainer
                    )
                }
            }

            /**
             * On true sets the expiryDateBox stroke to the primary color and hides any error
             * message present; otherwise resets the stroke.
             */
            3 -> {
                if (value as Boolean) {
                    ViewUtils.updateStrokeColor(
                        activity,
                        views.expiryContainer,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        R.color.one_payu_colorPrimary
                    )
                    views.expiryError?.visibility = View.GONE
                } else {
                    ViewUtils.updateStrokeColor(
                        activity,
                        views.expiryContainer
                    )
                }
            }

            /**
             * Shows an image tooltip for the card expiry field.
             */
            else -> {
                // This branch handles every id other than 0 to 4, including unexpected ones.
                value?.let {
                    ViewUtils.showImageToolTip(activity, views.expiryTipIcon, null, it as ToolTipModel)
                }
            }
        }
    }
}
