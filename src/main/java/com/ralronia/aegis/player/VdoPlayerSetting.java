package com.ralronia.aegis.player;

import com.ralronia.aegis.core.playback.PlaybackSettings;

/**
 * The Player Settings are used to configure settings for VdoPlayer
 */
public final class VdoPlayerSetting extends PlaybackSettings {

    /**
     * Builder for player settings.
     */
    public static final class Builder {

    }

    /**
     * Constants keep declaration order, so moving one changes its ordinal().
     */
    public enum VdoPlaybackMode {
        DEFAULT,
        CONTINUE_PLAYBACK_ON_BACK_PRESS,
        CONTINUE_PLAYBACK_ON_APP_EXIT
    }
}
