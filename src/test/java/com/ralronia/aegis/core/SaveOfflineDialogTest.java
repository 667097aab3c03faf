/*
 * Checks the save-offline sheet against a local PlatformServer under the WidevineDevice shadow.
 * setUp starts the server and TestProcess for each test. tearDown stops the server and clears
 * WorkManager's static delegate. openSheet hosts a VdoPlayerUIFragment in an AppCompat activity
 * and shows OptionSelectorDialog with that fragment's download handler. Each test then waits,
 * through the looper-driving await, either for the offline metadata to load and the chosen tracks
 * to reach VdoDownloadManager, or for an error toast.
 */
package com.ralronia.aegis.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.impl.WorkManagerImpl;

import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.R;
import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.offline.DownloadRequest;
import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.ui.view.VdoPlayerUIFragment;
import com.ralronia.standin.PlatformServer;
import com.ralronia.standin.WidevineDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player UI's save-offline sheet against the platform stand-in: it lists the clip's video
 * tracks, and the chosen one goes with the first audio track to its listener, which starts the
 * download. The Widevine L3 device is the offline tests' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidevineDevice.class)
public class SaveOfflineDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        TestProcess.start(context);
    }

    @After
    public void tearDown() {
        server.stop();
        // The delegate is static, so clearing it keeps this test's WorkManager from being handed
        // to the next test.
        WorkManagerImpl.setDelegate(null);
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // On timeout the server's recorded calls become the failure message, showing which
        // requests were made.
        TestProcess.await(condition, () -> server.calls);
    }

    /** Opens the sheet as the player UI's save-offline button does, with the UI's handler. */
    private OptionSelectorDialog openSheet(String videoId) throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompat widgets need an AppCompat theme. It is set on the unstarted activity so that
        // it applies before setup runs onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        // The fragment needs a container with an id in the activity's layout, so one is generated.
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        VdoPlayerUIFragment ui = new VdoPlayerUIFragment();
        Bundle args = new Bundle();
        args.putBoolean("showControls", false);
        ui.setArguments(args);
        // commitNow attaches the fragment synchronously, so its child fragment manager can show
        // the dialog right away.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), ui).commitNow();
        // The OTP is built as "otp-" plus the id, alongside the encoded video id.
        OptionSelectorDialog dialog = new OptionSelectorDialog("otp-" + videoId,
                PlaybackUtils.encodeVideoId(videoId), null, ui.downloadSelectionHandler);
        dialog.show(ui.getChildFragmentManager(), OptionSelectorDialog.class.getName());
        return dialog;
    }

    @Test
    public void chosenVideoTrackGoesWithTheFirstAudioTrackToTheDownload() throws Exception {
        OptionSelectorDialog dialog = openSheet("clip1");
        // options stays null until the offline metadata is fetched and parsed.
        await(() -> dialog.options != null);

        // the offline meta from the stand-in: one button a video track
        assertEquals("/api/meta/o/clip1", server.callsTo("GET", "/api/meta/o/").get(0).path);
        Track[] tracks = dialog.options.tracks;
        // Kind 2 selects the video tracks and kind 1 the audio tracks, as indices into the same
        // tracks array.
        int[] video = OptionSelectorDialog.findTrackIndices(tracks, 2);
        int[] audio = OptionSelectorDialog.findTrackIndices(tracks, 1);
        RadioGroup group = dialog.requireView().findViewById(R.id.rg_video);
        // The sheet has one radio button per video track.
        assertEquals(video.length, group.getChildCount());
        ((RadioButton) group.getChildAt(video.length - 1)).setChecked(true);
        dialog.requireView().findViewById(R.id.btn_download).performClick();

        // the listener starts the download of that video track with the first audio track
        int[] expected = {video[video.length - 1], audio[0]};
        // The request holds indices in ascending order. For example, video {1, 2} and audio {0}
        // give {2, 0}, which sorts to {0, 2}.
        Arrays.sort(expected);
        // The request the download started with is read from the downloader's helper callback.
        DownloadRequest started = VdoDownloadManager.getInstance(context).downloader.helperCallback.request;
        assertEquals("clip1", started.selections.downloadOptions.mediaId);
        assertArrayEquals(expected, started.selections.selectedTracks);
    }

    @Test
    public void anUnknownVideoClosesTheSheetWithTheError() throws Exception {
        OptionSelectorDialog dialog = openSheet("nosuch");
        // The error appears only as a toast, so the test waits for one.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        // the stand-in's 404 for the offline meta: the sheet says so and closes, nothing is listed
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5135"));
        // Idling lets the dismissal run before isAdded is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertTrue(dialog.selectedTrackIndices.isEmpty());
    }
}
