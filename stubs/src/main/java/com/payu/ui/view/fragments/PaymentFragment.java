package com.payu.ui.view.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/** Stand-in for PayU CheckoutPro's payment screen: the views its listeners update. */
public class PaymentFragment extends Fragment {
    public boolean isFadingOut;
    public View fadeOutView;
    public ImageView logoView;
    public ImageView qrImageView;
    public com.payu.ui.viewmodel.CheckoutViewModel offerViewModel;
    public com.payu.ui.viewmodel.BaseViewModel paymentViewModel;
    public com.payu.ui.viewmodel.BaseViewModel baseViewModel;
    public com.payu.ui.viewmodel.CheckoutViewModel2 checkoutViewModel;

    /** Takes this payment screen off its host. */
    public void closeSheet() {
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
