/*
 * Completes the asynchronous MediaController connection: on success the controller is attached to
 * the given view as its player, and a failure is ignored.
 */
package com.ralronia.aegis.player;

import androidx.media3.session.MediaController;

import com.google.common.util.concurrent.FutureCallback;

class SessionFutureCallback implements FutureCallback {
    public final VdoPlayerView playerView;

    public SessionFutureCallback(VdoPlayerView playerView, boolean recreationOfsurface) {
        this.playerView = playerView;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is the MediaController from the buildAsync future created in startPlayback.
        MediaController mediaController = (MediaController) result;
        playerView.attachPlayer(mediaController);
    }

    @Override
    public final void onFailure(Throwable thrown) {

    }
}
