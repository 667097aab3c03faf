/*
 * Covers two view-side jobs. First, a watermark is parsed from a clip's meta annotation and drawn
 * in a WatermarkView sized 400 by 300. The test checks its colour, alpha, position and that it
 * hides once 5 s of looper time have passed. Second, AdbWatcher calls its listener only after ADB
 * is switched on in the global settings.
 */
package com.ralronia.aegis.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.ralronia.aegis.core.device.AdbWatcher;
import com.ralronia.aegis.core.util.PlaybackUtils;
import com.ralronia.aegis.core.watermark.WatermarkView;
import com.ralronia.standin.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkViewJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void watermarkFromTheMetaAnnotationIsDrawnWhereAndHowItSays() throws Exception {
        PlatformServer server = PlatformServer.start();
        // Only the annotation string is needed, so the server is stopped as soon as it is read.
        String annotation = new JSONObject(ServerJobsTest.get(ServerJobsTest.META + "clip1")).getString("annotation");
        server.stop();
        WatermarkView view = new WatermarkView(context);
        // The view is laid out at 400 by 300 before the watermarks are set, so their positions use
        // that width.
        Robolectric.setupActivity(Activity.class).setContentView(view, new ViewGroup.LayoutParams(400, 300));
        shadowOf(getMainLooper()).idle();
        view.setWms(PlaybackUtils.parseTextCaptions(annotation));
        shadowOf(getMainLooper()).idle();
        WatermarkView.WatermarkItem item = view.items[0];
        assertTrue(item.visible);
        // Setting the alpha bits compares only the RGB part. Alpha is checked separately as 204.
        assertEquals(Color.RED, item.paint.getColor() | 0xFF000000);
        assertEquals(204, item.paint.getAlpha());
        // x is a tenth of the space left beside the text. A 100 px text width gives (400 - 100) /
        // 10 = 30.
        assertEquals((int) (400 - item.textWidth) / 10, item.x);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(!item.visible);
    }

    @Test
    public void adbEnabledInSettingsGivesTheListenerItsError() {
        AdbWatcher watcher = new AdbWatcher(context);
        int[] calls = {0};
        watcher.listener = () -> calls[0]++;
        // With ADB off, a check must not call the listener.
        watcher.run();
        assertEquals(0, calls[0]);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Advances 6 s of looper time so the watcher's posted work sees the changed setting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue(calls[0] > 0);
    }
}
