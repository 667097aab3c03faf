package com.ralronia.aegis.player;

/**
 * Posted when a fresh player (neither ready nor buffering) is attached to the view: tells the
 * view's listeners that its player is there to be loaded, unless the view was released in
 * between. A player that is already ready is announced by the engine instead.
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
        view.notifyPlayerReady(false);
    }
}
