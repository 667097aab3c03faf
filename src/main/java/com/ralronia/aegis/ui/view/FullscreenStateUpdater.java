/*
 * Runnable posted after picture-in-picture changes that aligns the control view's fullscreen state
 * and the fullscreen container with the current orientation and the fragment's flags.
 */
package com.ralronia.aegis.ui.view;

import android.content.res.Configuration;

public final class FullscreenStateUpdater implements Runnable {
    public final VdoPlayerUIFragment fragment;

    public FullscreenStateUpdater(VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        // Does nothing once the fragment is detached from its activity.
        if (vdoPlayerUIFragment.getActivity() != null) {
            // Landscape always shows the fullscreen state and leaves inPictureInPicture set,
            // so any restore waits for a portrait run.
            if (vdoPlayerUIFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                vdoPlayerUIFragment.controlView.setFullscreenState(true);
                return;
            }
            // Only the first portrait run after picture-in-picture acts, clearing the flag and
            // then moving into or out of the fullscreen container according to isFullscreen.
            if (vdoPlayerUIFragment.inPictureInPicture) {
                vdoPlayerUIFragment.inPictureInPicture = false;
                if (vdoPlayerUIFragment.isFullscreen) {
                    vdoPlayerUIFragment.controlView.setFullscreenState(true);
                    vdoPlayerUIFragment.moveToFullscreenContainer();
                    return;
                }
                vdoPlayerUIFragment.controlView.setFullscreenState(false);
                vdoPlayerUIFragment.removeFullscreenContainer();
            }
        }
    }
}
