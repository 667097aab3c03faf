/*
 * Runnable that runs one of two steps against a shared PlaybackInfoRequest, chosen by taskId. Step
 * 0 calls owner.initialize and turns failures into an ErrorDescription posted through owner. Any
 * other id reads owner.metadata, picks the "dash" scheme when license servers exist and the device
 * security level is supported, and posts a DownloadTask to the main looper. If owner.metadata is
 * still null, that step throws inside its try and posts nothing.
 */
package com.ralronia.aegis.core.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralronia.aegis.core.config.ErrorMessages;
import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Task 0 loads the metadata and reports load errors; any other task looks for a
 * supported DRM scheme and posts the download task to the main thread.
 */
public final class LicenseCheckTask implements Runnable {
    public final int taskId;
    public final PlaybackInfoRequest owner;

    public LicenseCheckTask(PlaybackInfoRequest owner, int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (taskId) {
        case 0:
            try {
                // declares the checked exceptions caught below for this block
                if (false) {
                    throw (MetaParseException) null;
                }
                if (false) {
                    throw (IOException) null;
                }
                owner.initialize();
            } catch (MetaParseException | IOException | IllegalArgumentException e) {
                Log.getStackTraceString(e);
                int errorCode;
                // UnsupportedEncodingException is an IOException, so it is tested here to group it
                // with parse and argument failures under 3106; every other IOException maps to
                // 5130.
                if (e instanceof MetaParseException
                        || e instanceof IllegalArgumentException
                        || e instanceof UnsupportedEncodingException) {
                    errorCode = 3106;
                } else {
                    errorCode = 5130;
                }
                ErrorDescription errorDescription = new ErrorDescription(errorCode,
                    ErrorMessages.getMessage(errorCode), -1);
                owner.postError(errorDescription);
            }
            break;
        default:
            try {
                MediaMetadata2 metadata = owner.metadata;
                String drmScheme = null;
                // drmScheme stays null when no scheme qualifies, and the DownloadTask is still
                // posted with that null.
                for (String scheme : metadata.getTechNames()) {
                    if ("dash".equals(scheme)
                            && metadata.getLicenseServers2() != null
                            && PlaybackUtils.isSecurityLevelSupported()) {
                       drmScheme = scheme;
                       break;
                    }
                }

                // Posting through a main-looper Handler makes DownloadTask run on the main thread,
                // whatever thread ran this task.
                new Handler(Looper.getMainLooper()).post(new DownloadTask(owner, drmScheme, 0));
            } catch (Exception e) {
                // Any failure here ends the task without posting an error or a DownloadTask.
                Log.getStackTraceString(e);
            }
            break;
        }
    }
}
