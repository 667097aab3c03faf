package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Turns an error thrown by the wakelock API into the reply that Dart reads as an error:
 * its class, its text and its cause with the stack trace.
 */
public final class WakelockPlusMessagesPigeonUtils {
    private WakelockPlusMessagesPigeonUtils() {
    }

    public static List<Object> wrapError(Throwable exception) {
        return Arrays.asList(exception.getClass().getSimpleName(), exception.toString(),
                "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
}
