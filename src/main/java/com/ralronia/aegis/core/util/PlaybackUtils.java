/*
 * Groups static helpers for Media3-based playback; the class is abstract and holds no mutable
 * state, only the constants HEX_DIGITS, L3_DRM_PROVIDER and the expected Media3 version. On the
 * DRM side it forces Widevine L3 through L3_DRM_PROVIDER, which provisionLicense picks for any
 * level but L1, probes the reported security level, lists secure decoders and renews an offline
 * license. Other helpers choose a default caption, build Track ids, parse watermark annotations
 * and string lists from JSON, Base64-wrap ids and otps as small JSON objects, and decide offline
 * eligibility and resume positions. md5 and toHexString are also used by DrmInfoCache to hash the
 * device id.
 */
package com.ralronia.aegis.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DummyExoMediaDrm;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.model4.PlaybackConfig;
import com.ralronia.aegis.core.playback.WrappedDrmCallback;
import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaybackUtils {

    public abstract static class Placeholder {}

    /** Widevine forced to software security (L3); a device without it gets a dummy MediaDrm. */
    public static final ExoMediaDrm.Provider L3_DRM_PROVIDER = uuid -> {
        try {
            FrameworkMediaDrm drm = FrameworkMediaDrm.newInstance(uuid);
            // The level is set right after creation, before any session is opened on this drm; a
            // runtime exception from this call is not caught here, unlike UnsupportedDrmException.
            drm.setPropertyString("securityLevel", "L3");
            return drm;
        } catch (UnsupportedDrmException e) {
            return new DummyExoMediaDrm();
        }
    };

    /**
     * Only major and minor are checked: the minor is cut from MEDIA_VERSION between index 2 and
     * the next dot, "1.8.0" giving 8, so MEDIA_VERSION_MAJOR must match its leading digit and the
     * patch part is ignored.
     */
    private static final String MEDIA_VERSION = "1.8.0";
    private static final String MEDIA_VERSION_MAJOR = "1";

    public static void checkMedia3Version(){
        String mediaVersion = "none";
        try {
            // VERSION is a static field, so it is read with a null receiver.
            mediaVersion = (String) Class.forName("androidx.media3.common.MediaLibraryInfo")
                    .getField("VERSION").get(null);
        } catch (ClassNotFoundException exception) {
            Log.e("VdoPlayer", exception.getClass().getSimpleName() + ": " + exception.getMessage());
        } catch (NoSuchFieldException exception2) {
            Log.e("VdoPlayer", exception2.getClass().getSimpleName() + ": " + exception2.getMessage());
        } catch (IllegalAccessException exception3) {
            Log.e("VdoPlayer", exception3.getClass().getSimpleName() + ": " + exception3.getMessage());
        }
        boolean mediaVersionMatch = false;
        if (mediaVersion != null) {
            int minorPos = mediaVersion.indexOf(".");
            // Trace for "1.8.0": minorPos is 1, major parses "1", and the minor is the text up to
            // the second dot, "8"; a found "1.8.3" therefore matches while "1.9.0" or "2.8.0" does
            // not.
            int major = Integer.parseInt(mediaVersion.substring(0, minorPos));
            int minor = Integer.parseInt(mediaVersion.substring(minorPos + 1, mediaVersion.indexOf(".", minorPos + 1)));
            mediaVersionMatch =
                    major == Integer.parseInt(MEDIA_VERSION_MAJOR)
                            && minor == Integer.parseInt(
                                    MEDIA_VERSION.substring(2, MEDIA_VERSION.indexOf(".", 2)));
        }
        // A mismatch surfaces as an unchecked RuntimeException carrying both the expected and the
        // found version string.
        if (!mediaVersionMatch) {
            throw new RuntimeException(
                    "Unexpected Media3 version. Expected "
                            + MEDIA_VERSION
                            + ", but found "
                            + mediaVersion);
        }
    }

    // returns default caption from given list, checking author's preference then device's preference.
    // may return null if no caption should be displayed by default.
    public static Caption selectDefaultCaption(Context context, ArrayList<Caption> captions) {
        // Null is returned when no caption is marked default and no language match is found, which
        // includes an empty list.
        Caption selectedCaption = null;
        for (Caption c : captions) {
            // select the caption specified by author as default (if any)
            if (Boolean.TRUE.equals(c.isDefault())) {
                // The first caption marked default wins; Boolean.TRUE.equals treats a null
                // isDefault as not default.
                selectedCaption = c;
                break;
            }
        }

        // No caption is explicitly specified by the author to be default.
        // Check if device's captioning preference may be applied.
        if (context != null && selectedCaption == null) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);

            // CaptioningManager.getLocale returns null when the user set no caption language, and
            // then no device preference is applied.
            Locale locale = captioningManager.getLocale();

            if (locale != null) {
                // Language codes are compared exactly, so a caption tagged "en-US" does not match
                // a device language of "en".
                String devicePrefLang = locale.getLanguage();

                // find first matching lang caption in list (if any)
                for (Caption c : captions) {
                    if (c.getLang().equals(devicePrefLang)) {
                        selectedCaption = c;
                        break;
                    }
                }
            }
        }

        return selectedCaption;
    }

    public static Track createTrack(
            int groupIndex,
            String trackId,
            int trackIndex,
            int trackType,
            Format format) {
        // groupIndex contributes first 8 bits (unique within period)
        // trackIndex contributes next 5 bits (unique within group)
        if ((groupIndex > 255) || (trackIndex > 31)) {
            // Accepted indices 0–255 and 0–31 give trackCode values from 0 up to 255 << 5 | 31 =
            // 8191.
            throw new IllegalArgumentException(
                    String.format(Locale.US, "indices too large: [%d, %d]", groupIndex, trackIndex));
        }

        // Example: groupIndex 3 and trackIndex 2 give 3 << 5 | 2 = 98, with the track index in the
        // low 5 bits.
        int trackCode = (groupIndex << 5) | trackIndex;
        int type;

        // Codes 1, 2 and 3 map to audio, video and text; any other value, including 0, becomes
        // C.TRACK_TYPE_UNKNOWN.
        if (trackType == 1) {
            type = C.TRACK_TYPE_AUDIO;
        } else if (trackType == 2) {
            type = C.TRACK_TYPE_VIDEO;
        } else if (trackType == 3) {
            type = C.TRACK_TYPE_TEXT;
        } else {
            type = C.TRACK_TYPE_UNKNOWN;
        }

        // Height is passed before width; Format fields the stream did not declare arrive as
        // Format.NO_VALUE or null.
        Track track =
                new Track(
                        trackCode,
                        type,
                        format.height,
                        format.width,
                        format.bitrate,
                        format.label,
                        format.language,
                        format.codecs,
                        format.sampleMimeType,
                        trackId,
                        trackIndex);

        return track;
    }

    public static String getNetworkTypeName(Context context) {
        NetworkTypeObserver networkTypeObserver = NetworkTypeObserver.getInstance(context);
        // The value is the type NetworkTypeObserver currently holds for the application;
        // C.NETWORK_TYPE_UNKNOWN and any unlisted type fall through to "unknown".
        final int networkType = networkTypeObserver.getNetworkType();
        switch (networkType) {
            case C.NETWORK_TYPE_OFFLINE:
                return "offline";
            // Ethernet is reported as "other", and both 5G variants share "5g".
            case C.NETWORK_TYPE_ETHERNET:
            case C.NETWORK_TYPE_OTHER:
                return "other";
            case C.NETWORK_TYPE_WIFI:
                return "wifi";
            case C.NETWORK_TYPE_5G_SA:
            case C.NETWORK_TYPE_5G_NSA:
                return "5g";
            case C.NETWORK_TYPE_4G:
                return "4g";
            case C.NETWORK_TYPE_3G:
                return "3g";
            case C.NETWORK_TYPE_2G:
                return "2g";
            case C.NETWORK_TYPE_CELLULAR_UNKNOWN:
                return "cellular";
            case C.NETWORK_TYPE_UNKNOWN:
            default:
                break;
        }
        return "unknown";
    }

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] bytes) {
        // Two output chars per byte, so an empty array gives "" and a 16-byte MD5 digest gives 32
        // chars.
        char[] julHexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking undoes sign extension: byte -1 becomes 255 and is written "ff", while byte
            // 0x0A is written "0a".
            int v = bytes[i] & 0xff;
            julHexChars[i * 2] = HEX_DIGITS[v >>> 4];
            julHexChars[i * 2 + 1] = HEX_DIGITS[v & 0xf];
        }
        return new String(julHexChars);
    }

    public static int resolveColor(int attrId, Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolve the attribute and write the found value into typedValue
        // last arg: whether to resolve reference, if present
        theme.resolveAttribute(attrId, typedValue, true);

        if (typedValue.resourceId != 0) { // a color resource was found
            return context.getResources().getColor(typedValue.resourceId);
        } else { // else a color literal was found
            return typedValue.data;
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null) || (str.isEmpty());
    }

    public static boolean isDottedPair(String str) {
        if (str == null) {
            return false;
        }
        // split drops trailing empty strings, so "a.b" and ".b" give two parts and pass, while
        // "a.b.c", "a." and "" fail.
        String[] parts = str.split("\\.");
        return (parts.length == 2);
    }

    public static PlaybackConfig buildOfflineInfo(MediaItem mediaItem) {
        if (mediaItem == null) {
            return null;
        }
        Bundle extras = mediaItem.mediaMetadata.extras;
        if (extras == null) {
            return null;
        }

        // A missing "isOffline" flag reads as false.
        boolean isOffline = extras.getBoolean("isOffline");
        String mediaId = extras.getString("mediaId");
        String metaData = extras.getString("metaData");
        // Init params are extracted before the required-key check, and a missing mediaId or
        // metaData still yields null.
        VdoInitParams vdoInitParams =
                PlayerUtils.extractInitParams(mediaItem);
        if (mediaId == null || metaData == null) {
            return null;
        }

        PlaybackConfig playbackConfig = new PlaybackConfig();
        playbackConfig.enabled = isOffline;
        // mediaId becomes the url; metaData only has to be present and is not copied into the
        // config.
        playbackConfig.url = mediaId;
        playbackConfig.initParams = vdoInitParams;
        return playbackConfig;
    }

        /**
     * Wraps the otp as {"otp": ...} and Base64-encodes it, in the same form as encodeVideoId.
     */
    public static String encryptOtp(String otp) throws UnsupportedEncodingException, JSONException {
        JSONObject jo = new JSONObject();
        jo.put("otp", otp);
        // NO_WRAP gives a single line with no trailing newline, and the JSON text is encoded as
        // UTF-8.
        return new String(Base64.encode(jo.toString().getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    public static String encodeVideoId(String videoId) throws UnsupportedEncodingException, JSONException {
        if (videoId==null || videoId.isEmpty()) {
            throw new IllegalArgumentException();
        }
        JSONObject jo = new JSONObject();
        jo.put("videoId", videoId);
        byte[] joBytes = jo.toString().getBytes();
        // Base64.DEFAULT inserts a newline every 76 output chars and at the end, so this output
        // differs from encryptOtp's; the JSON bytes come from the platform default charset.
        String joEnc = new String(Base64.encode((joBytes), Base64.DEFAULT), "UTF-8");
        return joEnc;
    }

    public static String extractVideoId(String otp) throws UnsupportedEncodingException, JSONException {
        if (otp==null || otp.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // Decoding with DEFAULT accepts the line breaks encodeVideoId adds; text that is not
        // Base64 makes Base64.decode throw IllegalArgumentException.
        String joDec = new String(Base64.decode(otp, Base64.DEFAULT), "UTF-8");
        JSONObject jo = new JSONObject(joDec);
        // getString throws JSONException when the key is absent, so an encryptOtp result, which
        // holds only "otp", is rejected here.
        String videoId = jo.getString("videoId");
        return videoId;
    }

    public static byte[] md5(byte[] digestBytes) throws NoSuchAlgorithmException {
        // A fresh MessageDigest is made per call and the result is always 16 bytes.
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(digestBytes);
        return md.digest();
    }

    public static Annotation[] parseTextCaptions(String textCaptions) throws JSONException {
        // Null or "" returns an empty array without parsing, while text that is not a JSON array
        // makes the constructor below throw JSONException to the caller.
        if (isNullOrEmpty(textCaptions)) {
            return new Annotation[]{};
        }

        JSONArray jsonArray = new JSONArray(textCaptions);
        ArrayList<Annotation> tmpAnnotations = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                // A JSONException inside one entry, such as a missing "type" or "text", skips only
                // that entry.
                JSONObject captionJson = jsonArray.getJSONObject(i);

                // Entries whose type is not "rtext" are ignored.
                if (captionJson.getString("type").equals("rtext")) {
                    String text = captionJson.getString("text");
                    String colorStr =
                            captionJson.has("color") ? captionJson.getString("color") : "#FFFFFF";
                    // "0x" prefixes become "#", so "0xFF0000" parses as red; any color
                    // Color.parseColor rejects falls back to white.
                    colorStr = colorStr.replace("0x", "#");
                    int color;
                    try {
                        color = Color.parseColor(colorStr);
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                        color = Color.WHITE;
                    }
                    // Absent keys take these defaults, but a present non-numeric value throws
                    // JSONException and drops the whole entry instead of defaulting.
                    double alpha = captionJson.has("alpha") ? captionJson.getDouble("alpha") : 1.0;
                    int size = captionJson.has("size") ? captionJson.getInt("size") : 0;
                    int interval =
                            captionJson.has("interval") ? captionJson.getInt("interval") : 20000;
                    int skip = captionJson.has("skip") ? captionJson.getInt("skip") : 0;
                    String themeX = captionJson.has("x") ? captionJson.getString("x") : "";
                    String themeY = captionJson.has("y") ? captionJson.getString("y") : "";

                    String WM_INFO =
                            "wm: %s, %d, %f, %d, %d, %d";
                    String.format(
                            Locale.US,
                            WM_INFO,
                            text,
                            color,
                            alpha,
                            size,
                            interval,
                            skip);
                    Annotation annotation =
                            new Annotation(text, color, alpha, size, interval, skip, themeX, themeY);
                    tmpAnnotations.add(annotation);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
        Annotation[] annotations;
        if (tmpAnnotations.size() > 0) {
            annotations = tmpAnnotations.toArray(new Annotation[0]);
        } else {
            annotations = new Annotation[0];
        }
        return annotations;
    }

    public static boolean isOfflineEligible(VdoInitParams vdoInitParams) {
        // Params carrying both otp and playbackInfo, or both licenseToken and videoId, are
        // rejected before mediaId is looked at.
        if (vdoInitParams.otp != null && vdoInitParams.playbackInfo != null) {
            return false;
        }
        if (vdoInitParams.licenseToken != null && vdoInitParams.videoId != null) {
            return false;
        }

        // Example: otp set with playbackInfo null and mediaId "abc" gives true; a null or empty
        // mediaId gives false.
        if (isNullOrEmpty(vdoInitParams.mediaId)) {
            return false;
        }

        return true;
    }

    /**
     * True when the params' media id is a YouTube address (youtube.com, youtube-nocookie.com,
     * youtu.be); the player UI then opens no analytics session and no Cast hand-off for it.
     */
    public static boolean isYouTubeVideo(VdoInitParams vdoInitParams) {
        String id = vdoInitParams.mediaId;
        return id != null && id.matches(
                "(?i)(https?://)?([\\w-]+\\.)*(youtube\\.com|youtube-nocookie\\.com|youtu\\.be)/.*");
    }

    public static Pair<Integer, String> parseErrorResponse(String errString) {
        Integer errCode = null;
        String errMsg = null;
        // Code and message are parsed independently, so either may be null: {"code":404} yields
        // (404, null) and text that is not JSON yields (null, null).
        try {
            errCode = new JSONObject(errString).getInt("code");
        } catch (JSONException e) {
        }
        try {
            errMsg = new JSONObject(errString).getString("message");
        } catch (JSONException e) {
        }
        return new Pair<>(errCode, errMsg);
    }

    public static JSONArray getSecureDecoders() {
        JSONArray secureDecoders = new JSONArray();

        MediaCodecList allCodecList =
                 new MediaCodecList(/* all decoders */ MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : allCodecList.getCodecInfos()) {
            // Encoders are skipped, and a decoder is kept only if its lowercased name contains
            // "secure", as in names ending ".secure".
            if (codecInfo.isEncoder()) continue;

            String decName = codecInfo.getName();
            if (!decName.toLowerCase().contains("secure")) continue;

            try {
                JSONObject secureDecoder = new JSONObject();
                secureDecoder.put("decoderName", decName);
                // codec info
                JSONArray supportedTypes = new JSONArray();
                for (String typeStr : codecInfo.getSupportedTypes()) {
                    supportedTypes.put(typeStr);
                }
                secureDecoder.put("supportedTypes", supportedTypes);
                // Each kept decoder is added as {"decoderName": name, "supportedTypes": [mime
                // types]}; one whose JSON building fails is left out.
                secureDecoders.put(secureDecoder);
            } catch (JSONException ignored) {}
        }

        return secureDecoders;
    }

    public static boolean isSecurityLevelSupported() {
        try {
            // Any exception, from an unsupported scheme to a failing property read, ends as false;
            // a reported level other than L1 or L3, such as L2, is false too.
            MediaDrm tmpDrm = new MediaDrm(C.WIDEVINE_UUID);
            try {
                String securityLevel = tmpDrm.getPropertyString("securityLevel");
                return "L1".equalsIgnoreCase(securityLevel)
                        || "L3".equalsIgnoreCase(securityLevel);
            } finally {
                // this runs in case getPropertyString() is unimplemented
                // or throws a runtime exception for any other reason
                tmpDrm.release();
            }
        } catch (Exception e) {
            // this unit needs to fail safe
            return false;
        }
    }

    public static void provisionLicense(
            DefaultHttpDataSource.Factory httpDataSourceFactory,
            PlayerUtils.SecurityLevel securityLevel,
            byte[] source) throws DrmSession.DrmSessionException {
        // Any level other than L1 gets L3_DRM_PROVIDER, which forces software Widevine.
        DefaultDrmSessionManager.Builder drmManagerBuilder =
                new DefaultDrmSessionManager.Builder()
                        .setUuidAndExoMediaDrmProvider(
                                C.WIDEVINE_UUID,
                                securityLevel == PlayerUtils.SecurityLevel.L1
                                        ? FrameworkMediaDrm.DEFAULT_PROVIDER
                                        : PlaybackUtils.L3_DRM_PROVIDER);
        drmManagerBuilder.setLoadErrorHandlingPolicy(new WrappedDrmCallback.DrmLoadErrorPolicy());
        // Null key request parameters add no optional parameters to license requests.
        drmManagerBuilder.setKeyRequestParameters(null);
        // With no default license URL and forceDefaultLicenseUrl false, each request goes to the
        // URL carried in the DRM key request itself.
        DefaultDrmSessionManager drmManager =
                drmManagerBuilder.build(
                                new HttpMediaDrmCallback(
                                        /* defaultLicenseUrl= */ null,
                                        /* forceDefaultLicenseUrl= */ false,
                                        /* httpDataSourceFactory= */ httpDataSourceFactory
                                ));

        // "dispatcher" event messaging target
        DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher();

        // The helper drives the manager with this dispatcher, which has no listeners added.
        OfflineLicenseHelper offlineHelper = new OfflineLicenseHelper(drmManager, dispatcher);

        // renewLicense blocks the calling thread until the license request completes and throws
        // DrmSessionException when it fails; source is the offline key set id being renewed.
        offlineHelper.renewLicense(source);
    }

    // true only for media of at least five minutes whose position keeps a margin
    // (5% of the duration, at most two minutes) from both the start and the end
    public static boolean isResumablePosition(long positionMs, long durationMs) {
        // Durations under 300000 ms, five minutes, never resume.
        if (durationMs < 300000L) {
            return false;
        }
        // Example: 600000 ms gives margin min(30000, 120000) = 30000, so positions 20000 and
        // 580000 fail while 300000 passes; from 2400000 ms upward the 120000 cap applies, and a
        // position exactly at the margin passes.
        long margin = Math.min((long) (durationMs * 0.05), 120000L);
        if (positionMs < margin) {
            return false;
        }
        return durationMs - positionMs >= margin;
    }

    public static boolean isEnforceAl3(String drmJsonData) {
        boolean enforceAl3 = false;
        try {
            // Any exception while parsing drmJsonData or walking to the dash entry, including a
            // null at either step, leaves the result false.
            enforceAl3 = new MediaMetadata2(drmJsonData).metadataTable.getDash().getEnforceAL3();
        } catch (Exception e) { /* ignore and stick with default */ }
        return enforceAl3;
    }

    public static ArrayList<String> parseStringList(String input) throws JSONException {
        ArrayList<String> outputList = new ArrayList<>();

        // case of non-json input
        if ((input != null) && !PlayerUtils.isJson(input)) {
            // A non-JSON string becomes a one-element list holding it unchanged.
            outputList.add(input);
            return outputList;
        }

        // case of json (array or null) input
        JSONArray jsonInput = null;
        if (input != null) {
            // JSON that is not an array makes this constructor throw JSONException to the caller.
            jsonInput = new JSONArray(input);
        }

        if (jsonInput != null) {
            for (int i = 0; i < jsonInput.length(); i++) {
                // getString converts non-string elements, so [1, "a"] gives ["1", "a"].
                outputList.add(jsonInput.getString(i));
            }
        } else {
            // Null input yields a list holding a single null, not an empty list.
            outputList.add(null);
        }

        return outputList;
    }

}
