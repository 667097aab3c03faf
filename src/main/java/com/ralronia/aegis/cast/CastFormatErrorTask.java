/*
 * Runnable that tells each listener of a CastVdoPlayer that loading failed with error 1220,
 * meaning no supported media delivery format. It uses the current session's init params and does
 * nothing when the player has no session.
 */
package com.ralronia.aegis.cast;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.player.VdoPlayer;

public final class CastFormatErrorTask implements Runnable {
    public final CastVdoPlayer player;

    public CastFormatErrorTask(CastVdoPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.session == null) return;
        // notify listeners that no supported media delivery format is available
        for (VdoPlayer.PlaybackEventListener l : player.eventListeners) {
            l.onLoadError(player.session.initParams, new ErrorDescription(1220, "no supported media delivery format available", -1));
        }
    }
}
