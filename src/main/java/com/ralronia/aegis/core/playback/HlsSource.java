/*
 * Plays HLS streams whose playlist URL and details come from a metadata request keyed by an OTP.
 * loadRequest builds captions and player options from the request, installs a shared cookie store
 * as the default handler when none exists, and posts an EventTask to a dedicated network thread.
 * loadMeta is a blocking call meant for a background thread such as networkThread. It decodes the
 * Base64 JSON reply into the URL, media fields and annotations, saves any Set-Cookie values, then
 * sends message 2 on handler, or message 1 carrying an ErrorResult. createMediaItem later builds
 * the M3U8 item from hlsUrl plus any captions, and toPlaybackError maps player failures onto
 * numeric error codes.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import com.google.common.collect.ImmutableList;
import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.playback.PlayerEvents.PrepareParams;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.player.VdoInitParams;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;



/**
 * Fills and reads inherited state (handler, captions, mediaSource, playerOption, eventLogger,
 * context) rather than declaring its own copies.
 */
public final class HlsSource extends VdoExoPlayerBase {

    // shared cookie store, used for the cookies returned with the metadata response
    public static final CookieManager cookieManager = new CookieManager();

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that sent
        // them; it is set once at class load, before any instance can install the manager.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    // handles network calls for fetching metadata
    public final HandlerThread networkThread = new HandlerThread("MediaHls:NetworkThread");
    /**
     * Bound to networkThread's looper in the constructor, so everything posted here runs in order
     * on that one background thread.
     */
    public final Handler networkHandler;

    /**
     * Playlist URL from the metadata "url" field; null until loadMeta succeeds and again after
     * stop.
     */
    public String hlsUrl;
    /**
     * Decoded metadata JSON text, also sent as the "hlsMeta" analytics event.
     */
    public String metaJson;

    public HlsSource(final Context context, final Player player,
                     final SurfaceView surfaceView, final AnalyticsSession eventLogger) {
        super(context, player, surfaceView, eventLogger);
        // getLooper returns null for a thread that is not alive, so start must come before the
        // Handler is built.
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper());
    }

    @Override
    public final void loadRequest(final PrepareParams request) {
        try {
            // If MediaMetadata2 throws, mediaSource keeps its previous value and captions are not
            // cleared; when mediaSource is still null, the option step below falls into its catch
            // and uses a default PlayerOption.
            mediaSource = new MediaMetadata2(request.playbackInfo);
            captions.clear();
            if (!request.state.isPlayable()) {
                mediaSource.buildCaptions(captions);
            }
        } catch (MetaParseException e) {
            // continue without captions
            android.util.Log.getStackTraceString(e);
        }

        // initialize CookieManager for maintaining the cookie session
        if (CookieHandler.getDefault() == null) {
            // Installed only when no process-wide handler exists; loadMeta later casts the default
            // handler to CookieManager to store cookies.
            CookieHandler.setDefault(cookieManager);
        }

        // parse and set PlayerOptions derived from above / default values
        try {
            // Downloads supply a scrub path through DownloadStatus; streaming requests pass an
            // empty string.
            final String scrubPath =
                    request.download != null ? DownloadStatus.getScrubPath(request.download) : "";
            final VdoInitParams initParams = request.initParams;
            this.playerOption = mediaSource.toPlayerOption(
                    initParams.licenseToken,initParams.extraParams, scrubPath, null);
        } catch (Exception e) {
            // ignore and fall back to the default options
            android.util.Log.getStackTraceString(e);
            // Any failure, including a null mediaSource or initParams, ends here with default
            // options instead of aborting the load.
            this.playerOption = new PlayerOption();
        }

        // load metadata on the network thread
        networkHandler.post(new EventTask(this, request, 10));
    }

    @Override
    public final void fetchLicense() {
    }

    // sync call, run it outside of the main thread
    public final void loadMeta(String otp) throws MalformedURLException, JSONException {

        // get metadata for OTP, includes HLS URL, meta, and annotation
        final String metaUrl = "https://cdn.example/a/?p=hls&o=" + otp;
        // A malformed URL throws MalformedURLException to the caller before any request is made
        // and before any message is sent.
        final URL metaURL = new URL(metaUrl);
        final ApiClient apiClient = new ApiClient(context);
        // Blocking request with the client's defaults; the response carries a success flag, status
        // code, body, headers and error text.
        final VdoApiResponse getMetaResponse = ApiClient.Companion.executeWithDefaults(
                apiClient, metaURL, HttpMethod.GET, null);
        String errorMessage = getMetaResponse.getErrorMessage();
        final int responseCode = getMetaResponse.getCode();
        // Success needs both the client's flag and exactly status 200; a 204, for example, takes
        // the error branch and maps to 5120.
        if (getMetaResponse.getSuccessful() && responseCode == 200) {
            final String encodedResponse = getMetaResponse.getBody();
            // Base64.decode throws IllegalArgumentException on malformed input, which this method
            // does not catch.
            final String metaResponse =
                    new String(Base64.decode(encodedResponse, Base64.DEFAULT));
            this.metaJson = metaResponse;
            final JSONObject metaObject = new JSONObject(metaResponse);
            // getString throws JSONException when url, id, title or duration is missing, so the
            // method exits without sending any message.
            this.hlsUrl = metaObject.getString("url");
            // parse metadata
            this.mediaId = metaObject.getString("id");
            this.mediaTitle = metaObject.getString("title");
            this.mediaDescription = metaObject.has("description") ?
                    metaObject.getString("description") : "NA";
            // The value is multiplied by 1000, so "125" becomes 125000; a fractional string such
            // as "12.5" throws NumberFormatException out of this method, and values above 2147483
            // overflow int.
            this.duration = Integer.parseInt(metaObject.getString("duration")) * 1000;
            this.mediaInfo =
                    new MediaInfo(1, mediaId, mediaTitle, mediaDescription, duration);

            // post annotation (if any)
            try {
                // Annotation problems are caught below so they cannot stop the ready message; an
                // empty parsed array posts nothing.
                if (metaObject.has("annotations")) {
                    final String annotationString = metaObject.getString("annotations");
                    final Annotation[] annotationsArray = PlaybackUtils.parseTextCaptions(annotationString);
                    if (annotationsArray.length != 0) {
                        handler.post(new EventTask(this, annotationsArray, 11));
                    }
                }
            } catch (Exception e) {
                android.util.Log.getStackTraceString(e);
            }

            // log the metadata
            try {
                if (eventLogger != null) {
                    // The whole decoded JSON is logged; any logging failure is swallowed.
                    eventLogger.addEvent("hlsMeta", this.metaJson);
                }
            } catch (Exception e) {
                android.util.Log.getStackTraceString(e);
            }

            // capture cookies from the metadata response
            final Headers metaResponseHeaders = getMetaResponse.getHeaders();
            if (metaResponseHeaders != null) {
                // toMultimap groups repeated headers, so several Set-Cookie lines arrive as one
                // list.
                final Map<String, List<String>> headersMap = metaResponseHeaders.toMultimap();
                if (headersMap != null) {
                    final CookieManager cookieManager =
                            (CookieManager) CookieHandler.getDefault();
                    final List<String> setCookieHeaders = headersMap.get("Set-Cookie");
                    if (setCookieHeaders != null) {
                        for (final String string : setCookieHeaders) {
                            // Only the first cookie parsed from each header value is kept;
                            // HttpCookie.parse throws IllegalArgumentException on malformed text,
                            // which is not caught here.
                            final HttpCookie cookie = HttpCookie.parse(string).get(0);
                            // stored for the following requests for media content
                            cookieManager.getCookieStore().add(null, cookie);
                        }
                    }
                }
            }

            // Message 2 goes out last, after hlsUrl, the media fields and cookies are all stored.
            handler.obtainMessage(2).sendToTarget();
        } else {
            String errMsg = null;
            int errCode;
            final String errKey = "metaError";
            // An empty or null error text is replaced by the key, so RequestError always carries
            // some text.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = errKey;
            }
            // Status ranges pick the code: 404 gives 5122, 503 gives 5123, and anything else, such
            // as a 200 with the success flag false, gives 5120.
            if (responseCode >= 400 && responseCode < 500) {
                errCode = 5122;
                try {
                    // For 4xx only, the error text is read as Base64 JSON and its "message" field
                    // becomes errMsg; any decode or parse failure is ignored.
                    final String metaResponse =
                            new String(Base64.decode(errorMessage, Base64.DEFAULT));
                    JSONObject metaObject = new JSONObject(metaResponse);
                    errMsg = metaObject.getString("message");
                } catch (Exception ignored) {
                }
            } else if (responseCode >= 500 && responseCode < 600) {
                errCode = 5123;
            } else {
                errCode = 5120;
            }
            // Falls back to the catalogue text for errCode when no server message was found, which
            // is every 5xx or other case.
            if (errMsg == null) {
                errMsg = ErrorMessages.getMessage(errCode);
            }
            final RequestError requestError =
                    new RequestError(errKey, responseCode, metaUrl, errorMessage);
            // Message 1 carries the ErrorResult; message 2 is not sent on this path.
            handler.obtainMessage(1, new ErrorResult(errCode, errMsg, requestError)).sendToTarget();
        }
    }

    @Override
    public final void onRelease() {
        super.onRelease();
        // Quit after the base release so no further network tasks run; posts made afterwards are
        // not delivered.
        networkThread.quit();
    }

    @Override
    public final void stop() {
        super.stop();
        // Cleared after the base stop so the strings from loadMeta are not kept past it.
        hlsUrl = null;
        metaJson = null;
    }

    @Override
    public final PlayerOption getPlayerOption() {
        return this.playerOption;
    }

    @Override
    public final ErrorResult toPlaybackError(final ExoPlaybackException playbackException) {

        final int errCode;
        int responseCode = -1;
        String responseUrl = null;
        Exception cause;

        // The key names the exception type: source, renderer, or unexpected for every other type.
        final String errKey = playbackException.type == ExoPlaybackException.TYPE_SOURCE ? "source"
                : (playbackException.type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected");

        if (playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
            cause = playbackException.getSourceException();
            // InvalidResponseCodeException is a subclass, so it is tested inside this branch;
            // other HTTP failures keep responseCode at -1.
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    // A null dataSpec or uri leaves responseUrl null, which sends the code choice
                    // to the non-playlist branch.
                    responseUrl = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                } catch (NullPointerException ignored) {
                }
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    // response not as expected -- e.g. 404 - not found
                    responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }

                // A playlist 404 gives 5132 while a segment 404 gives 5112; with no status code
                // they give 5130 and 5114.
                if (responseUrl != null && responseUrl.contains("m3u8")) {
                    // response for the m3u8 playlist
                    if (responseCode >= 400 && responseCode < 500) errCode = 5132;
                    else if (responseCode >= 500 && responseCode < 600) errCode = 5133;
                    else errCode = 5130;
                } else {
                    if (responseCode >= 400 && responseCode < 500) errCode = 5112;
                    else if (responseCode >= 500 && responseCode < 600) errCode = 5113;
                    else errCode = 5114;
                }
            } else if (cause instanceof ParserException) {
                // Unreadable media or playlist data gives 6130; any other source failure gives
                // 5110.
                errCode = 6130;
            } else {
                errCode = 5110;
            }
        } else if (playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
            cause = playbackException.getRendererException();
            // Decoder setup failures get 6122, every other renderer failure 6120.
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                errCode = 6122;
            } else {
                errCode = 6120;
            }
        } else {
            final RuntimeException unexpectedException = playbackException.getUnexpectedException();
            cause = unexpectedException;
            // Exceptions accepted by the inherited isSurfaceError get 6121, all others 6101.
            if (isSurfaceError(unexpectedException)) {
                errCode = 6121;
            } else {
                errCode = 6101;
            }
        }

        // The cause's stack trace becomes the request error text; non-HTTP causes keep
        // responseCode -1 and a null URL.
        final RequestError requestError = new RequestError(errKey, responseCode, responseUrl,
                android.util.Log.getStackTraceString(cause));
        requestError.toString();
        android.util.Log.getStackTraceString(playbackException);
        final String errMsg = ErrorMessages.getMessage(errCode);
        return new ErrorResult(errCode, errMsg, requestError);
    }

    @Override
    public final MediaItem createMediaItem(final String videoId, final PlayerUtils.SecurityLevel securityLevel) {
        // Needs hlsUrl from a successful loadMeta; Uri.parse throws NullPointerException on null,
        // as after stop.
        final Uri hlsUri = Uri.parse(hlsUrl);
        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(hlsUri);
        mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
        MediaItem mediaItem = mediaItemBuilder.build();

        // With no captions the plain M3U8 item is returned.
        if (captions.isEmpty()) {
            return mediaItem;
        }

        // prepare and set vtt captions
        try {
            ArrayList<MediaItem.SubtitleConfiguration>
                    subtitleConfigurationArrayList = new ArrayList<>();
            MediaItem.SubtitleConfiguration subtitleConfiguration;
            // captions holds plain Objects, each cast to Caption; a different type throws
            // ClassCastException into the catch below.
            for (Object captionObject : captions) {
                final Caption caption = (Caption) captionObject;
                final Uri subtitleUri = Uri.parse(caption.getUrl());
                MediaItem.SubtitleConfiguration.Builder subtitleConfigurationBuilder =
                        new MediaItem.SubtitleConfiguration.Builder(subtitleUri);
                // mimeType
                subtitleConfigurationBuilder.setMimeType(MimeTypes.normalizeMimeType("text/vtt"));
                // language e.g. en, hi, fr ...
                subtitleConfigurationBuilder.setLanguage(caption.getLang());
                // label of the subtitle track
                subtitleConfigurationBuilder.setLabel(caption.getLabel());
                subtitleConfiguration = subtitleConfigurationBuilder.build();
                subtitleConfigurationArrayList.add(subtitleConfiguration);
            }

            // The captioned item replaces mediaItem only after every config builds, so any failure
            // returns the item with no subtitles rather than with some.
            MediaItem.Builder mediaItemBuilder1 = mediaItem.buildUpon();
            mediaItemBuilder1.setSubtitleConfigurations(ImmutableList.copyOf(subtitleConfigurationArrayList));
            // finally build the media item
            mediaItem = mediaItemBuilder1.build();
        } catch (Exception e) {
            android.util.Log.getStackTraceString(e);
        }

        return mediaItem;
    }
}
