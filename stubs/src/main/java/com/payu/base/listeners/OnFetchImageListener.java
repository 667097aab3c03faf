package com.payu.base.listeners;

import com.payu.base.models.ImageDetails;

/** Stand-in for PayU CheckoutPro's receiver of a fetched image. */
public interface OnFetchImageListener {
    void onImageGenerated(ImageDetails imageDetails);
}
