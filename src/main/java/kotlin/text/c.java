/*
 * Locates the next delimiter in a character sequence from a given start index, returning a Pair of
 * the match index and the delimiter length, or null when nothing is found. The mode fixed at
 * construction picks the search: mode 0 treats the stored data as a char array and finds the first
 * of any of its chars, while every other mode treats it as a list of strings. With several
 * strings, positions are scanned left to right and the list is tried in order at each one, so the
 * earliest position wins and, at a tied position, the earlier list entry wins.
 */
package kotlin.text;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public final class c implements Function2 {
    public final int a;
    /**
     * Either a char[] or a List of String, matching the mode; a mismatch fails with
     * ClassCastException on the first invoke.
     */
    public final Object b;

    public c(Object data, int mode) {
        this.a = mode;
        this.b = data;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        switch (a) {
            case 0: {
                // Index of the next delimiter char, paired with the delimiter length 1.
                CharSequence cs = (CharSequence) obj1;
                Integer startIndex = (Integer) obj2;
                // Case-sensitive search; e.g. "a,b;c" with chars {',', ';'} from index 2 gives 3.
                int index = StringsKt.indexOfAny(cs, (char[]) b, startIndex, false);
                if (index < 0) return null;
                // The length is always 1 because each delimiter here is a single char.
                return new Pair<>(Integer.valueOf(index), Integer.valueOf(1));
            }

            default: {
                // Index of the next delimiter string, paired with the length of the matched delimiter.
                CharSequence cs2 = (CharSequence) obj1;
                int pos = (Integer) obj2;
                Collection delimiters = (Collection) (List) b;

                // result stays null unless a delimiter matched; resultIndex is read only when
                // result is set.
                String result = null;
                int resultIndex = 0;
                int size = delimiters.size();
                // A single delimiter goes straight to a case-sensitive indexOf instead of the
                // per-position scan below.
                if (size == 1) {
                    Iterable iterable = (Iterable) delimiters;
                    String str;
                    if (iterable instanceof List) {
                        str = (String) CollectionsKt.single((List) iterable);
                    } else {
                        Iterator it = iterable.iterator();
                        if (!it.hasNext()) throw new NoSuchElementException("Collection is empty.");
                        str = (String) it.next();
                        if (it.hasNext()) throw new IllegalArgumentException("Collection has more than one element.");
                    }
                    int indexOf = StringsKt.indexOf(cs2, str, pos, false);
                    if (indexOf >= 0) {
                        result = str;
                        resultIndex = indexOf;
                    }
                } else {
                    // Scanned range: clamp startIndex to 0, go to the end of the input
                    int start = pos < 0 ? 0 : pos;
                    // IntRange is inclusive, so the last position tried is cs2.length(), one past
                    // the final char, where only an empty delimiter can match. A start beyond the
                    // length gives an empty range, so nothing is scanned and null is returned.
                    IntProgression range = new IntRange(start, cs2.length());
                    int step = range.getStep();
                    int last = range.getLast();

                    if (cs2 instanceof String) {
                        boolean forward = (step > 0) ? (start <= last) : (step < 0 && last <= start);
                        if (forward) {
                            int i = start;
                            while (true) {
                                Iterator it = ((Iterable) delimiters).iterator();
                                String match = null;
                                while (it.hasNext()) {
                                    Object obj = it.next();
                                    String s = (String) obj;
                                    // String fast path; a delimiter longer than the remaining text
                                    // simply fails to match here.
                                    if (s.regionMatches(0, (String) cs2, i, s.length())) {
                                        match = (String) obj;
                                        break;
                                    }
                                }
                                if (match != null) {
                                    result = match;
                                    resultIndex = i;
                                    break;
                                } else {
                                    // Stops after testing the last position; e.g. "a,b;c" with
                                    // [";", ","] from 0 matches "," at 1 and ends before reaching
                                    // 3.
                                    if (i == last) break;
                                    else i += step;
                                }
                            }
                        }
                    } else {
                        // CharSequence version: use region char matching
                        boolean forward = (step > 0) ? (start <= last) : (step < 0 && last <= start);
                        if (forward) {
                            int i = start;
                            while (true) {
                                Iterator it = ((Iterable) delimiters).iterator();
                                String match = null;
                                while (it.hasNext()) {
                                    Object obj = it.next();
                                    String s = (String) obj;
                                    int len = s.length();
                                    // Same scan for non-String input, using a case-sensitive
                                    // region comparison.
                                    if (StringsKt.regionMatches(s, 0, cs2, i, len, false)) {
                                        match = (String) obj;
                                        break;
                                    }
                                }
                                if (match != null) {
                                    result = match;
                                    resultIndex = i;
                                    break;
                                } else {
                                    if (i == last) break;
                                    else i += step;
                                }
                            }
                        }
                    }
                }
                if (result != null) {
                    // e.g. ["--", "-"] on "a--b" from 0 matches "--" at 1, giving Pair(1, 2), so
                    // the caller can skip the whole delimiter.
                    return new Pair<>(Integer.valueOf(resultIndex), Integer.valueOf(result.length()));
                }
                return null;
            }
        }
    }
}
