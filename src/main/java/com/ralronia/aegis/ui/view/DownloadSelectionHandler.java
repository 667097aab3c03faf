/*
 * Serves as the fragment's download option listener, fullscreen action listener and control-view
 * marker, turning each callback into a call on the VdoPlayerUIFragment it wraps. Chosen download
 * options become a DownloadRequest handed to the VdoDownloadManager singleton.
 */
package com.ralronia.aegis.ui.view;

import android.util.Log;
import android.widget.Toast;

import com.ralronia.aegis.core.clearstorage.OptionSelectorDialog;
import com.ralronia.aegis.core.offline.DownloadResult;
import com.ralronia.aegis.offline.DownloadRequest;
import com.ralronia.aegis.offline.DownloadSelections;
import com.ralronia.aegis.offline.VdoDownloadManager;
import com.ralronia.aegis.ui.view.internal.ControlView;

import java.util.Arrays;

public final class DownloadSelectionHandler implements OptionSelectorDialog.OnSelectionListener, FullScreenActionListener, ControlView.Marker {
    /**
     * Typed as Object and cast to VdoPlayerUIFragment in each callback, so passing any other type
     * fails only when a callback runs.
     */
    public final Object fragment;

    public DownloadSelectionHandler(Object obj) {
        this.fragment = obj;
    }

    /**
     * A retry simply registers the fragment's init listener again.
     */
    public void onRetryClicked() {
        ((VdoPlayerUIFragment) this.fragment).registerInitListener();
    }

    @Override // com.ralronia.aegis.core.clearstorage.OptionSelectorDialog.OnSelectionListener
    public void onSelected(DownloadResult downloadResult, int[] selected, boolean createNew) {
        VdoPlayerUIFragment outer = (VdoPlayerUIFragment) this.fragment;
        Log.i("VdoPlayerUIFragment", selected.length + " options selected: " + Arrays.toString(selected));
        DownloadRequest request = new DownloadRequest(new DownloadSelections(downloadResult, selected));
        VdoDownloadManager downloadManager = VdoDownloadManager.getInstance(outer.requireContext());
        try {
            // Both branches record usage on the thread guard before starting; createNew only
            // changes the flag passed to startDownload.
            if (createNew) {
                downloadManager.threadGuard.recordUsage();
                downloadManager.startDownload(request, true);
            } else {
                downloadManager.threadGuard.recordUsage();
                downloadManager.startDownload(request, false);
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            String message = "enqueue failed: " + e.getMessage();
            Log.e("VdoPlayerUIFragment", message);
            Toast.makeText(outer.requireContext(), message, 0).show();
        }
    }

    @Override // com.ralronia.aegis.ui.view.FullScreenActionListener
    public boolean onFullScreenChange(boolean z) {
        ((VdoPlayerUIFragment) this.fragment).setFullscreen(z);
        // Always reports the change as handled.
        return true;
    }
}
