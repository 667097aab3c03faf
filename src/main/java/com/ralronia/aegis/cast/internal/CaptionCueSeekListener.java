package com.ralronia.aegis.cast.internal;

import android.app.AlertDialog;

import com.google.android.gms.cast.MediaSeekOptions;
import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;
import com.ralronia.aegis.ui.view.internal.SubtitleSearchAdapter;

/**
 * A tapped caption search result seeks the receiver to the cue's start and closes the search
 * dialog (moved from the merged lambda class androidx/lifecycle/viewmodel/compose/a_2.kt, c(cue)).
 */
public final class CaptionCueSeekListener implements SubtitleSearchAdapter.SubtitleClickListener {
    public final CustomExpandedControlsActivity activity;
    public final AlertDialog dialog;

    public CaptionCueSeekListener(CustomExpandedControlsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCueClick(SubtitleCue cue) {
        MediaSeekOptions options = new MediaSeekOptions.Builder().setPosition(cue.startTime).build();
        activity.getUIMediaController().getRemoteMediaClient().seek(options);
        // The dialog is dismissed only after the seek request is sent, so an exception in that
        // call leaves it open.
        dialog.dismiss();
    }
}
