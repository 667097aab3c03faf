package com.payu.ui.model.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.payu.base.models.ImageDetails

/** Stand-in for PayU CheckoutPro's image helper: shows a fetched image in a view. */
object ImageViewUtils {
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        when (val image = imageDetails?.image) {
            is Bitmap -> imageView?.setImageBitmap(image)
            is Drawable -> imageView?.setImageDrawable(image)
        }
    }
}
