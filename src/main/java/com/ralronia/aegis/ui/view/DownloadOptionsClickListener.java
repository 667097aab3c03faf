/*
 * Opens the download option picker for the fragment's current video, passing its otp, playback
 * info, custom player id and selection handler.
 */
package com.ralronia.aegis.ui.view;

import android.view.View;

import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog;

public final class DownloadOptionsClickListener implements View.OnClickListener {
    public final VdoPlayerUIFragment fragment;

    public DownloadOptionsClickListener(VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override
    public final void onClick(View view) {
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        vdoPlayerUIFragment.saveOfflinePending = true;
        // The dialog is tagged with its class name, the same tag PictureInPictureListener uses to
        // find and dismiss it.
        new OptionSelectorDialog(vdoPlayerUIFragment.otp, vdoPlayerUIFragment.playbackInfo, vdoPlayerUIFragment.customPlayerId, vdoPlayerUIFragment.downloadSelectionHandler)
                .show(vdoPlayerUIFragment.getChildFragmentManager(), OptionSelectorDialog.class.getName());
    }
}
