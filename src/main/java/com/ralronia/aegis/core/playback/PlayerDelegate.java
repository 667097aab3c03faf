/*
 * Implements the VdoPlayer API over a shared media3 Player by keeping one active Session2 and
 * forwarding each call to that session's VdoExoPlayerBase, with fixed defaults while no player
 * exists. A small state machine (CREATED, UNPACKED, PACKED, RELEASED) guards the lifecycle: the
 * constructor moves to UNPACKED and binds the surface layout, and only in UNPACKED does a new
 * session get prepared. Packing or releasing tears down the current session, and packing also
 * detaches the video surface. Most public calls first record usage through ApiUsageLogger.
 * Listener notifications, loading labels and error reports are posted to main-looper handlers as
 * EventTask or EventDispatchTask jobs, which read this object's listeners and session when they
 * run.
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.model4.PlaybackConfig;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.PlayerCallbacks;
import com.ralronia.aegis.player.PlayerHolder;
import com.ralronia.aegis.player.PlaybackState;

import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoTimeLine;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;


public class PlayerDelegate implements VdoPlayer, LoadSpecPreparer.Listener {

    /**
     * Starts at CREATED; the constructor moves it to UNPACKED, and transition() enforces which
     * later moves are allowed.
     */
    public DelegateState state = DelegateState.CREATED;
    public final Context context;
    public final Player player;
    public VideoSurfaceLayout container;
    public final WeakReference playerRef;
    public final WeakReference outerRef;
    public final WeakReference secondaryRef;
    /**
     * A copy-on-write set, so posted tasks can iterate it on the main thread while listeners are
     * added or removed.
     */
    public final CopyOnWriteArraySet listeners;
    public final Handler mainHandler;
    /**
     * Holds only the delayed "waiting for video" task; seekTo and load clear it, while moving to
     * PACKED clears mainHandler instead.
     */
    public final Handler delayHandler;
    /**
     * Set by selectTracks from the first type-3 track; "none" means captions were turned off, and
     * the value ends up in the PlaybackState snapshot.
     */
    public String captionLanguage = null;
    public final ApiUsageLogger usageLogger;
    public final PlayerCallbacks loader;
    public TextView loadingView;
    /**
     * Holds the last value passed to setPlayWhenReady and is returned by isPlaying while no player
     * implementation exists.
     */
    public boolean muted;
    public String contentId;
    public Session2 session;
    public PlayerHolder contentSource;
    public final MutableLiveData liveStatus = new MutableLiveData();

    /**
     * The initial move to UNPACKED passes a pair with a null PlaybackState, so the constructor
     * never creates a session itself.
     */
    public PlayerDelegate(Context context, Player basePlayer, VideoSurfaceLayout videoSurfaceLayout, WeakReference playerRef, WeakReference outerRef, WeakReference secondaryRef, PlayerCallbacks callbacks) {
        this.context = context;
        this.player = basePlayer;
        this.playerRef = playerRef;
        this.outerRef = outerRef;
        this.secondaryRef = secondaryRef;
        this.loader = callbacks;
        this.usageLogger = ApiUsageLogger.getInstance(context);
        this.listeners = new CopyOnWriteArraySet();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.delayHandler = new Handler(Looper.getMainLooper());
        try {
            // Exceptions from the transition are logged and swallowed, so construction always
            // completes.
            transition(DelegateState.UNPACKED, Pair.create(videoSurfaceLayout, null));
        } catch (Exception e) {
            Log.e("PDelegate", Log.getStackTraceString(e));
        }
        // Schedules the "waiting for video" label after 5000 ms, only when the base player's
        // playback state is 1 (idle).
        if (basePlayer.getPlaybackState() == Player.STATE_IDLE) {
            // The task is kind 5 of EventTask, which adds the label to the surface layout; seekTo
            // or load cancel it if they run first.
            this.delayHandler.postDelayed(new EventTask(this, videoSurfaceLayout, 5), 5000L);
        }
    }

    /**
     * Installs a session as the current one, preparing it only while the delegate is UNPACKED;
     * when the delegate is PACKED the session is stored but not prepared.
     */
    public final void setSession(Session2 session2) {
        VdoInitParams vdoInitParams = session2.params;
        Handler handler = this.mainHandler;
        VideoSurfaceLayout videoSurfaceLayout = this.container;
        if (videoSurfaceLayout != null) {
            VideoSurfaceLayout.ShutterCallback shutterCallback = videoSurfaceLayout.shutterCallback;
            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }
        }
        try {
            // The media3 version check is skipped for background playback.
            if (!vdoInitParams.backgroundPlay) {
                PlaybackUtils.checkMedia3Version();
            }
        } catch (RuntimeException e) {
            String message = e.getMessage();
            Log.e("VdoPlayer", message != null ? message : "ExoPlayer not found");
            if (message == null) {
                message = ErrorMessages.getMessage(1203);
            }
            // On a failed check, an error with code 1203 is posted to listeners and the current
            // session is left unchanged.
            handler.post(new EventDispatchTask(this, session2, 2, new ErrorDescription(1203, message, -1)));
            return;
        }
        // A released delegate ignores new sessions, so the new session is not stored and not
        // prepared.
        if (this.state == DelegateState.RELEASED) {
            return;
        }
        Session2 session22 = this.session;
        // The old session is released before the new session replaces it.
        if (session22 != null && session22 != session2) {
            // Passing the current session again does not release it, which avoids tearing down the
            // session being installed.
            this.session.release();
        }
        this.session = session2;
        if (this.state != DelegateState.UNPACKED) {
            return;
        }
        // The loading notification (EventTask kind 1) is posted before prepare starts, and it runs
        // on the main thread after this method returns.
        handler.post(new EventTask(this, session2, 1));
        try {
            // Prepare failures are only logged; no error reaches listeners from this path.
            session2.engine.prepare(this.context, session2);
        } catch (Exception e2) {
            Log.e("PDelegate", Log.getStackTraceString(e2));
        }
    }

    public final boolean isPacked() {
        return this.state == DelegateState.PACKED;
    }

    public final boolean isReleased() {
        return this.state == DelegateState.RELEASED;
    }

    /**
     * Moves to PACKED, which detaches the surface and releases the session.
     */
    public final void pack() {
        this.usageLogger.recordUsage();
        // Listeners are cleared before the transition, so they are gone even if the transition
        // throws, for example from RELEASED.
        this.listeners.clear();
        try {
            transition(DelegateState.PACKED, null);
        } catch (Exception e) {
            Log.e("PDelegate", Log.getStackTraceString(e));
        }
    }

    @Override
    public final boolean isPrepared() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.isPrepared();
            }
        }
        return false;
    }

    /**
     * The checks switch on ordinal, so the order of DelegateState values matters: from UNPACKED or
     * PACKED any target except CREATED is allowed, from RELEASED only RELEASED, and from CREATED
     * anything. For example, PACKED to UNPACKED passes, while RELEASED to PACKED throws
     * IllegalStateException.
     */
    public final void transition(DelegateState delegateState, Pair pair) {
        String str = this.state + " -> " + delegateState;
        int ordinal = this.state.ordinal();
        if (ordinal != 1 && ordinal != 2) {
            if (ordinal == 3 && delegateState != DelegateState.RELEASED) {
                throw new IllegalStateException("Transition not allowed: " + str);
            }
        } else {
            if (delegateState == DelegateState.CREATED) {
                throw new IllegalStateException("Transition not allowed: " + str);
            }
        }
        // The new state is set before the side effects run, so setSession, when called from the
        // UNPACKED branch, already sees UNPACKED and prepares the session.
        this.state = delegateState;
        int ordinal2 = delegateState.ordinal();
        if (ordinal2 != 1) {
            if (ordinal2 != 2) {
                if (ordinal2 == 3) {
                    Session2 session2 = this.session;
                    if (session2 != null) {
                        session2.release();
                    }
                    this.session = null;
                    return;
                }
                return;
            }
            // PACKED: the video surface is cleared only when the player supports that command, and
            // pending main-handler posts are dropped so queued listener tasks do not run.
            Player player = this.player;
            if (player.getAvailableCommands().contains(Player.COMMAND_SET_VIDEO_SURFACE)) {
                player.clearVideoSurface();
            }
            this.container = null;
            this.mainHandler.removeCallbacksAndMessages(null);
            Session2 session22 = this.session;
            if (session22 != null) {
                session22.release();
            }
            this.session = null;
            return;
        }
        // UNPACKED: the pair carries the surface layout and an optional PlaybackState; a non-null
        // state rebuilds a session from its init params so playback can resume.
        if (pair != null) {
            this.container = (VideoSurfaceLayout) pair.first;
            PlaybackState playbackState = (PlaybackState) pair.second;
            if (playbackState != null) {
                setSession(new Session2(this.contentId, playbackState.initParams, this.player, playbackState, this.context, this));
            }
        }
    }

    @Override
    public final int getPlaybackState() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getPlaybackState();
            }
        }
        // 1 is Player.STATE_IDLE, returned while there is no player implementation.
        return 1;
    }

    @Override
    public final void release() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        // When a player implementation exists, only that player is released and the session object
        // stays current; otherwise the session itself is released.
        if (session2 != null && session2.playerImpl != null) {
            this.session.playerImpl.release();
            return;
        }
        Session2 session22 = this.session;
        if (session22 == null) {
            return;
        }
        session22.release();
    }

    @Override
    public final void setVolume(float f) {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.setVolume(f);
            }
        }
    }

    @Override
    public final long getCurrentPosition() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getCurrentPosition();
            }
        }
        return 0L;
    }

    @Override
    public final void pause() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.pause();
            }
        }
    }

    @Override
    public final void searchSubtitles(String str, SubtitleSearchListener subtitleSearchListener) {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.searchSubtitles(str, subtitleSearchListener);
            }
        }
    }

    @Override
    public final long getDuration() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getDuration();
            }
        }
        return 0L;
    }

    @Override
    public final void setPlayWhenReady(boolean playWhenReady) {
        this.usageLogger.recordUsage();
        // The value is kept even with no player, so isPlaying can still answer from it.
        this.muted = playWhenReady;
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.setPlayWhenReady(playWhenReady);
            }
        }
    }

    @Override
    public final VdoTimeLine getTimeline() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getTimeline();
            }
        }
        return VdoTimeLine.EMPTY;
    }

    @Override
    public final boolean isPlaying() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 == null) {
            return this.muted;
        }
        VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
        if (vdoExoPlayerBase == null) {
            return this.muted;
        }
        return vdoExoPlayerBase.isPlaying();
    }

    @Override
    public final float getVolume() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getVolume();
            }
        }
        return 1.0f;
    }

    @Override
    public final void selectTracks(Track[] trackArr) {
        this.usageLogger.recordUsage();
        // Only the first type-3 track is recorded; Track.captionsOff is matched by identity and
        // stored as "none".
        for (Track track : trackArr) {
            if (track.type == 3) {
                this.captionLanguage = track == Track.captionsOff ? "none" : track.label;
                break;
            }
        }
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.selectTracks(trackArr);
            }
        }
    }

    @Override
    public final int getBufferedPercentage() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                // Reads the buffered percentage from the underlying media3 player held by the
                // implementation.
                return vdoExoPlayerBase.player.getBufferedPercentage();
            }
        }
        return 0;
    }

    @Override
    public final Track[] getSelectedTracks() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 == null) {
            return new Track[0];
        }
        VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
        if (vdoExoPlayerBase == null) {
            return new Track[0];
        }
        return vdoExoPlayerBase.getAvailableTracks2();
    }

    /**
     * If the shared player already has a media item whose init params can be read, a session is
     * built for it, which lets a delegate attach to content that is already loaded.
     */
    public final void bindContent(String contentId, PlayerHolder contentSource) {
        this.contentId = contentId;
        this.contentSource = contentSource;
        MediaItem mediaItem = this.player.getCurrentMediaItem();
        if (mediaItem != null) {
            VdoInitParams vdoInitParams = PlayerUtils.INSTANCE.extractInitParams(mediaItem);
            if (vdoInitParams != null) {
                setSession(new Session2(contentId, vdoInitParams, this.player, null, this.context, this));
            }
        }
    }

    @Override
    public final void addPlaybackEventListener(VdoPlayer.PlaybackEventListener playbackEventListener) {
        this.usageLogger.recordUsage();
        // Null listeners are ignored. A listener is stored here and also registered with the
        // current player implementation when one exists.
        if (playbackEventListener == null) {
            return;
        }
        CopyOnWriteArraySet copyOnWriteArraySet = this.listeners;
        if (copyOnWriteArraySet == null) {
            return;
        }
        copyOnWriteArraySet.add(playbackEventListener);
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.addPlaybackEventListener(playbackEventListener);
            }
        }
    }

    @Override
    public final Track[] getAvailableTracks() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 == null) {
            return new Track[0];
        }
        VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
        if (vdoExoPlayerBase == null) {
            return new Track[0];
        }
        return vdoExoPlayerBase.getSelectedTracks2();
    }

    @Override
    public final long getBufferedPosition() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getBufferedPosition();
            }
        }
        return 0L;
    }

    @Override
    public final boolean isBuffering() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        return session2 != null && session2.playerImpl != null && session2.playerImpl.isBuffering();
    }

    @Override
    public final void seekTo(long positionMs) {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.seekTo(positionMs);
            }
        }
        // A seek cancels the pending label task and removes a label that is already shown.
        this.delayHandler.removeCallbacksAndMessages(null);
        TextView textView = this.loadingView;
        if (textView == null || this.container == null) {
            return;
        }
        textView.setVisibility(View.GONE);
        this.container.removeView(this.loadingView);
    }

    @Override
    public final void stop() {
        // Unlike the other calls, this one records no usage; it releases and drops the session
        // whatever the state.
        Session2 session2 = this.session;
        if (session2 != null) {
            session2.release();
        }
        this.session = null;
    }

    @Override
    public final PlayerOption getPlayerOption() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 == null) {
            return new PlayerOption();
        }
        VdoPlayer vdoPlayer = session2.playerImpl;
        if (vdoPlayer == null) {
            return new PlayerOption();
        }
        return vdoPlayer.getPlayerOption();
    }

    @Override
    public final Object getPlayerProperty(String str) {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.getPlayerProperty(str);
            }
        }
        return null;
    }

    @Override
    public final void removePlaybackEventListener(VdoPlayer.PlaybackEventListener playbackEventListener) {
        this.usageLogger.recordUsage();
        if (playbackEventListener == null) {
            return;
        }
        CopyOnWriteArraySet copyOnWriteArraySet = this.listeners;
        if (copyOnWriteArraySet == null) {
            return;
        }
        copyOnWriteArraySet.remove(playbackEventListener);
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                vdoExoPlayerBase.removePlaybackEventListener(playbackEventListener);
            }
        }
    }

    @Override
    public final boolean isInitialized() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        return (session2 == null || session2.playerImpl == null) ? false : true;
    }

    @Override
    public final MediaInfo getMediaInfo() {
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        if (session2 != null) {
            VdoExoPlayerBase vdoExoPlayerBase = session2.playerImpl;
            if (vdoExoPlayerBase != null) {
                return vdoExoPlayerBase.mediaInfo;
            }
        }
        return null;
    }

    @Override
    public final void load(VdoInitParams vdoInitParams) {
        Session2 session2 = this.session;
        // Loading the same init params again, by equals(), is a no-op and records no usage.
        if (session2 != null && session2.params.equals(vdoInitParams)) {
            return;
        }
        this.usageLogger.recordUsage();
        // Any new load cancels the delayed label, clears the bound content source and hides a
        // label that is already shown.
        this.delayHandler.removeCallbacksAndMessages(null);
        this.contentSource = null;
        VideoSurfaceLayout videoSurfaceLayout = this.container;
        if (videoSurfaceLayout != null) {
            VideoSurfaceLayout.ShutterCallback shutterCallback = videoSurfaceLayout.shutterCallback;
            if (shutterCallback != null) {
                shutterCallback.onInitParams(vdoInitParams);
            }
        }
        TextView textView = this.loadingView;
        if (textView != null) {
            textView.setVisibility(View.GONE);
            ViewGroup viewGroup = this.container;
            if (viewGroup != null) {
                viewGroup.removeView(this.loadingView);
            }
        }
        DelegateState delegateState = this.state;
        DelegateState delegateState2 = DelegateState.UNPACKED;
        // A session is created only in UNPACKED; in any other state the params are not kept.
        if (delegateState == delegateState2) {
            setSession(new Session2(this.contentId, vdoInitParams, this.player, null, this.context, this));
            return;
        }
        if (delegateState == DelegateState.PACKED) {
            char[] hexDigits = PlaybackUtils.HEX_DIGITS;
        } else if (delegateState == DelegateState.RELEASED) {
            char[] hexDigits = PlaybackUtils.HEX_DIGITS;
        } else {
            char[] hexDigits = PlaybackUtils.HEX_DIGITS;
        }
    }

    /**
     * Builds a snapshot that can later be passed back through the UNPACKED transition; it returns
     * null when there is no session. Position falls back to 0 without a player, and tracks are
     * included only for non-adaptive playback.
     */
    public final PlaybackState getPlaybackState2() {
        long j;
        this.usageLogger.recordUsage();
        Session2 session2 = this.session;
        Track[] trackArr = null;
        if (session2 == null || session2.playerImpl == null) {
            j = 0;
        } else {
            j = session2.playerImpl.getCurrentPosition();
            if (!this.session.playerImpl.isAdaptivePlayback()) {
                trackArr = this.session.playerImpl.getAvailableTracks2();
            }
        }
        Session2 session22 = this.session;
        if (session22 != null) {
            return new PlaybackState(session22.params, j, this.captionLanguage, trackArr, getVolume(), isPlaying());
        }
        return null;
    }

    /**
     * transition() relies on these ordinals (0 to 3), so reordering the values changes which moves
     * are allowed.
     */
    public enum DelegateState {
        CREATED,
        UNPACKED,
        PACKED,
        RELEASED
    }

    /**
     * Pairs the init params with the loader that prepares them; playerImpl stays null until
     * something assigns it, and every forwarding call in the delegate checks for that.
     */
    public static class Session2 {
        public PlayerEvents.PrepareParams request;
        public final VdoInitParams params;
        public final LoadSpecPreparer engine;
        public StreamType cacheHandle;
        public VdoExoPlayerBase playerImpl;
        public AnalyticsSession eventSink;

        /**
         * Decides whether the shared player is already playing these exact params, and passes that
         * flag to the loader.
         */
        public Session2(String contentId, VdoInitParams vdoInitParams, Player player, PlaybackState playbackState, Context context, PlayerDelegate delegate) {
            this.params = vdoInitParams;
            MediaItem singleMediaItem = player.getCurrentMediaItem();
            boolean isClip = false;
            if (singleMediaItem != null) {
                boolean isMain = vdoInitParams.playbackInfo == null;
                PlaybackConfig playbackConfig = PlaybackUtils.buildOfflineInfo(singleMediaItem);
                // isClip requires all of these: the base player's state is 3 (ready), the config's
                // enabled flag equals "no playbackInfo", and the item's init params equal the new
                // ones.
                if (playbackConfig != null && player.getPlaybackState() == Player.STATE_READY && playbackConfig.enabled == isMain && playbackConfig.initParams.equals(vdoInitParams)) {
                    isClip = true;
                }
            }
            // The loader receives the delegate as its listener and the shared OfflineStore
            // instance.
            this.engine = new LoadSpecPreparer(context, contentId, vdoInitParams, playbackState, isClip, OfflineStore.getInstance(context), delegate);
        }

        public final void release() {
            LoadSpecPreparer loadSpecPreparer = this.engine;
            // The released flag is set first, so callbacks that run later, such as EventTask kind
            // 4, see it and return. Then the retry receiver is unregistered, metadata fetching is
            // stopped and pending loader posts are dropped.
            loadSpecPreparer.released = true;
            LocalBroadcastManager.getInstance(loadSpecPreparer.context).unregisterReceiver(loadSpecPreparer.retryReceiver);
            loadSpecPreparer.metaFetcher.stop();
            loadSpecPreparer.mainHandler.removeCallbacksAndMessages(null);
            VdoPlayer vdoPlayer = this.playerImpl;
            if (vdoPlayer != null) {
                // The player is stopped before it is marked errorHandled and released, and this
                // step is skipped when no player implementation exists.
                vdoPlayer.stop();
                VdoExoPlayerBase vdoExoPlayerBase = this.playerImpl;
                vdoExoPlayerBase.errorHandled = true;
                vdoExoPlayerBase.onRelease();
            }
        }
    }
}
