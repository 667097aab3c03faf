package com.ralronia.aegis;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.usage.ApiUsageLogger;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** What the tests that run the SDK's jobs start with, as a new app process would. */
public final class TestProcess {
    private TestProcess() {}

    /** WorkManager started, and the SDK's process-wide singletons made afresh on this test's application. */
    public static void start(Context context) {
        // The first commit's androidx.work.R keeps ids that this build's resource table doesn't have.
        androidx.work.R.bool.workmanager_test_configuration = context.getResources()
                .getIdentifier("workmanager_test_configuration", "bool", context.getPackageName());
        WorkManager.initialize(context, new Configuration.Builder().build());
        OfflineStore.instance = null;
        ApiUsageLogger.instance = null;
    }

    /** Moves the main looper's clock 50 ms at a time until the condition holds; fails with what was seen. */
    public static void await(BooleanSupplier condition, Supplier<Object> seen) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out: " + seen.get());
    }
}
