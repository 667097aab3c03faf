/*
 * Removes one downloaded media item from offline storage once its deletion_entry row marks it as
 * deletable. The media id comes from the work input under "media_id", and doWork looks up that
 * id's row. When canDelete is 1, it hands the removal to the download manager's worker handler,
 * deletes the entry and reports success. Any other state asks WorkManager to retry later.
 */
package com.ralronia.aegis.workers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.offline.RemoveRunnable;
import com.ralronia.aegis.offline.VdoDownloadManager;

/**
 * A worker responsible for checking if a particular entity can be
 * removed from the offline storage.
 */
public class DeleteOfflineMediaWorker extends Worker {
    public final String mediaId;

    public DeleteOfflineMediaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.mediaId = params.getInputData().getString("media_id");
    }

    @NonNull
    @Override
    public final Result doWork() {
        OfflineStore offlineStore = OfflineStore.getInstance(getApplicationContext());
        VdoDownloadManager downloadManager = VdoDownloadManager.getInstance(getApplicationContext());

        String[] projection = new String[] {
                "mediaId",
                "canDelete"
        };
        String selection = "mediaId = ?";
        String[] selectionArgs = new String[] { mediaId };
        SQLiteDatabase readableDatabase = offlineStore.database.getReadableDatabase();
        Cursor cursor = readableDatabase.query(
            "deletion_entry",
            projection,
            selection,
            selectionArgs,
            null,
            null,
            null
        );
        // Stays false when no row matches, so a missing entry leads to a retry just like one not
        // yet marked deletable.
        boolean canDelete = false;

        try {
            boolean hasRows = cursor.moveToFirst();
            if (hasRows) {
                canDelete = (cursor.getInt(
                    cursor.getColumnIndexOrThrow("canDelete")) == 1);
            } else {
                char[] charTable = PlaybackUtils.HEX_DIGITS;
            }
        } finally {
            cursor.close();
        }

        if (canDelete) {
            String[] mediaMediaIds = { mediaId };

            // The removal runs asynchronously on the manager's handler; the entry row is deleted
            // right after posting, without waiting for the removal to finish.
            downloadManager.threadGuard.recordUsage();
            downloadManager.workerHandler.post(new RemoveRunnable(downloadManager, mediaMediaIds));

            offlineStore.deleteRows(
                    "deletion_entry",
                    "mediaId = ?",
                    new String[] {mediaId});

            return Result.success();
        }

        // A retry lets WorkManager run this check again under its backoff policy until the entry
        // is marked deletable.
        return Result.retry();
    }
}
