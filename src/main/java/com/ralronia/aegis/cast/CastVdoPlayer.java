/*
 * Drives media playback on a Cast receiver through the current session's RemoteMediaClient and
 * reports what happens to playback event listeners. load() creates a PlaybackState2 for the
 * request and fetches its metadata with HttpFetcher. CastSessionCallback.onSuccess then parses the
 * metadata, picks a format with detectFormat, gets manifest and license URLs from resolveSource,
 * builds caption tracks and sends a load request to the receiver. CastSessionListener follows
 * session start, resume, suspend and end, swapping the client through setRemoteMediaClient, and
 * turns status and progress callbacks into updatePlaybackState runs and onProgress events. The
 * fields session, state, playing and remoteMediaClient are shared by these callbacks and the
 * public control methods, and error notices go through a main-looper handler.
 */
package com.ralronia.aegis.cast;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.fetch.HttpFetcher;
import com.ralronia.aegis.core.fetch.VideoIdParser;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoTimeLine;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link VdoPlayer} that plays media on a Cast receiver through the current cast session's {@link RemoteMediaClient}.
 */
public class CastVdoPlayer implements VdoPlayer {

    private static final String TAG = "CastVdoPlayer";

    /**
     * Walks the tech names in order and returns the first usable one. "dash" counts only when
     * getLicenseServers2() is non-empty, while "hlse" always counts. For example, names [dash,
     * hlse] with empty license servers skip dash and return "hlse". When nothing matches, or the
     * array is empty, the result is null, and onSuccess reports that through CastFormatErrorTask.
     */
    public static String detectFormat(MediaMetadata2 meta) {
        String[] formats = meta.getTechNames();
        Log.d(TAG, Arrays.toString(formats));
        for (String format: formats) {
            if ("dash".equals(format)) {
                String servers = meta.getLicenseServers2();
                if (! servers.isEmpty()) {
                    return "dash";
                }
            } else if ("hlse".equals(format)) {
                return "hlse";
            }
        }
        return null;
    }

    /**
     * Source of the SessionManager, kept so release2 can detach the listener registered in the
     * constructor.
     */
    public final CastContext castContext;
    /**
     * A single object serves as session listener, media callback and progress listener. release2
     * sets this to null.
     */
    public CastSessionListener sessionListener;
    /**
     * Copy-on-write set, so listeners can be added or removed while a notification loop iterates
     * it without disturbing that loop.
     */
    public final CopyOnWriteArraySet<PlaybackEventListener> eventListeners;
    /**
     * Held weakly, so the player does not keep the availability listener alive. Each notice checks
     * get() for null before calling it.
     */
    public WeakReference<CastSessionAvailabilityListener> availabilityListenerRef;
    /**
     * Client of the current cast session, or null when there is none. setRemoteMediaClient swaps
     * it and moves the callbacks from the old client to the new one.
     */
    public RemoteMediaClient remoteMediaClient;
    public final Handler handler;
    /**
     * Last state computed by updatePlaybackState. It starts at 1, and stop() sets it back to 1.
     * Its previous value decides whether an idle receiver is reported as 4.
     */
    public int state;
    /**
     * Last play flag, derived from the receiver's isPaused() in updatePlaybackState.
     */
    public boolean playing;
    /**
     * Replaced on each metadata load that reaches the caption step. It holds a default
     * PlayerOption until then, and again when option parsing fails.
     */
    public PlayerOption playerOption = new PlayerOption();

    public final ApiUsageLogger usageLogger;

    /**
     * Current load request. Fetch callbacks compare their tag against it by identity, so results
     * that belong to an older request are dropped.
     */
    public PlaybackState2 session;
    /**
     * Fetcher of the latest metadata request. load() clears its callback and quits its worker
     * before it starts a new fetch.
     */
    public HttpFetcher metaLoader;

    /**
     * Parsed in onSuccess and read afterwards by resolveSource, so resolveSource depends on
     * onSuccess having set it for the current format.
     */
    public MediaMetadata2 parsedMeta;

    /**
     * Title of the loaded media, published for observers once a metadata load gets past source
     * resolution.
     */
    public final MutableLiveData<String> title = new MutableLiveData<>();

    /**
     * True when the receiver's loaded media carries the same playbackInfo as the current session.
     * Refreshed on every status pass that finds media info.
     */
    public final MutableLiveData<Boolean> sessionMatch = new MutableLiveData<>();

    /**
     * Only records usage. The volume is left to the receiver.
     */
    @Override
    public final void setVolume(float volume) {
        if (usageLogger != null) usageLogger.recordUsage();
        // not supported
    }

    /**
     * Reports a fixed value of 1.0, since setVolume changes nothing.
     */
    @Override
    public final float getVolume() {
        if (usageLogger != null) usageLogger.recordUsage();
        return 1.0f;
    }

    // control methods

    public CastVdoPlayer(CastContext castContext) {
        this.castContext = castContext;
        this.sessionListener = new CastSessionListener();
        this.eventListeners = new CopyOnWriteArraySet<>();

        // Bound to the main looper, so every posted error notice runs on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.usageLogger = ApiUsageLogger.getInstance(null);

        // setup media client
        SessionManager sessionManager = castContext.getSessionManager();
        // The listener is registered before the current session is read. A session that is already
        // running has its client adopted right away, without waiting for a start callback.
        sessionManager.addSessionManagerListener(this.sessionListener);
        CastSession castSession = sessionManager.getCurrentCastSession();
        this.setRemoteMediaClient(castSession != null ? castSession.getRemoteMediaClient() : null);
        // initial state
        this.state = 1;
        // Computes the first state from the adopted client. With no client it returns at once, and
        // state stays 1.
        this.updatePlaybackState();
    }

    /**
     * Resume happens only when the receiver's cached playbackInfo equals initParams.playbackInfo,
     * which must not be null. Returns true once that match holds, even if the cached meta then
     * fails to parse. In that case error 3103 is posted and the client call below is skipped.
     */
    public final boolean tryResumeCastSession(VdoInitParams initParams) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.remoteMediaClient == null) {
            return false;
        }
        String prevMetaJsonRaw = null;
        boolean shouldResume = false;
        // Only a receiver with an active media session can be resumed. Its MediaInfo custom data
        // holds the playbackInfo and raw meta JSON that onSuccess stored there at load time.
        if (this.remoteMediaClient.hasMediaSession()) {
            com.google.android.gms.cast.MediaInfo cachedMediaInfo = this.remoteMediaClient.getMediaInfo();
            if (cachedMediaInfo != null) {
                JSONObject customData = cachedMediaInfo.getCustomData();
                String prevPlaybackInfo = customData != null ? customData.optString("playbackInfo") : null;
                if (customData != null) {
                    prevMetaJsonRaw = customData.optString("meta");
                }
                // Media loaded without custom data gives a null prevPlaybackInfo here, and
                // equals(null) is false, so such media is never resumed.
                shouldResume = initParams.playbackInfo.equals(prevPlaybackInfo);
            }
        }
        if (shouldResume) {
            // Replaces any previous session, so callbacks tagged with an older session are ignored
            // from now on.
            this.session = new PlaybackState2(initParams);
            try {
                String videoId = VideoIdParser.extractVideoId(initParams.playbackInfo);
                MediaMetadata2 prevMeta = new MediaMetadata2(prevMetaJsonRaw);
                this.session.mediaInfo = new MediaInfo(1, videoId, prevMeta.metadataTable.getTitle(), prevMeta.metadataTable.getDescription(), prevMeta.getDurationMillis());
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException | MetaParseException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                this.handler.post(new CastErrorNotifier(this, buildErrorDescription(3103, e), 2));
                return shouldResume;
            }
            // Asks the receiver for fresh status. The resulting onStatusUpdated runs
            // updatePlaybackState, which fires onLoaded for this session once the player is
            // playing or paused.
            this.remoteMediaClient.requestStatus();
        }
        return shouldResume;
    }

    /**
     * Uses the exception message, or a fixed text when the message is null or empty. The third
     * slot is -1, where onError puts the HTTP status instead.
     */
    public static ErrorDescription buildErrorDescription(int code, Exception e) {
        String errMsg = e.getMessage();
        if (errMsg == null || errMsg.length() == 0) {
            errMsg = "meta data in bad format";
        }
        return new ErrorDescription(code, errMsg, -1);
    }

    /**
     * Detaches the session manager listener, the progress listener and the media callback, then
     * drops the listener references. The client field itself stays set.
     */
    public final void release2() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        this.castContext.getSessionManager().removeSessionManagerListener(sessionListener);
        if (this.remoteMediaClient != null) {
            this.remoteMediaClient.removeProgressListener(this.sessionListener);
            this.remoteMediaClient.unregisterCallback(this.sessionListener);
        }
        this.sessionListener = null;
        this.availabilityListenerRef = null;
    }

    /**
     * Does nothing when the same client is passed again, so repeated session callbacks do not
     * register the listener twice. Otherwise it unhooks the old client, hooks the new one with a
     * 1000 ms progress interval, refreshes state, and tells the availability listener whether a
     * session is now available.
     */
    public final void setRemoteMediaClient(RemoteMediaClient remote) {
        if (this.remoteMediaClient != remote) {
            if (remoteMediaClient != null) {
                remoteMediaClient.removeProgressListener(sessionListener);
                remoteMediaClient.unregisterCallback(sessionListener);
            }
            this.remoteMediaClient = remote;
            if (remote != null) {
                remote.registerCallback(sessionListener);
                remote.addProgressListener(sessionListener, 1000L);
                // Runs after the field is assigned, because updatePlaybackState reads
                // remoteMediaClient.
                updatePlaybackState();
                if (this.availabilityListenerRef != null && this.availabilityListenerRef.get() != null) {
                    this.availabilityListenerRef.get().onCastSessionAvailable();
                }
            } else {
                if (this.availabilityListenerRef != null && this.availabilityListenerRef.get() != null) {
                    this.availabilityListenerRef.get().onCastSessionUnavailable();
                }
            }
        }
    }

    /**
     * Maps the receiver's player state onto this player's state and fires listener events.
     * Example: the receiver reports 3 while state is 2. playerState becomes 3, onLoaded fires if
     * it has not fired yet, and onPlayerStateChanged fires. If the receiver then reports 1, the
     * previous state of 3 turns that into 4, and onMediaEnded fires.
     */
    public final void updatePlaybackState() {
        if (this.remoteMediaClient == null) return;

        int providerState = remoteMediaClient.getPlayerState();
        // notify once the remote player is playing or paused
        if (this.session != null && ! this.session.ended && (providerState == 2 || providerState == 3)) {
            for (PlaybackEventListener listener : this.eventListeners) {
                listener.onLoaded(this.session.initParams);
            }
            this.session.ended = true;
        }
        // determine player state from provider state
        providerState = remoteMediaClient.getPlayerState();
        int playerState;
        if (providerState == 2 || providerState == 3) {
            playerState = 3;
        } else if (providerState == 4) {
            playerState = 2;
        } else {
            playerState = 1;
        }
        // An idle receiver becomes 4 only when it directly follows 2 or 3. From state 1 it stays
        // 1, so a receiver that was never active reports no end.
        if (playerState == 1 && (this.state == 2 || this.state == 3)) {
            playerState = 4;
        }
        // check completed
        if (this.session != null && playerState == 4) {
            for (PlaybackEventListener listener : this.eventListeners) {
                listener.onMediaEnded(this.session.initParams);
            }
        }
        // set player state
        boolean playing = ! remoteMediaClient.isPaused();
        if (this.state != playerState || this.playing != playing) {
            this.state = playerState;
            this.playing = playing;

            for (PlaybackEventListener listener: this.eventListeners) {
                listener.onPlayerStateChanged(playing, playerState);
            }
        }

        // Updated only while a session exists and the receiver has media with MediaInfo. Otherwise
        // sessionMatch keeps its last value.
        if (remoteMediaClient != null && remoteMediaClient.hasMediaSession()) {
            com.google.android.gms.cast.MediaInfo cachedMediaInfo = remoteMediaClient.getMediaInfo();
            if (cachedMediaInfo != null) {
                String playbackInfo = cachedMediaInfo.getCustomData() != null ? cachedMediaInfo.getCustomData().optString("playbackInfo") : null;
                if (session != null) {
                    sessionMatch.setValue(session.initParams.playbackInfo.equals(playbackInfo));
                }
            }
        }
    }

    // state of the media loaded through this player
    public static final class PlaybackState2 {
        /**
         * Request parameters fixed for the lifetime of this state. Each load or resume creates a
         * new instance.
         */
        public final VdoInitParams initParams;
        /**
         * Set by updatePlaybackState after it sends onLoaded. It never sends onLoaded again for
         * this state.
         */
        public boolean ended;
        /**
         * Last progress values from onProgressUpdated, in milliseconds. getCurrentPosition and
         * getDuration fall back to them when no client exists.
         */
        public long position;
        public long duration;
        /**
         * Filled by tryResumeCastSession or onSuccess from parsed metadata. It stays null until
         * one of them succeeds.
         */
        public MediaInfo mediaInfo;

        public PlaybackState2(VdoInitParams initParams) {
            this.initParams = initParams;
        }
    }

    /**
     * Single listener for session lifecycle, media status and progress. Each handler either logs
     * or routes into setRemoteMediaClient, updatePlaybackState or the progress fields of the outer
     * player.
     */
    public final class CastSessionListener extends RemoteMediaClient.Callback
            implements SessionManagerListener, RemoteMediaClient.ProgressListener {
        // Session listener methods.

        @Override
        public final void onSessionStarted(Session session, String sessionId) {
            CastSession castSession = (CastSession) session;
            // Start and resume adopt the session's client. End and suspend clear it, which
            // triggers the availability listener's unavailable notice.
            setRemoteMediaClient(castSession.getRemoteMediaClient());
        }

        @Override
        public final void onSessionEnded(Session session, int error) {
            Log.e(TAG, "Session Ended " + ((CastSession) session).getSessionId());
            setRemoteMediaClient(null);
        }

        @Override
        public final void onSessionResumed(Session session, boolean wasSuspended) {
            CastSession castSession = (CastSession) session;
            setRemoteMediaClient(castSession.getRemoteMediaClient());
        }

        @Override
        public final void onSessionSuspended(Session session, int reason) {
            // A suspended session is treated as gone. onSessionResumed brings the client back.
            setRemoteMediaClient(null);
        }

        @Override
        public final void onSessionStarting(Session session) {
        }

        @Override
        public final void onSessionStartFailed(Session session, int error) {
            Log.e(TAG, "Session start failed. Error code " + error);
        }

        @Override
        public final void onSessionEnding(Session session) {
            final String sessionId = ((CastSession) session).getSessionId();
            Log.e(TAG, "Session Ended " + sessionId);

        }

        @Override
        public final void onSessionResuming(Session session, String s) {
        }

        @Override
        public final void onSessionResumeFailed(Session session, int error) {
            Log.e(TAG, "Session resume failed. Error code " + error);
        }

        // RemoteMediaClient.Callback methods

        public final void c() {

        }

        public final void a() {
        }

        public final void b() {
        }

        public final void d() {
        }

        @Override
        public final void onStatusUpdated() {
            // Each status change from the receiver recomputes state and fires whatever events
            // follow from it.
            updatePlaybackState();
        }

        // RemoteMediaClient.ProgressListener methods

        @Override
        public final void onProgressUpdated(long progressMs, long durationMs) {
            // Progress is ignored until load or resume has created a session. The stored values
            // serve the getters after the client is dropped.
            if (session != null) {
                session.position = progressMs;
                session.duration = durationMs;
                for (PlaybackEventListener listener: eventListeners) {
                    listener.onProgress(progressMs);
                }
            }
        }
    }

    /**
     * One callback instance is shared by all fetches. The session passed as the fetch tag tells it
     * which request a result belongs to.
     */
    public final HttpFetcher.FetchCallback metaCallback = new CastSessionCallback();

    /**
     * Handles metadata results for load(). On success it builds and sends the receiver load
     * request; on failure it maps the HTTP outcome to an error code.
     */
    public final class CastSessionCallback implements HttpFetcher.FetchCallback {
        public final CastVdoPlayer player = CastVdoPlayer.this;

        /**
         * Acts only when the tag is the current session object and a client exists. A late
         * response from an earlier load fails the identity check and is dropped.
         */
        @Override
        public final void onSuccess(Object meta, String body) {
            // setup provider source
            if (CastVdoPlayer.this.session == meta && CastVdoPlayer.this.remoteMediaClient != null
                    && CastVdoPlayer.this.session != null) {
                final PlaybackState2 session = (PlaybackState2) meta;
                String format;
                try {
                    // Failures in parsing or in video id extraction post error 3104 and stop
                    // before anything is sent to the receiver.
                    parsedMeta = new MediaMetadata2(body);
                    format = detectFormat(parsedMeta);
                    String videoId = VideoIdParser.extractVideoId(CastVdoPlayer.this.session.initParams.playbackInfo);
                    CastVdoPlayer.this.session.mediaInfo = new MediaInfo(1, videoId, parsedMeta.metadataTable.getTitle(), parsedMeta.metadataTable.getDescription(), parsedMeta.getDurationMillis());
                } catch (JSONException|UnsupportedEncodingException |IllegalArgumentException |MetaParseException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    handler.post(new CastErrorNotifier(CastVdoPlayer.this, buildErrorDescription(3104, e), 1));
                    return;
                }
                // With no usable format (see detectFormat), a format error task is posted and
                // nothing is loaded.
                if (format == null) {
                    Log.e(TAG, "not supported");
                    handler.post(new CastFormatErrorTask(CastVdoPlayer.this));
                    return;
                }

                String manifestUrl;
                String title = null;
                String licenseUrl = null;
                String [] thumbnailUrls = null;
                try {
                    // Any failure resolving the source, including a null otp for dash, posts error
                    // 3105 and stops.
                    final Pair<String, String> tuple = resolveSource(format, session.initParams);
                    manifestUrl = tuple.first;
                    licenseUrl = tuple.second;
                    title = parsedMeta.metadataTable.getTitle();
                    thumbnailUrls = parsedMeta.getPosterUrls();
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    handler.post(new CastErrorNotifier(CastVdoPlayer.this, buildErrorDescription(3105, e), 0));
                    return;
                }
                // subtitles, create tracks
                List<MediaTrack> tracks = new ArrayList<>();
                long[] activeTrackIds = new long[1];
                PlayerOption playerOption;
                try {
                    final VdoInitParams initParams = CastVdoPlayer.this.session.initParams;
                    playerOption = parsedMeta.toPlayerOption(initParams.licenseToken, initParams.extraParams, "", null);

                    final ArrayList<Caption> captions = new ArrayList<>();
                    CastVdoPlayer.this.parsedMeta.buildCaptions(captions);
                    // preferred caption language, else the default caption
                    String savedLanguage = CastVdoPlayer.this.session.initParams.otpDigest;
                    Caption defaultCaption = null;
                    // The default caption is looked up only when no saved language is given. If a
                    // saved language matches no caption, no caption is activated.
                    if (savedLanguage == null) {
                        defaultCaption = PlaybackUtils.selectDefaultCaption(null, captions);
                    }

                    int trackId = 1;
                    int defaultTrackId = -1;
                    for (Caption caption: captions) {
                        // A saved-language match wins, and if several captions share that language
                        // the last one wins. Example: captions en and fr with saved language fr
                        // give fr the id 3, which is activated.
                        if (savedLanguage != null && savedLanguage.equals(caption.getLang())) {
                            activeTrackIds[0] = trackId;
                        } else if (caption.equals(defaultCaption)) {
                            defaultTrackId = trackId;
                        }
                        tracks.add(new MediaTrack.Builder(trackId, MediaTrack.TYPE_TEXT).setContentId(caption.getUrl()).setName(caption.getLabel()).setLanguage(caption.getLang()).setSubtype(MediaTrack.SUBTYPE_CAPTIONS).build());
                        trackId = trackId + 2;
                    }
                    // Falls back to the default caption's id. Without one, no active tracks are
                    // sent at all.
                    if (activeTrackIds[0] == 0) {
                        if (defaultTrackId != -1) {
                            activeTrackIds[0] = defaultTrackId;
                        } else {
                            activeTrackIds = null;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    playerOption = new PlayerOption();
                    activeTrackIds = null;
                }
                CastVdoPlayer.this.playerOption = playerOption;

                // metadata
                CastVdoPlayer.this.title.setValue(title);

                // media info
                JSONObject customData = new JSONObject();
                // Stored with the media on the receiver. tryResumeCastSession and
                // updatePlaybackState read playbackInfo and meta back from it. licenseUrl is added
                // only when resolveSource gave one.
                try {
                    customData.put("playbackInfo", CastVdoPlayer.this.session.initParams.playbackInfo);
                    customData.put("meta", body);
                    if (licenseUrl != null) customData.put("licenseUrl", licenseUrl);
                } catch (JSONException e) {
                }
                String mimeType;
                // format can only be dash or hlse here, since detectFormat returns nothing else
                // and null has already been handled, so the throw is not reached.
                if ("dash".equals(format)) {
                    mimeType = "application/dash+xml";
                } else if ("hlse".equals(format)) {
                    mimeType = "application/x-mpegURL";
                } else {
                    throw new IllegalArgumentException();
                }
                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                // Only the first poster URL becomes the receiver image.
                if (thumbnailUrls.length > 0) {
                    mediaMetadata.addImage(new WebImage(Uri.parse(thumbnailUrls[0])));
                }
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
                // The manifest URL is the content id. The caption tracks, metadata and custom data
                // travel with it.
                com.google.android.gms.cast.MediaInfo mediaInfo = new com.google.android.gms.cast.MediaInfo.Builder(manifestUrl)
                        .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType(mimeType)
                        .setMediaTracks(tracks)
                        .setMetadata(mediaMetadata)
                        .setCustomData(customData)
                        .build();

                // build request and load media
                MediaLoadRequestData loadRequest = new MediaLoadRequestData.Builder()
                        .setMediaInfo(mediaInfo)
                        .setActiveTrackIds(activeTrackIds)
                        .setCurrentTime(CastVdoPlayer.this.session.initParams.minResolution)
                        .setAutoplay(CastVdoPlayer.this.session.initParams.autoplayEnabled)
                        .build();
                // The start position comes from initParams.minResolution and autoplay from
                // autoplayEnabled. Receiver status after this load drives updatePlaybackState.
                CastVdoPlayer.this.remoteMediaClient.load(loadRequest);
            }
        }

        /**
         * Ignores failures for anything but the current session. For 4xx it uses 5135 on 404 and
         * 5122 otherwise, either replaced by a code from the response body when present. 5xx gives
         * 5123, other statuses with an IOException give 5124, and anything else gives 5120.
         * Example: a 403 whose body carries a code and message reports both, with 403 as the
         * status.
         */
        @Override
        public final void onError(String body, Throwable exception, int statusCode, Object meta) {
            if (CastVdoPlayer.this.session != meta) {
                return;
            }
            Log.e(TAG, "not received " + (exception != null ? exception.toString() : ""));
            VdoInitParams initParams = ((PlaybackState2) meta).initParams;
            // parse error
            String errMsg = "error getting meta data";
            int errCode;
            if (statusCode >= 400 && statusCode < 500) {
                // parse error response for more info, if avail
                final Pair<Integer, String> parsed = PlaybackUtils.parseErrorResponse(body);
                // refine error code
                errCode = (statusCode == 404) ? 5135 : 5122;
                if (parsed.first != null) {
                    errCode = parsed.first;
                }
                if (parsed.second != null) {
                    errMsg = parsed.second;
                }
            } else if (statusCode >= 500 && statusCode < 600) {
                errCode = 5123;
            } else if (exception instanceof IOException) {
                // IO exception
                errCode = 5124;
            } else {
                errCode = 5120;
            }
            ErrorDescription errorDescription = new ErrorDescription(errCode, errMsg, statusCode);
            // Posted to the main handler, with the failed request's init params.
            handler.post(new CastInitErrorNotifier(this, initParams, errorDescription));
        }
    }

    @Override
    public final void addPlaybackEventListener(PlaybackEventListener listener) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();
        eventListeners.add(listener);
    }

    @Override
    public final void removePlaybackEventListener(PlaybackEventListener listener) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();
        eventListeners.remove(listener);
    }

    @Override
    public final void load(VdoInitParams videoInitParams) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (remoteMediaClient != null) {
            session = new PlaybackState2(videoInitParams);
            String videoId;
            try {
                videoId = VideoIdParser.extractVideoId(videoInitParams.playbackInfo);
            } catch (UnsupportedEncodingException | JSONException | IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                // An unreadable playbackInfo posts an error for this session and skips the fetch.
                handler.post(new CastErrorNotifier(this, session, 3));
                return;
            }

            // cancel pending request
            HttpFetcher pendingLoader = metaLoader;
            // Clears the old fetcher's callback under that fetcher's own lock and quits its worker
            // thread before the new fetch starts.
            if (pendingLoader != null) {
                synchronized (pendingLoader) {
                    pendingLoader.callback = null;
                    pendingLoader.workerThread.quit();
                }
            }
            // fetch meta
            String metaUrl = "https://meta.media-service.example/api/meta/" + videoId;
            // A dotted-pair otp is sent as token, anything else as otp. resolveSource makes
            // the same choice for the license auth JSON.
            String requestUrl = PlaybackUtils.isDottedPair(videoInitParams.otp)
                    ? metaUrl + "?token=" + videoInitParams.otp
                    : metaUrl + "?otp=" + videoInitParams.otp;
            metaLoader = new HttpFetcher();
            // The session is passed as the fetch tag, so metaCallback can match the reply to this
            // request.
            metaLoader.load(requestUrl, session, metaCallback);
        } else {
            Log.w(TAG, "Cannot load, cast session not available");
        }
    }

    @Override
    public final void searchSubtitles(String apiKey, SubtitleSearchListener searchListener) {
        // not supported
    }

    /**
     * Returns the manifest URL and, for dash only, a license URL; hlse gives a null license. It
     * needs parsedMeta from onSuccess. In the dash license URL, the :authToken placeholder is
     * replaced with URL-safe Base64, without line breaks, of a JSON holding the token or otp plus
     * playbackInfo.
     */
    public final Pair<String, String> resolveSource(String format, VdoInitParams initParams) throws UnsupportedEncodingException, JSONException {
        String manifestUrl;
        if ("dash".equals(format)) {
            String licenseServers = this.parsedMeta.getLicenseServers2();
            JSONObject json = new JSONObject();
            // A null otp is rejected here for dash. metaCallback turns that into error 3105.
            if (initParams.otp != null && PlaybackUtils.isDottedPair(initParams.otp)) {
                json.put("token", initParams.otp);
            } else if (initParams.otp != null) {
                json.put("otp", initParams.otp);
            } else {
                throw new IllegalArgumentException();
            }
            json.put("playbackInfo", initParams.playbackInfo);
            final String authParam = Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            // authtoken
            String licenseUrl = licenseServers;
            // Without the placeholder, the license servers string is returned unchanged, and null
            // stays null.
            if (licenseUrl != null && authParam != null && licenseUrl.contains(":authToken")) {
                licenseUrl = licenseUrl.replace(":authToken", authParam);
            }
            manifestUrl = this.parsedMeta.getManifest2();
            return Pair.create(manifestUrl, licenseUrl);
        } else if ("hlse".equals(format)) {
            // The hlse manifest URL is read as UTF-8 from the metadata table.
            manifestUrl = this.parsedMeta.metadataTable.getH6().getManifest().toStringUtf8();
            return Pair.create(manifestUrl, null);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void setPlayWhenReady(boolean setPlaying) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.remoteMediaClient != null) {
            if (setPlaying) {
                this.remoteMediaClient.play();
            } else {
                this.remoteMediaClient.pause();
            }
        }
    }

    @Override
    public final int getPlaybackState() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        return this.state;
    }

    @Override
    public final boolean isPlaying() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        return this.playing;
    }

    @Override
    public final boolean isInitialized() {
        // Always reports false for this player.
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        return false;
    }

    @Override
    public final void pause() {
        // not supported
    }

    @Override
    public final boolean isPrepared() {
        // not supported
        return false;
    }

    @Override
    public final void seekTo(long positionMillis) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // A seek is sent only when the client exists and it has a media status. Otherwise the
        // call is dropped silently.
        if (this.remoteMediaClient != null && this.remoteMediaClient.getMediaStatus() != null) {
            this.remoteMediaClient.seek(new MediaSeekOptions.Builder().setPosition(positionMillis).build());
        }
    }

    @Override
    public final void stop() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        this.state = 1;
        if (this.remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
    }

    @Override
    public final void release() {
        // not supported
    }

    @Override
    public final long getCurrentPosition() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.remoteMediaClient != null) {
            return this.remoteMediaClient.getApproximateStreamPosition();
        } else if (this.session != null) {
            return this.session.position;
        } else {
            return 0L;
        }
    }

    @Override
    public final long getBufferedPosition() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        return getCurrentPosition();
    }

    @Override
    public final boolean isBuffering() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // not supported
        return false;
    }

    @Override
    public final int getBufferedPercentage() {
        // not supported
        return 0;
    }

    @Override
    public final long getDuration() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.remoteMediaClient != null) {
            return this.remoteMediaClient.getStreamDuration();
        } else if (this.session != null) {
            return this.session.duration;
        } else {
            return 0;
        }
    }

    @Override
    public final MediaInfo getMediaInfo() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.session != null) {
            return this.session.mediaInfo;
        }
        return null;
    }

    @Override
    public final PlayerOption getPlayerOption() {
        return this.playerOption;
    }

    @Override
    public final boolean getPlayWhenReady() {
        return this.playing;
    }

    @Override
    public final void setPlaybackSpeed(float speed) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        if (this.remoteMediaClient != null) {
            this.remoteMediaClient.setPlaybackRate(speed);
        }
    }

    @Override
    public final float getPlaybackSpeed() {
        // Falls back to 1 when there is no client or no media status yet.
        MediaStatus status = this.remoteMediaClient != null ? this.remoteMediaClient.getMediaStatus() : null;
        return status != null ? (float) status.getPlaybackRate() : 1f;
    }

    @Override
    public final Object getPlayerProperty(String property) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // not supported
        return null;
    }

    @Override
    public final Track[] getSelectedTracks() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // not supported
        return new Track[0];
    }

    @Override
    public final VdoTimeLine getTimeline() {
        // not supported
        return null;
    }

    @Override
    public final void selectTracks(Track[] tracks) {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // not supported
    }

    @Override
    public final Track[] getAvailableTracks() {
        if (this.usageLogger != null) this.usageLogger.recordUsage();

        // not supported
        return new Track[0];
    }
}
