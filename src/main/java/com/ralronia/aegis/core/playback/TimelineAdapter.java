/*
 * Adapts a media3 Timeline to VdoTimeLine, copying each requested window's uid, default start
 * position and duration into a new VdoWindow.
 */
package com.ralronia.aegis.core.playback;

import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;

import com.ralronia.aegis.player.VdoTimeLine;

class TimelineAdapter extends VdoTimeLine {

    public final Timeline timeline;

    public TimelineAdapter(final Timeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getWindowCount() {
        return timeline.getWindowCount();
    }

    @Override
    public VdoWindow getWindow(int index) {
        // A fresh Window is filled on each call, with no default-position projection.
        Timeline.Window window = timeline.getWindow(index, new Timeline.Window(), 0);

        VdoWindow vdoWindow = new VdoWindow();
        Util.getNowUnixTimeMs(window.elapsedRealtimeEpochOffsetMs);
        vdoWindow.tag = window.uid;
        // Microseconds become milliseconds; unset values stay unset.
        vdoWindow.startPositionMs = Util.usToMs(window.defaultPositionUs);
        vdoWindow.durationMs = Util.usToMs(window.durationUs);

        return vdoWindow;
    }
}
