/*
 * Collects playback telemetry for one analytics session and ships it as JSON Patch operations.
 * Callbacks store values into fields and lists under the object lock. flush turns everything
 * gathered since the last flush into one patch, clears it and hands the patch to the network
 * client, and flushTask repeats this on the handler thread every 5 seconds until closed. Nothing
 * is sent until setSessionId2 sets a session id and builds the update URL. end marks the reporter
 * closed, sends a last flush and shuts the client and thread down.
 */
package com.ralronia.aegis.core.session;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionReporter extends AnalyticsSession {

    public String metaVersion;
    public long metaLoadDuration;
    public JSONObject cdmInfo;
    public JSONObject perfInfo;
    public JSONArray decoderInfo;
    public JSONObject mediaInfo;
    public String techInfo;
    public String captionSearch;
    /**
     * Lists hold everything gathered since the last flush; each item becomes one array-append op,
     * and flush clears them.
     */
    public final ArrayList<Integer> mutedErrors = new ArrayList<>();
    public final ArrayList<JSONObject> beats = new ArrayList<>();
    public final ArrayList<JSONObject> events = new ArrayList<>();
    public final ArrayList<JSONObject> traces = new ArrayList<>();
    /**
     * Maps segment index to that segment's running hit count for segments hit since the last
     * flush; values are totals from the tracker, not deltas.
     */
    public final HashMap<Integer, Integer> coverageMap = new HashMap<>();
    public final ArrayList<JSONObject> trackSupportResults = new ArrayList<>();
    public JSONObject errorInfo;
    public JSONObject resumedInfo;

    /**
     * Kept across flushes, so counts keep growing for the current track; only onTrack replaces it.
     */
    public CoverageTracker cvgTracker;
    /**
     * These flags switch later patches from add to replace; flush never resets them, and only
     * onTrack resets coverageSent.
     */
    public boolean coverageSent = false;
    public boolean captionSearchSent = false;

    public String updateUrl;
    public SessionClient network;
    public volatile HandlerThread thread;
    public Handler handler;

    /**
     * Volatile so setters can check it without the lock; end sets it under the lock.
     */
    public volatile boolean closed = false;

    /**
     * Runs on the handler thread, holding the object lock while flushing; any failure is logged,
     * and the task still reposts itself every 5000 ms until end sets closed.
     */
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (SessionReporter.this) {
                    flush();
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.getStackTraceString(e);
            } finally {
                if (!closed) {
                    handler.postDelayed(this, 5000L);
                }
            }
        }
    };

    public SessionReporter(Context context,
                    JSONObject payload,
                    String server,
                    JSONObject systemSpecs, String platform, String appVersion, String viewerId,
                    boolean isOffline)
            throws AnalyticsSession.SessionException {
        super(
                context,
                payload,
                server,
                systemSpecs,
                platform,
                appVersion,
                viewerId,
                isOffline);
        // initialize can be overridden and runs inside this constructor, before any subclass
        // fields are assigned.
        initialize();
    }

    public void initialize() throws SessionException {
        // Offline sessions get no thread, handler or network client, so flush has nothing to send
        // through.
        if (offline) {
            return;
        }
        thread = new HandlerThread("DefaultSH");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            network = new RequestDispatcher();
            // The session id arrives later through SessionIdCallback. A MalformedURLException from
            // the fixed endpoint is an IOException, so it lands in the catch below, which stops
            // the new thread before rethrowing.
            network.requestSession(payload.toString(), new SessionIdCallback(this, 0));
        } catch (IOException | OutOfMemoryError e) {
            thread.quitSafely();
            throw new SessionReporter.SessionException("Error creating default csh", e);
        }
    }

    /**
     * Until this runs, flush returns without sending; the update URL ends with the new id.
     */
    public final synchronized void setSessionId2(String id) {
        sessionId = id;
        updateUrl = "https://telemetry.example/api/v2/update/" + sessionId;
    }

    @Override
    public void setSessionId(String json) {
        synchronized (this) {
            if (closed) {
                return;
            }
            final JSONObject beat;
            try {
                beat = new JSONObject(json);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                return;
            }
            synchronized (this) {
                beats.add(beat);
            }
        }
    }

    @Override
    public void setDuration(long duration) {
        if (closed) {
            return;
        }
        synchronized (this) {
            metaLoadDuration = duration;
        }
    }

    @Override
    public void setMeta(JSONObject json) {
        if (closed) {
            return;
        }
        synchronized (this) {
            perfInfo = json;
        }
    }

    @Override
    public void onWarning(String techName) {
        if (closed) {
            return;
        }
        synchronized (this) {
            // Sets both the parent's tech field and techInfo; flush clears only techInfo.
            tech = techName;
            techInfo = techName;
        }
    }

    @Override
    public void onLicense(String searchId) {
        synchronized (this) {
            if (closed) {
                return;
            }
            synchronized (this) {
                captionSearch = searchId;
            }
        }
    }

    @Override
    public void onTrack(String id, String title, int duration, String[] languages) {
        if (closed) {
            return;
        }
        final JSONArray tech = new JSONArray();
        for (String lang : languages) {
            tech.put(lang);
        }
        final JSONObject media = new JSONObject();
        try {
            media.put("id", id);
            media.put("title", title);
            media.put("duration", duration);
            media.put("tech", tech);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
        synchronized (this) {
            this.mediaInfo = media;
            this.cvgTracker = new CoverageTracker(duration);
            this.coverageSent = false;
            coverageMap.clear();
        }
    }

    @Override
    public void setStatus(int position) {
        if (closed) {
            return;
        }
        if (cvgTracker == null) {
            return;
        }
        synchronized (this) {
            try {
                Pair<Integer, Integer> segment = cvgTracker.recordPosition(position);
                // Stores the running total: hitting segment 0 twice, flushing, then hitting it
                // once more sends 2 and then 3, not 2 and then 1.
                coverageMap.put(segment.first, segment.second);
            } catch (Exception e) {
                Log.e("DefaultSH", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onResponse(String error) {
        synchronized (this) {
            if (closed) {
                return;
            }
            final JSONObject json;
            try {
                long elapsed = elapsedMillis();
                json = new JSONObject();
                json.put("type", error);
                json.put("time", elapsed);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                return;
            }
            synchronized (this) {
                resumedInfo = json;
            }
        }
    }

    @Override
    public void sendTraces(JSONArray jsonTraces) {
        if (closed) {
            return;
        }
        synchronized (this) {
            decoderInfo = jsonTraces;
        }
    }

    @Override
    public void addBeat(String name, JSONObject payload, String desc) {
        if (closed) {
            return;
        }
        final JSONObject event = new JSONObject();
        try {
            event.put("name", name);
            event.put("time", elapsedMillis());
            if (desc != null) {
                event.put("payload", desc);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
        synchronized (this) {
            events.add(event);
            errorInfo = payload;
        }
    }

    @Override
    public void addEvent(String name, String desc) {
        synchronized (this) {
            if (closed) {
                return;
            }
            final JSONObject event = new JSONObject();
            try {
                event.put("name", name);
                event.put("time", elapsedMillis());
                if (desc != null) {
                    event.put("payload", desc);
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                return;
            }
            synchronized (this) {
                events.add(event);
            }
        }
    }

    @Override
    public void onFailed(Integer code, String desc) {
        if (closed) {
            return;
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("name", "mutedError");
            json.put("time", elapsedMillis());
            if (desc != null) {
                json.put("payload", desc);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
        synchronized (this) {
            events.add(json);
            mutedErrors.add(code);
        }
    }

    @Override
    public void onRequest(String node) {
        if (closed) {
            return;
        }
        synchronized (this) {
            metaVersion = node;
        }
    }

    @Override
    public void onStatus(JSONObject json) {
        if (closed) {
            return;
        }
        synchronized (this) {
            cdmInfo = json;
        }
    }

    @Override
    public void onComplete(String result) {
        synchronized (this) {
            if (closed) {
                return;
            }
            final JSONObject json;
            try {
                long elapsed = elapsedMillis();
                json = new JSONObject(result);
                json.put("time", elapsed);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                return;
            }
            synchronized (this) {
                trackSupportResults.add(json);
            }
        }
    }

    @Override
    public synchronized void end() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            // Stops the periodic flush, then sends what remains; closing the dispatcher afterwards
            // still lets the already queued send run before its looper quits.
            handler.removeCallbacks(flushTask);
            flush();
            network.close();
            thread.quitSafely();
        } catch (Exception | OutOfMemoryError e) {
            Log.getStackTraceString(e);
        } finally {
            network = null;
        }
    }

    /**
     * Builds a JSON Patch array in a fixed order, with one op per item for list fields through /-
     * paths that append to the end of an array. Returns null when nothing has been gathered, which
     * flush treats as nothing to send.
     */
    public final String buildPatch() throws JSONException
    {
        final JSONArray patch = new JSONArray();
        if (cdmInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/device/cdm/widevine")
                    .put("value", cdmInfo));
        }
        if (decoderInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/device/media/decoder")
                    .put("value", decoderInfo));
        }
        if (metaLoadDuration != 0L) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/metaLoadDuration")
                    .put("value", metaLoadDuration));
        }
        if (metaVersion != null && !metaVersion.isEmpty()) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/metaVersion")
                    .put("value", metaVersion));
        }
        // update perf if present
        if (perfInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/perf")
                    .put("value", perfInfo));
        }
        if (mediaInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/media")
                    .put("value", mediaInfo));
        }
        if (techInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/tech")
                    .put("value", techInfo));
        }
        if (errorInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/error")
                    .put("value", errorInfo));
        }
        if (mutedErrors != null) {
            for (Integer code : mutedErrors) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/mutedError/-")
                        .put("value", code));
            }
        }
        if (resumedInfo != null) {
            patch.put(new JSONObject()
                    .put("op", "add")
                    .put("path", "/resumed")
                    .put("value", resumedInfo));
        }
        if (!events.isEmpty()) {
            for (JSONObject event : events) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/events/-")
                        .put("value", event));
            }
        }
        if (!traces.isEmpty()) {
            for (JSONObject trace : traces) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/traces/-")
                        .put("value", trace));
            }
        }
        if (!beats.isEmpty()) {
            for (JSONObject beat : beats) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/beats/-")
                        .put("value", beat));
            }
        }
        if (!trackSupportResults.isEmpty()) {
            for (JSONObject result : trackSupportResults) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/trackSupportResults/-")
                        .put("value", result));
            }
        }
        if (!coverageMap.isEmpty()) {
            // The whole coveredArray is added once per track; after that only changed segments are replaced
            // by index. For example, positions 5, 5 and 25 give coverageMap {0:2, 1:1}, which
            // becomes replace ops on /coverage/coveredArray/0 and /1.
            if (!coverageSent) {
                // The full array comes from the tracker, so it already holds every count so far;
                // the replace ops that follow in the same patch repeat the changed entries with
                // the same values.
                int[] counts = cvgTracker.counts;
                JSONArray coveredArray = new JSONArray();
                for (int count : counts) {
                    coveredArray.put(count);
                }
                // The length 20 matches the tracker's segment size.
                JSONObject coverage = new JSONObject()
                        .put("length", 20)
                        .put("coveredArray", coveredArray);
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/coverage")
                        .put("value", coverage));
                coverageSent = true;
            }
            for (Map.Entry<Integer, Integer> entry : coverageMap.entrySet()) {
                int segment = entry.getKey();
                int count = entry.getValue();
                patch.put(new JSONObject()
                        .put("op", "replace")
                        .put("path", "/coverage/coveredArray/" + segment)
                        .put("value", count));
            }
        }
        // Uses add the first time a value is sent and replace afterwards, since the flag is never
        // reset.
        if (captionSearch != null) {
            if (!captionSearchSent) {
                patch.put(new JSONObject()
                        .put("op", "add")
                        .put("path", "/captionSearch")
                        .put("value", captionSearch));
                captionSearchSent = true;
            } else {
                patch.put(new JSONObject()
                        .put("op", "replace")
                        .put("path", "/captionSearch")
                        .put("value", captionSearch));
            }
        }
        return patch.length() == 0 ? null : patch.toString();
    }

    public final void flush() {
        // Without a session id the gathered values are kept, not cleared, and wait for a later
        // flush.
        if (sessionId == null) {
            return;
        }
        String body;
        try {
            synchronized (this) {
                // Building and clearing happen in one locked block, so no callback can add a value
                // between them and have it lost or sent twice; coverageSent, captionSearchSent and
                // cvgTracker are left as they are.
                body = buildPatch();
                // reset the accumulated values
                cdmInfo = null;
                decoderInfo = null;
                metaLoadDuration = 0;
                techInfo = null;
                mediaInfo = null;
                errorInfo = null;
                resumedInfo = null;
                captionSearch = null;
                mutedErrors.clear();
                events.clear();
                traces.clear();
                beats.clear();
                trackSupportResults.clear();
                coverageMap.clear();
                perfInfo = null;
                metaVersion = null;
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return;
        }
        // Sending happens outside the lock; with RequestDispatcher, sendMeta only queues the
        // request on its worker thread.
        if (body != null && network != null) {
            try {
                network.sendMeta(updateUrl, body);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        }
    }

}
