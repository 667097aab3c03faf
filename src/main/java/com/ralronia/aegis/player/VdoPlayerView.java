/*
 * Hosts video playback in a layered frame layout and decides which of several instances on screen
 * owns the player. initialize registers local broadcast receivers, announces this view's random id
 * as the active one and calls startPlayback. startPlayback proceeds only once the surface callback
 * has reported a ready surface, then either takes a per-id player from CmcdDefaults or connects
 * asynchronously to VdoPlaybackService through a MediaController; both paths end in attachPlayer,
 * which wraps the player in a PlayerDelegate that feeds subtitles, state and watermark callbacks
 * back here. When another instance announces itself, this one suspends, shows the first poster and
 * releases. First-frame and shutter callbacks decide when the black overlay and album art are
 * hidden.
 */
package com.ralronia.aegis.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.android.gms.cast.framework.CastContext;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.albumart.AlbumArtView;
import com.ralronia.aegis.core.albumart.BlackoutView;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.playback.AspectRatioFrameLayout;
import com.ralronia.aegis.core.playback.CmcdDefaults;
import com.ralronia.aegis.core.playback.PlayerDelegate;
import com.ralronia.aegis.core.playback.PlayerEvents;
import com.ralronia.aegis.core.playback.PlaybackSettings;
import com.ralronia.aegis.core.playback.ResizeModeFrameLayout;
import com.ralronia.aegis.core.playback.SubtitleView;
import com.ralronia.aegis.core.playback.VideoSurfaceLayout;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.core.watermark.Annotation;
import com.ralronia.aegis.core.watermark.WatermarkView;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.player.internal.VdoPlaybackService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Surface for player to render video output
 */
public class VdoPlayerView extends AspectRatioFrameLayout implements PlayerHost {
    private static final String TAG = "VdoPlayerView";
    /**
     * A fresh random UUID per instance; it is compared against the ids in active-player and
     * annotation broadcasts, and it is the key CmcdDefaults uses to hand out this view's player.
     */
    public final String viewId; // view id to separate multiple instances of the view

    // internal player and its components
    public PlayerDelegate vdoPlayer;
    /**
     * A copy-on-write set, so listeners can be iterated from broadcast and ready callbacks while
     * others are added, and a listener passed to initialize twice is kept once.
     */
    public final CopyOnWriteArraySet<InitializationListener> initListeners = new CopyOnWriteArraySet<>();
    /**
     * Renders video and reports surface lifecycle to surfaceCallback and shutter and init-param
     * events to shutterCallback; it is also handed to each PlayerDelegate.
     */
    public final VideoSurfaceLayout videoSurfaceView;
    public final WatermarkView wmsView;
    /**
     * Black overlay drawn above the video and watermark inside displayFrame; onShutter turns it on
     * and hideAlbumArt turns it off.
     */
    public final BlackoutView loadingView;

    // album art and adjustment view
    public PlayerOption playerOption;
    /**
     * Loads poster or embedded album art and reports its aspect ratio to adjustmentViewListener,
     * which resizes adjustmentFrame to match.
     */
    public final AlbumArtView adjustmentView;
    public final ResizeModeFrameLayout adjustmentFrame;
    public final ResizeModeFrameLayout displayFrame;
    public final ResizeModeFrameLayout playerSubTitleFrame;
    public final SubtitleView nonPlayerSubTitleView;
    /**
     * Only 1 or 2 is ever stored here; setVideoStretchMode maps each to a resize mode.
     */
    public int videoStretchMode = 1;
    public float savedAspectRatio = 0;
    public float albumArtAspectRatio = 0;
    public static final int DEFAULT_INDEX = 0;

    // other player utils
    public final Handler handler; // does not immediately call run() of runnables
    public final ApiUsageLogger usageLogger;
    /**
     * Cached copy of the resize mode shared by all three frames, seeded from displayFrame's own
     * mode in the constructor.
     */
    public int resizeMode;
    public final MediaCallback mediaCallback;
    public final PlayerStateCallback playerStateCallback;

    /**
     * The player last passed to attachPlayer; playerListener is added to it and removed from it as
     * the view attaches, detaches, becomes active or releases.
     */
    public Player mediaPlayer;
    public VdoInitParams initParams;
    public boolean released = false; // true once released
    public boolean surfaceReady = false; // surfaceCreated called + surfaceDestroyed yet to be called
    public boolean initialized = false;  // set on initialize, cleared once a player is attached
    public boolean receiverRegistered = false; //to indicate whether receiver is registered
    public boolean suspended = false;  //to indicate whether player is suspended
    /**
     * Set when the surface layout delivers init params and cleared in notifyPlayerReady; while it
     * is set, a first frame whose params differ from the stored ones schedules no further render
     * check.
     */
    public boolean hasInitParams = false;
    public boolean detached = false;
    /**
     * Id from the latest active-player broadcast, or this view's own id after initialize;
     * annotation broadcasts are applied only when their id matches it.
     */
    public String activePlayerViewId;

    /**
     * Kept apart from handler because onInitParams clears every pending callback on this one,
     * which cancels queued RenderCheckTasks but leaves StartPlaybackTask posts on handler
     * untouched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // listens to other player being the active player or not
    public final BroadcastReceiver activePlayerReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final View view = videoSurfaceView;
            if (intent != null) {
                activePlayerViewId = intent.getStringExtra("vdo_active_player_view_id");
                // Any id other than this view's own means another instance took over, and a
                // released view ignores it. initialize sends this broadcast for its own id after
                // registering, so the view also receives its own announcement and takes the else
                // branch.
                if (!viewId.equals(activePlayerViewId) && !released) {
                    //If active player is not this one call onPlayerInactive() function
                    for (InitializationListener listener : initListeners) {
                        listener.onPlayerInactive();
                    }
                    if (playerOption != null) {
                        // Only the video surface is hidden; the album art frame shown next sits
                        // above it in the layout.
                        view.setVisibility(View.INVISIBLE);
                        if (playerOption.getPosters() != null && !playerOption.getPosters().isEmpty()) {
                            setAlbumArt(playerOption.getPosters().get(0).getUrl(), null);
                        }
                    }
                    // suspended stops surfaceCreated from restarting playback and stops watermark
                    // updates; release then unregisters both receivers, so no later broadcast
                    // reaches this view until they are registered again.
                    suspended = true;
                    initParams = null;
                    release();
                } else {
                    //If active player is this one show it and listen to the player again
                    view.setVisibility(View.VISIBLE);
                    suspended = false;
                    if (mediaPlayer != null) {
                        // Re-adds the first-frame listener to the existing player without building
                        // a new one.
                        mediaPlayer.addListener(playerListener);
                    }
                }
            }
        }
    };

    public final BroadcastReceiver annotationReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String playerAnnotation = intent.getStringExtra("vdo_player_annotation");
                String annotationPlayerId = intent.getStringExtra("vdo_player_view_id");

                // Only the view matching the active id applies annotations, and a null payload is
                // skipped.
                if (annotationPlayerId.equals(activePlayerViewId) && !released && playerAnnotation != null) {
                    try {
                        // The payload is Base64 without line wrapping over UTF-8 text that
                        // parseTextCaptions turns into annotations; bad Base64
                        // (IllegalArgumentException) or a JSON error is caught and leaves the
                        // current watermark unchanged.
                        String decodedAnnotation = new String(Base64.decode(playerAnnotation, Base64.NO_WRAP), "UTF-8");
                        Annotation[] annotations = PlaybackUtils.parseTextCaptions(decodedAnnotation);
                        if (wmsView != null) {
                            wmsView.setWms(annotations);
                        }
                    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException exception) {
                        Log.getStackTraceString(exception);
                    }
                }
            }
        }
    };

    // listens to player "surface" events
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public final void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Set before the checks so that the startPlayback call below passes its own
            // surfaceReady guard.
            surfaceReady = true;
            // Nothing starts until initialize has run, and because attachPlayer clears
            // initialized, a recreated surface does not start a second connection.
            if (!released && initialized) {
                // Receivers are registered again here because release unregisters them.
                if (!receiverRegistered) {
                    registerReceivers();
                }
                if (!suspended) {
                    startPlayback(true);
                }
            }
        }

        @Override
        public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Once this is cleared, startPlayback returns early until the next surfaceCreated.
            surfaceReady = false;
        }
    };

    private final VideoSurfaceLayout.ShutterCallback shutterCallback = new VideoSurfaceLayout.ShutterCallback() {
        @Override
        public void onShutter() {
            // Shows the black overlay; hideAlbumArt hides it again once a matching first frame
            // arrives.
            loadingView.visible = true;
            loadingView.invalidate();
        }

        @Override
        public void onInitParams(VdoInitParams result) {
            wmsView.setVisibility(View.VISIBLE);
            initParams = result;
            // Drops any RenderCheckTask still queued on mainHandler, since the params are now
            // known.
            mainHandler.removeCallbacksAndMessages(null);
            hasInitParams = true;
        }
    };

    public final PlayerEvents.TrackListener wmsCallback = new PlayerEvents.TrackListener() {
        @Override
        public final void onTracksChanged(Annotation[] annotations) {
            // Annotations from track changes are dropped after release or while another view is
            // active.
            if (!released && !suspended) {
                wmsView.setWms(annotations);
            }
        }
    };

    // listens to changes to render view
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public final void onRenderedFirstFrame() {
            if (mediaPlayer == null) {
                return;
            }
            // The watermark becomes visible on the first frame; a missing media item hides the
            // overlay at once, and an item whose extras carry isAudio returns early so the album
            // art stays shown.
            wmsView.setVisibility(View.VISIBLE);
            MediaItem mediaItem = mediaPlayer.getCurrentMediaItem();
            if (mediaItem == null) {
                hideAlbumArt(VdoPlayerView.this);
                return;
            }
            MediaMetadata metadata = mediaItem.mediaMetadata;
            if (metadata != null) {
                Bundle extras = metadata.extras;
                if (extras != null) {
                    boolean isAudio = extras.getBoolean("isAudio");
                    if (isAudio) {
                        return;
                    }
                }
            }
            // Params are taken from the media item so they can be compared with those delivered
            // through onInitParams.
            VdoInitParams initParamsLocal = PlayerUtils.INSTANCE.extractInitParams(mediaItem);
            // With no stored params (before any onInitParams, or after suspension cleared them)
            // the item's params are adopted and a render check runs 150 ms later.
            if (VdoPlayerView.this.initParams == null) {
                VdoPlayerView.this.initParams = initParamsLocal;
                //Now, start render check task
                mainHandler.postDelayed(new RenderCheckTask(VdoPlayerView.this, 0), 150);
            } else {
                try {
                    // Matching params mean the expected content is on screen, so the overlay and
                    // album art are hidden; otherwise a 100 ms check is scheduled only while no
                    // fresh params have arrived. A NullPointerException during the comparison also
                    // hides them.
                    if (initParamsLocal != null && initParamsLocal.equals(initParams)) {
                        hideAlbumArt(VdoPlayerView.this);
                    } else if (!hasInitParams) {
                        mainHandler.postDelayed(new RenderCheckTask(VdoPlayerView.this, 1), 100);
                    }
                } catch (NullPointerException exception) {
                    hideAlbumArt(VdoPlayerView.this);
                }
            }
        }
    };

    /**
     * The MediaController future from the last non-default startPlayback; it is released before
     * being replaced and again in release.
     */
    public ListenableFuture controllerFuture;

    private final AlbumArtView.OnAspectRatioListener adjustmentViewListener = new AlbumArtView.OnAspectRatioListener() {
        @Override
        public void onAspectRatioChanged(float value) {
            // Ignored once released or while suspended. albumArtAspectRatio keeps the last value
            // applied.
            if (released || suspended || adjustmentFrame == null) {
                return;
            }
            albumArtAspectRatio = value;
            adjustmentFrame.setAspectRatio(albumArtAspectRatio);
        }
    };

    //to start player playback
    public final void startPlayback(boolean recreationOfsurface) {
        // Both guards must hold: initialize sets initialized and the surface callback sets
        // surfaceReady, so whichever of the two happens last actually starts playback.
        if (!initialized || !surfaceReady) {
            return;
        }
        boolean hasPermission = true;
        // The requested mode is recorded as the playing mode before any check runs, even when the
        // permission check below then fails.
        String playerType = getContext().getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                .getString("VDO_REQUESTED_PLAYBACK_MODE", VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString());
        // save this current player type
        getContext().getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                .edit()
                .putString("VDO_PLAYING_PLAYBACK_MODE", playerType)
                .apply();
        // Any non-default mode connects to VdoPlaybackService, so the
        // FOREGROUND_SERVICE_MEDIA_PLAYBACK permission is checked first.
        if (!playerType.equals(VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString())) {
            PackageManager pm = getContext().getPackageManager();
            String errorMessage = PlayerUtils.INSTANCE.getLocalizedString(R.string.vdo_playback_detail_error_msg, getContext(), "PLAYBACK_ERROR_MESSAGE");
            // Checks run only when the app targets API 34 or higher; for lower targets
            // permissionGranted starts false, the block is skipped and hasPermission stays true.
            boolean permissionGranted =
                    getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
            if (permissionGranted) {
                // On a device below API 34 the runtime grant check is skipped, and only the
                // manifest declaration below is tested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    permissionGranted = pm.checkPermission("android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK",
                            getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
                }
                if (!permissionGranted) {
                    hasPermission = false;
                    Log.e(TAG, errorMessage);

                } else {
                    PackageInfo info = null;
                    try {
                        // The permission must also be listed among the requested permissions; if
                        // the package lookup fails, the exception is logged and hasPermission
                        // stays true.
                        info = pm.getPackageInfo(getContext().getPackageName(), PackageManager.GET_PERMISSIONS);

                        List<String> permissions = Arrays.asList(info.requestedPermissions);
                        if (!permissions.contains("android.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK")) {
                            hasPermission = false;
                            Log.e(TAG, errorMessage);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            if (!hasPermission) {
                // Without the permission nothing is played, and a centered white message view is
                // added over the other layers instead.
                TextView textView = new TextView(getContext());
                textView.setText(PlayerUtils.INSTANCE.getLocalizedString(R.string.vdo_playback_error_message, getContext(), "PLAYBACK_ERROR_MESSAGE"));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                FrameLayout.LayoutParams wparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                addView(textView, wparams);
            }

            if (hasPermission) {
                SessionToken sessionToken =
                        new SessionToken(
                                getContext(),
                                new ComponentName(getContext(), VdoPlaybackService.class));
                ListenableFuture<MediaController> controllerFuture =
                        new MediaController.Builder(getContext(), sessionToken).buildAsync();
                // Any earlier connection is released before the new future replaces it, so only
                // one controller future is tracked.
                if (this.controllerFuture != null) {
                    MediaController.releaseFuture(this.controllerFuture);
                }
                this.controllerFuture = controllerFuture;
                // directExecutor runs the callback on whichever thread completes the future, and
                // on success it hands the MediaController to attachPlayer.
                Futures.addCallback(
                        controllerFuture,
                        new SessionFutureCallback(
                                VdoPlayerView.this, recreationOfsurface),
                        MoreExecutors.directExecutor());
            }
        } else {
            // save this current player type
            getContext().getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE)
                    .edit()
                    .putString("VDO_PLAYING_PLAYBACK_MODE", VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString())
                    .apply();
            // Default mode skips the service and attaches the in-process player that CmcdDefaults
            // keeps for this view id.
            Player player = CmcdDefaults.getInstance(getContext(), viewId).player;
            attachPlayer(player);
        }
    }

    public final void registerReceivers() {
        // Unregistering first means that repeated calls leave each receiver registered once
        // instead of delivering every broadcast twice.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(activePlayerReceiver);
        receiverRegistered = false;
        IntentFilter filter = new IntentFilter("vdo_player_state_filter");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(activePlayerReceiver, filter);
        receiverRegistered = true;

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(annotationReceiver);
        IntentFilter annotationfilter = new IntentFilter("vdo_player_annotation_filter");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(annotationReceiver, annotationfilter);
    }

    // constructors
    public VdoPlayerView(Context context) {
        this(context, null);
    }

    public VdoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VdoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initialize fields
        viewId = UUID.randomUUID().toString();
        handler = new Handler(Looper.getMainLooper());
        usageLogger = ApiUsageLogger.getInstance(context);

        // player views
        setBackgroundColor(Color.BLACK);
        videoSurfaceView = new VideoSurfaceLayout(context, null);
        videoSurfaceView.setSurfCallback(surfaceCallback);
        videoSurfaceView.setShutterCallback(shutterCallback);
        videoSurfaceView.setId(View.generateViewId());
        wmsView = new WatermarkView(context);
        // The watermark stays hidden until init params or the first rendered frame arrive.
        wmsView.setVisibility(View.INVISIBLE);
        loadingView = new BlackoutView(context);

        adjustmentView = new AlbumArtView(context);
        adjustmentView.setListener(adjustmentViewListener);
        adjustmentFrame = new ResizeModeFrameLayout(context);
        // Album art stays hidden until setAlbumArt shows it.
        adjustmentFrame.setVisibility(View.GONE);
        displayFrame = new ResizeModeFrameLayout(context);
        playerSubTitleFrame = new ResizeModeFrameLayout(context);
        FrameLayout.LayoutParams surfaceContentFrameParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        surfaceContentFrameParams.gravity = Gravity.CENTER;
        nonPlayerSubTitleView = new SubtitleView(context);
        FrameLayout.LayoutParams subtitleViewParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The order sets the drawing order inside displayFrame: video at the bottom, then the
        // watermark, then the black overlay on top.
        displayFrame.addView(videoSurfaceView, surfaceContentFrameParams);
        displayFrame.addView(wmsView, surfaceContentFrameParams);
        displayFrame.addView(loadingView, surfaceContentFrameParams);
        playerSubTitleFrame.addView(nonPlayerSubTitleView, subtitleViewParams);
        adjustmentFrame.addView(adjustmentView, surfaceContentFrameParams);
        // All three frames share one resize mode, taken from displayFrame's default.
        resizeMode = displayFrame.getResizeMode();
        adjustmentFrame.setResizeMode(resizeMode);

        // Outer stacking: the video frame first, the album art frame above it, and subtitles above
        // both.
        addView(displayFrame, surfaceContentFrameParams);
        addView(adjustmentFrame, surfaceContentFrameParams);
        addView(playerSubTitleFrame, surfaceContentFrameParams);

        mediaCallback = new MediaCallback(VdoPlayerView.this);
        playerStateCallback = new PlayerStateCallback(VdoPlayerView.this);
    }

    /**
     * Registers an initialization listener
     *
     * @param initializationListener InitializationListener to register
     */
    public final void initialize(@Nullable InitializationListener initializationListener) {
        usageLogger.recordUsage();
        released = false;
        // Receivers are registered before the broadcast below so that this view receives its own
        // announcement.
        registerReceivers();

        activePlayerViewId = viewId;
        // Announces this view as active; each other registered instance with a different id
        // suspends and releases itself when the broadcast reaches it.
        Intent intent = new Intent("vdo_player_state_filter");
        intent.putExtra("vdo_active_player_view_id", activePlayerViewId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Log.i("VdoPlayer", "Init VdoPlayer/1.29.6 [" + Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT + "]");
        usageLogger.recordUsage();

        if (initializationListener != null) {
            initListeners.add(initializationListener);
        }
        // initialized must be set before startPlayback, which returns early without it; if the
        // surface is not ready yet, surfaceCreated calls startPlayback later.
        initialized = true;
        startPlayback(false);
    }

    /**
     * Releases the player and unregisters the receivers. Call only after {initialize} was called.
     */
    public final void release() {
        usageLogger.recordUsage();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(activePlayerReceiver);
        receiverRegistered = false;

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(annotationReceiver);

        String playerType = PlaybackSettings.loadPlaybackMode(getContext());
        // The delegate is paused only in default mode, while the stop and pack below run in every
        // mode.
        if (playerType.equals(VdoPlayerSetting.VdoPlaybackMode.DEFAULT.toString())) {
            usageLogger.recordUsage();
            if (vdoPlayer != null) {
                vdoPlayer.setPlayWhenReady(false);
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.removeListener(playerListener);
        }
        if (vdoPlayer != null) {
            // After pack, isPlayerReady reports false, though getPlayer still returns the same
            // delegate.
            vdoPlayer.stop();
            vdoPlayer.pack();
        }

        if (controllerFuture != null) {
            MediaController.releaseFuture(controllerFuture);
        }
        wmsView.clear();
        // Set last; a released view ignores broadcasts, track annotations, aspect ratio changes
        // and notifyPlayerReady.
        released = true;
    }

    /**
     * Attaches the given player to this view.
     */
    public final void attachPlayer(Player player) {
        // Cleared so that a later surfaceCreated does not start another connection for the player
        // now attached.
        this.initialized = false;

        if (PlayerUtils.INSTANCE.isCastAvailable(getContext())) {
            //if cast is connected then pause player when cast connection established
            CastContext castContext = CastContext.getSharedInstance();
            if (castContext != null && castContext.getSessionManager().getCurrentCastSession() != null && castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                // When a Cast session with a remote media client exists, local playback is paused.
                player.pause();
            }
        }
        mediaPlayer = player;
        mediaPlayer.addListener(playerListener);
        // The subtitle view and both callbacks are held through WeakReference, while mediaCallback
        // is passed directly.
        vdoPlayer = new PlayerDelegate(getContext(), player, videoSurfaceView, new WeakReference<>(nonPlayerSubTitleView), new WeakReference<>(playerStateCallback), new WeakReference<>(wmsCallback), mediaCallback);
        vdoPlayer.bindContent(viewId, new PlayerHolder(VdoPlayerView.this, player));
        // A player that is already ready or buffering is left as it is; otherwise a
        // StartPlaybackTask is posted on handler, which onInitParams does not clear.
        if (player.getPlaybackState() != Player.STATE_READY && player.getPlaybackState() != Player.STATE_BUFFERING) {
            handler.post(new StartPlaybackTask(this, 4));
        }
    }

    /**
     * Checks whether player setup is complete or not
     */
    public final boolean isPlayerReady() {
        usageLogger.recordUsage();
        // False before any attachPlayer, once release has packed the delegate, or whenever
        // released is set.
        return this.vdoPlayer != null && !this.vdoPlayer.isPacked() && !released;
    }

    /**
     * Gets current playback state of the player
     *
     * @return playback state
     */
    @Nullable
    public PlaybackState getLastPlaybackState() {
        usageLogger.recordUsage();
        if (this.vdoPlayer != null) {
            // Null until a player has been attached.
            return this.vdoPlayer.getPlaybackState2();
        }
        return null;
    }

    /**
     * Returns embedded player instance
     *
     * @return Returns {VdoPlayer} object if already initialized
     * @throws PlayerHostNotReadyException thrown when no player is attached yet.
     */
    @NonNull
    public VdoPlayer getPlayer() throws PlayerHostNotReadyException {
        usageLogger.recordUsage();
        // Throws before the first attachPlayer; after release the packed delegate is still
        // returned.
        if (this.vdoPlayer == null) {
            throw new PlayerHostNotReadyException();
        }
        return this.vdoPlayer;
    }

    /**
     * notify player ready
     */
    public final void notifyPlayerReady(boolean isAudio) {
        // A released view notifies no listener.
        if (released) {
            return;
        }
        // Reset so that the next first frame with mismatched params may schedule another render
        // check.
        hasInitParams = false;
        for (InitializationListener listener : initListeners) {
            listener.onPlayerReady(VdoPlayerView.this, vdoPlayer, isAudio);
        }
    }

    /**
     * Get stretch mode of video.
     *
     * @return stretch mode
     */
    @Deprecated
    public int getVideoStretchMode() {
        usageLogger.recordUsage();
        return videoStretchMode;
    }

    /**
     * Specifies resize mode for video surface.
     *
     * @param resizeMode one of defined resize modes
     */
    public void setResizeMode(int resizeMode) {
        usageLogger.recordUsage();
        // An unchanged value is ignored; otherwise all three frames get the mode so that video,
        // album art and subtitles scale alike.
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            displayFrame.setResizeMode(resizeMode);
            playerSubTitleFrame.setResizeMode(resizeMode);
            adjustmentFrame.setResizeMode(resizeMode);
        }
    }

    /**
     * Returns the current resize mode
     *
     * @return resize mode
     */
    public int getResizeMode() {
        usageLogger.recordUsage();
        return resizeMode;
    }

    /**
     * Specifies stretch mode for video.
     * @param videoStretchMode new stretch mode value
     */
    @Deprecated
    public void setVideoStretchMode(int videoStretchMode)
    {
        usageLogger.recordUsage();
        if (this.videoStretchMode == videoStretchMode) {
            return;
        }

        // Only 1 and 2 are accepted, so 5, for example, logs a warning and changes nothing; 2 sets
        // resize mode 0 and 1 sets resize mode 3.
        if (videoStretchMode == 1
                || videoStretchMode == 2) {
            this.videoStretchMode = videoStretchMode;
        } else {
            Log.w(TAG, "Invalid video stretch mode : " + videoStretchMode);
            return;
        }

        if (videoStretchMode == 2) {
            setResizeMode(0);
        } else {
            setResizeMode(3);
        }
    }

    /**
     * Shows the album art frame and loads the album art into it.
     *
     * @param albumArtUrl URL of album art image file
     * @param albumArtUri Uri of downloaded mp3 file with album art
     */
    public void setAlbumArt(@Nullable String albumArtUrl, @Nullable Uri albumArtUri) {
        // The image is sized to the view's current width and height, which are 0 before the first
        // layout.
        adjustmentFrame.setVisibility(View.VISIBLE);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        this.adjustmentView.loadAlbumArt(albumArtUrl, albumArtUri, viewWidth, viewHeight);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // detached is set only when a player exists, so onAttachedToWindow re-adds the listener
        // only after a detach that removed it.
        if (mediaPlayer != null) {
            detached = true;
            mediaPlayer.removeListener(playerListener);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer == null || !detached) {
            return;
        }
        mediaPlayer.addListener(playerListener);
    }

    /**
     * Hides the previously set album art.
     */
    public static void hideAlbumArt(VdoPlayerView view) {
        view.loadingView.visible = false;
        view.loadingView.invalidate();
        // The black overlay is always cleared, but the album art frame is hidden only for a
        // non-audio option and stays visible when playerOption is null.
        if (view.playerOption != null && !view.playerOption.getAudioOnly()) {
            view.adjustmentFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAspectRatio(float widthHeight) {
        usageLogger.recordUsage();
        // Non-positive ratios such as 0 are ignored, keeping the previous ratio.
        if (widthHeight > 0) {
            super.setAspectRatio(widthHeight);
        }
    }

    /**
     * Callback for listening to changes in the {@link VdoPlayerView}.
     */
    public interface Callback {

    }
}
