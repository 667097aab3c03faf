/*
 * Static helpers that assemble the session request body and device details and create a
 * SessionReporter from them. createSession combines the request body, screen size, platform string
 * and app version. The remaining helpers report the system locales and a viewer id that persists
 * in preferences.
 */
package com.ralronia.aegis.core.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.LocaleList;
import android.util.Log;
import android.view.WindowManager;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralronia.aegis.core.util.ErrorMessageStore;
import com.ralronia.aegis.core.util.PlaybackUtils;

public abstract class SessionUtils {

    /**
     * Receives the session id, or null when the request or the response parsing fails.
     */
    public interface SessionCallback {
        void onResult(String sessionId);
    }

    public static AnalyticsSession createSession(Context context, String server, String jsonData, String otp, String viewerId, boolean isStreaming, boolean isOffline, String sdkVersion) throws AnalyticsSession.SessionException {

        final JSONObject payload = buildRequestBody(jsonData, otp, sdkVersion, isStreaming);
        final JSONObject systemSpecs = new JSONObject();
        try {
            // populate systemSpecs
            final android.view.Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final Point pt = new Point();
            display.getRealSize(pt); // pt.x and pt.y will contain full screen coords
            systemSpecs.put("screen", new JSONObject().put("height", pt.y).put("width", pt.x));
        } catch (Exception ignored) {}
        // For example, a package named a.b gives android:a.b; without a context or a package name
        // the result is android:NA.
        final String platform = (context == null ? "android:NA" : "android:" + (context.getPackageName() == null ? "NA" : context.getPackageName()));
        final String version = getAppVersion(context);
        return new SessionReporter(context, payload, server, systemSpecs, platform, version, viewerId, isOffline);
    }

    /**
     * JSON errors are logged, and the partly filled object is still returned; sdkVersion is stored
     * under theme.
     */
    public static JSONObject buildRequestBody(String jsonData, String otp, String sdkVersion, boolean isStreaming) {
        JSONObject payload = new JSONObject();
        try {
            String sourceType = isStreaming ? "streaming" : "offline";
            payload.put("playbackInfo", jsonData);
            if (otp != null) {
                // Values that PlaybackUtils.isDottedPair accepts are sent as token with authType
                // token, and the rest as otp; a null otp adds neither.
                if (PlaybackUtils.isDottedPair(otp)) {
                    payload.put("token", otp);
                    payload.put("authType", "token");
                } else {
                    payload.put("otp", otp);
                    payload.put("authType", "otp");
                }
            }
            payload.put("sourceType", sourceType);
            payload.put("theme", sdkVersion);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        return payload;
    }

    /**
     * Returns an empty string for a null context or when the package is not found.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(SessionUtils.class.getName(), Log.getStackTraceString(e));
        }

        return packageInfo != null ? packageInfo.versionName : "";
    }

    /**
     * For locales en-US then fr-FR this gives {preferred: en-US, known: [en-US, fr-FR]}; with no
     * locales, preferred is left out.
     */
    public static JSONObject getLocalesJson() {
        LocaleList localeList = android.content.res.Resources.getSystem().getConfiguration().getLocales();
        JSONArray langs = new JSONArray();
        for (int i = 0; i < localeList.size(); i++) {
            langs.put(localeList.get(i).toLanguageTag());
        }
        JSONObject langsJson = new JSONObject();
        try {
            if (!localeList.isEmpty()) {
                langsJson.put("preferred", localeList.get(0).toLanguageTag());
            }
            langsJson.put("known", langs);
        } catch (JSONException ignored) {}
        return langsJson;
    }

    /**
     * Reuses the stored id only if it is 32 characters long. Otherwise it saves and returns a
     * random UUID with its four dashes removed, which is 32 hex characters.
     */
    public static String getViewerId(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        ErrorMessageStore store = ErrorMessageStore.getInstance(context);
        String id = store.prefs.getString("clipstat_viewer", null);
        if (id == null || id.length() != 32) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.prefs.edit().putString("clipstat_viewer", id).apply();
        }
        return id;
    }

}
