/*
 * Prints the stack trace of every playback error reported to this player listener.
 */
package com.ralronia.aegis.ui.view.internal

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

class PlayerErrorLogger : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        error.printStackTrace()
    }
}
