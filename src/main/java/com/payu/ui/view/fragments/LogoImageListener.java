/*
 * Receives an asynchronously fetched image and sets it on the PaymentFragment's logo view through
 * ImageViewUtils.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

/**
 * Listener for setting the fetched logo image in payment fragment
 */
public final class LogoImageListener implements OnFetchImageListener {

    public final PaymentFragment fragment;

    public LogoImageListener(PaymentFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onImageGenerated(ImageDetails imageDetails) {

        // The logo view is read from the fragment when the image arrives, not when the listener is
        // built.
        ImageViewUtils.INSTANCE.setImage(fragment.logoView, imageDetails);
    }
}
