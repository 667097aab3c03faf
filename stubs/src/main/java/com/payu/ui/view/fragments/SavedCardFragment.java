/*
 * Only public fields; nothing here fills, lays out or observes them, and all start null or false
 * except measuredHeight at 0.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.payu.ui.model.adapters.SavedCardsListAdapter;
import com.payu.ui.viewmodel.CheckoutViewModel;
import com.payu.ui.viewmodel.SavedCardViewModel;

/** Stand-in for PayU CheckoutPro's saved-cards screen: the views, view models and modes its observers update. */
public class SavedCardFragment extends Fragment {
    public SavedCardViewModel viewModel;
    public CheckoutViewModel checkoutViewModel;
    public SavedCardsListAdapter cardsAdapter;
    public DialogFragment bottomSheet;
    /** "Card" or "Sodexo". */
    public String paymentType;
    public boolean isOptionMode;
    public boolean isCardsHidden;
    public boolean savedOnly;
    public Integer savedCardHeight;
    public Integer measuredHeight = 0;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public View loaderView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView headingView;
    public TextView infoView;
    public View offerContainer;
    public TextView offerTitleView;
    public TextView offerDescriptionView;
    public View skuOfferView;
    public View cardGroup;
    public View customNoteLayout;
    public TextView customNoteView;
    public View listContainer;
    public View savedCardsView;
    public View addCardView;
}
