package com.ralronia.aegis.player;

import com.ralronia.aegis.media.Track;

/**
 * A snapshot of a player's playback, taken so that a new player can resume it: the media, the
 * position, the caption language tag, the selected tracks, the speed and whether captions show.
 */
public class PlaybackState {
    public final VdoInitParams initParams;
    public final long position;
    public final String tag;
    public final Track[] tracks;
    public final float playbackSpeed;
    public final boolean captionsEnabled;

    public PlaybackState(VdoInitParams initParams, long position, String tag, Track[] tracks, float playbackSpeed, boolean captionsEnabled) {
        this.initParams = initParams;
        this.position = position;
        this.tag = tag;
        this.tracks = tracks;
        this.playbackSpeed = playbackSpeed;
        this.captionsEnabled = captionsEnabled;
    }
}
