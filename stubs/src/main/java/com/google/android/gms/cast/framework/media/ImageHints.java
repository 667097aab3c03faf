// Stand-in for the Cast framework's ImageHints (play-services-cast-framework): the kind and size
// of image a view wants.
package com.google.android.gms.cast.framework.media;

public class ImageHints {
    private final int type;
    private final int widthInPixels;
    private final int heightInPixels;

    public ImageHints(int type, int widthInPixels, int heightInPixels) {
        this.type = type;
        this.widthInPixels = widthInPixels;
        this.heightInPixels = heightInPixels;
    }

    public int getType() { return type; }
    public int getWidthInPixels() { return widthInPixels; }
    public int getHeightInPixels() { return heightInPixels; }
}
