/*
 * Wraps one SQLite database for offline media. A single process-wide instance, created through
 * getInstance, owns an OfflineDbHelper configured with the database name, schema version and
 * column-adding statements. Read methods run a query, copy the needed columns into lists, strings
 * or pairs, and close the cursor in a finally block; write methods return whether SQLite reported
 * success. Download listings merge two tables: rows still waiting in vdo_queue, whose details come
 * from parsing each stored spec with DownloadSpec, and rows in offline_vdos that carry progress
 * and file data. Most database work runs in methods or blocks synchronized on the instance;
 * updateAutoResume, getDeletionEntries, getResumePosition and getSessionId query without that
 * lock.
 */
package com.ralronia.aegis.core.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.ralronia.aegis.core.config.MediaMetadata2;
import com.ralronia.aegis.core.config.MetaParseException;
import com.ralronia.aegis.core.database.OfflineDbHelper;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.offline.DownloadStatus;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


public class OfflineStore {
    /**
     * Helper that supplies the readable and writable database handles used by the queries below.
     */
    public final OfflineDbHelper database;
    /**
     * Created lazily by getInstance and shared by every caller that goes through it.
     */
    public static OfflineStore instance;

    public OfflineStore(Context context) {
        // 9 is the schema version handed to the helper; the ALTER TABLE strings below are the
        // statements it is given for adding the newer auto_resume and crash_log columns.
        OfflineDbHelper dbHelper = new OfflineDbHelper(context, "vdo_offline.db", null, 9);
        // schema upgrade statements
        dbHelper.lastPlayedAtMigration = "ALTER TABLE auto_resume ADD COLUMN last_played_at INTEGER";
        dbHelper.crashDataMigration = "ALTER TABLE crash_log ADD COLUMN crash_data TEXT";
        dbHelper.sdkVersionMigration = "ALTER TABLE crash_log ADD COLUMN sdk_version TEXT";
        dbHelper.isHandledMigration = "ALTER TABLE crash_log ADD COLUMN is_handled INTEGER";
        this.database = dbHelper;
    }

    /**
     * Synchronized so two threads racing on first use get the same instance. The application
     * context is passed on so a short-lived context given by the caller is not held by the
     * singleton.
     */
    public static synchronized OfflineStore getInstance(Context context) {
        if (instance == null)
            instance = new OfflineStore(context.getApplicationContext());
        return instance;
    }

    /**
     * Joins the directory with the first key of the posters JSON object, so "/files/m1" and
     * {"p.jpg":{...}} give "/files/m1/p.jpg". Returns null for empty input, unparsable JSON or an
     * object with no keys.
     */
    public static String buildLocalPath(String filePath, String posterFilesJsonObjectStr) {
        if (PlaybackUtils.isNullOrEmpty(posterFilesJsonObjectStr) || PlaybackUtils.isNullOrEmpty(filePath))
            return null;
        JSONObject posterFiles;
        try {
            posterFiles = new JSONObject(posterFilesJsonObjectStr);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            return null;
        }
        Iterator<String> iterator = posterFiles.keys();
        if (iterator.hasNext()) {
            String posterFileName = iterator.next();
            String localImagePath = new StringBuilder().append(filePath).append(File.separator).append
                    (posterFileName).toString();
            return localImagePath;
        }
        return null;
    }

    /**
     * Uses the caller's database handle so loadDownloads can share its own. Rows that are neither
     * cancelled nor deleted are read from vdo_queue and, when mediaIds is non-empty, filtered by
     * exact id match in Java rather than in SQL.
     */
    public final synchronized ArrayList loadQueuedItems(String[] mediaIds, SQLiteDatabase readableDatabase) {
        String[] selectionArgs = {String.valueOf(0), String.valueOf(0)};
        String selection = "cancelled = ? AND deleted = ?";

        Cursor cursor = readableDatabase.query("vdo_queue", new String[]{"mediaId", "timeAdded", "dlspec"}, selection, selectionArgs, null, null, null);

        ArrayList list;
        try {
            list = new ArrayList();

            // An empty cursor must return before the do/while, which reads the current row before
            // moving.
            if (!cursor.moveToFirst()) {
                return list;
            }

            // convert mediaIds[]
            mediaIds = mediaIds != null ? mediaIds : new String[0];

            do        // iterating over rows
            {
                try {
                    // check if this mediaId was requested by the user
                    String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                    if (mediaIds.length != 0) {
                        boolean present = false;
                        for (String id : mediaIds) {
                            if (id.equals(mediaId)) {
                                present = true;
                                break;
                            }
                        }
                        // continue in a do/while jumps to the moveToNext condition, so skipped
                        // rows still advance the cursor.
                        if (!present)
                            continue;
                    }

                    String dlopts = cursor.getString(cursor.getColumnIndexOrThrow("dlspec"));
                    String timeAdded = cursor.getString(cursor.getColumnIndexOrThrow("timeAdded"));

                    // Queued rows have no title or duration columns; those come from the stored
                    // spec's "dss.meta" JSON, and "dss.loc" becomes the status's location.
                    DownloadSpec downloadSpec = DownloadSpec.parse(dlopts);
                    String loc = downloadSpec.getValue("dss.loc");
                    String metaStr = downloadSpec.getValue("dss.meta");

                    MediaMetadata2 mediaMetadata = new MediaMetadata2(metaStr);
                    String title = mediaMetadata.metadataTable.getTitle();
                    String description = mediaMetadata.metadataTable.getDescription();
                    long duration = mediaMetadata.getDurationMillis();
                    try {
                        Long.parseLong(timeAdded);
                    } catch (NullPointerException | NumberFormatException e) {
                        // ignore
                    }

                    MediaInfo mediaInfo = new MediaInfo(3, mediaId, title, description, duration);
                    // Queued items are reported with status 2, reason -1 and zero progress; 2 is
                    // the status value loadDownloads checks to decide whether to include the
                    // queue.
                    list.add(new DownloadStatus(mediaInfo, loc, 2, -1,
                            null, 0, 0, 0,
                            0, null, false, null));
                } catch (JSONException | MetaParseException e) {
                    Log.getStackTraceString(e);
                    continue;
                }
            }
            while (cursor.moveToNext());
        } finally {
            // this will make sure that the cursor is closed
            // even if there is an exception inside 'try'
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns queued items first, then offline_vdos rows. Null or empty mediaIds means every id,
     * and null or empty statuses means every status.
     */
    public final synchronized ArrayList loadDownloads(String[] mediaIds, int[] statuses) {
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        String[] selectionArgs = {String.valueOf(0), String.valueOf(0)};
        StringBuilder selection = new StringBuilder("cancelled = ? AND deleted = ?");
        mediaIds = mediaIds != null ? mediaIds : new String[0];
        // Builds one placeholder per id, so three ids add " AND mediaId IN (?,?,?)" with args
        // ["0","0",id1,id2,id3], keeping the ids out of the SQL text.
        if (mediaIds.length != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            builder.append("?");
            for (int i = 1; i < mediaIds.length; i++) {
                builder.append(",");
                builder.append("?");
            }
            builder.append(")");

            selection.append(" AND mediaId IN ");
            selection.append(builder.toString());

            int selectIndex = selectionArgs.length;
            String[] new_selectionArgs = new String[selectionArgs.length + mediaIds.length];
            System.arraycopy(selectionArgs, 0, new_selectionArgs, 0, selectionArgs.length);

            // copy mediaIds after selectionArgs
            System.arraycopy(mediaIds, 0, new_selectionArgs, selectIndex, mediaIds.length);
            selectionArgs = new_selectionArgs;
        }
        Cursor cursor = readableDatabase.query("offline_vdos", new String[]{"mediaId", "title", "description", "durationMs", "filePath", "posters",
                "status", "reason", "error", "totalSize", "bytesDownloaded", "downloadPercent", "lastModTime"}, selection.toString(), selectionArgs, null, null, null);

        ArrayList list;
        try {
            list = new ArrayList();

            // convert statuses[]
            statuses = statuses != null ? statuses : new int[0];

            boolean queuedDownloadsFetched = false;
            // The queue is merged in when no statuses are requested or when status 2 is among
            // them; otherwise queuedDownloadsFetched is set only so the queue is skipped.
            if (statuses.length != 0) {
                boolean queueStatusCheck = false;
                for (int statuse : statuses) {
                    if (statuse == 2) {
                        queueStatusCheck = true;
                        break;
                    }
                }
                if (!queueStatusCheck)
                    queuedDownloadsFetched = true;
            }
            if (!queuedDownloadsFetched)
                list.addAll(this.loadQueuedItems(mediaIds, readableDatabase));

            if (!cursor.moveToFirst()) {
                return list;
            }
            do        // iterating over rows
            {
                String mediaId, title, description, filePath, posters;
                long duration, totalSize, bytesDL;
                int status, reason, downloadPercent;

                // Status filtering happens per row in Java, because the SQL selection covers only
                // cancelled, deleted and mediaId.
                status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                // not a desired status, continue
                if (statuses.length != 0) {
                    boolean found = false;
                    for (int s : statuses) {
                        if (s == status) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        continue;
                    // else proceed
                }
                // else no statuses requested so fetch all
                mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                duration = cursor.getLong(cursor.getColumnIndexOrThrow("durationMs"));
                filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"));
                String errorMsg = cursor.getString(cursor.getColumnIndexOrThrow("error"));
                totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
                bytesDL = cursor.getLong(cursor.getColumnIndexOrThrow("bytesDownloaded"));
                downloadPercent = cursor.getInt(cursor.getColumnIndexOrThrow("downloadPercent"));
                String lastModTime = cursor.getString(cursor.getColumnIndexOrThrow("lastModTime"));
                long lastModTimeMillis = 0;
                try {
                    // A null or non-numeric lastModTime falls back to 0 instead of dropping the
                    // row.
                    lastModTimeMillis = Long.parseLong(lastModTime);
                } catch (NullPointerException | NumberFormatException e) {
                    // ignore
                }

                posters = cursor.getString(cursor.getColumnIndexOrThrow("posters"));
                // The poster path is derived from the row's own filePath, so it is null whenever
                // filePath or posters is empty.
                String localImagePath = OfflineStore.buildLocalPath(filePath, posters);
                MediaInfo mediaInfo = new MediaInfo(3, mediaId, title, description, duration);
                list.add(new DownloadStatus(mediaInfo, filePath, status, reason,
                        errorMsg, lastModTimeMillis, totalSize, bytesDL,
                        downloadPercent, localImagePath, false, null));
            }
            while (cursor.moveToNext());
        } finally {
            // this will make sure that the cursor is closed
            // even if there is an exception inside 'try'
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Column to read and the single-element argument array that queryColumn binds to "mediaId =
     * ?".
     */
    public static final class QueryArgs {
        public final String column;
        public final String[] args;

        public QueryArgs(String column, String[] args) {
            this.column = column;
            this.args = args;
        }
    }

    /**
     * Returns the column value from the first matching offline_vdos row, or null when no row
     * matches or the stored value is SQL NULL; callers in this class pass fixed column names.
     */
    public final String queryColumn(QueryArgs queryArgs) {
        synchronized (this) {
            Cursor cursor = this.database.getReadableDatabase().query("offline_vdos", new
                    String[]{queryArgs.column}, "mediaId = ?", queryArgs.args, null, null, null);
            String result;
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(queryArgs.column));
                } else
                    result = null;
            } finally {
                // this will make sure that the cursor is closed
                // even if there is an exception inside 'try'
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (result != null)
                return result;
            return null;
        }
    }

    /**
     * Empty strings are folded into null so callers test a single case.
     */
    public final String getKeyId(String mediaId) {
        final QueryArgs queryArgs = new QueryArgs("keyId", new String[]{mediaId});
        String keyId = this.queryColumn(queryArgs);
        if (PlaybackUtils.isNullOrEmpty(keyId))
            return null;
        return keyId;
    }

    /**
     * Parses the full stored spec, so a row missing any required "dss.*" key throws JSONException
     * here even when "dss.lic" is present.
     */
    public final String getLicense(String mediaId) throws JSONException {
        final QueryArgs queryArgs = new QueryArgs("dlspec", new String[]{mediaId});
        String dlopts = this.queryColumn(queryArgs);
        if (PlaybackUtils.isNullOrEmpty(dlopts))
            return null;

        DownloadSpec downloadSpec = DownloadSpec.parse(dlopts);
        return downloadSpec.getValue("dss.lic");
    }

    /**
     * Reads "dss.meta" straight from the stored JSON without DownloadSpec.parse, so only that one
     * key has to exist.
     */
    public final String getMetadataJson(String mediaId) throws JSONException {
        final QueryArgs queryArgs = new QueryArgs("dlspec", new String[]{mediaId});
        String dlopts = this.queryColumn(queryArgs);
        if (dlopts == null || dlopts.isEmpty())
            return null;
        final JSONObject jsonObject = new JSONObject(dlopts);
        return jsonObject.getString("dss.meta");
    }

    /**
     * Rows flagged deleted = 1, returned as a set so a media id that appears in several rows is
     * kept once.
     */
    public final synchronized HashSet getDeletedMediaIds() {
        String selection = "deleted = ?";
        String[] selectionArgs = {String.valueOf(1)};
        final Cursor cursor = this.database.getReadableDatabase().query("offline_vdos", new
                String[]{"mediaId"}, selection, selectionArgs, null, null, null);

        final HashSet mediaIds;
        try {
            mediaIds = new HashSet();
            if (!cursor.moveToFirst()) {
                return mediaIds;
            }
            do {
                final String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                mediaIds.add(mediaId);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mediaIds;
    }

    /**
     * A null selection deletes every row of the table, as SQLiteDatabase.delete does.
     */
    public final synchronized void deleteRows(String table, String selection, String[] selectionArgs) {
        this.database.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    /**
     * Returns immediately; the writer runs later on AsyncTask's default executor, off the calling
     * thread.
     */
    public final void reportErrorAsync(final Throwable throwable, final String errorData, final boolean
            isHandled) {
        AsyncTask.execute(new CrashLogWriter(this, throwable, errorData, isHandled));
    }

    public final boolean updateRow(final String table, final String mediaId,
                              final ContentValues contentValues) {
        synchronized (this) {
            final int rows = ((this.database.getWritableDatabase().update(table, contentValues,
                    "mediaId = ?", new String[]{mediaId})));
            // Exactly one changed row counts as success; zero (no row for mediaId) or several both
            // return false.
            if (rows == 1)
                return true;
            return false;
        }
    }

    public final synchronized boolean insertOrReplace(String table, ContentValues values) {
        boolean b;
        // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row clashing on a unique
        // key is deleted and the new one inserted; -1 signals failure.
        if (this.database.getWritableDatabase().insertWithOnConflict(table, null, values, 5) == -1L) {
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    public final void updateAutoResume(String mediaId, String position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("position", position);

        // Locale.US keeps the digits ASCII, and the time is in the device's default time zone.
        // getResumePosition parses with the same pattern, so the two must change together.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String date = sdf.format(new Date());

        contentValues.put("last_played_at", date);
        SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        String[] whereArgs = {mediaId};
        try {
            // This only updates an existing auto_resume row: if none exists for mediaId nothing is
            // written, and SQLite errors are swallowed.
            writableDatabase.update("auto_resume", contentValues, "mediaId = ?", whereArgs);
        } catch (SQLiteException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Reads the JSON in the extras column. Returns null when the column is empty or lacks
     * "annotationCode", and throws JSONException when the text is not a JSON object.
     */
    public final String getAnnotationCode(String mediaId) throws JSONException {
        String code = null, jsonStr;
        final QueryArgs queryArgs = new QueryArgs("extras", new String[] {mediaId});
        jsonStr = queryColumn(queryArgs);
        if (!PlaybackUtils.isNullOrEmpty(jsonStr)) {
            final JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("annotationCode"))
                code = jsonObject.getString("annotationCode");
        }
        return code;
    }

    /**
     * Plain insert without a conflict clause; a constraint clash makes insert return -1, which
     * becomes false.
     */
    public final synchronized boolean insertRow(String table, ContentValues contentValues) {
        boolean b;
        if (this.database.getWritableDatabase().insert(table, null, contentValues) == -1L) {
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    /**
     * Stored as 1 or 0 in deletion_entry; the result of updateRow is not returned to the caller.
     */
    public final void setCanDelete(String mediaId, boolean canDelete) {
        final ContentValues updateVals = new ContentValues();
        final int canDeleteInt;
        if (canDelete) canDeleteInt = 1;
        else canDeleteInt = 0;
        updateVals.put("canDelete", canDeleteInt);
        updateRow("deletion_entry", mediaId, updateVals);
    }

    /**
     * Same empty-to-null rule as getKeyId, applied to the stored filePath column.
     */
    public final String getFilePath(String mediaId) {
        final QueryArgs queryArgs = new QueryArgs("filePath", new String[]{mediaId});
        String filePath = this.queryColumn(queryArgs);
        if (PlaybackUtils.isNullOrEmpty(filePath))
            return null;
        return filePath;
    }

    /**
     * Returns every mediaId in deletion_entry in cursor order, whatever its canDelete value. The
     * first moveToNext reads the first row, so an empty table yields an empty list.
     */
    public final ArrayList getDeletionEntries() {
        final Cursor cursor = this.database.getReadableDatabase().query("deletion_entry", new
                String[]{"mediaId", "canDelete"}, null, null
                , null, null, null);

        ArrayList mediaIds = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                final String mediaId = cursor.getString(cursor.getColumnIndexOrThrow("mediaId"));
                mediaIds.add(mediaId);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return mediaIds;
    }

    /**
     * Unlike getKeyId, an empty stored value is returned unchanged.
     */
    public final String getDlIdentifiers(String mediaId) {
        final QueryArgs queryArgs = new QueryArgs("dlIdentifiers", new String[]{mediaId});
        return queryColumn(queryArgs);
    }

    /**
     * Returns null when mediaId has no auto_resume row. Otherwise returns a pair of the stored
     * position string and the parsed last-played time, which is null if the column is NULL or does
     * not match the pattern.
     */
    public final Pair getResumePosition(String mediaId) {
        String selection = "mediaId = ?";
        String[] selectionArgs = new String[] {mediaId};
        Cursor cursor = database.getReadableDatabase().query("auto_resume", new String[] {"mediaId", "position", "last_played_at"}, selection, selectionArgs, null, null, null);

        Pair resumePosition;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            String position = cursor.getString(cursor.getColumnIndexOrThrow("position"));
            String lastPlayedAtStr = cursor.getString(cursor.getColumnIndexOrThrow("last_played_at"));

            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date lastPlayedAt = null;
            try {
                if (lastPlayedAtStr != null)
                    lastPlayedAt = sdf.parse(lastPlayedAtStr);
            } catch (ParseException e) {
                Log.getStackTraceString(e);
            }
            resumePosition = new Pair(position, lastPlayedAt);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resumePosition;
    }

    public final String getSessionId(String mediaId) {
        String selection = "mediaId = ?";
        String[] selectionArgs = new String[] {mediaId};
        // Only the first matching sessions row is read; no match returns null.
        Cursor cursor = database.getReadableDatabase().query("sessions", new String[] {"mediaId",
                "sessionId"}, selection, selectionArgs, null, null, null);
        String sessionId = null;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return sessionId;
    }
}
