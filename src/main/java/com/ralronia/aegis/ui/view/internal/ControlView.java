/*
 * Draws and runs the on-screen controls for whichever VdoPlayer setPlayer attaches. setPlayer
 * registers the one PlaybackListener on that player, and the listener then drives everything else:
 * the play icon, the spinner, the seek bar and the time text, and on load it reads the player
 * option and applies it to the controls. Button clicks go back to the player (play, seek) or out
 * through MenuListener (speed, tracks, settings), the PiP, fullscreen and retry listeners.
 * Visibility always goes through visibilityLiveData, and hiding is delayed through hideAction, so
 * showControls, gone and the listener must all cancel or repost that same runnable. Menus need
 * setMenuListener and an attached player first.
 */
package com.ralronia.aegis.ui.view.internal;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.clearstorage.MenuListener;
import com.ralronia.aegis.core.clearstorage.SearchSource;
import com.ralronia.aegis.core.config.PlayerOptions;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.session.AnalyticsSession;
import com.ralronia.aegis.media.Chapter;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoTexturePlayerView;
import com.ralronia.aegis.ui.view.FullScreenActionListener;
import com.ralronia.aegis.ui.view.VdoParamsGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The player's controls over the video: play/pause, seek back and forward by the player option's
 * skip (ten seconds without one), a seek bar with position and duration, and buttons for speed,
 * quality, captions, caption search, picture-in-picture, fullscreen and the settings menu. Each
 * control hides when its player option is false. Menus are shown through the
 * {@link MenuListener}; the controls hide three seconds after they show while the video plays.
 */
public class ControlView extends FrameLayout {
    /**
     * The fallback speed list, used when the player option gives no speed list or an empty one.
     */
    public static final List<Double> DEFAULT_SPEED_VALUES = Arrays.asList(0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0);
    /** The playback speeds offered by this view's speed menu: the player option's, else the defaults. */
    private List<Double> viewSpeedValues = DEFAULT_SPEED_VALUES;
    /**
     * The fallback skip for rewind and forward, replaced by the option's skipDuration in
     * applyPlayerOption.
     */
    public static final long SEEK_STEP_MS = 10000;
    /**
     * How long the controls stay up during playback before hideAction runs.
     */
    public static final long HIDE_DELAY_MS = 3000;

    /** An entry of a track menu: the track and the label shown for it. */
    public static final class TrackMenuItem implements java.io.Serializable {
        public final Track track;
        public final String label;

        public TrackMenuItem(Track track, String label) {
            this.track = track;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TrackMenuItem && ((TrackMenuItem) o).track.equals(track);
        }

        @Override
        public int hashCode() {
            // Hashes the track alone, to match equals, which also ignores the label.
            return track.hashCode();
        }

        @Override
        public String toString() {
            // The item's string form is its label alone.
            return label;
        }
    }

    /** Told when the controls show or hide. */
    public interface ControllerVisibilityListener {
        void onVisibilityChange(int visibility);
    }

    /** Asked to put the activity in picture-in-picture mode. */
    public interface PipRequestListener {
        void onPipRequested();
    }

    /** Takes the play button's click while the player is unavailable. */
    public interface Marker {
        void onRetryClicked();
    }

    /**
     * setPlayer assigns the same player here and to currentPlayer.
     */
    public VdoPlayer player;
    public VdoPlayer currentPlayer;
    /** The scrubbing preview's player, when a preview is shown. */
    public ExoPlayer exoPlayer;
    public VdoTexturePlayerView scrubbingPlayerView;
    public final Player.Listener playerListener = new Player.Listener() {
    };
    public AnalyticsSession analyticsSession;
    public PlayerOption playerOption;
    public MenuListener menuListener;
    public Chapter selectedChapter;
    /**
     * While true, the play button calls playClickListener instead of the player, and showControls
     * schedules no auto-hide. setPlayer resets it to false.
     */
    public boolean playerUnavailable;
    public Marker playClickListener;
    public VdoParamsGenerator initParamsProvider;
    public VdoInitParams lastErrorParams;
    public ControllerVisibilityListener visibilityListener;
    public PipRequestListener pipRequestListener;
    public FullScreenActionListener fullScreenActionListener;
    public Dialog dialog;
    public Dialog subtitleSearchDialog;
    public boolean offlineVideosAvailable;
    /**
     * Added to or taken from the position by the rewind and forward buttons through seekBy.
     */
    public long seekStepMs = SEEK_STEP_MS;
    /**
     * True while the user drags the seek bar. onProgress then leaves the bar and the time alone,
     * and the state listener does not schedule a hide.
     */
    public boolean seeking;
    public boolean tapSeekBlocked;
    /**
     * While true, seekBy does nothing, so the rewind and forward buttons stop working.
     */
    public boolean seekBlocked;
    public boolean seekAllowed = true;
    public boolean fullscreen;
    public boolean inPictureInPicture;
    /**
     * Combined with the chromecast option and the cast state in updateCastVisibility;
     * setCastVisibility(null) makes it false.
     */
    public boolean castVisible = true;
    public int displayCutoutMode;
    public SearchSource currentStep;

    public final View parentControlLayout;
    public final View controlPanel;
    public final ImageButton playButton;
    public final ImageButton rewindButton;
    public final ImageButton forwardButton;
    public final ImageButton settingsButton;
    public final ImageButton fullscreenButton;
    public final ImageButton speedButton;
    public final ImageButton captionButton;
    public final ImageButton qualityButton;
    public final ImageButton pipButton;
    public final ImageButton castButton;
    public final ImageButton searchButton;
    public final ImageButton saveOfflineButton;
    public final CustomAppCompatSeekbar seekBar;
    public final TextView positionView;
    public final TextView durationView;
    public final View separatorView;
    public final View loadingView;
    public final View errorLayout;
    public final TextView errorView;
    public final View blockingOverlay;

    /** The controls' visibility; VisibilityObserver applies each value to the panel. */
    public final MutableLiveData<Integer> visibilityLiveData = new MutableLiveData<>();
    /** The last insets (left, top, right, bottom) that the controls are padded by. */
    public final MutableLiveData<int[]> insetsLiveData = new MutableLiveData<>();
    /**
     * One shared instance, so every removeCallbacks(hideAction) cancels the same pending hide that
     * showControls or the listener posted.
     */
    public final Runnable hideAction = new PlayerRunnable(this, 1);
    /**
     * Kept as a single instance so that setPlayer can later remove from the old player the exact
     * object it added.
     */
    public final PlaybackListener playbackListener = new PlaybackListener();

    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the findViewById calls below, or they would find
        // nothing.
        inflate(context, R.layout.vdo_player_control_view, this);
        parentControlLayout = findViewById(R.id.vdo_parent_control_layout);
        controlPanel = findViewById(R.id.vdo_control_panel);
        playButton = findViewById(R.id.vdo_play);
        rewindButton = findViewById(R.id.vdo_rewind);
        forwardButton = findViewById(R.id.vdo_forward);
        settingsButton = findViewById(R.id.vdo_settings);
        fullscreenButton = findViewById(R.id.vdo_fullscreen);
        speedButton = findViewById(R.id.vdo_speed);
        captionButton = findViewById(R.id.vdo_captions);
        qualityButton = findViewById(R.id.vdo_quality);
        pipButton = findViewById(R.id.vdo_pip);
        castButton = findViewById(R.id.vdo_cast);
        searchButton = findViewById(R.id.vdo_caption_search);
        saveOfflineButton = findViewById(R.id.vdo_save_offline);
        seekBar = findViewById(R.id.vdo_seekbar);
        positionView = findViewById(R.id.vdo_position);
        durationView = findViewById(R.id.vdo_duration);
        separatorView = findViewById(R.id.vdo_separator);
        loadingView = findViewById(R.id.vdo_loading);
        errorLayout = findViewById(R.id.vdo_error_layout);
        errorView = findViewById(R.id.vdo_error_text);
        blockingOverlay = findViewById(R.id.vdo_blocking_overlay);
        // The search button starts hidden. onLoaded either starts an empty subtitle search with a
        // SubtitleVisibilityCallback or keeps the button gone.
        searchButton.setVisibility(GONE);

        // Every later setValue, from showControls or gone, reaches this observer, which applies
        // the value to the panel.
        visibilityLiveData.observeForever(new VisibilityObserver(this, 1));
        // A tap on the view toggles the controls: it shows them when the panel is not visible and
        // hides them otherwise.
        setOnClickListener(v -> setControlsVisibleState(controlPanel.getVisibility() != VISIBLE));
        playButton.setOnClickListener(v -> {
            if (playerUnavailable) {
                if (playClickListener != null) {
                    playClickListener.onRetryClicked();
                }
            } else if (player != null) {
                // At the end of the media, play restarts from 0; otherwise the button just flips
                // playWhenReady. Either way showControls restarts the hide timer.
                if (isPlaybackEnded()) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                } else {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                showControls();
            }
        });
        rewindButton.setOnClickListener(v -> seekBy(-seekStepMs));
        forwardButton.setOnClickListener(v -> seekBy(seekStepMs));
        speedButton.setOnClickListener(v -> showSpeedMenu());
        qualityButton.setOnClickListener(v -> showTrackMenu(2, null));
        captionButton.setOnClickListener(v -> showTrackMenu(3, null));
        searchButton.setOnClickListener(v -> showCaptionSearch());
        settingsButton.setOnClickListener(v -> showSettingsMenu());
        // The cast button connects to the receiver (the Cast stand-in has no route chooser).
        castButton.setOnClickListener(v -> {
            CastContext castContext = CastContext.getSharedInstance();
            if (castContext != null) {
                castContext.getSessionManager().startSession(null);
            }
        });
        pipButton.setOnClickListener(v -> {
            if (pipRequestListener != null) {
                pipRequestListener.onPipRequested();
            }
        });
        fullscreenButton.setOnClickListener(v -> {
            if (fullScreenActionListener != null) {
                fullScreenActionListener.onFullScreenChange(!fullscreen);
            }
        });
        // A retry prefers the params generator. Without one, it reloads the params that last
        // failed, which needs an attached player.
        errorLayout.setOnClickListener(v -> {
            if (initParamsProvider != null) {
                new PlayerRunnable(this, 0).run();
            } else if (lastErrorParams != null && player != null) {
                post(new InitRunnable(this, lastErrorParams));
            }
        });
        seekBar.setSeekBarChangeListener(new CustomAppCompatSeekbar.SeekListener() {
            @Override
            public void onFocusLost() {
            }

            @Override
            public void onSeekStart() {
                // Dragging sets seeking and cancels any pending hide, so the controls stay up
                // while the user scrubs.
                seeking = true;
                cancelHideControls();
            }

            @Override
            public void onSeekProgress(int progress, boolean fromUser) {
                // Only user drags update the time text here; programmatic progress is set by
                // setSeekbarProgress.
                if (fromUser) {
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onSeekEnd(int progress) {
                // The player seeks once, on release, to the bar's value in milliseconds.
                // showControls then re-arms the hide.
                seeking = false;
                if (player != null) {
                    player.seekTo(progress);
                }
                showControls();
            }
        });
    }

    public void setPlayer(VdoPlayer player) {
        // Detaches the listener from the old player first, so that player's events stop reaching
        // this view. Passing null leaves no player attached.
        if (this.player != null) {
            this.player.removePlaybackEventListener(playbackListener);
        }
        this.player = player;
        this.currentPlayer = player;
        playerUnavailable = false;
        if (player != null) {
            // Listens before refreshing the icon, so later state changes keep it current.
            player.addPlaybackEventListener(playbackListener);
            updatePlayButton();
        }
    }

    protected void setVdoParamsGenerator(VdoParamsGenerator vdoParamsGenerator) {
        this.initParamsProvider = vdoParamsGenerator;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setPipRequestListener(PipRequestListener pipRequestListener) {
        this.pipRequestListener = pipRequestListener;
    }

    public void setFullscreenActionListener(FullScreenActionListener listener) {
        this.fullScreenActionListener = listener;
    }

    public void setControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setDisplayCutoutMode(int displayCutoutMode) {
        this.displayCutoutMode = displayCutoutMode;
    }

    public void setCurrentStep(SearchSource step) {
        this.currentStep = step;
    }

    /** Shows the controls; while the video plays they hide again after HIDE_DELAY_MS. */
    public void showControls() {
        // In picture-in-picture nothing is shown; setPictureInPictureMode has already hidden the
        // controls.
        if (inPictureInPicture) {
            return;
        }
        visibilityLiveData.setValue(VISIBLE);
        // Cancels before posting, so only one hide is ever pending. Shown at t and again at t+2 s,
        // the controls hide at t+5 s, not t+3 s.
        removeCallbacks(hideAction);
        if (player != null && player.isPlaying() && !playerUnavailable) {
            postDelayed(hideAction, HIDE_DELAY_MS);
        }
    }

    /** Hides the controls. */
    public void gone() {
        removeCallbacks(hideAction);
        visibilityLiveData.setValue(GONE);
    }

    public void cancelHideControls() {
        removeCallbacks(hideAction);
    }

    public void setControlsVisibleState(boolean visible) {
        if (visible) {
            showControls();
        } else {
            gone();
        }
    }

    /**
     * True only with an attached player in Player.STATE_ENDED.
     */
    public boolean isPlaybackEnded() {
        return player != null && player.getPlaybackState() == Player.STATE_ENDED;
    }

    public void showBuffering(boolean buffering) {
        loadingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    public void setSeekbarProgress(int positionMs) {
        seekBar.setProgress(positionMs);
        positionView.setText(formatTime(positionMs));
    }

    public void setFullscreenState(boolean fullscreen) {
        this.fullscreen = fullscreen;
        fullscreenButton.setSelected(fullscreen);
    }

    /** In picture-in-picture the controls stay hidden. */
    public void setPictureInPictureMode(boolean inPictureInPicture) {
        this.inPictureInPicture = inPictureInPicture;
        if (inPictureInPicture) {
            gone();
        }
    }

    public void setCastVisibility(Boolean visible) {
        castVisible = visible != null && visible;
        updateCastVisibility();
    }

    /** The cast button shows while casting is allowed and a receiver is there (PlayerUtils.castState). */
    public void updateCastVisibility() {
        // Visible only when all three hold: castVisible, an option that is not false (a missing
        // option counts as shown), and a cast state other than NO_DEVICES_AVAILABLE.
        castButton.setVisibility(castVisible && shown(options() == null ? null : options().getEnableChromecast())
                && PlayerUtils.castState != CastState.NO_DEVICES_AVAILABLE ? VISIBLE : GONE);
    }

    public void setSavedOffline(boolean saved) {
        saveOfflineButton.setSelected(saved);
    }

    public void setViewVisibility(int visibility, View view) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void applyInsetPadding(int[] insets) {
        // insets must hold at least four values, in the order left, top, right, bottom.
        controlPanel.setPadding(insets[0], insets[1], insets[2], insets[3]);
    }

    /** Opens the speed menu, with the offered speed closest to the current one marked. */
    public void showSpeedMenu() {
        if (player == null || menuListener == null) {
            return;
        }
        // The speeds are turned into floats so PlayerUtils can compare them with the player's
        // float speed.
        float[] speeds = new float[viewSpeedValues.size()];
        for (int i = 0; i < speeds.length; i++) {
            speeds[i] = viewSpeedValues.get(i).floatValue();
        }
        int selected = PlayerUtils.INSTANCE.closestIndex(speeds, player.getPlaybackSpeed());
        // Menu type 1 gets the marked index as a string and a copy of the speed list, so the menu
        // cannot change viewSpeedValues.
        menuListener.onShowOptions(1, String.valueOf(selected), new ArrayList<>(viewSpeedValues));
    }

    /**
     * Opens the menu of the available tracks of a type (2 video, 3 captions, 1 audio), with the
     * selected one marked. Video tracks start with "Auto", captions with "Off".
     */
    public void showTrackMenu(int trackType, Object qualityTrackLabel) {
        if (player == null || menuListener == null) {
            return;
        }
        // Index 0 is Auto for video and Off for captions; audio menus have no such entry.
        ArrayList<TrackMenuItem> items = new ArrayList<>();
        if (trackType == 2) {
            items.add(new TrackMenuItem(Track.autoTrack, "Auto"));
        } else if (trackType == 3) {
            items.add(new TrackMenuItem(Track.captionsOff, "Off"));
        }
        for (Track track : player.getAvailableTracks()) {
            if (track.type == trackType) {
                items.add(new TrackMenuItem(track, trackLabel(track)));
            }
        }
        // Stays 0 when no selected track is in the list. When several match, the last one wins.
        // For example, with Auto, 480p and 720p and 720p selected, the value is "2".
        int selected = 0;
        for (Track track : player.getSelectedTracks()) {
            // The label does not matter here, because TrackMenuItem.equals compares tracks only.
            int index = items.indexOf(new TrackMenuItem(track, null));
            if (index >= 0) {
                selected = index;
            }
        }
        // Caption menus go out as type 6 and every other track type as type 3.
        menuListener.onShowOptions(trackType == 3 ? 6 : 3, String.valueOf(selected), new ArrayList<Object>(items));
    }

    /**
     * Opens the settings menu: the player option's collapseInSettings entries that this media has
     * (chapters, caption search, offline videos to clear).
     */
    public void showSettingsMenu() {
        if (menuListener == null || options() == null) {
            return;
        }
        ArrayList<Object> entries = new ArrayList<>();
        for (String entry : options().getCollapseInSettings()) {
            // Because && binds tighter than ||, each entry name is tested only against its own
            // condition. playerOption is non-null here because options() returned non-null.
            if (entry.equals("chapters") && (playerOption.getChapters() == null || playerOption.getChapters().isEmpty())
                    || entry.equals("captionSearch") && searchButton.getVisibility() != VISIBLE
                    || entry.equals("clearOfflineVideos") && !offlineVideosAvailable) {
                continue;
            }
            entries.add(entry);
        }
        // The settings menu is type 4 and has no marked entry, hence the empty string.
        menuListener.onShowOptions(4, "", entries);
    }

    /** The player option's options, or null before a media's option is known. */
    public PlayerOptions options() {
        // Null when there is no option yet or it has no player config.
        return playerOption == null || playerOption.getPlayerConfig() == null ? null : playerOption.getPlayerConfig().getOptions();
    }

    /** A control shows unless its option is false, as in the cast expanded controls. */
    public static boolean shown(Boolean option) {
        // Null and TRUE both mean shown; only an explicit FALSE hides.
        return !Boolean.FALSE.equals(option);
    }

    /** The chapter menu marks the chapter that the position is in (the first, before it starts). */
    public void updateSelectedChapter(long positionMs) {
        List<Chapter> chapters = playerOption == null ? null : playerOption.getChapters();
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        // Chapter start times are in seconds, so they are scaled by 1000 to compare with the
        // position in ms. Walking in list order, the last chapter that has started wins. With
        // starts 0, 60 and 120 at position 90000, the 60 s chapter is marked.
        selectedChapter = chapters.get(0);
        for (Chapter chapter : chapters) {
            if (chapter.getStartTime() * 1000L <= positionMs) {
                selectedChapter = chapter;
            }
        }
    }

    /** Applies the player option to the controls: the speeds, the skip and each control's flag. */
    public void applyPlayerOption() {
        PlayerOptions options = options();
        if (options == null) {
            return;
        }
        // An empty speed list is treated like a missing one and falls back to the defaults.
        viewSpeedValues = options.getPlaybackSpeedOptions() == null || options.getPlaybackSpeedOptions().isEmpty()
                ? DEFAULT_SPEED_VALUES : options.getPlaybackSpeedOptions();
        // The skip is stored in seekStepMs, which seekBy adds to positions in milliseconds.
        seekStepMs = options.getSkipDuration() == null ? SEEK_STEP_MS : options.getSkipDuration();
        // controls[i] goes with flags[i], so both arrays must keep the same length and order. The
        // time-text flag governs position, separator and duration together.
        View[][] controls = {{playButton}, {rewindButton}, {forwardButton}, {seekBar},
                {positionView, separatorView, durationView}, {speedButton}, {fullscreenButton}, {pipButton}};
        Boolean[] flags = {options.getShowPlayPauseBtn(), options.getShowBackward(), options.getShowForward(),
                options.getShowProgressBar(), options.getShowTimeText(), options.getShowSpeedControl(),
                options.getShowFullScreen(), options.getEnablePip()};
        for (int i = 0; i < controls.length; i++) {
            for (View control : controls[i]) {
                control.setVisibility(shown(flags[i]) ? VISIBLE : GONE);
            }
        }
        // the track buttons show by the tracks (onTracksChanged); their options can only hide them
        if (!shown(options.getShowQualityControl())) {
            qualityButton.setVisibility(GONE);
        }
        if (!shown(options.getShowCaptionsControl())) {
            captionButton.setVisibility(GONE);
        }
        // Runs last, since the chromecast option has just been read from the new options.
        updateCastVisibility();
    }

    /** Shows a dialog that searches the captions; a result seeks to its cue. */
    public void showCaptionSearch() {
        // A new dialog is built on each call and replaces subtitleSearchDialog; without a player
        // nothing opens.
        if (player == null) {
            return;
        }
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        SearchView searchView = new SearchView(context);
        AppCompatTextView statusView = new AppCompatTextView(context);
        statusView.setVisibility(GONE);
        RecyclerView results = new RecyclerView(context);
        results.setLayoutManager(new LinearLayoutManager(context));
        // A chosen cue seeks to its startTime (milliseconds) and dismisses whichever dialog the
        // field holds at click time.
        SubtitleSearchAdapter adapter = new SubtitleSearchAdapter(context, false, 0, 0, cue -> {
            player.seekTo(cue.startTime);
            subtitleSearchDialog.dismiss();
        });
        results.setAdapter(adapter);
        // Typing goes to SearchQueryListener, which gets the status line, the adapter and this
        // view.
        searchView.setOnQueryTextListener(new SearchQueryListener(statusView, adapter, this));
        layout.addView(searchView);
        layout.addView(statusView);
        layout.addView(results);
        subtitleSearchDialog = new Dialog(context);
        subtitleSearchDialog.setContentView(layout);
        subtitleSearchDialog.setOnShowListener(new SearchDialogShowListener(this, searchView));
        subtitleSearchDialog.show();
    }

    public final void seekBy(long deltaMs) {
        if (player == null || seekBlocked) {
            return;
        }
        // Clamped to 0 below, and to the duration only when the duration is positive. At 55000 ms
        // of a 60000 ms video, +10000 lands on 60000; at 5000 ms, -10000 lands on 0.
        long position = Math.max(0, player.getCurrentPosition() + deltaMs);
        long duration = player.getDuration();
        if (duration > 0) {
            position = Math.min(position, duration);
        }
        player.seekTo(position);
        // The bar and the time text move at once, rather than waiting for the next onProgress.
        setSeekbarProgress((int) position);
        showControls();
    }

    public final void updatePlayButton() {
        // Shows pause only while playWhenReady is set and the media has not ended, so an ended
        // video shows play.
        boolean playing = player != null && player.getPlayWhenReady() && !isPlaybackEnded();
        playButton.setImageResource(playing ? R.drawable.vdo_ic_pause : R.drawable.vdo_ic_play);
    }

    public static String trackLabel(Track track) {
        // The explicit label comes first, then height for video tracks (a 720-pixel video gives
        // "720p"), then the language, then the id.
        if (track.label != null) {
            return track.label;
        }
        if (track.type == 2 && track.height > 0) {
            return track.height + "p";
        }
        return track.language != null ? track.language : String.valueOf(track.id);
    }

    public static String formatTime(long ms) {
        // Fractions of a second are dropped, and hours appear from an hour on: 65000 ms gives
        // "01:05" and 3725000 ms gives "1:02:05".
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Keeps the controls in step with the player. */
    public final class PlaybackListener implements VdoPlayer.PlaybackEventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayButton();
            // The spinner shows only in Player.STATE_BUFFERING and is hidden in every other state.
            showBuffering(playbackState == Player.STATE_BUFFERING);
            // At the end, the controls come back up; showControls then posts no hide unless the
            // player reports it is playing.
            if (playbackState == Player.STATE_ENDED) {
                showControls();
            } else if (playWhenReady && playbackState == Player.STATE_READY && !seeking && !playerUnavailable
                    && Integer.valueOf(VISIBLE).equals(visibilityLiveData.getValue())) {
                removeCallbacks(hideAction);
                postDelayed(hideAction, HIDE_DELAY_MS);
            }
        }

        @Override
        public void onTracksChanged(Track[] availableTracks, Track[] selectedTracks) {
            // A track button shows only when tracks of its type are present and its option is not
            // false. Before an option is known, the presence of tracks decides alone.
            boolean video = false;
            boolean captions = false;
            for (Track track : availableTracks) {
                video |= track.type == 2;
                captions |= track.type == 3;
            }
            PlayerOptions options = options();
            qualityButton.setVisibility(video && (options == null || shown(options.getShowQualityControl())) ? VISIBLE : GONE);
            captionButton.setVisibility(captions && (options == null || shown(options.getShowCaptionsControl())) ? VISIBLE : GONE);
        }

        @Override
        public void onProgress(long positionMs) {
            // Skipped during a drag so the user's thumb position is not overwritten; the chapter
            // still follows the real position.
            if (!seeking) {
                setSeekbarProgress((int) positionMs);
            }
            updateSelectedChapter(positionMs);
        }

        @Override
        public void onBufferUpdate(long bufferedPositionMs) {
            // The buffered position is drawn as the bar's secondary progress, in milliseconds.
            seekBar.setSecondaryProgress((int) bufferedPositionMs);
        }

        @Override
        public void onError(VdoInitParams params, ErrorDescription errorDescription) {
            showError(params, errorDescription);
        }

        @Override
        public void onMediaEnded(VdoInitParams params) {
            updatePlayButton();
            showControls();
        }

        @Override
        public void onRenderedFirstFrame() {
        }

        @Override
        public void onPlaybackSpeedChanged(float speed) {
        }

        @Override
        public void onPlayerOptionChanged(PlayerOption option) {
            playerOption = option;
        }

        @Override
        public void onLoaded(VdoInitParams params) {
            // Clears the error and its retry params first, so a later click on the hidden layout
            // cannot reload the old media.
            errorLayout.setVisibility(GONE);
            lastErrorParams = null;
            // player is non-null here, since setPlayer adds this listener only to a non-null
            // player. The option must be read before applyPlayerOption and options() use it.
            playerOption = player.getPlayerOption();
            long duration = player.getDuration();
            // A negative (unknown) duration becomes 0 for both the bar's maximum and the duration
            // text.
            seekBar.setMax((int) Math.max(duration, 0));
            durationView.setText(formatTime(Math.max(duration, 0)));
            if (playerOption != null && playerOption.getChapters() != null) {
                seekBar.setChapters(playerOption.getChapters(), duration);
            }
            applyPlayerOption();
            updateSelectedChapter(player.getCurrentPosition());
            // When caption search is enabled or there are no options yet, an empty-query search is
            // started with a SubtitleVisibilityCallback; otherwise the search button stays gone.
            if (options() == null || shown(options().getEnableCaptionSearch())) {
                player.searchSubtitles("", new SubtitleVisibilityCallback(ControlView.this));
            } else {
                searchButton.setVisibility(GONE);
            }
            // Queries the download manager for active downloads and hands the result to
            // DownloadQueryListener.
            VdoDownloadManager.getInstance(getContext()).queryActiveDownloads(new VdoDownloadManager.Query(),
                    new DownloadQueryListener(this, ControlView.this));
            updatePlayButton();
            // Called last, so the hide timer sees the player state after everything above.
            showControls();
        }

        @Override
        public void onLoadError(VdoInitParams params, ErrorDescription errorDescription) {
            showError(params, errorDescription);
        }

        @Override
        public void onLoading(VdoInitParams params) {
            showBuffering(true);
        }
    }

    /** Shows the error; a click on it loads the failed media again. */
    public final void showError(VdoInitParams params, ErrorDescription errorDescription) {
        // The params are kept so that a click on the error layout can reload them when no params
        // generator is set.
        lastErrorParams = params;
        showBuffering(false);
        // The message is followed by its code in parentheses, for example "Network error (5)" for
        // message "Network error" and code 5.
        errorView.setText(errorDescription.getMessage() + " (" + errorDescription.getCode() + ")");
        errorLayout.setVisibility(VISIBLE);
    }
}
