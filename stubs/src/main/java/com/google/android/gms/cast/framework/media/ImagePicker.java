// Stand-in for the Cast framework's ImagePicker (play-services-cast-framework): picks one of a
// media item's images for a view (by default the first).
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class ImagePicker {
    public WebImage onPickImage(MediaMetadata metadata, ImageHints hints) {
        return metadata != null && metadata.hasImages() ? metadata.getImages().get(0) : null;
    }
}
