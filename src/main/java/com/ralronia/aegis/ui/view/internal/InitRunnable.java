/*
 * Restarts playback on a ControlView: hides the error layout, shows the controls through
 * visibilityLiveData, loads the given params into the player, then clears the stored error params.
 */
package com.ralronia.aegis.ui.view.internal;

import android.view.View;

import com.ralronia.aegis.player.VdoInitParams;

public final class InitRunnable implements Runnable {
    public final VdoInitParams params;
    public final ControlView controlViewRef;

    public InitRunnable(ControlView controlView, VdoInitParams vdoInitParams) {
        controlViewRef = controlView;
        params = vdoInitParams;
    }

    @Override
    public final void run() {
        controlViewRef.errorLayout.setVisibility(View.GONE);
        controlViewRef.visibilityLiveData.setValue(View.VISIBLE);
        controlViewRef.player.load(params);
        controlViewRef.lastErrorParams = null;
    }
}
