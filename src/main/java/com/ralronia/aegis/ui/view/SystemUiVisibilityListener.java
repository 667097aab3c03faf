/*
 * Brings the player controls back whenever the system UI reports that it is visible again.
 */
package com.ralronia.aegis.ui.view;

import android.util.Log;
import android.view.View;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final VdoPlayerUIFragment fragment;

    public SystemUiVisibilityListener(VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        Log.v("VdoPlayerUIFragment", "onSystemUiVisibilityChange");
        // SYSTEM_UI_FLAG_FULLSCREEN cleared means the status bar is showing; while it stays set
        // nothing happens, so this listener never hides the controls.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            Log.v("VdoPlayerUIFragment", "system ui visible, making controls visible");
            vdoPlayerUIFragment.setControlsVisible(true);
        }
    }
}
