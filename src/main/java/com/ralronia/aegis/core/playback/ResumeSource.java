package com.ralronia.aegis.core.playback;

/**
 * Where a resumed start position came from, sent to the analytics session with the resume seek.
 */
public enum ResumeSource {
    NONE("none"),
    CLIENT("client"),
    SERVER("server"),
    SDK("sdk");

    private final String value;

    ResumeSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
