/*
 * Sets up one media load for a PlayerDelegate and reports its progress back to it, either as a
 * MediaInfoTask with the parsed meta or as an error event tied to the request that started the
 * load. The load resolves a play-info key, checks the download index for an offline copy and its
 * expiry, and obtains an analytics session before asking for meta. Shared state connects the
 * steps: prepare fills playInfo, flags, session and download, and the meta callbacks and
 * processMeta read them later. The released flag is checked before results are processed or
 * delivered. A local retry broadcast gets one extra attempt before the error it carries is
 * reported.
 */
package com.ralronia.aegis.core.playback;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.exoplayer.offline.Download;

import com.google.common.base.Charsets;
import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.LanguageFetcher;
import com.ralronia.aegis.core.util.DrmInfoCache;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaFetcher;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.download.DownloadTracker;
import com.ralronia.aegis.core.model4.TextPair;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.session.SessionCache;
import com.ralronia.aegis.core.session.SessionUtils;
import com.ralronia.aegis.core.util.ErrorMessageStore;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.player.PlaybackState;
import com.ralronia.aegis.player.VdoInitParams;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prepares one playback load: builds the play info, checks the download index, finds or creates an
 * analytics session, gets player meta from a built-in config, the local cache or the network, then
 * hands it to a MediaInfoTask on the main thread. Fetch callbacks arrive through the
 * MetaFetcher.FetchListener methods.
 */
public final class LoadSpecPreparer implements MetaFetcher.FetchListener {

    public interface Listener {
    }

    @NonNull
    public final Context context;
    @NonNull
    public final VdoInitParams initParams;
    /**
     * When true, a cached meta row's b64Annotations value is handed to processMeta; when false,
     * null is passed and the cached annotations are dropped.
     */
    public final boolean cacheAnnotations;
    @NonNull
    public final PlaybackState playbackState;
    @NonNull
    public final String mediaId;
    @NonNull
    public final PlayerDelegate parent;
    @NonNull
    public final MetaFetcher metaFetcher;
    @NonNull
    public final OfflineStore dbHelper;

    /**
     * Filled from the download index by prepare and checkDownloadStatus. getDssMeta returns null
     * while it is null, but buildOfflineKeyJson reads its request whenever savedOffline is false.
     */
    public Download download = null;
    /**
     * Set only by checkDownloadStatus, from the download request's saved_offline flag, so
     * prepare's first reads of it see false unless an earlier check ran.
     */
    public boolean savedOffline = false;

    /**
     * Not assigned anywhere in this class; once something sets it, callbacks, retries and the meta
     * steps stop before delivering results.
     */
    public boolean released = false;
    /**
     * Parsed form of the last meta accepted by processMeta; selectFormat dereferences it, so it
     * must be called only after meta has been processed.
     */
    public MediaMetadata2 metaInfo = null;
    /**
     * Last meta JSON seen from the built-in config, the cached row or the network; the retry
     * receiver reprocesses it instead of fetching again when it is non-null.
     */
    public @Nullable String metaJson;
    public @Nullable String metaUrl;
    /**
     * Identity of the request this preparer serves; reportError compares it by reference with the
     * parent's current session before delivering an error.
     */
    public Object callbackTag;
    public AnalyticsSession session;
    public PlaybackFlags flags;
    /**
     * Key from buildPlayInfo, used for download index lookups, the session cache lookup, the
     * cached-meta query and the meta URL.
     */
    public String playInfo;
    /**
     * Counts retry broadcasts: the first one triggers another attempt and every later one reports
     * the error carried by the intent; nothing in this class resets it.
     */
    public int retryCount = 0;

    @NonNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoadSpecPreparer(@NonNull Context context, @NonNull String mediaId, @NonNull VdoInitParams initParams,
                            @NonNull PlaybackState playbackState, boolean cacheAnnotations,
                            @NonNull OfflineStore dbHelper, @NonNull PlayerDelegate parent) {
        this.context = context;
        this.initParams = initParams;
        this.cacheAnnotations = cacheAnnotations;
        this.playbackState = playbackState;
        this.mediaId = mediaId;
        this.dbHelper = dbHelper;
        this.parent = parent;
        this.metaFetcher = new MetaFetcher(context);
        // The receiver is registered at construction, so a retry broadcast can arrive before
        // prepare has run; in that case playInfo and flags may still be null when fetchMeta is
        // reached.
        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver, new IntentFilter("vdo-action-retry-playback"));
    }

    /**
     * Builds the offline key JSON from the store: the key set id for playInfo plus the
     * offline_vdos row's filePath and manifest joined with the platform separator, e.g. "/data/v"
     * and "m.mpd" give "/data/v/m.mpd". Throws IllegalStateException when the key id is null, no
     * row exists, or either column is null or empty.
     */
    public static String buildSessionKeyJson(OfflineStore dbHelper, String playInfo) throws JSONException {
        String extKeySetId = dbHelper.getKeyId(playInfo);
        String extManifest = null;
        // The query runs while holding the store instance's monitor, so it is serialized with any
        // other code that synchronizes on the same store.
        synchronized (dbHelper) {
            Cursor cursor = dbHelper.database.getReadableDatabase()
                    .query("offline_vdos", new String[]{"mediaId", "filePath", "manifest"}, "mediaId = ?",
                            new String[]{playInfo}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                    String manifest = cursor.getString(cursor.getColumnIndexOrThrow("manifest"));
                    if (!PlaybackUtils.isNullOrEmpty(filePath) && !PlaybackUtils.isNullOrEmpty(manifest)) {
                        extManifest = filePath + File.separator + manifest;
                    }
                }
            } finally {
                // Closed in finally so a failing getColumnIndexOrThrow does not leave the cursor
                // open.
                cursor.close();
            }
        }
        if (extKeySetId == null || extManifest == null) {
            throw new IllegalStateException("Invalid entry");
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ext_manf", extManifest);
        jsonObject.put("ext_kt", "ksid");
        jsonObject.put("ext_k", extKeySetId);
        return jsonObject.toString();
    }

    /**
     * Download-allowed or offline-eligible params use mediaId directly as the key; any other
     * params need a video id extracted from playbackInfo, which is where the declared exceptions
     * can come from.
     */
    public static String buildPlayInfo(VdoInitParams initParams) throws UnsupportedEncodingException, JSONException {
        if (initParams.allowDownload || PlaybackUtils.isOfflineEligible(initParams)) {
            return initParams.mediaId;
        } else {
            return PlaybackUtils.extractVideoId(initParams.playbackInfo);
        }
    }

    /**
     * Decodes the download request data as UTF-8 JSON and reads saved_offline; malformed JSON or a
     * missing key both yield false.
     */
    public static boolean isSavedOffline(Download download){
        JSONObject bundle = null;
        try {
            String manifest = new String(download.request.data, Charsets.UTF_8);
            bundle = new JSONObject(manifest);
        } catch (JSONException je) {
            Log.getStackTraceString(je);
        }
        return bundle != null && bundle.optBoolean("saved_offline", false);
    }

    @Override
    public void onError(String response, int statusCode, String url, Throwable t) {
        if (released) {
            // ignore
            return;
        }
        int code;
        String msg = null;
        if (statusCode >= 400 && statusCode < 500) {
            Pair<Integer, String> parsed = PlaybackUtils.parseErrorResponse(response);
            code = statusCode == 404 ? 5135 : 5122;
            if (parsed.first != null) {
                code = parsed.first;
            }
            if (parsed.second != null) {
                msg = parsed.second;
            }

        } else if (statusCode >= 500 && statusCode < 600) {
            // meta server 500x error
            code = 5123;
        } else if (t instanceof IOException) {
            code = 5124;
        } else {
            code = 5120;
        }
        // The throwable's simple class name becomes the error stage; "MetaFetchFailure" is used
        // when no throwable was supplied.
        String stage = t != null ? t.getClass().getSimpleName() : "MetaFetchFailure";
        RequestError err = new RequestError(stage, statusCode, url, response);
        // A parsed message wins over the default; an empty parsed message falls back to the text
        // for the chosen code.
        if (msg == null || msg.isEmpty()) {
            msg = ErrorMessages.getMessage(code);
        }
        reportError(new ErrorResult(code, msg, err));
    }

    @Override
    public void onResult(String metaUrl, String stackTrace) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("metaUrl", metaUrl);
            jsonObject.put("statusCode", -1);
            jsonObject.put("isCronetEnabled", false);
            jsonObject.put("stackTrace", stackTrace);

            if (session == null)
                return;
            try {
                session.addEvent("metaFailed", jsonObject.toString());
            } catch (Exception e) {
                // ignore
            }
        }catch (JSONException je){
            // ignore
        }
    }

    @Override
    public void onTimed(String playerConfigJson, long duration, String url, String responseHeaders) {
        // Stored before any check so that a later retry broadcast can reprocess this response even
        // if it is rejected below.
        metaJson = playerConfigJson;
        metaUrl = url;

        // Only responses from the "/api/meta/o/" path are validated. They count as valid if any
        // one of the MPD XML, the h6 manifest or manifest2 is non-empty, and unparsable JSON
        // counts as invalid. An invalid response is logged as invalidMeta and triggers a new fetch
        // whose URL uses "/api/meta/" instead.
        if (metaUrl.contains("/api/meta/o/")) {
            boolean isValidMeta = false;
            try {
                MediaMetadata2 mediaMetadata = new MediaMetadata2(playerConfigJson);
                boolean isLatestMPD = (mediaMetadata.getMpdAsXml() != null && !mediaMetadata.getMpdAsXml().isEmpty());
                isValidMeta = isLatestMPD
                        || !mediaMetadata.metadataTable.getH6().getManifest().toStringUtf8().isEmpty()
                        || !mediaMetadata.getManifest2().isEmpty();
            } catch (MetaParseException e) {
                // unparsable meta is treated as invalid
            }
            if (!isValidMeta) {
                if (session != null) {
                    session.addEvent("invalidMeta", playerConfigJson);
                }
                if (!released) {
                    fetchMeta(playInfo, initParams.referrer, "/api/meta/");
                }
                return;
            }
        }

        // The fetch duration is recorded on the session even when the preparer has already been
        // released; only the meta processing below is skipped.
        if (session != null) {
            session.setDuration(duration);
        }

        if (released) {
            // ignore
            return;
        }

        processMeta(playerConfigJson, null);
    }

    public synchronized Pair<Boolean, Boolean> checkDownloadStatus(@NonNull final Context context, String playInfo) {
        // returns download_complete, download_expired
        if (playInfo == null) {
            return new Pair<>(false, false);
        }
        // check if media has been fully downloaded
        final DownloadTracker downloadTracker = DownloadManagerHolder.getTracker(context);
        try {
            download = downloadTracker.downloadIndex.getDownload(playInfo);
            if (download == null) {
                return new Pair<>(false, false);
            }
            savedOffline = isSavedOffline(download);
            if (!savedOffline) {
                DownloadStatus ds = DownloadStatus.fromDownload(download);
                final boolean isExpired = ds.isExpired(context);
                if (isExpired){
                    RequestError error = new RequestError("DRM KEYS EXPIRED", -1, null, null);
                    this.reportError(new ErrorResult(6187, ErrorMessages.getMessage(6187), error));
                }
                return new Pair<>(true, isExpired);
            } else {
                return new Pair<>(true, false);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            OfflineStore.getInstance(context).reportErrorAsync(e,null,true);
            return new Pair<>(false, false);
        }
    }

    /**
     * Reads a nested value: the request data is parsed as JSON, its "dlspec" string is parsed as
     * JSON again, and that object's "dss.meta" string is returned. Returns null without a
     * download, but getString throws JSONException if either key is missing.
     */
    public String getDssMeta() throws JSONException {
        final String dlspec;
        JSONObject dlspecObj = null;
        if (download != null) {
            dlspecObj = new JSONObject(new String(download.request.data, Charsets.UTF_8));
        }

        dlspec = dlspecObj != null ? dlspecObj.getString("dlspec") : null;
        return dlspec != null ? new JSONObject(dlspec).getString("dss.meta") : null;
    }

    /**
     * Saved-offline downloads get an empty JSON object. Otherwise the download's key set id is
     * encoded with Base64.DEFAULT, which wraps long output and ends it with a newline, and is put
     * under ext_k with an empty manifest path. A null key set id throws IllegalStateException.
     */
    public String buildOfflineKeyJson() throws JSONException {
        if (savedOffline) {
            return new JSONObject().toString();
        }
        // build the keys json from the download's key set id
        final String extKeySetId = download.request.keySetId == null ? null : Base64.encodeToString(download.request.keySetId, Base64.DEFAULT);
        final String manifestPath = "";
        if (extKeySetId == null) {
            throw new IllegalStateException("Invalid entry");
        }
        JSONObject object = new JSONObject();
        object.put("ext_manf", manifestPath);
        object.put("ext_kt", "ksid");
        object.put("ext_k", extKeySetId);

        return object.toString();
    }

    /**
     * Picks a stream type from the meta's tech names, optionally narrowed by prefs. "*" keeps
     * every tech name in meta order, names without "*" keep prefs order, and "-x" removes x. For
     * example, tech names [dash, hlse, h6] with prefs [*, -dash] leave [hlse, h6], which returns
     * HLSE unless downloadSpec is a dotted pair, in which case the result is null and h6 is never
     * tried.
     */
    public StreamType selectFormat(String downloadSpec, String[] prefs) {
        String[] variants = metaInfo.getTechNames();
        if (prefs.length != 0) {
            List<String> allowedVariants = Arrays.asList(variants);
            List<String> prefVariants = Arrays.asList(prefs);
            List<String> excluded = new ArrayList<>();
            List<String> selected = new ArrayList<>();
            boolean selectedAll = false;

            // With "*" present, the loop below only collects exclusions; plain names are skipped
            // because every allowed name is already selected.
            if (prefVariants.contains("*")) {
                selected.addAll(allowedVariants);
                selectedAll = true;
            }
            for (String prefVariant : prefVariants) {
                if (prefVariant.startsWith("-")) {
                    excluded.add(prefVariant.substring(1));
                } else if (!selectedAll && allowedVariants.contains(prefVariant)) {
                    selected.add(prefVariant);
                }
            }
            selected.removeAll(excluded);
            variants = selected.toArray(new String[0]);
        }
        for (String variant : variants) {
            // Dash is accepted only with a license server in the meta or a supported security
            // level; otherwise the loop moves on to the next candidate. Unknown names are skipped.
            if ("dash".equals(variant)) {
                if (!metaInfo.getLicenseServers2().isEmpty() || PlaybackUtils.isSecurityLevelSupported()) {
                    return StreamType.DASH;
                }
            } else if ("hlse".equals(variant)) {
                if (PlaybackUtils.isDottedPair(downloadSpec)) {
                    return null;
                }
                return StreamType.HLSE;
            } else if ("h6".equals(variant)) {
                return StreamType.H6;
            }
        }
        return null;
    }

    public void prepare(@NonNull Context context, @NonNull Object callbackTag) {
        // A released preparer cannot start again; callers must create a new instance.
        if (released) {
            throw new IllegalStateException();
        }
        this.callbackTag = callbackTag;
        try {
            // An unusable play info ends preparation at once with error 4101, before any download
            // check, session or fetch.
            playInfo = buildPlayInfo(initParams);
        } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException iae){
            String errorTrace = iae.getMessage();
            Log.getStackTraceString(iae);
            RequestError error = new RequestError("InvalidPI", -1,null,errorTrace);
            reportError(new ErrorResult(4101, ErrorMessages.getMessage(4101),error));
            return;
        }
        // Because savedOffline is false until a status check has run, on a first call this is
        // simply allowDownload.
        boolean downloading = initParams.allowDownload || savedOffline;
        boolean notOwnedOrDownloaded = false;
        // For OTP playback that is not already saved offline, the load is marked not
        // owned/downloaded when playInfo is null, when the index has no entry, or when the lookup
        // fails. The lookup also stores the found entry in download.
        if (!savedOffline && initParams.otp != null && initParams.playbackInfo != null) {
            if (playInfo != null) {
                DownloadTracker downloadTracker = DownloadManagerHolder.getTracker(this.context);
                try {
                    if ((download = downloadTracker.downloadIndex.getDownload(playInfo)) == null) {
                        notOwnedOrDownloaded = true;
                    }
                } catch (IOException e) {
                    Log.getStackTraceString(e);
                    notOwnedOrDownloaded = true;
                }
            } else {
                notOwnedOrDownloaded = true;
            }
        }
        Pair<Boolean, Boolean> downloadStatus = null;
        // The status check runs here only for downloads that passed the ownership test; otherwise
        // it may run later, at the allowDownload check.
        if ((downloading || savedOffline) && !notOwnedOrDownloaded) {
            downloadStatus = checkDownloadStatus(context, playInfo);
        }
        // The flag fields map as follows: preparing gets downloading, ended gets
        // notOwnedOrDownloaded, playing gets savedOffline, and tag gets the play info. Their
        // playability decides both the session key and the meta source in fetchMeta.
        PlaybackFlags playbackFlags = new PlaybackFlags();
        flags = playbackFlags;
        playbackFlags.preparing = downloading;
        playbackFlags.ended = notOwnedOrDownloaded;
        playbackFlags.playing = savedOffline;
        playbackFlags.tag = playInfo;
        // The lookup uses (playInfo, playable) as the key, while a new session is cached under
        // (mediaId, playable); the two keys match when buildPlayInfo returned mediaId.
        session = SessionCache.getInstance().getSession(playInfo, flags.isPlayable());
        boolean isOffline = initParams.allowDownload;
        if (session == null) {
            SessionCache sessionCache = SessionCache.getInstance();
            String offlineMediaId = initParams.mediaId;
            boolean playable = flags.isPlayable();
            AnalyticsSession newSession = null;
            // If session creation fails, session stays null; every later use of session in this
            // class checks for null first.
            try {
                newSession = SessionUtils.createSession(context, offlineMediaId, initParams.playbackInfo,
                        initParams.otp, SessionUtils.getViewerId(context), !playable, isOffline, initParams.referrer);
                sessionCache.sessions.put(new Pair<>(offlineMediaId, playable), newSession);
            } catch (AnalyticsSession.SessionException e) {
                Log.getStackTraceString(e);
            }
            session = newSession;
        }
        if (initParams.allowDownload || savedOffline) {
            // check if media has been fully downloaded, unless checked (and reported) above
            if (downloadStatus == null) downloadStatus = checkDownloadStatus(context, playInfo);
            boolean downloadComplete = downloadStatus.first;
            boolean downloadExpired = downloadStatus.second;
            if (downloadComplete && downloadExpired) {
                // expiry has already been reported
                return;
            }
        }
        // The device DRM info is loaded on a short-lived thread. quitSafely still runs the already
        // posted task, then ends the looper, so the thread exits after this one job and
        // preparation does not wait for it.
        HandlerThread t = new HandlerThread("LoadSpecPreparer-cdm");
        t.start();
        Handler handler = new Handler(t.getLooper());
        handler.post(() -> {
            // The device's DRM properties are read once, off the main thread, into the
            // process-wide cache.
            try {
                if (DrmInfoCache.instance == null) {
                    DrmInfoCache.instance = new DrmInfoCache();
                }
                DrmInfoCache.instance.getDrmInfo();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        });
        t.quitSafely();

        // A release during the steps above stops the load before any network or database meta work
        // starts.
        if (released) {
            // don't fetch meta for released instance
            // don't report anything
            return;
        }

        // The first attempt always uses the "/api/meta/o/" path; onTimed falls back to
        // "/api/meta/" when that response is invalid.
        fetchMeta(playInfo, initParams.referrer, "/api/meta/o/");
    }

    public void reportError(ErrorResult errInfo) {
        // The error is sent to analytics first, even without a session; any failure there is
        // swallowed so delivery to the player still happens.
        try {
            PlaybackReporter.reportLoadError(session, "LoadSpecPreparer", PlaybackUtils.getNetworkTypeName(context), errInfo);
        } catch (Exception e) {
            // ignore
            Log.getStackTraceString(e);
        }
        if (errInfo != null) {
            RequestError error = errInfo.requestError;
            // Fatal errors are only reported to analytics and are never delivered to the player
            // here.
            if (!error.fatal) {
                ErrorDescription errorDescription = new ErrorDescription(errInfo.code, errInfo.message, error.statusCode);
                Object tag = callbackTag;
                PlayerDelegate delegate = parent;
                // Clears every pending callback and message on the parent's delay handler before
                // posting the error event.
                delegate.delayHandler.removeCallbacksAndMessages(null);
                // deliver only to the request this preparer was started for
                if (delegate.state == PlayerDelegate.DelegateState.UNPACKED) {
                    PlayerDelegate.Session2 request = delegate.session;
                    // The tag must be the same object as the parent's current session; an error
                    // from a preparer whose request has since been replaced is dropped.
                    if (request != null && request == tag) {
                        delegate.mainHandler.post(new EventTask(delegate, errorDescription, 0));
                    }
                }
            }
        }
    }

    /**
     * Meta comes from one of three sources: a built-in config for offline-eligible params with no
     * network; a MediaInfoTask on a background thread when the flags are playable; otherwise the
     * cached row, and the network only when nothing is cached.
     */
    public void fetchMeta(String playInfo, String playerId, String metaUrlPath) {
        String otp = initParams.otp;
        // Offline-eligible params skip both the database and the network: a fixed player config is
        // used as the meta, and it is processed right away unless the preparer has been released.
        if (PlaybackUtils.isOfflineEligible(initParams)) {
            // built-in player config, no meta fetch needed
            metaJson = "{\n" +
                    "  \n" +
                    "  \"audioOnly\": false,\n" +
                    "  \"ralroniaBranding\": true,\n" +
                    "  \"enableReportBug\": true,\n" +
                    "  \"aspectRatio\": 1,\n" +
                    "  \"playerConfig\": {\n" +
                    "    \"options\": {\n" +
                    "      \"collapseInSettings\": [\n" +
                    "        \"chapters\"\n" +
                    "      ],\n" +
                    "      \"confirmBeforeAutoResume\": false,\n" +
                    "      \"enableAirPlay\": true,\n" +
                    "      \"enableAutoResumeLocal\": true,\n" +
                    "      \"enableCaptionSearch\": true,\n" +
                    "      \"enableChromecast\": false,\n" +
                    "      \"enableChapters\": true,\n" +
                    "      \"enableDoubleTapSkip\": true,\n" +
                    "      \"enableKeyboardShortcuts\": true,\n" +
                    "      \"enableLockControls\": true,\n" +
                    "      \"enablePiP\": false,\n" +
                    "      \"enableChromecast\": false,\n" +
                    "      \"enableReportBug\": true,\n" +
                    "      \"enableSaveOffline\": false,\n" +
                    "      \"hideControlsOnPause\": true,\n" +
                    "      \"playbackSpeedOptions\": [\n" +
                    "        0.25,\n" +
                    "        0.5,\n" +
                    "        0.75,\n" +
                    "        1,\n" +
                    "        1.25,\n" +
                    "        1.5,\n" +
                    "        1.75,\n" +
                    "        2\n" +
                    "      ],\n" +
                    "      \"primaryColor\": \"#FF0000\",\n" +
                    "      \"showBackward\": true,\n" +
                    "      \"showCaptionsControl\": true,\n" +
                    "      \"showForward\": true,\n" +
                    "      \"showFullScreen\": true,\n" +
                    "      \"showPlayPauseBtn\": true,\n" +
                    "      \"showProgressBar\": true,\n" +
                    "      \"showQualityControl\": true,\n" +
                    "      \"showReplayAtEnd\": true,\n" +
                    "      \"showScrubbingPreview\": false,\n" +
                    "      \"showSpeedControl\": true,\n" +
                    "      \"showTimeText\": true,\n" +
                    "      \"showVolume\": true,\n" +
                    "      \"skipDuration\": 10,\n" +
                    "      \"conserveVolumeAcrossSession\": true,\n" +
                    "      \"conserveSpeedAcrossSession\": true,\n" +
                    "      \"conserveQualityAcrossSession\": true,\n" +
                    "      \"conserveSelectedCaptionLanguage\": true,\n" +
                    "      \"initialPlayButtonShape\": \"circle\",\n" +
                    "      \"initialDurationPosition\": \"none\"\n" +
                    "    }\n" +
                    "  }\n" +
                    "}";
            if (!released) {
                processMeta(metaJson, null);
            }
        } else if (flags.isPlayable()) {
            String offlineMediaId = initParams.mediaId;
            HandlerThread t = new HandlerThread("LoadSpecPreparer");
            t.start();
            Handler handler = new Handler(t.getLooper());
            handler.post(new MediaInfoTask(this, offlineMediaId, 1));
            t.quitSafely();
        } else {
            // get meta from db First
            TextPair metaAndAnnotations;
            // The cached meta row is keyed by playInfo, and only the first matching row is used;
            // try-with-resources closes the cursor even if a column lookup throws.
            try (Cursor cursor = OfflineStore.getInstance(context).database.getReadableDatabase()
                    .query("media_item_detail",
                            new String[]{"media_Id", "cs_session_id", "meta_data", "b64Annotations"}, "media_Id = ?",
                            new String[]{playInfo}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndexOrThrow("media_Id"));
                    cursor.getString(cursor.getColumnIndexOrThrow("cs_session_id"));
                    String metaData = cursor.getString(cursor.getColumnIndexOrThrow("meta_data"));
                    String annotations = cursor.getString(cursor.getColumnIndexOrThrow("b64Annotations"));
                    metaAndAnnotations = new TextPair();
                    metaAndAnnotations.first = metaData;
                    metaAndAnnotations.second = annotations;
                } else {
                    metaAndAnnotations = null;
                }
            }
            // With nothing cached, the URL is built as base + path + playInfo, then "/player/" +
            // playerId if one is given, then the OTP. For example, playInfo "abc", playerId "p1"
            // and a plain OTP "x" give "<base>/api/meta/o/abc/player/p1?otp=x"; a dotted-pair OTP
            // is sent as token= instead. All callers pass initParams.referrer as playerId.
            if (metaAndAnnotations == null) {
                metaUrl = "https://dev.player-api.example" + metaUrlPath + playInfo;
                if (playerId != null && !playerId.isEmpty()) {
                    metaUrl = metaUrl + "/player/" + playerId;
                }
                if (PlaybackUtils.isDottedPair(otp)) {
                    metaUrl = metaUrl + "?token=" + otp;
                } else {
                    metaUrl = metaUrl + "?otp=" + otp;
                }
                // The result comes back asynchronously through onTimed, onError or onResult on
                // this instance.
                metaFetcher.start(metaUrl, initParams.otpDigest, initParams, this);
            } else {
                metaJson = metaAndAnnotations.first;
                if (!released) {
                    String a2Json = null;
                    if (cacheAnnotations) {
                        a2Json = metaAndAnnotations.second;
                    }
                    processMeta(metaJson, a2Json);
                }

            }
        }
    }

    public void processMeta(String playerConfigJson, String annotations) {
        // Turns meta JSON into a load: parse it, settle the error-message language, record
        // analytics, post a MediaInfoTask in mode 0 to the main thread, replace the cached meta
        // row, and dispatch events on a background thread. Unparsable JSON ends the method
        // silently, with no task, no cache write and no error report.
        try {
            metaInfo = new MediaMetadata2(playerConfigJson);

            PlaybackInfo.ErrorMessageLanguage responseMsgLng = metaInfo.metadataTable.getLanguage();
            PlaybackInfo.ErrorMessageLanguage storedMsgLng = ErrorMessageStore.getInstance(context).getErrorMessageLanguage(responseMsgLng.getHash());
            boolean isResponseMsgLngHashEmpty = responseMsgLng.getHash().isEmpty();
            // The stored language is looked up by the response's own hash, so a non-null result
            // normally has an equal hash. For example, response hash "h1" with nothing stored
            // starts a fetch; with "h1" stored, strings load from "h1"; an empty response hash
            // loads from the stored hash, or from "" when nothing is stored.
            boolean areMsgLngHashEqual = storedMsgLng != null && Objects.equals(storedMsgLng.getHash(), responseMsgLng.getHash());
            // A language fetch runs when nothing is stored for a non-empty hash, or when the
            // stored hash differs from a non-empty response hash. Otherwise strings load from the stored
            // hash, or from "" when nothing is stored.
            if ((storedMsgLng == null && !PlaybackUtils.isNullOrEmpty(responseMsgLng.getHash()))
                    || (!isResponseMsgLngHashEmpty && !areMsgLngHashEqual))
                new LanguageFetcher(context).fetch(metaInfo.metadataTable.getLanguage());
            else {
                LocalizationManager.getInstance(context).loadStrings(context, null, storedMsgLng != null ? storedMsgLng.getHash() : "");
            }
        } catch (MetaParseException e) {
            // Ignore this meta JSON
            Log.getStackTraceString(e);
            return;
        }

        try {
            if (session != null) {
                session.addEvent("gotMeta", playerConfigJson);
                String videoId;
                // The analytics video id mirrors buildPlayInfo, except that offline-eligible
                // params without allowDownload still extract the id from playbackInfo.
                if (initParams.allowDownload)
                    videoId = initParams.mediaId;
                else
                    videoId = PlaybackUtils.extractVideoId(initParams.playbackInfo);
                String[] variants = metaInfo.getTechNames();
                long metaDuration = metaInfo.getDurationMillis();
                // The duration is converted from milliseconds to whole seconds by truncation, e.g.
                // 125900 ms becomes 125; zero or negative durations become 0.
                int mediaDuration = metaDuration > 0 ? (int) (metaDuration / 1000) : 0;

                session.onTrack(videoId, metaInfo.metadataTable.getTitle(), mediaDuration, variants);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        String version = metaInfo.metadataTable.getVersion();
        if (session != null) {
            session.onRequest(version);
        }

        mainHandler.post(new MediaInfoTask(this, playerConfigJson, 0));

        // keep only the latest meta cached
        OfflineStore dbHelperInstance = OfflineStore.getInstance(context);
        String offlineMediaId = initParams.mediaId;
        String sessionId = session != null ? session.sessionId : null;
        // Deleting every row before inserting leaves the table holding only this meta. The row is
        // keyed by mediaId, while fetchMeta looks it up by playInfo.
        dbHelperInstance.database.getReadableDatabase().execSQL("delete from media_item_detail");
        ContentValues values = new ContentValues();
        values.put("media_Id", offlineMediaId);
        values.put("cs_session_id", sessionId);
        values.put("meta_data", playerConfigJson);
        // A null annotations value (built-in, network or retry meta) is written as null, so the
        // next cache hit carries no annotations.
        values.put("b64Annotations", annotations);
        dbHelperInstance.insertRow("media_item_detail", values);

        HandlerThread t = new HandlerThread("bgThread");
        t.start();
        Handler handler = new Handler(t.getLooper());
        // Event dispatch gets its own short-lived thread, which quits after the posted task has
        // run, independent of the main-thread MediaInfoTask posted above.
        handler.post(new EventDispatchTask(this, playerConfigJson, 0, annotations));
        t.quitSafely();
    }

    public final BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries are ignored once released, so neither a reprocess nor an error report
            // happens.
            if (released) {
                return;
            }
            if (retryCount == 0) {
                retryCount++;
                // retry meta fetch attempt once
                if (metaJson != null) {
                    // Known meta is reprocessed without going back to the network; only when no
                    // meta arrived is the full fetch repeated from the "/api/meta/o/" path.
                    processMeta(metaJson, null);
                } else {
                    // check if offline mode
                    fetchMeta(playInfo, initParams.referrer, "/api/meta/o/");
                }
            } else {
                // The intent is expected to carry an ErrorResult under "error"; a missing extra
                // reaches reportError as null, which skips delivery to the player.
                ErrorResult errResult = (ErrorResult) intent.getSerializableExtra("error");
                reportError(errResult);
            }
        }
    };
}
