/*
 * Runs DartConsole's main in a separate JVM with this JVM's class path, sends it a downloadOptions
 * call followed by a wait, and reads everything it prints. The test then checks that the child
 * exits with 0 and that an onDownloadOptions reply with mediaId "clip3" appears in its output.
 */
package com.pellenex.thememetv;

import org.junit.Test;

import java.io.OutputStream;
import java.nio.file.Paths;

import io.flutter.start.DartConsole;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ./start's own program (DartConsole's main, in a process of its own) with lines on its standard input. */
public class StartTest {
    @Test
    public void theStartDevicesWidevineGivesTheDownloadOptions() throws Exception {
        // The child uses this JVM's own java binary and class path. Its stderr goes straight to
        // the test's output, while its stdout is captured below.
        Process start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
                DartConsole.class.getName()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing the stream in try-with-resources ends the child's input after the two lines.
        // readAllBytes below returns only once the child closes its stdout.
        try (OutputStream in = start.getOutputStream()) {
            // Two console lines: a call on the downloadOptions channel with its JSON arguments,
            // then a wait command.
            in.write(("call com.ralronia.flutter.vdoplayer/downloadOptions downloadOptionsWithOtp {\"otp\": \"abc-1\","
                    + " \"playbackInfo\": \"eyJ2aWRlb0lkIjoiY2xpcDMifQ==\"}\nwait 5000\n").getBytes(UTF_8));
        }
        String out = new String(start.getInputStream().readAllBytes(), UTF_8);
        // The captured output is the assertion message, so a failure shows what the child printed.
        assertEquals(out, 0, start.waitFor());
        assertTrue(out, out.contains("<- com.ralronia.flutter.vdoplayer/downloadOptions onDownloadOptions {\"mediaId\":\"clip3\""));
    }
}
