/*
 * Tests MainActivity's pip method channel through DartConsole, which sends Dart-side calls and
 * console commands and records what Dart hears. Lines starting "-> " are replies to a call, and
 * lines starting "<- " are calls from the app to Dart. The tests cover entering PiP once, closing
 * it from the user's side, auto-entering when the app is left, and an unknown method.
 */
package com.pellenex.thememetv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.flutter.start.DartConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPipTest {
    private static final String PIP = "call com.pellenex.thememetv/pip ";

    private final List<String> lines = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private DartConsole dart;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartConsole(controller, controller.get().getFlutterEngine(), lines::add);
    }

    /**
     * Clearing first means the returned list holds only the output of this one line.
     */
    private List<String> run(String line) {
        lines.clear();
        dart.handle(line);
        return new ArrayList<>(lines);
    }

    @Test
    public void enterPiPEntersOnceAndDartHearsEnteringAndClosing() {
        // Dart first gets the null reply and then hears pipEntered.
        assertEquals(List.of("-> null", "<- com.pellenex.thememetv/pip pipEntered 0"), run(PIP + "enterPiP"));
        assertTrue(controller.get().isInPictureInPictureMode());

        // A second enterPiP while already in PiP answers null and sends no event.
        assertEquals(List.of("-> null"), run(PIP + "enterPiP"));

        assertEquals(List.of("<- com.pellenex.thememetv/pip pipClosed 0"), run("pip-close"));
        assertFalse(controller.get().isInPictureInPictureMode());
    }

    @Test
    public void theUserClosesPiPEachTime() {
        run(PIP + "enterPiP");
        run("pip-close");
        // After a close, entering works again and Dart hears a new pipEntered.
        assertEquals(List.of("-> null", "<- com.pellenex.thememetv/pip pipEntered 0"), run(PIP + "enterPiP"));
        assertEquals(List.of("<- com.pellenex.thememetv/pip pipClosed 0"), run("pip-close"));
        assertFalse(controller.get().isInPictureInPictureMode());
    }

    @Test
    public void leavingTheAppEntersPiPOnlyWhileAutoEnterIsOn() {
        // Auto-enter is off until it is set, so leaving the app does not enter PiP.
        run("leave");
        assertFalse(controller.get().isInPictureInPictureMode());

        assertEquals(List.of("-> null"), run(PIP + "setAutoEnter {\"enabled\": true}"));
        // No call is made here, so Dart gets no reply line, only the pipEntered event.
        assertEquals(List.of("<- com.pellenex.thememetv/pip pipEntered 0"), run("leave"));
        run("pip-close");

        // An empty argument map turns auto-enter off again, as the next leave shows.
        run(PIP + "setAutoEnter {}");
        run("leave");
        assertFalse(controller.get().isInPictureInPictureMode());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // exitPiP is not handled, so the channel answers "not implemented".
        assertEquals(List.of("-> not implemented"), run(PIP + "exitPiP"));
    }
}
