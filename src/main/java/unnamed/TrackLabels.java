/*
 * Builds display text for a list of tracks and prepares numeric values for display. applyLabels
 * walks the tracks alongside a parallel label list and rewrites each track's k from its current
 * value, the label and up to two entries taken from typeTag. DecimalRounder rounds a list of
 * numbers to a shared count of significant digits, searching upward from two. WhenMappings gives
 * each QualityLabels constant a fixed case number for switch statements.
 */
package unnamed;

import com.ralronia.PlaybackInfo;
import com.ralronia.aegis.media.Track;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class TrackLabels {

    public static void applyLabels(ArrayList trackGroups,
                                   ArrayList labels,
                                   String typeTag
    ) {
        int index = 0;
        for (Object obj : trackGroups) {
            int i = index + 1;
            // The counter turns negative only after int overflow, past Integer.MAX_VALUE tracks.
            if (index < 0) {
                CollectionsKt.e0();
                throw null;
            }
            // labels is read at the same index as trackGroups, so it needs at least as many
            // entries or get throws IndexOutOfBoundsException.
            Track track = (Track) obj;
            String language = track.k;
            if (language != null && language.length() != 0) {
                Iterable entries = StringsKt.J(StringsKt.Y(typeTag).toString(), new String[]{" "}, 6);
                // Empty strings are dropped, so only non-empty entries count as the first and
                // second parts.
                ArrayList filtered = new ArrayList();
                for (Object entry : entries) {
                    if (((String) entry).length() > 0) {
                        filtered.add(entry);
                    }
                }
                // A null lookup result, when there is no such entry, becomes "".
                String str = (String) CollectionsKt.C(0, filtered);
                if (str == null) {
                    str = "";
                }
                String str2 = (String) CollectionsKt.C(1, filtered);
                if (str2 == null) {
                    str2 = "";
                }
                // e.g. k "en", first part "Audio", label "128 kbps" and second part "Stereo" give
                // "en Audio 128 kbps Stereo"; the second part is added only when it is non-empty.
                track.k += " " + str + " " + ((String) labels.get(index));
                if (str2.length() > 0) {
                    track.k += " " + str2;
                }
            } else {
                // When k is null or empty it becomes the label alone, and typeTag is ignored.
                track.k = "" + ((String) labels.get(index));
            }
            index = i;
        }
    }

    /**
     * Rounds all values to the fewest significant digits (starting at 2, at most the
     * fewest digits any value has) that keep them distinct; otherwise keeps them as they are.
     */
    public static final class DecimalRounder {

        public static ArrayList roundToCommonPrecision(ArrayList resolutions) {
            ArrayList typed = new ArrayList(CollectionsKt.n(resolutions, 10));
            for (Number number : (ArrayList<Number>) resolutions) {
                typed.add(Double.valueOf(number.doubleValue()));
            }
            final int count = typed.size();

            // Ends as the smallest digit count among the values, which caps the precision search
            // below.
            int maxPrecision = Integer.MAX_VALUE;
            int i = 0;
            while (i < count) {
                double raw = ((Number) typed.get(i)).doubleValue();
                i++;
                int precision;
                if (raw == 0.0) {
                    // A zero value gives 0, which makes the search below stop at once and leaves
                    // all values unrounded.
                    precision = 0;
                } else {
                    BigDecimal bd = new BigDecimal(String.valueOf(Math.abs(raw)));
                    if (bd.signum() == 0) {
                        bd = new BigDecimal(BigInteger.ZERO, 0);
                    } else {
                        bd = bd.stripTrailingZeros();
                    }
                    // Trailing zeros are stripped first, so 1.250 and 1.25 give the same count,
                    // and 120.0 yields the plain text "120" rather than "1.2E+2".
                    precision = StringsKt.G(bd.toPlainString(), ".", "", false).length();
                }
                if (maxPrecision > precision) {
                    maxPrecision = precision;
                }
            }
            // Tries 2, 3 and so on up to maxPrecision; if no level passes the check, typed keeps
            // the original values, and a cap below 2 means none is tried.
            int precision = 2;
            for (; ; precision++) {
                if (precision > maxPrecision) {
                    break;
                }
                ArrayList roundedAtPrecision = new ArrayList(CollectionsKt.n(resolutions, 10));
                for (Number number : (ArrayList<Number>) resolutions) {
                    double raw = number.doubleValue();
                    double rounded;
                    if (precision <= 0) {
                        rounded = raw;
                    } else if (raw == 0.0) {
                        if (precision == 1) {
                            rounded = Double.parseDouble("0.0");
                        } else {
                            rounded = Double.parseDouble("0." + StringsKt.F("0", precision - 1));
                        }
                    } else {
                        // HALF_UP on the decimal text of the double, e.g. 1.235 at precision 3
                        // gives "1.24" and 1234.5 at precision 2 gives "1200".
                        String plain = new BigDecimal(String.valueOf(raw))
                                .round(new MathContext(precision, RoundingMode.HALF_UP))
                                .toPlainString();
                        boolean negative = StringsKt.M(plain, "-", false);
                        if (negative) {
                            plain = plain.substring(1);
                        }
                        int missing = precision - StringsKt.G(plain, ".", "", false).length();
                        if (missing > 0) {
                            if (!StringsKt.l(plain, ".", false)) {
                                plain = plain.concat(".");
                            }
                            plain = AppHelpers.newBuilder(plain).append(StringsKt.F("0", missing)).toString();
                        }
                        if (negative) {
                            plain = AppHelpers.concatStrings("-", plain);
                        }
                        rounded = Double.parseDouble(plain);
                    }
                    roundedAtPrecision.add(Double.valueOf(rounded));
                }
                // The first precision whose rounded list passes this size comparison replaces
                // typed; e.g. at precision 2, 1.21 and 1.24 both become 1.2, while 1.21 and 1.29
                // become 1.2 and 1.3.
                if (CollectionsKt.n0(roundedAtPrecision).size() == roundedAtPrecision.size()) {
                    typed = roundedAtPrecision;
                    break;
                }
            }

            // The result is a fresh list of Double; the input list is only read.
            ArrayList finalResult = new ArrayList(CollectionsKt.n(typed, 10));
            int size = typed.size();
            int j = 0;
            while (j < size) {
                double v = ((Number) typed.get(j)).doubleValue();
                j++;
                finalResult.add(Double.valueOf(v));
            }
            return finalResult;
        }
    }

    public abstract static class WhenMappings {
        /**
         * Indexed by QualityLabels ordinal; the listed constants get 1 to 9 in the order below,
         * and any other constant keeps 0.
         */
        public static final int[] $SwitchMap$com$ralronia$PlaybackInfo$QualityLabels;

        static {
            int[] mapping = new int[PlaybackInfo.QualityLabels.values().length];
            // Catching NoSuchFieldError lets the class load even when a constant is absent at run
            // time, which leaves its slot at 0.
            try {
                mapping[PlaybackInfo.QualityLabels.MB.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.STANDARD_HQ.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.NATURAL.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.STANDARD_HD.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.ROUNDED_KBPS.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.KBPS.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.GB_PER_HOUR.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.PIXELS.ordinal()] = 8;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[PlaybackInfo.QualityLabels.DIMENSION.ordinal()] = 9;
            } catch (NoSuchFieldError e) {}
            $SwitchMap$com$ralronia$PlaybackInfo$QualityLabels = mapping;
        }
    }
}
