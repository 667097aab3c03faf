/*
 * Click handler for PaymentOptionsFragment selected by an action index. Action 0 opens a
 * SavedOptionFragment loaded with the checkout view model's current saved cards. Any other value
 * stores a false user consent through Utils.
 */
package com.payu.ui.view.fragments;

import android.os.Bundle;
import android.view.View;

import com.payu.ui.model.utils.Utils;
import com.payu.ui.viewmodel.CheckoutViewModel2;

import java.util.ArrayList;

/**
 * Click listener for payment options fragment
 */
@SuppressWarnings("SameReturnValue")
public final class SavedCardsClickListener
        implements View.OnClickListener {

    public final PaymentOptionsFragment fragment;

    public final int clickAction;

    public SavedCardsClickListener(PaymentOptionsFragment fragment, int clickAction) {

        int i = clickAction;
        this.clickAction = i;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        switch (clickAction) {
            case 0:
                PaymentOptionsFragment destinationFragment = fragment;
                CheckoutViewModel2 checkoutViewModel2 = destinationFragment.checkoutViewModel;
                // Stays null when there is no checkout view model or saved-cards live data, and
                // then the bundle carries a null list.
                ArrayList savedCards = null;

                if (checkoutViewModel2 != null && checkoutViewModel2.savedCardsData != null) {
                    savedCards = (ArrayList) checkoutViewModel2.savedCardsData.getValue();
                }

                SavedOptionFragment savedFragment = new SavedOptionFragment();
                Bundle bundle = new Bundle();
                // The cards are read from the live data at click time and put into the arguments
                // as a parcelable list.
                bundle.putParcelableArrayList("PayUSavedCards", savedCards);
                savedFragment.setArguments(bundle);

                CheckoutViewModel2 checkoutViewModel21 = destinationFragment.checkoutViewModel;
                if (checkoutViewModel21 != null) {
                    // The fragment and its arguments are built even without a view model, but
                    // navigation happens only when one exists.
                    checkoutViewModel21.navigateTo(savedFragment, null, null);
                }

                break;
            default:
                PaymentOptionsFragment fragment = this.fragment;
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the click arrives.
                Utils.INSTANCE.storeUserConsent(fragment.requireContext(), false);
                break;
        }
    }
}
