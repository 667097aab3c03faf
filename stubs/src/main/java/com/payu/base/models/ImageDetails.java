package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's fetched image: its kind and the drawable or bitmap. */
public class ImageDetails {
    public final DrawableType drawableType;
    public final Object image;

    public ImageDetails(DrawableType drawableType, Object image) {
        this.drawableType = drawableType;
        this.image = image;
    }
}
