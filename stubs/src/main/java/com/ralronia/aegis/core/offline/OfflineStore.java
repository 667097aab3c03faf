package com.ralronia.aegis.core.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralronia.aegis.core.database.OfflineDbHelper;

/**
 * Temporary stand-in, until issue 5 brings src/main/java/com/ralronia/aegis/core/offline/
 * OfflineStore.java into the build (it needs the download engine): just the members that the
 * SDK core calls (usage log, download sessions), written as that file writes them. Delete this
 * file when the real one comes in.
 */
public class OfflineStore {
    public final OfflineDbHelper database;
    public static OfflineStore instance;

    public OfflineStore(Context context) {
        OfflineDbHelper dbHelper = new OfflineDbHelper(context, "vdo_offline.db", null, 9);
        dbHelper.lastPlayedAtMigration = "ALTER TABLE auto_resume ADD COLUMN last_played_at INTEGER";
        dbHelper.crashDataMigration = "ALTER TABLE crash_log ADD COLUMN crash_data TEXT";
        dbHelper.sdkVersionMigration = "ALTER TABLE crash_log ADD COLUMN sdk_version TEXT";
        dbHelper.isHandledMigration = "ALTER TABLE crash_log ADD COLUMN is_handled INTEGER";
        this.database = dbHelper;
    }

    public static synchronized OfflineStore getInstance(Context context) {
        if (instance == null)
            instance = new OfflineStore(context.getApplicationContext());
        return instance;
    }

    public final synchronized boolean insertOrReplace(String table, ContentValues values) {
        return database.getWritableDatabase().insertWithOnConflict(table, null, values, 5) != -1L;
    }

    public final synchronized boolean insertRow(String table, ContentValues contentValues) {
        return database.getWritableDatabase().insert(table, null, contentValues) != -1L;
    }

    public final String getSessionId(String mediaId) {
        Cursor cursor = database.getReadableDatabase().query("sessions",
                new String[] {"mediaId", "sessionId"}, "mediaId = ?", new String[] {mediaId},
                null, null, null);
        try {
            return cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow("sessionId")) : null;
        } finally {
            cursor.close();
        }
    }
}
