package kotlin.text;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function0;

// Finds the first match of the regex in the input, or null when there is none.
public final class b_2 implements Function0 {
    public final Regex a;
    public final CharSequence b;

    public b_2(Regex regex, CharSequence input) {
        this.a = regex;
        this.b = input;
    }

    @Override
    public final Object invoke() {
        Matcher matcher = a.toPattern().matcher(b);
        // find(0) resets the matcher and scans from the start of the input, so earlier matcher
        // state is ignored.
        if (!matcher.find(0)) {
            return null;
        }
        return new MatcherMatchResult(matcher, b);
    }
}
