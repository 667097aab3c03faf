package com.payu.ui.view.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.payu.ui.viewmodel.PaymentOptionViewModel;

/** Stand-in for PayU CheckoutPro's UPI / phone input screen: its field, the field's box, its view model. */
public class UpiInputFragment extends Fragment {
    public PaymentOptionViewModel viewModel;
    public EditText inputField;
    public View inputContainer;
    /** The field's text before the current edit. */
    public String previousInput = "";
}
