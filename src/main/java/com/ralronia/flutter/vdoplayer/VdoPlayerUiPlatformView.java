/*
 * Embeds a VdoPlayer UI fragment in a Flutter platform view and connects it to Dart through a
 * method channel and an event channel, both named after the view id. The constructor builds a
 * LinearLayout that wraps a FrameLayout. When that frame attaches to a window, the fragment is
 * committed into it, and this object registers for initialization and fullscreen callbacks.
 * onMethodCall answers calls only after onInitializationSuccess hands over the player. From then
 * on, playback callbacks go back to Dart as channel invocations and, while Dart listens, as event
 * maps. When showControls is false, this view also owns a media session and the audio focus, and
 * dispose releases both.
 */
package com.ralronia.flutter.vdoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.Player;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.PlayerHost;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerSetting;
import com.ralronia.aegis.player.VdoPlayerSupportFragment;
import com.ralronia.aegis.player.VdoPlayerView;
import com.ralronia.aegis.ui.view.FullScreenActionListener;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;


/**
 * One instance serves as the channel handler, the initialization listener, the playback listener
 * and the fullscreen listener, so every callback lands on the same shared fields.
 */
class VdoPlayerUiPlatformView implements
        PlatformView, MethodChannel.MethodCallHandler, PlayerHost.InitializationListener,
        VdoPlayer.PlaybackEventListener, FullScreenActionListener {
    private static final String TAG = "VdoPlayerUiPlatformView";

    public final Context context;
    public final int viewId;
    /**
     * Read once from the creation params and false when absent. When false, this view creates the
     * media session and handles audio focus itself.
     */
    public final boolean showControls;
    /**
     * Defaults to 16/9, about 1.778, when the key is absent. It is pushed to the support fragment
     * only if it is positive.
     */
    public final double aspectRatio;

    /**
     * Holds the result of the latest "load" call until onLoaded answers it with media info. A
     * later load before that replaces it.
     */
    public MethodChannel.Result pendingResult;
    public final LinearLayout container;
    /**
     * Not final, because dispose sets it to null after removing it from the fragment manager.
     * Later fullscreen calls then send no reply.
     */
    public VdoFlutterPlayerUiFragment fragment;
    /**
     * Equal to viewId + 30; for example, view 2 gives the frame id 32. The fragment transaction
     * uses this id to find the frame it fills.
     */
    public final int containerId;

    public final MethodChannel channel;
    /**
     * Set by onListen and cleared by onCancel. Every event send checks it first, so events raised
     * while Dart is not listening are dropped.
     */
    public EventChannel.EventSink eventSink;

    public final Activity activity;
    /**
     * Created only in onInitializationSuccess when showControls is false. dispose releases it
     * under the same condition.
     */
    public MediaSessionCompat mediaSession;
    /**
     * Null until onInitializationSuccess stores it. onMethodCall returns early while it is null.
     */
    public VdoPlayer player;
    /**
     * Added to the activity when the frame attaches and removed in dispose.
     */
    public final PictureInPictureListener pipListener = new PictureInPictureListener(this);

    /**
     * Looked up once in the constructor. It is used for focus requests and abandonment only when
     * showControls is false.
     */
    public final WeakReference<AudioManager> audioManagerRef;
    /**
     * Gain passes true and permanent loss passes false to player.setPlayWhenReady. Transient loss
     * and ducking codes fall through the switch and leave the player untouched. Nothing happens
     * while the player is not created yet.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                break;
        }
    };

    /**
     * creationParams may be null, and each missing key falls back to a default. A present
     * showControls value must be a Boolean and aspectRatio a Double, or the unboxing casts throw
     * ClassCastException.
     */
    public VdoPlayerUiPlatformView(Context context, int viewId, BinaryMessenger messenger, Map creationParams, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.viewId = viewId;
        this.showControls = creationParams != null && creationParams.containsKey("showControls")
                ? (boolean) creationParams.get("showControls") : false;
        this.aspectRatio = creationParams != null && creationParams.containsKey("aspectRatio")
                ? (double) creationParams.get("aspectRatio") : 16f / 9f;

        container = new LinearLayout(context);
        container.setClickable(false);
        container.setGravity(Gravity.CENTER);

        // The flag reaches the fragment through its arguments bundle, which is set before the
        // fragment is ever committed.
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putBoolean("showControls", this.showControls);
        fragment = new VdoFlutterPlayerUiFragment();
        fragment.setArguments(fragmentArgs);

        FrameLayout playerContainer = new FrameLayout(context);
        // The screen stays on while this frame is visible.
        playerContainer.setKeepScreenOn(true);
        containerId = viewId + 30;
        playerContainer.setId(containerId);
        container.addView(playerContainer);
        // Fragment setup waits for attachment, because replace needs the container id to be
        // present in the activity's view hierarchy. channel is assigned further down, but this
        // callback can only run after the constructor returns, since the container is handed out
        // only by getView.
        playerContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (activity instanceof FragmentActivity) {
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    FragmentManager fm = fragmentActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(containerId, fragment, "VdoPlayerUIFragment");
                    // The commit runs synchronously, so the fragment's getters below are ready at
                    // once. Allowing state loss lets the commit succeed even after the activity
                    // has saved its state.
                    transaction.commitNowAllowingStateLoss();
                    // Dart is told the view starts out of fullscreen.
                    if (fragment != null)
                        channel.invokeMethod("onFullscreenAction", false);

                    fragment.getPlayerSessionHelper().recordUsage();
                    // Initialization results arrive at onInitializationSuccess or
                    // onInitializationFailure here. Fullscreen toggles arrive at
                    // onFullScreenChange.
                    fragment.setInitializationListener(VdoPlayerUiPlatformView.this);
                    fragment.registerInitListener();
                    fragment.setFullscreenActionListener(VdoPlayerUiPlatformView.this);
                    float ratio = (float) aspectRatio;
                    fragment.getPlayerSessionHelper().recordUsage();
                    VdoPlayerSupportFragment supportFragment = fragment.getSupportFragment();
                    if (supportFragment != null) {
                        supportFragment.usageLogger.recordUsage();
                        // The ratio is applied only when it is positive and differs from the
                        // current value. Both the field and the player view, if one exists, are
                        // updated; for example, the 16/9 default gives about 1.778.
                        if (supportFragment.aspectRatio != ratio && ratio > 0.0F) {
                            supportFragment.aspectRatio = ratio;
                            VdoPlayerView playerView = supportFragment.playerView;
                            if (playerView != null) {
                                playerView.setAspectRatio(ratio);
                            }
                        }
                    }

                    fragmentActivity.addOnPictureInPictureModeChangedListener(pipListener);
                } else {
                    try {
                        // loads FlutterFragmentActivity
                        Class.forName("io.flutter.embedding.android.FlutterFragmentActivity");
                    } catch (ClassNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    String message = activity.getClass().getSimpleName() + " is not a subclass of FlutterFragmentActivity, try extending from FlutterFragmentActivity instead";
                    Log.e(TAG, message);
                    // The error is shaped like the player's own errors, so Dart handles it on the
                    // same onPlatformException path that onInitializationFailure uses.
                    ErrorDescription platformError = new ErrorDescription(-101, message, -1);
                    Map<String, Object> arguments = new HashMap<>();
                    arguments.put("errorDescription", MessageUtils.errorDescriptionToMap(platformError));
                    channel.invokeMethod("onPlatformException", arguments);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // The view id suffix gives each platform view its own channel pair; for example, view 3
        // listens on "com.ralronia.flutter.vdoplayer_3".
        channel = new MethodChannel(messenger, "com.ralronia.flutter.vdoplayer_" + viewId);
        channel.setMethodCallHandler(this);

        // add event listener
        EventChannel eventChannel =
                new EventChannel(messenger, "com.ralronia.flutter.vdoplayer.events_" + viewId);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });

        // Fetched from the activity's base context. The constructor therefore needs a non-null
        // activity.
        AudioManager audioManager = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        audioManagerRef = new WeakReference<>(audioManager);
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every call is ignored until the player is created in onInitializationSuccess. Calls made
        // before that get no reply.
        if (this.player == null) {
            return;
        }
        switch (call.method) {
            // The "restore" key must be present as a Boolean. When it is true, no new load is
            // started, and the result simply waits for the next onLoaded. onLoadError does not
            // answer the stored result.
            case "load":
                final Map arguments = (Map) call.arguments;
                final boolean restorePlayback = (boolean) arguments.get("restore");
                if (!restorePlayback) {
                    // The embedInfo map is turned into init params by EmbedInfoToVdoInitParams,
                    // then handed to the player.
                    Map embedInfoMap = (Map) arguments.get("embedInfo");
                    EmbedInfoToVdoInitParams converter = new EmbedInfoToVdoInitParams(embedInfoMap);
                    VdoInitParams vdoInitParams = converter.convert();
                    player.load(vdoInitParams);
                }
                pendingResult = result;
                break;
            case "getDuration":
                result.success(player.getDuration());
                break;
            case "getPlayWhenReady":
                result.success(player.getPlayWhenReady());
                break;
            case "setPlayWhenReady":
                player.setPlayWhenReady((boolean) call.arguments);
                result.success(null);
                break;
            case "stop":
                result.success(null);
                break;
            case "seek":
                // The argument must arrive as an Integer. With the standard codec, Dart ints that
                // fit in 32 bits arrive as Integer and larger ones as Long.
                player.seekTo((int) call.arguments);
                result.success(null);
                break;
            case "setAdaptive":
                // Selecting Track.autoTrack on its own is how adaptive selection is requested.
                Track[] autoTracks = new Track[]{Track.autoTrack};
                player.selectTracks(autoTracks);
                result.success(null);
                break;
            case "setVideoTrack":
            case "setAudioTrack":
                // The first track whose id equals the given id is selected. An unknown id
                // leaves the selection unchanged but still replies success.
                int trackId = (int) call.arguments;
                if (player != null) {
                    Track[] availableTracks = player.getAvailableTracks();
                    Track theOne = null;
                    for (Track one : availableTracks) {
                        if (one.id == trackId) {
                            theOne = one;
                            break;
                        }
                    }
                    if (theOne != null) {
                        player.selectTracks(new Track[]{theOne});
                    }
                }
                result.success(null);
                break;
            case "setSubtitleLanguage":
                // A null language selects Track.captionsOff and replies true. Otherwise the first
                // type 3 track whose label equals the language is selected and true is sent at
                // once. With no match, false is sent.
                String language = (String) call.arguments;
                boolean success = false;
                if (player != null) {
                    if (language == null) {
                        player.selectTracks(new Track[]{Track.captionsOff});
                        success = true;
                    } else {
                        Track[] uiTracks = player.getAvailableTracks();
                        for (Track track : uiTracks) {
                            // type 3 marks a text track
                            if (track.type == 3 && language.equals(track.label)) {
                                player.selectTracks(new Track[]{track});
                                result.success(true);
                                return;
                            }
                        }
                    }
                }
                result.success(success);
                break;
            case "setPlaybackSpeed":
                // Dart doubles arrive as Double and are narrowed to float for the player.
                double speed = (double) call.arguments;
                player.setPlaybackSpeed((float) speed);
                result.success(null);
                break;
            case "getPlaybackAndBufferedPositions":
                Map<String, Object> positions = new HashMap<>();
                long position = player.getCurrentPosition();
                long bufferedPosition = player.getBufferedPosition();
                // Negative values are clamped, so Dart never sees a negative position; for
                // example, -1 becomes 0.
                if (position < 0) {
                    position = 0;
                }
                if (bufferedPosition < 0) {
                    bufferedPosition = 0;
                }
                positions.put("position", position);
                positions.put("bufferedPosition", bufferedPosition);
                result.success(positions);
                break;
            case "getPlaybackProperty":
                String property = (String) call.arguments;
                // The property name is passed through unchanged, and whatever the player returns
                // is sent back.
                result.success(player.getPlayerProperty(property));
                break;
            case "enterFullScreen":
                // After dispose has cleared the fragment, this call and exitFullScreen send no
                // reply.
                if (fragment != null) {
                    // When the fragment shows no controls, fullscreen is left to the app. The
                    // call only logs, yet still replies success.
                    if (!fragment.getShowControls()) {
                        Log.e(VdoPlayerUIFragment.class.getName(), "Please manage fullscreen mode within your custom implementation.");
                    } else {
                        fragment.setFullscreen(true);
                    }
                    result.success(null);
                }
                break;
            case "exitFullScreen":
                if (fragment != null) {
                    if (!fragment.getShowControls()) {
                        Log.e(VdoPlayerUIFragment.class.getName(), "Please manage exit fullscreen mode within your custom implementation.");
                    } else {
                        fragment.setFullscreen(false);
                    }
                    result.success(null);
                }
                break;
            // In TV mode with playback ended, the call only cancels hiding the controls. Outside
            // TV mode while fullscreen, it leaves fullscreen and syncs the control view, provided
            // the fullscreen container is missing or visible. Every branch replies success.
            case "onBackPressed":
                if (fragment != null) {
                    if (fragment.isTvMode() && fragment.controlView.isPlaybackEnded()) {
                        fragment.controlView.cancelHideControls();
                    } else if (!fragment.isTvMode() && fragment.isFullscreen) {
                        View fsToggle = fragment.getFullscreenContainer();
                        if (fsToggle == null || fsToggle.getVisibility() == View.VISIBLE) {
                            fragment.setFullscreen(false);
                            fragment.controlView.setFullscreenState(false);
                        }
                    }
                }
                result.success(null);
                break;
            case "packUp":
                result.success(null);
                break;
            case "setResizeMode":
                if (fragment != null) {
                    String stringValue = (String) call.arguments;
                    // resize mode codes understood by VdoPlayerSupportFragment
                    int resizeMode;
                    switch (stringValue) {
                        case "ResizeMode.zoom":
                            resizeMode = 4;
                            break;
                        case "ResizeMode.fixedHeight":
                            resizeMode = 2;
                            break;
                        case "ResizeMode.fixedWidth":
                            resizeMode = 1;
                            break;
                        case "ResizeMode.fill":
                            resizeMode = 3;
                            break;
                        // Any unrecognised string maps to mode 0.
                        default:
                            resizeMode = 0;
                            break;
                    }
                    fragment.getPlayerSessionHelper().recordUsage();
                    VdoPlayerSupportFragment supportFrag = fragment.getSupportFragment();
                    if (supportFrag != null) {
                        supportFrag.setResizeMode(resizeMode);
                    }
                }
                result.success(null);
                break;
            default:
                // Unknown method names are reported as not implemented, so Dart receives a
                // MissingPluginException.
                result.notImplemented();
                break;
        }
    }

    @Override
    public void dispose() {
        // The saved playback mode decides whether playback survives disposal. Only the default
        // mode, which includes a missing or unrecognised value, stops the player. The playback
        // listener is removed in every case.
        SharedPreferences prefs = context.getSharedPreferences("com.ralronia.flutter.sharedprefs", Context.MODE_PRIVATE);
        String savedValue = prefs.getString("vdoPlaybackMode", null);
        if (fragment != null) {
            if (player != null) {
                VdoPlayerSetting.VdoPlaybackMode playbackMode = VdoPlayerSetting.VdoPlaybackMode.DEFAULT;
                if (savedValue != null && savedValue.equals("VdoPlaybackMode.continuePlaybackOnBackPress"))
                    playbackMode = VdoPlayerSetting.VdoPlaybackMode.CONTINUE_PLAYBACK_ON_BACK_PRESS;
                else if (savedValue != null && savedValue.equals("VdoPlaybackMode.continuePlaybackOnAppExit"))
                    playbackMode = VdoPlayerSetting.VdoPlaybackMode.CONTINUE_PLAYBACK_ON_APP_EXIT;
                if (VdoPlayerSetting.VdoPlaybackMode.DEFAULT.equals(playbackMode))
                    player.stop();
                player.removePlaybackEventListener(this);
            }

            if (activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                // Removal is skipped once the activity's state is saved or the fragment is not
                // added, since commitNow would fail then. requireNonNull throws if no fragment
                // sits at the fragment's container id.
                if (!fm.isStateSaved() && fragment.isAdded()) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(Objects.requireNonNull(fm.findFragmentById(fragment.getId())));
                    transaction.commitNow();
                }
            }
            fragment = null;
        }

        // Focus and the session are released only when showControls is false. That matches the
        // only case in which they were acquired.
        if (audioManagerRef != null && !showControls) {
            AudioManager audioManager = audioManagerRef.get();
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        if (mediaSession != null && !showControls) {
            mediaSession.release();
        }

        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).removeOnPictureInPictureModeChangedListener(pipListener);
        }
    }

    /**
     * Dart gets the onLoaded call with the params. The stored load result is then answered with
     * media info and cleared, so one load gets one reply. Finally, an onTracksChanged event
     * carries the current tracks, so Dart has track lists right after loading.
     */
    @Override
    public void onLoaded(VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoaded");
        channel.invokeMethod("onLoaded", VdoInitParamsToMap.convert(vdoInitParams));
        if (pendingResult != null && player != null) {
            pendingResult.success(MessageUtils.mediaInfoToMap(player.getMediaInfo()));
            pendingResult = null;
        }
        if (eventSink != null && player != null) {
            Track[] availableTracks = this.player.getAvailableTracks();
            Track[] selectedTracks = this.player.getSelectedTracks();
            // Map.of builds an immutable map. Copying it into a HashMap lets the extra keys be
            // added.
            HashMap eventMap = new HashMap<>(Map.of("name", "onTracksChanged"));
            eventMap.put("available", MessageUtils.tracksToList(availableTracks));
            eventMap.put("selected", MessageUtils.tracksToList(selectedTracks));
            eventSink.success(eventMap);
        }
    }

    /**
     * Sends both the onLoadError channel call and an onError event, and leaves pendingResult
     * untouched.
     */
    @Override
    public void onLoadError(VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.e(TAG, "onLoadError " + errorDescription);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("embedInfo", VdoInitParamsToMap.convert(vdoInitParams));
        arguments.put("errorDescription", MessageUtils.errorDescriptionToMap(errorDescription));
        channel.invokeMethod("onLoadError", arguments);
        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onError"));
            eventMap.put("errorDescription", MessageUtils.errorDescriptionToMap(errorDescription));
            eventSink.success(eventMap);
        }
    }

    @Override
    public void onProgress(long l) {
        // The value from the player is forwarded unchanged.
        channel.invokeMethod("onProgress", l);
    }

    @Override
    public void onInitializationFailure(PlayerHost playerHost, ErrorDescription errorDescription) {
        Log.e(TAG, "onInitializationFailure " + errorDescription);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("errorDescription", MessageUtils.errorDescriptionToMap(errorDescription));
        channel.invokeMethod("onPlatformException", arguments);
    }

    @Override
    public void onBufferUpdate(long l) {
        channel.invokeMethod("onBufferUpdate", l);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onMediaEnded(VdoInitParams vdoInitParams) {
        Log.i(TAG, "onMediaEnded");
        channel.invokeMethod("onMediaEnded", VdoInitParamsToMap.convert(vdoInitParams));
        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onMediaEnded"));
            eventSink.success(eventMap);
        }
    }

    @Override
    public void onError(VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("embedInfo", VdoInitParamsToMap.convert(vdoInitParams));
        arguments.put("errorDescription", MessageUtils.errorDescriptionToMap(errorDescription));
        channel.invokeMethod("onError", arguments);
        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onError"));
            eventMap.put("errorDescription", MessageUtils.errorDescriptionToMap(errorDescription));
            eventSink.success(eventMap);
        }
    }

    @Override
    public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onTracksChanged"));
            eventMap.put("available", MessageUtils.tracksToList(availableTracks));
            eventMap.put("selected", MessageUtils.tracksToList(selectedTracks));
            eventSink.success(eventMap);
        }
    }

    /**
     * The player is stored first, so onMethodCall starts serving calls. The listener is added, and
     * Dart learns which view id is ready.
     */
    @Override
    public void onInitializationSuccess(PlayerHost playerHost, VdoPlayer vdoPlayer, boolean b) {
        this.player = vdoPlayer;
        vdoPlayer.addPlaybackEventListener(this);
        channel.invokeMethod("onPlatformPlayerCreated", viewId);

        if (!showControls) {
            mediaSession = new MediaSessionCompat(activity, "VdoPlayerUiPlatformView", null, null);
            mediaSession.setActive(true);
            MediaControllerCompat controllerCompat = mediaSession.getController();
            // Tagging the decor view is how MediaControllerCompat.getMediaController(activity)
            // finds the compat controller. The platform MediaController set below wraps the same
            // session token.
            activity.getWindow().getDecorView().setTag(androidx.media.R.id.media_controller_compat_view_tag, controllerCompat);
            MediaController controller;
            if (controllerCompat != null) {
                // getToken returns an Object, which here is cast to the platform session token.
                controller = new MediaController(activity, (MediaSession.Token) controllerCompat.getSessionToken().getToken());
            } else {
                controller = null;
            }
            activity.setMediaController(controller);
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder().build();
            mediaSession.setMetadata(metadata);
            // Session play and pause requests drive the player through MediaSessionCallback.
            // Metadata is left empty.
            mediaSession.setCallback(new MediaSessionCallback(this.player), null);

            // update playback state; player states 1 and 4 are idle and ended
            int state = PlaybackStateCompat.STATE_PAUSED;
            // Playing needs playWhenReady and a state other than idle or ended. For example, state
            // 3 with playWhenReady true gives PLAYING, while state 4 gives PAUSED.
            if (player != null
                    && player.getPlaybackState() != 1
                    && player.getPlaybackState() != 4
                    && player.getPlayWhenReady()) {
                state = PlaybackStateCompat.STATE_PLAYING;
            }
            if (player != null && !showControls) {
                long position = player.getCurrentPosition();
                float speed = player.getPlaybackSpeed();
                // onPlayerStateChanged copies these actions forward from the current state. The
                // three play and pause actions set here therefore stay the session's actions from
                // then on.
                long supportedActions = PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                // builder: actions, then state, position, speed and update time
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                stateBuilder.setActions(supportedActions);
                stateBuilder.setState(state, position, speed, SystemClock.elapsedRealtime());
                mediaSession.setPlaybackState(stateBuilder.build());
            }
        }
    }

    @Override
    public void onLoading(VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoading");
        channel.invokeMethod("onLoading", VdoInitParamsToMap.convert(vdoInitParams));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playerState) {
        VdoPlayer player = this.player;
        // player states: 1 idle, 2 buffering, 3 ready, 4 ended
        boolean isPlaying = playWhenReady && playerState != Player.STATE_ENDED && playerState != Player.STATE_IDLE;

        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onPlayerStateChanged"));
            eventMap.put("playWhenReady", playWhenReady);
            String stateStr;
            // Codes outside 1 to 4 are sent as "unknown".
            switch (playerState) {
                case 1:
                    stateStr = "idle";
                    break;
                case 2:
                    stateStr = "buffering";
                    break;
                case 3:
                    stateStr = "ready";
                    break;
                case 4:
                    stateStr = "ended";
                    break;
                default:
                    stateStr = "unknown";
                    break;
            }
            eventMap.put("playbackState", stateStr);
            eventSink.success(eventMap);
        }

        // The session state is rebuilt with a fresh position, speed and timestamp, reusing the
        // actions stored in the current playback state.
        if (player != null && !showControls) {
            int state = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            long position = player.getCurrentPosition();
            float speed = player.getPlaybackSpeed();
            MediaControllerCompat controller = mediaSession.getController();
            long supportedActions = controller.getPlaybackState().getActions();
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
            stateBuilder.setActions(supportedActions);
            stateBuilder.setState(state, position, speed, SystemClock.elapsedRealtime());
            mediaSession.setPlaybackState(stateBuilder.build());
        }

        // Focus is requested on each state change that reports playing, and abandoned only once
        // playback ends. A plain pause neither requests nor releases it.
        if (!showControls) {
            AudioManager.OnAudioFocusChangeListener listener = this.audioFocusListener;
            WeakReference<AudioManager> ref = this.audioManagerRef;
            if (isPlaying) {
                int focusResult = ref.get().requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                boolean focusGranted = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == focusResult);
                if (!focusGranted) {
                    Log.i(TAG, "Audio focus not granted");
                }
            } else if (playerState == Player.STATE_ENDED) {
                ref.get().abandonAudioFocus(listener);
            }
        }
    }

    @Override
    public boolean onFullScreenChange(boolean b) {
        // fullscreen action listener method
        channel.invokeMethod("onFullscreenAction", b);
        return false;
    }

    @Override
    public void onPlayerOptionChanged(PlayerOption playerOption) {

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
        if (eventSink != null) {
            HashMap eventMap = new HashMap<>(Map.of("name", "onPlaybackSpeedChanged"));
            // The value is sent as a float, and Dart receives it as a double.
            eventMap.put("value", speed);
            eventSink.success(eventMap);
        }
    }

    /**
     * onPause passes false and onPlay passes true to player.setPlayWhenReady. These are the same calls the audio focus
     * listener makes on loss and gain.
     */
    public static class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * This is the player passed in by onInitializationSuccess, fixed for the callback's
         * lifetime.
         */
        public final VdoPlayer player;

        public MediaSessionCallback(VdoPlayer player) {
            this.player = player;
        }

        @Override
        public final void onPause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public final void onPlay() {
            player.setPlayWhenReady(true);
        }

        @Override
        public final void onSkipToNext() {

        }

        @Override
        public final void onSkipToPrevious() {

        }
    }
}
