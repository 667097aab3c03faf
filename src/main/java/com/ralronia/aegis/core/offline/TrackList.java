package com.ralronia.aegis.core.offline;

import com.ralronia.aegis.media.Track;

/**
 * The tracks that TrackListLoader found in a prepared manifest, handed to its listener. REJECTED
 * stands for a manifest whose tracks were refused.
 */
public final class TrackList {
    public static final TrackList REJECTED = new TrackList(new Track[0]);

    public final Track[] value;

    public TrackList(Track[] value) {
        this.value = value;
    }
}
