/*
 * Checks that a SubtitleSearchAdapter built for a clip from 60000 to 120000 ms keeps only the cues
 * lying wholly within the clip, and rebases their times to the clip start.
 */
package com.ralronia.aegis.ui.view.internal;

import org.robolectric.RuntimeEnvironment;

import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchAdapterTest {

    private static SubtitleCue cue(long start, long end) {
        SubtitleCue cue = new SubtitleCue();
        cue.startTime = start;
        cue.endTime = end;
        cue.lines = List.of("line");
        return cue;
    }

    @Test
    public void aClipKeepsOnlyTheCuesInsideItShiftedToItsStart() {
        SubtitleSearchAdapter adapter = new SubtitleSearchAdapter(
                RuntimeEnvironment.getApplication(), true, 60000, 120000, c -> { });
        adapter.setCues(new ArrayList<>(List.of(
                cue(50000, 61000), cue(60000, 65000), cue(70000, 120000), cue(119000, 121000))));

        assertEquals(2, adapter.getItemCount());
        // 60000–65000 becomes 0–5000 and 70000–120000 becomes 10000–60000, so cues ending exactly
        // on the bounds count as inside. 50000–61000 starts before the clip and 119000–121000 ends
        // after it, so both are dropped.
        assertEquals(0, adapter.items.get(0).startTime);
        assertEquals(5000, adapter.items.get(0).endTime);
        assertEquals(10000, adapter.items.get(1).startTime);
        assertEquals(60000, adapter.items.get(1).endTime);
    }
}
