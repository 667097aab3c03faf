package com.payu.ui.view.fragments;

import androidx.fragment.app.Fragment;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;
import com.payu.ui.model.adapters.BankListAdapter;
import com.payu.ui.model.listeners.ValidateOfferResultListener;
import com.payu.ui.model.models.AdapterViewSections;
import com.payu.ui.viewmodel.CheckoutViewModel;
import com.payu.ui.viewmodel.PaymentOptionsViewModel;

import java.util.ArrayList;

/**
 * Stand-in for PayU CheckoutPro's bank list screen (net banking, UPI, EMI): its view models, the
 * sections it shows and their adapter, and the steps its observer asks for.
 */
public class NetBankingFragment extends Fragment {
    public CheckoutViewModel checkoutViewModel;
    public PaymentOptionsViewModel paymentOptionsViewModel;
    public ValidateOfferResultListener validateOfferResultListener;
    public final BankListAdapter adapter = new BankListAdapter();
    public final ArrayList<AdapterViewSections> sectionList = new ArrayList<>();
    public PaymentType paymentType;
    public PaymentState paymentState;
    public double additionalAmount;
    public ArrayList<PaymentOption> offerList;
    public boolean offersRemoved, loginEnabled, addNewCardShown;

    public void removeOffers() {
        offersRemoved = true;
        adapter.setOfferListData(new ArrayList<>());
    }

    public void onLoginEnabled() {
        loginEnabled = true;
    }

    /** Shows the add-new (UPI collect) row in place of an empty list. */
    public void addNewCard() {
        addNewCardShown = true;
    }
}
