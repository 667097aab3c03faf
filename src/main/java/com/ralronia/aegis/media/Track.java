/*
 * Parcelable description of a selectable audio, video or subtitle track, with two shared sentinel
 * tracks for captions-off and automatic selection. Equality and hashing cover id, type, bitrate,
 * size, label, groupId and streamIndex; language, codec and MIME type are ignored. Fields are
 * written to and read from a Parcel in one fixed order.
 */
package com.ralronia.aegis.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class Track implements Parcelable {
    public final int id;
    public final int type;
    public final int height;
    public final int width;
    public final int bitrate;
    public final String label;
    /**
     * The only non-final field, so language can be changed after construction. It is still carried
     * through parceling but plays no part in equality.
     */
    public String language;
    public final String groupId;
    public final String codec;
    public final String mimeType;
    public final int streamIndex;

    /**
     * Type codes follow toString (1 audio, 2 video, 3 subtitles), so this sentinel is a subtitle
     * track with id -1, and autoTrack is a video track with id -2.
     */
    public static final Track captionsOff = new Track(-1, 3);

    public static final Track autoTrack = new Track(-2, 2);

    /**
     * Short form for sentinels: size, bitrate and streamIndex are -1, and all strings are null.
     */
    public Track(int id, int type) {
        this.id = id;
        this.type = type;
        this.height = -1;
        this.width = -1;
        this.bitrate = -1;
        this.label = null;
        this.language = null;
        this.codec = null;
        this.mimeType = null;
        this.streamIndex = -1;
        groupId = null;
    }

    public Track(int id, int type, int height, int width, int bitrate, String label, String language, String codec, String mimeType, String groupId, int streamIndex) {
        this.id = id;
        this.type = type;
        this.height = height;
        this.width = width;
        this.bitrate = bitrate;
        this.label = label;
        this.language = language;
        this.groupId = groupId;
        this.codec = codec;
        this.mimeType = mimeType;
        this.streamIndex = streamIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Track track = (Track) o;

        if (id != track.id) return false;
        if (type != track.type) return false;
        if (bitrate != track.bitrate) return false;
        if (width != track.width) return false;
        if (height != track.height) return false;
        if (!Objects.equals(groupId, track.groupId)) return false;
        if (streamIndex != track.streamIndex) return false;
        // Two tracks that differ only in language, codec or MIME type compare equal. hashCode
        // below uses the same fields, so the two methods stay consistent.
        return label != null ? label.equals(track.label) : track.label == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + type;
        result = 31 * result + bitrate;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + streamIndex;
        return result;
    }

    @Override
    public String toString() {
        // The sentinels are recognised by identity, so a copy rebuilt from a Parcel prints in the
        // bracketed form, for example "[-1: sub, null, -1 x -1, 0kbps, ...]", while still being
        // equal to captionsOff.
        if (this == captionsOff) {
            return "Turn off captions";
        } else if (this == autoTrack) {
            return "Auto";
        }

        String trackTypeStr;
        switch (this.type) {
            case 1:
                trackTypeStr = "aud";
                break;
            case 2:
                trackTypeStr = "vid";
                break;
            case 3:
                trackTypeStr = "sub";
                break;
            default:
                trackTypeStr = "unknown";
                break;
        }

        // bitrate / 1024 is integer division, so 1500000 prints as 1464kbps.
        return "[" + this.id + ": "
                + trackTypeStr + ", "
                + this.label + ", "
                + this.width + " x " + this.height + ", "
                + this.bitrate / 1024 + "kbps, "
                + "groupId " + this.groupId + ", "
                + "streamIndex " + this.streamIndex + ", "
                + "codec " + this.codec + ", "
                + "mimeType " + this.mimeType +
                "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: id, type, bitrate, width, height,
        // label, streamIndex, groupId, codec, mimeType, language. Any change to one side needs the
        // same change on the other.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.bitrate);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.label);
        dest.writeInt(this.streamIndex);
        dest.writeString(this.groupId);
        dest.writeString(this.codec);
        dest.writeString(this.mimeType);
        dest.writeString(this.language);
    }

    public Track(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.bitrate = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.label = in.readString();
        this.streamIndex = in.readInt();
        this.groupId = in.readString();
        this.codec = in.readString();
        this.mimeType = in.readString();
        this.language = in.readString();
    }

    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
