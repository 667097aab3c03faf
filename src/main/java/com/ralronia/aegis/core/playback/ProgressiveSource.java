/*
 * Plays a single media URI taken straight from the init params, optionally protected with Widevine
 * through a license URI, without any metadata request. loadRequest parses both URIs and installs
 * the shared cookie store when no default handler exists. It then builds player options and sends
 * message 2 on handler, or message 1 with error 4101 when the request cannot be read.
 * createMediaItem turns the stored URIs into a MediaItem, and toPlaybackError maps player
 * failures, including DRM and crypto cases, onto numeric codes.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.playback.PlayerEvents.PrepareParams;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.player.VdoInitParams;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public final class ProgressiveSource extends VdoExoPlayerBase {

    // shared cookie store, installed as the default cookie handler when none is set
    public static final CookieManager cookieManager = new CookieManager();

    static {
        // Same origin-only policy as in HlsSource but a separate manager; whichever class installs
        // first becomes the default handler, since each installs only when none is set.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Media location parsed from the init params' otp field.
     */
    public Uri mediaUri;

    /**
     * Widevine license URI from initParams.playbackInfo; when null, the item gets no DRM
     * configuration.
     */
    public Uri drmUri;

    public ProgressiveSource(final Context context, final Player player,
                      final SurfaceView surfaceView, final AnalyticsSession eventLogger) {
        super(context, player, surfaceView, eventLogger);
    }

    @Override
    public final void loadRequest(final PrepareParams request) {
        // parse request
        final VdoInitParams initParams;
        try {
            // A null request, initParams or otp throws here (Uri.parse rejects null) and is
            // reported as error 4101 instead of propagating.
            initParams = request.initParams;
            mediaUri = Uri.parse(initParams.otp);
            final String playbackInfo = initParams.playbackInfo;
            if (playbackInfo != null) {
                drmUri = Uri.parse(playbackInfo);
            }
        } catch (Exception e) {
            // something wrong with the request
            android.util.Log.getStackTraceString(e);
            final int errCode = 4101;
            final String msg = ErrorMessages.getMessage(errCode);
            // The exception's simple class name serves as the error key, with no status code or
            // URL.
            final RequestError requestError = new RequestError(e.getClass().getSimpleName(), -1,
                    null, e.getMessage());
            handler.obtainMessage(1, new ErrorResult(errCode, msg, requestError)).sendToTarget();
            // Returning skips the cookie and option setup, so message 2 never follows an error.
            return;
        }

        // initialize CookieManager for maintaining the cookie session
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }

        // parse and set PlayerOptions derived from above / default values
        try {
            // Options come from request.playbackInfo, not the initParams.playbackInfo used for
            // drmUri, with an empty scrub path.
            this.playerOption = new MediaMetadata2(request.playbackInfo).toPlayerOption(
                    initParams.licenseToken,initParams.extraParams,"", null);
        } catch (Exception e) {
            // ignore and fall back to the default options
            android.util.Log.getStackTraceString(e);
            this.playerOption = new PlayerOption();
        }

        // No network step is needed, so readiness is signalled directly from this call.
        handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public final void fetchLicense() {
        // NA for this source
    }

    @Override
    public final MediaItem createMediaItem(final String videoId, final PlayerUtils.SecurityLevel securityLevel) {

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        // mediaUri must come from a successful loadRequest.
        mediaItemBuilder.setUri(mediaUri);

        MediaItem.DrmConfiguration drmConfiguration = null;
        // Without a license URI the DRM configuration stays null, so the item carries no DRM
        // setup.
        if (drmUri != null) {
            MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID);
            // license uri
            drmBuilder.setLicenseUri(drmUri);
            drmConfiguration = drmBuilder.build();
        }
        mediaItemBuilder.setDrmConfiguration(drmConfiguration);

        return mediaItemBuilder.build();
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

        String errKey = playbackException.type == ExoPlaybackException.TYPE_SOURCE ? "source"
                : (playbackException.type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected");

        if (playbackException.type == ExoPlaybackException.TYPE_SOURCE) {
            cause = playbackException.getSourceException();
            // DRM session failures are tested first and always yield 5155, whatever their
            // underlying cause.
            if (cause instanceof DrmSession.DrmSessionException) {
                errCode = 5155;
            } else if (cause instanceof HttpDataSource.HttpDataSourceException) {
                try {
                    responseUrl = ((HttpDataSource.HttpDataSourceException) cause).dataSpec.uri.toString();
                } catch (NullPointerException ignored) {
                }
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    // response not as expected -- e.g. 404 - not found
                    responseCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                }

                // Same mapping as HlsSource except that a playlist failure without a 4xx or 5xx
                // status yields 5162, the code also used for local file read failures.
                if (responseUrl != null && responseUrl.contains("m3u8")) {
                    // response for the m3u8 playlist
                    if (responseCode >= 400 && responseCode < 500) errCode = 5132;
                    else if (responseCode >= 500 && responseCode < 600) errCode = 5133;
                    else errCode = 5162;
                } else {
                    if (responseCode >= 400 && responseCode < 500) errCode = 5112;
                    else if (responseCode >= 500 && responseCode < 600) errCode = 5113;
                    else errCode = 5114;
                }
            } else if (cause instanceof ParserException) {
                errCode = 6130;
            } else if (cause instanceof FileDataSource.FileDataSourceException) {
                errCode = 5162;
            } else {
                errCode = 5110;
            }
        } else if (playbackException.type == ExoPlaybackException.TYPE_RENDERER) {
            cause = playbackException.getRendererException();
            if (cause instanceof MediaCodec.CryptoException) {
                // CryptoException codes 1 to 5 map in order to 6190 to 6194; any other code, such
                // as 0 or 6, gives 6196.
                switch (((MediaCodec.CryptoException) cause).getErrorCode()) {
                    case 1:
                        errCode = 6190;
                        break;
                    case 2:
                        errCode = 6191;
                        break;
                    case 3:
                        errCode = 6192;
                        break;
                    case 4:
                        errCode = 6193;
                        break;
                    case 5:
                        errCode = 6194;
                        break;
                    default:
                        errCode = 6196;
                }
            } else if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Decoder setup failures get 6122, every other renderer failure 6120.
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

        // The cause's stack trace becomes the request error text; responseCode and URL are set
        // only for HTTP causes.
        final RequestError requestError = new RequestError(errKey, responseCode, responseUrl,
                android.util.Log.getStackTraceString(cause));
        requestError.toString();
        android.util.Log.getStackTraceString(playbackException);
        final String errMsg = ErrorMessages.getMessage(errCode);
        return new ErrorResult(errCode, errMsg, requestError);
    }
}
