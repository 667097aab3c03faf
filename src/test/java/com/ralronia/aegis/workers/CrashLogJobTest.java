/*
 * Covers crash reporting end to end. VdoCrashlytics.initialize must enqueue the unique work named
 * VdoCrashlytics and record an uncaught error as a crash_log row, while still handing the error to
 * the default handler set before it. sync then runs CrashLogSyncer once and waits for it to
 * finish. The row must survive a run while the server is down, and be posted and deleted once the
 * server answers.
 */
package com.ralronia.aegis.workers;

import android.content.Context;
import android.database.DatabaseUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.VdoCrashlytics;
import com.ralronia.aegis.core.ServerJobsTest;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.standin.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An uncaught error is written to crash_log, and CrashLogSyncer sends the rows and clears them. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The handler in place before the test is captured at construction so tearDown can restore it,
     * since the test replaces it process-wide.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    private PlatformServer server;

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        if (server != null) server.stop();
        WorkManagerImpl.setDelegate(null);
    }

    private long crashRows() {
        // Counts crash_log rows directly from the OfflineStore database, independently of the
        // syncer.
        return DatabaseUtils.queryNumEntries(OfflineStore.getInstance(context).database.getReadableDatabase(), "crash_log");
    }

    private void sync() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        OneTimeWorkRequest request = OneTimeWorkRequest.from(CrashLogSyncer.class);
        workManager.enqueue(request);
        // Waits for any finished state, whether succeeded, failed or cancelled, so the run against
        // the down server also ends the wait. Exceptions from get() are rethrown as AssertionError
        // because the lambda cannot throw checked ones.
        ServerJobsTest.await(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void anUncaughtErrorIsLoggedAndSynced() throws Exception {
        TestProcess.start(context);
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));

        VdoCrashlytics.initialize(context);
        List<WorkInfo> periodic = WorkManager.getInstance(context).getWorkInfosForUniqueWork("VdoCrashlytics").get();
        assertEquals(WorkInfo.State.ENQUEUED, periodic.get(0).getState());
        Thread crashing = new Thread(() -> { throw new IllegalStateException("decoder gone"); }, "player");
        crashing.start();
        crashing.join();
        assertEquals(1, handedOn.size());
        assertEquals(1, crashRows());

        // the server can't be reached: the row stays
        server = PlatformServer.start();
        server.stop();
        sync();
        assertEquals(1, crashRows());

        server = PlatformServer.start();
        sync();
        JSONObject sent = new JSONArray(server.callsTo("POST", "/api/crash/log").get(0).body).getJSONObject(0);
        assertTrue(sent.getString("stack_trace").contains("decoder gone"));
        // crash_data carries the crashing thread's name, which was set to player when the thread
        // was created.
        assertEquals("player", sent.getString("crash_data"));
        assertEquals(DeviceInfo.manufacturer, sent.getString("man"));
        assertEquals(DeviceInfo.model, sent.getString("model"));
        assertEquals(0, crashRows());
    }
}
