/*
 * Forwards each observed Boolean to the fragment's control view as the cast button's visibility.
 */
package com.ralronia.aegis.ui.view;

import androidx.lifecycle.Observer;

import com.ralronia.aegis.ui.view.internal.ControlView;

public final class CastVisibilityObserver implements Observer {
    public final VdoPlayerUIFragment fragment;

    public CastVisibilityObserver(VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        // The value is cast unchecked, so a non-Boolean fails here with a ClassCastException.
        Boolean bool = (Boolean) obj;
        ControlView controlView = vdoPlayerUIFragment.controlView;
        // controlView is read on every change, so values arriving before it exists are dropped.
        if (controlView != null) {
            controlView.setCastVisibility(bool);
        }
    }
}
