// Stand-in for the Cast SDK's MediaTrack (play-services-cast): one track (here a caption) of the
// loaded media, with only the members the project calls.
package com.google.android.gms.cast;

public final class MediaTrack {
    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_CAPTIONS = 2;

    private final long id;
    private final int type;
    private String contentId;
    private String name;
    private String language;
    private int subtype;

    MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() { return id; }
    public int getType() { return type; }
    public String getContentId() { return contentId; }
    public String getName() { return name; }
    public String getLanguage() { return language; }
    public int getSubtype() { return subtype; }

    public static class Builder {
        private final MediaTrack track;

        /**
         * Any track type is taken here, unlike the Cast SDK's builder, which throws
         * IllegalArgumentException for a type it does not know.
         */
        public Builder(long trackId, int trackType) {
            track = new MediaTrack(trackId, trackType);
        }

        public Builder setContentId(String contentId) { track.contentId = contentId; return this; }
        public Builder setName(String name) { track.name = name; return this; }
        public Builder setLanguage(String language) { track.language = language; return this; }
        public Builder setSubtype(int subtype) { track.subtype = subtype; return this; }
        public MediaTrack build() { return track; }
    }
}
