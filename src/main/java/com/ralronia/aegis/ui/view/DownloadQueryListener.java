/*
 * Applies a download query result to the fragment by calling markSavedOffline or
 * markNotSavedOffline; the mode given at construction decides whether an earlier saved state is
 * respected.
 */
package com.ralronia.aegis.ui.view;

import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.player.VdoInitParams;

import java.util.ArrayList;

public final class DownloadQueryListener implements VdoDownloadManager.QueryResultListener {
    public final int mode;
    public final VdoPlayerUIFragment fragment;
    public final VdoInitParams params;

    public DownloadQueryListener(VdoPlayerUIFragment vdoPlayerUIFragment, VdoInitParams vdoInitParams, int mode) {
        this.mode = mode;
        this.fragment = vdoPlayerUIFragment;
        this.params = vdoInitParams;
    }

    // mode 0 always applies the result, other modes only while the fragment is not yet marked as saved offline
    @Override
    public final void onQueryResult(ArrayList arrayList) {
        int mode = this.mode;
        VdoPlayerUIFragment vdoPlayerUIFragment = this.fragment;
        VdoInitParams vdoInitParams = this.params;
        switch (mode) {
            case 0:
                // An empty result marks the video not saved only when the params carry both
                // encryptedOtp and videoId; if either is null it is marked saved, e.g. an empty
                // list with a null videoId.
                if (arrayList.isEmpty()) {
                    if (vdoInitParams.encryptedOtp == null || vdoInitParams.videoId == null) {
                        vdoPlayerUIFragment.markSavedOffline();
                    } else {
                        vdoPlayerUIFragment.markNotSavedOffline();
                    }
                } else {
                    // Any non-empty result counts as saved, whatever the entries hold.
                    vdoPlayerUIFragment.markSavedOffline();
                }
                return;
            default:
                // Once offlineSaved is true this mode returns early, so a later empty result
                // cannot switch the fragment back to not saved.
                if (vdoPlayerUIFragment.offlineSaved) {
                    return;
                }
                if (arrayList.isEmpty()) {
                    if (vdoInitParams.encryptedOtp == null || vdoInitParams.videoId == null) {
                        vdoPlayerUIFragment.markSavedOffline();
                    } else {
                        vdoPlayerUIFragment.markNotSavedOffline();
                    }
                } else {
                    vdoPlayerUIFragment.markSavedOffline();
                }
                return;
        }
    }
}
