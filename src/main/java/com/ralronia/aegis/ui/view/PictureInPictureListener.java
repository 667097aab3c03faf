/*
 * Reacts to each picture-in-picture change by passing the new mode to the fragment's controls,
 * cancelling their pending auto-hide and scheduling a FullscreenStateUpdater. On entering the mode
 * it also dismisses the sheets and dialogs the fragment or control view may have open.
 */
package com.ralronia.aegis.ui.view;

import android.app.Dialog;
import android.os.Handler;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import com.ralronia.aegis.core.clearstorage.ClearStorageSheet;
import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog;
import com.ralronia.aegis.ui.view.internal.ControlView;
import com.ralronia.aegis.ui.view.internal.OptionsBottomSheet;

public final class PictureInPictureListener implements Consumer<PictureInPictureModeChangedInfo> {
    public final VdoPlayerUIFragment fragment;

    public PictureInPictureListener(VdoPlayerUIFragment vdoPlayerUIFragment) {
        this.fragment = vdoPlayerUIFragment;
    }

    @Override
    public final void accept(PictureInPictureModeChangedInfo obj) {
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        PictureInPictureModeChangedInfo pictureInPictureModeChangedInfo = (PictureInPictureModeChangedInfo) obj;
        // The controls' visibility follows the mode flag directly: true on entering
        // picture-in-picture, false on leaving it.
        vdoPlayerUIFragment.setControlsVisible(pictureInPictureModeChangedInfo.isInPictureInPictureMode());
        vdoPlayerUIFragment.controlView.setPictureInPictureMode(pictureInPictureModeChangedInfo.isInPictureInPictureMode());
        vdoPlayerUIFragment.controlView.cancelHideControls();
        // The no-argument Handler uses the calling thread's looper, and the updater reads
        // orientation and inPictureInPicture 200 ms later, not at this moment.
        new Handler().postDelayed(new FullscreenStateUpdater(vdoPlayerUIFragment), 200);
        if (pictureInPictureModeChangedInfo.isInPictureInPictureMode()) {
            // close any open sheets and dialogs when entering picture-in-picture
            OptionsBottomSheet optionsBottomSheet = (OptionsBottomSheet) vdoPlayerUIFragment.getChildFragmentManager().findFragmentByTag(OptionsBottomSheet.class.getName());
            // Each sheet is looked up by its class-name tag in the child fragment manager and
            // dismissed only if the lookup finds it.
            if (optionsBottomSheet != null) {
                optionsBottomSheet.dismiss();
            }
            ClearStorageSheet clearStorageSheet = (ClearStorageSheet) vdoPlayerUIFragment.getChildFragmentManager().findFragmentByTag(ClearStorageSheet.class.getName());
            if (clearStorageSheet != null) {
                clearStorageSheet.dismiss();
            }
            OptionSelectorDialog optionSelectorDialog = (OptionSelectorDialog) vdoPlayerUIFragment.getChildFragmentManager().findFragmentByTag(OptionSelectorDialog.class.getName());
            if (optionSelectorDialog != null) {
                optionSelectorDialog.dismiss();
            }
            ControlView controlView = vdoPlayerUIFragment.controlView;
            if (controlView != null) {
                Dialog dialog = controlView.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Cleared even when no dialog was open, so the control view holds no dismissed
                // dialog.
                controlView.dialog = null;
            }
            Dialog dialog2 = vdoPlayerUIFragment.dialog;
            if (dialog2 != null) {
                dialog2.dismiss();
                vdoPlayerUIFragment.dialog = null;
            }
        }
    }
}
