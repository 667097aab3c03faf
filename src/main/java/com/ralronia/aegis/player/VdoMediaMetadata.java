/*
 * Holds a video's title, description and artwork Uri as mutable public fields, and compares and
 * hashes them by value. It moves across process boundaries as a Parcelable whose CREATOR reads the
 * three values back in the order writeToParcel writes them.
 */
package com.ralronia.aegis.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Media metadata for a video.
 */
public class VdoMediaMetadata implements Parcelable {

    /**
     * The metadata title text.
     */
    public String title;

    /**
     * The description text.
     */
    public String description;

    /**
     * The Artwork {@link Uri}.
     */
    public Uri artworkUri;

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;

        // An exact class match is required, so a subclass instance never equals a
        // VdoMediaMetadata; null fields compare equal only to null.
        if (other == null || getClass() != other.getClass())
            return false;

        VdoMediaMetadata metadata = (VdoMediaMetadata) other;
        return Objects.equals(title, metadata.title)
                && Objects.equals(description, metadata.description)
                && Objects.equals(artworkUri, metadata.artworkUri);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(title, description, artworkUri);
    }

    public static final Creator<VdoMediaMetadata> CREATOR = new Creator<VdoMediaMetadata>() {
        @Override
        public VdoMediaMetadata createFromParcel(Parcel in) {
            VdoMediaMetadata metadata = new VdoMediaMetadata();
            metadata.title = in.readString();
            metadata.description = in.readString();
            // The Uri is read with Uri's class loader so its parcelled form can be resolved; a
            // null Uri written by writeToParcel reads back as null.
            metadata.artworkUri = in.readParcelable(Uri.class.getClassLoader());
            return metadata;
        }

        @Override
        public VdoMediaMetadata[] newArray(int size) {
            return new VdoMediaMetadata[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(artworkUri, flags);
    }
}
