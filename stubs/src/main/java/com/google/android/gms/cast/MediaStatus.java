// Stand-in for the Cast SDK's MediaStatus (play-services-cast): a snapshot of the receiver's
// player, as the stand-in RemoteMediaClient reports it.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final int idleReason;
    private final long streamPosition;
    private final double playbackRate;
    private final long[] activeTrackIds;

    public MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long streamPosition,
            double playbackRate, long[] activeTrackIds) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.streamPosition = streamPosition;
        this.playbackRate = playbackRate;
        this.activeTrackIds = activeTrackIds;
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public int getPlayerState() { return playerState; }
    public int getIdleReason() { return idleReason; }
    public long getStreamPosition() { return streamPosition; }
    public double getPlaybackRate() { return playbackRate; }
    public long[] getActiveTrackIds() { return activeTrackIds; }
}
