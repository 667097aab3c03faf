/*
 * Feeds WebVTT text to WebVttParser.parse as a UTF-8 byte stream and checks the cues in its items
 * list. Cases covered: both timing forms, a cue id, inline tags stripped, multi-line text, and
 * refusal of input without the header or with a malformed arrow.
 */
package com.ralronia.aegis.player.internal.subtitle;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class WebVttParserTest {

    private static List<Object> parse(String text) throws Exception {
        return WebVttParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).items;
    }

    @Test
    public void cuesInBothTimingFormsWithIdsTagsAndSeveralLines() throws Exception {
        List<Object> cues = parse("\ufeffWEBVTT\n\n"
                + "intro\n01:02:03.456 --> 01:02:05.000\n<i>Hello</i> there\nsecond line\n\n"
                + "02:03.456 --> 02:04.000\nlast");

        assertEquals(2, cues.size());
        SubtitleCue first = (SubtitleCue) cues.get(0);
        // 01:02:03.456 is 3600000 + 2×60000 + 3000 + 456 = 3723456 ms. The short form 02:03.456
        // gives 2×60000 + 3456 = 123456.
        assertEquals(3723456, first.startTime);
        assertEquals(3725000, first.endTime);
        assertEquals("Hello there\nsecond line", first.getText());
        SubtitleCue last = (SubtitleCue) cues.get(1);
        assertEquals(123456, last.startTime);
        assertEquals(124000, last.endTime);
        assertEquals(List.of("last"), last.lines);
    }

    @Test
    public void aFileWithoutTheHeaderOrWithABadTimecodeIsRefused() {
        assertThrows(Exception.class, () -> parse("00:01.000 --> 00:02.000\ntext\n"));
        assertThrows(Exception.class, () -> parse("WEBVTT\n\nid\n00:01.000 -> 00:02.000\ntext\n"));
    }
}
