/*
 * LiveData observer on a ControlView whose behaviour depends on mode. Mode 0 receives a boolean:
 * true reapplies the insets held in insetsLiveData as padding, and false zeroes the padding. Any
 * other mode receives a View visibility constant. It gives the parent control layout a translucent
 * dark background when VISIBLE and a transparent one otherwise, applies the visibility to the
 * control panel, and passes it to the visibility listener if one is set.
 */
package com.ralronia.aegis.ui.view.internal;

import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.Observer;

public final class VisibilityObserver implements Observer<Object> {
    public final int mode;
    public final ControlView controlViewRef;

    public VisibilityObserver(ControlView controlViewRef, int id) {
        mode = id;
        this.controlViewRef = controlViewRef;
    }

    @Override
    public final void onChanged(Object hintsVisibilityChange) {
        switch (mode) {
            case 0:
                boolean hintsVisible = (boolean) hintsVisibilityChange;
                if (hintsVisible) {
                    int[] insets = (int[]) controlViewRef.insetsLiveData.getValue();
                    // If the hints become visible before any insets are recorded, the padding is
                    // left unchanged.
                    if (insets != null) {
                        controlViewRef.applyInsetPadding(insets);
                    }
                } else {
                    controlViewRef.applyInsetPadding(new int[]{
                            0, 0,
                            0, 0
                    });
                }
                break;
            default:
                int controlsVisibilityChange = (int) hintsVisibilityChange;
                if (controlsVisibilityChange == View.VISIBLE) {
                    controlViewRef.parentControlLayout.setBackgroundColor(Color.parseColor("#88000000"));
                } else {
                    controlViewRef.parentControlLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }
                controlViewRef.controlPanel.setVisibility(controlsVisibilityChange);

                if (controlViewRef.visibilityListener != null) {
                    controlViewRef.visibilityListener.onVisibilityChange(controlsVisibilityChange);
                }
        }
    }
}
