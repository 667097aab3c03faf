package com.ralronia.aegis.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.download.DownloadTracker;
import com.ralronia.aegis.core.offline.OfflineStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Removes offline media by id (posted by ClearStorageSheet and DeleteOfflineMediaWorker): drops the
 * queue rows, flags the offline rows deleted, tells the listeners, hands the files to the orphan
 * cleanup and deletes the tracker's side files of the matching downloads.
 */
public final class RemoveRunnable implements Runnable {
  public final VdoDownloadManager manager;
  public final String[] mediaIds;

  public RemoveRunnable(VdoDownloadManager manager, String[] mediaIds) {
    this.manager = manager;
    this.mediaIds = mediaIds;
  }

  @Override
  public final void run() {
    // A null or empty array only logs a warning.
    if (mediaIds == null || mediaIds.length == 0) {
      Log.w("VdoDownloadManager", "no args provided to remove");
      return;
    }
    HashSet<String> mediaIdSet = new HashSet<>(Arrays.asList(mediaIds));
    mediaIdSet.remove(null); // prevents unnecessary queries

    HashSet<String> mediaIdsToNotify = new HashSet<>();
    OfflineStore db = OfflineStore.getInstance(manager.context);
    for (String mediaId : mediaIdSet) {
      // The queue delete and the deleted-flag update are wrapped separately.
      try {
        db.deleteRows("vdo_queue", "mediaId = ?", new String[] {mediaId});
      } catch (SQLiteException | IllegalStateException e) {
        Log.getStackTraceString(e);
      }
      try {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        if (db.updateRow("offline_vdos", mediaId, cv)) {
          mediaIdsToNotify.add(mediaId);
        }
      } catch (SQLiteException | IllegalStateException e) {
        Log.getStackTraceString(e);
      }
    }

    for (final String mediaId : mediaIdsToNotify) {
      manager.mainHandler.post(() -> {
        for (VdoDownloadManager.EventListener listener : manager.listeners) {
          listener.onDownloadDeleted(mediaId);
        }
      });
    }
    manager.deleteHandler.post(() -> DownloadManagerHolder.findAndDeleteOrphans(manager.context));

    DownloadTracker downloader = manager.downloader;
    ArrayList<DownloadStatus> statuses = new ArrayList<>();
    HashSet<String> downloadedMediaIds = new HashSet<>();
    for (Download download : downloader.filterDownloads(null).values()) {
      DownloadStatus status = DownloadStatus.fromDownload(download);
      statuses.add(status);
      downloadedMediaIds.add(status.mediaInfo.trackId);
    }
    for (DownloadTracker.TrackerListener listener : downloader.listeners) {
      listener.onDownloadsFiltered(downloadedMediaIds);
    }
    for (DownloadStatus status : statuses) {
      for (String mediaId : mediaIdSet) {
        if (mediaId.equals(status.mediaInfo.trackId)) {
          try {
            downloader.deleteDownloadFiles(mediaId);
          } catch (IOException e) {
            Log.getStackTraceString(e);
          }
        }
      }
    }
  }
}
