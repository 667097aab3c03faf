/*
 * Turns stored crash reports into one upload batch. doWork reads the crash_log rows into
 * SessionRecord holders while tracking the highest rowid seen. It builds one JSON object per row
 * with device, build, installer and session details, posts the array, and on success deletes up to
 * that rowid. The upload time and toolkit info are computed once and shared by every object in the
 * batch. The worker returns success on every path, so a failed upload leaves the rows for a later
 * run.
 */
package com.ralronia.aegis.workers;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralronia.aegis.core.model.SessionRecord;
import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.session.SessionIdGenerator;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends every crash_log row as one element of a JSON array in a single POST, then deletes the rows
 * that were read once the server reports success.
 */
public class CrashLogSyncer extends Worker {
    private static final String TAG = CrashLogSyncer.class.getName();

    public CrashLogSyncer(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        JSONObject jsonObject;
        Context context = getApplicationContext();
        OfflineStore offlineStore = OfflineStore.getInstance(context);

        // rowid is aliased to row_id so it can be read by name in the loop and used as the upper
        // bound of the delete after upload.
        String[] projection = {
                "stacktrace",
                "timestamp",
                "crash_data",
                "is_handled",
                "sdk_version",
                "rowid AS row_id",
        };

        Cursor cursor = offlineStore.database.getReadableDatabase().query(
                "crash_log",
                projection,
                null,
                null,
                null,
                null,
                null
        );

        List<SessionRecord> logs = new ArrayList<>();
        // Starts below any real rowid and ends as the highest rowid read; for rows 3, 7 and 9 it
        // ends at 9.
        long maxRowId = -1;

        try {
            while (cursor.moveToNext()) {
                String stacktrace = cursor.getString(cursor.getColumnIndexOrThrow("stacktrace"));
                String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
                String crashData = cursor.getString(cursor.getColumnIndexOrThrow("crash_data"));
                int isHandled = cursor.getInt(cursor.getColumnIndexOrThrow("is_handled"));
                String sdkVersion = cursor.getString(cursor.getColumnIndexOrThrow("sdk_version"));
                maxRowId = Math.max(maxRowId, cursor.getLong(cursor.getColumnIndexOrThrow("row_id")));

                // SessionRecord is used as a holder: name carries the stack trace, url the crash
                // time, path the crash data, cached the handled flag and mimeType the SDK version
                // stored with the crash.
                SessionRecord entry = new SessionRecord();
                entry.name = stacktrace;
                entry.url = timestamp;
                entry.path = crashData;
                // Only a stored 1 counts as handled; 0 or any other value maps to false.
                entry.cached = isHandled == 1;
                entry.mimeType = sdkVersion;

                logs.add(entry);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = getApplicationContext().getPackageName();

        JSONArray jsonArray = new JSONArray();

        //get UTC datetime
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        // Formatted once before the loop in UTC as yyyy-MM-ddTHH:mm:ssZ, so every report in one
        // upload carries the same upload_time.
        String utcTime = df.format(new Date());

        // Stays null if building the version info throws; the toolkit key is then left out of
        // every report instead of failing the whole batch.
        JSONObject toolkitInfo = null;
        try {
            toolkitInfo = PlayerUtils.buildFrameworkVersionInfo();
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        for (SessionRecord logItem : logs) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("device_id", androidId);
                jsonObject.put("package_name", packageName);
                // The SDK version comes from the stored row, so a crash recorded before an update
                // reports the version that was running when it happened.
                jsonObject.put("sdk_version", logItem.mimeType);

                jsonObject.put("dev", DeviceInfo.device);
                jsonObject.put("man", DeviceInfo.manufacturer);
                jsonObject.put("model", DeviceInfo.model);
                jsonObject.put("brand", DeviceInfo.brand);
                jsonObject.put("prod", DeviceInfo.product);

                String type = "mobile";
                UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                    type = "television";
                }

                jsonObject.put("type", type);
                // Reading an index the ABI list lacks throws; the exception is swallowed and the
                // value becomes "NULLSTR". Any value that is kept is cut to at most 20 characters,
                // so "arm64-v8a" passes unchanged.
                String primaryAbi = null;
                try {
                    primaryAbi = Build.SUPPORTED_ABIS[0];
                } catch (Exception ignored) {
                }
                primaryAbi = primaryAbi == null ? "NULLSTR" : primaryAbi.substring(0, Math.min(primaryAbi.length(), 20));
                jsonObject.put("primary_abi", primaryAbi);
                String secondaryAbi = null;
                try {
                    secondaryAbi = Build.SUPPORTED_ABIS[1];
                } catch (Exception ignored) {
                }
                secondaryAbi = secondaryAbi == null ? "NULLSTR" : secondaryAbi.substring(0, Math.min(secondaryAbi.length(), 20));
                jsonObject.put("secondary_abi", secondaryAbi);

                // Both flags are derived from FLAG_DEBUGGABLE alone, so is_signed is always the
                // opposite of is_debug.
                jsonObject.put("is_debug", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                jsonObject.put("is_signed", !((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
                // vendor is the installer package name passed through DeviceInfo.sanitize, so a
                // null installer becomes "NULLSTR"; if the lookup throws, the value stays "NA".
                String vendor = "NA";
                try {
                    String appPackageName = context.getPackageName();
                    vendor = DeviceInfo.sanitize(context.getPackageManager().getInstallerPackageName(appPackageName));
                } catch (Exception ignored) {
                }
                jsonObject.put("vendor", vendor);
                jsonObject.put("api_level", android.os.Build.VERSION.SDK_INT);
                jsonObject.put("stack_trace", logItem.name);
                jsonObject.put("crash_time", logItem.url);
                jsonObject.put("crash_data", logItem.path);
                jsonObject.put("upload_time", utcTime);
                jsonObject.put("is_handled", logItem.cached);
                jsonObject.put("sdkSessionId", SessionIdGenerator.getInstance().sessionId);
                if (toolkitInfo != null) {
                    jsonObject.put("toolkit", toolkitInfo);
                }

            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
                // A report that fails to build is left out of the array, and the loop goes on with
                // the next row.
                continue;
            }
            jsonArray.put(jsonObject);
        }

        // The array is empty when there were no rows or every report failed to build; nothing is
        // posted then and no rows are deleted.
        if (jsonArray.length() == 0) {
            return Result.success();
        }

        try {
            URL url = new URL("https://telemetry.example/api/crash/log");
            ApiClient apiClient = new ApiClient(getApplicationContext());
            VdoApiResponse response = ApiClient.Companion.executeWithDefaults(apiClient, url, HttpMethod.POST, jsonArray.toString());
            Log.i(TAG, response.toString());
            if (response.getSuccessful()) {
                // Deleting by the rowid bound removes every row the query read in one statement,
                // while rows with a higher rowid stay in the table for the next batch.
                offlineStore.database.getReadableDatabase().execSQL("delete from crash_log where rowid <= ?", new Object[]{maxRowId});
            }
        } catch (IOException e) {
            // A network or URL failure is only logged; the rows stay in crash_log for a later run.
            Log.e(TAG, e.getLocalizedMessage());
        }

        return Result.success();
    }
}
