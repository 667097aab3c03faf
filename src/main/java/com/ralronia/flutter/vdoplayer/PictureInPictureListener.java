package com.ralronia.flutter.vdoplayer;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

/**
 * Hands the activity's picture-in-picture changes to the UI fragment of a player view while the
 * view has one.
 */
final class PictureInPictureListener implements Consumer<PictureInPictureModeChangedInfo> {
    private final VdoPlayerUiPlatformView view;

    PictureInPictureListener(VdoPlayerUiPlatformView view) {
        this.view = view;
    }

    @Override
    public void accept(PictureInPictureModeChangedInfo info) {
        if (view.fragment != null) {
            new com.ralronia.aegis.ui.view.PictureInPictureListener(view.fragment).accept(info);
        }
    }
}
