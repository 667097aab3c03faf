/*
 * Shifts a subtitle cue's start and end times back by the adapter's startMs so they become
 * relative to the clip start, changing the cue object itself.
 */
package com.ralronia.aegis.ui.view.internal;

import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;

import java.util.function.Consumer;

public final class CueOffsetConsumer implements Consumer<SubtitleCue> {
    public final SubtitleSearchAdapter adapter;

    public CueOffsetConsumer(SubtitleSearchAdapter adapterRef) {
        adapter = adapterRef;
    }

    @Override
    public final void accept(SubtitleCue cue) {
        // With startMs 60000, a cue at 65000 to 68000 becomes 5000 to 8000.
        cue.startTime = cue.startTime - adapter.startMs;
        cue.endTime -= adapter.startMs;
    }
}
