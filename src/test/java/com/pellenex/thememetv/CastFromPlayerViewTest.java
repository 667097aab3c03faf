package com.pellenex.thememetv;

import android.content.Context;
import android.view.View;

import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.cast.CastVdoPlayer;
import com.ralronia.aegis.core.net.PlayerUtils;
import com.ralronia.aegis.core.playback.CmcdDefaults;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import com.ralronia.standin.GooglePlayServicesShadow;
import com.ralronia.standin.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.flutter.start.DartConsole;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casting from the player view at the app's start: Dart creates the view and loads the video (as
 * DartConsole plays it), the cast button starts a session on the stand-in receiver (stubs/), and
 * the platform stand-in on 127.0.0.1 serves the meta.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GooglePlayServicesShadow.class)
public class CastFromPlayerViewTest {
    private static final String CALL = "call com.ralronia.flutter.vdoplayer_0 ";
    /** clip1 by otp and playbackInfo (Base64 {"videoId": "clip1"}) */
    private static final String CLIP1_INFO = "eyJ2aWRlb0lkIjoiY2xpcDEifQ==";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> lines = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private DartConsole dart;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
        PlayerUtils.castState = 1;
    }

    @After
    public void tearDown() {
        // no session or cast state outlives the test
        if (CastContext.getSharedInstance() != null) {
            CastContext.getSharedInstance().setDevice(null);
        }
        PlayerUtils.castState = 1;
        System.clearProperty(CastContext.DEVICE_PROPERTY);
        if (CmcdDefaults.instance != null) {
            CmcdDefaults.instance.release(context, "0");
        }
        server.stop();
        WorkManagerImpl.setDelegate(null);
    }

    private void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartConsole(controller, controller.get().getFlutterEngine(), lines::add);
        run("view com.ralronia.flutter.vdoplayer/player {\"showControls\": true}");
    }

    private List<String> run(String line) {
        lines.clear();
        dart.handle(line);
        return new ArrayList<>(lines);
    }

    private void until(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            run("wait 20");
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private VdoPlayerUIFragment fragment() {
        return (VdoPlayerUIFragment) controller.get().getSupportFragmentManager().findFragmentByTag("VdoPlayerUIFragment");
    }

    /** Dart loads the video into the view; returns once the fragment has heard onLoaded. */
    private void load(String videoId) throws Exception {
        String info = PlaybackUtils.encodeVideoId(videoId);
        run(CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-" + videoId + "\", \"playbackInfo\": \"" + info + "\"}}");
        until(() -> fragment().getInitParams() != null && info.equals(fragment().getInitParams().playbackInfo));
    }

    /** Waits without moving the clock until the receiver has the video. */
    private static void awaitReceiver(RemoteMediaClient receiver, String videoId) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(getMainLooper()).idle();
            if (receiver.getMediaInfo() != null && receiver.getMediaInfo().getContentId().contains("/media/" + videoId + "/")) return;
            Thread.sleep(10);
        }
        fail("the receiver never loaded " + videoId);
    }

    @Test
    public void theCastButtonShowsWhileAReceiverIsThere() {
        startApp();
        View castButton = fragment().controlView.castButton;
        assertEquals(View.GONE, castButton.getVisibility());
        CastContext castContext = CastContext.getSharedInstance();
        castContext.setDevice("Living room TV");
        assertEquals(View.VISIBLE, castButton.getVisibility());
        castContext.setDevice(null);
        assertEquals(View.GONE, castButton.getVisibility());
    }

    @Test
    public void aReceiverOnBeforeTheStartShowsTheCastButtonAndItsTapStartsASession() {
        System.setProperty(CastContext.DEVICE_PROPERTY, "Living room TV");
        startApp();
        View castButton = fragment().controlView.castButton;
        assertEquals(View.VISIBLE, castButton.getVisibility());
        castButton.performClick();
        assertTrue(CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().isConnected());
        assertEquals(View.VISIBLE, fragment().getCastConnectView().getVisibility());
    }

    @Test
    public void aSessionStartedWhileTheVideoPlaysMovesItToTheReceiverAndItsEndHandsItBack() throws Exception {
        System.setProperty(CastContext.DEVICE_PROPERTY, "Living room TV");
        startApp();
        run(CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-clip1\", \"playbackInfo\": \"" + CLIP1_INFO + "\"}}");
        VdoPlayerUIFragment fragment = fragment();
        VdoPlayer local = fragment.getSupportFragment().getPlayer();
        until(() -> local.getPlaybackState() == 3 && local.getPlayWhenReady());
        run(CALL + "seek 300");

        // a video loaded from Dart has no videoId, so it counts as saved offline and its cast
        // button is hidden; the session is started by the Cast framework (its route chooser)
        assertEquals(View.GONE, fragment.controlView.castButton.getVisibility());
        CastContext.getSharedInstance().getSessionManager().startSession(null);
        CastVdoPlayer cast = fragment.getCastPlayer();
        RemoteMediaClient receiver = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        // the local player pauses; the meta comes from the platform stand-in, then the receiver
        // loads the video at the local position (the clock stands still while waiting)
        assertFalse(local.getPlayWhenReady());
        awaitReceiver(receiver, "clip1");
        MediaInfo media = receiver.getMediaInfo();
        assertTrue(media.getContentId(), media.getContentId().endsWith("/media/clip1/dash/manifest.mpd"));
        assertEquals("Test pattern", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        long start = receiver.getApproximateStreamPosition();
        assertTrue("receiver at " + start, start >= 300 && start < 1000);
        assertEquals(fragment.getInitParams().minResolution, start);
        assertTrue(receiver.isPlaying());
        assertEquals(fragment.getCurrentPlayer(), cast);
        // the connect view replaces the controls, with the title and the receiver's name
        assertEquals(View.VISIBLE, fragment.getCastConnectView().getVisibility());
        assertEquals(View.GONE, fragment.controlView.getVisibility());
        shadowOf(getMainLooper()).idle();
        assertEquals("Test pattern", fragment.getCastConnectView().titleView.getText().toString());
        assertTrue(fragment.getCastConnectView().deviceInfoView.getText().toString().endsWith("Living room TV"));

        // the receiver plays on and reports its position each second; the disconnect button ends
        // the session and the local player plays on from the last reported position
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        fragment.getCastConnectView().disconnectButton.performClick();
        assertEquals(fragment.getPlayer(), fragment.getCurrentPlayer());
        long last = cast.getCurrentPosition();
        assertTrue("receiver at " + last, last >= start + 1000);
        assertEquals(last, local.getCurrentPosition(), 100);
        assertTrue(local.getPlayWhenReady());
        assertEquals(View.GONE, fragment.getCastConnectView().getVisibility());
        assertEquals(View.VISIBLE, fragment.controlView.getVisibility());
    }

    @Test
    public void aVideoLoadedDuringASessionIsOfferedToTheReceiverAndItsPlayControlSendsIt() throws Exception {
        System.setProperty(CastContext.DEVICE_PROPERTY, "Living room TV");
        startApp();
        VdoPlayerUIFragment fragment = fragment();
        fragment.controlView.castButton.performClick();
        RemoteMediaClient receiver = CastContext.getSharedInstance().getSessionManager().getCurrentCastSession().getRemoteMediaClient();

        // the connect view offers the video's play control, which sends it to the receiver
        View playOnCast = fragment.getCastConnectView().playOnCastView;
        View title = fragment.getCastConnectView().titleView;
        load("clip1");
        assertEquals(fragment.getCastPlayer(), fragment.getCurrentPlayer());
        assertFalse(fragment.getPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, playOnCast.getVisibility());
        playOnCast.performClick();
        awaitReceiver(receiver, "clip1");
        assertEquals(PlaybackUtils.encodeVideoId("clip1"), receiver.getMediaInfo().getCustomData().getString("playbackInfo"));

        // another video: its play control; the one on the receiver: its title
        load("clip3");
        assertEquals(View.VISIBLE, playOnCast.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        load("clip1");
        assertEquals(View.GONE, playOnCast.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
    }
}
