/*
 * Handles the dialog's two buttons: action 0 cancels by clearing the selection and closing, and
 * any other action either submits the chosen track indices to the dialog's selection listener or
 * shows a toast when none is chosen.
 */
package com.ralronia.aegis.core.clearstorage;

import android.view.View;
import android.widget.Toast;

import com.ralronia.aegis.R;

import java.util.Arrays;

public final class OptionSelectorClickListener implements View.OnClickListener {

    public final int action;

    public final OptionSelectorDialog owner;

    public OptionSelectorClickListener(OptionSelectorDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int requiredTrackCount = 1;
        switch (action) {
            case 0x0:
                owner.selectedTrackIndices.clear();
                owner.dismiss();
                break;
            default:
                // With fewer than one selected index nothing would be downloaded, so the user is
                // asked to pick a track and the dialog stays open.
                if (owner.selectedTrackIndices.size() < requiredTrackCount) {
                    String text = owner.getResources().getString(R.string.vdo_select_any_one_track_to_download);
                    Toast.makeText(owner.requireContext(), text, Toast.LENGTH_LONG).show();
                } else {
                    // Notify the listener with the selected options
                    int[] selected = new int[owner.selectedTrackIndices.size()];
                    for (int i = 0; i < owner.selectedTrackIndices.size(); i++) {
                        selected[i] = owner.selectedTrackIndices.get(i);
                    }
                    // Sorted ascending so the listener gets indices in track order, e.g. a
                    // preselected audio index 3 and a checked video index 0 become [0, 3].
                    Arrays.sort(selected);

                    owner.selectionListener.onSelected(owner.options, selected, owner.forceDownload);

                    // Dismiss the dialog
                    owner.dismiss();
                }
        }
    }
}
