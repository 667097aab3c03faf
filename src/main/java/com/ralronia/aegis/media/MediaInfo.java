/*
 * Immutable description of one media track: its type, id, label, MIME type and bitrate. It has
 * value equality over all five fields, so it can serve as a map key or set element.
 */
package com.ralronia.aegis.media;

public final class MediaInfo {
    public final int trackType;
    public final String trackId;
    public final String label;
    public final String mimeType;
    public final long bitrate;
    
    public MediaInfo(int trackType, String trackId, String label, String mimeType, long bitrate) {
        this.trackType = trackType;
        this.trackId = trackId;
        this.label = label;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaInfo mediaInfo = (MediaInfo) o;

        if (trackType != mediaInfo.trackType) {
            return false;
        }
        if (bitrate != mediaInfo.bitrate) {
            return false;
        }
        // Null ids, labels and MIME types are equal only to null.
        if (trackId != null ? !trackId.equals(mediaInfo.trackId) : mediaInfo.trackId != null) {
            return false;
        }
        if (label != null ? !label.equals(mediaInfo.label) : mediaInfo.label != null) {
            return false;
        }
        return mimeType != null ? mimeType.equals(mediaInfo.mimeType) : mediaInfo.mimeType == null;
    }

    @Override
    public int hashCode() {
        int result = trackType;
        result = 31 * result + (trackId != null ? trackId.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        // bitrate is a long, so its high and low 32 bits are XORed into an int; a non-negative
        // bitrate below 2^31, such as 5000000, contributes itself unchanged.
        result = 31 * result + (int) (bitrate ^ (bitrate >>> 32));
        return result;
    }
}
