package androidx.compose.foundation.gestures;

/**
 * Stand-in for a shrinker-merged helper class of the built app (not Compose's own); only the member
 * the PayU parts call: s appends a value and a suffix to a builder and returns its text.
 */
public final class k {
    private k() {
    }

    public static String s(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
