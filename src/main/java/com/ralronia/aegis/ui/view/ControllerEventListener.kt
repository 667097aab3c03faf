package com.ralronia.aegis.ui.view

import com.ralronia.aegis.core.clearstorage.PlayerGestureListener

/**
 * Listens for gesture events like double tap seeking on the player.
 */
internal class ControllerEventListener(private val parent: VdoPlayerUIFragment) : PlayerGestureListener.GestureCallback {
    /**
     * The new position is clamped to the range 0..duration. For example, 5000 ms with seconds =
     * -10 gives 0, and 55000 ms with +10 against a 60000 ms duration gives 60000.
     */
    override fun seekBy(seconds: Int) {
        if (parent.initFailed) return
        parent.playerSessionHelper!!.recordUsage()
        if (parent.player != null) {
            val controls = parent.controlView!!
            // seeking stays true until onSeekFinished, so progress updates do not move the seek
            // bar meanwhile.
            controls.seeking = true
            val attachedPlayer = controls.currentPlayer
            if (attachedPlayer != null) {
                attachedPlayer.getPlaybackState()
            }
            var newPos = seconds * 1000L + parent.player!!.getCurrentPosition()
            if (newPos < 0) newPos = 0L
            if (newPos > parent.player!!.getDuration()) newPos = parent.player!!.getDuration()
            parent.controlView!!.setSeekbarProgress(newPos.toInt())
            parent.player!!.seekTo(newPos)
        }
    }

    override fun onSeekFinished() {
        if (parent.initFailed) return
        val controls = parent.controlView!!
        controls.seeking = false
        val attachedPlayer = controls.currentPlayer
        // With no attached player, state 1 is assumed, so the buffering indicator is hidden.
        val playerState = if (attachedPlayer != null) attachedPlayer.getPlaybackState() else 1
        controls.showBuffering(playerState == 2)
    }

    /** A pinch outwards zooms the video to fill the view (resize mode 4); a pinch inwards fits it again (0). */
    override fun zoomIn() {
        if (parent.initFailed) return
        parent.supportFragment?.setResizeMode(4)
    }

    override fun resetZoom() {
        if (parent.initFailed) return
        parent.supportFragment?.setResizeMode(0)
    }

}
