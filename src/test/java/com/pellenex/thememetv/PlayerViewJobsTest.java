/*
 * Robolectric tests that drive the player platform view as Dart would, through DartConsole
 * attached to MainActivity's Flutter engine. "view" creates the view, "listen" subscribes to its
 * event channel, "call" invokes its method channel, and "wait" lets the app run. Each test gets a
 * new PlatformServer, TestProcess and activity; tearDown releases CmcdDefaults, stops the server
 * and clears WorkManager's delegate. Helpers collect heard lines until an expected text appears,
 * take a call's reply, and open or choose entries in the control view's bottom sheets.
 */
package com.pellenex.thememetv;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.media.AudioManager;
import android.view.View;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import org.robolectric.RuntimeEnvironment;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.SessionCommand;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.WorkManagerImpl;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.core.playback.CmcdDefaults;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.internal.VdoPlaybackService;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import com.ralronia.aegis.ui.view.internal.ControlView;
import com.ralronia.aegis.ui.view.internal.OptionsBottomSheet;
import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;
import com.ralronia.standin.PlatformServer;
import com.ralronia.standin.WidevineDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.flutter.start.DartConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player view's jobs from the app's start: Dart creates the view and calls its channels, as
 * DartConsole plays it, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewJobsTest {
    private static final String VIEW = "view com.ralronia.flutter.vdoplayer/player ";
    private static final String CALL = "call com.ralronia.flutter.vdoplayer_0 ";
    /**
     * The method and event channel names end in the id of view 0, the first view created, which
     * "dispose 0" also uses.
     */
    private static final String EVENTS = "com.ralronia.flutter.vdoplayer.events_0";
    /** clip1 by otp and playbackInfo (Base64 {"videoId": "clip1"}) */
    private static final String CLIP1 = CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-clip1\","
            + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoiY2xpcDEifQ==\"}}";
    /** clip3: captions en and hi, chapters, player options */
    private static final String CLIP3 = CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-clip3\","
            + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoiY2xpcDMifQ==\"}}";

    /** clip4: clip1's media, speeds 0.75, 1.25 and 2 */
    private static final String CLIP4 = CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-clip4\","
            + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoiY2xpcDQifQ==\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> lines = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private DartConsole dart;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // lines::add collects everything the console reports, and run() clears it for each
        // command.
        dart = new DartConsole(controller, controller.get().getFlutterEngine(), lines::add);
    }

    @After
    public void tearDown() {
        // CmcdDefaults.instance is static, so it is released here to stop a load from carrying its
        // state into the next test.
        if (CmcdDefaults.instance != null) {
            CmcdDefaults.instance.release(context, "0");
        }
        server.stop();
        // Resetting WorkManager's static delegate means the next test's process gets a new
        // instance instead of this one.
        WorkManagerImpl.setDelegate(null);
    }

    private List<String> run(String line) {
        lines.clear();
        dart.handle(line);
        return new ArrayList<>(lines);
    }

    /** Lets the app run until Dart has heard (in heard, which grows) a line containing text. */
    private List<String> until(List<String> heard, String text) {
        // The loop runs at most 300 rounds of "wait 20", about 6 s of app time, and stops as soon
        // as any line contains text; heard grows in place, so the caller keeps everything heard.
        for (int i = 0; i < 300 && !has(heard, text); i++) {
            heard.addAll(run("wait 20"));
        }
        if (!has(heard, text)) {
            fail("never heard " + text + ": " + heard);
        }
        return heard;
    }

    /** The app's reply to a call (the events that Dart hears meanwhile aside). */
    private String reply(String call) {
        // Events can be heard while a call runs, so the first "-> " line is taken; "no reply"
        // makes an equality check fail with a readable value.
        return run(call).stream().filter(l -> l.startsWith("-> ")).findFirst().orElse("no reply");
    }

    private static boolean has(List<String> heard, String text) {
        // This is a substring match, so text can be any part of a line.
        return heard.stream().anyMatch(l -> l.contains(text));
    }

    private List<String> createAndLoad(String params) {
        return createAndLoad(params, CLIP1);
    }

    private List<String> createAndLoad(String params, String load) {
        // The order matters: the view must exist before its events are listened to, and the
        // listener must be in place before load so no loading event is missed.
        List<String> heard = new ArrayList<>(run(VIEW + params));
        heard.addAll(run("listen " + EVENTS));
        heard.addAll(run(load));
        // Returns once the player reports the ready state, with every line heard since the view
        // was created.
        return until(heard, "\"playbackState\":\"ready\"");
    }

    @Test
    public void theViewPlacesTheFragmentAndTellsDartThePlayerIsCreated() {
        List<String> heard = run(VIEW + "{\"showControls\": true, \"aspectRatio\": 1.5}");
        // Dart is told on the view-0 channel that the player exists, and the fragment is added
        // under the tag that fragment() looks up.
        assertTrue(heard.toString(), heard.contains("<- com.ralronia.flutter.vdoplayer_0 onPlatformPlayerCreated 0"));
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("VdoPlayerUIFragment") != null);
    }

    @Test
    public void aHostThatIsNoFragmentActivityGetsAPlatformException() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // With the engine attached to a plain Activity, the host is not a FragmentActivity, so
        // creating the view reports onPlatformException with errorCode -101.
        controller.get().getFlutterEngine().attachToActivity(plain);
        List<String> heard = run(VIEW + "{\"showControls\": true}");
        assertTrue(heard.toString(), has(heard, "onPlatformException {\"errorDescription\":{\"errorCode\":-101"));
    }

    @Test
    public void loadPlaysTheVideoAndDartHearsEachStep() {
        // Waiting continues past the ready state until the clip ends, so heard holds the full
        // sequence of events.
        List<String> heard = until(createAndLoad("{\"showControls\": true}"), "onMediaEnded");
        String order = String.join("\n", heard);
        // (?s) lets "." match newlines; the pattern fixes the order loading, loaded, a reply with
        // mediaId clip1, tracks changed, ready, progress and ended.
        assertTrue(order, order.matches("(?s).*onLoading .*onLoaded .*-> \\{.*\"mediaId\":\"clip1\".*"
                + "\"name\":\"onTracksChanged\".*\"playbackState\":\"ready\".*onProgress .*onMediaEnded.*"));
    }

    @Test
    public void anUnknownVideoGivesALoadErrorAndAnErrorEvent() {
        run(VIEW + "{\"showControls\": true}");
        run("listen " + EVENTS);
        // With this otp and playbackInfo the load fails; waiting goes on until the onError event,
        // and onLoadError with 5135 should be heard as well.
        List<String> heard = until(run(CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-x\","
                + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoibm9uZSJ9\"}}"), "\"name\":\"onError\"");
        assertTrue(heard.toString(), has(heard, "onLoadError {") && has(heard, "\"errorCode\":5135"));
    }

    @Test
    public void controlsActOnThePlayer() {
        createAndLoad("{\"showControls\": true}");
        assertEquals("-> null", reply(CALL + "setPlayWhenReady false"));
        assertEquals("-> false", reply(CALL + "getPlayWhenReady"));
        // After a seek, the position reads back as 1000 straight away, with no wait in between.
        assertTrue(run(CALL + "seek 1000").contains("-> null"));
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).contains("\"position\":1000"));
        List<String> heard = run(CALL + "setPlaybackSpeed 1.5");
        // Nothing is checked in the reply; the speed change is confirmed by the event Dart hears.
        assertTrue(heard.toString(), has(heard, "{\"name\":\"onPlaybackSpeedChanged\",\"value\":1.5}"));
        assertEquals("-> 2000", reply(CALL + "getDuration"));
        // An unknown property name answers null rather than an error.
        assertEquals("-> null", reply(CALL + "getPlaybackProperty \"unknown\""));
    }

    @Test
    public void tracksAreListedAndSelectedByIdAndCaptionLanguage() {
        List<String> heard = createAndLoad("{\"showControls\": true}", CLIP3);
        // the device's decoders play clip3's video and audio; its captions are en (the default) and hi
        assertTrue(heard.toString(), selected(heard).matches(".*\"id\":0,.*\"type\":2.*\"id\":32,.*\"type\":1.*\"language\":\"en\".*"));
        assertTrue(heard.toString(), has(heard, "\"language\":\"hi\",\"bitrate\":-1,\"id\":96,\"label\":\"Hindi\",\"type\":3"));

        // null turns captions off; a caption track is picked by its label
        heard = callAndWait("setSubtitleLanguage null");
        // heard.get(0) is the call's reply, because callAndWait runs the call before the wait;
        // once captions are off, no type-3 track stays selected.
        assertTrue(heard.toString(), heard.get(0).equals("-> true") && !selected(heard).contains("\"type\":3"));
        heard = callAndWait("setSubtitleLanguage \"Hindi\"");
        assertTrue(heard.toString(), heard.get(0).equals("-> true") && selected(heard).contains("\"id\":96"));
        // a language that no text track has answers false, the selection stays
        assertEquals("-> false", reply(CALL + "setSubtitleLanguage \"xx\""));
        // a track id picks that track; an unknown one changes nothing
        heard = callAndWait("setAudioTrack 64");
        assertTrue(heard.toString(), heard.get(0).equals("-> null") && selected(heard).contains("\"id\":64"));
        // Unknown id 77 answers null just like a known id, so the reply alone cannot tell them
        // apart.
        assertEquals("-> null", reply(CALL + "setVideoTrack 77"));
        // setAdaptive takes no argument and answers null.
        assertEquals("-> null", reply(CALL + "setAdaptive"));
    }

    /** A call, and what Dart hears in the 50 ms after it. */
    private List<String> callAndWait(String call) {
        List<String> heard = run(CALL + call);
        // The 50 ms wait gives the call time to trigger events such as onTracksChanged, which are
        // appended after the call's own lines.
        heard.addAll(run("wait 50"));
        return heard;
    }

    /** The selected tracks of the last onTracksChanged event heard. */
    private static String selected(List<String> heard) {
        // Stays empty when no onTracksChanged was heard.
        String last = "";
        for (String line : heard) {
            if (line.contains("\"name\":\"onTracksChanged\"")) {
                // Keeps the text from the "selected" key onward, so matches see the selected
                // tracks and what follows them, not the fields before.
                last = line.substring(line.indexOf("\"selected\""));
            }
        }
        return last;
    }

    @Test
    public void theControlViewsButtonsActOnThePlayer() {
        createAndLoad("{\"showControls\": true}", CLIP3);
        ControlView controls = fragment().controlView;
        // The clip is playing after load, so one click on the play button pauses it.
        controls.playButton.performClick();
        assertTrue(run(CALL + "getPlayWhenReady").contains("-> false"));
        // forward and rewind step clip3's skip (1 s)
        run(CALL + "seek 0");
        controls.forwardButton.performClick();
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).contains("\"position\":1000"));
        controls.rewindButton.performClick();
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).contains("\"position\":0"));

        // each menu's sheet, and an entry chosen: clip3's speeds with 1x marked, 1.5 (the third)
        controls.speedButton.performClick();
        // The speed sheet's items are the clip's speeds as doubles; row 1, the 1.0 entry, carries
        // the mark.
        assertEquals(List.of(0.5, 1.0, 1.5), sheet().getItems());
        assertEquals(List.of(1), marked());
        // choose(2, 1) picks the third item, 1.5, with type 1.
        assertTrue(has(choose(2, 1), "{\"name\":\"onPlaybackSpeedChanged\",\"value\":1.5}"));
        // quality: Auto, then the video track
        controls.qualityButton.performClick();
        List<Object> quality = sheet().getItems();
        // The quality sheet holds Auto followed by the one video track, id 0.
        assertTrue(labels(quality), labels(quality).startsWith("[Auto, ") && quality.size() == 2
                && ((ControlView.TrackMenuItem) quality.get(1)).track.id == 0);
        // captions: Off, English, Hindi
        controls.captionButton.performClick();
        assertTrue(labels(sheet().getItems()).matches("\\[Off, .*English.*, .*Hindi.*\\]"));
        // Index 2 of the captions sheet is Hindi, chosen with type 6, and it becomes the selected
        // id 96.
        assertTrue(selected(choose(2, 6)).contains("\"id\":96"));

        // clip4's speeds lack the current one and 1x: the closest is marked, and a pick is played
        until(run(CLIP4), "onLoaded ");
        controls.speedButton.performClick();
        assertEquals(List.of(0.75, 1.25, 2.0), sheet().getItems());
        assertEquals(1, marked().size());
        // The items come in as given; choosing index 2 plays speed 2, which the event reports as
        // the integer 2.
        assertTrue(has(choose(2, 1), "{\"name\":\"onPlaybackSpeedChanged\",\"value\":2}"));
    }

    /** The rows of the sheet on show that carry the mark. */
    private List<Integer> marked() {
        // Only rows laid out as children of the list are checked, and an index is a child
        // position; a row counts when its icon is VISIBLE.
        RecyclerView list = sheet().getRecyclerView();
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(com.ralronia.aegis.R.id.icon).getVisibility() == View.VISIBLE) {
                marked.add(i);
            }
        }
        return marked;
    }

    private OptionsBottomSheet sheet() {
        // A short wait lets the sheet fragment come up before it is looked up by its class-name
        // tag; the lookup gives null if no sheet is showing.
        run("wait 20");
        return (OptionsBottomSheet) fragment().getChildFragmentManager()
                .findFragmentByTag(OptionsBottomSheet.class.getName());
    }

    /** Chooses the entry at index of the sheet on show (of the given type); answers what Dart heard then. */
    private List<String> choose(int index, int type) {
        OptionsBottomSheet sheet = sheet();
        // The sheet's selection listener is called directly instead of clicking a row, passing the
        // item, its index and the type.
        sheet.getSelectionListener().onOptionSelected(sheet.getItems().get(index), index, type);
        return run("wait 50");
    }

    private static String labels(List<Object> items) {
        List<String> labels = new ArrayList<>();
        for (Object item : items) {
            // Every item is cast to TrackMenuItem, so this helper suits the quality and caption
            // sheets but not the speed sheet, whose items are Doubles.
            labels.add(((ControlView.TrackMenuItem) item).label);
        }
        return labels.toString();
    }

    @Test
    public void fullscreenBackResizeAndPictureInPictureReachTheView() {
        createAndLoad("{\"showControls\": true}");
        VdoPlayerUIFragment fragment = fragment();
        List<String> heard = run(CALL + "enterFullScreen");
        // Entering fullscreen tells Dart onFullscreenAction true, and back in fullscreen sends
        // false, answers null and leaves fullscreen.
        assertTrue(heard.toString(), heard.contains("<- com.ralronia.flutter.vdoplayer_0 onFullscreenAction true"));
        assertTrue(fragment.isFullscreen);
        heard = run(CALL + "onBackPressed");
        assertTrue(heard.toString(), heard.contains("<- com.ralronia.flutter.vdoplayer_0 onFullscreenAction false")
                && heard.contains("-> null"));
        assertTrue(!fragment.isFullscreen);

        assertEquals("-> null", reply(CALL + "setResizeMode \"ResizeMode.zoom\""));
        // The player view reports 4 for zoom and 3 for fill.
        assertEquals(4, fragment.getSupportFragment().playerView.getResizeMode());
        run(CALL + "setResizeMode \"ResizeMode.fill\"");
        assertEquals(3, fragment.getSupportFragment().playerView.getResizeMode());

        // PiP is entered through the activity's channel, not the player view's, and the control
        // view follows the change.
        run("call com.pellenex.thememetv/pip enterPiP");
        assertTrue(fragment.controlView.inPictureInPicture);
        run("pip-close");
        assertTrue(!fragment.controlView.inPictureInPicture);
    }

    private VdoPlayerUIFragment fragment() {
        return (VdoPlayerUIFragment) controller.get().getSupportFragmentManager().findFragmentByTag("VdoPlayerUIFragment");
    }

    @Test
    public void withoutControlsTheMediaSessionAndAudioFocusFollowThePlayer() {
        // Without controls, the view sets a media session controller on the activity; after load
        // it reports playing, and audio focus has been requested.
        createAndLoad("{\"showControls\": false}");
        // the session's controller, as the view sets it on the activity
        MediaControllerCompat session = MediaControllerCompat.getMediaController(controller.get());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getPlaybackState().getState());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(shadowOf(audio).getLastAudioFocusRequest() != null);

        run(CALL + "setPlayWhenReady false");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.getPlaybackState().getState());
        // Playing to the end leaves the audio focus abandoned.
        until(run(CALL + "setPlayWhenReady true"), "onMediaEnded");
        assertTrue(shadowOf(audio).getLastAbandonedAudioFocusListener() != null);
    }

    @Test
    public void disposeRemovesTheFragmentAndStopsThePlayer() throws Exception {
        createAndLoad("{\"showControls\": true}");
        // The player is captured before dispose, because fragment() returns null afterwards.
        VdoPlayer player = fragment().getSupportFragment().getPlayer();
        run("dispose 0");
        assertTrue(fragment() == null);
        assertEquals(1, player.getPlaybackState());
    }


    @Test
    public void backgroundPlaybackGoesThroughThePlaybackServiceWhoseStopCommandStopsIt() {
        // The stored setting asks for playback to continue on app exit; commit() writes
        // synchronously, so the value is in place before the view loads.
        context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE).edit()
                .putString("VDO_REQUESTED_PLAYBACK_MODE", "CONTINUE_PLAYBACK_ON_APP_EXIT").commit();
        // the system part: the view's controller is bound to the service
        Intent bind = new Intent(MediaLibraryService.SERVICE_INTERFACE)
                .setClassName(context, VdoPlaybackService.class.getName());
        VdoPlaybackService service = Robolectric.buildService(VdoPlaybackService.class, bind).create().get();
        // Robolectric does not bind services by itself; this maps the service component to the
        // binder from onBind, so the view's controller connects to this instance.
        shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, VdoPlaybackService.class), service.onBind(bind));

        createAndLoad("{\"showControls\": true}");
        Player player = fragment().getSupportFragment().playerView.mediaPlayer;
        // With this mode the view's player is a MediaController talking to the service's session.
        assertTrue(player instanceof MediaController);
        // the notification's Stop button sends the session this command
        ((MediaController) player).sendCustomCommand(new SessionCommand("VDO_COMMAND_STOP", Bundle.EMPTY), Bundle.EMPTY);
        // Starting from an empty list means only events heard after the command count.
        until(new ArrayList<>(), "\"playbackState\":\"idle\"");
        assertEquals(Player.STATE_IDLE, service.librarySession.getPlayer().getPlaybackState());
    }

    /** Opens the settings menu by its button; answers its entries. */
    private List<Object> settings() {
        fragment().controlView.settingsButton.performClick();
        return sheet().getItems();
    }

    /** Chooses an entry of the settings menu; answers what Dart heard then. */
    private List<String> setting(String entry) {
        // The entry must be in the settings menu; its index there is used with type 4.
        return choose(settings().indexOf(entry), 4);
    }

    @Test
    public void theSettingsMenuListsThePlayerOptionsEntriesAndChaptersSeek() throws Exception {
        createAndLoad("{\"showControls\": true}", CLIP3);
        // the caption search entry once the captions are searchable
        TestProcess.await(() -> fragment().controlView.searchButton.getVisibility() == android.view.View.VISIBLE, () -> lines);
        assertEquals(List.of("quality", "captions", "speed", "chapters", "captionSearch", "saveOffline", "feedback",
                "aboutPlayer"), settings());
        setting("chapters");
        // Choosing index 1, the Tone chapter, seeks into 1000 to 1999 ms, as the regex allows.
        assertTrue(sheet().getItems().toString().matches("\\[.*title=Start.*, .*title=Tone.*\\]"));
        choose(1, 2);
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).matches(".*\"position\":1[0-9]{3}.*"));
    }

    @Test
    public void settingsFeedbackSendsTheReport() throws Exception {
        createAndLoad("{\"showControls\": true}", CLIP3);
        setting("feedback");
        ((android.app.AlertDialog) fragment().dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestProcess.await(() -> server.callsTo("POST", "/api/playback/report").size() == 1, () -> server.calls);
    }

    @Test
    @Config(shadows = WidevineDevice.class)
    public void settingsSaveOfflineDownloadsAndClearOfflineVideosShowsThen() throws Exception {
        createAndLoad("{\"showControls\": true}", CLIP3);
        setting("saveOffline");
        OptionSelectorDialog sheet = (OptionSelectorDialog) fragment().getChildFragmentManager()
                .findFragmentByTag(OptionSelectorDialog.class.getName());
        // The options come from the server, so the test waits for them before pressing download.
        TestProcess.await(() -> sheet.options != null, () -> server.calls);
        sheet.requireView().findViewById(com.ralronia.aegis.R.id.btn_download).performClick();
        // the system runs the download service that the tracker starts; the view tells the user
        TestProcess.await(() -> {
            // Robolectric records started services but does not run them, so each poll starts any
            // download service the app requested, until the "Saving offline..." toast appears.
            Intent started = shadowOf((Application) context).getNextStartedService();
            if (started != null) Robolectric.buildService(VdoDownloadService.class, started).create().startCommand(0, 1);
            return "Saving offline...".equals(ShadowToast.getTextOfLatestToast());
        }, () -> server.calls);

        // with the download on the device, the next video's settings offer to clear the offline videos
        until(run(CLIP1), "onLoaded ");
        // After the next load, settings offer clearOfflineVideos once the control view knows
        // offline videos exist.
        TestProcess.await(() -> fragment().controlView.offlineVideosAvailable, () -> lines);
        assertTrue(settings().contains("clearOfflineVideos"));
    }

    @Test
    public void autoplayFalseLeavesTheVideoPausedAtItsStart() {
        createAndLoad("{\"showControls\": true}", CALL + "load {\"restore\": false, \"embedInfo\": {\"otp\": \"otp-clip1\","
                + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoiY2xpcDEifQ==\", \"autoplay\": false}}");
        // 500 ms pass while the player stays paused at position 0.
        run("wait 500");
        assertEquals("-> false", reply(CALL + "getPlayWhenReady"));
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).contains("\"position\":0"));
    }

    @Test
    public void theCaptionSearchButtonOpensTheDialogWhoseResultSeeks() throws Exception {
        createAndLoad("{\"showControls\": true}", CLIP3);
        // Pausing first means the position changes only through the search result.
        run(CALL + "setPlayWhenReady false");
        ControlView controls = fragment().controlView;
        // shown once the selected captions parse
        TestProcess.await(() -> controls.searchButton.getVisibility() == android.view.View.VISIBLE, () -> lines);
        controls.searchButton.performClick();
        // The dialog's layout is the first child of its content root; child 0 is the SearchView
        // and child 2 the results list.
        android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) controls.subtitleSearchDialog
                .findViewById(android.R.id.content)).getChildAt(0);
        ((androidx.appcompat.widget.SearchView) layout.getChildAt(0)).setQuery("tone", false);
        androidx.recyclerview.widget.RecyclerView results = (androidx.recyclerview.widget.RecyclerView) layout.getChildAt(2);
        TestProcess.await(() -> results.getChildCount() > 0, () -> lines);
        // "tone" gives exactly one result; clicking it seeks to 800 and closes the dialog.
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        assertTrue(run(CALL + "getPlaybackAndBufferedPositions").get(0).contains("\"position\":800"));
        assertTrue(!controls.subtitleSearchDialog.isShowing());
    }
}
