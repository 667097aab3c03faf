/*
 * Takes the session id result for a reporter: on success it sets the id and posts the reporter's
 * flush to its handler, and in download mode also stores the id per media id so SessionInitTask
 * can reuse it. A null result is only logged.
 */
package com.ralronia.aegis.core.session;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public final class SessionIdCallback implements SessionUtils.SessionCallback {
    final static int FOR_PLAYBACK = 0;
    final static int FOR_DOWNLOAD = 1;
    public final int mode;
    public final SessionReporter owner;

    public SessionIdCallback(SessionReporter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onResult(String csh) {
        // Any mode other than FOR_PLAYBACK takes this branch and casts the owner to
        // DownloadSessionReporter.
        switch (mode) {
            case FOR_PLAYBACK:
                SessionReporter dsr = owner;
                if (csh == null) Log.e("DefaultSH", "sessid not obtained");
                else {
                    String logString = DeviceInfo.manufacturer;
                    // Setting the id under the reporter's lock before posting means the flush runs
                    // with the id already set.
                    synchronized (dsr) {
                        dsr.setSessionId2(csh);
                        dsr.handler.post(dsr.flushTask);
                    }
                }
                break;
            default:
                DownloadSessionReporter dssr = (DownloadSessionReporter) owner;
                if (csh == null) Log.e("DownloadSH", "sessid not obtained");
                else {
                    String logString = DeviceInfo.manufacturer;
                    synchronized (dssr) {
                        dssr.setSessionId2(csh);
                        dssr.handler.post(dssr.flushTask);
                    }
                    final String mediaId = dssr.mediaId;
                    // Posted after the flush on the same handler, so the insert runs after it; a
                    // SQLite failure only loses later reuse, not this session's id.
                    dssr.handler.post(() -> {
                        // Keeps the id for this media, so later downloads of it reuse the session.
                        ContentValues values = new ContentValues();
                        values.put("mediaId", mediaId);
                        values.put("sessionId", csh);
                        try {
                            dssr.storage.insertRow("sessions", values);
                        } catch (SQLiteException e) {
                            Log.getStackTraceString(e);
                        }
                    });
                }
                break;
        }
    }
}
