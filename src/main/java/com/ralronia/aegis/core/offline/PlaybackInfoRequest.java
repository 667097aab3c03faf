/*
 * Prepares an offline download request. The caller fills the public fields and calls initialize,
 * which builds the metadata and runs a license check task on a short-lived background thread;
 * track results arrive through the TrackListener callbacks. onTracksReady turns the tracks and the
 * metadata into a DownloadResult, with the license URL's ":authToken" placeholder filled from
 * encodeRequestParams, and posts it to handler. Errors at any point are posted to the same handler
 * as an ErrorDescription.
 */
package com.ralronia.aegis.core.offline;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Log;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.offline.OptionsDownloader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackInfoRequest implements TrackListLoader.TrackListener {
    /**
     * Started in the constructor and left running; threadHandler posts to its looper.
     */
    public final HandlerThread thread = new HandlerThread("OpF");
    public final Handler threadHandler;
    public OptionsDownloader.Callback callback = null;

    public Context context;
    /**
     * Caller's handler: every result and error is posted here, so it must be set before any
     * callback arrives.
     */
    public Handler handler;
    public String playbackInfo;
    public String token;
    public String baseUrl;
    public String mediaId;
    public MediaMetadata2 metadata;
    public String licenseTokenParams;
    public String language;

    public PlaybackInfoRequest() {
        this.thread.start();
        this.threadHandler = new Handler(this.thread.getLooper());
    }

    /**
     * metadata is built before the task is posted. quitSafely right after post still lets the
     * queued task run before the looper stops, so the thread ends once that one task finishes.
     */
    public final void initialize() {
        this.metadata = new MediaMetadata2(this.mediaId);

        // run the task on a short-lived background thread
        final HandlerThread thread = new HandlerThread("bgThread");
        thread.start();
        new Handler(thread.getLooper()).post(new LicenseCheckTask(this, 1));
        thread.quitSafely();
    }

    @Override
    public final void onTracksReady(String token, TrackList trackResult) {
        try {
            String licenseUrl = metadata.getLicenseServers2();
            String authToken = encodeRequestParams(this.playbackInfo, this.token);
            // Substitution happens only when both values exist and the placeholder is present;
            // otherwise the URL is used as given.
            if (licenseUrl != null && authToken != null && licenseUrl.contains(":authToken"))
                licenseUrl = licenseUrl.replace(":authToken", authToken);

            String fallbackServers = metadata.getFallbackLicenseServers();

            String posterUrl = null;
            String[] posters = metadata.getPosterUrls();
            if (posters.length > 0)
                posterUrl = posters[0];

            // a rejected result is reported as an error
            if (trackResult == TrackList.REJECTED) {
                postError(new ErrorDescription(3108, ErrorMessages.getMessage(3108), -1));
                return;
            }

            // prepare values for the download result
            String videoId = PlaybackUtils.extractVideoId(this.playbackInfo);
            MediaInfo mediaInfo = new MediaInfo(3, videoId, this.metadata.metadataTable.getTitle(), this.metadata.metadataTable.getDescription(), this.metadata.getDurationMillis());
            String encodedJson = new JSONObject().put("token", this.token).put("videoId", videoId).put("playbackInfo", this.playbackInfo).toString();
            ArrayList captions = new ArrayList<>();
            this.metadata.buildCaptions(captions);
            ArrayList chapters = new ArrayList<>();
            this.metadata.addChapters(chapters);

            DownloadResult value = new DownloadResult(videoId, mediaInfo, trackResult.value, this
                    .mediaId, token, posterUrl, licenseUrl, fallbackServers, encodedJson,
                    captions, chapters, this.licenseTokenParams, this.language);
            // Result posts use 2, while error posts in postError use 1.
            this.handler.post(new DownloadTask(this, value, 2));
        } catch (JSONException | IOException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            int value = 5130;
            // JSON, argument and encoding failures map to 3106; any other IOException maps to
            // 5130.
            if (e instanceof JSONException || e instanceof IllegalArgumentException
                    || e instanceof UnsupportedEncodingException)
                value = 3106;
            this.postError(new ErrorDescription(value, ErrorMessages.getMessage(value), -1));
        }
    }

    @Override
    public final void onError(IOException e) {
        Log.getStackTraceString(e);
        int value = 5130;
        if (e instanceof UnsupportedEncodingException)
            value = 3106;
        this.postError(new ErrorDescription(value, ErrorMessages.getMessage(value), -1));
    }

    public final void postError(ErrorDescription errorDesc) {
        this.handler.post(new DownloadTask(this, errorDesc, 1));
    }

    /**
     * A dotted-pair token goes under "jwt", any other non-null token under "otp", and null throws
     * IllegalArgumentException. Flags 10 are Base64.URL_SAFE | Base64.NO_WRAP, so the output has
     * no '+', '/' or line breaks and can be spliced into a URL.
     */
    public static String encodeRequestParams(String playbackInfo, String token) throws UnsupportedEncodingException, JSONException {
        JSONObject jsonObject = new JSONObject();
        if (token != null && PlaybackUtils.isDottedPair(token))
            jsonObject.put("jwt", token);
        else if (token != null)
            jsonObject.put("otp", token);
        else
            throw new IllegalArgumentException();
        jsonObject.put("playbackInfo", playbackInfo);
        return Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"), 10);
    }
}
