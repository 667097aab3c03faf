/*
 * Runs downloads as an Android foreground service on top of Media3's DownloadService, taking the
 * shared DownloadManager and notification helper from DownloadManagerHolder.
 * getForegroundNotification folds the statuses of all current downloads into one ongoing
 * notification with an averaged progress bar under id 1. getDownloadManager also hooks a
 * completion listener onto the manager, and that listener posts a separate, dismissible
 * notification whenever a download completes or fails. Both kinds of notification are built by the
 * same helper and its single reused builder.
 */
package com.ralronia.aegis.offline.exoplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import com.ralronia.aegis.R;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.offline.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/** Exoplayer download service. */
public class VdoDownloadService extends DownloadService {
    public VdoDownloadService() {
        super(foregroundNotificationId(), R.string.exo_download_notification_channel_name);
    }

    /**
     * Posts one notification per download that reaches a final state, and gives each one a fresh
     * id so earlier ones are not replaced.
     */
    public static final class DownloadCompletionListener implements DownloadManager.Listener {
        public final Context appContext;
        public final VdoDownloadNotificationHelper notificationHelper;
        public int notificationId;

        public DownloadCompletionListener(
                VdoDownloadService service,
                VdoDownloadNotificationHelper notificationHelper) {
            appContext = service.getApplicationContext();
            this.notificationHelper = notificationHelper;
            // Starts at 2 so these ids never reuse 1, the id foregroundNotificationId
            // returns.
            notificationId = 2;
        }

        @Override
        public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception e) {
            DownloadStatus downloadStatus = DownloadStatus.fromDownload(download);
            Notification notification;
            int state = download.state;
            // Both outcomes use the done icon, the display title from DownloadStatus, no progress
            // bar (max 0), not ongoing, and a shown time; only the title message differs.
            int smallIcon = R.drawable.vdo_ic_download_done;
            int messageId;
            // STATE_COMPLETED gets the completed message and STATE_FAILED the failed one; any
            // other state returns without notifying.
            if (state == Download.STATE_COMPLETED) {
                messageId = R.string.exo_download_completed;
                notification = notificationHelper.createNotification(appContext, smallIcon, downloadStatus.displayTitle, messageId, 0, 0, false, false, true);
            } else {
                if (state != Download.STATE_FAILED) {
                    return;
                }
                messageId = R.string.exo_download_failed;
                notification = notificationHelper.createNotification(appContext, smallIcon, downloadStatus.displayTitle, messageId, 0, 0, false, false, true);
            }
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Takes the current id and then advances the counter: the first finished download is
            // posted as 2, the next as 3, and so on for the life of this listener.
            int i = this.notificationId;
            this.notificationId = i+1;
            if (notification != null) {
                notificationManager.notify(i, notification);
            } else {
                notificationManager.cancel(i);
            }
        }
    }

    @Override
    public final DownloadManager getDownloadManager() {
        // Each call attaches a new completion listener to the manager from DownloadManagerHolder,
        // and that listener shares the holder's notification helper with the foreground
        // notification.
        DownloadManager downloadManager = DownloadManagerHolder.getDownloadManager(this);
        VdoDownloadNotificationHelper notificationHelper = DownloadManagerHolder.getNotificationHelper(this);
        VdoDownloadService.DownloadCompletionListener downloadCompletionListener = new DownloadCompletionListener(this, notificationHelper);
        downloadManager.addListener(downloadCompletionListener);
        return downloadManager;
    }

    @Override
    public final PlatformScheduler getScheduler() {
        // PlatformScheduler relies on JobScheduler, which needs API 21; below that no scheduler is
        // returned. The job id was folded away when the app was built; 1 stands in.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public final Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Converts every Download to a DownloadStatus first, so the loop below reads state,
        // percent, byte count and title from one type.
        ArrayList<DownloadStatus> downloadStatusList = new ArrayList<>();
        for (Download download : downloads) {
            downloadStatusList.add(DownloadStatus.fromDownload(download));
        }
        VdoDownloadNotificationHelper notificationHelper = DownloadManagerHolder.getNotificationHelper(this);
        int titleId = 0;
        boolean downloading = false;
        boolean removing = false;
        float downloadPercentage = 0;
        int downloadItems = 0;
        boolean indeterminateDownloadPercentage = true;
        boolean haveDownloadedBytes = false;
        for (int i = 0; i < downloadStatusList.size(); i++) {
            DownloadStatus downloadStatus = downloadStatusList.get(i);
            int state = downloadStatus.state;
            // A status in state 7 only marks removal, states 8 and 3 count toward the progress
            // average, and every other state is skipped.
            if (state == 7) {
                removing = true;
            } else {
                if (state != 8 && state != 3) {
                    continue;
                }
                float percent = downloadStatus.percent;
                // A percent of -1 is left out of the sum but still counted in downloadItems, so 40
                // and -1 average to 20.
                if (percent != -1.0f) {
                    downloadPercentage += percent;
                    indeterminateDownloadPercentage = false;
                }
                haveDownloadedBytes |= downloadStatus.downloadedBytes > 0;
                downloadItems++;
                downloading = true;
            }
        }

        // Downloading takes priority over removing for the title; with neither, titleId stays 0
        // and the helper sets no title.
        if (downloading) {
            titleId = R.string.exo_download_downloading;
        } else if (removing) {
            titleId = R.string.exo_download_removing;
        }

        int currentProgress = 0;
        boolean indeterminate = true;
        if (downloading) {
            // Average of the summed percents, truncated: 40.0 and 75.0 over two items give 57. The
            // bar is indeterminate only when some bytes have been fetched yet no item reported a
            // percent; with no active downloads it stays indeterminate at 0.
            currentProgress = (int) (downloadPercentage / (float) downloadItems);
            indeterminate = haveDownloadedBytes && indeterminateDownloadPercentage;
        }

        // The first status's title is shown as text, or no text for an empty list; the
        // notification is ongoing, scaled to 100, and hides its time.
        String contentText = downloadStatusList.size() > 0 ? downloadStatusList.get(0).displayTitle : null;
        return notificationHelper.createNotification(
                this,
                R.drawable.vdo_ic_download,
                contentText,
                titleId,
                100,
                currentProgress,
                indeterminate,
                true,
                false);
    }

    /**
     * Always 1, so the service keeps a foreground notification whether it is created from the
     * foreground or the background.
     */
    private static int foregroundNotificationId() {
        return 1;
    }
}
