package com.payu.ui.view.fragments;

import androidx.fragment.app.Fragment;

/** Stand-in for PayU CheckoutPro's saved options screen; its cards come in its arguments. */
public class SavedOptionFragment extends Fragment {
}
