/*
 * Prepares a download reporter's session: it adds the selected tracks and download location to the
 * reporter's payload, then reuses a session id stored for the media id or asks the network client
 * for one with a download-mode SessionIdCallback. On both success paths the id is set and the
 * reporter's flush is posted to its handler.
 */
package com.ralronia.aegis.core.session;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.DownloadSelections;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionInitTask implements Runnable {
    public final DownloadSessionReporter session;

    public SessionInitTask(DownloadSessionReporter session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // This is the reporter's own payload object, so fields added here stay in it.
        final JSONObject payload = session.payload;
        if (session.request != null) {
            final DownloadSelections selection = session.request.selections;
            final JSONObject st = new JSONObject();
            try {
                Track audio = null, video = null;
                // Later tracks of a type replace earlier ones, so only the last selected audio and
                // video are reported; a missing type gives an empty object.
                for (int trackIndex: selection.selectedTracks) {
                    final Track track = selection.downloadOptions.tracks[trackIndex];
                    // track type 1 is audio, 2 is video
                    if (track.type == 1) audio = track;
                    if (track.type == 2) video = track;
                }
                final JSONObject audioJSON = new JSONObject();
                if (audio != null) {
                    audioJSON.put("bitrateKbps", audio.bitrate);
                    audioJSON.put("language", audio.label);
                }
                final JSONObject videoJSON = new JSONObject();
                if (video != null) {
                    videoJSON.put("bitrateKbps", video.bitrate);
                    videoJSON.put("height", video.height);
                    videoJSON.put("width", video.width);
                }
                st.put("audio", audioJSON);
                st.put("video", videoJSON);
                payload.put("selectedTracks", st);
                final String downloadLocation = session.assetId;
                if (downloadLocation != null) {
                    payload.put("downloadLocation", downloadLocation);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }

        }
        String sid = null;
        try {
            sid = session.storage.getSessionId(session.mediaId);
        } catch (SQLiteException e) {
            Log.getStackTraceString(e);
        }
        // A stored id, written by SessionIdCallback after an earlier request, skips the network
        // call; a database error counts as none stored.
        if (sid != null) {
            session.setSessionId2(sid);
            session.handler.post(session.flushTask);
        } else {
            try {
                String payloadString = payload.toString();
                String s = DeviceInfo.manufacturer;
                SessionIdCallback callback = new SessionIdCallback(session, SessionIdCallback.FOR_DOWNLOAD);
                SessionClient client = session.network;
                // With no client, no request is made and nothing here sets the id.
                if (client != null) {
                    client.requestSession(payloadString, callback);
                }
            } catch (IOException | OutOfMemoryError e) {
                Log.getStackTraceString(new AnalyticsSession.SessionException("Error creating default csh", e));
            }
        }
    }
}
