/*
 * Sets the music stream volume from a fraction by scaling it to the stream's maximum index,
 * optionally showing the system volume UI.
 */
package com.pribevik.volume_controller

import android.media.AudioManager

class VolumeController(val audioManager: AudioManager) {

    /**
     * Cleared whenever a non-zero volume is set.
     */
    var savedVolume: Double? = null

    fun setVolume(volume: Double, showSystemUI: Boolean) {
        // With a maximum of 15, an input of 0.5 gives 7.5, and rint rounds it to even, giving 8.
        // An input of 1.3 is clamped to 1.0 and gives 15.
        val displayVolume = volume.coerceIn(0.0, 1.0)
        val systemVolume =
            Math.rint(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * displayVolume).toInt()
        // The clamped value is checked, so a negative input counts as zero and keeps savedVolume.
        if (displayVolume != 0.0) {
            savedVolume = null
        }

        audioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            systemVolume,
            if (showSystemUI) AudioManager.FLAG_SHOW_UI else 0
        )
    }

}
