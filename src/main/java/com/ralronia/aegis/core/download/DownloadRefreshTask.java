/*
 * Runs one DownloadTracker job chosen by mode: 0 makes the tracker notify all statuses, and any
 * other value reloads the download index into the tracker's downloads map.
 */
package com.ralronia.aegis.core.download;

import android.util.Log;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;

import java.io.IOException;

public final class DownloadRefreshTask implements Runnable {
    public final int mode;
    public final DownloadTracker tracker;

    public DownloadRefreshTask(DownloadTracker downloadTracker, int mode) {
        this.mode = mode;
        tracker = downloadTracker;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                tracker.notifyAllStatuses();
                return;
            default:
                try {
                    DownloadCursor loadedDownloads = this.tracker.downloadIndex.getDownloads();
                    try {
                        while (loadedDownloads.moveToNext()) {
                            Download download = loadedDownloads.getDownload();

                            // Keyed by request URI, so a later row with the same URI replaces an
                            // earlier one; entries that are no longer in the index are not
                            // removed.
                            this.tracker.downloads.put(download.request.uri, download);
                        }
                    } catch (Throwable error) {
                        try {
                            loadedDownloads.close();
                        } catch (Throwable suppressed) {
                            error.addSuppressed(suppressed);
                        }
                        throw error;
                    }
                    loadedDownloads.close();
                } catch (IOException ex) {
                    // Opening the index failed, so the map is left as it was and the error is only
                    // logged.
                    Log.w("DownloadTracker", "Failed to refresh downloads", ex);
                }
                return;
        }
    }
}
