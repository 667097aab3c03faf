/*
 * Exercises offline downloads end to end under Robolectric against a PlatformServer.
 * OptionsDownloader fetches the offline meta, VdoDownloadManager queues the chosen tracks, and the
 * VdoDownloadService instances the app starts are created and started by hand. Two lists record
 * what happens: got holds option results and heard holds download events. setUp clears the
 * download singletons, including media3's per-service manager map, so each test builds them on its
 * own application and folders; tearDown destroys the services that were run and releases the
 * "offline" player. Network state is set through Robolectric shadows, and finished downloads are
 * played through PlayerDelegate.
 */
package com.ralronia.aegis.offline;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkCapabilities;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.core.clearstorage.ClearStorageSheet;
import com.ralronia.aegis.core.download.DownloadManagerHolder;
import com.ralronia.aegis.core.playback.CmcdDefaults;
import com.ralronia.aegis.core.playback.PlayerDelegate;
import com.ralronia.aegis.core.playback.VideoSurfaceLayout;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.core.offline.OfflineStore;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;
import com.ralronia.flutter.vdoplayer.DownloadOptionsHandler;
import com.ralronia.standin.PlatformServer;
import com.ralronia.standin.WidevineDevice;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.Download;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads through the download-options channel handler and VdoDownloadManager, against
 * the platform stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class OfflineDownloadJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Option callbacks may arrive off the test thread, hence the copy-on-write list.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
        // the download singletons, made afresh on this test's application and its folders
        VdoDownloadManager.instance = null;
        DownloadManagerHolder.downloadManager = null;
        DownloadManagerHolder.tracker = null;
        DownloadManagerHolder.downloadCache = null;
        DownloadManagerHolder.cache = null;
        DownloadManagerHolder.databaseProvider = null;
        DownloadManagerHolder.downloadDir = null;
        DownloadManagerHolder.notificationHelper = null;
        // media3 keeps one download manager per service class for the process
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.media3.exoplayer.offline.DownloadService.class,
                "downloadManagerHelpers")).clear();
    }

    @After
    public void tearDown() {
        if (CmcdDefaults.instance != null) CmcdDefaults.instance.release(context, "offline");
        // Destroys only services built by runStartedServices, so each media3 service stops before
        // the next test clears the singletons.
        for (ServiceController<VdoDownloadService> service : services) service.destroy();
        server.stop();
        WorkManagerImpl.setDelegate(null);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // The failure text joins both event lists and the server's call log, so a timeout shows
        // which step stalled.
        TestProcess.await(condition, () -> got + " " + heard + " " + server.calls);
    }

    /**
     * Successes and errors both land in got. Callers wait for it to become non-empty, then cast
     * the first entry to the type they expect.
     */
    private final OptionsDownloader.Callback callback = new OptionsDownloader.Callback() {
        public void onMetaLoaded(DownloadResult options) { got.add(options); }
        public void onError(ErrorDescription error) { got.add(error); }
    };

    /**
     * Records each channel reply as a string, so a whole reply sequence can be compared with one
     * assertEquals.
     */
    private static final class Answer implements MethodChannel.Result {
        final List<String> answers = new ArrayList<>();
        public void success(Object result) { answers.add("success " + result); }
        public void error(String code, String message, Object details) { answers.add("error " + code); }
        public void notImplemented() { answers.add("notImplemented"); }
    }

    private static MethodCall call(String method, String... keyValues) {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments are read as key, value pairs. call("m", "otp", "a") gives {otp=a}, and an odd
        // count throws at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) args.put(keyValues[i], keyValues[i + 1]);
        return new MethodCall(method, args);
    }

    @Test
    public void downloadOptionsComeThroughTheChannelHandler() throws Exception {
        DownloadOptionsHandler handler = new DownloadOptionsHandler(new OptionsDownloader(context), callback);
        Answer answer = new Answer();
        handler.onMethodCall(call("downloadOptionsWithOtp", "otp", "otp-clip1",
                "playbackInfo", PlaybackUtils.encodeVideoId("clip1")), answer);
        // The handler's reply does not carry the options; they arrive later through callback into
        // got.
        await(() -> !got.isEmpty());

        // the offline meta from the stand-in, turned into the clip's tracks
        assertEquals("/api/meta/o/clip1", server.callsTo("GET", "/api/meta/").get(0).path);
        assertTrue(String.valueOf(got), got.get(0) instanceof DownloadResult);
        DownloadResult options = (DownloadResult) got.get(0);
        assertEquals("clip1", options.mediaId);
        assertTrue(options.tracks.length > 0);

        // with a token, an unknown video gives the stand-in's error; unknown methods are refused
        got.clear();
        // With a token, "nosuch" is an id the server does not know.
        handler.onMethodCall(call("downloadOptionsWithToken", "token", "a.b", "videoId", "nosuch"), answer);
        handler.onMethodCall(call("isDownloaded"), answer);
        await(() -> !got.isEmpty());
        assertEquals(5135, ((ErrorDescription) got.get(0)).getCode());
        // Each options call is answered at once with success null, while isDownloaded, a method
        // the handler does not take, is answered notImplemented.
        assertEquals(List.of("success null", "success null", "notImplemented"), answer.answers);
    }

    @Test
    public void removingADownloadFlagsItsRowAndTellsTheListeners() throws Exception {
        OfflineStore store = OfflineStore.getInstance(context);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("mediaId", "clip1");
        // A row for clip1 only, so "unknown" has no stored entry.
        assertTrue(store.insertRow("offline_vdos", row));
        VdoDownloadManager manager = VdoDownloadManager.getInstance(context);
        manager.addEventListener(new VdoDownloadManager.EventListener() {
            public void onDownloadStarted(String mediaId, DownloadStatus status) { }
            public void onDownloadProgress(String mediaId, DownloadStatus status) { }
            public void onDownloadCompleted(String mediaId, DownloadStatus status) { }
            public void onDownloadUpdated(String mediaId, DownloadStatus status) { }
            public void onDownloadDeleted(String mediaId) { got.add("deleted " + mediaId); }
        });
        // The list repeats clip1 and adds an unknown id, to check that duplicates and ids with no
        // row produce no extra events.
        manager.workerHandler.post(new RemoveRunnable(manager, new String[] {"clip1", "clip1", "unknown"}));
        await(() -> !got.isEmpty());

        // only the stored id is reported, once; the orphan cleanup then drops the flagged row
        assertEquals(List.of("deleted clip1"), got);
        // Polled, because the orphan cleanup runs after the deleted event. It ends when no id is
        // flagged and clip1 has no file path.
        await(() -> store.getDeletedMediaIds().isEmpty() && store.getFilePath("clip1") == null);
    }

    private final List<String> heard = new CopyOnWriteArrayList<>();

    private final VdoDownloadManager.EventListener recorder = new VdoDownloadManager.EventListener() {
        public void onDownloadStarted(String mediaId, DownloadStatus status) { heard.add("started " + mediaId); }
        // The state is included so tests can count repeats of one state, for example "progress
        // clip3 2".
        public void onDownloadProgress(String mediaId, DownloadStatus status) { heard.add("progress " + mediaId + " " + status.state); }
        public void onDownloadCompleted(String mediaId, DownloadStatus status) { heard.add("completed " + mediaId); }
        // onDownloadUpdated is recorded under "failed" together with its error code and message,
        // which is how the tests detect a failed download.
        public void onDownloadUpdated(String mediaId, DownloadStatus status) { heard.add("failed " + mediaId + " " + status.errorCode + " " + status.errorMessage); }
        public void onDownloadDeleted(String mediaId) { heard.add("deleted " + mediaId); }
    };

    private boolean heard(String event) {
        // Matches by prefix, so heard("failed") matches any failure entry whatever its code.
        return heard.stream().anyMatch(e -> e.startsWith(event));
    }

    private DownloadResult options(String videoId) throws Exception {
        new OptionsDownloader(context).loadPlaybackInfo("otp-" + videoId, PlaybackUtils.encodeVideoId(videoId), null, callback);
        await(() -> !got.isEmpty());
        // Removing the entry leaves got empty for the next load. If the load failed, the cast
        // throws ClassCastException on the ErrorDescription.
        return (DownloadResult) got.remove(0);
    }

    /** The first video and the first audio track of the options. */
    private static int[] videoAndAudio(DownloadResult options) {
        int video = -1, audio = -1;
        // Scans from the end, so the last assignment is the lowest index. Types [audio, video,
        // video] give video 1 and audio 0, and -1 stays when a type is absent.
        for (int i = options.tracks.length - 1; i >= 0; i--) {
            Track track = options.tracks[i];
            if (track.type == androidx.media3.common.C.TRACK_TYPE_VIDEO) video = i;
            if (track.type == androidx.media3.common.C.TRACK_TYPE_AUDIO) audio = i;
        }
        return new int[] {video, audio};
    }

    /** The system's part: it runs each service that the app started (Robolectric only records them). */
    private final List<ServiceController<VdoDownloadService>> services = new ArrayList<>();

    private void runStartedServices() {
        Intent intent;
        // Drains the application's queue of started services, building, creating and starting each
        // one with flags 0 and start id 1. Tests call this inside await conditions, so services
        // started later are picked up on a later poll.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            services.add(Robolectric.buildService(VdoDownloadService.class, intent).create().startCommand(0, 1));
        }
    }

    /** The device's network: up, and validated or not (media3 downloads wait for a validated one). */
    private void network(boolean validated) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities replace those of the current active network, and a Wi-Fi transport is
        // added in both cases.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private VdoDownloadManager enqueue(String videoId) throws Exception {
        DownloadResult options = options(videoId);
        VdoDownloadManager manager = VdoDownloadManager.getInstance(context);
        manager.addEventListener(recorder);
        // The chosen pair of indices from videoAndAudio selects the first video and the first
        // audio track.
        manager.startDownload(new DownloadRequest(new DownloadSelections(options, videoAndAudio(options))), true);
        return manager;
    }

    private List<DownloadStatus> query(VdoDownloadManager manager, String mediaId, int... states) throws Exception {
        VdoDownloadManager.Query query = new VdoDownloadManager.Query();
        if (mediaId != null) query.setMediaIds(mediaId);
        // No states leaves statuses null, and a null mediaId leaves the ids unset.
        query.statuses = states.length == 0 ? null : states;
        List<DownloadStatus> found = new ArrayList<>();
        // A one-element array, because the lambda cannot assign a local variable. await polls it
        // until the callback has run.
        boolean[] answered = {false};
        manager.queryAllDownloads(query, results -> {
            found.addAll(results);
            answered[0] = true;
        });
        await(() -> answered[0]);
        return found;
    }

    @Test
    public void aClearVideoDownloadsWholeWithItsPosterAndCaptions() throws Exception {
        network(true);
        VdoDownloadManager manager = enqueue("clip3");
        // the notifications that the download service posts while it runs
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        List<Notification> shown = new ArrayList<>();
        // Each poll runs newly started services and collects the notifications shown at that
        // moment, so progress notifications that are later replaced are still seen.
        await(() -> {
            runStartedServices();
            shown.addAll(shadowOf(notifications).getAllNotifications());
            return heard("completed clip3");
        });
        // At least one notification showed progress, either with a maximum above zero or as
        // indeterminate.
        assertTrue(shown.toString(), shown.stream().anyMatch(n -> n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0
                || n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE)));

        // reported first when added, then as it changes, until completed
        assertEquals("started clip3", heard.get(0));
        assertTrue(heard.toString(), !heard("failed"));
        DownloadStatus done = query(manager, "clip3").get(0);
        // The completed download is reported with state 5.
        assertEquals(5, done.state);
        assertTrue(done.downloadedBytes > 0);
        // the media came from the stand-in; the poster and both caption files are on disk
        assertTrue(!server.callsTo("GET", "/media/clip3/dash/stream0.mp4").isEmpty());
        assertTrue(!server.callsTo("GET", "/media/clip3/dash/stream1.mp4").isEmpty());
        File dir = DownloadManagerHolder.getDownloadDirectory(context);
        // Polled until the poster is 77 bytes long and the Hindi caption file exists.
        await(() -> new File(dir, "posters/poster.png").length() == 77 && new File(dir, "captions/hi.vtt").isFile());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(dir, "captions/en.vtt").toPath())).contains("The pattern ends"));
    }

    @Test
    public void queriesAndTheRefreshFollowADownloadUntilItIsRemoved() throws Exception {
        // without a validated network the download waits in the queue
        network(false);
        VdoDownloadManager manager = enqueue("clip3");
        await(() -> {
            runStartedServices();
            return heard("started clip3");
        });

        // the periodic refresh repeats its status each second
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(heard.toString(), heard.stream().filter(e -> e.equals("progress clip3 2")).count() >= 2);
        // by id and by state
        assertEquals(1, query(manager, "clip3").size());
        // Filtering on state 2 returns the waiting download.
        assertEquals(2, query(manager, null, 2).get(0).state);
        assertTrue(query(manager, null, 5, 6).isEmpty());
        // An id that was never queued gives an empty list, not an error.
        assertTrue(query(manager, "clip1").isEmpty());

        // Removal goes through the tracker, and the manager's listener then reports "deleted".
        DownloadManagerHolder.getTracker(context).deleteDownloadFiles("clip3");
        await(() -> heard("deleted clip3"));
        assertTrue(query(manager, "clip3").isEmpty());
    }

    @Test
    public void aDrmVideosRefusedOfflineLicenceFailsItsDownload() throws Exception {
        network(true);
        WidevineDevice.keyRequests.clear();
        enqueue("clip2");
        await(() -> {
            runStartedServices();
            return heard("failed");
        });

        // the device's key request reached the licence stand-in, which refused it: the download
        // fails with the licence error and never starts
        assertEquals(1, WidevineDevice.keyRequests.size());
        assertTrue(server.calls.toString(), server.callsTo("POST", "/api/license/clip2").size() >= 1);
        // The exact list shows that no "started" event came before the failure. The error code is
        // 0 and the message is the licence server's JSON body.
        assertEquals(List.of("failed clip2 0 {\"message\":\"LicenseException\"}"), heard);
    }

    /** Loads params on a PlayerDelegate over the player that CmcdDefaults builds for a view. */
    private void play(VdoInitParams params, List<String> events) {
        // Uses the "offline" key, which tearDown releases, so this player is separate from the one
        // for the "view" key.
        PlayerDelegate delegate = new PlayerDelegate(context, CmcdDefaults.getInstance(context, "offline").player,
                new VideoSurfaceLayout(context, null), new WeakReference<>(null), new WeakReference<>(null),
                new WeakReference<>(null), option -> { });
        delegate.addPlaybackEventListener(new VdoPlayer.PlaybackEventListener() {
            public void onPlayerStateChanged(boolean playWhenReady, int state) { }
            public void onTracksChanged(Track[] available, Track[] selected) { }
            public void onProgress(long positionMs) { }
            public void onBufferUpdate(long bufferedPositionMs) { }
            public void onError(VdoInitParams p, ErrorDescription e) { events.add("error " + e.getCode()); }
            public void onMediaEnded(VdoInitParams p) { events.add("ended"); }
            public void onRenderedFirstFrame() { }
            public void onPlaybackSpeedChanged(float speed) { }
            public void onPlayerOptionChanged(PlayerOption playerOption) { }
            public void onLoaded(VdoInitParams p) { events.add("loaded"); }
            public void onLoadError(VdoInitParams p, ErrorDescription e) { events.add("loadError " + e.getCode()); }
            public void onLoading(VdoInitParams p) { }
        });
        delegate.load(params);
    }

    @Test
    public void aDownloadedVideoPlaysWithTheNetworkOffUntilItsLicenceExpires() throws Exception {
        // saved for offline playback without a key set of its own (a clear video needs none)
        network(true);
        DownloadResult options = options("clip3");
        VdoDownloadManager manager = VdoDownloadManager.getInstance(context);
        manager.addEventListener(recorder);
        // false here, where enqueue passes true. The test's own comment ties this to saving
        // without a key set.
        manager.startDownload(new DownloadRequest(new DownloadSelections(options, videoAndAudio(options))), false);
        await(() -> {
            runStartedServices();
            return heard("completed clip3");
        });
        // the network goes off, and the servers with it
        server.stop();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The size of the call log now, compared after playback to show that no request was made.
        int calls = server.calls.size();

        VdoInitParams.Builder offline = new VdoInitParams.Builder();
        offline.setOtpAndPlaybackInfo("otp-clip3", PlaybackUtils.encodeVideoId("clip3"));
        offline.videoId = "clip3";
        offline.allowDownload = true;
        List<String> events = new CopyOnWriteArrayList<>();
        play(offline.build(), events);
        await(() -> events.contains("ended") || events.stream().anyMatch(e -> e.contains("rror")));
        // Exactly loaded then ended, with no error callback in between.
        assertEquals(List.of("loaded", "ended"), events);
        assertEquals(calls, server.calls.size());

        // a DRM download's own key set, whose licence the device reports with no time left: the
        // check refuses it
        DefaultDownloadIndex index = DownloadManagerHolder.getTracker(context).downloadIndex;
        androidx.media3.exoplayer.offline.DownloadRequest saved = index.getDownload("clip3").request;
        // The saved request's data is rewritten with saved_offline set to false.
        org.json.JSONObject data = new org.json.JSONObject(new String(saved.data, "UTF-8")).put("saved_offline", false);
        // The entry is replaced with the same id, uri and stream keys, the key set {1, 2, 3} and
        // the rewritten data, in the completed state.
        index.putDownload(new Download(new androidx.media3.exoplayer.offline.DownloadRequest.Builder(saved.id, saved.uri)
                .setStreamKeys(saved.streamKeys).setKeySetId(new byte[] {1, 2, 3}).setData(data.toString().getBytes("UTF-8")).build(),
                Download.STATE_COMPLETED, 0, 0, 1, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE));
        events.clear();
        // Releasing the player makes the next play build a new one, which reads the rewritten
        // entry.
        CmcdDefaults.instance.release(context, "offline");
        play(offline.build(), events);
        await(() -> events.stream().anyMatch(e -> e.contains("rror")));
        // Idling the main looper for one more second lets any later callback arrive before the
        // exact list is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("loadError 6187"), events);
    }

    @Test
    public void aDownloadKeptInItsOwnFolderIsRemovedFromThere() throws Exception {
        network(true);
        enqueue("clip3");
        await(() -> {
            runStartedServices();
            return heard("completed clip3");
        });
        // as a download kept in a folder of its own (the request's localStorageFolder) stands in the index
        File folder = new File(context.getFilesDir(), "elsewhere");
        DefaultDownloadIndex index = DownloadManagerHolder.getTracker(context).downloadIndex;
        Download kept = index.getDownload("clip3");
        org.json.JSONObject data = new org.json.JSONObject(new String(kept.request.data, "UTF-8"))
                .put("localStorageFolder", folder.getPath());
        // The merged request keeps the id and uri and takes the new data, which now names the
        // folder.
        androidx.media3.exoplayer.offline.DownloadRequest moved = kept.request.copyWithMergedRequest(new androidx.media3.exoplayer.offline.DownloadRequest.Builder(
                kept.request.id, kept.request.uri).setData(data.toString().getBytes("UTF-8")).build());
        // The other fields of the download are copied unchanged, so only the folder differs.
        index.putDownload(new Download(moved,
                kept.state, kept.startTimeMs, kept.updateTimeMs, kept.contentLength, kept.stopReason, kept.failureReason));

        DownloadManagerHolder.getTracker(context).deleteDownloadFiles("clip3");
        await(() -> heard("deleted clip3"));
        // a manager of that folder removed it: the folder holds its cache, and the index no entry
        assertTrue(folder.isDirectory());
        // An IOException from the index counts as not yet removed, and polling continues.
        await(() -> {
            try {
                return index.getDownload("clip3") == null;
            } catch (java.io.IOException e) {
                return false;
            }
        });

        // a second download kept in that folder is removed from there too
        index.putDownload(new Download(moved.copyWithId("clip3b"),
                kept.state, kept.startTimeMs, kept.updateTimeMs, kept.contentLength, kept.stopReason, kept.failureReason));
        DownloadManagerHolder.getTracker(context).deleteDownloadFiles("clip3b");
        await(() -> {
            try {
                return index.getDownload("clip3b") == null;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void theClearStorageSheetShowsASizeInItsOwnUnit() {
        // 600 MB stays in MB, not rounded up to a whole GB
        assertEquals("600.0 MB", ClearStorageSheet.StorageStats.formatSize(600L * 1024 * 1024));
        // 1536 MB is 1536 / 1024 = 1.5 GB, shown with one decimal.
        assertEquals("1.5 GB", ClearStorageSheet.StorageStats.formatSize(1536L * 1024 * 1024));
    }
}
