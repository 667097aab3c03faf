/*
 * Fetches a video's playback metadata and passes a good response to a license check that runs on a
 * PlaybackInfoRequest's thread. loadPlaybackInfo or loadVideo stores the token, ids, player id and
 * callback in fields, then calls fetchMeta. fetchMeta starts a MetaFetcher on the main looper with
 * fetchListener, which reads those fields when the response arrives. A response from the
 * "/api/meta/o/" path that fails to parse or has no manifest causes a fetch from "/api/meta/".
 * Failures become numeric error codes passed to the callback's onError. Each new fetch stops the
 * previous fetcher, and each new response detaches and quits the previous PlaybackInfoRequest.
 */
package com.ralronia.aegis.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaFetcher;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.LicenseCheckTask;
import com.ralronia.aegis.core.offline.PlaybackInfoRequest;
import com.ralronia.aegis.core.session.DownloadEventTracker;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public final class OptionsDownloader {
    public final Context context;
    /**
     * These fields are set by loadPlaybackInfo or loadVideo before any fetch starts, and
     * fetchListener reads them when a response arrives.
     */
    public String token;
    public String playbackInfo;
    public String videoId;
    public Callback callback;
    public String baseUrl;
    public MetaFetcher fetcher;
    /**
     * The request currently running a license check. It is replaced, and the old one detached, on
     * every successful response.
     */
    public PlaybackInfoRequest handlerThread;

    public OptionsDownloader(Context context) {
        this.context = context;
    }

    /**
     * onError is called from fetchListener.onError. The same callback is also given to each
     * PlaybackInfoRequest.
     */
    public interface Callback {
        void onMetaLoaded(DownloadResult options);

        void onError(ErrorDescription error);
    }

    public final void loadPlaybackInfo(String token, String playbackInfo, String baseUrl,
            Callback callback) {
        String id;
        try {
            // The video id is derived from the encoded playbackInfo. A bad encoding is rethrown as
            // IllegalArgumentException before any field changes.
            id = PlaybackUtils.extractVideoId(playbackInfo);
        } catch (UnsupportedEncodingException | JSONException e) {
            throw new IllegalArgumentException("Invalid playbackInfo");
        }

        this.token = token;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.playbackInfo = playbackInfo;
        this.videoId = id;

        fetchMeta(id, baseUrl, "/api/meta/o/");
    }

    public final void loadVideo(String otp, String videoId, String baseUrl, Callback callback) {
        String playbackInfo;
        try {
            // This works in reverse to loadPlaybackInfo: the playbackInfo is encoded from the
            // given id, and the otp is stored as the token.
            playbackInfo = PlaybackUtils.encodeVideoId(videoId);
        } catch (UnsupportedEncodingException | JSONException e) {
            throw new IllegalArgumentException("Invalid videoId");
        }

        this.token = otp;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.playbackInfo = playbackInfo;
        this.videoId = videoId;

        fetchMeta(videoId, baseUrl, "/api/meta/o/");
    }

    public final MetaFetcher.FetchListener fetchListener = new MetaFetcher.FetchListener() {
        @Override
        public void onTimed(String responseText, long timeTakenMillis, String paramsString, String language) {
            boolean retry = false;
            // Only a response whose paramsString contains the "/o/" path is checked. The fallback
            // path "/api/meta/" does not contain "/api/meta/o/".
            if (paramsString.contains("/api/meta/o/")) {
                try {
                    MediaMetadata2 meta = new MediaMetadata2(responseText);

                    // Fall back to the full meta endpoint when the response has no manifest
                    if (meta.getMpdAsXml() == null || meta.getMpdAsXml().isEmpty()) {
                        // A retry is needed only when all three manifest sources are empty: the
                        // MPD XML, the H6 manifest bytes and manifest2.
                        if (meta.metadataTable.getH6().getManifest().toStringUtf8().isEmpty()
                                && meta.getManifest2().isEmpty()) {
                            retry = true;
                        }
                    }
                } catch (MetaParseException e) {
                    retry = true;
                }

                if (retry) {
                    if (DownloadEventTracker.instance == null) {
                        DownloadEventTracker.instance = new DownloadEventTracker();
                    }
                    DownloadEventTracker.instance.reportMetaParseError(videoId, responseText);
                    fetchMeta(videoId, baseUrl, "/api/meta/");
                    return;
                }
            }

            // The old request's callback is cleared and its thread quit under its own lock, so a
            // license check still running for an earlier response cannot report to the callback.
            PlaybackInfoRequest previous = handlerThread;
            if (previous != null) {
                synchronized (previous) {
                    previous.callback = null;
                    previous.thread.quit();
                }
            }
            handlerThread = new PlaybackInfoRequest();
            PlaybackInfoRequest request = handlerThread;
            synchronized (request) {
                // The handler is bound to the looper of the thread delivering this callback. The
                // raw meta response text is passed on as mediaId.
                request.handler = new Handler(Looper.myLooper());
                request.playbackInfo = playbackInfo;
                request.token = token;
                request.mediaId = responseText;
                request.context = context;
                request.baseUrl = baseUrl;
                request.language = language;
                request.callback = callback;
                // The check is posted while the lock is held, so LicenseCheckTask cannot see the
                // request before every field has been filled.
                request.threadHandler.post(new LicenseCheckTask(request, 0));
            }
        }

        @Override
        public void onResult(String message, String paramsString) {
            if (DownloadEventTracker.instance == null) {
                DownloadEventTracker.instance = new DownloadEventTracker();
            }
            DownloadEventTracker.instance.reportMetaFetchError(videoId, message, paramsString);
        }

        @Override
        public void onError(String responseText, int statusCode, String paramsString, Throwable t) {

            int errorCode;
            String errorMessage = null;

            // For 4xx, a 404 starts at 5135 and any other status at 5127. A code or message parsed
            // from the body overrides these. For example, a 403 whose body gives no code ends as
            // 5127.
            if (statusCode >= 400 && statusCode < 500) {
                Pair<Integer, String> parsedError = PlaybackUtils.parseErrorResponse(responseText);

                if (statusCode == 404) {
                    errorCode = 5135;
                } else {
                    errorCode = 5127;
                }

                if (parsedError.first != null) {
                    errorCode = parsedError.first;
                }

                if (parsedError.second != null) {
                    errorMessage = parsedError.second;
                }
            } else if (statusCode >= 500 && statusCode < 600) {
                errorCode = 5128;
            } else {
                // Any status outside 400–599 is classed by the throwable: 5129 for an IOException,
                // 5126 otherwise.
                if (t instanceof IOException) {
                    errorCode = 5129;
                } else {
                    errorCode = 5126;
                }
            }

            // When no message came from the body, which is always the case outside 4xx, the stock
            // message for the code is used.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = ErrorMessages.getMessage(errorCode);
            }

            ErrorDescription error = new ErrorDescription(errorCode, errorMessage, statusCode);
            if (callback != null) callback.onError(error);
        }
    };

    public final void fetchMeta(String videoId, String baseUrl, String path) {
        // Stopping the old fetcher leaves only the newest fetch active.
        if (fetcher != null) fetcher.stop();
        fetcher = new MetaFetcher(context);
        // The meta URL is built as the player's: path, video id, the custom player id when given,
        // then the token (a dotted pair) or the otp.
        final String url = "https://dev.player-api.example" + path + videoId
                + (PlaybackUtils.isNullOrEmpty(baseUrl) ? "" : "/player/" + baseUrl)
                + (token != null && PlaybackUtils.isDottedPair(token) ? "?token=" : "?otp=") + token;
        // The lambda starts the fetcher created in this call, not whatever the field holds when
        // the main looper runs the post.
        final MetaFetcher started = fetcher;
        new Handler(Looper.getMainLooper()).post(() -> started.start(url, null, null, fetchListener));
    }
}
