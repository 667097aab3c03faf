/*
 * Immutable playback position, duration and live flag that can travel in a Parcel. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order.
 */
package com.ralronia.aegis.core.playback;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackPosition implements Parcelable {

    public final long positionMs;
    public final long durationMs;
    public final boolean isLive;

    /**
     * Zero position and duration, not live.
     */
    public PlaybackPosition() {
        positionMs = 0;
        durationMs = 0;
        isLive = false;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.positionMs);
        dest.writeLong(this.durationMs);
        // The boolean travels as one byte; any nonzero byte reads back as true.
        dest.writeByte((byte)(this.isLive ? 1 : 0));
    }

    public PlaybackPosition(Parcel in) {
        this.positionMs = in.readLong();
        this.durationMs = in.readLong();
        this.isLive = in.readByte() != 0;
    }

    /**
     * Lets Android recreate instances from a Parcel.
     */
    public static final Creator<PlaybackPosition> CREATOR = new Creator<PlaybackPosition>() {
        @Override
        public PlaybackPosition createFromParcel(Parcel in) {
            return new PlaybackPosition(in);
        }

        @Override
        public PlaybackPosition[] newArray(int size) {
            return new PlaybackPosition[size];
        }
    };
}
