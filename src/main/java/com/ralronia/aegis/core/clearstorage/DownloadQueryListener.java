/*
 * Gathers the downloads a clear-storage sheet can delete by merging the result of an earlier query
 * with a query for all downloads, keyed by track id. It then hands the merged list to the sheet
 * and attaches its three delete buttons, reading and writing the shared sheet's download manager,
 * stats and binding.
 */
package com.ralronia.aegis.core.clearstorage;

import com.ralronia.aegis.offline.DownloadStatus;
import com.ralronia.aegis.offline.VdoDownloadManager;

import java.util.ArrayList;

public class DownloadQueryListener implements VdoDownloadManager.QueryResultListener {

    public final ClearStorageSheet owner;

    public DownloadQueryListener(ClearStorageSheet owner) {
        this.owner = owner;
    }

    /**
     * A second query fetches every download. Stats are computed from both results (the active ids
     * first), and then the three delete buttons are wired.
     */
    @Override
    public void onQueryResult(ArrayList downloads) {
        owner.downloadManager.queryAllDownloads(new VdoDownloadManager.Query(), new VdoDownloadManager.QueryResultListener(){
            @Override
            public void onQueryResult(ArrayList allItems) {
                // Copied so the first query's items stay at the front in their order; e.g. a first
                // result [A, B] and all items [B, C, A, D] give ids and statuses [A, B, C, D].
                ArrayList<DownloadStatus> statuses = new ArrayList<>((ArrayList<DownloadStatus>) downloads);
                ArrayList<String> ids = new ArrayList<>();
                for (DownloadStatus status : statuses) {
                    ids.add(status.mediaInfo.trackId);
                }
                ArrayList<DownloadStatus> extra = new ArrayList<>();
                for (DownloadStatus status : (ArrayList<DownloadStatus>) allItems) {
                    String trackId = status.mediaInfo.trackId;
                    // Linear lookup over ids, so only the first status seen for a track id is kept
                    // and later repeats are dropped.
                    if (!ids.contains(trackId)) {
                        ids.add(trackId);
                        extra.add(status);
                    }
                }
                statuses.addAll(extra);
                owner.refreshStats(ids, statuses);
                owner.binding.icDeleteLast7.setOnClickListener(new ActionClickListener(owner, 0));
                owner.binding.icDeleteLastOneMonth.setOnClickListener(new ActionClickListener(owner, 1));
                owner.binding.icDeleteAll.setOnClickListener(new ActionClickListener(owner, 2));
            }
        });
    }
}
