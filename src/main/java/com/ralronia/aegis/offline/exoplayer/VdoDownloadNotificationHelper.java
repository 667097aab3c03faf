/*
 * Turns download progress or outcome into an Android Notification by reconfiguring one
 * NotificationCompat.Builder on the download_channel channel and building it. The same builder is
 * reused for every call, so each call must set every field it relies on.
 */
package com.ralronia.aegis.offline.exoplayer;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/** Builds notifications for downloads. */
public class VdoDownloadNotificationHelper {

    public final NotificationCompat.Builder builder;

    public VdoDownloadNotificationHelper(Context context) {
        builder = new NotificationCompat.Builder(context.getApplicationContext(), "download_channel");
    }

    public final Notification createNotification(
            Context context,
            int smallIcon,
            String contentText,
            int messageId,
            int maxProgress,
            int currentProgress,
            boolean indeterminateProgress,
            boolean ongoing,
            boolean showWhen) {
        builder.setSmallIcon(smallIcon);
        builder.setContentTitle(messageId == 0 ? null : context.getResources().getString(messageId));
        // Content text is cleared every time, so any text shows only through the BigTextStyle
        // below. A null contentText removes a style left over from an earlier call.
        builder.setContentText(null);
        builder.setStyle(contentText == null ? null : new NotificationCompat.BigTextStyle().bigText(contentText));
        builder.setProgress(maxProgress, currentProgress, indeterminateProgress);
        builder.setOngoing(ongoing);
        builder.setShowWhen(showWhen);
        return builder.build();
    }
}
