/*
 * Runs two download queries in sequence and sets ControlView.offlineVideosAvailable from their
 * combined results. A mode 0 listener receives the first result and starts a query for all
 * downloads, passing that first list to a new mode 1 listener. The mode 1 listener merges the
 * track IDs from both lists and drops any listed in the OfflineStore deletion entries. It then
 * marks offline videos available when any ID remains.
 */
package com.ralronia.aegis.ui.view.internal;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.VdoDownloadManager;

import java.util.ArrayList;
import java.util.List;

public final class DownloadQueryListener implements VdoDownloadManager.QueryResultListener {
    public final int mode;
    public final ControlView controlViewRef;
    public final Object dependency;

    /**
     * Mode 0 keeps the playback listener only so it can be handed to the second-stage listener.
     */
    public DownloadQueryListener(ControlView.PlaybackListener mPlaybackListener, ControlView controlView) {
        mode = 0;
        controlViewRef = controlView;
        dependency = mPlaybackListener;
    }

    /**
     * Mode 1 holds the first query's downloads; the playback listener argument is not stored.
     */
    public DownloadQueryListener(ControlView.PlaybackListener mPlaybackListener, ControlView controlView, ArrayList<DownloadStatus> queuedDownloads) {
        mode = 1;
        controlViewRef = controlView;
        dependency = queuedDownloads;
    }


    @Override
    public final void onQueryResult(ArrayList<DownloadStatus> downloads) {
        switch (mode) {
            case 0:
                ControlView.PlaybackListener mPlaybackListener = (ControlView.PlaybackListener) dependency;
                VdoDownloadManager.getInstance(controlViewRef.getContext()).queryAllDownloads(new VdoDownloadManager.Query(), new DownloadQueryListener(mPlaybackListener, controlViewRef, downloads));
                break;
            default:
                List<DownloadStatus> queuedDownloads = (List<DownloadStatus>) dependency;
                List<String> deletedVideos = OfflineStore.getInstance(controlViewRef.getContext()).getDeletionEntries();
                List<String> downloadedVideos = new ArrayList<>();
                // Duplicate IDs across the two lists are kept, because only emptiness matters: one
                // surviving ID from either query is enough.
                for (DownloadStatus record : queuedDownloads) {
                    String mediaId = record.mediaInfo.trackId;
                    if (!deletedVideos.contains(mediaId)) {
                        downloadedVideos.add(mediaId);
                    }
                }
                for (DownloadStatus download : downloads) {
                    String mediaId = download.mediaInfo.trackId;
                    if (!deletedVideos.contains(mediaId)) {
                        downloadedVideos.add(mediaId);
                    }
                }
                controlViewRef.offlineVideosAvailable = !downloadedVideos.isEmpty();
        }
    }
}
