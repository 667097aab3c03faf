package com.payu.ui.view.fragments;

import androidx.fragment.app.Fragment;

import com.payu.ui.viewmodel.CheckoutViewModel2;

/** Stand-in for PayU CheckoutPro's payment options screen: its view model and whether tiles show. */
public class PaymentOptionsFragment extends Fragment {
    public CheckoutViewModel2 checkoutViewModel;
    public boolean tilesEnabled;
}
