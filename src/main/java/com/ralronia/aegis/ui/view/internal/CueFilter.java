/*
 * Tests items against a target chosen by mode: mode 0 accepts a SubtitleCue lying wholly inside a
 * SubtitleSearchAdapter's startMs to endMs window, and any other mode accepts an AttributeKey
 * contained in a target Set.
 */
package com.ralronia.aegis.ui.view.internal;

import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;

import io.opentelemetry.api.common.AttributeKey;

import java.util.Set;
import java.util.function.Predicate;

public final class CueFilter implements Predicate<Object> {
    public final int mode;
    public final Object target;

    public CueFilter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean test(Object o) {
        switch (mode) {
            case 0: {
                SubtitleSearchAdapter adapter = (SubtitleSearchAdapter) target;
                SubtitleCue subtitleCue = (SubtitleCue) o;
                // Both bounds are inclusive: with startMs 10000 and endMs 20000, a cue from 10000
                // to 20000 passes, while one from 9999 to 15000 fails.
                return subtitleCue.startTime >= adapter.startMs && subtitleCue.endTime <= adapter.endMs;
            }
            default:
                return ((Set) target).contains((AttributeKey) o);
        }
    }
}
