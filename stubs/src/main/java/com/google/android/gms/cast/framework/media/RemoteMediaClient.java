// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework): it is the
// stand-in receiver's player too. It keeps the loaded media, its active tracks, position, rate
// and play state as the project sets them, and reports them back as the real client does: status
// changes to its Callbacks and the position to its ProgressListeners, on the main thread. While
// playing, the position runs on with the clock (SystemClock.elapsedRealtime) times the rate;
// media of known duration ends (idle, FINISHED) there.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new ConcurrentHashMap<>();
    private final Runnable progressTick = this::tick;

    private MediaInfo mediaInfo;
    private long[] activeTrackIds;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private double playbackRate = 1.0;
    private long basePosition;
    private long baseTime;

    /**
     * Unlike the library, where load, play, pause, stop, seek, setPlaybackRate,
     * setActiveMediaTracks and requestStatus each return a PendingResult, these return nothing:
     * the state changes at once and only onStatusUpdated, posted to the main thread, reports it.
     */
    public void load(MediaLoadRequestData request) {
        mediaInfo = request.getMediaInfo();
        activeTrackIds = request.getActiveTrackIds();
        playbackRate = 1.0;
        basePosition = Math.max(0, request.getCurrentTime());
        baseTime = SystemClock.elapsedRealtime();
        playerState = request.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        statusChanged();
        restartTicks();
    }

    public void play() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public void pause() {
        if (hasMediaSession()) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void stop() {
        if (hasMediaSession()) {
            basePosition = getApproximateStreamPosition();
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_CANCELED;
            statusChanged();
        }
    }

    public void seek(MediaSeekOptions options) {
        if (hasMediaSession()) {
            long duration = getStreamDuration();
            long position = Math.max(0, options.getPosition());
            basePosition = duration > 0 ? Math.min(position, duration) : position;
            baseTime = SystemClock.elapsedRealtime();
            statusChanged();
        }
    }

    public void setPlaybackRate(double rate) {
        if (hasMediaSession()) {
            basePosition = getApproximateStreamPosition();
            baseTime = SystemClock.elapsedRealtime();
            playbackRate = rate;
            statusChanged();
        }
    }

    /** Turns text tracks on (their ids) or off (an empty array). */
    public void setActiveMediaTracks(long[] trackIds) {
        if (hasMediaSession()) {
            activeTrackIds = trackIds;
            statusChanged();
        }
    }

    /**
     * Here this only re-posts onStatusUpdated for the local state; the library sends a status
     * request to the receiver.
     */
    public void requestStatus() {
        statusChanged();
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus(mediaInfo, playerState, idleReason, getApproximateStreamPosition(), playbackRate, activeTrackIds);
    }

    public int getPlayerState() { return playerState; }

    public int getIdleReason() { return idleReason; }

    public boolean isPlaying() { return playerState == MediaStatus.PLAYER_STATE_PLAYING; }

    public boolean isPaused() { return playerState == MediaStatus.PLAYER_STATE_PAUSED; }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public long getApproximateStreamPosition() {
        long position = basePosition;
        if (isPlaying()) {
            position += (long) ((SystemClock.elapsedRealtime() - baseTime) * playbackRate);
        }
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** The loaded media's duration in ms, -1 when unknown. */
    public long getStreamDuration() {
        return mediaInfo != null ? mediaInfo.getStreamDuration() : -1;
    }

    public void registerCallback(Callback callback) { callbacks.add(callback); }

    public void unregisterCallback(Callback callback) { callbacks.remove(callback); }

    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        restartTicks();
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    private void setState(int state) {
        basePosition = getApproximateStreamPosition();
        baseTime = SystemClock.elapsedRealtime();
        playerState = state;
        statusChanged();
    }

    private void statusChanged() {
        handler.post(() -> {
            for (Callback callback : callbacks) {
                callback.onStatusUpdated();
            }
        });
    }

    private void restartTicks() {
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    private void tick() {
        if (progressListeners.isEmpty() || mediaInfo == null) {
            return;
        }
        long position = getApproximateStreamPosition();
        long duration = getStreamDuration();
        for (ProgressListener listener : progressListeners.keySet()) {
            listener.onProgressUpdated(position, duration);
        }
        if (isPlaying() && duration > 0 && position >= duration) {
            basePosition = duration;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
            idleReason = MediaStatus.IDLE_REASON_FINISHED;
            statusChanged();
        }
        long period = Long.MAX_VALUE;
        for (Long each : progressListeners.values()) {
            period = Math.min(period, each);
        }
        handler.postDelayed(progressTick, period);
    }

    /**
     * This Callback has only two hooks; the library's has more, such as onQueueStatusUpdated and
     * onSendingRemoteMediaRequest.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }
}
