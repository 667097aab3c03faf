/*
 * Drives the volume controller plugin's method channel through DartConsole against a
 * Robolectric-built MainActivity. After each setVolume the test reads the music stream volume from
 * AudioManager, and at the end it checks the reply line logged for each call. Fractions above 1
 * and below 0 are expected to land on the stream's max and on 0.
 */
package com.pribevik.volume_controller;

import android.content.Context;
import android.media.AudioManager;

import com.pellenex.thememetv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.flutter.start.DartConsole;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerPluginTest {
    private static final String VOLUME = "call com.pribevik.volume_controller.method ";

    @Test
    public void setsTheMusicVolumeFromAClampedFractionAndReadsItBack() {
        // setup() takes the activity through create, start and resume, so getFlutterEngine has an
        // engine to hand to DartConsole.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<String> lines = new ArrayList<>();
        // Each reply line the console writes is appended to lines, in call order.
        DartConsole dart = new DartConsole(controller, controller.get().getFlutterEngine(), lines::add);
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Half of max is rounded to a whole step; for an odd max such as 15, 7.5 rounds up to 8.
        dart.handle(VOLUME + "setVolume {\"volume\": 0.5, \"showSystemUI\": true}");
        assertEquals(Math.round(max * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dart.handle(VOLUME + "getVolume");

        dart.handle(VOLUME + "setVolume {\"volume\": 1.7}");
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dart.handle(VOLUME + "setVolume {\"volume\": -0.3, \"showSystemUI\": false}");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The expected getVolume reply is the set step as a fraction of max, cut to four decimals.
        // With max 15: 8 * 10000 / 15 = 5333.33, rint gives 5333, and 5333 / 10000 = 0.5333.
        double half = Math.rint(Math.round(max * 0.5) * 10000.0 / max) / 10000.0;
        // Each of the three setVolume calls replies null; only the second call, getVolume, carries
        // a value.
        assertEquals(List.of("-> null", "-> " + half, "-> null", "-> null"), lines);
    }
}
