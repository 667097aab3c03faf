/*
 * Runs on the manager's worker thread, collects download statuses matching a Query, and posts them
 * in a CallbackRunnable to the given Handler, so the listener runs on that handler's thread.
 * MODE_ALL_DOWNLOADS merges offline-store rows with tracker statuses, while any other mode value
 * reads only the tracker's statuses.
 */
package com.ralronia.aegis.offline;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.util.Log;

import com.ralronia.aegis.core.offline.OfflineStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a download query on the worker thread and posts the result to the completion handler.
 */
public final class QueryRunnable implements Runnable {
  public static final int MODE_ALL_DOWNLOADS = 0;
  public static final int MODE_CURRENT_DOWNLOADS = 1;

  public final int mode;
  public final VdoDownloadManager manager;
  public final VdoDownloadManager.Query query;
  public final Handler handler;
  public final VdoDownloadManager.QueryResultListener listener;

  public QueryRunnable(VdoDownloadManager manager, VdoDownloadManager.Query query,
                Handler completionHandler, VdoDownloadManager.QueryResultListener listener, int mode) {
    this.mode = mode;
    this.manager = manager;
    this.query = query;
    this.handler = completionHandler;
    this.listener = listener;
  }

  @Override
  public final void run() {
    switch (mode) {
      case MODE_ALL_DOWNLOADS: {
        OfflineStore store = OfflineStore.getInstance(manager.context);
        List<DownloadStatus> downloads;
        // A database failure is logged and falls back to an empty list, so the tracker statuses
        // are still delivered and the callback is never lost.
        try {
          downloads = store.loadDownloads(query.mediaIds, query.statuses);
        } catch (SQLiteException | IllegalStateException e) {
          Log.e("QueryRunnable", Log.getStackTraceString(e));
          downloads = new ArrayList<>();
        }
        // Tracker statuses are appended after the stored rows, and the two sources are joined
        // without removing duplicates.
        downloads.addAll(manager.downloader.getDownloadStatuses(query.mediaIds, query.statuses, false));
        handler.post(new CallbackRunnable(listener, (ArrayList<DownloadStatus>) downloads));
        break;
      }
      default: {
        final ArrayList<DownloadStatus> results =
            new ArrayList<>(manager.downloader.getDownloadStatuses(query.mediaIds, query.statuses, true));
        handler.post(new CallbackRunnable(listener, results));
        break;
      }
    }
  }
}
