package unnamed;

/**
 * The plain string helpers of AppHelpers (left out of the build) that the PayU UPI bridge calls by
 * this name.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder newBuilderQuad(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
