// Stand-in for the Cast SDK's MediaSeekOptions (play-services-cast): a seek's target position.
package com.google.android.gms.cast;

public class MediaSeekOptions {
    private long position;

    public long getPosition() { return position; }

    public static class Builder {
        private final MediaSeekOptions options = new MediaSeekOptions();

        public Builder setPosition(long positionMs) { options.position = positionMs; return this; }
        public MediaSeekOptions build() { return options; }
    }
}
