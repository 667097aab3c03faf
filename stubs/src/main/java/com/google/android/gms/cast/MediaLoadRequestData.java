// Stand-in for the Cast SDK's MediaLoadRequestData (play-services-cast): what a load asks of the
// receiver, with only the members the project calls.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;
    private long[] activeTrackIds;
    private long currentTime;
    private boolean autoplay = true;

    public MediaInfo getMediaInfo() { return mediaInfo; }
    public long[] getActiveTrackIds() { return activeTrackIds; }
    /** The start position in ms. */
    public long getCurrentTime() { return currentTime; }
    public Boolean getAutoplay() { return autoplay; }

    public static class Builder {
        private final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) { data.mediaInfo = mediaInfo; return this; }
        public Builder setActiveTrackIds(long[] ids) { data.activeTrackIds = ids; return this; }
        public Builder setCurrentTime(long positionMs) { data.currentTime = positionMs; return this; }
        public Builder setAutoplay(Boolean autoplay) { data.autoplay = autoplay == null || autoplay; return this; }
        public MediaLoadRequestData build() { return data; }
    }
}
