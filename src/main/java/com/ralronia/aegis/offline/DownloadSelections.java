package com.ralronia.aegis.offline;

import com.ralronia.aegis.core.offline.DownloadResult;

/**
 * The tracks chosen for one download: indexes into the offered options' tracks.
 */
public final class DownloadSelections {
    public final DownloadResult downloadOptions;
    public final int[] selectedTracks;

    public DownloadSelections(DownloadResult downloadOptions, int[] selectedTracks) {
        this.downloadOptions = downloadOptions;
        this.selectedTracks = selectedTracks;
    }
}
