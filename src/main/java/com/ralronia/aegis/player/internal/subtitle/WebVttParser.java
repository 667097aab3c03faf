/*
 * Turns a WebVTT stream into an ItemList of SubtitleCue entries whose start and end times are in
 * milliseconds and whose text is split into tag-free lines. A ParseState machine walks the lines:
 * the WEBVTT header, an optional cue identifier, a timecode line, then text until a blank line or
 * end of input closes the cue. parseTimestamp serves both timecode widths the parser accepts. Bad
 * timecodes and lines outside any cue throw a plain Exception instead of being skipped.
 */
package com.ralronia.aegis.player.internal.subtitle;

import com.google.common.base.Charsets;
import com.ralronia.aegis.core.model3.ItemList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;


public class WebVttParser {
    /**
     * Holds the U+FEFF byte order mark, which trim does not remove since it lies above the space
     * character.
     */
    public static final String[] byteOrderMarks = {"\ufeff"};

    public static ItemList parse(InputStream is) throws Exception {
        ItemList trackList = new ItemList();
        trackList.items = new ArrayList<>();
        BufferedReader inputReader = new BufferedReader(new InputStreamReader(is, Charsets.UTF_8));
        ParseState state = ParseState.NONE;
        StringBuilder cueTextBuilder = new StringBuilder();
        while (true) {
            SubtitleCue entry = null;
            while (true) {
                String textLine = inputReader.readLine();
                // End of input in any state other than CUE_TEXT returns what was collected; empty
                // input gives an empty list, and a final cue with a timecode but no text is
                // dropped.
                if (textLine == null) {
                    if (state != ParseState.CUE_TEXT) {
                        return trackList;
                    }
                    // end of input closes the last cue like a blank line would
                    textLine = "";
                }
                String trimmedTextLine = textLine.trim();
                if (state == ParseState.NONE && trimmedTextLine.startsWith(byteOrderMarks[0])) {
                    trimmedTextLine = trimmedTextLine.substring(byteOrderMarks[0].length());
                }
                // Any other first line, blank ones included, reaches the Unexpected line exception
                // below, so input must open with WEBVTT.
                if (state == ParseState.NONE && trimmedTextLine.equals("WEBVTT")) {
                    state = ParseState.SIGNATURE;
                    continue;
                }
                if (state == ParseState.SIGNATURE || state == ParseState.EMPTY_LINE) {
                    if (trimmedTextLine.isEmpty()) {
                        continue;
                    }
                    entry = new SubtitleCue();
                    entry.lines = new ArrayList<>();
                    state = ParseState.CUE_ID;
                    // a line without an arrow is the cue identifier, the timecode follows on the next line
                    if (trimmedTextLine.length() < 16 || !trimmedTextLine.substring(13, 16).equals("-->") && !trimmedTextLine.substring(10, 13).equals("-->")) {
                        continue;
                    }
                }
                // Reached on the line after a cue id, or straight from the block above when the
                // first cue line already contains the arrow.
                if (state == ParseState.CUE_ID) {
                    // Long form, e.g. 00:01:02.500 --> 00:01:04.000: characters 0-12 give 62500 ms
                    // and 17-29 give 64000 ms; anything after position 29, such as cue settings,
                    // is ignored.
                    if (trimmedTextLine.length() >= 29 && trimmedTextLine.substring(13, 16).equals("-->")) {
                        entry.startTime = parseTimestamp(trimmedTextLine.substring(0, 12));
                        entry.endTime = parseTimestamp(trimmedTextLine.substring(17, 29));
                        state = ParseState.CUE_TIMECODE;
                        continue;
                    }
                    if (trimmedTextLine.length() < 23 || !trimmedTextLine.substring(10, 13).equals("-->")) {
                        throw new Exception("Timecode textLine is badly formatted: " + trimmedTextLine);
                    }
                    // Short form, e.g. 01:02.500 --> 01:04.000, read from characters 0-9 and
                    // 14-23.
                    entry.startTime = parseTimestamp(trimmedTextLine.substring(0, 9));
                    entry.endTime = parseTimestamp(trimmedTextLine.substring(14, 23));
                    state = ParseState.CUE_TIMECODE;
                    continue;
                }
                // A blank line right after the timecode ends the cue with no text lines.
                if ((state == ParseState.CUE_TIMECODE || state == ParseState.CUE_TEXT) && trimmedTextLine.isEmpty()) {
                    break;
                }
                if (state != ParseState.CUE_TIMECODE && state != ParseState.CUE_TEXT) {
                    throw new Exception("Unexpected line: " + trimmedTextLine);
                }
                if (cueTextBuilder.length() > 0) {
                    cueTextBuilder.append("\n");
                }
                cueTextBuilder.append(trimmedTextLine);
                state = ParseState.CUE_TEXT;
            }
            // strip markup tags and split the cue text into lines
            String cueText = cueTextBuilder.toString();
            // Markup in angle brackets is dropped, a '<' with no later '>' stays as text, and each
            // newline ends one trimmed, non-empty output line.
            StringBuilder plainText = new StringBuilder();
            ArrayList<String> lines = new ArrayList<>();
            int i = 0;
            while (i < cueText.length()) {
                char c = cueText.charAt(i);
                if (c == '<') {
                    int tagEnd = cueText.indexOf('>', i);
                    if (tagEnd != -1) {
                        i = tagEnd + 1;
                        continue;
                    }
                }
                // The two characters backslash and n become a newline inside the current output
                // line rather than starting a new one.
                if (c == '\\' && i + 1 < cueText.length() && cueText.charAt(i + 1) == 'n') {
                    plainText.append('\n');
                    i += 2;
                    continue;
                }
                if (c != '\n') {
                    plainText.append(c);
                }
                // Also flushes at the last character, but a cue ending in a tag or escape leaves
                // the loop through continue, e.g. Hi <b> keeps Hi unflushed until the check after
                // the loop.
                if (c == '\n' || i == cueText.length() - 1) {
                    String line = plainText.toString().trim();
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                    plainText = new StringBuilder();
                }
                i++;
            }
            String line2 = plainText.toString().trim();
            if (!line2.isEmpty()) {
                lines.add(line2);
            }
            entry.lines = lines;
            trackList.items.add(entry);
            cueTextBuilder = new StringBuilder();
            // EMPTY_LINE lets blank lines between cues be skipped and makes the next non-blank
            // line start a new cue.
            state = ParseState.EMPTY_LINE;
        }
    }

    public static long parseTimestamp(String str) throws Exception {
        try {
            // Only length picks the form and separators are not checked: 12 characters read
            // hh:mm:ss.mmm, e.g. 01:02:03.004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms; any
            // other length reads mm:ss.mmm.
            if (str.length() == 12) {
                return (Long.parseLong(str.substring(0, 2)) * 3600000) + (Long.parseLong(str.substring(3, 5)) * 60000) + (Long.parseLong(str.substring(6, 8)) * 1000) + Long.parseLong(str.substring(9, 12));
            }
            return (Long.parseLong(str.substring(0, 2)) * 60000) + (Long.parseLong(str.substring(3, 5)) * 1000) + Long.parseLong(str.substring(6, 9));
        } catch (NumberFormatException unused) {
            throw new Exception("Unable to parse time code: " + str);
        }
    }

    public enum ParseState {
        NONE,
        SIGNATURE,
        EMPTY_LINE,
        CUE_ID,
        CUE_TIMECODE,
        CUE_TEXT
    }
}
