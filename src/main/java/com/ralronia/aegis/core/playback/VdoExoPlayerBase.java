/*
 * Wraps a media3 Player for a video SDK. It prepares a media item with caption preference, quality
 * limits, metadata extras, clipping and a resume position, then turns player callbacks into
 * listener events. Player.Listener callbacks, local broadcast receivers and the AdbWatcher
 * callback post messages to a main-looper Handler, and handleMessage fans those messages out to
 * the PlaybackEventListener set. A HandlerThread does resume-store writes. A load goes from
 * initRequest through startPlayback, which calls prepareSource, to notifyReady, which starts a 500
 * ms progress poll; stop ends the load and resets its state, and onRelease drops references and
 * quits the worker thread.
 */
package com.ralronia.aegis.core.playback;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.session.MediaController;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.ralronia.aegis.core.device.AdbWatcher;
import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.core.config.ErrorMessage;
import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.instance.SharedInstance;
import com.ralronia.aegis.core.net.LocalizationManager;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.net.PlayerUtils.SecurityLevel;
import com.ralronia.aegis.core.net.UserAgentHolder;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Caption;
import com.ralronia.aegis.media.ErrorCodes;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoMediaMetadata;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoTimeLine;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply createMediaItem, fetchLicense, toPlaybackError and loadRequest. The base class
 * owns track listing and selection, source preparation, error routing and listener dispatch
 * through handleMessage.
 */
public abstract class VdoExoPlayerBase implements PlayerEvents, Handler.Callback, AdbWatcher.Listener {

    /**
     * Used as the log tag in searchSubtitles and as the source name passed to reportLoadError.
     */
    private static final String WORKER_LOG_TAG = "VdoExo";

    /* load result msg */
    private static final int MSG_ON_SOURCE_FETCH_SUCCESS = 2;
    /**
     * Both load-result messages go to the main handler. A failure reaches listeners at most once
     * per load, because handleMessage sets started on the first one and drops any later ones.
     */
    private static final int MSG_ON_SOURCE_FETCH_FAILURE = 1;

    /* main handler msg */
    private static final int MSG_ON_SOURCE_INFO = 101;
    /**
     * Main-handler message ids, all decoded in handleMessage. MSG_ON_SEEK carries arg1 1 when
     * buffering starts and 0 when buffering ends in READY, and handleMessage consumes it without
     * further action.
     */
    private static final int MSG_ON_SEEK = 102;
    private static final int MSG_ON_ERROR = 103;
    private static final int MSG_ON_TRACKS_CHANGED = 104;
    private static final int MSG_ON_PLAYER_STATE_CHANGED = 105;
    private static final int MSG_ON_PLAYBACK_ENDED = 106;
    private static final int MSG_ON_PLAYBACK_RATE_CHANGED = 107;
    private static final int MSG_ON_PLAYBACK_FAILURE = 108;
    private static final int MSG_ON_TIMELINE_CHANGED = 109;

    /**
     * Cleared by onRelease, while stop still needs it to unregister both receivers.
     */
    public Context context;

    /**
     * Copy-on-write, so handleMessage and progressRunnable can iterate while listeners are added
     * or removed from other threads without a ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners;
    /**
     * searchSubtitles indexes this list by a text track's position among the supported text
     * tracks, so its order must match that track order.
     */
    public final ArrayList<Caption> captions;

    public WeakReference<?> sessionRef;

    public MediaMetadata2 mediaSource;

    public SurfaceView surfaceView;
    /**
     * Held weakly. notifyVideoSize reports width, height and pixel ratio through it.
     */
    public WeakReference<ProgressListener> videoSizeListenerRef;
    /**
     * Held weakly. onCues forwards subtitle cues to it only while the target is still alive.
     */
    public WeakReference<TextOutput> textOutputRef;

    public final Player player;

    /**
     * Working copy of the track-selection parameters. Each change rebuilds it with buildUpon and
     * pushes it to the player, and selectTrack does nothing until startPlayback has filled it.
     */
    public TrackSelectionParameters trackParams;
    /**
     * Tracks requested before playback. onTracksChanged applies them on the first track list that
     * arrives and then clears them so later changes do not reapply them.
     */
    public Track[] pendingTracks;
    public MediaInfo mediaInfo;

    public String mediaId;
    public String mediaTitle;
    public String mediaDescription;
    /**
     * Media duration in ms. prepareSource compares it with the clip start and with the seek
     * target, and stop resets it to 0.
     */
    public long duration;
    public PlayerOption playerOption;
    /**
     * Timer whose listener and pending callbacks are detached by stop.
     */
    public AdbWatcher progressTimer;

    /**
     * Allows one automatic retry from errorReceiver. Using the retry clears it, and reaching
     * STATE_READY sets it again.
     */
    public boolean autoRetry = true;

    /**
     * Passed to createMediaItem. errorReceiver moves it from L1 to L3 once and re-prepares the
     * source; the L1 check keeps that fallback from repeating.
     */
    public SecurityLevel state = SecurityLevel.L1;
    /**
     * Guards the resume-position section of prepareSource.
     */
    public final Object stateLock = new Object();
    /**
     * Filled from the enf_blocked_action broadcast. A true value prevents the L1 to L3 fallback in
     * errorReceiver.
     */
    public boolean enfBlocked = false;
    public final ConcurrentHashMap sessionMap = new ConcurrentHashMap();

    /**
     * Last state seen by onPlaybackStateChanged. It is compared with the new state to detect the
     * start and end of buffering.
     */
    public volatile int playerState = Player.STATE_IDLE;
    /**
     * Makes notifyReady run once per load; stop clears it.
     */
    public volatile boolean readyNotified = false;
    /**
     * Set when a load first fails or reports loaded. handleMessage uses it to drop repeated fetch
     * failures and to decide whether a playback failure is reported as a load error or a playback
     * error.
     */
    public volatile boolean started = false;
    /**
     * Set by stop. After it is set, handleMessage drops source-info, error, ended and
     * fetch-failure messages, and fetch success no longer starts playback.
     */
    public volatile boolean released = false;
    /**
     * When set, fetch success does not start playback and errorReceiver drops error 6121.
     */
    public boolean errorHandled = false;
    /**
     * The request of the current load. It is null between loads because stop clears it, and most
     * code paths return early or skip listeners while it is null.
     */
    public PrepareParams initRequest;
    public final AnalyticsSession eventLogger;
    public final OfflineStore resumeStore;

    /**
     * Main-looper handler with this object as its callback. onRelease sets it to null, so posting
     * after that throws.
     */
    public Handler handler;
    /**
     * Runs on playbackThread. seekTo uses it to move resume-store writes off the calling thread.
     */
    public Handler workerHandler;

    // receivers
    public long totalPlayed = 0, totalCovered = 0;
    /**
     * These three are filled from the action_license_error_response broadcast by
     * playbackDataReceiver.
     */
    public boolean licenseRenewal = false;
    public String licenseErrorMsg = "";
    public int licenseErrorCode;
    public boolean captionVisible = false;
    public final HandlerThread playbackThread;

    /**
     * Starts the worker thread and registers both local receivers at once, so broadcasts can
     * arrive before any load begins; stop unregisters them.
     */
    public VdoExoPlayerBase(Context context, Player player, SurfaceView surfaceView, AnalyticsSession eventLogger) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.player = player;
        handler = new Handler(Looper.getMainLooper(), this);
        playbackThread = new HandlerThread("VdoExo");
        playbackThread.start();
        workerHandler = new Handler(playbackThread.getLooper());
        listeners = new CopyOnWriteArraySet<>();
        captions = new ArrayList<>();
        this.eventLogger = eventLogger;
        resumeStore = OfflineStore.getInstance(context);
        IntentFilter errorFilter = new IntentFilter("action_vdo_playback_exception");
        LocalBroadcastManager.getInstance(context).registerReceiver(errorReceiver, errorFilter);
        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction("action_vdo_tc_tp");
        dataFilter.addAction("enf_blocked_action");
        dataFilter.addAction("action_license_error_response");
        LocalBroadcastManager.getInstance(context).registerReceiver(playbackDataReceiver, dataFilter);
    }

    @Override
    public final boolean isPrepared() {
        // The shrunk call has no certain public name: a prepared player is one that has left
        // STATE_IDLE.
        return player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public final Track[] getSelectedTracks() {
        return getAvailableTracks2();
    }

    @Override
    public final Track[] getAvailableTracks() {
        // Returns every supported and filtered track, as built by getSelectedTracks2.
        return getSelectedTracks2();
    }


    /**
     * Folds the player state into one of the four Player state constants. A null player or any
     * unknown value gives STATE_IDLE.
     */
    @Override
    public final int getPlaybackState() {
        if (player != null) {
            switch (player.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    return Player.STATE_BUFFERING;
                case Player.STATE_READY:
                    return Player.STATE_READY;
                case Player.STATE_ENDED:
                    return Player.STATE_ENDED;
                default:
                    return Player.STATE_IDLE;
            }
        }
        return Player.STATE_IDLE;
    }

    /**
     * Lists every track the player reports as supported, group by group. Text tracks without a
     * label and video tracks without a positive bitrate are skipped, and a video track is kept
     * only if PlayerUtils finds a decoder for its format. groupIndex counts every group, including
     * groups that add no track, so it always matches the group's position in getCurrentTracks.
     */
    public final Track[] getSelectedTracks2() {
        if (player == null) return new Track[0];
        ArrayList<Track> trackList = new ArrayList<>();

        Iterator<Tracks.Group> groupIterator = player.getCurrentTracks().getGroups().listIterator(0);
        int groupIndex = 0;
        while (groupIterator.hasNext()) {
            Tracks.Group group = groupIterator.next();
            TrackGroup trackGroup = group.getMediaTrackGroup();
            int type = trackGroup.type;
            String groupId = trackGroup.id;

            // iterate over all tracks in the group
            for (int i = 0; i < trackGroup.length; i++) {
                // Passing true also counts tracks that are supported only by exceeding the
                // renderer's declared capabilities.
                if (group.isTrackSupported(i, true)) {
                    Format format = trackGroup.getFormat(i);
                    if ((type == C.TRACK_TYPE_TEXT && format.label == null) || (type == C.TRACK_TYPE_VIDEO && format.bitrate <= 0)) {
                        continue;
                    }

                    Track track = PlaybackUtils.createTrack(groupIndex, groupId, i, type, format);
                    if (type == C.TRACK_TYPE_VIDEO) {
                        if (PlayerUtils.INSTANCE.isDecoderSupported(context, format)) {
                            trackList.add(track);
                        }
                    } else {
                        trackList.add(track);
                    }
                }
            }
            groupIndex++;
        }
        return trackList.toArray(new Track[0]);
    }

    /**
     * Lists only the tracks the player has selected, first gathering the selected groups keyed by
     * their position. The label and bitrate filters from getSelectedTracks2 apply here too, but no
     * decoder check is made.
     */
    public final Track[] getAvailableTracks2() {
        if (player == null) return new Track[0];

        Tracks curTracks = player.getCurrentTracks();
        ImmutableList<Tracks.Group> groups = curTracks.getGroups();
        HashMap<Integer, Tracks.Group> videoGroups = new HashMap<>();

        int groupIndex = 0;
        Iterator<Tracks.Group> it1 = groups.listIterator(0);
        while (it1.hasNext()) {
            Tracks.Group group = it1.next();
            if (group.isSelected()) {
                videoGroups.put(groupIndex, group);
            }
            ++groupIndex;
        }

        ArrayList<Track> trackList = new ArrayList<>();
        for (Map.Entry<Integer, Tracks.Group> entry : videoGroups.entrySet()) {

            TrackGroup trackGroup = entry.getValue().getMediaTrackGroup();
            int type = entry.getValue().getMediaTrackGroup().type;

            String groupId = trackGroup.id;


            // iterate over all tracks in the group
            for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {

                if (entry.getValue().isTrackSelected(formatIndex)) {
                    Format format = trackGroup.getFormat(formatIndex);
                    if ((type == C.TRACK_TYPE_TEXT && format.label == null) || (type == C.TRACK_TYPE_VIDEO && format.bitrate <= 0)) {
                        continue;
                    }

                    int index = entry.getKey();
                    Track track = PlaybackUtils.createTrack(index, groupId, formatIndex, type, format);
                    trackList.add(track);
                }
            }
        }
        return trackList.toArray(new Track[0]);
    }

    /**
     * Applies one Track to trackParams. captionsOff disables the text type, autoTrack clears video
     * overrides and both bitrate forcings, and any other track becomes a single-format override on
     * its group. Without a player, without trackParams, or with no matching group, it returns with
     * nothing changed.
     */
    public final void selectTrack(Track track) {
        if (player == null || trackParams == null) {
            return;
        }

        // turn off captions
        if (track == Track.captionsOff) {
            trackParams = trackParams.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build();
            player.setTrackSelectionParameters(trackParams);
            return;
        }

        // set auto-quality
        if (track == Track.autoTrack) {
            trackParams = trackParams.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .setForceLowestBitrate(false)
                    .setForceHighestSupportedBitrate(false)
                    .build();
            player.setTrackSelectionParameters(trackParams);
            return;
        }

        // the track id packs the format index in its low 5 bits and the subgroup index above them
        int formatIndex = track.id & 0x1f;
        int subgroupIndex = track.id >> 5 & 0xff;
        int type = track.type;
        if (formatIndex < 0 || subgroupIndex < 0) {
            Locale locale = Locale.US;
            return;
        }

        Tracks tracks = player.getCurrentTracks();
        ImmutableList<Tracks.Group> groups = tracks.getGroups();

        // Only video, audio and text get a type filter. Any other type keeps -1, and the override
        // block below is then skipped.
        int typeFilter = -1;
        if (type == C.TRACK_TYPE_VIDEO) {
            typeFilter = C.TRACK_TYPE_VIDEO;
        } else if (type == C.TRACK_TYPE_AUDIO) {
            typeFilter = C.TRACK_TYPE_AUDIO;
        } else if (type == C.TRACK_TYPE_TEXT) {
            typeFilter = C.TRACK_TYPE_TEXT;
        }

        Tracks.Group trackGroup = null;
        int trackGroupType = typeFilter;
        Iterator<Tracks.Group> it2 = groups.listIterator(0);
        while (it2.hasNext()) {
            Tracks.Group group = it2.next();
            // The group is matched by media type and group id.
            if (group.getMediaTrackGroup().type == trackGroupType && group.getMediaTrackGroup().id.equals(track.groupId)) {
                trackGroup = group;
                break;
            }
        }

        if (trackGroup == null) return;
        TrackGroup trackGroup2 = trackGroup.getMediaTrackGroup();

        // apply an override on the selected track
        if (typeFilter != -1) {
            // clearOverridesOfType runs first, so at most one override of each type remains.
            // setTrackTypeDisabled(false) turns text back on after an earlier captionsOff.
            this.trackParams = this.trackParams.buildUpon()
                    .clearOverridesOfType(typeFilter)
                    .setTrackTypeDisabled(typeFilter, false)
                    .addOverride(new TrackSelectionOverride(trackGroup2, formatIndex))
                    .build();

            player.setTrackSelectionParameters(this.trackParams);

            if (typeFilter == C.TRACK_TYPE_VIDEO) {
                // The highest bitrate is taken from the supported tracks, not only from the group
                // that was just overridden.
                int selectedBitrate = trackGroup2.getFormat(formatIndex).bitrate;

                SharedInstance.getInstance();
                int maxBitrate = 0;
                for (Track availableTrack : getSelectedTracks2()) {
                    if (availableTrack.type == C.TRACK_TYPE_VIDEO) {
                        int bitrate = availableTrack.bitrate;
                        if (maxBitrate < bitrate) {
                            maxBitrate = bitrate;
                        }
                    }
                }
                // remember the selected quality, with a larger margin for the highest one
                int savedQuality = selectedBitrate + (selectedBitrate == maxBitrate ? 1000000 : 50000);
                context.getSharedPreferences("com_ralronia_aegis_session", 0).edit().putInt("quality", savedQuality)
                        .apply();
            }
        }
    }

    /**
     * Reports automatic quality only when trackParams exists, no bitrate is forced, the request
     * state is not playable, and no video override is present. onTracksChanged broadcasts this
     * value with every track change.
     */
    public final boolean isAdaptivePlayback() {
        TrackSelectionParameters params = trackParams;
        if (params == null) {
            return false;
        }
        if (params.forceHighestSupportedBitrate || params.forceLowestBitrate) {
            return false;
        }
        if (initRequest != null && initRequest.state != null && initRequest.state.isPlayable()) {
            return false;
        }
        // a video override means a fixed quality
        for (TrackGroup group : params.overrides.keySet()) {
            if (group.type == C.TRACK_TYPE_VIDEO) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs once per load, with newSession telling handleMessage whether to scan the video tracks.
     * The progress loop is removed before it is posted, so a repeat start never leaves two loops
     * running.
     */
    public final void notifyReady(boolean newSession) {
        if (readyNotified) {
            return;
        }
        readyNotified = true;
        handler.obtainMessage(MSG_ON_SOURCE_INFO, newSession).sendToTarget();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    /**
     * Polls the player every 500 ms on the main handler and notifies listeners only for values
     * that changed since the last poll. The last values live in this runnable object, so they
     * carry over between loads. The loop reposts itself until onRelease removes the handler
     * callbacks.
     */
    public Runnable progressRunnable = new Runnable() {
        private long lastPosition = 0;
        private long lastBuffered = 0;

        @Override
        public void run() {
            CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listenerSet = listeners;
            long position = getCurrentPosition();
            long buffered = getBufferedPosition();

            if (position != lastPosition) {
                for (VdoPlayer.PlaybackEventListener listener : listenerSet) {
                    listener.onProgress(position);
                }
            }
            if (buffered != lastBuffered) {
                for (VdoPlayer.PlaybackEventListener listener : listenerSet) {
                    listener.onBufferUpdate(buffered);
                }
            }
            lastPosition = position;
            lastBuffered = buffered;

            handler.postDelayed(progressRunnable, 500);
        }
    };

    /**
     * Turns the exception carried by an action_vdo_playback_exception broadcast into the
     * ErrorResult whose code drives errorReceiver.
     */
    public abstract ErrorResult toPlaybackError(ExoPlaybackException ex);

    /**
     * Snapshots trackParams from the player first, because prepareSource and selectTrack rebuild
     * from it. A non-offline request clears the surface and stops the player before preparing a
     * new source. An offline request skips that and reports ready with newSession false, so
     * handleMessage does no track scan for it.
     */
    public final void startPlayback() {
        if (initRequest == null) {
            return;
        }
        trackParams = player.getTrackSelectionParameters();
        if (!initRequest.offline) {
            player.clearVideoSurface();
            player.stop();
            prepareSource();
        }

        player.addListener(playerListener);
        // The player may already be READY. onPlaybackStateChanged does not fire for a state that
        // is already reached, so the surface and video size are handled here.
        if (player.getPlaybackState() == Player.STATE_READY) {
            notifyVideoSize(player.getVideoSize());
            player.setVideoSurfaceView(surfaceView);
        }
        if (initRequest.offline) {
            notifyReady(false);
        }
    }

    public Player.Listener playerListener = new PlayerListener();

    /**
     * Forwards player callbacks to the main handler as messages instead of calling listeners
     * directly, so listeners only ever run inside handleMessage.
     */
    public final class PlayerListener implements Player.Listener {
        public final VdoExoPlayerBase owner = VdoExoPlayerBase.this;

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // arg1 holds playWhenReady as 1 or 0 and arg2 the playback state, matching how
            // handleMessage decodes MSG_ON_PLAYER_STATE_CHANGED.
            handler.obtainMessage(MSG_ON_PLAYER_STATE_CHANGED, playWhenReady ? 1 : 0, player.getPlaybackState()).sendToTarget();
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            player.getPlayWhenReady();
            // The surface view is attached only once the player is ready.
            if (state == Player.STATE_READY) {
                player.setVideoSurfaceView(surfaceView);
            }

            // The previous value is kept so that only transitions into and out of buffering
            // produce MSG_ON_SEEK.
            int oldState = playerState;
            playerState = state;

            switch (state) {
                case Player.STATE_READY:
                    // Reaching READY arms the automatic retry again and, through notifyReady,
                    // reports the load once with newSession true.
                    autoRetry = true;
                    notifyReady(true);
                    if (oldState == Player.STATE_BUFFERING) {
                        handler.obtainMessage(MSG_ON_SEEK, 0, 0).sendToTarget();
                    }
                    break;
                case Player.STATE_ENDED:
                    handler.obtainMessage(MSG_ON_PLAYBACK_ENDED).sendToTarget();
                    break;
                case Player.STATE_BUFFERING:
                    if (oldState != Player.STATE_BUFFERING) {
                        handler.obtainMessage(MSG_ON_SEEK, 1, 0).sendToTarget();
                    }
                    break;
            }
            handler.obtainMessage(MSG_ON_PLAYER_STATE_CHANGED, player.getPlayWhenReady() ? 1 : 0, state).sendToTarget();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // The speed is boxed as a Float in msg.obj and unboxed by the cast in handleMessage.
            handler.obtainMessage(MSG_ON_PLAYBACK_RATE_CHANGED, playbackParameters.speed).sendToTarget();

            // The parameters are also handed to EventTask on a new thread, with task kind 2.
            new Thread(new EventTask(this, playbackParameters, 2)).start();
        }

        @Override
        public void onPlayerError(PlaybackException playbackException) {

        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int i) {
            // The timeline is wrapped in TimelineAdapter and sent with the change reason as a
            // Pair.
            TimelineAdapter mTimeLine = new TimelineAdapter(timeline);
            handler.obtainMessage(MSG_ON_TIMELINE_CHANGED, Pair.create(mTimeLine, i)).sendToTarget();
        }

        @Override
        public void onTracksChanged(Tracks curTracks) {
            // Both lists are built on the callback and sent as a Pair, so listeners receive the
            // track state as it was at this change.
            Track[] selectedTracks = getSelectedTracks2();
            Track[] availableTracks = getAvailableTracks2();
            handler.obtainMessage(MSG_ON_TRACKS_CHANGED, Pair.create(selectedTracks, availableTracks)).sendToTarget();

            try {
                // A JSON failure while reporting the track change is ignored so the rest of this
                // callback still runs.
                PlaybackReporter.reportTrackChange(eventLogger, availableTracks);
            } catch (JSONException e) {
            }
            if (context != null) {
                new Thread(new EventTask(this, availableTracks, 3)).start();
            }
            // Tracks requested for a non-playable-state request are applied on the first track
            // list only. They are then set to null, so later track changes keep the user's own
            // choices.
            if (!(initRequest.state.isPlayable())) {
                // apply tracks requested before playback started
                if (pendingTracks != null && pendingTracks.length > 0) {
                    for (Track track : pendingTracks) {
                        try {
                            // A NullPointerException is swallowed per track, so one bad track does
                            // not stop the others from being applied.
                            selectTrack(track);
                        } catch (NullPointerException e) {
                        }
                    }
                    pendingTracks = null;
                }
            }
            boolean isAdaptive = isAdaptivePlayback();

            // Other components receive whether quality is automatic on every track change through
            // the action_playback_data broadcast.
            Intent intent = new Intent("action_playback_data");
            intent.putExtra("is_adaptive_playback", isAdaptive);
            LocalBroadcastManager
                    .getInstance(context)
                    .sendBroadcast(intent);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            notifyVideoSize(videoSize);
        }

        @Override
        public void onCues(CueGroup cues) {
            // The weak reference may already be cleared, in which case the cues are dropped.
            TextOutput output = textOutputRef.get();
            if (output != null) {
                output.onCues(cues);
            }
        }
    };

    /**
     * Builds the base item for the given user agent and security level. prepareSource then adds
     * metadata and clipping to it.
     */
    public abstract MediaItem createMediaItem(String userAgent, SecurityLevel level);

    public abstract void fetchLicense();

    /**
     * Builds and prepares the media item for initRequest, then seeks to a chosen start position.
     * The order is: caption language, video quality limits, metadata extras, clipping, speed and
     * playWhenReady, setMediaItem and prepare, and finally the resume position under stateLock. It
     * needs trackParams from startPlayback and non-null playerOption and mediaSource.
     */
    public final void prepareSource() {
        if (initRequest == null) {
            return;
        }
        if (!initRequest.autoStart) {
            if (initRequest.state.isPlayable()) {
                fetchLicense();
            }
            // Requested tracks are kept only for a non-playable state. onTracksChanged applies
            // them once tracks are known.
            pendingTracks = initRequest.state.isPlayable() ? null : initRequest.tracks;
        }

        Caption defaultCaption = PlaybackUtils.selectDefaultCaption(context, captions);

        String titleOtp = initRequest.initParams.otpDigest;
        String labelTitle = initRequest.title;

        SharedInstance.getInstance();
        // Loads the caption language saved earlier. It counts only if one of the current captions
        // has the same language.
        String savedLang = context.getSharedPreferences("com_ralronia_aegis_session", 0).getString("caption", null);
        boolean captionSaved = false;
        for (Caption caption : captions) {
            if (caption.getLang().equals(savedLang)) {
                captionSaved = true;
                break;
            }
        }
        // Caption language is chosen in this order: the saved language (when the conserve option
        // is on and a caption matches), then initRequest.title, then initParams.otpDigest, then
        // the default caption's language.
        if (!initRequest.autoStart && playerOption.getPlayerConfig().getOptions().getConserveSelectedCaptionLanguage() && captionSaved) {
            trackParams = trackParams.buildUpon().setPreferredTextLanguage(savedLang).build();
            player.setTrackSelectionParameters(trackParams);
        } else if (labelTitle != null) {
            trackParams = trackParams.buildUpon()
                    .setPreferredTextLanguage(labelTitle)
                    .build();
            player.setTrackSelectionParameters(trackParams);
        } else if (!PlaybackUtils.isNullOrEmpty(titleOtp)) {
            trackParams = trackParams.buildUpon()
                    .setPreferredTextLanguage(titleOtp)
                    .build();
            player.setTrackSelectionParameters(trackParams);
        } else if (defaultCaption != null && !PlaybackUtils.isNullOrEmpty(defaultCaption.getLang())) {
            trackParams = trackParams.buildUpon()
                    .setPreferredTextLanguage(defaultCaption.getLang())
                    .build();
            player.setTrackSelectionParameters(trackParams);
        }

        if (!initRequest.autoStart && !initRequest.state.isPlayable()) {
            boolean createdQualityParams; // whether a saved quality preference was applied
            // initParams.maxBitrate is multiplied by 1000 before use. For example, 1500 becomes a
            // cap of 1500000 bits per second.
            int maxBitrate = initRequest.initParams.maxBitrate;
            // applying the last selected quality is switched off
            if (Boolean.TRUE.equals(Boolean.FALSE)) {
                SharedInstance.getInstance();
                int lastPref = context.getSharedPreferences("com_ralronia_aegis_session", 0).getInt("quality", 0);
                if (lastPref > 0) {
                    trackParams = trackParams.buildUpon()
                            .setMaxVideoBitrate(lastPref)
                            .build();
                    player.setTrackSelectionParameters(trackParams);
                    createdQualityParams = true;
                } else {
                    createdQualityParams = false;
                }
            } else {
                // 0, negative values and Integer.MAX_VALUE mean no cap from initParams. The
                // metadata's desired bitrate is then used, scaled the same way, when it is
                // positive.
                if (maxBitrate > 0 && maxBitrate < Integer.MAX_VALUE) {
                    trackParams = trackParams.buildUpon()
                            .setMaxVideoBitrate(1000 * maxBitrate)
                            .build();
                    player.setTrackSelectionParameters(trackParams);
                } else {
                    int desiredBitrate = mediaSource.metadataTable.getDesiredBitrate();
                    if (desiredBitrate > 0) {
                        trackParams = trackParams.buildUpon()
                                .setMaxVideoBitrate(1000 * desiredBitrate)
                                .build();
                        player.setTrackSelectionParameters(trackParams);
                    }
                }
                createdQualityParams = false;
            }
            // Both forcing flags are written on every pass through this branch, so values left
            // from an earlier load are overwritten.
            trackParams = trackParams.buildUpon()
                    .setForceHighestSupportedBitrate(initRequest.initParams.hasWatermark)
                    .setForceLowestBitrate(initRequest.initParams.fullscreenAllowed || createdQualityParams)
                    .build();
            player.setTrackSelectionParameters(trackParams);
        }

        String userAgent = UserAgentHolder.UserAgentBuilder.buildUserAgent();
        Handler mHandler = new Handler(Looper.getMainLooper());
        // state is L1 on a first attempt and L3 after the errorReceiver fallback, and the subclass
        // builds a different item for each.
        MediaItem mediaItem = createMediaItem(userAgent, state);

        // These extras travel inside the item's MediaMetadata, so a session-side player can read
        // the request without access to this object.
        Bundle builder = new Bundle();
        if (!initRequest.autoStart) {
            builder.putBoolean("isOffline", initRequest.state.isPlayable());
        }
        builder.putString("metaData", initRequest.playbackInfo);
        builder.putString("mediaId", initRequest.initParams.licenseToken);
        {
            VdoInitParams params = initRequest.initParams;

            // VdoInitParams is marshalled through a Parcel and stored as a Base64 string; flag 0
            // is Base64.DEFAULT.
            Parcel pw = Parcel.obtain();
            pw.writeParcelable(params, 0);
            byte[] bytes = pw.marshall();
            pw.recycle();
            builder.putString("vdoInitParams", Base64.encodeToString(bytes, 0));
        }
        builder.putBoolean("isAudio", playerOption.getAudioOnly());
        String metaTitle, metaDescription;
        Uri artWorkUri = null;
        VdoMediaMetadata mediaMeta = initRequest.initParams.mediaMetadata;
        // Title, description and artwork come from initParams.mediaMetadata when it is set.
        // Otherwise title and description come from the source metadata, and the artwork from the
        // first poster URL if there is one.
        if (mediaMeta != null) {
            metaTitle = mediaMeta.title;
        } else {
            metaTitle = mediaSource.metadataTable.getTitle();
        }
        if (mediaMeta != null) {
            metaDescription = mediaMeta.description;
        } else {
            metaDescription = mediaSource.metadataTable.getDescription();
        }
        if (mediaMeta != null) {
            artWorkUri = mediaMeta.artworkUri;
        } else if (mediaSource.getPosterUrls().length >= 1) {
            artWorkUri = Uri.parse(mediaSource.getPosterUrls()[0]);
        }

        MediaMetadata.Builder metaBuilder = new MediaMetadata.Builder()
                .setArtworkUri(artWorkUri)
                .setTitle(metaTitle)
                .setDisplayTitle(metaTitle)
                .setDescription(metaDescription)
                .setExtras(builder);
        MediaMetadata metadata = metaBuilder.build();
        MediaItem.Builder builder1 = mediaItem.buildUpon();
        builder1.setMediaMetadata(metadata);
        mediaItem = builder1.build();

        {
            VdoInitParams params = this.initRequest.initParams;
            long calculatedClipStart = params.clipStartMs;

            // Clipping is applied only when the duration is past the clip start and at least one
            // bound is positive, and then only when autoplayEnabled is set.
            if (this.duration > calculatedClipStart && (calculatedClipStart > 0 || params.clipEndMs > 0)) {
                long startPosMs = Math.max(calculatedClipStart, 0);
                long finalPosMs = this.initRequest.initParams.clipEndMs;
                // Long.MIN_VALUE is C.TIME_END_OF_SOURCE. Util.msToUs passes it through unchanged,
                // so an unset or unbounded end clips to the end of the media.
                if (finalPosMs <= 0 || finalPosMs >= Integer.MAX_VALUE) {
                    finalPosMs = Long.MIN_VALUE;
                }
                if (this.initRequest.initParams.autoplayEnabled) {
                    MediaItem.Builder builder2 = mediaItem.buildUpon();


                    MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();

                    // Example: a 30000 ms start becomes 30000000 us.
                    long longStartMs = Util.msToUs(startPosMs);
                    Preconditions.checkArgument(longStartMs >= 0L);
                    clippingBuilder.setStartPositionUs(longStartMs);

                    long startMs = Util.msToUs(finalPosMs);
                    Preconditions.checkArgument(startMs == Long.MIN_VALUE || startMs >= 0L);
                    clippingBuilder.setEndPositionUs(startMs);

                    builder2.setClippingConfiguration(clippingBuilder.build());

                    mediaItem = builder2.build();
                }
            }
        }

        // initRequest.volume is applied as the playback speed.
        player.setPlaybackSpeed(initRequest.volume);
        player.setPlayWhenReady(initRequest.initParams.autoplayEnabled);
        player.setMediaItem(mediaItem);
        // The item is set and prepared before the seek below, so the seek targets the new item.
        player.prepare();

        PlaybackPosition position = new PlaybackPosition();
        // initRequest is checked again because stop can clear it. The whole resume decision runs
        // under stateLock.
        synchronized (stateLock) {
            if (initRequest == null) {
                return;
            }
            int pVal;
            ResumeSource resumeFrom = ResumeSource.NONE;
            try {
                // The resume key is the license token, or the id extracted from playbackInfo when
                // that is present. On a parse error mediaId keeps its previous value.
                mediaId = initRequest.initParams.playbackInfo == null ?
                        initRequest.initParams.licenseToken :
                        PlaybackUtils.extractVideoId(initRequest.initParams.playbackInfo);
            } catch (UnsupportedEncodingException | JSONException ex) {
            }
            // The store returns the saved position as a string together with its last update time,
            // or null for an unknown media id.
            Pair<String, Date> pair = resumeStore.getResumePosition(mediaId);
            if (pair != null) {
                try {
                    String mPosition = pair.first;
                    Date lastUpdated = pair.second;
                    pVal = Integer.parseInt(mPosition);
                    resumeFrom = ResumeSource.CLIENT;

                    // For live media, the server position wins when durationMs is nonzero and
                    // shorter than the time since the last update. Example: a position saved
                    // 600000 ms ago with durationMs 300000 resumes from positionMs.
                    if (position.isLive) {
                        long positionMsFromP = position.positionMs;
                        long liveStartMsP = position.durationMs;
                        long diff = System.currentTimeMillis() - lastUpdated.getTime();
                        if (liveStartMsP != 0 && liveStartMsP < diff) {
                            // use live position and source: server
                            pVal = (int) positionMsFromP;
                            resumeFrom = ResumeSource.SERVER;
                        }
                    }
                } catch (Exception ex) {
                    // A stored position that cannot be parsed becomes -1.
                    pVal = -1;
                }
            } else {
                if (position.isLive) {
                    // no client response, but live: use the server position
                    pVal = (int) position.positionMs;
                    resumeFrom = ResumeSource.SERVER;
                } else {
                    // no client or server response: use pVal = 0 and source = NONE
                    resumeFrom = ResumeSource.NONE;
                    pVal = 0;
                }
                // A media id with no saved position gets a row holding its starting position and
                // the current time in yyyy-MM-dd HH:mm:ss form. A failed insert is ignored.
                String mPos = String.valueOf(pVal);

                ContentValues values = new ContentValues();
                values.put("mediaId", mediaId);
                values.put("position", mPos);
                values.put("last_played_at",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                try {
                    resumeStore.insertRow("auto_resume", values);
                } catch (SQLiteException ex) {
                }
            }

            VdoInitParams params = initRequest.initParams;
            // With autoplay off, a start position outside the clip window is moved to the clip
            // start. Example: for a clip of 10000 to 60000 ms, a start of 70000 becomes 10000.
            long startPositionMs = params.minResolution;
            if (!params.autoplayEnabled) {
                long clipStartMs = params.clipStartMs;
                if (startPositionMs < clipStartMs || startPositionMs > params.clipEndMs) {
                    startPositionMs = clipStartMs;
                }
            } else {
                long clipStartMs = params.clipStartMs;
                // With autoplay on and a valid clip window, the stored resume value is reset to 0.
                if (clipStartMs >= 0) {
                    long clipEndMs = params.clipEndMs;
                    if (clipEndMs > 0 && clipEndMs > clipStartMs && clipEndMs < Integer.MAX_VALUE) {
                        pVal = 0;
                    }
                }
            }


            // The seek target is chosen in this order: a positive initRequest.mode, then a
            // non-negative start position, then the stored value if auto-resume or skipIntro is
            // on, and otherwise 0.
            int desiredPlayPositionMs = Math.max(initRequest.mode, 0);
            boolean resumeTheVideo = initRequest.initParams.skipIntro || Boolean.TRUE.equals(getPlayerOption().getPlayerConfig().getOptions().getEnableAutoResume());

            long mSeekPositionMs;
            boolean resume = false;  // whether resumed from pVal
            if (desiredPlayPositionMs > 0) {
                mSeekPositionMs = desiredPlayPositionMs;
                resumeFrom = initRequest.mode > 0 ? ResumeSource.SDK : ResumeSource.NONE;
            } else if (startPositionMs >= 0) {
                mSeekPositionMs = startPositionMs;
                resumeFrom = ResumeSource.SDK;
            } else if (resumeTheVideo) {
                mSeekPositionMs = pVal;
                resume = true;
            } else {
                mSeekPositionMs = 0;
            }

            // Example: with a duration of 600000 and a target of 597000, only 3000 ms remain, so
            // playback starts from 0.
            if (!initRequest.autoStart && (duration - mSeekPositionMs <= 5000)) {
                // do not resume near video-end
                player.seekTo(0);
            } else {
                player.seekTo(mSeekPositionMs);
            }

            if (resumeTheVideo && resume)
                player.setPlayWhenReady(initRequest.muted);
            else {
                player.setPlayWhenReady(initRequest.muted);
            }


            // send resume-seek event to log server

            if (resumeFrom != ResumeSource.NONE && mSeekPositionMs != 0) {
                // Only a nonzero seek with a known source is reported to the event logger.
                eventLogger.onResponse(resumeFrom.getValue());
            }

        }

    }

    /**
     * Reports an error with a copy of its request error that has logData set. Any exception is
     * swallowed, so reporting never breaks the error handling that called it.
     */
    public static void logError(VdoExoPlayerBase player, ErrorResult pError) {
        try {
            RequestError origRE = pError.requestError;
            RequestError reportingRE = new RequestError(origRE.name, origRE.statusCode, origRE.url, origRE.response, /* logData= */ true, null, null);
            ErrorResult errorResult = new ErrorResult(pError.code, pError.message, reportingRE);
            if (player.eventLogger != null) {
                PlaybackReporter.reportError(player.eventLogger, PlaybackUtils.getNetworkTypeName(player.context), errorResult);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Stores playback totals, the blocked flag and license-error details from local broadcasts.
     * errorReceiver and getPlayerProperty read these values later.
     */
    public final BroadcastReceiver playbackDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("action_vdo_tc_tp".equals(action)) {
                totalPlayed = intent.getLongExtra("vdo_total_played", 0);
                totalCovered = intent.getLongExtra("vdo_total_covered", 0);
            } else if ("enf_blocked_action".equals(action)) {
                enfBlocked = intent.getBooleanExtra("enf_blocked", false);
            } else if ("action_license_error_response".equals(action)) {
                licenseRenewal = intent.getBooleanExtra("vdo_license_was_renewal_request", false);
                // getStringExtra returns null when the extra is absent, so licenseErrorMsg can
                // become null here.
                licenseErrorMsg = intent.getStringExtra("vdo_license_error_msg");
                licenseErrorCode = intent.getIntExtra("vdo_license_error_code", 0);
            }
        }
    };

    /**
     * Routes each playback exception broadcast. Codes 2036 and 2039 ask for a retry through a
     * broadcast. A listed code before any playback, while not blocked and at L1, causes one
     * fallback to L3. Other codes may use the single automatic retry, and anything left is sent to
     * listeners as a failure.
     */
    public final BroadcastReceiver errorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            ErrorResult playbackError = toPlaybackError((ExoPlaybackException) intent.getSerializableExtra("vdo_playback_exception"));
            int errCode = playbackError.code;

            // A 6121 after errorHandled is set is dropped without any report.
            if (errorHandled && errCode == 6121) {
                return;
            }

            if (errCode == 2036 || errCode == 2039) {
                Intent intent1 = new Intent("vdo-action-retry-playback");
                // The retry endpoint depends on whether playbackInfo is JSON, and listeners get no
                // error for these codes.
                if (PlayerUtils.INSTANCE.isJson(initRequest.playbackInfo)) {
                    intent1.putExtra("retry-meta-end-point", "/api/meta/");
                } else {
                    intent1.putExtra("retry-meta-end-point", "/api/meta/o/");
                }
                intent1.putExtra("error", playbackError);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
                return;
            }

            // Ignore codes come from the source metadata. Any failure while reading them leaves an
            // empty list, which disables both the fallback and the filtering below.
            ArrayList<Integer> ignoreCodes = new ArrayList<>();
            try {
                MediaMetadata2 source = mediaSource;
                ArrayList<Integer> codes = new ArrayList<>();
                try {
                    codes.addAll(source.metadataTable.getDash().getErrorCodesAL3List());
                } catch (Exception ex) {
                }
                ignoreCodes = codes;
            } catch (Exception ex) {
            }
            // The fallback runs only once, because state is no longer L1 afterwards. If
            // re-preparing throws, the error is mapped to a code and posted as a fetch failure.
            if (totalPlayed == 0 && !enfBlocked && ignoreCodes.contains(errCode) && state == SecurityLevel.L1) {
                logError(VdoExoPlayerBase.this, playbackError);
                state = SecurityLevel.L3;
                try {
                    prepareSource();
                } catch (Exception ex) {
                    String stackTrace = Log.getStackTraceString(ex);
                    RequestError rE = new RequestError("retryfail", -1, null, stackTrace);
                    int errorCode2 = 6101;
                    // A DRM scheme that is not supported maps to 1251, any other DRM reason to
                    // 6151, and all other exceptions to 6101.
                    if (ex instanceof UnsupportedDrmException) {
                        int reason = ((UnsupportedDrmException) ex).reason;
                        errorCode2 = reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ?
                                1251 :
                                6151;
                    }
                    ErrorResult pError2 = new ErrorResult(errorCode2, ErrorMessages.getMessage(errorCode2), rE);
                    handler.obtainMessage(MSG_ON_SOURCE_FETCH_FAILURE, pError2).sendToTarget();
                }
            } else {
                // Until something has played, codes found in both ErrorCodes.codes and ignoreCodes
                // are not retried and go straight to listeners.
                ArrayList<Integer> supportedErrorCodes = new ArrayList<>(Arrays.asList(ErrorCodes.codes));
                if (totalPlayed == 0) {
                    supportedErrorCodes.removeAll(ignoreCodes);
                }

                if (autoRetry && supportedErrorCodes.contains(errCode)) {
                    autoRetry = false;
                    logError(VdoExoPlayerBase.this, playbackError);
                    // The retry re-prepares the same player; autoRetry stays false until the
                    // player reaches READY again.
                    release();
                } else {
                    handler.obtainMessage(MSG_ON_PLAYBACK_FAILURE, playbackError).sendToTarget();
                }
            }
        }
    };


    /**
     * Decodes Base64 without line wrapping, reads the bytes as UTF-8 and parses caption
     * annotations from them. Only a non-empty result is passed, on the main handler, to EventTask
     * with task kind 6.
     */
    public final void handleSubtitleData(String data) throws UnsupportedEncodingException, JSONException {
        byte[] decoded = Base64.decode(data, Base64.NO_WRAP);
        data = new String(decoded, "UTF-8");
        Annotation[] response = PlaybackUtils.parseTextCaptions(data);
        if (response.length == 0) {
            return;
        }
        handler.post(new EventTask(this, response, 6));
    }

    public abstract void loadRequest(PrepareParams request);

    @Override
    public final void load(VdoInitParams params) {
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public final void pause() {
        player.pause();
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        if (player == null) {
            return;
        }

        // A connected MediaController that sits in STATE_IDLE is prepared first, so that
        // playWhenReady actually starts playback.
        if (player instanceof MediaController) {
            MediaController mediaController = (MediaController) player;
            if (mediaController.isConnected() && mediaController.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            }
        }
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void stop() {
        // released is set first, so messages already queued on the main handler are dropped by
        // handleMessage.
        released = true;

        // set pause if not already called
        if (player != null && player instanceof ExoPlayer) {
            setPlayWhenReady(false);
        }
        if (progressTimer != null) {
            progressTimer.listener = null;
            progressTimer.handler.removeCallbacks(progressTimer);
        }
        if (player != null) player.removeListener(playerListener);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(errorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playbackDataReceiver);
        // Clears the per-load state, including readyNotified and started, so the next load reports
        // ready and load errors again. Receivers stay unregistered from this point.
        initRequest = null;
        mediaId = null;
        mediaTitle = null;
        mediaDescription = null;
        duration = 0L;
        mediaInfo = null;

        captions.clear();
        totalPlayed = 0;
        totalCovered = 0;
        readyNotified = false;
        started = false;
    }

    @Override
    public final void release() {
        // Prepares the player again and starts playback. errorReceiver uses this as its single
        // automatic retry.
        if (player != null) {
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onRelease() {
        // Drops references and stops both handlers. The main handler becomes null and the worker
        // thread quits, so the object cannot be used afterwards.
        context = null;
        listeners.clear();
        captions.clear();
        sessionRef = null;
        this.surfaceView = null;
        videoSizeListenerRef = null;
        textOutputRef = null;
        playerListener = null;
        handler.removeCallbacksAndMessages(null);
        progressRunnable = null;
        handler = null;
        workerHandler.removeCallbacksAndMessages(null);
        playbackThread.quitSafely();
        workerHandler = null;
    }

    @Override
    public final void setVolume(float volume) {
        if (player != null) {
            // The value is applied as playback speed with pitch 1. A value of zero or less
            // restores the default parameters.
            player.setPlaybackParameters(volume > 0 ? new PlaybackParameters(volume, 1f) : PlaybackParameters.DEFAULT);
        }
    }

    @Override
    public final float getVolume() {
        if (player != null) {
            // Returns the current playback speed, or 1 when there is no player.
            return player.getPlaybackParameters().speed;
        }
        return 1f;
    }

    @Override
    public final VdoTimeLine getTimeline() {
        return new TimelineAdapter(player.getCurrentTimeline());
    }


    @Override
    public final void searchSubtitles(String token, final SubtitleSearchListener subtitleSearchListener) {
        Track[] selectedTracks = getSelectedTracks2();
        Log.i(WORKER_LOG_TAG, selectedTracks.length + " tracks available");
        ArrayList<Track> availableTextTracks = new ArrayList<>();
        for (Track track : selectedTracks) {
            if (track.type == C.TRACK_TYPE_TEXT) {
                availableTextTracks.add(track);
            }
        }
        Track[] allTracks = getAvailableTracks2();
        Track selectedTextTrack = null;
        for (Track track : allTracks) {
            if (track.type == C.TRACK_TYPE_TEXT) {
                selectedTextTrack = track;
                break;
            }
        }
        // index of the selected text track among the available text tracks
        int index = -1;
        if (selectedTextTrack != null) {
            for (int i = 0; i < availableTextTracks.size(); i++) {
                if (availableTextTracks.get(i).equals(selectedTextTrack)) {
                    index = i;
                    break;
                }
            }
        }

        if (index < 0) {
            subtitleSearchListener.onError(SubtitleSearchListener.Error.CAPTION_NOT_SELECTED);
            return;
        }
        // When the index is beyond the captions list, nothing is fetched and the listener is not
        // called.
        if (index < captions.size()) {
            String url = captions.get(index).getUrl();
            new Thread(new PlaybackTask(this, url, subtitleSearchListener, token)).start();
        }
    }

    @Override
    public final boolean isPlaying() {
        if (player != null) {
            // Reports the playWhenReady intent rather than whether frames are actually playing.
            // Without a player it falls back to the request's autoplay flag.
            return player.getPlayWhenReady();
        } else if (initRequest != null) {
            return initRequest.initParams.autoplayEnabled;
        }
        return false;
    }

    @Override
    public final long getCurrentPosition() {
        long position = 0L;
        if (player != null) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    @Override
    public final long getBufferedPosition() {
        long position = 0L;
        if (player != null) {
            position = player.getBufferedPosition();
        }
        return position;
    }

    @Override
    public final int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public final long getDuration() {
        long duration_ = 0;
        if (player != null) {
            duration_ = player.getDuration();
        }
        return duration_;
    }


    @Override
    public final boolean isBuffering() {
        return player != null && player.getPlaybackState() == Player.STATE_BUFFERING;
    }

    @Override
    public final void seekTo(long positionMs) {
        try {
            if (eventLogger != null) {
                // The cast applies before the division. Example: 95400 ms gives a target of 95
                // seconds.
                int seconds = (int) positionMs / 1000;
                JSONObject json = new JSONObject();
                json.put("target", seconds);
                eventLogger.addEvent("seekStart", json.toString());
            }
        } catch (Exception e) {
        }
        if (player != null) {
            player.seekTo(positionMs);
            // For a request with a license token, the player position after the seek is saved to
            // the resume store on the worker thread.
            if (!PlaybackUtils.isNullOrEmpty(initRequest.initParams.licenseToken)) {
                long currentPosition = player.getCurrentPosition();
                workerHandler.post(() -> resumeStore.updateAutoResume(mediaId, String.valueOf(currentPosition)));
            }
        }
    }

    @Override
    public final void selectTracks(Track[] tracks) {
        // Caption visibility is reported from the first text track only. captionsOff always logs
        // false, while another text track logs true only when captions were hidden before. Every
        // track is then applied in order.
        if (tracks.length != 0) {
            // report caption visibility for the first text track
            for (Track track : tracks) {
                if (track.type != C.TRACK_TYPE_TEXT) {
                    continue;
                }
                if (eventLogger != null) {
                    if (track == Track.captionsOff) {
                        eventLogger.addEvent("captionVisibilityFalse", "");
                        captionVisible = false;
                    } else if (!captionVisible) {
                        eventLogger.addEvent("captionVisibilityTrue", "");
                        captionVisible = true;
                    }
                }
                break;
            }
            for (Track track : tracks) {
                try {
                    selectTrack(track);
                } catch (NullPointerException e) {
                }
            }
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ON_SOURCE_FETCH_FAILURE: {
                // Only the first failure of a load is reported, and none after stop.
                if (released || started) {
                    return true;
                }
                started = true;
                ErrorResult loadError = (ErrorResult) msg.obj;
                try {
                    if (eventLogger != null) {
                        PlaybackReporter.reportLoadError(eventLogger, WORKER_LOG_TAG, PlaybackUtils.getNetworkTypeName(context), loadError);
                    }
                } catch (JSONException | NullPointerException ex) {
                }
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    if (initRequest != null) {
                        // Listeners receive the code, the message and the HTTP status of the
                        // request error.
                        listener.onLoadError(initRequest.initParams, new ErrorDescription(loadError.code, loadError.message, loadError.requestError.statusCode));
                    }
                }
                return true;
            }
            case MSG_ON_SOURCE_FETCH_SUCCESS: {
                if (!released && !errorHandled) {
                    try {
                        startPlayback();
                    } catch (Exception | NoClassDefFoundError ex) {
                        String stackTrace = Log.getStackTraceString(ex);
                        RequestError startError = new RequestError("startFail", -1, null, stackTrace);
                        int startErrorCode;
                        if (ex instanceof UnsupportedDrmException) {
                            startErrorCode = ((UnsupportedDrmException) ex).reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ?
                                    1251 :
                                    6151;
                        } else {
                            startErrorCode = 6101;
                        }
                        handler.obtainMessage(MSG_ON_SOURCE_FETCH_FAILURE,
                                new ErrorResult(startErrorCode, ErrorMessages.getMessage(startErrorCode), startError)).sendToTarget();
                    }
                }
                return true;
            }
            case MSG_ON_SEEK:
                break;
            case MSG_ON_SOURCE_INFO:
                if (released) {
                    return true;
                }

                started = true;
                // notifyReady sends true from a READY state change and false for offline starts;
                // only true triggers the video track scan below.
                boolean newSession = (boolean) msg.obj;

                try { // impression: loaded

                    if (eventLogger != null) {
                        JSONObject jsonEvent = new JSONObject();
                        jsonEvent.put("newSession", newSession);
                        eventLogger.addEvent("loaded", jsonEvent.toString());
                    }
                } catch (Exception e) {
                }
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    if (initRequest != null) {
                        listener.onLoaded(initRequest.initParams);
                    }
                }

                if (newSession) {
                    // fetch and remap media tracks
                    ArraySet<Track> unsupportedTracks = new ArraySet<>(0);
                    if (player != null) {
                        VdoInitParams clipParams = initRequest.initParams;
                        // A clip with both bounds positive is logged as being played with or
                        // without a marker, depending on autoplayEnabled.
                        if (clipParams != null && clipParams.clipStartMs > 0 && clipParams.clipEndMs > 0) {
                            if (clipParams.autoplayEnabled) {
                                eventLogger.addEvent("clippingWithoutMarker", null);
                            } else {
                                eventLogger.addEvent("clippingWithMarker", null);
                            }
                        }
                        ArrayList<Track> playableTracks = new ArrayList<>();
                        HashSet<Integer> availableBitrateSet = new HashSet<>();
                        int chosenBitrate = 0;

                        Iterator<Tracks.Group> it3 = player.getCurrentTracks().getGroups().listIterator(0);
                        int groupIndex = -1;
                        while (it3.hasNext()) {
                            Tracks.Group group = it3.next();
                            TrackGroup trackGroup = group.getMediaTrackGroup();
                            ++groupIndex;
                            int type = trackGroup.type;
                            String groupId = trackGroup.id;

                            boolean isQualityGroup = (type == C.TRACK_TYPE_VIDEO);
                            if (!isQualityGroup) {
                                continue;
                            }

                            // iterate over all tracks in the group
                            for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                                if (group.isTrackSupported(formatIndex, true)) {
                                    Format format = trackGroup.getFormat(formatIndex);
                                    if (format.bitrate <= 0) {
                                        continue;
                                    }

                                    Track track2 = PlaybackUtils.createTrack(groupIndex, groupId, formatIndex, type, format);
                                    availableBitrateSet.add(format.bitrate);

                                    if (!PlayerUtils.INSTANCE.isDecoderSupported(context, format)) {
                                        unsupportedTracks.add(track2);
                                    } else {
                                        if (chosenBitrate < track2.bitrate) {
                                            chosenBitrate = track2.bitrate;
                                        }
                                        playableTracks.add(track2);
                                    }
                                }
                            }
                        }
                        // The video bitrate is capped at the highest bitrate with a decoder.
                        // Example: supported 400000 and 1200000 and an undecodable 4000000 give a
                        // cap of 1200000.
                        if (chosenBitrate != 0) {
                            trackParams = trackParams.buildUpon()
                                    .setMaxVideoBitrate(chosenBitrate)
                                    .build();
                            player.setTrackSelectionParameters(trackParams);
                        }
                        Track[] yesTracks = playableTracks.toArray(new Track[0]);
                        Track[] noTracks = unsupportedTracks.toArray(new Track[0]);

                        // report track availability to server
                        if (eventLogger != null) {
                            try {
                                for (Track track1 : yesTracks) {
                                    reportTrack(track1, "yes");
                                }
                                for (Track track2 : noTracks) {
                                    reportTrack(track2, "no");
                                }
                            } catch (Exception e) {
                            }
                        }

                        // broadcast the available bitrates
                        Intent intentAvailable = new Intent("action_playback_data");
                        // The broadcast set includes undecodable bitrates too, because each one is
                        // added before the decoder check.
                        intentAvailable.putExtra("available_bitrate_set", availableBitrateSet);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intentAvailable);
                    }
                }

                // initial caption set while starting
                String label = initRequest.label;
                if (label != null) {
                    try {
                        handleSubtitleData(label);
                    } catch (JSONException | UnsupportedEncodingException ex) {
                    }
                }

                break;

            case MSG_ON_ERROR:
                if (released) {
                    return true;
                }
                ErrorResult error = (ErrorResult) msg.obj;
                try {
                    if (eventLogger != null) {
                        PlaybackReporter.reportError(eventLogger, PlaybackUtils.getNetworkTypeName(context), error);
                    }
                } catch (Exception ex) {
                }
                HashMap<Integer, ErrorMessage> availableMessages = LocalizationManager.getInstance(context).errorMessages;
                // A localized message for the code replaces the built-in one when
                // LocalizationManager has it.
                String message = availableMessages.containsKey(error.code) ?
                        availableMessages.get(error.code).message :
                        error.message;
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    if (initRequest != null) {
                        listener.onError(initRequest.initParams, new ErrorDescription(error.code, message, error.requestError.statusCode));
                    }
                }

                break;

            case MSG_ON_TRACKS_CHANGED:
                try {
                    // A payload of the wrong type is ignored instead of crashing the main looper.
                    Pair<Track[], Track[]> tracks = (Pair<Track[], Track[]>) msg.obj;
                    Track[] selectedTracks = tracks.first;
                    Track[] availableTracks = tracks.second;
                    for (VdoPlayer.PlaybackEventListener listener : listeners) {
                        listener.onTracksChanged(selectedTracks, availableTracks);
                    }
                } catch (ClassCastException e) {
                }
                break;

            case MSG_ON_PLAYER_STATE_CHANGED:
                boolean playWhenReady = msg.arg1 != 0;
                int state = msg.arg2;
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
                break;

            case MSG_ON_PLAYBACK_ENDED:
                if (released) {
                    return true;
                }
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    if (initRequest != null) {
                        listener.onMediaEnded(initRequest.initParams);
                    }
                }
                break;

            case MSG_ON_PLAYBACK_RATE_CHANGED:
                float rate = (float) msg.obj;
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    listener.onPlaybackSpeedChanged(rate);
                }
                break;

            case MSG_ON_PLAYBACK_FAILURE:
                // report as a load error until playback has started
                if (!started) {
                    handler.obtainMessage(MSG_ON_SOURCE_FETCH_FAILURE, msg.obj).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_ON_ERROR, msg.obj).sendToTarget();
                }
                break;
            case MSG_ON_TIMELINE_CHANGED:
                Pair<VdoTimeLine, Integer> obj = (Pair<VdoTimeLine, Integer>) msg.obj;
                VdoTimeLine mTimeline = obj.first;
                int mInt = obj.second;
                for (VdoPlayer.PlaybackEventListener listener : listeners) {
                    listener.onTimelineChanged();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Sends one track's type, codec, size and the given support flag to the event logger as JSON.
     */
    public final void reportTrack(Track t, String supports) {
        try {
            JSONObject mObj = new JSONObject();
            mObj.put("type", t.type);
            mObj.put("codec", t.codec);
            mObj.put("height", t.height);
            mObj.put("width", t.width);
            mObj.put("supported", supports);
            eventLogger.onComplete(mObj.toString());
        } catch (JSONException e) {
            e.getMessage();
        }
    }


    @Override
    public final void onAdbEnabled() {
        // Sends error 1202 before posting stop. Both go through the same main queue in order, so
        // listeners get the error before released is set.
        RequestError rE = new RequestError("adb", -1, null, null);
        ErrorResult playbackError = new ErrorResult(1202, ErrorMessages.getMessage(1202), rE);
        handler.obtainMessage(MSG_ON_ERROR, playbackError).sendToTarget();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }


    @Override
    public final void addPlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void removePlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    @Override
    public final Object getPlayerProperty(String id) {
        switch (id) {
            case "totalPlayed":
                return totalPlayed;
            case "totalCovered":
                return totalCovered;
            default:
                return null;
        }
    }

    @Override
    public final MediaInfo getMediaInfo() {
        return mediaInfo;
    }


    /**
     * Reports the size to the weak listener only when both dimensions are positive.
     * VideoSize.UNKNOWN leaves width and height at 0, so nothing is sent for it.
     */
    public final void notifyVideoSize(VideoSize videoSize) {
        int width = 0, height = 0;
        float pixelWidthHeightRatio = 1.0f;

        if (videoSize == VideoSize.UNKNOWN) {
            // nothing to do
        } else {
            width = videoSize.width;
            height = videoSize.height;
            pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
        }

        ProgressListener listener = videoSizeListenerRef.get();
        if (width > 0 && height > 0 && listener != null) {
            listener.onProgress(pixelWidthHeightRatio, width, height);
        }
    }


    /**
     * Walks the whole cause chain and returns true for the first IllegalStateException or
     * IllegalArgumentException whose message contains setSurface.
     */
    public static boolean isSurfaceError(RuntimeException e) {
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof IllegalStateException || cause instanceof IllegalArgumentException) {
                final String msg = cause.getMessage();
                if (msg != null && msg.contains("setSurface")) {
                    return true;
                }
            }
            cause = cause.getCause();
        }
        return false;
    }
}
