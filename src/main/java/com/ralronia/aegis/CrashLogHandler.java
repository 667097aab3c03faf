package com.ralronia.aegis;

import android.content.Context;

import com.ralronia.aegis.core.offline.CrashLogWriter;
import com.ralronia.aegis.core.offline.OfflineStore;

/**
 * The uncaught-exception handler that VdoCrashlytics installs (the built app had it in a merged
 * lambda class): writes the error to crash_log as unhandled, then hands it on to the handler that
 * was in place before.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashLogHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Written on this thread: the process may end as soon as the previous handler returns.
        new CrashLogWriter(OfflineStore.getInstance(context), throwable, thread.getName(), false).run();
        if (previous != null) previous.uncaughtException(thread, throwable);
    }
}
