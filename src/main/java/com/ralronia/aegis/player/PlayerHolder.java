package com.ralronia.aegis.player;

import androidx.media3.common.Player;

/**
 * A player view and the media3 player attached to it, handed to the engine so that it can tell
 * the view when the player is ready.
 */
public class PlayerHolder {
    public final VdoPlayerView view;
    public final Player player;

    public PlayerHolder(VdoPlayerView view, Player player) {
        this.view = view;
        this.player = player;
    }
}
