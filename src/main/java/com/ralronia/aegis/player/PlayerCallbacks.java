package com.ralronia.aegis.player;

import com.ralronia.aegis.media.PlayerOption;

/**
 * What the playback engine tells its player view about the media it loaded.
 */
public interface PlayerCallbacks {
    /** The player option of the loaded media (posters, audio only...). */
    void setPlayerOption(PlayerOption playerOption);
}
