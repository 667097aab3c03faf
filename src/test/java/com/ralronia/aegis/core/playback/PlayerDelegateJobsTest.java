/*
 * Drives PlayerDelegate end to end under Robolectric against a PlatformServer started for each
 * test. Each listener callback is recorded as a short string in events, and the tests assert on
 * the order of those strings, on the requests the server logged and on the delegate's session
 * state. newPlayer builds the delegate over the Player that CmcdDefaults holds for the "view" key,
 * and tearDown releases that key so the next test gets a new player. Tests wait with await, which
 * polls a condition through TestProcess. has matches event prefixes, so "error" matches "error
 * 1202" but never "loadError 1202".
 */
package com.ralronia.aegis.core.playback;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.C;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.common.Player;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;
import com.ralronia.standin.PlatformServer;
import com.ralronia.standin.WidevineDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playback through PlayerDelegate, the SDK's VdoPlayer, on the player that CmcdDefaults builds for
 * a player view, against the platform stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDelegateJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, so the test thread can stream the list while player callbacks append
     * to it without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so request logs such as callsTo start
        // empty.
        server = PlatformServer.start();
        TestProcess.start(context);
    }

    @After
    public void tearDown() {
        // The guard skips the release when no player was ever built for the "view" key.
        if (CmcdDefaults.instance != null) {
            CmcdDefaults.instance.release(context, "view");
        }
        server.stop();
        // MediaCodecUtil caches decoder lists statically, so clearing it keeps one test's decoder
        // setup from reaching the next.
        androidx.media3.exoplayer.mediacodec.MediaCodecUtil.clearDecoderInfoCache();
        // WorkManager is process-wide; the next test class initializes its own.
        WorkManagerImpl.setDelegate(null);
    }

    private PlayerDelegate newPlayer() {
        // The player comes from the per-key CmcdDefaults singleton, so every delegate made in one
        // test shares it until tearDown releases "view".
        Player player = CmcdDefaults.getInstance(context, "view").player;
        PlayerDelegate delegate = new PlayerDelegate(context, player, new VideoSurfaceLayout(context, null),
                new WeakReference<>(null), new WeakReference<>(null), new WeakReference<>(null),
                option -> events.add("option"));
        // Only some callbacks are recorded. For example, a ready, playing player adds "state true
        // 3", because 3 is Media3's Player.STATE_READY.
        delegate.addPlaybackEventListener(new VdoPlayer.PlaybackEventListener() {
            public void onPlayerStateChanged(boolean playWhenReady, int state) { events.add("state " + playWhenReady + " " + state); }
            public void onTracksChanged(Track[] available, Track[] selected) { }
            public void onProgress(long positionMs) { events.add("progress"); }
            public void onBufferUpdate(long bufferedPositionMs) { }
            public void onError(VdoInitParams params, ErrorDescription e) { events.add("error " + e.getCode()); }
            public void onMediaEnded(VdoInitParams params) { events.add("ended"); }
            public void onRenderedFirstFrame() { }
            public void onPlaybackSpeedChanged(float speed) { events.add("speed " + speed); }
            public void onPlayerOptionChanged(PlayerOption playerOption) { }
            public void onLoaded(VdoInitParams params) { events.add("loaded"); }
            // The message is kept along with the code so tests can match an exact error text.
            public void onLoadError(VdoInitParams params, ErrorDescription e) { events.add("loadError " + e.getCode() + " " + e.getMessage()); }
            public void onLoading(VdoInitParams params) { events.add("loading"); }
        });
        return delegate;
    }

    private static VdoInitParams.Builder video(String videoId) throws Exception {
        VdoInitParams.Builder builder = new VdoInitParams.Builder();
        // The otp is "otp-" plus the id: video("clip1") sets otp "otp-clip1" with the encoded id
        // as playback info. The builder is returned unbuilt so tests can set more fields first.
        builder.setOtpAndPlaybackInfo("otp-" + videoId, PlaybackUtils.encodeVideoId(videoId));
        return builder;
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // The supplier hands the current events to TestProcess, which uses them as the failure
        // text.
        TestProcess.await(condition, () -> events);
    }

    private boolean has(String prefix) {
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    @Test
    public void playsAVideoByOtpAndPlaybackInfo() throws Exception {
        PlayerDelegate delegate = newPlayer();
        delegate.load(video("clip1").build());
        // Waits for any of the three end events, so a failed load ends the wait instead of timing
        // out.
        await(() -> has("ended") || has("loadError") || has("error"));

        // meta from the stand-in, a DASH source prepared on the clip's manifest, and the listener
        // told of each step in order
        assertEquals("/api/meta/o/clip1", server.callsTo("GET", "/api/meta/").get(0).path);
        assertTrue(delegate.session.playerImpl instanceof PlaybackSource);
        assertTrue(delegate.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("clip1.mpd"));
        String order = String.join(",", events);
        // The regex requires loading, option and loaded first, then "state true 3" directly
        // followed by a progress event, and ended after that. For example,
        // "loading,option,loaded,state false 2,state true 3,progress,progress,ended" matches.
        assertTrue(order, order.matches("loading,option,loaded,.*state true 3,progress.*,ended.*"));
        // the playback analytics reach the telemetry server
        await(() -> !server.sessions.isEmpty() && !server.sessions.values().iterator().next().isEmpty());
    }

    @Test
    public void controlsTheLoadedVideo() throws Exception {
        PlayerDelegate delegate = newPlayer();
        delegate.load(video("clip1").build());
        await(() -> has("state true 3"));

        // Pausing keeps the player ready, so the event becomes "state false 3" with playWhenReady
        // false.
        delegate.pause();
        await(() -> has("state false 3"));
        assertTrue(!delegate.isBuffering());
        delegate.seekTo(1500);
        delegate.setPlaybackSpeed(1.5f);
        await(() -> has("speed 1.5"));
        // The position stays at exactly 1500 because the player is paused after the seek.
        assertEquals(1500, delegate.getCurrentPosition());
        assertEquals(1.5f, delegate.getPlaybackSpeed(), 0f);
        assertEquals(1, delegate.getTimeline().getWindowCount());
        // One window, 2000 ms long, as the clip's manifest describes it.
        assertEquals(2000, delegate.getTimeline().getWindow(0).durationMs);
        // the saved state restores the media, the position and the speed
        com.ralronia.aegis.player.PlaybackState state = delegate.getPlaybackState2();
        assertEquals(1500, state.position);
        assertEquals(1.5f, state.playbackSpeed, 0f);
    }

    @Test
    public void aVideoReleasedBeforeItsPlayerIsMadeStopsPreparing() throws Exception {
        PlayerDelegate delegate = newPlayer();
        delegate.load(video("clip1").build());
        // release runs right after load, with no wait, so the engine is marked released before
        // preparing completes.
        delegate.release();
        assertTrue(delegate.session.engine.released);
    }

    @Test
    public void theStreamTypeFollowsTheMetaAndThePreferences() throws Exception {
        // all but dash leaves the clip's other tech, H6
        VdoInitParams.Builder h6 = video("clip1");
        // "*" allows every tech and "-dash" removes DASH, leaving HLS. That is why the session is
        // a PlaybackSession rather than the PlaybackSource used for DASH, and why the source ends
        // in index.m3u8.
        h6.allowedDomains = new String[] {"*", "-dash"};
        PlayerDelegate delegate = newPlayer();
        delegate.load(h6.build());
        await(() -> has("loaded") || has("loadError"));
        assertTrue(delegate.session.playerImpl instanceof PlaybackSession);
        assertTrue(delegate.player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/media/clip1/hls/index.m3u8"));

        // a tech that the meta doesn't offer gives 1220
        VdoInitParams.Builder hlse = video("clip1");
        hlse.allowedDomains = new String[] {"hlse"};
        // Clearing events means the next has("loadError") can only see the second load.
        events.clear();
        delegate.load(hlse.build());
        await(() -> has("loadError"));
        assertTrue(events.toString(), has("loadError 1220"));
    }

    @Test
    public void aLicenceRetryErrorRetriesOnceThenReachesTheListener() throws Exception {
        newPlayer().load(video("clip1").build());
        await(() -> has("loaded"));
        Intent retry = new Intent("vdo-action-retry-playback")
                .putExtra("error", new ErrorResult(2036, "Licence renewal failed", new RequestError("Licence", 403, null, null)));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);

        // the first one prepares the video again from its meta; the second is reported
        broadcasts.sendBroadcast(retry);
        // A second "loaded" shows that the first broadcast prepared the video again instead of
        // reporting the error.
        await(() -> events.stream().filter(e -> e.equals("loaded")).count() == 2);
        assertTrue(events.toString(), !has("loadError"));
        broadcasts.sendBroadcast(retry);
        await(() -> has("loadError"));
        assertTrue(events.toString(), events.contains("loadError 2036 Licence renewal failed"));
    }

    @Test
    public void anUnknownVideoReportsTheServersCodeAndText() throws Exception {
        newPlayer().load(video("clip9").build());
        await(() -> has("loadError"));
        assertTrue(events.toString(), events.contains("loadError 5135 Video not found"));
    }

    @Test
    public void adbOnStopsPlaybackWith1202() throws Exception {
        // Robolectric's settings provider holds this value for this test's process only.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        VdoInitParams.Builder builder = video("clip1");
        builder.seekEnabled = false;
        newPlayer().load(builder.build());
        await(() -> has("loadError") || has("error") || has("ended"));
        // Either callback is accepted, depending on whether the check reports before or after the
        // player is ready.
        assertTrue(events.toString(), has("error 1202") || has("loadError 1202"));
    }

    @Test
    public void anEmptyOtpIsRefusedByTheServer() throws Exception {
        VdoInitParams.Builder builder = new VdoInitParams.Builder();
        // An empty otp with a valid playback info, so the refusal comes from the server's otp
        // check.
        builder.setOtpAndPlaybackInfo("", PlaybackUtils.encodeVideoId("clip1"));
        newPlayer().load(builder.build());
        await(() -> has("loadError"));
        assertTrue(events.toString(), events.contains("loadError 4010 Missing otp or token"));
    }

    /** Writes a static final field, as another build of the library would hold it. */
    private static void setStatic(Field field, Object value) throws Exception {
        // Field.set refuses to write a static final field, so the value is stored through
        // sun.misc.Unsafe at the field's static base and offset. The theUnsafe instance is read
        // reflectively because Unsafe offers no public accessor.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
    }

    @Test
    public void anotherMedia3MinorVersionGives1203() throws Exception {
        Field version = MediaLibraryInfo.class.getField("VERSION");
        // The real version is kept so the finally block can restore it even when the wait times
        // out.
        Object built = version.get(null);
        setStatic(version, "1.9.0");
        try {
            newPlayer().load(video("clip1").build());
            await(() -> has("loadError"));
        } finally {
            setStatic(version, built);
        }
        // reported before anything is fetched
        assertTrue(events.toString(), has("loadError 1203 Unexpected Media3 version"));
        // No meta request means the version check ran before any fetch.
        assertTrue(server.callsTo("GET", "/api/meta/").isEmpty());
    }

    private Track textTrack(PlayerDelegate delegate, String language) {
        // Returns the first text track in that language, or null while tracks are not yet known.
        // This is why it is safe to call inside await.
        for (Track track : delegate.getAvailableTracks()) {
            if (track.type == C.TRACK_TYPE_TEXT && language.equals(track.language)) return track;
        }
        return null;
    }

    private List<Object> search(PlayerDelegate delegate, String query) throws InterruptedException {
        List<Object> found = new CopyOnWriteArrayList<>();
        // A parse error adds only the Error. Success adds each cue and then "done", so the size on
        // success is the number of cues plus one.
        delegate.searchSubtitles(query, new SubtitleSearchListener() {
            public void onError(Error error) { found.add(error); }
            public void onSubtitlesParsed(ArrayList list) { found.addAll(list); found.add("done"); }
        });
        await(() -> !found.isEmpty());
        return found;
    }

    @Test
    public void searchesTheSelectedCaptionFile() throws Exception {
        VdoInitParams.Builder builder = video("clip3");
        builder.captionsEnabled = false;
        PlayerDelegate delegate = newPlayer();
        delegate.load(builder.build());
        // Waits until the Hindi track is listed and a track has been selected, so the search has a
        // selected file to read.
        await(() -> textTrack(delegate, "hi") != null && delegate.getSelectedTracks().length > 0);

        // the default caption (English) is selected; its cues that match, in order
        List<Object> found = search(delegate, "PATTERN");
        // Three entries are two matching cues plus "done". The query is upper case and the cue
        // text "The pattern ends" is lower case, so the match ignores case.
        assertEquals(found.toString(), 3, found.size());
        assertEquals(0, ((SubtitleCue) found.get(0)).startTime);
        assertEquals("The pattern ends", ((SubtitleCue) found.get(1)).getText());
        assertEquals(1400, ((SubtitleCue) found.get(1)).startTime);

        // the Hindi file has a cue that the SDK's parser refuses
        delegate.selectTracks(new Track[] {textTrack(delegate, "hi")});
        await(() -> java.util.Arrays.stream(delegate.getSelectedTracks()).anyMatch(t -> "hi".equals(t.language)));
        // A parse failure yields only the error, with no "done".
        assertEquals(List.of(SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE), search(delegate, "cue"));
    }

    @Test
    @Config(shadows = WidevineDevice.class)
    public void aRefusedLicenceReachesTheListenerAndNoKeyIsMade() throws Exception {
        io.flutter.start.DartConsole.decoders();
        // keyRequests is static on the shadow, so it is cleared to count only this test's
        // requests.
        WidevineDevice.keyRequests.clear();
        // the device's DRM properties, cached for the process, are read from this device
        com.ralronia.aegis.core.util.DrmInfoCache.instance = null;
        newPlayer().load(video("clip2").build());
        await(() -> has("error") || has("loadError") || has("ended"));

        // the device's key request went to the licence stand-in, which refused it
        assertTrue(events + " " + server.calls, !server.callsTo("POST", "/api/license/clip2").isEmpty());
        // Exactly one key request, so the refused licence was not retried by the device.
        assertEquals(1, WidevineDevice.keyRequests.size());
        // a load error before the player is ready, an error once it is ready and playing
        assertTrue(events.toString(), has("loadError 2005") || has("error 2005"));
    }
}
