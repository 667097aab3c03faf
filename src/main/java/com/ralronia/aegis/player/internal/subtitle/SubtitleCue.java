package com.ralronia.aegis.player.internal.subtitle;

import java.util.List;

/**
 * One cue of a caption file: its start and end in milliseconds and its lines of text.
 */
public class SubtitleCue {
    public long startTime;
    public long endTime;
    public List<String> lines;

    /** Returns the cue's lines joined by line breaks, or null when it has none. */
    public String getText() {
        return lines == null ? null : String.join("\n", lines);
    }
}
