/*
 * Counts calls to public API methods in a local usage_log table and schedules a periodic
 * background worker. getInstance builds the one logger on the first call with a non-null context:
 * it opens the offline store, records the host package name and enqueues a unique 15-minute
 * ApiUsageDataSyncer request that needs a network connection, kept as is if already queued.
 * recordUsage must be called directly inside the API method being counted: it reads that method
 * and class from the stack, looks up the row for their hash and writes the count plus one.
 */
package com.ralronia.aegis.core.usage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.workers.ApiUsageDataSyncer;

import java.util.concurrent.TimeUnit;

/**
 * Class that takes care of logging of a public api calls
 * Called from within the method of public APIs to save its usage stats
 */
public final class ApiUsageLogger {
    /**
     * Host app package taken from the first context; a call is logged only when the class name of
     * the frame at index 4 contains it.
     */
    public static String packageName;
    public OfflineStore dbHelper;
    public static ApiUsageLogger instance;

    public static ApiUsageLogger getInstance(Context context) {
        // Only the first call with a non-null context builds the logger and schedules the worker;
        // a null context before that returns null.
        if (instance == null && context != null) {
            ApiUsageLogger logger = new ApiUsageLogger();
            if (instance != null) {
                throw new RuntimeException("Singleton class Logger can only be accessed by `getInstance()` method");
            }
            logger.dbHelper = OfflineStore.getInstance(context);
            ApiUsageLogger.instance = logger;
            packageName = context.getPackageName();
            // config the constraints of the network type for work request
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // config a periodic worker request
            PeriodicWorkRequest workRequest = new PeriodicWorkRequest
                    .Builder(ApiUsageDataSyncer.class, 15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 120L, TimeUnit.SECONDS)
                    .build();
            // invoke the worker in background app
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("ApiUsageDataSyncer", ExistingPeriodicWorkPolicy.KEEP, workRequest);
        }
        return instance;
    }

    public synchronized void recordUsage() {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        if (stackElements.length > 3) {
            // Index 3 is read as the public method that called recordUsage; its name and class
            // form the log key.
            StackTraceElement lastElement = stackElements[3];
            if (stackElements[4].getClassName().contains(ApiUsageLogger.packageName)) {
                String methodName = lastElement.getMethodName();
                String className = lastElement.getClassName();
                SQLiteDatabase readableDatabase = dbHelper.database.getReadableDatabase();
                // The row key is the hashCode of methodName + className, for example the string
                // loadA for method load in class A.
                int hash = (methodName + className).hashCode();
                Cursor cursor = readableDatabase.query("usage_log", new String[]{"hash", "count"},
                        "hash = ?", new String[]{String.valueOf(hash)}, null, null, null);
                int count;
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                    } else {
                        // No row yet means this is the first call, so the count written is 1.
                        count = 0;
                    }
                } finally {
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put("method_name", methodName);
                values.put("class_name", className);
                values.put("hash", hash);
                // The read and write happen under this logger's lock; a stored count of 4 becomes
                // 5.
                values.put("count", count + 1);
                try {
                    dbHelper.insertOrReplace("usage_log", values);
                } catch (SQLiteException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }
}
