/*
 * Runs a pre-cache request end to end against a local PlatformServer under Robolectric. setUp
 * starts the server and TestProcess and clears the static cache holders. The test then asks
 * VdoPreCacheManager for an unknown video and for clip1, using await to idle the main looper until
 * the WorkManager job has filled the cache. Finally it stops the server and reads a segment
 * through the factory left in CacheFactoryHolder. The holders are process-wide, so the nulling in
 * setUp and tearDown keeps one test's cache and factory out of the next.
 */
package com.ralronia.aegis.player.cache;

import android.content.Context;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.SimpleCache;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.core.cache.CacheFactoryHolder;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.player.internal.cache.VideoPreloadWorker;
import com.ralronia.standin.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** VdoPreCacheManager fetches a video's meta and VideoPreloadWorker fills the cache under WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class PreCacheJobTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
        // Clearing the static holders first means any cache or factory found in them later in this
        // test was put there by this run.
        DownloadManagerHolder.cache = null;
        DownloadManagerHolder.databaseProvider = null;
        CacheFactoryHolder.factory = null;
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // process-wide: players of later tests read without this cache
        CacheFactoryHolder.factory = null;
        // Clearing the WorkManager delegate drops the instance this test used, so the next test's
        // getInstance does not see this test's queued or finished work.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Polls the condition every 20 ms for up to 20 s. Each round advances the Robolectric main
     * looper by 50 ms so that posted and delayed work can run. A condition still false after the
     * deadline fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void preCachesAVideoThatPlayersThenReadFromTheCache() throws Exception {
        VdoPreCacheManager manager = new VdoPreCacheManager(context);
        WorkManager workManager = WorkManager.getInstance(context);
        String preload = VideoPreloadWorker.class.getName();

        // an unknown video: its meta fails and nothing is preloaded
        manager.cacheVideo("otp-x", PlaybackUtils.encodeVideoId("nope"));
        await(() -> !server.callsTo("GET", "/api/meta/").isEmpty());
        // The meta call is recorded as soon as it reaches the server. The extra 500 ms of looper
        // time lets any reaction posted to the main looper run, so the empty tag list below is not
        // just a race.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(workManager.getWorkInfosByTag(preload).get().isEmpty());

        // clip1: its metadata and segments land in the cache, the worker succeeds
        manager.cacheVideo("otp-clip1", PlaybackUtils.encodeVideoId("clip1"));
        SimpleCache cache = manager.getSimpleCache().getValue();
        String segment = server.baseUrl() + "/media/clip1/dash/stream0.mp4";
        // The expected size comes from the local copy of the segment. The wait ends once the cache
        // holds that many bytes from offset 0, that is, the whole segment.
        long size = new File("stubs/videos/clip1/dash/stream0.mp4").length();
        await(() -> cache.getCachedBytes(segment, 0, size) == size);
        List<WorkInfo> work = workManager.getWorkInfosByTag(preload).get();
        // The unknown video enqueued no work, so the first preload entry is clip1's.
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        assertTrue(cache.getKeys().stream().anyMatch(key -> key.endsWith("/clip1.mpd")));

        // the factory that players built from now on read through serves it with the server gone
        server.stop();
        server = null;
        // With the server stopped, a successful open and a full read can only come from data
        // already in the cache.
        DataSource source = CacheFactoryHolder.factory.createDataSource();
        source.open(new DataSpec(Uri.parse(segment)));
        byte[] bytes = new byte[(int) size];
        int read = 0;
        // read may return fewer bytes than asked for. The loop therefore keeps adding until size
        // bytes have arrived or read returns 0 or less.
        for (int n; read < size && (n = source.read(bytes, read, (int) size - read)) > 0; ) read += n;
        source.close();
        assertEquals(size, read);
    }
}
