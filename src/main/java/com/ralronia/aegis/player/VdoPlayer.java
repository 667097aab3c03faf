package com.ralronia.aegis.player;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>A VdoPlayer is used to perform media playback.</p>
 *
 * <p>A player is loaded with {@link #load(VdoInitParams)}, controlled through methods such as
 * {@link #pause()}, {@link #stop()} and {@link #seekTo(long)}, and released with
 * {@link #release()} when it is no longer needed.</p>
 *
 * <p>Register a {@link PlaybackEventListener} to be notified of playback events.</p>
 */
public interface VdoPlayer {

    /**
     * Register a listener to receive playback events associated with this player.
     *
     * @param listener the listener to be registered
     */
    void addPlaybackEventListener(PlaybackEventListener listener);

    /**
     * Removes a previously registered {@link PlaybackEventListener}.
     *
     * @param listener the listener to be removed
     */
    void removePlaybackEventListener(PlaybackEventListener listener);

    /**
     * Load a player with the required {@link VdoInitParams}.
     *
     * @param params input data required to load the player
     */
    void load(VdoInitParams params);

    /**
     * Release all the resources associated with this player.
     */
    void release();

    /** @return whether the player is initialized. */
    boolean isInitialized();

    /** @return whether the player is currently prepared. */
    boolean isPrepared();

    /**
     * @return playback state of the player.
     */
    int getPlaybackState();

    /**
     * Set whether the player will proceed with playback when ready.
     *
     * @param playWhenInForeground flag to determine player behaviour
     */
    void setPlayWhenReady(boolean playWhenInForeground);

    /**
     * Get the underlying {@link PlayerOption} of the player
     * used to load data
     *
     * @return an object of PlayerOption
     */
    PlayerOption getPlayerOption();

    /** Returns whether the player is currently playing. */
    boolean isPlaying();

    /** Returns whether the player is buffering. */
    boolean isBuffering();

    /** Pause playback. */
    void pause();

    /** Stops playback. */
    void stop();

    /**
     * Seek to a specific position specified in milliseconds.
     *
     * @param positionMs the seek position
     */
    void seekTo(long positionMs);

    /** Returns the volume of the player. */
    float getVolume();

    /**
     * @param audioVolume a number between 0 (mute/silence) and 1 (unity gain/max).
     */
    void setVolume(float audioVolume);

    /**
     * Returns the playback position in the media.
     */
    long getCurrentPosition();

    /** Returns the duration of the media being played. */
    long getDuration();

    /**
     * Get buffered position.
     */
    long getBufferedPosition();

    /**
     * Get percentage the buffer position is of the media duration.
     */
    int getBufferedPercentage();

    /** Returns the {@link VdoTimeLine} of the player */
    VdoTimeLine getTimeline();

    /**
     * Returns the selected tracks.
     */
    Track[] getSelectedTracks();

    /**
     * Sets the selected tracks.
     */
    void selectTracks(Track[] tracks);

    /**
     * Returns the available tracks.
     */
    Track[] getAvailableTracks();

    /**
     * Get media information about the video played by the player.
     *
     * @return an object for {@link MediaInfo}
     */
    MediaInfo getMediaInfo();

    /** Returns whether playback proceeds when ready: the engine's isPlaying. */
    default boolean getPlayWhenReady() {
        return isPlaying();
    }

    /**
     * Sets the playback speed.
     *
     * @param speed the speed, 1 for normal; the engine keeps it as its "volume"
     */
    default void setPlaybackSpeed(float speed) {
        setVolume(speed);
    }

    /** Returns the playback speed. */
    default float getPlaybackSpeed() {
        return getVolume();
    }

    /**
     * Get a previously set player property.
     *
     * @param key the property key
     * @return the corresponding property object
     */
    Object getPlayerProperty(String key);

    /**
     * Search the list of subtitles matching the query string.
     *
     * @param query the query
     * @param listener the listener to receive listener callbacks.
     */
    void searchSubtitles(String query, SubtitleSearchListener listener);

    /**
     * Callbacks for playback events.
     */
    interface PlaybackEventListener {

        /**
         * Callback called when the player state changes
         *
         * @param playWhenReady Whether playback will proceed when ready.
         * @param playbackState the playback state
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * Callback called when media selection parameters change.
         *
         * @param availableTracks A list of available tracks.
         * @param selectedTracks A list of selected tracks (video, audio and subtitle tracks).
         */
        void onTracksChanged(Track[] availableTracks, Track[] selectedTracks);

        /**
         * Callback called when the playback position changes.
         *
         * @param positionMs the new position
         */
        void onProgress(long positionMs);

        /**
         * Callback called when the buffered position changes.
         *
         * @param bufferedPositionMs the new buffered position
         */
        void onBufferUpdate(long bufferedPositionMs);

        /**
         * Callback called when a playback error occurs.
         */
        void onError(VdoInitParams myVdoParams, ErrorDescription errorDescription);

        /**
         * Callback called when playback completes.
         */
        void onMediaEnded(VdoInitParams myVdoParams);

        /**
         * Callback called when the media being played changes.
         *
         * @param media the params of the new media
         */
        default void onMediaChanged(VdoInitParams media) {
        }

        /** Callback called when the first video frame is rendered. */
        void onRenderedFirstFrame();

        /**
         * Callback called when the playback speed changes.
         *
         * @param speed the new speed
         */
        void onPlaybackSpeedChanged(float speed);

        /** Callback called when the timeline changes. */
        default void onTimelineChanged() {
        }

        /**
         * Callback invoked when the parameter settings for the player change.
         *
         * @param playerOption An object for {@link PlayerOption}
         */
        void onPlayerOptionChanged(PlayerOption playerOption);

        /**
         * Callback called when the player finished loading.
         */
        void onLoaded(VdoInitParams myVdoParams);

        /**
         * Callback called when an error occurs during loading of the player.
         */
        void onLoadError(VdoInitParams myVdoParams, ErrorDescription errorDescription);

        /**
         * Callback called when the player starts loading.
         */
        void onLoading(VdoInitParams myVdoParams);

        /**
         * Callback called when volume changes.
         *
         * @param volume A number between 0 (mute/silence) and 1 (unity gain/max).
         */
        default void onVolumeChanged(float volume) {
        }

        /**
         * Callback called when a seek starts.
         *
         * @param position the new position
         */
        default void onSeekStarted(long position) {
        }
    }

    /**
     * Reason for a timeline change.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimelineChangeReason {}
}
