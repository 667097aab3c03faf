package com.ralronia.aegis.core.offline;

import com.ralronia.aegis.media.Track;

/**
 * The tracks offered for download of one media.
 */
public final class DownloadResult {
    public final Track[] tracks;

    public DownloadResult(Track[] tracks) {
        this.tracks = tracks;
    }
}
