package com.payu.assetprovider.enums;

/** Stand-in for PayU's asset library: the kinds of image it loads. */
public enum DrawableType { PictureDrawable, Bitmap }
