package com.ralronia.aegis.core.clearstorage;

import com.ralronia.aegis.offline.VdoDownloadManager;

import java.util.ArrayList;

public class DownloadQueryListener implements VdoDownloadManager.QueryResultListener {

    public final ClearStorageSheet owner;

    public DownloadQueryListener(ClearStorageSheet owner) {
        this.owner = owner;
    }

    /**
     * A second query fetches every download. Stats are computed from both results, and then the UI
     * refreshes.
     */
    @Override
    public void onQueryResult(ArrayList downloads) {
        owner.downloadManager.queryAllDownloads(new VdoDownloadManager.Query(), new VdoDownloadManager.QueryResultListener(){
            @Override
            public void onQueryResult(ArrayList allItems) {
                owner.stats = owner.calculateStats(downloads, allItems);
                owner.updateUI();
            }
        });
    }
}
