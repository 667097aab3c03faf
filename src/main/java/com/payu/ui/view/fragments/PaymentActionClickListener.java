/*
 * Click handler for PaymentFragment whose action index, fixed at construction, picks one of four
 * behaviours. Actions 0 and 1 go back through the checkout view model. Actions 2 and 3 fire the
 * base view model's dismiss event. Action 4 marks the card to be saved, then dismisses and closes
 * the sheet. Any other value dismisses and closes the sheet. View models are read from the
 * fragment at click time and skipped when null.
 */
package com.payu.ui.view.fragments;

import android.view.View;

import com.payu.base.models.PaymentOption;
import com.payu.ui.viewmodel.BaseViewModel;
import com.payu.ui.viewmodel.CardDetailsViewModel;
import com.payu.ui.viewmodel.CheckoutViewModel2;

/**
 * Click listener for payment fragment
 */
@SuppressWarnings("SameReturnValue")
public final class PaymentActionClickListener
        implements View.OnClickListener {

    public final PaymentFragment fragment;

    /**
     * Only action 4 and the default branch also call closeSheet; actions 0 to 3 leave the sheet
     * open.
     */
    public final int clickAction;

    public PaymentActionClickListener(PaymentFragment fragment, int clickAction) {

        int i = clickAction;
        this.clickAction = i;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        switch (clickAction) {
            case 0:
                PaymentFragment backFragment = fragment;
                CheckoutViewModel2 checkoutViewModel21 = backFragment.checkoutViewModel;

                if (checkoutViewModel21 != null) {
                    // Going back is left to the checkout view model; nothing is dismissed or
                    // closed here.
                    checkoutViewModel21.goBack();
                }

                break;
            case 1:
                PaymentFragment editFragment = fragment;
                CheckoutViewModel2 checkoutViewModel22 = editFragment.checkoutViewModel;

                if (checkoutViewModel22 != null) {
                    checkoutViewModel22.goBack();
                }

                break;
            case 2:
                PaymentFragment fragment1 = fragment;
                BaseViewModel baseViewModel1 = fragment1.baseViewModel;

                if (baseViewModel1 != null) {
                    // Dismissal is only signalled through live data on this path; closeSheet is
                    // not called.
                    baseViewModel1.dismissEvent.setValue(true);
                }

                break;
            case 3:
                PaymentFragment fragment2 = fragment;
                BaseViewModel baseViewModel2 = fragment2.baseViewModel;

                if (baseViewModel2 != null) {
                    baseViewModel2.dismissEvent.setValue(true);
                }

                break;
            case 4:
                PaymentFragment addFragment = fragment;
                // The base view model is cast to CardDetailsViewModel, so a model of another type
                // throws ClassCastException, while a null model skips the save flags.
                CardDetailsViewModel cardDetailsViewModel = (CardDetailsViewModel) addFragment.baseViewModel;
                if (cardDetailsViewModel != null) {
                    // The save flag is set on the card details and, when present, on the selected
                    // payment option, before the dismiss event fires.
                    cardDetailsViewModel.cardDetails.setShouldSaveCard(true);
                    PaymentOption paymentOption = cardDetailsViewModel.paymentOption;
                    if (paymentOption != null) {
                        paymentOption.setShouldSaveCard(true);
                    }

                    cardDetailsViewModel.dismissEvent.setValue(true);
                }

                PaymentFragment fragment3 = fragment;
                // closeSheet runs whether or not a view model was found.
                fragment3.closeSheet();

                break;
            default:
                PaymentFragment fragment4 = fragment;
                BaseViewModel baseViewModel3 = fragment4.baseViewModel;

                if (baseViewModel3 != null) {
                    // Fires dismiss before closing the sheet, the same order as action 4.
                    baseViewModel3.dismissEvent.setValue(true);
                }

                PaymentFragment fragment5 = fragment;
                fragment5.closeSheet();

                break;
        }
    }
}
