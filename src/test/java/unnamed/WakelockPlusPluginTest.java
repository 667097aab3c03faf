/*
 * Drives the wakelock_plus Pigeon API of MainActivity through DartConsole. DartConsole takes a
 * text command and reports replies through the lines callback, and run insists on exactly one
 * reply per command. Toggling must set or clear FLAG_KEEP_SCREEN_ON on the activity window, and
 * isEnabled must report the same state. A toggle with a null value must come back as a wrapped
 * NullPointerException error and leave the flag unchanged.
 */
package unnamed;

import android.view.WindowManager;

import com.pellenex.thememetv.MainActivity;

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
public class WakelockPlusPluginTest {
    private static final String API = "send dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.";

    private final List<String> lines = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private DartConsole dart;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window and Flutter
        // engine exist before DartConsole is attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartConsole(controller, controller.get().getFlutterEngine(), lines::add);
    }

    private String run(String line) {
        lines.clear();
        dart.handle(line);
        assertEquals(1, lines.size());
        return lines.get(0);
    }

    private boolean screenKeptOn() {
        return (controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void togglingKeepsTheScreenOnAndIsEnabledFollows() {
        assertEquals("-> [false]", run(API + "isEnabled"));
        assertEquals("-> [null]", run(API + "toggle [{\"$type\": 129, \"values\": [true]}]"));
        assertTrue(screenKeptOn());
        assertEquals("-> [true]", run(API + "isEnabled"));

        assertEquals("-> [null]", run(API + "toggle [{\"$type\": 129, \"values\": [false]}]"));
        assertFalse(screenKeptOn());
        assertEquals("-> [false]", run(API + "isEnabled"));
    }

    @Test
    public void aToggleWithoutItsValueIsAnsweredWithTheWrappedError() {
        assertTrue(run(API + "toggle [{\"$type\": 129, \"values\": [null]}]").startsWith("-> [\"NullPointerException\","));
        assertFalse(screenKeptOn());
    }
}
