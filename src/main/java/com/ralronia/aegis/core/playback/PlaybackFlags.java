/*
 * Holds playback flags; isPlayable is true while preparing or playing, unless ended.
 */
package com.ralronia.aegis.core.playback;

public class PlaybackFlags {
    public boolean ended;
    public boolean playing;
    public boolean preparing;
    public String tag;

    public final boolean isPlayable() {
        return (this.preparing || this.playing) && !this.ended;
    }
}
