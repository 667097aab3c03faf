/*
 * Handles taps for two kinds of owner with one listener class. The private constructor stores a
 * mode that each public constructor fixes: 0 for a saved-card list row and 1 for a payment-options
 * screen tile. In mode 0 the click goes to the saved-card row handler. In mode 1 it hides the
 * keyboard, updates the shared payment state for the option and logs tile analytics.
 */
package com.payu.ui.model.adapters

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.PaymentOptionsFragment

/**
 * Click listener for saved card items (mode 0) and payment option tiles (mode 1).
 */
class TileClickListener private constructor(
    @JvmField val mode: Int,
    @JvmField val owner: Any,
    @JvmField val position: Int,
    @JvmField val item: Any?,
    @JvmField val paymentOption: PaymentOption?,
) : android.view.View.OnClickListener {

    /**
     * Mode 0 takes the adapter, position, view holder and option, in that order.
     */
    constructor(
        owner: SavedCardsListAdapter,
        position: Int,
        item: SavedCardsListAdapter.ViewHolder,
        paymentOption: PaymentOption?,
    ) : this(0, owner, position, item, paymentOption)

    /**
     * Mode 1 takes the option before the payment mode and the position last, unlike the mode 0
     * constructor.
     */
    constructor(
        owner: PaymentOptionsFragment,
        paymentOption: PaymentOption?,
        item: PaymentMode,
        position: Int,
    ) : this(1, owner, position, item, paymentOption)

    @Suppress("LongMethod", "HasPlatformType")
    override fun onClick(v: android.view.View) {
        // Returning here keeps the fragment and PaymentMode casts below from running on mode 0
        // objects.
        if (mode == 0) {
            SavedCardsListAdapter.ViewHolder.handleOptionClick(owner as SavedCardsListAdapter, position, item as SavedCardsListAdapter.ViewHolder, paymentOption, v)
            return
        }
        val that = owner as PaymentOptionsFragment
        val type = item as PaymentMode

            ViewUtils.hideSoftKeyboard(that.requireActivity())

            // A null option, or a null model from getPaymentModel, skips the state update; the
            // toolbar is built from the option's additional charge.
            paymentOption?.let { option ->
                Utils.getPaymentModel(option, null)?.apply {
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        this,
                        ViewUtils.getToolbar(that.requireContext(), option.additionalCharge)
                    )
                }
            }

            // Logging happens only when the mode has a type and a CTA name exists for it. Both
            // calls get the same values, but tilesEnabled and position come in opposite order.
            type.type?.let { paymentType ->
                AnalyticsUtils.getCTANameValueForPaymentType(paymentType)?.let {
                    AnalyticsUtils.logTilesData(that.requireContext(),
                        it,
                        "Tiles Proceed Clicked",
                        that.tilesEnabled,
                        position
                    )
                    AnalyticsUtils.logTilesDataForKibana(
                        that.requireContext(),
                        it,
                        "Tiles Proceed Clicked",
                        position,
                        that.tilesEnabled
                    )
                }
            }

    }
}
