// Stand-in for the Cast SDK's MediaInfo (play-services-cast), which needs Google Play services:
// the media a receiver is asked to play, with only the members the project calls.
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private List<MediaTrack> mediaTracks = new ArrayList<>();
    private MediaMetadata metadata;
    private JSONObject customData;
    private long streamDuration = -1;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }
    public int getStreamType() { return streamType; }
    public String getContentType() { return contentType; }
    public List<MediaTrack> getMediaTracks() { return mediaTracks; }
    public MediaMetadata getMetadata() { return metadata; }
    public JSONObject getCustomData() { return customData; }
    /** The duration in ms, -1 when unknown. */
    public long getStreamDuration() { return streamDuration; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }
        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }
        /**
         * Copies the list, so null throws NullPointerException here, while the Cast SDK's builder
         * accepts null tracks.
         */
        public Builder setMediaTracks(List<MediaTrack> tracks) { info.mediaTracks = new ArrayList<>(tracks); return this; }
        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }
        public Builder setCustomData(JSONObject customData) { info.customData = customData; return this; }
        public Builder setStreamDuration(long durationMs) { info.streamDuration = durationMs; return this; }
        public MediaInfo build() { return info; }
    }
}
