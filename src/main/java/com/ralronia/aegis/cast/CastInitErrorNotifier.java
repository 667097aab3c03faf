/*
 * Runnable that delivers an error and init params, both captured at construction, to every
 * listener of the player reached through a CastSessionCallback. Unlike the other notifiers it
 * reads no session and checks for none.
 */
package com.ralronia.aegis.cast;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.player.VdoInitParams;
import com.ralronia.aegis.player.VdoPlayer;

public final class CastInitErrorNotifier implements Runnable {
    public final CastVdoPlayer.CastSessionCallback holder;
    public final VdoInitParams params;
    public final ErrorDescription error;

    public CastInitErrorNotifier(CastVdoPlayer.CastSessionCallback holder, VdoInitParams params, ErrorDescription error) {
        this.holder = holder;
        this.params = params;
        this.error = error;
    }

    @Override
    public final void run() {
        for (VdoPlayer.PlaybackEventListener l : this.holder.player.eventListeners) {
            l.onLoadError(this.params, this.error);
        }
    }
}
