/*
 * Counts how often 1-based positions fall in each 20-unit segment of a duration, returning each
 * hit's segment index and running count.
 */
package com.ralronia.aegis.core.session;

import android.util.Pair;

public class CoverageTracker {

    // length of a single coverage segment
    private static final int SEGMENT_DURATION = 20;
    public final int totalDuration;
    public final int[] counts;

    public CoverageTracker(int totalDuration) {
        int segmentCount = (totalDuration / SEGMENT_DURATION) + (totalDuration % SEGMENT_DURATION == 0 ? 0 : 1);
        this.totalDuration = totalDuration;
        this.counts = new int[segmentCount];
    }

    public final Pair<Integer, Integer> recordPosition(int position) {
        if (position < 1 || position > totalDuration) {
            throw new IllegalArgumentException("Invalid position: " + position);
        }
        // Positions 1 to 20 map to index 0; with duration 45 there are 3 rounded-up segments, and
        // position 45 maps to (45 - 1) / 20 = 2, the last one.
        int index = (position - 1) / SEGMENT_DURATION;
        counts[index]++;
        return Pair.create(index, counts[index]);
    }
}
