/*
 * Global-layout callback for SavedCardFragment that pushes a height for the saved-card list into
 * its view model and makes sure the cards live data is observed. The height comes from a cached
 * ViewUtils value when it is positive, otherwise from the measured height of the saved-cards view.
 * Saved-only mode and the mode with an add-card option use separate cached values. The listener
 * remembers the lifecycle owner and live data it last observed, so repeated layout passes add no
 * duplicate observers.
 */
package com.payu.ui.view.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.viewmodel.SavedCardViewModel;

/**
 * Listener for updating saved card height
 */
@SuppressWarnings("SameReturnValue")
public final class SavedCardLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SavedCardFragment fragment;

    /**
     * Lifecycle owner used for the last observer registration, compared by identity.
     */
    private Object observedOwner;

    /**
     * Live data instance the last observer was attached to, compared by identity.
     */
    private Object observedData;

    public SavedCardLayoutListener(SavedCardFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {

        // Layout passes while the fragment has no context do nothing at all, including no observer
        // registration.
        if (fragment.getContext() != null) {
            fragment.layoutListener = this;
            SavedCardViewModel viewModel;

            if (fragment.savedOnly) {

                // A positive cached height wins; zero or less falls through to the view's current
                // measured height.
                if (ViewUtils.INSTANCE.getSavedCardHeight() > 0) {

                    viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setHeight(ViewUtils.INSTANCE.getSavedCardHeight());
                    }
                } else {

                    viewModel = fragment.viewModel;
                    if (viewModel != null) {

                        View savedCardsView = fragment.savedCardsView;
                        viewModel.setHeight((savedCardsView != null) ?
                                savedCardsView.getMeasuredHeight() : null);
                    }
                }
            } else {

                if (ViewUtils.INSTANCE.getSavedCardHeightWithAddCard() > 0) {

                    viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setHeight(ViewUtils.INSTANCE.getSavedCardHeightWithAddCard());
                    }
                } else {

                    // In add-card mode the measurement is stored on the fragment only while it is
                    // 0, so the first nonzero value sticks: for example, a first pass measuring
                    // 480 stores 480, and later passes keep reporting 480 even if the view
                    // measures differently.
                    if (fragment.measuredHeight == 0) {

                        View savedCardsView = fragment.savedCardsView;
                        fragment.measuredHeight =
                                ((savedCardsView != null) ? savedCardsView.getMeasuredHeight() : null);
                    }

                    viewModel = fragment.viewModel;
                    if (viewModel != null) {
                        viewModel.setHeight(fragment.measuredHeight);
                    }
                }
            }

            // An observer is registered once per view lifecycle and live data, tied to the view
            // lifecycle.
            viewModel = fragment.viewModel;
            if (viewModel != null && viewModel.cardsLiveData != null) {

                Object owner = fragment.getViewLifecycleOwner();
                // For example, after the fragment's view is recreated the owner object differs, so
                // exactly one new observer is added for the new view, and further layout passes on
                // it add none.
                if (owner != observedOwner || viewModel.cardsLiveData != observedData) {
                    observedOwner = owner;
                    observedData = viewModel.cardsLiveData;
                    viewModel.cardsLiveData.observe(fragment.getViewLifecycleOwner(),
                            new SavedCardsObserver(fragment, 17));
                }
            }
        }
    }
}
