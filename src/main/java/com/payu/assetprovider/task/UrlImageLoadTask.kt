/*
 * Downloads an image from the URL passed as the first task parameter and wraps it in ImageDetails.
 * Paths ending in the lowercase SVG type name are parsed and rendered into a PictureDrawable, and
 * every other response is decoded into a Bitmap. Invalid input, or any exception while connecting
 * or decoding, yields an ImageDetails with both fields null rather than a null result. The
 * connection is disconnected in the finally block on every path.
 */
package com.payu.assetprovider.task

import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.util.Log
import android.webkit.URLUtil

import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import com.payu.assetprovider.svgHandler.SvgDocument
import com.payu.assetprovider.task.base.AssetLoadTask

import java.net.HttpURLConnection
import java.net.URL

/**
 * This task is used to download the image from the url
 */
internal class UrlImageLoadTask : AssetLoadTask() {
    override fun doInBackground(vararg params: Any?): ImageDetails? {
        // A null first parameter becomes the string "null", which fails URL validation and takes
        // this early exit.
        if (params.isEmpty() || !URLUtil.isValidUrl(params[0].toString())) {
            Log.d(UrlImageLoadTask::class.simpleName, "Exception invalid url  ")
            return ImageDetails(drawableType = null, image = null)
        }

        val url = URL(params[0].toString())

        // Declared nullable outside the try so the finally block can still run when openConnection
        // throws before assignment.
        var httpURLConnection: HttpURLConnection? = null
        return try {
            httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.connect()

            // SVG files are rendered into a PictureDrawable, everything else is decoded as a Bitmap
            if (url.path.endsWith(ImageType.SVG.name.lowercase())) {
                val svg = SvgDocument.fromInputStream(httpURLConnection.inputStream)
                val drawable = PictureDrawable(svg.toPicture())
                ImageDetails(drawableType = DrawableType.PictureDrawable, image = drawable)
            } else {
                val imageStream = httpURLConnection.inputStream
                // BitmapFactory returns null for data it cannot decode, so this path can report a
                // Bitmap type with a null image.
                val bitmap = BitmapFactory.decodeStream(imageStream)
                ImageDetails(drawableType = DrawableType.Bitmap, image = bitmap)
            }
        } catch (ex: Exception) {
            Log.d(UrlImageLoadTask::class.simpleName, "Exception while Fetching Image : " + ex.message)
            ImageDetails(drawableType = null, image = null)
        } finally {
            httpURLConnection?.disconnect()
        }
    }
}
