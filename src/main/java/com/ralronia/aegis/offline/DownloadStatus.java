/*
 * Builds fixed snapshots of a media3 offline Download and decides whether its offline Widevine
 * license has run out. fromDownload maps the download's state and byte counts, then parses the
 * JSON in the request data for titles, poster, folder and the media duration. getScrubPath and
 * getSecurityLevel each read one key from that same JSON. isExpired finds the download again by
 * the snapshot's track id, picks a security level from the request data and calls
 * isLicenseExpired, which gets the remaining durations through getLicenseDurationRemaining. Both
 * expiry methods lock the instance, so one instance checks one license at a time.
 */
package com.ralronia.aegis.offline;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.offline.Download;

import com.google.common.base.Charsets;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.download.DownloadTracker;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.playback.WrappedDrmCallback;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.MediaInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Status of a media download. */
public final class DownloadStatus {
    /**
     * Keys read from the JSON stored as each download request's data.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DISPLAY_TITLE = "displayTitle";
    private static final String KEY_POSTER_PATH = "posterPath";
    private static final String KEY_LOCAL_STORAGE_FOLDER = "localStorageFolder";
    private static final String KEY_SAVED_OFFLINE = "saved_offline";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_DISPLAY_DESCRIPTION = "displayDescription";

    public final MediaInfo mediaInfo;
    public final String localStorageFolder;
    /**
     * Integer state set by fromDownload from the media3 download state, with 1 for any state it
     * does not list.
     */
    public final int state;
    public final int errorCode;
    public final String errorMessage;
    public final long startTime;
    public final long contentLength;
    public final long downloadedBytes;
    /**
     * Rounded progress, capped at 100 and forced to 100 once the download has completed.
     */
    public final int percent;
    public final String posterPath;
    /**
     * True only when the request JSON has saved_offline set to true; it defaults to false.
     */
    public final boolean savedOffline;
    public final String displayTitle;

    public DownloadStatus(MediaInfo mediaInfo, String localStorageFolder, int state, int errorCode,
            String errorMessage, long startTime, long contentLength, long downloadedBytes,
            int percent, String posterPath, boolean savedOffline, String displayTitle) {
        this.mediaInfo = mediaInfo;
        this.localStorageFolder = localStorageFolder;
        this.state = state;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.startTime = startTime;
        this.contentLength = contentLength;
        this.downloadedBytes = downloadedBytes;
        this.percent = percent;
        this.posterPath = posterPath;
        this.savedOffline = savedOffline;
        this.displayTitle = displayTitle;
    }

    /** Reads the remaining license and playback durations of an offline license. */
    public static Pair getLicenseDurationRemaining(DefaultHttpDataSource.Factory factory,
            PlayerUtils.SecurityLevel securityLevel, byte[] keySetId)
            throws DrmSession.DrmSessionException {
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
        // L1 uses the framework MediaDrm provider. Any other level, NOT_SET included, uses
        // PlaybackUtils.L3_DRM_PROVIDER.
        builder.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID,
                securityLevel == PlayerUtils.SecurityLevel.L1
                        ? FrameworkMediaDrm.DEFAULT_PROVIDER
                        : PlaybackUtils.L3_DRM_PROVIDER);
        builder.setLoadErrorHandlingPolicy(new WrappedDrmCallback.DrmLoadErrorPolicy());
        builder.setKeyRequestParameters(null);
        DefaultDrmSessionManager manager = builder.build(new HttpMediaDrmCallback(null, false, factory));
        DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher();
        // The Pair holds the license and playback seconds remaining, as OfflineLicenseHelper
        // reports them. A session that cannot open reaches the caller as DrmSessionException,
        // which isExpired uses to retry with the other level.
        return new OfflineLicenseHelper(manager, dispatcher).getLicenseDurationRemainingSec(keySetId);
    }

    /**
     * @return the corresponding {@link DownloadStatus}
     */
    public static DownloadStatus fromDownload(Download download) {
        int state;
        // Each media3 state maps to its own integer, for example STATE_COMPLETED becomes 5 and
        // STATE_FAILED becomes 6. Any state not listed falls to 1.
        switch (download.state) {
            case Download.STATE_QUEUED:
                state = 2;
                break;
            case Download.STATE_STOPPED:
                state = 4;
                break;
            case Download.STATE_DOWNLOADING:
                state = 3;
                break;
            case Download.STATE_COMPLETED:
                state = 5;
                break;
            case Download.STATE_FAILED:
                state = 6;
                break;
            case Download.STATE_REMOVING:
                state = 7;
                break;
            case Download.STATE_RESTARTING:
                state = 8;
                break;
            default:
                state = 1;
        }

        String title = null;
        String displayTitle = null;
        String posterPath = null;
        String localStorageFolder = null;
        boolean savedOffline = false;
        String description = null;
        long duration = 0;

        JSONObject downloadData;
        try {
            // The request data is decoded as UTF-8 JSON. If that fails, every metadata field keeps
            // its default: null strings, false and a duration of 0.
            downloadData = new JSONObject(new String(download.request.data, Charsets.UTF_8));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            downloadData = null;
        }
        if (downloadData != null) {
            try {
                // optString returns an empty string, not null, for a missing key. So a parsed
                // object with no title key yields "" while an unparsable one yields null.
                title = downloadData.optString(KEY_TITLE);
                displayTitle = downloadData.optString(KEY_DISPLAY_TITLE);
                posterPath = downloadData.optString(KEY_POSTER_PATH);
                localStorageFolder = downloadData.optString(KEY_LOCAL_STORAGE_FOLDER);
                savedOffline = downloadData.optBoolean(KEY_SAVED_OFFLINE, false);
                description = downloadData.optString(KEY_DESCRIPTION);

                downloadData.optString(KEY_DISPLAY_DESCRIPTION);

                // The optional keys are read first because getString throws on a missing dlspec or
                // dss.meta. Such a failure, or a metadata parse error, keeps the fields already
                // read and leaves only the duration at 0.
                String dlSpec = downloadData.getString("dlspec");
                JSONObject manifest = new JSONObject(dlSpec);
                String metaString = manifest.getString("dss.meta");
                MediaMetadata2 metadata = new MediaMetadata2(metaString);
                duration = metadata.getDurationMillis();
            } catch (JSONException | MetaParseException e) {
                Log.getStackTraceString(e);
            }
        }

        // For example, 99.6 percent rounds to 100, 42.4 rounds to 42, and a completed download
        // reporting 99 is raised to 100.
        int percent = Math.round(download.getPercentDownloaded());
        percent = Math.min(percent, 100);
        if (percent < 100 && download.state == Download.STATE_COMPLETED) percent = 100;

        // The media id is the request's id, taken from the MediaItem that the request builds.
        String id = download.request.toMediaItem(new MediaItem.Builder()).mediaId;
        MediaInfo mediaInfo = new MediaInfo(2, id, title, description, duration);

        int errorCode = 1001;
        // This is the download's last update time, not the time it was queued.
        long startTime = download.updateTimeMs;

        long contentLength = download.contentLength;
        long downloadedBytes = download.getBytesDownloaded();

        return new DownloadStatus(mediaInfo, localStorageFolder, state, errorCode, null, startTime, contentLength,
                downloadedBytes, percent, posterPath, savedOffline, displayTitle);
    }

    /**
     * Returns an empty string both when the data is not JSON and when the scrub_path key is
     * missing.
     */
    public static String getScrubPath(Download download) {
        JSONObject downloadData;
        try {
            downloadData = new JSONObject(new String(download.request.data, Charsets.UTF_8));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            downloadData = null;
        }
        if (downloadData != null) {
            return downloadData.optString("scrub_path");
        }
        return "";
    }

    /**
     * The match is exact and case-sensitive, so "l1", an absent key or unparsable data all give
     * NOT_SET. The caller chooses the default level.
     */
    public static PlayerUtils.SecurityLevel getSecurityLevel(
            androidx.media3.exoplayer.offline.DownloadRequest request) {
        PlayerUtils.SecurityLevel level = PlayerUtils.SecurityLevel.NOT_SET;
        JSONObject downloadData;

        try {
            downloadData = new JSONObject(new String(request.data, Charsets.UTF_8));
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            downloadData = null;
        }

        if (downloadData != null) {
            String securityLevel = "";
            if (downloadData.has("securityLevel")) {
                try {
                    securityLevel = downloadData.getString("securityLevel");
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                    securityLevel = "";
                }
            }

            if ("L1".equals(securityLevel)) {
                level = PlayerUtils.SecurityLevel.L1;
            }

            if ("L3".equals(securityLevel)) {
                level = PlayerUtils.SecurityLevel.L3;
            }
        }

        return level;
    }

    /** A license counts as expired once the shorter of its remaining durations has run out. */
    public final boolean isLicenseExpired(DefaultHttpDataSource.Factory factory,
            PlayerUtils.SecurityLevel securityLevel, byte[] keySetId)
            throws DrmSession.DrmSessionException {
        long remaining;
        synchronized (this) {
            Pair pair = getLicenseDurationRemaining(factory, securityLevel, keySetId);
            // The shorter of the two durations decides. For example, 3600 seconds of license left
            // with 0 seconds of playback left gives 0, which counts as expired.
            remaining = Math.min(((Long) pair.first).longValue(), ((Long) pair.second).longValue());
        }
        return remaining <= 0L;
    }

    /**
     * If no stored download is found for the track, the status counts as expired. If the license
     * cannot be read at either security level, it counts as not expired.
     */
    public final synchronized boolean isExpired(Context context) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent("DownloadStatus");
        DownloadTracker tracker = DownloadManagerHolder.getTracker(context);
        Download download = null;

        try {
            String id = this.mediaInfo.trackId;
            // The download index is looked up by the snapshot's track id. An IOException is
            // treated the same as a missing download.
            download = tracker.downloadIndex.getDownload(id);
        } catch (IOException e) {
            Log.getStackTraceString(e);
            download = null;
        }

        if (download != null) {
            androidx.media3.exoplayer.offline.DownloadRequest request = download.request;
            byte[] keySetId = request.keySetId;
            PlayerUtils.SecurityLevel securityLevel = getSecurityLevel(request);
            // Requests with no recorded level are tried as L1 first.
            if (securityLevel == PlayerUtils.SecurityLevel.NOT_SET) {
                securityLevel = PlayerUtils.SecurityLevel.L1;
            }

            try {
                return this.isLicenseExpired(factory, securityLevel, keySetId);
            } catch (DrmSession.DrmSessionException e) {
                // Retry with the other security level
                if (securityLevel == PlayerUtils.SecurityLevel.L1) {
                    // After a session failure the other level is tried once. For example, a stored
                    // L3 that fails is retried as L1.
                    securityLevel = PlayerUtils.SecurityLevel.L3;
                } else {
                    securityLevel = PlayerUtils.SecurityLevel.L1;
                }

                try {
                    return this.isLicenseExpired(factory, securityLevel, keySetId);
                } catch (DrmSession.DrmSessionException retryError) {
                    JSONObject details = new JSONObject();

                    try {
                        // The details record the level of the second attempt. Reporting runs
                        // asynchronously, and a JSON failure skips the report without changing the
                        // result.
                        details.put("securityLevel", securityLevel);
                        OfflineStore store = OfflineStore.getInstance(context);
                        store.reportErrorAsync(e, details.toString(), true);
                    } catch (JSONException jsonError) {
                    }
                    return false;
                }
            }
        }

        return true;
    }
}
