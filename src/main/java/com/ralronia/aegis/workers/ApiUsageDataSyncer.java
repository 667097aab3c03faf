/*
 * Uploads the per-method call counts kept in the usage_log table as one JSON POST, then takes the
 * counts it sent back off those rows. doWork reads each row into two lists, one of records and one
 * of hashes. It folds the records into a map keyed by class and method, wraps that map with device
 * and package details, and calls uploadUsage. The table changes only when that call reports
 * success, and the work ends as success on every path.
 */
package com.ralronia.aegis.workers;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralronia.aegis.core.model.PlaybackRecord;
import com.ralronia.aegis.core.http.ApiClient;
import com.ralronia.aegis.core.http.HttpMethod;
import com.ralronia.aegis.core.model2.VdoApiResponse;
import com.ralronia.aegis.core.offline.OfflineStore;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUsageDataSyncer extends Worker {

    private static final String TAG = ApiUsageDataSyncer.class.getName();

    public ApiUsageDataSyncer(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        OfflineStore offlineStore = OfflineStore.getInstance(getApplicationContext());

        String[] projection = {
                "method_name",
                "class_name",
                "count",
                "hash",
        };

        Cursor cursor = offlineStore.database.getReadableDatabase().query(
                "usage_log",
                projection,
                null,
                null,
                null,
                null,
                null
        );

        // logs and hashes stay index-aligned: entry i of one list belongs to row i of the other,
        // and the update loop below relies on that pairing.
        List<PlaybackRecord> logs = new ArrayList<>();
        List<Long> hashes = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                int itemCount = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                String methodName = cursor.getString(cursor.getColumnIndexOrThrow("method_name"));
                String className = cursor.getString(cursor.getColumnIndexOrThrow("class_name"));

                // PlaybackRecord is used only as a holder here: value carries the class name, key
                // the method name and order the count.
                PlaybackRecord entry = new PlaybackRecord();
                entry.value = className;
                entry.key = methodName;
                entry.order = itemCount;

                logs.add(entry);
                hashes.add(cursor.getLong(cursor.getColumnIndexOrThrow("hash")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        JSONObject usagePayload = new JSONObject();
        JSONObject fns = new JSONObject();

        // Each record becomes one entry named class.method with its count; for example class_name
        // "a.B", method_name "run" and count 3 give "a.B.run": 3.
        for (PlaybackRecord usageItem : logs) {
            try {
                fns.put(String.format(Locale.US, "%s.%s", usageItem.value, usageItem.key), usageItem.order);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        // With no rows there is nothing to send, so the worker stops here without building device
        // details, touching the network or changing the table.
        if (logs.isEmpty()) {
            return Result.success();
        }


        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = getApplicationContext().getPackageName();

        try {
            usagePayload.put("device_id", androidId);
            usagePayload.put("package_name", packageName);
            usagePayload.put("sdk_version", "1.29.6");
            usagePayload.put("os", "android");
            // device_type is "television" only when the UI mode reports a TV; every other mode,
            // such as car or watch, is sent as "mobile".
            usagePayload.put("device_type",
                    ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ? "television" : "mobile");
            usagePayload.put("api_level", Build.VERSION.SDK_INT);
            usagePayload.put("fns", fns);
        } catch (JSONException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }

        try {
            if (uploadUsage(usagePayload)) {
                // Rows are deleted only after a successful upload, so a failed upload leaves them
                // for the next run. Only the counts that were read are taken off, so rows inserted
                // or counted after the query are kept.
                for (int i = 0; i < logs.size(); i++) {
                    // Example: a row read with count 5 that gained 2 calls during the upload now
                    // holds 7, drops to 2 and survives the delete; a row that stayed at 5 drops to
                    // 0 and is removed.
                    offlineStore.database.getReadableDatabase().execSQL("update usage_log set count = count - ? where hash = ?", new Object[]{logs.get(i).order, hashes.get(i)});
                    offlineStore.database.getReadableDatabase().execSQL("delete from usage_log where hash = ? and count <= 0", new Object[]{hashes.get(i)});
                }
            }
        } catch (IOException e) {
            // Reached when uploadUsage throws, since its declared MalformedURLException is an
            // IOException; no rows are changed, so the same counts stay in the table for a later
            // run.
            Log.getStackTraceString(e);
        }

        return Result.success();
    }

    /**
     * Posts the payload's JSON text through ApiClient's default execution path and returns the
     * response's success flag, which decides whether doWork clears the counts it read.
     */
    public final boolean uploadUsage(JSONObject usagePayload) throws MalformedURLException {
        URL url = new URL("https://telemetry.example/api/usage/log/");

        ApiClient apiClient = new ApiClient(getApplicationContext());
        VdoApiResponse response = ApiClient.Companion.executeWithDefaults(apiClient, url, HttpMethod.POST, usagePayload.toString());
        Log.i(TAG, "response: " + response);

        return response.getSuccessful();
    }
}
