/*
 * Defines the SQLite schema for offline media data and builds or migrates it: downloaded videos, a
 * download queue, sessions, resume positions, deletion flags, usage counters, crash reports, media
 * details and pre-cached album art. SQLiteOpenHelper calls onCreate for a new database, which runs
 * all nine CREATE statements. It calls onUpgrade for an older database, which runs only the
 * statements that version lacks. Some upgrade steps run SQL held in public fields, so callers must
 * fill those fields before the database is first opened at a newer version.
 */
package com.ralronia.aegis.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


/**
 * The version passed to the constructor is compared by SQLiteOpenHelper with the stored one, and
 * that comparison decides whether onCreate, onUpgrade or neither runs.
 */
public final class OfflineDbHelper extends SQLiteOpenHelper {

	/**
	 * These are run by onUpgrade: lastPlayedAt for version 3, crashData for version 5, sdkVersion and isHandled
	 * for versions 5 and 6. They must be assigned before an upgrade from those versions runs.
	 */
	public String lastPlayedAtMigration;
	public String crashDataMigration;
	public String sdkVersionMigration;
	public String isHandledMigration;

	private static final String CREATE_OFFLINE_VDOS = "CREATE TABLE offline_vdos (_id INTEGER PRIMARY KEY,"
			+ "mediaId TEXT,"
			+ "filePath TEXT,"
			+ "mtype TEXT,"
			+ "manifest TEXT,"
			+ "posters TEXT,"
			+ "title TEXT,"
			+ "description TEXT,"
			+ "durationMs INTEGER,"
			+ "cancelled INTEGER,"
			+ "deleted INTEGER,"
			+ "downloadStatus INTEGER,"
			+ "dlspec TEXT,"
			+ "dlIdentifiers TEXT,"
			+ "status INTEGER,"
			+ "reason INTEGER,"
			+ "error TEXT,"
			+ "mobileReso INTEGER,"
			+ "keyId TEXT,"
			+ "extras TEXT,"
			+ "totalSize INTEGER,"
			+ "bytesDownloaded INTEGER,"
			+ "downloadPercent INTEGER,"
			+ "lastModTime TEXT,"
			+ "log TEXT )";

	private static final String CREATE_VDO_QUEUE = "CREATE TABLE vdo_queue (_id INTEGER PRIMARY KEY,"
			+ "mediaId TEXT,"
			+ "cancelled INTEGER,"
			+ "deleted INTEGER,"
			+ "dlspec TEXT,"
			+ "timeAdded TEXT,"
			+ "extras TEXT )";

	/**
	 * UNIQUE(mediaId) allows at most one session row per media id, and a second plain insert for
	 * the same mediaId violates the constraint.
	 */
	private static final String CREATE_SESSIONS = "CREATE TABLE sessions (_id INTEGER PRIMARY KEY,"
			+ "mediaId TEXT,"
			+ "sessionId TEXT, "
			+ "UNIQUE(mediaId) )";

	/**
	 * last_played_at is already part of this statement. Databases created fresh, or upgraded from
	 * version 2 or 1, get the column here, so only a version 3 database needs
	 * lastPlayedAtMigration.
	 */
	private static final String CREATE_AUTO_RESUME = "CREATE TABLE auto_resume (_id INTEGER PRIMARY KEY,"
			+ "mediaId TEXT,"
			+ "position TEXT,"
			+ "last_played_at TEXT, "
			+ "UNIQUE(mediaId) )";

	static final String CREATE_DELETION_ENTRY = "CREATE TABLE deletion_entry (_id INTEGER PRIMARY KEY,"
			+ "mediaId TEXT,"
			+ "canDelete INTEGER, "
			+ "UNIQUE(mediaId) )";

	/**
	 * UNIQUE(hash) gives one counter row per hash, and a new row starts with count and is_updated
	 * at 0.
	 */
	static final String CREATE_USAGE_LOG = "CREATE TABLE usage_log (_id INTEGER PRIMARY KEY,"
			+ "hash INTEGER,"
			+ "method_name TEXT,"
			+ "class_name INTEGER,"
			+ "count INTEGER DEFAULT 0,"
			+ "is_updated INTEGER DEFAULT 0, "
			+ "UNIQUE(hash) )";

	/**
	 * crash_log built here already has crash_data, sdk_version and is_handled. Upgrades from
	 * version 4 or below therefore need no column migrations for it.
	 */
	static final String CREATE_CRASH_LOG = "CREATE TABLE crash_log (_id INTEGER PRIMARY KEY,"
			+ "stacktrace TEXT,"
			+ "crash_data TEXT,"
			+ "timestamp TEXT,"
			+ "sdk_version TEXT,"
			+ "is_handled INTEGER DEFAULT 0 )";

	static final String CREATE_MEDIA_ITEM_DETAIL
			= "CREATE TABLE media_item_detail (_id INTEGER PRIMARY KEY,"
					+ "media_Id TEXT,"
					+ "cs_session_id TEXT,"
					+ "meta_data TEXT,"
					+ "b64Annotations TEXT, "
					+ "UNIQUE(media_Id) )";

	/**
	 * This is the only table with AUTOINCREMENT, so SQLite does not reuse _id values after
	 * deletes. media_id is UNIQUE, which allows one row per media id.
	 */
	static final String CREATE_PRE_CACHE_ALBUM_ART = "CREATE TABLE pre_cache_album_art (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "media_id TEXT UNIQUE,"
			+ "uri TEXT,"
			+ "file_path TEXT,"
			+ "meta_url TEXT,"
			+ "language_code TEXT,"
			+ "meta_data TEXT )";

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// No statement references another table, so the order of these creates does not matter.
		db.execSQL(CREATE_OFFLINE_VDOS);
		db.execSQL(CREATE_VDO_QUEUE);
		db.execSQL(CREATE_SESSIONS);
		db.execSQL(CREATE_AUTO_RESUME);
		db.execSQL(CREATE_DELETION_ENTRY);
		db.execSQL(CREATE_USAGE_LOG);
		db.execSQL(CREATE_CRASH_LOG);
		db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
		db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
	}

	// upgrading phase
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each case lists every step from that version to the current schema and ends in break
		// rather than falling through. A new schema change must therefore be added to every case.
		// An oldVersion outside 1 to 8 runs nothing.
		switch (oldVersion) {
			case 8:
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 7:
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 6:
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(sdkVersionMigration);
				db.execSQL(isHandledMigration);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 5:
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(crashDataMigration);
				db.execSQL(sdkVersionMigration);
				db.execSQL(isHandledMigration);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 4:
				db.execSQL(CREATE_USAGE_LOG);
				db.execSQL(CREATE_CRASH_LOG);
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 3:
				db.execSQL(CREATE_DELETION_ENTRY);
				// A version 3 database already has auto_resume (only case 2 and below create it),
				// so it only receives the column migration here.
				db.execSQL(lastPlayedAtMigration);
				db.execSQL(CREATE_USAGE_LOG);
				db.execSQL(CREATE_CRASH_LOG);
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 2:
				db.execSQL(CREATE_DELETION_ENTRY);
				db.execSQL(CREATE_AUTO_RESUME);
				db.execSQL(CREATE_USAGE_LOG);
				db.execSQL(CREATE_CRASH_LOG);
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
			case 1:
				db.execSQL(CREATE_DELETION_ENTRY);
				db.execSQL(CREATE_AUTO_RESUME);
				// Version 1 lacks even sessions, so this case creates every table except
				// offline_vdos and vdo_queue.
				db.execSQL(CREATE_SESSIONS);
				db.execSQL(CREATE_USAGE_LOG);
				db.execSQL(CREATE_CRASH_LOG);
				db.execSQL(CREATE_MEDIA_ITEM_DETAIL);
				db.execSQL(CREATE_PRE_CACHE_ALBUM_ART);
				break;
		}
	}

	/**
	 * The database is not opened here; onCreate or onUpgrade only run on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public OfflineDbHelper(Context context, String DATABASE_NAME, SQLiteDatabase.CursorFactory factory, int DATABASE_VERSION) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
}
