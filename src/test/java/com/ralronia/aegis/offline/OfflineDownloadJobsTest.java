package com.ralronia.aegis.offline;

import android.content.Context;
import android.media.MediaDrm;

import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.flutter.vdoplayer.DownloadOptionsHandler;
import com.ralronia.standin.PlatformServer;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads through the download-options channel handler and VdoDownloadManager, against
 * the platform stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineDownloadJobsTest.WidevineL3.class)
public class OfflineDownloadJobsTest {
    /** A Widevine L3 device, which Robolectric doesn't have; it holds no keys. */
    @Implements(MediaDrm.class)
    public static class WidevineL3 {
        @Implementation
        protected void __constructor__(UUID uuid) { }

        @Implementation
        protected String getPropertyString(String name) {
            return "securityLevel".equals(name) ? "L3" : "";
        }

        @Implementation
        protected void close() { }

        @Implementation
        protected void release() { }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // The first commit's androidx.work.R keeps ids that this build's resource table doesn't have.
        androidx.work.R.bool.workmanager_test_configuration = context.getResources()
                .getIdentifier("workmanager_test_configuration", "bool", context.getPackageName());
        WorkManager.initialize(context, new Configuration.Builder().build());
        OfflineStore.instance = null;
        ApiUsageLogger.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        WorkManagerImpl.setDelegate(null);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out: " + got + " " + server.calls);
    }

    private final OptionsDownloader.Callback callback = new OptionsDownloader.Callback() {
        public void onMetaLoaded(DownloadResult options) { got.add(options); }
        public void onError(ErrorDescription error) { got.add(error); }
    };

    private static final class Answer implements MethodChannel.Result {
        final List<String> answers = new ArrayList<>();
        public void success(Object result) { answers.add("success " + result); }
        public void error(String code, String message, Object details) { answers.add("error " + code); }
        public void notImplemented() { answers.add("notImplemented"); }
    }

    private static MethodCall call(String method, String... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put(keyValues[i], keyValues[i + 1]);
        return new MethodCall(method, args);
    }

    @Test
    public void downloadOptionsComeThroughTheChannelHandler() throws Exception {
        DownloadOptionsHandler handler = new DownloadOptionsHandler(new OptionsDownloader(context), callback);
        Answer answer = new Answer();
        handler.onMethodCall(call("downloadOptionsWithOtp", "otp", "otp-clip1",
                "playbackInfo", PlaybackUtils.encodeVideoId("clip1")), answer);
        await(() -> !got.isEmpty());

        // the offline meta from the stand-in, turned into the clip's tracks
        assertEquals("/api/meta/o/clip1", server.callsTo("GET", "/api/meta/").get(0).path);
        assertTrue(String.valueOf(got), got.get(0) instanceof DownloadResult);
        DownloadResult options = (DownloadResult) got.get(0);
        assertEquals("clip1", options.mediaId);
        assertTrue(options.tracks.length > 0);

        // with a token, an unknown video gives the stand-in's error; unknown methods are refused
        got.clear();
        handler.onMethodCall(call("downloadOptionsWithToken", "token", "a.b", "videoId", "nosuch"), answer);
        handler.onMethodCall(call("isDownloaded"), answer);
        await(() -> !got.isEmpty());
        assertEquals(5135, ((ErrorDescription) got.get(0)).getCode());
        assertEquals(List.of("success null", "success null", "notImplemented"), answer.answers);
    }

    @Test
    public void removingADownloadFlagsItsRowAndTellsTheListeners() throws Exception {
        OfflineStore store = OfflineStore.getInstance(context);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("mediaId", "clip1");
        assertTrue(store.insertRow("offline_vdos", row));
        VdoDownloadManager manager = VdoDownloadManager.getInstance(context);
        manager.addEventListener(new VdoDownloadManager.EventListener() {
            public void onDownloadStarted(String mediaId, DownloadStatus status) { }
            public void onDownloadProgress(String mediaId, DownloadStatus status) { }
            public void onDownloadCompleted(String mediaId, DownloadStatus status) { }
            public void onDownloadUpdated(String mediaId, DownloadStatus status) { }
            public void onDownloadDeleted(String mediaId) { got.add("deleted " + mediaId); }
        });
        manager.workerHandler.post(new RemoveRunnable(manager, new String[] {"clip1", "clip1", "unknown"}));
        await(() -> !got.isEmpty());

        // only the stored id is reported, once; the orphan cleanup then drops the flagged row
        assertEquals(List.of("deleted clip1"), got);
        await(() -> store.getDeletedMediaIds().isEmpty() && store.getFilePath("clip1") == null);
    }
}
