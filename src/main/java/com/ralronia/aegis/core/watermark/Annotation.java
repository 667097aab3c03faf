package com.ralronia.aegis.core.watermark;

/**
 * One moving text watermark from the metadata's "rtext" annotation: its text, colour, opacity
 * (given 0 to 1, kept as a paint alpha 0 to 255), size in dp, the time shown and the time hidden
 * in ms, and its x and y ("" or a percentage such as "20%").
 */
public final class Annotation {
    public final String text;
    public final int color;
    public final int alpha;
    public final int size;
    public final int showDuration;
    public final int hideDuration;
    public final String xPosition;
    public final String yPosition;

    public Annotation(String text, int color, double alpha, int size, int interval, int skip,
                      String x, String y) {
        this.text = text;
        this.color = color;
        this.alpha = (int) Math.round(alpha * 255);
        this.size = size;
        this.showDuration = interval;
        this.hideDuration = skip;
        this.xPosition = x;
        this.yPosition = y;
    }
}
