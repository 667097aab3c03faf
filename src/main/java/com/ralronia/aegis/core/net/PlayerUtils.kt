/*
 * Collects stateless helpers for the player UI and its integrations. They format times and sizes,
 * map menu keys to localized titles and icons, and decode init params stored in a media item. They
 * also check whether casting or a decoder can be used, and detect which cross-platform bridge, if
 * any, is on the classpath. The only shared state is the mutable `castState` field; every other
 * member works only from its arguments.
 */
package com.ralronia.aegis.core.net

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Parcel
import android.util.Base64
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.ralronia.aegis.R
import com.ralronia.aegis.player.VdoInitParams
import com.ralronia.aegis.core.http.ResponseListener

import java.io.IOException
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToLong

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object PlayerUtils {

    @JvmField
    var castState = 1

    enum class SecurityLevel {
        L1, L3, NOT_SET
    }

    /**
     * Returns the index of the entry nearest to `target` with a linear scan; on a tie the earlier
     * index wins because the comparison is strict. For [0.5, 1.0, 1.5] and target 1.2 the
     * differences are 0.7, 0.2 and 0.3, so it returns 1. An empty array throws when it reads
     * `values[0]`.
     */
    fun closestIndex(values: FloatArray, target: Float): Int {
        var closest = 0
        var minDiff = abs(values[0] - target)
        for (i in 1 until values.size) {
            val diff = abs(values[i] - target)
            if (diff < minDiff) {
                closest = i
                minDiff = diff
            }
        }
        return closest
    }

    /**
     * Reads the two static version fields of a bridge's generated build-config class by
     * reflection. It throws if the class or either field is absent, and
     * `buildFrameworkVersionInfo` relies on that to detect which bridge is present.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun loadVdoVersion(framework: VersionInfo.Framework): VersionInfo {
        val buildConfig = Class.forName(framework.buildConfigClassName)
        val versionName = buildConfig.getField("VDO_VERSION_NAME").get(null) as String
        val versionCode = buildConfig.getField("VDO_VERSION_CODE").get(null) as Int
        return VersionInfo(framework, versionName, versionCode);
    }

    /**
     * Decodes the Base64 text stored under "vdoInitParams" in the item's metadata extras back into
     * a `VdoInitParams`. It returns null when the extras or that key are missing.
     */
    @JvmStatic fun extractInitParams(mediaItem: MediaItem): VdoInitParams? {
        val base64Bytes = mediaItem.mediaMetadata.extras
                ?.getString("vdoInitParams")?.let {
                    Base64.decode(it, Base64.DEFAULT)
                } ?: return null
        val parcel = Parcel.obtain()
        parcel.unmarshall(base64Bytes, 0, base64Bytes.size)
        // `unmarshall` leaves the read position at the end of the data, so it is reset to the
        // start before reading.
        parcel.setDataPosition(0)
        // On API 33 and later the typed `readParcelable` overload is used; older levels have only
        // the untyped one.
        val v: VdoInitParams? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            parcel.readParcelable(VdoInitParams::class.java.classLoader, VdoInitParams::class.java)
        else parcel.readParcelable(VdoInitParams::class.java.classLoader)
        parcel.recycle()
        return v
    }

    /**
     * Renders a millisecond duration as [HH:]MM:SS, leaving out hours when they are zero. For
     * example, 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "01:02:05", while
     * 59,000 ms gives "00:59". Negative input gives "00:00".
     */
    fun formatDuration(durationMillis: Int): String {
        if (durationMillis < 0) return "00:00"
        val durationSeconds = durationMillis / 1000
        val hours = durationSeconds / 3600
        val minutes = (durationSeconds - (hours * 3600)) / 60
        val seconds = durationSeconds - (hours * 3600) - (minutes * 60)
        val durationString = StringBuilder()
        durationString.append(
            if (hours > 0) { if (hours < 10) "0$hours:" else "$hours:" } else ""
        ).append(
            if (minutes > 0) { if (minutes < 10) "0$minutes:" else "$minutes:" } else "00:"
        )
        if (seconds < 10) durationString.append("0")
        durationString.append(seconds)
        return durationString.toString()
    }

    /**
     * Estimates a download size from the bitrate and the whole seconds of duration;
     * `bitsPerSecond` is widened to Long by the multiplication. Zero bytes shows "-", and anything
     * under 1 MB shows "1 MB". For example, 8,000,000 bps over 600,000 ms is 600,000,000 bytes,
     * about 572.2 MB, shown as "572 MB".
     */
    @JvmStatic fun formatFileSize(bitsPerSecond: Int, durationMillis: Long): String {
        val bytes: Long = (bitsPerSecond * (durationMillis / 1000)) / 8
        if (bytes == 0L) return "-"
        val mb = bytes / (1024f * 1024f)
        return if (mb < 1) String.format(Locale.US, "%1\$d MB", 1
        ) else if (mb < 1000) String.format(Locale.US, "%1\$.0f MB", mb
        ) else {
            // Sizes of 1000 MB or more become GB with one decimal. For example, 2,000,000,000
            // bytes is about 1.863 GB; ×10 gives 18.63, which rounds to 19, giving "1.9 GB".
            val decimalFormat = DecimalFormat("#.#")
            decimalFormat.roundingMode = RoundingMode.CEILING
            String.format(Locale.US, "%s GB", decimalFormat.format(((mb / 1024).toDouble() * 10).roundToLong() / 10.0)
            )
        }
    }

    /**
     * Prefers the `LocalizationManager` entry for `replaceKey` and falls back to the app resource
     * string `id`.
     */
    @JvmStatic fun getLocalizedString(id: Int, context: Context, replaceKey: String): String {
        val defaultString = context.getString(id)
        val localisationManager = LocalizationManager.getInstance(context)
        return localisationManager.getString(replaceKey, defaultString)
    }

    /**
     * Matches when `item` is a prefix of a key, checked in the order written. So "cap" maps to
     * captions before captionSearch is tried, and an empty `item` also maps to captions.
     */
    fun getMenuTitle(context: Context, item: String): String {
        when {
            "captions".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_captions, context, "CAPTIONS")
            }
            "aboutPlayer".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_about_player, context, "ABOUT_PLAYER")
            }
            "speed".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_video_speed, context, "SPEED")
            }
            "quality".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_video_quality, context, "VIDEO_QUALITY")
            }
            "chapters".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_chapters, context, "CHAPTERS")
            }
            "clearOfflineVideos".startsWith(item) -> {
                return getLocalizedString(
                        R.string.vdo_clear_offline_videos, context, "CLEAR_OFFLINE_VIDEOS")
            }
            "feedback".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_feedback, context, "FEEDBACK")
            }
            "captionSearch".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_caption_search, context, "CAPTION_SEARCH")
            }
            "saveOffline".startsWith(item) -> {
                return getLocalizedString(R.string.vdo_save_offline, context, "SAVE_OFFLINE")
            }
        }
        // Any `item` that is not a prefix of one of the keys gets the "nothing" title.
        return getLocalizedString(R.string.vdo_nothing, context, "NOTHING")
    }

    /**
     * Reports casting as usable only outside television UI mode and when Play services reports
     * SUCCESS for the required version.
     */
    @JvmStatic fun isCastAvailable(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val castAvailable = (uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION)
                && ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // Any exception while getting the shared `CastContext` turns the result into false, even
        // if the earlier checks passed.
        return try {
            CastContext.getSharedInstance(context)
            castAvailable
        } catch (t: Exception) {
            false
        }
    }

    /**
     * Asks the codec list for secure, non-tunneling decoders of the format's MIME type and accepts
     * the first decoder that supports the format at a usable size. It answers true when no
     * decoders are listed or when any exception occurs, including a null MIME type.
     */
    @JvmStatic fun isDecoderSupported(context: Context, format: Format): Boolean {
        try {
            val decoderInfos: List<MediaCodecInfo> =
                MediaCodecUtil.getDecoderInfos(format.sampleMimeType!!, true, false)
            if (decoderInfos.isNotEmpty()) {
                for (decoderInfo in decoderInfos) {
                    if (decoderInfo.isFormatSupported(format)) {
                        val width = format.width
                        val height = format.height
                        val frameRate = format.frameRate.toDouble()
                        // Landscape or square video must fit the decoder's own size and frame-rate
                        // limits.
                        if (width >= height && decoderInfo.isVideoSizeAndRateSupportedV21(width, height, frameRate)) {
                            return true
                        } else if (height > width) {
                            val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
                                    as WindowManager
                            val displayMetrics = DisplayMetrics()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val bounds: Rect = windowManager.currentWindowMetrics.bounds
                                if ((bounds.width() >= width) && (bounds.height() >= height)) {
                                    return true
                                }
                            } else {
                                windowManager.defaultDisplay.getMetrics(displayMetrics)
                                if ((displayMetrics.widthPixels >= width) &&
                                        (displayMetrics.heightPixels >= height)) {
                                    return true
                                }
                            }
                        }
                    }
                }
                // Every listed decoder was tried and none passed its size check.
                return false
            } else {
                return true
            }
        } catch (exception: Exception) {
            return true
        }
    }

    /**
     * Uses the same prefix matching and order as `getMenuTitle`; 0 means no icon for an unmatched
     * key.
     */
    fun getMenuIcon(item: String): Int {
        when {
            "captions".startsWith(item) -> {
                return R.drawable.vdo_ic_outline_closed_caption_off_24
            }
            "aboutPlayer".startsWith(item) -> {
                return R.drawable.vdo_ic_about
            }
            "speed".startsWith(item) -> {
                return R.drawable.vdo_ic_video_speed
            }
            "quality".startsWith(item) -> {
                return R.drawable.vdo_ic_outline_high_quality_24
            }
            "chapters".startsWith(item) -> {
                return R.drawable.vdo_ic_chapters
            }
            "clearOfflineVideos".startsWith(item) -> {
                return R.drawable.vdo_ic_outline_delete_forever_24
            }
            "feedback".startsWith(item) -> {
                return R.drawable.vdo_ic_feedabck
            }
            "captionSearch".startsWith(item) -> {
                return R.drawable.vdo_ic_baseline_manage_search_24
            }
            "saveOffline".startsWith(item) -> {
                return R.drawable.vdo_ic_outline_save_offline_24
            }
        }
        return 0
    }

    /**
     * Treats text as JSON if it parses as an object or, failing that, as an array; any parse
     * exception from both attempts gives false.
     */
    @JvmStatic fun isJson(str: String): Boolean {
        try {
            JSONObject(str)
        } catch (ex: Exception) {
            try {
                JSONArray(str)
            } catch (ex1: Exception) {
                return false
            }
        }
        return true
    }

    /**
     * Tries the React Native bridge first and the Flutter bridge second, and returns null when
     * neither build-config class can be loaded.
     */
    @Throws(JSONException::class)
    @JvmStatic fun buildFrameworkVersionInfo(): JSONObject? {
        val versionInfo: VersionInfo? = try {
            loadVdoVersion(VersionInfo.Framework.REACT_NATIVE)
        } catch (ex: Exception) {
            try {
                loadVdoVersion(VersionInfo.Framework.FLUTTER)
            } catch (ex1: Exception) { null }
        }
        // The `return` inside `let` exits the whole function with the built object, which holds
        // name, version and versionCode.
        return versionInfo?.let {
            return JSONObject()
                    .put("name", it.framework.frameworkName)
                    .put("version", it.version)
                    .put("versionCode", it.versionCode)
        }
    }

    /**
     * Holds one bridge's identity along with the version name and code read from its build config.
     */
    class VersionInfo(framework: Framework, version: String, versionCode: Int) {
        val framework: Framework
        val version: String
        val versionCode: Int

        init {
            this.framework = framework
            this.version = version
            this.versionCode = versionCode
        }

        /**
         * `frameworkName` becomes the "name" value in the JSON, and `buildConfigClassName` is the
         * class loaded by reflection.
         */
        enum class Framework(val frameworkName: String, val buildConfigClassName: String) {
            REACT_NATIVE("react-native", "com.ralronia.rnbridge.BuildConfig"),
            FLUTTER("flutter", "com.ralronia.flutter.vdoplayer.BuildConfig")
        }
    }

    /**
     * Discards every response and failure, for requests whose outcome the caller ignores.
     */
    class NoOpCallback : ResponseListener {
        override fun onSuccess(code: Int, responseBody: String) {}

        override fun onHttpError(code: Int, responseBody: String) {}

        override fun onFailure(ex: IOException) {}
    }
}
