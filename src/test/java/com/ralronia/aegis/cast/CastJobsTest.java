package com.ralronia.aegis.cast;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.SeekBar;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.cast.internal.volume.SeekBarCastAwareVolumizer;
import com.ralronia.aegis.core.fetch.RequestCache;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.PlayerOption;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;
import com.ralronia.aegis.player.internal.subtitle.SubtitleSearchListener;
import com.ralronia.standin.GooglePlayServicesShadow;
import com.ralronia.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casting through CastVdoPlayer and the stand-in Cast framework (stubs/): a receiver named by the
 * setting cast.standin.device, a session started on it, and the video's meta from the platform
 * stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list lets has and lastProgress iterate without a
     * ConcurrentModificationException even if a callback appends meanwhile.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PlatformServer server;
    private CastContext castContext;
    /**
     * Each player gets this listener only through a weak reference, so this field is what keeps it
     * reachable. The first session test checks the order of its "available" entry against
     * "loaded".
     */
    private final CastSessionAvailabilityListener availability = new CastSessionAvailabilityListener() {
        public void onCastSessionAvailable() { events.add("available"); }
        public void onCastSessionUnavailable() { events.add("unavailable"); }
    };

    /** Options for CastContext while VdoCastOptionsProvider waits for the player fragment. */
    public static final class TestOptions implements OptionsProvider {
        public CastOptions getCastOptions(Context context) { return new CastOptions.Builder().build(); }
        public List<SessionProvider> getAdditionalSessionProviders(Context context) { return null; }
    }

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it.
        server = PlatformServer.start();
        // Drops a usage logger singleton built during an earlier test so it is made afresh.
        ApiUsageLogger.instance = null;
        // The options provider, named as the Cast framework reads it (the manifest can't name it
        // here, see the README); VdoCastOptionsProvider once it is in the build.
        String provider = "com.ralronia.aegis.cast.internal.VdoCastOptionsProvider";
        // Class.forName probes the class path: if VdoCastOptionsProvider is present it is named,
        // otherwise TestOptions is named instead.
        try {
            Class.forName(provider);
        } catch (ClassNotFoundException e) {
            provider = TestOptions.class.getName();
        }
        // Robolectric's package manager holds the app's PackageInfo. Meta-data written here is
        // where the framework reads the options provider class name under
        // OPTIONS_PROVIDER_CLASS_NAME_KEY.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // metaData is null when the manifest declares none, so a Bundle is made before the key is
        // put.
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY, provider);
        // Names the receiver for the framework. It is set before CastContext is obtained and
        // cleared in tearDown so later tests in the same JVM don't inherit it.
        System.setProperty(CastContext.DEVICE_PROPERTY, "Living room TV");
        castContext = CastContext.getSharedInstance(context);
    }

    @After
    public void tearDown() {
        System.clearProperty(CastContext.DEVICE_PROPERTY);
        server.stop();
    }

    private CastVdoPlayer newPlayer() {
        CastVdoPlayer player = new CastVdoPlayer(castContext);
        player.availabilityListenerRef = new WeakReference<>(availability);
        // Logs only the callbacks the tests assert on, as "state <playWhenReady> <state>",
        // "progress <ms>", "error <code>", "loadError <code>", "ended" and "loaded"; the other
        // callbacks do nothing.
        player.addPlaybackEventListener(new VdoPlayer.PlaybackEventListener() {
            public void onPlayerStateChanged(boolean playWhenReady, int state) { events.add("state " + playWhenReady + " " + state); }
            public void onTracksChanged(Track[] available, Track[] selected) { }
            public void onProgress(long positionMs) { events.add("progress " + positionMs); }
            public void onBufferUpdate(long bufferedPositionMs) { }
            public void onError(VdoInitParams params, ErrorDescription e) { events.add("error " + e.getCode()); }
            public void onMediaEnded(VdoInitParams params) { events.add("ended"); }
            public void onRenderedFirstFrame() { }
            public void onPlaybackSpeedChanged(float speed) { }
            public void onPlayerOptionChanged(PlayerOption playerOption) { }
            public void onLoaded(VdoInitParams params) { events.add("loaded"); }
            public void onLoadError(VdoInitParams params, ErrorDescription e) { events.add("loadError " + e.getCode()); }
            public void onLoading(VdoInitParams params) { }
        });
        return player;
    }

    /** The params the Flutter view makes (otp and playbackInfo), at a position as the player UI sets it. */
    private static VdoInitParams video(String videoId, int positionMs) throws Exception {
        VdoInitParams.Builder builder = new VdoInitParams.Builder();
        // The first session test expects the receiver's custom data to carry this same
        // encodeVideoId result.
        builder.setOtpAndPlaybackInfo("otp-" + videoId, PlaybackUtils.encodeVideoId(videoId));
        builder.minResolution = positionMs;
        return builder.build();
    }

    private RemoteMediaClient startAndLoad(CastVdoPlayer player, String videoId, int positionMs) throws Exception {
        // The session is started before load, so the client returned below belongs to the session
        // the player loaded into.
        castContext.getSessionManager().startSession(null);
        player.load(video(videoId, positionMs));
        // Waits for either outcome, so a failed load ends the wait at once and the caller's
        // assertions report it instead of timing out.
        await(() -> has("loaded") || has("loadError"));
        return castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // On timeout, the failure message is the whole event log.
        TestProcess.await(condition, () -> events);
    }

    private boolean has(String prefix) {
        // A prefix match: has("loadError") matches any load error code, while has("loadError
        // 5135") needs that code. Matching is case-sensitive, so "loaded" never matches
        // "loadError".
        return events.stream().anyMatch(e -> e.startsWith(prefix));
    }

    private long lastProgress() {
        // Throws NullPointerException at substring if no progress event was logged, so callers use
        // it only once progress is expected.
        String last = null;
        // Scans the whole log so the result is the latest progress, not the first.
        for (String event : events) {
            if (event.startsWith("progress ")) last = event;
        }
        return Long.parseLong(last.substring("progress ".length()));
    }

    @Test
    @Config(shadows = GooglePlayServicesShadow.class)
    public void castIsAvailableWithPlayServicesButNotOnATv() {
        // With GooglePlayServicesShadow in place, a normal device reports cast available;
        // switching the UI mode to television makes the same call return false.
        assertTrue(PlayerUtils.isCastAvailable(context));
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertFalse(PlayerUtils.isCastAvailable(context));
    }

    @Test
    public void aSessionLoadsTheVideoAtItsPositionAndItsEndHandsThePositionBack() throws Exception {
        CastVdoPlayer player = newPlayer();
        // Loads clip3 at 1500 ms.
        RemoteMediaClient client = startAndLoad(player, "clip3", 1500);

        // the session made the player's client available; the receiver has the DASH source with
        // its title, poster, caption tracks (the default one on) and the playbackInfo, at 1.5 s
        assertTrue(events.toString(), has("loaded") && events.indexOf("available") < events.indexOf("loaded"));
        MediaInfo media = client.getMediaInfo();
        // Only the suffix is checked, since the host part comes from the server's port.
        assertTrue(media.getContentId(), media.getContentId().endsWith("/media/clip3/dash/manifest.mpd"));
        assertEquals("application/dash+xml", media.getContentType());
        assertEquals("Test pattern with captions", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(media.getMetadata().getImages().get(0).getUrl().toString().endsWith("/media/clip3/poster.png"));
        List<MediaTrack> tracks = media.getMediaTracks();
        // Two caption tracks, English first and then the hi.vtt file.
        assertEquals(2, tracks.size());
        assertEquals("en", tracks.get(0).getLanguage());
        assertTrue(tracks.get(1).getContentId().endsWith("/media/clip3/captions/hi.vtt"));
        // Exactly the first track's id is active after load.
        assertArrayEquals(new long[]{tracks.get(0).getId()}, client.getMediaStatus().getActiveTrackIds());
        // The playbackInfo from the params is carried back unchanged in the receiver's custom
        // data; the resume case in the error test builds custom data the same way.
        assertEquals(PlaybackUtils.encodeVideoId("clip3"), media.getCustomData().getString("playbackInfo"));
        // The first progress report is the load position, 1500.
        assertTrue(events.toString(), events.contains("progress 1500"));
        assertEquals("Test pattern with captions", player.title.getValue());
        assertEquals(Boolean.TRUE, player.sessionMatch.getValue());
        assertTrue(events.toString(), has("state true 3"));

        // the receiver plays on; ending the session hands back its last reported position
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ending the session should make the player drop its client and keep the last reported
        // position.
        castContext.getSessionManager().endCurrentSession(true);
        // Runs the callbacks posted by ending the session before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(events.toString(), has("unavailable"));
        assertNull(player.remoteMediaClient);
        assertTrue(events.toString(), lastProgress() >= 3000);
        // Once the session is over, getCurrentPosition answers from the receiver's last progress
        // report.
        assertEquals(lastProgress(), player.getCurrentPosition());
    }

    @Test
    public void autoplayOffLoadsTheVideoPausedOnTheReceiver() throws Exception {
        // Here the session starts before the player exists; startAndLoad starts it after
        // newPlayer.
        castContext.getSessionManager().startSession(null);
        // Builder(params) starts from clip3's params, and only autoplay is changed.
        VdoInitParams.Builder paused = new VdoInitParams.Builder(video("clip3", 0));
        paused.autoplayEnabled = false;
        newPlayer().load(paused.build());
        await(() -> has("loaded"));
        assertTrue(castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().isPaused());
    }

    @Test
    public void theControlsDriveTheReceiver() throws Exception {
        CastVdoPlayer player = newPlayer();
        RemoteMediaClient client = startAndLoad(player, "clip3", 0);

        // Pausing shows up both as "state false 3" on the listener and as isPaused on the client.
        player.setPlayWhenReady(false);
        await(() -> has("state false 3"));
        assertTrue(client.isPaused());
        // Seek and speed are set while paused, so after idling the position stays at 1200.
        player.seekTo(1200);
        player.setPlaybackSpeed(1.5f);
        shadowOf(getMainLooper()).idle();
        assertEquals(1200, player.getCurrentPosition());
        assertEquals(1.5f, player.getPlaybackSpeed(), 0f);
        player.setPlayWhenReady(true);
        // One second of looper time at 1.5x moves the position 1500 ms: 1200 + 1500 = 2700.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(client.isPlaying());
        assertEquals(2700, player.getCurrentPosition());
        // stop leaves the receiver idle; the player state falls from playing to ended
        player.stop();
        shadowOf(getMainLooper()).idle();
        // After stop, the client reports the idle player state.
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, client.getPlayerState());
    }

    @Test
    public void theVolumeBarFollowsTheReceiverAndThenTheDevice() throws Exception {
        castContext.getSessionManager().startSession(null);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        SeekBar bar = new SeekBar(context);
        // The volumizer is given the session manager so it can switch between the receiver's
        // volume and the device's volume as sessions come and go.
        SeekBarCastAwareVolumizer volumizer = new SeekBarCastAwareVolumizer(context, castContext.getSessionManager(), bar);
        // A lifecycle owner whose getLifecycle returns null; it only serves as the argument to
        // onStart and onStop.
        LifecycleOwner owner = () -> null;
        // onStart runs before any bar checks, and onStop at the end pairs with it.
        volumizer.onStart(owner);

        // 20 steps of 0.05 on the receiver, both ways
        assertEquals(20, bar.getMax());
        // Full progress, 20 steps of 0.05, is volume 1.0 on the receiver.
        assertEquals(20, bar.getProgress());
        // 10 steps of 0.05 set the session volume to 0.5.
        bar.setProgress(10);
        assertEquals(0.5, session.getVolume(), 1e-9);
        // A change made on the receiver side: 0.25 / 0.05 = 5 steps once the looper has run.
        session.setVolume(0.25);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, bar.getProgress());

        // with the session over, the bar is the device's music volume (the volume keys)
        castContext.getSessionManager().endCurrentSession(true);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // After the session ends, the bar's max switches to the music stream's max.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        bar.setProgress(3);
        // Setting progress writes the step straight to the music stream.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The stream volume is changed outside the bar, then a change is announced on the system
        // settings URI and the looper is idled before the bar is read.
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(7, bar.getProgress());
        volumizer.onStop(owner);
    }

    @Test
    public void loadAndResumeFailuresReachTheListenersWithTheirCodes() throws Exception {
        CastVdoPlayer player = newPlayer();
        castContext.getSessionManager().startSession(null);

        // params without a playbackInfo: 4101
        VdoInitParams.Builder noInfo = new VdoInitParams.Builder();
        // Only an otp is set, with no playbackInfo.
        noInfo.otp = "otp-x";
        // This load should fail with 4101; the next load starts without waiting for it.
        player.load(noInfo.build());
        // a video the meta server doesn't know: its error code from the body, 5135
        player.load(video("nosuch", 0));
        // await ends on the failure reported for the unknown video, and 4101 is then checked as
        // already logged.
        await(() -> has("loadError 5135"));
        assertTrue(events.toString(), has("loadError 4101"));

        // a receiver holding this video with a meta that doesn't parse can't be resumed: 3103
        RemoteMediaClient client = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        VdoInitParams params = video("clip3", 0);
        // playbackInfo matches params, but meta is a plain string rather than a meta object.
        JSONObject customData = new JSONObject().put("playbackInfo", params.playbackInfo).put("meta", "not a meta");
        // Loads this media straight onto the receiver, under a URL unrelated to the server.
        client.load(new MediaLoadRequestData.Builder()
                .setMediaInfo(new MediaInfo.Builder("http://cdn.example/other.mpd").setCustomData(customData).build()).build());
        // tryResumeCastSession is expected to return true for these params; the failure to read
        // the meta shows up only after the looper runs, as loadError 3103.
        assertTrue(player.tryResumeCastSession(params));
        shadowOf(getMainLooper()).idle();
        assertTrue(events.toString(), has("loadError 3103"));
    }

    @Test
    public void theCaptionSearchFindsCuesAndMapsItsFailures() throws Exception {
        // Copy-on-write, since the listener is called from the search threads.
        List<Object> results = new CopyOnWriteArrayList<>();
        SubtitleSearchListener listener = new SubtitleSearchListener() {
            public void onError(Error errorCode) { results.add(errorCode); }
            public void onSubtitlesParsed(ArrayList list) { results.addAll(list); }
        };
        // Four URLs, one per expected outcome in order: a caption file, a host that can't resolve,
        // text with no scheme, and a JSON file that isn't captions.
        String[] urls = {"http://cdn.example/media/clip3/captions/en.vtt", "http://no-such-host.invalid/en.vtt",
                "no scheme", server.baseUrl() + "/media/clip3/meta.json"};
        for (String url : urls) {
            // Each search runs on its own thread and is joined before the looper is idled, so
            // results arrive in URL order.
            Thread search = new Thread(() -> new RequestCache().search(url, "TONE", listener));
            search.start();
            search.join();
            shadowOf(getMainLooper()).idle();
        }
        // One result per URL means the first search yielded exactly one cue for "TONE" and each of
        // the others one error.
        assertEquals(results.toString(), 4, results.size());
        SubtitleCue cue = (SubtitleCue) results.get(0);
        assertEquals(800, cue.startTime);
        assertEquals("A tone plays", cue.getText());
        assertEquals(SubtitleSearchListener.Error.NETWORK_ERROR, results.get(1));
        assertEquals(SubtitleSearchListener.Error.INVALID_FILE_URL, results.get(2));
        assertEquals(SubtitleSearchListener.Error.UNABLE_TO_PARSE_CAPTION_FILE, results.get(3));
    }
}
