package com.ralronia.aegis.core.playback;

/**
 * The kind of stream a video is played as, chosen by LoadSpecPreparer.selectFormat from the tech
 * names in the metadata ("dash", "hlse", "h6"); OPEN_URL plays a plain URL.
 */
public enum StreamType {
    DASH("dash"),
    HLSE("hlse"),
    H6("h6"),
    OPEN_URL("open_url");

    private final String techName;

    StreamType(String techName) {
        this.techName = techName;
    }

    public String getTechName() {
        return techName;
    }
}
