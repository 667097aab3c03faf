package com.payu.ui.view.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.payu.base.models.PaymentMode;
import com.payu.ui.model.listeners.ValidateOfferResultListener;
import com.payu.ui.viewmodel.CheckoutViewModel2;
import com.payu.ui.viewmodel.PaymentOptionsViewModel;

import java.util.ArrayList;

/**
 * Stand-in for PayU CheckoutPro's payment options screen (L1): its view models, lists, counts and
 * the views its observers update; the views are whatever the caller puts in these fields.
 */
public class PaymentOptionsFragment extends Fragment {
    public CheckoutViewModel2 checkoutViewModel;
    public PaymentOptionsViewModel viewModel;
    public boolean tilesEnabled;
    public ValidateOfferResultListener validateOfferResultListener;
    public BottomSheetValidateResultListener bottomSheetValidateResultListener;
    /** The activity that hosts the screen's dialogs. */
    public Activity bottomSheetHost;
    public Long checkoutStartTime;
    public final ArrayList<PaymentMode> otherPaymentModes = new ArrayList<>();
    public final ArrayList<PaymentMode> gvOptions = new ArrayList<>();
    public ArrayList<PaymentMode> allPaymentModes;
    public PaymentMode selectedSavedOption;
    public boolean isGvUserLoggedIn, paidByGvOptions;
    public int recommendedOptionsCount, gvOptionsCount;

    public View gvAccountIcon, gvUserDetailsLayout, recommendedOptionsLayout, tpvInfoLayout, otherOptionsLayout,
            otherOptionsHeader, gvSavedOptionsLayout, savedOptionsLayout, savedOptionsHeader, gvOptionsLayout,
            gvOptionsFooter, noteLayout, offerAppliedLayout, skuOfferLayout, noSavedOptionsLayout, gvLogoutIcon;
    public TextView gvMobileNumberText, gvHeaderText, tpvInfoText, noteText, offerTitleText, offerDescriptionText,
            noSavedOptionsText;
    public RecyclerView recommendedOptionsRecyclerView, otherOptionsRecyclerView;
    public ViewGroup gvOptionsContainer;

    /** One row a saved (Global Vault) option: its name. */
    public void showGvOptions(ArrayList<PaymentMode> options, ViewGroup container) {
        if (container == null) return;
        container.removeAllViews();
        for (PaymentMode mode : options) {
            TextView row = new TextView(container.getContext());
            row.setText(mode.getName());
            container.addView(row);
        }
    }

    /** Stand-in for the offer bottom sheet's validation callback. */
    public interface BottomSheetValidateResultListener {
        void onValidateResultListener(boolean isValid);
    }
}
