package com.ralronia.aegis.player;

/**
 * Prepares the media3 player that was just attached to the view, unless the view was released
 * in between.
 */
public class StartPlaybackTask implements Runnable {
    public final VdoPlayerView view;
    public final int reason;

    public StartPlaybackTask(VdoPlayerView view, int reason) {
        this.view = view;
        this.reason = reason;
    }

    @Override
    public void run() {
        if (!view.released && view.mediaPlayer != null) {
            view.mediaPlayer.prepare();
        }
    }
}
