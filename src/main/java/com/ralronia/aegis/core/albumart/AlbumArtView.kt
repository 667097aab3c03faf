/*
 * An image view that finds an album-art image, decodes it at a reduced size, and sizes itself to
 * the image's aspect ratio. loadAlbumArt first looks up a cached file path for the key in the
 * offline store's pre_cache_album_art table. Without one it uses the fallback Uri, and if that is
 * null too it opens the key as an HTTP URL. Decoding takes two passes. A bounds-only pass sets
 * aspectRatio, then notifies the listener and calls requestLayout on the main thread; a sampled
 * full decode follows. onMeasure reads aspectRatio to shrink one side. A call with a changed key
 * or Uri cancels the previous load job.
 */
package com.ralronia.aegis.core.albumart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import com.ralronia.aegis.core.offline.OfflineStore
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Album Art ImageView.
 * Loads a bitmap scaled down towards the passed in size, preferring a locally
 * pre-cached file over the given uri or url.
 */
class AlbumArtView(context: Context) : AppCompatImageView(context) {

    /**
     * Together with currentUri this holds the last requested pair, so repeating the same pair
     * skips reloading.
     */
    private var currentUrl: String? = null
    private var currentUri: Uri? = null
    /**
     * Width divided by height, starting at 1 (square) until a bounds pass replaces it; it is
     * written on the IO dispatcher and read by onMeasure.
     */
    private var aspectRatio = 1.0f
    private var loadJob: Job? = null

    fun interface OnAspectRatioListener {
        fun onAspectRatioChanged(aspectRatio: Float)
    }

    var listener: OnAspectRatioListener? = null

    fun loadAlbumArt(uriKey: String?, fallbackUri: Uri?, width: Int, height: Int) {
        // Both values start null, so a first call with a null key and a null Uri returns here and
        // loads nothing.
        if (uriKey == currentUrl && fallbackUri == currentUri) return
        currentUrl = uriKey
        currentUri = fallbackUri
        loadJob?.cancel()
        loadJob = GlobalScope.launch {
            val offlineStore : OfflineStore = OfflineStore.getInstance(context)
            val cacheResult : String?
            synchronized(offlineStore) { // もしかしたらブロッキングする可能性あり
                cacheResult = lookupAlbumArtCache(offlineStore, uriKey)
            }
            // A null or empty cached path falls back to fallbackUri; a null result sends the code
            // below to a network fetch of uriKey.
            val uri : Uri? = if (cacheResult?.isNotEmpty() == true)
                Uri.fromFile(File(cacheResult)) else fallbackUri
            val bitmap: Bitmap? = withContext(Dispatchers.IO) {
                var inputStream: InputStream? = null
                val options = BitmapFactory.Options()
                try {
                    inputStream = if (uri != null) {
                        context.contentResolver.openInputStream(uri)
                    } else {
                        (URL(uriKey).openConnection() as HttpURLConnection).apply {
                            doInput = true
                            connectTimeout = 2000
                            connect()
                        }.inputStream
                    }

                    // Only read the image bounds first to get the aspect ratio
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(inputStream, null, options)
                    // For example, a 600x400 image gives 1.5.
                    aspectRatio = options.outWidth.toFloat() / options.outHeight
                    // The listener and requestLayout run on the main thread because they touch the
                    // view.
                    withContext(Dispatchers.Main) {
                        listener?.onAspectRatioChanged(aspectRatio)
                        requestLayout()
                    }
                } catch (e: IOException) {
                    Log.e(
                        "AlbumArtView", Log.getStackTraceString(e)
                    )
                    return@withContext null
                }
                try {
                    options.inSampleSize = 1
                    // Sampling only happens when both targets are positive and the image exceeds
                    // one of them. Example: a 2000x2000 image with a 300x300 target halves to
                    // 1000. The loop goes 1000/1≥300 → 2, then 1000/2≥300 → 4, and stops at
                    // 1000/4=250. inSampleSize 4 decodes a 500x500 bitmap, still at least the
                    // target size.
                    if (options.outHeight > 0 && options.outWidth > 0 && height > 0 && width > 0
                        && (options.outHeight > height || options.outWidth > width)
                    ) {
                        val halfHeight = options.outHeight / 2
                        val halfWidth = options.outWidth / 2
                        while ((halfHeight / options.inSampleSize) >= height
                            && (halfWidth / options.inSampleSize) >= width
                        ) {
                            options.inSampleSize *= 2
                        }
                    }
                    options.inJustDecodeBounds = false
                    // The bounds pass has already consumed the stream, so it is closed and
                    // reopened for the real decode; the URL path here opens without the 2-second
                    // connect timeout.
                    inputStream?.close()
                    inputStream =  if (uri != null) {
                        context.contentResolver.openInputStream(uri)
                    } else {
                        URL(uriKey).openStream()
                    }
                    val decodeStream = BitmapFactory.decodeStream(inputStream, null, options)
                    inputStream?.close()
                    return@withContext decodeStream
                } catch (e: IOException) {
                    Log.e("AlbumArtView", Log.getStackTraceString(e))
                }
                return@withContext null
            }
            // On any failure bitmap is null, which clears the image shown.
            withContext(Dispatchers.Main) {
                setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Only the spec sizes are used, not their modes. Example: 800x400 with ratio 1 gives 2 > 1, so
     * width becomes 400. A 400x400 spec with ratio 2 keeps width 400 and sets height to 200.
     */
    override fun onMeasure(
        widthMeasureSpec: Int, heightMeasureSpec: Int
    ) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (width / height.toFloat() > aspectRatio) {
            width = (height * aspectRatio).toInt()
        } else {
            height = (width / aspectRatio).toInt()
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Returns the file_path of the first row whose uri equals the key, or null when the key is
     * null or nothing matches; use closes the cursor either way.
     */
    private fun lookupAlbumArtCache(
        offlineStore: OfflineStore,
        key: String?
    ): String? {
        if (key == null) return null
        val db = offlineStore.database.readableDatabase
        val cursor = db.query(
            "pre_cache_album_art",
            arrayOf("file_path"),
            "uri = ?",
            arrayOf(key),
            null,
            null,
            null
        )

        cursor?.use { cursorData ->
            if (cursorData.moveToFirst()) {
                val filePath = cursorData.getString(cursorData.getColumnIndexOrThrow("file_path"))
                return filePath
            }
        }

        return null
    }

    companion object {
        const val DEFAULT_FLAG : Int = 0
    }
}
