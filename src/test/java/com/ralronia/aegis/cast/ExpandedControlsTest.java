/*
 * Loads one clip onto a Cast receiver, then drives the receiver UI against that session and checks
 * the effect through RemoteMediaClient. The test first puts the options provider into the app
 * metadata, sets the device property, starts a PlatformServer and a session, and loads clip3
 * through CastVdoPlayer. The connect view and the expanded controls activity then read the same
 * CastContext and client. The device property, the session and the server are process-wide, so the
 * test clears each of them at the end.
 */
package com.ralronia.aegis.cast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.ralronia.aegis.TestProcess;
import com.ralronia.aegis.R;
import com.ralronia.aegis.cast.internal.CastConnectView;
import com.ralronia.aegis.cast.internal.CustomExpandedControlsActivity;
import com.ralronia.aegis.core.usage.ApiUsageLogger;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/**
 * The receiver's screens as the player view opens them: the connect view for the video on the
 * receiver and for another, and the expanded controls with their buttons, caption search and cue
 * seek, acting on the stand-in session.
 */
public class ExpandedControlsTest {
    @Test
    public void theConnectViewAndTheExpandedControlsActOnTheReceiver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PlatformServer server = PlatformServer.start();
        // Resets the static logger field before CastContext is created, so no instance left by an
        // earlier test in the same JVM is reused.
        ApiUsageLogger.instance = null;
        // Robolectric's mutable package info lets the test add manifest metadata. This must happen
        // before getSharedInstance is called.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // metaData can be null in Robolectric's package info, so a Bundle is made before the key
        // is put.
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY, "com.ralronia.aegis.cast.internal.VdoCastOptionsProvider");
        // Set before getSharedInstance. It is a system property, so it outlives the test unless it
        // is cleared at the end.
        System.setProperty(CastContext.DEVICE_PROPERTY, "TV");
        CastContext cc = CastContext.getSharedInstance(context);
                CastVdoPlayer player = new CastVdoPlayer(cc);
        // The session is started before load. The test then reads the player's remoteMediaClient.
        cc.getSessionManager().startSession(null);
        VdoInitParams.Builder b = new VdoInitParams.Builder();
        b.setOtpAndPlaybackInfo("otp-clip3", PlaybackUtils.encodeVideoId("clip3"));
        VdoInitParams params = b.build();
        player.load(params);
        // Loading is asynchronous, so this polls until the receiver reports media. The second
        // supplier gives the failure message on timeout.
        TestProcess.await(() -> player.remoteMediaClient.getMediaInfo() != null, () -> "no media on the receiver");
        RemoteMediaClient client = player.remoteMediaClient;
        assertNotNull(client.getMediaInfo());

        CastConnectView view = new CastConnectView(host);
        view.setCastContext(cc);
        // Passing the same playbackInfo that was loaded shows the title and hides play-on-cast.
        // Passing "other" at the next refresh gives the reverse.
        view.refresh(true, params.playbackInfo, player.title);
        assertEquals("Test pattern with captions", view.titleView.getText().toString());
        assertEquals(View.VISIBLE, view.titleView.getVisibility());
        assertEquals(View.GONE, view.playOnCastView.getVisibility());
        view.refresh(true, "other", player.title);
        assertEquals(View.GONE, view.titleView.getVisibility());
        assertEquals(View.VISIBLE, view.playOnCastView.getVisibility());
        view.deviceInfoView.performClick();
        // Robolectric records the intent instead of starting the activity, so the next line checks
        // the intent's target class.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomExpandedControlsActivity.class.getName(), started.getComponent().getClassName());

        // Built separately because the recorded intent above was never launched.
        ActivityController<CustomExpandedControlsActivity> ac = Robolectric.buildActivity(CustomExpandedControlsActivity.class).setup();
        CustomExpandedControlsActivity act = ac.get();
        // Runs posted UI updates so the title is filled before it is read.
        shadowOf(getMainLooper()).idle();
        TextView title = act.findViewById(R.id.tv_title);
        assertEquals("Test pattern with captions", title.getText().toString());
        act.findViewById(R.id.ivForward).performClick();
        // The forward button must move the stream at least 1000 ms past its start.
        assertTrue(client.getApproximateStreamPosition() >= 1000);
        act.findViewById(R.id.iv_play_pause).performClick();
        // The pause command's status change arrives through posted work, so the looper is idled
        // before isPaused is read.
        shadowOf(getMainLooper()).idle();
        assertTrue(client.isPaused());
        act.findViewById(R.id.iv_captions).performClick();
        // The captions button turns off every active track.
        assertEquals(0, client.getMediaStatus().getActiveTrackIds().length);
        // the caption search button opens the dialog; a query finds the cue, a tap on it seeks
        act.findViewById(R.id.iv_caption_search).performClick();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.widget.SearchView) dlg.findViewById(R.id.et_search)).setQuery("tone", false);
        androidx.recyclerview.widget.RecyclerView results = dlg.findViewById(R.id.rv_search_result);
        // Results fill in asynchronously. Exactly one cue is expected for "tone".
        TestProcess.await(() -> results.getChildCount() > 0, () -> "no cue shown");
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        // Tapping the cue seeks to its start, 800 ms, and closes the dialog.
        assertEquals(800, client.getApproximateStreamPosition());
        assertFalse(dlg.isShowing());
        act.findViewById(R.id.vdo_speed).performClick();
        shadowOf(getMainLooper()).idle();
                // Calls the listener directly with rate 1.5, as a choice in the speed sheet would.
                // The label and the receiver's playback rate must both follow.
                act.playbackListener.onOptionSelected(1.5f, 2, 1);
        assertEquals("1.5x", ((TextView) act.findViewById(R.id.vdo_speed)).getText().toString());
        assertEquals(1.5, client.getMediaStatus().getPlaybackRate(), 0.001);
        act.findViewById(R.id.iv_mute_unmute).performClick();
        shadowOf(getMainLooper()).idle();
        // The mute button opens a dialog instead of toggling the mute state directly.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // no session outlives the test
        cc.setDevice(null);
        // Stopped last so that no request from the UI above outlives the server.
        server.stop();
        System.clearProperty(CastContext.DEVICE_PROPERTY);
    }
}
