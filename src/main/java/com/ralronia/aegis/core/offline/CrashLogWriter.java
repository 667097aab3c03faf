/*
 * Builds one crash_log row from a throwable, caller-supplied crash data and a handled flag, then
 * inserts it through OfflineStore when run. The timestamp is taken when run executes, not when the
 * writer is constructed.
 */
package com.ralronia.aegis.core.offline;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;


import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class CrashLogWriter implements Runnable {

	public final OfflineStore database;
	public final Throwable throwable;
	public final String crashData;
	public final boolean handled;

	public CrashLogWriter(OfflineStore database, Throwable throwable, String crashData, boolean handled) {
		this.database = database;
		this.throwable = throwable;
		this.crashData = crashData;
		this.handled = handled;
	}

	@Override
	public final void run() {
		OfflineStore database = this.database;
		/* Make Stack Trace */
		String stacktrace_S = Log.getStackTraceString(this.throwable);
		ContentValues values = new ContentValues();
		values.put("stacktrace", stacktrace_S);
		values.put("crash_data", this.crashData);
		// is_handled is an INTEGER column, so the flag is stored as 1 or 0.
		values.put("is_handled", this.handled ? 1 : 0);
		// The SDK version is a fixed string, so every row from this writer carries the same value.
		values.put("sdk_version", "1.29.6");

		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		// A new formatter per run means no SimpleDateFormat, which is not thread-safe, is shared
		// between runs. The output is UTC with a literal Z suffix.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		formatter.setTimeZone(timeZone);
		String timeStamp = formatter.format(new Date());
		values.put("timestamp", timeStamp);

		// Only SQLiteException is caught, so a failed insert does not escape run; other exceptions
		// still propagate.
		try {
			database.insertRow("crash_log", values);
		} catch (SQLiteException e) {
			Log.getStackTraceString(e);
		}
	}
}
