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
}
