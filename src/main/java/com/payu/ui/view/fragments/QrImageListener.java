/*
 * Receives an asynchronously fetched image and places it in the PaymentFragment's QR image view
 * through ImageViewUtils, in the same way the logo listener targets the logo view.
 */
package com.payu.ui.view.fragments;

import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.models.ImageDetails;
import com.payu.ui.model.utils.ImageViewUtils;

/**
 * Interface implementation for setting the fetched QR image in payment fragment
 */
public final class QrImageListener implements OnFetchImageListener {

    public final PaymentFragment fragment;

    public QrImageListener(PaymentFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onImageGenerated(ImageDetails imageDetails) {

        // The QR view is read from the fragment at delivery time, so the image lands in whichever
        // view the fragment holds then.
        ImageViewUtils.INSTANCE.setImage(fragment.qrImageView, imageDetails);
    }
}
