/*
 * Checks that two calls to a public SDK method are recorded as a single function with a count of
 * 2, and that the sync worker posts these counts to PlatformServer. The test starts the server and
 * TestProcess, gets the logger, then makes the calls. It then checks that unique work named
 * ApiUsageDataSyncer is already enqueued, forces a one-time run of the worker, and waits for its
 * POST.
 */
package com.pellenex.thememetv;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.core.ServerJobsTest;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.workers.ApiUsageDataSyncer;
import com.ralronia.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The SDK counts the app's calls of its public API and its sync worker sends the counts. */
@RunWith(RobolectricTestRunner.class)
public class ApiUsageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app calls one of the SDK's public methods. */
    private void setCredentials() {
        new VdoInitParams.Builder().setOtpAndPlaybackInfo("otp1", "info1");
    }

    @Test
    public void usageIsCountedAndTheSyncWorkerSendsIt() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
        // The logger is obtained before setCredentials, so it exists while the calls are made.
        ApiUsageLogger.getInstance(context);
        setCredentials();
        setCredentials();

        WorkManager workManager = WorkManager.getInstance(context);
        List<WorkInfo> sync = workManager.getWorkInfosForUniqueWork("ApiUsageDataSyncer").get();
        // The scheduled sync exists but has not run yet, so a one-time request is enqueued to run
        // it now.
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
        workManager.enqueue(OneTimeWorkRequest.from(ApiUsageDataSyncer.class));
        ServerJobsTest.await(() -> !server.callsTo("POST", "/api/usage/log/").isEmpty());
        JSONObject fns = new JSONObject(server.callsTo("POST", "/api/usage/log/").get(0).body).getJSONObject("fns");
        // fns holds one key, for the single method called, and its value 2 matches the two calls.
        assertEquals(1, fns.length());
        assertEquals(2, fns.getInt(fns.keys().next()));
    }
}
