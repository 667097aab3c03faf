/*
 * The next helper builds the object under test from a delimiter set and a mode flag and invokes it
 * on an input and start index. Each assertion expects a Pair of match index and delimiter length,
 * or null.
 */
package kotlin.text;

import org.junit.Test;

import java.util.List;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FindersTest {
    private static Object next(Object delimiters, int mode, CharSequence input, int from) {
        return new c(delimiters, mode).invoke(input, from);
    }

    @Test
    public void delimiterFindersGiveTheNextDelimiterIndexAndLength() {
        // From index 2 in a,b;c the comma at 1 lies behind, so the expected hit is the semicolon
        // at 3, with length 1. In a,b nothing follows index 2.
        assertEquals(new Pair<>(3, 1), next(new char[] {',', ';'}, 0, "a,b;c", 2));
        assertNull(next(new char[] {','}, 0, "a,b", 2));

        assertEquals(new Pair<>(1, 2), next(List.of("--"), 1, "a--b--c", 0));
        // Starting at 2 passes the -- at 1, so the one at 4 is expected.
        assertEquals(new Pair<>(4, 2), next(List.of("--"), 1, "a--b--c", 2));
        // Several delimiters: the first listed one that matches at the earliest index wins.
        assertEquals(new Pair<>(1, 1), next(List.of("-", "--"), 1, "a--b", 0));
        assertEquals(new Pair<>(1, 2), next(List.of("--", "-"), 1, new StringBuilder("a--b"), 0));
        assertNull(next(List.of("+", "*"), 1, "a--b", 0));
    }

    @Test
    public void regexSeedFindsTheFirstMatchAndNextTheFollowingOne() {
        MatchResult first = (MatchResult) new b_2(new Regex("\\d+"), "ab12cd345").invoke();
        assertEquals("12", first.getValue());
        assertEquals(2, first.getRange().getFirst());
        assertEquals("345", first.next().getValue());
        assertNull(new b_2(new Regex("\\d+"), "abc").invoke());
    }
}
