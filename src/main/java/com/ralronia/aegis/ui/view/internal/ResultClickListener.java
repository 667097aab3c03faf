/*
 * Reports the cue bound to one search result row to the adapter's SubtitleClickListener;
 * onBindViewHolder makes a new one on each bind, so a recycled row reports its current cue.
 */
package com.ralronia.aegis.ui.view.internal;

import android.view.View;

import com.ralronia.aegis.player.internal.subtitle.SubtitleCue;

public final class ResultClickListener implements View.OnClickListener {
    public final SubtitleSearchAdapter adapter;
    public final SubtitleCue cue;

    public ResultClickListener(SubtitleSearchAdapter adapter, SubtitleCue cue) {
        this.adapter = adapter;
        this.cue = cue;
    }

    @Override
    public final void onClick(View v) {
        adapter.clickListener.onCueClick(cue);
    }
}
