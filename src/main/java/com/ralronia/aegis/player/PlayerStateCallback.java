package com.ralronia.aegis.player;

import com.ralronia.aegis.core.playback.PlayerEvents;

/**
 * Fits the view's video and subtitle frames to the video size the engine reports (width times the
 * pixel ratio over height). Ignored once the view is released or while it is suspended.
 */
public class PlayerStateCallback implements PlayerEvents.ProgressListener {
    public final VdoPlayerView view;

    public PlayerStateCallback(VdoPlayerView view) {
        this.view = view;
    }

    @Override
    public void onProgress(float pixelWidthHeightRatio, int width, int height) {
        if (view.released || view.suspended) {
            return;
        }
        view.savedAspectRatio = width * pixelWidthHeightRatio / height;
        view.displayFrame.setAspectRatio(view.savedAspectRatio);
        view.playerSubTitleFrame.setAspectRatio(view.savedAspectRatio);
    }
}
