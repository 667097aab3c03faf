/*
 * Turns download progress and failures into events on one DownloadSessionReporter per media id,
 * creating each reporter lazily from license token parameters stored with the download. Metadata
 * errors that arrive first are queued per media id and replayed as metaFailed events on the next
 * state report that finds a reporter. A downloadRemoved state ends the reporter and deletes the
 * media's persisted session id. Both maps are guarded by this object's monitor.
 */
package com.ralronia.aegis.core.session;

import android.content.Context;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import com.ralronia.aegis.core.offline.DownloadSpec;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.offline.DownloadRequest;
import com.ralronia.aegis.offline.DownloadStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEventTracker {
    public static DownloadEventTracker instance;

    /**
     * Reporters keyed by media id; an entry stays until a downloadRemoved state arrives.
     */
    public final HashMap<String, DownloadSessionReporter> mSessions = new HashMap<>();
    /**
     * Error bodies waiting for a reporter, in arrival order per media id.
     */
    public final HashMap<String, ArrayList<JSONObject>> mPendingErrors = new HashMap<>();

    /**
     * Ensures a reporter for the track id, then records a downloadError event; if no reporter
     * could be made, the event is dropped.
     */
    public final synchronized void reportDownloadError(Context context, DownloadStatus ds, DownloadSpec downloadSpec, DownloadRequest request, String downloadDir) {
        createSession(context, ds.mediaInfo.trackId, downloadSpec, request, downloadDir);
        try {
            JSONObject json = new JSONObject();
            json.put("status", ds.state);
            json.put("reason", ds.errorCode);
            json.put("reasonDescription", ds.errorMessage);
            json.put("lastModifiedTimestamp", ds.startTime);
            String s1 = DeviceInfo.manufacturer;
            AnalyticsSession session = mSessions.get(ds.mediaInfo.trackId);
            if (session != null) {
                session.addEvent("downloadError", json.toString());
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String s2 = DeviceInfo.manufacturer;
        }
    }

    /**
     * Not synchronized itself; both synchronized report methods call it under the lock. Does
     * nothing when a reporter exists, the spec is null, or it lacks dss.lictokenparams.
     */
    public final void createSession(Context context, String mediaId, DownloadSpec downloadSpec, DownloadRequest request, String downloadLocation) {
        if (mSessions.containsKey(mediaId)) return;
        if (downloadSpec == null) return;
        final String lic = downloadSpec.getValue("dss.lictokenparams");
        if (lic != null) {
            try {
                // Expects string fields playbackInfo and token; a missing one throws
                // JSONException, which leaves no reporter, so a later report tries again.
                final JSONObject jo = new JSONObject(lic);
                final String playbackInfo = jo.getString("playbackInfo");
                final String token = jo.getString("token");
                final String viewerId = SessionUtils.getViewerId(context);
                // A null request gives a null download id; otherwise the download id is the media id.
                final String downloadId = request != null ? request.selections.downloadOptions.mediaId : null;
                try {
                    String packageName;
                    // The app label is android: followed by the package name, or android:NA when
                    // none is returned.
                    DownloadSessionReporter session = new DownloadSessionReporter(context, SessionUtils.buildRequestBody(playbackInfo, token, downloadId, false), mediaId, "android:".concat((packageName = context.getPackageName()) == null ? "NA" : packageName), SessionUtils.getAppVersion(context), viewerId, request, downloadLocation);
                    mSessions.put(mediaId, session);
                } catch (AnalyticsSession.SessionException e) {
                    Log.getStackTraceString(e);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Rebuilds spec and status from the Download, ensures a reporter keyed by the request id, then
     * sends the beatName event with size and progress figures.
     */
    public final synchronized void reportDownloadState(Context context, Download download, String beatName, DownloadRequest request) {
        DownloadSpec downloadSpec = DownloadSpec.fromDownload(download, context);
        DownloadStatus ds = DownloadStatus.fromDownload(download);
        createSession(context, download.request.id, downloadSpec, request, ds.localStorageFolder);
        ds = DownloadStatus.fromDownload(download);
        try {
            JSONObject json = new JSONObject();
            json.put("status", ds.state);
            json.put("totalSizeBytes", ds.contentLength);
            json.put("bytesDownloaded", ds.downloadedBytes);
            json.put("downloadPercent", ds.percent);
            json.put("lastModifiedTimestamp", ds.startTime);
            String s1 = DeviceInfo.manufacturer;
            // Queued errors are flushed after the state event, and removing the list stops them
            // being sent twice.
            AnalyticsSession session = mSessions.get(ds.mediaInfo.trackId);
            if (session != null) {
                session.addEvent(beatName, json.toString());
                ArrayList<JSONObject> al = mPendingErrors.remove(ds.mediaInfo.trackId);
                if (al != null) {
                    for (JSONObject jsonObject : al) {
                        session.addEvent("metaFailed", jsonObject.toString());
                    }
                }
            }
            // Deleting the sessions row makes a re-download ask for a new session id instead of
            // reusing the stored one.
            if (beatName.equals("downloadRemoved")) {
                final DownloadSessionReporter removedSession = mSessions.remove(download.request.id);
                if (removedSession != null) {
                    removedSession.end();
                }
                OfflineStore.getInstance(context).deleteRows("sessions", "mediaId = ?", new String[]{download.request.id});
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String s2 = DeviceInfo.manufacturer;
        }
    }

    /**
     * The status code is fixed at -1 and Cronet reported as off; the error reaches a reporter only
     * on a later reportDownloadState.
     */
    public final void reportMetaFetchError(String mediaId, String errorUrl, String errorMsg) {
        try {
            final JSONObject json = new JSONObject();
            json.put("metaUrl", errorUrl);
            json.put("statusCode", -1);
            json.put("isCronetEnabled", false);
            json.put("stackTrace", errorMsg);
            final ArrayList<JSONObject> errors;
            // Locks the same monitor as the synchronized report methods, so appending cannot
            // interleave with the flush that removes the list.
            synchronized (DownloadEventTracker.this) {
                errors = mPendingErrors.getOrDefault(mediaId, new ArrayList<>());
                errors.add(json);
                mPendingErrors.put(mediaId, errors);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String s1 = DeviceInfo.manufacturer;
        }
    }

    /**
     * Queues the raw invalid metadata under the media id, replayed like fetch errors.
     */
    public final void reportMetaParseError(String mediaId, String invalidMeta) {
        try {
            final JSONObject json = new JSONObject();
            json.put("cause", "protectedMetaParseError");
            json.put("invalidMeta", invalidMeta);
            final ArrayList<JSONObject> errors;
            synchronized (DownloadEventTracker.this) {
                errors = mPendingErrors.getOrDefault(mediaId, new ArrayList<>());
                errors.add(json);
                mPendingErrors.put(mediaId, errors);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String s1 = DeviceInfo.manufacturer;
        }
    }
}
