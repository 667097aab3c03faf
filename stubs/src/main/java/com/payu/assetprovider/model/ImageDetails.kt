package com.payu.assetprovider.model

import com.payu.assetprovider.enums.DrawableType

/** Stand-in for PayU's asset library: a loaded image and its kind. */
class ImageDetails(var drawableType: DrawableType? = null, var image: Any? = null)
