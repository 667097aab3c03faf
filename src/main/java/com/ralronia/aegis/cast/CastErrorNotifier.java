/*
 * Runnable that reports a load error to every PlaybackEventListener of a CastVdoPlayer, with the
 * behaviour chosen by type. Types 0, 1 and 2 forward payload as an ErrorDescription together with
 * the current session's init params, and report nothing when the player has no session. Any other
 * type treats payload as a PlaybackState2 and reports error 4101 with that state's init params.
 */
package com.ralronia.aegis.cast;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.player.VdoPlayer;

public final class CastErrorNotifier implements Runnable {
    public final int type;
    public final CastVdoPlayer player;
    public final Object payload;

    public CastErrorNotifier(final CastVdoPlayer player, Object payload, int type) {
        this.type = type;
        this.player = player;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // The session is checked first because the listeners receive its initParams.
                if (player.session == null) return;
                for (VdoPlayer.PlaybackEventListener l : player.eventListeners) {
                    l.onLoadError(player.session.initParams, (ErrorDescription)payload);
                }
                return;
            case 1:
                if (player.session == null) return;
                for (VdoPlayer.PlaybackEventListener l : player.eventListeners) {
                    l.onLoadError(player.session.initParams, (ErrorDescription)payload);
                }
                return;
            case 2:
                if (player.session == null) return;
                for (VdoPlayer.PlaybackEventListener l : player.eventListeners) {
                    l.onLoadError(player.session.initParams, (ErrorDescription)payload);
                }
                return;
            default:
                // For this branch payload must be a PlaybackState2, otherwise the cast throws
                // ClassCastException. No session is needed because the params come from the state.
                CastVdoPlayer.PlaybackState2 state = (CastVdoPlayer.PlaybackState2) payload;
                for (VdoPlayer.PlaybackEventListener l : player.eventListeners) {
                    l.onLoadError(state.initParams, new ErrorDescription(4101, "init params invalid", -1));
                }
        }
    }
}
