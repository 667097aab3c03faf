/*
 * Prepares a media item typed as HLS from a playback-info string, and turns player failures into
 * numbered error results. loadRequest parses metadata into title, description, duration, captions,
 * media id, media info and player options, then posts message 2 on the shared handler. If parsing
 * fails, it posts message 1 carrying an ErrorResult and returns early. createMediaItem then builds
 * the item from the manifest URL that loadRequest stored and adds captions as WebVTT subtitles.
 * stop clears that URL, so createMediaItem needs a successful loadRequest after any stop.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.offline.Download;

import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.net.PlayerUtils.SecurityLevel;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.player.VdoInitParams;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public final class PlaybackSession extends VdoExoPlayerBase {
    public String mpdUrl;

    /**
     * Shared by every session in the process, and accepts cookies only from the server that set
     * them. loadRequest installs it as the default handler only when no default exists, so it
     * never replaces another handler.
     */
    public static final CookieManager cookieManager = new CookieManager();
    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public PlaybackSession(Context context, Player player, SurfaceView surfaceView, AnalyticsSession session) {
        super(context, player, surfaceView, session);
    }

    @Override
    public final void loadRequest(PlayerEvents.PrepareParams playInfo) {
        // This is an alias of the field list, so clearing and refilling it changes the captions
        // that createMediaItem later reads.
        ArrayList<Caption> captions = this.captions;

        VdoInitParams vdoInitParams;
        MediaMetadata2 av;
        PlaybackFlags playbackFlags;
        try {
            String pbInfo = playInfo.playbackInfo;
            playbackFlags = playInfo.state;
            vdoInitParams = playInfo.initParams;
            av = new MediaMetadata2(pbInfo);
            PlaybackInfo.MetadataTable metadata = av.metadataTable;
            this.mediaTitle = metadata.getTitle();
            this.mediaDescription = metadata.getDescription().isEmpty() ? "NA" : metadata.getDescription();
            this.duration = av.getDurationMillis();
            captions.clear();
            // Captions are built only when downloads are not allowed or the ended flag is set;
            // otherwise the list stays empty and createMediaItem adds no subtitles. The same test
            // picks type 1 over 2 below.
            if (!vdoInitParams.allowDownload || playbackFlags.ended) av.buildCaptions(captions);
            mpdUrl = metadata.getH6().getManifest().toStringUtf8();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            String message = ErrorMessages.getMessage(3100);
            RequestError requestError = new RequestError(e.getClass().getSimpleName(), -1, null, e.getMessage());
            Message msg = this.handler.obtainMessage(1, new ErrorResult(3100, message, requestError));
            msg.sendToTarget();
            return;
        }

        String mediaId;
        try {
            // The id comes from the init parameters' own playback info, not from the string parsed
            // above, and it is stored in both the field and the local.
            mediaId = this.mediaId = PlaybackUtils.extractVideoId(vdoInitParams.playbackInfo);
        } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
            String message = ErrorMessages.getMessage(4101);
            RequestError requestError = new RequestError(e.getClass().getSimpleName(), -1, null, e.getMessage());
            Message msg = this.handler.obtainMessage(1, new ErrorResult(4101, message, requestError));
            msg.sendToTarget();
            return;
        }

        int type;
        if (!vdoInitParams.allowDownload || playbackFlags.ended)
            type = 1;
        else type = 2;

        this.mediaInfo = new MediaInfo(type, mediaId, this.mediaTitle, this.mediaDescription, this.duration);

        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(cookieManager);
        }

        // A failure here does not stop preparation: a default PlayerOption replaces the result and
        // message 2 is still sent. The scrub path is an empty string when there is no download.
        try {
            Download download = playInfo.download;
            PlayerOption opt = av.toPlayerOption(vdoInitParams.licenseToken, vdoInitParams.extraParams,
                    download != null ? DownloadStatus.getScrubPath(download) : "", null);
            this.playerOption = opt;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            this.playerOption = new PlayerOption();
        }

        // Reached only after both parsing steps succeed; the message carries no payload.
        handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public final void fetchLicense() {

    }

    @Override
    public final MediaItem createMediaItem(String serverUrl, SecurityLevel securityLevel) {
        Uri mediaUri = Uri.parse(mpdUrl);
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        // The item's media id comes from CmcdDefaults.config, not from the id parsed in
        // loadRequest.
        itemBuilder.setMediaId(CmcdDefaults.config.mediaId);
        itemBuilder.setUri(mediaUri);
        itemBuilder.setMimeType("application/x-mpegURL");
        MediaItem mediaItem = itemBuilder.build();
        ArrayList<Caption> captions = this.captions;

        if (captions.isEmpty()) return mediaItem;
        try {
            List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();

            for (Caption c : captions) {
                Uri captionUri = Uri.parse(c.getUrl());
                MediaItem.SubtitleConfiguration.Builder subtitleBuilder = new MediaItem.SubtitleConfiguration.Builder(captionUri);
                subtitleBuilder.setMimeType("text/vtt");
                subtitleBuilder.setLanguage(c.getLang());
                subtitleBuilder.setLabel(c.getLabel());
                subtitles.add(subtitleBuilder.build());
            }

            itemBuilder = mediaItem.buildUpon();
            itemBuilder.setSubtitleConfigurations(subtitles);
            return itemBuilder.build();
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return mediaItem;
        }
    }

    @Override
    public final void stop() {
        super.stop();
        mpdUrl = null;
    }

    @Override
    public final PlayerOption getPlayerOption() {
        return this.playerOption;
    }

    /**
     * Picks a message id by error type and cause. For source errors, an HTTP failure on a URL
     * containing m3u8 gives 5132 for 4xx, 5133 for 5xx and 5130 otherwise; on other URLs it gives
     * 5112, 5113 or 5114. So a 404 on a segment gives 5112, and an HTTP error with no status gives
     * 5114. Parser errors give 6130, FileNotFoundException gives 5162, and any other source error
     * gives 5110.
     */
    @Override
    public final ErrorResult toPlaybackError(ExoPlaybackException error) {
        int type = error.type;
        String errorCategory = type == ExoPlaybackException.TYPE_SOURCE ? "source" : type == ExoPlaybackException.TYPE_RENDERER ? "renderer" : "unexpected";

        int responseCode = -1;
        String location = null;
        Throwable throwable;
        int messageId;
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            throwable = error.getSourceException();
            if (throwable instanceof HttpDataSource.HttpDataSourceException) {
                // A missing data spec or URI leaves location null, which sends the error to the
                // non-manifest ids.
                try {
                    Uri uri = ((HttpDataSource.HttpDataSourceException) throwable).dataSpec.uri;
                    location = uri.toString();
                } catch (NullPointerException ignore) {

                }
                if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
                    responseCode = ((HttpDataSource.InvalidResponseCodeException) throwable).responseCode;
                }
                if (location != null && location.contains("m3u8")) {
                    messageId = (responseCode >= 400 && responseCode < 500 ? 5132 : responseCode >= 500 && responseCode < 600 ? 5133 : 5130);
                } else {
                    messageId = (responseCode >= 400 && responseCode < 500 ? 5112 : responseCode >= 500 && responseCode < 600 ? 5113 : 5114);
                }
            } else messageId = (throwable instanceof ParserException ? 6130 :
                    throwable instanceof FileNotFoundException ? 5162 :
                            5110);
        } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            // Crypto errors map codes 1 to 5 onto 6190 to 6194 and any other code onto 6196. Other
            // renderer causes give 6122 for decoder initialization failures and 6120 otherwise.
            throwable = error.getRendererException();
            if (!(throwable instanceof MediaCodec.CryptoException)) {
                messageId = (throwable instanceof MediaCodecRenderer.DecoderInitializationException ? 6122 : 6120);
            } else {
                int code = ((MediaCodec.CryptoException) throwable).getErrorCode();
                messageId = (code == 1 ? 6190 : code == 2 ? 6191 : code == 3 ? 6192 : code == 4 ? 6193 : code == 5 ? 6194 : 6196);
            }
        } else {
            // Surface-related unexpected errors give 6121; all others give 6101.
            RuntimeException unexpected = error.getUnexpectedException();
            throwable = unexpected;
            messageId = (isSurfaceError(unexpected) ? 6121 : 6101);
        }

        // The record keeps the category string, the HTTP status or -1, the failing URL or null,
        // and the cause's stack trace as text.
        RequestError requestError = new RequestError(errorCategory, responseCode, location, Log.getStackTraceString(throwable));
        requestError.toString();

        Log.getStackTraceString(error);
        String message = ErrorMessages.getMessage(messageId);

        return new ErrorResult(messageId, message, requestError);
    }
}
