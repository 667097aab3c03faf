/*
 * Base for analytics sessions: the constructor fixes the media id, offline flag and start time,
 * adopts a fresh key from the shared SessionIdGenerator as the session id, and builds one JSON
 * payload with context, device details and empty beats, events and traces arrays. The static
 * deviceInfo gathers build, UI mode, ABI, debug flag, installer, boot time and Widevine offline
 * key counts for that payload. Subclasses supply every reporting callback, from addEvent to end.
 */
package com.ralronia.aegis.core.session;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ralronia.aegis.core.net.PlayerUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsSession {
    /**
     * Checked wrapper for a failed payload build; the cause keeps the JSONException or, from
     * SessionInitTask, the I/O error.
     */
    public static class SessionException extends Exception {
        public SessionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Builds a new object on each call and rereads system services, so it opens MediaDrm twice per
     * call through the two key counts.
     */
    public static JSONObject deviceInfo(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("apiLevel", Build.VERSION.SDK_INT);
        jsonObject.put("sdkVersion", "1.29.6");
        jsonObject.put("dev", DeviceInfo.device);
        jsonObject.put("man", DeviceInfo.manufacturer);
        jsonObject.put("model", DeviceInfo.model);
        jsonObject.put("brand", DeviceInfo.brand);
        jsonObject.put("prod", DeviceInfo.product);
        final UiModeManager modeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        int modeType = modeManager.getCurrentModeType();
        // Only television mode is told apart; car, watch, desk and every other mode type are
        // reported as mobile.
        jsonObject.put("type", modeType == Configuration.UI_MODE_TYPE_TELEVISION ? "television" : "mobile");
        String primaryABI = null;
        // A device listing no ABI makes the index throw; the catch leaves null, which is written
        // as NULLSTR below.
        try {
            primaryABI = Build.SUPPORTED_ABIS[0];
        } catch (Exception ignore) {
            // ignore
        }
        // Values are cut to at most 20 characters, so a 25-character ABI name keeps its first 20.
        jsonObject.put("primaryAbi", primaryABI == null ? "NULLSTR" : primaryABI.substring(0, Math.min(primaryABI.length(), 20)));
        String secondaryABI = null;
        try {
            secondaryABI = Build.SUPPORTED_ABIS[1];
        } catch (Exception ignore) {
            // ignore
        }
        jsonObject.put("secondaryAbi", secondaryABI == null ? "NULLSTR" : secondaryABI.substring(0, Math.min(secondaryABI.length(), 20)));
        final ApplicationInfo applicationInfo = context.getApplicationInfo();

        final boolean isDebuggableApp = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        jsonObject.put("isDebug", isDebuggableApp);
        jsonObject.put("isSigned", !isDebuggableApp);
        String vendor = "NA";

        // A null installer becomes NULLSTR through normalize, while any exception keeps the NA
        // default.
        try {
            final String packageName = context.getPackageName();
            vendor = DeviceInfo.normalize(context.getPackageManager().getInstallerPackageName(packageName));
        } catch (Exception e) {
            // ignore
        }
        jsonObject.put("vendor", vendor);
        // Wall-clock time minus time since boot gives the boot instant, then seconds: 10,000,000
        // ms now and 4,000,000 ms since boot give 6,000.
        jsonObject.put("lastBootTime", (System.currentTimeMillis() - SystemClock.elapsedRealtime())/1000);
        jsonObject.put("lastOSUpdateTime", Build.TIME);
        // Default security level first, then forced L3; each is -1 below API 29 or on failure.
        jsonObject.put("offlineKeyCount", DeviceInfo.offlineKeyCount(false));
        jsonObject.put("offlineKeyCountL3", DeviceInfo.offlineKeyCount(true));

        return new JSONObject().put("android", jsonObject);
    }
    public abstract void addEvent(String eventName, String eventData);
    public abstract void setStatus(int errorCode);
    public abstract void onFailed(Integer errorCode, String driverCallStack);
    /**
     * SessionCache matches on this, together with offline, to find and remove sessions.
     */
    public final String mediaId;
    public abstract void onTrack(String category, String label, int value, String[] extras);
    public abstract void addBeat(String beatName, JSONObject beat, String data);
    public abstract void setSessionId(String sessionId);
    public abstract void sendTraces(JSONArray traces);
    public abstract void setMeta(JSONObject meta);
    public abstract void onLicense(String s);
    public abstract void onStatus(JSONObject s);
    public abstract void setDuration(long duration);
    public abstract void onRequest(String s);
    public abstract void onResponse(String s);
    public abstract void onWarning(String s);
    public abstract void onComplete(String s);
    public abstract void end();

    public final long startTime;
    public final boolean offline;
    public String tech;
    public String sessionId;
    public final JSONObject payload;

    /**
     * embedInfo must be non-null, since has is called on it.
     */
    public AnalyticsSession(Context context, JSONObject embedInfo, String mediaId, JSONObject dimensions, String loc, String click, String viewerId, boolean isOffline)
            throws AnalyticsSession.SessionException {
        this.mediaId = mediaId;
        this.offline = isOffline;
        this.startTime = System.currentTimeMillis();
        // Each construction replaces the generator's shared sessionKey with a fresh 32-character
        // value and adopts it as this session's id.
        SessionIdGenerator.getInstance().generateSessionKey();
        final SessionIdGenerator generator = SessionIdGenerator.getInstance();
        String key = generator.sessionKey;
        if (key == null) {
            generator.generateSessionKey();
            key = generator.sessionKey;
        }
        this.sessionId = key;

        this.payload = new JSONObject();
        try {
            payload.put("sessionInitTime", startTime);
            payload.put("embedInfo", embedInfo);
            if (!embedInfo.has("playbackInfo")) {
                payload.put("media", new JSONObject().put("id", mediaId));
            }
            payload.put("dimensions", dimensions);
            payload.put("refUrl", loc);
            payload.put("refVersion", click);
            payload.put("platform", "ralronia");
            // tech is not yet assigned here, and org.json's put with a null value removes the key
            // instead of storing it; the same holds for a null loc, click or viewerId.
            payload.put("tech", tech);
            payload.put("viewer", viewerId);
            payload.put("device", AnalyticsSession.deviceInfo(context));
            payload.put("sdk", new JSONObject().put("name", "android").
                    put("version", "1.29.6").
                    put("versionCode", 143)
            );
            // sdkSessionId is the generator's fixed id, the same for every session in the process,
            // unlike the per-session key stored under session.
            payload.put("sdkSessionId", SessionIdGenerator.getInstance().sessionId);

            payload.put("languages", SessionUtils.getLocalesJson());
            payload.put("session", sessionId);
            final JSONObject ttkInfo = PlayerUtils.buildFrameworkVersionInfo();
            if (ttkInfo != null) {
                payload.put("toolkit", ttkInfo);
            }
            payload.put("beats", new JSONArray());
            payload.put("events", new JSONArray());
            payload.put("traces", new JSONArray());
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            String s = DeviceInfo.manufacturer;
            throw new SessionException("err", e);
        }
    }

    /**
     * The cast to int wraps negative once more than Integer.MAX_VALUE ms, about 24.8 days, have
     * passed since construction.
     */
    public final int elapsedMillis() {
        return (int) (System.currentTimeMillis() - this.startTime);
    }
}
