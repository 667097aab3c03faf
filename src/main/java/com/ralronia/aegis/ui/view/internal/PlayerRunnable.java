/*
 * Mode 0 asks the ControlView's params provider for init params and, when they are non-null, posts
 * an InitRunnable to the view so the reload runs later on its UI thread; a null result does
 * nothing. Any other mode hides the view through gone().
 */
package com.ralronia.aegis.ui.view.internal;

import androidx.annotation.NonNull;

import com.ralronia.aegis.player.VdoInitParams;

public final class PlayerRunnable implements Runnable {
    public final int mode;
    public final ControlView controlViewRef;

    public PlayerRunnable(@NonNull ControlView controlView, int id) {
        mode = id;
        controlViewRef = controlView;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VdoInitParams params = controlViewRef.initParamsProvider.generateParams();
                if (params != null) {
                    controlViewRef.post(new InitRunnable(controlViewRef, params));
                }
                break;
            default:
                controlViewRef.gone();
                break;
        }
    }
}
