/*
 * Turns a prepare request into player state and a Media3 MediaItem, and maps playback failures to
 * numeric error codes with messages. loadRequest parses the request's metadata, fills mediaUri,
 * licenseUrl, offlineKeySetId, downloadRequest, captions and playerOption, and reports either an
 * error or completion through handler messages. createMediaItem then reads those fields with
 * initRequest to build a Widevine DRM configuration carrying license request headers, using either
 * the stored download or a manifest. fetchLicense reads the remaining license durations for the
 * stored key set id and logs them. toPlaybackError and mapDrmException classify exceptions by type
 * and cause chain, and stop clears the per-request fields.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadRequest;

import com.google.common.base.Charsets;
import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.net.PlayerUtils.SecurityLevel;
import com.ralronia.aegis.core.reporting.ErrorReporter;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.util.ManifestUtils;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.player.VdoInitParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackSource extends VdoExoPlayerBase {
    /**
     * Manifest location for the current request: a path from the request JSON, an empty string, or
     * the metadata manifest, depending on the request state; read by createMediaItem and reset to
     * null by stop.
     */
    @Nullable public String mediaUri;
    /**
     * License server root derived in loadRequest from the metadata's license servers; used as the
     * license URI by fetchLicense and createMediaItem, and reset to null by stop.
     */
    @Nullable public String licenseUrl;
    /**
     * Shared by every instance; loadRequest installs it as the process-wide default only when no
     * other handler exists, so HTTP connections keep cookies from the servers that set them.
     */
    public static final CookieManager cookieManager = new CookieManager();
    static {
        // ACCEPT_ORIGINAL_SERVER stores only cookies whose domain matches the server that sent
        // them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Only passes its arguments to the base class; all per-request state is filled later by
     * loadRequest.
     */
    public PlaybackSource(Context context, Player playbackEngine, @Nullable SurfaceView surfaceView, @Nullable AnalyticsSession analyticsSession) {
        super(context, playbackEngine, surfaceView, analyticsSession);
    }

    /**
     * Must run before createMediaItem and fetchLicense, which read the fields it sets. On any
     * failure it posts message 1 with an ErrorResult and returns early, so message 2 is sent only
     * after every step has either succeeded or fallen back.
     */
    @Override
    public final void loadRequest(@NonNull PlayerEvents.PrepareParams prepareRequest) {
        String licenseServers;
        try {
            // This is the field's own list, so clearing it below empties this.captions too.
            ArrayList<Caption> captions = this.captions;

            MediaMetadata2 mediaSource = new MediaMetadata2(prepareRequest.playbackInfo);
            PlaybackInfo.MetadataTable metadataTable = mediaSource.metadataTable;

            this.mediaSource = mediaSource;
            this.mediaTitle = metadataTable.getTitle();
            this.mediaDescription = metadataTable.getDescription();
            this.duration = mediaSource.getDurationMillis();

            // set captions
            try {
                captions.clear();
                // Captions are built from metadata only outside the playable state; in that state
                // createMediaItem loads them from the download request's data.
                if (!prepareRequest.state.isPlayable()) {
                    mediaSource.buildCaptions(captions);
                }
            } catch (Exception e) {
                // A caption failure is swallowed on purpose, so that playback can still be
                // prepared without subtitles.
                Log.getStackTraceString(e);
            }

            if (!prepareRequest.state.isPlayable()) {
                this.mediaUri = mediaSource.getManifest2();
            }
            licenseServers = mediaSource.getLicenseServers2();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            ErrorResult errorResult = new ErrorResult(
                    3100,
                    ErrorMessages.getMessage(3100),
                    new RequestError(e.getClass().getSimpleName(), -1, null, e.getMessage())
            );
            handler.obtainMessage(1, errorResult).sendToTarget();
            return;
        }
        if (prepareRequest.state.isPlayable()) {
            try {
                // In the playable state the license token, not an id parsed from playbackInfo,
                // becomes mediaId.
                mediaId = prepareRequest.initParams.licenseToken;

                String rootUrl = licenseServers;
                // The suffix is stripped only while playing. For example, "base/wv/key" becomes
                // "base", while a value without "/wv" is kept whole.
                if (prepareRequest.state.playing) {
                    int indexOfVdoPlayback = rootUrl.indexOf("/wv");
                    if (indexOfVdoPlayback >= 0) {
                        rootUrl = rootUrl.substring(0, indexOfVdoPlayback);
                    }
                }
                licenseUrl = rootUrl;

                // When not playing, the manifest path comes from the "ext_manf" key of the JSON
                // held in prepareRequest.subtitle; a missing key or malformed JSON throws
                // JSONException and ends with code 4101.
                mediaUri = prepareRequest.state.playing ? "" : new JSONObject(prepareRequest.subtitle).getString("ext_manf");

                // extract downloadRequest
                Download download = prepareRequest.download;
                // Kept only when a download is attached; createMediaItem relies on it in its local
                // fallback branch.
                if (download != null) {
                    this.downloadRequest = download.request;
                }

                if (!prepareRequest.state.playing) {
                    // The stored key set id arrives Base64-encoded under "ext_k"; invalid Base64
                    // throws IllegalArgumentException, which the catch below turns into code 4101.
                    this.offlineKeySetId = Base64.decode(new JSONObject(prepareRequest.subtitle).getString("ext_k"), Base64.DEFAULT);
                }
            } catch (JSONException | IllegalArgumentException | NullPointerException je) {
                // A null subtitle string or missing init params surfaces as NullPointerException
                // here and is reported the same way as bad JSON.
                Log.getStackTraceString(je);
                ErrorResult errorResult = new ErrorResult(
                        4101,
                        ErrorMessages.getMessage(4101),
                        new RequestError(je.getClass().getSimpleName(), -1, null, je.getMessage())
                );
                handler.obtainMessage(1, errorResult).sendToTarget();
                return;
            }
        } else {
            try {
                // Outside the playable state the id is parsed out of playbackInfo, which can throw
                // JSON or encoding errors.
                mediaId = PlaybackUtils.extractVideoId(prepareRequest.initParams.playbackInfo);

                String rootUrl = licenseServers;
                // Unlike the playable branch, the "/wv" suffix is stripped here whatever the
                // playing flag is.
                int vdoPlaybackIndex = rootUrl.indexOf("/wv");
                if (vdoPlaybackIndex >= 0) {
                    licenseUrl = rootUrl.substring(0, vdoPlaybackIndex); // strip the trailing subpath
                } else {
                    licenseUrl = rootUrl;
                }
            } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException je) {
                Log.getStackTraceString(je);
                ErrorResult errorResult = new ErrorResult(
                        4101,
                        ErrorMessages.getMessage(4101),
                        new RequestError(je.getClass().getSimpleName(), -1, null, je.getMessage())
                );
                handler.obtainMessage(1, errorResult).sendToTarget();
                return;
            }
        }

        // set mediaInfo
        int mediaType = prepareRequest.state.isPlayable() ? 2 : 1;
        // The type passed is 2 in the playable state and 1 otherwise.
        this.mediaInfo = new MediaInfo(mediaType, mediaId, mediaTitle, mediaDescription, duration);

        // install a default cookie handler if none is set
        if (CookieHandler.getDefault() == null) {
            // An existing default handler is left untouched, so an app-wide cookie policy set
            // elsewhere wins.
            CookieHandler.setDefault(cookieManager);
        }

        // set playerOption
        try {
            // The scrub path comes from the download when one is attached and is an empty string
            // otherwise.
            String scrubPath = prepareRequest.download != null ? DownloadStatus.getScrubPath(prepareRequest.download) : "";
            playerOption = this.mediaSource.toPlayerOption(prepareRequest.initParams.licenseToken, prepareRequest.initParams.extraParams, scrubPath, null);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            // A failed conversion still leaves a non-null option object, so the prepare completes
            // instead of failing.
            playerOption = new PlayerOption(); // empty PlaybackOptions
        }

        // send PREPARE_COMPLETE
        handler.obtainMessage(2).sendToTarget();
    }

    /**
     * Reads how long the stored license remains valid. Both values stay at -1 when any step fails,
     * and that sentinel is still logged, so a logged -1 means the lookup did not succeed.
     */
    @Override
    public final void fetchLicense() {
        long licenseFetchDurationMs = -1;
        long playbackTillLicenseFetchMs = -1;
        try {
            final String licenseServerUrl = licenseUrl;
            final String userAgent = "VdoDash";

            DefaultHttpDataSource.Factory licenseDataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
            DrmSessionEventListener.EventDispatcher eventDispatcher = new DrmSessionEventListener.EventDispatcher();

            // The false flag lets a license URL carried in the DRM data take precedence over
            // licenseServerUrl, per Media3's HttpMediaDrmCallback.
            HttpMediaDrmCallback callback = new HttpMediaDrmCallback(licenseServerUrl, false, licenseDataSourceFactory);
            DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
            builder.setKeyRequestParameters(null);
            DefaultDrmSessionManager d = builder.build(callback);
            OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(d, eventDispatcher);

            // Relies on offlineKeySetId set by loadRequest; the pair holds the license and
            // playback durations as the helper reports them.
            Pair<Long, Long> durations = offlineLicenseHelper.getLicenseDurationRemainingSec(offlineKeySetId);
            licenseFetchDurationMs = durations.first;
            playbackTillLicenseFetchMs = durations.second;

            // Releases the DRM session manager the helper holds once the query has returned.
            offlineLicenseHelper.release();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        // add event - licenseDuration. throw away exception if any
        try {
            // Logging is skipped when no event logger is attached, and a JSON failure is only
            // logged so it cannot affect playback.
            if (eventLogger != null) {
                JSONObject jo = new JSONObject();
                jo.put("license", licenseFetchDurationMs);
                jo.put("playback", playbackTillLicenseFetchMs);
                eventLogger.addEvent("licenseDuration", jo.toString());
            }
        } catch(Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Builds the item the player will load. It reads fields filled by loadRequest and initRequest,
     * so it must follow a successful prepare for the same request.
     */
    @Override
    public final MediaItem createMediaItem(String userAgent, SecurityLevel securityLevel) {
        // In the playable state mediaUri holds a filesystem path and becomes a file URI; otherwise
        // it is parsed as a URI string.
        Uri mediaUri = this.initRequest.state.isPlayable() ? Uri.fromFile(new File(this.mediaUri)) : Uri.parse(this.mediaUri);

        MediaItem.DrmConfiguration drmConfig;
        // Playable but not playing uses the stored license: the key set id is attached, so the
        // player restores existing keys instead of requesting new ones.
        if (this.initRequest.state.isPlayable() && !this.initRequest.state.playing) {
            byte[] keySetId = offlineKeySetId;
            String licenseServerUrl = licenseUrl;
            String packageName = context == null ? null : context.getApplicationContext().getPackageName();
            // L3 is enforced either when the caller asks for SecurityLevel.L3 or when playbackInfo
            // flags it through isEnforceAl3.
            boolean enforceL3 = securityLevel == SecurityLevel.L3
                    || (this.initRequest.playbackInfo != null && PlaybackUtils.isEnforceAl3(this.initRequest.playbackInfo));

            // Media3 sends these entries as HTTP headers on each license request; optional values
            // are added only when non-null, so absent fields produce no header.
            Map<String, String> requestHeaders = new HashMap<>();
            if (packageName != null) {
                requestHeaders.put("packageName", packageName);
            }
            // Only this stored-license branch sends the expiry and offline markers; the online
            // branch omits them.
            requestHeaders.put("failOnKeyRequestWithExpiry", "failOnKeyRequestWithExpiry");
            requestHeaders.put("wrapped", "wrapped");
            VdoInitParams initParams = this.initRequest.initParams;
            if (initParams.otp != null) {
                requestHeaders.put("otp", initParams.otp);
            }
            if (initParams.playbackInfo != null) {
                requestHeaders.put("playbackInfo", initParams.playbackInfo);
            }
            if (this.initRequest.language != null) {
                requestHeaders.put("playerViewId", this.initRequest.language);
            }
            if (initParams.licenseToken != null) {
                requestHeaders.put("videoId", initParams.licenseToken);
            }
            if (initParams.otpDigest != null) {
                requestHeaders.put("languageCode", initParams.otpDigest);
            }
            if (this.mediaSource != null) {
                requestHeaders.put("enforceHardwareAttestation",
                        this.mediaSource.metadataTable.getDash().getEnforceHardwareAttestation() ? "true" : "false");
            }
            requestHeaders.put("l3EnforcementValue", enforceL3 ? "true" : "false");
            // This branch always sends the fixed user agent string and ignores the userAgent
            // argument.
            requestHeaders.put("userAgent", "VdoDash");
            requestHeaders.put("offlinePlayback", "offlinePlayback");

            drmConfig = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(licenseServerUrl)
                    .setLicenseRequestHeaders(requestHeaders)
                    .setKeySetId(keySetId)
                    .build();
        } else {
            // Online branch: no key set id is set, so keys are fetched from licenseServerUrl when
            // playback starts.
            String licenseServerUrl = licenseUrl;
            PlayerEvents.PrepareParams request = this.initRequest;
            String packageName = context == null ? null : context.getApplicationContext().getPackageName();
            // The href value is read from the app's shared preferences and sent only when present.
            String href = context.getSharedPreferences("VdoZenPlayerSharedPreference", 0).getString("href", null);
            boolean enforceL3 = securityLevel == SecurityLevel.L3
                    || (request.playbackInfo != null && PlaybackUtils.isEnforceAl3(request.playbackInfo));
            String fallbackLicenseServers;
            // A failure while reading fallback servers only drops the fallbackLicenseServerArray
            // header instead of failing item creation.
            if (request != null) {
                try {
                    fallbackLicenseServers = this.mediaSource.getFallbackLicenseServers();
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    fallbackLicenseServers = null;
                }
            } else {
                fallbackLicenseServers = null;
            }

            Map<String, String> requestHeaders = new HashMap<>();
            if (packageName != null) {
                requestHeaders.put("packageName", packageName);
            }
            requestHeaders.put("wrapped", "wrapped");
            VdoInitParams initParams = request.initParams;
            if (initParams.otp != null) {
                requestHeaders.put("otp", initParams.otp);
            }
            if (initParams.playbackInfo != null) {
                requestHeaders.put("playbackInfo", initParams.playbackInfo);
            }
            if (request.language != null) {
                requestHeaders.put("playerViewId", request.language);
            }
            if (initParams.licenseToken != null) {
                requestHeaders.put("videoId", initParams.licenseToken);
            }
            if (initParams.otpDigest != null) {
                requestHeaders.put("languageCode", initParams.otpDigest);
            }
            // Sent in both branches as the string "true" or "false", so the server always receives
            // an explicit value.
            requestHeaders.put("l3EnforcementValue", enforceL3 ? "true" : "false");
            if (request.region != null) {
                requestHeaders.put("integrityCloudId", request.region);
            }
            if (this.mediaSource != null) {
                requestHeaders.put("enforceHardwareAttestation",
                        this.mediaSource.metadataTable.getDash().getEnforceHardwareAttestation() ? "true" : "false");
            }
            if (href != null) {
                requestHeaders.put("href", href);
            }
            // Unlike the stored-license branch, the caller's user agent is forwarded here.
            requestHeaders.put("userAgent", userAgent);
            if (fallbackLicenseServers != null) {
                requestHeaders.put("fallbackLicenseServerArray", fallbackLicenseServers);
            }

            drmConfig = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseUri(licenseServerUrl)
                    .setLicenseRequestHeaders(requestHeaders)
                    .build();
        }

        // The local path needs both the playable state and an attached download, whose request was
        // stored by loadRequest.
        boolean shouldFallbackToLocalManifest =
                (this.initRequest.state).isPlayable()
                        && this.initRequest.download != null;
        MediaItem mediaItem;
        // The download request supplies the item's URI and track data; the media id and DRM
        // configuration are then replaced, and requireNonNull throws if the license token is
        // missing.
        if (shouldFallbackToLocalManifest) {
            // offline video fallback
            mediaItem = this.downloadRequest
                    .toMediaItem(new MediaItem.Builder())
                    .buildUpon()
                    .setMediaId(Objects.requireNonNull(this.initRequest.initParams.licenseToken))
                    .setDrmConfiguration(drmConfig)
                    .build();

            // captions stored with the download request
            List<Pair<String, Caption>> captionsPathList = new ArrayList<>();
            try {
                // Caption entries are read from the download request's data as UTF-8 JSON; a parse
                // error stops the loop, keeping the entries parsed so far.
                JSONArray captionsJson = new JSONObject(new String(this.downloadRequest.data, Charsets.UTF_8)).getJSONArray("captions");
                for (int i = 0; i < captionsJson.length(); i++) {
                    JSONObject captionJson = captionsJson.getJSONObject(i);
                    String captionPath = captionJson.getString("caption_path");
                    JSONObject captionInfo = captionJson.getJSONObject("caption_info");
                    Caption caption = new Caption(
                            captionInfo.optString("url"),
                            captionInfo.optString("lang"),
                            captionInfo.optString("label"),
                            captionInfo.optBoolean("isDefault", false),
                            captionInfo.optString("captionName"));
                    captionsPathList.add(new Pair<>(captionPath, caption));
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            // Each caption's URL is replaced by its local caption_path, and a caption is added
            // only if that file exists, so deleted subtitle files are skipped silently.
            for (Pair<String, Caption> captionPathMap : captionsPathList) {
                Caption caption = captionPathMap.second;
                Caption updatedCaptions = new Caption(captionPathMap.first, caption.getLang(), caption.getLabel(), caption.isDefault(), caption.getCaptionName());
                if(new File(captionPathMap.first).exists())
                    this.captions.add(updatedCaptions);
            }

        } else {
            // Despite its name, this holds the manifest URI for the streaming item.
            Uri licenseUri;
            try {
                // A manifest written locally by ManifestUtils is preferred; a null result falls
                // back to the metadata manifest.
                licenseUri = ManifestUtils.writeManifestFile(context, this.mediaId, this.initRequest.playbackInfo);
                if (licenseUri == null) { // Fallbacks to original manifest
                    licenseUri = Uri.parse(this.mediaSource.getManifest2());
                }
            } catch (Exception e)  { // Fallbacks to original manifest
                // On an exception the URI computed at the top of this method is used, not a newly
                // parsed manifest.
                licenseUri = mediaUri;
            }
            // The item is always marked as DASH, and requireNonNull throws if the state carries no
            // tag.
            mediaItem = new MediaItem.Builder()
                    .setMediaId(Objects.requireNonNull(this.initRequest.state.tag))
                    .setUri(licenseUri)
                    .setMimeType(MimeTypes.APPLICATION_MPD)
                    .setDrmConfiguration(drmConfig)
                    .build();
        }

        // Every caption is offered as WebVTT with its language and label; if any step fails the
        // item is returned without subtitles instead of failing.
        if (!captions.isEmpty()) {
            try {
                List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();

                for (Caption caption : this.captions) {
                    Uri captionUri = Uri.parse(caption.getUrl());
                    MediaItem.SubtitleConfiguration subtitle = new MediaItem.SubtitleConfiguration.Builder(captionUri)
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setLanguage(caption.getLang())
                            .setLabel(caption.getLabel())
                            .build();
                    subtitles.add(subtitle);
                }

                mediaItem = mediaItem.buildUpon()
                        .setSubtitleConfigurations(subtitles)
                        .build();
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
        return mediaItem;
    }

    @Override
    public final void stop() {
        // The base class stops first, then the per-request fields are cleared, so a later
        // createMediaItem without a new loadRequest sees no stale URI, license or key set.
        super.stop();
        this.mediaUri = null;
        this.licenseUrl = null;
        this.offlineKeySetId = null;
        this.downloadRequest = null;
    }

    @Override
    public final PlayerOption getPlayerOption() {
        // Returns whatever loadRequest last set, including its empty fallback option.
        return playerOption;
    }

    /**
     * Decoded from "ext_k" in loadRequest when not playing; used by fetchLicense and the
     * stored-license branch of createMediaItem.
     */
    @Nullable
    public byte[] offlineKeySetId;
    /**
     * Taken from the prepare request's download; the local branch of createMediaItem builds the
     * item and reads caption paths from it.
     */
    @Nullable
    public DownloadRequest downloadRequest;


    /**
     * Picks a numeric code from the exception's type and class and gathers context into a
     * RequestError. A message from the DRM mapping overrides the default text for the code.
     */
    @Override
    public final ErrorResult toPlaybackError(final ExoPlaybackException error) {
        // Fields not set by a branch keep these defaults: -1 for the HTTP code and null for URI,
        // headers, body and message.
        int defaultErrorCode;
        String message;
        String mediaUri = null;
        int httpResponseCode = -1;
        String allLogs = null;
        String responseBody = null;
        String messageText = null;
        Exception exception;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                message = "source";
                exception = error.getSourceException();
                // DRM session failures are delegated so source and renderer errors share one
                // mapping.
                if (exception instanceof DrmSession.DrmSessionException) {
                    Pair<Integer, String> p = mapDrmException(((DrmSession.DrmSessionException) exception));
                    defaultErrorCode = p.first;
                    messageText = p.second;
                } else if (exception instanceof HttpDataSource.HttpDataSourceException) { // implies source error
                    // The URL stays null when the failing data spec or its URI is missing.
                    String url = null;
                    try {
                        url = ((HttpDataSource.HttpDataSourceException) exception).dataSpec.uri.toString();
                    } catch (NullPointerException ignored) {

                    }
                    // Only invalid response codes carry an HTTP status; other HTTP failures keep
                    // -1 and fall into the final else of each range check.
                    boolean isInvalidResponseCode = exception instanceof HttpDataSource.InvalidResponseCodeException;
                    if (isInvalidResponseCode) {
                        httpResponseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;
                    }

                    // Requests whose URL contains "mpd" get their own codes. For example, 503 on
                    // such a URL gives 5133, while 404 on any other URL gives 5112.
                    if (url != null && url.contains("mpd")) {
                        if (httpResponseCode >= 400 && httpResponseCode < 500) {
                            defaultErrorCode = 5132;
                        } else if (httpResponseCode >= 500 && httpResponseCode < 600) {
                            defaultErrorCode = 5133;
                        } else {
                            defaultErrorCode = 5130;
                        }
                    } else {
                        if (httpResponseCode >= 400 && httpResponseCode < 500) {
                            defaultErrorCode = 5112;
                        } else if (httpResponseCode >= 500 && httpResponseCode < 600) {
                            defaultErrorCode = 5113;
                        } else {
                            defaultErrorCode = 5114; // retain code for response code like 302, 100
                        }

                        // response headers and body are collected only for http errors
                        if (isInvalidResponseCode) {
                            HttpDataSource.InvalidResponseCodeException responseError =
                                    (HttpDataSource.InvalidResponseCodeException) exception;
                            // Headers without a name are skipped, and each remaining header
                            // becomes a JSON array of its values; any failure leaves allLogs null.
                            try {
                                JSONObject headersJson = new JSONObject();
                                Map<String, List<String>> headerFields = responseError.headerFields;
                                if (headerFields != null) {
                                    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                                        if (entry.getKey() == null) {
                                            continue; // status line has no header name
                                        }
                                        headersJson.put(entry.getKey(), new JSONArray(entry.getValue()));
                                    }
                                }
                                allLogs = headersJson.toString();
                            } catch (Exception e) {
                                Log.e("VdoUtils", "Failed to build error JSON", e);
                                allLogs = null;
                            }
                            try {
                                byte[] body = responseError.responseBody;
                                if (body != null) {
                                    try {
                                        responseBody = new String(body, StandardCharsets.UTF_8);
                                        // Long bodies are cut: a 350-character body becomes its
                                        // first 200 characters followed by "...".
                                        if (responseBody.length() > 200) {
                                            responseBody = responseBody.substring(0, 200) + "...";
                                        }
                                    } catch (Exception e) {
                                        responseBody = "Failed to decode response body: " + e.getMessage();
                                    }
                                } else {
                                    // A marker string tells a missing body apart from a failed
                                    // decode.
                                    responseBody = "No response body";
                                }
                            } catch (Exception e) {
                                Log.e("VdoUtils", "Failed to build error JSON", e);
                                responseBody = null;
                            }
                        }
                    }
                    // Manifest failures do not collect headers or a body, but both kinds of HTTP
                    // failure record the URL.
                    mediaUri = url;
                } else if (exception instanceof ParserException) {
                    // ParserException is tested after the HTTP types, so any exception not matched
                    // by them ends up here.
                    defaultErrorCode = 6130;
                } else if(this.initRequest.state.isPlayable() ) { // offline errors
                    // file not found error
                    defaultErrorCode = 5160; // treat it as generic offline error
                    // Walks the whole cause chain, so a FileNotFoundException nested at any depth
                    // yields 5161; otherwise the generic 5160 stays.
                    if (exception instanceof FileDataSource.FileDataSourceException) {
                        Throwable cause = exception;
                        // search recursively through exception causes to find the file error
                        while (cause != null) {
                            if (cause instanceof FileNotFoundException) {
                                defaultErrorCode = 5161;
                                break;
                            }
                            cause = cause.getCause();
                        }
                    } else if ("PlaceholderDataSource cannot be opened".equals(exception.getMessage())) { // special exception message for this case
                        defaultErrorCode = 5161;
                    }

                } else { // implies non-offline
                    defaultErrorCode = 5110;
                }
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                message = "renderer";

                Exception rendererError = error.getRendererException();
                exception = rendererError;

                if (rendererError instanceof DrmSession.DrmSessionException) {
                    Pair<Integer, String> p = mapDrmException(((DrmSession.DrmSessionException) rendererError));
                    defaultErrorCode = p.first;
                    messageText = p.second;
                } else if(rendererError instanceof MediaCodec.CryptoException){
                    // Raw crypto codes 1 to 5 map in order to 6190 to 6194; any other value gives
                    // 6196.
                    int exceptionCode = ((MediaCodec.CryptoException)rendererError).getErrorCode();
                    switch (exceptionCode) {
                        case 1:
                            defaultErrorCode = 6190;
                            break;
                        case 2:
                            defaultErrorCode = 6191;
                            break;
                        case 3:
                            defaultErrorCode = 6192;
                            break;
                        case 4:
                            defaultErrorCode = 6193;
                            break;
                        case 5:
                            defaultErrorCode = 6194;
                            break;
                        default:
                            defaultErrorCode = 6196;
                            break;
                    }

                    // During a license renewal, a recorded license error above 2000 replaces 6190
                    // and is then reset, so it is reported only once.
                    if(defaultErrorCode == 6190){
                        // use the recorded license error during a license renewal
                        if (licenseErrorCode > 2000 && licenseRenewal) {
                            defaultErrorCode = licenseErrorCode;
                            messageText = licenseErrorMsg;
                            licenseErrorCode = 0;
                            licenseErrorMsg = "";
                        }
                    }
                }
                else if(rendererError instanceof MediaCodecRenderer.DecoderInitializationException){
                    // Decoder start-up failures get their own code; every other renderer exception
                    // gets 6120.
                    defaultErrorCode = 6122;
                }
                else {
                    defaultErrorCode = 6120;
                }
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
            default:
                message = "unexpected";

                RuntimeException unexpectedError = error.getUnexpectedException();
                exception = unexpectedError;
                // Surface-related unexpected errors are split out with 6121; anything else gives
                // 6101.
                defaultErrorCode = VdoExoPlayerBase.isSurfaceError(unexpectedError) ? 6121 : 6101;
                break;
        }
        // The stack trace of the specific exception is stored, along with the collected headers
        // and truncated body.
        RequestError requestError = new RequestError(message, httpResponseCode, mediaUri, Log.getStackTraceString(exception), false,allLogs,responseBody);
        requestError.toString();
        Log.getStackTraceString(error);
        if (defaultErrorCode == 2036 || defaultErrorCode == 2039) {
            ErrorReporter.getInstance();
        }
        // The DRM mapping's text takes priority; otherwise the message is looked up from the final
        // code.
        String errorMessage = messageText == null ? ErrorMessages.getMessage(defaultErrorCode) : messageText;
        ErrorResult errorResult = new ErrorResult(defaultErrorCode, errorMessage, requestError);
        return errorResult;
    }

    /**
     * Classifies a DRM session failure by its direct cause and, for callback failures, two further
     * levels of causes. A null or unrecognised cause gives 1250.
     */
    @NonNull
    public static Pair<Integer, String> mapDrmException(@NonNull final DrmSession.DrmSessionException error) {
        Throwable cause = error.getCause();
        if (cause == null) {
            // unknown error
            return createErrorPair(1250);
        } else if (cause instanceof NotProvisionedException) {
            // device not provisioned
            return createErrorPair(1253);
        } else if (cause instanceof ResourceBusyException) {
            // resource contention
            return createErrorPair(6161);
        } else if (cause instanceof MediaDrmCallbackException) {
            // Callback failures wrap the real error one level deeper, so the cause's own cause is
            // inspected.
            if (cause.getCause() instanceof KeysExpiredException) {
                // keys expired
                return createErrorPair(6187);
            } else if (cause.getCause() instanceof WrappedDrmCallback.LicenseException) { // license request failed
                // isError is true only for KEY license requests and selects the first code of each
                // pair below; any other request type gets the second.
                boolean isError = ((WrappedDrmCallback.LicenseException) cause.getCause()).type
                        == WrappedDrmCallback.RequestType.KEY;

                Throwable subError = cause.getCause().getCause();


                // The HTTP check runs before the IOException check because
                // InvalidResponseCodeException is itself an IOException.
                if (subError instanceof HttpDataSource.InvalidResponseCodeException) {
                    HttpDataSource.InvalidResponseCodeException exception =
                            (HttpDataSource.InvalidResponseCodeException) subError;

                    int httpErrorCode = exception.responseCode;
                    if (httpErrorCode >= 400 && httpErrorCode < 500) {
                        // For example, a KEY request answered with 403 gives 2005, while the same
                        // status for another request type gives 6178.
                        return createErrorPair(isError ? 2005 : 6178);
                    } else if (httpErrorCode >= 500 && httpErrorCode < 600) {
                        return createErrorPair(isError ? 5152 : 6179);
                    } else {
                        return createErrorPair(isError ? 5153 : 6197);
                    }
                } else if (subError instanceof SSLHandshakeException) {
                    Throwable rootCause = subError.getCause();
                    if (rootCause instanceof CertificateException) {
                        return createErrorPair(5154);
                    } else {
                        return createErrorPair(5156);
                    }
                } else if (subError instanceof IOException) {
                    return createErrorPair(isError ? 5151 : 6198);
                } else {
                    return createErrorPair(isError ? 5150 : 6177);
                }
            } else {
                return createErrorPair(1250);
            }
        } else if (cause instanceof MediaCryptoException) {
            // MediaCrypto instance cannot be created
            return createErrorPair(6163);
        } else if (cause instanceof DeniedByServerException) {
            // server denies service
            return createErrorPair(6164);
        } else if (cause instanceof MediaDrm.MediaDrmStateException) {
            // Message texts are matched in order and the first match wins; a null or unmatched
            // message gives 6156.
            String msg = cause.getMessage();
            if (msg != null) {
                if (msg.contains("Failed to get provision request")) {
                    return createErrorPair(6176);
                } else if (msg.contains("Failed to handle provision response")) {
                    return createErrorPair(6181);
                } else if (msg.contains("Failed to get key request")) {
                    return createErrorPair(6166);
                } else if (msg.contains("Failed to handle key response")) {
                    return createErrorPair(6172);
                } else if (msg.contains("Failed to restore keys")) {
                    return createErrorPair(6186);
                }
            }
            return createErrorPair(6156);
        } else if (cause instanceof MediaDrmResetException) {
            return createErrorPair(6157);
        } else if (cause instanceof IllegalStateException) {
            String msg = cause.getMessage();
            // An unsupported DRM scheme is reported with the generic 1250 rather than 6155.
            if (msg != null && msg.contains("Media does not support uuid")) {
                return createErrorPair(1250);
            } else {
                return createErrorPair(6155);
            }
        } else {
            return createErrorPair(1250);
        }
    }

    /**
     * Pairs the code with its ErrorMessages text, so callers get a code and message that always
     * match.
     */
    @NonNull
    public static Pair<Integer, String> createErrorPair(final int errorCode) {
        return Pair.create(errorCode, ErrorMessages.getMessage(errorCode));
    }
}
