/*
 * Describes a playback timeline as an indexed list of windows, each holding a tag, a duration and
 * a start position in milliseconds.
 */
package com.ralronia.aegis.player;

public abstract class VdoTimeLine {
    public abstract int getWindowCount();

    public abstract VdoWindow getWindow(int windowIndex);

    /**
     * Shared empty timeline with zero windows, so every index passed to getWindow throws
     * IndexOutOfBoundsException.
     */
    public static final VdoTimeLine EMPTY = new VdoTimeLine() {
        @Override
        public final int getWindowCount() {
            return 0;
        }

        @Override
        public final VdoWindow getWindow(int windowIndex) {
            throw new IndexOutOfBoundsException();
        }
    };

    public static final class VdoWindow {
        public Object tag;
        public long durationMs;
        public long startPositionMs;
    }
}
