package com.ralronia.aegis.core.playback;

import android.os.Bundle;

import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionCommands;
import androidx.media3.session.SessionResult;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.ralronia.aegis.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adds a custom stop button to the media notification and handles its command.
 */
public class NotificationSessionCallback
        implements MediaLibraryService.MediaLibrarySession.Callback {

    // index 0: enabled stop button, index 1: disabled stop button
    public final List<CommandButton> buttons;
    public final PlaybackStatsReporter owner;

    public NotificationSessionCallback(final PlaybackStatsReporter owner) {
        // Both buttons carry this same command, so whichever one is chosen, onConnect grants it to the
        // controller.
        final SessionCommand stopCommand =
                new SessionCommand("VDO_COMMAND_STOP", new Bundle());
        final CommandButton stopButtonActive = new CommandButton
                .Builder(0)
                .setDisplayName("Stop")
                .setSessionCommand(stopCommand)
                .setEnabled(true)
                .setIconResId(R.drawable.vdo_media3_notification_stop)
                .build();
        final CommandButton stopButtonInactive = new CommandButton
                .Builder(0)
                .setDisplayName("Stop")
                .setSessionCommand(stopCommand)
                .setEnabled(false)
                .setIconResId(R.drawable.vdo_media3_notification_stop)
                .build();
        this.buttons = Arrays.asList(stopButtonActive, stopButtonInactive);
        this.owner = owner;
    }

    // ----------------------------------------------------------------
    // interface method implementations for notification help

    @Override
    public final ListenableFuture<SessionResult> onCustomCommand(
            final MediaSession session,
            final MediaSession.ControllerInfo controller,
            final SessionCommand command,
            final Bundle args) {
        final String commandCode = command.customAction;
        // Stop is honoured only while the player's state is not Player.STATE_IDLE. In the idle state,
        // and for any other command, RESULT_ERROR_NOT_SUPPORTED is returned.
        if ("VDO_COMMAND_STOP".equals(commandCode)
                && session.getPlayer().getPlaybackState() != Player.STATE_IDLE) {
            if (owner != null) {
                // owner is released before the player stops. A null owner only skips this step.
                owner.release();
            }
            session.getPlayer().stop();
            return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_SUCCESS));
        }
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public final void onPostConnect(final MediaSession session, final MediaSession.ControllerInfo controller) {
        // enabled stop button while the player is not idle, disabled otherwise
        final int index = session.getPlayer().getPlaybackState() != Player.STATE_IDLE ? 0 : 1;
        final CommandButton button = buttons.get(index);

        // legacy controllers do not get the custom layout
        if (controller.getControllerVersion() != MediaSession.ControllerInfo.LEGACY_CONTROLLER_VERSION) {
            session.setCustomLayout(controller, Collections.singletonList(button));
        }
    }

    @Override
    public final MediaSession.ConnectionResult onConnect(final MediaSession session, final MediaSession.ControllerInfo controller) {
        final MediaSession.ConnectionResult connectionResult = MediaLibraryService.MediaLibrarySession.Callback.super.onConnect(session, controller);
        final SessionCommands availableSessionCommands = connectionResult.availableSessionCommands;
        final SessionCommands.Builder builder =
                availableSessionCommands.buildUpon();
        // This is the same state test as onPostConnect, so the button granted here matches the one shown in
        // the layout.
        final int index = session.getPlayer().getPlaybackState() != Player.STATE_IDLE ? 0 : 1;
        final CommandButton button = buttons.get(index);
        final SessionCommand cmd = button.sessionCommand;
        if (cmd != null) {
            // The session rejects a custom command that is not among the available session
            // commands. Without this, VDO_COMMAND_STOP never reaches onCustomCommand.
            builder.add(cmd);
        }
        final SessionCommands updatedCommands = builder.build();
        final Player.Commands availablePlayerCommands = connectionResult.availablePlayerCommands;
        return MediaSession.ConnectionResult.accept(updatedCommands, availablePlayerCommands);
    }
}
