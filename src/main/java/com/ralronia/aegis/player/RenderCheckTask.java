package com.ralronia.aegis.player;

/**
 * Runs a moment after the first frame is rendered without its init params (check 0) or with
 * params that don't match the media item (check 1): the frame is there, so the album art goes.
 * VdoPlayerView drops pending checks when the params arrive.
 */
public class RenderCheckTask implements Runnable {
    public final VdoPlayerView view;
    public final int check;

    public RenderCheckTask(VdoPlayerView view, int check) {
        this.view = view;
        this.check = check;
    }

    @Override
    public void run() {
        if (!view.released) {
            VdoPlayerView.hideAlbumArt(view);
        }
    }
}
