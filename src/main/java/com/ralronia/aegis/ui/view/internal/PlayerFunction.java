/*
 * Kotlin callback whose behaviour depends on mode. Mode 0 takes a position in milliseconds and
 * seeks the scrubbing player view's player to it within the current media item, doing nothing if
 * that view or its player is absent. Any other mode stores the argument as the ControlView's
 * analytics session. Both return Unit, as a Function1 used as a Unit-returning lambda must.
 */
package com.ralronia.aegis.ui.view.internal;

import androidx.annotation.NonNull;
import androidx.media3.common.BasePlayer;

import com.ralronia.aegis.core.session.AnalyticsSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PlayerFunction implements Function1 {
    public final int mode;
    public final ControlView controlViewRef;

    public PlayerFunction(@NonNull ControlView controlView, int id) {
        controlViewRef = controlView;
        mode = id;
    }

    @Override
    public final Object invoke(Object seekTo) {
        switch (mode) {
            case 0:
                long targetPositionMs = (long) seekTo;
                if (controlViewRef.scrubbingPlayerView != null && controlViewRef.scrubbingPlayerView.player != null) {
                    BasePlayer player = (BasePlayer) controlViewRef.scrubbingPlayerView.player;
                    player.seekTo(player.getCurrentMediaItemIndex(), targetPositionMs);
                }
                return Unit.INSTANCE;
            default:
                controlViewRef.analyticsSession = (AnalyticsSession) seekTo;
                return Unit.INSTANCE;
        }
    }
}
