package com.payu.base.models;

/** Stand-in for PayU CheckoutPro's image kinds. */
public enum DrawableType { PictureDrawable, Bitmap }
